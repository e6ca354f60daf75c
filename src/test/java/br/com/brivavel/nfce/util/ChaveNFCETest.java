/*
 * Parses a 44-digit access key with ChaveNFCE and rebuilds it after changing the note number,
 * which also recomputes the check digit.
 */
package br.com.brivavel.nfce.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ChaveNFCETest {

  @Test
  void leEMontaAChaveComDigito() {
    String chave = "13160322991939000106650010000000181000000181";
    ChaveNFCE c = new ChaveNFCE(chave);
    // The CNPJ is digits 7 to 20 and the note number is digits 26 to 34, 000000018.
    assertEquals(22991939000106L, c.getCnpj());
    assertEquals(18, c.getNumNota());
    // The check digit is the key's last character.
    assertEquals(1, ChaveNFCE.getDigitoVerificadorChaveNfce(chave));
    assertEquals(chave, c.getChaveNfce());

    c.setNumNota(20); // remainder 1 gives digit 0
    assertEquals("13160322991939000106650010000000201000000180", c.getChaveNfce());
  }
}
