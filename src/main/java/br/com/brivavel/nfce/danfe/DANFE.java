/*
 * Builds a text form of a fiscal receipt as lines of pipe-separated fields. The text starts with a
 * "C|" header line, followed either by SAT item lines and the LayoutSAT text or by the LayoutDanfe
 * text, and ends with an "X|EndOfFile|" line. An instance carries the cupom, the authorizer's
 * return data and the print settings, and passes itself to the layout classes. Each static getStr
 * helper creates a fresh instance, copies its arguments onto it, runs a layout and reports any
 * error to the caller's Erros as -108. getStrDanfe can also write a PDF for NFC-e output.
 */
package br.com.brivavel.nfce.danfe;

import br.com.maxicode.core.Erros;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.cupom.Cupom;
import br.com.brivavel.cupom.CupomCupomData;
import br.com.brivavel.cupom.CupomProdutoData;
import br.com.brivavel.nfce.autorizador.RetornoAutorizador;
import br.com.brivavel.nfce.autorizador.modeloSAT.ProdDataRetSAT;
import br.com.brivavel.nfce.autorizador.modeloSAT.ProdSeqData;
import br.com.brivavel.nfce.autorizador.parametros.Parametros;
import br.com.brivavel.nfce.loja.LojaData;
import br.com.brivavel.nfce.nota.NotaNFCE;
import br.com.brivavel.nfce.util.LogUtil;
import br.com.brivavel.nfce.util.NFCeFuncoes;
import br.com.brivavel.nfce.util.Util;

import com.itextpdf.text.PageSize;

import java.io.IOException;
import java.util.HashMap;

public class DANFE {
    
    private Cupom cupom;
    private RetornoAutorizador retornoAutorizador;
    
    /**
     * Left null unless set; only getStrDanfe among the static helpers sets it, and it is passed
     * unchanged to the NFC-e and PDF layouts.
     */
    private Short versaoQRCode = null;
    
    /**
     * Public so callers and the static helpers can inspect it after getString or gerarPDF;
     * getString clears it at the start of each run.
     */
    public Erros erros = new Erros();
    
    private boolean vendaUmaLinha = false;
    private boolean usaDescReduzida = false;
    private byte tipoCodProd = 0;    
    /**
     * Defaults of 56 and 48 hold unless a setter changes them; the header and item helpers also
     * write their values straight into LayoutDanfe's LEN_LINHA_COMPACT and LEN_LINHA_NORMAL.
     */
    private byte lenImpCompact = 56;
    private byte lenImpNormal = 48;
    private boolean removeAcento = false;
    private byte formataCodigo = 1; 
    private byte tipoUnidade = 0;    
    private byte alinhamentoDesc = 0;
    
    private long valInfDigito = 0;
    private byte usaCodRapido = 0;
    
    public DANFE() {

    }

