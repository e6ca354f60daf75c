/*
 * Models the CF-e-SAT sale as nested static classes. EnvCFe and LoteCFe hold no fields, and CFe
 * holds an InfCFe with ide, emit, dest, det, total and pgto in that element order. Each det item
 * nests prod and imposto, and imposto nests ICMS, PIS and COFINS groups. Values the caller
 * supplies have setters, while others, such as vItem, vPIS and the totals, have only getters. The
 * det, obsFiscoDet and MP lists are created lazily by their getters and filled in place.
 */
package br.com.brivavel.sat.xml.schema.recepcao;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * EnvCFe and LoteCFe only nest CFe; this package's ObjectFactory marshals CFe itself as the root
 * element.
 */
@XmlType(name = "")
public class EnvCFe {

	@XmlType(name = "")
	public static class LoteCFe {

		@XmlType(name = "")
		public static class CFe {

			/**
			 * The only child of CFe; every part of the sale hangs off this InfCFe.
			 */
			protected InfCFe infCFe;

			public InfCFe getInfCFe() { return infCFe; }
			public void setInfCFe(InfCFe value) { this.infCFe = value; }

			@XmlType(name = "", propOrder = {"ide", "emit", "dest", "det", "total", "pgto"})
			public static class InfCFe {

				// Id and versaoDadosEnt are attributes of infCFe and stay out of propOrder; Id can
				// only be read, and versaoDadosEnt can only be set.
				@XmlAttribute(name = "Id")
				protected String id;
				@XmlAttribute
				protected String versaoDadosEnt;
				protected Ide ide;
				protected Emit emit;
				protected Dest dest;
				// Repeated det elements, one per list entry, written between dest and total in
				// list order.
				protected List<Det> det;
				protected Total total;
				protected Pgto pgto;

				public String getId() { return id; }
				public void setVersaoDadosEnt(String value) { this.versaoDadosEnt = value; }
				public Ide getIde() { return ide; }
				public void setIde(Ide value) { this.ide = value; }
				public Emit getEmit() { return emit; }
				public void setEmit(Emit value) { this.emit = value; }
				public Dest getDest() { return dest; }
				public void setDest(Dest value) { this.dest = value; }
				// Never returns null: the first call creates an empty list, and later calls return
				// that same list, so callers add items to it directly. For example, two add calls
				// produce two det elements in that order. The list has no setter.
				public List<Det> getDet() {
					if (det == null) det = new ArrayList<Det>();
					return det;
				}
				public Total getTotal() { return total; }
				public void setTotal(Total value) { this.total = value; }
				public Pgto getPgto() { return pgto; }
				public void setPgto(Pgto value) { this.pgto = value; }

				// Element order runs from cUF to numeroCaixa, with tpAmb between cDV and CNPJ, a
				// field the cancellation's ide does not have. Each name must match a property of
				// Ide, or creating the JAXB context fails.
				@XmlType(name = "", propOrder = {"cUF", "cNF", "mod", "nserieSAT", "nCFe", "dEmi", "hEmi", "cDV", "tpAmb",
						"CNPJ", "signAC", "assinaturaQRCODE", "numeroCaixa"})
				public static class Ide {
					protected String cUF, cNF, mod, nserieSAT, nCFe, dEmi, hEmi, cDV, tpAmb;
					protected String CNPJ, signAC, assinaturaQRCODE, numeroCaixa;

					public String getCUF() { return cUF; }
					public String getCNF() { return cNF; }
					public String getMod() { return mod; }
					public String getNserieSAT() { return nserieSAT; }
					public String getNCFe() { return nCFe; }
					public String getDEmi() { return dEmi; }
					public String getHEmi() { return hEmi; }
					public String getCDV() { return cDV; }
					public String getTpAmb() { return tpAmb; }
					// Only CNPJ, signAC and numeroCaixa can be set here; the other ide values are
					// read through getters.
					public void setCNPJ(String value) { this.CNPJ = value; }
					public void setSignAC(String value) { this.signAC = value; }
					public String getAssinaturaQRCODE() { return assinaturaQRCODE; }
					public String getNumeroCaixa() { return numeroCaixa; }
					public void setNumeroCaixa(String value) { this.numeroCaixa = value; }
				}

				// Adds cRegTrib and indRatISSQN after IM. CNPJ, IE, IM and indRatISSQN can be set,
				// while cRegTrib and the name and address fields are only read.
				@XmlType(name = "", propOrder = {"CNPJ", "xNome", "xFant", "enderEmit", "IE", "IM", "cRegTrib", "indRatISSQN"})
				public static class Emit {
					protected String CNPJ, xNome, xFant;
					protected EnderEmit enderEmit;
					protected String IE, IM, cRegTrib, indRatISSQN;

