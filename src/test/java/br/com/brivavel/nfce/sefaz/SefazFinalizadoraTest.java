/*
 * Fills the SEFAZ URL table and FINALIZADORAS, then reads them through SefazUtil and
 * FinalizadoraUtil lookups by UF, environment and payment code. Keys with no matching row are
 * expected to give "" or 0 rather than null.
 */
package br.com.brivavel.nfce.sefaz;

import static org.junit.jupiter.api.Assertions.*;

import br.com.brivavel.BancoTeste;
import br.com.brivavel.nfce.finalizadora.FinalizadoraUtil;
import br.com.maxicode.core.Conexao;

import org.junit.jupiter.api.Test;

/** SEFAZ addresses by UF and environment, and the payment type lookups. */
class SefazFinalizadoraTest {

	@Test
	void consultaUrlsEFinalizadoras() {
		Conexao con = BancoTeste.inicializa();
		BancoTeste.limpa("SEFAZ_NFCE_URLS_ESTADOS", "FINALIZADORAS");
		// Two SP rows differ only in the second column, so each lookup must filter by both UF and
		// that value.
		BancoTeste.executa(con, "INSERT INTO SEFAZ_NFCE_URLS_ESTADOS VALUES (?, ?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?, ?)",
				"SP", 2, "http://127.0.0.1/consulta", "C:\\ndd\\in", "C:\\ndd\\out", "http://127.0.0.1/autoriza", "http://127.0.0.1/retorno",
				"SP", 1, "prod", "pin", "pout", "paut", "pret");
		assertEquals("http://127.0.0.1/consulta", SefazUtil.getNFCe_UrlConsulta(con, "SP", (short) 2));
		assertEquals("C:\\ndd\\in", SefazUtil.getNFCe_DirInputNDD(con, "SP", (short) 2));
		assertEquals("C:\\ndd\\out", SefazUtil.getNFCe_DirOutputNDD(con, "SP", (short) 2));
		assertEquals("http://127.0.0.1/autoriza", SefazUtil.getNFCe_UrlAutorizacao(con, "SP", (short) 2));
		// The row with value 1 supplies the return URL, "pret", which shows the filter picks the
		// other row.
		assertEquals("pret", SefazUtil.getNFCe_UrlAutorizacaoRetorno(con, "SP", (short) 1));
		// A UF with no row gives an empty string, not null.
		assertEquals("", SefazUtil.getNFCe_UrlConsulta(con, "AM", (short) 2));

		// The apostrophe checks that the description is returned intact.
		BancoTeste.executa(con, "INSERT INTO FINALIZADORAS (CODIGO, DESCRICAO, COD_PAGTO_NFCE) VALUES (?, ?, ?)", 3, "CARTAO D'OURO", 4);
		assertEquals("CARTAO D'OURO", FinalizadoraUtil.getDescricaoFinalizadora(con, (short) 3));
		assertEquals((byte) 4, FinalizadoraUtil.getCodPagtoNFCe(con, (short) 3));
		assertEquals("", FinalizadoraUtil.getDescricaoFinalizadora(con, (short) 9));
		assertEquals((byte) 0, FinalizadoraUtil.getCodPagtoNFCe(con, (short) 9));
	}
}
