/*
 * Renders the access key of the note to abort as a single semicolon record through ILinha.montar.
 */
package br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.abort;

import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.ILinha;

/** Nota do ABORT: 1000;chave de acesso */
public class Linha1000 implements ILinha {

	private String id;

	public void setId(String id) { this.id = id; }

	public String toStringNDD() {
		return ILinha.montar("1000", id);
	}
}
