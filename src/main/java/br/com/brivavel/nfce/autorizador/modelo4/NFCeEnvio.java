/*
 * Builds the Paperless layout records for one NFC-e from a coupon, its note data and the store,
 * holding them as this list's own elements, and serializes them as CRLF-terminated text. getString
 * calls processar, which clears the list and appends the header, emitter, optional recipient, a
 * group of records per item, then the totals, transport and payment records. getString then joins
 * each record's getStringPaperless output. The ICMS amount of each CST 00 item is rounded by the
 * mode given to the constructor. The note and ICMS totals reach their getters only once getString
 * has run.
 */
package br.com.brivavel.nfce.autorizador.modelo4;

import br.com.maxicode.core.Erros;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.cupom.Cupom;
import br.com.brivavel.cupom.CupomPagamentoData;
import br.com.brivavel.cupom.CupomProdutoData;
import br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.ILinha;
import br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.envio.CD;
import br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.envio.DE;
import br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.envio.DF;
import br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.envio.DI;
import br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.envio.DT;
import br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.envio.IC00;
import br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.envio.IC40;
import br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.envio.IC60;
import br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.envio.ID;
import br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.envio.PG;
import br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.envio.TO;
import br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.envio.TR;
import br.com.brivavel.nfce.loja.LojaData;
import br.com.brivavel.nfce.nota.NotaNFCEData;
import br.com.brivavel.nfce.util.Util;

import java.util.Vector;

/**
 * Extending Vector makes the built records the list's own elements, so callers can read them with
 * the usual list methods while processar fills it through super.add.
 */
public class NFCeEnvio extends Vector<ILinha>{
    private static final long serialVersionUID = 1L;
    private static final String VERSAO_LAYOUT = "3.00";
    /**
     * Collects serialization errors raised in getString; processar itself never writes to it.
     */
    private Erros erros = new Erros();
    private Cupom cupom;
    private LojaData loja;
    private NotaNFCEData nota;
    /**
     * These two fields are assigned only at the end of processar, so they stay 0 until getString
     * runs unless a setter assigns them first.
     */
    private double valorTotalIcms;
    private double valorTotalNota;
    private byte tipoArredondamentoVlrICMS; // 0 - Trunca / 1 - Arredonda / 2 - ABNT(Arredondamento exato)

    public NFCeEnvio(Cupom cupom, NotaNFCEData nota, LojaData loja, byte tipoArredondamentoVlrICMS){
        this.cupom = cupom;
        this.nota = nota;
        this.loja = loja;
        this.tipoArredondamentoVlrICMS = tipoArredondamentoVlrICMS;
    }

