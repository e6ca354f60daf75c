/*
 * Holds one sale item's identity, price, quantity and tax fields, filled through setters, and
 * turns them into a single "P" record in toString. The record's fields are joined by SEPARADOR_MSG
 * and closed with FINAL_MSG, both inherited from Servico. Before building the record, toString may
 * derive a tax value from the net item total when the item is coded "00" with a positive rate and
 * no value set. Amounts go through Funcoes.format, and any comma in the result is replaced with a
 * dot. main prints the record built from a fresh instance.
 */
package br.com.brivavel.nfce.montanfce;

import br.com.maxicode.util.Funcoes;
import br.com.brivavel.nfce.util.Util;

/**
 * Every field starts at zero, an empty string or a fixed code, so a record can be built before any
 * setter runs.
 */
public class ServicoP extends Servico{

    /**
     * valorAcrescimoItem and valorDescontoItem are added to and subtracted from precoTotal when
     * toString derives the tax.
     */
    private double valorAcrescimoItem = 0D;
    private double valorDescontoItem = 0D;
    private double aliquotaTribISSQN = 0D;
    private double valorTotalSeguro = 0D;
    private double valorTotalFrete = 0D;

    /**
     * Like the item-level pair, these enter the net total in toString: acrescimoTotal is added and
     * descontoTotal is subtracted.
     */
    private double acrescimoTotal = 0D;
    private double descontoTotal = 0D;
    /**
     * If this is zero or negative while situacaoTributaria is "00" and percImposto is positive,
     * toString writes a recalculated value instead and leaves this field unchanged.
     */
    private double valorImposto = 0D;
    /**
     * A percentage, divided by 100 in toString, so 18 means 18 percent.
     */
    private double percImposto = 0D;
    private double quantidade = 0D;
    private double precoVenda = 0D;
    private double precoTotal = 0D;
    private double percCofins = 0D;
    private double percPis = 0D;

    private int codigoMunicipio = 0;
    /**
     * The short, int and byte fields are appended as plain decimal text, with no padding.
     */
    private short sequencialItem = 0;
    private short codigoSerivco = 0;
    private short origemProduto = 0;
    private short sequencia = 0;
    private short cstCofins = 0;
    private short cstPis = 0;
    private short pesoVar = 0;
    private short kit = 0;

    /**
     * Written zero-padded to 14 digits through the pattern "00000000000000".
     */
    private long codigoAutomacao = 0L;
    private long codigoVendedor = 0L;
    /**
     * In the record, codigoInterno is followed directly by digitoInterno with no separator, so
     * 1234 and 5 become "12345".
     */
    private long codigoInterno = 0L;

    private byte digitoInterno = 0;
    private byte cancelar = 0;

    /**
     * Written zero-padded to eight digits, so 1234 becomes "00001234".
     */
    private int ncm = 0;

    /**
     * Because the default is "00", a new item takes the tax recalculation path as soon as
     * percImposto is set to a positive value.
     */
    private String situacaoTributaria = "00";
    private String situacaoTribISSQN = "0";
    private String descricaoReduzida = "";
    private String tAliquotaICMS = "T";
    private String itemEmbalagem = "";
    private String tAliquotaPIS = "";
    private String regraCalculo = "A";
    private String numeroSerie = "";
    /**
     * toString calls trim on descricao, itemEmbalagem and descricaoReduzida, so setting any of
     * them to null makes toString throw NullPointerException.
     */
    private String descricao = "";

    public double getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(double quantidade) {
        this.quantidade = quantidade;
    }

    public double getPrecoVenda() {
        return precoVenda;
    }

    public void setPrecoVenda(double precoVenda) {
        this.precoVenda = precoVenda;
    }

    public double getPrecoTotal() {
        return precoTotal;
    }

    public void setPrecoTotal(double precoTotal) {
        this.precoTotal = precoTotal;
    }

    public double getValorAcrescimoItem() {
        return valorAcrescimoItem;
    }

    public void setValorAcrescimoItem(double valorAcrescimoItem) {
        this.valorAcrescimoItem = valorAcrescimoItem;
    }

    public double getValorDescontoItem() {
        return valorDescontoItem;
    }

    public void setValorDescontoItem(double valorDescontoItem) {
        this.valorDescontoItem = valorDescontoItem;
    }

