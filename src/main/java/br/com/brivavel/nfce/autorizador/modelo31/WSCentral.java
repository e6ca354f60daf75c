/*
 * Sends NFC-e related requests to a single central web service URL over HTTP POST and hands back
 * the raw HttpResponse. inicializar must run before any request method, because it creates the
 * shared HttpClient and the RequestConfig that carries the timeouts. Each request method builds a
 * POST with a fixed acao value and a mensagem. The mensagem goes either URL-encoded in the query
 * string or as a form field. The method then executes the POST and reports problems through the
 * public erros object. An HTTP status of 400 or more is recorded as the negated status while the
 * response is still returned; an I/O or protocol failure is recorded as -11 and the response is
 * null.
 */
package br.com.brivavel.nfce.autorizador.modelo31;

import br.com.maxicode.core.Erros;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.nfce.EnmTipoAmbiente;
import br.com.brivavel.nfce.util.XMLGZIPBase64Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds per-instance state shared by every request: the base URL, the timeout, the environment
 * flag, the client, its config and the most recent HttpPost.
 */
public class WSCentral {
	/**
	 * Each request method first calls erros.inicializar() and then calls gerarErro at most once,
	 * so callers check this object after every call alongside the returned response.
	 */
	public Erros erros = new Erros();

	private String urlWS;
	
	/**
	 * Timeout in milliseconds, applied to both connecting and reading, but only when inicializar
	 * builds the config.
	 */
	private int timeOut = 10000;
	
	/**
	 * Only inicializar sets this to true, and it is reported through isInicializado; no request
	 * method checks it.
	 */
	private boolean inicializado = false;

	/**
	 * Compared against EnmTipoAmbiente.TP_AMBIENTE_HOMOLOGACAO to decide whether some requests add
	 * hmlambteste=1.
	 */
	private byte tipoAmbiente = 0;
	
	/**
	 * Null until inicializar runs; a request before that throws NullPointerException at execute,
	 * which the catch clauses do not intercept.
	 */
	private CloseableHttpClient httpClient;

	private RequestConfig config;
		
	/**
	 * Replaced by every request method, so after a call it refers to the last request built on
	 * this instance.
	 */
	private HttpPost httpPost;
	
	public WSCentral(String urlWS, int timeOut) {
		// Delegates with environment type 0, so no homologation marker is sent unless
		// setTipoAmbiente changes it later.
		this(urlWS, timeOut, (byte)0);
	}
		
	public WSCentral(String urlWS, int timeOut, byte tipoAmbiente) {
		this.urlWS = urlWS;
		this.timeOut = timeOut;
		this.tipoAmbiente = tipoAmbiente;
	}

	public void inicializar(){
		// A fresh client is built on every call, so calling inicializar again replaces the
		// previous client without closing it here.
		httpClient = HttpClientBuilder.create().build();
				
		// Copies RequestConfig.DEFAULT so every other default stays unchanged and only the two
		// timeouts are overridden.
		RequestConfig.Builder b = RequestConfig.copy(RequestConfig.DEFAULT);
		b.setConnectTimeout(this.timeOut);
		b.setSocketTimeout(this.timeOut);
		
		config = b.build();

		inicializado = true;
	}	

	public HttpResponse autorizaXMLNotaCentral(String mensagem, String xml) {
		return autorizaXMLNotaCentral(mensagem, xml, true);
	}
	
	/**
	 * Converts the XML text to UTF-8 bytes and delegates; the encoding catch prints its trace
	 * whatever imprimirTrace says.
	 */
	public HttpResponse autorizaXMLNotaCentral(String mensagem, String xml, boolean imprimirTrace) {
		HttpResponse response = null;
		try {
			response = autorizaXMLNotaCentral(mensagem, xml.getBytes("UTF-8"), imprimirTrace);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			erros.gerarErro(-11, "Erro no processo de autorizacao via WS Central.");
		}
		
		return response;
	}
	
