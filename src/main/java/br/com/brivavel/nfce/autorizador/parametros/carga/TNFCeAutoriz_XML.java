/*
 * JAXB-mapped model of the nfceCfgAutoriz document. It holds a list of jobs, each with parameter
 * groups of single parameters, and a lojasData block of LojaData entries that each carry job and
 * operation pairs. getXML wraps a tree in the root element and marshals it to a string, using a
 * context and marshaller created on first use and shared by all callers. getTNFCeAutorizObject
 * parses such a string back into the model. The list getters create their lists on first access,
 * so callers add items through those getters.
 */
package br.com.brivavel.nfce.autorizador.parametros.carga;

import br.com.brivavel.nfce.loja.LojaData;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXB;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

public class TNFCeAutoriz_XML
{

  /**
   * Shared between calls and created lazily by inicializarJAXB. A JAXB Marshaller is not
   * thread-safe, which is why getXML is synchronized.
   */
  private static JAXBContext             context              = null;
  private static Marshaller              marshaller           = null;
  /**
   * Root element name, in the empty namespace, used by the wrapper factory below.
   */
  private static final QName             _NFCeAutoriz_QNAME   = new QName("", "nfceCfgAutoriz");
 


  
  @XmlElementDecl(namespace = "", name = "nfceCfgAutoriz")
  public static JAXBElement<TNFCeAutoriz_XML> createNFCeAutorizXML(TNFCeAutoriz_XML value)
  {

    return new JAXBElement<TNFCeAutoriz_XML>(_NFCeAutoriz_QNAME, TNFCeAutoriz_XML.class, null,
        value);
  }

  /**
   * Each job is written as its own repeated job element.
   */
  @XmlElement(name = "job", required = true)
  protected List<TJob>                   job;
  
  @XmlElement(name = "lojasData", required = true)
  protected TLojasData lojasData;



  /**
   * Never returns null; items added to the returned list are the ones that get marshalled.
   */
  public List<TJob> getJob()
  {

    if (this.job == null)
      this.job = new ArrayList<TJob>();
    return this.job;
  }
  
  /**
   * Null until setLojasData is called.
   */
  public TLojasData getLojas()
  {
    return this.lojasData;
  }
  
