/*
 * Turns a sale coupon into an NFC-e emission through a socket responder. processar with the send
 * action fills a NotaNFCE from the coupon, the store and this object's settings, builds the access
 * key and its check digit, and sends the text produced by NFCeEnvio. The sent text and the reply
 * are each written to a file named after the access key, one in the generated directory and one in
 * the received directory. The reply's first field either selects an error or, when it is 0,
 * supplies the key, QR string, protocol and query URL copied into the RetornoAutorizador. setCupom
 * must be called before processar, because both the store lookup and the note fields read the
 * coupon.
 */
package br.com.brivavel.nfce.autorizador.modelo4;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.cupom.Cupom;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.nfce.NFCe_Acoes;
import br.com.brivavel.nfce.SistemaBussines;
import br.com.brivavel.nfce.autorizador.IAutorizador;
import br.com.brivavel.nfce.autorizador.RetornoAutorizador;
import br.com.brivavel.nfce.autorizador.modeloVmix.XMLVmix;
import br.com.brivavel.nfce.loja.LojaData;
import br.com.brivavel.nfce.loja.LojaUtil;
import br.com.brivavel.nfce.nota.NotaNFCE;
import br.com.brivavel.nfce.util.ChaveNFCE;
import br.com.brivavel.nfce.util.Util;

import java.io.IOException;


/**
 * Keeps the environment, output directories, socket address and ICMS rounding mode between calls,
 * so one instance can serve several coupons as long as setCupom is called before each processar.
 */
public class Modelo4 implements IAutorizador  {
	private Conexao con;
	private Cupom cupom;	
	/**
	 * Copied into every note and, through the note, passed to the socket as the environment
	 * argument.
	 */
	private byte tipoAmbiente				          = 0;
	private String diretorioArquivosGerados     	  = "";
	private String diretorioArquivosRecebidos    	  = "";
	/**
	 * Only the setters change the host and port; the constructors leave them at these values.
	 */
	private String hostSocketPaperless                = "203.0.113.10";
	/**
	 * Held as text and parsed to an int only when the socket connects.
	 */
	private String portaSocketPaperless               = "5540";
	/**
	 * Handed to NFCeEnvio, which uses it when totalling ICMS.
	 */
	private byte tipoArredondamentoVlrICMS            = 0;
			
	/**
	 * Same as passing true, so the settings are always loaded from the application parameters.
	 */
	public Modelo4(Conexao conexao){
		this(conexao,true);
	}
	
	/**
	 * With isWS false, the fields keep their initial values until the setters are called.
	 */
	public Modelo4(Conexao conexao,boolean isWS){
		con = conexao;		
		if(isWS){
			try{				
				this.tipoAmbiente				  = Byte.parseByte(Application.getInstance().getParametro("GERAL.TIPOAMBIENTE"));
				this.diretorioArquivosGerados     = Application.getInstance().getParametro("GERAL.PATHGUARDAARQUIVOSGERADOS");
				this.diretorioArquivosRecebidos   = Application.getInstance().getParametro("GERAL.PATHGUARDAARQUIVOSRECEBIDOS");	
				this.tipoArredondamentoVlrICMS    = Byte.parseByte(Application.getInstance().getParametro("GERAL.TIPOARREDONDAMENTOVLRICMS"));
			}catch (Exception e) {
				e.printStackTrace();
			}			
		}
	}
	
	public RetornoAutorizador processar(int acao){
		// With no store given, the store is loaded through the coupon's store id.
		return processar(acao,null);
	}
	
