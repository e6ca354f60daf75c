/*
 * Holds one job in a public field; LojaOperacoes stores these as its values.
 */
package br.com.brivavel.nfce.job;

public class OperacaoJob {

	public JobData job;

}
