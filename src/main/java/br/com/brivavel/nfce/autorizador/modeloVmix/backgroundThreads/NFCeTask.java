package br.com.brivavel.nfce.autorizador.modeloVmix.backgroundThreads;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;

import java.util.HashMap;

/**
 *  Task para instanciar todas as Threads NFC-e para cada Loja
 */
public class NFCeTask {


	private Conexao  		con;
	
	/**
	 *  Conexao que a thread ira usar para atualizar o LOG das tarefas
	 */
	private Conexao  		conLog;
	
	private String contextWSNFCe;
	
	private HashMap<Integer, NFCeLojaThreads> threadsLojas;
	
	/**
	 * 20000 still fits in a short (max 32767); the constructor value replaces it.
	 */
	private short timeout = 20000;
	public NFCeTask(Conexao con, Conexao conLog, String contextWSNFCe, short timeout){
		this.con = con;
		this.conLog = conLog;
		this.contextWSNFCe = contextWSNFCe;
		this.timeout = timeout;
		// Instancia o mapa de threads de todas as Lojas
		threadsLojas = new HashMap<Integer, NFCeLojaThreads>();
	}
	
	/**
	 * The first call builds an NFCeLojaThreads per store; a later call reuses the store's entry, so
	 * its start restarts only the threads that ended.
	 */
	public void start(){

		String sql = "SELECT CODIGO, IPAUTORIZ, PORTAAUTORIZ FROM LOJAS WHERE USA_NFCE = 1";

		IRecordSet rst = con.getRecordSet(sql);

		while (rst.next()) {

			// Variaveis para dados da Loja.
			int idLoja = 0;
			short porta = 8093;
			String ip = "127.0.0.1";

			// If any column fails to read, the store is skipped and none of its threads are
			// started.
			try{
				idLoja  = (rst.getInt("CODIGO"));
				ip 		= rst.getString("IPAUTORIZ");
				porta   = rst.getShort("PORTAAUTORIZ");
				
			}catch(Exception e){
				e.printStackTrace();
				continue;
			}

			System.out.println("***** Inicializa Threads NFC-e - Loja "+ Funcoes.format(idLoja, "0000") + " - IP Autoriz: " +rst.getString("IPAUTORIZ") + "*****");

			// Cria o objeto que controlara as threads de cada Loja
			NFCeLojaThreads lojaThreads = threadsLojas.get(idLoja);
			if (lojaThreads == null)
				lojaThreads = new NFCeLojaThreads(this.conLog, idLoja, ip, porta, timeout, contextWSNFCe);
		  	
			// Starta Threads
		  	lojaThreads.start();
		  	
		  	// Adiciona as threads ja inicializadas em um mapa
		  	threadsLojas.put(idLoja, lojaThreads);
		  	
		  	// Spaces store start-ups 500 ms apart; an interrupt is only printed and the loop goes
		  	// on.
		  	try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

		rst.close();
	}
	
	
	public HashMap<Integer, NFCeLojaThreads> getThreadsLojas() {
		return threadsLojas;
	}
	
	
}
