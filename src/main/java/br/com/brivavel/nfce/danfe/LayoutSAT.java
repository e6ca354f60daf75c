/*
 * Builds the printable text of a SAT electronic receipt as one string of printer records, each
 * starting with a one-letter code (L, P, R, Q or I), carrying ";expanded;bold" attributes and
 * ending with '|'. getString drives the work: it copies the line widths from the DANFE, loads the
 * environment type once, then concatenates the sections in a fixed order: store, header, consumer
 * id, item detail, totals and payments, taxes, consumer address, fiscal area and QR code.
 * formataDetalheDanfe resets and accumulates totalProdutos, which formataInfoTotalDanfe reads
 * next, so the detail must be built before the totals. Every wrapped line goes through
 * formataTexto and alinhaTexto, which size text to LEN_LINHA_COMPACT.
 */
package br.com.brivavel.nfce.danfe;

import br.com.maxicode.core.Erros;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.cupom.CupomClienteData;
import br.com.brivavel.cupom.CupomPagamentoData;
import br.com.brivavel.cupom.CupomProdutoData;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.nfce.EnmTipoAmbiente;
import br.com.brivavel.nfce.autorizador.modeloSAT.ProdSeqData;
import br.com.brivavel.nfce.autorizador.modeloVmix.TipoPagtoNFCe;
import br.com.brivavel.nfce.loja.LojaData;
import br.com.brivavel.nfce.util.CupomBarCode;
import br.com.brivavel.nfce.util.NFCeFuncoes;
import br.com.brivavel.nfce.util.Util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

public class LayoutSAT {
	/**
	 * Width in characters used for all wrapping, padding and alignment; getString overwrites both
	 * widths from the DANFE on every call, so these initial values only matter before the first
	 * call. LEN_LINHA_NORMAL is read only by the change (troco) line.
	 */
	public short LEN_LINHA_COMPACT = 56;
	public short LEN_LINHA_NORMAL = 48;
	public final static short TIPOVIA_CONSUMIDOR = 1;
	public final static short TIPOVIA_ESTABELECIMENTO = 2;
	public final static byte ALINHAMENTO_ESQUERDA = 0;
	public final static byte ALINHAMENTO_CENTRO = 1;
	public final static byte ALINHAMENTO_DIREITA = 2;
	private DANFE danfe;
	public Erros erros = new Erros();
	/**
	 * Stays null until getString or setTipoAmbiente fills it; once set, it is not reloaded from
	 * the parameter again.
	 */
	private Byte tipoAmbiente = null;
	/**
	 * Running total of item gross values plus item surcharges minus item discounts, reset at the
	 * start of formataDetalheDanfe.
	 */
	private double totalProdutos = 0;
	/**
	 * Change given, reset in formataInfoTotalDanfe and summed by formataPagto over the printed
	 * payments.
	 */
	private double troco = 0;

	public LayoutSAT(DANFE danfe) {
		// Equipamento SAT Extrato
		this.danfe = danfe;
		totalProdutos = 0d;
		
	}

	
	/**
	 * Clears errors first, so erros reflects only this call; when the environment parameter cannot
	 * be read, it records an error and returns an empty string instead of a partial receipt.
	 */
	public String getString() {
		erros.inicializar();
		LEN_LINHA_COMPACT = danfe.getLenImpCompact();
		LEN_LINHA_NORMAL = danfe.getLenImpNormal();
		
		try {
			if(tipoAmbiente == null) {
				// Assigned 0 before parsing, so if Byte.valueOf throws, the field stays 0 rather
				// than null, and later calls skip the lookup.
				tipoAmbiente = 0;
				tipoAmbiente = Byte.valueOf(Application.getInstance().getParametro("GERAL.TIPOAMBIENTE"));
			} 
		} catch (Exception e) {
			e.printStackTrace();
			erros.gerarErro("ERRO AO CARREGAR TIPO AMBIENTE.");
			return "";
		}
		
		String retorno = null;
		// Java evaluates the operands left to right, so the detail runs before the totals that
		// read totalProdutos. The detail and totals sections end with a separator that has no '|',
		// which is why the next piece begins with "|".
		retorno = "I|"
				+ formataDadosLoja()
				+ "L" + getSeparador() + "|"		               		
		        + getInfoFixasDanfe()
	        	+ "L" + getSeparador() + "|"
	        	+ formataDadosConsumidor1()	        	
	        	+ formataDetalheDanfe()
	        	+ "|" + formataInfoTotalDanfe()
	        	+ "|" + formataInfoTributosDanfe()	        	
	        	+ "L" + getSeparador() + "|"	        	
	        	+ formataDadosConsumidor2()
	        	+ formataAreaFiscalDanfe(TIPOVIA_CONSUMIDOR)
	        	+ getQRCode()
	        	+ "|"	        
	        	+ NFCeFuncoes.breakLine();		  
				        
				        

		// Accents are removed from the whole assembled text in one pass, after every section is
		// built.
		if(danfe.isRemoveAcento()) {
			retorno = Util.removeAcentos(retorno);
		}
		
		return retorno;
	}
 
