package br.com.brivavel.nfce.autorizador.modelo31;

import br.com.brivavel.BancoTeste;
import br.com.brivavel.cupom.Cupom;
import br.com.brivavel.nfce.NFCe_Acoes;
import br.com.brivavel.nfce.autorizador.FactoryAutorizador;
import br.com.brivavel.nfce.autorizador.RetornoAutorizador;
import br.com.brivavel.nfce.autorizador.SefazTeste;
import br.com.brivavel.nfce.autorizador.modeloVmix.NFCeFilesManager;
import br.com.brivavel.nfce.certificado.Certificado;
import br.com.brivavel.nfce.loja.LojaData;
import br.com.maxicode.util.Funcoes;

import central.standin.CentralStandIn;

import java.net.BindException;

/**
 * Test helper of the WS Central jobs: the SEFAZ and central stand-ins (started once per JVM, on
 * 127.0.0.1), store 1 (SP), the test certificate, and a sale authorized through Modelo31's client
 * path.
 */
public final class CentralTeste {

	public static LojaData loja;
	public static Certificado certificado;
	/** Base URL of the running central stand-in. */
	public static String url;
	private static CentralStandIn central;

	private CentralTeste() {
	}

	public static synchronized void inicia() throws Exception {
		loja = BancoTeste.insereLoja(1, "SP");
		if (central == null) {
			certificado = SefazTeste.certificado();
			// NFCeTask reads LOJAS.PORTAAUTORIZ as a short: the central needs a port below 32768.
			for (int porta = 18093; central == null && porta < 18193; porta++) {
				try {
					central = CentralStandIn.iniciar(porta, certificado, (byte) 2, "target/teste/central");
				} catch (BindException e) {
					// port taken: the next one
				}
			}
			url = "http://127.0.0.1:" + central.getPorta() + "/";
		}
		SefazTeste.iniciarSefaz();
	}

	/** A sale of store 1, PDV 7, today, note number and cNF numNota, one item of 10.00 paid in cash. */
	public static String venda(long numNota, int tpEmis) {
		return "C|" + numNota + "|1|" + Funcoes.format(Funcoes.now(), "dd/MM/yyyy HH:mm:ss") + "|10.00|0|0|0|0|0|0|1|0|7|" + numNota
				+ "|1|" + tpEmis + "|" + numNota + "|4|A|0|1|1.0|0|*@@*<br/>"
				+ "P|1|101|7891000100103|1|10.00|10.00|0|0|0|1|||0|PRODUTO 1|04029900|0|UN|UN|1|0|0|0|00|17|0|0|0|0|0|0|0|0|T|T|1.70|0|0|0|0|PROD|A|5102|*@@*<br/>"
				+ "F|1|10.00|||||||0|||||||||||||||||1|DINHEIRO|0|*@@*<br/>X|EndOfFile";
	}

	/**
	 * Modelo31 (client) with the setup the PDV does, sending numNota with tpEmis to urlCentral; with
	 * urlCentral null, inicializaWSCentral is not called.
	 */
	public static RetornoAutorizador autoriza(String urlCentral, long numNota, int tpEmis, boolean zip) {
		Cupom cupom = new Cupom();
		cupom.setString(venda(numNota, tpEmis));
		Modelo31 m = (Modelo31) FactoryAutorizador.getAutorizador(BancoTeste.inicializa(), (short) 31);
		m.setCupom(cupom);
		m.setCertificado(certificado);
		m.setTipoAmbiente((byte) 2);
		m.setIdToken("000001");
		m.setToken("CSC-TESTE");
		m.setUrlQRCode("http://127.0.0.1/qrcode");
		m.setVersaoQRCode("100");
		m.setUrlConsultaSEFAZ("http://127.0.0.1/consulta");
		m.setUrlWSCentral(urlCentral);
		m.setTimeOutComunicacaoWSCentral(10000);
		m.setEnviaCentralZip(zip);
		if (urlCentral != null)
			m.inicializaWSCentral();
		return m.processar(NFCe_Acoes.NFCE_ENVIO, loja);
	}

	/** A contingency sale (tpEmis 9) whose XML is written under dirSent/contingencia/. */
	public static RetornoAutorizador contingencia(String dirSent, long numNota) {
		NFCeFilesManager.setIsJOB(false);
		NFCeFilesManager.setDirSent(dirSent);
		NFCeFilesManager.setUsaDirDia(true);
		NFCeFilesManager.setGravaNumPDV(true);
		return autoriza("http://127.0.0.1:9/", numNota, 9, false);
	}
}
