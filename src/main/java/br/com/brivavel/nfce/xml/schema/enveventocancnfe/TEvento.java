/*
 * JAXB binding of one cancellation event: TEvento wraps InfEvento, which holds the event fields in
 * a fixed order and the Id attribute, and InfEvento wraps DetEvento with descEvento, nProt and
 * xJust. All three are filled through setters only and read by JAXB from their fields. Each
 * carries its own versao attribute, set independently.
 */
package br.com.brivavel.nfce.xml.schema.enveventocancnfe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Tipo Evento (cancelamento, versão 1.00). The ds:Signature after infEvento is added by the
 * signer, not through this class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TEvento", propOrder = {
    "infEvento"
})
public class TEvento {

    // The signer locates this element by namespace and local name, so the element name must stay
    // infEvento.
    @XmlElement(required = true)
    protected TEvento.InfEvento infEvento;
    @XmlAttribute(name = "versao", required = true)
    protected String versao;

    public void setInfEvento(TEvento.InfEvento value) {
        this.infEvento = value;
    }

    public void setVersao(String value) {
        this.versao = value;
    }


    // An empty type name makes InfEvento an anonymous type of the infEvento element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "cOrgao",
        "tpAmb",
        "cnpj",
        "chNFe",
        "dhEvento",
        "tpEvento",
        "nSeqEvento",
        "verEvento",
        "detEvento"
    })
    public static class InfEvento {

        // With no cUF in the event, the sender reads this value to pick the state and puts it in
        // the header's cUF.
        @XmlElement(required = true)
        protected String cOrgao;
        // "1" chooses the PRD address and "2" the HML one; any other value stops the send with
        // -10.
        @XmlElement(required = true)
        protected String tpAmb;
        // Written as CNPJ; it is optional, so a null value leaves the element out.
        @XmlElement(name = "CNPJ")
        protected String cnpj;
        // The sender only takes the state from here when cOrgao is missing.
        @XmlElement(required = true)
        protected String chNFe;
        @XmlElement(required = true)
        protected String dhEvento;
        @XmlElement(required = true)
        protected String tpEvento;
        @XmlElement(required = true)
        protected String nSeqEvento;
        @XmlElement(required = true)
        protected String verEvento;
        @XmlElement(required = true)
        protected TEvento.InfEvento.DetEvento detEvento;
        // The signer references this value as "#" plus the Id; for example, Id "ID123" gives
        // "#ID123". CollapsedStringAdapter collapses whitespace only when reading XML; on writing,
        // the value goes out as set.
        @XmlAttribute(name = "Id", required = true)
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlID
        protected String id;

        public void setCOrgao(String value) {
            this.cOrgao = value;
        }

        public void setTpAmb(String value) {
            this.tpAmb = value;
        }

        public void setCNPJ(String value) {
            this.cnpj = value;
        }

        public void setChNFe(String value) {
            this.chNFe = value;
        }

        public void setDhEvento(String value) {
            this.dhEvento = value;
        }

        public void setTpEvento(String value) {
            this.tpEvento = value;
        }

        public void setNSeqEvento(String value) {
            this.nSeqEvento = value;
        }

        public void setVerEvento(String value) {
            this.verEvento = value;
        }

        public void setDetEvento(TEvento.InfEvento.DetEvento value) {
            this.detEvento = value;
        }

        public void setId(String value) {
            this.id = value;
        }


        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "descEvento",
            "nProt",
            "xJust"
        })
        public static class DetEvento {

            @XmlElement(required = true)
            protected String descEvento;
            @XmlElement(required = true)
            protected String nProt;
            @XmlElement(required = true)
            protected String xJust;
            @XmlAttribute(name = "versao", required = true)
            protected String versao;

            public void setDescEvento(String value) {
                this.descEvento = value;
            }

            public void setNProt(String value) {
                this.nProt = value;
            }

            public void setXJust(String value) {
                this.xJust = value;
            }

            public void setVersao(String value) {
                this.versao = value;
            }

        }

    }

}