    /**
     * Requires retornoAutorizador and cupom to be set, since the header reads many fields of
     * retornoAutorizador and the SAT branch also reads its SAT return and the cupom's products.
     * isSat is written into the header as 2 for SAT and 1 for NFC-e.
     */
    public String getString(boolean isSat) {
        erros.inicializar();

        final String FINAL_LINHA = "\r\n";

        String retorno = "";

        // C|[Num_Nota]|[Serie]|[DataEmissao]|[chaveAcesso]|[Protocolo]|[DataAutorizacao]|[ValorTotalNota]|[TotIcms]|[assinatura]|[tpEmisNota]|[arquivoXML]|[nfceStatus]|[tpAmbiente]|[1 NFC-e / 2 SAT]|[nSerieSat]|
        
        retorno = "C|"+NFCeFuncoes.toString(retornoAutorizador.getNumNota())+"|"+
                       NFCeFuncoes.toString(retornoAutorizador.getSerieNota())+"|"+
                       NFCeFuncoes.toStrDateTime(retornoAutorizador.getDataEmissaoNota())+"|"+
                       retornoAutorizador.getChaveAcessoNota()+"|"+
                       NFCeFuncoes.toString(retornoAutorizador.getProtocoloAutorizacaoNota())+"|"+
                       NFCeFuncoes.toStrDateTime(retornoAutorizador.getDataAutorizacaoNota())+"|"+
                       NFCeFuncoes.toString(retornoAutorizador.getValorTotalNota())+"|"+
                       NFCeFuncoes.toString(retornoAutorizador.getValorTotalICMS())+"|"+
                       retornoAutorizador.getAssinaturaXML()+"|"+
                       NFCeFuncoes.toString(retornoAutorizador.getTipoEmissao())+"|"+
                       retornoAutorizador.getFileNameXML()+"|"+
                       NFCeFuncoes.toString(retornoAutorizador.getCodStatusNota())+"|"+
                       NFCeFuncoes.toString(retornoAutorizador.getTipoAmbiente())+"|"+
                       (isSat ? 2 : 1) +"|"+
                       NFCeFuncoes.toString(retornoAutorizador.getNSerieSat())+"|"+                                   
                       NFCeFuncoes.breakLine();
        
        
        // In SAT mode the "%|" item lines come right after the header and before the LayoutSAT
        // text.
        if (isSat) {
            retorno += sat_formataDadosItens(retornoAutorizador.getRetornoSAT().getProdutosRet());
                    
            LayoutSAT layoutSAT = new LayoutSAT(this);
            layoutSAT.setTipoAmbiente(retornoAutorizador.getTipoAmbiente());
            final String strLayoutExtratoSAT = layoutSAT.getString();
            // On a layout error the text built so far is returned without the end marker, and the
            // layout's errors are copied onto this instance.
            if (layoutSAT.erros.getErro()) {
                erros.setErro(layoutSAT.erros);
                return retorno;
            }
            retorno += strLayoutExtratoSAT;
            
        } else {
            LayoutDanfe layoutDanfe = new LayoutDanfe(this);
            layoutDanfe.setTipoAmbiente(retornoAutorizador.getTipoAmbiente());
            // Only the NFC-e layout receives the QR code version.
            layoutDanfe.setVersaoQRCode(getVersaoQRCode());
            final String strLayoutDanfe = layoutDanfe.getString();
            if (layoutDanfe.erros.getErro()) {
                erros.setErro(layoutDanfe.erros);
                return retorno;
            }
            retorno += strLayoutDanfe;
        }
 
        // Reached only when the layout succeeded, so the end marker shows the output is complete.
        retorno += "X|"+"EndOfFile|"+FINAL_LINHA;
 
        return retorno;
    }
    
