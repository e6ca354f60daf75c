package br.com.brivavel.nfce.autorizador;

import br.com.maxicode.core.Erros;
import br.com.brivavel.nfce.autorizador.modeloSAT.ProdSeqData;
import br.com.brivavel.nfce.autorizador.modeloSAT.RetornoSAT;
import br.com.brivavel.nfce.autorizador.modeloVmix.RetornoSEFAZ;
import br.com.brivavel.nfce.loja.LojaData;

import java.util.Date;
import java.util.LinkedHashMap;

/**
 * ESSA CLASSE É UTILIZADA PARA O RETORNO DE UTORIZACAO DA NOTA FISCAL.
 * UMA INSTANCIA DESSA CLASSE É RETORNADA NA PROCESSAMENTO DO XML
 *
 */
public class RetornoAutorizador 
{	
	/**
	 * Public and created in the constructor, so it is never null on a new instance. Callers add
	 * errors to it directly.
	 */
	public Erros erros;
	
	// DADOS RELATIVOS AOS CABECALHOS QUE, NORTEIAM A GRAVACAO DO XML
	// NA TABELA 'NFXMLS' DA LOJA
	private long numNota;
	private short serieNota;
	private Date dataEmissaoNota;
	private String chaveAcessoNota;
	private long protocoloAutorizacaoNota;
	private Date dataAutorizacaoNota;
	private double valorTotalNota;
	private double valorTotalICMS;
	private String assinaturaXML;
	private byte tipoEmissao;
	private String urlConsultaSefaz;
	private String StringQRCode;
	private String fileNameXML;
	private short codStatusNota;
	private String descStatusNota;
	private int tpEvento;
	private String descEvento;
	private short seqEvento;
	private long nSerieSat;
	/**
	 * Stays 0 until it is set directly or through setRetornoSAT.
	 */
	private byte tipoAmbiente;
	private LojaData lojaData;	
	
	private RetornoSEFAZ retornoSefaz;
	private RetornoSAT retornoSAT;
	private LinkedHashMap<Short , ProdSeqData> listaSeqXML;
	

	public RetornoAutorizador()
	{
		// Text fields start empty, so their getters return "" rather than null until they are set.
		// The dates and lojaData start null.
		this.chaveAcessoNota="";
		this.assinaturaXML="";
		this.urlConsultaSefaz="";
		this.StringQRCode="";
		this.descStatusNota="";
		this.descEvento="";
		this.nSerieSat=0;
		this.tipoAmbiente=0;
		
		// Left null here. getListaSeqXML creates the map on first read.
		listaSeqXML=null;
		erros=new Erros();
	}
	

	/** Define a loja no retorno para saber qual foi a loja em que a informação foi recuperada */
	public void setLojaData(LojaData lojaData)
	{
		this.lojaData=lojaData;
	}

	/** Retorna qual é a loja do registro atual. */
	public LojaData getLojaData()
	{
		return lojaData;
	}
	
	
	public long getNumNota() {
		return numNota;
	}


	public void setNumNota(long numNota) {
		this.numNota = numNota;
	}


	public long getSerieNota() {
		return serieNota;
	}


	public void setSerieNota(short serieNota)
	{
		this.serieNota = serieNota;
	}


	public Date getDataEmissaoNota() {
		return dataEmissaoNota;
	}


	public void setDataEmissaoNota(Date dataEmissaoNota) {
		this.dataEmissaoNota = dataEmissaoNota;
	}


	public String getChaveAcessoNota() {
		return chaveAcessoNota;
	}


	public void setChaveAcessoNota(String chaveAcessoNota) {
		this.chaveAcessoNota = chaveAcessoNota;
	}


	public long getProtocoloAutorizacaoNota() {
		return protocoloAutorizacaoNota;
	}


	public void setProtocoloAutorizacaoNota(long protocoloAutorizacaoNota)
	{
		this.protocoloAutorizacaoNota = protocoloAutorizacaoNota;
	}


	public Date getDataAutorizacaoNota() {
		return dataAutorizacaoNota;
	}


	public void setDataAutorizacaoNota(Date dataAutorizacaoNota)
	{
		this.dataAutorizacaoNota = dataAutorizacaoNota;
	}


	public double getValorTotalNota() {
		return valorTotalNota;
	}


	public void setValorTotalNota(double valorTotalNota) {
		this.valorTotalNota = valorTotalNota;
	}


	public double getValorTotalICMS() {
		return valorTotalICMS;
	}


	public void setValorTotalICMS(double valorTotalICMS) {
		this.valorTotalICMS = valorTotalICMS;
	}


	public String getAssinaturaXML()
	{
		return assinaturaXML;
	}


	public void setAssinaturaXML(String assinaturaXML) {
		this.assinaturaXML = assinaturaXML;
	}


	public byte getTipoEmissao() {
		return tipoEmissao;
	}


	public void setTipoEmissao(byte tipoEmissao) {
		this.tipoEmissao = tipoEmissao;
	}


	public String getUrlConsultaSefaz() {
		return urlConsultaSefaz;
	}


