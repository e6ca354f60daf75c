/*
 * Models the CF-e-SAT cancellation as nested static classes, CancCFe, LoteCFeCanc, CFeCanc and
 * InfCFe, with InfCFe holding ide, emit, dest and total in that element order. Field access from
 * the package annotation binds every field, so each field name is its element name. Setters exist
 * only for chCanc, the child objects, and CNPJ, signAC and numeroCaixa in Ide. The other values
 * are read through getters once a document is unmarshalled.
 */
package br.com.brivavel.sat.xml.schema.cancelamento;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds no fields; the element that gets marshalled is the nested CFeCanc, which this package's
 * ObjectFactory wraps as the root.
 */
@XmlType(name = "")
public class CancCFe {

	@XmlType(name = "")
	public static class LoteCFeCanc {

		@XmlType(name = "")
		public static class CFeCanc {

			/**
			 * The only child of CFeCanc; a null infCFe marshals as an empty CFeCanc element.
			 */
			protected InfCFe infCFe;

			public InfCFe getInfCFe() { return infCFe; }
			public void setInfCFe(InfCFe value) { this.infCFe = value; }

			@XmlType(name = "", propOrder = {"ide", "emit", "dest", "total"})
			public static class InfCFe {

				// chCanc and Id are attributes of infCFe, so they stay out of propOrder; Id has
				// only a getter.
				@XmlAttribute(name = "chCanc")
				protected String chCanc;
				@XmlAttribute(name = "Id")
				protected String id;
				protected Ide ide;
				protected Emit emit;
				protected Dest dest;
				protected Total total;

				public String getChCanc() { return chCanc; }
				public void setChCanc(String value) { this.chCanc = value; }
				public String getId() { return id; }
				public Ide getIde() { return ide; }
				public void setIde(Ide value) { this.ide = value; }
				public Emit getEmit() { return emit; }
				public void setEmit(Emit value) { this.emit = value; }
				public Dest getDest() { return dest; }
				public void setDest(Dest value) { this.dest = value; }
				public Total getTotal() { return total; }
				public void setTotal(Total value) { this.total = value; }

				// Element order runs from cUF to numeroCaixa, and each name must match a field of
				// Ide, or building the JAXB context fails.
				@XmlType(name = "", propOrder = {"cUF", "cNF", "mod", "nserieSAT", "nCFe", "dEmi", "hEmi", "cDV",
						"CNPJ", "signAC", "assinaturaQRCODE", "numeroCaixa"})
				public static class Ide {
					// Fields share a declaration, but each one still becomes its own element,
					// named exactly as the field, such as cUF or nCFe.
					protected String cUF, cNF, mod, nserieSAT, nCFe, dEmi, hEmi, cDV;
					protected String CNPJ, signAC, assinaturaQRCODE, numeroCaixa;

					public String getCUF() { return cUF; }
					public String getCNF() { return cNF; }
					public String getMod() { return mod; }
					public String getNserieSAT() { return nserieSAT; }
					public String getNCFe() { return nCFe; }
					public String getDEmi() { return dEmi; }
					public String getHEmi() { return hEmi; }
					public String getCDV() { return cDV; }
					// CNPJ, signAC and numeroCaixa are the only ide values that can be set here;
					// the others are only read.
					public void setCNPJ(String value) { this.CNPJ = value; }
					public void setSignAC(String value) { this.signAC = value; }
					public String getAssinaturaQRCODE() { return assinaturaQRCODE; }
					public String getNumeroCaixa() { return numeroCaixa; }
					public void setNumeroCaixa(String value) { this.numeroCaixa = value; }
				}

				// Emit and its EnderEmit have getters only, so their values are read and never set
				// through these classes.
				@XmlType(name = "", propOrder = {"CNPJ", "xNome", "xFant", "enderEmit", "IE", "IM"})
				public static class Emit {
					protected String CNPJ, xNome, xFant;
					protected EnderEmit enderEmit;
					protected String IE, IM;

					public String getCNPJ() { return CNPJ; }
					public String getXNome() { return xNome; }
					public String getXFant() { return xFant; }
					public EnderEmit getEnderEmit() { return enderEmit; }
					public String getIE() { return IE; }
					public String getIM() { return IM; }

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

				// CNPJ is written before CPF, and a null field is left out, so a document can
				// carry just one of them.
				@XmlType(name = "", propOrder = {"CNPJ", "CPF"})
				public static class Dest {
					protected String CNPJ, CPF;

					public String getCNPJ() { return CNPJ; }
					public String getCPF() { return CPF; }
				}

				// Binds only vCFe.
				@XmlType(name = "", propOrder = {"vCFe"})
				public static class Total {
					protected String vCFe;

					public String getVCFe() { return vCFe; }
				}
			}
		}
	}
}