    /**
     * This clears the list first, so every call builds one full set of records. The totals reach
     * the fields only at the end.
     */
    private void processar(){
        super.clear();
        // CD heads the record list; its Id is the access key prefixed by NFe, and the lot number
        // reuses the note number.
        CD cd = new CD();
        cd.setVersao(VERSAO_LAYOUT);
        cd.setId("NFe"+nota.getChaveNFCe());
        cd.setLote(String.valueOf(nota.getNumNota()));
        super.add(cd);

        ID id = new ID();
        id.setcUF(String.valueOf(loja.getCodUf()));
        String aux = Funcoes.format(nota.getNumNota(), "00000000");
        // Example: note 123456789 formats to nine digits and substring(1,9) keeps 23456789, while
        // numbers of up to eight digits pass through unchanged.
        aux = aux.length()>8 ? aux.substring(1,9) : aux; //tirando do codigo numerico o primeiro digito para nao estourar a tag do codigo < 99999999
        id.setcNF(aux);
        id.setNatOp(nota.getNaturezaOperacao());
        id.setMod(String.valueOf(nota.getModeloDocumento()));
        id.setSerie(String.valueOf(nota.getSerieNota()));
        id.setnNF(String.valueOf(nota.getNumNota()));
        // The store's time zone text is appended right after the seconds, so the value is a local
        // timestamp followed directly by its offset.
        id.setdEmi(Funcoes.format(nota.getDataEmissao(), "yyyy-MM-dd'T'HH:mm:ss")+loja.getTimeZone());
        id.setTpNF(String.valueOf(nota.getTipoOperacao()));
        id.setcMunFG(String.valueOf(loja.getCodMun()));
        id.setTpImp(String.valueOf(nota.getTipoImpressaoDanfe()));
        id.setTpEmis(String.valueOf(nota.getTipoEmissao()));
        id.setIndPag(String.valueOf(nota.getIndicadorPagamento()));
        id.setcDV(String.valueOf(nota.getDV_ChaveNFCe()));
        id.setTpAmb(String.valueOf(nota.getTipoAmbiente()));
        id.setFinNFe(String.valueOf(nota.getFinalidadeNFCe()));
        id.setProcEmi(String.valueOf(nota.getIndicadorProcessoEmissao()));
        id.setVerProc("1");
        super.add(id);

        DE de = new DE();
        // The CNPJ is zero-padded to 14 digits.
        de.setCnpjCpf(Funcoes.format(loja.getCnpj(), "00000000000000"));
        de.setxNome(loja.getRazaoSocial());
        de.setxFant(loja.getDescricao());
        de.setxLogr(loja.getEndereco());
        de.setNro(loja.getNumero());
        // xCpl is set only when the complement has non-space text.
        if (loja.getComplemento().trim().length()>0)
            de.setxCpl(loja.getComplemento());
        de.setxBairro(loja.getBairro());
        de.setcMun(String.valueOf(loja.getCodMun()));
        de.setxMun(loja.getCidade());
        de.setUF(loja.getUf());
        de.setCEP(loja.getCep());
        // DDD and number are trimmed and joined with no separator.
        de.setFone(loja.getDdd().trim()+loja.getTelefone().trim());
        de.setIE(loja.getInscEstadual());
        // The blank check must run first because Long.valueOf throws on an empty string. A blank
        // or zero value leaves out both IM and CNAE; padding spaces are dropped. Non-numeric text
        // throws out of processar.
        if (!loja.getInscMunicipal().trim().equals("") && Long.valueOf(loja.getInscMunicipal().trim())!=0){
            de.setIM(loja.getInscMunicipal().trim());
            de.setCNAE(loja.getCnae());
        }
        super.add(de);

        // DT is added only when the coupon has a customer. Type 1 sets just the document; type 2
        // also sets IE when it is non-empty and numerically nonzero. Any other type leaves the
        // document unset, though the name is still written.
        if (cupom.getCliente()!=null){
            DT dt = new DT();
            switch(cupom.getCliente().getTipoCliente()){
            case 1: dt.setCnpjCpf(cupom.getCliente().getCpfCnpj());
                break;
            case 2: dt.setCnpjCpf(cupom.getCliente().getCpfCnpj());
                    // The empty test runs before Long.valueOf so an empty IE is skipped instead of
                    // parsed; here the IE is compared untrimmed.
                    if (!cupom.getCliente().getIe().equals("") && Long.valueOf(cupom.getCliente().getIe())!=0){
                        dt.setIE(cupom.getCliente().getIe());
                    }
                break;
            }
            dt.setxNome(cupom.getCliente().getNome());
            super.add(dt);
        }

        // Running totals for the TO record; this local valorTotalIcms shadows the field, which
        // receives its value only after the item loop.
        double valorTotalBrutoProdutos = 0;
        double valorTotalLiquidoProdutos = 0;
        double valorTotalIcms = 0;
        double valorTotalFrete = 0;
        double valorTotalSeguro = 0;
        double valorTotalDesconto = 0;
        double valorTotalAcrescimo = 0;
        double valorTotalPis = 0;
        double valorTotalCofins = 0;
        double valorTotalII = 0;
        double valorTotalIpi = 0;
        Vector<CupomProdutoData> produtos = cupom.getProdutos();
        // Each product adds a DI record, then at most one ICMS record chosen by its CST, then a DF
        // closing record.
        for (CupomProdutoData produto : produtos){
            DI di = new DI();
            di.setcProd(String.valueOf(produto.getCodigo()));
            di.setcEAN(String.valueOf(produto.getCodigoEan()));
            di.setxProd(produto.getDescricao());
            di.setNCM(produto.getCodNcm());
            // EXTIPI is written only when the code is neither 0 nor empty.
            if (!produto.getExTipi().equals("0") && !produto.getExTipi().equals(""))
                di.setEXTIPI(produto.getExTipi());

            //CFOP conforme a situacao tributaria do ICMS
            switch (produto.getSitTribIcms()){
                // CST 60 maps to CFOP 5405; every other CST, including those that get no ICMS
                // record below, gets 5102.
                case 60: di.setCFOP("5405");
                        break;
                default: di.setCFOP("5102");
            }

            di.setuCom(produto.getUnidade());
            // Quantity and unit price go out through String.valueOf, so they carry Java's double
            // text, such as 2.0, rather than a fixed two-decimal form.
            di.setqCom(String.valueOf(produto.getQtde()));
            di.setvUnCom(String.valueOf(produto.getValorUnitario()));
            // The two replaces drop every dot and then turn commas into dots, so formatted text
            // such as 1.234,56 becomes 1234.56; every money field uses this same conversion.
            di.setvProd(Funcoes.format(produto.getValorBruto(), "#####,###,##0.00").replace(".", "").replace(",", "."));
            di.setcEANTrib(produto.getCodigoEan());
            di.setuTrib(produto.getUnidade());
            di.setqTrib(String.valueOf(produto.getQtde()));
            di.setvUnTrib(String.valueOf(produto.getValorUnitario()));

            // Freight, insurance and discount are set on the item only when positive; zero values
            // leave those fields out.
            if (produto.getValorTotFrete() > 0)
                di.setvFrete(Funcoes.format(produto.getValorTotFrete(), "#####,###,##0.00").replace(".", "").replace(",", "."));
            if (produto.getValorTotSeguro() > 0)
                di.setvSeg(Funcoes.format(produto.getValorTotSeguro(), "#####,###,##0.00").replace(".", "").replace(",", "."));
            if (produto.getValorDesconto() > 0)
                di.setvDesc(Funcoes.format(produto.getValorDesconto(), "#####,###,##0.00").replace(".", "").replace(",", "."));
            if (produto.getValorAcrescimo() > 0)
                ;

            di.setIntTOT("1");

            // The gross value and the item adjustments are summed for every product, whatever its
            // CST.
            valorTotalBrutoProdutos += produto.getValorBruto();
            valorTotalFrete += produto.getValorTotFrete();
            valorTotalSeguro += produto.getValorTotSeguro();
            valorTotalDesconto += produto.getValorDesconto();
            valorTotalAcrescimo += produto.getValorAcrescimo();

            // Example: gross 10.00 plus surcharge 1.00 minus discount 2.00 gives 9.00, which is
            // the ICMS base for a CST 00 item.
            double totLiqProd = (produto.getValorBruto() + produto.getValorAcrescimo()) - produto.getValorDesconto();
            super.add(di);
            double vlrIcms = 0;
            // CST 00 gets a full IC00 record; 40, 41 and 50 share IC40; 60 gets IC60. Any other
            // CST adds no ICMS record. Only CST 00 items add to the base and ICMS totals.
            switch (produto.getSitTribIcms()){
                case 0:
                    IC00 icms00 = new IC00();
                    icms00.setOrig(String.valueOf(produto.getOrigemMercadoria()));
                    icms00.setCST(Funcoes.format(produto.getSitTribIcms(), "00"));
                    icms00.setModBC(String.valueOf(3)); // 3 = valor da operacao
                    icms00.setvBC(Funcoes.format(totLiqProd, "#####,###,##0.00").replace(".", "").replace(",", "."));
                    icms00.setpICMS(Funcoes.format(produto.getAliqImpIcms(), "#####,###,##0.00").replace(".", "").replace(",", "."));
                    // Example: base 10.47 at 17 percent is 1.7799, truncated to 1.77 in mode 0 and
                    // rounded to 1.78 in mode 1; mode 2 and any other value use the ABNT rounding
                    // from Util.
                    switch (tipoArredondamentoVlrICMS) {
                        case 0: vlrIcms = Funcoes.doubleTruncation(totLiqProd * (produto.getAliqImpIcms() / 100), 2);
                                break;
                        case 1: vlrIcms = Funcoes.doubleRound(totLiqProd * (produto.getAliqImpIcms() / 100), 2);
                                break;
                        case 2: vlrIcms = Util.doubleABNT(totLiqProd * (produto.getAliqImpIcms() / 100), 2);
                                break;
                        default: vlrIcms = Util.doubleABNT(totLiqProd * (produto.getAliqImpIcms() / 100), 2);
                    }
                    icms00.setvICMS(Funcoes.format(vlrIcms, "#####,###,##0.00").replace(".", "").replace(",", "."));

                    valorTotalLiquidoProdutos += totLiqProd;
                    valorTotalIcms += vlrIcms;
                    super.add(icms00);
                    break;
                case 40: case 41: case 50:// SEM INCIDENCIA DO ICMS
                    IC40 icms40 = new IC40();
                    icms40.setCST(Funcoes.format(produto.getSitTribIcms(), "00"));
                    icms40.setOrig(String.valueOf(produto.getOrigemMercadoria()));
                    super.add(icms40);
                    break;
                case 60:    //ICMS COBRADO POR SUBSTITUICAO TRIBUTARIA / TRIBUTACAO SIMPLES NACIONAL
                    IC60 icms60 = new IC60();
                    icms60.setCST(Funcoes.format(produto.getSitTribIcms(), "00"));
                    icms60.setOrig(String.valueOf(produto.getOrigemMercadoria()));
                    super.add(icms60);
                    break;
            }
            super.add(new DF());
        }

        // vNF takes the coupon-level discount and surcharge as vDesc and vOutro below do.
        double valorTotalNF = (valorTotalBrutoProdutos + valorTotalFrete + valorTotalSeguro + valorTotalAcrescimo) - valorTotalDesconto
                + cupom.getCupom().getValorTotalAcrescimo() - cupom.getCupom().getValorTotalDesconto();
        // Example for vNF: items with gross 100.00, freight 5.00, surcharge 2.00 and discount
        // 10.00, plus coupon surcharge 1.00 and coupon discount 3.00, give 95.00.
        TO icmstot = new TO();
        // vBC and vICMS cover only CST 00 items, while vProd covers every product.
        icmstot.setvBC(Funcoes.format(valorTotalLiquidoProdutos, "#####,###,##0.00").replace(".", "").replace(",", "."));
        icmstot.setvICMS(Funcoes.format(valorTotalIcms, "#####,###,##0.00").replace(".", "").replace(",", "."));
        icmstot.setvBCST("0.00");
        icmstot.setvST("0.00");
        icmstot.setvProd(Funcoes.format(valorTotalBrutoProdutos, "#####,###,##0.00").replace(".", "").replace(",", "."));
        icmstot.setvFrete(Funcoes.format(valorTotalFrete, "#####,###,##0.00").replace(".", "").replace(",", "."));
        icmstot.setvSeg(Funcoes.format(valorTotalSeguro, "#####,###,##0.00").replace(".", "").replace(",", "."));
        icmstot.setvDesc(Funcoes.format(valorTotalDesconto+cupom.getCupom().getValorTotalDesconto(), "#####,###,##0.00").replace(".", "").replace(",", "."));
        icmstot.setvOutro(Funcoes.format(valorTotalAcrescimo+cupom.getCupom().getValorTotalAcrescimo(), "#####,###,##0.00").replace(".", "").replace(",", "."));
        icmstot.setvPIS(Funcoes.format(valorTotalPis, "#####,###,##0.00").replace(".", "").replace(",", "."));
        icmstot.setvII(Funcoes.format(valorTotalII, "#####,###,##0.00").replace(".", "").replace(",", "."));
        icmstot.setvIPI(Funcoes.format(valorTotalIpi, "#####,###,##0.00").replace(".", "").replace(",", "."));
        icmstot.setvCOFINS(Funcoes.format(valorTotalCofins, "#####,###,##0.00").replace(".", "").replace(",", "."));
        // Only vNF is rounded to two places before formatting; the valorTotalNota field below
        // keeps the unrounded sum.
        icmstot.setvNF(Funcoes.format(Funcoes.doubleRound(valorTotalNF, 2), "#####,###,##0.00").replace(".", "").replace(",", "."));
        icmstot.setvServ("0.00");
        icmstot.setvBCISS("0.00");
        icmstot.setvISS("0.00");
        icmstot.setvPISServ("0.00");
        icmstot.setvCOFINSServ("0.00");
        super.add(icmstot);

        this.valorTotalNota = valorTotalNF;
        this.valorTotalIcms = valorTotalIcms;

        TR transp = new TR();
        transp.setModFrete("9"); // 9 = SEM FRETE - 1 = por conta do destinatario
        super.add(transp);

        Vector<CupomPagamentoData> pagamentos = cupom.getPagamentos();
        // One PG record per payment, in coupon order; tPag is the payment code padded to two
        // digits, so 3 becomes 03.
        for (CupomPagamentoData pagto : pagamentos){

            PG pag = new PG();
            pag.settPag(Funcoes.format(pagto.getCodPagtoNFCe(), "00"));
            pag.setvPag(Funcoes.format(pagto.getValorPagamento(), "#####,###,##0.00").replace(".", "").replace(",", "."));
            super.add(pag);

        }
    }

