package br.com.brivavel.nfce.autorizador.modeloVmix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.brivavel.BancoTeste;
import br.com.brivavel.cupom.Cupom;
import br.com.brivavel.nfce.loja.LojaData;
import br.com.brivavel.nfce.nota.NotaNFCEData;

import java.util.Date;
import java.util.Locale;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Rules the NF-e XML rests on: pt-BR amounts whatever the JVM locale, and the CPF/CNPJ of the customer. */
class NFCeEnvioXMLClienteTest {

  private static LojaData loja;

  @BeforeAll
  static void loja() {
    loja = BancoTeste.insereLoja(1, "SP");
  }

  /** XML of a one-item sale of 1234.56 to customer documento, declared as tipo (K field 8). */
  static String xml(String documento, int tipo) throws Exception {
    Cupom cupom = new Cupom();
    cupom.setString("C|1|1|17/12/2026 10:00:00|1234.56|0|0|0|0|0|0|1|0|7|123|1|1|123|4|A|0|1|1.0|0|*@@*<br/>"
        + "K|" + documento + "|FULANO DE TAL|RUA A|1||CENTRO|SAO PAULO|" + tipo + "|SP|01001000|3550308|11|33334444|||||*@@*<br/>"
        + "P|1|101|7891000100103|1|1234.56|1234.56|0|0|0|1|||0|PRODUTO|04029900|0|UN|UN|1|0|0|0|40|0|0|0|0|0|0|0|0|0|T|T|0|0|0|0|0|PROD|A|5102|*@@*<br/>"
        + "F|1|1234.56|||||||0|||||||||||||||||1|DINHEIRO|0|*@@*<br/>X|EndOfFile");
    assertFalse(cupom.erros.getErro(), cupom.erros.getMensagem());
    NotaNFCEData nota = new NotaNFCEData();
    nota.setNumNota(123);
    nota.setDataEmissao(new Date());
    nota.setChaveNFCe("35261211222333000181650010000001231000001239");
    Locale antigo = Locale.getDefault();
    Locale.setDefault(Locale.US);
    try {
      return new NFCeEnvioXML(null, cupom, nota, loja, (byte) 0, false, 0, (byte) 0).getXML();
    } finally {
      Locale.setDefault(antigo);
    }
  }

  @Test
  void valoresComPontoDecimalSemMilhar() throws Exception {
    assertTrue(xml("0", 0).contains("<vProd>1234.56</vProd>"));
  }

  @Test
  void documentoDoClienteValidadoPeloDigito() throws Exception {
    assertTrue(xml("52998224725", 1).contains("<CPF>52998224725</CPF>"));
    // a valid CNPJ declared as CPF goes out as CNPJ
    assertTrue(xml("11444777000161", 1).contains("<CNPJ>11444777000161</CNPJ>"));
    // wrong check digits: no customer at all
    assertFalse(xml("52998224726", 1).contains("<dest>"));
    assertFalse(xml("11444777000162", 2).contains("<dest>"));
  }

  @Test
  void clienteSemTipoDeclaradoTemOTipoDoDocumento() throws Exception {
    String cpf = xml("52998224725", 0);
    assertTrue(cpf.contains("<CPF>52998224725</CPF>"), cpf);
    assertTrue(cpf.contains("<xLgr>RUA A</xLgr>"), cpf);
    assertTrue(xml("11444777000161", 0).contains("<CNPJ>11444777000161</CNPJ>"));
  }

  /** A municipal registration padded with spaces, as a fixed-width column gives it, goes out without them. */
  @Test
  void inscricaoMunicipalComEspacos() throws Exception {
    loja.setInscMunicipal("1234567   ");
    try {
      assertTrue(xml("0", 0).contains("<IM>1234567</IM>"));
    } finally {
      loja.setInscMunicipal("1234567");
    }
  }

  @Test
  void documentoDoClienteComPontuacaoNaoImpedeANota() throws Exception {
    assertTrue(xml("529.982.247-25", 1).contains("<vProd>1234.56</vProd>"));
  }
}