	public RetornoAutorizador processar(int acao,LojaData loja){
		RetornoAutorizador retorno = new RetornoAutorizador();		
		LojaData lojaData = loja;
		// A null store is looked up in the database by the coupon's store id; if no store is
		// found, the error is returned before any note is built.
		if(lojaData == null){
			lojaData = LojaUtil.carregaDadosLoja(con,cupom.getLoja().getIdLoja());
			if(lojaData==null){
				retorno.erros.gerarErro("Loja " + cupom.getLoja().getIdLoja() + " nï¿½o encontrada.");
				return retorno; 
			}			
		}		
		// The store is attached before the action is checked, so even an action that does nothing
		// returns it.
		retorno.setLojaData(lojaData);

		short serieNota = 0;
		NotaNFCE nota = new NotaNFCE(serieNota);	
		
		// Only the send action does any work; any other action falls to the default branch and
		// returns the result with just the store set.
		switch (acao){
			case NFCe_Acoes.NFCE_ENVIO:
				
				serieNota = 0;
				nota = new NotaNFCE(serieNota);
				nota.incluir();
				nota.data.setLoja(lojaData.getIdLoja());
				nota.data.setCupom(cupom.getCupom().getNumCupom());				
				nota.data.setDataMovimentacao(cupom.getCupom().getDataMovimentacao());
				nota.data.setTimeZone(lojaData.getTimeZone());
				nota.data.setPdv(cupom.getCupom().getPdv());
				nota.data.setTipoEmissao(cupom.getCupom().getTpEmissao());
				nota.data.setTipoAmbiente(tipoAmbiente);
				nota.data.setNaturezaOperacao("VENDA DE MERCADORIA");
				nota.data.setIndicadorPagamento(NotaNFCE.PAGAMENTO_A_VISTA);
				nota.data.setModeloDocumento(NotaNFCE.MODELO_DOCUMENTO_FISCAL_NFCE);
				nota.data.setTipoOperacao(NotaNFCE.TIPO_OPERACAO_SAIDA);
				nota.data.setDestinoOperacao(NotaNFCE.DESTINO_OPERACAO_INTERNA);
				nota.data.setTipoImpressaoDanfe(NotaNFCE.TIPO_IMPRESSAO_DANFE_NFCE);
				nota.data.setFinalidadeNFCe(NotaNFCE.FINALIDADE_NFCE_NORMAL);
				nota.data.setIsConsumidorFinal(true);
				nota.data.setIndicadorPresencaConsumidor(NotaNFCE.PRESENCA_CONSUMIDOR_OPERACAO_PRESENCIAL);
				nota.data.setIndicadorProcessoEmissao(NotaNFCE.PROCESSO_EMISSAO_APLICATIVO_CONTRIBUINTE);
				nota.data.setDescSituacao("N\u00c3\u0192O EMITIDA");				
				nota.data.setNumNota(cupom.getCupom().getNumNota());
				nota.data.setSerieNota(cupom.getCupom().getSerieNota());
				nota.data.setVersaoWS(SistemaBussines.VERSAO_APP);
				// This one timestamp feeds the access key and later becomes both the emission and
				// the authorization date in the result.
				nota.data.setDataEmissao(Funcoes.now());
				// If the note data already reports an error, it is copied to the result and
				// nothing is written or sent.
				if(nota.data.erros.getErro()){
					retorno.erros.setErro(nota.data.erros);
					return retorno; 
				}
								
				
				ChaveNFCE chave = new ChaveNFCE();					
				chave.setCodUf(lojaData.getCodUf());
				chave.setDataEmissao(nota.data.getDataEmissao());
				chave.setCnpj(lojaData.getCnpj());
				chave.setModelo(nota.data.getModeloDocumento());
				chave.setSerieNota(nota.data.getSerieNota());
				chave.setNumNota(nota.data.getNumNota());
				chave.setTipoEmissao(nota.data.getTipoEmissao());
				// The note number serves both as the note number and as the key's numeric code.
				chave.setCodNumericoNota(nota.data.getNumNota());
				
				String chaveAcessoNfce = chave.getChaveNfce();

				nota.data.setChaveNFCe(chaveAcessoNfce);
				// The check digit is computed from the finished key string, so every key field
				// must be set before getChaveNfce is called.
				nota.data.setDV_ChaveNFCe(ChaveNFCE.getDigitoVerificadorChaveNfce(chaveAcessoNfce));
			  
			  
			  if(nota.data.erros.getErro()){
				  retorno.erros.setErro(nota.data.erros);
				  return retorno;  
			  }

		
			  String txtEnvio = "";

			  // The builder is kept after the text is produced because its ICMS total and note
			  // total go into the result on success.
			  NFCeEnvio nfceEnvio = new NFCeEnvio(cupom,nota.data,lojaData, tipoArredondamentoVlrICMS);
			  txtEnvio = nfceEnvio.getString();
			  if(nfceEnvio.getErros().getErro()){
				  retorno.erros.setErro(nfceEnvio.getErros());
				  return retorno;  
			  }
			  
			  try {
				  // The text is written before any connection is made, so a write failure ends the
				  // call without sending anything.
				  Util.gerarArquivo(txtEnvio,diretorioArquivosGerados,nota.data.getChaveNFCe() + ".txt",true);				  
			  } catch (IOException e) {
				  e.printStackTrace();
				  retorno.erros.gerarErro("Erro ao gravar arquivo: " + nota.data.getChaveNFCe() + ".txt");
				  return retorno;
			  }	

			  nota.data.setDescSituacao("EMITIDA");
			  if(nota.data.erros.getErro()){
				  retorno.erros.gerarErro("Erro ao atualizar Status/Situaï¿½ï¿½o nota.");
				  return retorno;  
			  }				
			  
			  boolean retornouRespostaAutorizador = false;
			  String retornoAutorizador ="";
			  PaperlessSocket objSocket;
			  objSocket = new PaperlessSocket();
			  System.out.println(Funcoes.format(Funcoes.now(),"HH:mm:ss:SSSS") + "-inicio conecta PPL" );
			  // The port text is parsed here; a non-numeric port throws a NumberFormatException,
			  // which is not caught inside processar.
			  if(!objSocket.conectar(this.hostSocketPaperless, Integer.parseInt(this.portaSocketPaperless))){
				  retorno.erros.gerarErro("Falha ao estabelecer comunica\u00c3\u00a7\u00c3\u00a3o com Socket Paperless.");
				  objSocket.desconectar();
				  return retorno;  				  
			  }
			  System.out.println(Funcoes.format(Funcoes.now(),"HH:mm:ss:SSSS") + "-conexao PPL estabelecida" );
			  
			  System.out.println(Funcoes.format(Funcoes.now(),"HH:mm:ss:SSSS") + "-inicio envio PPL" );
			  // The store's CNPJ is sent as text, together with the coupon's PDV, the environment
			  // and the full send text.
			  retornoAutorizador = objSocket.gerarNFCe(nota.data.getTipoAmbiente(),String.valueOf(lojaData.getCnpj()),cupom.getCupom().getPdv(),txtEnvio);
			  
			  System.out.println(Funcoes.format(Funcoes.now(),"HH:mm:ss:SSSS") + "-fim envio PPL" );
			  if(retornoAutorizador==null){
				  retorno.erros.gerarErro("N\u00c3\u00a3o foi poss\u00c3\u00advel obter retorno do Socket Paperless.");
				  objSocket.desconectar();
				  return retorno;  				  
			  }
			  
			  System.out.println(Funcoes.format(Funcoes.now(),"HH:mm:ss:SSSS") + "-inicio desconecta conexao PPL" );
			  // The socket is closed before the reply is parsed, so each exit path after a
			  // successful connection leaves it disconnected.
			  objSocket.desconectar();
			  System.out.println(Funcoes.format(Funcoes.now(),"HH:mm:ss:SSSS") + "-fim desconecta conexao PPL" );
			  objSocket=null;
			  retornouRespostaAutorizador = true;	
			  
			  try {
				  // The reply goes to the received directory under the same file name as the sent
				  // text, so the two files of one note differ only by directory.
				  Util.gerarArquivo(retornoAutorizador,diretorioArquivosRecebidos,nota.data.getChaveNFCe() + ".txt",true);
			  } catch (IOException e) {
				  e.printStackTrace();
				  retorno.erros.gerarErro("Erro ao gravar arquivo: " + nota.data.getChaveNFCe() + ".txt");
				  return retorno;
			  }
			  
			  if(retornouRespostaAutorizador){				  
				  if(nota.data.erros.getErro()){
					  retorno.erros.gerarErro("Erro ao atualizar Status da nota.");					  
					  return retorno;  
				  }
				  // a resposta vem entre os delimitadores @**@ e *@@*, com campos separados por tabulação
				  String [] msgsRetorno = retornoAutorizador.split("[@][*][*][@]");
				  String msgRet ="";				  
				  // A reply without the opening delimiter, such as a plain error line, is the error.
				  if(msgsRetorno.length<2){
					  retorno.erros.gerarErro("Papperless: " + retornoAutorizador);
					  return retorno;
				  }
				  // For a reply "x@**@0\tOK\tKEY\tQR\t123\tURL*@@*", element 1 is
				  // "0\tOK\tKEY\tQR\t123\tURL*@@*", and removing the closing marker leaves six
				  // tab-separated fields.
				  msgRet = msgsRetorno[1];  
				  
				  if(msgRet.length()>0){							  			
					  msgRet = msgRet.replace("*@@*", "");
					  
					  String[] camposRetorno = msgRet.split("\t");  			

					  // Each of these known negative statuses has its own code and message in the
					  // result.
					  if(camposRetorno[0].equals("-1")){
						  retorno.erros.gerarErro(-1,"Papperless: Arquivo de Entrada Inv\u00c3\u00a1lido(-1)");							  
						  return retorno;  	
					  }else if(camposRetorno[0].equals("-3")){
						  retorno.erros.gerarErro(-3,"Papperless: Erro inesperado(-3)");						  
						  return retorno;  	
					  }else if(camposRetorno[0].equals("-4")){
						  retorno.erros.gerarErro(-4,"Papperless: CNPJ do emissor inv\u00c3\u00a1lido(-4)");							  
						  return retorno;  	
					  }else if(camposRetorno[0].equals("-8")){
						  retorno.erros.gerarErro(-8,"Papperless: Erro ao assinar o documento (Certificado ou senha inv\u00c3\u00a1lidos)(-8)");							  
						  return retorno;  	
					  }else if(camposRetorno[0].equals("-9")){
						  retorno.erros.gerarErro(-9,"Papperless: Erro de valida\u00c3\u00a7\u00c3\u00a3o SEFAZ(-9)");							  
						  return retorno;  	
					  }else if(camposRetorno[0].equals("-11")){
						  retorno.erros.gerarErro(-11,"Papperless: Timeout SEFAZ(-11)");							  
						  return retorno;  	
					  }else if(camposRetorno[0].equals("-13")){
						  retorno.erros.gerarErro(-13,"Papperless: Erro Schema(-13)");							  
						  return retorno;  	
					  }																					
					 
					  if(!camposRetorno[0].equals("0")){	
						  // Any nonzero status not listed above is reported with its numeric code
						  // (0 when it is not a number) and the responder's own message from field
						  // 1, or the whole reply when there is none.
						  retorno.erros.gerarErro(Funcoes.isInt(camposRetorno[0]) ? Integer.parseInt(camposRetorno[0].trim()) : 0,
								  camposRetorno.length>1 ? camposRetorno[1] : msgRet);							 
						  return retorno;
					  }
					
					
					  retorno.setNumNota(nota.data.getNumNota());
					  retorno.setSerieNota(nota.data.getSerieNota());
					  retorno.setDataEmissaoNota(nota.data.getDataEmissao());
					  retorno.setDataAutorizacaoNota(nota.data.getDataEmissao());
					  // Fields 2 to 5 hold the access key, QR string, protocol number and query
					  // URL, in that order.
					  retorno.setChaveAcessoNota(camposRetorno[2]);
					  retorno.setValorTotalICMS(nfceEnvio.getValorTotalIcms());
					  retorno.setValorTotalNota(nfceEnvio.getValorTotalNota());
					  retorno.setStringQRCode(camposRetorno[3]);
					  
					  long protocoloAutorizacao = 0;
					  // A blank protocol field leaves the protocol at 0.
					  if(!camposRetorno[4].trim().equals("")){
						  protocoloAutorizacao = Long.parseLong(camposRetorno[4]);
					  }
					  
					  // sem protocolo de autorização a nota fica em contingência
					  if(protocoloAutorizacao==0){
						  retorno.setTipoEmissao(NotaNFCE.TIPO_EMISSAO_CONTINGENCIA_OFFLINE); 
					  }else{
						  retorno.setTipoEmissao(NotaNFCE.TIPO_EMISSAO_NORMAL); 
					  }
					  retorno.setProtocoloAutorizacaoNota(protocoloAutorizacao);
					  retorno.setUrlConsultaSefaz(camposRetorno[5]); 					 				  	 				  		
				  }				  			
			  }else{
				  retorno.erros.gerarErro(99,"SEM RESPOSTA SEFAZ");
				  return retorno;
			  }
				break;
			default:
				// Other actions fall through to the final return unchanged.
				break;
		}
		// An empty payload after the opening marker also reaches this point, so the result carries
		// neither an error nor any note data.
		return retorno;
	}	
	
