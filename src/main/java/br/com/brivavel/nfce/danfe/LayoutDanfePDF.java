/*
 * Builds the printed receipt for an NFC-e sale as a PDF file, using iText, from the data held by a
 * DANFE object. The constructor binds a PdfWriter to the output file. gerarPDF then loads the
 * environment type and QR code version, opens the document and writes the sections in a fixed
 * order through formataTexto and putLineSeparador before closing it. A normal emission gets one
 * copy that ends with the QR code and the authorization protocol. An offline contingency emission
 * gets a consumer copy and an establishment copy on separate pages, without the protocol. Failures
 * are recorded in erros instead of being thrown, so callers must check erros after each call.
 */
package br.com.brivavel.nfce.danfe;

import br.com.maxicode.core.Erros;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.cupom.CupomClienteData;
import br.com.brivavel.cupom.CupomPagamentoData;
import br.com.brivavel.cupom.CupomProdutoData;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.nfce.EnmTipoAmbiente;
import br.com.brivavel.nfce.loja.LojaData;
import br.com.brivavel.nfce.nota.NotaNFCE;
import br.com.brivavel.nfce.util.Util;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BarcodeQRCode;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;

import java.awt.Color;
import java.awt.Image;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Gera o PDF do Extrato do NFCe(Cupom Fiscal)
 */
public class LayoutDanfePDF extends Document {

    /**
     * Copy type codes, passed to formataAreaFiscalDanfe and used as keys in listaTipoVia to choose
     * the copy caption.
     */
    public static final short TIPOVIA_CONSUMIDOR = 1;
    public static final short TIPOVIA_ESTABELECIMENTO = 2;

    /**
     * Alignment codes read by formataTexto. Any other value is printed left-aligned.
     */
    public static final byte ALINHAMENTO_ESQUERDA = 0;
    public static final byte ALINHAMENTO_CENTRO = 1;
    public static final byte ALINHAMENTO_DIREITA = 2;

    /**
     * Supplies every printed value: store, products, payments, customer, note number, key and QR
     * content.
     */
    private DANFE danfe;

    /**
     * Public so callers can inspect the errors recorded by the constructor and gerarPDF. Neither
     * method throws.
     */
    public Erros erros = new Erros();

    /**
     * Set by gerarPDF before any section is written. formataAreaFiscalDanfe calls trim on it, so
     * it must not be null by then.
     */
    private String urlConsultaNFCe_Sefaz = null;
    /**
     * Filled by setTipoAmbiente or, when still null, loaded by gerarPDF. formataAreaFiscalDanfe
     * unboxes it, so it must be set before that section runs.
     */
    private Byte tipoAmbiente = null;
    /**
     * Running total written by formataDetalheDanfe and read afterwards by formataInfoTotalDanfe,
     * so the detail section must come first.
     */
    double totalProdutos = 0d;
    /**
     * Filled by setVersaoQRCode or, when still null, loaded from parameters by gerarPDF.
     */
    private Short versaoQRCode = null;

    // cria o writer
    private PdfWriter pdfWriter = null;

    /**
     * Construtor
     *
     * @param danfe
     * @param path - Caminho onde o PDF será gravado
     * @param nomeArquivo - Nome do Arquivo PDF a ser gravado
     * @param pageSize - Tamanho da Página
     * @param marginLeft - Margem Lateral Esquerda
     * @param marginRight - Margem Lateral Direita
     * @param marginTop - Margem Superior
     * @param marginBotton - Margem Inferior
     */
    public LayoutDanfePDF(DANFE danfe, String path, String nomeArquivo, Rectangle pageSize, float marginLeft, float marginRight, float marginTop, float marginBotton) {
        // Page size and the four margins go straight to the iText Document, so they apply to every
        // page of both copies.
        super(pageSize, marginLeft, marginRight, marginTop, marginBotton);
        this.danfe = danfe;
        totalProdutos = 0d;

        try {
            // The writer is bound to this document, so later open, add and close calls write to
            // this file. If the file or writer cannot be created, the error is recorded in erros,
            // pdfWriter stays null and gerarPDF makes nothing.
            pdfWriter = PdfWriter.getInstance(this, new FileOutputStream(path + "/" + nomeArquivo));
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            erros.gerarErro("DANFE - ERRO AO CRIAR ARQUIVO PDF.");
        } catch (DocumentException ex) {
            ex.printStackTrace();
            erros.gerarErro("DANFE - ERRO AO CRIAR ARQUIVO PDF.");
        }
    }

