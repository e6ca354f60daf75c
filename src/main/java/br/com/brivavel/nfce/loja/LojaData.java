/*
 * Holds one store's registration data. JAXB binds it straight from its fields because of FIELD
 * access, so the accessors take no part in the binding. Each field becomes a child element named
 * like the field, a null field is left out, and lojaOperacoes nests the operations structure.
 */
package br.com.brivavel.nfce.loja;

import br.com.brivavel.nfce.autorizador.parametros.carga.TNFCeAutoriz_XML;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Dados cadastrais da loja (tabela LOJAS, ver LojaUtil.carregaDadosLoja). Bound by JAXB as the <loja>
 * item of TNFCeAutoriz_XML.TLojasData, one element per property, with the store's job operations.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class LojaData {

	/**
	 * The int and long fields can never be null, so an unset one is still written, as 0.
	 */
	private int idLoja;
	/**
	 * Kept as a number, so leading zeros are lost: a CNPJ beginning with 0 is stored with 13
	 * digits, and Util.formatCnpj pads it back to 14.
	 */
	private long cnpj;
	private String inscEstadual;
	private String inscMunicipal;
	private String cnae;
	private String razaoSocial;
	private String descricao;
	private String endereco;
	private String numero;
	private String complemento;
	private String bairro;
	private String cidade;
	/**
	 * The numeric codes are kept apart from the text cidade and uf; nothing here keeps the two
	 * forms consistent.
	 */
	private int codMun;
	private String uf;
	private int codUf;
	private String cep;
	private String ddd;
	private String telefone;
	private String crt;
	/**
	 * Plain text; nothing here checks that it names a valid zone.
	 */
	private String timeZone;
	private TNFCeAutoriz_XML.TLojaOperacoes lojaOperacoes;

	public int getIdLoja() {
		return idLoja;
	}

	public void setIdLoja(int idLoja) {
		this.idLoja = idLoja;
	}

	public long getCnpj() {
		return cnpj;
	}

	public void setCnpj(long cnpj) {
		this.cnpj = cnpj;
	}

	public String getInscEstadual() {
		return inscEstadual;
	}

	public void setInscEstadual(String inscEstadual) {
		this.inscEstadual = inscEstadual;
	}

	public String getInscMunicipal() {
		return inscMunicipal;
	}

	public void setInscMunicipal(String inscMunicipal) {
		this.inscMunicipal = inscMunicipal;
	}

	public String getCnae() {
		return cnae;
	}

	public void setCnae(String cnae) {
		this.cnae = cnae;
	}

	public String getRazaoSocial() {
		return razaoSocial;
	}

	public void setRazaoSocial(String razaoSocial) {
		this.razaoSocial = razaoSocial;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getCidade() {
		return cidade;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public int getCodMun() {
		return codMun;
	}

	public void setCodMun(int codMun) {
		this.codMun = codMun;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public int getCodUf() {
		return codUf;
	}

	public void setCodUf(int codUf) {
		this.codUf = codUf;
	}

	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public String getDdd() {
		return ddd;
	}

	public void setDdd(String ddd) {
		this.ddd = ddd;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public String getCrt() {
		return crt;
	}

	public void setCrt(String crt) {
		this.crt = crt;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public TNFCeAutoriz_XML.TLojaOperacoes getLojaOperacoes() {
		return lojaOperacoes;
	}

	/**
	 * Stores the given reference, so later changes to that object show up when the store is
	 * marshalled.
	 */
	public void setLojaOperacoes(TNFCeAutoriz_XML.TLojaOperacoes lojaOperacoes) {
		this.lojaOperacoes = lojaOperacoes;
	}
}
