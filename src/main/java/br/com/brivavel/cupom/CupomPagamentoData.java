/*
 * Holds one payment read from an F record: finalizadora code, amount, TEF sale type, NFC-e payment
 * code, description and troco, plus optional card fields. Cupom.setString builds it through
 * setMensagem, and may also build grouped copies through the setters. Optional strings start empty
 * and the byte starts at 0, so an F record without those fields leaves these defaults.
 */
package br.com.brivavel.cupom;

import br.com.maxicode.util.Funcoes;

public class CupomPagamentoData implements ICupom
{
	private short  codFinalizadora;
	private double valorPagamento;
	private short  codPagtoNFCe          = 0;
	private String descricaoFinalizadora = "";
	private double troco                 = 0;
	private short  tipoVendaTef          = 0;
	private String cnpjCredenciadora     = "";
	private String bandeiraNFCe          = "";
	private String numeroAutorizacaoTEF  = "";
	private String codCredenciadora      = "";
	private byte   tpCartaoIntegrado     = 0;
	
	/**
	 * Reads fixed indexes 1, 2, 9 and 26 to 28. Field 9 goes through Short.parseShort, so an empty
	 * TEF type field throws NumberFormatException.
	 */
	public void setMensagem(String[] campos)
	{
		codFinalizadora      = Short.valueOf(campos[1]);
		valorPagamento       = Double.valueOf(campos[2]);
		tipoVendaTef         = Short.parseShort(campos[9]);
		codPagtoNFCe         = Short.valueOf(campos[26]);
		descricaoFinalizadora= campos[27];
		troco                = Double.valueOf(campos[28]);
		
		// Because Cupom rejects records of 31 and 32 fields, this block runs only when index 32
		// exists.
		if(campos.length>30)
		{
			cnpjCredenciadora    = campos[29].trim();
			bandeiraNFCe         = campos[30].trim();
			// A brand that is not a byte, or that equals 0, is stored as empty: 0 and abc become
			// empty, while 5 is kept.
			if (!Funcoes.isByte(bandeiraNFCe) || Byte.parseByte(bandeiraNFCe)==0)
			{
				bandeiraNFCe = "";
			}
			
			// A blank authorisation number is stored as 0, and a blank credenciadora code is
			// stored as 999.
			numeroAutorizacaoTEF = campos[31].trim();
			if (numeroAutorizacaoTEF.equals(""))
			{
				numeroAutorizacaoTEF = "0";
			}
			
			codCredenciadora     = campos[32].trim();
			if (codCredenciadora.equals(""))
			{
				codCredenciadora = "999";
			}
		}
		
		// tpCartaoIntegrado is read only when there are 34 or more fields and index 33 parses as a
		// byte; otherwise it stays 0.
		if(campos.length>33)
		{
			if (Funcoes.isByte( campos[33].trim() )) tpCartaoIntegrado = Byte.parseByte(campos[33].trim());
		}

	}

	public void setCodFinalizadora(short codFinalizadora)
	{
		this.codFinalizadora = codFinalizadora;
	}

	public void setValorPagamento(double valorPagamento)
	{
		this.valorPagamento = valorPagamento;
	}

	public void setCodPagtoNFCe(short codPagtoNFCe)
	{
		this.codPagtoNFCe = codPagtoNFCe;
	}

	public void setDescricaoFinalizadora(String descricaoFinalizadora)
	{
		this.descricaoFinalizadora = descricaoFinalizadora;
	}

	public void setTroco(double troco)
	{
		this.troco = troco;
	}

	public void setTipoVendaTef(short tipoVendaTef)
	{
		this.tipoVendaTef = tipoVendaTef;
	}

	public short getCodFinalizadora()
	{
		return codFinalizadora;
	}

	public double getValorPagamento()
	{
		return valorPagamento;
	}

	public short getCodPagtoNFCe()
	{
		return codPagtoNFCe;
	}

	public String getDescricaoFinalizadora()
	{
		return descricaoFinalizadora;
	}

	public double getTroco() 
	{
		return troco;
	}
	
	public short getTipoVendaTef() 
	{
		return tipoVendaTef;
	}

	public void setCnpjCredenciadora(String cnpjCredenciadora) 
	{
		this.cnpjCredenciadora = cnpjCredenciadora;
	}

	public String getCnpjCredenciadora() 
	{
		return cnpjCredenciadora;
	}

	public void setBandeiraNFCe(String bandeiraNFCe) 
	{
		this.bandeiraNFCe = bandeiraNFCe;
	}

	public String getBandeiraNFCe()
	{
		return bandeiraNFCe;
	}

	public void setNumeroAutorizacaoTEF(String numeroAutorizacaoTEF)
	{
		this.numeroAutorizacaoTEF = numeroAutorizacaoTEF;
	}

	public String getNumeroAutorizacaoTEF() 
	{
		return numeroAutorizacaoTEF;
	}

	public void setCodCredenciadora(String codCredenciadora) 
	{
		this.codCredenciadora = codCredenciadora;
	}

	public String getCodCredenciadora()
	{
		return codCredenciadora;
	}

	public void setTpCartaoIntegrado(byte tpCartaoIntegrado)
	{
		this.tpCartaoIntegrado = tpCartaoIntegrado;
	}

	public byte getTpCartaoIntegrado()
	{
		return tpCartaoIntegrado;
	}
	
}
