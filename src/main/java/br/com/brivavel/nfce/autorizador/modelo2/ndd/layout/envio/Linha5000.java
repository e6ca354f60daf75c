/*
 * Renders the transport record with the freight mode as a plain number; an unset mode prints 0.
 */
package br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.envio;

import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.ILinha;

/** transp: 5000;modFrete */
public class Linha5000 implements ILinha {

	private byte modFrete;

	public void setModFrete(byte modFrete) { this.modFrete = modFrete; }

	public String toStringNDD() {
		return ILinha.montar("5000", modFrete);
	}
}