	public HttpResponse autorizaXMLNotaCentral(String mensagem, byte[] xml) {
		return autorizaXMLNotaCentral(mensagem, xml, true);
	}
	
	/**
	 * Uploads the XML bytes as a multipart part named upload, with acao ws_nfce_envio in the query
	 * string.
	 */
	public HttpResponse autorizaXMLNotaCentral(String mensagem, byte[] xml, boolean imprimirTrace) {
		erros.inicializar();
		
		String acao = "ws_nfce_envio";
		String msg = mensagem;
		HttpResponse response = null;

		try {
			// Encoding keeps pipes and spaces intact in the query string; for example "1|a b"
			// becomes "1%7Ca+b".
			msg = URLEncoder.encode(msg, "UTF-8");
			
			String urlSolicitacao = this.urlWS + "?acao=" + acao + "&mensagem=" + msg;
			
			// Only in the homologation environment is hmlambteste=1 appended as an extra query
			// parameter.
			if(tipoAmbiente == EnmTipoAmbiente.TP_AMBIENTE_HOMOLOGACAO){
				urlSolicitacao += "&hmlambteste=1";
			}
			
			httpPost = new HttpPost(urlSolicitacao);

			MultipartEntityBuilder mpEnt = MultipartEntityBuilder.create();

			// The part is sent with the file name xml.xml; the bytes are passed as given, with no
			// compression or encoding.
			ByteArrayBody byteArrayBody = new ByteArrayBody(xml, "xml.xml");
			mpEnt.addPart("upload", byteArrayBody);

			httpPost.setEntity(mpEnt.build());
			// Applies the connect and socket timeouts built in inicializar; a config built with an
			// older timeout stays in effect until inicializar runs again.
			httpPost.setConfig(config);
	
			response = httpClient.execute(httpPost);
	
			int statusCode = response.getStatusLine().getStatusCode();
	
			// A response with status 404 becomes error code -404 with the reason phrase, and the
			// response is still returned to the caller.
			if (statusCode >= 400) {
				erros.gerarErro(statusCode * (-1), response.getStatusLine().getReasonPhrase());
			}

		} catch (ClientProtocolException e) {
			// ClientProtocolException is a subtype of IOException, so its clause must come first;
			// both clauses record -11 and leave response null.
			if(imprimirTrace){
				e.printStackTrace();
			}
			erros.gerarErro(-11, "Erro no processo de autorizacao via WS Central.");
		} catch (IOException e) {
			if(imprimirTrace){
				e.printStackTrace();
			}
			erros.gerarErro(-11, "Erro no processo de autorizacao via WS Central.");
		}

		// The caller receives the response and is the one who reads its entity.
		return response;
	}

	public HttpResponse autorizaXMLNotaCentral_GZip(String mensagem, String xml) {
		return autorizaXMLNotaCentral_GZip(mensagem, xml, true);
	}
	
	/**
	 * Same as the plain String variant: the text is converted to UTF-8 bytes and passed to the
	 * GZip byte variant.
	 */
	public HttpResponse autorizaXMLNotaCentral_GZip(String mensagem, String xml, boolean imprimirTrace) {
		HttpResponse response = null;
		
		try {
			response = autorizaXMLNotaCentral_GZip(mensagem, xml.getBytes("UTF-8"), imprimirTrace);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			erros.gerarErro(-11, "Erro no processo de autorizacao via WS Central.");
		}
		
		return response;
	}
	
