/*
 * Issues, cancels and queries NFC-e notes by routing an action code from processar to one of four
 * flows, each returning a RetornoAutorizador whose erros object carries any failure instead of an
 * exception. On a client, NFCE_ENVIO builds the XML through ModeloVmix, signs it, inserts the QR
 * code and sends it to a central web service; in JOB mode the other flows consult SEFAZ and then
 * authorize, cancel or inutilize the note held in the shared xmlVmix field. Most setters also
 * forward their value into the ModeloVmix built by the constructor, which does the XML and SEFAZ
 * work. Before the matching actions run, callers must set the certificate, cupom and, for the JOB
 * flows, the XMLVmix; on a client, inicializaWSCentral must also have run.
 */
package br.com.brivavel.nfce.autorizador.modelo31;

import br.com.maxicode.core.Conexao;
import br.com.brivavel.cupom.Cupom;
import br.com.brivavel.nfce.NFCe_Acoes;
import br.com.brivavel.nfce.autorizador.IAutorizador;
import br.com.brivavel.nfce.autorizador.RetornoAutorizador;
import br.com.brivavel.nfce.autorizador.modeloVmix.ModeloVmix;
import br.com.brivavel.nfce.autorizador.modeloVmix.NFCeFilesManager;
import br.com.brivavel.nfce.autorizador.modeloVmix.RetornoSEFAZ;
import br.com.brivavel.nfce.autorizador.modeloVmix.XMLVmix;
import br.com.brivavel.nfce.autorizador_vmix.processos.IAutorizacao;
import br.com.brivavel.nfce.autorizador_vmix.processos.ICancelamento;
import br.com.brivavel.nfce.autorizador_vmix.processos.IConsulta;
import br.com.brivavel.nfce.autorizador_vmix.processos.IInutilizacao;
import br.com.brivavel.nfce.certificado.Certificado;
import br.com.brivavel.nfce.certificado.xml.assinaturadigital.AssinarXMLsCertfificadoA1;
import br.com.brivavel.nfce.loja.LojaData;
import br.com.brivavel.nfce.nota.NotaNFCE;
import br.com.brivavel.nfce.util.XMLUtil;

import java.io.IOException;

import javax.xml.bind.JAXBException;

import org.apache.http.HttpResponse;

/**
 * Fields are configuration and handlers; only the xmlVmix handed in through setXMLVmix is altered
 * by the flows, which change its file name, note XML and consultation XML.
 */
public class Modelo31 implements IAutorizador {
	private Conexao con;
	private Cupom cupom;
	private Certificado certificado = null;
	/**
	 * Created once in the constructor and never replaced, so every forwarding setter writes into
	 * this same instance.
	 */
	private ModeloVmix modeloVmix = null;
	/**
	 * Stays null until inicializaWSCentral runs, and that method creates it only when isJOB is
	 * false.
	 */
	private WSCentral wsCentral = null;
	/**
	 * Used as is by the WS send, cancel and consultation flows; none of them builds it.
	 */
	private XMLVmix xmlVmix  = null;
	/**
	 * Forwarded to modeloVmix and passed to the WSCentral constructor, so it must be set before
	 * inicializaWSCentral.
	 */
	private byte tipoAmbiente = 0;
	private byte tipoArredondamentoVlrICMS = 0;
	private String idToken = "";
	private String token = "";
	private String urlQRCode = "";
	private String versaoQRCode = "";
	private String urlConsultaSEFAZ = "";
	private String urlWSCentral = "";
	private String timeZoneCentral = "";
	private int timeOutComWSCentral = 10000;// tempo em milisegundos (10 seg)
	/**
	 * True allows cancellation and consultation and stops a central from being created; false does
	 * the reverse.
	 */
	private boolean isJOB = false;
	private boolean enviaNFeZip = false;//Envia a NFCe ZIPADA no Autorizador
	private boolean enviaCentralZip = false;//Envia a NFCe ZIPADA na Central
	private boolean usaDescReduzida = false;
	/**
	 * Only stored and forwarded to modeloVmix; this class never reads it otherwise.
	 */
	private long valInfDigito = 0;
	private byte usaCodRapido = 0;
	
	/**
	 * The four handlers are not used here directly, only passed into the matching ModeloVmix call.
	 */
	private IAutorizacao iAutorizacao = null;
	private IConsulta iConsulta = null;
	private ICancelamento iCancelamento = null;
	private IInutilizacao iInutilizacao = null;
	/**
	 * Pushed into modeloVmix right before XML generation in nfceEnvio_ToAut.
	 */
	private String chaveAcesso = null;
	
	
	/**
	 * Client mode: isJOB is false, so cancellation and consultation return errors -133 and -213.
	 */
	public Modelo31(Conexao con){
		this(con, false);
	}
	
