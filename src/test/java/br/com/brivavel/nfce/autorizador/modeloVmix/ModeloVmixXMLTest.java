/*
 * Checks the XML that ModeloVmix builds from a coupon string and store data: the authorization
 * batch, the status query, cancellation and voiding. The checks cover totals, payments, element
 * order, the namespace, signing and a round trip through TEnviNFe. modelo and loja build the
 * inputs. raiz parses the result with namespaces on, and el, txt and filhos walk it by the NF-e
 * namespace. One test also exercises the static folder settings of NFCeFilesManager, and
 * certificado loads a test PFX into the static ConfigCertificado on every call.
 */
package br.com.brivavel.nfce.autorizador.modeloVmix;

import static br.com.brivavel.nfce.certificado.xml.assinaturadigital.AssinarXMLsCertfificadoA1Test.assinaturaValida;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.maxicode.core.Erros;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.cupom.Cupom;
import br.com.brivavel.nfce.certificado.Certificado;
import br.com.brivavel.nfce.certificado.config.ConfigCertificado;
import br.com.brivavel.nfce.certificado.xml.assinaturadigital.AssinarXMLsCertfificadoA1;
import br.com.brivavel.nfce.loja.LojaData;
import br.com.brivavel.nfce.util.XMLUtil;
import br.com.brivavel.nfce.xml.schema.envinfe.TEnviNFe;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

class ModeloVmixXMLTest {

	/**
	 * All lookups go through this namespace, so an element written without it would be missed by
	 * el and rejected by the namespace loop.
	 */
	static final String NFE = "http://www.portalfiscal.inf.br/nfe";
	static final String CHAVE = "35261211222333000181651070000370801311631445";

	// Sale of 1.61 (CST 00, ICMS 0.29) + 4.74 (CST 60) less a coupon discount of 0.50, paid 3.85 in
	// cash and 2.00 by an integrated credit card, to a customer with a CPF.
	static final String VENDA =
		"C|62508|1|31/03/2016 00:00:00|6.35|0|0|0|0.50|0|0|000018|0.29|107|37080|107|1|31163144|3|A|0|2|32V|0|*@@*<br/>"
		+ "K|12345678909|JOSE DA SILVA|RUA B|20||CENTRO|SAO PAULO|1|SP|01001000|3550308|11|988887777||||jose@exemplo.com|0|*@@*<br/>"
		+ "P|1|1016208|07896102507188|1.000|1.61|1.61|0|0|0|1|||0|MOLHO PRONTO 340G|21031010|0|UN|UN|1.000|0|0|0|00|18|0|0|0|0|1|1.65|1|7.6|T||0.29|0.00|0.00|0|0|MOLHO 340G|T|0|0|*@@*<br/>"
		+ "P|2|31998|07891000389201|3.000|1.58|4.74|0|0|0|1|||0|ACHOC.LIQ. 200ML|22029000|0|UN|UN|3.000|0|0|0|60|0|0|0|0|0|6|0|6|0|T||0.00|0.00|0.00|0|0|ACHOC. 200ML|T|0|0|*@@*<br/>"
		+ "F|1|3.85|||||||0|||||||||||0|0|0||||01|DINHEIRO|0|0|0|0|0|2|*@@*<br/>"
		+ "F|5|2.00|||||||1|||||||||||0|0|0||||98|CARTAO|0|11222333000181|1|123456|0|1|*@@*<br/>X|EndOfFile";

	/**
	 * Store in the state coded 35, which shows up as cOrgao in the cancellation test, with the
	 * same CNPJ that the test expects in the event.
	 */
	static LojaData loja() {
		LojaData loja = new LojaData();
		loja.setIdLoja(1);
		loja.setCnpj(11222333000181L);
		loja.setRazaoSocial("LOJA TESTE LTDA");
		loja.setDescricao("LOJA TESTE");
		loja.setInscEstadual("111222333444");
		loja.setInscMunicipal("");
		loja.setCrt("3");
		loja.setEndereco("RUA A");
		loja.setNumero("10");
		loja.setComplemento("");
		loja.setBairro("CENTRO");
		loja.setCidade("SAO PAULO");
		loja.setCodMun(3550308);
		loja.setUf("SP");
		loja.setCodUf(35);
		loja.setCep("01001000");
		loja.setTelefone("1133334444");
		loja.setTimeZone("-03:00");
		return loja;
	}

