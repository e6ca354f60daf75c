/*
 * Builds the fixed-layout text of an NFC-e submission from a coupon, a store and a note record,
 * keeping each output record as an ILinha in this Vector in emission order. getStringNDDTxt clears
 * the vector, runs processar, then joins each record's toStringNDD text with CRLF. processar adds
 * the header records (0000, 1000, 2000, 2100), then the issuer records (2200, 2210) and an
 * optional customer record (2300). It then adds one 3000 record per product, each followed by the
 * tax records its CST selects, and ends with totals (4000), transport (5000) and one 6500 per
 * payment. Errors go into the shared Erros object rather than being thrown, and the ICMS and note
 * totals from the last full run stay readable through the getters.
 */
package br.com.brivavel.nfce.autorizador.modelo2;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.Erros;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.cupom.Cupom;
import br.com.brivavel.cupom.CupomPagamentoData;
import br.com.brivavel.cupom.CupomProdutoData;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.ILinha;
import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.envio.Linha0000;
import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.envio.Linha1000;
import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.envio.Linha2000;
import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.envio.Linha2100;
import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.envio.Linha2200;
import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.envio.Linha2210;
import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.envio.Linha2300;
import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.envio.Linha3000;
import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.envio.Linha3090;
import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.envio.Linha3100;
import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.envio.Linha3113;
import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.envio.Linha3120;
import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.envio.Linha4000;
import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.envio.Linha5000;
import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.envio.Linha6500;
import br.com.brivavel.nfce.finalizadora.FinalizadoraUtil;
import br.com.brivavel.nfce.loja.LojaData;
import br.com.brivavel.nfce.nota.NotaNFCEData;
import br.com.brivavel.nfce.util.Util;

import java.util.Vector;

/**
 * The order of the add calls in processar is the order of the records in the output text, since
 * getStringNDDTxt walks the vector by index.
 */
public class NFCeEnvio extends Vector<ILinha> {

	private static final long serialVersionUID = 1L;

	private static final String VERSAO_LAYOUT = "3.00";
	private static final String TIPO_OPERACAO = "ENVIO";
	
	/**
	 * Shared by processar and getStringNDDTxt; nothing here resets it, so once it reports an
	 * error, later calls to getStringNDDTxt return an empty string.
	 */
	private Erros erros = new Erros();
	private Cupom cupom;
	private LojaData loja;
	private NotaNFCEData nota;
	private Conexao con;
	/**
	 * Both totals are assigned only near the end of processar, so they keep their earlier values
	 * (0.0 at first) when processar returns early on the parameter error.
	 */
	private double valorTotalIcms;
	private double valorTotalNota;
	
	/**
	 * Only stores the references; no record is built until getStringNDDTxt is called.
	 */
	public NFCeEnvio(Conexao conexao, Cupom cupom, NotaNFCEData nota,
			LojaData loja) {
		this.con = conexao;
		this.cupom = cupom;
		this.nota = nota;
		this.loja = loja;
	}
	