	/**
	 * ModeloVmix gets the flag only here; a later setJOB changes this object alone.
	 */
	public Modelo31(Conexao con,boolean isJOB){
		this.setCon(con);
		this.isJOB=isJOB;
		this.modeloVmix = new ModeloVmix(con,isJOB);
	}
	
	public RetornoAutorizador processar(int acao)
	{
		return processar(acao,null);
	}
	
	/**
	 * The one-argument overload passes a null loja, so flows that need it stop with -102, -152 or
	 * -202, while nfceEnvio_ToSefaz never reads loja.
	 */
	public RetornoAutorizador processar(int acao,LojaData loja)
	{
		RetornoAutorizador retorno = null;

		switch(acao)
		{
			case NFCe_Acoes.NFCE_ENVIO:
				retorno = nfceEnvio_ToAut(acao,loja);
			break;
			// Both WS send codes share one path; acao is not used to tell them apart.
			case NFCe_Acoes.WS_NFCE_ENVIO_CONT:
			case NFCe_Acoes.WS_NFCE_ENVIO:
				retorno = nfceEnvio_ToSefaz(acao,loja);
			break;
			case NFCe_Acoes.NFCE_CANCINU:
				retorno = nfceCancInu(acao,loja);
			break;
			case NFCe_Acoes.NFCE_CONSULTA:
				retorno = nfceConsulta(acao,loja);
			break;
			default:
				retorno = new RetornoAutorizador();
				// Any other code gives error -7 with no work done.
				retorno.erros.gerarErro(-7, "ACAO INVALIDA");
		}
		
		return retorno;
	}

	
	/**
	 * Steps: generate, sign, read digest, name the file, insert the QR code, save if offline, send
	 * to the central only for normal emission, then let ModeloVmix interpret the result and add
	 * the local data.
	 */
	private RetornoAutorizador nfceEnvio_ToAut(int acao,LojaData loja){//Gera o XML - FORMATA QRCode - Assina o XML (so a tag infNFe) - Grava o XML no HD
		RetornoAutorizador retorno = new RetornoAutorizador();
		XMLVmix xmlVmix = null;
		NotaNFCE nota = null;
		RetornoSEFAZ retornoSefaz = null;
		String notaXML = "";
		String digValue = "";
		String qrCode = "";
		
		/**************************************************************
		 * Validacoes parametros
		 **************************************************************/
		if(loja == null)
		{
			retorno.erros.gerarErro(-102, "Dados Loja nao carregados.");
			return retorno;
		}
		/**************************************************************
		 * Gera o objeto XMLVmix
		 **************************************************************/
		modeloVmix.setChaveAcesso(this.chaveAcesso);
		// The key from setChaveAcesso is handed to modeloVmix just before generation, so it must
		// be set before processar.
		xmlVmix = modeloVmix.gerarXML_Autorizacao(loja);
		// Generation errors are copied as they are, so the caller sees ModeloVmix's own codes.
		if(xmlVmix.erros.getErro())
		{
			retorno.erros.setErro(xmlVmix.erros);
			return retorno;
		}
		nota = xmlVmix.getNota();

		/**************************************************************
		 * Assina o XML
		 **************************************************************/
		try {
			notaXML = xmlVmix.getNotaXML();
			notaXML = AssinarXMLsCertfificadoA1.assinaEnviNFe(notaXML, this.certificado, retorno.erros);//assina a tag <infNFe> em XML do tipo EnviNFe

			// Signing reports failure through retorno.erros rather than by throwing, so this check
			// is what stops the flow before the digest is read.
			if(retorno.erros.getErro())
				return retorno;
			
			/**************************************************************
			 * Obtem o Digest Value
			 **************************************************************/			
			digValue = XMLUtil.getDigValueFromStrXML(notaXML);
			// The digest is kept here and later copied into retornoSefaz and into retorno as the
			// signature.
			xmlVmix.setDigValue(digValue);
			// For a 44-digit key K the name is "NFe" + K + "-nfe.xml"; it is reused for the
			// contingency file and returned through setFileNameXML.
			xmlVmix.setFileNameNotaXML("NFe"+nota.data.getChaveNFCe()+"-nfe.xml");
			
			/**************************************************************
			 * Coloca o QRCode no XML
			 **************************************************************/
			// The QR code needs the digest value, which exists only after signing, so this
			// replacement must come after assinaEnviNFe. It edits the XML held by xmlVmix, not the
			// signed string kept in notaXML.
			qrCode = ModeloVmix.colocaQRCode(xmlVmix, cupom, loja.getCnpj(), this.idToken, this.token, this.urlQRCode, this.versaoQRCode);

			/**************************************************************
			 * Gravar XML em CONTINGENCIA
			 **************************************************************/
			if(this.cupom.getCupom().getTpEmissao()==NotaNFCE.TIPO_EMISSAO_CONTINGENCIA_OFFLINE)
			{
				//Grava o XML pois eh uma nota em contingencia
				try {
					// Only offline-contingency notes are written here, since they skip the
					// central; what is saved is the XML held by xmlVmix.
					NFCeFilesManager.gravarArquivo(NFCeFilesManager.FILE_TIPO_SENT,nota.data.getDataMovimentacao(),xmlVmix.getFileNameNotaXML(),xmlVmix.getNotaXML(),nota.data.getLoja(),nota.data.getTipoEmissao(),nota.data.getPdv());
				} catch (IOException e) {
					e.printStackTrace();
					retorno.erros.gerarErro(-103, "Ocorreu um erro na geracao XML");
					return retorno;
				}
			}
		} catch (JAXBException e1) {
			// Every failure in the block, whatever its type, becomes -103 with the same text, so
			// callers cannot tell them apart by code.
			e1.printStackTrace();
			retorno.erros.gerarErro(-103, "Ocorreu um erro na geracao XML");
			return retorno;
		} catch (IOException e) {
			e.printStackTrace();
			retorno.erros.gerarErro(-103, "Ocorreu um erro na geracao XML");
			return retorno;
		} 
		catch (Exception e) {
			e.printStackTrace();
			retorno.erros.gerarErro(-103, "Ocorreu um erro na geracao XML");
			return retorno;
		}
		
		/**************************************************************
		 * Enviar XML Central
		 **************************************************************/
		switch(nota.data.getTipoEmissao())
		{
			// On a central failure the access key is still set, so the caller knows which note
			// failed.
			case NotaNFCE.TIPO_EMISSAO_NORMAL:
				retornoSefaz = enviaXMLCentral(acao,xmlVmix);
				if(retornoSefaz.erros.getErro())
				{
					retorno.setChaveAcessoNota(nota.data.getChaveNFCe());
					retorno.erros.setErro(retornoSefaz.erros);
					return retorno;
				}

			break;
			// No network call: an empty RetornoSEFAZ lets offline notes go through the same
			// handling below as online ones.
			case NotaNFCE.TIPO_EMISSAO_CONTINGENCIA_OFFLINE: 
				retornoSefaz = new RetornoSEFAZ();
			break;
		}
		/**************************************************************
		 * Trata o Retorno (Online e Em Contingencia Offline)
		 **************************************************************/
		//Armazena as informacoes (DigValue, Total da NFe, TotalICMS, Token ... etc) no RetornoSEFAZ
		retornoSefaz.setDigValue(digValue);
		retornoSefaz.setVlrTotalICMS(xmlVmix.getVlrTotalICMS());
		retornoSefaz.setVlrTotalNota(xmlVmix.getVlrTotalNota());
		retornoSefaz.setIdToken(this.idToken);
		retornoSefaz.setToken(this.token);
		retornoSefaz.setNota(nota);
		retornoSefaz.setUrlConsultaSEFAZ(this.urlConsultaSEFAZ);
		retornoSefaz.setUrlQRCode(this.urlQRCode);
		retornoSefaz.setVersaoQRCode(this.versaoQRCode);
		//Altera o tipo de operacao para ENVIO NOTA
		retornoSefaz.setTpOperacao(NotaNFCE.OPERACAO_AUTORIZACAO);
		
		// retorno is replaced here, so anything set on the earlier object is lost; the data below
		// is added to the new one.
		retorno = modeloVmix.trataRetornoSEFAZ_Autorizacao(retornoSefaz);

		//Armazena as informacoes (DadosLoja, arquivo XML, assinatura, QRCode) no RetornoAutorizador
		retorno.setLojaData(loja);
		retorno.setFileNameXML(xmlVmix.getFileNameNotaXML());
		retorno.setAssinaturaXML(digValue);
		retorno.setStringQRCode(qrCode);
		retorno.setRetornoSefaz(retornoSefaz);
		
		return retorno;
	}
	