	/**
	 * Environment type 2 becomes the tpAmb of the generated documents, as the query test checks.
	 */
	static ModeloVmix modelo(String venda) {
		Cupom cupom = new Cupom();
		cupom.setString(venda);
		ModeloVmix modelo = new ModeloVmix(null);
		modelo.setCupom(cupom);
		modelo.setTipoAmbiente((byte) 2);
		return modelo;
	}

	/**
	 * Reloads the test certificate into the static config on each call, then reads it back.
	 */
	static Certificado certificado() throws Exception {
		ConfigCertificado.carregarCertificado("src/test/resources/certificado-teste.pfx", "teste123");
		return ConfigCertificado.getCertificado();
	}

	/**
	 * Namespace awareness is needed, because without it getElementsByTagNameNS finds nothing and
	 * getLocalName returns null.
	 */
	static Element raiz(String xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	/**
	 * Searches all descendants, not only children; an index past the end gives a null element, and
	 * txt then throws.
	 */
	static Element el(Element pai, String tag, int i) {
		return (Element) pai.getElementsByTagNameNS(NFE, tag).item(i);
	}

	static String txt(Element pai, String tag) {
		return el(pai, tag, 0).getTextContent();
	}

	/**
	 * Local names of the direct child elements only, in document order with repeats kept, so
	 * filhos reflects both the schema order and counts such as two det.
	 */
	static List<String> filhos(Element pai) {
		List<String> nomes = new ArrayList<String>();
		for (Node n = pai.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) nomes.add(n.getLocalName());
		}
		return nomes;
	}

	@Test
	void geraANFCeDaVenda() throws Exception {
		XMLVmix xml = modelo(VENDA).gerarXML_Autorizacao(loja());

		assertFalse(xml.erros.getErro(), xml.erros.getMensagem());
		Element enviNFe = raiz(xml.getNotaXML());
		String chave = xml.getNota().data.getChaveNFCe();
		// Access keys are 44 characters long, and infNFe's Id is that key with the prefix NFe.
		assertEquals(44, chave.length());
		assertEquals("NFe" + chave, el(enviNFe, "infNFe", 0).getAttribute("Id"));
		assertEquals(2, enviNFe.getElementsByTagNameNS(NFE, "det").getLength());
		assertEquals("12345678909", txt(el(enviNFe, "dest", 0), "CPF"));

		// Totals: 1.61 + 4.74 = 6.35 for vProd, less the 0.50 discount gives 5.85 for vNF; vICMS
		// 0.29 comes only from the CST 00 item.
		Element tot = el(enviNFe, "ICMSTot", 0);
		assertEquals("6.35", txt(tot, "vProd"));
		assertEquals("0.50", txt(tot, "vDesc"));
		assertEquals("0.29", txt(tot, "vICMS"));
		assertEquals("5.85", txt(tot, "vNF"));
		assertEquals(5.85, xml.getVlrTotalNota(), 0.001);

		// The two F records give two pag elements in order; 3.85 in cash plus 2.00 by card equals
		// the 5.85 of vNF.
		Element dinheiro = el(enviNFe, "pag", 0), cartao = el(enviNFe, "pag", 1);
		assertEquals("01|3.85", txt(dinheiro, "tPag") + "|" + txt(dinheiro, "vPag"));
		assertEquals("04|2.00|1|01", txt(cartao, "tPag") + "|" + txt(cartao, "vPag") + "|"
				+ txt(cartao, "tpIntegra") + "|" + txt(cartao, "tBand"));
		// Before colocaQRCode runs, the qrCode element holds only this placeholder text.
		assertEquals("QR_CODE_CONTENT", txt(enviNFe, "qrCode"));
	}

