/*
 * Tests that Cupom.setString parses a sale message built from the ServicoC, ServicoP, ServicoF and
 * ServicoX writers plus a handwritten K record, each record closed by "*@@*<br/>". Each test gives
 * one whole message to a fresh Cupom. It then checks either the parsed header, customer, items and
 * payments, or the error flag and message kept in cupom.erros. Bad or short input is expected to
 * show up through erros, not as an exception.
 */
package br.com.brivavel.cupom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.brivavel.nfce.montanfce.ServicoC;
import br.com.brivavel.nfce.montanfce.ServicoF;
import br.com.brivavel.nfce.montanfce.ServicoP;
import br.com.brivavel.nfce.montanfce.ServicoX;

import org.junit.jupiter.api.Test;

/** Sale messages built by the montanfce writers, joined as MontaNFCe.gerarProtocol does. */
class CupomTest {

  /**
   * Customer record: document, name, address, municipality code, then DDD and phone as separate
   * fields, which the test expects back joined as "9233334444".
   */
  static final String K = "K|12345678909|FULANO DE TAL|RUA A|10|AP 1|CENTRO|MANAUS|1|AM|69000000|1302603|92|33334444|ISENTO|||fulano@x.com|*@@*<br/>";

  /**
   * Header of cupom 62508 of store 7 with total 1234.5, read back through getCupom and getLoja.
   */
  static String c() {
    ServicoC c = new ServicoC();
    c.setNumCupom(62508);
    c.setLoja(7);
    c.setValorCompra(1234.5);
    c.setNumeroNota(18);
    c.setSerieNota(1);
    return c.toString();
  }

  /**
   * One item whose unit price and total are both total, with an accented description that the
   * parser is expected to turn into plain letters.
   */
  static String p(short item, double total) {
    ServicoP p = new ServicoP();
    p.setSequencialItem(item);
    p.setQuantidade(1);
    p.setPrecoVenda(total);
    p.setPrecoTotal(total);
    p.setDescricao("AÇÚCAR CRISTAL 1KG");
    return p.toString();
  }

  /**
   * cod is the PDV payment code and tipoNFCe the NFC-e payment type that getPagtosGroup groups by.
   */
  static String f(int cod, short tipoNFCe, double valor) {
    ServicoF f = new ServicoF();
    f.setCodigoPagamento(cod);
    f.seTipotPagamentoNFCe(tipoNFCe);
    f.setValor(valor);
    f.setDescricaoFinalizadora("DINHEIRO");
    return f.toString();
  }

  @Test
  void leMensagemDoPDV() {
    Cupom cupom = new Cupom();
    // Items 1000 + 234.5 add up to the single payment and header total of 1234.5; ServicoX is
    // joined through its toString as the closing record.
    cupom.setString(c() + K + p((short) 1, 1000) + p((short) 2, 234.5) + f(9, (short) 1, 1234.5) + new ServicoX());

    assertFalse(cupom.erros.getErro(), cupom.erros.getMensagem());
    assertEquals(62508, cupom.getCupom().getNumCupom());
    assertEquals(1234.5, cupom.getCupom().getValorTotalBruto());
    assertEquals(7, cupom.getLoja().getIdLoja());
    CupomClienteData cli = cupom.getCliente();
    assertEquals("12345678909", cli.getCpfCnpj());
    assertEquals(1, cli.getTipoCliente());
    assertEquals("FULANO DE TAL", cli.getNome());
    assertEquals("AM", cli.getUf());
    assertEquals("1302603", cli.getCodMunic());
    assertEquals("9233334444", cli.getTelefone());
    assertEquals("fulano@x.com", cli.getEmail());
    assertEquals(2, cupom.getProdutos().size());
    assertEquals(234.5, cupom.getProdutos().get(1).getValorBruto());
    // Ç and Ú come back as C and U.
    assertEquals("ACUCAR CRISTAL 1KG", cupom.getProdutos().get(0).getDescricao());
    assertEquals(1, cupom.getPagamentos().size());
    assertEquals(1234.5, cupom.getPagamentos().get(0).getValorPagamento());
    assertEquals(1, cupom.getPagamentos().get(0).getCodPagtoNFCe());
  }

