/*
 * Collects the ide fields through setters and renders them as one semicolon record in the fixed
 * 2100 order. Numeric fields are primitives, so any that are not set print 0; only natOp, dhEmi
 * and timeZone can come out empty. toStringNDD formats the emission time and pads the state and
 * numeric codes before it hands all the fields to ILinha.montar.
 */
package br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.envio;

import java.text.SimpleDateFormat;
import java.util.Date;

import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.ILinha;

/**
 * ide: 2100;cUF;cNF;natOp;indPag;mod;serie;nNF;dhEmi;tpNF;idDest;cMunFG;tpImp;tpEmis;cDV;tpAmb;
 * finNFe;indFinal;indPres;procEmi. O fuso da loja (ex. "-03:00") completa o dhEmi.
 */
public class Linha2100 implements ILinha {

	private int cUF;
	private long cNF;
	private String natOp;
	private byte indPag;
	private short mod;
	private short serie;
	private long nNF;
	private Date dhEmi;
	private byte tpNF;
	private byte idDest;
	private int cMunFG;
	private byte tpImp;
	private byte tpEmis;
	private byte cDV;
	private byte tpAmb;
	private byte finNFe;
	private byte indFinal;
	private byte indPres;
	private byte procEmi;
	/**
	 * Offset text appended verbatim after the seconds; null leaves dhEmi without an offset.
	 */
	private String timeZone;

	public void setCUF(int cUF) { this.cUF = cUF; }
	public void setCNF(long cNF) { this.cNF = cNF; }
	public void setNatOp(String natOp) { this.natOp = natOp; }
	public void setIndPag(byte indPag) { this.indPag = indPag; }
	public void setMod(short mod) { this.mod = mod; }
	public void setSerie(short serie) { this.serie = serie; }
	public void setNNF(long nNF) { this.nNF = nNF; }
	public void setDhEmi(Date dhEmi) { this.dhEmi = dhEmi; }
	public void setTpNF(byte tpNF) { this.tpNF = tpNF; }
	public void setIdDest(byte idDest) { this.idDest = idDest; }
	public void setCMunFG(int cMunFG) { this.cMunFG = cMunFG; }
	public void setTplmp(byte tpImp) { this.tpImp = tpImp; }
	public void setTpEmis(byte tpEmis) { this.tpEmis = tpEmis; }
	public void setCDV(byte cDV) { this.cDV = cDV; }
	public void setTpAmb(byte tpAmb) { this.tpAmb = tpAmb; }
	public void setFinNFe(byte finNFe) { this.finNFe = finNFe; }
	public void setIndFinal(byte indFinal) { this.indFinal = indFinal; }
	public void setIndPres(byte indPres) { this.indPres = indPres; }
	public void setProcEmi(byte procEmi) { this.procEmi = procEmi; }
	public void setTimeZone(String timeZone) { this.timeZone = timeZone; }

	public String toStringNDD() {
		// SimpleDateFormat prints the local time of the JVM default zone, so timeZone must
		// describe that same zone; for example, 14:05:09 with "-03:00" ends as T14:05:09-03:00. A
		// null dhEmi leaves the field empty, whatever timeZone holds.
		String dataHora = dhEmi == null ? ""
				: new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(dhEmi) + (timeZone == null ? "" : timeZone);
		// cUF is zero-padded to two digits and cNF to eight, e.g. cNF 1234 becomes 00001234; a
		// value wider than its pad is printed whole.
		return ILinha.montar("2100", String.format("%02d", cUF), String.format("%08d", cNF), natOp, indPag, mod,
				serie, nNF, dataHora, tpNF, idDest, cMunFG, tpImp, tpEmis, cDV, tpAmb, finNFe, indFinal, indPres,
				procEmi);
	}
}
