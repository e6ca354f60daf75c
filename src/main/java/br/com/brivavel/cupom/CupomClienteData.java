package br.com.brivavel.cupom;

import br.com.maxicode.util.Funcoes;

/**
 * Customer from the K record of a PDV sale message.
 *
 * K record layout (fields separated by "|", written by montanfce.ServicoK in this order):
 *  0 K                       7 cidade                  14 inscricaoEstadual
 *  1 cpfCnpj (digits)        8 tipoCliente (1 CPF,     15 inscricaoMunicipal
 *  2 nome                      2 CNPJ, 3 estrangeiro)  16 inscricaoSUFRAMA
 *  3 endereco                9 uf                      17 email
 *  4 numero (numeroEndereco) 10 cep                    18 *@@* (end marker)
 *  5 complemento             11 codigoMunicipio (IBGE)
 *  6 bairro                  12 dddTelefone  13 telefone
 * Cupom requires the 19 fields 0..18, so the end marker keeps empty fields from being dropped.
 * A codigoMunicipio of 0 is read as empty; the phone is dddTelefone followed by telefone.
 */
public class CupomClienteData implements ICupom
{
	private String cpfCnpj     = "";
	private byte   tipoCliente = 0;
	private String nome        = "";
	private String endereco    = "";
	private String numero      = "";
	private String complemento = "";
	private String bairro      = "";
	private String cidade      = "";
	private String uf          = "";
	private String cep         = "";
	private String codMunic    = "";
	private String telefone    = "";
	private String ie          = "";
	private String email       = "";

	public void setMensagem(String[] campos)
	{
		cpfCnpj     = campos[1].trim();
		nome        = campos[2].trim();
		endereco    = campos[3].trim();
		numero      = campos[4].trim();
		complemento = campos[5].trim();
		bairro      = campos[6].trim();
		cidade      = campos[7].trim();
		if (Funcoes.isByte(campos[8])) tipoCliente = Byte.parseByte(campos[8].trim());
		uf          = campos[9].trim();
		cep         = campos[10].trim();
		codMunic    = campos[11].trim().equals("0") ? "" : campos[11].trim();
		telefone    = campos[12].trim() + campos[13].trim();
		ie          = campos[14].trim();
		email       = campos[17].trim();
	}

	public String getCpfCnpj()
	{
		return cpfCnpj;
	}

	public byte getTipoCliente()
	{
		return tipoCliente;
	}

	public String getNome()
	{
		return nome;
	}

	public String getEndereco()
	{
		return endereco;
	}

	public String getNumero()
	{
		return numero;
	}

	public String getComplemento()
	{
		return complemento;
	}

	public String getBairro()
	{
		return bairro;
	}

	public String getCidade()
	{
		return cidade;
	}

	public String getUf()
	{
		return uf;
	}

	public String getCep()
	{
		return cep;
	}

	public String getCodMunic()
	{
		return codMunic;
	}

	public String getTelefone()
	{
		return telefone;
	}

	public String getIe()
	{
		return ie;
	}

	public String getEmail()
	{
		return email;
	}
}
