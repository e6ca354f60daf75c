/*
 * Builds the XML that submits a sale coupon as a SAT CF-e, filling a JAXB object tree from the
 * coupon, the store data and the settings given to the constructor. getXML drives everything: it
 * calls processar, which builds the issuer, buyer, item, tax, total and payment groups into cfe.
 * It then marshals cfe through a JAXB context and marshaller that all instances share. As a side
 * effect, processar records the bill and ICMS totals and a map from XML item numbers to coupon
 * item numbers, so those getters hold meaningful values only after getXML has run.
 */
package br.com.brivavel.nfce.autorizador.modeloSAT;

import br.com.maxicode.core.Erros;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.cupom.Cupom;
import br.com.brivavel.cupom.CupomPagamentoData;
import br.com.brivavel.cupom.CupomProdutoData;
import br.com.brivavel.nfce.loja.LojaData;
import br.com.brivavel.nfce.util.Util;
import br.com.brivavel.sat.xml.schema.recepcao.EnvCFe;
import br.com.brivavel.sat.xml.schema.recepcao.ObjectFactory;

import java.io.StringWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

public class SATEnvioXML {
	
	private static final String VERSAO_LAYOUT = "0.07";
	/**
	 * Created lazily by inicializarJAXB and shared by every instance, so the context and
	 * marshaller are built at most once per class load.
	 */
	private static JAXBContext context = null;
	private static Marshaller marshaller = null;
	
    private Erros erros = new Erros();

    private Cupom cupom;
    private LojaData loja;
    private double valorTotalIcms;
    private double valorTotalNota;
    private String cnpjAc;
    private String signAc;
    private boolean usaDescReduzida = false;
	/**
	 * Keyed by the 1-based number written to nItem, with each value pairing that number to the
	 * coupon's own item number. The map keeps the coupon's product order and is replaced on every
	 * processar call.
	 */
	private LinkedHashMap<Short, ProdSeqData> listaSeqXML = null;
	/**
	 * Upper bound for the quick-code rule: when usaCodRapido is 1, a product whose code number,
	 * minus its last character, is at or below this value is sent by that number with a blank
	 * cEAN.
	 */
	private long valInfDigito = 0;
	private byte usaCodRapido = 0;

	/**
	 * Rebuilt by each processar call and read by getXML for marshalling.
	 */
	EnvCFe.LoteCFe.CFe cfe;

  /**
   * Only stores its arguments; no XML is built until getXML.
   */
  public SATEnvioXML(Cupom cupom, LojaData loja, String cnpjAc, String signAc, boolean usaDescReduzida, long valInfDigito, byte usaCodRapido) {

    this.cupom = cupom;
    this.loja = loja;
    this.cnpjAc = cnpjAc;
    this.signAc = signAc;
    this.usaDescReduzida = usaDescReduzida;
    this.valInfDigito = valInfDigito;
    this.usaCodRapido = usaCodRapido;
  }

