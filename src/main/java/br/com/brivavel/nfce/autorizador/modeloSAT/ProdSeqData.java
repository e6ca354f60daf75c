/*
 * Holds two short sequence numbers for one item, seqXml and seqPdv. Both start at zero and are
 * read and set through plain getters and setters.
 */
package br.com.brivavel.nfce.autorizador.modeloSAT;

public class ProdSeqData {

	private short seqXml = 0;
	private short seqPdv = 0;
	
	public short getSeqXml() {
		return seqXml;
	}
	public void setSeqXml(short seqXml) {
		this.seqXml = seqXml;
	}
	public short getSeqPdv() {
		return seqPdv;
	}
	public void setSeqPdv(short seqPdv) {
		this.seqPdv = seqPdv;
	}

}
