/*
 * Collects one customer's data through setters and renders it in toString as one delimited text
 * record, using SEPARADOR_MSG and FINAL_MSG from Servico. Every field is preceded by a separator,
 * so the record carries 18 separators plus any that appear inside the texts.
 */
package br.com.brivavel.nfce.montanfce;

/**
 * Registro K (cliente) da mensagem do PDV, lido por CupomClienteData. Field order: K, cpfCnpj,
 * nome, endereco, numeroEndereco, complemento, bairro, cidade, tipoCliente, uf, cep,
 * codigoMunicipio, dddTelefone, telefone, inscricaoEstadual, inscricaoMunicipal, inscricaoSUFRAMA,
 * email; a null text goes out empty. The record closes with a separator before FINAL_MSG.
 */
public class ServicoK extends Servico {

	/**
	 * Printed as a plain number: unset gives 0 and leading zeros vanish, so CPF 01234567890 prints
	 * as 1234567890.
	 */
	private long cpfCnpj;
	/**
	 * Text fields start empty so unset ones print nothing; a null passed to a setter also prints
	 * empty through the check in toString.
	 */
	private String nome = "";
	private String endereco = "";
	private String numeroEndereco = "";
	private String complemento = "";
	private String bairro = "";
	private String cidade = "";
	/**
	 * Printed as a decimal number; for example, 2 prints as "2".
	 */
	private byte tipoCliente;
	private String uf = "";
	private String cep = "";
	private long codigoMunicipio;
	private String dddTelefone = "";
	private String telefone = "";
	private String inscricaoEstadual = "";
	private String inscricaoMunicipal = "";
	private String inscricaoSUFRAMA = "";
	private String email = "";

	public void setCpfCnpj(long cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public void setNumeroEndereco(String numeroEndereco) {
		this.numeroEndereco = numeroEndereco;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public void setTipoCliente(byte tipoCliente) {
		this.tipoCliente = tipoCliente;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public void setCodigoMunicipio(long codigoMunicipio) {
		this.codigoMunicipio = codigoMunicipio;
	}

	public void setDddTelefone(String dddTelefone) {
		this.dddTelefone = dddTelefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public void setInscricaoEstadual(String inscricaoEstadual) {
		this.inscricaoEstadual = inscricaoEstadual;
	}

	public void setInscricaoMunicipal(String inscricaoMunicipal) {
		this.inscricaoMunicipal = inscricaoMunicipal;
	}

	public void setInscricaoSUFRAMA(String inscricaoSUFRAMA) {
		this.inscricaoSUFRAMA = inscricaoSUFRAMA;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String toString() {
		StringBuilder retorno = new StringBuilder("K");
		// Primitives are boxed into the array, so the null check only ever applies to the text
		// fields.
		for (Object campo : new Object[] {cpfCnpj, nome, endereco, numeroEndereco, complemento, bairro,
				cidade, tipoCliente, uf, cep, codigoMunicipio, dddTelefone, telefone, inscricaoEstadual,
				inscricaoMunicipal, inscricaoSUFRAMA, email}) {
			retorno.append(SEPARADOR_MSG).append(campo == null ? "" : campo);
		}
		// With nothing set, the record is K, then 0, six empty texts, 0, two empty texts, 0 and
		// six empty texts, each after a separator, and a last separator before FINAL_MSG.
		return retorno.append(SEPARADOR_MSG).append(FINAL_MSG).toString();
	}
}