    /**
     * Fills cfe in layout order (ide, emit, dest, det per product, total, pgto) and, as side
     * effects, sets valorTotalNota, valorTotalIcms and listaSeqXML.
     */
    private void processar(){

    cfe = new EnvCFe.LoteCFe.CFe();
    EnvCFe.LoteCFe.CFe.InfCFe infCFe = new EnvCFe.LoteCFe.CFe.InfCFe();
    infCFe.setVersaoDadosEnt(VERSAO_LAYOUT);

      EnvCFe.LoteCFe.CFe.InfCFe.Ide ide = new EnvCFe.LoteCFe.CFe.InfCFe.Ide();
      ide.setCNPJ(cnpjAc);
      ide.setSignAC(signAc);
      // The PDV number is zero-padded to three digits, e.g. 7 becomes 007.
      ide.setNumeroCaixa(Funcoes.format(cupom.getCupom().getPdv(),"000"));
    infCFe.setIde(ide);

      EnvCFe.LoteCFe.CFe.InfCFe.Emit emit = new EnvCFe.LoteCFe.CFe.InfCFe.Emit();
	    emit.setCNPJ(Funcoes.format(loja.getCnpj(), "00000000000000"));
		emit.setIE(loja.getInscEstadual());

		// The municipal registration is sent, without padding spaces, only when it is non-blank and
		// nonzero; non-blank text that is not a number makes Long.valueOf throw.
		if (!(loja.getInscMunicipal().trim().equals("")) && Long.valueOf(loja.getInscMunicipal().trim()) != 0)
			emit.setIM(loja.getInscMunicipal().trim());
		emit.setIndRatISSQN("N");

    infCFe.setEmit(emit);

      EnvCFe.LoteCFe.CFe.InfCFe.Dest dest = new EnvCFe.LoteCFe.CFe.InfCFe.Dest();
      if (cupom.getCliente() != null) {
        // A buyer is written only if the document is non-blank, not "0" and differs from the store
        // CNPJ. Only the digits of the document are compared with the store CNPJ.
        if (cupom.getCliente().getCpfCnpj().trim().length() > 0 && !(cupom.getCliente().getCpfCnpj().trim().equals("0")) && loja.getCnpj() != Long.parseLong("0" + Util.soNumeros(cupom.getCliente().getCpfCnpj()))) {

          // 0 means no valid document, 1 a valid CPF and 2 a valid CNPJ. The declared client type
          // is tried first; if that check fails, the fallback below tries CNPJ before CPF
          // regardless of the declared type.
          byte tpCliValid = 0;
          switch (cupom.getCliente().getTipoCliente()) {
            case 1:
              if (Funcoes.getValidaCPF(cupom.getCliente().getCpfCnpj()))
                tpCliValid = 1;
              break;
            case 2:
              if (Funcoes.getValidaCNPJ(cupom.getCliente().getCpfCnpj()))
                tpCliValid = 2;
              break;
          }
          if (tpCliValid == 0) {
            if (Funcoes.getValidaCNPJ(cupom.getCliente().getCpfCnpj()))
              tpCliValid = 2;
            else if (Funcoes.getValidaCPF(cupom.getCliente().getCpfCnpj()))
              tpCliValid = 1;
          }

          if (tpCliValid != 0) {
            // The declared type decides the branch. When it disagrees with the validated kind, the
            // raw document text is left-padded with zeros and cut to the tag width (14 for CNPJ,
            // 11 for CPF) without removing non-digits. When they agree, only the digits are kept
            // and formatted. A declared type other than 1 or 2 writes no document, although the
            // name can still be written.
            switch (cupom.getCliente().getTipoCliente()) {
              case 1:
                if (tpCliValid == 2) {
                  String cnpjAux = ("00000000000000" + cupom.getCliente().getCpfCnpj());
                  cnpjAux = cnpjAux.substring(cnpjAux.length() - 14);
                  dest.setCNPJ(cnpjAux);
                }
                else
                  dest.setCPF(Funcoes.format(Long.parseLong(Util.soNumeros(cupom.getCliente().getCpfCnpj())),"00000000000"));
                break;

              case 2:
                if (tpCliValid == 1) {
                  String cpfAux = ("00000000000000" + cupom.getCliente().getCpfCnpj());
                  // Example: "12345678909" is prefixed with 14 zeros, and its last 11 characters
                  // give "12345678909" back.
                  cpfAux = cpfAux.substring(cpfAux.length() - 11);
                  dest.setCPF(cpfAux);
                }
                else
                  dest.setCNPJ(Funcoes.format(Long.parseLong(Util.soNumeros(cupom.getCliente().getCpfCnpj())),"00000000000000"));
                break;

              default:
            }

            // The name is sent untrimmed, and only when its trimmed length is more than one
            // character.
            if (cupom.getCliente().getNome().trim().length() > 1)
              dest.setXNome(cupom.getCliente().getNome());
          }
        }
      }
    // dest is always attached, even when no buyer field was set.
    infCFe.setDest(dest);

    Vector<CupomProdutoData> produtos = cupom.getProdutos();
    double valorTotalBrutoProdutos = 0;
    double valorTotalLiquidoProdutos = 0;
    double valorTotalIcms = 0;
    double valorTotalFrete = 0;
    double valorTotalSeguro = 0;
    double valorTotalDescontoItens = 0;
    double valorTotalAcrescimoItens = 0;
    double valorDescItem = 0;
    double valorAcrescItem = 0;
    double totLiqProd = 0;

    listaSeqXML = new LinkedHashMap<Short, ProdSeqData>();
    // A short, so numbering wraps to -32768 after item 32767.
    short newSeq = 0;
    for (CupomProdutoData produto : produtos) {
      newSeq++;

      ProdSeqData prodSeq = new ProdSeqData();
      prodSeq.setSeqXml(newSeq);
      prodSeq.setSeqPdv(produto.getNumItem());
      listaSeqXML.put(newSeq, prodSeq);

      EnvCFe.LoteCFe.CFe.InfCFe.Det det = new EnvCFe.LoteCFe.CFe.InfCFe.Det();
      det.setNItem(String.valueOf(newSeq));

        EnvCFe.LoteCFe.CFe.InfCFe.Det.Prod prod = new EnvCFe.LoteCFe.CFe.InfCFe.Det.Prod();

      String cEan = produto.getCodigoEan();
      // The last character of the code is dropped and the rest is parsed, e.g. 7891234567895 gives
      // 789123456789. An empty or non-numeric code makes this throw.
      long automacao = Long.parseLong(cEan.substring(0,cEan.length()-1));
      if ((usaCodRapido == 1) && (automacao <= valInfDigito)) {
        cEan = "";
        prod.setCProd(String.valueOf(automacao));
      } else {
        prod.setCProd(String.valueOf(produto.getCodigo()));
      }
      prod.setCEAN(cEan);
      if (usaDescReduzida)
        prod.setXProd(produto.getDescriReduzi());
      else
        prod.setXProd(produto.getDescricao());
		// NCM is sent only when it parses as positive; non-numeric text throws
		// NumberFormatException.
		if (Integer.parseInt(produto.getCodNcm()) > 0) {
            prod.setNCM(produto.getCodNcm());
		}
      prod.setCFOP(Funcoes.format(produto.getCfop(),"0000"));
        // A CFOP of zero or less is replaced: 5405 when ICMS CST is 60, otherwise 5102.
        if (produto.getCfop() <= 0) {
          switch (produto.getSitTribIcms()) {
            case 60:
              prod.setCFOP("5405");
              break;
            default:
              prod.setCFOP("5102");
          }
        }

      prod.setUCom(produto.getUnidade());
      // The replaces strip '.' and turn ',' into '.', so formatter output of 1.234,5000 becomes
      // 1234.5000. Every decimal tag here uses the same conversion.
      prod.setQCom(Funcoes.format(produto.getQtde(),"#####,###,##0.0000").replace(".", "").replace(",", "."));
      prod.setVUnCom(Funcoes.format(produto.getValorUnitario(),"#####,###,##0.000").replace(".", "").replace(",", "."));
        // The item discount sent includes its share of the coupon-level discount; the tag is
        // omitted when the sum is not positive.
        valorDescItem = produto.getValorDesconto() + produto.getValorDescontoRateado();
        if (valorDescItem > 0) {
          prod.setVDesc(Funcoes.format(valorDescItem,"#####,###,##0.00").replace(".", "").replace(",", "."));
        }
        valorAcrescItem = produto.getValorAcrescimo() + produto.getValorAcrescimoRateado();
        if (valorAcrescItem > 0) {
          prod.setVOutro(Funcoes.format(valorAcrescItem,"#####,###,##0.00").replace(".", "").replace(",", "."));
        }
      valorTotalBrutoProdutos += produto.getValorBruto();
        valorTotalDescontoItens += produto.getValorDesconto();
        valorTotalAcrescimoItens += produto.getValorAcrescimo();

      // Net item value used as the PIS/COFINS base. Example: gross 10.00, surcharge 0, prorated
      // surcharge 0.50, discount 1.00, prorated discount 0.20 gives 9.30.
      totLiqProd = produto.getValorBruto() + produto.getValorAcrescimo() + produto.getValorAcrescimoRateado() - produto.getValorDesconto() - produto.getValorDescontoRateado();
      valorTotalLiquidoProdutos += totLiqProd;

        // Any value other than "A" or "T" is sent as "A".
        if (!(produto.getIndRegrArredondamento().equals("A") || produto.getIndRegrArredondamento().equals("T")))
          prod.setIndRegra("A");
        else
          prod.setIndRegra(produto.getIndRegrArredondamento());
        // The CEST note is added only for ICMS CST 10, 30, 60 or 70 with a positive CEST,
        // zero-padded to seven digits.
        switch (produto.getSitTribIcms()) {
          case 10:
          case 30:
          case 60:
          case 70:
            if (produto.getCest() > 0) {
              EnvCFe.LoteCFe.CFe.InfCFe.Det.Prod.ObsFiscoDet obsFiscoDet = new ObjectFactory().createEnvCFeLoteCFeCFeInfCFeDetProdObsFiscoDet();
              obsFiscoDet.setXCampoDet("Cod. CEST");
              obsFiscoDet.setXTextoDet(Funcoes.format(produto.getCest(), "0000000"));
              prod.getObsFiscoDet().add(obsFiscoDet);
            }
            break;
          default:
        }
      det.setProd(prod);
        EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto imposto = new EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto();
      imposto.setVItem12741(Funcoes.format(produto.getValorAproxImposto(),"#####,###,##0.00").replace(".", "").replace(",", "."));

        EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.ICMS icms = new EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.ICMS();
        double vlrIcms = 0;
        // CST 0 fills ICMS00 with its rate and adds to the ICMS total. CST 40, 41, 50 and 60 fill
        // ICMS40 with no value. Any other CST leaves the ICMS group empty.
        switch( produto.getSitTribIcms() ){
          case 0:
            EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.ICMS.ICMS00 icms00 = new EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.ICMS.ICMS00();
            icms00.setOrig(String.valueOf(produto.getOrigemMercadoria()));
            icms00.setCST(Funcoes.format(produto.getSitTribIcms(),"00"));
            icms00.setPICMS(Funcoes.format(produto.getAliqImpIcms(),"#####,###,##0.00").replace(".", "").replace(",", "."));
            vlrIcms = produto.getValorTotIcms();
            valorTotalIcms += vlrIcms;
            icms.setICMS00(icms00);
            break;
          case 40:
          case 41:
          case 50:
          case 60:
            EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.ICMS.ICMS40 icms40 = new EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.ICMS.ICMS40();
            icms40.setCST(Funcoes.format(produto.getSitTribIcms(),"00"));
            icms40.setOrig(String.valueOf(produto.getOrigemMercadoria()));
            icms.setICMS40(icms40);
            break;
          default:
        }
        imposto.setICMS(icms);

      EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS pis = new EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS();

      // CST 1, 2 and 5 are rate-based, 3 is quantity-based, and 4 and 6 to 9 carry only the CST;
      // anything else is sent as CST 99.
      switch (produto.getSitTribPis()) {
        case 1:
        case 2:
        case 5:
          EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS.PISAliq pisAliq = new EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS.PISAliq();
          pisAliq.setCST(Funcoes.format(produto.getSitTribPis(),"00"));
          pisAliq.setVBC(Funcoes.format(totLiqProd,"#####,###,##0.00").replace(".", "").replace(",", "."));
          // The stored rate is divided by 100 before formatting, e.g. 1.65 is sent as 0.0165.
          pisAliq.setPPIS(Funcoes.format(produto.getAliqPiss()/100.0,"#####,###,##0.0000").replace(".", "").replace(",", "."));
          pis.setPISAliq(pisAliq);
          break;

        case 3:
          EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS.PISQtde pisQtde = new EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS.PISQtde();
          pisQtde.setCST(Funcoes.format(produto.getSitTribPis(),"00"));
          pisQtde.setQBCProd(Funcoes.format(produto.getQtde(),"#####,###,##0.0000").replace(".", "").replace(",", "."));
          // In the quantity case the stored rate is sent as is, without the division by 100.
          pisQtde.setVAliqProd(Funcoes.format(produto.getAliqPiss(),"#####,###,##0.0000").replace(".", "").replace(",", "."));
          pis.setPISQtde(pisQtde);
          break;

        case 4:
        case 6:
        case 7:
        case 8:
        case 9:
          EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS.PISNT pisNt = new EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS.PISNT();
          pisNt.setCST(Funcoes.format(produto.getSitTribPis(),"00"));
          pis.setPISNT(pisNt);
          break;

        default:
          EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS.PISOutr pisOutr = new EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS.PISOutr();
          pisOutr.setCST("99");
          pis.setPISOutr(pisOutr);
          break;
      }
        imposto.setPIS(pis);

        EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS cofins = new EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS();
        // Same CST grouping and formatting as PIS, using the COFINS fields.
        switch (produto.getSitTribCofins()) {
          case 1:
          case 2:
          case 5:
            EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS.COFINSAliq cofinsAliq = new EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS.COFINSAliq();
            cofinsAliq.setCST(Funcoes.format(produto.getSitTribCofins(),"00"));
            cofinsAliq.setVBC(Funcoes.format(totLiqProd,"#####,###,##0.00").replace(".", "").replace(",", "."));
            cofinsAliq.setPCOFINS(Funcoes.format(produto.getAliqCofins()/100.0,"#####,###,##0.0000").replace(".", "").replace(",", "."));
            cofins.setCOFINSAliq(cofinsAliq);
            break;

          case 3:
            EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS.COFINSQtde cofinsQtde = new EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS.COFINSQtde();
            cofinsQtde.setCST(Funcoes.format(produto.getSitTribCofins(),"00"));
            cofinsQtde.setQBCProd(Funcoes.format(produto.getQtde(),"#####,###,##0.0000").replace(".", "").replace(",", "."));
            cofinsQtde.setVAliqProd(Funcoes.format(produto.getAliqCofins(),"#####,###,##0.0000").replace(".", "").replace(",", "."));
            cofins.setCOFINSQtde(cofinsQtde);
            break;

          case 4:
          case 6:
          case 7:
          case 8:
          case 9:
            EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS.COFINSNT cofinsNt = new EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS.COFINSNT();
            cofinsNt.setCST(Funcoes.format(produto.getSitTribCofins(),"00"));
            cofins.setCOFINSNT(cofinsNt);
            break;

          default:
            EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS.COFINSOutr cofinsOutr = new EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS.COFINSOutr();
            cofinsOutr.setCST("99");
            cofins.setCOFINSOutr(cofinsOutr);
            break;
        }
        imposto.setCOFINS(cofins);
      det.setImposto(imposto);
      // A non-empty serial number becomes the item's additional info, e.g. "N/S: ABC1".
      if (produto.getNroSerie().length() > 0)
        det.setInfAdProd("N/S: " + produto.getNroSerie());
      infCFe.getDet().add(det);
    }

    // Example: products gross 100.00, item surcharges 2.00, coupon surcharge 1.00, item discounts
    // 5.00, coupon discount 3.00 gives 95.00. Prorated amounts are not added here, since the
    // coupon totals cover them.
    double valorTotalNF = valorTotalBrutoProdutos + valorTotalFrete + valorTotalSeguro + valorTotalAcrescimoItens + cupom.getCupom().getValorTotalAcrescimo() - valorTotalDescontoItens - cupom.getCupom().getValorTotalDesconto();
    EnvCFe.LoteCFe.CFe.InfCFe.Total total = new EnvCFe.LoteCFe.CFe.InfCFe.Total();
    total.setVCFeLei12741(Funcoes.format(cupom.getCupom().getValorTotalTributos(),"#####,###,##0.00").replace(".", "").replace(",", "."));
    valorTotalNota = valorTotalNF;
    this.valorTotalIcms = valorTotalIcms;
    infCFe.setTotal(total);

    Vector<CupomPagamentoData> pagamentos = cupom.getPagamentos();
    EnvCFe.LoteCFe.CFe.InfCFe.Pgto pgto = new EnvCFe.LoteCFe.CFe.InfCFe.Pgto();
    double vlrTroco = 0;
    // Payments are listed one by one while their count is within the coupon's limit; otherwise the
    // coupon's grouped payments are sent instead, in HashMap iteration order.
    if (pagamentos.size() <= cupom.getNumMaxFinaliz()) {
      for (CupomPagamentoData pagto : pagamentos) {
        addPagto(pgto, pagto);
        vlrTroco += pagto.getTroco();
      }
    } else {
      HashMap<Short, CupomPagamentoData> pagtosGroup = cupom.getPagtosGroup();
      Collection pagtosProc = pagtosGroup.values();
      for (Iterator iterator = pagtosProc.iterator(); iterator.hasNext();) {
        CupomPagamentoData pagto = (CupomPagamentoData) iterator.next();
        addPagto(pgto, pagto);
        vlrTroco += pagto.getTroco();
      }
    }

    infCFe.setPgto(pgto);
    cfe.setInfCFe(infCFe);

  }

