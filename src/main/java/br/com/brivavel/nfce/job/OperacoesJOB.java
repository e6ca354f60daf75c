/*
 * Byte codes for the kinds of NFC-e job operation, numbered 1 to 7 with no gaps, so each value
 * names exactly one operation.
 */
package br.com.brivavel.nfce.job;

public class OperacoesJOB {

	public static final byte OPERACAO_AUTORIZACAO_ONLINE				= 1;
	public static final byte OPERACAO_AUTORIZACAO_CONTINGENCIA			= 2;
	public static final byte OPERACAO_CONSULTA							= 3;
	public static final byte OPERACAO_INUTILIZACAO						= 4;
	public static final byte OPERACAO_EVENTOS							= 5;
	public static final byte OPERACAO_STATUS_SERVICO					= 6;
	public static final byte OPERACAO_CANCELAMENTO_INUTILIZACAO			= 7;

}
