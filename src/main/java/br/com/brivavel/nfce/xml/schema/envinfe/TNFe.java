/*
 * Models one electronic invoice as a tree of nested static classes that JAXB marshals field by
 * field: infNFe holds ide, emit, dest, the det item list, total, transp and the pag list, and
 * infNFeSupl holds the QR code text. Callers build the tree top-down through setters and the
 * lazily created lists, then add the TNFe to TEnviNFe.getNFe(). Every value, amounts included, is
 * a String written verbatim, so formatting and any arithmetic happen before the setters are
 * called. Output order comes from each propOrder, never from call order. Item taxes differ from
 * the rest: they are JAXBElement entries made by ObjectFactory.
 */
package br.com.brivavel.nfce.xml.schema.envinfe;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Tipo Nota Fiscal Eletrônica (layout 3.10). The ds:Signature that closes the element in the
 * layout is added by the signer, not through this class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TNFe", propOrder = {
    "infNFe",
    "infNFeSupl"
})
public class TNFe {

    // Flagged required, but the marshaller does not enforce that: a TNFe whose infNFe was never
    // set is written without it.
    @XmlElement(required = true)
    protected TNFe.InfNFe infNFe;
    // Optional; a null value drops the infNFeSupl element, and when set it always follows infNFe
    // because of propOrder.
    protected TNFe.InfNFeSupl infNFeSupl;

    // Returns the stored object, not a copy, so a caller can keep filling it after attaching it.
    public TNFe.InfNFe getInfNFe() {
        return infNFe;
    }

    public void setInfNFe(TNFe.InfNFe value) {
        this.infNFe = value;
    }

    public void setInfNFeSupl(TNFe.InfNFeSupl value) {
        this.infNFeSupl = value;
    }


