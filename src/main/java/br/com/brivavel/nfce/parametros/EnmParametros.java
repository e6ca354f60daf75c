/*
 * Maps numeric parameter ids (2901 to 2910) to their dotted configuration keys; getByIdParametro
 * scans the constants in declaration order and returns the first one with a matching id, or null
 * when no constant has it.
 */
package br.com.brivavel.nfce.parametros;

public enum EnmParametros {
	
	par2901	(2901, "GERAL.PATHGUARDAARQUIVOSGERADOS"),
	par2902	(2902, "GERAL.GERASTDOUTTXT"),
	par2903	(2903, "NFCECLIENT.IDTOKEN"),
	par2904	(2904, "NFCECLIENT.TOKEN"),
	par2905	(2905, "NFCECLIENT.URL_WS_NFCE"),
	par2906	(2906, "NFCECLIENT.TIMEOUT_COM_WS_NFCE"),
	par2907	(2907, "GERAL.NUMMAXFINALIZ"),
	par2908	(2908, "NFCECLIENT.UF"),
	par2909	(2909, "SEFAZ.PRD.URL.CONSULTA.CHAVE"),
	par2910	(2910, "SEFAZ.PRD.URL.CONSULTA.QR_CODE");


	
	/**
	 * Enum constants are single shared instances, so the public setters change the id or key for
	 * every user of that constant, and a changed id also changes what getByIdParametro finds.
	 */
	private int idParametro;
	private String descParametro;
	
	EnmParametros(int idParametro, String descParametro){
		setIdParametro(idParametro); setDescParametro(descParametro);
	}
	
	public static EnmParametros getByIdParametro(int idParametro){
		EnmParametros[] enmsParametros = EnmParametros.class.getEnumConstants();
		for(EnmParametros enmParam : enmsParametros){
			if(idParametro == enmParam.idParametro){
				return enmParam;
			}
		}
		return null;
	}
	
	public int getIdParametro() {
		return idParametro;
	}
	public void setIdParametro(int idParametro) {
		this.idParametro = idParametro;
	}

	public String getDescParametro() {
		return descParametro;
	}

	public void setDescParametro(String descParametro) {
		this.descParametro = descParametro;
	}
	
}
