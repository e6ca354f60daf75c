/*
 * Stand-in for the SEFAZ NFC-e web services (NF-e layout 3.10, SOAP 1.2 over plain HTTP), which
 * cannot be reached from here. It answers NfeAutorizacao (nfeAutorizacaoLote and the Zip form),
 * NfeConsultaProtocolo, RecepcaoEvento (cancellation) and NfeInutilizacao from what it receives,
 * and remembers in memory the keys it authorized, cancelled and the numbers it voided.
 * Start: java -cp target/classes sefaz.standin.SefazStandIn [port] (listens on 127.0.0.1 only);
 * tests call SefazStandIn.iniciar(0) and parar().
 */
package sefaz.standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * An HttpServer on loopback passes every request to tratar. tratar unwraps the SOAP Body,
 * gunzipping the Zip form, and dispatches on the local name of the root element. It wraps the
 * result in an element named after the operation, in the namespace of the request, or answers a
 * SOAP Fault with status 500 on any exception. autorizar fills autorizadas, which consultar,
 * evento and inutilizar read; evento fills canceladas, and inutilizar keeps the voided ranges.
 */
public class SefazStandIn {

	private static final String NS_NFE = "http://www.portalfiscal.inf.br/nfe";
	private static final String NS_SOAP = "http://www.w3.org/2003/05/soap-envelope";
	private static final String VER_APLIC = "STANDIN-1.0";

	private final HttpServer server;
	private final AtomicLong seqProtocolo = new AtomicLong();
	/** chNFe -> protNFe of the authorization. */
	private final Map<String, String> autorizadas = new ConcurrentHashMap<>();
	/** chNFe -> procEventoNFe of the cancellation. */
	private final Map<String, String> canceladas = new ConcurrentHashMap<>();
	/** voided ranges: {CNPJ, mod, serie, nNFIni, nNFFin}. */
	private final List<long[]> inutilizadas = new ArrayList<>();