					public String getCNPJ() { return CNPJ; }
					public void setCNPJ(String value) { this.CNPJ = value; }
					public String getXNome() { return xNome; }
					public String getXFant() { return xFant; }
					public EnderEmit getEnderEmit() { return enderEmit; }
					public String getIE() { return IE; }
					public void setIE(String value) { this.IE = value; }
					public String getIM() { return IM; }
					public void setIM(String value) { this.IM = value; }
					public String getCRegTrib() { return cRegTrib; }
					public void setIndRatISSQN(String value) { this.indRatISSQN = value; }

					// Read through getters only; element order matches the EnderEmit of the
					// cancellation classes.
					@XmlType(name = "", propOrder = {"xLgr", "nro", "xCpl", "xBairro", "xMun", "CEP"})
					public static class EnderEmit {
						protected String xLgr, nro, xCpl, xBairro, xMun, CEP;

						public String getXLgr() { return xLgr; }
						public String getNro() { return nro; }
						public String getXCpl() { return xCpl; }
						public String getXBairro() { return xBairro; }
						public String getXMun() { return xMun; }
						public String getCEP() { return CEP; }
					}
				}

				// CNPJ, CPF and xNome all have setters, and a null one is not written, so dest can
				// carry either identifier on its own.
				@XmlType(name = "", propOrder = {"CNPJ", "CPF", "xNome"})
				public static class Dest {
					protected String CNPJ, CPF, xNome;

					public String getCNPJ() { return CNPJ; }
					public void setCNPJ(String value) { this.CNPJ = value; }
					public String getCPF() { return CPF; }
					public void setCPF(String value) { this.CPF = value; }
					public void setXNome(String value) { this.xNome = value; }
				}

				// Each item is written as prod, then imposto, then infAdProd; a null infAdProd is
				// left out.
				@XmlType(name = "", propOrder = {"prod", "imposto", "infAdProd"})
				public static class Det {
					// nItem is an attribute of det and is set as a String, so any numbering or
					// formatting is up to the caller.
					@XmlAttribute(name = "nItem")
					protected String nItem;
					protected Prod prod;
					protected Imposto imposto;
					protected String infAdProd;

					public String getNItem() { return nItem; }
					public void setNItem(String value) { this.nItem = value; }
					public Prod getProd() { return prod; }
					public void setProd(Prod value) { this.prod = value; }
					public Imposto getImposto() { return imposto; }
					public void setImposto(Imposto value) { this.imposto = value; }
					public void setInfAdProd(String value) { this.infAdProd = value; }

					// Sixteen elements in this order; indRegra, vDesc and vOutro come after vProd
					// and before vItem, and obsFiscoDet comes last.
					@XmlType(name = "", propOrder = {"cProd", "cEAN", "xProd", "NCM", "CFOP", "uCom", "qCom", "vUnCom", "vProd",
							"indRegra", "vDesc", "vOutro", "vItem", "vRatDesc", "vRatAcr", "obsFiscoDet"})
					public static class Prod {
						// Codes, quantities and amounts are all Strings, so any decimal formatting
						// is done by the caller. vProd, vItem, vRatDesc and vRatAcr have only
						// getters.
						protected String cProd, cEAN, xProd, NCM, CFOP, uCom, qCom, vUnCom, vProd;
						protected String indRegra, vDesc, vOutro, vItem, vRatDesc, vRatAcr;
						protected List<ObsFiscoDet> obsFiscoDet;

						public void setCProd(String value) { this.cProd = value; }
						public void setCEAN(String value) { this.cEAN = value; }
						public void setXProd(String value) { this.xProd = value; }
						public void setNCM(String value) { this.NCM = value; }
						public void setCFOP(String value) { this.CFOP = value; }
						public void setUCom(String value) { this.uCom = value; }
						public void setQCom(String value) { this.qCom = value; }
						public void setVUnCom(String value) { this.vUnCom = value; }
						public String getVProd() { return vProd; }
						public void setIndRegra(String value) { this.indRegra = value; }
						public void setVDesc(String value) { this.vDesc = value; }
						public void setVOutro(String value) { this.vOutro = value; }
						public String getVItem() { return vItem; }
						public String getVRatDesc() { return vRatDesc; }
						public String getVRatAcr() { return vRatAcr; }
						// Lazy like getDet: every call returns the same live list. Entries made
						// with the ObjectFactory method or new ObsFiscoDet() are written as
						// repeated obsFiscoDet elements at the end of prod.
						public List<ObsFiscoDet> getObsFiscoDet() {
							if (obsFiscoDet == null) obsFiscoDet = new ArrayList<ObsFiscoDet>();
							return obsFiscoDet;
						}

