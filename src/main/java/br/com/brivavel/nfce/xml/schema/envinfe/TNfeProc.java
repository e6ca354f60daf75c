package br.com.brivavel.nfce.xml.schema.envinfe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Tipo da NF-e processada (nfeProc); only the members the code uses.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TNfeProc")
public class TNfeProc {

    @XmlAttribute(name = "versao", required = true)
    protected String versao;

    public void setVersao(String value) {
        this.versao = value;
    }

}
