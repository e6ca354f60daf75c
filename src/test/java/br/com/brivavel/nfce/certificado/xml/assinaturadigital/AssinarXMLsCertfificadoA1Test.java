package br.com.brivavel.nfce.certificado.xml.assinaturadigital;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.maxicode.core.Erros;
import br.com.brivavel.nfce.autorizador.modeloVmix.NFCeInutilizacaoXML;
import br.com.brivavel.nfce.certificado.Certificado;
import br.com.brivavel.nfce.certificado.config.ConfigCertificado;

import java.io.StringReader;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

class AssinarXMLsCertfificadoA1Test {

	static final String NFE = "http://www.portalfiscal.inf.br/nfe";
	static Certificado certificado;

	@BeforeAll
	static void carregaCertificado() throws Exception {
		ConfigCertificado.carregarCertificado("src/test/resources/certificado-teste.pfx", "teste123");
		certificado = ConfigCertificado.getCertificado();
	}

	/** Validates the signature of the element tag with the certificate's public key. */
	static boolean assinaturaValida(String xml, String tag) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		Element assinado = (Element) doc.getElementsByTagNameNS(NFE, tag).item(0);
		assinado.setIdAttribute("Id", true);
		Element sig = (Element) doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);

		assertNull(sig.getPrefix());
		assertSame(assinado.getParentNode(), sig.getParentNode());
		assertSame(sig, assinado.getParentNode().getLastChild());

		DOMValidateContext ctx = new DOMValidateContext(certificado.getCertificadoX509().getPublicKey(), sig);
		ctx.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE); // SHA-1, as the layout requires
		XMLSignature assinatura = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx);
		assertEquals("#" + assinado.getAttribute("Id"),
				((Reference) assinatura.getSignedInfo().getReferences().get(0)).getURI());
		return assinatura.validate(ctx);
	}

	@Test
	void assinaInutilizacao() throws Exception {
		String xml = new NFCeInutilizacaoXML((byte) 2, (byte) 13, (short) 14, "11222333000181", (short) 65,
				(short) 104, 82, 82, "teste inutilizacao").getXML();
		Erros erros = new Erros();

		String assinado = AssinarXMLsCertfificadoA1.assinaInutNFe(xml, certificado, erros);

		assertFalse(erros.getErro(), erros.getMensagem());
		assertTrue(assinaturaValida(assinado, "infInut"));
		// the signature covers infInut: a changed justification no longer verifies
		assertFalse(assinaturaValida(assinado.replace("teste inutilizacao", "outro texto"), "infInut"));
	}

	@Test
	void semCertificadoOuXmlInvalidoGeraErro() throws Exception {
		Erros erros = new Erros();
		assertEquals("", AssinarXMLsCertfificadoA1.assinaInutNFe("<inutNFe/>", null, erros));
		assertTrue(erros.getErro());

		erros = new Erros();
		assertEquals("", AssinarXMLsCertfificadoA1.assinaEvento("<envEvento><evento>", certificado, erros));
		assertTrue(erros.getErro());
	}
}