	/**
	 * Works only on the xmlVmix from setXMLVmix; acao and loja are not read.
	 */
	private RetornoAutorizador nfceEnvio_ToSefaz(int acao,LojaData loja){//Consulta NFe - Trata Cosulta - Envia ao Autorizador - Grava Retorno
		RetornoAutorizador retorno = new RetornoAutorizador();
		XMLVmix xmlVmix = null;
		RetornoSEFAZ retornoSefaz = null;

		//Coloca o objeto XMLVmix na variavel xmlVmix
		xmlVmix = this.xmlVmix;
		
		/**************************************************************
		 * Consulta a NFe (se solicitado pelo xmlVmix)
		 **************************************************************/
		if(xmlVmix.getConsultarNota()==1)//Consulta a nota na SEFAZ
		{
			// consultarNota with gravaXml true may change the file name, so it is saved and
			// restored to keep the original name for the send below.
			String fileNameNotaXML = xmlVmix.getFileNameNotaXML();
			retornoSefaz = consultarNota(xmlVmix,true);
			xmlVmix.setFileNameNotaXML(fileNameNotaXML);
			if(retornoSefaz.erros.getErro())
			{
				retorno.setChaveAcessoNota(xmlVmix.getNota().data.getChaveNFCe());
				retorno.erros.setErro(retornoSefaz.erros);
				return retorno;
			}

			retornoSefaz.setNota(xmlVmix.getNota());
			RetornoAutorizador retCons = modeloVmix.trataRetornoSEFAZ_Consulta(retornoSefaz);
			if(retCons.erros.getErro())
			{
				retorno.setChaveAcessoNota(xmlVmix.getNota().data.getChaveNFCe());
				retorno.erros.setErro(retCons.erros);
				return retorno;
			}

			// 100 and 150 end the flow with the response saved and no new send; 217 goes on to
			// send; any other code over 100 becomes an error with that code, for example 110 gives
			// error 110 "Ret Cons: 110-" plus the description, and 100 or less gives -11.
			switch(retCons.getCodStatusNota())
			{
				case 100:
				case 150:
					try {
						retornoSefaz.setFileNameArqRetorno("NFe"+xmlVmix.getNota().data.getChaveNFCe()+"-nfe-ret.xml");
						// The raw consultation response is saved as "NFe" + key + "-nfe-ret.xml"
						// under FILE_TIPO_RESP.
						NFCeFilesManager.gravarArquivo(NFCeFilesManager.FILE_TIPO_RESP,xmlVmix.getNota().data.getDataMovimentacao(),retornoSefaz.getFileNameArqRetorno(),retornoSefaz.getRetornoSefaz(),xmlVmix.getNota().data.getLoja(),xmlVmix.getNota().data.getSerieNota());
					} catch (IOException e) {
						e.printStackTrace();
						retorno.setChaveAcessoNota(xmlVmix.getNota().data.getChaveNFCe());
						retorno.erros.gerarErro(-11, "Erro ao gravar arquivo de retorno");
						return retorno;
					} 
					catch (Exception e) {
						e.printStackTrace();
						retorno.setChaveAcessoNota(xmlVmix.getNota().data.getChaveNFCe());
						retorno.erros.gerarErro(-11, "Erro ao gravar arquivo de retorno");
						return retorno;
					}
					
					retornoSefaz.setTpOperacao(NotaNFCE.OPERACAO_AUTORIZACAO);
					retorno.setRetornoSefaz(retornoSefaz);
					return retorno;
				case 217:
				break;
				default:
					if(retCons.getCodStatusNota()>100)
						retorno.erros.gerarErro(retCons.getCodStatusNota(), "Ret Cons: "+retCons.getCodStatusNota()+"-"+retCons.getDescStatusNota());
					else
						retorno.erros.gerarErro(-11, "Consulta Invalida");
					return retorno;
			}

		}
		
		/**************************************************************
		 * Enviar e Tratar Retorno o XML ao Autorizador
		 **************************************************************/
		retornoSefaz = modeloVmix.autorizarNFCe(xmlVmix,this.iAutorizacao);
		if(retornoSefaz.erros.getErro())
		{
			retorno.setChaveAcessoNota(xmlVmix.getNota().data.getChaveNFCe());
			retorno.erros.setErro(retornoSefaz.erros);
			return retorno;
		}
		
		retornoSefaz.setTpOperacao(NotaNFCE.OPERACAO_AUTORIZACAO);
		retorno.setRetornoSefaz(retornoSefaz);
				
		return retorno;
	}
	
