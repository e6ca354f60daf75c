/*
 * Parses the XML with namespaces on, signs each infNFe, infEvento or infInut element of the NF-e
 * namespace, and serializes the whole document back to text. The three public methods differ only
 * in which element they pass to assinar. assinar builds the transforms and KeyInfo once, and a new
 * Reference and SignedInfo for each element. The Certificado must be loaded first: an unloaded one
 * has no private key and gives the -122 error.
 */
package br.com.brivavel.nfce.certificado.xml.assinaturadigital;

import br.com.maxicode.core.Erros;
import br.com.brivavel.nfce.certificado.Certificado;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Assinatura digital (XMLDSig enveloped) dos XMLs da NF-e/NFC-e 3.10 com certificado A1: every
 * infNFe / infEvento / infInut is signed by Reference to its Id (enveloped-signature + C14N,
 * RSA-SHA1, SHA-1 digest, X509Certificate in KeyInfo), with an unprefixed Signature appended to
 * the element's parent, right after the signed element. Failures go into erros (code -122) and
 * give an empty string.
 */
public class AssinarXMLsCertfificadoA1 {

	/**
	 * Elements are matched by namespace and local name, so an infNFe outside this namespace is not
	 * found and gives the "nao encontrada" error.
	 */
	private static final String NAMESPACE_NFE = "http://www.portalfiscal.inf.br/nfe";
	private static final String NAMESPACE_DSIG = "http://www.w3.org/2000/09/xmldsig#";

	public static String assinaEnviNFe(String xml, Certificado certificado, Erros erros) throws JAXBException, IOException {
		return assinar(xml, "infNFe", certificado, erros);
	}

	public static String assinaEvento(String xml, Certificado certificado, Erros erros) throws JAXBException {
		return assinar(xml, "infEvento", certificado, erros);
	}

	public static String assinaInutNFe(String xml, Certificado certificado, Erros erros) throws JAXBException {
		return assinar(xml, "infInut", certificado, erros);
	}

	private static String assinar(String xml, String tagAssinada, Certificado certificado, Erros erros) {
		if (certificado == null || certificado.getChavePrivada() == null) {
			erros.gerarErro(-122, "Certificado digital nao carregado");
			return "";
		}

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Without namespace awareness, getElementsByTagNameNS would match nothing.
			dbf.setNamespaceAware(true);
			Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));

			NodeList elementos = doc.getElementsByTagNameNS(NAMESPACE_NFE, tagAssinada);
			if (elementos.getLength() == 0) {
				erros.gerarErro(-122, "Tag <" + tagAssinada + "> nao encontrada no XML a assinar");
				return "";
			}

			XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
			// Order matters: the enveloped transform first removes the Signature being added from
			// the digested content, then inclusive C14N normalizes what remains.
			List<Transform> transforms = List.of(
					fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
					fac.newTransform(CanonicalizationMethod.INCLUSIVE, (TransformParameterSpec) null));

			KeyInfoFactory kif = fac.getKeyInfoFactory();
			KeyInfo keyInfo = kif.newKeyInfo(Collections.singletonList(
					kif.newX509Data(Collections.singletonList(certificado.getCertificadoX509()))));

			for (int i = 0; i < elementos.getLength(); i++) {
				Element elemento = (Element) elementos.item(i);
				// Declaring Id as an ID attribute lets the signer resolve the same-document URI;
				// for example, Id "ID123" gives the Reference URI "#ID123". Without the
				// declaration, dereferencing the reference fails.
				elemento.setIdAttribute("Id", true);

				Reference ref = fac.newReference("#" + elemento.getAttribute("Id"),
						fac.newDigestMethod(DigestMethod.SHA1, null), transforms, null, null);
				SignedInfo signedInfo = fac.newSignedInfo(
						fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
						fac.newSignatureMethod(SignatureMethod.RSA_SHA1, null),
						Collections.singletonList(ref));

				XMLSignature assinatura = fac.newXMLSignature(signedInfo, keyInfo);
				// Each element gets its own Signature, added to its parent, so a lote with three
				// infNFe ends with three Signature elements. The live list is not disturbed,
				// because Signature is not in the NF-e namespace.
				assinatura.sign(new DOMSignContext(certificado.getChavePrivada(), elemento.getParentNode()));
			}

			// Base64 values go on one line: the line breaks the JDK puts in them would come out
			// as "&#13;". Neither element is covered by the signature.
			for (String tag : new String[] { "SignatureValue", "X509Certificate" }) {
				// This runs after all signing, so every Signature in the document is flattened.
				NodeList valores = doc.getElementsByTagNameNS(NAMESPACE_DSIG, tag);
				for (int i = 0; i < valores.getLength(); i++) {
					valores.item(i).setTextContent(valores.item(i).getTextContent().replaceAll("\\s", ""));
				}
			}

			StringWriter sw = new StringWriter();
			// An identity transform writes the signed DOM back to text.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(sw));
			return sw.toString();
		} catch (Exception e) {
			e.printStackTrace();

			erros.gerarErro(-122, "Erro ao assinar XML: " + e.getMessage());
			return "";
		}
	}
}
