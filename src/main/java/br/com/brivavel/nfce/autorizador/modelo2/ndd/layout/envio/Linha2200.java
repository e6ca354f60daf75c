/*
 * Renders the emitter record, printing the CNPJ from a long zero-padded to 14 digits so the
 * leading zeros lost in the numeric type come back, e.g. 1234567000189 becomes 01234567000189.
 */
package br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.envio;

import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.ILinha;

/** emit: 2200;CNPJ;xNome;xFant;IE;IM;CNAE;CRT */
public class Linha2200 implements ILinha {

	private long cnpj;
	private String xNome;
	private String xFant;
	private String ie;
	private String im;
	private String cnae;
	private String crt;

	public void setCNPJ(long cnpj) { this.cnpj = cnpj; }
	public void setXNome(String xNome) { this.xNome = xNome; }
	public void setXFant(String xFant) { this.xFant = xFant; }
	public void setIE(String ie) { this.ie = ie; }
	public void setIM(String im) { this.im = im; }
	public void setCNAE(String cnae) { this.cnae = cnae; }
	public void setCRT(String crt) { this.crt = crt; }

	/**
	 * The text fields go out as given, and null ones stay empty.
	 */
	public String toStringNDD() {
		return ILinha.montar("2200", String.format("%014d", cnpj), xNome, xFant, ie, im, cnae, crt);
	}
}