	/**
	 * JOB-only: consults SEFAZ first, cancels a note found with status 100 or 150, and otherwise
	 * inutilizes it unless a cancellation event was already seen.
	 */
	private RetornoAutorizador nfceCancInu(int acao,LojaData loja){//Consulta NFe - Trata Retorno - Gera XML Cancelamento/Inut - Envia ao Autorizador - Trata Retorno
		RetornoAutorizador retorno = new RetornoAutorizador();
		XMLVmix xmlVmix = null;
		RetornoSEFAZ retornoSefaz = null;
		
		/**************************************************************
		 * Validacoes parametros
		 **************************************************************/
		if(!this.isJOB)
		{
			retorno.erros.gerarErro(-133, "Acao invalida para Client.");
			return retorno;
		}
		
		if(loja == null)
		{
			retorno.erros.gerarErro(-152, "Dados Loja nao carregados.");
			return retorno;
		}

		//Coloca o objeto XMLVmix com a chave de acesso na variavel xmlVmix
		xmlVmix = this.xmlVmix;
		
		/**************************************************************
		 * Consulta a NFe 
		 **************************************************************/
		retornoSefaz = consultarNota(xmlVmix);
		if(retornoSefaz.erros.getErro())
		{
			retorno.setChaveAcessoNota(xmlVmix.getNota().data.getChaveNFCe());
			retorno.erros.setErro(retornoSefaz.erros);
			return retorno;
		}
		
		retornoSefaz.setNota(xmlVmix.getNota());
		RetornoAutorizador retCons = modeloVmix.trataRetornoSEFAZ_Consulta(retornoSefaz);
		
		// Unlike the other error returns here, this one does not set the access key.
		if(retCons.erros.getErro())
		{
			retorno.erros.setErro(retCons.erros);
			return retorno;
		}
		
		switch(retCons.getCodStatusNota())
		{
			case 100:
			case 150:

				/* **************************************************************
				 * CANCELA A NFe
				 ************************************************************* */
				XMLVmix xmlEventCanc = modeloVmix.gerarXML_Cancelamento(xmlVmix.getNota().data.getChaveNFCe(),retCons.getProtocoloAutorizacaoNota(),xmlVmix.getXJust(),loja);
				if(xmlEventCanc.erros.getErro())
				{
					retorno.erros.setErro(xmlEventCanc.erros);
					return retorno;
				}
				
				// The event XML overwrites the note XML in the shared object, which then no longer
				// holds the note itself.
				xmlVmix.setNotaXML(xmlEventCanc.getNotaXML());
				
				retornoSefaz = modeloVmix.cancelarNFCe(xmlVmix,xmlVmix.getNotaXML(),this.iCancelamento);

				if(retornoSefaz.erros.getErro())
				{
					retorno.setChaveAcessoNota(xmlVmix.getNota().data.getChaveNFCe());
					retorno.erros.setErro(retornoSefaz.erros);
					return retorno;
				}

				retornoSefaz.setNota(xmlVmix.getNota());
				retornoSefaz.setTpOperacao(NotaNFCE.OPERACAO_CANCELAMENTO);
				retorno.setRetornoSefaz(retornoSefaz);
				break;
				
			default:
				// An earlier cancellation event blocks both a new cancellation and inutilization.
				switch(retCons.getTpEvento())
				{
					case 110111://Evento de cancelamento
					// Status 135 gives -998; any other status with this event gives -997.
					if(retCons.getCodStatusNota()==135)
						retorno.erros.gerarErro(-998, "Evento de cancelamento ja registrado e vinculado a NFe");
					else
						retorno.erros.gerarErro(-997, "Ja houve uma tentativa de cancelamento da NFe");
					return retorno;
					
					default:
						/* **************************************************************
						 * INUTILIZA A NFe
						 **************************************************************/
						XMLVmix xmlInut = modeloVmix.gerarXML_Inutilizacao(xmlVmix.getNota().data.getChaveNFCe(),xmlVmix.getXJust());
						
						if(xmlInut.erros.getErro())
						{
							retorno.erros.setErro(xmlInut.erros);
							return retorno;
						}

						// As with cancellation, the shared object's note XML is replaced by the
						// request.
						xmlVmix.setNotaXML(xmlInut.getNotaXML());
						
						retornoSefaz = modeloVmix.inutilizarNFCe(xmlVmix,xmlVmix.getNotaXML(),this.iInutilizacao);

						if(retornoSefaz.erros.getErro())
						{
							retorno.setChaveAcessoNota(xmlVmix.getNota().data.getChaveNFCe());
							retorno.erros.setErro(retornoSefaz.erros);
							return retorno;
						}
						
						retornoSefaz.setNota(xmlVmix.getNota());
						retornoSefaz.setTpOperacao(NotaNFCE.OPERACAO_INUTILIZACAO);
						retorno.setRetornoSefaz(retornoSefaz);
				}
		}
		

		return retorno;
	}
	

