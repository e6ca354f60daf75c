/*
 * Tests the DANFE print stream and PDF. The fixtures build a Cupom from the pipe-separated sale
 * text: a C header, an optional K consumer record, three P item records and an F payment record,
 * ending with X|EndOfFile. retorno fills a RetornoAutorizador the way an authorized note arrives,
 * with the environment and emission type as parameters. The danfe helpers wrap getStrDanfe's long
 * argument list and expose only PDF output, one-line items, the compact and normal widths, accent
 * removal and alignment. Most assertions compare exact record text, so padding, column widths and
 * the ";2;0|" suffixes must match character for character.
 */
package br.com.brivavel.nfce.danfe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.brivavel.BancoTeste;
import br.com.brivavel.cupom.Cupom;
import br.com.brivavel.nfce.autorizador.RetornoAutorizador;
import br.com.brivavel.nfce.autorizador.parametros.Parametros;
import br.com.brivavel.nfce.loja.LojaData;
import br.com.brivavel.nfce.util.NFCeFuncoes;
import br.com.maxicode.core.Erros;
import br.com.maxicode.util.Funcoes;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import org.junit.jupiter.api.Test;

/** The DANFE print stream and PDF of an NFC-e, and the lines printed while a sale is in progress. */
class DANFETest {
	static final String CHAVE = "35261211222333000181650010000001231000001239";
	static final String URL = "https://www.homologacao.nfce.fazenda.sp.gov.br/NFCeConsultaPublica";
	/**
	 * The QR content is the query URL with the key and the other query parameters; the Q record
	 * carries it whole.
	 */
	static final String QR = URL + "?chNFe=" + CHAVE + "&nVersao=100&tpAmb=1&cHashQRCode=ABC";
	/** K record whose document is the store's own CNPJ, typed with punctuation. */
	static final String CLIENTE_LOJA = "K|11.222.333/0001-81|LOJA TESTE LTDA|RUA A|1||CENTRO|SAO PAULO|2|SP|01001000|3550308|11|33334444|||||*@@*<br/>";
	/**
	 * A separator line as it appears at 56 columns, followed by its record suffix.
	 */
	static final String SEP = "-".repeat(56) + ";2;0|";

	/** Item 1 at 17% ICMS less 0.50, item 2 two units ICMS-ST, item 3 exempt with a long accented description; 15.00 paid in cash. */
	static Cupom venda() {
		// An empty K record leaves the consumer unidentified.
		return venda("");
	}

	/** The same sale with the K record registroK (or none for ""). */
	static Cupom venda(String registroK) {
		Cupom cupom = new Cupom(true, (short) 10);
		// Records are joined by "*@@*<br/>". Items total 6.98 - 0.50 + 3.00 + 3.50 = 12.98, as in
		// C and F, and 15.00 paid leaves 2.02 change.
		cupom.setString("C|1|1|17/12/2026 10:00:00|13.48|0|0|0|0|0|0|1|2.10|7|123|1|1|123|4|A|0|3|1.0|0|*@@*<br/>" + registroK
				+ item(1, "7891000100103|1|6.98|6.98|0|0.50", "AÇÚCAR CRISTAL 1KG", "0|17")
				+ item(2, "7891000100110|2|1.50|3.00|0|0", "LEITE INTEGRAL 1L", "60|0")
				+ item(3, "7891000100127|1|3.50|3.50|0|0", "CAFÉ TORRADO E MOÍDO EXTRA FORTE 500G EMBALAGEM A VÁCUO", "40|0")
				+ "F|1|12.98|||||||0|||||||||||||||||1|DINHEIRO|2.02|*@@*<br/>X|EndOfFile");
		// A parse error fails here, not later inside the DANFE assertions.
		assertFalse(cupom.erros.getErro(), cupom.erros.getMensagem());
		return cupom;
	}

	static String item(int n, String valores, String descricao, String icms) {
		// The item code is "10" followed by the item number (item 1 gives 101); icms fills the two
		// tax fields placed before the fixed tail.
		return "P|" + n + "|10" + n + "|" + valores + "|0|1|||0|" + descricao + "|04029900|0|UN|UN|1|0|0|0|" + icms
				+ "|0|0|0|0|0|0|0|0|T|T|0|0|0|0|0|PROD|A|5102|*@@*<br/>";
	}