	public HttpResponse autorizaXMLNotaCentral_GZip(String mensagem, byte[] xml) {
		return autorizaXMLNotaCentral_GZip(mensagem, xml, true);
	}
	/**
	 * Sends everything as a URL-encoded form body to the bare URL instead of putting parameters in
	 * the query string.
	 */
	public HttpResponse autorizaXMLNotaCentral_GZip(String mensagem, byte[] xml, boolean imprimirTrace) {
		erros.inicializar();
		
		String acao = "ws_nfce_envio";
		String msg = mensagem;
		HttpResponse response = null;

		try {			
			httpPost = new HttpPost(this.urlWS);
			
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("acao", acao));
			// The mensagem is not pre-encoded here, because UrlEncodedFormEntity encodes every
			// field itself.
			postParameters.add(new BasicNameValuePair("mensagem", msg));
			// The XML bytes are passed through XMLGZIPBase64Util.getGZIPBase64 and sent as the
			// xmlgzip field.
			postParameters.add(new BasicNameValuePair("xmlgzip", XMLGZIPBase64Util.getGZIPBase64(xml)));
			
			if(this.tipoAmbiente == EnmTipoAmbiente.TP_AMBIENTE_HOMOLOGACAO){
				// The homologation marker goes as a form field here, matching the body-based
				// transport.
				postParameters.add(new BasicNameValuePair("hmlambteste", "1"));
			}
			
			httpPost.setEntity(new UrlEncodedFormEntity(postParameters));
			httpPost.setConfig(config);
	
			response = httpClient.execute(httpPost);
	
			int statusCode = response.getStatusLine().getStatusCode();
	
			if (statusCode >= 400){
				erros.gerarErro(statusCode * (-1), response.getStatusLine().getReasonPhrase());
			}

		} catch (ClientProtocolException e) {
			if(imprimirTrace){
				e.printStackTrace();
			}
			erros.gerarErro(-11, "Erro no processo de autorizacao via WS Central.");
		} catch (IOException e) {
			if(imprimirTrace){
				e.printStackTrace();
			}
			erros.gerarErro(-11, "Erro no processo de autorizacao via WS Central.");
		}

