package br.com.brivavel.nfce.nota;

import br.com.maxicode.core.BaseData;

import java.util.Date;

/**
 * Header of one NFC-e note. Setters store values as given, with no range or null checks. Primitive
 * fields read 0 or false until set. Other Date and String fields read null, except cpfCnpjDest,
 * which starts as "".
 */
public class NotaNFCEData extends BaseData {

	private int loja;
	/**
	 * Exposed as getCNF/setCNF, not getCNF_ or getcNF; callers use those names.
	 */
	private long cNF;	
	private long numNota;
	private short serieNota;
	private long cupom;
	private Date dataMovimentacao;
	private short pdv;
	private Date dataEmissao;
	/**
	 * The byte fields hold -128..127 and the short fields -32768..32767, so callers cast wider
	 * values and anything out of range wraps silently.
	 */
	private byte tipoEmissao;
	private byte tipoAmbiente;
	private String naturezaOperacao;
	private byte indicadorPagamento;
	private short modeloDocumento;
	private byte tipoOperacao;
	private byte destinoOperacao;
	private byte tipoImpressaoDanfe;
	private byte finalidadeNFCe;
	private boolean isConsumidorFinal;
	private byte indicadorPresencaConsumidor;
	private byte indicadorProcessoEmissao;
	private String chaveNFCe;
	private byte dV_ChaveNFCe;
	private String chaveNfceRef;
	private byte situacaoNota;
	private String descSituacao;
	private byte statusProcesso;
	private String timeZone;
	private short versaoWS;
	/**
	 * Starts at 0 rather than left unset, so it reads 0 until setTpCliente is called.
	 */
	private byte tpCliente = 0;
	private String cpfCnpjDest = "";
	
