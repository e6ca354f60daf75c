/*
 * JAXB binding of the status query request. It is filled through setters and read by JAXB from the
 * fields; it has no getters.
 */
package br.com.brivavel.nfce.xml.schema.conssitnfe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Tipo Pedido de Consulta da Situação Atual da Nota Fiscal Eletrônica (consSitNFe, layout 3.10).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TConsSitNFe", propOrder = {
    "tpAmb",
    "xServ",
    "chNFe"
})
public class TConsSitNFe {

    // When sent, "1" or "2" here chooses the PRD or HML address.
    @XmlElement(required = true)
    protected String tpAmb;
    @XmlElement(required = true)
    protected String xServ;
    // This document has no cUF, so the sender takes the state from the first two digits of this
    // value.
    @XmlElement(required = true)
    protected String chNFe;
    // Sent again as versaoDados in the SOAP header.
    @XmlAttribute(name = "versao", required = true)
    protected String versao;

    public void setTpAmb(String value) {
        this.tpAmb = value;
    }

    public void setXServ(String value) {
        this.xServ = value;
    }

    public void setChNFe(String value) {
        this.chNFe = value;
    }

    public void setVersao(String value) {
        this.versao = value;
    }

}