	/** XML and QR code (cDest) of VENDA with the customer's K record changed by the replace pairs. */
	static String[] notaEQRCode(String... troca) throws Exception {
		// troca holds from/to pairs applied in order to the whole sale string; an odd count throws
		// at troca[i + 1].
		String venda = VENDA;
		for (int i = 0; i < troca.length; i += 2)
			venda = venda.replace(troca[i], troca[i + 1]);
		ModeloVmix modelo = modelo(venda);
		XMLVmix xml = modelo.gerarXML_Autorizacao(loja());
		assertFalse(xml.erros.getErro(), xml.erros.getMensagem());
		// The XML is unsigned here, so a digest value is set by hand before the QR code is built.
		xml.setDigValue("DIGEST");
		// colocaQRCode gets its own Cupom parsed from the same altered sale string.
		Cupom cupom = new Cupom();
		cupom.setString(venda);
		String qrCode = ModeloVmix.colocaQRCode(xml, cupom, loja().getCnpj(), "000001", "CSC", "http://127.0.0.1/qrcode", "100");
		return new String[] { xml.getNotaXML(), qrCode };
	}

	@Test
	void clienteSemTipoDeclaradoOuComPontuacao() throws Exception {
		// Sets the K record's type field, between the city and the state, from 1 to 0; the
		// customer still goes out with a CPF and an address.
		String[] semTipo = notaEQRCode("|SAO PAULO|1|SP|", "|SAO PAULO|0|SP|");
		Element dest = el(raiz(semTipo[0]), "dest", 0);
		assertEquals("12345678909", txt(dest, "CPF"));
		assertEquals("RUA B", txt(dest, "xLgr"));
		assertTrue(semTipo[1].contains("&cDest=12345678909&"), semTipo[1]);

		// the note and its QR code are built; the document is checked as the PDV sent it
		notaEQRCode("K|12345678909|", "K|123.456.789-09|");
	}

	@Test
	void produtoSemEan() throws Exception {
		// Removing the second product's EAN must still give a valid note, with an empty cEAN.
		XMLVmix xml = modelo(VENDA.replace("|07891000389201|", "||")).gerarXML_Autorizacao(loja());

		assertFalse(xml.erros.getErro(), xml.erros.getMensagem());
		Element prod = el(el(raiz(xml.getNotaXML()), "det", 1), "prod", 0);
		assertEquals("31998|", txt(prod, "cProd") + "|" + txt(prod, "cEAN"));
	}

	/** Files outside the JOB, in the default day (MMdd) and PDV (000) folders. */
	@Test
	void arquivosNasPastasDoDiaEDoPdv(@TempDir Path dir) throws Exception {
		// Only the sent directory is saved and restored in finally; the three flags set below stay
		// as set.
		String dirSent = NFCeFilesManager.getDirSent();
		NFCeFilesManager.setIsJOB(false);
		NFCeFilesManager.setUsaDirDia(true);
		NFCeFilesManager.setGravaNumPDV(true);
		// Two sent directories separated by a semicolon; the checks read folder a.
		NFCeFilesManager.setDirSent(dir.resolve("a") + ";" + dir.resolve("b"));
		try {
			Date hoje = new Date();
			// The file lands under the day folder (MMdd) and then under the PDV folder 007, from
			// PDV 7 padded to three digits.
			NFCeFilesManager.gravarArquivo(NFCeFilesManager.FILE_TIPO_SENT, hoje, "nota.xml", "<a/>", 1, (byte) 1, (short) 7);
			assertEquals("<a/>", NFCeFilesManager.lerArquivo(NFCeFilesManager.FILE_TIPO_SENT, hoje, "nota.xml", 1, (short) 7));

			// the cleanup removes the folder of the same day in another month, with its PDV folder
			Calendar outroMes = Calendar.getInstance();
			// Moves to another month on the same day: January, or March when the current month is
			// January; both have 31 days, so every day of the month exists.
			outroMes.set(Calendar.MONTH, outroMes.get(Calendar.MONTH) == Calendar.JANUARY ? Calendar.MARCH : Calendar.JANUARY);
			NFCeFilesManager.gravarArquivo(NFCeFilesManager.FILE_TIPO_SENT, outroMes.getTime(), "nota.xml", "<a/>", 1, (byte) 1, (short) 7);
			File antigo = dir.resolve("a").resolve(Funcoes.format(outroMes.getTime(), "MMdd")).toFile();
			assertTrue(new File(antigo, "007/nota.xml").exists());
			// The cleanup must delete the other month's day folder and leave today's file in
			// place.
			NFCeFilesManager.limparXMLs();
			assertFalse(antigo.exists());
			assertTrue(Files.exists(dir.resolve("a").resolve(Funcoes.format(hoje, "MMdd")).resolve("007/nota.xml")));
		} finally {
			NFCeFilesManager.setDirSent(dirSent);
		}
	}

