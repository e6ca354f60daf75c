/*
 * Checks two failure paths of VmixAutorizador, with only SP homologation addresses configured. A
 * production consultation finds no configured URL, and a request to the homologation service gets
 * an HTTP error from the test SEFAZ. Both calls return null and leave the reason in the Erros
 * passed in.
 */
package br.com.brivavel.nfce.autorizador_vmix.processos;

import static org.junit.jupiter.api.Assertions.*;

import br.com.maxicode.core.Erros;
import br.com.brivavel.nfce.autorizador.SefazTeste;

import org.junit.jupiter.api.Test;

/** VmixAutorizador's error branches: no address for the UF/environment, SOAP fault. */
class VmixAutorizadorTest {

	private static final String NS = "xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"3.10\"";

	@Test
	void semEnderecoOuComFaultDaErroERetornaNull() throws Exception {
		SefazTeste.iniciarSefaz(); // SP addresses of homologation only
		Erros erros = new Erros();
		assertNull(VmixAutorizador.consultarNFCe("<consSitNFe " + NS + "><tpAmb>1</tpAmb><xServ>CONSULTAR</xServ>"
				+ "<chNFe>35150111222333000181650010000002011311633010</chNFe></consSitNFe>", null, erros));
		// The message names the missing parameter key, built from state, environment and service.
		assertEquals("Endereco SEFAZ nao configurado: SP.PRD.URL.NFECONSULTAPROTOCOLO", erros.getMensagem());

		// A fresh Erros keeps the first call's message out of the second check.
		erros = new Erros();
		assertNull(VmixAutorizador.inutilizarNFCe("<consStatServ " + NS + "><tpAmb>2</tpAmb><cUF>35</cUF>"
				+ "<xServ>STATUS</xServ></consStatServ>", null, erros));
		assertEquals(-11, erros.getCodigo());
		assertTrue(erros.getMensagem().contains("HTTP 500"), erros.getMensagem());
	}
}
