/*
 * Batch request that carries idLote, indSinc and the list of TNFe notes, plus the versao
 * attribute; ObjectFactory.createEnviNFe wraps it as the enviNFe root. Output order is idLote,
 * indSinc, then each NFe in list order.
 */
package br.com.brivavel.nfce.xml.schema.envinfe;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Tipo Pedido de Concessão de Autorização da Nota Fiscal Eletrônica (enviNFe, layout 3.10).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TEnviNFe", propOrder = {
    "idLote",
    "indSinc",
    "nFe"
})
public class TEnviNFe {

    @XmlElement(required = true)
    protected String idLote;
    @XmlElement(required = true)
    protected String indSinc;
    @XmlElement(name = "NFe", required = true)
    protected List<TNFe> nFe;
    @XmlAttribute(name = "versao", required = true)
    protected String versao;

    public void setIdLote(String value) {
        this.idLote = value;
    }

    public void setIndSinc(String value) {
        this.indSinc = value;
    }

    // Creates the list on first call and returns the stored list itself, never null, so notes
    // added through it are the ones marshalled.
    public List<TNFe> getNFe() {
        if (nFe == null) {
            nFe = new ArrayList<TNFe>();
        }
        return this.nFe;
    }

    public void setVersao(String value) {
        this.versao = value;
    }

}