	static LojaData loja() {
		LojaData l = new LojaData();
		l.setCnpj(11222333000181L);
		l.setRazaoSocial("Loja Teste Ltda");
		l.setDescricao("Loja Teste");
		l.setInscEstadual("123456789110");
		l.setInscMunicipal("1234567");
		l.setEndereco("Rua São Bento");
		l.setNumero("100");
		l.setBairro("Centro");
		l.setCidade("São Paulo");
		l.setUf("SP");
		l.setCep("01001000");
		l.setCrt("3");
		return l;
	}

	/** The return of an authorized note as model 3/31 fill it (ModeloVmix.trataRetornoSEFAZ_Autorizacao, then the model). */
	static RetornoAutorizador retorno(int tpAmb, int tpEmis) {
		// Tests use (1,1) for a normal production note, (2,1) for homologation, (1,9) for
		// contingency and (1,2) for the rejected type.
		RetornoAutorizador r = new RetornoAutorizador();
		r.setCodStatusNota((short) 100);
		r.setDataAutorizacaoNota(Funcoes.strtodate("17/12/2026 10:00:05", "dd/MM/yyyy HH:mm:ss"));
		r.setProtocoloAutorizacaoNota(135260000012345L);
		r.setNumNota(123);
		r.setSerieNota((short) 1);
		r.setDataEmissaoNota(Funcoes.strtodate("17/12/2026 10:00:00", "dd/MM/yyyy HH:mm:ss"));
		r.setChaveAcessoNota(CHAVE);
		r.setValorTotalICMS(1.19);
		r.setValorTotalNota(12.98);
		r.setTipoAmbiente((byte) tpAmb);
		r.setUrlConsultaSefaz(URL);
		r.setTipoEmissao((byte) tpEmis);
		r.setLojaData(loja());
		r.setFileNameXML("NFe" + CHAVE + "-nfe.xml");
		r.setAssinaturaXML("ZGlnZXN0");
		r.setStringQRCode(QR);
		return r;
	}

	/**
	 * Passes the note's own environment. compacto and normal are the two printer widths, and
	 * alinhamento sets where the item description is placed.
	 */
	static String danfe(RetornoAutorizador r, Erros erros, boolean pdf, boolean umaLinha, int compacto, int normal,
			boolean semAcento, int alinhamento) throws Exception {
		return DANFE.getStrDanfe(venda(), r, r.getTipoAmbiente(), (short) 2, erros, pdf, false, umaLinha, false, (byte) 0,
				(byte) compacto, (byte) normal, semAcento, (byte) 1, (byte) 0, (byte) alinhamento, 0L, (byte) 0);
	}

	static String danfe(RetornoAutorizador r) throws Exception {
		Erros erros = new Erros();
		// The default widths are 56 compact and 48 normal, with no one-line mode, accents kept and
		// left alignment.
		String s = danfe(r, erros, false, false, 56, 48, false, 0);
		assertFalse(erros.getErro(), erros.getMensagem());
		// A complete stream ends with the X record and CRLF; a failed one lacks it (see
		// tipoDeEmissaoInvalidoNaoFechaOTexto).
		assertTrue(s.endsWith("X|EndOfFile|\r\n"), s);
		return s;
	}

	static int conta(String s, String parte) {
		// Limit -1 keeps trailing empty pieces, so a match at the very end still counts: "a|b|"
		// split on "|" gives 3 pieces, so 2 matches. Pattern.quote makes "|" literal.
		return s.split(java.util.regex.Pattern.quote(parte), -1).length - 1;
	}

