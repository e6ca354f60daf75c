/*
 * Renders the batch record; idLote is a primitive long, so an unset batch prints 0, never empty.
 */
package br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.envio;

import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.ILinha;

/** Lote: 1000;idLote */
public class Linha1000 implements ILinha {

	private long idLote;

	public void setIdLote(long idLote) { this.idLote = idLote; }

	public String toStringNDD() {
		return ILinha.montar("1000", idLote);
	}
}
