/*
 * Renders the ICMS00 tax group of an item; the base, rate and amount go through ILinha.dec with
 * two decimals.
 */
package br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.envio;

import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.ILinha;

/** ICMS00: 3100;orig;CST;modBC;vBC;pICMS;vICMS */
public class Linha3100 implements ILinha {

	private byte orig;
	private short cst;
	private byte modBC;
	private double vBC;
	private double pICMS;
	private double vICMS;

	public void setOrig(byte orig) { this.orig = orig; }
	public void setCST(short cst) { this.cst = cst; }
	public void setModBC(byte modBC) { this.modBC = modBC; }
	public void setVBC(double vBC) { this.vBC = vBC; }
	public void setPICMS(double pICMS) { this.pICMS = pICMS; }
	public void setVICMS(double vICMS) { this.vICMS = vICMS; }

	public String toStringNDD() {
		// CST is zero-padded to two digits, so 0 prints 00, while orig and modBC print as plain
		// numbers.
		return ILinha.montar("3100", orig, String.format("%02d", cst), modBC, ILinha.dec(vBC, 2),
				ILinha.dec(pICMS, 2), ILinha.dec(vICMS, 2));
	}
}