	private String getQRCode() {
		// Q;;nota;QRCODE;2;6;2;1;FIM_QR_CODE
		String retorno = "Q;;" + danfe.getRetornoAutorizador().getChaveAcessoNota() 
				         + ";" + danfe.getRetornoAutorizador().getStringQRCode().replace("|", "@PIPE@") 
				         + ";" + "2;6;2;1;FIM_QR_CODE";
		return retorno;
	}


	/**
	 * The store description line is printed only when it is nonblank. Name and address are
	 * centred, and only the name is bold. The IE is reduced with Util.soNumeros and parsed as a
	 * long, so its result must be parseable; it is then zero-padded to 12 digits before the dotted
	 * mask is applied.
	 */
	private String formataDadosLoja() {
		LojaData loja = danfe.getRetornoAutorizador().getRetornoSAT().getLojaData();
		String retorno = "";
		
		if(loja.getDescricao().trim().length() > 0) {
			retorno += formataTexto(loja.getDescricao().toUpperCase(), ALINHAMENTO_CENTRO, true, false);
		}		
		
		retorno += formataTexto(loja.getRazaoSocial().trim().toUpperCase(), ALINHAMENTO_CENTRO, true, false);
		String endereco = loja.getEndereco().trim() + ", " + loja.getNumero() + " " + loja.getBairro().trim() +  " "
						  + loja.getCidade().trim() + " " + loja.getCep();
		endereco = Funcoes.removerAcento(endereco).toUpperCase();
		retorno += formataTexto(endereco, ALINHAMENTO_CENTRO, true);
		
		retorno += formataTexto("CNPJ " + Util.formatCnpj(String.valueOf(loja.getCnpj()))
		        + " IE " + Funcoes.format(Funcoes.format(Long.parseLong(Util.soNumeros(loja.getInscEstadual())), "000000000000"), "###.###.###.###"), 
				ALINHAMENTO_CENTRO, true);
		
		return retorno;
	}

	
	/// SAT - Seção Informações fixas do extrato
	private String getInfoFixasDanfe() {
		// The CFe number must parse as a long; the pattern 000000 pads it, so 42 prints as
		// "Extrato 000042".
		String aux = "Extrato " + Funcoes.format(Long.parseLong(danfe.getRetornoAutorizador().getRetornoSAT().getNCFe()), "000000");
		String retorno = formataTexto(aux, ALINHAMENTO_CENTRO, true, true);
		
		aux = "CUPOM FISCAL ELETRONICO - SAT";
		retorno += formataTexto(aux, ALINHAMENTO_CENTRO, true, true);
		return retorno;
	}
	
	
	/// SAT - Seção Informações Detalhe da venda
	private String formataDetalheDanfe() {
		String aux = "Detalhe Venda";
		String retorno = formataTexto(aux, ALINHAMENTO_CENTRO, false);
		retorno += "P" + getSeparador() + "|";
		aux = "#  COD     DESC     QTD     UN   VL UN R$    VL ITEM R$";
		retorno += formataTexto(aux, ALINHAMENTO_ESQUERDA, false);
		retorno += "P" + getSeparador() + "|";
		aux = "* * * REIMPRESSÃO DE SAT * * *";
		retorno += formataTexto(aux, ALINHAMENTO_CENTRO, false, true, true);
		
		totalProdutos = 0d;
		CupomProdutoData prod;
		LinkedHashMap<Short, ProdSeqData> prodsSeq = danfe.getRetornoAutorizador().getListaSeqXML();
		LinkedHashMap<Short, CupomProdutoData> produtos = danfe.getCupom().getProdsSeq();
		for (Short s : prodsSeq.keySet()) {
			short seqXml = s.shortValue();
			ProdSeqData seqData = prodsSeq.get(seqXml);
			prod = produtos.get(seqData.getSeqPdv());
			totalProdutos += prod.getValorBruto();
			
			if(danfe.getTipoCodProd() == 1) {
				// Type 1 prints the internal product code; any other value prints the EAN or its
				// shortened quick code.
				aux = Funcoes.format(seqXml, "000") + " " + formatCodProd(prod.getCodigo()).trim() + " ";
			} else { // Código EAN
				String cEan = prod.getCodigoEan();
				// Drops the last character of the EAN and parses the rest; for example,
				// "0000000001234" gives 123. An EAN shorter than two characters cannot be parsed
				// here. When quick codes are on and the number is at most getValInfDigito, the
				// short number is printed instead of the full EAN.
				long automacao = Long.parseLong(cEan.substring(0, cEan.length()-1));
				
				if(danfe.getUsaCodRapido() == 1 && automacao <= danfe.getValInfDigito()) {
					aux = Funcoes.format(seqXml, "000") + " " + formatCodProd(String.valueOf(automacao)).trim() + " ";	
				} else {
					aux = Funcoes.format(seqXml, "000") + " " + formatCodProd(prod.getCodigoEan()).trim() + " ";
				}
			}
			
			String descProd = "";
			if(danfe.isUsaDescReduzida()) {
				descProd = Funcoes.removerAcento(prod.getDescriReduzi().trim().toUpperCase()) + " ";
			} else {
				descProd = Funcoes.removerAcento(prod.getDescricao().trim().toUpperCase()) + " ";
			}
				
			String infTribItem = "";
			// ICMS situation 0 prints "T" plus the rate, so a rate of 18 becomes "T18.00%". Codes
			// 40, 41 and 60 print fixed tags, and 50 or any unlisted code prints nothing.
			switch (prod.getSitTribIcms()) {
				case 0: infTribItem = "T" + Funcoes.format(prod.getAliqImpIcms(), "##0.00") + "%"; break;
				case 40: infTribItem = "I1"; break;
				case 41: infTribItem = "N1"; break;
				case 50: infTribItem = ""; break;
				case 60: infTribItem = "F1"; break;
			}
			
			// Monta primeira linha do produto; quando ultrapassa 1 (uma) linha na área de detalhe de itens, quebra em 2:
			// na primeira linha ficam o código e a descrição do produto
			// na linha seguinte a quantidade, valor unitário, informação tributária e o valor do item

			boolean printLine2 = false;
			String vlrItem = "";
			// In one-line mode, code, description, quantity part and value share one line when
			// their combined length fits the width. The description part is sized to the width
			// left after the code and value, which pushes the value to the right edge. A quantity
			// of exactly 1 omits the "x unit price" part.
			if(danfe.isVendaUmaLinha()) {	
				String aux2;
				if(prod.getQtde() == 1) {
					aux2 = formatQtde(prod.getQtde()).trim() + Funcoes.formatatexto(prod.getUnidade().toUpperCase(), 2) + " " + infTribItem + " ";
				} else {
					aux2 = formatQtde(prod.getQtde()).trim() + Funcoes.formatatexto(prod.getUnidade().toUpperCase(), 2) + "x" + formatValor(prod.getValorUnitario()).trim() + " " + infTribItem + " ";
				}
				vlrItem = formatValor(prod.getValorBruto()).trim();
				if(aux.length()+descProd.length()+aux2.length()+vlrItem.length() <= LEN_LINHA_COMPACT) {
					aux += Funcoes.formatatexto(descProd + aux2, LEN_LINHA_COMPACT - aux.length() - vlrItem.length()) + vlrItem;
					
					retorno += formataTexto(aux, ALINHAMENTO_ESQUERDA, false);
				} else {
					// When the item does not fit, the first line carries the code and the
					// right-aligned trimmed description, and the quantity and value move to the
					// second line below.
					printLine2 = true;
					aux += Funcoes.getSpace(LEN_LINHA_COMPACT - aux.length() - descProd.trim().length()) + descProd.trim();
					retorno += formataTexto(aux, ALINHAMENTO_ESQUERDA, false);
				}	
			} else {
				// Outside one-line mode, every item takes two lines: code plus description first,
				// then quantity and value.
				printLine2 = true;
				aux += Funcoes.formatatexto(descProd, LEN_LINHA_COMPACT - aux.length());
				retorno += formataTexto(aux, ALINHAMENTO_ESQUERDA, false);
			}
			
			// series de produtos
			if(prod.getNroSerie().length() > 0) {
				// Serial numbers, when present, sit between the description line and the quantity
				// line.
				aux = "    " + "N/S: " + prod.getNroSerie();
				retorno += formataTexto(aux, ALINHAMENTO_ESQUERDA, false);
			}
			
			// Segunda linha do produto
			if(printLine2) {
				// The second line is indented four spaces and sized to width minus the value
				// length, so the item value ends at the right margin.
				aux = "    " + formatQtde(prod.getQtde()).trim() + Funcoes.formatatexto(prod.getUnidade().toUpperCase(), 2) + " X " + formatValor(prod.getValorUnitario()).trim() + " " + infTribItem + " ";
				vlrItem = formatValor(prod.getValorBruto()).trim();
				String aux2 = Funcoes.formatatexto(aux, LEN_LINHA_COMPACT - vlrItem.length());
				aux2 += vlrItem;
				retorno += formataTexto(aux2, ALINHAMENTO_ESQUERDA, false);
			}

			
			// Desconto do item
			if(prod.getValorDesconto() > 0d) {
				
				// Item discounts lower the running total and print as a negative value; item
				// surcharges below raise it. For example, a gross value of 10.00 with a discount
				// of 1.50 adds 8.50.
				totalProdutos -= prod.getValorDesconto();
				
				aux = "desconto item " + Funcoes.format(prod.getNumItem(), "000") + " ";
				String vlrDesc = formatValor(prod.getValorDesconto() * -1d).trim();
				String aux2 = Funcoes.formatatexto(aux, LEN_LINHA_COMPACT - vlrDesc.length());
				aux2 += vlrDesc;
				retorno += formataTexto(aux2, ALINHAMENTO_ESQUERDA, false);
			}
			
			
			// Acréscimo do item
			if(prod.getValorAcrescimo() > 0d) {
				
				totalProdutos += prod.getValorAcrescimo();
				
				aux = "acréscimo item " + Funcoes.format(prod.getNumItem(), "000") + " ";
				String vlrAcresc = formatValor(prod.getValorAcrescimo()).trim();
				String aux2 = Funcoes.formatatexto(aux, LEN_LINHA_COMPACT - vlrAcresc.length());
				aux2 += vlrAcresc;
				retorno += formataTexto(aux2, ALINHAMENTO_ESQUERDA, false);
			}
		}
		aux = "* * * REIMPRESSÃO DE SAT * * *";
		retorno += formataTexto(aux, ALINHAMENTO_CENTRO, false, true, true);
		
		retorno += "P" + getSeparador();
		
		return retorno;
	}
	
	
	/// SAT - Seção Totais e pagamentos
	private String formataInfoTotalDanfe() {
		
		String retorno = "";
		String aux = "";
		String aux2 = "";
		// The subtotal line appears only when the receipt has a receipt-level discount or
		// surcharge. It shows the SAT product total, not totalProdutos. The 12 is the length of
		// "Subtotal R$ ".
		if((danfe.getCupom().getCupom().getValorTotalDesconto() > 0) || (danfe.getCupom().getCupom().getValorTotalAcrescimo() > 0)) {
			aux = Funcoes.format(danfe.getRetornoAutorizador().getRetornoSAT().getVlTotProd(), "#####,###,##0.00");
			aux2 = "Subtotal R$ " + Funcoes.getSpace(LEN_LINHA_COMPACT - 12 - aux.length()) + aux;
			retorno += formataTexto(aux2, ALINHAMENTO_ESQUERDA, true, true, false, false);
		}
		
		if(danfe.getCupom().getCupom().getValorTotalDesconto() > 0) {
			String descFi = "DESCONTO";
			String vlrFi = "R$ " + Funcoes.format(danfe.getCupom().getCupom().getValorTotalDesconto(), "#####,###,##0.00");
			aux2 = descFi + Funcoes.getSpace(LEN_LINHA_COMPACT - descFi.length() - vlrFi.length()) + vlrFi;
			retorno += formataTexto(aux2, ALINHAMENTO_ESQUERDA, true, false, false, false);
		}
		
		if(danfe.getCupom().getCupom().getValorTotalAcrescimo() > 0) {
			String descFi = "ACRÉSCIMO";
			String vlrFi = "R$ " + Funcoes.format(danfe.getCupom().getCupom().getValorTotalAcrescimo(), "#####,###,##0.00");
			aux2 = descFi + Funcoes.getSpace(LEN_LINHA_COMPACT - descFi.length() - vlrFi.length()) + vlrFi;
			retorno += formataTexto(aux2, ALINHAMENTO_ESQUERDA, true, false, false, false);
		}
		
		// Receipt-level adjustments are applied on top of the item-adjusted total; for example,
		// 100.00 − 5.00 + 2.00 prints "R$ 97.00". The 9 below is the length of "TOTAL R$ ".
		double valorTotal = totalProdutos - danfe.getCupom().getCupom().getValorTotalDesconto() + danfe.getCupom().getCupom().getValorTotalAcrescimo();
		aux = "R$ " + Funcoes.format(valorTotal, "#####,###,##0.00");
		aux2 = "TOTAL R$ " + Funcoes.getSpace(LEN_LINHA_COMPACT - 9 - aux.length()) + aux;
		retorno += formataTexto(aux2, ALINHAMENTO_ESQUERDA, true, true, false, false);
		
		Vector<CupomPagamentoData> pagamentos = danfe.getCupom().getPagamentos();
		this.troco = 0d;
		
		// Up to getNumMaxFinaliz payments are printed one by one; beyond that, the grouped
		// payments are printed, in the iteration order of the returned HashMap.
		if(pagamentos.size() <= danfe.getCupom().getNumMaxFinaliz()) {
			for (CupomPagamentoData pagto : pagamentos) {			
				retorno += formataPagto(pagto);
			}
		} else {
			HashMap<Short, CupomPagamentoData> pagtosGroup = danfe.getCupom().getPagtosGroup();
			for (CupomPagamentoData pagto : pagtosGroup.values()) {			
				retorno += formataPagto(pagto);
			}
		}
		
		if(troco > 0d) {
			String descFi = "Troco R$";
			String vlrFi = Funcoes.format(troco, "#####,###,##0.00");			
			// The change line is written directly with LEN_LINHA_NORMAL and the fixed attributes
			// ";1;1" (expanded, bold), so it bypasses formataTexto and is never wrapped.
			retorno += "L" + descFi + Funcoes.getSpace(LEN_LINHA_NORMAL  -descFi.length() - vlrFi.length()) + vlrFi + ";1;1" + "|";														
		}
		
		retorno += "L" + getSeparador();
		
		return retorno;
	}

