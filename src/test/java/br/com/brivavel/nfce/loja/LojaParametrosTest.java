/*
 * Tests store data and parameter loading. Stores come from the LOJAS table and from a loja.xml
 * datapacket. Job parameters come from the tables, from P| message text and from a conf file. A
 * cfgAutoriz.xml is built from the tables and read back. Before each test the rows are reset:
 * stores 1 (SP) and 2 (AM), job 10 on store 1 with two operations, job 20 on store 2, and three
 * parameters. Parametros, SEFAZ_Config and ConfigLoja keep static state between tests, and the
 * last test clears ConfigLoja's store data.
 */
package br.com.brivavel.nfce.loja;

import static org.junit.jupiter.api.Assertions.*;

import br.com.brivavel.BancoTeste;
import br.com.brivavel.nfce.autorizador.parametros.Parametros;
import br.com.brivavel.nfce.autorizador.parametros.carga.ParamAutoriz;
import br.com.brivavel.nfce.autorizador.parametros.carga.TNFCeAutoriz_XML;
import br.com.brivavel.nfce.autorizador.sefaz.config.SEFAZ_Config;
import br.com.brivavel.nfce.loja.config.ConfigLoja;
import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.Erros;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Store data (LOJAS, loja.xml), job parameters and the authorizer configuration built from them. */
class LojaParametrosTest {

	@TempDir
	Path dir;

	private Conexao con;

	@BeforeEach
	void dados() {
		con = BancoTeste.inicializa();
		BancoTeste.limpa("LOJAS", "NFCE_LOJA_JOBS", "CSTNFCE_JOB_PARAMETRO");
		BancoTeste.insereLoja(1, "SP");
		BancoTeste.insereLoja(2, "AM");
		// Store 1 runs job 10 with operations 1 and 2; store 2 runs job 20 with operation 1.
		BancoTeste.executa(con, "INSERT INTO NFCE_LOJA_JOBS (ID_LOJA, ID_JOB, ID_OPERACAO) VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?)",
				1, 10, 1, 1, 10, 2, 2, 20, 1);
		// The first name is lower case with surrounding spaces and is read back trimmed and upper
		// case. The type-2 SEFAZ.TIMEOUT row is meant for SEFAZ_Config, not Parametros.
		BancoTeste.executa(con, "INSERT INTO CSTNFCE_JOB_PARAMETRO (ID_JOB, TIPO, ID_PARAMETRO, DESC_CONF, PARAMETRO) VALUES"
				+ " (?, ?, ?, ?, ?), (?, ?, ?, ?, ?), (?, ?, ?, ?, ?)", 10, 1, 2905, " nfceclient.url_ws_nfce ", "http://127.0.0.1:8080/ws",
				10, 2, 7001, "SEFAZ.TIMEOUT", "30", 20, 1, 2907, "GERAL.NUMMAXFINALIZ", "5");
	}

	@Test
	void carregaLojaDoBanco() {
		LojaData loja = LojaUtil.carregaDadosLoja(con, 1);
		assertEquals(11222333000181L, loja.getCnpj());
		assertEquals("123456789110", loja.getInscEstadual());
		assertEquals("01001000", loja.getCep());
		assertEquals("0033334444", loja.getTelefone());
		assertEquals(35, loja.getCodUf());
		assertEquals("-03:00", loja.getTimeZone());
		// An unknown store gives null rather than an exception.
		assertNull(LojaUtil.carregaDadosLoja(con, 99));
		// backslashes of the path survive the literal and the session mode
		assertEquals("C:\\lojas\\1", LojaUtil.getPathLojaCentral(con, 1));

		ConfigLoja.carregaListaDadosLojas(con);
		assertEquals(2, ConfigLoja.getLojas().size());
		assertEquals("AM", ConfigLoja.getLojas().get(2).getUf());

		// a store row that cannot be read leaves out only that store
		BancoTeste.executa(con, "UPDATE LOJAS SET COMPLEMENTO = NULL WHERE CODIGO = ?", 1);
		ConfigLoja.carregaListaDadosLojas(con);
		// Store 2 is now the only key left.
		assertEquals(List.of(2), new ArrayList<Integer>(ConfigLoja.getLojas().keySet()));
	}

	@Test
	void carregaLojaDoXml() throws Exception {
		Path xml = dir.resolve("loja.xml");
		Files.write(xml, ("<?xml version=\"1.0\" standalone=\"yes\"?><DATAPACKET><ROWDATA><ROW NumeroLoja=\"4\""
				+ " CGC=\"11.222.333/0001-81\" InscEstadual=\"12.345\" InscMunicipal=\"\" CNAE=\"4711\" RazaoSocial=\" Loja Quatro \""
				+ " Descricao=\"Loja 4\" Endereco=\"Rua A\" Num_endereco=\" 12 \" Complemento=\"\" Bairro=\"Centro\""
				+ " Cidade=\"Manaus\" CodMunic=\"1302603\" Estado=\"AM\" CEP=\"69000-000\" DDD=\"92\" Telefone=\"3333-4444\""
				+ " CRT=\"1\" TimeZone=\"-04:00\"/></ROWDATA></DATAPACKET>").getBytes(StandardCharsets.ISO_8859_1));
		// The punctuated CGC is parsed to digits, CNAE is zero-padded to seven digits (4711 to
		// 0004711), and name and number are trimmed. A second argument of 2 yields null for this
		// file.
		LojaData loja = LojaUtil.carregaDadosLojaFromXML(xml.toString(), (byte) 1);
		assertEquals(4, loja.getIdLoja());
		assertEquals(11222333000181L, loja.getCnpj());
		assertEquals("0004711", loja.getCnae());
		assertEquals("Loja Quatro", loja.getRazaoSocial());
		assertEquals("12", loja.getNumero());
		// Estado AM gives code 13, as SP gives 35 from the table.
		assertEquals(13, loja.getCodUf());
		assertNull(LojaUtil.carregaDadosLojaFromXML(xml.toString(), (byte) 2));
	}