  @Test
  void semClienteOuSemPagamento() {
    Cupom cupom = new Cupom();
    // With no K record the customer is still present, with an empty document rather than null.
    cupom.setString(c() + p((short) 1, 10) + f(9, (short) 1, 10) + new ServicoX());
    assertFalse(cupom.erros.getErro());
    assertEquals("", cupom.getCliente().getCpfCnpj());

    cupom = new Cupom();
    // A sale with no F record is rejected as a whole, with the generic message.
    cupom.setString(c() + K + p((short) 1, 10) + new ServicoX());
    assertTrue(cupom.erros.getErro());
    assertEquals("Mensagem Invalida", cupom.erros.getMensagem());
  }

  /** Records one field shorter than their reader needs give the error, not an exception. */
  @Test
  void registrosCurtosDaoErro() {
    String p = p((short) 1, 10);
    // pCurto drops the P record's last field. f31 keeps the payment up to its description and then
    // has only three more fields. The K case has just three fields.
    String pCurto = p.substring(0, p.lastIndexOf("|*@@*")) + "<br/>";
    String f = f(9, (short) 1, 10);
    String f31 = f.substring(0, f.indexOf("DINHEIRO|")) + "DINHEIRO|0.00|123|4|*@@*<br/>";
    String[][] casos = {
      {c() + pCurto + f, "\"P\""},
      {c() + p + f31, "\"F\""},
      {c() + "K|123|FULANO|*@@*<br/>" + p + f, "\"K\""},
    };
    // Each case must set the error and its message must name the record type in quotes.
    for (String[] caso : casos) {
      Cupom cupom = new Cupom();
      cupom.setString(caso[0] + new ServicoX());
      assertTrue(cupom.erros.getErro());
      assertTrue(cupom.erros.getMensagem().contains(caso[1]), cupom.erros.getMensagem());
    }
  }

  /** An F record with the card fields up to field 33, the integrated card type. */
  @Test
  void leCamposDoCartao() {
    String f = f(9, (short) 3, 10);
    // Card fields follow the description: value, acquirer CNPJ, flag 2, authorization 123456, 999,
    // and integrated type 1. The record ends in "<br/>" without "*@@*" and is still expected to
    // parse.
    String cartao = f.substring(0, f.indexOf("DINHEIRO|")) + "CARTAO|0.00|11222333000181|2|123456|999|1<br/>";
    Cupom cupom = new Cupom();
    cupom.setString(c() + p((short) 1, 10) + cartao + new ServicoX());

    assertFalse(cupom.erros.getErro(), cupom.erros.getMensagem());
    CupomPagamentoData pagto = cupom.getPagamentos().get(0);
    assertEquals("11222333000181", pagto.getCnpjCredenciadora());
    assertEquals("2", pagto.getBandeiraNFCe());
    assertEquals("123456", pagto.getNumeroAutorizacaoTEF());
    assertEquals(1, pagto.getTpCartaoIntegrado());
  }

  @Test
  void agrupaPagamentosPorCodigoNFCe() {
    // Grouping is checked on a Cupom built with the two-argument constructor.
    Cupom cupom = new Cupom(true, (short) 1);
    cupom.setString(c() + p((short) 1, 17.5) + f(1, (short) 3, 10) + f(2, (short) 3, 5) + f(3, (short) 4, 2.5) + new ServicoX());

    assertEquals(3, cupom.getPagamentos().size());
    assertEquals(2, cupom.getPagtosGroup().size());
    // Payments 1 and 2 share type 3 and are summed, 10 + 5 = 15.0; payment 3 alone under type 4
    // keeps 2.5, so three payments become two groups.
    assertEquals(15.0, cupom.getPagtosGroup().get((short) 3).getValorPagamento());
    assertEquals(2.5, cupom.getPagtosGroup().get((short) 4).getValorPagamento());
  }
}
