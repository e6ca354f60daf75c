/*
 * Holds the data of one product item (codes, quantities, unit and total values, discounts and
 * surcharges, tax codes and rates, rounding indicator) and fills it from a positional array of
 * text fields. setMensagem, the ICupom entry point, maps fixed indices of that array onto the
 * fields, converting numeric text and cleaning the two descriptions. The setters let callers fill
 * or override fields directly, and the getters expose them. setMensagem replaces every field it
 * reads unconditionally; cancelado, cfop and cest change only on integer text, the two
 * tipoAliquota chars only on non-empty text, and codVendedor and seqEmbalagem are never touched by
 * it.
 */
package br.com.brivavel.cupom;

import br.com.maxicode.util.Funcoes;
import br.com.brivavel.nfce.util.Util;

public class CupomProdutoData implements ICupom{
    private short numItem;
    private String codigo;
    private String codigoEan;
    /**
     * Filled by setMensagem from index 3, the same text as codigoEan, so both match unless a
     * setter changes one.
     */
    private String codEanUnidadeTrib;   
    private double qtde;
    private double valorUnitario;
    private double valorBruto;
    private double valorDesconto;
    private double valorAcrescimo;

    private int codVendedor;
    private short seqEmbalagem;
    private String nroSerie;
    private boolean kit;

    /**
     * Stays 0 unless setMensagem finds integer text at index 13 or setCancelado is called.
     */
    private short cancelado=0;

    private String descricao;
    private String codNcm;
    private String exTipi;
    private String unidade; 
    private String unidadeTrib; 
    private double qtdeTrib; 
    private double valorTotFrete;
    private double valorTotSeguro; 

    private byte origemMercadoria; 
    private short sitTribIcms; 
    private double aliqImpIcms; 

    private short sitTribIssqn; 
    private double aliqIssqn; 
    private int codIBGEMunicIssqn;
    private short codListaServicos;

    private short sitTribPis; 
    private double aliqPiss; 

    private short sitTribCofins; 
    private double aliqCofins; 

    private char tipoAliquotaIcms; 
    private char tipoAliquotaPIS; 

    private double valorTotIcms; 

    private double valorAcrescimoRateado;
    private double valorDescontoRateado;

    private int  pesoVar = 0;
    private double valorAproxImposto;
    private String descriReduzi = "";

    /**
     * The default "A" survives only on objects never filled by setMensagem, which always replaces
     * it with the trimmed, upper-cased text at index 41.
     */
    private String indRegrArredondamento = "A"; 
    /**
     * cfop and cest stay 0 when their text is not integer per Funcoes.isInt, and cest also when
     * the array has 43 or fewer elements.
     */
    private int  cfop = 0;
    private int  cest = 0; 

