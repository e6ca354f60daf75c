/*
 * Holds the sale header read from a C record: numbering, movement date, totals, seller and
 * operator codes, note number and series, plus an optional version and concomitante flag.
 * Cupom.setString passes the already split fields only after checking that at least 23 are
 * present. Each field is parsed by its fixed index. Parsing also writes the version into the
 * static SistemaBussines.VERSAO_PDV, so the last C record parsed sets that shared value.
 */
package br.com.brivavel.cupom;

import br.com.maxicode.util.Funcoes;
import br.com.brivavel.nfce.SistemaBussines;

import java.util.Date;

public class CupomCupomData implements ICupom
{
	private long      numCupom;
	private Date      dataMovimentacao;
	private short     pdv;
	private double    valorTotalBruto;
	private int       codVendedor;
	private int		  codOperador;
	private double    valorTotalAcrescimo;
	private double    valorTotalDesconto;
	private double    valorTotalTributos;
	private long      numNota;
	private short     serieNota;
	private byte      tpEmissao;
	private long      cNF;
	/**
	 * Set only by setMensagem; the class has no setter for it.
	 */
	private byte      retQuedaEnergia = 0;
	/**
	 * Not filled by setMensagem; stays null until setDataEmissao is called.
	 */
	private Date      dataEmissao     = null; 
	private short     qtdeItensCompra = 0;
	private String    versaoPDV = "";
	private boolean   concomitante = false;

	/**
	 * Index 0 is the record type, and indexes 2, 6, 9, 10, 18 and 19 are not read here; index 2 is
	 * read by CupomLojaData. Numeric parsing throws NumberFormatException on empty or non-numeric
	 * text and on out-of-range values, e.g. a tpEmissao of 200 fails Byte.parseByte.
	 */
	public void setMensagem(String[] campos)
	{
		numCupom = Long.valueOf(campos[1]);
		dataMovimentacao = Funcoes.strtodate(campos[3], "dd/MM/yyyy HH:mm:ss");
		this.valorTotalBruto = Double.valueOf(campos[4]);
		this.codVendedor = Integer.valueOf(campos[5]);
		this.valorTotalAcrescimo = Double.valueOf(campos[7]);
		this.valorTotalDesconto = Double.valueOf(campos[8]);
		// Leading zeros are accepted, so 000018 becomes 18.
		this.codOperador = Integer.valueOf(campos[11]);
		this.valorTotalTributos = Double.valueOf(campos[12]);
		this.pdv = Short.valueOf(campos[13]);
		this.numNota = Long.valueOf(campos[14]);
		this.serieNota = Short.valueOf(campos[15]);
		this.tpEmissao = Byte.parseByte(campos[16]);
		this.cNF = Long.parseLong(campos[17]);
		this.retQuedaEnergia = Byte.parseByte(campos[20]);
		this.qtdeItensCompra = Short.valueOf(campos[21]);		
		// versaoPDV is read only when there are 24 or more fields. concomitante is read only when
		// there are 25 or more fields and field 23 parses as a byte equal to 1. The sample in
		// Cupom.main has 25 fields and 0 in field 23, so its sale is not concomitante.
		if (campos.length>23) this.versaoPDV = campos[22];
		if (campos.length>24 && Funcoes.isByte( campos[23].trim() ))
		{
			this.concomitante = Byte.parseByte ( campos[23].trim() ) == 1;
		}
		
		// Runs on every call, so a C record without a version sets the shared value back to the
		// empty string.
		SistemaBussines.VERSAO_PDV = this.versaoPDV;
	}

	public long getNumCupom() 
	{
		return numCupom;
	}

	public Date getDataMovimentacao()
	{
		return dataMovimentacao;
	}

	public short getPdv() 
	{
		return pdv;
	}

	public double getValorTotalBruto() 
	{
		return valorTotalBruto;
	}

	public int getCodVendedor()
	{
		return codVendedor;
	}

	public int getCodOperador() 
	{
		return codOperador;
	}

	public double getValorTotalAcrescimo() 
	{
		return valorTotalAcrescimo;
	}

	public double getValorTotalDesconto() 
	{
		return valorTotalDesconto;
	}

	public double getValorTotalTributos() 
	{
		return valorTotalTributos;
	}

	public long getNumNota() 
	{
		return numNota;
	}

	public short getSerieNota() 
	{
		return serieNota;
	}

	public byte getTpEmissao() 
	{
		return tpEmissao;
	}

	public long getCNF() 
	{
		return cNF;
	}

	public void setNumCupom(long numCupom) 
	{
		this.numCupom = numCupom;
	}

	public void setDataMovimentacao(Date dataMovimentacao) 
	{
		this.dataMovimentacao = dataMovimentacao;
	}

	public void setPdv(short pdv) 
	{
		this.pdv = pdv;
	}

	public void setValorTotalBruto(double valorTotalBruto)
	{
		this.valorTotalBruto = valorTotalBruto;
	}

	public void setCodVendedor(int codVendedor)
	{
		this.codVendedor = codVendedor;
	}

	public void setCodOperador(int codOperador)
	{
		this.codOperador = codOperador;
	}

	public void setValorTotalAcrescimo(double valorTotalAcrescimo)
	{
		this.valorTotalAcrescimo = valorTotalAcrescimo;
	}

	public void setValorTotalDesconto(double valorTotalDesconto)
	{
		this.valorTotalDesconto = valorTotalDesconto;
	}

	public void setValorTotalTributos(double valorTotalTributos)
	{
		this.valorTotalTributos = valorTotalTributos;
	}

	public void setNumNota(long numNota)
	{
		this.numNota = numNota;
	}

	public void setSerieNota(short serieNota)
	{
		this.serieNota = serieNota;
	}

	public void setTpEmissao(byte tpEmissao)
	{
		this.tpEmissao = tpEmissao;
	}

	public void setCNF(long cnf)
	{
		this.cNF = cnf;
	}

	public byte getRetQuedaEnergia()
	{
		return retQuedaEnergia;
	}

	public void setDataEmissao(Date dataEmissao)
	{
		this.dataEmissao = dataEmissao;
	}

	public Date getDataEmissao()
	{
		return dataEmissao;
	}

	public void setQtdeItensCompra(short qtdeItensCompra)
	{
		this.qtdeItensCompra = qtdeItensCompra;
	}

	public short getQtdeItensCompra()
	{
		return qtdeItensCompra;
	}

	public void setVersaoPDV(String versaoPDV)
	{
		this.versaoPDV = versaoPDV;
	}

	public String getVersaoPDV()
	{
		return versaoPDV;
	}

	public void setConcomitante(boolean concomitante)
	{
		this.concomitante = concomitante;
	}

	public boolean isConcomitante()
	{
		return concomitante;
	}

}
