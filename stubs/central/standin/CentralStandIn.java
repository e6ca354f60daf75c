/*
 * Stand-in for the central web service ("WS Central"), the server program that the PDV client,
 * the background threads and the contingency upload talk to; it is not in this tree and cannot be
 * had. It does the central's work with this library's own server-side parts: XMLVmix parses the
 * requests, Modelo31 in JOB mode authorizes, cancels/voids and consults at SEFAZ (through
 * VmixAutorizador), NFCeFilesManager keeps the files in the JOB layout, ParamAutoriz builds
 * cfgAutoriz.xml, RetornoSEFAZ builds the replies; the database is Application's main connection.
 * Start: java -cp target/classes:target/lib/* central.standin.CentralStandIn [port] [settings file]
 * (listens on 127.0.0.1 only); tests call CentralStandIn.iniciar(0, certificado, tipoAmbiente, dir)
 * and parar().
 */
package central.standin;

import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.nfce.NFCe_Acoes;
import br.com.brivavel.nfce.autorizador.EnmAutorizador;
import br.com.brivavel.nfce.autorizador.FactoryAutorizador;
import br.com.brivavel.nfce.autorizador.RetornoAutorizador;
import br.com.brivavel.nfce.autorizador.modelo31.Modelo31;
import br.com.brivavel.nfce.autorizador.modeloVmix.NFCeFilesManager;
import br.com.brivavel.nfce.autorizador.modeloVmix.XMLVmix;
import br.com.brivavel.nfce.autorizador.parametros.carga.ParamAutoriz;
import br.com.brivavel.nfce.autorizador.sefaz.config.SEFAZ_Config;
import br.com.brivavel.nfce.certificado.Certificado;
import br.com.brivavel.nfce.certificado.config.ConfigCertificado;
import br.com.brivavel.nfce.loja.LojaData;
import br.com.brivavel.nfce.loja.LojaUtil;
import br.com.brivavel.nfce.util.XMLGZIPBase64Util;
import br.com.maxicode.core.Erros;
import br.com.maxicode.util.Funcoes;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class CentralStandIn {

	private static final String FIM = "|*@@*<br/>";
	private static final String DOWNLOAD = "application/force-download";

	private final HttpServer server;
	private final Certificado certificado;
	private final byte tipoAmbiente;
	private final String dirArquivos;

	private CentralStandIn(int porta, Certificado certificado, byte tipoAmbiente, String dirArquivos) throws IOException {
		this.certificado = certificado;
		this.tipoAmbiente = tipoAmbiente;
		this.dirArquivos = dirArquivos;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
		server.createContext("/", this::tratar);
		server.start();
	}

	/** Starts on 127.0.0.1 (port 0: a free one); files go under dirArquivos in the JOB layout. */
	public static CentralStandIn iniciar(int porta, Certificado certificado, byte tipoAmbiente, String dirArquivos) throws IOException {
		return new CentralStandIn(porta, certificado, tipoAmbiente, dirArquivos);
	}

	public int getPorta() {
		return server.getAddress().getPort();
	}

	public void parar() {
		server.stop(0);
	}

	/**
	 * The settings file is an Application file (CONEXAO.*, GERAL.TIPOAMBIENTE) that also holds
	 * CENTRAL.CERTIFICADO, CENTRAL.SENHACERTIFICADO, CENTRAL.DIRARQUIVOS and the SEFAZ addresses
	 * as &lt;UF&gt;.&lt;PRD|HML&gt;.URL.&lt;SERVICE&gt;.
	 */
	public static void main(String[] args) throws Exception {
		Application.ArquivoConf = args.length > 1 ? args[1] : "central.conf";
		Application.initialize();
		SEFAZ_Config.loadParametros(Application.ArquivoConf);
		Application app = Application.getInstance();
		String dir = app.getParametro("CENTRAL.DIRARQUIVOS");
		String amb = app.getParametro("GERAL.TIPOAMBIENTE");
		CentralStandIn c = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 8093,
				ConfigCertificado.getNewInstanceCertificado(app.getParametro("CENTRAL.CERTIFICADO"), app.getParametro("CENTRAL.SENHACERTIFICADO")),
				amb == null ? 2 : Byte.parseByte(amb), dir == null ? "central" : dir);
		System.out.println("WS Central stand-in em http://127.0.0.1:" + c.getPorta() + "/");
	}

	private void tratar(HttpExchange ex) throws IOException {
		String tipo = "text/plain";
		String resposta;
		int status = 200;
		try {
			Map<String, String> campos = new HashMap<>();
			lerCampos(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, campos);
			byte[] corpo = ex.getRequestBody().readAllBytes();
			String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			byte[] upload = null;
			if (contentType.startsWith("application/x-www-form-urlencoded"))
				lerCampos(new String(corpo, StandardCharsets.ISO_8859_1), StandardCharsets.ISO_8859_1, campos);
			else if (contentType.startsWith("multipart/form-data"))
				upload = parte(corpo, contentType.substring(contentType.indexOf("boundary=") + 9), "upload");
			if (campos.containsKey("xmlgzip"))
				upload = XMLGZIPBase64Util.getBytesFromGZipBase64(campos.get("xmlgzip"));
			String acao = campos.getOrDefault("acao", "");
			String msg = campos.getOrDefault("mensagem", "");
			byte amb = "1".equals(campos.get("hmlambteste")) ? 2 : tipoAmbiente;
			// NFCeFilesManager's settings are static and, in tests, shared with the clients in the
			// same JVM: the central always works in the JOB layout under its own folder.
			synchronized (NFCeFilesManager.class) {
				NFCeFilesManager.setIsJOB(true);
				NFCeFilesManager.setDirArqJob(dirArquivos);
				switch (acao) {
				case "ws_nfce_envio":
				case "ws_nfce_envio_cont":
					resposta = autorizar(acao, msg, upload, amb);
					break;
				case "nfce_cancinu":
				case "nfce_consulta":
					resposta = cancInuConsulta(acao, msg);
					break;
				case "nfce_envfile":
					resposta = envFile(msg, upload);
					break;
				case "cfe_getfile":
				case "cfe_lexml":
					resposta = lerArquivo(acao, msg);
					tipo = resposta.startsWith("R|") ? tipo : DOWNLOAD;
					break;
				case "cfe_gravaxml":
					resposta = gravaXml(msg);
					break;
				case "nfce_cargaautoriz":
					resposta = cargaAutoriz(msg);
					tipo = resposta.startsWith("R|") ? tipo : DOWNLOAD;
					break;
				default:
					resposta = linhaR(-7, "ACAO INVALIDA");
				}
			}
		} catch (Exception e) {
			status = 500;
			resposta = String.valueOf(e);
		}
		byte[] bytes = resposta.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** ws_nfce_envio (XML uploaded) and ws_nfce_envio_cont (XML stored before by nfce_envfile). */
	private String autorizar(String acao, String msg, byte[] upload, byte amb) throws Exception {
		XMLVmix x = new XMLVmix();
		x.setStrWS_Autorizacao(msg);
		if (x.erros.getErro())
			return linhaR(x.erros);
		Date data = x.getNota().data.getDataMovimentacao();
		if (acao.equals("ws_nfce_envio_cont")) {
			try {
				x.setNotaXML(NFCeFilesManager.lerArquivo(NFCeFilesManager.FILE_TIPO_RECEIVED, data, x.getFileNameNotaXML(), x.getNota().data.getLoja(), (short) 0));
			} catch (IOException e) {
				return linhaR(-98, "XML nao recebido: " + x.getFileNameNotaXML());
			}
		} else if (upload == null) {
			return linhaR(-98, "XML nao enviado");
		} else {
			x.setNotaXML(new String(upload, StandardCharsets.UTF_8));
		}
		Modelo31 m = modelo(amb);
		m.setXMLVmix(x);
		RetornoAutorizador r = m.processar(acao.equals("ws_nfce_envio") ? NFCe_Acoes.WS_NFCE_ENVIO : NFCe_Acoes.WS_NFCE_ENVIO_CONT);
		if (r.erros.getErro())
			return linhaR(r.erros);
		return linhaR(0, "OK") + r.getRetornoSefaz().getMsgRetornoWsCentral_Autorizacao();
	}

	private String cancInuConsulta(String acao, String msg) {
		XMLVmix x = new XMLVmix();
		boolean canc = acao.equals("nfce_cancinu");
		if (canc)
			x.setStrWS_Cancelamento(msg);
		else
			x.setStrWS_Consulta(msg);
		if (x.erros.getErro())
			return linhaR(x.erros);
		LojaData loja = LojaUtil.carregaDadosLoja(Application.getInstance().getConexaoPrincipal(), x.getNota().data.getLoja());
		Modelo31 m = modelo(tipoAmbiente);
		m.setXMLVmix(x);
		RetornoAutorizador r = m.processar(canc ? NFCe_Acoes.NFCE_CANCINU : NFCe_Acoes.NFCE_CONSULTA, loja);
		if (r.erros.getErro())
			return linhaR(r.erros);
		return linhaR(0, "OK") + (canc ? r.getRetornoSefaz().getMsgRetornoWsCentral_CancInu() : r.getRetornoSefaz().getMsgRetornoWsCentral_Consulta());
	}

	private String envFile(String msg, byte[] upload) throws IOException {
		XMLVmix x = new XMLVmix();
		x.setStrWS_EnvFile(msg);
		if (x.erros.getErro())
			return linhaR(x.erros);
		if (upload == null)
			return linhaR(-351, "Arquivo nao enviado");
		NFCeFilesManager.gravarArquivo(NFCeFilesManager.FILE_TIPO_RECEIVED, x.getNota().data.getDataMovimentacao(), x.getFileNameNotaXML(), upload, x.getNota().data.getLoja(), (short) 0);
		return linhaR(0, "Arquivo recebido") + "X|EndOfFile";
	}

	/** cfe_getfile: C|loja|arquivo|data|tipoArquivo|pdv|; cfe_lexml: C|loja|data|pdv|chave| (the note XML sent to SEFAZ). */
	private String lerArquivo(String acao, String msg) {
		XMLVmix x = new XMLVmix();
		byte tipoArq = NFCeFilesManager.FILE_TIPO_SENT;
		String nome;
		if (acao.equals("cfe_getfile")) {
			x.setStrWS_GetFile(msg);
			if (x.erros.getErro())
				return linhaR(x.erros);
			tipoArq = x.getTipoArquivo();
			nome = x.getFileNameNotaXML();
		} else {
			String[] c = msg.split("[|]");
			if (c.length < 5 || !Funcoes.isDate(c[2], "dd/MM/yyyy"))
				return linhaR(-454, "Solicitacao WS - Servico \"C\" - Mensagem invalida.");
			x.inicializaInstanciaNota((short) 0);
			x.getNota().data.setLoja(Integer.parseInt(c[1]));
			x.getNota().data.setDataMovimentacao(Funcoes.strtodate(c[2], "dd/MM/yyyy"));
			x.getNota().data.setPdv(Short.parseShort(c[3]));
			nome = "NFe" + c[4] + "-nfe.xml";
		}
		try {
			return NFCeFilesManager.lerArquivo(tipoArq, x.getNota().data.getDataMovimentacao(), nome, x.getNota().data.getLoja(), x.getNota().data.getPdv());
		} catch (IOException e) {
			return linhaR(-352, "Arquivo nao encontrado: " + nome);
		}
	}

	/** mensagem = C|loja|data|pdv|chave|&lt;XML gzip+Base64&gt;; stored as the note XML of the key. */
	private String gravaXml(String msg) throws IOException {
		String[] c = msg.split("[|]");
		if (c.length < 6 || !Funcoes.isDate(c[2], "dd/MM/yyyy") || c[4].length() < 44)
			return linhaR(-481, "Solicitacao WS - Servico \"C\" - Mensagem invalida.");
		NFCeFilesManager.gravarArquivo(NFCeFilesManager.FILE_TIPO_SENT, Funcoes.strtodate(c[2], "dd/MM/yyyy"), "NFe" + c[4] + "-nfe.xml",
				XMLGZIPBase64Util.getContentFromGZipBase64(c[c.length - 1]), Integer.parseInt(c[1]), Short.parseShort(c[3]));
		return linhaR(0, "XML gravado") + "X|EndOfFile";
	}

	/** mensagem = the store codes, separated by any non-digit. */
	private String cargaAutoriz(String msg) throws Exception {
		ArrayList<Integer> lojas = new ArrayList<>();
		for (String s : msg.split("\\D+"))
			if (!s.isEmpty())
				lojas.add(Integer.valueOf(s));
		if (lojas.isEmpty())
			return linhaR(-13, "Lojas nao informadas");
		return ParamAutoriz.getXmlCfgAutoriz(lojas, Application.getInstance().getConexaoPrincipal());
	}

	private Modelo31 modelo(byte amb) {
		Modelo31 m = (Modelo31) FactoryAutorizador.getAutorizador(Application.getInstance().getConexaoPrincipal(), EnmAutorizador.MODELO_VMIX_central, true);
		m.setCertificado(certificado);
		m.setTipoAmbiente(amb);
		return m;
	}

	private static String linhaR(Erros e) {
		return linhaR(e.getCodigo(), e.getMensagem()) + "X|EndOfFile";
	}

	private static String linhaR(int codigo, String mensagem) {
		String texto = String.valueOf(mensagem).replace("|", " ").replace("<br/>", " ").trim();
		return "R|" + codigo + "|" + (texto.isEmpty() ? "-" : texto) + FIM;
	}

	private static void lerCampos(String texto, Charset cs, Map<String, String> campos) {
		if (texto == null)
			return;
		for (String par : texto.split("&")) {
			int i = par.indexOf('=');
			if (i > 0)
				campos.put(URLDecoder.decode(par.substring(0, i), cs), URLDecoder.decode(par.substring(i + 1), cs));
		}
	}

	/** The content of the multipart part called nome, or null. */
	private static byte[] parte(byte[] corpo, String boundary, String nome) {
		String sep = "--" + boundary.replace("\"", "");
		String s = new String(corpo, StandardCharsets.ISO_8859_1);
		for (int ini = s.indexOf(sep); ini >= 0; ) {
			int fim = s.indexOf("\r\n" + sep, ini + sep.length());
			if (fim < 0)
				break;
			int cab = s.indexOf("\r\n\r\n", ini);
			if (cab > 0 && cab < fim && s.substring(ini, cab).contains("name=\"" + nome + "\""))
				return s.substring(cab + 4, fim).getBytes(StandardCharsets.ISO_8859_1);
			ini = fim + 2;
		}
		return null;
	}
}