    // name = "" makes this an anonymous type with no schema name of its own; it takes the element
    // name infNFe from the field in TNFe. Children are written ide, emit, dest, det, total,
    // transp, pag, with versao and Id as attributes of the element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "ide",
        "emit",
        "dest",
        "det",
        "total",
        "transp",
        "pag"
    })
    public static class InfNFe {

        @XmlElement(required = true)
        protected TNFe.InfNFe.Ide ide;
        @XmlElement(required = true)
        protected TNFe.InfNFe.Emit emit;
        // No required flag, so a null dest leaves the whole recipient block out of the note.
        protected TNFe.InfNFe.Dest dest;
        // Each Det becomes one det element in list order; an empty list writes none, since the
        // required flag is not checked on marshal.
        @XmlElement(required = true)
        protected List<TNFe.InfNFe.Det> det;
        @XmlElement(required = true)
        protected TNFe.InfNFe.Total total;
        @XmlElement(required = true)
        protected TNFe.InfNFe.Transp transp;
        // Optional repeated group; an empty or never-touched list writes no pag element.
        protected List<TNFe.InfNFe.Pag> pag;
        // Written as the versao attribute of infNFe; a null value drops the attribute.
        @XmlAttribute(name = "versao", required = true)
        protected String versao;
        // Marshalled as the Id attribute and registered as an XML ID. CollapsedStringAdapter acts
        // on unmarshal only, trimming the value and folding inner whitespace runs to one space, so
        // " NFe 1  2 " reads back as "NFe 1 2"; on marshal the string is written unchanged.
        @XmlAttribute(name = "Id", required = true)
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlID
        protected String id;

        public void setIde(TNFe.InfNFe.Ide value) {
            this.ide = value;
        }

        public void setEmit(TNFe.InfNFe.Emit value) {
            this.emit = value;
        }

        public void setDest(TNFe.InfNFe.Dest value) {
            this.dest = value;
        }

        // Lazily creates the list and returns it itself, never null and never a copy, so items are
        // added with getDet().add(...).
        public List<TNFe.InfNFe.Det> getDet() {
            if (det == null) {
                det = new ArrayList<TNFe.InfNFe.Det>();
            }
            return this.det;
        }

        public void setTotal(TNFe.InfNFe.Total value) {
            this.total = value;
        }

        public void setTransp(TNFe.InfNFe.Transp value) {
            this.transp = value;
        }

        // Same lazy pattern as getDet: the returned list is the field that gets marshalled.
        public List<TNFe.InfNFe.Pag> getPag() {
            if (pag == null) {
                pag = new ArrayList<TNFe.InfNFe.Pag>();
            }
            return this.pag;
        }

        public void setVersao(String value) {
            this.versao = value;
        }

        public void setId(String value) {
            this.id = value;
        }


        // Identification block. Where the element name has capitals the field lacks,
        // @XmlElement(name) restores it: cuf, cnf, nnf and cdv are written as cUF, cNF, nNF and
        // cDV, while the other fields take their element name straight from the field name.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "cuf",
            "cnf",
            "natOp",
            "indPag",
            "mod",
            "serie",
            "nnf",
            "dhEmi",
            "tpNF",
            "idDest",
            "cMunFG",
            "tpImp",
            "tpEmis",
            "cdv",
            "tpAmb",
            "finNFe",
            "indFinal",
            "indPres",
            "procEmi",
            "verProc",
            "dhCont",
            "xJust"
        })
        public static class Ide {

            @XmlElement(name = "cUF", required = true)
            protected String cuf;
            @XmlElement(name = "cNF", required = true)
            protected String cnf;
            @XmlElement(required = true)
            protected String natOp;
            @XmlElement(required = true)
            protected String indPag;
            @XmlElement(required = true)
            protected String mod;
            @XmlElement(required = true)
            protected String serie;
            @XmlElement(name = "nNF", required = true)
            protected String nnf;
            // Kept as text, so JAXB does no date conversion; the caller supplies the date-time
            // already formatted.
            @XmlElement(required = true)
            protected String dhEmi;
            @XmlElement(required = true)
            protected String tpNF;
            @XmlElement(required = true)
            protected String idDest;
            @XmlElement(required = true)
            protected String cMunFG;
            @XmlElement(required = true)
            protected String tpImp;
            @XmlElement(required = true)
            protected String tpEmis;
            @XmlElement(name = "cDV", required = true)
            protected String cdv;
            @XmlElement(required = true)
            protected String tpAmb;
            @XmlElement(required = true)
            protected String finNFe;
            @XmlElement(required = true)
            protected String indFinal;
            @XmlElement(required = true)
            protected String indPres;
            @XmlElement(required = true)
            protected String procEmi;
            @XmlElement(required = true)
            protected String verProc;
            // dhCont and xJust have no required flag; left null they are omitted, and propOrder
            // puts them last in ide.
            protected String dhCont;
            protected String xJust;

            public void setCUF(String value) {
                this.cuf = value;
            }

            public void setCNF(String value) {
                this.cnf = value;
            }

            public void setNatOp(String value) {
                this.natOp = value;
            }

            public void setIndPag(String value) {
                this.indPag = value;
            }

            public void setMod(String value) {
                this.mod = value;
            }

            public void setSerie(String value) {
                this.serie = value;
            }

            public void setNNF(String value) {
                this.nnf = value;
            }

            public void setDhEmi(String value) {
                this.dhEmi = value;
            }

            public void setTpNF(String value) {
                this.tpNF = value;
            }

            public void setIdDest(String value) {
                this.idDest = value;
            }

            public void setCMunFG(String value) {
                this.cMunFG = value;
            }

            public void setTpImp(String value) {
                this.tpImp = value;
            }

            public void setTpEmis(String value) {
                this.tpEmis = value;
            }

            public void setCDV(String value) {
                this.cdv = value;
            }

            public void setTpAmb(String value) {
                this.tpAmb = value;
            }

            public void setFinNFe(String value) {
                this.finNFe = value;
            }

            public void setIndFinal(String value) {
                this.indFinal = value;
            }

            public void setIndPres(String value) {
                this.indPres = value;
            }

            public void setProcEmi(String value) {
                this.procEmi = value;
            }

            public void setVerProc(String value) {
                this.verProc = value;
            }

            public void setDhCont(String value) {
                this.dhCont = value;
            }

            public void setXJust(String value) {
                this.xJust = value;
            }

        }


        // Issuer block, with its address as a TEnderEmi. CNPJ, IM and CNAE have no required flag,
        // while IE and CRT do; a null optional field simply drops its element.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "cnpj",
            "xNome",
            "xFant",
            "enderEmit",
            "ie",
            "im",
            "cnae",
            "crt"
        })
        public static class Emit {

            @XmlElement(name = "CNPJ")
            protected String cnpj;
            @XmlElement(required = true)
            protected String xNome;
            protected String xFant;
            @XmlElement(required = true)
            protected TEnderEmi enderEmit;
            @XmlElement(name = "IE", required = true)
            protected String ie;
            @XmlElement(name = "IM")
            protected String im;
            @XmlElement(name = "CNAE")
            protected String cnae;
            @XmlElement(name = "CRT", required = true)
            protected String crt;

            public void setCNPJ(String value) {
                this.cnpj = value;
            }

            public void setXNome(String value) {
                this.xNome = value;
            }

            public void setXFant(String value) {
                this.xFant = value;
            }

            public void setEnderEmit(TEnderEmi value) {
                this.enderEmit = value;
            }

            public void setIE(String value) {
                this.ie = value;
            }

            public void setIM(String value) {
                this.im = value;
            }

            public void setCNAE(String value) {
                this.cnae = value;
            }

            public void setCRT(String value) {
                this.crt = value;
            }

        }


        // Recipient block. CNPJ, CPF and idEstrangeiro are each optional and written in that
        // order, so the caller sets whichever identifier applies; if several are set, all of them
        // are written. Only indIEDest carries a required flag.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "cnpj",
            "cpf",
            "idEstrangeiro",
            "xNome",
            "enderDest",
            "indIEDest",
            "email"
        })
        public static class Dest {

            @XmlElement(name = "CNPJ")
            protected String cnpj;
            @XmlElement(name = "CPF")
            protected String cpf;
            protected String idEstrangeiro;
            protected String xNome;
            // Uses TEndereco, whose UF is the TUf enum rather than the TUfEmi of TEnderEmi.
            protected TEndereco enderDest;
            @XmlElement(required = true)
            protected String indIEDest;
            protected String email;

            public void setCNPJ(String value) {
                this.cnpj = value;
            }

            public void setCPF(String value) {
                this.cpf = value;
            }

            public void setIdEstrangeiro(String value) {
                this.idEstrangeiro = value;
            }

            public void setXNome(String value) {
                this.xNome = value;
            }

            public void setEnderDest(TEndereco value) {
                this.enderDest = value;
            }

            public void setIndIEDest(String value) {
                this.indIEDest = value;
            }

            public void setEmail(String value) {
                this.email = value;
            }

        }


        // One invoice item: prod, then imposto, then the optional infAdProd text, with nItem
        // carried as an attribute.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "prod",
            "imposto",
            "infAdProd"
        })
        public static class Det {

            @XmlElement(required = true)
            protected TNFe.InfNFe.Det.Prod prod;
            @XmlElement(required = true)
            protected TNFe.InfNFe.Det.Imposto imposto;
            protected String infAdProd;
            // Written as an attribute of det, not a child element, and kept as a String; getNItem
            // returns exactly what was set, so any numbering comes from the caller.
            @XmlAttribute(name = "nItem", required = true)
            protected String nItem;

            // Returns the stored Prod, so its getters read back the values handed to its setters.
            public TNFe.InfNFe.Det.Prod getProd() {
                return prod;
            }

            public void setProd(TNFe.InfNFe.Det.Prod value) {
                this.prod = value;
            }

            public void setImposto(TNFe.InfNFe.Det.Imposto value) {
                this.imposto = value;
            }

            public void setInfAdProd(String value) {
                this.infAdProd = value;
            }

            public String getNItem() {
                return nItem;
            }

            public void setNItem(String value) {
                this.nItem = value;
            }


            /**
             * The layout's imposto model has IPI in both branches of its choice, so it binds as a
             * general content list (vTotTrib, ICMS...), in document order.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "content"
            })
            public static class Imposto {

                // Each entry must be a JAXBElement named vTotTrib or ICMS in the layout namespace;
                // JAXB matches entries to these references by element name, not by Java type.
                // Build them with ObjectFactory.createTNFeInfNFeDetImpostoVTotTrib and
                // createTNFeInfNFeDetImpostoICMS, which also set the Imposto scope.
                @XmlElementRefs({
                    @XmlElementRef(name = "vTotTrib", namespace = "http://www.portalfiscal.inf.br/nfe", type = JAXBElement.class, required = false),
                    @XmlElementRef(name = "ICMS", namespace = "http://www.portalfiscal.inf.br/nfe", type = JAXBElement.class, required = false)
                })
                protected List<JAXBElement<?>> content;

                // Returns the stored list, never null; entries are added to it directly and
                // marshalled exactly as they stand in it.
                public List<JAXBElement<?>> getContent() {
                    if (content == null) {
                        content = new ArrayList<JAXBElement<?>>();
                    }
                    return this.content;
                }


                // Wrapper for the ICMS variants. All three fields are optional and written in the
                // order ICMS00, ICMS40, ICMS60; each non-null one is written, so the caller sets
                // only the variant that applies.
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "icms00",
                    "icms40",
                    "icms60"
                })
                public static class ICMS {

                    @XmlElement(name = "ICMS00")
                    protected TNFe.InfNFe.Det.Imposto.ICMS.ICMS00 icms00;
                    @XmlElement(name = "ICMS40")
                    protected TNFe.InfNFe.Det.Imposto.ICMS.ICMS40 icms40;
                    @XmlElement(name = "ICMS60")
                    protected TNFe.InfNFe.Det.Imposto.ICMS.ICMS60 icms60;

                    public void setICMS00(TNFe.InfNFe.Det.Imposto.ICMS.ICMS00 value) {
                        this.icms00 = value;
                    }

                    public void setICMS40(TNFe.InfNFe.Det.Imposto.ICMS.ICMS40 value) {
                        this.icms40 = value;
                    }

                    public void setICMS60(TNFe.InfNFe.Det.Imposto.ICMS.ICMS60 value) {
                        this.icms60 = value;
                    }


                    // Variant with a tax base and amount: orig, CST, modBC, vBC, pICMS and vICMS
                    // are all flagged required and, being Strings, are written as formatted by the
                    // caller.
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "orig",
                        "cst",
                        "modBC",
                        "vbc",
                        "picms",
                        "vicms"
                    })
                    public static class ICMS00 {

                        @XmlElement(required = true)
                        protected String orig;
                        @XmlElement(name = "CST", required = true)
                        protected String cst;
                        @XmlElement(required = true)
                        protected String modBC;
                        @XmlElement(name = "vBC", required = true)
                        protected String vbc;
                        @XmlElement(name = "pICMS", required = true)
                        protected String picms;
                        @XmlElement(name = "vICMS", required = true)
                        protected String vicms;

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public void setCST(String value) {
                            this.cst = value;
                        }

                        public void setModBC(String value) {
                            this.modBC = value;
                        }

                        public void setVBC(String value) {
                            this.vbc = value;
                        }

                        public void setPICMS(String value) {
                            this.picms = value;
                        }

                        public void setVICMS(String value) {
                            this.vicms = value;
                        }

                    }


                    // Carries only orig and CST, both flagged required; this variant has no base
                    // or amount fields.
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "orig",
                        "cst"
                    })
                    public static class ICMS40 {

                        @XmlElement(required = true)
                        protected String orig;
                        @XmlElement(name = "CST", required = true)
                        protected String cst;

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public void setCST(String value) {
                            this.cst = value;
                        }

                    }


                    // Same two fields as ICMS40, written under the ICMS60 element name instead.
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "orig",
                        "cst"
                    })
                    public static class ICMS60 {

                        @XmlElement(required = true)
                        protected String orig;
                        @XmlElement(name = "CST", required = true)
                        protected String cst;

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public void setCST(String value) {
                            this.cst = value;
                        }

                    }

                }

            }


            // Product line. Every value is a String written verbatim, so quantities and prices are
            // formatted before setting, for example qCom "2.0000" stays "2.0000". CEST and EXTIPI
            // are optional, as are vFrete, vSeg, vDesc and vOutro, which are left out when null.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "cProd",
                "cean",
                "xProd",
                "ncm",
                "cest",
                "extipi",
                "cfop",
                "uCom",
                "qCom",
                "vUnCom",
                "vProd",
                "ceanTrib",
                "uTrib",
                "qTrib",
                "vUnTrib",
                "vFrete",
                "vSeg",
                "vDesc",
                "vOutro",
                "indTot"
            })
            public static class Prod {

                @XmlElement(required = true)
                protected String cProd;
                // cean and ceanTrib are written as cEAN and cEANTrib through @XmlElement(name);
                // both are flagged required, yet a null field still drops its element.
                @XmlElement(name = "cEAN", required = true)
                protected String cean;
                @XmlElement(required = true)
                protected String xProd;
                @XmlElement(name = "NCM", required = true)
                protected String ncm;
                @XmlElement(name = "CEST")
                protected String cest;
                @XmlElement(name = "EXTIPI")
                protected String extipi;
                @XmlElement(name = "CFOP", required = true)
                protected String cfop;
                @XmlElement(required = true)
                protected String uCom;
                @XmlElement(required = true)
                protected String qCom;
                @XmlElement(required = true)
                protected String vUnCom;
                @XmlElement(required = true)
                protected String vProd;
                @XmlElement(name = "cEANTrib", required = true)
                protected String ceanTrib;
                @XmlElement(required = true)
                protected String uTrib;
                @XmlElement(required = true)
                protected String qTrib;
                @XmlElement(required = true)
                protected String vUnTrib;
                protected String vFrete;
                protected String vSeg;
                protected String vDesc;
                protected String vOutro;
                // Flagged required and written last in prod, after the optional charge fields.
                @XmlElement(required = true)
                protected String indTot;

                public void setCProd(String value) {
                    this.cProd = value;
                }

                public void setCEAN(String value) {
                    this.cean = value;
                }

                public String getXProd() {
                    return xProd;
                }

                public void setXProd(String value) {
                    this.xProd = value;
                }

                public void setNCM(String value) {
                    this.ncm = value;
                }

                public void setCEST(String value) {
                    this.cest = value;
                }

                public void setEXTIPI(String value) {
                    this.extipi = value;
                }

                public void setCFOP(String value) {
                    this.cfop = value;
                }

                public void setUCom(String value) {
                    this.uCom = value;
                }

                // Returns the quantity text exactly as set; code that needs a number must parse it
                // itself.
                public String getQCom() {
                    return qCom;
                }

                public void setQCom(String value) {
                    this.qCom = value;
                }

                public String getVUnCom() {
                    return vUnCom;
                }

                public void setVUnCom(String value) {
                    this.vUnCom = value;
                }

                public void setVProd(String value) {
                    this.vProd = value;
                }

                public void setCEANTrib(String value) {
                    this.ceanTrib = value;
                }

                public void setUTrib(String value) {
                    this.uTrib = value;
                }

                public void setQTrib(String value) {
                    this.qTrib = value;
                }

                public void setVUnTrib(String value) {
                    this.vUnTrib = value;
                }

                public void setVFrete(String value) {
                    this.vFrete = value;
                }

                public void setVSeg(String value) {
                    this.vSeg = value;
                }

                public void setVDesc(String value) {
                    this.vDesc = value;
                }

                public void setVOutro(String value) {
                    this.vOutro = value;
                }

                public void setIndTot(String value) {
                    this.indTot = value;
                }

            }

        }


        // Totals block with ICMSTot as its single required child.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "icmsTot"
        })
        public static class Total {

            @XmlElement(name = "ICMSTot", required = true)
            protected TNFe.InfNFe.Total.ICMSTot icmsTot;

            public void setICMSTot(TNFe.InfNFe.Total.ICMSTot value) {
                this.icmsTot = value;
            }


            // Invoice totals, every one flagged required except vTotTrib. The class sums nothing:
            // each total is stored exactly as passed in, so keeping it consistent with the det
            // items is up to the code that fills it.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "vbc",
                "vicms",
                "vicmsDeson",
                "vbcst",
                "vst",
                "vProd",
                "vFrete",
                "vSeg",
                "vDesc",
                "vii",
                "vipi",
                "vpis",
                "vcofins",
                "vOutro",
                "vnf",
                "vTotTrib"
            })
            public static class ICMSTot {

                @XmlElement(name = "vBC", required = true)
                protected String vbc;
                @XmlElement(name = "vICMS", required = true)
                protected String vicms;
                @XmlElement(name = "vICMSDeson", required = true)
                protected String vicmsDeson;
                @XmlElement(name = "vBCST", required = true)
                protected String vbcst;
                @XmlElement(name = "vST", required = true)
                protected String vst;
                @XmlElement(required = true)
                protected String vProd;
                @XmlElement(required = true)
                protected String vFrete;
                @XmlElement(required = true)
                protected String vSeg;
                @XmlElement(required = true)
                protected String vDesc;
                @XmlElement(name = "vII", required = true)
                protected String vii;
                @XmlElement(name = "vIPI", required = true)
                protected String vipi;
                @XmlElement(name = "vPIS", required = true)
                protected String vpis;
                @XmlElement(name = "vCOFINS", required = true)
                protected String vcofins;
                @XmlElement(required = true)
                protected String vOutro;
                @XmlElement(name = "vNF", required = true)
                protected String vnf;
                // The only optional total; null omits it, and propOrder keeps it last, after vNF.
                protected String vTotTrib;

                public void setVBC(String value) {
                    this.vbc = value;
                }

                public void setVICMS(String value) {
                    this.vicms = value;
                }

                public void setVICMSDeson(String value) {
                    this.vicmsDeson = value;
                }

                public void setVBCST(String value) {
                    this.vbcst = value;
                }

                public void setVST(String value) {
                    this.vst = value;
                }

                public void setVProd(String value) {
                    this.vProd = value;
                }

                public void setVFrete(String value) {
                    this.vFrete = value;
                }

                public void setVSeg(String value) {
                    this.vSeg = value;
                }

                public void setVDesc(String value) {
                    this.vDesc = value;
                }

                public void setVII(String value) {
                    this.vii = value;
                }

                public void setVIPI(String value) {
                    this.vipi = value;
                }

                public void setVPIS(String value) {
                    this.vpis = value;
                }

                public void setVCOFINS(String value) {
                    this.vcofins = value;
                }

                public void setVOutro(String value) {
                    this.vOutro = value;
                }

                public void setVNF(String value) {
                    this.vnf = value;
                }

                public void setVTotTrib(String value) {
                    this.vTotTrib = value;
                }

            }

        }


        // Transport block reduced to modFrete, its single required child.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "modFrete"
        })
        public static class Transp {

            @XmlElement(required = true)
            protected String modFrete;

            public void setModFrete(String value) {
                this.modFrete = value;
            }

        }


        // Payment entry: tPag and vPag are flagged required, and card, when set, is written after
        // them.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "tPag",
            "vPag",
            "card"
        })
        public static class Pag {

            @XmlElement(required = true)
            protected String tPag;
            @XmlElement(required = true)
            protected String vPag;
            // A null card writes no card element; a Card whose fields are all null still writes an
            // empty card element.
            protected TNFe.InfNFe.Pag.Card card;

            public void setTPag(String value) {
                this.tPag = value;
            }

            public void setVPag(String value) {
                this.vPag = value;
            }

            public void setCard(TNFe.InfNFe.Pag.Card value) {
                this.card = value;
            }


            // Card details. Every field here is optional and written in the order tpIntegra, CNPJ,
            // tBand, cAut when non-null.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "tpIntegra",
                "cnpj",
                "tBand",
                "cAut"
            })
            public static class Card {

                protected String tpIntegra;
                // Named CNPJ in the output through @XmlElement(name); the other card fields keep
                // their field names as element names.
                @XmlElement(name = "CNPJ")
                protected String cnpj;
                protected String tBand;
                protected String cAut;

                public void setTpIntegra(String value) {
                    this.tpIntegra = value;
                }

                public void setCNPJ(String value) {
                    this.cnpj = value;
                }

                public void setTBand(String value) {
                    this.tBand = value;
                }

                public void setCAut(String value) {
                    this.cAut = value;
                }

            }

        }

    }


    // Supplementary block holding the QR code as one required text element; the marshaller escapes
    // markup characters such as & in the string on output.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "qrCode"
    })
    public static class InfNFeSupl {

        @XmlElement(required = true)
        protected String qrCode;

        // Stores the full QR code text as given; nothing here encodes or checks it.
        public void setQrCode(String value) {
            this.qrCode = value;
        }

    }

}
