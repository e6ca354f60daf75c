/*
 * Fetches the authorization parameter XML for the given stores from a web service and writes it
 * twice under a base directory, first to the temp parameter directory and then to the parameter
 * directory. Each write is checked by reading the file back and comparing it with the XML text.
 * copyParamsToJOB later copies the file from the parameter directory into the job directory, so it
 * relies on that file already being there. Every failure is recorded in the public erros holder
 * and reported as a false return.
 */
package br.com.brivavel.nfce.autorizador.parametros.carga;

import br.com.maxicode.core.Erros;
import br.com.brivavel.nfce.autorizador.modelo31.WSCentral;
import br.com.brivavel.nfce.autorizador.modeloVmix.ModeloVmix;
import br.com.brivavel.nfce.util.Util;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;

public class CargaAutoriz
{

  private WSCentral           ws;

  /**
   * Prefix joined by plain concatenation to each directory constant; with a base of /opt the
   * verified file ends up at /opt/dataisp/param/param/cfgAutoriz.xml.
   */
  private String              pathVisualNfce = "";

  public final static String  pathParamTemp  = "/dataisp/param/temp/";

  public final static String  pathParam      = "/dataisp/param/param/";

  public final static String  pathParamJob   = "/vmix/exec/nfce_job/";
  
  public final static String  xmlCfgName     = "cfgAutoriz.xml";
  
  /**
   * Error holder that the load and copy methods fill; callers inspect it after a false return.
   */
  public Erros                erros          = new Erros();

  public CargaAutoriz(String urlWs, int timeOut, String pathVisualNfce)
  {

    this.pathVisualNfce = pathVisualNfce;
    ws = new WSCentral(urlWs, timeOut);
    // The client is initialized here and again at the start of each cargaParamAutoriz call.
    ws.inicializar();
  }

  public boolean cargaParamAutoriz(String lojas) throws IOException
  {

    boolean ret = false;
    String path = "";
    HttpResponse response;
    String xmlCfg = "";
    java.io.File fileAux;

    ws.inicializar();

    response = ws.cargaParametros(lojas);

    // A web service error is copied into this holder, and false is returned before any file is
    // written.
    if (ws.erros.getErro())
    {
      this.erros.setErro(ws.erros);
      return ret;
    }

    // Turns the HTTP response into the XML text; problems are written straight into this.erros.
    xmlCfg = ModeloVmix.trataResponseWS_cargaParam(response, erros);
    if (erros.getErro())
      return ret;

    // gera arquivo no param/temp
    // grava arquivo
    path = this.pathVisualNfce + pathParamTemp;
    fileAux = new File(path);
    // Creates the whole directory chain if it is missing.
    if (!fileAux.exists())
      fileAux.mkdirs();

    Util.gerarArquivo(xmlCfg, path, xmlCfgName, true);

    // validar se o arquivo foi gerado corretamente
    if (!Util.lerFile(path + xmlCfgName).equals(xmlCfg))
    {// gerar erro
      // The temp copy is verified before the parameter directory is touched, so a failed write
      // here leaves the parameter file as it was.
      this.erros.gerarErro(-99, "Falha Carga Parâmetro");
      return ret;
    }

    // gera arquivo no /param/param
    path = this.pathVisualNfce + pathParam;
    fileAux = new File(path);
    if (!fileAux.exists())
      fileAux.mkdirs();

    Util.gerarArquivo(xmlCfg, path, xmlCfgName, true);

    // validar se o arquivo foi gerado corretamente
    if (!Util.lerFile(path + xmlCfgName).equals(xmlCfg))
    {// gerar erro
      this.erros.gerarErro(-99, "Falha Carga Parâmetro");
      return ret;
    }

    // Reached only when both written copies read back equal to the XML.
    ret = true;
    return ret;
  }

  public boolean copyParamsToJOB() throws IOException
  {

    boolean ret = false;
    String path = "";
    String xmlCfg = "";

    // carregar do cfg em /param/param - obtendo dados
    path = this.pathVisualNfce + pathParam;
    // Uses the file that cargaParamAutoriz left in the parameter directory as the source.
    xmlCfg = Util.lerFile(path + xmlCfgName);

    // gera arquivo no diretorio do job NFCE
    path = this.pathVisualNfce + pathParamJob;

    // grava arquivo
    Util.gerarArquivo(xmlCfg, path, xmlCfgName, true);

    // validar se o arquivo foi gerado corretamente
    if (!Util.lerFile(path + xmlCfgName).equals(xmlCfg))
    {// gerar erro
      // Same read-back check as in the load; a mismatch returns false.
      this.erros.gerarErro(-99, "Falha Carga Parâmetro");
      return ret;
    }
    ret = true;
    return ret;
  }
  
  /**
   * Full path of the verified config file, which is also the file that copyParamsToJOB reads.
   */
  public String getPathCfgAutoriz(){
    
    return (this.pathVisualNfce + pathParam + xmlCfgName);
  }

}