	@Test
	void danfeDeNotaAutorizada() throws Exception {
		String s = danfe(retorno(1, 1));
		assertTrue(s.startsWith("C|123|1|17/12/2026 10:00:00|" + CHAVE + "|135260000012345|17/12/2026 10:00:05|12.98|1.19|ZGlnZXN0|1|NFe"
				+ CHAVE + "-nfe.xml|100|1|1|0||<br/>\r\nI|L       LOJA TESTE LTDA  CNPJ - 11.222.333/0001-81;2;1|"), s);
		assertEquals(1, conta(s, "I|"));
		// Item descriptions print without accents even though accent removal is off, and the long
		// third description wraps onto a second P line.
		for (String registro : new String[] {
				"P001 07891000100103 ACUCAR CRISTAL 1KG;2;0|P    1UN X 6,98 T17,00%                              6,98;2;0|"
						+ "Pdesconto item 001                                  -0,50;2;0|",
				"P002 07891000100110 LEITE INTEGRAL 1L;2;0|P    2UN X 1,50 F1                                   3,00;2;0|",
				"P003 07891000100127 CAFE TORRADO E MOIDO EXTRA FORTE 500G;2;0|PEMBALAGEM A VACUO;2;0|",
				"LQTD. TOTAL DE ITENS                                    3;2;0|",
				"LVALOR A PAGAR                                   R$ 12,98;2;0|",
				"LDinheiro                                        R$ 15,00;2;0|LTROCO                                    R$ 2,02;1;1|",
				"L 3526 1211 2223 3300 0181 6500 1000 0001 2310 0000 1239;2;0|",
				"Q;" + URL + ";" + CHAVE + ";" + QR + ";2;6;2;1;FIM_QR_CODE|",
				"L  Prot. Autorização: 135260000012345 17/12/26 10:00:05;2;0|",
				"L    Tributos Incid. Lei Federal 12.741/12 - R$ 2,10;2;0|" }) {
			assertTrue(s.contains(registro), registro);
		}
		// A production note carries no homologation notice.
		assertFalse(s.contains("HOMOLOGA"));
	}

	/** A consumer document typed with punctuation is compared with the store CNPJ by its digits. */
	@Test
	void consumidorComDocumentoPontuado() throws Exception {
		Erros erros = new Erros();
		String s = DANFE.getStrDanfe(venda(CLIENTE_LOJA), retorno(1, 1), (byte) 1, (short) 2, erros, false, false, false, false,
				(byte) 0, (byte) 56, (byte) 48, false, (byte) 1, (byte) 0, (byte) 0, 0L, (byte) 0);
		assertFalse(erros.getErro(), erros.getMensagem());
		// Because the typed document matches the store's CNPJ, the DANFE prints the consumer as
		// unidentified.
		assertTrue(s.contains("CONSUMIDOR NÃO IDENTIFICADO"), s);
	}

	@Test
	void homologacaoImprimeOAviso() throws Exception {
		String s = danfe(retorno(2, 1));
		assertTrue(s.contains("L EMITIDA EM AMBIENTE DE HOMOLOGAÇÃO - SEM VALOR FISCAL;2;1|"));
		// In homologation the first item's description is replaced by the notice, wrapped over two
		// P lines.
		assertTrue(s.contains("P001 07891000100103 NOTA FISCAL EMITIDA EM AMBIENTE DE;2;0|PHOMOLOGACAO - SEM VALOR FISCAL;2;0|"));
	}

	@Test
	void contingenciaImprimeViaDoEstabelecimentoEViaDoConsumidor() throws Exception {
		String s = danfe(retorno(1, 9));
		String[] vias = s.split("<br/>\r\nI\\|");
		assertEquals(3, vias.length);
		assertTrue(vias[1].contains("L                  Via Estabelecimento;2;1|"));
		assertTrue(vias[2].contains("L                     Via Consumidor;2;1|"));
		assertEquals(2, conta(s, "EMITIDA EM CONTINGÊNCIA"));
		assertEquals(2, conta(s, "Q;" + URL + ";" + CHAVE));
		// A contingency note has no authorization protocol line.
		assertFalse(s.contains("Prot. Autoriza"));
	}

