/*
 * Keeps one static map of configuration parameters and reads them back by key. The map can be
 * filled from a properties file, from a job's database rows, from a pipe-delimited message or from
 * a job entry in an XML file. Keys are stored trimmed and upper-cased. Every loader except the
 * properties one rewrites the "SEFAZ." prefix to the state code, so "SEFAZ.URL" with uf "sp"
 * becomes "SP.URL". The properties, database and matched XML loads replace the map, while the
 * message load adds to it.
 */
package br.com.brivavel.nfce.autorizador.sefaz.config;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.Erros;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.nfce.autorizador.parametros.Propriedades;
import br.com.brivavel.nfce.autorizador.parametros.carga.TNFCeAutoriz_XML;
import br.com.brivavel.nfce.parametros.EnmParametros;
import br.com.brivavel.nfce.util.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;

public class SEFAZ_Config extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;
	/**
	 * Public and static, so any caller can read or change it; the database and XML loads reset it
	 * to false before reading.
	 */
	public static boolean isLoadeds = false;	

	private static Map<String, String> parametros = new HashMap<String, String>();
	
	/**
	 * 
	 * @param arqConfig nome do arquivo de configuração.
	 */
	public static void loadParametros(String arqConfig) {
    	// A null name keeps the path already held in Propriedades.PATHPROPRIEDADES.
    	if (arqConfig != null) {
    		Propriedades.PATHPROPRIEDADES = arqConfig;    		
    	}
    	Propriedades objPropriedades = new Propriedades();
		loadParamVmixConf(objPropriedades.getPropriedades());
		objPropriedades = null;		
		// Set even when the file gave no entries, unlike the other loaders, which require a
		// non-empty map.
		isLoadeds = true;
	}
	
	/**
	 * Copia as propriedades de configuração para o mapa de parâmetros.
	 * @param pProp Propriedades, coleção de objetos <Chave, Valor>
	 */
	private static void loadParamVmixConf(Map pProp) {
		parametros.clear();
		
		Set<String> valores = pProp.keySet();
		for (String valor : valores) {
			// Keys are trimmed and upper-cased to match getParametro's lookup; values keep their
			// toString form and get no prefix rewrite.
			parametros.put(valor.trim().toUpperCase(), pProp.get(valor).toString());
		}
	}
	
	public static void loadParametrosJOB(int idJOB, Conexao conexao, String uf) {
		parametros.clear();
		isLoadeds = false;
		
    	// Only rows of type 2 for this job are read.
    	String sql = "SELECT * FROM CSTNFCE_JOB_PARAMETRO WHERE ID_JOB = "+conexao.toString(idJOB)+" AND "+
		   			 "TIPO = "+conexao.toString(2L); 

    	IRecordSet rst = null;
    	try {			
			// Any failure from here on is caught and ignored, leaving the rows already put;
			// isLoadeds then depends only on whether the map has entries.
			rst = conexao.getRecordSet(sql);
			while (rst.next()) {
				parametros.put(rst.getString("DESC_CONF").trim().toUpperCase().replace("SEFAZ.", uf.toUpperCase()+"."), rst.getString("PARAMETRO"));
			}
		} catch (Exception ex) {
			
		}finally{
			// The close is wrapped because rst is still null when getRecordSet itself failed.
			try { 
				rst.close(); 
			}catch (Exception e) {}
			rst = null;
		}
		if(parametros.size() > 0){
			isLoadeds = true;
		}
	}
	
	public static void loadParametros_From_StrParam(String msgParam, String uf, Erros erros) {
		// Expects "P|name=value#name=value..."; e.g. "P|SEFAZ.URL=x" with uf "sp" stores "SP.URL"
		// as "x". Only names starting with the exact upper-case "SEFAZ." are kept.
		if (!msgParam.startsWith("P")) {
			erros.gerarErro(-502, "Mensagem Invalida");
			return;
		}
		
		String[] msgParametros = msgParam.split("[|]");
    	// "P|" splits to one element, since trailing empty fields are dropped, and is rejected.
    	if (msgParametros.length < 2) {
    		erros.gerarErro(-502, "Mensagem Invalida");
			return;    		
    	}
		
    	String[] listaParans = msgParametros[1].split("[#]");
    	if (listaParans.length <= 0) {
    		erros.gerarErro(-502, "Mensagem Invalida");
			return;    		
    	}

    	boolean isInt;
    	EnmParametros enmPar;
    	
    	String[] param;
    	String descPar;    	
    	for (String parametro : listaParans) {
    		param = parametro.split("[=]");
    		descPar = param[0].trim();
    		isInt = Funcoes.isInt(descPar);
    		// A numeric name is first turned into its parameter name through EnmParametros.
    		if (isInt) {
    			enmPar = EnmParametros.getByIdParametro(Integer.parseInt(descPar));
    			descPar = enmPar.getDescParametro();
    		}
    		if (descPar.startsWith("SEFAZ.")) {
    			if (param.length < 2) {
    				// "SEFAZ.X=" splits to one element, so the key is stored with an empty value.
    				parametros.put(descPar.trim().toUpperCase().replace("SEFAZ.", uf.toUpperCase()+".").toUpperCase(), "");
    			} else {
    				parametros.put(descPar.trim().toUpperCase().replace("SEFAZ.", uf.toUpperCase()+"."), param[1].trim());
    			}
    		}
    	}
		// The map is not cleared here, so entries merge over an earlier load, and isLoadeds is
		// never reset to false.
		if(parametros.size() > 0){
			isLoadeds = true;
		}
	}
	
	public static void loadParametrosJOB_From_CfgAutorizXML(int idJOB, String uf, String arqCfgAutoriz) throws IOException {	
		String xmlCfg = Util.lerXML(arqCfgAutoriz);
				
		try {
			final TNFCeAutoriz_XML autorizXml = TNFCeAutoriz_XML.getTNFCeAutorizObject(xmlCfg);
			
			List<TNFCeAutoriz_XML.TJob> list = autorizXml.getJob();
			
			for (TNFCeAutoriz_XML.TJob job : list) {
            	// A non-numeric job id throws NumberFormatException out of this method.
            	if (Integer.parseInt(job.getId()) == idJOB) {
            		List<TNFCeAutoriz_XML.TJob.TParametros> listParametros = job.getParametros();
            		
            		for (TNFCeAutoriz_XML.TJob.TParametros parametros : listParametros) {
						if (parametros.getTipo().equals("2")) {
							// Only the first type 2 block of the first job with this id is loaded.
							loadParametrosJOB(parametros, uf);
							return;
						}
					}
            		
            		// A matching job without a type 2 block, like no matching job at all, leaves
            		// the map and isLoadeds as they were.
            		break;
            	}
            }
		}catch(JAXBException e){
			throw new IOException(e);
		}
	}
	
	private static void loadParametrosJOB(TNFCeAutoriz_XML.TJob.TParametros tParametros, String uf) {
		parametros.clear();
		isLoadeds = false;
		
		// The map is cleared before this check, so a null or other-type block leaves it empty and
		// isLoadeds false.
		if ((tParametros != null)&&(tParametros.getTipo().equals("2"))) {
			List<TNFCeAutoriz_XML.TJob.TParametros.TParam> params = tParametros.getParam();
			for (TNFCeAutoriz_XML.TJob.TParametros.TParam param : params) {
				parametros.put(param.getDescConf().trim().toUpperCase().replace("SEFAZ.", uf.toUpperCase()+"."), param.getValor());
			}
		}
		if ( parametros.size() > 0 ) {
			isLoadeds = true;
		}
	}
	
	public static String getParametro(String pValor) {
		// The key is upper-cased but not trimmed; a missing key makes get return null and trim
		// throw NullPointerException, on which the overloads below fall back to their default.
		return parametros.get(pValor.toUpperCase()).trim();
	}

	/**
	 * Only a value starting with "S" gives true. Any other value, such as "N", gives false; a
	 * missing parameter returns retDefault.
	 */
	public static boolean getParametroSimNao(String pValor, boolean retDefault) {
		boolean retorno = retDefault;
		String parametro = null;
		try {
			parametro = getParametro(pValor);
			
			retorno = parametro.trim().toUpperCase().startsWith("S");
		}catch(NullPointerException e) {
			
		}
		return retorno;
	}
	
	/**
	 * A missing key or unparsable text such as "12a" gives retDefault, while " 12 " gives 12
	 * because getParametro trims.
	 */
	public static int getParametro(String pValor, int retDefault) {
		int retorno = retDefault;
		try {
			retorno = Integer.parseInt(getParametro(pValor));
		}catch (Exception e) {
			retorno = retDefault;
		}
		return retorno;
	}
	
	public static long getParametro(String pValor, long retDefault) {
		long retorno = retDefault;
		try {
			retorno = Long.parseLong(getParametro(pValor));
		}catch (Exception e) {
			retorno = retDefault;
		}
		return retorno;
	}

	/**
	 * Values outside -128..127, such as "200", fail Byte.parseByte and give retDefault.
	 */
	public static byte getParametro(String pValor, byte retDefault) {
		byte retorno = retDefault;
		try {
			retorno = Byte.parseByte(getParametro(pValor));
		}catch (Exception e) {
			retorno = retDefault;
		}
		return retorno;
	}
	
}