    /**
     * Método independente para conversão do cupom fiscal para formato de DANFE com suas variações (SAT)
     * @param cupom Instancia de cupom a ser convertido
     * @param retornoAutorizador Dados retornados por autorizador, caso o cupom tenha sido autorizado
     * @param tpAmbiente Informando pelo autorizador
     * @param versaoQrCode Versão do qr code
     * @param erros Retorno de erros da operação
     * @param geraPDF Se deve ou não gerar o PDF deste cupom
     * @param isSAT Gerar DANFE na versão SAT (fisco)
     * @return DANFE em formato lógico
     * @throws IOException
     */
    public static String getStrDanfe(Cupom cupom,
    		                         RetornoAutorizador retornoAutorizador,                             
    		                         byte tpAmbiente,
    		                         short versaoQrCode,
    		                         Erros erros,
    		                         boolean geraPDF,
    		                         boolean isSAT,    		                         
    		                         boolean vendaUmaLinha,
    		                         boolean usaDescReduzida,    		                         
    		                         byte tipoCodProd,    		                         
    		                         byte lenImpCompact,
    		                         byte lenImpNormal,
    		                         boolean removeAcento,
    		                         byte formataCodigo,
    		                         byte tipoUnidade,
    		                         byte alinhamentoDesc,
    		                         long valInfDigito,
    		                         byte usaCodRapido) throws IOException {
        String retorno = "";
        
        // Every call works on a new instance, so settings from one receipt never carry into the
        // next.
        final DANFE danfe = new DANFE();
        danfe.setVersaoQRCode(versaoQrCode);
        danfe.setCupom(cupom);
        danfe.setRetornoAutorizador(retornoAutorizador);
        danfe.setVendaUmaLinha(vendaUmaLinha);
        danfe.setUsaDescReduzida(usaDescReduzida);   
        danfe.setTipoCodProd(tipoCodProd);    
        danfe.setLenImpCompact(lenImpCompact);
        danfe.setLenImpNormal(lenImpNormal);
        danfe.setRemoveAcento(removeAcento);
        danfe.setFormataCodigo(formataCodigo);
        danfe.setTipoUnidade(tipoUnidade);
        danfe.setAlinhamentoDesc(alinhamentoDesc);
        danfe.setValInfDigito(valInfDigito);
        danfe.setUsaCodRapido(usaCodRapido);
        
        retorno = danfe.getString(isSAT);
        
        // A text build error is reported as -108 and skips the PDF.
        if (danfe.erros.getErro()) {
            erros.gerarErro(-108, danfe.erros.getMensagem());
        	return retorno;
        }
        
        
        // The PDF is made only for NFC-e output with geraPDF set. It goes to the directory in
        // GERAL.PATHDANFESPDF, and its file is named from the note's serie and number, formatted
        // with the patterns 000 and 000000000.
        if ((!isSAT)&&(geraPDF)) {            
            LogUtil.gerarLog(LogUtil.LOG_DEBUG, "Gera DANFE (PDF)", "logs", "Transacao.log");
            // PDF failures, whether recorded in danfe.erros or thrown, are only logged; the
            // returned text and the caller's erros stay as they are.
            try {
                danfe.gerarPDF(Parametros.getParametro("GERAL.PATHDANFESPDF"), "DANFE_S"+Funcoes.format(cupom.getCupom().getSerieNota(), "000")+"N"+Funcoes.format(cupom.getCupom().getNumNota(), "000000000")+".pdf");
                if (danfe.erros.getErro()) {
                    LogUtil.gerarLog(LogUtil.LOG_ERROR, "Falha ao gerar PDF", "logs", "Transacao.log");
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.gerarLog(LogUtil.LOG_ERROR, "Falha ao gerar PDF", "logs", "Transacao.log");                
            }
            LogUtil.gerarLog(LogUtil.LOG_DEBUG, "Fim Geracao DANFE (PDF)", "logs", "Transacao.log");
        }
                
        return retorno;
    }

    public static String getStrHeaderDanfe(final LojaData lojaData,                                    
                                           final Erros erros,
                                           boolean isSAT,
                                           boolean vendaUmaLinha,
                                           boolean usaDescReduzida,
                                           byte tipoCodProd,            
                                           byte lenImpCompact,
                                           byte lenImpNormal,
                                           boolean removeAcento,
                                           byte formataCodigo) throws IOException {
        String retorno = "";
   
        final DANFE danfe = new DANFE();
        danfe.setVendaUmaLinha(vendaUmaLinha);
        danfe.setUsaDescReduzida(usaDescReduzida);        
        danfe.setTipoCodProd(tipoCodProd);      
        danfe.setLenImpCompact(lenImpCompact);
        danfe.setLenImpNormal(lenImpNormal);
        danfe.setRemoveAcento(removeAcento);
        danfe.setFormataCodigo(formataCodigo);
        
        // The layout here works from a new RetornoAutorizador that holds only the store data and
        // the normal emission type, plus an empty Cupom.
        RetornoAutorizador retornoAutorizador = new RetornoAutorizador();
        retornoAutorizador.setLojaData(lojaData);
        retornoAutorizador.setTipoEmissao(NotaNFCE.TIPO_EMISSAO_NORMAL);
        danfe.setRetornoAutorizador(retornoAutorizador);

        final Cupom cupom = new Cupom();
        final CupomCupomData cupomData = new CupomCupomData();
        cupomData.setConcomitante(true);
        danfe.setCupom(cupom);        

        // In SAT mode nothing is built and the result is an empty string.
        if (!isSAT) {
            LayoutDanfe layoutDanfe = new LayoutDanfe(danfe);        
            layoutDanfe.LEN_LINHA_COMPACT = lenImpCompact;
            layoutDanfe.LEN_LINHA_NORMAL = lenImpNormal;
            // The result is "I|" followed by the consumer-copy header and then the item column
            // header.
            retorno = "I|"+layoutDanfe.getHeaderDanfe(LayoutDanfe.TIPOVIA_CONSUMIDOR);
            retorno += layoutDanfe.getHeaderItem(LayoutDanfe.TIPOVIA_CONSUMIDOR);
            // Accent removal runs over the whole built text, including the "I|" prefix.
            if (danfe.isRemoveAcento()) {
                retorno = Util.removeAcentos(retorno);
            }
        }
        
        // Any error recorded on the instance is passed to the caller as -108 with its message.
        if (danfe.erros.getErro()) {
            erros.gerarErro(-108, danfe.erros.getMensagem());
            return retorno;
        }
        
       return retorno;
    }
    
    /**
     * Gerar layout de um item de cupom fiscal em formato de DANFE com suas diferentes versões (SAT)
     * @param prod Item de produto a ser convertido para DANFE
     * @param tipoAmbiente Tipo de ambiente de autorização informado pelo orgão fiscal
     * @param erros Retorno de erros durante a conversão
     * @param isSAT Gerar DANFE na versão SAT (fiscal)
     * @return Linha de DANFE em formato de string composta lógica para entidade fiscal (RFB)
     * @throws IOException
     */
    public static String getStrItemDanfe(final CupomProdutoData prod, 
                                         final byte tipoAmbiente,
                                         final Erros erros,
                                         boolean isSAT,
                                         boolean vendaUmaLinha,
                                         boolean usaDescReduzida,
                                         byte tipoCodProd,                           
                                         byte lenImpCompact,
                                         byte lenImpNormal,
                                         boolean removeAcento,
                                         byte formataCodigo,
                                         byte tipoUnidade, 
                                         byte alinhamentoDesc) throws IOException {
        String retorno = "";
        
        final DANFE danfe = new DANFE();
        danfe.setVendaUmaLinha(vendaUmaLinha);
        danfe.setUsaDescReduzida(usaDescReduzida);
        danfe.setTipoCodProd(tipoCodProd);
        danfe.setLenImpCompact(lenImpCompact);
        danfe.setLenImpNormal(lenImpNormal);
        danfe.setRemoveAcento(removeAcento);
        danfe.setFormataCodigo(formataCodigo);
        danfe.setTipoUnidade(tipoUnidade);
        danfe.setAlinhamentoDesc(alinhamentoDesc);
        
        // Unlike the header helper, this one sets no store data, only the emission type.
        RetornoAutorizador retornoAutorizador = new RetornoAutorizador();
        retornoAutorizador.setTipoEmissao(NotaNFCE.TIPO_EMISSAO_NORMAL);
        danfe.setRetornoAutorizador(retornoAutorizador);

        final Cupom cupom = new Cupom();
        final CupomCupomData cupomData = new CupomCupomData();
        cupomData.setConcomitante(true);
        danfe.setCupom(cupom);        
        
        if (!isSAT) {
            LayoutDanfe layoutDanfe = new LayoutDanfe(danfe);
            // The item layout receives the environment type, which the header helper does not set.
            layoutDanfe.setTipoAmbiente(tipoAmbiente);
            layoutDanfe.LEN_LINHA_COMPACT = lenImpCompact;
            layoutDanfe.LEN_LINHA_NORMAL = lenImpNormal;
            // Builds one "I|" line for the consumer copy from prod as given, not from the empty
            // cupom.
            retorno = "I|"+layoutDanfe.getLinhaItem(prod, LayoutDanfe.TIPOVIA_CONSUMIDOR);
            if (danfe.isRemoveAcento()) {
                retorno = Util.removeAcentos(retorno);
            }
        }

        if (danfe.erros.getErro()) {
            erros.gerarErro(-108, danfe.erros.getMensagem());            
            return retorno;
        }
        return retorno;
    }
    
    /**
     * Builds one "%|" line per SAT item. getListaSeqXML maps the item's XML sequence to its PDV
     * sequence, which selects the cupom product; that product's rateado discount and addition are
     * printed beside the SAT values.
     */
    private String sat_formataDadosItens(final HashMap<Short, ProdDataRetSAT> produtosRet) {
        String ret = "";
        
        short seqPdv = 0;
        short seqItem = 0;
        ProdSeqData prodSeq;
        CupomProdutoData cupProdData;
        ProdDataRetSAT prodData;
        // HashMap iteration order is not fixed, so the lines need not follow item sequence.
        for (Short s : produtosRet.keySet()) {
            seqItem = s.shortValue();
            prodData = produtosRet.get(seqItem);
            
            prodSeq = retornoAutorizador.getListaSeqXML().get(seqItem);
            // Items with no XML-to-PDV mapping are left out of the output.
            if (prodSeq == null) {
                continue;
            }
            seqPdv = prodSeq.getSeqPdv();
            
            cupProdData = cupom.getProdsSeq().get(seqPdv);
            
            // Fields are PDV sequence, vProd, discount, addition, vlItem, vlIcms, vlPis and
            // vlCofins, then the line break from NFCeFuncoes; e.g. XML item 3 mapped to PDV 5
            // gives a line starting "%|5|".
            ret += "%|"+
                   seqPdv+"|"+
                   prodData.vProd+"|"+
                   cupProdData.getValorDescontoRateado()+"|"+
                   cupProdData.getValorAcrescimoRateado()+"|"+
                   prodData.vlItem+"|"+
                   prodData.vlIcms+"|"+
                   prodData.vlPis+"|"+
                   prodData.vlCofins+"|"+
                   NFCeFuncoes.breakLine();
            
        }
        
        return ret;
    }
    
    /**
     * Requires retornoAutorizador, since the environment type is read from it. The errors of the
     * PDF come back in erros.
     */
    public void gerarPDF(String path, String nomeArquivo) {
        // A new PDF layout is built on each call from this instance and the target path and file
        // name.
        LayoutDanfePDF pdfDanfe = new LayoutDanfePDF(this, path, nomeArquivo, PageSize.A4, 10F, 10F,10F,10F);
        pdfDanfe.setTipoAmbiente(retornoAutorizador.getTipoAmbiente());
        pdfDanfe.setVersaoQRCode(getVersaoQRCode());           
        pdfDanfe.gerarPDF();
        // Only an error state is copied back; a successful run leaves erros untouched.
        if (pdfDanfe.erros.getErro()) {
            erros.setErro(pdfDanfe.erros);
        }
    }

    public Cupom getCupom() {
        return this.cupom;
    }

    /**
     * The SAT path of getString looks products up through getProdsSeq on this cupom.
     */
    public void setCupom(Cupom cupom) {
        this.cupom = cupom;
    }

    /**
     * getString and gerarPDF both call this object directly, so it must be set before either runs.
     */
    public void setRetornoAutorizador(RetornoAutorizador retornoAutorizador) {
        this.retornoAutorizador = retornoAutorizador;
    }

    public RetornoAutorizador getRetornoAutorizador() {
        return this.retornoAutorizador;
    }

    public Short getVersaoQRCode() {
        return versaoQRCode;
    }

    public void setVersaoQRCode(Short versaoQRCode) {
        this.versaoQRCode = versaoQRCode;
    }

    public boolean isVendaUmaLinha() {
        return vendaUmaLinha;
    }

    public void setVendaUmaLinha(boolean vendaUmaLinha) {
        this.vendaUmaLinha = vendaUmaLinha;
    }

    public void setUsaDescReduzida(boolean usaDescReduzida) {
        this.usaDescReduzida = usaDescReduzida;
    }

    public boolean isUsaDescReduzida() {
        return usaDescReduzida;
    }

    public void setTipoCodProd(byte tipoCodProd) {
        this.tipoCodProd = tipoCodProd;
    }

    public byte getTipoCodProd() {
        return tipoCodProd;
    }

    public void setLenImpCompact(byte lenImpCompact) {
        this.lenImpCompact = lenImpCompact;
    }

    public byte getLenImpCompact() {
        return lenImpCompact;
    }

    public void setLenImpNormal(byte lenImpNormal) {
        this.lenImpNormal = lenImpNormal;
    }

    public byte getLenImpNormal() {
        return lenImpNormal;
    }

    public void setRemoveAcento(boolean removeAcento) {
        this.removeAcento = removeAcento;
    }

    public boolean isRemoveAcento() {
        return removeAcento;
    }

    public void setFormataCodigo(byte formataCodigo) {
        this.formataCodigo = formataCodigo;
    }

    public byte getFormataCodigo() {
        return formataCodigo;
    }

    /**
     * Set by getStrDanfe and getStrItemDanfe; the header helper leaves it at 0.
     */
    public void setTipoUnidade(byte tipoUnidade) {
        this.tipoUnidade = tipoUnidade;
    }

    public byte getTipoUnidade() {
        return tipoUnidade;
    }

    public byte getAlinhamentoDesc() {
        return alinhamentoDesc;
    }

    /**
     * Set by getStrDanfe and getStrItemDanfe; the header helper leaves it at 0.
     */
    public void setAlinhamentoDesc(byte alinhamentoDesc) {
        this.alinhamentoDesc = alinhamentoDesc;
    }

    /**
     * Only getStrDanfe sets it; the header and item helpers leave it at 0.
     */
    public void setValInfDigito(long valInfDigito) {
        this.valInfDigito = valInfDigito;
    }

    public long getValInfDigito() {
        return valInfDigito;
    }

    /**
     * Only getStrDanfe sets it; the header and item helpers leave the default 0.
     */
    public void setUsaCodRapido(byte usaCodRapido) {
        this.usaCodRapido = usaCodRapido;
    }

    public byte getUsaCodRapido() {
        return usaCodRapido;
    }
}
