/*
 * Separator and terminator read by ServicoC and ServicoF each time they build a record.
 */
package br.com.brivavel.nfce.montanfce;

public class Servico {
	public static String SEPARADOR_MSG = "|";
	public static String FINAL_MSG = "*@@*<br/>";
}