	@Test
	void notaDoModelo2SemUrlDeConsulta() throws Exception {
		// Leaves the environment, URL and QR string unset, so the DANFE falls back to a query by
		// access key.
		RetornoAutorizador r = new RetornoAutorizador();
		r.setNumNota(123);
		r.setSerieNota((short) 1);
		r.setDataEmissaoNota(Funcoes.strtodate("17/12/2026 10:00:00", "dd/MM/yyyy HH:mm:ss"));
		r.setChaveAcessoNota(CHAVE);
		r.setProtocoloAutorizacaoNota(135260000012345L);
		r.setDataAutorizacaoNota(r.getDataEmissaoNota());
		r.setTipoEmissao((byte) 1);
		r.setLojaData(loja());
		String s = danfe(r);
		assertTrue(s.contains("L            Consulta pela chave de acesso em;2;0|L 3526 1211"), s);
		// The Q record keeps its fields, with an empty URL and empty QR content around the key.
		assertTrue(s.contains("|Q;;" + CHAVE + ";;2;6;2;1;FIM_QR_CODE|"));
	}

	@Test
	void tipoDeEmissaoInvalidoNaoFechaOTexto() throws Exception {
		Erros erros = new Erros();
		String s = danfe(retorno(1, 2), erros, false, false, 56, 48, false, 0);
		// Emission type 2 is rejected with -108, and the stream stays unterminated, so callers
		// must check erros.
		assertEquals(-108, erros.getCodigo());
		assertEquals("DANFE - TIPO EMISSAO INVALIDO.", erros.getMensagem());
		assertFalse(s.contains("EndOfFile"));
	}

	@Test
	void semAmbienteNemVersaoOLayoutLeOsParametrosDaAplicacao() {
		BancoTeste.inicializa(); // teste.conf: GERAL.TIPOAMBIENTE=2, GERAL.VERSAO_QR_CODE=2
		DANFE danfe = new DANFE();
		danfe.setCupom(venda());
		danfe.setRetornoAutorizador(retorno(1, 1));
		// With no environment or QR version on the DANFE, the layout takes both from the
		// parameters that BancoTeste loaded.
		LayoutDanfe layout = new LayoutDanfe(danfe);
		String s = layout.getString();
		assertFalse(layout.erros.getErro(), layout.erros.getMensagem());
		assertTrue(s.contains("EMITIDA EM AMBIENTE DE HOMOLOGAÇÃO"));
		assertEquals(Short.valueOf((short) 2), layout.getVersaoQRCode());
	}

	@Test
	void pdfDaNota() throws Exception {
		File dir = new File("target/teste/danfe");
		dir.mkdirs();
		File pdf = new File(dir, "DANFE_S001N000000123.pdf");
		// Deleted first, so the assertions read the file written by this run.
		pdf.delete();
		// With PDF output on, the file goes to GERAL.PATHDANFESPDF, named from series 1 and number
		// 123 padded as S001N000000123.
		Parametros.loadParametros_From_StrParam("P|GERAL.PATHDANFESPDF=" + dir.getPath() + "|", new Erros());
		Erros erros = new Erros();
		danfe(retorno(1, 1), erros, true, false, 56, 48, false, 0);
		assertFalse(erros.getErro());
		PdfReader reader = new PdfReader(pdf.getPath());
		String texto = PdfTextExtractor.getTextFromPage(reader, 1);
		for (String parte : new String[] { "LOJA TESTE LTDA", "CNPJ - 11.222.333/0001-81", "ACUCAR CRISTAL 1KG",
				"LEITE INTEGRAL 1L", "VALOR TOTAL: R$ 12,98", "DINHEIRO", "3526 1211 2223 3300 0181 6500 1000 0001 2310 0000 1239",
				URL, "135260000012345", "CONSUMIDOR NÃO IDENTIFICADO", "Não permite aproveitamento de crédito de ICMS", "Protocolo de Autorização" }) {
			assertTrue(texto.contains(parte), parte);
		}
		// XObject resources exist only when an image, here the QR code, was drawn on the page.
		PdfDictionary imagens = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
		assertNotNull(imagens, "QR code");
		// dark modules on a light background: the corner of the quiet zone is white
		BufferedImage qr = imagem(reader);
		// Masking with 0xFF keeps the blue channel of the ARGB pixel; above 200 counts as light.
		assertTrue((qr.getRGB(0, 0) & 0xFF) > 200, "fundo do QR code");
		reader.close();
	}