	/**
	 * JOB-only: returns the raw consultation in retornoSefaz, tagged as a consultation, without
	 * interpreting the status.
	 */
	private RetornoAutorizador nfceConsulta(int acao,LojaData loja){//Consulta NFCe
		RetornoAutorizador retorno = new RetornoAutorizador();
		XMLVmix xmlVmix = null;
		RetornoSEFAZ retornoSefaz = null;
		
		/**************************************************************
		 * Validacoes parametros
		 **************************************************************/
		if(!this.isJOB)
		{
			retorno.erros.gerarErro(-213, "Acao invalida para Client.");
			return retorno;
		}
		
		if(loja == null)
		{
			retorno.erros.gerarErro(-202, "Dados Loja nao carregados.");
			return retorno;
		}

		//Coloca o objeto XMLVmix com a chave de acesso na variavel xmlVmix
		xmlVmix = this.xmlVmix;
		

		/**************************************************************
		 * Consulta a NFe 
		 **************************************************************/
		retornoSefaz = consultarNota(xmlVmix);

		if(retornoSefaz.erros.getErro())
		{
			retorno.setChaveAcessoNota(xmlVmix.getNota().data.getChaveNFCe());
			retorno.erros.setErro(retornoSefaz.erros);
			return retorno;
		}
		
		retornoSefaz.setNota(xmlVmix.getNota());
		retornoSefaz.setTpOperacao(NotaNFCE.OPERACAO_CONSULTA);
		retorno.setRetornoSefaz(retornoSefaz);

		return retorno;
	}
	
	
	private RetornoSEFAZ consultarNota(XMLVmix xmlVmix)
	{
		return consultarNota(xmlVmix,false);
	}
	