    /**
     * Needs an array of at least 43 elements (indices 0 to 42), or an
     * ArrayIndexOutOfBoundsException is thrown; indices 0, 9 and 10 are not read. A numeric field
     * that does not parse throws NumberFormatException, leaving fields assigned before it already
     * changed. Short.valueOf, Byte.valueOf and Integer.valueOf reject surrounding spaces while
     * Double.valueOf ignores them: " 3" at index 1 fails, but " 3.5" at index 4 parses.
     */
    @Override
    public void setMensagem(String[] campos) {  
        this.numItem =Short.valueOf(campos[1]);
        this.codigo = campos[2].trim();
        this.codigoEan = campos[3].trim();
        this.qtde = Double.valueOf(campos[4]);
        this.valorUnitario = Double.valueOf(campos[5]);
        this.valorBruto = Double.valueOf(campos[6]);
        this.valorAcrescimo = Double.valueOf(campos[7]);
        this.valorDesconto = Double.valueOf(campos[8]); 
        
        this.nroSerie = campos[11].trim();
        // True only when index 12, trimmed and upper-cased, equals "Y": "y " and "Y" give true,
        // "YES" and "" give false.
        this.kit=  campos[12].trim().toUpperCase().equals("Y");  
  
        // Parsed only when Funcoes.isInt accepts the trimmed text; otherwise cancelado keeps its
        // current value, 0 on a fresh object.
        if  (Funcoes.isInt(campos[13].trim()))  
          cancelado = Short.parseShort(campos[13].trim());  
        
        // Accents are removed first, then the text is trimmed, special characters are removed and
        // it is trimmed again; index 40 for descriReduzi is trimmed before accent removal instead.
        this.descricao = Util.removeSpecialChars(Util.removeAcentos(campos[14]).trim()).trim();
        
        this.codNcm = campos[15].trim();
        this.exTipi = campos[16].trim();
        this.unidade = campos[17].trim();
        // The tax-unit EAN reuses index 3 rather than a field of its own.
        this.codEanUnidadeTrib = campos[3].trim();
        this.unidadeTrib = campos[18].trim();

        this.qtdeTrib = Double.valueOf(campos[19]);
        this.valorTotFrete = Double.valueOf(campos[20]);
        this.valorTotSeguro = Double.valueOf(campos[21]);

        // Byte.valueOf accepts only -128 to 127, so "0" parses but "200" throws.
        this.origemMercadoria = Byte.valueOf(campos[22]);
        this.sitTribIcms = Short.valueOf(campos[23]);
        this.aliqImpIcms = Double.valueOf(campos[24]);
        sitTribIssqn = Short.valueOf(campos[25]);
        this.aliqIssqn = Double.valueOf(campos[26]);
        this.codIBGEMunicIssqn = Integer.valueOf(campos[27]);
        this.codListaServicos = Short.valueOf(campos[28]);
        this.sitTribPis = Short.valueOf(campos[29]);
        this.aliqPiss  = Double.valueOf(campos[30]);

        this.sitTribCofins =  Short.valueOf(campos[31]);
        this.aliqCofins  = Double.valueOf(campos[32]);

        // Only the first character is kept, so "T1" gives 'T'; an empty field leaves the previous
        // value.
        if (campos[33].length()>0)
            this.tipoAliquotaIcms  = campos[33].charAt(0);

        if (campos[34].length()>0)
            this.tipoAliquotaPIS = campos[34].charAt(0);

        this.valorTotIcms = Double.valueOf(campos[35]);

        this.valorAcrescimoRateado = Double.valueOf(campos[36]);
        this.valorDescontoRateado = Double.valueOf(campos[37]);
        // Read as a plain integer, so text such as "1.0" throws NumberFormatException.
        this.pesoVar = Integer.valueOf(campos[38]);

        this.valorAproxImposto = Double.valueOf(campos[39]);

        this.descriReduzi = Util.removeSpecialChars(Util.removeAcentos(campos[40].trim())).trim();
        // An empty field gives "", not the default "A".
        this.indRegrArredondamento = campos[41].trim().toUpperCase();

        // Upper-casing leaves digit text unchanged; bad or empty text leaves cfop at its current
        // value.
        if  (Funcoes.isInt(campos[42].trim().toUpperCase()))
           this.cfop = Integer.parseInt(campos[42].trim().toUpperCase());  

        // Index 43 is optional: with 43 or fewer elements, or non-integer text, cest is left
        // unchanged.
        if  (campos.length>43)  
          if  (Funcoes.isInt(campos[43].trim()))
            this.cest= Integer.parseInt(campos[43].trim());  
        }

    public void setNumItem(short aNumItem) {
        this.numItem = aNumItem;
    }

    public void setCodigo(String aCodigo) {
        this.codigo = aCodigo;
    }

    public void setCodigoEan(String aCodigoEan) {
        this.codigoEan = aCodigoEan;
    }

    public void setDescricao(String aDescricao) {
        this.descricao = aDescricao;
    }

