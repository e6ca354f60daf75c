/*
 * Renders the opening record of a send file from two strings set beforehand; either one left null
 * comes out as an empty field.
 */
package br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.envio;

import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.ILinha;

/** Abertura do arquivo: 0000;versao;tpOperacao */
public class Linha0000 implements ILinha {

	private String versao;
	private String tpOperacao;

	public void setVersao(String versao) { this.versao = versao; }
	public void setTpOperacao(String tpOperacao) { this.tpOperacao = tpOperacao; }

	public String toStringNDD() {
		return ILinha.montar("0000", versao, tpOperacao);
	}
}