	@Test
	void carregaParametrosDoBancoEDaMensagem() throws Exception {
		Parametros.loadParametrosJOB(10, con);
		assertEquals("http://127.0.0.1:8080/ws", Parametros.getParametro("NFCECLIENT.URL_WS_NFCE"));
		// Type-2 parameters are not loaded into Parametros, so the null default comes back.
		assertNull(Parametros.getParametro("SEFAZ.TIMEOUT", (String) null));

		SEFAZ_Config.loadParametrosJOB(10, con, "sp");
		// The SEFAZ prefix is replaced by the upper-cased state: "sp" with SEFAZ.TIMEOUT gives
		// SP.TIMEOUT.
		assertEquals("30", SEFAZ_Config.getParametro("SP.TIMEOUT"));

		Erros erros = new Erros();
		// Entries are separated by "#". The numeric name 2903 loads as NFCECLIENT.IDTOKEN, and
		// lookup ignores case, so "X" is read as "x".
		Parametros.loadParametros_From_StrParam("P|2903=abc#X=1|", erros);
		assertFalse(erros.getErro());
		assertEquals("abc", Parametros.getParametro("NFCECLIENT.IDTOKEN"));
		assertEquals("1", Parametros.getParametro("x"));
		// Text that does not start with P| is refused with -501.
		Parametros.loadParametros_From_StrParam("Q|X=1|", erros);
		assertEquals(-501, erros.getCodigo());

		Path conf = dir.resolve("vmix.conf");
		// A conf line with a lower-case name and spaces around "=" is read back upper case and
		// trimmed.
		Files.write(conf, "geral.pathdanfespdf = /tmp/danfe\n".getBytes(StandardCharsets.ISO_8859_1));
		Parametros.loadParametros(conf.toString());
		assertEquals("/tmp/danfe", Parametros.getParametro("GERAL.PATHDANFESPDF"));
	}

	@Test
	void parametroNaoValeMesmoComPadraoSim() {
		Erros erros = new Erros();
		Parametros.loadParametros_From_StrParam("P|USAPROXY=N|", erros);
		SEFAZ_Config.loadParametros_From_StrParam("P|SEFAZ.USAPROXY=N|", "sp", erros);
		assertFalse(erros.getErro(), erros.getMensagem());
		// A stored N wins over the default true; only a missing name falls back to the default.
		assertFalse(Parametros.getParametroSimNao("USAPROXY", true));
		assertFalse(SEFAZ_Config.getParametroSimNao("SP.USAPROXY", true));
		assertTrue(SEFAZ_Config.getParametroSimNao("SP.NAOINFORMADO", true));
	}

	@Test
	void montaConfiguracaoDoAutorizador() throws Exception {
		ArrayList<Integer> lojas = new ArrayList<Integer>(List.of(1, 2, 99));
		// Store 99 has no row, so the XML holds two stores and two jobs.
		String xml = ParamAutoriz.getXmlCfgAutoriz(lojas, con);

		TNFCeAutoriz_XML cfg = TNFCeAutoriz_XML.getTNFCeAutorizObject(xml);
		assertEquals(2, cfg.getJob().size());
		assertEquals(2, cfg.getLojas().getLoja().size());
		LojaData loja1 = cfg.getLojas().getLoja().get(0);
		assertEquals(11222333000181L, loja1.getCnpj());
		assertEquals(2, loja1.getLojaOperacoes().getOperacoes().size());

		Path arq = dir.resolve("cfgAutoriz.xml");
		Files.write(arq, xml.getBytes(StandardCharsets.UTF_8));
		// Rereading job 10 from the file gives the same URL as loading it from the tables.
		Parametros.loadParametrosJOB_From_CfgAutorizXML(10, arq.toString());
		assertEquals("http://127.0.0.1:8080/ws", Parametros.getParametro("NFCECLIENT.URL_WS_NFCE"));
		SEFAZ_Config.loadParametrosJOB_From_CfgAutorizXML(10, "am", arq.toString());
		assertEquals("30", SEFAZ_Config.getParametro("AM.TIMEOUT"));

		// Loading for job 20 lists only store 2 as belonging to the job.
		ConfigLoja.carregaListaDadosLojas(arq.toString(), 20);
		assertEquals(List.of(2), ConfigLoja.getLojasJOB());
		assertEquals("-03:00", ConfigLoja.getLojas().get(2).getTimeZone());

		ConfigLoja.clearDadosLoja();
		assertEquals(List.of(), ConfigLoja.getLojasJOB());
		// A second clear on already empty data must not fail.
		ConfigLoja.clearDadosLoja();
	}
}
