/*
 * Holds the operation type of an ABORT file and renders it through ILinha.montar.
 */
package br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.abort;

import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.ILinha;

/** Abertura do ABORT: 0000;tpOperacao */
public class Linha0000 implements ILinha {

	/**
	 * Null until setTpOperacao is called, and then the line is just "0000;".
	 */
	private String tpOperacao;

	public void setTpOperacao(String tpOperacao) { this.tpOperacao = tpOperacao; }

	public String toStringNDD() {
		return ILinha.montar("0000", tpOperacao);
	}
}
