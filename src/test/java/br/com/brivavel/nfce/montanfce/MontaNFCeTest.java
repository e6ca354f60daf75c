/*
 * Builds one sale across the back-office tables, runs MontaNFCe.gerarProtocol on that sale's key
 * and parses the resulting text back with Cupom to check the header, items, taxes, customer and
 * payment. The second test writes a single ServicoP record and reads it back the same way. Both
 * tests depend on Cupom to interpret the text, so they check what the two classes agree on rather
 * than the raw layout.
 */
package br.com.brivavel.nfce.montanfce;

import static org.junit.jupiter.api.Assertions.*;

import br.com.brivavel.BancoTeste;
import br.com.brivavel.cupom.Cupom;
import br.com.brivavel.generico.conexao.Application;
import br.com.maxicode.core.Conexao;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** A sale rebuilt from the back-office tables into the C/K/P/F/X message and parsed back. */
class MontaNFCeTest {

	/**
	 * Key shared by every sale row: store 1, date, PDV 3, coupon event 100 and NSU event 200, in
	 * the order of the first five columns of the item tables and of the gerarProtocol arguments.
	 */
	private static final Object[] CHAVE = { 1, "2015-07-31", 3, 100, 200 };
	/**
	 * Column list for the item rows, so each chave(...) call below gives the values in this order
	 * after the key.
	 */
	private static final String ITEM = "ITEM_VENDA (LOJA, DATA, NUM_PDV, EVENTO_CUPOM, EVENTO_NSU, SEQUENCIAL, COD_AUTOMACAO,"
			+ " DIG_AUTOMACAO, TRIBUTACAO, COD_INTERNO, QUANTIDADE, PRECO_VENDA, PRECO_TOTAL, OPERADOR, SEQUENCIA, CANCELADO, PERC_IMPOSTO)";
	private static final String ITEM_NFCE = "ITEM_VENDA_NFCE (LOJA, DATA, NUM_PDV, EVENTO_CUPOM, EVENTO_NSU,"
			+ " SEQUENCIALITEM, PIS_CST, PIS_ALIQ, COFINS_CST, COFINS_ALIQ, ICMS_VALOR, ACRESCIMO, DESCONTO)";

	/** The sale's key, then the other values of the row. */
	private static Object[] chave(Object... resto) {
		// The key comes first, so the remaining values must follow the column order that comes
		// after LOJA through EVENTO_NSU.
		return Stream.concat(Arrays.stream(CHAVE), Arrays.stream(resto)).toArray();
	}

	/** One row of tabela ("NAME" or "NAME (columns)"), the values as parameters. */
	private static void insere(Conexao con, String tabela, Object... valores) {
		// One placeholder per value, for example three values give "(?, ?, ?)". A call with no
		// values would make repeat throw on a count of -1. The table name is the failure message
		// when the row count is not 1.
		assertEquals(1, BancoTeste.executa(con, "INSERT INTO " + tabela + " VALUES (?" + ", ?".repeat(valores.length - 1) + ")", valores), tabela);
	}

