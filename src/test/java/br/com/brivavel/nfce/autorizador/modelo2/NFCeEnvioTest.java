/*
 * Checks the line-based text that NFCeEnvio builds for a sale, one record per CRLF-separated line
 * with a numeric record type first. Each test builds a sale message with AutorizadorNDDTest,
 * prepares a connection with the ICMS rounding parameter set, and fills a note with fixed number,
 * date and key. It then compares whole lines or single fields by index. The connection setup is
 * undone once in restaura after all tests.
 */
package br.com.brivavel.nfce.autorizador.modelo2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.brivavel.cupom.Cupom;
import br.com.brivavel.nfce.loja.LojaUtil;
import br.com.brivavel.nfce.nota.NotaNFCE;
import br.com.maxicode.core.Conexao;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The NDD text of a sale (model 2 and 991). */
class NFCeEnvioTest {

	/**
	 * A fixed 44-digit access key set on every note, so the 2000 record can be compared exactly as
	 * "NFe" + CHAVE.
	 */
	static final String CHAVE = "35261211222333000181650000000001231000001234";

	@TempDir
	Path dir;

	private List<String> linhas(String arredondamento, String cliente, String... itens) throws Exception {
		return linhasDaVenda(arredondamento, AutorizadorNDDTest.venda(cliente, itens));
	}

	/**
	 * Each call prepares a fresh connection under the temporary directory with
	 * GERAL.TIPOARREDONDAMENTOVLRICMS set to the given mode, so the rounding mode is chosen per
	 * call.
	 */
	private List<String> linhasDaVenda(String arredondamento, String venda) throws Exception {
		Conexao con = AutorizadorNDDTest.prepara(dir, "GERAL.TIPOARREDONDAMENTOVLRICMS=" + arredondamento);
		Cupom cupom = new Cupom();
		cupom.setString(venda);
		NotaNFCE nota = new NotaNFCE((short) 0);
		nota.incluir();
		nota.data.setNumNota(123);
		// This instant is expected in the 2100 record as 2026-12-17T10:00:00-03:00.
		nota.data.setDataEmissao(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse("17/12/2026 10:00:00"));
		nota.data.setChaveNFCe(CHAVE);
		NFCeEnvio envio = new NFCeEnvio(con, cupom, nota.data, LojaUtil.carregaDadosLoja(con, 1));
		// Splitting on CRLF makes list index n the (n+1)th record, which the assertions below rely
		// on.
		return Arrays.asList(envio.getStringNDDTxt().split("\r\n"));
	}

	@AfterAll
	static void restaura() {
		AutorizadorNDDTest.restaura();
	}

	@Test
	void textoPorCasoDeIcms() throws Exception {
		// Three items given as CST:rate:value, for CST 00 at 17% on 6.98, CST 40 and CST 60.
		List<String> l = linhas("0", "K|12345678909|FULANO DE TAL|RUA A|1||CENTRO|SAO PAULO|1|SP|01001000|3550308|11"
				+ "|33334444||||fulano@example.com||*@@*<br/>", "00:17:6.98", "40:0:2.00", "60:0:3.49");
		assertEquals(List.of("0000;3.00;ENVIO", "1000;123", "2000;3.00;NFe" + CHAVE), l.subList(0, 3));
		assertEquals("2100;35;00000123;;0;0;0;123;2026-12-17T10:00:00-03:00;0;0;3550308;0;0;0;0;0;1;0;0", l.get(3));
		assertEquals("2300;12345678909;;;;FULANO DE TAL;fulano@example.com", l.get(6));
		// Only the CST 00 item gets a 3090/3100 pair (17% of 6.98 = 1.1866, truncated to 1.18 in
		// mode 0). The CST 60 item goes out with CFOP 5403. The 4000 total is 6.98 + 2.00 + 3.49 =
		// 12.47.
		assertEquals(List.of(
				"3000;101;7891000100103;PRODUTO 1;04029900;;5102;UN;1.0000;6.9800000000;6.98;7891000100103;UN;1.0000;6.9800000000;0.00;0.00;0.00;0.00;1",
				"3090;1.18", "3100;0;00;3;6.98;17.00;1.18",
				"3000;102;7891000100103;PRODUTO 2;04029900;;5102;UN;1.0000;2.0000000000;2.00;7891000100103;UN;1.0000;2.0000000000;0.00;0.00;0.00;0.00;1",
				"3113;40;0",
				"3000;103;7891000100103;PRODUTO 3;04029900;;5403;UN;1.0000;3.4900000000;3.49;7891000100103;UN;1.0000;3.4900000000;0.00;0.00;0.00;0.00;1",
				"3120;60;0",
				"4000;12.47;1.18;0.00;0.00;12.47;0.00;0.00;0.00;0.00;0.00;0.00;12.47;0.50", "5000;9", "6500;01;12.47"),
				l.subList(7, l.size()));
	}

	/** GERAL.TIPOARREDONDAMENTOVLRICMS: 1 rounds the item ICMS (17% of 6.98 = 1.1866), others truncate (0: textoPorCasoDeIcms). */
	@ParameterizedTest
	@CsvSource({"1, 1.19", "2, 1.18"})
	void arredondamentoDoIcms(String modo, String icms) throws Exception {
		List<String> l = linhas(modo, "", "00:17:6.98");
		assertEquals(List.of("3090;" + icms, "3100;0;00;3;6.98;17.00;" + icms), l.subList(8, 10));
		assertEquals(icms, l.get(10).split(";")[2]);
	}

	/** Item 10.00 + 0.50 - 1.00, coupon + 0.20 - 0.70: the item's ICMS base is 9.50 and vNF counts the coupon's too. */
	@Test
	void descontoEAcrescimo() throws Exception {
		// The first replace sets the coupon's two amount fields to 0.20 and 0.70, and the second
		// sets the item's to 0.50 and 1.00.
		List<String> l = linhasDaVenda("0", AutorizadorNDDTest.venda("", "00:17:10.00")
				.replace("10:00:00|0|0|0|0|0|", "10:00:00|0|0|0|0.20|0.70|").replace("|10.00|10.00|0|0|", "|10.00|10.00|0.50|1.00|"));
		// ICMS base 10.00 + 0.50 - 1.00 = 9.50; 17% of 9.50 = 1.615, truncated to 1.61.
		assertEquals("3100;0;00;3;9.50;17.00;1.61", l.get(9));
		// 1.70 = 1.00 + 0.70 and 0.70 = 0.50 + 0.20, so vNF = 10.00 - 1.70 + 0.70 = 9.00.
		assertEquals("4000;9.50;1.61;0.00;0.00;10.00;0.00;0.00;1.70;0.70;0.00;0.00;9.00;0.50", l.get(10));
	}
}
