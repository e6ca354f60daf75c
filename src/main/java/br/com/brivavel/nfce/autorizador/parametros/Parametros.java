package br.com.brivavel.nfce.autorizador.parametros;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.Erros;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.nfce.autorizador.parametros.carga.TNFCeAutoriz_XML;
import br.com.brivavel.nfce.parametros.EnmParametros;
import br.com.brivavel.nfce.util.Util;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;

/**
 * 
 * Classe estatica para acessar os paramentros que estao em:
 * 
 *  a) vmix.conf - GERAIS
 *  b) DB_CSTNFCE_AUTORIZ.xml (INTERNO NOS ARQUIVOS DE AUTORIZACAO (TABELA: CSTNFCE_JOB_PARAMETRO)
 * 
 * 
 */
public class Parametros extends HashMap<String, String>{
	
	private static final long serialVersionUID = 1L;

	public static boolean isLoadeds = false;

	/**
	 * Single static store shared by every loader, keys kept trimmed and upper-case. The file, JOB
	 * and XML loaders clear it first; the message loader merges into it.
	 */
	private static Map<String, String 	> parametros = new HashMap<String, String 	>();
	
	
	public static void loadParametros(String arqConfig) {
		
		if(arqConfig!=null){
			
			Propriedades.PATHPROPRIEDADES = arqConfig;
		}
		
		
		Propriedades objPropriedades = new Propriedades();	
		
		loadParamVmixConf(objPropriedades.getPropriedades());
		
		objPropriedades = null;
		// Set even when the file was missing and nothing was loaded.
		isLoadeds = true;
	}
	
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void loadParamVmixConf(Map pProp){
		
		parametros.clear();

		Set<String> valores = pProp.keySet();

		for(String valor : valores){

			parametros.put(valor.trim().toUpperCase(), pProp.get(valor).toString());
		}
		
	}
	
	
	
	/**
	 * Metodo que pega os paramentos da JOB
	 * @param idJOB
	 * @param conexao
	 * @throws SQLException 
	 */
	public static void loadParametrosJOB(int idJOB, Conexao conexao) throws SQLException {
		
		parametros.clear();
		
		isLoadeds = false;
		
		IRecordSet rst=null;

		String sql = "SELECT * FROM CSTNFCE_JOB_PARAMETRO WHERE ID_JOB = " + conexao.toString(idJOB) + " AND "+
					 "TIPO = "+ conexao.toString(1L);
		
		try{
		
			   rst = conexao.getRecordSet(sql);
	
			   while(rst.next()){
				
				   parametros.put(rst.getString("DESC_CONF").trim().toUpperCase(), rst.getString("PARAMETRO"));
	
			   }
   
		}finally{
			// If getRecordSet failed, rst is still null and the error from close is swallowed, so
			// the original exception propagates.
			try {
				rst.close();
			} catch (Exception e) {
			}
			rst = null;
		}
		
		// Unlike loadParametros, flags as loaded only when at least one row came back.
		if(parametros.size()>0)isLoadeds = true;
		
	}
	
	
	/**
	 * Pega os parametros de uma determinada JOB do arquivo de configuracao de autorizacao
	 * @param idJOB
	 * @param arqCfgAutoriz = "cfgAutoriz.xml"
	 * @throws IOException 
	 */
	public static void loadParametrosJOB_From_CfgAutorizXML(int idJOB, String arqCfgAutoriz) throws IOException  {

		String xmlCfg = Util.lerXML(arqCfgAutoriz);
		
		try {
			
			TNFCeAutoriz_XML autorizXml = TNFCeAutoriz_XML.getTNFCeAutorizObject(xmlCfg);
	
			List<TNFCeAutoriz_XML.TJob> list = autorizXml.getJob();
	
			for(TNFCeAutoriz_XML.TJob job : list) {
				// A non-numeric job id throws NumberFormatException out of this method. Only the
				// first job with the id is used, and only its first group of type "1"; if no job
				// matches, the map is left untouched.
				if (Integer.parseInt(job.getId())==idJOB ) {
					
					List<TNFCeAutoriz_XML.TJob.TParametros> listParametros = job.getParametros();
					
					for(TNFCeAutoriz_XML.TJob.TParametros parametros : listParametros ) {
				
						if(parametros.getTipo().equals("1")){
							loadParametrosJOB(parametros);
							break;
						}
					}
					
					return;
				}
			}
		} catch (JAXBException e) {
			throw new IOException(e);
		}
	}
	
	
	private static void loadParametrosJOB(TNFCeAutoriz_XML.TJob.TParametros tParametros){
		
		parametros.clear();
		
		isLoadeds = false;
		
		if(tParametros!=null && tParametros.getTipo().equals("1")) {
			
			List<TNFCeAutoriz_XML.TJob.TParametros.TParam> params = tParametros.getParam();
			
			for(TNFCeAutoriz_XML.TJob.TParametros.TParam param : params ) {
				parametros.put(param.getDescConf().trim().toUpperCase(), param.getValor());
			}
		}
		
		if(parametros.size()>0)isLoadeds = true;
		
	}
	
