/*
 * Runs CargaAutoriz against the test central. It seeds one job row (store 1, job 5) and two
 * parameters for job 5, then downloads cfgAutoriz.xml into a scratch folder, copies it into the
 * job parameter path and loads job 5's parameters from that copy. The steps must run in this
 * order, because copyParamsToJOB works on the file that cargaParamAutoriz saved and the loader
 * reads the copied file.
 */
package br.com.brivavel.nfce.autorizador.parametros.carga;

import static org.junit.jupiter.api.Assertions.*;

import br.com.brivavel.BancoTeste;
import br.com.brivavel.nfce.autorizador.modelo31.CentralTeste;
import br.com.brivavel.nfce.autorizador.parametros.Parametros;

import java.io.File;

import org.junit.jupiter.api.Test;

/** Download of cfgAutoriz.xml from the central (nfce_cargaautoriz) and its use by the JOB parameters. */
class CargaAutorizTest {

	@Test
	void baixaCopiaParaOJobELeParametros() throws Exception {
		CentralTeste.inicia();
		BancoTeste.limpa("NFCE_LOJA_JOBS", "CSTNFCE_JOB_PARAMETRO");
		BancoTeste.executa(BancoTeste.inicializa(), "INSERT INTO NFCE_LOJA_JOBS VALUES (?, ?, ?)", 1, 5, 1);
		BancoTeste.executa(BancoTeste.inicializa(), "INSERT INTO CSTNFCE_JOB_PARAMETRO VALUES (?, ?, ?, ?, ?), (?, ?, ?, ?, ?)",
				5, 1, 1, "GERAL.TIMEOUTWS", "15000", 5, 2, 2, "SEFAZ.HML.URL.X", "u");
		String dir = "target/teste/carga";
		// Creates the job parameter folder that the copy is written into and later read from.
		new File(dir + CargaAutoriz.pathParamJob).mkdirs();
		CargaAutoriz carga = new CargaAutoriz(CentralTeste.url, 5000, dir);

		// The central's error message is the failure text, so a refused download shows its reason.
		assertTrue(carga.cargaParamAutoriz("1"), carga.erros.getMensagem());
		assertTrue(carga.copyParamsToJOB());
		Parametros.loadParametrosJOB_From_CfgAutorizXML(5, dir + CargaAutoriz.pathParamJob + CargaAutoriz.xmlCfgName);
		assertEquals("15000", Parametros.getParametro("GERAL.TIMEOUTWS"));
		// The configured file lives under the base folder given to the constructor.
		assertEquals(dir + "/dataisp/param/param/cfgAutoriz.xml", carga.getPathCfgAutoriz());

		// no store: the central answers with an R error line, not the XML
		assertFalse(carga.cargaParamAutoriz(""));
		assertEquals(-13, carga.erros.getCodigo());
	}
}
