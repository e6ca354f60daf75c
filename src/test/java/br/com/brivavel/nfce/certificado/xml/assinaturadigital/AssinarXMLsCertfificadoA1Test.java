/*
 * Tests XML signing with an A1 certificate loaded from a PKCS#12 test file. assinaturaValida is a
 * public helper for other tests. It parses the signed XML, finds the signed element and its
 * Signature, checks where the Signature sits, then validates it with the public key of the
 * certificate that ConfigCertificado currently holds, so a certificate must be loaded before it is
 * called. The tests show that signing with no certificate, or with malformed XML, returns "" and
 * flags the error. They also show that a reload with a wrong password keeps the certificate
 * already loaded.
 */
package br.com.brivavel.nfce.certificado.xml.assinaturadigital;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.maxicode.core.Erros;
import br.com.brivavel.nfce.certificado.Certificado;
import br.com.brivavel.nfce.certificado.config.ConfigCertificado;

import java.io.StringReader;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class AssinarXMLsCertfificadoA1Test {

	static final String NFE = "http://www.portalfiscal.inf.br/nfe";

	/** Validates the signature of the element tag with the public key of the loaded certificate. */
	public static boolean assinaturaValida(String xml, String tag) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		// Namespace awareness is required, because both lookups below search by namespace and not
		// by prefixed name.
		Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		Element assinado = (Element) doc.getElementsByTagNameNS(NFE, tag).item(0);
		// Registers Id as an ID attribute so the validator can resolve the "#..." reference URI to
		// this element.
		assinado.setIdAttribute("Id", true);
		Element sig = (Element) doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);

		// An unprefixed Signature uses the default namespace, which the layout expects.
		assertNull(sig.getPrefix());
		assertSame(assinado.getParentNode(), sig.getParentNode());
		// The Signature must be a sibling of the signed element and the last child of their shared
		// parent.
		assertSame(sig, assinado.getParentNode().getLastChild());

		DOMValidateContext ctx = new DOMValidateContext(ConfigCertificado.getCertificado().getCertificadoX509().getPublicKey(), sig);
		ctx.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE); // SHA-1, as the layout requires
		XMLSignature assinatura = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx);
		// Only the first reference is checked: it must point at the signed element's own Id.
		assertEquals("#" + assinado.getAttribute("Id"),
				((Reference) assinatura.getSignedInfo().getReferences().get(0)).getURI());
		return assinatura.validate(ctx);
	}

	@Test
	void semCertificadoOuComXmlInvalidoGeraErro() throws Exception {
		String enviNFe = "<enviNFe xmlns=\"" + NFE + "\"><NFe><infNFe Id=\"NFe1\"/></NFe></enviNFe>";
		Erros erros = new Erros();
		// With a null certificate the signer returns an empty string and sets the error flag; it
		// does not throw.
		assertEquals("", AssinarXMLsCertfificadoA1.assinaEnviNFe(enviNFe, null, erros));
		assertTrue(erros.getErro());

		ConfigCertificado.carregarCertificado("src/test/resources/certificado-teste.pfx", "teste123");
		// The first input is unterminated XML; the second is well formed but has no evento to
		// sign.
		for (String xml : new String[] { "<envEvento><evento>", "<envEvento xmlns=\"" + NFE + "\"/>" }) {
			erros = new Erros();
			assertEquals("", AssinarXMLsCertfificadoA1.assinaEvento(xml, ConfigCertificado.getCertificado(), erros));
			assertTrue(erros.getErro());
		}
	}

	@Test
	void recargaQueFalhaMantemOCertificadoCarregado() throws Exception {
		ConfigCertificado.carregarCertificado("src/test/resources/certificado-teste.pfx", "teste123");
		Certificado carregado = ConfigCertificado.getCertificado();
		// The same file with another password must throw, and the static certificate and its
		// private key stay as they were.
		assertThrows(Exception.class, () -> ConfigCertificado.carregarCertificado("src/test/resources/certificado-teste.pfx", "outra"));
		assertSame(carregado, ConfigCertificado.getCertificado());
		assertNotNull(ConfigCertificado.getCertificado().getChavePrivada());
	}
}