	static BufferedImage imagem(PdfReader reader) throws IOException {
		// A one-element array lets the anonymous listener store the image. Each image overwrites
		// the last, and the result is null if page 1 has none.
		BufferedImage[] imagem = new BufferedImage[1];
		new PdfReaderContentParser(reader).processContent(1, new RenderListener() {
			public void renderImage(ImageRenderInfo info) {
				try {
					imagem[0] = info.getImage().getBufferedImage();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
			public void beginTextBlock() {}
			public void renderText(TextRenderInfo info) {}
			public void endTextBlock() {}
		});
		return imagem[0];
	}

	@Test
	void pdfDeProdutoSemGtinEPastaInexistente() throws Exception {
		File dir = new File("target/teste/danfe");
		dir.mkdirs();
		Cupom cupom = venda();
		// "SEM GTIN" is printed in place of the item code.
		cupom.getProdutos().get(0).setCodigoEan("SEM GTIN");
		DANFE danfe = new DANFE();
		danfe.setCupom(cupom);
		danfe.setRetornoAutorizador(retorno(1, 1));
		danfe.setVersaoQRCode((short) 2);
		danfe.gerarPDF(dir.getPath(), "DANFE_SEM_GTIN.pdf");
		assertFalse(danfe.erros.getErro(), danfe.erros.getMensagem());
		PdfReader reader = new PdfReader(new File(dir, "DANFE_SEM_GTIN.pdf").getPath());
		String texto = PdfTextExtractor.getTextFromPage(reader, 1);
		reader.close();
		assertTrue(texto.contains("001 SEM GTIN"), texto);
		assertTrue(texto.contains("135260000012345"), texto);

		// Writing into a missing folder sets the error on danfe.erros instead of throwing.
		danfe.gerarPDF(new File(dir, "nao-existe").getPath(), "DANFE_S001N000000123.pdf");
		assertTrue(danfe.erros.getErro());
	}

	@Test
	void registroDeProblemaDeComunicacao() {
		// Only number, series, key and emission type are filled; the value fields hold 0 and the
		// rest stay empty.
		assertEquals("C|123|1||" + CHAVE + "|||0|0||9||<br/>\r\n",
				NFCeFuncoes.getMsgCorpoProblemaComunicacaoSEFAZ(123, (short) 1, CHAVE, (byte) 9));
	}

	@Test
	void linhasDaVendaEmAndamento() throws Exception {
		Erros erros = new Erros();
		String cabecalho = DANFE.getStrHeaderDanfe(loja(), erros, false, false, false, (byte) 0, (byte) 56, (byte) 48, true,
				(byte) 1);
		// The header strips accents from the address, adds separators and column titles, and ends
		// with the R reprint banner.
		assertEquals("I|L       LOJA TESTE LTDA  CNPJ - 11.222.333/0001-81;2;1|L      RUA SAO BENTO, 100 - CENTRO - SAO PAULO - SP;2;0|L"
				+ SEP + "L    Documento Auxiliar da Nota Fiscal de Consumidor;2;1|L                       Eletronica;2;1|P" + SEP
				+ "P                     Detalhe Venda;2;0|P" + SEP + "PITEM COD.  DESC. QTD. UN. VL.UNIT  ST  VL.ITEM;2;0|P" + SEP
				+ "R            * * * REIMPRESSAO DE DANFE * * *;2;1|", cabecalho);
		Cupom cupom = venda();
		// At 40/32 columns the value column moves left, compared with the same item at 56 columns
		// in danfeDeNotaAutorizada.
		String item = DANFE.getStrItemDanfe(cupom.getProdutos().get(1), (byte) 1, erros, false, false, false, (byte) 0,
				(byte) 40, (byte) 32, false, (byte) 1, (byte) 0, (byte) 0);
		assertEquals("I|P002 07891000100110 LEITE INTEGRAL 1L;2;0|P    2UN X 1,50 F1                   3,00;2;0|", item);
		// Passing 2 instead of 1 replaces the description with the homologation notice.
		item = DANFE.getStrItemDanfe(cupom.getProdutos().get(0), (byte) 2, erros, false, false, false, (byte) 0, (byte) 56,
				(byte) 48, false, (byte) 1, (byte) 0, (byte) 0);
		assertTrue(item.startsWith("I|P001 07891000100103 NOTA FISCAL EMITIDA EM AMBIENTE DE;2;0|"), item);
		// With the first flag after erros set to true, the item call yields an empty string and no
		// error.
		assertEquals("", DANFE.getStrItemDanfe(cupom.getProdutos().get(0), (byte) 1, erros, true, false, false, (byte) 0,
				(byte) 56, (byte) 48, false, (byte) 1, (byte) 0, (byte) 0));
		assertFalse(erros.getErro());
	}

	@Test
	void larguraCompactaENormalDaImpressora() throws Exception {
		String s = danfe(retorno(1, 1), new Erros(), false, false, 48, 40, false, 0);
		// At 48 compact columns every separator has 48 dashes, and none longer remains.
		assertTrue(s.contains("|L" + "-".repeat(48) + ";2;0|"));
		assertFalse(s.contains("-".repeat(49)));
		assertTrue(s.contains("|LTROCO                            R$ 2,02;1;1|"), s);
		// The long description wraps at the narrower width, so the break moves earlier than at 56
		// columns.
		assertTrue(s.contains("|P003 07891000100127 CAFE TORRADO E MOIDO EXTRA;2;0|PFORTE 500G EMBALAGEM A VACUO;2;0|"), s);
	}

	@Test
	void vendaEmUmaLinha() throws Exception {
		String s = danfe(retorno(1, 1), new Erros(), false, true, 56, 48, false, 0);
		// One-line mode puts quantity, tax and value on the description line; the discount keeps
		// its own line.
		assertTrue(s.contains("|P001 07891000100103 ACUCAR CRISTAL 1KG 1UN T17,00%   6,98;2;0|Pdesconto item 001"), s);
		// In this mode the unit price is joined to the quantity as "2UNx1,50".
		assertTrue(s.contains("|P002 07891000100110 LEITE INTEGRAL 1L 2UNx1,50 F1    3,00;2;0|"), s);
		// too long for one line: description, then quantity and value
		assertTrue(s.contains("|P003 07891000100127 CAFE TORRADO E MOIDO EXTRA FORTE 500G;2;0|PEMBALAGEM A VACUO;2;0|P    1UN X 3,50 I1"), s);
	}

	@Test
	void alinhamentoDaDescricao() throws Exception {
		String direita = danfe(retorno(1, 1), new Erros(), false, false, 56, 48, false, 2);
		// The text after "P" is 56 wide and the prefix "001 07891000100103 " takes 19, leaving 37.
		// Right alignment gives 37 - 18 = 19 spaces; centering the 17-character description gives
		// (37 - 17) / 2 = 10.
		assertTrue(direita.contains("|P001 07891000100103 " + " ".repeat(19) + "ACUCAR CRISTAL 1KG;2;0|"), direita);
		String centro = danfe(retorno(1, 1), new Erros(), false, false, 56, 48, false, 1);
		assertTrue(centro.contains("|P002 07891000100110 " + " ".repeat(10) + "LEITE INTEGRAL 1L;2;0|"), centro);
	}

	@Test
	void removeAcentos() throws Exception {
		String com = danfe(retorno(2, 1));
		assertTrue(com.contains("REIMPRESSÃO") && com.contains("HOMOLOGAÇÃO") && com.contains("Autorização"));
		String sem = danfe(retorno(2, 1), new Erros(), false, false, 56, 48, true, 0);
		// Every character is ASCII, and the field count is unchanged, so only characters were
		// replaced: "Autorização" becomes "Autorizacao".
		assertTrue(sem.chars().allMatch(c -> c < 128), sem);
		assertTrue(sem.contains("L  Prot. Autorizacao: 135260000012345 17/12/26 10:00:05;2;0|"));
		assertEquals(com.split("\\|").length, sem.split("\\|").length);
	}
}