	/**
	 * Prints one payment line and adds its change to the troco field; it must run after
	 * formataInfoTotalDanfe resets troco.
	 */
	private String formataPagto(CupomPagamentoData pagto) {
		String retorno = "";
		short tipoPagtoNFCe = pagto.getCodPagtoNFCe();
		
		// Code 98 is resolved by TEF sale type (1→4, 2→3, 3→10, anything else→99) before the
		// description is looked up in TipoPagtoNFCe.
		if(tipoPagtoNFCe == 98) {
			if(pagto.getTipoVendaTef() == 1) {
				tipoPagtoNFCe = 4;
			} else if(pagto.getTipoVendaTef() == 2) {
				tipoPagtoNFCe = 3;
			} else if(pagto.getTipoVendaTef() == 3) {
				tipoPagtoNFCe = 10;
			} else {
				tipoPagtoNFCe = 99;
			}
		}
		
		String descFi = TipoPagtoNFCe.getListaCodPagtoNFCe().get(tipoPagtoNFCe) + " R$";
		// Prints the payment value plus its change, so a payment of 42.30 with change of 7.70
		// shows 50.00.
		String vlrFi = Funcoes.format((pagto.getValorPagamento() + pagto.getTroco()), "#####,###,##0.00");
		String aux2 = descFi + Funcoes.getSpace(LEN_LINHA_COMPACT - descFi.length() - vlrFi.length()) + vlrFi;
		retorno = formataTexto(aux2, ALINHAMENTO_ESQUERDA, true, false, false, false);
		this.troco += pagto.getTroco();
		return retorno;
	}

