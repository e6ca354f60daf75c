/*
 * Stand-in for the SAT station (estacao): the outside program that ILibVmxSat reaches over TCP and
 * that drives the SAT CF-e device. Neither the station nor the device is rebuilt. This is a plain
 * TCP server on 127.0.0.1 that reads one command per connection ("<comando>|...|X|EndOfFile"),
 * answers it as a SAT would from what it received and appends "X|EndOfFile":
 *   AbreSerialSAT, carregarlib -> 0; versao -> the software version;
 *   EnviarDadosVenda -> 06000 with the CF-e completed (numbers, dates, the 44-digit key with its
 *     check digit in infCFe/@Id, item values, taxes, totals, change, assinaturaQRCODE) in Base64 in
 *     field 6, or 06010 when the XML is unreadable or the payments do not cover the total;
 *   CancelarUltimaVenda -> 07000 with the CFeCanc of the last sale, or 07007 with detail 1218
 *     (already cancelled) or 1412 (not the last sale);
 *   ConsultarNumeroSessao -> the answer kept for that sale session, or 11003;
 *   ConsultarStatusOperacional -> 10000 with its fields; AtualizarSoftwareSAT -> 14000.
 * The CF-e is kept in memory only and carries no XML signature; assinaturaQRCODE is an RSA/SHA-256
 * signature of "key|date time|total|CPF/CNPJ" with a key pair made at start. The emitter's name and
 * address are the fixed activation data below. Detail codes other than 1218/1412 and all texts are
 * this stand-in's own.
 * Start: java -cp target/vm-nfce-bussines-1.86.jar sat.standin.EstacaoSAT [porta]
 */
package sat.standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A single thread accepts loopback connections one after another. For each one, atender reads up
 * to the end marker or the 4 MiB cap, and responder splits the command on '|' and dispatches it
 * while holding the object lock, so only one request at a time touches the shared state. emitir
 * completes the sale, numbers it through numerar and digito, signs it with assinar and keeps it as
 * the last sale; cancelamento checks against that sale before it builds the CFeCanc from it. Each
 * sale answer is stored by session number so that ConsultarNumeroSessao can return it.
 */
public class EstacaoSAT implements Closeable {

	private static final String FIM = "|X|EndOfFile";
	private static final String VERSAO_SB = "01.00.00";
	private static final int LIMITE = 4 * 1024 * 1024;

	// activation data of the SAT
	private final String cUF = "35", nserieSAT = "900000001", tpAmb = "2", cRegTrib = "3";
	private final String[][] emitente = {{"xNome", "EMITENTE SAT"}, {"xFant", "EMITENTE SAT"}};
	private final String[][] endereco = {{"xLgr", "RUA DO SAT"}, {"nro", "1"}, {"xBairro", "CENTRO"},
			{"xMun", "SAO PAULO"}, {"CEP", "01000000"}};

	private final ServerSocket servidor;
	private final KeyPair chaves;
	private final Random aleatorio = new Random();
	private final Map<Integer, String> respostas = new HashMap<Integer, String>();
	private final Set<String> cancelados = new HashSet<String>();
	private final List<String> comandos = Collections.synchronizedList(new ArrayList<String>());
	private int nCFe = 0;
	private Document ultimaVenda;
	private String chaveUltima = "", dhUltima = "";

	/** Listens on 127.0.0.1; port 0 takes a free port (see getPorta). */
	public EstacaoSAT(int porta) throws IOException {
		servidor = new ServerSocket(porta, 50, InetAddress.getLoopbackAddress());
		try {
			KeyPairGenerator gerador = KeyPairGenerator.getInstance("RSA");
			gerador.initialize(2048);
			chaves = gerador.generateKeyPair();
		} catch (GeneralSecurityException e) {
			servidor.close();
			throw new IOException(e);
		}
	}

