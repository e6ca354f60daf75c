/*
 * Collects one payment entry of a sale and turns it into a separator-delimited text line starting
 * with "F". Setters store values independently except setValorTroco, which also reduces valor, so
 * the order of calls matters: set valor first, then the change. toString then writes every field
 * in a fixed positional order with the separator and terminator from Servico, ending with four
 * empty fields before FINAL_MSG.
 */
package br.com.brivavel.nfce.montanfce;

import br.com.maxicode.util.Funcoes;

import java.util.Date;

public class ServicoF extends Servico {
	private double valorNegociado = 0;
	private double valorTroco = 0;
	private double valor = 0;
	private short tipoPagamentoNFCe = 0;
	private short codigoBandeira = 0;
	private short tefTipoVenda = 0;
	private short qtdeMaxParc = 0;
	private short qtdeMinParc = 0;
	private short redeTEF = 0;
	private short binTEF = 0;
	private short banco = 0;
	private long cmc7 = 0;
	private byte bloqueiaDinheiro = 0;
	private byte tratamentoDAV = 0;
	private int codigoInternoFinaliz = 0;
	private int codigoPagamento = 0;
	/**
	 * Strings default to empty so unset text slots print as nothing between two separators rather
	 * than as null.
	 */
	private String descricaoFinalizadora = "";
	private String restricoesTEF = "";
	private String msgOperador = "";
	private String conteudo1 = "";
	private String conteudo2 = "";
	private String conteudo3 = "";
	private String conteudo4 = "";
	private String conteudo5 = "";
	private String conteudo6 = "";
	private String conteudo8 = "";
	private String msgTela = "";
	/**
	 * Default date so toString can format a due date when none was set.
	 */
	private Date dataVencimento = Funcoes.getDateSerial("2000", "01", "01");

	public double getValorNegociado() {
		return valorNegociado;
	}

	public void setValorNegociado(double valorNegociado) {
		this.valorNegociado = valorNegociado;
	}

	public double getValorTroco() {
		return valorTroco;
	}

	/**
	 * Each call subtracts its argument from the current valor, e.g. setValor(50) then
	 * setValorTroco(8.5) leaves valor at 41.5; a second setValorTroco(8.5) lowers it to 33, a
	 * later setValor discards the deduction, and valorTroco keeps only the last argument.
	 */
	public void setValorTroco(double valorTroco) {
		this.valorTroco = valorTroco;
		// o troco é descontado do valor da finalizadora
		this.valor = this.valor - valorTroco;
	}

	public double getValor() {
		return valor;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}

	public short getCodigoBandeira() {
		return codigoBandeira;
	}

	public void setCodigoBandeira(short codigoBandeira) {
		this.codigoBandeira = codigoBandeira;
	}

	public short getTefTipoVenda() {
		return tefTipoVenda;
	}

	public void setTefTipoVenda(short tefTipoVenda) {
		this.tefTipoVenda = tefTipoVenda;
	}

	public short getQtdeMaxParc() {
		return qtdeMaxParc;
	}

	public void setQtdeMaxParc(short qtdeMaxParc) {
		this.qtdeMaxParc = qtdeMaxParc;
	}

	public short getQtdeMinParc() {
		return qtdeMinParc;
	}

	public void setQtdeMinParc(short qtdeMinParc) {
		this.qtdeMinParc = qtdeMinParc;
	}

	public short getRedeTEF() {
		return redeTEF;
	}

	public void setRedeTEF(short redeTEF) {
		this.redeTEF = redeTEF;
	}

	public short getBinTEF() {
		return binTEF;
	}

	public void setBinTEF(short binTEF) {
		this.binTEF = binTEF;
	}

	public short getBanco() {
		return banco;
	}

	public void setBanco(short banco) {
		this.banco = banco;
	}

	public long getCmc7() {
		return cmc7;
	}

	public void setCmc7(long cmc7) {
		this.cmc7 = cmc7;
	}

	public byte getBloqueiaDinheiro() {
		return bloqueiaDinheiro;
	}

	public void setBloqueiaDinheiro(byte bloqueiaDinheiro) {
		this.bloqueiaDinheiro = bloqueiaDinheiro;
	}

	public short getTipoPagamentoNFCe() {
		return tipoPagamentoNFCe;
	}

	/**
	 * Sets tipoPagamentoNFCe, which the record writes right after codigoBandeira.
	 */
	public void seTipotPagamentoNFCe(short tPagamentoNFCe) {
		this.tipoPagamentoNFCe = tPagamentoNFCe;
	}

	public byte getTratamentoDAV() {
		return tratamentoDAV;
	}

	public void setTratamentoDAV(byte tratamentoDAV) {
		this.tratamentoDAV = tratamentoDAV;
	}

	public int getCodigoInternoFinaliz() {
		return codigoInternoFinaliz;
	}

