/*
 * Renders one payment record: tPag is zero-padded to two digits, so 1 becomes 01, and vPag has two
 * decimals.
 */
package br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.envio;

import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.ILinha;

/** pag: 6500;tPag;vPag */
public class Linha6500 implements ILinha {

	private byte tPag;
	private double vPag;

	public void setTPag(byte tPag) { this.tPag = tPag; }
	public void setVPag(double vPag) { this.vPag = vPag; }

	public String toStringNDD() {
		return ILinha.montar("6500", String.format("%02d", tPag), ILinha.dec(vPag, 2));
	}
}
