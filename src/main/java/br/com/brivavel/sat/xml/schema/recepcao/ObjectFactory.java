/*
 * Registers CFe, with no namespace, as the root element for EnvCFe.LoteCFe.CFe, and creates
 * ObsFiscoDet items.
 */
package br.com.brivavel.sat.xml.schema.recepcao;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

	private final static QName _CFe_QNAME = new QName("", "CFe");

	/**
	 * The sale element is CFe, as the SAT expects it.
	 */
	@XmlElementDecl(namespace = "", name = "CFe")
	public JAXBElement<EnvCFe.LoteCFe.CFe> createEnviNFe(EnvCFe.LoteCFe.CFe value) {
		// A null scope makes CFe a global element, and the QName supplies the tag.
		return new JAXBElement<EnvCFe.LoteCFe.CFe>(_CFe_QNAME, EnvCFe.LoteCFe.CFe.class, null, value);
	}

	/**
	 * Returns a new, empty ObsFiscoDet for the caller to fill and add to Prod.getObsFiscoDet();
	 * this method declares no element.
	 */
	public EnvCFe.LoteCFe.CFe.InfCFe.Det.Prod.ObsFiscoDet createEnvCFeLoteCFeCFeInfCFeDetProdObsFiscoDet() {
		return new EnvCFe.LoteCFe.CFe.InfCFe.Det.Prod.ObsFiscoDet();
	}
}
