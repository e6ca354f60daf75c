/*
 * Replacement of br.com.maxicode.util.Funcoes, a class of the outside maxicode framework that no
 * registry serves: static helpers (formatting, parsing, CPF/CNPJ check digits, text padding), with
 * only the members this project calls. Numbers are always formatted with Brazilian symbols
 * (grouping '.', decimal ','), whatever the JVM locale.
 */
package br.com.maxicode.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;

public class Funcoes {

  private static final DecimalFormatSymbols PT_BR = new DecimalFormatSymbols(new Locale("pt", "BR"));

  static {
    PT_BR.setDecimalSeparator(',');
    PT_BR.setGroupingSeparator('.');
    PT_BR.setMinusSign('-');
  }

  private static DecimalFormat decimalFormat(String pattern) {
    DecimalFormat df = new DecimalFormat(pattern, PT_BR);
    df.setRoundingMode(RoundingMode.HALF_UP);
    return df;
  }

  public static String format(double valor, String pattern) {
    return decimalFormat(pattern).format(valor);
  }

  public static String format(long valor, String pattern) {
    return decimalFormat(pattern).format(valor);
  }

  public static String format(Date data, String pattern) {
    return new SimpleDateFormat(pattern).format(data);
  }

  /** Character mask: each '#' takes the next character of the text, other characters are copied. */
  public static String format(String texto, String mascara) {
    StringBuilder sb = new StringBuilder();
    int i = 0;
    for (char c : mascara.toCharArray()) {
      if (c == '#') {
        if (i >= texto.length())
          break;
        sb.append(texto.charAt(i++));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /** Parses with a (lenient) SimpleDateFormat pattern; null when the text does not parse. */
  public static Date strtodate(String texto, String pattern) {
    if (texto == null)
      return null;
    try {
      return new SimpleDateFormat(pattern).parse(texto.trim());
    } catch (ParseException e) {
      return null;
    }
  }

  public static boolean isDate(String texto, String pattern) {
    return strtodate(texto, pattern) != null;
  }

  public static boolean isInt(String texto) {
    try {
      Integer.parseInt(texto.trim());
      return true;
    } catch (RuntimeException e) {
      return false;
    }
  }

  public static boolean isLong(String texto) {
    try {
      Long.parseLong(texto.trim());
      return true;
    } catch (RuntimeException e) {
      return false;
    }
  }

  public static boolean isByte(String texto) {
    try {
      Byte.parseByte(texto.trim());
      return true;
    } catch (RuntimeException e) {
      return false;
    }
  }

  public static boolean isNumber(String texto) {
    try {
      Double.parseDouble(texto.trim());
      return true;
    } catch (RuntimeException e) {
      return false;
    }
  }

  /** CPF check digits; a shorter number (leading zeros lost) is padded with zeros to 11 digits. */
  public static boolean getValidaCPF(String cpf) {
    String d = digitosPreenchidos(cpf, 11);
    return d != null && d.charAt(9) - '0' == digito(d, 9, 10) && d.charAt(10) - '0' == digito(d, 10, 11);
  }

  /** CNPJ check digits; a shorter number (leading zeros lost) is padded with zeros to 14 digits. */
  public static boolean getValidaCNPJ(String cnpj) {
    String d = digitosPreenchidos(cnpj, 14);
    return d != null && d.charAt(12) - '0' == digitoCnpj(d, 12) && d.charAt(13) - '0' == digitoCnpj(d, 13);
  }

  private static String digitosPreenchidos(String s, int tamanho) {
    if (s == null)
      return null;
    s = s.trim();
    if (s.isEmpty() || s.length() > tamanho || !s.matches("[0-9]+"))
      return null;
    s = "0".repeat(tamanho - s.length()) + s;
    return s.chars().distinct().count() == 1 ? null : s;
  }

  private static int digito(String d, int n, int pesoInicial) {
    int soma = 0;
    for (int i = 0; i < n; i++)
      soma += (d.charAt(i) - '0') * (pesoInicial - i);
    int resto = (soma * 10) % 11;
    return resto == 10 ? 0 : resto;
  }

  private static int digitoCnpj(String d, int n) {
    int soma = 0, peso = n - 7;
    for (int i = 0; i < n; i++) {
      soma += (d.charAt(i) - '0') * peso;
      peso = peso == 2 ? 9 : peso - 1;
    }
    int resto = soma % 11;
    return resto < 2 ? 0 : 11 - resto;
  }

  /** Exactly n characters: left-justified, padded with blanks or cut. */
  public static String formatatexto(String texto, int n) {
    if (n <= 0)
      return "";
    if (texto == null)
      texto = "";
    return texto.length() >= n ? texto.substring(0, n) : texto + getSpace(n - texto.length());
  }

  public static String getSpace(int n) {
    return n <= 0 ? "" : " ".repeat(n);
  }

  /** Pads texto on the left with preenchimento up to n characters. */
  public static String fill(String texto, String preenchimento, int n) {
    StringBuilder sb = new StringBuilder();
    while (sb.length() + texto.length() < n)
      sb.append(preenchimento);
    sb.setLength(Math.max(0, n - texto.length()));
    return sb + texto;
  }

  public static String toString(char c, int n) {
    return n <= 0 ? "" : String.valueOf(c).repeat(n);
  }

  public static String removerAcento(String texto) {
    if (texto == null)
      return null;
    return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
  }

  public static double doubleRound(double valor, int casas) {
    return BigDecimal.valueOf(valor).setScale(casas, RoundingMode.HALF_UP).doubleValue();
  }

  public static double doubleTruncation(double valor, int casas) {
    return BigDecimal.valueOf(valor).setScale(casas, RoundingMode.DOWN).doubleValue();
  }

  /** Midnight of the given year, month and day. */
  public static Date getDateSerial(String ano, String mes, String dia) {
    Calendar c = Calendar.getInstance();
    c.clear();
    c.set(Integer.parseInt(ano.trim()), Integer.parseInt(mes.trim()) - 1, Integer.parseInt(dia.trim()));
    return c.getTime();
  }

  public static String nulltostr(Object valor) {
    return valor == null ? "" : valor.toString();
  }

  public static Date now() {
    return new Date();
  }

  /** The database server's current time, read through the connection. */
  public static Date now(Conexao con) {
    IRecordSet rst = con.getRecordSet("SELECT CURRENT_TIMESTAMP AS AGORA");
    try {
      rst.next();
      return rst.getDate("AGORA");
    } finally {
      rst.close();
    }
  }

  /**
   * Now, shifted from the central's UTC offset to the store's (offsets like "-04:00" or zone ids),
   * so that formatting it without an offset gives the store's wall time. No shift when either is empty.
   */
  public static Date now(String timeZoneLoja, String timeZoneCentral) {
    Date agora = new Date();
    if (timeZoneLoja == null || timeZoneLoja.trim().isEmpty() || timeZoneCentral == null || timeZoneCentral.trim().isEmpty())
      return agora;
    Instant i = agora.toInstant();
    int loja = ZoneId.of(timeZoneLoja.trim()).getRules().getOffset(i).getTotalSeconds();
    int central = ZoneId.of(timeZoneCentral.trim()).getRules().getOffset(i).getTotalSeconds();
    return new Date(agora.getTime() + (loja - central) * 1000L);
  }
}
