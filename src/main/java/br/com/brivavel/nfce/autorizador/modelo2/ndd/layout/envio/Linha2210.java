/*
 * Renders the emitter address record; the text fields pass through as set, while cMun, cep and
 * fone are numbers that print 0 when unset.
 */
package br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.envio;

import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.ILinha;

/** enderEmit: 2210;xLgr;nro;xCpl;xBairro;cMun;xMun;UF;CEP;fone */
public class Linha2210 implements ILinha {

	private String xLgr;
	private String nro;
	private String xCpl;
	private String xBairro;
	private int cMun;
	private String xMun;
	private String uf;
	private long cep;
	private long fone;

	public void setXLgr(String xLgr) { this.xLgr = xLgr; }
	public void setNro(String nro) { this.nro = nro; }
	public void setXCpl(String xCpl) { this.xCpl = xCpl; }
	public void setXBairro(String xBairro) { this.xBairro = xBairro; }
	public void setCMun(int cMun) { this.cMun = cMun; }
	public void setXMun(String xMun) { this.xMun = xMun; }
	public void setUF(String uf) { this.uf = uf; }
	public void setCEP(long cep) { this.cep = cep; }
	public void setFone(long fone) { this.fone = fone; }

	public String toStringNDD() {
		// Only the CEP is zero-padded, to eight digits, so 1310100 becomes 01310100; fone prints
		// without padding, so a leading zero would be lost.
		return ILinha.montar("2210", xLgr, nro, xCpl, xBairro, cMun, xMun, uf, String.format("%08d", cep), fone);
	}
}
