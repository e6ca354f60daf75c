/*
 * Registers the envEvento and procEventoNFe root elements of the cancellation binding. Each create
 * method wraps its value in a JAXBElement with a fixed QName, which lets TEnvEvento, having no
 * root annotation, be marshalled as a document.
 */
package br.com.brivavel.nfce.xml.schema.enveventocancnfe;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Element factory of the cancellation event documents (versão 1.00).
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _EnvEvento_QNAME = new QName("http://www.portalfiscal.inf.br/nfe", "envEvento");
    /**
     * The element written is procEventoNFe, even though the factory method is named
     * createProcEvento.
     */
    private final static QName _ProcEventoNFe_QNAME = new QName("http://www.portalfiscal.inf.br/nfe", "procEventoNFe");

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/nfe", name = "envEvento")
    public JAXBElement<TEnvEvento> createEnvEvento(TEnvEvento value) {
        return new JAXBElement<TEnvEvento>(_EnvEvento_QNAME, TEnvEvento.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/nfe", name = "procEventoNFe")
    public JAXBElement<TProcEvento> createProcEvento(TProcEvento value) {
        return new JAXBElement<TProcEvento>(_ProcEventoNFe_QNAME, TProcEvento.class, null, value);
    }

}
