package br.com.brivavel.nfce.loja.config;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.brivavel.nfce.autorizador.parametros.carga.TNFCeAutoriz_XML;
import br.com.brivavel.nfce.loja.LojaData;
import br.com.brivavel.nfce.loja.LojaUtil;
import br.com.brivavel.nfce.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBException;

/**
 * All state is static, so every caller in the process shares the last loaded store, store map and
 * job list.
 */
public class ConfigLoja {
	
	private static LojaData dadosLoja = null;
	private static HashMap<Integer, LojaData> lojas = null;
	private static ArrayList<Integer> lojasJOB = new ArrayList<Integer>();
	
	/**
	 * Método para retornar os dados da loja do servidor
	 * @return LojaData - Dados da Loja do servidor
	 */
	public static LojaData getDadosLoja() {
		return dadosLoja;
	}
	
	/**
	 * Método para retornar a lista de dados de lojas
	 * @return HashMap<Integer, LojaData> - Dados das lojas carregadas
	 */
	public static HashMap<Integer, LojaData> getLojas() {
		return lojas;
	}	
	/**
	 * Método para retornar a lista de lojas do job
	 * @return ArrayList<Integer> - Lojas processadas pelo job atual
	 */
	public static ArrayList<Integer> getLojasJOB() {
		return lojasJOB;
	}	
	/**
	 * Método para carregar dados da loja
	 * @param mensagem Mensagem com os dados da loja
	 */
	public static void carregaDadosLojaMensagem(String mensagem) {
		dadosLoja = new LojaData();
	}	
	/**
	 * Método para carregar dados da loja
	 * @param pathXML Caminho físico onde se encontra o arquivo XML
	 */
	public static void carregaDadosLojaXML(String pathXML) {
		dadosLoja = LojaUtil.carregaDadosLojaFromXML(pathXML, (byte)1);
	}
	/**
	 * Método para limpar dados da loja
	 */
	public static void clearDadosLoja() {
		dadosLoja = null;
		// Leaves lojasJOB as a new empty list, as it starts.
		lojasJOB.clear();
		lojasJOB = new ArrayList<Integer>();
	}	
	/**
	 * Método para carregar dados de todas as lojas
	 * @param conexao Conexão com o banco para carregar as lojas
	 */
	public static void carregaListaDadosLojas(Conexao conexao) {
		// The map is replaced before the query runs, so a reload that fails partway leaves only
		// the stores read so far.
		lojas = new HashMap<Integer, LojaData>();
		String strSql = "SELECT CODIGO FROM LOJAS";
		IRecordSet rst = null;
		LojaData lojaData = null;
        try {
            rst = conexao.getRecordSet(strSql);
            while (rst.next()) {
            	lojaData = LojaUtil.carregaDadosLoja(conexao, rst.getInt("CODIGO"));
            	// The map is keyed by getIdLoja, so a repeated id keeps the last store read. A store
            	// whose row cannot be read (null) is left out and the next ones are still read.
            	if (lojaData != null) {
            		lojas.put(lojaData.getIdLoja(), lojaData);
            	}
            }
        } catch (Exception error) {
            // falhas na carga são ignoradas; mantém as lojas já carregadas
        } finally {
            Util.fechaRecordSet(rst);
        }
	}	
	/**
	 * Método para carregar dados de todas as lojas
	 * @param arqCfgAutoriz Arquivo XML de configuração
	 * @param idJob Identificador do JOB que usou a loja
	 */
	public static void carregaListaDadosLojas(String arqCfgAutoriz, int idJob) {
		// Both collections are replaced first. On JAXBException or IOException they stay empty
		// rather than keeping the previous load.
		lojas = new HashMap<Integer, LojaData>();
		lojasJOB =  new ArrayList<Integer>();
		try {
			String xmlCfg = Util.lerXML(arqCfgAutoriz);
			TNFCeAutoriz_XML autorizXml =	TNFCeAutoriz_XML.getTNFCeAutorizObject(xmlCfg);
			List<LojaData> lojasData = autorizXml.getLojas().getLoja();
			for (LojaData lojaData : lojasData) {
            	lojas.put(lojaData.getIdLoja(), lojaData);
            	List<TNFCeAutoriz_XML.TLojaOperacoes.TOperacaoJob> opersJobs = lojaData.getLojaOperacoes().getOperacoes();
            	for (TNFCeAutoriz_XML.TLojaOperacoes.TOperacaoJob opeJob : opersJobs) {
					// getIdJob is parsed for every operation. A non-numeric id throws
					// NumberFormatException, which is not caught here and leaves both collections
					// partly filled.
					if(Integer.parseInt(opeJob.getIdJob()) == idJob){
						// A store with several operations for the same job is listed only once.
						if(!lojasJOB.contains(lojaData.getIdLoja())){
							lojasJOB.add(lojaData.getIdLoja());
						}
					}
				}
            }
		} catch (JAXBException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}		
       
    public static void main(String[] args) {
    	ConfigLoja.carregaListaDadosLojas("cfgAutoriz.xml", 1);
	}    
}
