/*
 * Builds, sends and reads the XML messages for NFC-e authorization, status query, cancellation and
 * number voiding. An instance is configured through its setters (sale, environment, certificate,
 * flags), and each operation then runs in steps. A gerarXML_ method builds an XMLVmix holding the
 * XML and the note. The matching autorizar, consultar, cancelar or inutilizar method may sign it
 * in job mode, writes it to disk, sends it through VmixAutorizador and keeps the reply in a
 * RetornoSEFAZ. The matching trataRetornoSEFAZ_ method parses that reply with AXIOM into a
 * RetornoAutorizador with status, protocol and date; most failures become a code and message in
 * the result's erros object rather than exceptions. Static helpers convert between XML text and
 * the JAXB schema types, build the QR code text and read HTTP replies from a central web service.
 */
package br.com.brivavel.nfce.autorizador.modeloVmix;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.Erros;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.cupom.Cupom;
import br.com.brivavel.nfce.NFCe_Acoes;
import br.com.brivavel.nfce.autorizador.RetornoAutorizador;
import br.com.brivavel.nfce.autorizador_vmix.processos.IAutorizacao;
import br.com.brivavel.nfce.autorizador_vmix.processos.ICancelamento;
import br.com.brivavel.nfce.autorizador_vmix.processos.IConsulta;
import br.com.brivavel.nfce.autorizador_vmix.processos.IInutilizacao;
import br.com.brivavel.nfce.autorizador_vmix.processos.VmixAutorizador;
import br.com.brivavel.nfce.certificado.Certificado;
import br.com.brivavel.nfce.certificado.xml.assinaturadigital.AssinarXMLsCertfificadoA1;
import br.com.brivavel.nfce.loja.LojaData;
import br.com.brivavel.nfce.nota.NotaNFCE;
import br.com.brivavel.nfce.nota.NotaNFCEData;
import br.com.brivavel.nfce.qrcode.NFCE_QRCodeData;
import br.com.brivavel.nfce.qrcode.URLQRCode;
import br.com.brivavel.nfce.util.ChaveNFCE;
import br.com.brivavel.nfce.util.Util;
import br.com.brivavel.nfce.util.XMLGZIPBase64Util;
import br.com.brivavel.nfce.util.XMLUtil;
import br.com.brivavel.nfce.xml.schema.enveventocancnfe.TEnvEvento;
import br.com.brivavel.nfce.xml.schema.enveventocancnfe.TProcEvento;
import br.com.brivavel.nfce.xml.schema.enveventocancnfe.TRetEnvEvento;
import br.com.brivavel.nfce.xml.schema.envinfe.ObjectFactory;
import br.com.brivavel.nfce.xml.schema.envinfe.TEnviNFe;
import br.com.brivavel.nfce.xml.schema.envinfe.TNfeProc;
import br.com.brivavel.nfce.xml.schema.envinfe.TRetEnviNFe;
import br.com.brivavel.nfce.xml.schema.inutnfe.TInutNFe;
import br.com.brivavel.nfce.xml.schema.inutnfe.TProcInutNFe;
import br.com.brivavel.nfce.xml.schema.inutnfe.TRetInutNFe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Iterator;

import javax.xml.bind.JAXB;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.stream.XMLStreamException;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.util.AXIOMUtil;
import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.http.HttpResponse;

//------------------------------------------------------------------------------------------------------------------------------
public class ModeloVmix
{

	/**
	 * Database connection, only handed on to NFCeEnvioXML when the authorization XML is built.
	 */
	private Conexao con = null;


	/**
	 * Sale whose data fills the note; it must be set with setCupom before gerarXML_Autorizacao,
	 * which reads it at its first step without a null check.
	 */
	private Cupom cupom;
	/**
	 * Certificate used for signing, read only in job mode by autorizarNFCe, cancelarNFCe and
	 * inutilizarNFCe.
	 */
	private Certificado certificado = null;
	/**
	 * Environment code written into every generated XML and copied into the authorization result;
	 * it stays 0 until setTipoAmbiente is called.
	 */
	private byte tipoAmbiente = 0;
	/**
	 * Rounding mode for the ICMS value, passed unchanged to NFCeEnvioXML.
	 */
	private byte tipoArredondamentoVlrICMS = 0;

	/**
	 * When true, this class signs outgoing XML itself and checks the digest of the authorization
	 * XML. It also sends and parses authorization whatever the note's emission type is.
	 */
	private boolean isJOB = false;
	/**
	 * Time zone passed only to the cancellation event XML, beside the store's own time zone.
	 */
	private String timeZoneCentral = "";

	/**
	 * When true, the authorization XML is sent GZIP-compressed and Base64-encoded through
	 * autorizarNFCeZIP instead of as plain text.
	 */
	private boolean enviaNFeZip = false;

	/**
	 * Access key of the current note. gerarXML_Autorizacao keeps any value whose trimmed length is
	 * 44 and builds a new key only otherwise, so the key persists across calls on the same
	 * instance until setChaveAcesso replaces it.
	 */
	private String chaveAcesso = null;

	/**
	 * usaDescReduzida, valInfDigito and usaCodRapido are only passed on to NFCeEnvioXML; this
	 * class does not read them otherwise.
	 */
	private boolean usaDescReduzida = false;
	private long valInfDigito = 0;

	private byte usaCodRapido = 0;
	
	

	/**
	 * Creates an instance outside job mode, so the signing and digest steps are left out.
	 */
	public ModeloVmix(Conexao conexao)
	{
		this(conexao,false);
	}