	/**
	 * @return the loja
	 */
	public int getLoja() {
		return loja;
	}
	/**
	 * @param loja the loja to set
	 */
	public void setLoja(int loja) {
		this.loja = loja;
	}
	/**
	 * @return the numNota
	 */
	public long getNumNota() {
		return numNota;
	}
	/**
	 * @param numNota the numNota to set
	 */
	public void setNumNota(long numNota) {
		this.numNota = numNota;
	}
	/**
	 * @return the serieNota
	 */
	public short getSerieNota() {
		return serieNota;
	}
	/**
	 * @param serieNota the serieNota to set
	 */
	public void setSerieNota(short serieNota) {
		this.serieNota = serieNota;
	}
	/**
	 * @return the cupom
	 */
	public long getCupom() {
		return cupom;
	}
	/**
	 * @param cupom the cupom to set
	 */
	public void setCupom(long cupom) {
		this.cupom = cupom;
	}
	/**
	 * @return the dataMovimentacao
	 */
	public Date getDataMovimentacao() {
		return dataMovimentacao;
	}
	/**
	 * @param dataMovimentacao the dataMovimentacao to set
	 */
	public void setDataMovimentacao(Date dataMovimentacao) {
		this.dataMovimentacao = dataMovimentacao;
	}
	/**
	 * @return the pdv
	 */
	public short getPdv() {
		return pdv;
	}
	/**
	 * @param pdv the pdv to set
	 */
	public void setPdv(short pdv) {
		this.pdv = pdv;
	}
	/**
	 * @return the dataEmissao
	 */
	public Date getDataEmissao() {
		return dataEmissao;
	}
	/**
	 * @param dataEmissao the dataEmissao to set
	 */
	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}
	/**
	 * @return the tipoEmissao
	 */
	public byte getTipoEmissao() {
		return tipoEmissao;
	}
	/**
	 * @param tipoEmissao the tipoEmissao to set
	 */
	public void setTipoEmissao(byte tipoEmissao) {
		this.tipoEmissao = tipoEmissao;
	}
	/**
	 * @return the tipoAmbiente
	 */
	public byte getTipoAmbiente() {
		return tipoAmbiente;
	}
	/**
	 * @param tipoAmbiente the tipoAmbiente to set
	 */
	public void setTipoAmbiente(byte tipoAmbiente) {
		this.tipoAmbiente = tipoAmbiente;
	}
	/**
	 * @return the naturezaOperacao
	 */
	public String getNaturezaOperacao() {
		return naturezaOperacao;
	}
	/**
	 * @param naturezaOperacao the naturezaOperacao to set
	 */
	public void setNaturezaOperacao(String naturezaOperacao) {
		this.naturezaOperacao = naturezaOperacao;
	}
	/**
	 * @return the indicadorPagamento
	 */
	public byte getIndicadorPagamento() {
		return indicadorPagamento;
	}
	/**
	 * @param indicadorPagamento the indicadorPagamento to set
	 */
	public void setIndicadorPagamento(byte indicadorPagamento) {
		this.indicadorPagamento = indicadorPagamento;
	}
	/**
	 * @return the modeloDocumento
	 */
	public short getModeloDocumento() {
		return modeloDocumento;
	}
	/**
	 * @param modeloDocumento the modeloDocumento to set
	 */
	public void setModeloDocumento(short modeloDocumento) {
		this.modeloDocumento = modeloDocumento;
	}
	/**
	 * @return the tipoOperacao
	 */
	public byte getTipoOperacao() {
		return tipoOperacao;
	}
	/**
	 * @param tipoOperacao the tipoOperacao to set
	 */
	public void setTipoOperacao(byte tipoOperacao) {
		this.tipoOperacao = tipoOperacao;
	}
	/**
	 * @return the destinoOperacao
	 */
	public byte getDestinoOperacao() {
		return destinoOperacao;
	}
	/**
	 * @param destinoOperacao the destinoOperacao to set
	 */
	public void setDestinoOperacao(byte destinoOperacao) {
		this.destinoOperacao = destinoOperacao;
	}
	/**
	 * @return the tipoImpressaoDanfe
	 */
	public byte getTipoImpressaoDanfe() {
		return tipoImpressaoDanfe;
	}
	/**
	 * @param tipoImpressaoDanfe the tipoImpressaoDanfe to set
	 */
	public void setTipoImpressaoDanfe(byte tipoImpressaoDanfe) {
		this.tipoImpressaoDanfe = tipoImpressaoDanfe;
	}
	/**
	 * @return the finalidadeNFCe
	 */
	public byte getFinalidadeNFCe() {
		return finalidadeNFCe;
	}
	/**
	 * @param finalidadeNFCe the finalidadeNFCe to set
	 */
	public void setFinalidadeNFCe(byte finalidadeNFCe) {
		this.finalidadeNFCe = finalidadeNFCe;
	}
	/**
	 * @return the isConsumidorFinal
	 */
	public boolean getIsConsumidorFinal() {
		return isConsumidorFinal;
	}
	/**
	 * @param isConsumidorFinal the isConsumidorFinal to set
	 */
	public void setIsConsumidorFinal(boolean isConsumidorFinal) {
		this.isConsumidorFinal = isConsumidorFinal;
	}
	
	/**
	 * @return the indicadorPresencaConsumidor
	 */
	public byte getIndicadorPresencaConsumidor() {
		return indicadorPresencaConsumidor;
	}
	/**
	 * @param indicadorPresencaConsumidor the indicadorPresencaConsumidor to set
	 */
	public void setIndicadorPresencaConsumidor(byte indicadorPresencaConsumidor) {
		this.indicadorPresencaConsumidor = indicadorPresencaConsumidor;
	}
	/**
	 * @return the indicadorProcessoEmissao
	 */
	public byte getIndicadorProcessoEmissao() {
		return indicadorProcessoEmissao;
	}
	/**
	 * @param indicadorProcessoEmissao the indicadorProcessoEmissao to set
	 */
	public void setIndicadorProcessoEmissao(byte indicadorProcessoEmissao) {
		this.indicadorProcessoEmissao = indicadorProcessoEmissao;
	}
	/**
	 * @return the chaveNFCe
	 */
	public String getChaveNFCe() {
		return chaveNFCe;
	}
	/**
	 * @param chaveNFCe the chaveNFCe to set
	 */
	public void setChaveNFCe(String chaveNFCe) {
		this.chaveNFCe = chaveNFCe;
	}
	/**
	 * @return the dV_ChaveNFCe
	 */
	public byte getDV_ChaveNFCe() {
		return dV_ChaveNFCe;
	}
	/**
	 * @param chaveNFCe the dV_ChaveNFCe to set
	 */
	public void setDV_ChaveNFCe(byte chaveNFCe) {
		dV_ChaveNFCe = chaveNFCe;
	}
	/**
	 * @return the chaveNfceRef
	 */
	public String getChaveNfceRef() {
		return chaveNfceRef;
	}
	/**
	 * @param chaveNfceRef the chaveNfceRef to set
	 */
	public void setChaveNfceRef(String chaveNfceRef) {
		this.chaveNfceRef = chaveNfceRef;
	}
	/**
	 * @return the situacaoNota
	 */
	public byte getSituacaoNota() {
		return situacaoNota;
	}
	/**
	 * @param situacaoNota the situacaoNota to set
	 */
	public void setSituacaoNota(byte situacaoNota) {
		this.situacaoNota = situacaoNota;
	}
	/**
	 * @return the descSituacao
	 */
	public String getDescSituacao() {
		return descSituacao;
	}
	/**
	 * @param descSituacao the descSituacao to set
	 */
	public void setDescSituacao(String descSituacao) {
		this.descSituacao = descSituacao;
	}
	/**
	 * @return the statusProcesso
	 */
	public byte getStatusProcesso() {
		return statusProcesso;
	}
	/**
	 * @param statusProcesso the statusProcesso to set
	 */
	public void setStatusProcesso(byte statusProcesso) {
		this.statusProcesso = statusProcesso;
	}
	/**
	 * @param timeZone the timeZone to set
	 */
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	/**
	 * @return the timeZone
	 */
	public String getTimeZone() {
		return timeZone;
	}
	/**
	 * @param versaoWS the versaoWS to set
	 */
	public void setVersaoWS(short versaoWS) {
		this.versaoWS = versaoWS;
	}
	/**
	 * @return the versaoWS
	 */
	public short getVersaoWS() {
		return versaoWS;
	}
	public void setCNF(long cNF) {
		this.cNF = cNF;
	}
	public long getCNF() {
		return cNF;
	}
	public void setTpCliente(byte tpCliente) {
		this.tpCliente = tpCliente;
	}
	public byte getTpCliente() {
		return tpCliente;
	}
	/**
	 * Passing null replaces the "" default, so getCpfCnpjDest can then return null.
	 */
	public void setCpfCnpjDest(String cpfCnpjDest) {
		this.cpfCnpjDest = cpfCnpjDest;
	}
	public String getCpfCnpjDest() {
		return cpfCnpjDest;
	}

}