	@Test
	void elementosNaOrdemDoLayout310NoNamespaceDaNFe() throws Exception {
		String xml = modelo(VENDA).gerarXML_Autorizacao(loja()).getNotaXML();
		Element enviNFe = raiz(xml);

		// filhos checks the element order against the layout, from the batch root down to the card
		// group.
		assertEquals(List.of("idLote", "indSinc", "NFe"), filhos(enviNFe));
		assertEquals(List.of("infNFe", "infNFeSupl"), filhos(el(enviNFe, "NFe", 0)));
		assertEquals(List.of("ide", "emit", "dest", "det", "det", "total", "transp", "pag", "pag"),
				filhos(el(enviNFe, "infNFe", 0)));
		assertEquals(List.of("cUF", "cNF", "natOp", "indPag", "mod", "serie", "nNF", "dhEmi", "tpNF", "idDest",
				"cMunFG", "tpImp", "tpEmis", "cDV", "tpAmb", "finNFe", "indFinal", "indPres", "procEmi", "verProc"),
				filhos(el(enviNFe, "ide", 0)));
		assertEquals(List.of("CNPJ", "xNome", "xFant", "enderEmit", "IE", "CRT"), filhos(el(enviNFe, "emit", 0)));
		assertEquals(List.of("CPF", "xNome", "enderDest", "indIEDest", "email"), filhos(el(enviNFe, "dest", 0)));
		assertEquals(List.of("xLgr", "nro", "xBairro", "cMun", "xMun", "UF", "CEP", "fone"),
				filhos(el(enviNFe, "enderDest", 0)));
		assertEquals(List.of("cProd", "cEAN", "xProd", "NCM", "CFOP", "uCom", "qCom", "vUnCom", "vProd",
				"cEANTrib", "uTrib", "qTrib", "vUnTrib", "indTot"), filhos(el(enviNFe, "prod", 0)));
		assertEquals(List.of("vTotTrib", "ICMS"), filhos(el(enviNFe, "imposto", 0)));
		// The first item (CST 00) gets the full ICMS00 group, while the second (CST 60) gets only
		// orig and CST.
		assertEquals(List.of("orig", "CST", "modBC", "vBC", "pICMS", "vICMS"), filhos(el(enviNFe, "ICMS00", 0)));
		assertEquals(List.of("orig", "CST"), filhos(el(enviNFe, "ICMS60", 0)));
		assertEquals(List.of("vBC", "vICMS", "vICMSDeson", "vBCST", "vST", "vProd", "vFrete", "vSeg", "vDesc",
				"vII", "vIPI", "vPIS", "vCOFINS", "vOutro", "vNF", "vTotTrib"), filhos(el(enviNFe, "ICMSTot", 0)));
		// The second pag is the card payment, the only one that has a card group.
		assertEquals(List.of("tPag", "vPag", "card"), filhos(el(enviNFe, "pag", 1)));
		assertEquals(List.of("tpIntegra", "CNPJ", "tBand", "cAut"), filhos(el(enviNFe, "card", 0)));

		// Every descendant must sit in the NF-e namespace with no prefix, so only default
		// namespace declarations are allowed.
		NodeList todos = enviNFe.getElementsByTagName("*");
		for (int i = 0; i < todos.getLength(); i++) {
			assertEquals(NFE, todos.item(i).getNamespaceURI());
			assertNull(todos.item(i).getPrefix());
		}
	}

	@Test
	void emissaoAntesDoDiaDoMovimentoDaMenos14() {
		// Moving the sale date far into the future must stop generation with code -14 and no XML.
		XMLVmix xml = modelo(VENDA.replace("31/03/2016", "31/12/2999")).gerarXML_Autorizacao(loja());

		assertTrue(xml.erros.getErro());
		assertEquals(-14, xml.erros.getCodigo());
		assertNull(xml.getNotaXML());
	}