    public void setCodNcm(String aCodNcm) {
        this.codNcm = aCodNcm;
    }

    public void setExTipi(String aExTipi) {
        this.exTipi = aExTipi;
    }

    public void setUnidade(String aUnidade) {
        this.unidade = aUnidade;
    }

    public void setQtde(double aQtde) {
        this.qtde = aQtde;
    }

    public void setValorUnitario(double aValorUnitario) {
        this.valorUnitario = aValorUnitario;
    }

    public void setValorBruto(double aValorBruto) {
        this.valorBruto = aValorBruto;
    }

    public void setCodEanUnidadeTrib(String aCodEanUnidadeTrib) {
        this.codEanUnidadeTrib = aCodEanUnidadeTrib;
    }

    public void setUnidadeTrib(String aUnidadeTrib) {
        this.unidadeTrib = aUnidadeTrib;
    }

    public void setQtdeTrib(double aQtdeTrib) {
        this.qtdeTrib = aQtdeTrib;
    }

    public void setValorTotFrete(double aValorTotFrete) {
        this.valorTotFrete = aValorTotFrete;
    }

    public void setValorTotSeguro(double aValorTotSeguro) {
        this.valorTotSeguro = aValorTotSeguro;
    }

    public void setValorDesconto(double aValorDesconto) {
        this.valorDesconto = aValorDesconto;
    }

    public void setValorDescontoRateado(double aValorDescontoRateado) {
        this.valorDescontoRateado = aValorDescontoRateado;
    }

    public void setValorAcrescimo(double aValorAcrescimo) {
        this.valorAcrescimo = aValorAcrescimo;
    }

    public void setValorAcrescimoRateado(double aValorAcrescimoRateado) {
        this.valorAcrescimoRateado = aValorAcrescimoRateado;
    }

    public void setOrigemMercadoria(byte aOrigemMercadoria) {
        this.origemMercadoria = aOrigemMercadoria;
    }

    public void setSitTribIcms(short aSitTribIcms) {
        this.sitTribIcms = aSitTribIcms;
    }

    public void setAliqImpIcms(double aAliqImpIcms) {
        this.aliqImpIcms = aAliqImpIcms;
    }

    public void setSitTribIssqn(short aSitTribIssqn) {
        this.sitTribIssqn = aSitTribIssqn;
    }

    public void setAliqIssqn(double aAliqIssqn) {
        this.aliqIssqn = aAliqIssqn;
    }

    public void setCodIBGEMunicIssqn(int aCodIBGEMunicIssqn) {
        this.codIBGEMunicIssqn = aCodIBGEMunicIssqn;
    }

    public void setCodListaServicos(short aCodListaServicos) {
        this.codListaServicos = aCodListaServicos;
    }

    public void setSitTribPis(short aSitTribPis) {
        this.sitTribPis = aSitTribPis;
    }

    public void setAliqPiss(double aAliqPiss) {
        this.aliqPiss = aAliqPiss;
    }

    public void setSitTribCofins(short aSitTribCofins) {
        this.sitTribCofins = aSitTribCofins;
    }

    public void setAliqCofins(double aAliqCofins) {
        this.aliqCofins = aAliqCofins;
    }

    public void setTipoAliquotaIcms(char aTipoAliquotaIcms) {
        this.tipoAliquotaIcms = aTipoAliquotaIcms;
    }

    public void setTipoAliquotaPIS(char aTipoAliquotaPIS) {
        this.tipoAliquotaPIS = aTipoAliquotaPIS;
    }

    public void setValorTotIcms(double aValorTotIcms) {
        this.valorTotIcms = aValorTotIcms;
    }

