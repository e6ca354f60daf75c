/*
 * Builds the request that voids a range of NF-e numbers, from nNFIni to nNFFin. TInutNFe carries
 * the versao attribute and one InfInut child, and the fields of InfInut are written as elements in
 * propOrder. Callers fill both objects through setters and wrap the result with this package's
 * ObjectFactory to marshal it. No getters exist, so Java code only writes these objects.
 */
package br.com.brivavel.nfce.xml.schema.inutnfe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Tipo Pedido de Inutilização de Numeração da Nota Fiscal Eletrônica (inutNFe, layout 3.10). The
 * ds:Signature after infInut is added by the signer, not through this class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TInutNFe", propOrder = {
    "infInut"
})
public class TInutNFe {

    // required=true only marks the schema; a null infInut is left out when marshalling, not
    // rejected.
    @XmlElement(required = true)
    protected TInutNFe.InfInut infInut;
    // Written as an attribute of inutNFe, so it is not listed in propOrder, which orders child
    // elements only.
    @XmlAttribute(name = "versao", required = true)
    protected String versao;

    public void setInfInut(TInutNFe.InfInut value) {
        this.infInut = value;
    }

    public void setVersao(String value) {
        this.versao = value;
    }


    // propOrder names Java fields, not XML names: cuf, cnpj, nnfIni and nnfFin are written as cUF,
    // CNPJ, nNFIni and nNFFin through their @XmlElement names, and renaming a field without
    // updating this list makes the JAXB context fail.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "tpAmb",
        "xServ",
        "cuf",
        "ano",
        "cnpj",
        "mod",
        "serie",
        "nnfIni",
        "nnfFin",
        "xJust"
    })
    public static class InfInut {

        @XmlElement(required = true)
        protected String tpAmb;
        @XmlElement(required = true)
        protected String xServ;
        @XmlElement(name = "cUF", required = true)
        protected String cuf;
        @XmlElement(required = true)
        protected String ano;
        @XmlElement(name = "CNPJ", required = true)
        protected String cnpj;
        @XmlElement(required = true)
        protected String mod;
        @XmlElement(required = true)
        protected String serie;
        @XmlElement(name = "nNFIni", required = true)
        protected String nnfIni;
        @XmlElement(name = "nNFFin", required = true)
        protected String nnfFin;
        @XmlElement(required = true)
        protected String xJust;
        // Marked @XmlID, so it must be a String and unique among IDs in the document.
        // CollapsedStringAdapter trims and collapses whitespace on unmarshal and leaves the value
        // unchanged on marshal, so "  ID1  " reads back as "ID1".
        @XmlAttribute(name = "Id", required = true)
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlID
        protected String id;

        public void setTpAmb(String value) {
            this.tpAmb = value;
        }

        public void setXServ(String value) {
            this.xServ = value;
        }

        // Sets the field cuf, which is written as element cUF; the method name follows the XML
        // name, not the field.
        public void setCUF(String value) {
            this.cuf = value;
        }

        public void setAno(String value) {
            this.ano = value;
        }

        public void setCNPJ(String value) {
            this.cnpj = value;
        }

        public void setMod(String value) {
            this.mod = value;
        }

        public void setSerie(String value) {
            this.serie = value;
        }

        public void setNNFIni(String value) {
            this.nnfIni = value;
        }

        public void setNNFFin(String value) {
            this.nnfFin = value;
        }

        public void setXJust(String value) {
            this.xJust = value;
        }

        public void setId(String value) {
            this.id = value;
        }

    }

}
