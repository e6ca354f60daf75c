/*
 * Builds the authorization config XML from the database for a list of store ids. The first level
 * holds the distinct jobs linked to any of those stores in NFCE_LOJA_JOBS. Each job gets one type
 * 1 and one type 2 parameter group, read from CSTNFCE_JOB_PARAMETRO. The second level holds each
 * store's data, loaded through LojaUtil, with that store's job and operation pairs attached. The
 * finished tree is serialized with TNFCeAutoriz_XML.getXML.
 */
package br.com.brivavel.nfce.autorizador.parametros.carga;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.nfce.autorizador.parametros.carga.TNFCeAutoriz_XML.TJob;
import br.com.brivavel.nfce.autorizador.parametros.carga.TNFCeAutoriz_XML.TJob.TParametros;
import br.com.brivavel.nfce.autorizador.parametros.carga.TNFCeAutoriz_XML.TLojaOperacoes;
import br.com.brivavel.nfce.autorizador.parametros.carga.TNFCeAutoriz_XML.TLojasData;
import br.com.brivavel.nfce.loja.LojaData;
import br.com.brivavel.nfce.loja.LojaUtil;
import br.com.brivavel.nfce.util.Util;

import java.util.ArrayList;

import javax.xml.bind.JAXBException;

/**
 * XML nfceCfgAutoriz
 * ------job(TJob) 
 *       ------parametros(TParametros)
 *             ------param(TParam)
 * ------lojasData(TLojasData)
 *       ------loja
 *             ------operacoes(TLojaOperacoes)
 * */
public class ParamAutoriz
{

  public static String getXmlCfgAutoriz(ArrayList<Integer> lojasAutoriz, Conexao con) throws JAXBException
  {

    String xmlRet = null;
    String sql;
    IRecordSet rstJobs;
    TNFCeAutoriz_XML autorizXml = new TNFCeAutoriz_XML();
    TJob job;
    TParametros parametros;
    TLojasData lojas;
    TLojaOperacoes lojaOper;
    LojaData lojaData;
    
    //Primeiro nivel -------------------------
    sql = "select ID_JOB from NFCE_LOJA_JOBS where ID_LOJA in("+getSqlInValue(lojasAutoriz)+") "+
          "group by "+"ID_JOB";
  
    // The group by gives one row per job even when several stores share it; if stores 1 and 2 are
    // both on job 5, job 5 appears once.
    rstJobs = con.getRecordSet(sql);
    
    while (rstJobs.next())
    {
      job = new TJob();
      job.setId(String.valueOf(rstJobs.getInt("ID_JOB")));
      
      // Every job gets exactly two groups, tipo 1 and then tipo 2, and a group with no rows is
      // still added as an empty group carrying its tipo.
      parametros = getParametros(rstJobs.getInt("ID_JOB"),(byte)1,con);
      
      job.getParametros().add(parametros);
      
      parametros = getParametros(rstJobs.getInt("ID_JOB"),(byte)2,con);
      
      job.getParametros().add(parametros);
      
      autorizXml.getJob().add(job);
      
    }
    
    // Closed before the variable is reused for the per-store queries below.
    Util.fechaRecordSet(rstJobs);
    
    //Segundo nivel -------------------------
     lojas = new TLojasData();
    
    //iterar as lojas, obter os dados de cada loja        
    for (int lj : lojasAutoriz)
    {
      lojaData = LojaUtil.carregaDadosLoja(con, lj);
      
      // A store with no loaded data gets no loja element, but any job it shares already appears in
      // the first level.
      if (lojaData == null) continue;
      
      // Every job row for this store becomes one operation that pairs the job id with the
      // operation id.
      sql = "select * from NFCE_LOJA_JOBS where "+"ID_LOJA"+"="+String.valueOf(lj);
      
      lojaOper = new TLojaOperacoes();
      
      rstJobs = con.getRecordSet(sql);
      
      
      while (rstJobs.next())
      {
        TLojaOperacoes.TOperacaoJob operacao = new TLojaOperacoes.TOperacaoJob();
        
        operacao.setIdJob(String.valueOf(rstJobs.getInt("ID_JOB")));
        // The operation id is read as a Java byte, so its text is that byte's value.
        operacao.setIdOperacao(String.valueOf(rstJobs.getByte("ID_OPERACAO")));
        
        lojaOper.getOperacoes().add(operacao);
      }
      
      Util.fechaRecordSet(rstJobs);
      
      // The operations travel inside the store's LojaData, and the store is written under
      // lojasData/loja.
      lojaData.setLojaOperacoes(lojaOper);
      
      lojas.getLoja().add(lojaData);
    }
    
    autorizXml.setLojasData(lojas);
    // Marshals the whole tree; a JAXBException propagates to the caller.
    xmlRet = TNFCeAutoriz_XML.getXML(autorizXml);
    return xmlRet;
  }
  
  /**
   * Builds one parameter group of the given type for a job. Only id, DESC_CONF and PARAMETRO come
   * from the table. The other child fields are set to empty strings rather than null, so they are
   * written as empty elements instead of being left out.
   */
  private static TParametros getParametros(int idJob, byte tipoParametro,Conexao con){
    
    String sql;
    IRecordSet rst;
    TParametros parametros = new TParametros();
    TParametros.TParam param;
    
    parametros.setTipo(String.valueOf(tipoParametro));
    
    sql = "select * from CSTNFCE_JOB_PARAMETRO where "+"ID_JOB"+
    " = "+idJob+" and "+"TIPO"+" = "+tipoParametro;
    
    
    rst = con.getRecordSet(sql);      
    
    while (rst.next())
    {
      param =new TParametros.TParam();
      param.setId(String.valueOf(rst.getInt("ID_PARAMETRO")));
      param.setDescricao("");
      param.setDescConf(rst.getString("DESC_CONF"));
      param.setTipoDado("");
      param.setTipo(String.valueOf(tipoParametro));
      param.setCategoria("");
      param.setUsaJob("");
      param.setValor(rst.getString("PARAMETRO"));
      
      parametros.getParam().add(param);
    } 
    
    Util.fechaRecordSet(rst);
    
    return parametros;    
  }
  
  /**
   * Joins ids with commas for the SQL in list. For [1, 2, 7] it builds ":,1,2,7", and removing
   * ":," leaves "1,2,7". An empty list gives "NULL", which matches no store.
   */
  private static String getSqlInValue(ArrayList<Integer> array){
    
    String retorno = ":";

    for (int value : array)
    {
     retorno += ","+value;
    }
    
    retorno=retorno.replace(":,", "");

    return retorno.equals(":") ? "NULL" : retorno;
    
  }
  
  /**
   * Manual run: uses the connection from nfceClient.conf and prints the XML for a fixed set of
   * store ids.
   */
  public static void main(String[] args)
  {
    
    Application.ArquivoConf = "nfceClient.conf";
    Application.initialize();
    
    Conexao conexao = Application.getInstance().getConexaoPrincipal();
    ArrayList<Integer> lojas = new ArrayList<Integer>();
    
    lojas.add(1);
    lojas.add(2);
    lojas.add(7);
    lojas.add(10);
    lojas.add(25);
    lojas.add(30);
    lojas.add(31);
    lojas.add(100);
    lojas.add(1001);
    lojas.add(1002);
    
    try
    {
      System.out.print(ParamAutoriz.getXmlCfgAutoriz(lojas, conexao));
    }
    catch (JAXBException e)
    {
      e.printStackTrace();
    }
    
    
  }

  
}
