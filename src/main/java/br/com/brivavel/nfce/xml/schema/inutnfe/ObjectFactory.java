/*
 * Wraps TInutNFe and TProcInutNFe values in JAXBElement so they can be marshalled as the root
 * elements inutNFe and ProcInutNFe, names the classes do not carry themselves. JAXB reads these
 * @XmlElementDecl methods when this registry is part of the context.
 */
package br.com.brivavel.nfce.xml.schema.inutnfe;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Element factory of the inutNFe / ProcInutNFe documents (layout 3.10).
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _InutNFe_QNAME = new QName("http://www.portalfiscal.inf.br/nfe", "inutNFe");
    private final static QName _ProcInutNFe_QNAME = new QName("http://www.portalfiscal.inf.br/nfe", "ProcInutNFe");

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/nfe", name = "inutNFe")
    public JAXBElement<TInutNFe> createInutNFe(TInutNFe value) {
        // A null scope makes inutNFe a global element, and the QName supplies the tag.
        return new JAXBElement<TInutNFe>(_InutNFe_QNAME, TInutNFe.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/nfe", name = "ProcInutNFe")
    public JAXBElement<TProcInutNFe> createProcInutNFe(TProcInutNFe value) {
        return new JAXBElement<TProcInutNFe>(_ProcInutNFe_QNAME, TProcInutNFe.class, null, value);
    }

}