						@XmlType(name = "", propOrder = {"xTextoDet"})
						public static class ObsFiscoDet {
							// xCampoDet is an attribute and xTextoDet the only child element, so
							// each ObsFiscoDet yields one element carrying both.
							@XmlAttribute(name = "xCampoDet")
							protected String xCampoDet;
							protected String xTextoDet;

							public void setXCampoDet(String value) { this.xCampoDet = value; }
							public void setXTextoDet(String value) { this.xTextoDet = value; }
						}
					}

					// vItem12741 comes first, then the three tax groups; vItem12741 has only a
					// setter.
					@XmlType(name = "", propOrder = {"vItem12741", "ICMS", "PIS", "COFINS"})
					public static class Imposto {
						protected String vItem12741;
						protected ICMS ICMS;
						protected PIS PIS;
						protected COFINS COFINS;

						public void setVItem12741(String value) { this.vItem12741 = value; }
						public ICMS getICMS() { return ICMS; }
						public void setICMS(ICMS value) { this.ICMS = value; }
						public PIS getPIS() { return PIS; }
						public void setPIS(PIS value) { this.PIS = value; }
						public COFINS getCOFINS() { return COFINS; }
						public void setCOFINS(COFINS value) { this.COFINS = value; }

						// ICMS00 and ICMS40 are both written when both are non-null, ICMS00 first,
						// so which group appears depends only on which setters the caller used.
						@XmlType(name = "", propOrder = {"ICMS00", "ICMS40"})
						public static class ICMS {
							protected ICMS00 ICMS00;
							protected ICMS40 ICMS40;

							public ICMS00 getICMS00() { return ICMS00; }
							public void setICMS00(ICMS00 value) { this.ICMS00 = value; }
							public void setICMS40(ICMS40 value) { this.ICMS40 = value; }

							// Orig, CST and pICMS can be set; vICMS has only a getter.
							@XmlType(name = "", propOrder = {"Orig", "CST", "pICMS", "vICMS"})
							public static class ICMS00 {
								protected String Orig, CST, pICMS, vICMS;

								public void setOrig(String value) { this.Orig = value; }
								public void setCST(String value) { this.CST = value; }
								public void setPICMS(String value) { this.pICMS = value; }
								public String getVICMS() { return vICMS; }
							}

							@XmlType(name = "", propOrder = {"Orig", "CST"})
							public static class ICMS40 {
								protected String Orig, CST;

								public void setOrig(String value) { this.Orig = value; }
								public void setCST(String value) { this.CST = value; }
							}
						}

						// Same rule as ICMS: each non-null group among PISAliq, PISQtde, PISNT and
						// PISOutr is written, in that order. PISNT has only a setter, and the
						// other three also have getters, so their vPIS can be read.
						@XmlType(name = "", propOrder = {"PISAliq", "PISQtde", "PISNT", "PISOutr"})
						public static class PIS {
							protected PISAliq PISAliq;
							protected PISQtde PISQtde;
							protected PISNT PISNT;
							protected PISOutr PISOutr;

							public PISAliq getPISAliq() { return PISAliq; }
							public void setPISAliq(PISAliq value) { this.PISAliq = value; }
							public PISQtde getPISQtde() { return PISQtde; }
							public void setPISQtde(PISQtde value) { this.PISQtde = value; }
							public void setPISNT(PISNT value) { this.PISNT = value; }
							public PISOutr getPISOutr() { return PISOutr; }
							public void setPISOutr(PISOutr value) { this.PISOutr = value; }

							// Rate-based group: CST, vBC and pPIS can be set, and vPIS is only
							// read.
							@XmlType(name = "", propOrder = {"CST", "vBC", "pPIS", "vPIS"})
							public static class PISAliq {
								protected String CST, vBC, pPIS, vPIS;

								public void setCST(String value) { this.CST = value; }
								public void setVBC(String value) { this.vBC = value; }
								public void setPPIS(String value) { this.pPIS = value; }
								public String getVPIS() { return vPIS; }
							}

							// Quantity-based group: qBCProd and vAliqProd are set where the rate
							// group uses vBC and pPIS.
							@XmlType(name = "", propOrder = {"CST", "qBCProd", "vAliqProd", "vPIS"})
							public static class PISQtde {
								protected String CST, qBCProd, vAliqProd, vPIS;

								public void setCST(String value) { this.CST = value; }
								public void setQBCProd(String value) { this.qBCProd = value; }
								public void setVAliqProd(String value) { this.vAliqProd = value; }
								public String getVPIS() { return vPIS; }
							}

							@XmlType(name = "", propOrder = {"CST"})
							public static class PISNT {
								protected String CST;

								public void setCST(String value) { this.CST = value; }
							}

