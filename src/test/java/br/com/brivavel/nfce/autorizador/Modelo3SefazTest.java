/*
 * Tests model 3, which signs and sends the NFC-e itself, against the local SEFAZ server that
 * SefazTeste starts once per class. Each test points NFCeFilesManager's sent and response folders
 * at its own temporary folder, outside job mode. It then sets up a Modelo3 with the certificate,
 * environment 2, CSC token and QR-code URLs, and calls processar with NFCE_ENVIO and the test
 * store. Covered cases are a normal authorization and its DANFE text, emission type 9 kept
 * offline, and the error when no store is given.
 */
package br.com.brivavel.nfce.autorizador;

import static org.junit.jupiter.api.Assertions.*;

import br.com.maxicode.core.Erros;
import br.com.brivavel.cupom.Cupom;
import br.com.brivavel.nfce.NFCe_Acoes;
import br.com.brivavel.nfce.autorizador.modelo3.Modelo3;
import br.com.brivavel.nfce.autorizador.modeloVmix.NFCeFilesManager;
import br.com.brivavel.nfce.autorizador_vmix.processos.VmixAutorizador;
import br.com.brivavel.nfce.danfe.DANFE;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** In-house authorization (model 3) at the SEFAZ stand-in. */
class Modelo3SefazTest {

	@TempDir
	Path dir;

	@BeforeAll
	static void iniciar() throws Exception {
		SefazTeste.iniciarSefaz();
	}

	@BeforeEach
	void arquivos() {
		NFCeFilesManager.setIsJOB(false);
		NFCeFilesManager.setDirSent(dir.toString());
		NFCeFilesManager.setDirResp(dir.toString());
	}

	private RetornoAutorizador autorizar(long numNota, int tpEmissao) throws Exception {
		// tpEmissao goes into the sale header: 1 sends normally, 9 is offline contingency.
		return autorizar(SefazTeste.venda(numNota, tpEmissao));
	}

	private RetornoAutorizador autorizar(Cupom venda) throws Exception {
		Modelo3 m3 = (Modelo3) FactoryAutorizador.getAutorizador(null, (short) 3);
		m3.setCupom(venda);
		m3.setCertificado(SefazTeste.certificado());
		m3.setTipoAmbiente((byte) 2);
		m3.setIdToken("000001");
		m3.setToken("TOKEN-CSC");
		m3.setUrlConsultaSEFAZ("http://127.0.0.1/consulta");
		m3.setUrlQRCode("http://127.0.0.1/qrcode");
		m3.setVersaoQRCode("100");
		return m3.processar(NFCe_Acoes.NFCE_ENVIO, SefazTeste.loja());
	}

	@Test
	void autorizaVendaEImprimeSeuDanfe() throws Exception {
		Cupom venda = SefazTeste.venda(101, 1);
		RetornoAutorizador r1 = autorizar(venda);
		assertFalse(r1.erros.getErro(), r1.erros.getMensagem());
		assertEquals(100, r1.getCodStatusNota());
		assertTrue(r1.getProtocoloAutorizacaoNota() > 0);
		assertEquals(44, r1.getChaveAcessoNota().length());
		// 1.61 is the single item's total in SefazTeste.venda.
		assertEquals(1.61, r1.getValorTotalNota(), 0.001);
		// The QR code is the configured URL with chNFe set to the 44-digit key, and the same
		// string is stored in a CDATA section of the saved XML.
		assertTrue(r1.getStringQRCode().startsWith("http://127.0.0.1/qrcode?chNFe=" + r1.getChaveAcessoNota()), r1.getStringQRCode());
		assertTrue(new String(java.nio.file.Files.readAllBytes(SefazTeste.arquivo(dir, "NFe" + r1.getChaveAcessoNota() + "-nfe.xml")))
				.contains("<![CDATA[" + r1.getStringQRCode() + "]]>"));

		// The DANFE text is built from the same sale and its return, so it must carry note 101,
		// key|protocol, the QR code after ';' and the end record.
		String danfe = DANFE.getStrDanfe(venda, r1, (byte) 2, (short) 2, new Erros(), false, false, false, false, (byte) 0,
				(byte) 56, (byte) 48, true, (byte) 1, (byte) 0, (byte) 0, 0L, (byte) 0);
		assertTrue(danfe.startsWith("C|101|"), danfe);
		assertTrue(danfe.contains(r1.getChaveAcessoNota() + "|" + r1.getProtocoloAutorizacaoNota() + "|"), danfe);
		assertTrue(danfe.contains(";http://127.0.0.1/qrcode?chNFe=" + r1.getChaveAcessoNota() + "&"), danfe);
		assertTrue(danfe.contains("X|EndOfFile"), danfe);
	}

	@Test
	void contingenciaFicaOfflineSemEnvio() throws Exception {
		RetornoAutorizador r = autorizar(103, 9);
		assertFalse(r.erros.getErro(), r.erros.getMensagem());
		// Protocol 0 means nothing was sent, though the XML is still saved; the server answers 217
		// for this key because it never received it.
		assertEquals(0, r.getProtocoloAutorizacaoNota());
		assertNotNull(SefazTeste.arquivo(dir, "NFe" + r.getChaveAcessoNota() + "-nfe.xml"));
		String cons = VmixAutorizador.consultarNFCe("<consSitNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"3.10\"><tpAmb>2</tpAmb>"
				+ "<xServ>CONSULTAR</xServ><chNFe>" + r.getChaveAcessoNota() + "</chNFe></consSitNFe>", null, new Erros());
		assertTrue(cons.contains("<cStat>217</cStat>"), cons);
	}

	@Test
	void semLojaForaDoJobDaErroDadosLoja() {
		// A null store outside the job stops before any XML, with a message starting "Dados Loja".
		RetornoAutorizador r = FactoryAutorizador.getAutorizador(null, (short) 3).processar(NFCe_Acoes.NFCE_ENVIO, null);
		assertTrue(r.erros.getErro());
		assertTrue(r.erros.getMensagem().startsWith("Dados Loja"), r.erros.getMensagem());
	}
}