	public static void main(String[] args) throws Exception {
		EstacaoSAT estacao = new EstacaoSAT(args.length > 0 ? Integer.parseInt(args[0]) : 3000);
		System.out.println("Estacao SAT em 127.0.0.1:" + estacao.getPorta());
		estacao.iniciar().join();
	}

	public Thread iniciar() {
		Thread t = new Thread(() -> {
			while (!servidor.isClosed()) {
				try (Socket s = servidor.accept()) {
					atender(s);
				} catch (IOException e) {
					// closed, or the client went away
				}
			}
		}, "EstacaoSAT");
		t.setDaemon(true);
		t.start();
		return t;
	}

	public int getPorta() {
		return servidor.getLocalPort();
	}

	/** Names of the commands received, in order. */
	public List<String> getComandos() {
		return comandos;
	}

	public void close() throws IOException {
		servidor.close();
	}

	private void atender(Socket s) throws IOException {
		s.setSoTimeout(10000);
		InputStream in = s.getInputStream();
		ByteArrayOutputStream pedido = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while (pedido.size() < LIMITE && (n = in.read(buf)) != -1) {
			pedido.write(buf, 0, n);
			if (pedido.toString(StandardCharsets.UTF_8).contains(FIM))
				break;
		}
		String texto = pedido.toString(StandardCharsets.UTF_8);
		int fim = texto.indexOf(FIM);
		String resposta = responder(fim >= 0 ? texto.substring(0, fim) : texto.trim());
		s.getOutputStream().write((resposta + "X|EndOfFile").getBytes(StandardCharsets.UTF_8));
		s.getOutputStream().flush();
	}

	private synchronized String responder(String pedido) {
		String[] c = pedido.split("[|]", -1);
		comandos.add(c[0]);
		try {
			switch (c[0]) {
			case "carregarlib":
			case "AbreSerialSAT":
				return "0";
			case "versao":
				return VERSAO_SB;
			case "EnviarDadosVenda":
				c = pedido.split("[|]", 4);
				return venda(c[1], c[3]);
			case "CancelarUltimaVenda":
				c = pedido.split("[|]", 5);
				return cancelamento(c[1], c[3].replaceFirst("^CFe", ""), c[4]);
			case "ConsultarNumeroSessao":
				String r = respostas.get(Integer.parseInt(c[3].trim()));
				return r != null ? r : c[1] + "|11003|Sessao nao existe||";
			case "ConsultarStatusOperacional":
				return status(c[1]);
			case "AtualizarSoftwareSAT":
				return c[1] + "|14000|Software atualizado com sucesso.||";
			default:
				return "0|99999|Comando desconhecido||";
			}
		} catch (RuntimeException e) {
			return "0|99999|Pedido invalido: " + e + "||";
		}
	}

	private String venda(String sessao, String xml) {
		String resposta;
		try {
			resposta = emitir(sessao, xml);
		} catch (Exception e) {
			resposta = sessao + "|06010|1999|Erro de validacao do conteudo: XML invalido||";
		}
		respostas.put(Integer.valueOf(sessao.trim()), resposta);
		return resposta;
	}