	/**
	 * Appends to the vector and expects it to be empty on entry, which getStringNDDTxt ensures by
	 * calling clear first.
	 */
	private void processar() {
		
		Linha0000 linha0000 = new Linha0000();
		linha0000.setVersao(VERSAO_LAYOUT);
		linha0000.setTpOperacao(TIPO_OPERACAO);
		add(linha0000);
		
		Linha1000 linha1000 = new Linha1000();
		linha1000.setIdLote(nota.getNumNota());
		add(linha1000);
		
		Linha2000 linha2000 = new Linha2000();
		linha2000.setVersao("3.00");
		linha2000.setId("NFe"+nota.getChaveNFCe());
		add(linha2000);
		
		Linha2100 linha2100 = new Linha2100();
		linha2100.setCUF(loja.getCodUf());
		String aux = Funcoes.format(nota.getNumNota(),"00000000");
		// A formatted number longer than eight characters loses its first character and keeps the
		// next eight, so "123456789" gives cNF 23456789, while "00000123" passes through unchanged
		// and parses to 123.
		aux = (aux.length()>8 ? aux.substring(1,9) : aux);
		linha2100.setCNF(Long.valueOf(aux));
		linha2100.setNatOp(nota.getNaturezaOperacao());
		linha2100.setIndPag(nota.getIndicadorPagamento());
		linha2100.setMod(nota.getModeloDocumento());
		linha2100.setSerie(nota.getSerieNota());
		linha2100.setNNF(nota.getNumNota());
		linha2100.setDhEmi(nota.getDataEmissao());
		linha2100.setTpNF(nota.getTipoOperacao());
		linha2100.setIdDest(nota.getDestinoOperacao());
		linha2100.setCMunFG(loja.getCodMun());
		linha2100.setTplmp(nota.getTipoImpressaoDanfe());
		linha2100.setTpEmis(nota.getTipoEmissao());
		linha2100.setCDV(nota.getDV_ChaveNFCe());
		linha2100.setTpAmb(nota.getTipoAmbiente());
		linha2100.setFinNFe(nota.getFinalidadeNFCe());
		linha2100.setIndFinal(nota.getIsConsumidorFinal()==true ? (byte)1 : (byte)0);
		linha2100.setIndPres(nota.getIndicadorPresencaConsumidor());
		linha2100.setProcEmi(nota.getIndicadorProcessoEmissao());
		linha2100.setTimeZone(loja.getTimeZone());
		add(linha2100);
		
		Linha2200 linha2200 = new Linha2200();
		linha2200.setCNPJ(loja.getCnpj());
		linha2200.setXNome(loja.getRazaoSocial());
		linha2200.setXFant(loja.getDescricao());
		linha2200.setIE(loja.getInscEstadual());
		linha2200.setIM(loja.getInscMunicipal());
		linha2200.setCNAE(loja.getCnae());
		linha2200.setCRT(loja.getCrt());
		add(linha2200);
		
		Linha2210 linha2210 = new Linha2210();
		linha2210.setXLgr(loja.getEndereco());
		linha2210.setNro(loja.getNumero());
		linha2210.setXCpl(loja.getComplemento());
		linha2210.setXBairro(loja.getBairro());
		linha2210.setCMun(loja.getCodMun());
		linha2210.setXMun(loja.getCidade());
		linha2210.setUF(loja.getUf());
		// Long.valueOf throws NumberFormatException on non-numeric text; nothing catches it here,
		// so it reaches the caller of getStringNDDTxt.
		linha2210.setCEP(Long.valueOf(loja.getCep()));
		// The phone is the DDD followed by the telephone text, passed through Util.soNumeros
		// before parsing.
		linha2210.setFone(Long.valueOf(Util.soNumeros(String.valueOf(loja.getDdd())+loja.getTelefone())));
		add(linha2210);
		
		// Type 1 fills CPF, type 2 fills CNPJ and IE, and type 3 fills the foreign id; any other
		// type leaves the document fields unset but still sends name and email.
		if(cupom.getCliente() != null) {
			Linha2300 linha2300 = new Linha2300();
			switch(cupom.getCliente().getTipoCliente()){
				case 1:
					linha2300.setCPF(cupom.getCliente().getCpfCnpj());
					break;
				case 2:
					linha2300.setCNPJ(cupom.getCliente().getCpfCnpj());
					linha2300.setIE(cupom.getCliente().getIe());
					break;
				case 3:
					linha2300.setIdEstrangeiro(cupom.getCliente().getCpfCnpj());
					break;
			}
			linha2300.setXNome(cupom.getCliente().getNome());
			linha2300.setEmail(cupom.getCliente().getEmail());
			add(linha2300);
		}
		
		Vector<CupomProdutoData> produtos = cupom.getProdutos();
		
		// These locals accumulate over all products, and the local valorTotalIcms shadows the
		// field until it is copied at the end.
		double valorTotalBrutoProdutos   = 0.0f;
		double valorTotalLiquidoProdutos = 0.0f;
		double valorTotalIcms            = 0.0f; 
		double valorTotalFrete           = 0.0f;
		double valorTotalSeguro          = 0.0f;
		double valorTotalDesconto        = 0.0f;
		double valorTotalAcrescimo       = 0.0f;
		double valorTotalPis             = 0.0f;
		double valorTotalCofins          = 0.0f;

        byte tipoArredondamentoVlrICMS = 0; 
        
        // A value that is not a byte leaves mode 0. An exception instead registers an error and
        // returns with only records 0000 through 2300 added, so getStringNDDTxt then returns an
        // empty string.
        try {
           aux = Application.getInstance().getParametro("GERAL.TIPOARREDONDAMENTOVLRICMS");
           if(Funcoes.isByte(aux)) tipoArredondamentoVlrICMS = Byte.valueOf(aux);
        } catch (Exception e) {
            e.printStackTrace();
            erros.gerarErro("Erro ao ler par\u00ef\u00bf\u00bdmetro \"TIPOARREDONDAMENTOVLRICMS\" em VM_NFCe_WS.conf.");
            return;
        }
		
		double vlrIcms = 0.0;
		for (CupomProdutoData produto : produtos) {
			
			Linha3000 linha3000 = new Linha3000();
			linha3000.setCProd(produto.getCodigo());
			linha3000.setCEAN(produto.getCodigoEan());
			linha3000.setXProd(produto.getDescricao());
			linha3000.setNCM(produto.getCodNcm());
			// An EX TIPI of "0" is sent as an empty field.
			if(produto.getExTipi().equals("0"))
				linha3000.setEXTIPI("");
			else
				linha3000.setEXTIPI(produto.getExTipi());
			// CST 60 gets CFOP 5403, and every other CST gets 5102.
			switch(produto.getSitTribIcms()){
			case 60:
				linha3000.setCFOP(5403);
				break;
			default:
				linha3000.setCFOP(5102);
				break;
			}
			linha3000.setUCom(produto.getUnidade());
			linha3000.setQCom(produto.getQtde());
			linha3000.setVUnCom(produto.getValorUnitario());
			linha3000.setVProd(produto.getValorBruto());
			linha3000.setCEANTrib(produto.getCodigoEan());
			linha3000.setUTrib(produto.getUnidade());
			linha3000.setQTrib(produto.getQtde());
			linha3000.setVUnTrib(produto.getValorUnitario());
			linha3000.setVFrete(produto.getValorTotFrete());
			linha3000.setVSeg(produto.getValorTotSeguro());
			linha3000.setVDesc(produto.getValorDesconto());
			linha3000.setVOutro(produto.getValorAcrescimo());
			linha3000.setIndTot("1");
			add(linha3000);
			
			valorTotalBrutoProdutos += produto.getValorBruto();
			valorTotalFrete         += produto.getValorTotFrete();
			valorTotalSeguro        += produto.getValorTotSeguro();
			valorTotalDesconto      += produto.getValorDesconto();
			valorTotalAcrescimo     += produto.getValorAcrescimo();
			
			// Net value is gross plus surcharge minus discount, for example 50.00 + 2.00 − 5.00 =
			// 47.00, and it serves as the ICMS base; freight and insurance are not part of it.
			double totLiqProd = (produto.getValorBruto() + produto.getValorAcrescimo() - produto.getValorDesconto());
			valorTotalLiquidoProdutos += totLiqProd;
			
			vlrIcms = 0.0;
			// CST 0 emits records 3090 and 3100, CSTs 40, 41 and 50 emit 3113, and CST 60 emits
			// 3120; any other CST adds no tax record after its 3000 record.
			switch(produto.getSitTribIcms()){
				case 0:

					// Mode 1 rounds and any other mode truncates to two places, so 33.33 at 17%
					// gives 5.6661, which becomes 5.67 when rounded and 5.66 when truncated.
					switch(tipoArredondamentoVlrICMS) {
						case 0:
							vlrIcms = Funcoes.doubleTruncation(totLiqProd * (produto.getAliqImpIcms() / 100.0), 2);
						break;
						
						case 1:
							vlrIcms = Funcoes.doubleRound(totLiqProd * (produto.getAliqImpIcms() / 100.0), 2);
						break;
						
						default:
							vlrIcms = Funcoes.doubleTruncation(totLiqProd * (produto.getAliqImpIcms() / 100.0), 2);
						break;
					}

					// Only CST 0 products add to the ICMS total.
					valorTotalIcms += vlrIcms;
					
					Linha3090 linha3090 = new Linha3090();					
					double totTributos = vlrIcms;
					// The approximate tax total per item carries the ICMS value alone.
					linha3090.setVTotTrib(totTributos);
					add(linha3090);

					Linha3100 linha3100 = new Linha3100();
					linha3100.setOrig(produto.getOrigemMercadoria());
					linha3100.setCST(produto.getSitTribIcms());
					linha3100.setModBC((byte)3);
					// The base is the item's net value, matching the value the ICMS was computed
					// on.
					linha3100.setVBC(totLiqProd);
					linha3100.setPICMS(produto.getAliqImpIcms());
					linha3100.setVICMS(vlrIcms);					
					add(linha3100);
					
					break;
				
				case 40:
				case 41:
				case 50:
					Linha3113 linha3113 = new Linha3113();
					linha3113.setCST(produto.getSitTribIcms());
					linha3113.setOrig(produto.getOrigemMercadoria());
					add(linha3113);
					break;
					
				case 60:
					Linha3120 linha3120 = new Linha3120();
					linha3120.setCST(produto.getSitTribIcms());
					linha3120.setOrig(produto.getOrigemMercadoria());
					add(linha3120);
					break;
			}
		}
		
		Linha4000 linha4000 = new Linha4000();
		// The total base sums the net values of all products, including those whose CST adds no
		// ICMS.
		linha4000.setVBC(valorTotalLiquidoProdutos);
		linha4000.setVICMS(valorTotalIcms);
		linha4000.setVBCST(0f);
		linha4000.setVST(0f);
		linha4000.setVProd(valorTotalBrutoProdutos);
		linha4000.setVFrete(valorTotalFrete);
		linha4000.setVSeg(valorTotalSeguro);
		// Discount and surcharge combine the product-level sums with the coupon-level amounts,
		// which is the same split the vNF sum below uses.
		linha4000.setVDesc(valorTotalDesconto + cupom.getCupom().getValorTotalDesconto());
		linha4000.setVOutro(valorTotalAcrescimo + cupom.getCupom().getValorTotalAcrescimo());
		linha4000.setVPIS(valorTotalPis);
		linha4000.setVCOFINS(valorTotalCofins);
		
		// For example, 100.00 + 0 + 0 + 5.00 − 10.00 = 95.00, with the coupon-level surcharge and
		// discount counted as in vOutro and vDesc. The record gets the value rounded to 2 places,
		// while valorTotalNota keeps the unrounded sum.
		double valorTotalNF = valorTotalBrutoProdutos + valorTotalFrete + valorTotalSeguro + valorTotalAcrescimo - valorTotalDesconto
				+ cupom.getCupom().getValorTotalAcrescimo() - cupom.getCupom().getValorTotalDesconto();
		
		linha4000.setVNF(Funcoes.doubleRound(valorTotalNF,2));
		// The tax total comes from the coupon itself, not from the per-item 3090 values.
		linha4000.setVtotTrib(cupom.getCupom().getValorTotalTributos());
		add(linha4000);
		// Copied to the fields only after every product has been processed, so the getters reflect
		// this full run.
		valorTotalNota = valorTotalNF;
		this.valorTotalIcms = valorTotalIcms;
		
		Linha5000 linha5000 = new Linha5000();
		linha5000.setModFrete((byte)9);
		add(linha5000);
		
		Vector<CupomPagamentoData> pagamentos = cupom.getPagamentos();
		// One payment record per coupon payment, with the payment code looked up through the
		// connection; this is the only place con is used.
		for (CupomPagamentoData pagto : pagamentos) {
			Linha6500 linha6500 = new Linha6500();
			linha6500.setTPag(FinalizadoraUtil.getCodPagtoNFCe(con, pagto.getCodFinalizadora()));
			linha6500.setVPag(pagto.getValorPagamento());
			add(linha6500);
		}
		
	}
	
