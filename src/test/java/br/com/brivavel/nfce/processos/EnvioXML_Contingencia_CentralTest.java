/*
 * Creates a contingency XML through the test central, points EnvioXML_Contingencia_Central at the
 * folder it was written to, and starts the service. The test waits for the local file to be
 * deleted, then downloads it from the central and checks it matches what was written. All static
 * settings must be in place before inicializar and start.
 */
package br.com.brivavel.nfce.processos;

import static org.junit.jupiter.api.Assertions.*;

import br.com.brivavel.nfce.autorizador.RetornoAutorizador;
import br.com.brivavel.nfce.autorizador.modelo31.CentralTeste;
import br.com.brivavel.nfce.autorizador.modelo31.WSCentral;
import br.com.brivavel.nfce.autorizador.modeloVmix.ModeloVmix;
import br.com.brivavel.nfce.loja.config.ConfigLoja;
import br.com.brivavel.nfce.util.Util;
import br.com.maxicode.core.Erros;
import br.com.maxicode.util.Funcoes;

import java.io.File;

import org.junit.jupiter.api.Test;

/** Upload of the contingency XMLs to the central (nfce_envfile), then read back with cfe_getfile. */
class EnvioXML_Contingencia_CentralTest {

	@Test
	void enviaCadaArquivoEApagaAposR0() throws Exception {
		CentralTeste.inicia();
		RetornoAutorizador r = CentralTeste.contingencia("target/teste/envioxml", 3001);
		String nome = "NFe" + r.getChaveAcessoNota() + "-nfe.xml";
		// The file sits in a folder named for today's yyyyMMdd under contingencia/007. The service
		// is expected to remove it from there once the upload is done.
		File arq = new File("target/teste/envioxml/contingencia/" + Funcoes.format(Funcoes.now(), "yyyyMMdd") + "/007/" + nome);
		String xml = Util.lerFile(arq.getPath());

		ConfigLoja.carregaDadosLojaMensagem("");
		ConfigLoja.getDadosLoja().setIdLoja(1);
		EnvioXML_Contingencia_Central.setPathArqGerados("target/teste/envioxml");
		EnvioXML_Contingencia_Central.setUrlWSCentral(CentralTeste.url);
		EnvioXML_Contingencia_Central.setTimeOutWSCentral(5000);
		EnvioXML_Contingencia_Central.setTipoAmbiente((byte) 2);
		EnvioXML_Contingencia_Central.inicializar();
		EnvioXML_Contingencia_Central.start();
		// The test polls for up to 100 × 100 ms, ten seconds, because the upload runs on the
		// started service rather than in this thread.
		for (int i = 0; i < 100 && arq.exists(); i++)
			Thread.sleep(100);
		assertFalse(arq.exists());

		WSCentral ws = new WSCentral(CentralTeste.url, 5000);
		ws.inicializar();
		Erros erros = new Erros();
		// The central must return the exact text that was uploaded.
		assertEquals(xml, ModeloVmix.trataResponseWS_GetFile(ws.getFile(1, Funcoes.now(), nome, (byte) 3, (short) 0), erros));
		assertFalse(erros.getErro());
		ModeloVmix.trataResponseWS_GetFile(ws.getFile(1, Funcoes.now(), "outro.xml", (byte) 3, (short) 0), erros);
		// Asking for a name that was never sent gives error code -352 instead of content.
		assertEquals(-352, erros.getCodigo());
	}
}