	/// SAT - Seção Informações dos tributos
	private String formataInfoTributosDanfe() {
		String aux = Funcoes.format(danfe.getCupom().getCupom().getValorTotalTributos(), "#####,###,##0.00");
		String retorno = "LInformação dos Tributos Totais;2;0|";
		retorno += "L" + "Incidentes (Lei Federal 12.741/2012) R$ " + Funcoes.getSpace(LEN_LINHA_COMPACT - 40 - aux.length()) + aux + ";2;0|";

		// Ambiente 2: imprime o aviso de extrato de teste
		if(tipoAmbiente == EnmTipoAmbiente.TP_AMBIENTE_HOMOLOGACAO) {		
			retorno += formataTexto(Funcoes.fill("", ">", LEN_LINHA_COMPACT ), ALINHAMENTO_CENTRO, true, false);
			retorno += formataTexto(Funcoes.fill("", ">", LEN_LINHA_COMPACT ), ALINHAMENTO_CENTRO, true, false);
			retorno += formataTexto(Funcoes.fill("", ">", LEN_LINHA_COMPACT ), ALINHAMENTO_CENTRO, true, false);
			retorno += formataTexto("= EXTRATO DE CUPOM DE TESTE =", ALINHAMENTO_CENTRO, true, false);
		}
		
		return retorno;
	}
	
	
	/// SAT - Seção Área fiscal
	private String formataAreaFiscalDanfe(short tipoVia) {
		String retorno = "";
		
		// The SAT serial must parse as a long and is grouped in threes by the pattern; emission
		// date and time follow.
		String aux = "SAT No. " + Funcoes.format(Long.parseLong(danfe.getRetornoAutorizador().getRetornoSAT().getNserieSAT()), "000,000,000");
		retorno += formataTexto(aux, ALINHAMENTO_CENTRO, true, true);
		
		aux = Funcoes.format(danfe.getRetornoAutorizador().getRetornoSAT().getDEmi(), "dd/MM/yyyy") + " - " + Funcoes.format(danfe.getRetornoAutorizador().getRetornoSAT().getHEmi(), "HH:mm:ss");
		retorno += formataTexto(aux, ALINHAMENTO_CENTRO, true);
		
		aux = danfe.getRetornoAutorizador().getChaveAcessoNota();
		// The access key is split by the mask into groups of four characters for readability.
		aux = Funcoes.format(aux, "#### #### #### #### #### #### #### #### #### #### ####");		
		retorno += formataTexto(aux, ALINHAMENTO_CENTRO, true);

		// The barcode encodes the raw, ungrouped access key in Code 128; its toString output
		// becomes its own record, closed with '|'.
		CupomBarCode barcode = new CupomBarCode(danfe.getRetornoAutorizador().getChaveAcessoNota(),CupomBarCode.COD_CODE128 , (byte) 1, (byte) 50, CupomBarCode.HORIZONTAL, CupomBarCode.CODIGO_LABEL_NAO_IMPRIME, "");
		retorno += barcode.toString() + "|";
		
		return retorno;
	}