	/**
	 * The flag is fixed for the life of the instance, since there is no setter for it.
	 */
	public ModeloVmix(Conexao conexao , boolean isJOB)
	{
		super();

		this.con = conexao;
		this.isJOB = isJOB;
	}


//------------------------------------------------------------------------------------------------------------------------------		
	public XMLVmix gerarXML_Autorizacao(LojaData lojaData)
	{
		// Builds the authorization XML with the QR code requested.
		return this.gerarXML_Autorizacao(lojaData, true);
	}

//------------------------------------------------------------------------------------------------------------------------------		
	public XMLVmix gerarXML_Autorizacao(LojaData lojaData, boolean enviaQRCode)
	{
		short serieNota = 0;
		// Errors are recorded in retorno.erros and the partly filled result is still returned, so
		// callers must check it before using the XML.
		XMLVmix retorno = new XMLVmix();

		// The series is read from the sale before anything else; a sale that was never set fails
		// here.
		serieNota = this.cupom.getCupom().getSerieNota();			
		retorno.inicializaInstanciaNota(serieNota);


		//------------------------------------------------------------------------------------------------------------------------------		
		//Preenche os dados básicos da NFC-e

		NotaNFCE nota = retorno.getNota();

		// Starts the note record; the fields below are fixed values for an in-person consumer sale
		// plus values copied from the sale and the store.
		nota.incluir();
		nota.data.setLoja(lojaData.getIdLoja());
		nota.data.setCupom(this.cupom.getCupom().getNumCupom());
		nota.data.setDataMovimentacao(this.cupom.getCupom().getDataMovimentacao());
		nota.data.setTimeZone(lojaData.getTimeZone());
		nota.data.setPdv(this.cupom.getCupom().getPdv());

		nota.data.setTipoEmissao(this.cupom.getCupom().getTpEmissao());
		nota.data.setTipoAmbiente(this.tipoAmbiente);
		nota.data.setNaturezaOperacao("VENDA DE MERCADORIA");
		nota.data.setIndicadorPagamento(NotaNFCE.PAGAMENTO_A_VISTA); // Pagamento à Vista

		nota.data.setModeloDocumento(NotaNFCE.MODELO_DOCUMENTO_FISCAL_NFCE); // NFC-e
		nota.data.setTipoOperacao(NotaNFCE.TIPO_OPERACAO_SAIDA); // Saída
		nota.data.setDestinoOperacao(NotaNFCE.DESTINO_OPERACAO_INTERNA); // Operação Interna
		nota.data.setTipoImpressaoDanfe(NotaNFCE.TIPO_IMPRESSAO_DANFE_NFCE); // DANFE para NFC-e
		nota.data.setFinalidadeNFCe(NotaNFCE.FINALIDADE_NFCE_NORMAL); // NF-e normal
		nota.data.setIsConsumidorFinal(true); // Normalmente é true em NFC-e
		nota.data.setIndicadorPresencaConsumidor(NotaNFCE.PRESENCA_CONSUMIDOR_OPERACAO_PRESENCIAL); // Operação presencial
		nota.data.setIndicadorProcessoEmissao(NotaNFCE.PROCESSO_EMISSAO_APLICATIVO_CONTRIBUINTE); // Indicador de processo: 0 - Emissão de NF-e com aplicativo do contribuinte

		nota.data.setNumNota(this.cupom.getCupom().getNumNota());
		nota.data.setSerieNota(this.cupom.getCupom().getSerieNota());
		// A missing emission date falls back to the current moment, which then also goes into the
		// access key.
		if (this.cupom.getCupom().getDataEmissao() != null)
			nota.data.setDataEmissao(this.cupom.getCupom().getDataEmissao());
		else
			nota.data.setDataEmissao(Funcoes.now());

		nota.data.setCNF(this.cupom.getCupom().getCNF());

		// Verifica se há atraso no sistema.
		{
			// Both dates go through a format and parse round trip with day precision, which drops
			// the time of day so only calendar days are compared. Example: a movement opened on
			// day 10 and an emission on day 9 at any hour gives DATA SISTEMA ATRASADA, while an
			// emission later on day 10 passes because the two days are equal.
			Date dataAbertura = Funcoes.strtodate(Funcoes.format(nota.data.getDataMovimentacao(), "dd/MM/yyyy"), "dd/MM/yyyy");
			Date diaEmissao = Funcoes.strtodate(Funcoes.format(nota.data.getDataEmissao(), "dd/MM/yyyy"), "dd/MM/yyyy");

			if (diaEmissao.before(dataAbertura))
			{
				retorno.erros.gerarErro(-14, "DATA SISTEMA ATRASADA");
				// Returns before the key and XML are built, so the result holds no XML.
				return retorno;
			}
		}

		// A null key, or one whose trimmed length is not 44, is rebuilt from the store and note
		// data; a preset 44-character key is used unchanged.
		if (this.chaveAcesso==null || this.chaveAcesso.trim().length() != 44)
		{
			ChaveNFCE chave = new ChaveNFCE();

			chave.setCodUf(lojaData.getCodUf());
			chave.setDataEmissao(nota.data.getDataEmissao());
			chave.setCnpj(lojaData.getCnpj());
			chave.setModelo(nota.data.getModeloDocumento());
			chave.setSerieNota(nota.data.getSerieNota());
			chave.setNumNota(nota.data.getNumNota());
			chave.setTipoEmissao(nota.data.getTipoEmissao());
			chave.setCodNumericoNota(nota.data.getCNF());

			// Stored on the instance, so later calls reuse this key unless setChaveAcesso changes
			// it.
			this.chaveAcesso = chave.getChaveNfce();	
		}


		nota.data.setChaveNFCe(this.chaveAcesso);
		// The check digit is derived from the key itself, so it always matches the key set just
		// above.
		nota.data.setDV_ChaveNFCe(ChaveNFCE.getDigitoVerificadorChaveNfce(this.chaveAcesso));


		// Gera o XML
		String notaXML = "";

		// The XML body and its ICMS and note totals are produced by NFCeEnvioXML from the sale,
		// the note data, the store and the configured flags.
		NFCeEnvioXML nfceEnvioXML = new NFCeEnvioXML(this.con,
				this.cupom,
				nota.data,
				lojaData,
				this.tipoArredondamentoVlrICMS,
				this.usaDescReduzida,
				this.valInfDigito,
				this.usaCodRapido  );
		// Controls whether NFCeEnvioXML adds the QR code to the XML it builds.
		nfceEnvioXML.setEnviaQRCOde(enviaQRCode);

		try
		{
			// Any exception from generation, JAXB or otherwise, gives error -103 and a result
			// without XML or totals.
			notaXML = nfceEnvioXML.getXML();

			retorno.setNotaXML(notaXML);
		}
		catch (JAXBException e1)
		{
			e1.printStackTrace();

			retorno.erros.gerarErro(-103, "Ocorreu um erro na geracao XML");
			return retorno;
		}
		catch (Exception e)
		{
			e.printStackTrace();

			retorno.erros.gerarErro(-103, "Ocorreu um erro na geracao XML");
			return retorno;
		}

		// Totals are copied only after a successful build; colocaQRCode reads them back from this
		// result when it builds the QR code.
		retorno.setVlrTotalICMS(nfceEnvioXML.getValorTotalIcms());
		retorno.setVlrTotalNota(nfceEnvioXML.getValorTotalNota());

		return retorno;
	}


//------------------------------------------------------------------------------------------------------------------------------
	public XMLVmix gerarXML_Consulta(String chaveNota)
	{
		// Builds the status query XML for a key; chaveNota goes to NFCeConsSitXML as given, with
		// no length check here.
		XMLVmix retorno = new XMLVmix();


		// Gera o XML

		//consSitNFe
		String consultaXML = "";

		NFCeConsSitXML nfceConsSitXML = new NFCeConsSitXML(chaveNota, this.tipoAmbiente);

		try
		{
			// Any failure while building gives -203 and a result without XML.
			consultaXML = nfceConsSitXML.getXML();

			retorno.setNotaXML(consultaXML);
		}
		catch (JAXBException e1)
		{
			e1.printStackTrace();

			retorno.erros.gerarErro(-203, "Ocorreu um erro na geracao XML de Consulta");
			return retorno;
		}
		catch (Exception e)
		{
			e.printStackTrace();

			retorno.erros.gerarErro(-203, "Ocorreu um erro na geracao XML de Consulta");
			return retorno;
		}


		return retorno;
	}

//------------------------------------------------------------------------------------------------------------------------------
	public XMLVmix gerarXML_Cancelamento(String chaveNFe , long protocoloAutorizacao , String xJust, LojaData lojaData)
	{
		// Builds the cancellation event XML from the key, the authorization protocol, the
		// justification and both time zones.
		XMLVmix retorno = new XMLVmix();


		// Gera o XML

		String cancelamentoXML = "";

		NFCeEvtCancelamentoXML nfceCancelaXML = new NFCeEvtCancelamentoXML(chaveNFe,
				this.tipoAmbiente,
				lojaData.getTimeZone(),
				protocoloAutorizacao,
				this.timeZoneCentral,
				xJust);


		try
		{
			// Any failure while building gives -253 and a result without XML.
			cancelamentoXML = nfceCancelaXML.getXML();

			retorno.setNotaXML(cancelamentoXML);
		}
		catch (JAXBException e1)
		{
			e1.printStackTrace();

			retorno.erros.gerarErro(-253, "Ocorreu um erro na geracao XML de Cancelamento");
			return retorno;
		}
		catch (Exception e)
		{
			e.printStackTrace();

			retorno.erros.gerarErro(-253, "Ocorreu um erro na geracao XML de Cancelamento");
			return retorno;
		}


		return retorno;
	}

//------------------------------------------------------------------------------------------------------------------------------
	public XMLVmix gerarXML_Inutilizacao(String chaveNFe , String xJust)
	{
		// Builds the voiding request for the single number held in an access key.
		XMLVmix retorno = new XMLVmix();


		// Gera o XML

		String inutilizacaoXML = "";

		// The fields are cut from fixed positions of the key: characters 0-1 as cUF, 2-3 as the
		// two-digit year, 6-19 as the 14-digit CNPJ, 20-21 as the model, 22-24 as the series and
		// 25-33 as the 9-digit number. Characters 4-5 and those from 34 on are not read. These
		// lines sit outside the try, so a key shorter than 34 characters or with non-digits in a
		// parsed range throws out of the method instead of setting an error.
		byte cUF = Byte.parseByte(chaveNFe.substring(0, 2));
		short ano = Short.parseShort(chaveNFe.substring(2, 4));
		String cnpj = chaveNFe.substring(6, 20);
		short modDoc = Short.parseShort(chaveNFe.substring(20, 22));
		short serie = Short.parseShort(chaveNFe.substring(22, 25));
		// Example: when characters 25-33 of the key are 000000123, nNF is 123.
		long nNF = Long.parseLong(chaveNFe.substring(25, 34));

		// nNF is passed as both the first and the last number, so the range voided covers exactly
		// one number.
		NFCeInutilizacaoXML nfceInutXML = new NFCeInutilizacaoXML(this.tipoAmbiente,
				cUF, 
				ano, 
				cnpj, 
				modDoc, 
				serie,
				nNF,
				nNF,
				xJust);


		try
		{
			// Any failure while building gives -303 and a result without XML.
			inutilizacaoXML = nfceInutXML.getXML();

			retorno.setNotaXML(inutilizacaoXML);
		}
		catch (JAXBException e1)
		{
			e1.printStackTrace();

			retorno.erros.gerarErro(-303, "Ocorreu um erro na geracao XML de Inutilizacao");
			return retorno;
		}
		catch (Exception e)
		{
			e.printStackTrace();

			retorno.erros.gerarErro(-303, "Ocorreu um erro na geracao XML de Inutilizacao");
			return retorno;
		}


		return retorno;
	}

//------------------------------------------------------------------------------------------------------------------------------
	public RetornoSEFAZ autorizarNFCe(XMLVmix xmlVmix , IAutorizacao iautorizacao)
	{
		// Sends the authorization XML held in xmlVmix. The steps run in a fixed order: sign and
		// check the digest in job mode, write the sent file, compress if configured, then send and
		// write the reply file.
		RetornoSEFAZ retorno = new RetornoSEFAZ();
		retorno.erros.inicializar();

		// The note is attached to the result first, so trataRetornoSEFAZ_Autorizacao can read it
		// even when this method stops early.
		NotaNFCE nota = xmlVmix.getNota();
		retorno.setNota(nota);
		String notaXML = "";
		String notaZip = "";

		try
		{
			notaXML = xmlVmix.getNotaXML();

			if (this.isJOB)
			{
				// In job mode the XML is signed here with the configured certificate; errors the
				// signing routine flags in retorno.erros stop the method before anything is
				// written.
				notaXML = AssinarXMLsCertfificadoA1.assinaEnviNFe(notaXML, this.certificado, retorno.erros);

				if (retorno.erros.getErro())
					return retorno;


				// The digest of the freshly signed XML must equal the one stored in xmlVmix, which
				// is the value colocaQRCode puts into the QR code. A mismatch gives -123 and
				// nothing is written or sent.
				String digValue_Calc = XMLUtil.getDigValueFromStrXML(notaXML);
				if (!xmlVmix.getDigValue().equals(digValue_Calc))
				{
					retorno.erros.gerarErro(-123, "DigValue calculado divergente do recebido.");
					return retorno;
				}
			}


			// The sent file is written before any transmission, so it exists even when sending
			// fails later.
			NFCeFilesManager.gravarArquivo(NFCeFilesManager.FILE_TIPO_SENT,
					nota.data.getDataMovimentacao(),
					xmlVmix.getFileNameNotaXML(),
					notaXML,
					nota.data.getLoja(),
					true,
					nota.data.getSerieNota(),
					NFCeFilesManager.FLAG_SENT,
					NFCeFilesManager.MOD_DOC_NFCE);

			// Compression runs after the file is written, so the file holds the plain XML.
			if (this.enviaNFeZip)
				notaZip = XMLGZIPBase64Util.getGZIPBase64(notaXML);
		}
		catch (JAXBException e1)
		{
			// Signing, writing or compression failures all give -105.
			e1.printStackTrace();

			retorno.erros.gerarErro(-105, "Ocorreu um erro na geracao XML");
			return retorno;
		}
		catch (IOException e)
		{
			e.printStackTrace();

			retorno.erros.gerarErro(-105, "Ocorreu um erro na geracao XML");
			return retorno;
		}
		catch (Exception e)
		{
			e.printStackTrace();

			retorno.erros.gerarErro(-105, "Ocorreu um erro na geracao XML");
			return retorno;
		}



		// Outside job mode only notes of normal emission type are sent. For any other type the
		// method returns with the note attached, no SEFAZ reply and no error raised here.
		if (nota.data.getTipoEmissao()==NotaNFCE.TIPO_EMISSAO_NORMAL || this.isJOB)
		{
			String retornoSefaz = "";
			try
			{
				// VmixAutorizador flags its own errors in retorno.erros, which are checked right
				// after the call.
				if (this.enviaNFeZip)
					retornoSefaz = VmixAutorizador.autorizarNFCeZIP(notaZip, iautorizacao, retorno.erros);
				else
					retornoSefaz = VmixAutorizador.autorizarNFCe(notaXML, iautorizacao, retorno.erros);

				if (retorno.erros.getErro())
					return retorno;

				if (retornoSefaz != null)
				{	
					// The reply file is named NFe, then the key set during gerarXML_Autorizacao,
					// then -nfe-ret.xml.
					retorno.setFileNameArqRetorno("NFe" + nota.data.getChaveNFCe() + "-nfe-ret.xml");
					NFCeFilesManager.gravarArquivo(NFCeFilesManager.FILE_TIPO_RESP, 
							nota.data.getDataMovimentacao(), 
							retorno.getFileNameArqRetorno(), 
							retornoSefaz,
							nota.data.getLoja(),
							nota.data.getSerieNota());
					retorno.setRetornoSefaz(retornoSefaz);
				}
				else
				{
					// A null reply without a flagged error is still treated as a communication
					// failure.
					retorno.erros.gerarErro(-11, "Erro comunicacao SEFAZ");
					return retorno;
				}


			}
			catch (RemoteException e1 )
			{
				// Network failures and timeouts give -11; the timeout cases skip the stack trace.
				e1.printStackTrace();

				retorno.erros.gerarErro(-11, "Erro na comunicacao com SEFAZ");
				return retorno;
			}
			catch (UnknownHostException e)
			{
				e.printStackTrace();

				retorno.erros.gerarErro(-11, "Erro na comunicacao com SEFAZ");
				return retorno;
			}
			catch (SocketTimeoutException e)
			{
				retorno.erros.gerarErro(-11, "TimeOut comunicacao com SEFAZ");
				return retorno;
			}
			catch (ConnectTimeoutException e)
			{
				retorno.erros.gerarErro(-11, "TimeOut comunicacao com SEFAZ");
				return retorno;
			}
			catch (IOException e)
			{
				// Other I/O, number or XML stream failures also give -11, with a message about the
				// reply file.
				e.printStackTrace();

				retorno.erros.gerarErro(-11, "Erro ao gerar arquivo de retorno");
				return retorno;
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();

				retorno.erros.gerarErro(-11, "Erro ao gerar arquivo de retorno");
				return retorno;
			}
			catch (XMLStreamException e)
			{
				e.printStackTrace();

				retorno.erros.gerarErro(-11, "Erro ao gerar arquivo de retorno");
				return retorno;
			}				
		}



		return retorno;
	}




//------------------------------------------------------------------------------------------------------------------------------
	public RetornoSEFAZ consultarNFCe(XMLVmix xmlVmix , 
			String xmlCons,
			IConsulta iconsulta,
			boolean gravarArquivos)
	{
		// Sends a query XML, normally built by gerarXML_Consulta; unlike the other operations it
		// is never signed here.
		RetornoSEFAZ retorno = new RetornoSEFAZ();
		retorno.erros.inicializar();


		String xmlConsNFe = "";

		try
		{
			xmlConsNFe = xmlCons;

			// With gravarArquivos false nothing is written, neither request nor reply, and the
			// file names in xmlVmix and the result are left as they were.
			if (gravarArquivos)
			{
				// Overwrites the file name held in xmlVmix, so after this call it names the query
				// file instead of the note.
				xmlVmix.setFileNameNotaXML("NFe"+xmlVmix.getNota().data.getChaveNFCe()+"-cons-sit.xml");
				NFCeFilesManager.gravarArquivo(NFCeFilesManager.FILE_TIPO_SENT,
						xmlVmix.getNota().data.getDataMovimentacao(),
						xmlVmix.getFileNameNotaXML(),
						xmlConsNFe,
						xmlVmix.getNota().data.getLoja(),
						xmlVmix.getNota().data.getSerieNota());
			}



		}
		catch (IOException e)
		{
			e.printStackTrace();

			// Only file writing can fail in this block; it gives -205.
			retorno.erros.gerarErro(-205, "Ocorreu um erro na geracao XML de Consulta");
			return retorno;
		}
		catch (Exception e)
		{
			e.printStackTrace();

			retorno.erros.gerarErro(-205, "Ocorreu um erro na geracao XML de Consulta");
			return retorno;
		}



		String retornoSefaz = "";
		try
		{
			// The query text goes to VmixAutorizador unchanged.
			retornoSefaz = VmixAutorizador.consultarNFCe(xmlConsNFe,
					iconsulta,
					retorno.erros);

			if (retorno.erros.getErro())
				return retorno;

			if (retornoSefaz != null)
			{	
				if (gravarArquivos)
				{
					// The reply file name is recorded on the result only when the file is actually
					// written.
					retorno.setFileNameArqRetorno("NFe"+xmlVmix.getNota().data.getChaveNFCe() + "-cons-sit-ret.xml");
					NFCeFilesManager.gravarArquivo(NFCeFilesManager.FILE_TIPO_RESP, 
							xmlVmix.getNota().data.getDataMovimentacao(), 
							retorno.getFileNameArqRetorno(), 
							retornoSefaz,
							xmlVmix.getNota().data.getLoja(),
							xmlVmix.getNota().data.getSerieNota());

				}

				retorno.setRetornoSefaz(retornoSefaz);
			}
			else
			{
				// A null reply without a flagged error is reported as a communication failure, as
				// in autorizarNFCe.
				retorno.erros.gerarErro(-11, "Erro comunicacao SEFAZ");
				return retorno;
			}


		}
		catch (RemoteException e1 )
		{
			e1.printStackTrace();

			retorno.erros.gerarErro(-11, "Erro na comunicacao com SEFAZ");
			return retorno;
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();

			retorno.erros.gerarErro(-11, "Erro na comunicacao com SEFAZ");
			return retorno;
		}
		catch (SocketTimeoutException e)
		{
			retorno.erros.gerarErro(-11, "TimeOut comunicacao com SEFAZ");
			return retorno;
		}
		catch (ConnectTimeoutException e)
		{
			retorno.erros.gerarErro(-11, "TimeOut comunicacao com SEFAZ");
			return retorno;
		}
		catch (IOException e)
		{
			e.printStackTrace();

			retorno.erros.gerarErro(-11, "Erro ao gerar arquivo de retorno");
			return retorno;
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();

			retorno.erros.gerarErro(-11, "Erro ao gerar arquivo de retorno");
			return retorno;
		}
		catch (XMLStreamException e)
		{
			e.printStackTrace();

			retorno.erros.gerarErro(-11, "Erro ao gerar arquivo de retorno");
			return retorno;
		}		


		return retorno;
	}




//------------------------------------------------------------------------------------------------------------------------------
	public RetornoSEFAZ cancelarNFCe(XMLVmix xmlVmix , 
			String xmlCancelamento,			
			ICancelamento icancelamento)
	{
		// Sends a cancellation event XML, signed here in job mode, and writes the request as
		// NFe<key>-can.xml and the reply as NFe<key>-canc-ret.xml.
		RetornoSEFAZ retorno = new RetornoSEFAZ();
		retorno.erros.inicializar();


		String xmlCancNFe = "";
		String retornoSefaz = "";


		try
		{
			xmlCancNFe = xmlCancelamento;

			if (this.isJOB)
			{
				// Uses the event signing routine; errors it flags stop the method before anything
				// is written.
				xmlCancNFe = AssinarXMLsCertfificadoA1.assinaEvento(xmlCancNFe, this.certificado, retorno.erros);

				if (retorno.erros.getErro())
					return retorno;
			}


			// The key comes from the note held in xmlVmix, so xmlVmix must carry the note being
			// cancelled for the file names to match it.
			xmlVmix.setFileNameNotaXML("NFe"+xmlVmix.getNota().data.getChaveNFCe()+"-can.xml");
			NFCeFilesManager.gravarArquivo(NFCeFilesManager.FILE_TIPO_SENT,
					xmlVmix.getNota().data.getDataMovimentacao(),
					xmlVmix.getFileNameNotaXML(),
					xmlCancNFe,
					xmlVmix.getNota().data.getLoja(),
					xmlVmix.getNota().data.getSerieNota());
		}
		catch (JAXBException e1)
		{
			e1.printStackTrace();

			// Any signing or writing failure gives -255.
			retorno.erros.gerarErro(-255, "Ocorreu um erro na geracao XML de Cancelamento");
			return retorno;
		}
		catch (IOException e)
		{
			e.printStackTrace();

			retorno.erros.gerarErro(-255, "Ocorreu um erro na geracao XML de Cancelamento");
			return retorno;
		}
		catch (Exception e)
		{
			e.printStackTrace();

			retorno.erros.gerarErro(-255, "Ocorreu um erro na geracao XML de Cancelamento");
			return retorno;
		}



		try
		{
			// The network and reply-file failures below give -11, as in autorizarNFCe.
			retornoSefaz = VmixAutorizador.cancelarNFCe(xmlCancNFe, icancelamento,retorno.erros);

			if (retorno.erros.getErro())
				return retorno;

			if (retornoSefaz != null)
			{	
				retorno.setFileNameArqRetorno("NFe"+xmlVmix.getNota().data.getChaveNFCe()+"-canc-ret.xml");
				NFCeFilesManager.gravarArquivo(NFCeFilesManager.FILE_TIPO_RESP, 
						xmlVmix.getNota().data.getDataMovimentacao(), 
						retorno.getFileNameArqRetorno(), 
						retornoSefaz,
						xmlVmix.getNota().data.getLoja(),
						xmlVmix.getNota().data.getSerieNota());

				retorno.setRetornoSefaz(retornoSefaz);
			}
			else
			{
				retorno.erros.gerarErro(-11, "Erro comunicacao SEFAZ");
				return retorno;
			}


		}
		catch (RemoteException e1 )
		{
			e1.printStackTrace();

			retorno.erros.gerarErro(-11, "Erro na comunicacao com SEFAZ");
			return retorno;
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();

			retorno.erros.gerarErro(-11, "Erro na comunicacao com SEFAZ");
			return retorno;
		}
		catch (SocketTimeoutException e)
		{
			retorno.erros.gerarErro(-11, "TimeOut comunicacao com SEFAZ");
			return retorno;
		}
		catch (ConnectTimeoutException e)
		{
			retorno.erros.gerarErro(-11, "TimeOut comunicacao com SEFAZ");
			return retorno;
		}
		catch (IOException e)
		{
			e.printStackTrace();

			retorno.erros.gerarErro(-11, "Erro ao gerar arquivo de retorno");
			return retorno;
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();

			retorno.erros.gerarErro(-11, "Erro ao gerar arquivo de retorno");
			return retorno;
		}
		catch (XMLStreamException e)
		{
			e.printStackTrace();

			retorno.erros.gerarErro(-11, "Erro ao gerar arquivo de retorno");
			return retorno;
		}		


		return retorno;
	}


//------------------------------------------------------------------------------------------------------------------------------
	public RetornoSEFAZ inutilizarNFCe(XMLVmix xmlVmix , 
			String xmlInut,			
			IInutilizacao iinutilizacao)
	{
		// Sends a voiding XML in the same flow as cancelarNFCe, with the voiding signing routine
		// and file names ending in -inut.xml and -inut-ret.xml.
		RetornoSEFAZ retorno = new RetornoSEFAZ();
		retorno.erros.inicializar();


		String xmlInutNFe = "";
		String retornoSefaz = "";


		try
		{
			xmlInutNFe = xmlInut;

			if (this.isJOB)
			{
				// Errors flagged by the voiding signing routine stop the method before anything is
				// written.
				xmlInutNFe = AssinarXMLsCertfificadoA1.assinaInutNFe(xmlInutNFe, this.certificado, retorno.erros);

				if (retorno.erros.getErro())
					return retorno;
			}


			xmlVmix.setFileNameNotaXML("NFe"+xmlVmix.getNota().data.getChaveNFCe()+"-inut.xml");
			NFCeFilesManager.gravarArquivo(NFCeFilesManager.FILE_TIPO_SENT,
					xmlVmix.getNota().data.getDataMovimentacao(),
					xmlVmix.getFileNameNotaXML(),
					xmlInutNFe,
					xmlVmix.getNota().data.getLoja(),
					xmlVmix.getNota().data.getSerieNota());
		}
		catch (JAXBException e1)
		{
			e1.printStackTrace();

			// Any signing or writing failure gives -305.
			retorno.erros.gerarErro(-305, "Ocorreu um erro na geracao XML de Inutilizacao");
			return retorno;
		}
		catch (IOException e)
		{
			e.printStackTrace();

			retorno.erros.gerarErro(-305, "Ocorreu um erro na geracao XML de Inutilizacao");
			return retorno;
		}
		catch (Exception e)
		{
			e.printStackTrace();

			retorno.erros.gerarErro(-305, "Ocorreu um erro na geracao XML de Inutilizacao");
			return retorno;
		}



		try
		{
			// The network and reply-file failures below give -11, as in the other send methods.
			retornoSefaz = VmixAutorizador.inutilizarNFCe(xmlInutNFe, iinutilizacao, retorno.erros);

			if (retorno.erros.getErro())
				return retorno;

			if (retornoSefaz != null)
			{	
				retorno.setFileNameArqRetorno("NFe"+xmlVmix.getNota().data.getChaveNFCe()+"-inut-ret.xml");
				NFCeFilesManager.gravarArquivo(NFCeFilesManager.FILE_TIPO_RESP, 
						xmlVmix.getNota().data.getDataMovimentacao(), 
						retorno.getFileNameArqRetorno(), 
						retornoSefaz,
						xmlVmix.getNota().data.getLoja(),
						xmlVmix.getNota().data.getSerieNota());

				retorno.setRetornoSefaz(retornoSefaz);
			}
			else
			{
				retorno.erros.gerarErro(-11, "Erro comunicacao SEFAZ");
				return retorno;
			}


		}
		catch (RemoteException e1 )
		{
			e1.printStackTrace();

			retorno.erros.gerarErro(-11, "Erro na comunicacao com SEFAZ");
			return retorno;
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();

			retorno.erros.gerarErro(-11, "Erro na comunicacao com SEFAZ");
			return retorno;
		}
		catch (SocketTimeoutException e)
		{
			retorno.erros.gerarErro(-11, "TimeOut comunicacao com SEFAZ");
			return retorno;
		}
		catch (ConnectTimeoutException e)
		{
			retorno.erros.gerarErro(-11, "TimeOut comunicacao com SEFAZ");
			return retorno;
		}
		catch (IOException e)
		{
			e.printStackTrace();

			retorno.erros.gerarErro(-11, "Erro ao gerar arquivo de retorno");
			return retorno;
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();

			retorno.erros.gerarErro(-11, "Erro ao gerar arquivo de retorno");
			return retorno;
		}
		catch (XMLStreamException e)
		{
			e.printStackTrace();

			retorno.erros.gerarErro(-11, "Erro ao gerar arquivo de retorno");
			return retorno;
		}		


		return retorno;
	}




//------------------------------------------------------------------------------------------------------------------------------
	public RetornoAutorizador trataRetornoSEFAZ_Autorizacao(RetornoSEFAZ retornoSefaz)
	{
		// Turns the authorization reply into a RetornoAutorizador. Status starts at -1 and
		// description empty, so -1 after parsing means no cStat was found.
		RetornoAutorizador retorno = new RetornoAutorizador();

		NotaNFCE nota = retornoSefaz.getNota();

		long protocoloAutorizacao = 0;
		Date dataAutorizacao = null;

		short cStatus = -1;
		String descStatus = "";


		// Uses the same guard as autorizarNFCe: when no reply was requested, parsing is skipped
		// and only the note data below is filled, without error.
		if (nota.data.getTipoEmissao()==NotaNFCE.TIPO_EMISSAO_NORMAL || this.isJOB)
		{
			try
			{
				// Parses the stored reply text; a null or malformed reply ends in the catch blocks
				// with -12.
				OMElement ome = AXIOMUtil.stringToOM(retornoSefaz.getRetornoSefaz());
				Iterator<?> children;


				// Walks protNFe and then infProt, reading dhRecbto, nProt, cStat and xMotivo from
				// its children. When several protNFe elements exist, the last values read win.
				children = ome.getChildrenWithLocalName("protNFe");	    		
				while (children.hasNext()) 
				{
					// Data-Hora da NFC-e Recebida

					OMElement protNFeElement = (OMElement)children.next();


					Iterator<?> childrenProtNFe = protNFeElement.getChildrenWithLocalName("infProt");	    		
					while (childrenProtNFe.hasNext()) 
					{
						OMElement infProtElement = (OMElement)childrenProtNFe.next();

						Iterator<?> childrenInfProt = infProtElement.getChildElements();
						while (childrenInfProt.hasNext()) 
						{
							OMElement child = (OMElement)childrenInfProt.next();

							if (child!=null && child.getLocalName().equals("dhRecbto"))
							{
								String dhRecbto = child.getText();

								// Only a 25-character value is parsed: 19 characters of
								// yyyy-MM-ddTHH:mm:ss plus a 6-character offset written as -hh:mm;
								// any other length leaves the date null.
								if (dhRecbto.length() == 25) //2015-06-30T21:14:53-03:00
								{
									// Splitting at T gives the date part and the time with its
									// offset. The time is cut at its first '-', so a trailing
									// -hh:mm offset is dropped and the local time is kept without
									// conversion.
									String[] dataHora = dhRecbto.split("[T]");

									String data = dataHora[0];
									String hora = dataHora[1].split("[-]")[0];

									dataAutorizacao =   Funcoes.strtodate(data + " " + hora, "yyyy-MM-dd HH:mm:ss");		
								}
							}
							else if (child!=null && child.getLocalName().equals("nProt"))
							{
								String nProt = child.getText();

								// Non-numeric protocol text leaves the protocol at 0.
								if (Funcoes.isLong(nProt))
									protocoloAutorizacao = Long.parseLong(nProt);
							}
							else if (child!=null && child.getLocalName().equals("cStat"))
							{
								String status = child.getText();

								// Status text passing Funcoes.isInt is parsed as a short; other
								// text leaves the status as it was.
								if (Funcoes.isInt(status))
									cStatus = Short.parseShort(status); 							
							}
							else if (child!=null && child.getLocalName().equals("xMotivo"))
							{
								descStatus = child.getText();
							}
						}
					}
				}

				// Status and description are set before the check, so they are present on the
				// error path as well.
				retorno.setCodStatusNota(cStatus);
				retorno.setDescStatusNota(descStatus);

				// Any other status ends the method with an error whose code is the status itself,
				// leaving protocol, date and the note fields below unset.
				if (cStatus != 100 && cStatus != 150) //100 - Autorizado o uso da NF-e // 150 - Autorizado o uso da NF-e, autorização fora de prazo 
				{	
					// With no cStat inside infProt, the status, description and receipt time are
					// read from direct children of the root instead, so a reply that carries its
					// status only at the top level still yields a code.
					if (cStatus == -1) //Erro inesperado.
					{
						children = ome.getChildren();
						while (children.hasNext()) 
						{
							OMElement child = (OMElement)children.next();

							if (child!=null && child.getLocalName().equals("dhRecbto"))
							{
								String dhRecbto = child.getText();


								if (dhRecbto.length() == 25) //2015-06-30T21:14:53-03:00
								{
									String[] dataHora = dhRecbto.split("[T]");

									String data = dataHora[0];
									String hora = dataHora[1].split("[-]")[0];

									dataAutorizacao =   Funcoes.strtodate(data + " " + hora, "yyyy-MM-dd HH:mm:ss");		
								}
							}
							else if (child!=null && child.getLocalName().equals("cStat"))
							{
								String status = child.getText();

								if (Funcoes.isInt(status))
									cStatus = Short.parseShort(status); 							
							}
							else if (child!=null && child.getLocalName().equals("xMotivo"))
							{
								descStatus = child.getText();
							}
						}
					}


					// Set again because the top-level fallback may have changed them.
					retorno.setCodStatusNota(cStatus);
					retorno.setDescStatusNota(descStatus);	

					// If the status is still -1, the error code is -1 with whatever description
					// was found, possibly empty.
					retorno.erros.gerarErro(cStatus, descStatus);
					return retorno;
				}

				// Reached only for an accepted status.
				retorno.setDataAutorizacaoNota(dataAutorizacao);
				retorno.setProtocoloAutorizacaoNota(protocoloAutorizacao);
			}
			catch (XMLStreamException e)
			{
				e.printStackTrace();

				retorno.erros.gerarErro(-12, "Erro ao ler xml de retorno");
				return retorno;
			}
			catch (Exception e)
			{
				e.printStackTrace();

				retorno.erros.gerarErro(-12, "Erro ao ler xml de retorno");
				return retorno;
			}			
		}


		// Note data, totals, environment and query URL are copied for accepted notes and for notes
		// that were never sent.
		retorno.setNumNota(nota.data.getNumNota());
		retorno.setSerieNota(nota.data.getSerieNota());
		retorno.setDataEmissaoNota(nota.data.getDataEmissao());
		retorno.setChaveAcessoNota(nota.data.getChaveNFCe());

		// Totals and the query URL come from the RetornoSEFAZ passed in, not from this instance.
		retorno.setValorTotalICMS(retornoSefaz.getVlrTotalICMS());
		retorno.setValorTotalNota(retornoSefaz.getVlrTotalNota());

		retorno.setTipoAmbiente(this.tipoAmbiente);
		retorno.setUrlConsultaSefaz(retornoSefaz.getUrlConsultaSEFAZ());
		retorno.setTipoEmissao(nota.data.getTipoEmissao());

		return retorno;
	}



//------------------------------------------------------------------------------------------------------------------------------
	public RetornoAutorizador trataRetornoSEFAZ_Consulta(RetornoSEFAZ retornoSefaz)
	{
		// Turns a status query reply into a RetornoAutorizador. Unlike the other parsers, it
		// raises no error for an unfavourable status, so callers must read codStatusNota. The
		// description stays Ret Cons Invalida when no xMotivo is found.
		RetornoAutorizador retorno = new RetornoAutorizador();

		NotaNFCE nota = retornoSefaz.getNota();

		long protocoloAutorizacao = 0;
		Date dataAutorizacao = null;

		short cStatus = -1;
		String descStatus = "Ret Cons Invalida";

		boolean hasEventos = false;
		int tpEvento = -1;
		String descEvento = "";
		short seqEvento = 0;

		// Number and series are cut from the key (characters 25-33 and 22-24) before parsing, so
		// they are set even when the reply cannot be read; a key shorter than 34 characters throws
		// here, outside the try.
		retorno.setNumNota(Long.parseLong(nota.data.getChaveNFCe().substring(25,34)));
		retorno.setSerieNota(Short.parseShort(nota.data.getChaveNFCe().substring(22,25)));
		retorno.setChaveAcessoNota(nota.data.getChaveNFCe());


		try
		{
			OMElement ome = AXIOMUtil.stringToOM(retornoSefaz.getRetornoSefaz());
			Iterator<?> children;


			// Event replies take priority: if any procEventoNFe child exists, values come from the
			// events and protNFe is ignored.
			children = ome.getChildrenWithLocalName("procEventoNFe");
			if (children.hasNext())
				hasEventos = true;

			if (!hasEventos)
			{
				// Retorno de Consulta e Situacao

				children = ome.getChildrenWithLocalName("protNFe");	    		
				// Same protNFe and infProt walk as trataRetornoSEFAZ_Autorizacao, with the last
				// element read winning.
				while (children.hasNext()) 
				{
					OMElement protNFeElement = (OMElement)children.next();

					Iterator<?> childrenProtNFe = protNFeElement.getChildrenWithLocalName("infProt");	    		
					while (childrenProtNFe.hasNext()) 
					{
						OMElement infProtElement = (OMElement)childrenProtNFe.next();

						Iterator<?> childrenInfProt = infProtElement.getChildElements();
						while (childrenInfProt.hasNext()) 
						{
							OMElement child = (OMElement)childrenInfProt.next();

							if (child!=null && child.getLocalName().equals("dhRecbto"))
							{
								String dhRecbto = child.getText();

								if (dhRecbto.length() == 25) //2015-06-30T21:14:53-03:00
								{
									String[] dataHora = dhRecbto.split("[T]");

									String data = dataHora[0];
									String hora = dataHora[1].split("[-]")[0];

									dataAutorizacao =   Funcoes.strtodate(data + " " + hora, "yyyy-MM-dd HH:mm:ss");		
								}
							}
							else if (child!=null && child.getLocalName().equals("nProt"))
							{
								String nProt = child.getText();

								if (Funcoes.isLong(nProt))
									protocoloAutorizacao = Long.parseLong(nProt);
							}
							else if (child!=null && child.getLocalName().equals("cStat"))
							{
								String status = child.getText();

								if (Funcoes.isInt(status))
									cStatus = Short.parseShort(status); 							
							}
							else if (child!=null && child.getLocalName().equals("xMotivo"))
							{
								descStatus = child.getText();
							}
						}
					}
				}
			}
			else
			{
				// Reuses the iterator found above, since hasNext did not consume its first
				// element. Values come from retEvento and then infEvento of each event, and the
				// last event read wins.
				while (children.hasNext()) 
				{
					// Retorno de Consulta Eventos

					OMElement procEventoNFeElement = (OMElement)children.next();


					Iterator<?> childrenRetEvento = procEventoNFeElement.getChildrenWithLocalName("retEvento");
					while (childrenRetEvento.hasNext()) 
					{
						OMElement retEventoElement = (OMElement)childrenRetEvento.next();


						Iterator<?> childrenInfEvento = retEventoElement.getChildrenWithLocalName("infEvento");	    		
						while (childrenInfEvento.hasNext()) 
						{
							OMElement infEventoElement = (OMElement)childrenInfEvento.next();

							Iterator<?> childrenInfEventoChild = infEventoElement.getChildElements();
							while (childrenInfEventoChild.hasNext()) 
							{
								OMElement child = (OMElement)childrenInfEventoChild.next();

								if (child!=null && child.getLocalName().equals("cStat"))
								{
									String status = child.getText();

									if (Funcoes.isInt(status))
										cStatus = Short.parseShort(status); 							
								}
								else if (child!=null && child.getLocalName().equals("xMotivo"))
								{
									descStatus = child.getText();
								}
								else if (child!=null && child.getLocalName().equals("tpEvento"))
								{
									String strTpEvento = child.getText();

									if (Funcoes.isInt(strTpEvento))
										tpEvento = Integer.parseInt(strTpEvento); 	
								}
								else if (child!=null && child.getLocalName().equals("xEvento"))
								{
									descEvento = child.getText();
								}
								else if (child!=null && child.getLocalName().equals("nSeqEvento"))
								{
									String strNSeqEvento = child.getText();

									if (Funcoes.isInt(strNSeqEvento))
										seqEvento = Short.parseShort(strNSeqEvento); 
								}
								else if (child!=null && child.getLocalName().equals("dhRegEvento"))
								{
									String dhRecbto = child.getText();

									if (dhRecbto.length() == 25) //2015-06-30T21:14:53-03:00
									{
										String[] dataHora = dhRecbto.split("[T]");

										String data = dataHora[0];
										String hora = dataHora[1].split("[-]")[0];

										// For events the date comes from dhRegEvento, with the
										// same 25-character rule.
										dataAutorizacao =   Funcoes.strtodate(data + " " + hora, "yyyy-MM-dd HH:mm:ss");		
									}
								}
								else if (child!=null && child.getLocalName().equals("nProt"))
								{
									String nProt = child.getText();

									if (Funcoes.isLong(nProt))
										protocoloAutorizacao = Long.parseLong(nProt);
								}
							}
						}
					}
				}				
			}														


			// Falls back to the top-level cStat, xMotivo and dhRecbto when neither path gave a
			// status.
			if (cStatus == -1) //Erro inesperado.
			{
				children = ome.getChildren();
				while (children.hasNext()) 
				{
					OMElement child = (OMElement)children.next();

					if (child!=null && child.getLocalName().equals("dhRecbto"))
					{
						String dhRecbto = child.getText();


						if (dhRecbto.length() == 25) //2015-06-30T21:14:53-03:00
						{
							String[] dataHora = dhRecbto.split("[T]");

							String data = dataHora[0];
							String hora = dataHora[1].split("[-]")[0];

							dataAutorizacao =   Funcoes.strtodate(data + " " + hora, "yyyy-MM-dd HH:mm:ss");		
						}
					}
					else if (child!=null && child.getLocalName().equals("cStat"))
					{
						String status = child.getText();

						if (Funcoes.isInt(status))
							cStatus = Short.parseShort(status); 							
					}
					else if (child!=null && child.getLocalName().equals("xMotivo"))
					{
						descStatus = child.getText();
					}
				}
			}


			retorno.setCodStatusNota(cStatus);
			retorno.setDescStatusNota(descStatus);	

			// Event fields keep their defaults (-1, empty, 0) when the reply has no events.
			retorno.setTpEvento(tpEvento);
			retorno.setDescEvento(descEvento);
			retorno.setSeqEvento(seqEvento);

			// Date and protocol are set whatever the status is.
			retorno.setDataAutorizacaoNota(dataAutorizacao);
			retorno.setProtocoloAutorizacaoNota(protocoloAutorizacao);
		}
		catch (XMLStreamException e)
		{
			e.printStackTrace();

			retorno.erros.gerarErro(-12, "Erro ao ler xml");
			return retorno;
		}
		catch (Exception e)
		{
			e.printStackTrace();

			retorno.erros.gerarErro(-12, "Erro ao ler xml");
			return retorno;
		}			

		return retorno;
	}





//------------------------------------------------------------------------------------------------------------------------------
	public RetornoAutorizador trataRetornoSEFAZ_Cancelamento(RetornoSEFAZ retornoSefaz)
	{
		// Turns a cancellation event reply into a RetornoAutorizador; a status of -1 after parsing
		// means no cStat was found.
		RetornoAutorizador retorno = new RetornoAutorizador();

		NotaNFCE nota = retornoSefaz.getNota();

		long protocoloAutorizacao = 0;
		Date dataAutorizacao = null;

		short cStatus = -1;
		String descStatus = "";

		int tpEvento = -1;
		String descEvento = "";
		short seqEvento = 0;

		// Number and series come from the key positions used in trataRetornoSEFAZ_Consulta,
		// outside the try, so the key must have at least 34 digits.
		retorno.setNumNota(Long.parseLong(nota.data.getChaveNFCe().substring(25,34)));
		retorno.setSerieNota(Short.parseShort(nota.data.getChaveNFCe().substring(22,25)));
		retorno.setChaveAcessoNota(nota.data.getChaveNFCe());

		try
		{
			OMElement ome = AXIOMUtil.stringToOM(retornoSefaz.getRetornoSefaz());
			Iterator<?> children;


			// Reads the children of retEvento and then infEvento; with several events the last
			// values read win.
			children = ome.getChildrenWithLocalName("retEvento");
			while (children.hasNext()) 
			{
				OMElement retEventoElement = (OMElement)children.next();

				Iterator<?> childrenRetEvento = retEventoElement.getChildrenWithLocalName("infEvento");	    		
				while (childrenRetEvento.hasNext()) 
				{
					OMElement infEventoElement = (OMElement)childrenRetEvento.next();

					Iterator<?> childrenInfEvento = infEventoElement.getChildElements();
					while (childrenInfEvento.hasNext()) 
					{
						OMElement child = (OMElement)childrenInfEvento.next();

						if (child!=null && child.getLocalName().equals("cStat"))
						{
							String status = child.getText();

							if (Funcoes.isInt(status))
								cStatus = Short.parseShort(status); 							
						}
						else if (child!=null && child.getLocalName().equals("xMotivo"))
						{
							descStatus = child.getText();
						}
						else if (child!=null && child.getLocalName().equals("tpEvento"))
						{
							String strTpEvento = child.getText();

							if (Funcoes.isInt(strTpEvento))
								tpEvento = Integer.parseInt(strTpEvento); 	
						}
						else if (child!=null && child.getLocalName().equals("xEvento"))
						{
							descEvento = child.getText();
						}
						else if (child!=null && child.getLocalName().equals("nSeqEvento"))
						{
							String strNSeqEvento = child.getText();

							if (Funcoes.isInt(strNSeqEvento))
								seqEvento = Short.parseShort(strNSeqEvento); 
						}
						else if (child!=null && child.getLocalName().equals("dhRegEvento"))
						{
							String dhRecbto = child.getText();

							if (dhRecbto.length() == 25) //2015-06-30T21:14:53-03:00
							{
								String[] dataHora = dhRecbto.split("[T]");

								String data = dataHora[0];
								String hora = dataHora[1].split("[-]")[0];

								dataAutorizacao =   Funcoes.strtodate(data + " " + hora, "yyyy-MM-dd HH:mm:ss");		
							}
						}
						else if (child!=null && child.getLocalName().equals("nProt"))
						{
							String nProt = child.getText();

							if (Funcoes.isLong(nProt))
								protocoloAutorizacao = Long.parseLong(nProt);
						}

					}
				}
			}

			// Status and event fields are set before the check, so they are present on the error
			// path too.
			retorno.setCodStatusNota(cStatus);
			retorno.setDescStatusNota(descStatus);

			retorno.setTpEvento(tpEvento);
			retorno.setDescEvento(descEvento);
			retorno.setSeqEvento(seqEvento);


			if (cStatus != 135) //135 - Evento registrado e vinculado a NF-e
			{	
				// Top-level fallback, as in the other parsers, when no infEvento supplied a
				// status.
				if (cStatus == -1) //Erro inesperado.
				{
					children = ome.getChildren();
					while (children.hasNext()) 
					{
						OMElement child = (OMElement)children.next();

						if (child!=null && child.getLocalName().equals("dhRecbto"))
						{
							String dhRecbto = child.getText();


							if (dhRecbto.length() == 25) //2015-06-30T21:14:53-03:00
							{
								String[] dataHora = dhRecbto.split("[T]");

								String data = dataHora[0];
								String hora = dataHora[1].split("[-]")[0];

								dataAutorizacao =   Funcoes.strtodate(data + " " + hora, "yyyy-MM-dd HH:mm:ss");		
							}
						}
						else if (child!=null && child.getLocalName().equals("cStat"))
						{
							String status = child.getText();

							if (Funcoes.isInt(status))
								cStatus = Short.parseShort(status); 							
						}
						else if (child!=null && child.getLocalName().equals("xMotivo"))
						{
							descStatus = child.getText();
						}
					}
				}


				retorno.setCodStatusNota(cStatus);
				retorno.setDescStatusNota(descStatus);	

				// The error code is the status itself, so callers see the SEFAZ code directly.
				retorno.erros.gerarErro(cStatus, descStatus);
				return retorno;
			}

			// The date is the dhRegEvento value; it is set only for the accepted status.
			retorno.setDataAutorizacaoNota(dataAutorizacao);
			retorno.setProtocoloAutorizacaoNota(protocoloAutorizacao);
		}
		catch (XMLStreamException e)
		{
			e.printStackTrace();

			retorno.erros.gerarErro(-12, "Erro ao ler xml");
			return retorno;
		}
		catch (Exception e)
		{
			e.printStackTrace();

			retorno.erros.gerarErro(-12, "Erro ao ler xml");
			return retorno;
		}			

		return retorno;
	}


//------------------------------------------------------------------------------------------------------------------------------
	public RetornoAutorizador trataRetornoSEFAZ_Inutilizacao(RetornoSEFAZ retornoSefaz)
	{
		// Turns a voiding reply into a RetornoAutorizador by reading the children of infInut.
		RetornoAutorizador retorno = new RetornoAutorizador();
		retorno.erros.inicializar();

		NotaNFCE nota = retornoSefaz.getNota();

		long protocoloAutorizacao = 0;
		Date dataAutorizacao = null;

		short cStatus = -1;
		String descStatus = "";

		int tpEvento = -1;
		String descEvento = "";
		short seqEvento = 0;

		// Number and series come from the note key, as in the other parsers, so the key must have
		// at least 34 digits.
		retorno.setNumNota(Long.parseLong(nota.data.getChaveNFCe().substring(25,34)));
		retorno.setSerieNota(Short.parseShort(nota.data.getChaveNFCe().substring(22,25)));
		retorno.setChaveAcessoNota(nota.data.getChaveNFCe());

		try
		{
			OMElement ome = AXIOMUtil.stringToOM(retornoSefaz.getRetornoSefaz());
			Iterator<?> children;


			// The children of infInut supply the status, description and protocol; the event
			// fields keep their defaults unless the same tag names appear there.
			children = ome.getChildrenWithLocalName("infInut");
			while (children.hasNext()) 
			{
				OMElement infInutElement = (OMElement)children.next();

				Iterator<?> childrenInfEvento = infInutElement.getChildElements();
				while (childrenInfEvento.hasNext()) 
				{
					OMElement child = (OMElement)childrenInfEvento.next();

					if (child!=null && child.getLocalName().equals("cStat"))
					{
						String status = child.getText();

						if (Funcoes.isInt(status))
							cStatus = Short.parseShort(status); 							
					}
					else if (child!=null && child.getLocalName().equals("xMotivo"))
					{
						descStatus = child.getText();
					}
					else if (child!=null && child.getLocalName().equals("tpEvento"))
					{
						String strTpEvento = child.getText();

						if (Funcoes.isInt(strTpEvento))
							tpEvento = Integer.parseInt(strTpEvento); 	
					}
					else if (child!=null && child.getLocalName().equals("xEvento"))
					{
						descEvento = child.getText();
					}
					else if (child!=null && child.getLocalName().equals("nSeqEvento"))
					{
						String strNSeqEvento = child.getText();

						if (Funcoes.isInt(strNSeqEvento))
							seqEvento = Short.parseShort(strNSeqEvento); 
					}
					else if (child!=null && child.getLocalName().equals("dhRegEvento"))
					{
						String dhRecbto = child.getText();

						if (dhRecbto.length() == 25) //2015-06-30T21:14:53-03:00
						{
							String[] dataHora = dhRecbto.split("[T]");

							String data = dataHora[0];
							String hora = dataHora[1].split("[-]")[0];

							dataAutorizacao =   Funcoes.strtodate(data + " " + hora, "yyyy-MM-dd HH:mm:ss");		
						}
					}
					else if (child!=null && child.getLocalName().equals("nProt"))
					{
						String nProt = child.getText();

						if (Funcoes.isLong(nProt))
							protocoloAutorizacao = Long.parseLong(nProt);
					}

				}
			}


			// Status and event fields are set before the check, so they are present on the error
			// path too.
			retorno.setCodStatusNota(cStatus);
			retorno.setDescStatusNota(descStatus);

			retorno.setTpEvento(tpEvento);
			retorno.setDescEvento(descEvento);
			retorno.setSeqEvento(seqEvento);

			if (cStatus != 102) //102 - Inutilização de número homologado
			{	
				// Top-level fallback, as in the other parsers, when infInut supplied no status.
				if (cStatus == -1) //Erro inesperado.
				{
					children = ome.getChildren();
					while (children.hasNext()) 
					{
						OMElement child = (OMElement)children.next();

						if (child!=null && child.getLocalName().equals("dhRecbto"))
						{
							String dhRecbto = child.getText();


							if (dhRecbto.length() == 25) //2015-06-30T21:14:53-03:00
							{
								String[] dataHora = dhRecbto.split("[T]");

								String data = dataHora[0];
								String hora = dataHora[1].split("[-]")[0];

								dataAutorizacao =   Funcoes.strtodate(data + " " + hora, "yyyy-MM-dd HH:mm:ss");		
							}
						}
						else if (child!=null && child.getLocalName().equals("cStat"))
						{
							String status = child.getText();

							if (Funcoes.isInt(status))
								cStatus = Short.parseShort(status); 							
						}
						else if (child!=null && child.getLocalName().equals("xMotivo"))
						{
							descStatus = child.getText();
						}
					}
				}


				retorno.setCodStatusNota(cStatus);
				retorno.setDescStatusNota(descStatus);	

				// The error code is the status itself, as in the cancellation parser.
				retorno.erros.gerarErro(cStatus, descStatus);
				return retorno;
			}

			// Set only for the accepted status.
			retorno.setDataAutorizacaoNota(dataAutorizacao);
			retorno.setProtocoloAutorizacaoNota(protocoloAutorizacao);
		}
		catch (XMLStreamException e)
		{
			e.printStackTrace();

			retorno.erros.gerarErro(-12, "Erro ao ler xml");
			return retorno;
		}
		catch (Exception e)
		{
			e.printStackTrace();

			retorno.erros.gerarErro(-12, "Erro ao ler xml");
			return retorno;
		}			

		return retorno;
	}



//------------------------------------------------------------------------------------------------------------------------------
	public static TEnviNFe getEnviNFeObject(String xmlNfe) throws JAXBException
	{
		// Ler a NFe
		TEnviNFe enviNfe = JAXB.unmarshal(new StringReader(xmlNfe), TEnviNFe.class);

		// Retorna o objeto TEnviNFe
		return enviNfe;
	}

//------------------------------------------------------------------------------------------------------------------------------
	public static TRetEnviNFe getRetEnviNFeObject(String xmlRetEnvNfe) throws JAXBException
	{
		// Ler o retorno do envio da NFe
		TRetEnviNFe retEnviNfe = JAXB.unmarshal(new StringReader(xmlRetEnvNfe), TRetEnviNFe.class);

		// Retorna o objeto TRetEnviNFe
		return retEnviNfe;
	}

//------------------------------------------------------------------------------------------------------------------------------
	public static String getXMLString(TEnviNFe enviNFe) throws JAXBException
	{
		// Serializes the TEnviNFe under the root element from the envinfe ObjectFactory, then
		// fixes the namespaces as plain text.
		String xmlRetorno= "";
		StringWriter sw = new StringWriter();

		// Create JAXBContext which will be used to create the Marshaller.
		JAXBContext context = JAXBContext.newInstance(TEnviNFe.class );

		// Create instance of Root element.
		JAXBElement<TEnviNFe> element = new ObjectFactory().createEnviNFe(enviNFe);

		// Create Marshaller from context.
		Marshaller marshaller = context.createMarshaller();

		// Marshal the object.
		marshaller.marshal( element, sw );

		// xmlRetorno is XML string representation of the object.
		xmlRetorno = sw.toString();

		// Removes the ns2 prefix declaration that JAXB adds for the XML signature namespace, with
		// and without its trailing space, and declares the NFe namespace as the default on each
		// plain <NFe> tag. The last replace closes the space left before '>'. These are plain text
		// replaces, so they only match the exact spelling the marshaller produced.
		xmlRetorno = xmlRetorno.replace("xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\" ", "");
		xmlRetorno = xmlRetorno.replace("<NFe>", "<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\">");
		xmlRetorno = xmlRetorno.replace("xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\"", "").replace(" >", ">");

		return xmlRetorno;
	}

	
//------------------------------------------------------------------------------------------------------------------------------	
	public static TNfeProc getNFeProcObject(String xmlNfeProc) throws JAXBException
	{
		// Ler a NFe processada
		TNfeProc nfeProc = JAXB.unmarshal(new StringReader(xmlNfeProc), TNfeProc.class);

		// Retorna o objeto TNfeProc
		return nfeProc;
	}

//------------------------------------------------------------------------------------------------------------------------------	
	public static String getXmlNFeProcString(TNfeProc nfeProc) throws JAXBException
	{
		// Sets the version on the object passed in, so the caller's object is changed too.
		nfeProc.setVersao("3.10");

		String xmlRetorno= "";
		StringWriter sw = new StringWriter();

		// Create JAXBContext which will be used to create the Marshaller.
		JAXBContext context = JAXBContext.newInstance(TNfeProc.class);

		// Create Marshaller from context.
		Marshaller marshaller = context.createMarshaller();
		
		// Create instance of Root element.
		JAXBElement<TNfeProc> element = new ObjectFactory().createNFeProc(nfeProc);

					
		// Marshal the object.
		marshaller.marshal( element, sw );
		
		// xmlRetorno is XML string representation of the object.
		xmlRetorno = sw.toString();

		// Same namespace patch as getXMLString, applied to <nfeProc>; replaceAll reads its first
		// argument as a regular expression.
		xmlRetorno = xmlRetorno.replaceAll("xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\" ", "");
		xmlRetorno = xmlRetorno.replaceAll("<nfeProc>", "<nfeProc xmlns=\"http://www.portalfiscal.inf.br/nfe\">");

		return xmlRetorno;
	}
	
//------------------------------------------------------------------------------------------------------------------------------
	public static TEnvEvento getEnvEventoObject(String xmlEnvEvento) throws JAXBException
	{
		// Ler o envio do evento
		TEnvEvento envEvento = JAXB.unmarshal(new StringReader(xmlEnvEvento), TEnvEvento.class);

		// Retorna o objeto TEnvEvento
		return envEvento;
	}

	
//------------------------------------------------------------------------------------------------------------------------------
	public static TRetEnvEvento getRetEnvEventoObject(String xmlRetEnvEvento) throws JAXBException
	{
		// Ler o retorno do evento
		TRetEnvEvento retEnvEvento = JAXB.unmarshal(new StringReader(xmlRetEnvEvento), TRetEnvEvento.class);

		// Retorna o objeto TRetEnvEvento
		return retEnvEvento;
	}
		
//------------------------------------------------------------------------------------------------------------------------------
	public static String getXmlProcEventoString(TProcEvento procEvento) throws JAXBException
	{
		// Sets the event version on the caller's object before marshalling.
		procEvento.setVersao("1.00");

		String xmlRetorno= "";
		StringWriter sw = new StringWriter();

		// Create JAXBContext which will be used to create the Marshaller.
		JAXBContext context = JAXBContext.newInstance(TProcEvento.class);

		// Create instance of Root element.
		JAXBElement<TProcEvento> element = new br.com.brivavel.nfce.xml.schema.enveventocancnfe.ObjectFactory().createProcEvento(procEvento);
		
		// Create Marshaller from context.
		Marshaller marshaller = context.createMarshaller();
		
					
		// Marshal the object.
		marshaller.marshal( element, sw );
		
		// xmlRetorno is XML string representation of the object.
		xmlRetorno = sw.toString();
		
		// Namespace patch for <procEventoNFe>, as in getXmlNFeProcString.
		xmlRetorno = xmlRetorno.replaceAll("xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\" ", "");
		xmlRetorno = xmlRetorno.replaceAll("<procEventoNFe>", "<procEventoNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\">");

		return xmlRetorno;
	}


//------------------------------------------------------------------------------------------------------------------------------
	public static TInutNFe getInutNFeObject(String xmlInutNfe) throws JAXBException
	{
		// Ler a inutilizacao
		TInutNFe inutNfe = JAXB.unmarshal(new StringReader(xmlInutNfe), TInutNFe.class);

		// Retorna o objeto TInutNFe
		return inutNfe;
	}


//------------------------------------------------------------------------------------------------------------------------------
	public static TRetInutNFe getRetInutNFeObject(String xmlRetInutNFe) throws JAXBException
	{
		// Ler o retorno da inutilizacao
		TRetInutNFe retInutNFe = JAXB.unmarshal(new StringReader(xmlRetInutNFe), TRetInutNFe.class);

		// Retorna o objeto TRetInutNFe
		return retInutNFe;
	}


//------------------------------------------------------------------------------------------------------------------------------
	public static String getXmlProcInutNFeString(TProcInutNFe procInutNFe) throws JAXBException
	{
		// Sets the version on the caller's object before marshalling.
		procInutNFe.setVersao("3.10");

		String xmlRetorno= "";
		StringWriter sw = new StringWriter();

		// Create JAXBContext which will be used to create the Marshaller.
		JAXBContext context = JAXBContext.newInstance(TProcInutNFe.class);

		// Create instance of Root element.
		JAXBElement<TProcInutNFe> element = new br.com.brivavel.nfce.xml.schema.inutnfe.ObjectFactory().createProcInutNFe(procInutNFe);
		
		// Create Marshaller from context.
		Marshaller marshaller = context.createMarshaller();
		
					
		// Marshal the object.
		marshaller.marshal( element, sw );
		
		// xmlRetorno is XML string representation of the object.
		xmlRetorno = sw.toString();
		
		// Namespace patch for <ProcInutNFe>, as in getXmlNFeProcString.
		xmlRetorno = xmlRetorno.replaceAll("xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\" ", "");
		xmlRetorno = xmlRetorno.replaceAll("<ProcInutNFe>", "<ProcInutNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\">");

		return xmlRetorno;
	}
	
//------------------------------------------------------------------------------------------------------------------------------
	public static String formataQRCOde(NFCE_QRCodeData qrCodeData, Cupom cupom, long cnpjLoja)
	{
		// Builds the QR code string from qrCodeData. The customer document is added only when it
		// is present, not "0", and different from cnpjLoja. Only the digits of the document are
		// compared with cnpjLoja.
		NotaNFCEData nota = qrCodeData.getNota(); 
		// The URL builder starts from the configured QR URL; the key, QR version and environment
		// are set first.
		URLQRCode urlQrCode = new URLQRCode(qrCodeData.getUrlQRCode());

		urlQrCode.setChNFe(nota.getChaveNFCe());
		urlQrCode.setVrsQRCode(qrCodeData.getVersaoQRCode());
		urlQrCode.setTpAmb(nota.getTipoAmbiente());

		// A customer document is considered only when the customer exists and the trimmed document
		// is neither empty nor 0.
		if (cupom.getCliente() != null && cupom.getCliente().getCpfCnpj().trim().length() >0 && !cupom.getCliente().getCpfCnpj().trim().equals("0"))
		{
			// Prefixing 0 lets a document with no digits parse as 0 instead of failing. Example:
			// the document 00.123 gives 00123, parsed as 123, which equals a cnpjLoja of 123, so
			// no document is added.
			if (cnpjLoja != Long.parseLong("0" + Util.soNumeros(cupom.getCliente().getCpfCnpj())))
			{
				// tpCliValid ends as 1 when the document validates as CPF, 2 when it validates as
				// CNPJ, and 0 when no check passed.
				byte tpCliValid = 0;

				// 1 - Pessoa fisica, 2 - Pessoa juridica, 3 - Estrangeiro
				switch (cupom.getCliente().getTipoCliente())
				{
				// Declared type 1 is checked only as CPF and type 2 only as CNPJ; type 3 and any
				// other value are not checked in this switch.
				case 1:

					if (Funcoes.getValidaCPF(cupom.getCliente().getCpfCnpj()))
						tpCliValid =  1;

					break;	    							
				case 2:

					if (Funcoes.getValidaCNPJ(cupom.getCliente().getCpfCnpj()))
						tpCliValid =  2;

					break;
				case 3:
					break;
				}

				// When the declared check failed or was skipped, CNPJ is tried before CPF.
				if (tpCliValid == 0)
				{
					// Vai verificar se o cpf ou CNPJ está ok.
					if (Funcoes.getValidaCNPJ(cupom.getCliente().getCpfCnpj()))
						tpCliValid =  2;
					else if (Funcoes.getValidaCPF(cupom.getCliente().getCpfCnpj()))
						tpCliValid =  1;
				}

				// A document that validates as neither leaves the QR code without a customer
				// document.
				if (tpCliValid != 0)
				{
					String cnpjAux = "";
					String cpfAux = "";

					// With no declared type (0) the type found by the checks above is used.
					switch (cupom.getCliente().getTipoCliente() == 0 ? tpCliValid : cupom.getCliente().getTipoCliente())
					{
					case 1:

						// A declared individual whose document validated only as CNPJ is padded on
						// the left to 14 characters. Example: 123 becomes 00000000000123.
						if (tpCliValid !=  1)
						{
							cnpjAux = "00000000000000" + cupom.getCliente().getCpfCnpj();
							cnpjAux = cnpjAux.substring(cnpjAux.length()-14);
							urlQrCode.setCpfCnpj(cnpjAux.trim());
						}
						else
						{
							// Valid CPF: only the digits, formatted to 11 places with leading
							// zeros.
							urlQrCode.setCpfCnpj(Funcoes.format( Long.parseLong(Util.soNumeros(cupom.getCliente().getCpfCnpj())),  "00000000000"));	
						}

						break;	    							
					case 2:

						// A declared company whose document validated only as CPF keeps the last
						// 11 characters of the zero-padded text.
						if (tpCliValid !=  2)
						{
							cpfAux = "00000000000000" + cupom.getCliente().getCpfCnpj();
							cpfAux = cpfAux.substring(cpfAux.length()-11);
							urlQrCode.setCpfCnpj(cpfAux);
						}
						else
						{
							// Valid CNPJ: only the digits, formatted to 14 places with leading
							// zeros.
							urlQrCode.setCpfCnpj(Funcoes.format( Long.parseLong(Util.soNumeros(cupom.getCliente().getCpfCnpj())),  "00000000000000"));	

						}


						break;
					case 3:
						// A foreign customer's document goes in as typed; it only gets here after
						// passing the CNPJ or CPF fallback check. A declared type outside 0-3 adds
						// no document.
						urlQrCode.setCpfCnpj(cupom.getCliente().getCpfCnpj());
						break;
					}		
				}
			}
		}

		// The remaining values come from the note and from qrCodeData; the token and its id are
		// passed as given.
		urlQrCode.setDhEmi(nota.getDataEmissao());
		urlQrCode.setTimeZone(nota.getTimeZone());		
		urlQrCode.setVNF(qrCodeData.getVlrTotalNota());
		urlQrCode.setVICMS(qrCodeData.getVlrTotalICMS());
		urlQrCode.setDigVal(qrCodeData.getDigValue());
		urlQrCode.setCIdToken(qrCodeData.getIdToken());

		urlQrCode.setToken(qrCodeData.getToken());

		return urlQrCode.getStringQRCode();	
	}

