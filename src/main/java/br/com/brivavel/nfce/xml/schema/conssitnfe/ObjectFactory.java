/*
 * Registers the consSitNFe root element. This lets JAXB marshal a TConsSitNFe, which has no root
 * annotation, once createConsSitNFe wraps it in this QName.
 */
package br.com.brivavel.nfce.xml.schema.conssitnfe;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Element factory of the consSitNFe document (layout 3.10).
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _ConsSitNFe_QNAME = new QName("http://www.portalfiscal.inf.br/nfe", "consSitNFe");

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/nfe", name = "consSitNFe")
    public JAXBElement<TConsSitNFe> createConsSitNFe(TConsSitNFe value) {
        // A null scope makes it a global element.
        return new JAXBElement<TConsSitNFe>(_ConsSitNFe_QNAME, TConsSitNFe.class, null, value);
    }

}