	/**
	 * Rebuilds every record on each call, so the totals are recomputed each time. A record that
	 * fails to format is skipped while the others are still joined, which yields partial text with
	 * an error set.
	 */
	public String getStringNDDTxt() {
		String retorno = "";
		// processar appends to this vector, so the records of an earlier call are cleared first.
		clear();
		processar();
		if(erros.getErro()) return retorno;
		
		for (int x=0; x<size(); x++) {
			try {
				// Each record is ended with CRLF. A record whose toStringNDD throws registers an
				// error in getErros().
				retorno += (get(x).toStringNDD()+"\r\n");
			} catch (Exception e) {
				e.printStackTrace();
				erros.gerarErro("Erro ao formatar registro NDD: " + e.getMessage());
			}
		}
		return retorno;
	}
	
	public Erros getErros() {
		return erros;
	}

	/**
	 * Any value set here is overwritten by the next complete processar run.
	 */
	public void setValorTotalIcms(double valorTotalIcms) {
		this.valorTotalIcms = valorTotalIcms;
	}

	public double getValorTotalIcms() {
		return valorTotalIcms;
	}

	/**
	 * Like the ICMS total, this value is replaced by the next complete processar run.
	 */
	public void setValorTotalNota(double valorTotalNota) {
		this.valorTotalNota = valorTotalNota;
	}

	public double getValorTotalNota() {
		return valorTotalNota;
	}
}