	private String emitir(String sessao, String xml) throws Exception {
		Document doc = ler(xml);
		Element inf = filho(doc.getDocumentElement(), "infCFe");
		Element ide = filho(inf, "ide"), emit = filho(inf, "emit"), dest = filho(inf, "dest");
		Element total = filho(inf, "total"), pgto = filho(inf, "pgto");

		BigDecimal vProdT = BigDecimal.ZERO, vDescT = BigDecimal.ZERO, vOutroT = BigDecimal.ZERO;
		BigDecimal vICMST = BigDecimal.ZERO, vPIST = BigDecimal.ZERO, vCOFINST = BigDecimal.ZERO, vCFe = BigDecimal.ZERO;
		for (Node n = inf.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!"det".equals(n.getNodeName()))
				continue;
			Element prod = filho((Element) n, "prod"), imposto = filho((Element) n, "imposto");
			RoundingMode regra = "T".equals(texto(prod, "indRegra")) ? RoundingMode.DOWN : RoundingMode.HALF_UP;
			BigDecimal vProd = valor(prod, "qCom").multiply(valor(prod, "vUnCom")).setScale(2, regra);
			BigDecimal vItem = vProd.subtract(valor(prod, "vDesc")).add(valor(prod, "vOutro"));
			inserir(prod, "vProd", vProd.toPlainString(), filho(prod, "indRegra"));
			inserir(prod, "vItem", dinheiro(vItem), filho(prod, "obsFiscoDet"));
			Element icms00 = filho(filho(imposto, "ICMS"), "ICMS00");
			if (icms00 != null) {
				BigDecimal vICMS = vItem.multiply(valor(icms00, "pICMS")).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
				inserir(icms00, "vICMS", vICMS.toPlainString(), null);
				vICMST = vICMST.add(vICMS);
			}
			vPIST = vPIST.add(contribuicao(filho(imposto, "PIS"), "PIS"));
			vCOFINST = vCOFINST.add(contribuicao(filho(imposto, "COFINS"), "COFINS"));
			vProdT = vProdT.add(vProd);
			vDescT = vDescT.add(valor(prod, "vDesc"));
			vOutroT = vOutroT.add(valor(prod, "vOutro"));
			vCFe = vCFe.add(vItem);
		}
		BigDecimal pago = BigDecimal.ZERO;
		for (Node n = pgto.getFirstChild(); n != null; n = n.getNextSibling())
			if ("MP".equals(n.getNodeName()))
				pago = pago.add(valor((Element) n, "vMP"));
		if (pago.compareTo(vCFe) < 0)
			return sessao + "|06010|1774|Erro de validacao do conteudo: pagamentos menores que o total do CF-e||";

		Element icmsTot = doc.createElement("ICMSTot");
		String[][] tot = {{"vICMS", dinheiro(vICMST)}, {"vProd", dinheiro(vProdT)}, {"vDesc", dinheiro(vDescT)},
				{"vPIS", dinheiro(vPIST)}, {"vCOFINS", dinheiro(vCOFINST)}, {"vPISST", "0.00"}, {"vCOFINSST", "0.00"},
				{"vOutro", dinheiro(vOutroT)}};
		for (String[] t : tot)
			inserir(icmsTot, t[0], t[1], null);
		total.insertBefore(icmsTot, total.getFirstChild());
		inserir(total, "vCFe", dinheiro(vCFe), icmsTot.getNextSibling());
		inserir(pgto, "vTroco", dinheiro(pago.subtract(vCFe)), null);

		// emitter data from the activation
		Node aposCnpj = filho(emit, "CNPJ").getNextSibling();
		for (String[] e : emitente)
			inserir(emit, e[0], e[1], aposCnpj);
		Element ender = doc.createElement("enderEmit");
		for (String[] e : endereco)
			inserir(ender, e[0], e[1], null);
		emit.insertBefore(ender, aposCnpj);
		inserir(emit, "cRegTrib", cRegTrib, filho(emit, "indRatISSQN"));

		String cnpj = texto(emit, "CNPJ");
		String cpfCnpj = texto(dest, "CNPJ") != null ? texto(dest, "CNPJ") : texto(dest, "CPF") != null ? texto(dest, "CPF") : "";
		String[] id = numerar(ide, ide.getFirstChild(), cnpj, true);
		inf.setAttribute("Id", "CFe" + id[0]);
		inf.setAttribute("versao", "0.07");
		inf.setAttribute("versaoSB", "010000");
		String assinatura = assinar(id[0] + "|" + id[1] + "|" + dinheiro(vCFe) + "|" + cpfCnpj);
		inserir(ide, "assinaturaQRCODE", assinatura, filho(ide, "numeroCaixa"));