    /**
     * Gera o layout do PDF
     */
    public void gerarPDF() {

        // A null writer means the constructor failed and already recorded the error. Without it
        // there is nothing to write to.
        if (pdfWriter == null) {
            return;
        }

        try {
            // A value given through setTipoAmbiente beforehand is kept, and only a null field is
            // read from the GERAL.TIPOAMBIENTE parameter. A non-numeric parameter makes
            // Byte.valueOf throw, which records an error and ends the method before the document
            // is opened.
            if (tipoAmbiente == null) {
                tipoAmbiente = (byte) 0;
                tipoAmbiente = Byte.valueOf(Application.getInstance().getParametro("GERAL.TIPOAMBIENTE"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            erros.gerarErro("ERRO AO CARREGAR TIPO AMBIENTE.");
            return;
        }

        try {
            // Same lazy load as the environment type, from GERAL.VERSAO_QR_CODE. A parse failure
            // also stops generation before anything is written.
            if (versaoQRCode == null) {
                versaoQRCode = (short) 0;
                versaoQRCode = Short.valueOf(Application.getInstance().getParametro("GERAL.VERSAO_QR_CODE"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            erros.gerarErro("ERRO AO CARREGAR VERSAO QR_CODE.");
            return;
        }

        // Read before the sections run, because formataAreaFiscalDanfe prints this URL for each
        // copy.
        urlConsultaNFCe_Sefaz = danfe.getRetornoAutorizador().getUrlConsultaSefaz();

        // Abre o Documento
        super.open();

        try {

            // The emission type picks the layout. Normal emission prints one copy that ends with
            // the authorization data. Offline contingency prints the same sections twice, with
            // different copy captions and without the authorization data.
            switch (danfe.getRetornoAutorizador().getTipoEmissao()) {
                case NotaNFCE.TIPO_EMISSAO_NORMAL:
                    formataDadosLoja();
                    putLineSeparador();
                    getInfoFixasDanfe();
                    putLineSeparador();
                    // Must run before formataInfoTotalDanfe, which prints the totalProdutos this
                    // method computes.
                    formataDetalheDanfe();
                    putLineSeparador();
                    formataInfoTotalDanfe();
                    formataInfoTributosDanfe();
                    putLineSeparador();
                    formataAreaFiscalDanfe(TIPOVIA_CONSUMIDOR);
                    putLineSeparador();
                    formataDadosConsumidor();
                    putLineSeparador();
                    formataTexto("Consulta via leitor de QR Code", ALINHAMENTO_CENTRO, true);
                    getQRCode();
                    getDadosAutorizacao();
                    break;
                case NotaNFCE.TIPO_EMISSAO_CONTINGENCIA_OFFLINE:
                    // Via Consumidor
                    formataDadosLoja();
                    putLineSeparador();
                    getInfoFixasDanfe();
                    putLineSeparador();
                    formataDetalheDanfe();
                    putLineSeparador();
                    formataInfoTotalDanfe();
                    formataInfoTributosDanfe();
                    putLineSeparador();
                    formataAreaFiscalDanfe(TIPOVIA_CONSUMIDOR);
                    putLineSeparador();
                    formataDadosConsumidor();
                    putLineSeparador();
                    formataTexto("Consulta via leitor de QR Code", ALINHAMENTO_CENTRO, true);
                    getQRCode();

                    // Starts the establishment copy on its own page. formataDetalheDanfe resets
                    // totalProdutos, so the second copy's totals are computed again from the same
                    // products.
                    super.newPage();

                    // Via Estabelecimento
                    formataDadosLoja();
                    putLineSeparador();
                    getInfoFixasDanfe();
                    putLineSeparador();
                    formataDetalheDanfe();
                    putLineSeparador();
                    formataInfoTotalDanfe();
                    formataInfoTributosDanfe();
                    putLineSeparador();
                    formataAreaFiscalDanfe(TIPOVIA_ESTABELECIMENTO);
                    putLineSeparador();
                    formataDadosConsumidor();
                    putLineSeparador();
                    formataTexto("Consulta via leitor de QR Code", ALINHAMENTO_CENTRO, true);
                    getQRCode();
                    break;
                default:
                    erros.gerarErro("DANFE - TIPO EMISSAO inválido.");
                    return;

            }
        } catch (DocumentException ex) {
            ex.printStackTrace();
            erros.gerarErro("DANFE - ERRO AO GERAR PDF.");
        } catch (IOException ex) {
            ex.printStackTrace();
            erros.gerarErro("DANFE - ERRO AO GERAR PDF.");
        }

        // Fecha o Documento
        super.close();

    }

    /**
     * Imprime o QR Code do Cupom da NFC-e
     *
     * @throws IOException
     */
    private void getQRCode() throws IOException, DocumentException {
        // The QR content comes from the authorizer return. The 50 by 50 size and the null hints go
        // straight to iText's BarcodeQRCode.
        BarcodeQRCode qrCode = new BarcodeQRCode(danfe.getRetornoAutorizador().getStringQRCode(), 50, 50, null);
        //Image gerado a partir do BarcodeQRCode
        Image qrImage = qrCode.createAwtImage(Color.BLACK, Color.WHITE);
        // converte a imagem awt para itext
        com.itextpdf.text.Image finalImage = com.itextpdf.text.Image.getInstance(pdfWriter, qrImage, 1);

        // alinha as imagens ao centro
        finalImage.setAlignment(com.itextpdf.text.Image.ALIGN_CENTER);

        // adiciona a imagem ao documento pdf
        super.add(finalImage);

    }
    
    /**
     * Função para retornar os dados da Loja da NFC-e
     * 
     * @throws DocumentException 
     */
    private void formataDadosLoja() throws DocumentException {
        String aux;

        // Prints three centered lines: company name, CNPJ with state registration, and address
        // with accents removed.
        LojaData loja = danfe.getRetornoAutorizador().getLojaData();

        aux = loja.getRazaoSocial().trim().toUpperCase();
        formataTexto(aux, ALINHAMENTO_CENTRO, true);

        // The CNPJ is turned into a String with String.valueOf before Util.formatCnpj formats it.
        aux = "CNPJ - " + Util.formatCnpj(String.valueOf(loja.getCnpj())) + " IE - " + Funcoes.formatatexto(loja.getInscEstadual(), 14);
        formataTexto(aux, ALINHAMENTO_CENTRO, true);

        aux = loja.getEndereco().trim() + " - " + loja.getBairro().trim() + " - " + loja.getCidade().trim() + " - " + loja.getUf().trim();
        aux = Funcoes.removerAcento(aux).toUpperCase();
        formataTexto(aux, ALINHAMENTO_CENTRO, true);

    }

    /**
     * Informações Fixas do Danfe
     */
    private void getInfoFixasDanfe() throws DocumentException {
        String aux;
        aux = "DANFE NFC-e - Documento Auxiliar da Nota Fiscal Eletrônica para Consumidor Final";
        // The title line is the only bold line here. The credit notice that follows uses the
        // normal font.
        formataTexto(aux, ALINHAMENTO_CENTRO, true, true);
        aux = "Não permite aproveitamento de crédito de ICMS";
        formataTexto(aux, ALINHAMENTO_CENTRO, true);
    }

    /**
     * Formata Detalhes do Danfe
     *
     * @throws DocumentException
     */
    private void formataDetalheDanfe() throws DocumentException {
        String aux = "", aux2 = "";

        aux = "Detalhe Venda";
        formataTexto(aux, ALINHAMENTO_CENTRO, false);

        putLineSeparador();

        //ITEM | CODIGO | DESCRICAO | QTD. | UN | VL. UNIT(R$) | VL. TOTAL(R$)
        aux = "ITEM | CODIGO | DESCRICAO | QTD. | UN | VL. UNIT(R$) | VL. TOTAL(R$)";
        formataTexto(aux, ALINHAMENTO_ESQUERDA, false);

        putLineSeparador();

        // Each product adds its gross value to the total, minus its discount and plus its
        // surcharge. For example, a gross 10.00 with a 1.00 discount and a 0.50 surcharge adds
        // 9.50.
        Vector<CupomProdutoData> produtos = danfe.getCupom().getProdutos();

        // Reset here so that a second copy, or a second call, does not add to the previous sum.
        totalProdutos = 0d;

        for (CupomProdutoData prod : produtos) {
            totalProdutos = totalProdutos + prod.getValorBruto();

            // A quantity of exactly 1 fits on one line with the unit and gross value. Any other
            // quantity uses two lines: item, code and description first, then quantity, unit, unit
            // price and gross value.
            if (prod.getQtde() == 1) {
                aux = Funcoes.format(prod.getNumItem(), "000") + " " + formatCodProd(prod.getCodigoEan()) + " ";
                aux2 = "1" + Funcoes.formatatexto(prod.getUnidade().toUpperCase(), 2) + " " + formatValor(prod.getValorBruto());
                String descProd = Funcoes.formatatexto(Funcoes.removerAcento(prod.getDescricao().trim().toUpperCase()), 39);
                aux = aux + descProd + "" + aux2;
                formataTexto(aux, ALINHAMENTO_ESQUERDA, false);
            } else {
                aux = Funcoes.format(prod.getNumItem(), "000") + " " + formatCodProd(prod.getCodigoEan()) + " " + Funcoes.formatatexto(Funcoes.removerAcento(prod.getDescricao().trim().toUpperCase()), 34);
                formataTexto(aux, ALINHAMENTO_ESQUERDA, false);

                aux = formatQtde(prod.getQtde()) + " " + Funcoes.formatatexto(prod.getUnidade().toUpperCase(), 3) + " X " + Funcoes.getSpace(39) + formatValor(prod.getValorUnitario()) + " = " + formatValor(prod.getValorBruto());
                formataTexto(aux, ALINHAMENTO_ESQUERDA, false);
            }

            // Printed as a negative amount, by multiplying by -1, so the line reads as a
            // deduction. A zero or negative discount is neither printed nor subtracted.
            if (prod.getValorDesconto() > 0d) {
                totalProdutos = totalProdutos - prod.getValorDesconto();
                aux = "desconto item " + Funcoes.format(prod.getNumItem(), "000") + " " + Funcoes.getSpace(28) + formatValor(prod.getValorDesconto() * -1d);
                formataTexto(aux, ALINHAMENTO_ESQUERDA, false);
            }

            // A positive surcharge is added to the total and printed as its own line under the
            // item.
            if (prod.getValorAcrescimo() > 0d) {
                totalProdutos = totalProdutos + prod.getValorAcrescimo();
                aux = "acréscimo item " + Funcoes.format(prod.getNumItem(), "000") + " " + Funcoes.getSpace(29) + formatValor(prod.getValorAcrescimo());
                formataTexto(aux, ALINHAMENTO_ESQUERDA, false);
            }
        }

        putLineSeparador();

        // The same pattern is used for every money amount in the totals and payment lines.
        String vlrTotal = "R$ " + Funcoes.format(totalProdutos, "#####,###,##0.00");
        aux = "TOTAL DOS PRODUTOS: " + vlrTotal;
        formataTexto(aux, ALINHAMENTO_ESQUERDA, false);
    }

    /**
     * Formata Informaçoes do Total do Danfe
     *
     * @throws DocumentException
     */
    private void formataInfoTotalDanfe() throws DocumentException {

        String aux;

        // Qtde de Itens
        aux = Funcoes.format(danfe.getCupom().getProdutos().size(), "00");
        // Counts product lines, not units. Three units of one product count as 1 and print as
        // "01".
        aux = "QTD. TOTAL DE ITENS: " + aux;
        formataTexto(aux, ALINHAMENTO_ESQUERDA, true);

        // Valor Total
        aux = "R$ " + Funcoes.format(totalProdutos, "#####,###,##0.00");
        aux = "VALOR TOTAL: " + aux;
        formataTexto(aux, ALINHAMENTO_ESQUERDA, true);

        // Formas de Pagamento
        aux = "FORMA DE PAGAMENTO";
        formataTexto(aux, ALINHAMENTO_ESQUERDA, true);

        // Pagamentos
        String descFi, vlrFi;

        // Prints one line per payment: the payment description passed through Funcoes.formatatexto
        // with width 20, followed by the amount.
        Vector<CupomPagamentoData> pagamentos = danfe.getCupom().getPagamentos();

        for (CupomPagamentoData pagto : pagamentos) {
            descFi = pagto.getDescricaoFinalizadora();
            vlrFi = "R$ " + Funcoes.format(pagto.getValorPagamento(), "#####,###,##0.00");
            aux = Funcoes.formatatexto(descFi, 20) + vlrFi;
            formataTexto(aux, ALINHAMENTO_ESQUERDA, true);
        }

        // Desconto
        if (danfe.getCupom().getCupom().getValorTotalDesconto() > 0d) {
            // Runs only when the receipt-level total discount is positive, and lists it after the
            // payments.
            descFi = "Outros(Desconto)";
            vlrFi = "R$ " + Funcoes.format(danfe.getCupom().getCupom().getValorTotalDesconto(), "#####,###,##0.00");
            aux = Funcoes.formatatexto(descFi, 20) + vlrFi;
            formataTexto(aux, ALINHAMENTO_ESQUERDA, true);
        }

        putLineSeparador();
    }

    /**
     * Informacoes dos Tributos do DANFE
     *
     * @return
     */
    private String formataInfoTributosDanfe() throws DocumentException {
        String retorno = "";
        String aux;

        // The total tax amount comes from the receipt record. The returned string is always empty,
        // so the text added to the document is what counts.
        aux = "R$ " + Funcoes.format(danfe.getCupom().getCupom().getValorTotalTributos(), "#####,###,##0.00");
        aux = "Informação dos Tributos Totais Incidentes (Lei Federal 12.741/2012): " + aux;

        formataTexto(aux, ALINHAMENTO_ESQUERDA, true);

        return retorno;
    }

    /**
     * Formata a Area Fiscal do Danfe
     *
     * @param tipoVia
     * @return
     */
    private String formataAreaFiscalDanfe(short tipoVia) throws DocumentException {
        String retorno = "";
        String aux;

        // Ambiente de homologação
        switch (tipoAmbiente.byteValue()) {
            // Only the homologation code adds the no-fiscal-value warning and a blank line. Any
            // other environment code prints nothing here.
            case EnmTipoAmbiente.TP_AMBIENTE_HOMOLOGACAO:
                formataTexto("EMITIDA EM AMBIENTE DE HOMOLOGAÇÃO - SEM VALOR FISCAL", ALINHAMENTO_CENTRO, true);
                formataTexto(" ", ALINHAMENTO_ESQUERDA, true);
                break;
        }

        // Emissão em contingência
        switch (danfe.getRetornoAutorizador().getTipoEmissao()) {
            // The contingency notice appears on both copies, since both are built from the offline
            // branch.
            case NotaNFCE.TIPO_EMISSAO_CONTINGENCIA_OFFLINE:
                formataTexto("EMITIDA EM CONTINGÊNCIA", ALINHAMENTO_CENTRO, true);
                formataTexto(" ", ALINHAMENTO_ESQUERDA, true);
                break;
        }

        // Número Série da Nota
        aux = "Número " + Funcoes.format(danfe.getRetornoAutorizador().getNumNota(), "000000000") + " Série " + Funcoes.format(danfe.getRetornoAutorizador().getSerieNota(), "000");
        // Note number and series are zero-padded, so note 123 in series 1 prints "Número 000000123
        // Série 001".
        formataTexto(aux, ALINHAMENTO_CENTRO, true);

        // Data de Emissão
        aux = "Emissão " + Funcoes.format(danfe.getRetornoAutorizador().getDataEmissaoNota(), "dd/MM/yyyy HH:mm:ss");
        formataTexto(aux, ALINHAMENTO_CENTRO, true);

        // Via Extrato NFCe
        formataTexto(listaTipoVia().get(tipoVia), ALINHAMENTO_CENTRO, true, true);

        // URL específica para consulta da chave via site da Sefaz
        aux = "Consulta pela chave de acesso em:";
        formataTexto(aux, ALINHAMENTO_CENTRO, true);

        // The URL line is skipped when the URL is blank after trimming. The caption above it is
        // printed either way.
        aux = urlConsultaNFCe_Sefaz;
        if (urlConsultaNFCe_Sefaz.trim().length() > 0) {
            formataTexto(aux, ALINHAMENTO_CENTRO, true);
        }

        // Chave de Acesso
        aux = "CHAVE DE ACESSO";
        formataTexto(aux, ALINHAMENTO_CENTRO, true, true);

        // Número da Chave de Acesso
        aux = danfe.getRetornoAutorizador().getChaveAcessoNota();
        // The pattern holds eleven groups of four positions, 44 in all, so the key is printed in
        // spaced blocks.
        aux = Funcoes.format(aux, "#### #### #### #### #### #### #### #### #### #### ####");
        formataTexto(aux, ALINHAMENTO_CENTRO, true);

        return retorno;
    }

    /**
     * Formata os dados do Cliente, se informado
     *
     * @return
     */
    private String formataDadosConsumidor() throws DocumentException {
        // A customer with a CPF/CNPJ prints a type label and the formatted document. The name and
        // address follow when present.
        CupomClienteData cliente = danfe.getCupom().getCliente();

        String retorno = "";
        String aux, auxIdCli;

        aux = "CONSUMIDOR";
        formataTexto(aux, ALINHAMENTO_CENTRO, true, true);

        aux = "";
        auxIdCli = "";

        // A null client or a CPF/CNPJ that is blank or "0" prints the unidentified-consumer text.
        if (cliente == null || cliente.getCpfCnpj().trim().length() <= 0 || cliente.getCpfCnpj().equals("0")) {
            auxIdCli = "CONSUMIDOR NÃO IDENTIFICADO";
            aux = auxIdCli;
            formataTexto(aux, ALINHAMENTO_CENTRO, true);
        } else {
            // Type 1 is read as CPF and type 2 as CNPJ. If the digits fail validation, only the
            // label is printed. Any other type leaves both parts empty, so the line holds a single
            // space.
            switch (cliente.getTipoCliente()) {
                case 1:
                    aux = "CPF:";
                    if (Funcoes.getValidaCPF(cliente.getCpfCnpj())) {
                        auxIdCli = Util.formatCpf(cliente.getCpfCnpj());
                    }
                    break;
                case 2:
                    aux = "CNPJ:";
                    if (Funcoes.getValidaCNPJ(cliente.getCpfCnpj())) {
                        auxIdCli = Util.formatCnpj(cliente.getCpfCnpj());
                    }
                    break;
            }
            aux = aux + " " + auxIdCli;

            formataTexto(aux, ALINHAMENTO_CENTRO, true);

            // The trimmed length must be above 1, so a one-character name or address is not
            // printed.
            if (cliente.getNome().trim().length() > 1) {
                formataTexto(cliente.getNome(), ALINHAMENTO_CENTRO, true);
            }

            if (cliente.getEndereco().trim().length() > 1) {
                aux = cliente.getEndereco().trim() + " - " + cliente.getBairro().trim() + " - " + cliente.getCidade().trim() + " - " + cliente.getUf().trim();
                formataTexto(aux.toUpperCase(), ALINHAMENTO_CENTRO, true);
            }
        }

        return retorno;
    }

    /**
     * Dados de Autorizacao (Protocolo e Data) do Danfe
     *
     * @return
     */
    private String getDadosAutorizacao() throws DocumentException {
        String retorno = "";
        String aux;

        aux = "Protocolo de Autorização:";
        // The protocol number is zero-padded to 15 digits. This method runs only in the normal
        // emission branch.
        aux = aux + " " + Funcoes.format(danfe.getRetornoAutorizador().getProtocoloAutorizacaoNota(), "000000000000000");
        formataTexto(aux, ALINHAMENTO_CENTRO, true);

        aux = Funcoes.format(danfe.getRetornoAutorizador().getDataAutorizacaoNota(), "dd/MM/yyyy HH:mm:ss");
        formataTexto(aux, ALINHAMENTO_CENTRO, true);

        return retorno;
    }

    /**
     * Lista do Tipo de Via
     *
     * @return
     */
    private Map<Short, String> listaTipoVia() {
        // Built again on each call. A via code other than 1 or 2 finds no entry and gets null.
        Map<Short, String> listaTipoVia = new HashMap<Short, String>();

        listaTipoVia.put(TIPOVIA_CONSUMIDOR, "Via Consumidor");
        listaTipoVia.put(TIPOVIA_ESTABELECIMENTO, "Via Estabelecimento");

        return listaTipoVia;
    }

    /**
     * Imprime quebra de linha no PDF
     */
    private void putLineSeparador() throws DocumentException {
        // The blank centered paragraph puts a gap before the horizontal rule, so each separator
        // adds two elements to the document.
        formataTexto(" ", ALINHAMENTO_CENTRO, true);
        super.add(new LineSeparator());
    }

    /**
     * Formata o código do produto, se tiver gtin
     *
     * @param cod
     * @return
     */
    private static String formatCodProd(String cod) {
        String retorno = "";

        // The code always comes out 14 characters wide so the columns line up. A code longer than
        // 13 characters is zero-padded to 14 digits. A shorter one gets 13 digits plus a leading
        // space, so "7891234" becomes " 0000007891234". A code that is not a number, such as
        // "SEM GTIN" or an empty one, prints as given in the same width.
        if (!Funcoes.isLong(cod)) {
            retorno = Funcoes.formatatexto(cod, 14);
        } else if (cod.length() > 13) {
            retorno = Funcoes.format(Long.valueOf(cod).longValue(), "00000000000000");
        } else {
            retorno = Funcoes.format(Long.valueOf(cod).longValue(), "0000000000000");
            retorno = " " + retorno;
        }

        return retorno;
    }

    /**
     * Formata a Qtde Vendida
     *
     * @param qtde
     * @return
     */
    private static String formatQtde(double qtde) {
        String retorno = "";

        // The int cast only keeps a whole quantity unchanged. 3.0 prints as "3" followed by four
        // spaces, while 2.5 (cast to 2) takes the three-decimal pattern.
        if ((int) qtde == qtde) {
            retorno = String.valueOf((int) qtde) + Funcoes.getSpace(4);
        } else {
            retorno = Funcoes.format(qtde, "####0.000");
        }

        // Both branches pass through Util.fill with width 9 so the quantity column keeps one
        // width.
        return Util.fill(retorno, " ", 9);
    }

    /**
     * Formata Valor
     *
     * @param vlr
     * @return
     */
    private static String formatValor(double vlr) {
        String retorno = "";

        // Two decimals with at least one integer digit. For example, 12.5 gives "12.50", which is
        // shorter than 10 and so goes through Util.fill with width 10.
        retorno = Funcoes.format(vlr, "######0.00");

        if (retorno.length() < 10) {
            retorno = Util.fill(retorno, " ", 10);
        }
        return retorno;
    }

    /**
     * Formata o texto a imprimir
     *
     * @param texto
     * @param tpAlinhamento
     * @param impObrigatorio
     */
    private void formataTexto(String texto, byte tpAlinhamento, boolean impObrigatorio) throws DocumentException {
        // Keeps the regular font. Bold text needs the four-argument overload.
        formataTexto(texto, tpAlinhamento, impObrigatorio, false);
    }

    /**
     * Formata o texto a imprimir
     *
     * @param texto
     * @param tpAlinhamento
     * @param impObrigatorio
     * @param bold
     */
    private void formataTexto(String texto, byte tpAlinhamento, boolean impObrigatorio, boolean bold) throws DocumentException {
        // Both fonts are Times 10 and are created on every call. Only the one chosen by bold is
        // applied.
        Paragraph paragraph = new Paragraph();
        Font fontBold = FontFactory.getFont(FontFactory.TIMES, 10, Font.BOLD);
        Font fontNormal = FontFactory.getFont(FontFactory.TIMES, 10, Font.NORMAL);

        // alinhamento
        switch (tpAlinhamento) {
            case ALINHAMENTO_ESQUERDA:
                paragraph.setAlignment(Element.ALIGN_LEFT);
                break;
            case ALINHAMENTO_CENTRO:
                paragraph.setAlignment(Element.ALIGN_CENTER);
                break;
            case ALINHAMENTO_DIREITA:
                paragraph.setAlignment(Element.ALIGN_RIGHT);
                break;
            default:
                paragraph.setAlignment(Element.ALIGN_LEFT);
                break;
        }

        // Formata Negrito
        if (bold) {
            paragraph.setFont(fontBold);
            paragraph.add(new Phrase(texto, fontBold));
        } else {
            paragraph.setFont(fontNormal);
            paragraph.add(new Phrase(texto, fontNormal));
        }

        // Adiciona no Document PDF
        super.add(paragraph);
    }

    /**
     * Returns whatever gerarPDF loaded or the setter stored, and null before either.
     */
    public Byte getTipoAmbiente() {
        return tipoAmbiente;
    }

    /**
     * Setting this before gerarPDF skips the GERAL.TIPOAMBIENTE lookup.
     */
    public void setTipoAmbiente(Byte tipoAmbiente) {
        this.tipoAmbiente = tipoAmbiente;
    }

    public Short getVersaoQRCode() {
        return versaoQRCode;
    }

    /**
     * Setting this before gerarPDF skips the GERAL.VERSAO_QR_CODE lookup.
     */
    public void setVersaoQRCode(Short versaoQRCode) {
        this.versaoQRCode = versaoQRCode;
    }

}
