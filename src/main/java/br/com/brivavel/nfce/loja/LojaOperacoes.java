/*
 * Map from an integer key to its OperacaoJob, with no behaviour beyond HashMap's.
 */
package br.com.brivavel.nfce.loja;

import br.com.brivavel.nfce.job.OperacaoJob;

import java.util.HashMap;

public class LojaOperacoes extends HashMap<Integer, OperacaoJob> {

	private static final long serialVersionUID = 1L;

}