	@Test
	void geraMensagemDaVenda() throws Exception {
		Conexao con = BancoTeste.inicializa();
		// Emptying every table the query reads keeps rows from earlier runs out of the message.
		BancoTeste.limpa("TOTAL_CUPOM", "NFCE", "ITEM_VENDA", "ITEM_VENDA_NFCE", "VW_ITEM_DESCONTO", "PRODUTOS",
				"EMBALAGEM", "IMPOSTO_LOJA", "FINALIZADORA_DET", "FINALIZADORAS", "NFCE_CLIENTES");
		insere(con, "TOTAL_CUPOM", chave(555, "2015-07-31 10:20:30", 30, 1, 2, 0, 5, 7, 52998224725L, 4));
		insere(con, "NFCE (LOJA, DATA, NUM_PDV, TRANSACAO, NSU, NUM_CUPOM, EVENTO_CUPOM, EVENTO_NSU, NUMERONOTA, SERIENOTA,"
				+ " TIPOEMISSAO, CNF, STATUSNOTA, SITUACAO)", 1, "2015-07-31", 3, 144, 200, 555, 100, 200, 12, 1, 1, 12345678, 0, 0);
		// Item 1: quantity 2 at 10, total 20, taxed at 18 percent.
		insere(con, ITEM, chave(1, 789100, 3, "T18", 1001, 2, 10, 20, 7, 1, 0, 18));
		insere(con, ITEM, chave(2, 789200, 5, "F", 1002, 1, 5, 5, 7, 1, 0, 0));
		// Same product as item 2, but with CANCELADO 1; it still appears as a product, which is
		// why three products are asserted below.
		insere(con, ITEM, chave(3, 789200, 5, "F", 1002, 1, 5, 5, 7, 2, 1, 0));
		// ICMS_VALOR 3.6 is 20 × 18% of item 1.
		insere(con, ITEM_NFCE, chave(1, 1, 1.65, 1, 7.6, 3.6, 0, 0));
		insere(con, ITEM_NFCE, chave(2, 1, 1.65, 1, 7.6, 0, 0, 0));
		insere(con, ITEM_NFCE, chave(3, 1, 1.65, 1, 7.6, 0, 0, 0));
		// Item 2 carries a discount of 1, which is checked on the second product.
		insere(con, "VW_ITEM_DESCONTO", chave(2, 1));
		insere(con, "PRODUTOS", 1001, "REFRIGERANTE 2L", "REFRI 2L", 22021000, 0);
		insere(con, "PRODUTOS", 1002, "PAO", "PAO", 19059090, 0);
		insere(con, "EMBALAGEM", 1001, 1, "GF");
		insere(con, "IMPOSTO_LOJA", 1, 1001, 1, 0.1);
		insere(con, "IMPOSTO_LOJA", 1, 1002, 2, 0.5);
		// Paid 28 in payment type 1; the change asserted as 4 is 28 less the asserted gross of 24.
		insere(con, "FINALIZADORA_DET", chave(1, 1, 28));
		insere(con, "FINALIZADORAS (CODIGO, DESCRICAO, COD_PAGTO_NFCE, CodPagtoNfce)", 1, "DINHEIRO", 1, 98);
		// The CPF matches the one stored in TOTAL_CUPOM, and this customer is what the message's
		// customer data is checked against.
		insere(con, "NFCE_CLIENTES (CPF, IDTIPOCLIENTE, NOME, ENDERECO, NUMERO, CIDADE, ESTADO, CEP, CODIGOIBGE, DDDTELEFONE,"
				+ " TELEFONE, EMAIL)", 52998224725L, 1, "FULANO DE TAL", "RUA B", "10", "SAO PAULO", "SP", "01001000", 3550308, "11",
				"99998888", "f@t.com");

		Application app = Application.getInstance();
		// The arguments repeat CHAVE, so the protocol is built for exactly the sale inserted
		// above.
		String msg = new MontaNFCe(app.getConexaoLog(), app.getConexaoPrincipal(), app.getNovaConexaoMdb())
				.gerarProtocol(1, 3, new SimpleDateFormat("yyyy-MM-dd").parse("2015-07-31"), 100, 200);

		Cupom cupom = new Cupom();
		cupom.setString(msg);
		// The whole message is added to the failure text so that a parse error can be located.
		assertFalse(cupom.erros.getErro(), cupom.erros.getMensagem() + "\n" + msg);
		assertEquals(555L, cupom.getCupom().getNumCupom());
		assertEquals(24.0, cupom.getCupom().getValorTotalBruto(), 0.001);
		assertEquals(12L, cupom.getCupom().getNumNota());
		// count of items not cancelled and the tax total are set by the P records; the cancelled item's tax is left out
		assertEquals((short) 2, cupom.getCupom().getQtdeItensCompra());
		assertEquals(2.0, cupom.getCupom().getValorTotalTributos(), 0.001);
		assertEquals(3, cupom.getProdutos().size());
		assertEquals("REFRIGERANTE 2L", cupom.getProdutos().get(0).getDescricao());
		assertEquals(7.6, cupom.getProdutos().get(0).getAliqCofins(), 0.001);
		assertEquals((short) 1, cupom.getProdutos().get(0).getSitTribPis());
		assertEquals(1.0, cupom.getProdutos().get(1).getValorDesconto(), 0.001);
		assertEquals("52998224725", cupom.getCliente().getCpfCnpj());
		assertEquals("FULANO DE TAL", cupom.getCliente().getNome());
		assertEquals("3550308", cupom.getCliente().getCodMunic());
		assertEquals("f@t.com", cupom.getCliente().getEmail());
		assertEquals((short) 3, cupom.getPagamentos().get(0).getCodPagtoNFCe());
		assertEquals(4.0, cupom.getPagamentos().get(0).getTroco(), 0.001);
	}

	/** A taxed item written once before its discount is set, then again, and read back by Cupom. */
	@Test
	void itemComImpostoCalculadoEMunicipio() {
		ServicoP p = new ServicoP();
		p.setSequencialItem((short) 1);
		p.setPrecoTotal(10);
		p.setPercImposto(18);
		p.setCodigoMunicipio(3550308);
		p.setDescricao("SERVICO");
		// This first write happens before the discount, so the assertions show that a later
		// toString reflects values set afterwards.
		p.toString();
		p.setDescontoTotal(1);

		Cupom cupom = new Cupom();
		cupom.setString(p.toString(), true);
		assertFalse(cupom.erros.getErro(), cupom.erros.getMensagem());
		// 1.62 is (10 − 1) × 18%, the discounted total times the tax rate.
		assertEquals(1.62, cupom.getProdutos().get(0).getValorTotIcms(), 0.001);
		assertEquals(3550308, cupom.getProdutos().get(0).getCodIBGEMunicIssqn());
	}
}
