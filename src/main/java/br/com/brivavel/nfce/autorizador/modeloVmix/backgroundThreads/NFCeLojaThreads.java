/*
 * Holds one store's connection settings and keeps three NFCeBackgroundThread workers for it, one
 * per transaction constant, all sharing the same web service URL, timeout and log connection.
 * start may be called again and again: it replaces only the workers that are missing or no longer
 * alive.
 */
package br.com.brivavel.nfce.autorizador.modeloVmix.backgroundThreads;

import br.com.maxicode.core.Conexao;

/**
 * Classe que define todas as Threads NFC para uma loja do Vmix
 */
public class NFCeLojaThreads {
	public int idLoja=0; 
	public String ipAutoriz=""; 
	/**
	 * Held as a short, so only ports up to 32767 appear as themselves when turned into text for
	 * the URL.
	 */
	public short portaAutoriz=0; 
	/**
	 * The constructor always overwrites this default, and the value is handed unchanged to each
	 * worker.
	 */
	public int timeout=10000;
	public String contexAutoriz = "";

	public NFCeBackgroundThread nfce144;
	public NFCeBackgroundThread nfce145;
	public NFCeBackgroundThread nfce146;
	
	private Conexao conLog;
	
	public NFCeLojaThreads(Conexao conLog, int idLoja, String ipAutoriz, short portaAutoriz, int timeout, String contexAutoriz){
		this.idLoja 	  = idLoja; 
		this.ipAutoriz    = ipAutoriz; 
		this.portaAutoriz = portaAutoriz; 
		this.timeout      = timeout; 
		this.contexAutoriz  = contexAutoriz;
		this.conLog = conLog;
		
	}
	
	
	public void start(){

		// Url Base para o Webservice NFC-e
		String urlWSNFCe = "http://" + ipAutoriz + ":" + String.valueOf(portaAutoriz) + contexAutoriz;
	
		//###############################################################################################
		//### Thread 144
		//###############################################################################################
		if (nfce144 == null || !nfce144.isAlive()) {
			// A worker still alive is kept, so a repeat call never runs two workers for the same
			// transaction type.
			nfce144 = new NFCeBackgroundThread(conLog, urlWSNFCe, idLoja, NFCeBackgroundThread.TRANSACAO_AUTORIZ, timeout);
			nfce144.start();
		}

		//###############################################################################################
		//### Thread 145
		//###############################################################################################
		if (nfce145 == null || !nfce145.isAlive()) {
			// Same restart rule, with the TRANSACAO_CANCINU transaction.
			nfce145 = new NFCeBackgroundThread(conLog, urlWSNFCe, idLoja, NFCeBackgroundThread.TRANSACAO_CANCINU, timeout);
			nfce145.start();
		}
		
		//###############################################################################################
		//### Thread 146
		//###############################################################################################
		if (nfce146 == null || !nfce146.isAlive()) {
			// Same restart rule, with the TRANSACAO_CANCINU146 transaction.
			nfce146 = new NFCeBackgroundThread(conLog, urlWSNFCe, idLoja, NFCeBackgroundThread.TRANSACAO_CANCINU146, timeout);
			nfce146.start();
		}


	}

}