	private SefazStandIn(int porta) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
		server.createContext("/", this::tratar);
		server.start();
	}

	/** Starts the stand-in on 127.0.0.1; port 0 picks a free port. */
	public static SefazStandIn iniciar(int porta) throws IOException {
		return new SefazStandIn(porta);
	}

	public int getPorta() {
		return server.getAddress().getPort();
	}

	public void parar() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		SefazStandIn s = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 8095);
		System.out.println("SEFAZ stand-in em http://127.0.0.1:" + s.getPorta() + "/");
	}

	private void tratar(HttpExchange ex) throws IOException {
		int status = 200;
		String corpo;
		try {
			Element env = ler(ex.getRequestBody().readAllBytes());
			Element dados = filho(filho(env, "Body"), null);
			Element doc;
			String sufixo = "";
			if (dados.getLocalName().equals("nfeDadosMsgZip")) {
				byte[] zip = Base64.getMimeDecoder().decode(dados.getTextContent().trim());
				doc = ler(new GZIPInputStream(new ByteArrayInputStream(zip)).readAllBytes());
				sufixo = "Zip";
			} else {
				doc = filho(dados, null);
			}
			String op, ret;
			switch (doc.getLocalName()) {
			case "enviNFe": op = "nfeAutorizacaoLote" + sufixo; ret = autorizar(doc); break;
			case "consSitNFe": op = "nfeConsultaNF2"; ret = consultar(doc); break;
			case "envEvento": op = "nfeRecepcaoEvento"; ret = evento(doc); break;
			case "inutNFe": op = "nfeInutilizacaoNF2"; ret = inutilizar(doc); break;
			default: throw new IllegalArgumentException("Documento nao suportado: " + doc.getLocalName());
			}
			corpo = "<" + op + "Result xmlns=\"" + dados.getNamespaceURI() + "\">" + ret + "</" + op + "Result>";
		} catch (Exception e) {
			status = 500;
			corpo = "<soap:Fault><soap:Code><soap:Value>soap:Sender</soap:Value></soap:Code><soap:Reason>"
					+ "<soap:Text xml:lang=\"pt\">" + esc(String.valueOf(e)) + "</soap:Text></soap:Reason></soap:Fault>";
		}
		byte[] resp = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + NS_SOAP
				+ "\"><soap:Body>" + corpo + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
		ex.sendResponseHeaders(status, resp.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(resp);
		}
	}

	/** enviNFe -> retEnviNFe (104) with one protNFe per note. */
	private String autorizar(Element enviNFe) {
		String tpAmb = txt(enviNFe, "tpAmb");
		String dh = agora();
		StringBuilder prots = new StringBuilder();
		String cUF = "";
		// Every lot gets its answer at once with 104, whatever indSinc says. The real service
		// answers an asynchronous lot with 103 and a receipt, which is then queried through
		// NfeRetAutorizacao.
		NodeList nfes = enviNFe.getElementsByTagNameNS("*", "NFe");
		for (int i = 0; i < nfes.getLength(); i++) {
			Element nfe = (Element) nfes.item(i);
			cUF = txt(nfe, "cUF");
			String ch = ((Element) nfe.getElementsByTagNameNS("*", "infNFe").item(0)).getAttribute("Id").replaceFirst("^NFe", "");
			String digVal = txt(nfe, "DigestValue");
			String cStat, xMotivo, nProt = null;
			// Only the presence of a DigestValue is checked, while the real service verifies the
			// XML signature and its certificate.
			if (digVal == null) {
				cStat = "225"; xMotivo = "Rejeicao: Falha no Schema XML (NF-e sem assinatura)";
			} else if (!chaveValida(ch)) {
				cStat = "253"; xMotivo = "Rejeicao: Digito Verificador da chave de acesso composta invalida";
			} else if (autorizadas.containsKey(ch)) {
				cStat = "204"; xMotivo = "Rejeicao: Duplicidade de NF-e";
			} else {
				cStat = "100"; xMotivo = "Autorizado o uso da NF-e"; nProt = protocolo(cUF);
			}
			String prot = "<protNFe versao=\"3.10\"><infProt><tpAmb>" + tpAmb + "</tpAmb><verAplic>" + VER_APLIC
					+ "</verAplic><chNFe>" + esc(ch) + "</chNFe><dhRecbto>" + dh + "</dhRecbto>"
					+ (nProt == null ? "" : "<nProt>" + nProt + "</nProt><digVal>" + esc(digVal) + "</digVal>")
					+ "<cStat>" + cStat + "</cStat><xMotivo>" + xMotivo + "</xMotivo></infProt></protNFe>";
			if (nProt != null)
				autorizadas.put(ch, prot);
			prots.append(prot);
		}
		return "<retEnviNFe xmlns=\"" + NS_NFE + "\" versao=\"3.10\"><tpAmb>" + tpAmb + "</tpAmb><verAplic>" + VER_APLIC
				+ "</verAplic><cStat>104</cStat><xMotivo>Lote processado</xMotivo><cUF>" + cUF + "</cUF><dhRecbto>" + dh
				+ "</dhRecbto>" + prots + "</retEnviNFe>";
	}

	/** consSitNFe -> retConsSitNFe: 100 authorized, 101 cancelled, 217 unknown. */
	private String consultar(Element cons) {
		String ch = txt(cons, "chNFe");
		String cStat, xMotivo, docs = "";
		if (canceladas.containsKey(ch)) {
			cStat = "101"; xMotivo = "Cancelamento de NF-e homologado"; docs = autorizadas.get(ch) + canceladas.get(ch);
		} else if (autorizadas.containsKey(ch)) {
			cStat = "100"; xMotivo = "Autorizado o uso da NF-e"; docs = autorizadas.get(ch);
		} else {
			cStat = "217"; xMotivo = "Rejeicao: NF-e nao consta na base de dados da SEFAZ";
		}
		return "<retConsSitNFe xmlns=\"" + NS_NFE + "\" versao=\"3.10\"><tpAmb>" + txt(cons, "tpAmb") + "</tpAmb><verAplic>"
				+ VER_APLIC + "</verAplic><cStat>" + cStat + "</cStat><xMotivo>" + xMotivo + "</xMotivo><cUF>"
				+ esc(ch.length() >= 2 ? ch.substring(0, 2) : "") + "</cUF><dhRecbto>" + agora() + "</dhRecbto><chNFe>"
				+ esc(ch) + "</chNFe>" + docs + "</retConsSitNFe>";
	}

	/** envEvento (cancellation 110111) -> retEnvEvento (128) with one retEvento per event. */
	private String evento(Element envEvento) throws Exception {
		String tpAmb = txt(envEvento, "tpAmb"), cOrgao = txt(envEvento, "cOrgao");
		StringBuilder rets = new StringBuilder();
		NodeList eventos = envEvento.getElementsByTagNameNS("*", "evento");
		for (int i = 0; i < eventos.getLength(); i++) {
			Element ev = (Element) eventos.item(i);
			String ch = txt(ev, "chNFe"), tpEvento = txt(ev, "tpEvento"), cStat, xMotivo, nProt = null;
			String prot = autorizadas.get(ch);
			// The signature of the event is not checked here, while the real service verifies it.
			if (!"110111".equals(tpEvento)) {
				cStat = "491"; xMotivo = "Rejeicao: O tpEvento informado invalido";
			} else if (canceladas.containsKey(ch)) {
				cStat = "573"; xMotivo = "Rejeicao: Duplicidade de Evento";
			} else if (prot == null) {
				cStat = "494"; xMotivo = "Rejeicao: Chave de Acesso inexistente";
			} else if (!prot.contains("<nProt>" + txt(ev, "nProt") + "</nProt>")) {
				cStat = "222"; xMotivo = "Rejeicao: Protocolo de Autorizacao de Uso difere do cadastrado";
			} else {
				cStat = "135"; xMotivo = "Evento registrado e vinculado a NF-e"; nProt = protocolo(cOrgao);
			}
			String ret = "<retEvento versao=\"1.00\"><infEvento><tpAmb>" + tpAmb + "</tpAmb><verAplic>" + VER_APLIC
					+ "</verAplic><cOrgao>" + cOrgao + "</cOrgao><cStat>" + cStat + "</cStat><xMotivo>" + xMotivo
					+ "</xMotivo><chNFe>" + esc(ch) + "</chNFe><tpEvento>" + esc(tpEvento) + "</tpEvento>"
					+ "<xEvento>Cancelamento registrado</xEvento><nSeqEvento>" + txt(ev, "nSeqEvento") + "</nSeqEvento>"
					+ "<dhRegEvento>" + agora() + "</dhRegEvento>" + (nProt == null ? "" : "<nProt>" + nProt + "</nProt>")
					+ "</infEvento></retEvento>";
			if (nProt != null)
				canceladas.put(ch, "<procEventoNFe versao=\"1.00\">" + xml(ev) + ret + "</procEventoNFe>");
			rets.append(ret);
		}
		return "<retEnvEvento xmlns=\"" + NS_NFE + "\" versao=\"1.00\"><idLote>" + txt(envEvento, "idLote") + "</idLote><tpAmb>"
				+ tpAmb + "</tpAmb><verAplic>" + VER_APLIC + "</verAplic><cOrgao>" + cOrgao
				+ "</cOrgao><cStat>128</cStat><xMotivo>Lote de Evento Processado</xMotivo>" + rets + "</retEnvEvento>";
	}

	/** inutNFe -> retInutNFe: 102, or 241/256 when a number of the range is used or already voided. */
	private String inutilizar(Element inut) {
		String cUF = txt(inut, "cUF");
		long cnpj = Long.parseLong(txt(inut, "CNPJ")), mod = Long.parseLong(txt(inut, "mod"));
		long serie = Long.parseLong(txt(inut, "serie"));
		long ini = Long.parseLong(txt(inut, "nNFIni")), fin = Long.parseLong(txt(inut, "nNFFin"));
		String cStat = "102", xMotivo = "Inutilizacao de numero homologado", nProt = null;
		synchronized (inutilizadas) {
			for (long[] f : inutilizadas)
				if (f[0] == cnpj && f[1] == mod && f[2] == serie && ini <= f[4] && f[3] <= fin) {
					cStat = "256"; xMotivo = "Rejeicao: Uma NF-e da faixa ja esta inutilizada na Base de dados da SEFAZ";
				}
			for (String ch : autorizadas.keySet()) {
				long n = Long.parseLong(ch.substring(25, 34));
				if (Long.parseLong(ch.substring(6, 20)) == cnpj && Long.parseLong(ch.substring(20, 22)) == mod
						&& Long.parseLong(ch.substring(22, 25)) == serie && n >= ini && n <= fin) {
					cStat = "241"; xMotivo = "Rejeicao: Um numero da faixa ja foi utilizado";
				}
			}
			if (cStat.equals("102")) {
				nProt = protocolo(cUF);
				inutilizadas.add(new long[] { cnpj, mod, serie, ini, fin });
			}
		}
		return "<retInutNFe xmlns=\"" + NS_NFE + "\" versao=\"3.10\"><infInut" + (nProt == null ? "" : " Id=\"ID" + nProt + "\"")
				+ "><tpAmb>" + txt(inut, "tpAmb") + "</tpAmb><verAplic>" + VER_APLIC + "</verAplic><cStat>" + cStat
				+ "</cStat><xMotivo>" + xMotivo + "</xMotivo><cUF>" + cUF + "</cUF><ano>" + txt(inut, "ano") + "</ano><CNPJ>"
				+ txt(inut, "CNPJ") + "</CNPJ><mod>" + mod + "</mod><serie>" + serie + "</serie><nNFIni>" + ini
				+ "</nNFIni><nNFFin>" + fin + "</nNFFin><dhRecbto>" + agora() + "</dhRecbto>"
				+ (nProt == null ? "" : "<nProt>" + nProt + "</nProt>") + "</infInut></retInutNFe>";
	}

	/** 44 digits whose last one is the modulo-11 check digit of the first 43 (weights 2..9 from the right). */
	private static boolean chaveValida(String ch) {
		if (!ch.matches("\\d{44}"))
			return false;
		int soma = 0, peso = 2;
		for (int i = 42; i >= 0; i--) {
			soma += (ch.charAt(i) - '0') * peso;
			peso = peso == 9 ? 2 : peso + 1;
		}
		int dv = 11 - soma % 11;
		return (dv >= 10 ? 0 : dv) == ch.charAt(43) - '0';
	}

	/** 15 digits: 1, cUF, year (yy), sequence. */
	private String protocolo(String cUF) {
		return String.format("1%2s%02d%010d", cUF, OffsetDateTime.now().getYear() % 100, seqProtocolo.incrementAndGet())
				.replace(' ', '0');
	}

	private static String agora() {
		return OffsetDateTime.now(ZoneOffset.ofHours(-3)).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX"));
	}

	private static Element ler(byte[] xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder b = f.newDocumentBuilder();
		b.setErrorHandler(new DefaultHandler());
		return b.parse(new ByteArrayInputStream(xml)).getDocumentElement();
	}

	/** First child element with this local name (any name when null). */
	private static Element filho(Element pai, String nome) {
		for (Node n = pai.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (nome == null || nome.equals(n.getLocalName())))
				return (Element) n;
		throw new IllegalArgumentException("Elemento " + (nome == null ? "filho" : nome) + " ausente em " + pai.getLocalName());
	}

	/** Text of the first descendant with this local name, or null. */
	private static String txt(Element e, String nome) {
		Node n = e.getElementsByTagNameNS("*", nome).item(0);
		return n == null ? null : n.getTextContent().trim();
	}

	private static String xml(Element e) throws Exception {
		StringWriter w = new StringWriter();
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		t.transform(new DOMSource(e), new StreamResult(w));
		return w.toString();
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