    public short getNumItem() {
        return numItem;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getCodigoEan() {
        return codigoEan;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getCodNcm() {
        return codNcm;
    }

    public String getExTipi() {
        return exTipi;
    }

    public String getUnidade() {
        return unidade;
    }

    public double getQtde() {
        return qtde;
    }

    public double getValorUnitario() {
        return valorUnitario;
    }

    public double getValorBruto() {
        return valorBruto;
    }

    public String getCodEanUnidadeTrib() {
        return codEanUnidadeTrib;
    }

    public String getUnidadeTrib() {
        return unidadeTrib;
    }

    public double getQtdeTrib() {
        return qtdeTrib;
    }

    public double getValorTotFrete() {
        return valorTotFrete;
    }

    public double getValorTotSeguro() {
        return valorTotSeguro;
    }

    public double getValorDesconto() {
        return valorDesconto;
    }

    public double getValorAcrescimo() {
        return valorAcrescimo;
    }

    public byte getOrigemMercadoria() {
        return origemMercadoria;
    }

    public short getSitTribIcms() {
        return sitTribIcms;
    }

    public double getAliqImpIcms() {
        return aliqImpIcms;
    }

    public double getAliqIssqn() {
        return aliqIssqn;
    }

    public int getCodIBGEMunicIssqn() {
        return codIBGEMunicIssqn;
    }

    public short getCodListaServicos() {
        return codListaServicos;
    }

    public short getSitTribIssqn() {
        return sitTribIssqn;
    }

    public short getSitTribPis() {
        return sitTribPis;
    }

    public double getAliqPiss() {
        return aliqPiss;
    }

    public short getSitTribCofins() {
        return sitTribCofins;
    }

    public double getAliqCofins() {
        return aliqCofins;
    }

    public char getTipoAliquotaIcms() {
        return tipoAliquotaIcms;
    }

    public char getTipoAliquotaPIS() {
        return tipoAliquotaPIS;
    }

    public double getValorTotIcms() {
        return valorTotIcms;
    }

    public double getValorAcrescimoRateado() {
        return valorAcrescimoRateado;
    }

    public double getValorDescontoRateado() {
        return valorDescontoRateado;
    }

    public void setKit(boolean kit) {
        this.kit = kit;
    }

    public boolean isKit() {
        return kit;
    }

    public void setPesoVar(int pesoVar) {
        this.pesoVar = pesoVar;
    }

    public int getPesoVar() {
        return pesoVar;
    }

    public void setValorAproxImposto(double valorAproxImposto) {
        this.valorAproxImposto = valorAproxImposto;
    }

    public double getValorAproxImposto() {
        return valorAproxImposto;
    }

    /**
     * Only setMensagem assigns this field; there is no setter, so it is "" until then.
     */
    public String getDescriReduzi() {
        return descriReduzi;
    }

    /**
     * Like descriReduzi, only setMensagem changes this value.
     */
    public String getIndRegrArredondamento() {
        return indRegrArredondamento;
    }

    /**
     * Only setMensagem assigns cfop; 0 when no integer was found at index 42.
     */
    public int getCfop() {
        return cfop;
    }

    /**
     * setMensagem does not read the seller code, so this setter is its only source.
     */
    public void setCodVendedor(int codVendedor) {
        this.codVendedor = codVendedor;
    }

    public int getCodVendedor() {
        return codVendedor;
    }

    /**
     * Like codVendedor, seqEmbalagem is set only through this setter.
     */
    public void setSeqEmbalagem(short seqEmbalagem) {
        this.seqEmbalagem = seqEmbalagem;
    }

    public short getSeqEmbalagem() {
        return seqEmbalagem;
    }

    public void setNroSerie(String nroSerie) {
        this.nroSerie = nroSerie;
    }

    public String getNroSerie() {
        return nroSerie;
    }

    public void setCancelado(short cancelado) {
        this.cancelado = cancelado;
    }

    public short getCancelado() {
        return cancelado;
    }

    public void setCest(int cest) {
        this.cest = cest;
    }

    /**
     * 0 unless setCest was called or setMensagem found integer text at index 43.
     */
    public int getCest() {
        return cest;
    }
}
