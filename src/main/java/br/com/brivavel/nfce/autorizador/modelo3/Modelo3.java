/*
 * Drives NFC-e authorization by delegating XML generation, web-service calls and response handling
 * to a ModeloVmix, while doing the XML signing and QR-code placement itself. Configuration reaches
 * it through setters: the cupom, environment type, ICMS rounding and certificate setters also
 * forward to the ModeloVmix, while the token, URL and QR-version values stay here. These values
 * must be set before processar is called, because sending reads them during signing, QR-code
 * building and response handling. Only the send action does any work; every failure is reported
 * through the errors of the returned RetornoAutorizador, not by throwing.
 */
package br.com.brivavel.nfce.autorizador.modelo3;

import br.com.maxicode.core.Conexao;
import br.com.brivavel.cupom.Cupom;
import br.com.brivavel.nfce.NFCe_Acoes;
import br.com.brivavel.nfce.autorizador.IAutorizador;
import br.com.brivavel.nfce.autorizador.RetornoAutorizador;
import br.com.brivavel.nfce.autorizador.modeloVmix.ModeloVmix;
import br.com.brivavel.nfce.autorizador.modeloVmix.NFCeFilesManager;
import br.com.brivavel.nfce.autorizador.modeloVmix.RetornoSEFAZ;
import br.com.brivavel.nfce.autorizador.modeloVmix.XMLVmix;
import br.com.brivavel.nfce.certificado.Certificado;
import br.com.brivavel.nfce.certificado.xml.assinaturadigital.AssinarXMLsCertfificadoA1;
import br.com.brivavel.nfce.loja.LojaData;
import br.com.brivavel.nfce.nota.NotaNFCE;
import br.com.brivavel.nfce.util.XMLUtil;

import java.io.IOException;

import javax.xml.bind.JAXBException;

public class Modelo3 implements IAutorizador {
	private Conexao con;
	private Cupom cupom;
	private Certificado certificado = null;
	private ModeloVmix modeloVmix = null;

	private byte tipoAmbiente = 0;
	private byte tipoArredondamentoVlrICMS = 0;
	/**
	 * Token and URL values start empty; they feed both the QR code built after signing and the
	 * RetornoSEFAZ passed to response handling.
	 */
	private String idToken = "";
	private String token = "";
	private String urlConsultaSEFAZ = "";
	private String urlQRCode = "";
	private String versaoQRCode = "";
	private boolean isJOB = false;

	public Modelo3(Conexao conexao) {
		this(conexao, false);
	}
	
	/**
	 * The ModeloVmix is built once here with the job flag as it stands at this point.
	 */
	public Modelo3(Conexao conexao, boolean isJOB) {
		setCon(conexao);
		this.isJOB = isJOB; 
		modeloVmix = new ModeloVmix(conexao, this.isJOB);
	}

	public RetornoAutorizador processar(int acao) {
		return processar(acao, null);
	}

