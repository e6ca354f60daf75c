/*
 * Static helpers that turn numbers and dates into plain text and build one pipe-separated "C"
 * record line. The numeric overloads all delegate to Funcoes.format with a fixed pattern and trim
 * the result.
 */
package br.com.brivavel.nfce.util;

import br.com.maxicode.util.Funcoes;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NFCeFuncoes {
	
	public static String toString(double valor){
		// The pattern asks for at least one integer digit and one decimal digit, with up to eight
		// decimals, so main expects 0.0 to print as "0.0". The replace turns any comma in the
		// formatted text into a dot.
		return Funcoes.format(valor,"###############0.0#######").trim().replace(",", ".");
	}
	public static String toString(int valor){
		return Funcoes.format(valor,"##################").trim();
	}	
	public static String toString(long valor){
		return Funcoes.format(valor,"##################").trim();
	}	
	public static String toString(byte valor){
		return Funcoes.format(valor,"##################").trim();
	}
	public static String toString(short valor){
		return Funcoes.format(valor,"##################").trim();
	}	
	
	/**
	 * Unlike toStrDateTime, nothing is caught here, so an exception from format reaches the
	 * caller.
	 */
	public static String toString(Date valor){
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		return formatter.format(valor);
	}	

	public static String toStrDateTime(Date valor){
		String retorno = "";
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			retorno = formatter.format(valor);
		} catch (Exception e) {}
		return retorno;
	}

	public static String breakLine(){
		return "|<br/>\r\n";
	}
	
	
	/**
	 * Fields in order are "C", the note number, the series, an empty field, the key, two empty
	 * fields, two zeros, an empty field, the emission type and a final empty field. For example,
	 * 12, 1, "K" and 9 give "C|12|1||K|||0|0||9||<br/>\r\n".
	 */
	public static String getMsgCorpoProblemaComunicacaoSEFAZ(
			long   numNota,
			short  serie,
			String chaveNFCe,
			byte tpEmissao){
		
		String retorno = "";
		retorno+="C|";
		retorno+=""+numNota+"|";
		retorno+=""+serie+"|";
		retorno+="|";
		retorno+=""+chaveNFCe+"|";
		retorno+="" + "|";
		retorno+="" + "|";
		retorno+="0" + "|";
		retorno+="0" + "|";
		retorno+="" + "|";
		retorno+=""+tpEmissao +"|";
		
		retorno+=""+"|";
		
		retorno+="<br/>\r\n";
		
		
		return retorno;
	}
	
	/**
	 * Manual check that prints the formatted zero and the check digit that ChaveNFCE computes for
	 * a fixed key string.
	 */
	public static void main(String[] args) {
		System.out.println(toString(0.0));
		
		String chave ="2113050399551500130965001000000001100000001";
		System.out.println(ChaveNFCE.getDigitoVerificadorChaveNfce(chave));
	}
}