	public String getNegrito(boolean negrito) {
		return getFormatacao(false,negrito);
	}
	
	/**
	 * Builds the two trailing attributes: ";1" or ";2" for expanded or normal, then ";1" or ";0"
	 * for bold; for example, (false, true) gives ";2;1".
	 */
	public String getFormatacao(boolean espandido, boolean negrito) {
		// primeiro atributo: 1 - expandido, 2 - normal
		// segundo atributo: 1 - negrito, 0 - normal
		return (espandido ? ";1": ";2") + (negrito ? ";1": ";0");
	}
	
	/**
	 * Prints the consumer's CPF/CNPJ only when a client exists, the document is neither blank nor
	 * "0", and its digits differ from the store CNPJ. The "0" prefix keeps parseLong from
	 * receiving an empty string.
	 */
	private String formataDadosConsumidor1() {
		CupomClienteData cliente = danfe.getCupom().getCliente();
		
		String retorno = "";
		String aux ="";
		String auxIdCli ="";
		// Somente se achou cliente e foi informado CPF ou CNPJ diferente do da loja
		if ((cliente != null) && (cliente.getCpfCnpj().trim().length() > 0) && !(cliente.getCpfCnpj().trim().equals("0")) 
			&& !( danfe.getRetornoAutorizador().getRetornoSAT().getLojaData().getCnpj() == Long.parseLong("0" + Util.soNumeros(cliente.getCpfCnpj())) )) {
			aux = "CPF/CNPJ do Consumidor: ";
			byte tpCliValid = 0;
			// The declared client type is validated first; when that fails, the document is tried
			// as a CNPJ and then as a CPF. If neither validates, the section is left out.
			switch (cliente.getTipoCliente()) {
				case 1: if(Funcoes.getValidaCPF(cliente.getCpfCnpj())) {tpCliValid = 1;} break; ///Classe.CLIENTE_CONSUMIDOR:
				case 2: if(Funcoes.getValidaCNPJ(cliente.getCpfCnpj())) {tpCliValid = 2;} break; ///Classe.CLIENTE_CNPJ:
			}
			
			if(tpCliValid == 0) {
				if(Funcoes.getValidaCNPJ(cliente.getCpfCnpj())) {
					tpCliValid = 2; 
				} else if(Funcoes.getValidaCPF(cliente.getCpfCnpj())) {
					tpCliValid = 1; 
				}
			}
			
			if(tpCliValid == 0) {
				return retorno;
			} else {
				String cnpjAux = "";
				String cpfAux = "";
				switch (cliente.getTipoCliente()) {
					case 1: ///Classe.CLIENTE_CONSUMIDOR:				
						if(tpCliValid == 2) { // É CNPJ, mesmo o cliente sendo do tipo consumidor
							// Left-pads with zeros and keeps the last 14 (CNPJ) or 11 (CPF)
							// characters; for example, a 10-digit CPF "1234567890" becomes
							// "01234567890". A client type other than 1 or 2 matches neither case,
							// so only the label is printed.
							cnpjAux = "00000000000000" + cliente.getCpfCnpj();
							cnpjAux = cnpjAux.substring(cnpjAux.length() - 14);
							aux = "CONSUMIDOR CNPJ:";
							auxIdCli = Util.formatCnpj(cnpjAux);
						} else {
							cpfAux = "00000000000000" + cliente.getCpfCnpj();
							cpfAux = cpfAux.substring(cpfAux.length() - 11);
							auxIdCli = Util.formatCpf(cpfAux);
						}
						break;
					case 2: ///Classe.CLIENTE_CNPJ:				
						if(tpCliValid == 1) { // É CPF, mesmo o cliente sendo do tipo CNPJ
							cpfAux = "00000000000000" + cliente.getCpfCnpj();
							cpfAux = cpfAux.substring(cpfAux.length() - 11);
							auxIdCli = Util.formatCpf(cpfAux);
						} else {
							cnpjAux = "00000000000000" + cliente.getCpfCnpj();
							cnpjAux = cnpjAux.substring(cnpjAux.length() - 14);
							auxIdCli = Util.formatCnpj(cnpjAux);
						}
						break;
				}
	
				aux += " " +	auxIdCli;
				retorno += formataTexto(aux, ALINHAMENTO_CENTRO, true);
				retorno += "P" + getSeparador() + "|";
			}
		}

		return retorno;
	}
	