	public void setCodigoInternoFinaliz(int codigoInternoFinaliz) {
		this.codigoInternoFinaliz = codigoInternoFinaliz;
	}

	public int getCodigoPagamento() {
		return codigoPagamento;
	}

	public void setCodigoPagamento(int codigoPagamento) {
		this.codigoPagamento = codigoPagamento;
	}

	public String getDescricaoFinalizadora() {
		return descricaoFinalizadora;
	}

	public void setDescricaoFinalizadora(String descricaoFinalizadora) {
		this.descricaoFinalizadora = descricaoFinalizadora;
	}

	public String getRestricoesTEF() {
		return restricoesTEF;
	}

	public void setRestricoesTEF(String restricoesTEF) {
		this.restricoesTEF = restricoesTEF;
	}

	public String getMsgOperador() {
		return msgOperador;
	}

	public void setMsgOperador(String msgOperador) {
		this.msgOperador = msgOperador;
	}

	public String getConteudo1() {
		return conteudo1;
	}

	public void setConteudo1(String conteudo1) {
		this.conteudo1 = conteudo1;
	}

	public String getConteudo2() {
		return conteudo2;
	}

	public void setConteudo2(String conteudo2) {
		this.conteudo2 = conteudo2;
	}

	public String getConteudo3() {
		return conteudo3;
	}

	public void setConteudo3(String conteudo3) {
		this.conteudo3 = conteudo3;
	}

	public String getConteudo4() {
		return conteudo4;
	}

	public void setConteudo4(String conteudo4) {
		this.conteudo4 = conteudo4;
	}

	public String getConteudo5() {
		return conteudo5;
	}

	public void setConteudo5(String conteudo5) {
		this.conteudo5 = conteudo5;
	}

	public String getConteudo6() {
		return conteudo6;
	}

	public void setConteudo6(String conteudo6) {
		this.conteudo6 = conteudo6;
	}

	public String getConteudo8() {
		return conteudo8;
	}

	public void setConteudo8(String conteudo8) {
		this.conteudo8 = conteudo8;
	}

	public String getMsgTela() {
		return msgTela;
	}

	public void setMsgTela(String msgTela) {
		this.msgTela = msgTela;
	}

	public Date getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	/**
	 * Values are identified only by position: codigoPagamento, then valor already net of the
	 * change, the content fields with tefTipoVenda in the slot between conteudo6 and conteudo8,
	 * the TEF and parcel values, the due date as dd/MM/yyyy without time, and so on down to
	 * valorTroco, which appears again on its own near the end. Strings are inserted unescaped, so
	 * one containing the separator would add a field. Money uses the ######0.00 pattern with any
	 * comma turned into a dot, e.g. 41.5 as 41.50.
	 */
	public String toString() {
		return "F" + SEPARADOR_MSG + codigoPagamento + SEPARADOR_MSG
				+ Funcoes.format(valor, "######0.00").replace(",", ".")
				+ SEPARADOR_MSG + conteudo1 + SEPARADOR_MSG + conteudo2
				+ SEPARADOR_MSG + conteudo3 + SEPARADOR_MSG + conteudo4
				+ SEPARADOR_MSG + conteudo5 + SEPARADOR_MSG + conteudo6
				+ SEPARADOR_MSG + tefTipoVenda + SEPARADOR_MSG + conteudo8
				+ SEPARADOR_MSG + banco + SEPARADOR_MSG + restricoesTEF
				+ SEPARADOR_MSG + redeTEF + SEPARADOR_MSG + binTEF
				+ SEPARADOR_MSG + qtdeMinParc + SEPARADOR_MSG + qtdeMaxParc
				+ SEPARADOR_MSG
				+ Funcoes.format(dataVencimento, "dd/MM/yyyy") + SEPARADOR_MSG
				+ msgTela + SEPARADOR_MSG + msgOperador + SEPARADOR_MSG
				+ codigoInternoFinaliz + SEPARADOR_MSG + bloqueiaDinheiro
				+ SEPARADOR_MSG + tratamentoDAV + SEPARADOR_MSG + cmc7
				+ SEPARADOR_MSG
				+ Funcoes.format(valorNegociado, "######0.00").replace(",", ".")
				+ SEPARADOR_MSG + codigoBandeira + SEPARADOR_MSG
				+ tipoPagamentoNFCe + SEPARADOR_MSG + descricaoFinalizadora
				+ SEPARADOR_MSG
				+ Funcoes.format(valorTroco, "######0.00").replace(",", ".")
				+ SEPARADOR_MSG + SEPARADOR_MSG + SEPARADOR_MSG
				+ SEPARADOR_MSG + SEPARADOR_MSG + FINAL_MSG;

	}

	/**
	 * Prints a payment record built entirely from defaults, which shows the layout with valor and
	 * troco as 0.00 and empty text slots.
	 */
	public static void main(String[] args) {
		System.out.println(new ServicoF().toString());
	}
}