	/**
	 * Builds the QR code of the note in xmlVmix from its digest value, which exists only after
	 * signing, and puts it in place of QR_CODE_CONTENT in the XML that xmlVmix holds, in a CDATA
	 * section so its characters are not read as XML markup. Returns the QR code.
	 */
	public static String colocaQRCode(XMLVmix xmlVmix, Cupom cupom, long cnpjLoja, String idToken, String token,
			String urlQRCode, String versaoQRCode)
	{
		NFCE_QRCodeData qrCodeData = new NFCE_QRCodeData();
		qrCodeData.setNota(xmlVmix.getNota().data);
		qrCodeData.setDigValue(xmlVmix.getDigValue());
		qrCodeData.setVlrTotalICMS(xmlVmix.getVlrTotalICMS());
		qrCodeData.setVlrTotalNota(xmlVmix.getVlrTotalNota());
		qrCodeData.setIdToken(idToken);
		qrCodeData.setToken(token);
		qrCodeData.setUrlQRCode(urlQRCode);
		qrCodeData.setVersaoQRCode(versaoQRCode);
		String qrCode = formataQRCOde(qrCodeData, cupom, cnpjLoja);
		// replace swaps every occurrence of the placeholder; if none is present the XML stays as
		// it was and the QR code is still returned.
		xmlVmix.setNotaXML(xmlVmix.getNotaXML().replace("QR_CODE_CONTENT", "<![CDATA[" + qrCode + "]]>"));
		return qrCode;
	}


//------------------------------------------------------------------------------------------------------------------------------
	public static RetornoSEFAZ trataResponseWS(int acao, HttpResponse response)
	{
		// Reads the body of a central web service reply into the RetornoSEFAZ field that matches
		// acao.
		RetornoSEFAZ retorno = new RetornoSEFAZ();
		retorno.erros.inicializar();

		String msgRetorno = "";

		// A null response gives -11 before any stream is opened.
		if (response == null)
		{
			retorno.erros.gerarErro(-11, "HttpResponse is null");
			return retorno;
		}

		// Declared outside the try so the finally block can close them.
		InputStream input = null;
		InputStreamReader reader = null; 	
		BufferedReader bufferedReader = null;



		try
		{
			// An IllegalStateException from getContent and any read error both give -11.
			input = response.getEntity().getContent(); //InputStream  

			//  Criar a BufferedReader para poder ler as linhas do Resultado
			reader = new InputStreamReader(input, "UTF-8");
			bufferedReader = new BufferedReader(reader);


			// Lê cada linha
			String linha = "";

			// readLine drops line breaks, so the stored text is the lines joined with nothing
			// between them.
			while ((linha = bufferedReader.readLine()) != null)
				msgRetorno = msgRetorno + linha;

			// Guarda a resposta conforme o codigo da acao
			switch (acao)
			{
			// Both send codes share the authorization field; an acao with no case is read but
			// stored nowhere, with no error.
			case NFCe_Acoes.NFCE_ENVIO:
			case NFCe_Acoes.WS_NFCE_ENVIO:
				retorno.setMsgRetornoWsCentral_Autorizacao(msgRetorno);
				break;
			case NFCe_Acoes.NFCE_CONSULTA:
				retorno.setMsgRetornoWsCentral_Consulta(msgRetorno);
				break;
			case NFCe_Acoes.NFCE_CANCINU:
				retorno.setMsgRetornoWsCentral_CancInu(msgRetorno);
				break;
			case NFCe_Acoes.CFE_GRAVAXML:
				retorno.setMsgRetornoWsCentral_GravaXML(msgRetorno);
				break;
			case NFCe_Acoes.NFCE_ENVFILE:
				retorno.setMsgRetornoWsCentral_EnvFile(msgRetorno);
				break;
			}


		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();

			retorno.erros.gerarErro(-11, "Erro no processo de Autorizacao via WS Central.");
			return retorno;
		}
		catch (IOException e)
		{
			e.printStackTrace();

			retorno.erros.gerarErro(-11, "Erro no processo de Autorizacao via WS Central.");
			return retorno;
		}
		finally
		{
			// Each close has its own try, so a failure, or a stream that was never opened, does
			// not skip the others or change the result.
			try {input.close();} catch (Exception e) {}
			try {response = null; reader.close();} catch (Exception e) {}
			try {bufferedReader.close();} catch (Exception e) {}
		}		


		return retorno;
	}

//------------------------------------------------------------------------------------------------------------------------------
	public static String trataResponseWS_cargaParam(HttpResponse response, Erros erros)
	{
		// Resets erros first, since this method reports only through the object it is given.
		erros.inicializar();

		String msgRetorno = "";
		boolean isDownload = false;

		// A force-download content type marks the body as file content and skips the R-line check
		// below, but the tag check still applies. A reply without a Content-Type header fails
		// here, before the try.
		if (response.getFirstHeader("Content-Type").getValue().equals("application/force-download"))
			isDownload = true;

		InputStreamReader reader = null; 	
		BufferedReader bufferedReader = null;

		try
		{
			reader = new InputStreamReader(response.getEntity().getContent(), "UTF-8");
			bufferedReader = new BufferedReader(reader);

			// Lê cada linha
			String linha = "";

			while ((linha = bufferedReader.readLine()) != null)
				msgRetorno = msgRetorno + linha;

			
			if (!isDownload)
			{
				// The body is split on <br/>. Each segment whose trimmed text starts with R or r
				// is read as pipe-separated fields, with the return code in field 1 and its
				// message in field 2. Example: R|0|OK passes, R|7|text sets error 7 with message
				// text, and R|7 alone gives -83.
				String[] mensagens = msgRetorno.split("[<][b][r][/][>]");

				String msg;
				for (String partes : mensagens) 
				{
					msg = partes;
					msg = msg.replace("/n/r", "");
					msg = msg.replace("/r/n", "");

					if  (msg.trim().toUpperCase().startsWith("R"))
					{
						String[] campos = msg.split("[|]");

						if (campos.length <3 )
						{
							erros.gerarErro(-83, "Resposta WS invalida.");
							return msgRetorno;
						}

						// parseInt is not covered by the listed catches, so a non-numeric field 1
						// throws out of the method.
						if (Integer.parseInt(campos[1]) != 0)
						{
							erros.gerarErro(Integer.parseInt(campos[1]), campos[2]);
							return msgRetorno;
						}
					}
				}
			}			


			// Both the opening and the closing nfceCfgAutoriz tags must appear; otherwise the
			// result is -13 and an empty string, while the R-line errors above return the raw
			// text.
			if (!msgRetorno.contains("<nfceCfgAutoriz>"))
			{
				erros.gerarErro(-13, "Retorno Invalido");
				return "";    				
			}
			if (!msgRetorno.contains("</nfceCfgAutoriz>"))
			{
				erros.gerarErro(-13, "Retorno Invalido");
				return "";    				
			}


		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();

			// Read failures give -13 and an empty string.
			erros.gerarErro(-13, "Erro no processo de Carga Parametros Autorizador");
			return "";
		}
		catch (IOException e)
		{
			e.printStackTrace();

			erros.gerarErro(-13, "Erro no processo de Carga Parametros Autorizador");
			return "";
		}
		finally
		{
			// Closing the reader also closes the entity stream and frees the connection.
			try {bufferedReader.close();} catch (Exception e) {}
		}


		return msgRetorno;
	}


//------------------------------------------------------------------------------------------------------------------------------
	public static String trataResponseWS_GetFile(HttpResponse response, Erros erros)
	{
		// Same reading and R-line checks as trataResponseWS_cargaParam, with codes -83 and -84. A
		// download body is returned at once, and no tag check follows.
		erros.inicializar();

		String msgRetorno = "";
		boolean isDownload = false;

		if (response.getFirstHeader("Content-Type").getValue().equals("application/force-download"))
			isDownload = true;

		InputStreamReader reader = null; 	
		BufferedReader bufferedReader = null;

		try
		{
			reader = new InputStreamReader(response.getEntity().getContent(), "UTF-8");
			bufferedReader = new BufferedReader(reader);

			// Lê cada linha
			String linha = "";

			while ((linha = bufferedReader.readLine()) != null)
				msgRetorno = msgRetorno + linha;
			
			// File content is returned as read, without the R-line check.
			if (isDownload)
				return msgRetorno;

			String[] mensagens = msgRetorno.split("[<][b][r][/][>]");

			String msg;
			for (String partes : mensagens) 
			{
				msg = partes;
				msg = msg.replace("/n/r", "");
				msg = msg.replace("/r/n", "");

				if  (msg.trim().toUpperCase().startsWith("R"))
				{
					String[] campos = msg.split("[|]");

					if (campos.length <3 )
					{
						erros.gerarErro(-83, "Resposta WS invalida.");
						return msgRetorno;
					}

					if (Integer.parseInt(campos[1]) != 0)
					{
						erros.gerarErro(Integer.parseInt(campos[1]), campos[2]);
						return msgRetorno;
					}
				}
			}
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();

			erros.gerarErro(-84, "Erro no processo de Resgate de Arquivo");
			return "";
		}
		catch (IOException e)
		{
			e.printStackTrace();

			erros.gerarErro(-84, "Erro no processo de Resgate de Arquivo");
			return "";
		}
		finally
		{
			// Closing the reader also closes the entity stream and frees the connection.
			try {bufferedReader.close();} catch (Exception e) {}
		}

		return msgRetorno;
	}

//------------------------------------------------------------------------------------------------------------------------------
	public static String trataResponseWS_LeXmlDB(HttpResponse response, Erros erros)
	{
		// Same flow as trataResponseWS_GetFile, with -454 for both invalid R lines and read
		// failures.
		erros.inicializar();

		String msgRetorno = ""; 
		boolean isDownload = false;

		if (response.getFirstHeader("Content-Type").getValue().equals("application/force-download"))
			isDownload = true;

		InputStreamReader reader = null; 	
		BufferedReader bufferedReader = null;

		try
		{
			reader = new InputStreamReader(response.getEntity().getContent(), "UTF-8");
			bufferedReader = new BufferedReader(reader);

			// Lê cada linha
			String linha = "";

			while ((linha = bufferedReader.readLine()) != null)
				msgRetorno = msgRetorno + linha;
			
			if (isDownload)
				return msgRetorno;

			String[] mensagens = msgRetorno.split("[<][b][r][/][>]");

			String msg;
			for (String partes : mensagens) 
			{
				msg = partes;
				msg = msg.replace("/n/r", "");
				msg = msg.replace("/r/n", "");

				if  (msg.trim().toUpperCase().startsWith("R"))
				{
					String[] campos = msg.split("[|]");

					if (campos.length <3 )
					{
						erros.gerarErro(-454, "Resposta WS invalida.");
						return msgRetorno;
					}

					if (Integer.parseInt(campos[1]) != 0)
					{
						erros.gerarErro(Integer.parseInt(campos[1]), campos[2]);
						return msgRetorno;
					}
				}
			}
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();

			erros.gerarErro(-454, "Erro no processo de Ler de XML");
			return "";
		}
		catch (IOException e)
		{
			e.printStackTrace();

			erros.gerarErro(-454, "Erro no processo de Ler de XML");
			return "";
		}
		finally
		{
			// Closing the reader also closes the entity stream and frees the connection.
			try {bufferedReader.close();} catch (Exception e) {}
		}

		return msgRetorno;
	}


