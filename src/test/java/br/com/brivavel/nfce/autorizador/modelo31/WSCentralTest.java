/*
 * Calls WSCentral's query, XML read and XML store directly against the central started by
 * CentralTeste. Replies are parsed with ModeloVmix's static handlers. The second test builds HTTP
 * responses in memory, so each parser branch and its error code is checked without a server. One
 * client is shared by both tests.
 */
package br.com.brivavel.nfce.autorizador.modelo31;

import static org.junit.jupiter.api.Assertions.*;

import br.com.brivavel.nfce.NFCe_Acoes;
import br.com.brivavel.nfce.autorizador.RetornoAutorizador;
import br.com.brivavel.nfce.autorizador.modeloVmix.ModeloVmix;
import br.com.brivavel.nfce.autorizador.modeloVmix.RetornoSEFAZ;
import br.com.brivavel.nfce.util.XMLGZIPBase64Util;
import br.com.maxicode.core.Erros;
import br.com.maxicode.util.Funcoes;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** WSCentral's calls without a caller in the tree, and the reply branches the jobs rest on. */
class WSCentralTest {

	/**
	 * Built after CentralTeste.inicia, because CentralTeste.url is only set there.
	 */
	private static WSCentral ws;

	@BeforeAll
	static void inicia() throws Exception {
		CentralTeste.inicia();
		ws = new WSCentral(CentralTeste.url, 10000);
		ws.inicializar();
	}

	@Test
	void consultaLeEGravaXmlNaCentral() throws Exception {
		RetornoAutorizador aut = CentralTeste.autoriza(CentralTeste.url, 4001, 1, false);
		assertFalse(aut.erros.getErro(), aut.erros.getMensagem());
		String chave = aut.getChaveAcessoNota();

		// The query takes store 1, today's date and the key of the note just authorized by the
		// central.
		RetornoSEFAZ cons = ModeloVmix.trataResponseWS(NFCe_Acoes.NFCE_CONSULTA, ws.consultaNFCe(1, Funcoes.now(), chave));
		assertFalse(cons.erros.getErro(), cons.erros.getMensagem());
		assertEquals(chave, cons.getNota().data.getChaveNFCe());
		assertTrue(cons.getRetornoSefaz().contains("<nProt>" + aut.getProtocoloAutorizacaoNota() + "</nProt>"), cons.getRetornoSefaz());

		Erros erros = new Erros();
		// The 7 is the PDV number used by CentralTeste.venda.
		String xml = ModeloVmix.trataResponseWS_LeXmlDB(ws.getXmlDB(1, Funcoes.now(), 7, chave), erros);
		assertFalse(erros.getErro());
		assertTrue(xml.contains("Id=\"NFe" + chave + "\""), xml);
		assertTrue(xml.contains("<Signature"), xml);

		// Flips the last digit between 0 and 1, giving a key with no stored XML; a key ending in 5
		// becomes one ending in 0.
		String outra = chave.substring(0, 43) + (chave.charAt(43) == '0' ? '1' : '0');
		String dados = "C|1|" + Funcoes.format(Funcoes.now(), "dd/MM/yyyy") + "|7|" + outra;
		RetornoSEFAZ grava = ModeloVmix.trataResponseWS(NFCe_Acoes.CFE_GRAVAXML, ws.enviaXMLNotaCentral_GZip(dados, XMLGZIPBase64Util.getGZIPBase64("<nfeProc/>")));
		assertFalse(grava.erros.getErro(), grava.erros.getMensagem());
		assertEquals("<nfeProc/>", ModeloVmix.trataResponseWS_LeXmlDB(ws.getXmlDB(1, Funcoes.now(), 7, outra), erros));
		// A key starting with 0 was never stored, so the read sets -352 on the reused erros.
		ModeloVmix.trataResponseWS_LeXmlDB(ws.getXmlDB(1, Funcoes.now(), 7, "0" + outra.substring(1)), erros);
		assertEquals(-352, erros.getCodigo());
	}

	/**
	 * A 200 OK response with the given content type and body, with no network involved.
	 */
	private static HttpResponse resposta(String tipo, String corpo) throws Exception {
		BasicHttpResponse r = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		r.setHeader("Content-Type", tipo);
		r.setEntity(new StringEntity(corpo));
		return r;
	}

	private static Erros autorizacao(String corpo) throws Exception {
		return ModeloVmix.trataResponseWS(NFCe_Acoes.WS_NFCE_ENVIO, resposta("text/plain", corpo)).erros;
	}

	@Test
	void respostasSemR0OuComErroHttp() throws Exception {
		// The C and D records and end marker placed after each test's R record.
		String cd = "C|35000000000000000000000000000000000000000000|arq.xml|*@@*<br/>D|<retEnviNFe/>|*@@*<br/>X|EndOfFile";
		assertFalse(autorizacao("R|0|OK|*@@*<br/>" + cd).getErro());
		// No R record gives -11, a bare R|0| without the record terminator gives -131, and an R
		// with a negative code gives that code and its message.
		assertEquals(-11, autorizacao(cd).getCodigo());
		assertEquals(-131, autorizacao("R|0|<br/>" + cd).getCodigo());
		Erros e = autorizacao("R|-98|XML nao recebido|*@@*<br/>" + cd);
		assertEquals(-98, e.getCodigo());
		assertEquals("XML nao recebido", e.getMensagem());
		assertEquals(-11, ModeloVmix.trataResponseWS(NFCe_Acoes.WS_NFCE_ENVIO, null).erros.getCodigo());

		Erros erros = new Erros();
		// A force-download reply is returned as the file body even though it reads like an R
		// record with code 7.
		assertEquals("R|7|x", ModeloVmix.trataResponseWS_GetFile(resposta("application/force-download", "R|7|x"), erros));
		assertFalse(erros.getErro());
		// With text/plain, the second R record's code 7 becomes the error code.
		ModeloVmix.trataResponseWS_GetFile(resposta("text/plain", "R|0|*@@*<br/>R|7|falhou|*@@*"), erros);
		assertEquals(7, erros.getCodigo());
		// A parameter reply holding only an opening tag gives an empty result and -13.
		assertEquals("", ModeloVmix.trataResponseWS_cargaParam(resposta("text/plain", "R|0|OK|*@@*<br/><nfceCfgAutoriz>"), erros));
		assertEquals(-13, erros.getCodigo());

		// a request the central cannot take (store not a number) is an HTTP 500: error -500
		ws.autorizaXMLNotaCentral("C|x|" + "3".repeat(44) + "|a.xml|1|01/01/2026|d|0|*@@*<br/>X|EndOfFile", "<a/>");
		// The error is read from ws.erros, because autorizaXMLNotaCentral's return value is not
		// used here.
		assertEquals(-500, ws.erros.getCodigo());
	}
}