    /**
     * Appends one MP entry per call, so entries follow the order in which processar passes
     * payments.
     */
    private void addPagto(EnvCFe.LoteCFe.CFe.InfCFe.Pgto pgto, CupomPagamentoData pagto) {

        EnvCFe.LoteCFe.CFe.InfCFe.Pgto.MP pag = new EnvCFe.LoteCFe.CFe.InfCFe.Pgto.MP();
        short tipoPagtoNFCe = pagto.getCodPagtoNFCe();
        // Per the TEF sale type, debit becomes 4, credit 3 and type 3 becomes 10; any other type
        // becomes 99.
        if (tipoPagtoNFCe == 98) { // 98 é o padrão para meio desconhecido. É convertido para os respectivos tipo conforme o caso
            if (pagto.getTipoVendaTef() == 1) { //debito
                tipoPagtoNFCe = 4;
            } else if (pagto.getTipoVendaTef() == 2) { //credito
                tipoPagtoNFCe = 3;
            } else if (pagto.getTipoVendaTef() == 3) {
                tipoPagtoNFCe = 10;
            } else {
                tipoPagtoNFCe = 99; //outros
            }
        }
        pag.setCMP(Funcoes.format(tipoPagtoNFCe, "00"));
        // The amount sent includes change, e.g. 42.00 paid plus 8.00 change gives 50.00.
        pag.setVMP(Funcoes.format(pagto.getValorPagamento() + pagto.getTroco(),"#####,###,##0.00").replace(".", "").replace(",", "."));
        pgto.getMP().add(pag);
    }

