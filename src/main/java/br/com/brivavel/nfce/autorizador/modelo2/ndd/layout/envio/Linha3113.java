/*
 * Renders the ICMS40 group with CST first, zero-padded to two digits, e.g. 1 becomes 01, then
 * orig.
 */
package br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.envio;

import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.ILinha;

/** ICMS40: 3113;CST;orig */
public class Linha3113 implements ILinha {

	private short cst;
	private byte orig;

	public void setCST(short cst) { this.cst = cst; }
	public void setOrig(byte orig) { this.orig = orig; }

	public String toStringNDD() {
		return ILinha.montar("3113", String.format("%02d", cst), orig);
	}
}
