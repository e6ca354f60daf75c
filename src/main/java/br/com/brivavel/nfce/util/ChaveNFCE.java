/*
 * Builds and parses the 44-digit NFC-e access key. gerarChave fills an instance from coupon and
 * store data and calls getChaveNfce. getChaveNfce joins the zero-padded fields into 43 digits and
 * appends the check digit from getDigitoVerificadorChaveNfce. setChave works the other way: it
 * splits an existing key at the same fixed positions back into the fields.
 */
package br.com.brivavel.nfce.util;

import br.com.maxicode.util.Funcoes;
import br.com.brivavel.cupom.CupomCupomData;
import br.com.brivavel.nfce.loja.LojaData;

import java.util.Date;

/**
 * Classe para stressar dados cupom e chave de acesso numerica da NF
 */
public class ChaveNFCE 
{
	private String chave;
	private int codUf;
	private Date dataEmissao;
    private long cnpj;
    private short modelo;
    private short serieNota;
    private long numNota;
    private byte tipoEmissao;
    private long codNumericoNota;
    private byte dv;
    
	public ChaveNFCE(){}
	
	public ChaveNFCE(String chave)
	{
		this.setChave(chave);
	}
	
	/**
	 * The digit layout is 2 state, 4 yyMM, 14 CNPJ, 2 model, 3 series, 9 number, 1 emission type
	 * and 8 numeric code, which makes 43 digits, plus the check digit for 44. This also overwrites
	 * the dv field, but it leaves the chave field unchanged.
	 */
	public String getChaveNfce()
	{
		String retorno = "";
		
		retorno += Funcoes.format(this.codUf,"00");
		retorno += Funcoes.format(this.dataEmissao,"yyMM");
		retorno += Funcoes.format(this.cnpj, "00000000000000");
		retorno += Funcoes.format(this.modelo,"00");
		retorno += Funcoes.format(this.serieNota,"000");
		retorno += Funcoes.format(this.numNota,"000000000");
		retorno += Funcoes.format(this.tipoEmissao,"0");
		// From the nine-digit formatted code, substring(1,9) keeps the last eight digits. For
		// example, 12345678 formats as "012345678" and becomes "12345678". A ninth leading digit
		// would be dropped.
		retorno += Funcoes.format(this.codNumericoNota,"000000000").substring(1,9);
		
		this.dv = getDigitoVerificadorChaveNfce(retorno);
		
		retorno += this.dv;
		
		return retorno;
	}
	
	/**
	 * Requires at least 44 characters, and each slice must be numeric. Otherwise substring or the
	 * parse calls throw. The date keeps only the year and month.
	 */
	public void setChave(String chave) 
	{
		this.chave = chave;
		this.codUf = Integer.parseInt(chave.substring(0,2));
		this.dataEmissao = Funcoes.strtodate(chave.substring(2,6),"yyMM");
		this.cnpj = Long.parseLong(chave.substring(6,20));
		this.modelo = Short.parseShort(chave.substring(20,22));
		this.serieNota = Short.parseShort(chave.substring(22,25));
		this.numNota = Long.parseLong(chave.substring(25,34));
		this.tipoEmissao = Byte.parseByte(chave.substring(34,35));
		this.codNumericoNota = Long.parseLong(chave.substring(35,43));
		this.dv = Byte.parseByte(chave.substring(43,44));
	}
	
	public String getChave() {
		return chave;
	}

	public void setCodUf(int codUf) {
		this.codUf = codUf;
	}

	public int getCodUf() {
		return codUf;
	}

	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	public Date getDataEmissao() {
		return dataEmissao;
	}

	public void setCnpj(long cnpj) {
		this.cnpj = cnpj;
	}

	public long getCnpj() {
		return cnpj;
	}

	public void setModelo(short modelo) {
		this.modelo = modelo;
	}

	public short getModelo() {
		return modelo;
	}

	public void setSerieNota(short serieNota) {
		this.serieNota = serieNota;
	}

	public short getSerieNota() {
		return serieNota;
	}

	public void setNumNota(long numNota) {
		this.numNota = numNota;
	}

	public long getNumNota() {
		return numNota;
	}

	public void setTipoEmissao(byte tipoEmissao) {
		this.tipoEmissao = tipoEmissao;
	}

	public byte getTipoEmissao() {
		return tipoEmissao;
	}

	public void setCodNumericoNota(long codNumericoNota) {
		this.codNumericoNota = codNumericoNota;
	}

	public long getCodNumericoNota() {
		return codNumericoNota;
	}
	
	/**
	 * This is a modulo-11 check digit. For example, "123" gives 3*2 + 2*3 + 1*4 = 16, and 16 % 11
	 * = 5, so the digit is 11 - 5 = 6. Any non-digit character makes Integer.valueOf throw.
	 */
	public static byte getDigitoVerificadorChaveNfce(String chave)
	{
		byte        digito  = 0;
		int         somatorio = 0;
		byte  	 	peso = 2;
		short      	resto;
			
		// Cutting the input to 43 characters lets a full 44-digit key, dv included, be checked
		// without removing the dv first.
		if (chave.length() > 43)
		{
			chave = chave.substring(0,43);
		}
		
		for (int i = chave.length(); i >= 1; i--)
		{
			// The post-increment applies the current weight first and then advances it for the
			// next digit to the left.
			somatorio += Integer.valueOf(chave.substring(i-1,i)) * peso++;
			
			// Pesos de 2 a 9, da direita para a esquerda, reiniciando em 2
			if (peso > 9) 
			{
				peso = 2;    
			}
		}

		resto = (short) (somatorio % 11);
		// Remainders 0 and 1 would give 11 or 10, which are not single digits, so both map to 0.
		if ((resto == 0) || (resto == 1)) 
		{
			digito = 0;  
		} 
		else 
		{
			digito = (byte) (11 - resto); 
		}
		return digito;
	}
	
	/**
	 * The emission month in the key comes from the current clock, not from the coupon.
	 */
	public static String gerarChave(CupomCupomData cupom, LojaData lojaData, short modeloDoc)
	{
		ChaveNFCE chave = new ChaveNFCE();
		chave.setCodUf(lojaData.getCodUf());
		chave.setDataEmissao(Funcoes.now());
		chave.setCnpj(lojaData.getCnpj());
		chave.setModelo(modeloDoc);
		chave.setSerieNota(cupom.getSerieNota());
		chave.setNumNota(cupom.getNumNota());
		chave.setTipoEmissao(cupom.getTpEmissao()); 
		chave.setCodNumericoNota(cupom.getCNF());
		
		return chave.getChaveNfce();
	}

	/**
	 * Meaningful only after setChave or getChaveNfce has run. Before that it is 0.
	 */
	public byte getDv() {
		return dv;
	}
}