    public double getValorTotalFrete() {
        return valorTotalFrete;
    }

    public void setValorTotalFrete(double valorTotalFrete) {
        this.valorTotalFrete = valorTotalFrete;
    }

    public double getValorTotalSeguro() {
        return valorTotalSeguro;
    }

    public void setValorTotalSeguro(double valorTotalSeguro) {
        this.valorTotalSeguro = valorTotalSeguro;
    }

    public double getPercImposto() {
        return percImposto;
    }

    public void setPercImposto(double percImposto) {
        this.percImposto = percImposto;
    }

    public String getSituacaoTribISSQN() {
        return situacaoTribISSQN;
    }

    public void setSituacaoTribISSQN(String situacaoTribISSQN) {
        this.situacaoTribISSQN = situacaoTribISSQN;
    }

    public double getAliquotaTribISSQN() {
        return aliquotaTribISSQN;
    }

    public void setAliquotaTribISSQN(double aliquotaTribISSQN) {
        this.aliquotaTribISSQN = aliquotaTribISSQN;
    }

    public double getPercPis() {
        return percPis;
    }

    public void setPercPis(double percPis) {
        this.percPis = percPis;
    }

    public double getPercCofins() {
        return percCofins;
    }

    public void setPercCofins(double percCofins) {
        this.percCofins = percCofins;
    }

    public double getValorImposto() {
        return valorImposto;
    }

    public void setValorImposto(double valorImposto) {
        this.valorImposto = valorImposto;
    }

    public double getAcrescimoTotal() {
        return acrescimoTotal;
    }

    public void setAcrescimoTotal(double acrescimoTotal) {
        this.acrescimoTotal = acrescimoTotal;
    }

    public double getDescontoTotal() {
        return descontoTotal;
    }

    public void setDescontoTotal(double descontoTotal) {
        this.descontoTotal = descontoTotal;
    }

    public short getSequencialItem() {
        return sequencialItem;
    }

    public void setSequencialItem(short sequencialItem) {
        this.sequencialItem = sequencialItem;
    }

    public short getSequencia() {
        return sequencia;
    }

    public void setSequencia(short sequencia) {
        this.sequencia = sequencia;
    }

    public String getNumeroSerie() {
        return numeroSerie;
    }

    public void setNumeroSerie(String numeroSerie) {
        this.numeroSerie = numeroSerie;
    }

    public short getKit() {
        return kit;
    }

    public void setKit(short kit) {
        this.kit = kit;
    }

    public int getCodigoMunicipio() {
        return codigoMunicipio;
    }

    public void setCodigoMunicipio(int codigoMunicipio) {
        this.codigoMunicipio = codigoMunicipio;
    }

    public short getCodigoSerivco() {
        return codigoSerivco;
    }

    public void setCodigoSerivco(short codigoSerivco) {
        this.codigoSerivco = codigoSerivco;
    }

    public short getCstPis() {
        return cstPis;
    }

    public void setCstPis(short cstPis) {
        this.cstPis = cstPis;
    }

    public short getCstCofins() {
        return cstCofins;
    }

    public void setCstCofins(short cstCofins) {
        this.cstCofins = cstCofins;
    }

    public short getPesoVar() {
        return pesoVar;
    }

    public void setPesoVar(short pesoVar) {
        this.pesoVar = pesoVar;
    }

    public short getOrigemProduto() {
        return origemProduto;
    }

    public void setOrigemProduto(short origemProduto) {
        this.origemProduto = origemProduto;
    }

    public long getCodigoInterno() {
        return codigoInterno;
    }

    public void setCodigoInterno(long codigoInterno) {
        this.codigoInterno = codigoInterno;
    }

    public long getCodigoAutomacao() {
        return codigoAutomacao;
    }

    public void setCodigoAutomacao(long codigoAutomacao) {
        this.codigoAutomacao = codigoAutomacao;
    }

    public long getCodigoVendedor() {
        return codigoVendedor;
    }

    public void setCodigoVendedor(long codigoVendedor) {
        this.codigoVendedor = codigoVendedor;
    }

    public byte getDigitoInterno() {
        return digitoInterno;
    }

    public void setDigitoInterno(byte digitoInterno) {
        this.digitoInterno = digitoInterno;
    }

