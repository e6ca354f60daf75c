/*
 * Collects the note totals as thirteen doubles and renders them in the order of record 4000, each
 * through ILinha.dec with two decimals, so an unset total prints 0.00 rather than empty.
 */
package br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.envio;

import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.ILinha;

/** ICMSTot: 4000;vBC;vICMS;vBCST;vST;vProd;vFrete;vSeg;vDesc;vOutro;vPIS;vCOFINS;vNF;vTotTrib */
public class Linha4000 implements ILinha {

	private double vBC;
	private double vICMS;
	private double vBCST;
	private double vST;
	private double vProd;
	private double vFrete;
	private double vSeg;
	private double vDesc;
	private double vOutro;
	private double vPIS;
	private double vCOFINS;
	private double vNF;
	private double vTotTrib;

	public void setVBC(double vBC) { this.vBC = vBC; }
	public void setVICMS(double vICMS) { this.vICMS = vICMS; }
	public void setVBCST(double vBCST) { this.vBCST = vBCST; }
	public void setVST(double vST) { this.vST = vST; }
	public void setVProd(double vProd) { this.vProd = vProd; }
	public void setVFrete(double vFrete) { this.vFrete = vFrete; }
	public void setVSeg(double vSeg) { this.vSeg = vSeg; }
	public void setVDesc(double vDesc) { this.vDesc = vDesc; }
	public void setVOutro(double vOutro) { this.vOutro = vOutro; }
	public void setVPIS(double vPIS) { this.vPIS = vPIS; }
	public void setVCOFINS(double vCOFINS) { this.vCOFINS = vCOFINS; }
	public void setVNF(double vNF) { this.vNF = vNF; }
	public void setVtotTrib(double vTotTrib) { this.vTotTrib = vTotTrib; }

	public String toStringNDD() {
		// No total is derived here; each value, vNF included, is printed exactly as set, so 9.5
		// prints 9.50 and the caller must supply totals that agree with the items.
		return ILinha.montar("4000", ILinha.dec(vBC, 2), ILinha.dec(vICMS, 2), ILinha.dec(vBCST, 2),
				ILinha.dec(vST, 2), ILinha.dec(vProd, 2), ILinha.dec(vFrete, 2), ILinha.dec(vSeg, 2),
				ILinha.dec(vDesc, 2), ILinha.dec(vOutro, 2), ILinha.dec(vPIS, 2), ILinha.dec(vCOFINS, 2),
				ILinha.dec(vNF, 2), ILinha.dec(vTotTrib, 2));
	}
}