	/**
	 * Builds the consultation XML from the note's key, stores it on xmlVmix and sends that stored
	 * copy; only nfceEnvio_ToSefaz passes gravaXml true.
	 */
	private RetornoSEFAZ consultarNota(XMLVmix xmlVmix,boolean gravaXml)
	{
		RetornoSEFAZ retorno = new RetornoSEFAZ();
		XMLVmix xmlCons = modeloVmix.gerarXML_Consulta(xmlVmix.getNota().data.getChaveNFCe());
		
		if(xmlCons.erros.getErro())
		{
			retorno.erros.setErro(xmlCons.erros);
			return retorno;
		}
		
		xmlVmix.setNotaXMLConsulta(xmlCons.getNotaXML());
		retorno = modeloVmix.consultarNFCe(xmlVmix,xmlVmix.getNotaXMLConsulta(),this.iConsulta,gravaXml);
		
		return retorno;
	}
	
	/**
	 * Sends the prepared message plus the note XML to the central and turns the HTTP response into
	 * a RetornoSEFAZ through ModeloVmix.trataResponseWS.
	 */
	private RetornoSEFAZ enviaXMLCentral(int acao,XMLVmix xml)
	{
		RetornoSEFAZ retorno = new RetornoSEFAZ();
		retorno.erros.inicializar();
		HttpResponse response;
		String msg = xml.getStrWS_Autorizacao();
		// The marker is appended with no separator: a message "abc" becomes "abcX|EndOfFile".
		msg += "X|EndOfFile";
		
		// A central that was not initialized (or never created) gives error -11 instead of a request.
		if(this.wsCentral == null || !this.wsCentral.isInicializado())
		{
			retorno.erros.gerarErro(-11, "Erro no processo de autorizacao via WS Central. (Objeto WSCentral nao inicializado)");
			return retorno;
		}
		
		// enviaCentralZip picks the GZip call; both get the same message and note XML.
		if(this.enviaCentralZip)
			response = this.wsCentral.autorizaXMLNotaCentral_GZip(msg,xml.getNotaXML());	
		else
			response = this.wsCentral.autorizaXMLNotaCentral(msg,xml.getNotaXML());

		// Errors are read from the shared wsCentral.erros after the call, not from the response.
		if(this.wsCentral.erros.getErro())
		{
			retorno.erros.setErro(this.wsCentral.erros);
			return retorno;
		}

		retorno = ModeloVmix.trataResponseWS(acao,response);
		
		return retorno;
	}

	/**
	 * Reads URL, timeout and environment at call time, so their setters must come first; in JOB
	 * mode nothing is created and normal emission returns -11.
	 */
	public void inicializaWSCentral()
	{
		if(!isJOB)
		{
			this.wsCentral = new WSCentral(this.urlWSCentral,this.timeOutComWSCentral,this.tipoAmbiente);
			this.wsCentral.inicializar();
		}
	}
	

	/**
	 * Also read here directly: its emission type decides whether the XML is saved, and it goes
	 * into the QR code.
	 */
	public void setCupom(Cupom cupom) {
		this.cupom = cupom;
		this.modeloVmix.setCupom(this.cupom);
	}

	public void setTipoAmbiente(byte tipoAmbiente) {
		this.tipoAmbiente = tipoAmbiente;
		this.modeloVmix.setTipoAmbiente(this.tipoAmbiente);
	}

	public void setTipoArredondamentoVlrICMS(byte tipoArredondamentoVlrICMS) {
		this.tipoArredondamentoVlrICMS = tipoArredondamentoVlrICMS;
		this.modeloVmix.setTipoArredondamentoVlrICMS(this.tipoArredondamentoVlrICMS);
	}

