/*
 * Checks the text URLQRCode builds: the base URL, then its parameters joined with "&", then
 * cHashQRCode, which is the SHA-1 of the parameter text with the token appended. A fixed set of
 * inputs is used, and the expected string is built by hand. A key beginning with 41 is expected to
 * give the same hash in upper case.
 */
package br.com.brivavel.nfce.qrcode;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class URLQRCodeTest {

  /**
   * Inputs with fixed formatting: a CPF with punctuation, amounts with one decimal place, and a
   * local date with a separate time zone.
   */
  static URLQRCode qrcode(String chave) {
    URLQRCode q = new URLQRCode("http://localhost/qrcode?p=1");
    q.setChNFe(chave);
    q.setVrsQRCode("100");
    q.setTpAmb((byte) 2);
    q.setCpfCnpj("123.456.789-09");
    Calendar c = Calendar.getInstance();
    c.clear();
    c.set(2016, Calendar.MARCH, 31, 8, 5, 9);
    q.setDhEmi(c.getTime());
    q.setTimeZone("-04:00");
    q.setVNF(1234.5);
    q.setVICMS(12.3);
    q.setDigVal("ab");
    q.setCIdToken("000001");
    q.setToken("SEGREDO");
    return q;
  }

  static String sha1(String s) throws Exception {
    byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
    // %040x pads to 40 hex digits, because BigInteger loses the leading zeros of the digest.
    return String.format("%040x", new BigInteger(1, d));
  }

  /** Amounts go out with a dot whatever the JVM locale; the hash covers the text plus the token. */
  @Test
  void montaTextoComHashSha1() throws Exception {
    // The default locale is saved so the finally block can restore it for other tests in the same
    // JVM.
    Locale antigo = Locale.getDefault();
    Locale.setDefault(Locale.US);
    try {
      String chave = "13160322991939000106650010000000181000000180";
      // The expected text shows the CPF with its punctuation removed, amounts at two decimals, and
      // dhEmi and digVal in hex ("ab" becomes 6162).
      String params = "chNFe=" + chave + "&nVersao=100&tpAmb=2&cDest=12345678909"
          + "&dhEmi=323031362d30332d33315430383a30353a30392d30343a3030"
          + "&vNF=1234.50&vICMS=12.30&digVal=6162&cIdToken=000001";
      assertEquals("http://localhost/qrcode?p=1&" + params + "&cHashQRCode=" + sha1(params + "SEGREDO"),
          qrcode(chave).getStringQRCode());

      String chave41 = "41" + chave.substring(2);
      String texto41 = qrcode(chave41).getStringQRCode();
      assertEquals(sha1(params.replace(chave, chave41) + "SEGREDO").toUpperCase(),
          texto41.substring(texto41.indexOf("cHashQRCode=") + 12));
    } finally {
      Locale.setDefault(antigo);
    }
  }
}
