package br.com.brivavel.nfce.xml.schema.inutnfe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Tipo Pedido de Inutilização processado (ProcInutNFe); only the members the code uses.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TProcInutNFe")
public class TProcInutNFe {

    @XmlAttribute(name = "versao", required = true)
    protected String versao;

    public void setVersao(String value) {
        this.versao = value;
    }

}