	/**
	 * Converte a string DE MSG: Exemplo: P|DANFE.VENDEUMALINHA=0|
	 *  Tambem pode ter mais linhas assim P|INVOCASI_SERVER_INTERVAL=2#INVOCASI_CLIENT_INTERVAL=3#INVOCACAO_WS_INTERVAL=2|
	 * @param msgParam
	 * @param erros
	 */
	public static void loadParametros_From_StrParam(String msgParam, Erros erros){
	
		// Example: "P|A=1#B=2|" splits into "P" and "A=1#B=2", giving A=1 and B=2; a name without
		// "=" is stored with an empty value.
		if(!msgParam.startsWith("P")){
			erros.gerarErro(-501, "Mensagem Invalida");
			return;
		}
		
		String[] msgParametros = msgParam.split("[|]");
		
		if(msgParametros.length<2){
			erros.gerarErro(-501, "Mensagem Invalida");
			return;
		}
		
		
		String [] listaParans = msgParametros[1].split("[#]");
		
		if(listaParans.length <= 0){
			erros.gerarErro(-501, "Mensagem Invalida");
			return;
		}
		
		// Para cada linha
		for(String parametro : listaParans){
		
		
			String param[] = parametro.split("[=]");
			
			
			// A numeric name is replaced by its EnmParametros description before the SEFAZ. check,
			// which is case-sensitive.
			String descPar = param[0].trim();
			
			boolean isInt = Funcoes.isInt(descPar);
			
			// Parametro informado pelo codigo numerico
			if(isInt) descPar = EnmParametros.getByIdParametro(Integer.parseInt(descPar)).getDescParametro();
			
			// Parametros com prefixo SEFAZ. sao ignorados
			if(descPar.startsWith("SEFAZ.")) continue;
			
			if(param.length < 2) parametros.put(descPar.trim().toUpperCase(), "");
			else parametros.put(descPar.trim().toUpperCase(), param[1].trim());
			
			
		}
		
		if(parametros.size()>0)isLoadeds = true;
		
	}
	
	
	public static String getParametro(String pValor) {
		// Upper-cases the key but does not trim it; a missing key throws NullPointerException,
		// which the overloads below rely on to fall back to retDefault.
		return parametros.get(pValor.toUpperCase()).trim();
	}
	
	/**
	 * Pega o valor do paramentro pValor e diz se o conteudo comeca com S
	 * Caso nulo, retorna o valor de retDefault
	 */
	public static boolean getParametroSimNao(String pValor,boolean retDefault){
		
		boolean retorno = retDefault;
		String parametro=null;

			try {
				parametro = getParametro(pValor);
				retorno = parametro.trim().toUpperCase().startsWith("S");
			} catch (NullPointerException e) { // Caso o paramentreo nao exista, retorna considerando o argumento do retDefault.
				retorno = retDefault;
			}
		
		return retorno;
	}
	
	
	/**
	 * Pega o valor no parametro, Caso exista this.getParametro(pValor) retorna o conteudo
	 *  Caso contrario, retorna o valor de retDefault
	 * @param pValor
	 * @param retDefault
	 * @return 
	 */
	public static String getParametro(String pValor, String retDefault) {
		String retorno = retDefault;	
		
		try {
			retorno = getParametro(pValor);
		} catch (Exception e) {
			retorno = retDefault;
		}
		
		return retorno;
	}
	 
	public static int getParametro(String pValor, int retDefault) {
		int retorno = retDefault;	
		
		try {
			// A missing key or an unparsable number both return retDefault.
			retorno = Integer.parseInt(getParametro(pValor));
		} catch (Exception e) {
			retorno = retDefault;
		}
		
		return retorno;
	}

	public static long getParametro(String pValor, long retDefault) {
		long retorno = retDefault;	
		
		try {
			retorno = Long.parseLong(getParametro(pValor));
		} catch (Exception e) {
			retorno = retDefault;
		}
		
		return retorno;
	}
	
	
	public static byte getParametro(String pValor, byte retDefault) {
		byte retorno = retDefault;	
		
		try {
			// Values outside -128..127 fail to parse and fall back to retDefault.
			retorno = Byte.parseByte(getParametro(pValor));
		} catch (Exception e) {
			retorno = retDefault;
		}
		
		return retorno;
	}
	
	
	
	public static void main(String[] args) {
		try {
			Parametros.loadParametros_From_StrParam("P|DANFE.VENDEUMALINHA=0|", null);
			Parametros.loadParametrosJOB_From_CfgAutorizXML(1, "cfgAutoriz.xml");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
