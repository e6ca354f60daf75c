/*
 * Maps the versao attribute of a processed event; JAXB reads and writes the field directly, so
 * setVersao only serves code that builds the object, and a null versao is left off on output.
 */
package br.com.brivavel.nfce.xml.schema.enveventocancnfe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Tipo procEvento (procEventoNFe); only the members the code uses.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TProcEvento")
public class TProcEvento {

    @XmlAttribute(name = "versao", required = true)
    protected String versao;

    public void setVersao(String value) {
        this.versao = value;
    }

}