							// Carries only CST and vPIS, and vPIS can only be read.
							@XmlType(name = "", propOrder = {"CST", "vPIS"})
							public static class PISOutr {
								protected String CST, vPIS;

								public void setCST(String value) { this.CST = value; }
								public String getVPIS() { return vPIS; }
							}
						}

						// Mirrors PIS: the same four groups, order and setter and getter split,
						// with vCOFINS in place of vPIS and pCOFINS in place of pPIS.
						@XmlType(name = "", propOrder = {"COFINSAliq", "COFINSQtde", "COFINSNT", "COFINSOutr"})
						public static class COFINS {
							protected COFINSAliq COFINSAliq;
							protected COFINSQtde COFINSQtde;
							protected COFINSNT COFINSNT;
							protected COFINSOutr COFINSOutr;

							public COFINSAliq getCOFINSAliq() { return COFINSAliq; }
							public void setCOFINSAliq(COFINSAliq value) { this.COFINSAliq = value; }
							public COFINSQtde getCOFINSQtde() { return COFINSQtde; }
							public void setCOFINSQtde(COFINSQtde value) { this.COFINSQtde = value; }
							public void setCOFINSNT(COFINSNT value) { this.COFINSNT = value; }
							public COFINSOutr getCOFINSOutr() { return COFINSOutr; }
							public void setCOFINSOutr(COFINSOutr value) { this.COFINSOutr = value; }

							@XmlType(name = "", propOrder = {"CST", "vBC", "pCOFINS", "vCOFINS"})
							public static class COFINSAliq {
								protected String CST, vBC, pCOFINS, vCOFINS;

								public void setCST(String value) { this.CST = value; }
								public void setVBC(String value) { this.vBC = value; }
								public void setPCOFINS(String value) { this.pCOFINS = value; }
								public String getVCOFINS() { return vCOFINS; }
							}

							@XmlType(name = "", propOrder = {"CST", "qBCProd", "vAliqProd", "vCOFINS"})
							public static class COFINSQtde {
								protected String CST, qBCProd, vAliqProd, vCOFINS;

								public void setCST(String value) { this.CST = value; }
								public void setQBCProd(String value) { this.qBCProd = value; }
								public void setVAliqProd(String value) { this.vAliqProd = value; }
								public String getVCOFINS() { return vCOFINS; }
							}

							@XmlType(name = "", propOrder = {"CST"})
							public static class COFINSNT {
								protected String CST;

								public void setCST(String value) { this.CST = value; }
							}

							@XmlType(name = "", propOrder = {"CST", "vCOFINS"})
							public static class COFINSOutr {
								protected String CST, vCOFINS;

								public void setCST(String value) { this.CST = value; }
								public String getVCOFINS() { return vCOFINS; }
							}
						}
					}
				}

				// ICMSTot is written first, then vCFe and vCFeLei12741; only vCFeLei12741 has a
				// setter.
				@XmlType(name = "", propOrder = {"ICMSTot", "vCFe", "vCFeLei12741"})
				public static class Total {
					protected ICMSTot ICMSTot;
					protected String vCFe, vCFeLei12741;

					public ICMSTot getICMSTot() { return ICMSTot; }
					public String getVCFe() { return vCFe; }
					public void setVCFeLei12741(String value) { this.vCFeLei12741 = value; }

					// All seven totals have only getters here.
					@XmlType(name = "", propOrder = {"vICMS", "vProd", "vDesc", "vPIS", "vCOFINS", "vPISST", "vCOFINSST"})
					public static class ICMSTot {
						protected String vICMS, vProd, vDesc, vPIS, vCOFINS, vPISST, vCOFINSST;

						public String getVICMS() { return vICMS; }
						public String getVProd() { return vProd; }
						public String getVDesc() { return vDesc; }
						public String getVPIS() { return vPIS; }
						public String getVCOFINS() { return vCOFINS; }
						public String getVPISST() { return vPISST; }
						public String getVCOFINSST() { return vCOFINSST; }
					}
				}

				// The MP items come before vTroco, and vTroco has only a getter.
				@XmlType(name = "", propOrder = {"MP", "vTroco"})
				public static class Pgto {
					protected List<MP> MP;
					protected String vTroco;

					// Same lazy pattern: the first call creates the list, so calling
					// getMP().add(mp) twice gives two MP elements in that order.
					public List<MP> getMP() {
						if (MP == null) MP = new ArrayList<MP>();
						return MP;
					}
					public String getVTroco() { return vTroco; }

					@XmlType(name = "", propOrder = {"cMP", "vMP"})
					public static class MP {
						protected String cMP, vMP;

						public void setCMP(String value) { this.cMP = value; }
						public void setVMP(String value) { this.vMP = value; }
					}
				}
			}
		}
	}
}