		return response;
	}
	
	public HttpResponse autorizaXMLNotaCentral(String mensagem) {
		return autorizaXMLNotaCentral(mensagem, true);
	}
	
	/**
	 * Posts acao ws_nfce_envio_cont with only the encoded mensagem in the query string; there is
	 * no body and no homologation marker.
	 */
	public HttpResponse autorizaXMLNotaCentral(String mensagem, boolean imprimirTrace) {
		erros.inicializar();
				
		String acao = "ws_nfce_envio_cont";
		String msg = mensagem;
		HttpResponse response = null;

		try {
			
			msg = URLEncoder.encode(msg, "UTF-8");
			
			httpPost = new HttpPost(this.urlWS + "?acao=" + acao + "&mensagem=" + msg);
			
			httpPost.setConfig(config);
	
			response = httpClient.execute(httpPost);
	
			int statusCode = response.getStatusLine().getStatusCode();
	
			if (statusCode >= 400) {
				erros.gerarErro(statusCode * (-1), response.getStatusLine().getReasonPhrase());
			}

		} catch (ClientProtocolException e) {
			if(imprimirTrace){
				e.printStackTrace();
			}
			erros.gerarErro(-11, "Erro no processo de autorizacao via WS Central.");
		} catch (IOException e) {
			if(imprimirTrace){
				e.printStackTrace();
			}
			erros.gerarErro(-11, "Erro no processo de autorizacao via WS Central.");
		}

		return response;
	}

	public HttpResponse cancInuNFCeCentral(String mensagem) {
		return cancInuNFCeCentral(mensagem, true);
	}

	/**
	 * Posts acao nfce_cancinu with the encoded mensagem; no homologation marker is added.
	 */
	public HttpResponse cancInuNFCeCentral(String mensagem, boolean imprimirTrace) {
		erros.inicializar();
		
		String acao = "nfce_cancinu"; 
		String msg = mensagem;
		HttpResponse response = null;

		try {
			
			msg = URLEncoder.encode(msg, "UTF-8");
			
			httpPost = new HttpPost(this.urlWS + "?acao=" + acao + "&mensagem=" + msg);

			MultipartEntityBuilder mpEnt = MultipartEntityBuilder.create();

			// The multipart entity is built with no parts, so the body is empty and all data
			// travels in the query string.
			httpPost.setEntity(mpEnt.build());
			httpPost.setConfig(config);
	
			response = httpClient.execute(httpPost);
	
			int statusCode = response.getStatusLine().getStatusCode();
	
			if (statusCode >= 400) {
				erros.gerarErro(statusCode * (-1), response.getStatusLine().getReasonPhrase());
			}

		} catch (ClientProtocolException e) {
			if(imprimirTrace){
				e.printStackTrace();
			}
			erros.gerarErro(-11, "Erro no processo de canc/inu via WS Central.");
		} catch (IOException e) {
			if(imprimirTrace){
				e.printStackTrace();
			}
			erros.gerarErro(-11, "Erro no processo de canc/inu via WS Central.");
		}

		return response;
	}
	
	public HttpResponse enviaArquivoCentral(String mensagem, byte[] bytesFile) {
		return enviaArquivoCentral(mensagem, bytesFile, true);
	}

	/**
	 * Uploads arbitrary bytes as the upload part named file, with acao nfce_envfile and the
	 * homologation marker when applicable.
	 */
	public HttpResponse enviaArquivoCentral(String mensagem, byte[] bytesFile, boolean imprimirTrace) {
		erros.inicializar();
		
		String acao = "nfce_envfile";
		String msg = mensagem;
		HttpResponse response = null;

		try {
			msg = URLEncoder.encode(msg, "UTF-8");
			
			String urlSolicitacao = this.urlWS + "?acao=" + acao + "&mensagem=" + msg;
			
			if(tipoAmbiente == EnmTipoAmbiente.TP_AMBIENTE_HOMOLOGACAO){
				urlSolicitacao += "&hmlambteste=1";
			}
			
			httpPost = new HttpPost(urlSolicitacao);

			MultipartEntityBuilder mpEnt = MultipartEntityBuilder.create();

			ByteArrayBody byteArrayBody = new ByteArrayBody(bytesFile, "file");
			mpEnt.addPart("upload", byteArrayBody);

			httpPost.setEntity(mpEnt.build());
			httpPost.setConfig(config);
	
			response = httpClient.execute(httpPost);
	
			int statusCode = response.getStatusLine().getStatusCode();
	
			if (statusCode >= 400) {
				erros.gerarErro(statusCode * (-1), response.getStatusLine().getReasonPhrase());	
			}

		} catch (ClientProtocolException e) {
			if(imprimirTrace){
				e.printStackTrace();
			}
			erros.gerarErro(-11, "Erro no processo de envio de arquivo para Central");
		} catch (IOException e) {
			if(imprimirTrace){
				e.printStackTrace();
			}
			erros.gerarErro(-11, "Erro no processo de envio de arquivo para Central");
		}

		return response;		
	}
	
	public HttpResponse cargaParametros(String lojas) {
		return cargaParametros(lojas, true);
	}
		
	/**
	 * The lojas string is sent as the mensagem for acao nfce_cargaautoriz; there is no body and no
	 * homologation marker.
	 */
	public HttpResponse cargaParametros(String lojas, boolean imprimirTrace) {
		erros.inicializar();
				
		String acao = "nfce_cargaautoriz";
		String msg = lojas;
		HttpResponse response = null;

		try {			
			msg = URLEncoder.encode(msg, "UTF-8");
			
			httpPost = new HttpPost(this.urlWS + "?acao=" + acao + "&mensagem=" + msg);
			
			httpPost.setConfig(config);
	
			response = httpClient.execute(httpPost);
	
			int statusCode = response.getStatusLine().getStatusCode();
	
			if (statusCode >= 400) {
				erros.gerarErro(statusCode * (-1), response.getStatusLine().getReasonPhrase());
			}

		} catch (ClientProtocolException e) {
			if(imprimirTrace){
				e.printStackTrace();
			}
			erros.gerarErro(-11, "Erro no processo de carga parametros");
		} catch (IOException e) {
			if(imprimirTrace){
				e.printStackTrace();
			}
			erros.gerarErro(-11, "Erro no processo de carga parametros");
		}

		return response;
	}
	
	public HttpResponse getFile(int prinLoja, Date prinDataMovto, String fileName, byte tipoArquivo, short numPDV) {
		return getFile(prinLoja, prinDataMovto, fileName, tipoArquivo, numPDV, true);
	}
	
	public HttpResponse getFile(int prinLoja, Date prinDataMovto, String fileName, byte tipoArquivo, short numPDV, boolean imprimirTrace) {
		erros.inicializar();
		
		String acao = "cfe_getfile";
		
		// Pipe-delimited fields in the order C, loja, file name, date as dd/MM/yyyy, file type,
		// PDV, each followed by a pipe. For example, loja 12, file a.txt, type 3 and PDV 5 give
		// "C|12|a.txt|<date>|3|5|".
		String msg = "C|"+prinLoja+"|"+
				     fileName+"|"+
					 Funcoes.format(prinDataMovto, "dd/MM/yyyy")+"|"+
					 tipoArquivo+"|"+
					 numPDV+"|";
		
		HttpResponse response = null;

		try {			
			// The assembled message is encoded as a whole, so its pipes become %7C in the URL.
			msg = URLEncoder.encode(msg, "UTF-8");
			
			httpPost = new HttpPost(this.urlWS + "?acao=" + acao + "&mensagem=" + msg);
			
			httpPost.setConfig(config);
	
			response = httpClient.execute(httpPost);
	
			int statusCode = response.getStatusLine().getStatusCode();
	
			if (statusCode >= 400) {
				erros.gerarErro(statusCode * (-1), response.getStatusLine().getReasonPhrase());
			}

		} catch (ClientProtocolException e) {
			if(imprimirTrace){
				e.printStackTrace();
			}
			erros.gerarErro(-11, "Erro no processo de carga parametros");
		} catch (IOException e) {
			if(imprimirTrace){
				e.printStackTrace();
			}
			erros.gerarErro(-11, "Erro no processo de carga parametros");
		}

		return response;
	}
	
	public HttpResponse getXmlDB(int prinLoja, Date prinDataMovto, int numPDV, String chave) {
		return getXmlDB(prinLoja, prinDataMovto, numPDV, chave, true);
	}
		
	public HttpResponse getXmlDB(int prinLoja, Date prinDataMovto, int numPDV, String chave, boolean imprimirTrace) {
		erros.inicializar();
		
		String acao = "cfe_lexml";
		
		// The field order differs from getFile: C, loja, date, PDV number, chave, each followed by
		// a pipe, with no file name or type.
		String msg = "C|"+prinLoja+"|"+
				     Funcoes.format(prinDataMovto, "dd/MM/yyyy")+"|"+
					 numPDV+"|"+
					 chave+"|";
		
		HttpResponse response = null;

		try {			
			msg = URLEncoder.encode(msg, "UTF-8");
			
			httpPost = new HttpPost(this.urlWS + "?acao=" + acao + "&mensagem=" + msg);
			
			httpPost.setConfig(config);
	
			response = httpClient.execute(httpPost);
	
			int statusCode = response.getStatusLine().getStatusCode();
	
			if (statusCode >= 400) {
				erros.gerarErro(statusCode * (-1), response.getStatusLine().getReasonPhrase());
			}

		} catch (ClientProtocolException e) {
			if(imprimirTrace){
				e.printStackTrace();
			}
			erros.gerarErro(-11, "Erro no processo de carga parametros");
		} catch (IOException e) {
			if(imprimirTrace){
				e.printStackTrace();
			}
			erros.gerarErro(-11, "Erro no processo de carga parametros");
		}

		return response;
	}

	public HttpResponse consultaNFCe(int prinLoja, Date prinDataMovto, String chave) {
		return consultaNFCe(prinLoja, prinDataMovto, chave, true);
	}
		
	public HttpResponse consultaNFCe(int prinLoja, Date prinDataMovto, String chave, boolean imprimirTrace) {
		erros.inicializar();
		
		String acao = "nfce_consulta";
		
		// The message is built as C, loja, chave and then the date, each followed by a pipe; acao
		// is nfce_consulta.
		String msg = "C|"+prinLoja+"|"+
				     chave+"|"+
					 Funcoes.format(prinDataMovto, "dd/MM/yyyy")+"|";
		
		HttpResponse response = null;

		try {			
			msg = URLEncoder.encode(msg, "UTF-8");
			
			httpPost = new HttpPost(this.urlWS + "?acao=" + acao + "&mensagem=" + msg);
			
			httpPost.setConfig(config);
	
			response = httpClient.execute(httpPost);
	
			int statusCode = response.getStatusLine().getStatusCode();
	
			if (statusCode >= 400) {
				erros.gerarErro(statusCode * (-1), response.getStatusLine().getReasonPhrase());
			}

		} catch (ClientProtocolException e) {
			if(imprimirTrace){
				e.printStackTrace();
			}
			erros.gerarErro(-11, "Erro no processo de consulta de nfce");
		} catch (IOException e) {
			if(imprimirTrace){
				e.printStackTrace();
			}
			erros.gerarErro(-11, "Erro no processo de consulta de nfce");
		}

		return response;
	}
	
	public HttpResponse enviaXMLNotaCentral_GZip(String dados, String xmlBase64) {
		return enviaXMLNotaCentral_GZip(dados, xmlBase64, true);
	}
	
	/**
	 * Sends acao cfe_gravaxml as a form body; no compression is done in this method, and the given
	 * Base64 string is forwarded unchanged.
	 */
	public HttpResponse enviaXMLNotaCentral_GZip(String dados, String xmlBase64, boolean imprimirTrace) {
		erros.inicializar();
		
		String acao = "cfe_gravaxml";
		// dados and the Base64 XML are joined with a single pipe into one mensagem field, so a
		// pipe inside dados shifts the fields the server sees.
		String msg = dados+"|"+xmlBase64;
		HttpResponse response = null;

		try {			
			httpPost = new HttpPost(this.urlWS);
			
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("acao", acao));
			postParameters.add(new BasicNameValuePair("mensagem", msg));
			
			// No hmlambteste field is added here, whatever the environment type.
			httpPost.setEntity(new UrlEncodedFormEntity(postParameters));
			httpPost.setConfig(config);
	
			response = httpClient.execute(httpPost);
	
			int statusCode = response.getStatusLine().getStatusCode();
	
			if (statusCode >= 400){
				erros.gerarErro(statusCode * (-1), response.getStatusLine().getReasonPhrase());
			}

		} catch (ClientProtocolException e) {
			if(imprimirTrace){
				e.printStackTrace();
			}
			erros.gerarErro(-11, "Erro no processo de gravacao XML.");
		} catch (IOException e) {
			if(imprimirTrace){
				e.printStackTrace();
			}
			erros.gerarErro(-11, "Erro no processo de gravacao XML.");
		}

		return response;
	}

	/**
	 * Only updates the stored value; requests keep the timeout already in config until inicializar
	 * rebuilds it.
	 */
	public void setTimeOutComunicacao(int timeOutComunicacao) {
		this.timeOut = timeOutComunicacao;
	}

	public int getTimeOutComunicacao() {
		return this.timeOut;
	}

	public boolean isInicializado() {
		return this.inicializado;
	}
	
	public String getUrlWS() {
		return urlWS;
	}

	/**
	 * The value is read on every request, so a change applies from the next call without
	 * reinitializing.
	 */
	public void setTipoAmbiente(byte tipoAmbiente) {
		this.tipoAmbiente = tipoAmbiente;
	}

	public byte getTipoAmbiente() {
		return this.tipoAmbiente;
	}
	
}
