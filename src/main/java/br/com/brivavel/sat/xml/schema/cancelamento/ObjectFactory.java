/*
 * Lets JAXB marshal and unmarshal CFeCanc as a root element named CFeCanc with no namespace,
 * because the nested class declares no element name of its own.
 */
package br.com.brivavel.sat.xml.schema.cancelamento;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

	private final static QName _CFeCanc_QNAME = new QName("", "CFeCanc");

	@XmlElementDecl(namespace = "", name = "CFeCanc")
	public JAXBElement<CancCFe.LoteCFeCanc.CFeCanc> createCFeCanc(CancCFe.LoteCFeCanc.CFeCanc value) {
		return new JAXBElement<CancCFe.LoteCFeCanc.CFeCanc>(_CFeCanc_QNAME, CancCFe.LoteCFeCanc.CFeCanc.class, null, value);
	}
}