	@Test
	void assinaANFCe() throws Exception {
		String xml = modelo(VENDA).gerarXML_Autorizacao(loja()).getNotaXML();
		Erros erros = new Erros();

		String assinado = AssinarXMLsCertfificadoA1.assinaEnviNFe(xml, certificado(), erros);

		assertFalse(erros.getErro(), erros.getMensagem());
		assertTrue(assinaturaValida(assinado, "infNFe"));
		// Changing vNF inside infNFe after signing must break the signature.
		assertFalse(assinaturaValida(assinado.replace("<vNF>5.85</vNF>", "<vNF>5.80</vNF>"), "infNFe"));
		// infNFeSupl is outside the signed element: the QR code put in after signing leaves the
		// digest that the JOB compares when it signs again
		String comQRCode = AssinarXMLsCertfificadoA1.assinaEnviNFe(
				xml.replace("QR_CODE_CONTENT", "<![CDATA[https://qr?p=" + CHAVE + "|2|1&x=1]]>"), certificado(), erros);
		// A digest of 28 Base64 characters, which is the length for a 20-byte value.
		assertEquals(28, XMLUtil.getDigValueFromStrXML(assinado).length());
		// The QR code sits in infNFeSupl, outside the signed infNFe, so re-signing with it gives
		// the same digest.
		assertEquals(XMLUtil.getDigValueFromStrXML(assinado), XMLUtil.getDigValueFromStrXML(comQRCode));
	}

	@Test
	void consultaCancelamentoEInutilizacao() throws Exception {
		ModeloVmix modelo = modelo(VENDA);
		Erros erros = new Erros();

		// The query carries the environment set in modelo, the CONSULTAR service and the key.
		Element cons = raiz(modelo.gerarXML_Consulta(CHAVE).getNotaXML());
		assertEquals("consSitNFe|3.10", cons.getLocalName() + "|" + cons.getAttribute("versao"));
		assertEquals(List.of("tpAmb", "xServ", "chNFe"), filhos(cons));
		assertEquals("2|CONSULTAR|" + CHAVE, txt(cons, "tpAmb") + "|" + txt(cons, "xServ") + "|" + txt(cons, "chNFe"));

		String canc = AssinarXMLsCertfificadoA1.assinaEvento(
				modelo.gerarXML_Cancelamento(CHAVE, 135260000012345L, "Venda cancelada a pedido do cliente", loja())
						.getNotaXML(), certificado(), erros);
		assertTrue(assinaturaValida(canc, "infEvento"));
		Element infEvento = el(raiz(canc), "infEvento", 0);
		// The event Id joins ID, the event type 110111, the key and sequence 01.
		assertEquals("ID110111" + CHAVE + "01", infEvento.getAttribute("Id"));
		assertEquals(List.of("cOrgao", "tpAmb", "CNPJ", "chNFe", "dhEvento", "tpEvento", "nSeqEvento", "verEvento",
				"detEvento"), filhos(infEvento));
		assertEquals("35|11222333000181|135260000012345", txt(infEvento, "cOrgao") + "|" + txt(infEvento, "CNPJ")
				+ "|" + txt(infEvento, "nProt"));

		// The voiding request is built from the key and signed over infInut.
		String inut = AssinarXMLsCertfificadoA1.assinaInutNFe(
				modelo.gerarXML_Inutilizacao(CHAVE, "Numeracao nao utilizada na venda").getNotaXML(), certificado(), erros);
		assertTrue(assinaturaValida(inut, "infInut"));
		Element infInut = el(raiz(inut), "infInut", 0);
		assertEquals("ID35261122233300018165107000037080000037080", infInut.getAttribute("Id"));
		assertEquals(List.of("tpAmb", "xServ", "cUF", "ano", "CNPJ", "mod", "serie", "nNFIni", "nNFFin", "xJust"),
				filhos(infInut));
		// One Erros object is shared by all three signings, so a failure in any of them shows up
		// here.
		assertFalse(erros.getErro(), erros.getMensagem());
	}

	@Test
	void leEEscreveAMesmaNota() throws Exception {
		String xml = modelo(VENDA).gerarXML_Autorizacao(loja()).getNotaXML();

		// Parses the generated XML into the schema class, then serializes it back; an identical
		// string proves the generated form matches getXMLString's output.
		TEnviNFe nota = ModeloVmix.getEnviNFeObject(xml);

		assertEquals("ACHOC.LIQ. 200ML", nota.getNFe().get(0).getInfNFe().getDet().get(1).getProd().getXProd());
		assertEquals(xml, ModeloVmix.getXMLString(nota));
	}
}