	/**
	 * Used by the signing step in nfceEnvio_ToAut as well as by modeloVmix.
	 */
	public void setCertificado(Certificado certificado) {
		this.certificado = certificado;
		this.modeloVmix.setCertificado(this.certificado);
	}

	/**
	 * Does not reach modeloVmix, which keeps the flag given to the constructor.
	 */
	public void setJOB(boolean isJOB) {
		this.isJOB = isJOB;
	}
	
	public boolean isJOB() {
		return this.isJOB;
	}

	/**
	 * idToken and token stay here; they go into the QR code and into retornoSefaz.
	 */
	public void setIdToken(String idToken) {
		this.idToken = idToken;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
	public void setUrlConsultaSEFAZ(String urlConsultaSEFAZ) {
		this.urlConsultaSEFAZ = urlConsultaSEFAZ;
	}
	
	public String getUrlConsultaSEFAZ() {
		return this.urlConsultaSEFAZ;
	}

	public void setUrlQRCode(String urlQRCode) {
		this.urlQRCode = urlQRCode;
	}
	
	public String getUrlQRCode() {
		return this.urlQRCode;
	}
	
	public void setVersaoQRCode(String versaoQRCode) {
		this.versaoQRCode = versaoQRCode;
	}
	
	public String getVersaoQRCode() {
		return this.versaoQRCode;
	}

	/**
	 * @param timeOutComunicacaoWSCentral the timeOutComunicacaoWSCentral to set (time em milisegundos)
	 */
	public void setTimeOutComunicacaoWSCentral(int timeOutComunicacaoWSCentral) {
		// Affects only a central created afterwards by inicializaWSCentral; an existing one keeps
		// its timeout.
		this.timeOutComWSCentral = timeOutComunicacaoWSCentral;
	}
	
	/**
	 * 
	 * @return timeout in milliseconds
	 */
	public int getTimeOutComunicacaoWSCentral() {
		return this.timeOutComWSCentral;
	}
	

	public void setUrlWSCentral(String urlWSCentral) {
		// Like the timeout, read only when inicializaWSCentral builds the central.
		this.urlWSCentral = urlWSCentral;
	}
	

	public String getUrlWSCentral() {
		return this.urlWSCentral;
	}
	

	/**
	 * @param xmlVmix the xmlVmix to set
	 */
	public void setXMLVmix(XMLVmix xmlVmix) {
		// Required before the WS send, cancellation and consultation actions, which change this
		// object in place.
		this.xmlVmix = xmlVmix;
	}
	
	public XMLVmix getXmlVmix()
	{
		return this.xmlVmix;
	}
	

	public void setCon(Conexao con) {
		this.con = con;
	}
	


	public Conexao getCon() {
		return con;
	}

	public void setIAutorizacao(IAutorizacao iAutorizacao) {
		this.iAutorizacao = iAutorizacao;
	}

	public IAutorizacao getIAutorizacao() {
		return iAutorizacao;
	}

	public void setTimeZoneCentral(String timeZoneCentral) {
		this.timeZoneCentral = timeZoneCentral;
		// Stored here and forwarded; this class reads the value only through its getter.
		this.modeloVmix.setTimeZoneCentral(this.timeZoneCentral);
	}

	public String getTimeZoneCentral() {
		return timeZoneCentral;
	}

	public void setIConsulta(IConsulta iConsulta) {
		this.iConsulta = iConsulta;
	}

	public IConsulta getIConsulta() {
		return iConsulta;
	}

	public void setICancelamento(ICancelamento iCancelamento) {
		this.iCancelamento = iCancelamento;
	}

	public ICancelamento getICancelamento() {
		return iCancelamento;
	}

	public void setIInutilizacao(IInutilizacao iInutilizacao) {
		this.iInutilizacao = iInutilizacao;
	}

	public IInutilizacao getIInutilizacao() {
		return iInutilizacao;
	}

	public void setEnviaNFeZip(boolean enviaNFeZip) {
		this.enviaNFeZip = enviaNFeZip;
		// Controls compression toward the authorizer through modeloVmix; compression to the
		// central is set apart with setEnviaCentralZip.
		this.modeloVmix.setEnviaNFeZip(this.enviaNFeZip);
	}

	public boolean isEnviaNFeZip() {
		return enviaNFeZip;
	}
	
	/**
	 * Runs trataRetornoSEFAZ_Consulta on a fixed response string, with ModeloVmix built on a null
	 * connection, and repeats the status switch of nfceEnvio_ToSefaz without saving files or
	 * sending anything.
	 */
	public static void main(String args[])
	{
		RetornoAutorizador retorno = new RetornoAutorizador();
		RetornoSEFAZ retornoSefaz = new RetornoSEFAZ();
		NotaNFCE xml = new NotaNFCE((short)0);
		ModeloVmix modeloVmix = new ModeloVmix(null);

		//********** consulta por central *************************************************** 
		xml.data.setChaveNFCe("12345678912345678912345678912345678901234567");
		retornoSefaz.setNota(xml);
		// The outer cStat is 100 and the inner protNFe cStat is 150; both fall in the same branch
		// of the switch below.
		String strXml = "<retConsSitNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"3.10\"><tpAmb>1</tpAmb><verAplic>SVRS201411131521</verAplic><cStat>100</cStat><xMotivo>Autorizado o uso da NF-e</xMotivo><cUF>12</cUF><dhRecbto>2014-12-29T17:54:37-02:00</dhRecbto><chNFe>12141284308980001660650050000010189261512221</chNFe><protNFe versao=\"3.10\"><infProt Id=\"ID312140005096203\"><tpAmb>1</tpAmb><verAplic>SVRS201411131054</verAplic><chNFe>12141284308980001660650050000010189261512221</chNFe><dhRecbto>2014-12-26T15:25:06-05:00</dhRecbto><nProt>312140005096203</nProt><digVal>f869ZjfMums/RKh9f1uVKjITE8I=</digVal><cStat>150</cStat><xMotivo>Autorizado o uso da NF-e, autorizacao fora de prazo</xMotivo></infProt></protNFe></retConsSitNFe>";

		retornoSefaz.setRetornoSefaz(strXml);
		System.out.println("Trata retCons");
		RetornoAutorizador retCons = modeloVmix.trataRetornoSEFAZ_Consulta(retornoSefaz);
		if(retCons.erros.getErro())
		{
			retorno.erros.setErro(retCons.erros);
			return;
		}
		
		// The outcome stays in the local retorno and is never printed, so only the console labels
		// show progress.
		switch(retCons.getCodStatusNota())
		{
			case 100:
			case 150:
				try {
					retornoSefaz.setFileNameArqRetorno("NFe"+xml.data.getChaveNFCe()+"-nfe-ret.xml");
				} 
				catch (Exception e) {
					e.printStackTrace();
					retorno.erros.gerarErro(-11, "Erro ao gravar arquivo de retorno");
					return;
				}
				
				retornoSefaz.setTpOperacao(NotaNFCE.OPERACAO_AUTORIZACAO);
				retorno.setRetornoSefaz(retornoSefaz);
				break;
			case 217:
				System.out.println("asdasd");
				return;
			default:
				retorno.erros.gerarErro(-11, "Consulta Invalida");
				return;
		}		
		return;
	}

	public void setChaveAcesso(String chaveNota) {
		// Read only at the start of nfceEnvio_ToAut, so it must be set before each NFCE_ENVIO it
		// applies to.
		this.chaveAcesso = chaveNota;
	}
	
	public String getChaveAcesso() {
		return this.chaveAcesso;
	}

	/**
	 * @param enviaWSCentralZip the enviaWSCentralZip to set
	 */
	public void setEnviaCentralZip(boolean enviaWSCentralZip) {
		// Read only in enviaXMLCentral and not forwarded to modeloVmix.
		this.enviaCentralZip = enviaWSCentralZip;
	}

	/**
	 * @return the enviaWSCentralZip
	 */
	public boolean isEnviaCentralZip() {
		return enviaCentralZip;
	}

	/**
	 * @param usaDescReduzida the usaDescReduzida to set
	 */
	public void setUsaDescReduzida(boolean usaDescReduzida) {
		this.usaDescReduzida = usaDescReduzida;
		// Stored and forwarded; this class never reads it otherwise.
		this.modeloVmix.setUsaDescReduzida(this.usaDescReduzida);
	}

	/**
	 * @return the usaDescReduzida
	 */
	public boolean isUsaDescReduzida() {
		return usaDescReduzida;
	}

	/**
	 * @param valInfDigito the valInfDigito to set
	 */
	public void setValInfDigito(long valInfDigito) {
		this.valInfDigito = valInfDigito;
		this.modeloVmix.setValInfDigito(this.valInfDigito);
		
	}

	/**
	 * @return the valInfDigito
	 */
	public long getValInfDigito() {
		return valInfDigito;
	}

	/**
	 * @param usaCodRapido the usaCodRapido to set
	 */
	public void setUsaCodRapido(byte usaCodRapido) {
		this.usaCodRapido = usaCodRapido;
		// Stored and forwarded to modeloVmix only.
		this.modeloVmix.setUsaCodRapido(this.usaCodRapido);
	}

	/**
	 * @return the usaCodRapido
	 */
	public byte getUsaCodRapido() {
		return usaCodRapido;
	}

}