    /**
     * Rebuilds the whole document on every call, so totals and listaSeqXML reflect the latest
     * call. It returns an empty string when erros reports an error after processar.
     */
    public String getXML() throws JAXBException {

        String xmlRetorno = "";

		this.processar();

		if (erros.getErro()) {
			return xmlRetorno;
		}

		this.inicializarJAXB();
		// Wraps cfe in the root element created by ObjectFactory so the marshaller can write it.
		JAXBElement<EnvCFe.LoteCFe.CFe> element = new ObjectFactory().createEnviNFe(cfe);

		StringWriter sw = new StringWriter();
		marshaller.marshal(element, sw);
		xmlRetorno = sw.toString();

		// The standalone attribute is removed from the XML declaration the marshaller produces.
		return xmlRetorno.replace(" standalone=\"yes\"", "");
	}
	
	/**
	 * Creates the shared context for the CFe class, and then its marshaller, only when they are
	 * still null.
	 */
	private void inicializarJAXB() throws JAXBException {

		if (context == null) {
			context = JAXBContext.newInstance(EnvCFe.LoteCFe.CFe.class);
		}
		
		if (marshaller == null) {
			marshaller  = context.createMarshaller();			
		}
	}
	
	public Erros getErros() {
		return erros;
	}
	
	/**
	 * Any value set here is overwritten by the next getXML call.
	 */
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

	/**
	 * Replaced by a new map on the next getXML call.
	 */
	public void setListaSeqXML(LinkedHashMap<Short, ProdSeqData> listaSeqXML) {
		this.listaSeqXML = listaSeqXML;
	}

	public LinkedHashMap<Short, ProdSeqData> getListaSeqXML() {
		return listaSeqXML;
	}

}
