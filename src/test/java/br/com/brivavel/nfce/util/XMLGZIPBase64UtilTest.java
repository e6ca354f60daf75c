/*
 * Round-trips XML with accented characters through GZIP plus Base64 and back, both as is and after
 * splitBy_Lenght.
 */
package br.com.brivavel.nfce.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class XMLGZIPBase64UtilTest {

  @Test
  void idaEVoltaGzipBase64() throws Exception {
    // The repetition makes the encoded text long enough to be split, and the accents check that
    // the text's encoding survives the round trip.
    String xml = "<NFe><infNFe><xNome>JOSÉ DA CONCEIÇÃO</xNome></infNFe></NFe>".repeat(40);
    String base64 = XMLGZIPBase64Util.getGZIPBase64(xml);
    assertEquals(xml, XMLGZIPBase64Util.getContentFromGZipBase64(base64));
    assertEquals(xml, XMLGZIPBase64Util.getContentFromGZipBase64(XMLGZIPBase64Util.splitBy_Lenght(base64)));
  }
}
