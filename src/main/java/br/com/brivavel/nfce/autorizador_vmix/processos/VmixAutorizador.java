/*
 * Wraps an already signed NF-e document in a SOAP 1.2 envelope, posts it to the address configured
 * for the document's state and environment, and returns the first element inside the response's
 * result element. Each public method only fixes the service, operation, body element and
 * configuration suffix, then delegates to enviar. enviar uses lerXML, filho and valor on both the
 * request and the response.
 */
package br.com.brivavel.nfce.autorizador_vmix.processos;

import br.com.maxicode.core.Erros;
import br.com.brivavel.nfce.autorizador.sefaz.config.SEFAZ_Config;
import br.com.brivavel.nfce.estados.EnmUF;
import br.com.brivavel.nfce.util.XMLGZIPBase64Util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMException;
import org.apache.axiom.om.OMNode;
import org.apache.axiom.om.util.AXIOMUtil;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;

/**
 * Envia os documentos assinados aos web services NF-e 3.10 da SEFAZ (SOAP 1.2) e devolve o
 * documento de retorno como texto. O endereco vem de SEFAZ_Config, chave
 * "<UF>.<PRD|HML>.URL.<SERVICO>", com a UF do cUF (ou cOrgao, ou da chave) e o ambiente do tpAmb
 * do proprio documento. Endereco ausente, HTTP diferente de 200 ou SOAP Fault: erro em erros e
 * retorno null.
 */
public class VmixAutorizador {

	private static final String NS_WSDL = "http://www.portalfiscal.inf.br/nfe/wsdl/";
	/**
	 * Used as both the connection timeout and the socket read timeout, so a server that stops
	 * sending fails after 30 s.
	 */
	private static final int TIMEOUT = 30000; // milisegundos

	public static String autorizarNFCe(String xml, IAutorizacao iAutorizacao, Erros erros) throws IOException, XMLStreamException {
		return enviar("NfeAutorizacao", "nfeAutorizacaoLote", "nfeDadosMsg", xml, xml, "URL.NFEAUTORIZACAO", erros);
	}

	/** xmlZip: o enviNFe em GZIP+Base64. */
	public static String autorizarNFCeZIP(String xmlZip, IAutorizacao iAutorizacao, Erros erros) throws IOException, XMLStreamException {
		// The Base64 text goes into nfeDadosMsgZip unchanged; the decompressed XML only supplies
		// cUF, tpAmb and versao.
		return enviar("NfeAutorizacao", "nfeAutorizacaoLoteZip", "nfeDadosMsgZip", xmlZip,
				XMLGZIPBase64Util.getContentFromGZipBase64(xmlZip), "URL.NFEAUTORIZACAO", erros);
	}

	public static String consultarNFCe(String xml, IConsulta iConsulta, Erros erros) throws IOException, XMLStreamException {
		// consSitNFe has no cUF or cOrgao, so enviar takes the state from the first two digits of
		// chNFe.
		return enviar("NfeConsulta2", "nfeConsultaNF2", "nfeDadosMsg", xml, xml, "URL.NFECONSULTAPROTOCOLO", erros);
	}

	public static String cancelarNFCe(String xml, ICancelamento iCancelamento, Erros erros) throws IOException, XMLStreamException {
		// The event carries cOrgao instead of cUF, and the cOrgao fallback picks the state.
		return enviar("RecepcaoEvento", "nfeRecepcaoEvento", "nfeDadosMsg", xml, xml, "URL.RECEPCAOEVENTO", erros);
	}

	public static String inutilizarNFCe(String xml, IInutilizacao iInutilizacao, Erros erros) throws IOException, XMLStreamException {
		return enviar("NfeInutilizacao2", "nfeInutilizacaoNF2", "nfeDadosMsg", xml, xml, "URL.NFEINUTILIZACAO", erros);
	}