  public void setLojasData(TLojasData lojasData){
    this.lojasData = lojasData;
  }

  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "TJob")
  public static class TJob
  {

    /**
     * Written as an attribute, for example <job id="1">.
     */
    @XmlAttribute(required = true)
    protected String            id;
    @XmlElement(name = "parametros", required = true)
    protected List<TParametros> parametros;



    public String getId()
    {

      return id;
    }

    public void setId(String id)
    {

      this.id = id;
    }



    /**
     * Created on first access, like the job list.
     */
    public List<TParametros> getParametros()
    {

      if (this.parametros == null)
        this.parametros = new ArrayList<TParametros>();
      return this.parametros;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "TParametros")
    public static class TParametros
    {

      /**
       * Group type attribute; ParamAutoriz fills it with 1 or 2.
       */
      @XmlAttribute(required = true)
      protected String     tipo;
      @XmlElement(name = "param", required = true)
      protected List<TParam> param;



      public String getTipo()
      {

        return tipo;
      }

      public void setTipo(String tipo)
      {

        this.tipo = tipo;
      }

      public List<TParam> getParam()
      {

        if (this.param == null)
          this.param = new ArrayList<TParam>();
        return this.param;
      }

      @XmlAccessorType(XmlAccessType.FIELD)
      @XmlType(name = "TParam")
      public static class TParam
      {

        /**
         * The id becomes an attribute, while the remaining fields become child elements named
         * after the fields. A null field is left out of the output, and an empty string gives an
         * empty element.
         */
        @XmlAttribute(required = true)
        protected String id;
        @XmlElement(required = true)
        protected String descricao;
        @XmlElement(required = true)
        protected String descConf;
        @XmlElement(required = true)
        protected String tipoDado;
        @XmlElement(required = true)
        protected String tipo;
        @XmlElement(required = true)
        protected String categoria;
        @XmlElement(required = true)
        protected String usaJob;
        @XmlElement(required = true)
        protected String valor;


        
        public  String getCategoria()
        {
        
          return this.categoria;
        }

      
        
        public void setCategoria(String categoria)
        {
        
          this.categoria = categoria;
        }

        public String getDescConf()
        {

          return descConf;
        }

        public void setDescConf(String descConf)
        {

          this.descConf = descConf;
        }

        public String getId()
        {

          return id;
        }

        public void setId(String id)
        {

          this.id = id;
        }


        public String getDescricao()
        {

          return descricao;
        }

        public void setDescricao(String descricao)
        {

          this.descricao = descricao;
        }


        public String getTipo()
        {

          return this.tipo;
        }

        public void setTipo(String tipo)
        {

          this.tipo = tipo;
        }
        

        public String getTipoDado()
        {

          return tipoDado;
        }

        public void setTipoDado(String tipoDado)
        {

          this.tipoDado = tipoDado;
        }
        

        public String getUsaJob()
        {

          return usaJob;
        }

        public void setUsaJob(String usaJob)
        {

          this.usaJob = usaJob;
        }

        public String getValor()
        {

          return valor;
        }

        public void setValor(String valor)
        {

          this.valor = valor;
        }


      }
    }
  }
  
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "TLojasData")
  public static class TLojasData
  {
    /**
     * Each entry becomes a loja element, and how its fields map is defined by LojaData itself.
     */
    @XmlElement(name = "loja", required = true)
    protected List<LojaData>     loja;
    
    
    public List<LojaData> getLoja()
    {
      if (loja == null)
        loja = new ArrayList<LojaData>();
      return loja;
    }
  }
  
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "TLojaOperacoes")
  public static class TLojaOperacoes
  {
    /**
     * Starts as null and is created by getOperacoes; each operation is written as an operacoes
     * element.
     */
    @XmlElement(name = "operacoes", required = true)
    protected List<TOperacaoJob> operacoes = null;
    
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "TOperacaoJob")
    public static class TOperacaoJob
    {      
      /**
       * The operation id is an attribute and the job id is a child element, for example <operacoes
       * idOperacao="2"><idJob>5</idJob></operacoes>.
       */
      @XmlAttribute(required = true)
      protected String     idOperacao;
      
      @XmlElement(required = true)
      protected String     idJob;
      
      public String getIdOperacao()
      {

        return idOperacao;
      }

      public void setIdOperacao(String idOperacao)
      {

        this.idOperacao = idOperacao;
      }
      
      public String getIdJob()
      {

        return idJob;
      }

      public void setIdJob(String idJob)
      {

        this.idJob = idJob;
      }
      
      
    }
    
    public List<TOperacaoJob> getOperacoes()
    {

      if (this.operacoes == null)
        this.operacoes = new ArrayList<TOperacaoJob>();
      return this.operacoes;
    }
  }


  /**
   * Synchronized because every caller shares one marshaller, and the lazy initialization also runs
   * under this class lock.
   */
  public synchronized static String getXML(TNFCeAutoriz_XML value) throws JAXBException
  {

    String retorno = "";

    inicializarJAXB();

    JAXBElement<TNFCeAutoriz_XML> element = TNFCeAutoriz_XML.createNFCeAutorizXML(value);

    StringWriter sw = new StringWriter();

    // No marshaller properties are set, so the output uses JAXB defaults and is not indented.
    marshaller.marshal(element, sw);
    retorno = sw.toString();

    return retorno;
  }

  /**
   * Uses the JAXB convenience call instead of the shared context, and a parse failure surfaces as
   * the runtime DataBindingException that this call throws.
   */
  public static TNFCeAutoriz_XML getTNFCeAutorizObject(String xml) throws JAXBException
  {

    TNFCeAutoriz_XML nfceCfgAutoriz = JAXB.unmarshal(new StringReader(xml),
        TNFCeAutoriz_XML.class);

    return nfceCfgAutoriz;
  }

  /**
   * Only called from getXML. The context must exist first because the marshaller is created from
   * it.
   */
  private static void inicializarJAXB() throws JAXBException
  {

    if (context == null)
    {
      context = JAXBContext.newInstance(TNFCeAutoriz_XML.class);
    }

    if (marshaller == null)
    {
      marshaller = context.createMarshaller();
    }

  }

  /**
   * Manual run: builds a sample tree with one job, one type 1 group holding two parameters and one
   * store, then prints the XML.
   */
  public static void main(String[] args) throws JAXBException
  {

    TNFCeAutoriz_XML autorizXml = new TNFCeAutoriz_XML();

    TJob job = new TJob();
    job.setId("1");

    TJob.TParametros parametros = new TJob.TParametros();
    parametros.setTipo("1");

    TJob.TParametros.TParam param = new TJob.TParametros.TParam();
    param.setId("7001");
    param.setDescricao("Porta de Inicialização do Client NFCe vmix");
    param.setDescConf("NFCECLIENT.PORTA");
    param.setTipoDado("1");
    param.setTipo("1");
    param.setCategoria("1");
    param.setUsaJob("1");
    param.setValor("1568");

    parametros.getParam().add(param);

    param = new TJob.TParametros.TParam();
    param.setId("7004");
    param.setDescricao("Modelo Autorizador");
    param.setDescConf("GERAL.MODELOAUTORIZADOR");
    param.setTipoDado("1");
    param.setTipo("1");
    param.setCategoria("1");
    param.setUsaJob("1");
    param.setValor("31");

    parametros.getParam().add(param);

    job.getParametros().add(parametros);

    autorizXml.getJob().add(job);
    
    
    TLojasData lojas = new TLojasData();
    LojaData loja;
    
    loja = new LojaData();
    loja.setIdLoja(1);
    loja.setRazaoSocial("Teste LTDA");
    loja.setBairro("Centro");
    loja.setCep("06317341");
    loja.setCnae("0000000");
    loja.setCnpj(99999999999999l);
    loja.setCodMun(130000);
    loja.setCodUf(13);
    loja.setComplemento("");
    loja.setCrt("3");
    loja.setDdd("92");
    loja.setDescricao("Loja Teste");
    loja.setEndereco("Av. Teste");
    loja.setInscEstadual("0112223453");
    loja.setInscMunicipal("0");
    loja.setNumero("575");
    loja.setTelefone("921141845770");
    loja.setTimeZone("-04:00");
    loja.setUf("AM");
    
    lojas.getLoja().add(loja);
    
    autorizXml.setLojasData(lojas);

    String xml = TNFCeAutoriz_XML.getXML(autorizXml);

    System.out.println(xml);

  }

}
