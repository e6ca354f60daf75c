/*
 * Authorizes sales through Modelo31 with a central URL, using CentralTeste for the servers, the
 * store and the sale message. The cases are a normal send with and without zip, a contingency sale
 * written to disk, and error -11 when the central is stopped or never initialized. Every test uses
 * its own note number.
 */
package br.com.brivavel.nfce.autorizador.modelo31;

import static org.junit.jupiter.api.Assertions.*;

import br.com.brivavel.nfce.autorizador.RetornoAutorizador;
import br.com.maxicode.util.Funcoes;

import central.standin.CentralStandIn;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Authorization of an NFC-e through the WS Central (Modelo31, client path). */
class Modelo31CentralTest {

	@BeforeAll
	static void inicia() throws Exception {
		// Starts the servers once per JVM, so later test classes reuse the same central and
		// certificate.
		CentralTeste.inicia();
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void autorizaPelaCentral(boolean zip) {
		// Distinct note numbers, 1001 and 1002, keep the two parameter runs from sending the same
		// note.
		RetornoAutorizador r = CentralTeste.autoriza(CentralTeste.url, zip ? 1002 : 1001, 1, zip);

		assertFalse(r.erros.getErro(), r.erros.getMensagem());
		assertEquals(100, r.getCodStatusNota());
		assertTrue(r.getProtocoloAutorizacaoNota() > 0);
		assertEquals(44, r.getChaveAcessoNota().length());
		assertTrue(r.getChaveAcessoNota().startsWith("35"), r.getChaveAcessoNota());
		assertTrue(r.getStringQRCode().startsWith("http://127.0.0.1/qrcode?chNFe=" + r.getChaveAcessoNota()), r.getStringQRCode());
	}

	@Test
	void contingenciaGravaSemChamarECentralParadaDaMenos11() throws Exception {
		RetornoAutorizador r = CentralTeste.contingencia("target/teste/cont", 1003);

		assertFalse(r.erros.getErro(), r.erros.getMensagem());
		String chave = r.getChaveAcessoNota();
		// The contingency sale is sent with tpEmis 9, and the key carries that 9 at index 34.
		assertEquals("9", chave.substring(34, 35));
		// The file lies under the day folder and a three-digit PDV folder (007 for PDV 7), as set
		// up by CentralTeste.contingencia.
		assertTrue(new File("target/teste/cont/contingencia/" + Funcoes.format(Funcoes.now(), "yyyyMMdd") + "/007/NFe" + chave + "-nfe.xml").isFile());

		// Port 0 takes a free port, and stopping the server at once leaves that port with nothing
		// listening.
		CentralStandIn parada = CentralStandIn.iniciar(0, CentralTeste.certificado, (byte) 2, "target/teste/central");
		parada.parar();
		r = CentralTeste.autoriza("http://127.0.0.1:" + parada.getPorta() + "/", 1004, 1, false);
		assertEquals(-11, r.erros.getCodigo());
	}

	@Test
	void centralNaoInicializadaDaMenos11() {
		// A null URL skips inicializaWSCentral, so the send fails before any network call.
		RetornoAutorizador r = CentralTeste.autoriza(null, 1005, 1, false);
		assertEquals(-11, r.erros.getCodigo());
		assertTrue(r.erros.getMensagem().contains("nao inicializado"), r.erros.getMensagem());
	}
}
