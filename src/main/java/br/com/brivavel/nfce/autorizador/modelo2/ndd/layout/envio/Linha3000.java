/*
 * Collects one product item and renders it as a 3000 record. Each double passes through ILinha.dec
 * with a fixed number of decimals for its field, so the text uses a dot whatever the default
 * locale. Strings pass through as set and print empty when null, while unset numbers print 0.
 */
package br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.envio;

import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.ILinha;

/**
 * prod: 3000;cProd;cEAN;xProd;NCM;EXTIPI;CFOP;uCom;qCom;vUnCom;vProd;cEANTrib;uTrib;qTrib;vUnTrib;
 * vFrete;vSeg;vDesc;vOutro;indTot. Quantidades com 4 casas, valores unitarios com 10, os demais 2.
 */
public class Linha3000 implements ILinha {

	private String cProd;
	private String cEAN;
	private String xProd;
	private String ncm;
	private String extipi;
	/**
	 * Printed as a plain int, with no padding.
	 */
	private int cfop;
	private String uCom;
	private double qCom;
	private double vUnCom;
	private double vProd;
	private String cEANTrib;
	private String uTrib;
	private double qTrib;
	private double vUnTrib;
	private double vFrete;
	private double vSeg;
	private double vDesc;
	private double vOutro;
	private String indTot;

	public void setCProd(String cProd) { this.cProd = cProd; }
	public void setCEAN(String cEAN) { this.cEAN = cEAN; }
	public void setXProd(String xProd) { this.xProd = xProd; }
	public void setNCM(String ncm) { this.ncm = ncm; }
	public void setEXTIPI(String extipi) { this.extipi = extipi; }
	public void setCFOP(int cfop) { this.cfop = cfop; }
	public void setUCom(String uCom) { this.uCom = uCom; }
	public void setQCom(double qCom) { this.qCom = qCom; }
	public void setVUnCom(double vUnCom) { this.vUnCom = vUnCom; }
	public void setVProd(double vProd) { this.vProd = vProd; }
	public void setCEANTrib(String cEANTrib) { this.cEANTrib = cEANTrib; }
	public void setUTrib(String uTrib) { this.uTrib = uTrib; }
	public void setQTrib(double qTrib) { this.qTrib = qTrib; }
	public void setVUnTrib(double vUnTrib) { this.vUnTrib = vUnTrib; }
	public void setVFrete(double vFrete) { this.vFrete = vFrete; }
	public void setVSeg(double vSeg) { this.vSeg = vSeg; }
	public void setVDesc(double vDesc) { this.vDesc = vDesc; }
	public void setVOutro(double vOutro) { this.vOutro = vOutro; }
	public void setIndTot(String indTot) { this.indTot = indTot; }

	public String toStringNDD() {
		// Values are rounded to their places, not truncated, and vProd is printed as set, not
		// recomputed; e.g. qCom 3, vUnCom 1.5 and vProd 4.5 print as 3.0000, 1.5000000000 and
		// 4.50.
		return ILinha.montar("3000", cProd, cEAN, xProd, ncm, extipi, cfop, uCom, ILinha.dec(qCom, 4),
				ILinha.dec(vUnCom, 10), ILinha.dec(vProd, 2), cEANTrib, uTrib, ILinha.dec(qTrib, 4),
				ILinha.dec(vUnTrib, 10), ILinha.dec(vFrete, 2), ILinha.dec(vSeg, 2), ILinha.dec(vDesc, 2),
				ILinha.dec(vOutro, 2), indTot);
	}
}