	/**
	 * Prints the DEST block when the client name or address is longer than one character after
	 * trimming; the CPF/CNPJ is not repeated here.
	 */
	private String formataDadosConsumidor2() {

		CupomClienteData cliente = danfe.getCupom().getCliente();
		String retorno = "";
		String aux ="";
		// Somente se achou cliente com nome ou endereço
		if ((cliente != null) && ((cliente.getNome().trim().length() > 1) || (cliente.getEndereco().trim().length() > 1))) {
			// Não faz teste de cnpj ou cpf, já que estes são impressos em formataDadosConsumidor1
			// Imprime: "DEST / NOME DO CLIENTE / ENDEREÇO"
			aux = "DEST";
			retorno += formataTexto(aux, ALINHAMENTO_ESQUERDA, true, false);
			aux = "";					
			if (cliente.getNome().trim().length() > 1) {
				retorno += formataTexto(cliente.getNome(), ALINHAMENTO_ESQUERDA, true);
			}
			if (cliente.getEndereco().trim().length() > 1) {
				/// Mount address
				aux = cliente.getEndereco().trim() + ", "
						+ cliente.getNumero() +
						(cliente.getComplemento().trim().length() > 0 ? (" - " + cliente.getComplemento()) : "") + " - " +
						cliente.getBairro().trim() + " - " +
						cliente.getCidade().trim() + " - " +
						cliente.getUf().trim();
	
				retorno += formataTexto(aux.toUpperCase(), ALINHAMENTO_ESQUERDA, true);
			}
			
			retorno += "L" + getSeparador() + "|";
		}

		return retorno;
	}

