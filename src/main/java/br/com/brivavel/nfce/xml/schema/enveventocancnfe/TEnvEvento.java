/*
 * JAXB binding of the event batch root: idLote, then the evento entries, with versao on the root
 * element.
 */
package br.com.brivavel.nfce.xml.schema.enveventocancnfe;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Tipo Lote de Envio de eventos (envEvento, versão 1.00).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TEnvEvento", propOrder = {
    "idLote",
    "evento"
})
public class TEnvEvento {

    @XmlElement(required = true)
    protected String idLote;
    @XmlElement(required = true)
    protected List<TEvento> evento;
    // When sent, this versao becomes versaoDados in the SOAP header.
    @XmlAttribute(name = "versao", required = true)
    protected String versao;

    public void setIdLote(String value) {
        this.idLote = value;
    }

    // The list is created lazily and returned live, so callers add events through it; an empty
    // list writes no evento element.
    public List<TEvento> getEvento() {
        if (evento == null) {
            evento = new ArrayList<TEvento>();
        }
        return this.evento;
    }

    public void setVersao(String value) {
        this.versao = value;
    }

}