    /**
     * Returns an empty string when the error holder reports an error after processing. Each record
     * ends with CRLF. A record whose serialization throws is printed and registers an error in
     * getErros().
     */
    public String getString(){
    	// Records are appended in list order: CD, ID, DE, the optional DT, the item groups, TO, TR
    	// and then the PG records.
    	String retorno = "";
        processar();
        // processar never registers errors, so a true result here comes from state already held in
        // erros. Exceptions inside processar, such as a non-numeric IE, are not caught and
        // propagate to the caller.
        if (erros.getErro())
            return retorno;
    	for (int x=0;x<size();x++){
            try {
                retorno += get(x).getStringPaperless() +"\r\n";
            } catch (Exception e) {
                e.printStackTrace();
                erros.gerarErro("Erro ao formatar registro Paperless: " + e.getMessage());
            }
    	}
    	return retorno;
    }

    public Erros getErros() {
        return erros;
    }

    public void setValorTotalIcms(double valorTotalIcms) {
        this.valorTotalIcms = valorTotalIcms;
    }

    public double getValorTotalIcms() {
        return valorTotalIcms;
    }

    public void setValorTotalNota(double valorTotalNota) {
        this.valorTotalNota = valorTotalNota;
    }

    public double getValorTotalNota() {
        return valorTotalNota;
    }
}