	/**
	 * Must be called before processar, which reads the coupon's store id, note number, series, PDV
	 * and dates.
	 */
	public void setCupom(Cupom cupom){
		this.cupom = cupom;
	}
	
	
	public String getHostSocketPaperless() {
		return hostSocketPaperless;
	}

	public void setHostSocketPaperless(String hostSocketPaperless) {
		this.hostSocketPaperless = hostSocketPaperless;
	}

	public String getPortaSocketPaperless() {
		return portaSocketPaperless;
	}

	public void setPortaSocketPaperless(String portaSocketPaperless) {
		this.portaSocketPaperless = portaSocketPaperless;
	}

	public void setTipoAmbiente(byte tipoAmbiente) {
		this.tipoAmbiente = tipoAmbiente;
	}

	public void setDiretorioArquivosGerados(String diretorioArquivosGerados) {
		this.diretorioArquivosGerados = diretorioArquivosGerados;
	}

	public void setDiretorioArquivosRecebidos(String diretorioArquivosRecebidos) {
		this.diretorioArquivosRecebidos = diretorioArquivosRecebidos;
	}

	public void setTipoArredondamentoVlrICMS(byte tipoArredondamentoVlrICMS) {
		this.tipoArredondamentoVlrICMS = tipoArredondamentoVlrICMS;
	}

	public void setXMLVmix(XMLVmix xmlVmix) {
		
	}
	
	public void setChaveAcesso(String chaveAcesso) {
		
	} 
}