		ultimaVenda = doc;
		chaveUltima = id[0];
		dhUltima = id[1];
		return sessao + "|06000|0000|Emitido com sucesso + conteudo notas.|||" + base64(doc) + "|" + id[1] + "|CFe" + id[0]
				+ "|" + dinheiro(vCFe) + "|" + cpfCnpj + "|" + assinatura;
	}

	private String cancelamento(String sessao, String chave, String xml) {
		if (cancelados.contains(chave))
			return sessao + "|07007|1218|Chave de acesso do CF-e-SAT ja consta como cancelado||";
		// A real SAT refuses to cancel a sale emitted more than 30 minutes earlier. Here the last
		// sale can be cancelled no matter how old it is.
		if (ultimaVenda == null || !chave.equals(chaveUltima))
			return sessao + "|07007|1412|CF-e-SAT informado nao e o ultimo emitido||";
		try {
			Element pedido = filho(ler(xml).getDocumentElement(), "infCFe");
			Element venda = filho(ultimaVenda.getDocumentElement(), "infCFe");
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element inf = doc.createElement("infCFe");
			doc.appendChild(doc.createElement("CFeCanc")).appendChild(inf);
			inf.setAttribute("chCanc", "CFe" + chave);
			inserir(inf, "dEmi", texto(filho(venda, "ide"), "dEmi"), null);
			inserir(inf, "hEmi", texto(filho(venda, "ide"), "hEmi"), null);
			Element ide = (Element) inf.appendChild(doc.importNode(filho(pedido, "ide"), true));
			Element emit = (Element) inf.appendChild(doc.importNode(filho(venda, "emit"), true));
			remover(emit, "cRegTrib");
			remover(emit, "indRatISSQN");
			Element dest = (Element) inf.appendChild(doc.importNode(filho(venda, "dest"), true));
			remover(dest, "xNome");
			String vCFe = texto(filho(venda, "total"), "vCFe");
			inserir((Element) inf.appendChild(doc.createElement("total")), "vCFe", vCFe, null);

			String cpfCnpj = texto(dest, "CNPJ") != null ? texto(dest, "CNPJ") : texto(dest, "CPF") != null ? texto(dest, "CPF") : "";
			String[] id = numerar(ide, ide.getFirstChild(), texto(emit, "CNPJ"), false);
			inf.setAttribute("Id", "CFe" + id[0]);
			inf.setAttribute("versao", "0.07");
			String assinatura = assinar(id[0] + "|" + id[1] + "|" + vCFe + "|" + cpfCnpj);
			inserir(ide, "assinaturaQRCODE", assinatura, filho(ide, "numeroCaixa"));
			cancelados.add(chave);
			return sessao + "|07000|0000|Cupom cancelado com sucesso + conteudo CF-e-SAT cancelado.|||" + base64(doc) + "|"
					+ id[1] + "|CFe" + id[0] + "|" + vCFe + "|" + cpfCnpj + "|" + assinatura;
		} catch (Exception e) {
			return sessao + "|07007|1999|Erro de validacao do conteudo: XML invalido||";
		}
	}

	/**
	 * Gives the CF-e its number, code, date and key, written into ide before antes. Returns the key
	 * and the date-time (yyyyMMddHHmmss).
	 */
	private String[] numerar(Element ide, Node antes, String cnpj, boolean comAmbiente) {
		Date agora = new Date();
		String dEmi = new SimpleDateFormat("yyyyMMdd").format(agora), hEmi = new SimpleDateFormat("HHmmss").format(agora);
		String numero = String.format("%06d", ++nCFe % 1000000);
		int cNF;
		do {
			cNF = aleatorio.nextInt(1000000);
		} while (respostas.containsKey(cNF));
		String codigo = String.format("%06d", cNF);
		String chave = cUF + dEmi.substring(2, 6) + String.format("%14s", cnpj).replace(' ', '0') + "59" + nserieSAT + numero + codigo;
		String dv = String.valueOf(digito(chave));
		chave += dv;
		String[][] campos = {{"cUF", cUF}, {"cNF", codigo}, {"mod", "59"}, {"nserieSAT", nserieSAT}, {"nCFe", numero},
				{"dEmi", dEmi}, {"hEmi", hEmi}, {"cDV", dv}, {"tpAmb", comAmbiente ? tpAmb : null}};
		for (String[] c : campos)
			if (c[1] != null)
				inserir(ide, c[0], c[1], antes);
		return new String[] {chave, dEmi + hEmi};
	}

	/** Check digit of the access key: modulo 11, weights 2 to 9 from the right. */
	private static int digito(String chave) {
		int soma = 0, peso = 2;
		for (int i = chave.length() - 1; i >= 0; i--) {
			soma += (chave.charAt(i) - '0') * peso;
			peso = peso == 9 ? 2 : peso + 1;
		}
		int dv = 11 - soma % 11;
		return dv >= 10 ? 0 : dv;
	}

	/** Adds the PIS or COFINS value to its group and returns it. */
	private BigDecimal contribuicao(Element tributo, String nome) {
		if (tributo == null)
			return BigDecimal.ZERO;
		for (String grupo : new String[] {"Aliq", "Qtde", "Outr"}) {
			Element g = filho(tributo, nome + grupo);
			if (g == null)
				continue;
			BigDecimal v = BigDecimal.ZERO;
			if (filho(g, "vBC") != null)
				v = valor(g, "vBC").multiply(valor(g, "p" + nome));
			else if (filho(g, "qBCProd") != null)
				v = valor(g, "qBCProd").multiply(valor(g, "vAliqProd"));
			v = v.setScale(2, RoundingMode.HALF_UP);
			inserir(g, "v" + nome, v.toPlainString(), null);
			return v;
		}
		return BigDecimal.ZERO;
	}

	private String status(String sessao) {
		String agora = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		// The network and memory fields, such as DHCP, CONECTADO and ALTO, are fixed text here,
		// whereas a real SAT reports its actual state.
		String[] campos = {nserieSAT, "DHCP", servidor.getInetAddress().getHostAddress(), "", "", "", "", "", "CONECTADO", "ALTO",
				"", "", agora, VERSAO_SB, "00.07", chaveUltima, nCFe > 0 ? "000001" : "", String.format("%06d", nCFe), dhUltima,
				agora, "", "", "0"};
		return sessao + "|10000|Resposta com Sucesso.|||" + String.join("|", campos);
	}

	private String assinar(String dados) {
		try {
			Signature s = Signature.getInstance("SHA256withRSA");
			s.initSign(chaves.getPrivate());
			s.update(dados.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(s.sign());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Document ler(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml.trim())));
	}

	private static String base64(Document doc) throws Exception {
		doc.setXmlStandalone(true);
		StringWriter sw = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(sw));
		return Base64.getEncoder().encodeToString(sw.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Element filho(Element pai, String nome) {
		if (pai != null)
			for (Node n = pai.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element && nome.equals(n.getNodeName()))
					return (Element) n;
		return null;
	}

	private static String texto(Element pai, String nome) {
		Element e = filho(pai, nome);
		return e == null ? null : e.getTextContent().trim();
	}

	private static BigDecimal valor(Element pai, String nome) {
		String t = texto(pai, nome);
		return t == null || t.isEmpty() ? BigDecimal.ZERO : new BigDecimal(t);
	}

	private static String dinheiro(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static void remover(Element pai, String nome) {
		if (filho(pai, nome) != null)
			pai.removeChild(filho(pai, nome));
	}

	private static void inserir(Element pai, String nome, String texto, Node antes) {
		Element e = pai.getOwnerDocument().createElement(nome);
		e.setTextContent(texto);
		pai.insertBefore(e, antes);
	}
}
