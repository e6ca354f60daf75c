/*
 * Renders the item's total tax as a single 3090 field with two decimals, so 1.234 prints 1.23.
 */
package br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.envio;

import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.ILinha;

/** Tributos do item: 3090;vTotTrib */
public class Linha3090 implements ILinha {

	private double vTotTrib;

	public void setVTotTrib(double vTotTrib) { this.vTotTrib = vTotTrib; }

	public String toStringNDD() {
		return ILinha.montar("3090", ILinha.dec(vTotTrib, 2));
	}
}
