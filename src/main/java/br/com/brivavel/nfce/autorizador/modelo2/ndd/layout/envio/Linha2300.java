/*
 * Renders the recipient record from six strings. Nothing here checks that only one document is
 * filled, so the caller picks which of CPF, CNPJ and idEstrangeiro to set and leaves the others
 * null, which print empty.
 */
package br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.envio;

import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.ILinha;

/** dest: 2300;CPF;CNPJ;IE;idEstrangeiro;xNome;email (so um dos documentos vem preenchido) */
public class Linha2300 implements ILinha {

	private String cpf;
	private String cnpj;
	private String ie;
	private String idEstrangeiro;
	private String xNome;
	private String email;

	public void setCPF(String cpf) { this.cpf = cpf; }
	public void setCNPJ(String cnpj) { this.cnpj = cnpj; }
	public void setIE(String ie) { this.ie = ie; }
	public void setIdEstrangeiro(String idEstrangeiro) { this.idEstrangeiro = idEstrangeiro; }
	public void setXNome(String xNome) { this.xNome = xNome; }
	public void setEmail(String email) { this.email = email; }

	public String toStringNDD() {
		return ILinha.montar("2300", cpf, cnpj, ie, idEstrangeiro, xNome, email);
	}
}