	public void setUrlConsultaSefaz(String urlConsultaSefaz) {
		this.urlConsultaSefaz = urlConsultaSefaz;
	}


	public String getStringQRCode()
	{
		return StringQRCode;
	}

	public void setStringQRCode(String stringQRCode)
	{
		StringQRCode = stringQRCode;
	}
	
	

	/**
	 * Unlike setRetornoSAT, this only stores the object and copies no values into the header
	 * fields.
	 */
	public void setRetornoSefaz(RetornoSEFAZ retornoSefaz)
	{
		this.retornoSefaz = retornoSefaz;
	}


	public RetornoSEFAZ getRetornoSefaz()
	{
		return this.retornoSefaz;
	}

	
	
	public void setRetornoSAT(RetornoSAT retornoSAT) 
	{
		// Must not be null. Its values are copied into the header fields below and overwrite any
		// number, date, key, totals or ambient type set earlier. Setters called afterwards win.
		this.retornoSAT = retornoSAT;
		
		// The leading "0" lets an empty value parse as 0 instead of throwing. For example, "123"
		// becomes "0123", which parses to 123.
		this.numNota=Long.parseLong("0" + this.retornoSAT.getNCFe());
		this.nSerieSat=Long.parseLong("0" + this.retornoSAT.getNserieSAT());
		this.dataEmissaoNota=this.retornoSAT.getDhEmi();
		this.chaveAcessoNota=this.retornoSAT.getChave();
		this.valorTotalICMS=this.retornoSAT.getVlTotICMS();
		this.valorTotalNota=this.retornoSAT.getVlTotCFe();
		this.tipoAmbiente=this.retornoSAT.getTipoAmbiente();
	}


	public RetornoSAT getRetornoSAT() 
	{
		return this.retornoSAT;
	}


	public void setFileNameXML(String fileNameXML) 
	{
		this.fileNameXML = fileNameXML;
	}


	public String getFileNameXML() 
	{
		return fileNameXML;
	}



	/**
	 * Define o código de status da nota
	 * Status:	0 = Ainda não emitida
	 * 			1 = OK
	 * 			2 = Registrada no banco mas não autorizada
	 * 			3 = Não está no banco de dados
	 * 			4 = Inutilizada
	 * 			5 = Cancelada
	 * 			6 = Carta de correção
	 * 			7 = Modelo 2
	 * 			8 = Modelo 1
	 * 			9 = Outros casos
	 */
	public void setCodStatusNota(short codStatusNota) 
	{
		this.codStatusNota = codStatusNota;
	}


	public short getCodStatusNota() 
	{
		return codStatusNota;
	}
	
	
	/**
	 * Define a descrição do status que será exibida para o usuário
	 */
	public void setDescStatusNota(String descStatusNota) 
	{
		this.descStatusNota = descStatusNota;
	}


	public String getDescStatusNota() 
	{
		return descStatusNota;
	}
	
	
	/**
	 * Define o Tipo do Evento
	 */
	public void setTpEvento(int tpEvento) 
	{
		this.tpEvento = tpEvento;
	}


	public int getTpEvento() 
	{
		return tpEvento;
	}
	
	/**
	 * Define descrição do Evento
	 * ex: "Cancelamento"
	 */
	public void setDescEvento(String descEvento) 
	{
		this.descEvento = descEvento;
	}


	public String getDescEvento() 
	{
		return descEvento;
	}
	
	
	/**
	 * Define a sequência do evento, caso exista mais de um do mesmo tipo
	 */
	public void setSeqEvento(short seqEvento) 
	{
		this.seqEvento = seqEvento;
	}


	public short getSeqEvento() 
	{
		return seqEvento;
	}
	
	
	public void setNSerieSat(long nSerieSat) 
	{
		this.nSerieSat = nSerieSat;
	}


	public long getNSerieSat() 
	{
		return nSerieSat;
	}
	
	/**
	 * Define o tipo de ambiente
	 */
	public void setTipoAmbiente(byte tipoAmbiente) 
	{
		this.tipoAmbiente = tipoAmbiente;
	}


	public byte getTipoAmbiente() 
	{
		return tipoAmbiente;
	}
	


	/**
	 * Utilizado para guardar, em memória, a sequencia dos produtos do XML
	 * 
	 * @param listaSeqXML
	 */
	public void setListaSeqXML(LinkedHashMap<Short, ProdSeqData> listaSeqXML)
	{
		// Stores the given map itself. A later getListaSeqXML returns this same map, or creates a
		// new one if null was passed.
		this.listaSeqXML = listaSeqXML;
	}
	
	
	/**
	 * Utilizado para guardar, em memória, a sequencia dos produtos do XML
	 */
	public LinkedHashMap<Short, ProdSeqData> getListaSeqXML()
	{		
		// The map is created on first read, so this getter never returns null and entries added
		// through it stay in this instance. LinkedHashMap keeps the products in insertion order.
		if(listaSeqXML==null)
		{
			listaSeqXML=new LinkedHashMap<Short , ProdSeqData>();
		}
		
		return listaSeqXML;
	}
	
	
}
