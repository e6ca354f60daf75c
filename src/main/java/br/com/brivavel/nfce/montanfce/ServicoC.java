/*
 * Collects the header values of one sale and turns them into a single separator-delimited text
 * line starting with "C". Callers fill the fields through setters in any order, then call
 * toString, which reads every field once and appends them in a fixed positional order using the
 * separator and terminator inherited from Servico. Setters store what they receive without checks,
 * so whatever was set is what the line carries.
 */
package br.com.brivavel.nfce.montanfce;

import br.com.maxicode.util.Funcoes;

import java.util.Date;

public class ServicoC extends Servico {

	private double acrescimoTotal = 0;
	private double valorCompra = 0;
	private double descontos = 0;
	private double impostos = 0;
	private long numCupom = 0;
	private long cpfCnpj = 0;
	private long cnf = 0;
	private int codigoVendedor = 0;
	private int codigoOperador = 0;
	private int qtdeRegistro = 0;
	private int numeroNota = 0;
	/**
	 * Defaults to 1, unlike the other numeric fields, so an unset store still prints as 1.
	 */
	private int loja = 1;
	private int pdv = 0;
	private int serieNota = 0;
	private byte retornoEnergia = 0;
	private byte tipoEmissao = 0;
	private byte tipoImpNF = 0;
	/**
	 * Printed verbatim in its slot; a null value would print as the text null.
	 */
	private String tipoArrenCasadinha = "A";
	/**
	 * Fixed default date from Funcoes.getDateSerial, so a record built without setDataAbertura
	 * still formats a date rather than working on null.
	 */
	private Date dataAbertura = Funcoes.getDateSerial("2000","01","01");

	public double getValorCompra() {
		return valorCompra;
	}

	public void setValorCompra(double valorCompra) {
		this.valorCompra = valorCompra;
	}

	public double getAcrescimoTotal() {
		return acrescimoTotal;
	}

	public void setAcrescimoTotal(double acrescimoTotal) {
		this.acrescimoTotal = acrescimoTotal;
	}

	public double getDescontos() {
		return descontos;
	}

	public void setDescontos(double descontos) {
		this.descontos = descontos;
	}

	public double getImpostos() {
		return impostos;
	}

	public void setImpostos(double impostos) {
		this.impostos = impostos;
	}

	public long getCnf() {
		return cnf;
	}

	public void setCnf(long cnf) {
		this.cnf = cnf;
	}

	public long getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(long cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public int getLoja() {
		return loja;
	}

	public void setLoja(int loja) {
		this.loja = loja;
	}

	public int getCodigoVendedor() {
		return codigoVendedor;
	}

	public void setCodigoVendedor(int codigoVendedor) {
		this.codigoVendedor = codigoVendedor;
	}

	public int getCodigoOperador() {
		return codigoOperador;
	}

	public void setCodigoOperador(int codigoOperador) {
		this.codigoOperador = codigoOperador;
	}

	public int getPdv() {
		return pdv;
	}

	public void setPdv(int pdv) {
		this.pdv = pdv;
	}

	public int getNumeroNota() {
		return numeroNota;
	}

	public void setNumeroNota(int numeroNota) {
		this.numeroNota = numeroNota;
	}

	public int getSerieNota() {
		return serieNota;
	}

	public void setSerieNota(int serieNota) {
		this.serieNota = serieNota;
	}

	public int getQtdeRegistro() {
		return qtdeRegistro;
	}

	public void setQtdeRegistro(int qtdeRegistro) {
		this.qtdeRegistro = qtdeRegistro;
	}

	public byte getTipoEmissao() {
		return tipoEmissao;
	}

	public void setTipoEmissao(byte tipoEmissao) {
		this.tipoEmissao = tipoEmissao;
	}

	public long getNumCupom() {
		return numCupom;
	}

	public void setNumCupom(long numCupom) {
		this.numCupom = numCupom;
	}

	public String getTipoArrenCasadinha() {
		return tipoArrenCasadinha;
	}

	public void setTipoArrenCasadinha(String tipoArrenCasadinha) {
		this.tipoArrenCasadinha = tipoArrenCasadinha;
	}

	public byte getTipoImpNF() {
		return tipoImpNF;
	}

	public void setTipoImpNF(byte tipoImpNF) {
		this.tipoImpNF = tipoImpNF;
	}

	public byte getRetornoEnergia() {
		return retornoEnergia;
	}

	public void setRetornoEnergia(byte retornoEnergia) {
		this.retornoEnergia = retornoEnergia;
	}

	public Date getDataAbertura() {
		return dataAbertura;
	}

	public void setDataAbertura(Date dataAbertura) {
		this.dataAbertura = dataAbertura;
	}

	/**
	 * The line carries no field names, so each value is known only by position, and inserting or
	 * reordering one shifts every later one. After numCupom, loja and the date-time come
	 * valorCompra, codigoVendedor, cpfCnpj, acrescimoTotal and descontos; two literal 0 fields
	 * then precede codigoOperador. Money values use the ######0.00 pattern with any comma replaced
	 * by a dot, e.g. 1234.5 as 1234.50, and a separator follows qtdeRegistro before FINAL_MSG.
	 * Integers such as cpfCnpj and cnf print without padding.
	 */
	public String toString() {
		return "C" + SEPARADOR_MSG + numCupom + SEPARADOR_MSG + loja
				+ SEPARADOR_MSG
				+ Funcoes.format(dataAbertura, "dd/MM/yyyy HH:mm:ss")
				+ SEPARADOR_MSG
				+ Funcoes.format(valorCompra, "######0.00").replace(",", ".")
				+ SEPARADOR_MSG + codigoVendedor + SEPARADOR_MSG + cpfCnpj
				+ SEPARADOR_MSG
				+ Funcoes.format(acrescimoTotal, "######0.00").replace(",", ".")
				+ SEPARADOR_MSG
				+ Funcoes.format(descontos, "######0.00").replace(",", ".")
				+ SEPARADOR_MSG + "0" + SEPARADOR_MSG + "0" + SEPARADOR_MSG
				+ codigoOperador + SEPARADOR_MSG
				+ Funcoes.format(impostos, "######0.00").replace(",", ".")
				+ SEPARADOR_MSG + pdv + SEPARADOR_MSG + numeroNota
				+ SEPARADOR_MSG + serieNota + SEPARADOR_MSG + tipoEmissao
				+ SEPARADOR_MSG + cnf + SEPARADOR_MSG + tipoImpNF
				+ SEPARADOR_MSG + tipoArrenCasadinha + SEPARADOR_MSG
				+ retornoEnergia + SEPARADOR_MSG + qtdeRegistro
				+ SEPARADOR_MSG + FINAL_MSG;
	}

	/**
	 * Prints a record built entirely from defaults, which shows the field layout with loja as 1,
	 * money values as 0.00 and tipoArrenCasadinha as A.
	 */
	public static void main(String[] args) {
		System.out.println(new ServicoC().toString());
	}
}
