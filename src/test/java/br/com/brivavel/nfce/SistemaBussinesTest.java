package br.com.brivavel.nfce;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.DecimalFormatSymbols;

import org.junit.jupiter.api.Test;

class SistemaBussinesTest {

  @Test
  void formataVersaoAgrupaDoisDigitos() {
    char sep = DecimalFormatSymbols.getInstance().getGroupingSeparator();
    assertEquals("1" + sep + "86", SistemaBussines.formataVersaoSistema(SistemaBussines.VERSAO_APP));
    assertEquals("1" + sep + "23", SistemaBussines.formataVersaoSistema(12300));
  }

  @Test
  void acoesSaoOsHashCodesImpressos() {
    PrintStream antigo = System.out;
    ByteArrayOutputStream saida = new ByteArrayOutputStream();
    System.setOut(new PrintStream(saida));
    try {
      NFCe_Acoes.main(new String[0]);
    } finally {
      System.setOut(antigo);
    }
    int[] esperados = {NFCe_Acoes.NFCE_ENVIO, NFCe_Acoes.WS_NFCE_ENVIO, NFCe_Acoes.WS_NFCE_ENVIO_CONT,
        NFCe_Acoes.NFCE_INUTILIZACAO, NFCe_Acoes.NFCE_CANCINU, NFCe_Acoes.NFCE_CONSULTA, NFCe_Acoes.NFCE_ABORT,
        NFCe_Acoes.NFCE_EVENTOS, NFCe_Acoes.NFCE_ENVFILE, NFCe_Acoes.NFCE_VERSAO, NFCe_Acoes.NFCE_ABERTURA,
        NFCe_Acoes.NFCE_CARGAAUTORIZ, NFCe_Acoes.CFE_CSTMODELO, NFCe_Acoes.CFE_CANCELAR, NFCe_Acoes.CFE_GETFILE,
        NFCe_Acoes.CFE_PARAMETRIZAR, NFCe_Acoes.CFE_GRAVAXML, NFCe_Acoes.CFE_STATUSOPER, NFCe_Acoes.SAT_ATUALIZAR,
        NFCe_Acoes.DANFE_HEADER, NFCe_Acoes.DANFE_ITEM};
    String[] linhas = saida.toString().trim().split("\\R");
    assertEquals(esperados.length, linhas.length);
    for (int i = 0; i < esperados.length; i++)
      assertEquals(esperados[i], Integer.parseInt(linhas[i].trim()));
  }
}