	/**
	 * A full-width dash line with normal, non-bold attributes. It has no record letter or '|';
	 * callers add both.
	 */
	private String getSeparador() {
		return Funcoes.toString('-', LEN_LINHA_COMPACT) + ";2;0";
	}
	
	/**
	 * Parsing as a long drops leading zeros and rejects non-digits. With option 1, "00789" becomes
	 * "00000000000789"; otherwise it becomes "789".
	 */
	private String formatCodProd(String cod) {
		String retorno = "";
		if(danfe.getFormataCodigo() == 1) { // Sempre 14 digitos
			retorno = Funcoes.format(Long.valueOf(cod).longValue(), "00000000000000");
		} else {
			retorno = String.valueOf(Long.valueOf(cod));
		}
		return retorno;
	}
	
	/**
	 * Whole quantities print with no decimals and a trailing space (2.0 → "2 "); fractional ones
	 * print with three decimals. The result is then passed to Util.fill with width 9, and callers
	 * trim it.
	 */
	private static String formatQtde(double qtde) {
		String retorno = "";
		if((long)qtde == qtde) {
			retorno = Funcoes.format((long)qtde, "0") + " ";
		} else {
			retorno = Funcoes.format(qtde, "####0.000");
		}
		
		return Util.fill(retorno, " ", 9);
	}
	
	/**
	 * Two decimal places; results shorter than 10 characters are passed to Util.fill with width
	 * 10, and callers trim them before use.
	 */
	private static String formatValor(double vlr) {
		String retorno = "";
		retorno = Funcoes.format(vlr, "######0.00");
		if(retorno.length() < 10) {
			retorno= Util.fill(retorno, " ", 10);
		}
		return retorno;
	}
	
	private String formataTexto(String texto, byte tpAlinhamento, boolean impObrigatorio) {
		return formataTexto(texto, tpAlinhamento, impObrigatorio, false, false);	
	}
	
	private String formataTexto(String texto, byte tpAlinhamento, boolean impObrigatorio, boolean negrito) {
		return formataTexto(texto, tpAlinhamento, impObrigatorio, negrito, false);
	}
	
	private String formataTexto(String texto, byte tpAlinhamento, boolean impObrigatorio, boolean negrito, boolean isInfReimpressao) {
		return formataTexto(texto, tpAlinhamento, impObrigatorio, negrito, isInfReimpressao, false);
	}
	
