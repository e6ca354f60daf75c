/*
 * Checks that formataVersaoSistema prints a version number as digits grouped with the default
 * locale's separator, 12300 giving "1", separator, "23".
 */
package br.com.brivavel.nfce;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.DecimalFormatSymbols;

import org.junit.jupiter.api.Test;

class SistemaBussinesTest {

  @Test
  void formataVersaoAgrupaDoisDigitos() {
    char sep = DecimalFormatSymbols.getInstance().getGroupingSeparator();
    assertEquals("1" + sep + "86", SistemaBussines.formataVersaoSistema(SistemaBussines.VERSAO_APP));
    assertEquals("1" + sep + "23", SistemaBussines.formataVersaoSistema(12300));
  }
}
