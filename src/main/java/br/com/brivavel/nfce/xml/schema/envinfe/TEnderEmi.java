/*
 * Carries the issuer's street address, held by TNFe.InfNFe.Emit as enderEmit. JAXB reads the
 * fields directly and writes them in propOrder sequence, whatever order the setters ran in. The
 * required flags shape a generated schema only; the marshaller does not check them and simply
 * omits any element whose field is null, and xCpl, CEP and fone carry no flag at all.
 */
package br.com.brivavel.nfce.xml.schema.envinfe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Tipo Dados do Endereço do Emitente.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TEnderEmi", propOrder = {
    "xLgr",
    "nro",
    "xCpl",
    "xBairro",
    "cMun",
    "xMun",
    "uf",
    "cep",
    "fone"
})
public class TEnderEmi {

    @XmlElement(required = true)
    protected String xLgr;
    @XmlElement(required = true)
    protected String nro;
    protected String xCpl;
    @XmlElement(required = true)
    protected String xBairro;
    @XmlElement(required = true)
    protected String cMun;
    @XmlElement(required = true)
    protected String xMun;
    // The state is the TUfEmi enum, written as its XML string value in the UF element.
    @XmlElement(name = "UF", required = true)
    @XmlSchemaType(name = "string")
    protected TUfEmi uf;
    @XmlElement(name = "CEP")
    protected String cep;
    protected String fone;

    public void setXLgr(String value) {
        this.xLgr = value;
    }

    public void setNro(String value) {
        this.nro = value;
    }

    public void setXCpl(String value) {
        this.xCpl = value;
    }

    public void setXBairro(String value) {
        this.xBairro = value;
    }

    public void setCMun(String value) {
        this.cMun = value;
    }

    public void setXMun(String value) {
        this.xMun = value;
    }

    public void setUF(TUfEmi value) {
        this.uf = value;
    }

    public void setCEP(String value) {
        this.cep = value;
    }

    public void setFone(String value) {
        this.fone = value;
    }

}
