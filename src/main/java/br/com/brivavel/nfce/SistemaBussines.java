/*
 * Holds the application name, config file name and version constants, and when run shows the
 * version and build date in a dialog. formataVersaoSistema renders the integer version with
 * two-digit grouping, and strtodate turns text into a Date.
 */
package br.com.brivavel.nfce;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

public class SistemaBussines {
  public static final String ARQUIVO_CONF = "VM_NFCe_WS.conf";
  public static final String SISTEMA_NOME = "VM_NFCe_Bussines";
  public static final short VERSAO_APP = 186;
  /**
   * Parsed during class initialization; if parsing fails the value is null and main shows "null".
   */
  public static final Date COMPILACAO_DATA = strtodate("27/07/2016 20:20","dd/MM/yyyy HH:mm");
  public static String VERSAO_CLIENT = "";
  public static String VERSAO_PDV = "";


  public static void main(String[] args) {
    JOptionPane.showMessageDialog(null, "Versao: " + formataVersaoSistema(VERSAO_APP) + "\n" + "Data Compilacao: " + String.valueOf(COMPILACAO_DATA));
    }


  public static String formataVersaoSistema (int versao){
    String formatado = "";
    // Groups every two digits with at least three integer digits, using the default locale's
    // separator; with ',' 186 gives "1,86" and 5 gives "0,05".
    DecimalFormat formatador = new DecimalFormat("#,#0,00");

    // Above 9999 a trailing "00" group and its separator are dropped: 10200 gives "1,02,00", then
    // "1,02"; 10201 stays "1,02,01".
    if (versao>9999){
      formatado = formatador.format(versao);
      if  (formatado.substring(formatado.length()-2,formatado.length()).equals("00"))
        formatado = formatado.substring(0,formatado.length()-3) ;
      } 
    else 
      formatado = formatador.format(versao);

    return formatado;
    }

  public static Date strtodate(String adate, String formato){
    SimpleDateFormat dateFormat = new SimpleDateFormat(formato); 
    Date date = null;

    // A ParseException yields null rather than an exception, so callers must handle a null Date.
    try{
     date = dateFormat.parse(adate);  
     }catch(ParseException e){
        return null;
        }
    return date;
    }
  }