	/**
	 * Wraps words greedily to LEN_LINHA_COMPACT and emits each line as prefix + aligned text +
	 * attributes + '|'. The prefix is "L" when mandatory, "P" otherwise, and "R" for reprint text.
	 * Text that is exactly one space yields one blank line, while an empty string yields nothing.
	 */
	private String formataTexto(String texto, byte tpAlinhamento, boolean impObrigatorio, boolean negrito, boolean isInfReimpressao, boolean expandido) {
		String retorno = "";
		String[] textoAux  = texto.split(" ");
		String strImpObrigatorio = impObrigatorio ? "L" : "P";
		
		if(isInfReimpressao) {strImpObrigatorio = "R";}
		
		String formatacao = getFormatacao(expandido, negrito);
		
		// Se a linha vier vazia não imprime uma linha em branco
		String linha = "";
		int lenAux = LEN_LINHA_COMPACT;
		if(texto.equals(" ")) { // Imprime uma linha em branco
			linha = alinhaTexto(linha, tpAlinhamento);
			retorno += strImpObrigatorio + linha + formatacao + "|";
			return retorno;
		}
		
		boolean isPrimeiraPalavra = true;
		for (String palavra : textoAux) {
			// Palavra não cabe no restante da linha atual
			if((isPrimeiraPalavra && lenAux < palavra.length()) || (!isPrimeiraPalavra && lenAux < (palavra.length() + 1))) {
				if(linha.length() > 0) {
					linha = alinhaTexto(linha, tpAlinhamento);
					retorno += strImpObrigatorio + linha + formatacao + "|";
					linha = "";
					lenAux = LEN_LINHA_COMPACT;
					isPrimeiraPalavra = true;
				}
				
				if(palavra.length() > LEN_LINHA_COMPACT) { 
					// Words longer than the width are cut into width-sized pieces, each on its own
					// line. For a 120-character word at width 56, i is 2, 112 < 120 raises it to
					// 3, and the pieces are 0–56, 56–112 and 112–120.
					int i = palavra.length()/LEN_LINHA_COMPACT; // Quantas linhas serão necessárias
					i = (((i*LEN_LINHA_COMPACT) >= palavra.length()) ? i : (i+1)); //Verifica se o valor é certo ou deve aumentar 1 linha
					for (int j = 0; j < i*LEN_LINHA_COMPACT; j = j+LEN_LINHA_COMPACT) {
						if((j+LEN_LINHA_COMPACT>=palavra.length())) {
							linha += (isPrimeiraPalavra ? "" : " ") + palavra.substring(j,palavra.length());
							linha = alinhaTexto(linha, tpAlinhamento);
							retorno += strImpObrigatorio + linha + formatacao + "|";
							linha = "";
							lenAux = LEN_LINHA_COMPACT;
							isPrimeiraPalavra = true;
						} else {
							linha += (isPrimeiraPalavra ? "" : " ") + palavra.substring(j,j+LEN_LINHA_COMPACT);
							linha = alinhaTexto(linha, tpAlinhamento);
							retorno += strImpObrigatorio + linha + formatacao + "|";
							linha = "";
							lenAux = LEN_LINHA_COMPACT;
							isPrimeiraPalavra = true;
						}
					}
					continue;
				}
			}
			
			linha += (isPrimeiraPalavra ? "" : " ") + palavra;
			lenAux -= ((isPrimeiraPalavra ? "" : " ") + palavra).length();
			isPrimeiraPalavra = false;
		}

		// Flushes the last partial line; without this, the final words would be dropped.
		if(linha.length() > 0) {
			linha = alinhaTexto(linha, tpAlinhamento);
			
			retorno += strImpObrigatorio + linha + formatacao + "|";
			linha = "";
			lenAux = LEN_LINHA_COMPACT;
			isPrimeiraPalavra = true;
		}
		return retorno;
	}
	

	/**
	 * Prints one CNPJ validation result and the hash codes of several fixed names to standard
	 * output; the receipt layout does not use it.
	 */
	public static void main(String[] args) {

		System.out.println(Funcoes.getValidaCNPJ("11222333000181"));

		System.out.println("nfce_envio".hashCode());
		System.out.println("nfce_inutilizacao".hashCode());
		System.out.println("nfce_cancinut".hashCode());
		System.out.println("nfce_consulta".hashCode());
		System.out.println("nfce_abort".hashCode());
		System.out.println("nfce_eventos".hashCode());
	}

	/**
	 * Centering pads (width − length)/2 spaces with integer division, so a 29-character line at
	 * width 56 gets 13 spaces. Right alignment pads the full difference, and left alignment
	 * returns the text unchanged. No trailing padding is added.
	 */
	private String alinhaTexto(String textoLinha, byte tpAlinhamento){
		String retorno = "";
		switch (tpAlinhamento) {
			case ALINHAMENTO_CENTRO : retorno = Funcoes.getSpace((LEN_LINHA_COMPACT - textoLinha.length())/2) + textoLinha; break;
			case ALINHAMENTO_DIREITA : retorno = Funcoes.getSpace(LEN_LINHA_COMPACT - textoLinha.length()) + textoLinha; break;
			default: retorno = textoLinha;
		}
		return retorno;
	}

	
	public Byte getTipoAmbiente() {
		return tipoAmbiente;
	}

	/**
	 * Setting the environment type before getString skips the parameter lookup.
	 */
	public void setTipoAmbiente(Byte tipoAmbiente) {
		this.tipoAmbiente = tipoAmbiente;
	}
}