    public byte getCancelar() {
        return cancelar;
    }

    public void setCancelar(byte cancelar) {
        this.cancelar = cancelar;
    }

    public int getNcm() {
        return ncm;
    }

    public void setNcm(int ncm) {
        this.ncm = ncm;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getItemEmbalagem() {
        return itemEmbalagem;
    }

    public void setItemEmbalagem(String itemEmbalagem) {
        this.itemEmbalagem = itemEmbalagem;
    }

    public String getSituacaoTributaria() {
        return situacaoTributaria;
    }

    /**
     * Stores the code exactly as given, while setTributacao maps a letter code to one of the
     * numeric codes.
     */
    public void setSituacaoTributaria(String situacaoTributaria) {
        this.situacaoTributaria = situacaoTributaria;
    }

    /**
     * Checks for T, I, F and N in that order using contains, so the first match wins: "F" gives
     * "60", and "TI" gives "00". A string containing none of the letters leaves the previous code
     * in place, and null throws NullPointerException.
     */
    public void setTributacao(String situacaoTributaria){
        if(situacaoTributaria.contains("T")){
            this.situacaoTributaria = "00";
            return;
        }else
        if(situacaoTributaria.contains("I")){
            this.situacaoTributaria = "40";
            return;
        }else
        if(situacaoTributaria.contains("F")){
            this.situacaoTributaria = "60";
            return;
        }else
        if(situacaoTributaria.contains("N")){
            this.situacaoTributaria = "41";
            return;
        }
    }

    public String gettAliquotaICMS() {
        return tAliquotaICMS;
    }

    public void settAliquotaICMS(String tAliquotaICMS) {
        this.tAliquotaICMS = tAliquotaICMS;
    }

    public String gettAliquotaPIS() {
        return tAliquotaPIS;
    }

    public void settAliquotaPIS(String tAliquotaPIS) {
        this.tAliquotaPIS = tAliquotaPIS;
    }

    public String getDescricaoReduzida() {
        return descricaoReduzida;
    }

    public void setDescricaoReduzida(String descricaoReduzida) {
        this.descricaoReduzida = descricaoReduzida;
    }

    public String getRegraCalculo() {
        return regraCalculo;
    }

    public void setRegraCalculo(String regraCalculo) {
        this.regraCalculo = regraCalculo;
    }

    @Override
    public String toString(){

        // These debug lines print to standard output on every call, including every implicit
        // toString call from string concatenation.
        System.out.println("SitTrib: "+situacaoTributaria);
        System.out.println("percImposto: "+percImposto);
        System.out.println("valorImposto: "+valorImposto);

        // recalcula o valor do imposto quando tributado e ainda sem valor
        double valorImposto = this.valorImposto;
        // The comparison is an exact equals on "00", so a code such as " 00" with padding skips
        // the recalculation.
        if (this.situacaoTributaria.equals("00") && this.percImposto > 0 && valorImposto <= 0){
            // Net item total, e.g. 10.00 + 0.50 + 0 - 1.00 - 0.50 = 9.00. With percImposto 18 the
            // tax is 9.00 * 0.18 = 1.62. The result goes only into this record, so every call
            // recalculates it from the current totals.
            double totLiqProd = this.precoTotal + this.valorAcrescimoItem + this.acrescimoTotal - this.valorDescontoItem - this.descontoTotal;
            System.out.println("totLiq: "+totLiqProd);
            // The rounded result replaces only the local copy, which the record writes in place of
            // the field near its end.
            valorImposto = Util.doubleABNT( totLiqProd * (this.percImposto /100), 2);
            System.out.println("valorImpostoRecalc: "+valorImposto);
        }

        StringBuilder retorno = new StringBuilder();

        // Fields are positional, so adding or removing an append shifts every later field.
        // Quantities use three decimal places and amounts use two. Quantidade is written twice,
        // and so is itemEmbalagem. The fixed "0" entries fill slots that this class never sets.
        // aliquotaTribISSQN is appended as a raw double, which gives Java's Double.toString form,
        // so 5 becomes "5.0". The record ends with SEPARADOR_MSG followed by FINAL_MSG.
        retorno.append("P")                                     //1
               .append(SEPARADOR_MSG).append(sequencialItem)    //2
               .append(SEPARADOR_MSG).append(codigoInterno)         //3
               .append(digitoInterno)
               .append(SEPARADOR_MSG).append(Funcoes.format(codigoAutomacao, "00000000000000")) //4
               .append(SEPARADOR_MSG).append(Funcoes.format(quantidade, "######0.000").replace(",", ".")) //5
               .append(SEPARADOR_MSG).append(Funcoes.format(precoVenda, "######0.00").replace(",", ".")) //6
               .append(SEPARADOR_MSG).append(Funcoes.format(precoTotal, "######0.00").replace(",", "."))//7
               .append(SEPARADOR_MSG).append(Funcoes.format(valorAcrescimoItem, "######0.00").replace(",", ".")) //8
               .append(SEPARADOR_MSG).append(Funcoes.format(valorDescontoItem, "######0.00").replace(",", ".")) //9
               .append(SEPARADOR_MSG).append(codigoVendedor)    //10
               .append(SEPARADOR_MSG).append(sequencia)         //11
               .append(SEPARADOR_MSG).append(numeroSerie)       //12
               .append(SEPARADOR_MSG).append(kit)
               .append(SEPARADOR_MSG).append(cancelar)
               .append(SEPARADOR_MSG).append(descricao.trim())
               .append(SEPARADOR_MSG).append(Funcoes.format(ncm, "00000000"))
               .append(SEPARADOR_MSG).append("0")               //QtdOriginal
               .append(SEPARADOR_MSG).append(itemEmbalagem.trim())
               .append(SEPARADOR_MSG).append(itemEmbalagem.trim())
               .append(SEPARADOR_MSG).append(Funcoes.format(quantidade, "######0.000").replace(",", "."))
               .append(SEPARADOR_MSG).append(Funcoes.format(valorTotalFrete, "######0.00").replace(",", ".")) //ValTotFrete
               .append(SEPARADOR_MSG).append(Funcoes.format(valorTotalSeguro, "######0.00").replace(",", ".")) //ValTotSeguro
               .append(SEPARADOR_MSG).append(origemProduto)     //CodTipoProd
               .append(SEPARADOR_MSG).append(situacaoTributaria)
               .append(SEPARADOR_MSG).append(Funcoes.format(percImposto, "######0.00").replace(",", "."))
               .append(SEPARADOR_MSG).append(situacaoTribISSQN) //CodTributoISSQN
               .append(SEPARADOR_MSG).append(aliquotaTribISSQN) 
               .append(SEPARADOR_MSG).append(codigoMunicipio)   //CodMunicipioOcorrenciaFG
               .append(SEPARADOR_MSG).append(codigoSerivco)     //CodigoServico
               .append(SEPARADOR_MSG).append(cstPis)
               .append(SEPARADOR_MSG).append(Funcoes.format(percPis, "######0.00").replace(",", "."))
               .append(SEPARADOR_MSG).append(cstCofins)
               .append(SEPARADOR_MSG).append(Funcoes.format(percCofins, "######0.00").replace(",", "."))
               .append(SEPARADOR_MSG).append(tAliquotaICMS)
               .append(SEPARADOR_MSG).append(tAliquotaPIS)      //TagTributo
               .append(SEPARADOR_MSG).append(Funcoes.format(valorImposto, "######0.00").replace(",", "."))
               .append(SEPARADOR_MSG).append(Funcoes.format(acrescimoTotal, "######0.00").replace(",", "."))
               .append(SEPARADOR_MSG).append(Funcoes.format(descontoTotal, "######0.00").replace(",", "."))
               .append(SEPARADOR_MSG).append(pesoVar)
               .append(SEPARADOR_MSG).append("0")               //SeqTef
               .append(SEPARADOR_MSG).append(descricaoReduzida.trim())
               .append(SEPARADOR_MSG).append(regraCalculo)      //regraCalculoFiscal
               .append(SEPARADOR_MSG).append(FINAL_MSG);

        // Each call builds a new string, so repeated calls give the same record unless a setter
        // runs in between.
        return retorno.toString();
    }

    /**
     * With all defaults, percImposto is 0, so the recalculation is skipped and the record carries
     * only zeros, empty strings and the default codes.
     */
    public static void main(String[] args) {
        System.out.println(new ServicoP().toString());
    }

}