	private static String enviar(String servico, String operacao, String elemDados, String dados, String xml,
			String chaveUrl, Erros erros) throws IOException, XMLStreamException {
		OMElement doc = lerXML(xml);
		// valor searches the whole tree in document order, so in a lote the first NF-e's cUF and
		// tpAmb decide for all of them.
		String cUF = valor(doc, "cUF");
		if (cUF == null)
			cUF = valor(doc, "cOrgao");
		if (cUF == null && valor(doc, "chNFe") != null)
			cUF = valor(doc, "chNFe").substring(0, 2);
		// The digit check keeps Short.parseShort from throwing on non-numeric text; such text
		// instead leaves uf null and leads to the -10 error.
		EnmUF uf = (cUF != null && cUF.matches("\\d{1,4}")) ? EnmUF.getByCodUF(Short.parseShort(cUF)) : null;
		String tpAmb = valor(doc, "tpAmb");
		String ambiente = "1".equals(tpAmb) ? "PRD" : "2".equals(tpAmb) ? "HML" : null;
		if (uf == null || ambiente == null) {
			erros.gerarErro(-10, "XML sem cUF/tpAmb validos para o envio a SEFAZ (cUF=" + cUF + ", tpAmb=" + tpAmb + ")");
			return null;
		}

		String chave = uf.getSiglaUF() + "." + ambiente + "." + chaveUrl;
		String url = null;
		try {
			// A NullPointerException from the lookup is read as a missing key and treated like a
			// null or empty address.
			url = SEFAZ_Config.getParametro(chave);
		} catch (NullPointerException e) {
			// chave ausente
		}
		if (url == null || url.isEmpty()) {
			erros.gerarErro(-10, "Endereco SEFAZ nao configurado: " + chave);
			return null;
		}

		String ns = NS_WSDL + servico;
		// The XML declaration is cut from dados because it may only open a document, not sit
		// inside soap12:Body; Base64 text does not match the pattern and passes as is. versaoDados
		// repeats the root element's versao attribute.
		String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Header>"
				+ "<nfeCabecMsg xmlns=\"" + ns + "\"><cUF>" + cUF + "</cUF><versaoDados>"
				+ doc.getAttributeValue(new QName("versao")) + "</versaoDados></nfeCabecMsg></soap12:Header><soap12:Body>"
				+ "<" + elemDados + " xmlns=\"" + ns + "\">" + dados.replaceFirst("^\\s*<\\?xml[^>]*\\?>", "")
				+ "</" + elemDados + "></soap12:Body></soap12:Envelope>";

		HttpClient client = new HttpClient();
		client.getHttpConnectionManager().getParams().setConnectionTimeout(TIMEOUT);
		client.getHttpConnectionManager().getParams().setSoTimeout(TIMEOUT);
		PostMethod post = new PostMethod(url);
		try {
			post.setRequestEntity(new StringRequestEntity(envelope,
					"application/soap+xml; charset=utf-8; action=\"" + ns + "/" + operacao + "\"", "UTF-8"));
			int status = client.executeMethod(post);
			byte[] corpo = post.getResponseBody();
			String resposta = corpo == null ? "" : new String(corpo, StandardCharsets.UTF_8);

			OMElement body = null;
			// A non-XML body is tolerated only when the status is already an error, so an HTML
			// error page becomes the -11 message; with HTTP 200 the parse error propagates.
			try {
				body = filho(lerXML(resposta), "Body");
			} catch (XMLStreamException e) {
				if (status == 200)
					throw e;
			}
			// result is the first element of Body: either the operation's response element or a
			// SOAP Fault.
			OMElement result = body == null ? null : filho(body, null);
			if (status != 200 || result == null || result.getLocalName().equals("Fault")) {
				String motivo = result == null ? null : valor(result, "Text");
				erros.gerarErro(-11, "Erro comunicacao SEFAZ: HTTP " + status + (motivo == null ? "" : " " + motivo));
				return null;
			}
			OMElement retorno = filho(result, null);
			if (retorno == null) {
				erros.gerarErro(-11, "Erro comunicacao SEFAZ: retorno " + result.getLocalName() + " vazio");
				return null;
			}
			return retorno.toString();
		} finally {
			post.releaseConnection();
		}
	}

	private static OMElement lerXML(String xml) throws XMLStreamException {
		try {
			OMElement e = AXIOMUtil.stringToOM(xml);
			// build() parses the whole input now, so malformed XML fails here rather than while
			// the tree is walked, and wrapping the exception lets enviar handle a single exception
			// type.
			e.build();
			return e;
		} catch (OMException e) {
			throw new XMLStreamException(e.getMessage(), e);
		}
	}

	/** Primeiro elemento filho com este nome local (qualquer um quando null), ou null. */
	private static OMElement filho(OMElement pai, String nome) {
		for (Iterator<?> it = pai.getChildElements(); it.hasNext();) {
			OMElement e = (OMElement) it.next();
			if (nome == null || nome.equals(e.getLocalName()))
				return e;
		}
		return null;
	}

	/** Texto do primeiro descendente com este nome local, ou null. */
	private static String valor(OMElement e, String nome) {
		// getDescendants(false) skips e itself and walks in document order; trimming keeps
		// surrounding whitespace out of the cUF digit check.
		for (Iterator<?> it = e.getDescendants(false); it.hasNext();) {
			OMNode n = (OMNode) it.next();
			if (n instanceof OMElement && nome.equals(((OMElement) n).getLocalName()))
				return ((OMElement) n).getText().trim();
		}
		return null;
	}
}