	/**
	 * Must be called before gerarXML_Autorizacao, which reads the sale without a null check.
	 */
	public void setCupom(Cupom cupom)
	{
		this.cupom = cupom;
	}

	public void setTipoAmbiente(byte tipoAmbiente)
	{
		this.tipoAmbiente = tipoAmbiente;
	}

	public void setTipoArredondamentoVlrICMS(byte tipoArredondamentoVlrICMS)
	{
		this.tipoArredondamentoVlrICMS = tipoArredondamentoVlrICMS;
	}

	public void setCertificado(Certificado certificado) 
	{
		this.certificado = certificado;
	}


	/**
	 * Used only when the cancellation XML is built.
	 */
	public void setTimeZoneCentral(String timeZoneCentral)
	{
		this.timeZoneCentral = timeZoneCentral;
	}

	public String getTimeZoneCentral()
	{
		return this.timeZoneCentral;
	}

	/**
	 * Read by autorizarNFCe to choose between the plain and the compressed send.
	 */
	public void setEnviaNFeZip(boolean enviaNFeZip)
	{
		this.enviaNFeZip = enviaNFeZip;
	}

	public boolean isEnviaNFeZip()
	{
		return this.enviaNFeZip;
	}

	public String getChaveAcesso() {
		return this.chaveAcesso;
	}

	/**
	 * A null value, or one whose trimmed length is not 44, makes the next gerarXML_Autorizacao
	 * build a new key; a 44-character value is used as is.
	 */
	public void setChaveAcesso(String chaveAcesso) {
		this.chaveAcesso = chaveAcesso;
	}

	public void setUsaDescReduzida(boolean usaDescReduzida) {
		this.usaDescReduzida = usaDescReduzida;
	}

	public boolean isUsaDescReduzida() {
		return this.usaDescReduzida;
	}

	public void setValInfDigito(long valInfDigito) {
		this.valInfDigito = valInfDigito;
	}

	public long getValInfDigito() {
		return this.valInfDigito;
	}

	public void setUsaCodRapido(byte usaCodRapido) {
		this.usaCodRapido = usaCodRapido;
	}

	public byte getUsaCodRapido() {
		return this.usaCodRapido;
	}

}
//------------------------------------------------------------------------------------------------------------------------------