	/**
	 * Only NFCE_ENVIO is handled; any other action returns a result that carries just the given
	 * store data and no error.
	 */
	public RetornoAutorizador processar(int acao, LojaData loja) {
		RetornoAutorizador retorno = new RetornoAutorizador();
		
		// Interactive use needs store data, but a job run may pass null and go on.
		if (!isJOB && loja == null) {
			retorno.erros.gerarErro("Dados Loja n\u00c3\u00a3o carregados.");
			return retorno;
		}
		
		LojaData lojaData = loja;
		retorno.setLojaData(lojaData);

		switch (acao) {
		case NFCe_Acoes.NFCE_ENVIO:
			XMLVmix xmlVmix = modeloVmix.gerarXML_Autorizacao(lojaData);
			if(xmlVmix.erros.getErro()) {
				retorno.erros.setErro(xmlVmix.erros);
				return retorno;
			}
			
			NotaNFCE nota = xmlVmix.getNota();
			
			String notaXML = "";
			String digValue = "";
			String qrCode = "";
			
			try {
				notaXML = xmlVmix.getNotaXML();
				// Signing reports failure through retorno.erros instead of throwing, so the flag
				// is checked right after the call.
				notaXML = AssinarXMLsCertfificadoA1.assinaEnviNFe(notaXML, certificado, retorno.erros);
				if(retorno.erros.getErro()) {
					return retorno;
				}
				
				// The digest is read from the signed XML, so it has to come after signing; the QR
				// code and the returned signature both depend on it.
				digValue = XMLUtil.getDigValueFromStrXML(notaXML);
				xmlVmix.setDigValue(digValue);
				xmlVmix.setNotaXML(notaXML);

				// The QR code needs the digest value, so it goes into the signed XML (outside infNFe)
				// before the file is written and sent.
				qrCode = ModeloVmix.colocaQRCode(xmlVmix, cupom, lojaData.getCnpj(), idToken, token, urlQRCode, versaoQRCode);
				// The file name is built from the note's access key, giving the form
				// NFe<key>-nfe.xml.
				xmlVmix.setFileNameNotaXML("NFe" + nota.data.getChaveNFCe()
						+ "-nfe.xml");
				NFCeFilesManager.gravarArquivo(NFCeFilesManager.FILE_TIPO_SENT,
						nota.data.getDataMovimentacao(),
						xmlVmix.getFileNameNotaXML(), xmlVmix.getNotaXML(),
						xmlVmix.getNota().data.getLoja(),
						xmlVmix.getNota().data.getSerieNota());
			} catch (JAXBException e1) {
				// All three handlers do the same thing: print the trace, record one error and stop
				// before anything is sent.
				e1.printStackTrace();
				retorno.erros.gerarErro("Ocorreu um erro na gera\u00c3\u00a7\u00c3\u00a3o XML");
				return retorno;
			}catch (IOException e) {
				e.printStackTrace();
				retorno.erros.gerarErro("Ocorreu um erro na gera\u00c3\u00a7\u00c3\u00a3o XML");
				return retorno;
			}catch (Exception e) {
				e.printStackTrace();
				retorno.erros.gerarErro("Ocorreu um erro na gera\u00c3\u00a7\u00c3\u00a3o XML");
				return retorno;
			}
			
			RetornoSEFAZ retornoWS = null;
			// Normal emission calls the authorization service and stops on its errors, keeping the
			// access key in the result.
			switch (nota.data.getTipoEmissao()) {
			case NotaNFCE.TIPO_EMISSAO_NORMAL:
				retornoWS = modeloVmix.autorizarNFCe(xmlVmix,null);
				if(retornoWS.erros.getErro()) {
					retorno.setChaveAcessoNota(xmlVmix.getNota().data.getChaveNFCe());
					retorno.erros.setErro(retornoWS.erros);
					return retorno;
				}
				break;
			// Offline contingency makes no service call; an empty RetornoSEFAZ still goes through
			// the same response handling below.
			case NotaNFCE.TIPO_EMISSAO_CONTINGENCIA_OFFLINE:
				retornoWS = new RetornoSEFAZ();
				break;
			}
			
			//Seta dados para montagem do QRCode
			retornoWS.setDigValue(digValue);
			retornoWS.setVlrTotalICMS(xmlVmix.getVlrTotalICMS());
			retornoWS.setVlrTotalNota(xmlVmix.getVlrTotalNota());
			retornoWS.setIdToken(idToken);
			retornoWS.setToken(token);
			retornoWS.setNota(nota);
			retornoWS.setUrlConsultaSEFAZ(urlConsultaSEFAZ);
			retornoWS.setUrlQRCode(urlQRCode);
			retornoWS.setVersaoQRCode(versaoQRCode);
			
			// The result is replaced by what response handling returns, so the store data, file
			// name, digest and QR string are set again on the new object.
			retorno = modeloVmix.trataRetornoSEFAZ_Autorizacao(retornoWS);
			retorno.setLojaData(lojaData);
			retorno.setFileNameXML(xmlVmix.getFileNameNotaXML());
			retorno.setAssinaturaXML(digValue);
			retorno.setStringQRCode(qrCode);
		}

		return retorno;
	}

	/**
	 * This and the next three setters store the value and pass it on to the ModeloVmix, so both
	 * objects hold the same value.
	 */
	public void setCupom(Cupom cupom) {
		this.cupom = cupom;
		modeloVmix.setCupom(this.cupom);
	}

	public void setTipoAmbiente(byte tipoAmbiente) {
		this.tipoAmbiente = tipoAmbiente;
		modeloVmix.setTipoAmbiente(this.tipoAmbiente);
	}

	public void setTipoArredondamentoVlrICMS(byte tipoArredondamentoVlrICMS) {
		this.tipoArredondamentoVlrICMS = tipoArredondamentoVlrICMS;
		modeloVmix.setTipoArredondamentoVlrICMS(this.tipoArredondamentoVlrICMS);
	}

	/**
	 * The certificate is used here for signing as well as in the ModeloVmix, so it must be set
	 * before sending.
	 */
	public void setCertificado(Certificado certificado) {
		this.certificado = certificado;
		modeloVmix.setCertificado(this.certificado);
	}

	public void setCon(Conexao con) {
		this.con = con;
	}

	public Conexao getCon() {
		return this.con;
	}

	public void setChaveAcesso(String chaveAcesso) {
		//Sem Utilidade
	}

	public void setXMLVmix(XMLVmix xmlVmix) {
		// Sem Utilidade
	}

	public void setIdToken(String idToken) {
		this.idToken = idToken;
	}

	public String getIdToken() {
		return this.idToken;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return this.token;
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
	 * Changes only this object's flag; the ModeloVmix keeps the value it got in the constructor.
	 */
	public void setJOB(boolean isJOB) {
		this.isJOB = isJOB;
	}
}
