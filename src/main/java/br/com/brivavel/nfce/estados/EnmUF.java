/*
 * Maps each Brazilian federative unit to its two-digit numeric code, two-letter sigla and
 * unaccented upper-case name. Static methods look a unit up by code or by sigla, or build a map
 * from code to sigla. Both lookups scan the constants in declaration order and return null when
 * nothing matches.
 */
package br.com.brivavel.nfce.estados;

import java.util.HashMap;

public enum EnmUF {

	/**
	 * Codes are not contiguous: 18–20, 30, 34, 36–40 and 44–49 belong to no constant, so
	 * getByCodUF returns null for them.
	 */
	RO((short)11	,"RO"	,"RONDONIA"),
	AC((short)12	,"AC"	,"ACRE"),
	AM((short)13	,"AM"	,"AMAZONAS"),
	RR((short)14	,"RR" 	,"RORAIMA"),
	PA((short)15	,"PA" 	,"PARA"),
	AP((short)16	,"AP" 	,"AMAPA"),
	TO((short)17	,"TO" 	,"TOCANTINS"),
	MA((short)21	,"MA" 	,"MARANHAO"),
	PI((short)22	,"PI" 	,"PIAUI"),
	CE((short)23	,"CE" 	,"CEARA"),
	RN((short)24	,"RN" 	,"RIO GRANDE DO NORTE"),
	PB((short)25	,"PB" 	,"PARAIBA"),
	PE((short)26	,"PE" 	,"PERNAMBUCO"),
	AL((short)27	,"AL" 	,"ALAGOAS"),
	SE((short)28	,"SE" 	,"SERGIPE"),
	BA((short)29	,"BA" 	,"BAHIA"),
	MG((short)31	,"MG" 	,"MINAS GERAIS"),
	ES((short)32	,"ES" 	,"ESPIRITO SANTO"),
	RJ((short)33	,"RJ" 	,"RIO DE JANEIRO"),
	SP((short)35	,"SP" 	,"SAO PAULO"),
	PR((short)41	,"PR" 	,"PARANA"),
	SC((short)42	,"SC" 	,"SANTA CATARINA"),
	RS((short)43	,"RS" 	,"RIO GRANDE DO SUL"),
	MS((short)50	,"MS" 	,"MATO GROSSO DO SUL"),
	MT((short)51	,"MT" 	,"MATO GROSSO"),
	GO((short)52	,"GO" 	,"GOIAS"),
	DF((short)53	,"DF" 	,"DISTRITO FEDERAL");

	/**
	 * Fields are filled through the public setters, so the same path sets them at construction and
	 * afterwards.
	 */
	private EnmUF(short codUf, String siglaUF, String descricaoUF){
		this.setCodUf(codUf);
		this.setSiglaUF(siglaUF);
		this.setDescricaoUF(descricaoUF);
	}

	private short codUf;

	private String siglaUF;

	private String descricaoUF;

	/**
	 * For example, 35 returns SP, while 34 matches no constant and returns null.
	 */
	public static EnmUF getByCodUF(short codUF){

		for(EnmUF enmUF : EnmUF.class.getEnumConstants()){
			if(codUF == enmUF.codUf){
				return enmUF;
			}
		}

		return null;
	}

	/**
	 * Both sides are upper-cased, so "sp" and "Sp" both return SP; siglaUF must be non-null or
	 * toUpperCase throws.
	 */
	public static EnmUF getBySiglaUF(String siglaUF){

		for(EnmUF enmUF : EnmUF.class.getEnumConstants()){
			if(siglaUF.toUpperCase().equals(enmUF.siglaUF.toUpperCase())){
				return enmUF;
			}
		}

		return null;
	}

	/**
	 * A new map is built on each call, and it holds 27 entries because every code is distinct.
	 */
	public static HashMap<Short, String> getListaUF(){

		HashMap<Short, String> retorno = new HashMap<Short, String>();

		for(EnmUF enmUF : EnmUF.class.getEnumConstants()){
			retorno.put(enmUF.codUf, enmUF.siglaUF);
		}

		return retorno;
	}

	public short getCodUf() {
		return codUf;
	}

	/**
	 * Enum constants are shared singletons, so a value set here is seen by every user of that
	 * constant.
	 */
	public void setCodUf(short codUf) {
		this.codUf = codUf;
	}

	public String getSiglaUF() {
		return siglaUF;
	}

	public void setSiglaUF(String siglaUF) {
		this.siglaUF = siglaUF;
	}

	public String getDescricaoUF() {
		return descricaoUF;
	}

	public void setDescricaoUF(String descricaoUF) {
		this.descricaoUF = descricaoUF;
	}

}
