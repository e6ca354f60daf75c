/*
 * Builds the pipe-delimited print record string for a consumer invoice receipt from the DANFE
 * object's coupon, authorizer return and store data. getString is the entry point: it loads the
 * environment and QR settings, then, depending on the emission type, joins one or two copies
 * ("vias"). Each copy is built from header, item detail, totals, fiscal area, consumer, QR code
 * and tax records. Every text line goes through formataTexto, which wraps words at
 * LEN_LINHA_COMPACT and emits records of the form prefix letter, aligned text, ";size;bold" and
 * "|". The widths, URL and environment are instance state set by getString and read by the
 * builders, and formataDetalheDanfe must run before formataInfoTotalDanfe because it accumulates
 * totalProdutos.
 */
package br.com.brivavel.nfce.danfe;

import br.com.maxicode.core.Erros;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.cupom.CupomClienteData;
import br.com.brivavel.cupom.CupomPagamentoData;
import br.com.brivavel.cupom.CupomProdutoData;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.nfce.EnmTipoAmbiente;
import br.com.brivavel.nfce.autorizador.modeloVmix.TipoPagtoNFCe;
import br.com.brivavel.nfce.loja.LojaData;
import br.com.brivavel.nfce.nota.NotaNFCE;
import br.com.brivavel.nfce.util.NFCeFuncoes;
import br.com.brivavel.nfce.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * One instance serves one DANFE. tipoAmbiente and versaoQRCode, once loaded, stay cached across
 * getString calls, while the widths, the URL and totalProdutos are refreshed on every call.
 */
public class LayoutDanfe {
	/**
	 * Character width used by every wrap, padding, alignment and separator. The defaults hold only
	 * until getString or the DANFE overwrites them.
	 */
	public byte LEN_LINHA_COMPACT = 56;
	/**
	 * Used only for the TROCO line in formataInfoTotalDanfe. Every other line is measured against
	 * LEN_LINHA_COMPACT.
	 */
	public byte LEN_LINHA_NORMAL = 48;
	/**
	 * The two copy types also serve as keys of listaTipoVia, which supplies the label printed in
	 * the fiscal area.
	 */
	public final static short TIPOVIA_CONSUMIDOR = 1;
	public final static short TIPOVIA_ESTABELECIMENTO = 2;
	
	//Alinhamento/justificacao
	public final static byte ALINHAMENTO_ESQUERDA = 0;
	/**
	 * alinhaTexto treats any value other than centre and right as left, leaving the text unpadded.
	 */
	public final static byte ALINHAMENTO_CENTRO = 1;
	public final static byte ALINHAMENTO_DIREITA = 2;

	
	private DANFE danfe;
	
	public Erros erros = new Erros();	
	
	/**
	 * Refreshed from the authorizer return on each getString call and read by getQRCode and
	 * formataAreaFiscalDanfe, so those builders depend on getString having run first.
	 */
	private String urlConsultaNFCe_Sefaz = null;
	/**
	 * Null means not loaded yet. getLinhaItem and formataAreaFiscalDanfe unbox it, so it must be
	 * non-null before they run, either through getString or through setTipoAmbiente.
	 */
	private Byte tipoAmbiente = null;
	/**
	 * Running sum of item gross values plus item additions minus item discounts.
	 * formataDetalheDanfe rebuilds it and formataInfoTotalDanfe prints it.
	 */
	double totalProdutos = 0;
    private Short versaoQRCode = null;
	
	public LayoutDanfe(DANFE danfe) {
		super();
		this.danfe = danfe;
		totalProdutos = 0;
	}
	
	public String getString(){
		// Errors are cleared first so that erros reflects only the failures of this call.
		this.erros.inicializar();
		
		// The widths come from the DANFE on every call, and every padding and wrap computation
		// below depends on them. DANFE.getStrHeaderDanfe and getStrItemDanfe set the fields
		// themselves, as they call the line builders without getString.
		LEN_LINHA_COMPACT = danfe.getLenImpCompact();
		LEN_LINHA_NORMAL  = danfe.getLenImpNormal();
		
		try{
			if (this.tipoAmbiente == null){
				// Zero is stored before the lookup, so if the parameter read or the parse throws,
				// the field stays 0 instead of null. A later call then skips the lookup and keeps
				// working with 0.
				this.tipoAmbiente = 0;
				this.tipoAmbiente = Byte.valueOf(Application.getInstance().getParametro("GERAL.TIPOAMBIENTE"));
			}
		}catch(Exception e){
			e.printStackTrace();
			this.erros.gerarErro("ERRO AO CARREGAR TIPO AMBIENTE.");
			return "";
		}		

		try{
			if (this.versaoQRCode == null){
				// Same pattern as tipoAmbiente: on failure the field keeps 0 and the lookup is not
				// repeated.
				this.versaoQRCode = (short)0;
				this.versaoQRCode = Short.valueOf(Application.getInstance().getParametro("GERAL.VERSAO_QR_CODE"));
			}
		}catch(Exception e){
			e.printStackTrace();
			this.erros.gerarErro("ERRO AO CARREGAR VERSAO QR_CODE.");
			return "";
		}		
                
		urlConsultaNFCe_Sefaz = danfe.getRetornoAutorizador().getUrlConsultaSefaz();
		
		String retorno = null;
		// A normal emission yields one consumer copy. Offline contingency yields an establishment
		// copy followed by a consumer copy, each opened with "I|" and closed with a line break.
		switch (danfe.getRetornoAutorizador().getTipoEmissao()) {
			case NotaNFCE.TIPO_EMISSAO_NORMAL:
									retorno = "I|";
									//cabecalho empresa
									retorno += getHeaderDanfe(TIPOVIA_CONSUMIDOR);					
									//detalhe venda
									retorno += formataDetalheDanfe(TIPOVIA_CONSUMIDOR);
									//linha separadora
									retorno += "L"+getSeparador()+"|";
									//total danfe
									retorno += formataInfoTotalDanfe();									
									//area fiscal
									retorno += formataAreaFiscalDanfe(TIPOVIA_CONSUMIDOR);									
									//dados cliente
									retorno += formataDadosConsumidor();									
									//qr code
									retorno = retorno + getQRCode()+"|";
									// The authorization protocol line appears only in the normal
									// emission. Neither contingency copy includes
									// getDadosAutorizacao.
									retorno += getDadosAutorizacao();									
									retorno = retorno + "L"+getSeparador()+"|";									
									//informacao tributos
									retorno += formataInfoTributosDanfe() + "|";									
									//quebra
									retorno += NFCeFuncoes.breakLine();
									break;
			// formataDetalheDanfe is called once per copy and resets totalProdutos each time, so
			// the second copy's totals are not doubled.
			case NotaNFCE.TIPO_EMISSAO_CONTINGENCIA_OFFLINE:
									//via do estabelecimento
									retorno = "I|";
									//cabecalho empresa
									retorno += getHeaderDanfe(TIPOVIA_ESTABELECIMENTO);					
									//detalhe venda
									retorno += formataDetalheDanfe(TIPOVIA_ESTABELECIMENTO);
									//linha separadora
									retorno += "L"+getSeparador()+"|";
									//total danfe
									retorno += formataInfoTotalDanfe();									
									//area fiscal
									retorno += formataAreaFiscalDanfe(TIPOVIA_ESTABELECIMENTO);									
									//dados cliente
									retorno += formataDadosConsumidor();									
									//qr code
									retorno = retorno + getQRCode()+"|";
									retorno = retorno + "L"+getSeparador()+"|";
									//informacao tributos
									retorno += formataInfoTributosDanfe() + "|";
									//quebra
									retorno += NFCeFuncoes.breakLine();
									
									//imprime nova danfe
									retorno += "I" + "|";
									retorno += getHeaderDanfe(TIPOVIA_CONSUMIDOR);					
									//detalhe venda
									retorno += formataDetalheDanfe(TIPOVIA_CONSUMIDOR);
									//linha separadora
									retorno += "L"+getSeparador()+"|";
									//total danfe
									retorno += formataInfoTotalDanfe();									
									//area fiscal
									retorno += formataAreaFiscalDanfe(TIPOVIA_CONSUMIDOR);									
									//dados cliente
									retorno += formataDadosConsumidor();									
									//qr code
									retorno = retorno + getQRCode()+"|";
									retorno = retorno + "L"+getSeparador()+"|";									
									//informacao tributos
									retorno += formataInfoTributosDanfe() + "|";
									retorno += NFCeFuncoes.breakLine();
									break;
			default:
				// retorno is still null here, so callers get null together with the recorded
				// error, whereas a settings failure returns an empty string.
				this.erros.gerarErro("DANFE - TIPO EMISSAO INVALIDO.");
				return retorno;
		}
		
		if (danfe.isRemoveAcento()){
			// Accents are stripped from the fully assembled output, after every builder has run,
			// including text that the builders left accented.
			retorno = Util.removeAcentos(retorno);
		}
		
		return retorno;
	}

	/**
	 * Store header plus the fixed title, each followed by a separator. The separator prefix is "L"
	 * then "P" when the copy prints fully, and "R" for both otherwise.
	 */
	public String getHeaderDanfe(short tipoVia) {
		String retorno = "";
		boolean imprime = false;
		// Full printing applies to non-concomitant coupons, and also to the consumer copy of an
		// offline contingency. Every other concomitant case emits its lines with the "R" prefix.
		// getLinhaItem, getHeaderItem and the store builders use the same test.
		if (!danfe.getCupom().getCupom().isConcomitante() ||
			(danfe.getRetornoAutorizador().getTipoEmissao() == NotaNFCE.TIPO_EMISSAO_CONTINGENCIA_OFFLINE && tipoVia == TIPOVIA_CONSUMIDOR)){
			imprime = true;
		}			

		//DADOS EMPRESA
		retorno += formataDadosLoja(tipoVia);
		if (imprime){
			retorno += "L"+getSeparador()+"|";
		}else{
			retorno += "R"+getSeparador()+"|";
		}
		
		//INFORMACOES FIXAS
		retorno += getInfoFixasDanfe(tipoVia);
		if (imprime){
			retorno += "P"+getSeparador()+"|";
		}else{
			retorno += "R"+getSeparador()+"|";
		}

		return retorno;
		
		
	}    
    
	/**
	 * Emits a single ";"-separated record: URL, access key, QR string from the authorizer, four
	 * fixed digits passed through as written, and the FIM_QR_CODE terminator. The caller appends
	 * the closing "|".
	 */
	private String getQRCode() {
		String retorno = 	"Q"+";"+
							this.urlConsultaNFCe_Sefaz + ";" +
							this.danfe.getRetornoAutorizador().getChaveAcessoNota() + ";" +
							this.danfe.getRetornoAutorizador().getStringQRCode() + ";" +
							"2" + ";" +
							"6" + ";" +
							"2" + ";" +
							"1" + ";" +
							"FIM_QR_CODE";
		return retorno;
	}
	
	private String formataDadosLoja(short tipoVia){
		
		LojaData loja = danfe.getRetornoAutorizador().getLojaData();
		boolean imprime = false;
		if (!danfe.getCupom().getCupom().isConcomitante() ||
			(danfe.getRetornoAutorizador().getTipoEmissao() == NotaNFCE.TIPO_EMISSAO_CONTINGENCIA_OFFLINE && tipoVia == TIPOVIA_CONSUMIDOR)){
			imprime = true;
		}

		String aux, aux2, retorno;
		aux = loja.getRazaoSocial().trim().toUpperCase() + "  ";
		aux2 = "CNPJ - " + Util.formatCnpj(String.valueOf(loja.getCnpj()));
		int lenTot = aux.length() + aux2.length();
		// The name keeps two trailing spaces before the CNPJ text. If, for example, the name part
		// is 42 characters and the CNPJ part 25, the 67 total exceeds 56, so each part is trimmed
		// and centred on its own bold line. Otherwise both share one line.
		if (lenTot > LEN_LINHA_COMPACT){
			if (imprime){
				retorno = formataTexto(aux.trim(), ALINHAMENTO_CENTRO,true,true);
			}else{
				retorno = formataTexto(aux.trim(), ALINHAMENTO_CENTRO,true,true,true);
			}			
			if (imprime){
				retorno += formataTexto(aux2.trim(), ALINHAMENTO_CENTRO,true,true);
			}else{
				retorno += formataTexto(aux2.trim(), ALINHAMENTO_CENTRO,true,true,true);
			}						
		}else{
			aux += aux2;
			if (imprime){
				retorno = formataTexto(aux, ALINHAMENTO_CENTRO,true, true);
			}else{
				retorno = formataTexto(aux, ALINHAMENTO_CENTRO,true, true, true);
			}						
		}
		String endereco = loja.getEndereco().trim();
				endereco+= ", " + loja.getNumero();
				endereco+= " - " + loja.getBairro().trim();
				endereco+= " - " + loja.getCidade().trim();
				endereco+= " - " + loja.getUf().trim();
		// The address is joined as street, number, district, city and state, with accents removed
		// and uppercased, then wrapped and centred without bold. When the copy does not print
		// fully it is sent as an "R" record.
		endereco = Funcoes.removerAcento(endereco).toUpperCase();
		if (imprime){
			retorno+= formataTexto(endereco, ALINHAMENTO_CENTRO,true);
		}else{
			retorno+= formataTexto(endereco, ALINHAMENTO_CENTRO,true, false, true);
		}										
		return retorno;
		
	}

	/**
	 * A single centred bold title line, or an "R" record when the copy does not print fully.
	 */
	private String getInfoFixasDanfe(short tipoVia) {
		String retorno;
		boolean imprime = false;
		if (!danfe.getCupom().getCupom().isConcomitante() ||
			(danfe.getRetornoAutorizador().getTipoEmissao() == NotaNFCE.TIPO_EMISSAO_CONTINGENCIA_OFFLINE && tipoVia == TIPOVIA_CONSUMIDOR)){
			imprime = true;
		}
		String aux = "Documento Auxiliar da Nota Fiscal de Consumidor Eletrônica";
		if (imprime){
			retorno = formataTexto(aux, ALINHAMENTO_CENTRO,true, true);
		}else{
			retorno = formataTexto(aux, ALINHAMENTO_CENTRO,true, true, true);
		}						
		return retorno;			
	}

	/**
	 * Item section: the column header, then each item line with its adjustments and any cancelled
	 * counterpart, then the reprint marker. It also recomputes totalProdutos for the totals block.
	 */
	private String formataDetalheDanfe(short tipoVia){
		
		String retorno = "";

		retorno = getHeaderItem(tipoVia);
		
		Vector<CupomProdutoData> produtos = danfe.getCupom().getProdutos();
		// The reset is needed because a contingency emission calls this method twice on the same
		// instance.
		totalProdutos = 0;
		for (CupomProdutoData prod : produtos) {
			this.totalProdutos += prod.getValorBruto();
			retorno += getLinhaItem(prod, tipoVia);
			// For non-concomitant coupons, discount and addition lines follow their item directly.
			// Concomitant coupons get them all after the item loop instead.
			if (!danfe.getCupom().getCupom().isConcomitante()){
				if (prod.getValorDesconto() > 0){
					this.totalProdutos -= prod.getValorDesconto();				
					String aux = "desconto item " + Funcoes.format(prod.getNumItem(), "000") + " ";
					// The discount is printed negated. The label is given the width left after the
					// value, so with a value of "-1.50" (5 characters) the label field gets 51 of
					// the 56 columns.
					String vlrDesc = formatValor((prod.getValorDesconto()*-1)).trim();
					String aux2 = Funcoes.formatatexto(aux, LEN_LINHA_COMPACT-vlrDesc.length())+vlrDesc;
					// These lines pass impObrigatorio false, so they carry the "P" prefix whatever
					// the copy type. The padding spaces survive formataTexto's split because runs
					// of spaces rejoin unchanged.
					retorno += formataTexto(aux2,ALINHAMENTO_ESQUERDA,false);					
				}				
				if (prod.getValorAcrescimo() > 0){
					this.totalProdutos += prod.getValorAcrescimo();				
					String aux = "acréscimo item " + Funcoes.format(prod.getNumItem(), "000") + " ";
					String vlrAcresc = formatValor(prod.getValorAcrescimo()).trim();
					String aux2 = Funcoes.formatatexto(aux, LEN_LINHA_COMPACT-vlrAcresc.length())+vlrAcresc;
					retorno += formataTexto(aux2, ALINHAMENTO_ESQUERDA,false);					
				}				
			}
			// A cancelled version of the item is looked up by item number and printed right after
			// it. Its cancelado value makes getLinhaItem drop the number and negate the amount.
			if (danfe.getCupom().getProdsCanc().containsKey(prod.getNumItem())){
				retorno += getLinhaItem(danfe.getCupom().getProdsCanc().get(prod.getNumItem()), tipoVia);
			}					
		}
		
		// Same adjustment lines and the same effect on totalProdutos as the inline case, but
		// grouped after all items.
		if (danfe.getCupom().getCupom().isConcomitante()){
			for (CupomProdutoData prod : produtos) {
				if (prod.getValorDesconto() > 0){
					this.totalProdutos -= prod.getValorDesconto();				
					String aux = "desconto item " + Funcoes.format(prod.getNumItem(), "000") + " ";
					String vlrDesc = formatValor((prod.getValorDesconto()*-1)).trim();
					String aux2 = Funcoes.formatatexto(aux, LEN_LINHA_COMPACT-vlrDesc.length())+vlrDesc;
					retorno += formataTexto(aux2,ALINHAMENTO_ESQUERDA,false);					
				}				
				if (prod.getValorAcrescimo() > 0){
					this.totalProdutos += prod.getValorAcrescimo();				
					String aux = "acréscimo item " + Funcoes.format(prod.getNumItem(), "000") + " ";
					String vlrAcresc = formatValor(prod.getValorAcrescimo()).trim();
					String aux2 = Funcoes.formatatexto(aux, LEN_LINHA_COMPACT-vlrAcresc.length())+vlrAcresc;
					retorno += formataTexto(aux2, ALINHAMENTO_ESQUERDA,false);					
				}				
			}			
		}		
		
		String aux = "* * * REIMPRESSÃO DE DANFE * * *";
		// The marker always goes out as a bold "R" record, whichever copy is being built.
		retorno += formataTexto(aux, ALINHAMENTO_CENTRO,false, true, true);
		
		return retorno;
		
	}
	
	/**
	 * Column header block: "Detalhe Venda" centred and the column captions, each followed by a
	 * separator. The lines take the "P" prefix when the copy prints fully and "R" otherwise, and
	 * the block ends with the reprint marker.
	 */
	public String getHeaderItem(short tipoVia){

		String aux = "";
		String retorno = "";
		if (!danfe.getCupom().getCupom().isConcomitante() ||
			(danfe.getRetornoAutorizador().getTipoEmissao() == NotaNFCE.TIPO_EMISSAO_CONTINGENCIA_OFFLINE && tipoVia == TIPOVIA_CONSUMIDOR)){
			aux = "Detalhe Venda"; 
			retorno = formataTexto(aux , ALINHAMENTO_CENTRO,false);
			retorno += "P"+getSeparador()+"|";			
			//imprime
			aux = "ITEM COD.  DESC. QTD. UN. VL.UNIT  ST  VL.ITEM";
			retorno += formataTexto(aux, ALINHAMENTO_ESQUERDA,false);
			retorno += "P"+getSeparador()+"|";			
		}else{
			aux = "Detalhe Venda"; 
			retorno = formataTexto(aux , ALINHAMENTO_CENTRO,false, false, true);
			retorno += "R"+getSeparador()+"|";			
			//imprime
			aux = "ITEM COD.  DESC. QTD. UN. VL.UNIT  ST  VL.ITEM";
			retorno += formataTexto(aux, ALINHAMENTO_ESQUERDA,false, false, true);
			retorno += "R"+getSeparador()+"|";			
		}		
		
		aux = "* * * REIMPRESSÃO DE DANFE * * *";
		// The marker is emitted here and again at the end of formataDetalheDanfe, so a full item
		// section contains it twice.
		retorno += formataTexto(aux, ALINHAMENTO_CENTRO,false, true, true);
		
		return retorno;
	}
	
	/**
	 * Builds one to four records for an item: an optional cancellation notice, the main line, an
	 * optional serial-number line and an optional second line with quantity, price, tax code and
	 * value.
	 */
	public String getLinhaItem(CupomProdutoData prod, short tipoVia){

		String aux = "";
		String aux2 = "";
		String retorno = "";

		boolean imprime = false;
		if (!danfe.getCupom().getCupom().isConcomitante() ||
			(danfe.getRetornoAutorizador().getTipoEmissao() == NotaNFCE.TIPO_EMISSAO_CONTINGENCIA_OFFLINE && tipoVia == TIPOVIA_CONSUMIDOR)){
			imprime = true;
		}
		
		// numero item
		if (prod.getCancelado() <= 0){
			aux = Funcoes.format(prod.getNumItem(), "000") + " ";
		}
			
		// codigo do produto
		if (danfe.getTipoCodProd() == 1){
			aux+= formatCodProd(prod.getCodigo()).trim() + " ";				
		}else{
			String cEan = prod.getCodigoEan();
			// The EAN must hold at least two characters, all digits in the kept part. An empty or
			// non-numeric value throws here.
			long automacao = Long.parseLong(cEan.substring(0, cEan.length()-1));
			if (danfe.getUsaCodRapido() == 1 && automacao <= danfe.getValInfDigito()) { 
				aux+= formatCodProd(String.valueOf(automacao)).trim() + " ";
			}else{					
				aux+= formatCodProd(cEan).trim() + " ";
			}
		}

		//Descricao reduzida + unidade + quantidade
		String descProd = "";		
		
		if (danfe.isUsaDescReduzida()) {
			descProd+= Funcoes.removerAcento(prod.getDescriReduzi().trim().toUpperCase()) + " ";
		} else {
			descProd+= Funcoes.removerAcento(prod.getDescricao().trim().toUpperCase()) + " ";
		}

		// HOMOLOGACAO
		if (tipoAmbiente == EnmTipoAmbiente.TP_AMBIENTE_HOMOLOGACAO && prod.getNumItem() == 1){
		    descProd = "NOTA FISCAL EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL";
		}
		
		
		String infTribItem = "";
		// Operação tributária do item (ST), conforme a situação tributária do ICMS
		switch (prod.getSitTribIcms()) {
			case 0:
										infTribItem = "T" + Funcoes.format(prod.getAliqImpIcms(), "##0.00") + "%";
										break;
			case 40:	
										infTribItem = "I1";
										break;
			case 41:
										infTribItem = "N1";
										break;
			case 50:
										infTribItem = "";
										break;
			case 60:
										infTribItem = "F1";
										break;
			default:
										break;
		}			
		
		// The cancellation notice is printed only for concomitant coupons, before the item itself.
		if (danfe.getCupom().getCupom().isConcomitante() && prod.getCancelado()>0){
			String auxCanc = "cancelamento item: " + Funcoes.format(prod.getNumItem(), "000");
			if (imprime){
				retorno += formataTexto(auxCanc,ALINHAMENTO_ESQUERDA,false);
			}else{
				retorno += formataTexto(auxCanc,ALINHAMENTO_ESQUERDA,false, false, true);
			}			
		}
		boolean printLine2 = false;
		String vlrItem = "";		
		// The one-line layout is attempted only for uncancelled items when the DANFE allows it.
		// Cancelled items always take the two-line path.
		if (danfe.isVendaUmaLinha() && prod.getCancelado() <= 0){
			// A quantity of exactly 1 omits the "x unit price" part. tipoUnidade 1 puts the unit
			// before the quantity, and any other value puts the quantity first.
			if (prod.getQtde() == 1){
				if (danfe.getTipoUnidade() == 1){
					aux2 += Funcoes.formatatexto(prod.getUnidade().toUpperCase(), 2) + " " +
							formatQtde(prod.getQtde()).trim() + " " +
							infTribItem +
							" ";
				}else{
					aux2 += formatQtde(prod.getQtde()).trim() + 
							Funcoes.formatatexto(prod.getUnidade().toUpperCase(), 2) + " " +
							infTribItem +
							" ";					
				}
			}else{
				if (danfe.getTipoUnidade() == 1){
					aux2 += Funcoes.formatatexto(prod.getUnidade().toUpperCase(), 2) + " " +
							formatQtde(prod.getQtde()).trim() + "x" +
							formatValor(prod.getValorUnitario()).trim() + " "+
							infTribItem +
							" ";					
				}else{
					aux2 += formatQtde(prod.getQtde()).trim() + 
							Funcoes.formatatexto(prod.getUnidade().toUpperCase(), 2) + "x" +
							formatValor(prod.getValorUnitario()).trim() + " "+
							infTribItem +
							" ";					
				}				
			}
			
			if (prod.getCancelado() > 0){
				vlrItem = formatValor(prod.getValorBruto()*-1).trim();
			}else{
				vlrItem = formatValor(prod.getValorBruto()).trim();
			}
			
			int lenTot = aux.length() + descProd.length() + aux2.length() + vlrItem.length();
			// Example: a 9-character number and code, a 6-character description, a 13-character
			// unit and tax part and a 4-character value give 32, which fits 56. The description
			// and unit part then fill the space before the value, so the value ends at the right
			// edge.
			if (lenTot <= LEN_LINHA_COMPACT){
				aux += Funcoes.formatatexto(descProd+aux2, LEN_LINHA_COMPACT - aux.length() - vlrItem.length())
				+vlrItem;					
				if (imprime){
					retorno += formataTexto(aux,ALINHAMENTO_ESQUERDA,false);					
				}else{
					retorno += formataTexto(aux,ALINHAMENTO_ESQUERDA,false, false, true);
				}
			}else{
				printLine2 = true;
				// Too long for one line: the description goes on the first line and printLine2
				// adds the rest. With a 9-character prefix and a 20-character description, mode 1
				// inserts (56-9-20)/2 = 13 spaces and mode 2 inserts 27.
				switch (danfe.getAlinhamentoDesc()) {
					case 0:	aux = aux + descProd.trim();
						break;
					case 1:	aux = aux + 
							Funcoes.getSpace((LEN_LINHA_COMPACT - aux.length() - descProd.trim().length())/2)
					 		+ descProd.trim();
						break;
					case 2:	aux = aux + 
							Funcoes.getSpace(LEN_LINHA_COMPACT - aux.length() - descProd.trim().length())
				 			+ descProd.trim();
						break;
				}
				if (imprime){
					retorno += formataTexto(aux,ALINHAMENTO_ESQUERDA,false);
				}else{
					retorno += formataTexto(aux,ALINHAMENTO_ESQUERDA,false, false, true);
				}									
			}
		}else{
				// Multi-line mode and cancelled items always use the description-only first line
				// followed by the second line.
				printLine2 = true;
				switch (danfe.getAlinhamentoDesc()) {
					case 0:	aux = aux + descProd.trim();
						break;
					case 1:	aux = aux + 
									Funcoes.getSpace((LEN_LINHA_COMPACT - aux.length() - descProd.trim().length())/2)
					 			+ descProd.trim();
						break;
					case 2:	aux = aux + 
				 					Funcoes.getSpace(LEN_LINHA_COMPACT - aux.length() - descProd.trim().length())
				 					+ descProd.trim();
						break;
				}				
			
				if (imprime){
					retorno += formataTexto(aux,ALINHAMENTO_ESQUERDA,false);									
				}else{
					retorno += formataTexto(aux,ALINHAMENTO_ESQUERDA,false, false, true);
				}											
			}
		
		
		// getNroSerie must not be null. An empty value skips the serial line.
		if (prod.getNroSerie().length() > 0) {
			aux = "    N/S: "+prod.getNroSerie();
			if (imprime){
				retorno += formataTexto(aux, ALINHAMENTO_ESQUERDA,false);
			}else{
				retorno += formataTexto(aux, ALINHAMENTO_ESQUERDA,false, false, true);			
			}
		}		
		if (printLine2){
			// segunda linha: quantidade, unidade, valor unitario, tributacao e valor do item
			if (danfe.getTipoUnidade() == 1){
				// The second line is indented four spaces and separates quantity and unit price
				// with " X ". The unit and quantity order follows tipoUnidade as in the one-line
				// layout.
				aux = "    " + 
						Funcoes.formatatexto(prod.getUnidade().toUpperCase(), 2) + " " +
						formatQtde(prod.getQtde()).trim() + " X " +
						formatValor(prod.getValorUnitario()).trim() + " "+
						infTribItem +
						" ";					
			}else{
				aux = "    " + 
						formatQtde(prod.getQtde()).trim() + 
						Funcoes.formatatexto(prod.getUnidade().toUpperCase(), 2) + " X " +
						formatValor(prod.getValorUnitario()).trim() + " "+
						infTribItem +
						" ";					
			}				
			if (prod.getCancelado()>0){
				vlrItem = formatValor(prod.getValorBruto()*-1).trim();
			}else{
				vlrItem = formatValor(prod.getValorBruto()).trim();
			}								
			// The text gets the width left after the value, so the value is right-aligned at
			// LEN_LINHA_COMPACT.
			aux2 = Funcoes.formatatexto(aux, LEN_LINHA_COMPACT - vlrItem.length())
					+vlrItem;					
			if (imprime){
				retorno += formataTexto(aux2,ALINHAMENTO_ESQUERDA,false);									
			}else{
				retorno += formataTexto(aux2,ALINHAMENTO_ESQUERDA,false, false, true);									
			}						
		}
		
		return retorno;
	}
	
	

	/**
	 * Totals block: item count, products total, coupon discount and addition, amount to pay, one
	 * line per payment and the change, closed by a separator. It reads totalProdutos, so
	 * formataDetalheDanfe must run first.
	 */
	private String formataInfoTotalDanfe() {
		//QTD TOTAL ITENS
		String aux = Funcoes.format(danfe.getCupom().getProdutos().size(), "0");
		String aux2 = "QTD. TOTAL DE ITENS ";
		aux2 += Funcoes.getSpace(LEN_LINHA_COMPACT-aux2.length() - aux.length()) + aux;
		String retorno = formataTexto(aux2, ALINHAMENTO_ESQUERDA,true);
		//VALOR TOTAL
		String vlrTotal = "R$ " + Funcoes.format(this.totalProdutos, "#####,###,##0.00");
		aux = "VALOR TOTAL " + Funcoes.getSpace(LEN_LINHA_COMPACT - ("VALOR TOTAL ").length() -vlrTotal.length()) + vlrTotal;
		retorno += formataTexto(aux, ALINHAMENTO_ESQUERDA, false, true);
		if (danfe.getCupom().getCupom().getValorTotalDesconto() > 0){
			//DESCONTOS
			String descFi = "DESCONTO";
			String vlrFi = "R$ " + Funcoes.format(danfe.getCupom().getCupom().getValorTotalDesconto(), "#####,###,##0.00");
			aux2 = descFi + Funcoes.getSpace(LEN_LINHA_COMPACT - descFi.length() - vlrFi.length()) +vlrFi;						
			retorno += formataTexto(aux2, ALINHAMENTO_ESQUERDA, true);
		}		
		if (danfe.getCupom().getCupom().getValorTotalAcrescimo() > 0){
			//ACRESCIMOS
			String descFi = "ACRÉSCIMO";
			String vlrFi = "R$ " + Funcoes.format(danfe.getCupom().getCupom().getValorTotalAcrescimo(), "#####,###,##0.00");
			aux2 = descFi + Funcoes.getSpace(LEN_LINHA_COMPACT - descFi.length() - vlrFi.length()) +vlrFi;						
			retorno += formataTexto(aux2, ALINHAMENTO_ESQUERDA, true);
		}		
		//VALOR A PAGAR
		double valorTotal = this.totalProdutos - danfe.getCupom().getCupom().getValorTotalDesconto() + danfe.getCupom().getCupom().getValorTotalAcrescimo(); 
		aux = "R$ " + Funcoes.format(valorTotal, "#####,###,##0.00");
		aux2 = "VALOR A PAGAR " + Funcoes.getSpace(LEN_LINHA_COMPACT - ("VALOR A PAGAR ").length() -aux.length()) + aux;
		retorno += formataTexto(aux2, ALINHAMENTO_ESQUERDA,true);
		// formas de pagamento
		Vector<CupomPagamentoData> pagamentos = danfe.getCupom().getPagamentos();
		double troco = 0;
		for (CupomPagamentoData pagto : pagamentos) {
            short tipoPagtoNFCe = pagto.getCodPagtoNFCe();
            // pagamento via TEF: usa o codigo conforme o tipo da venda TEF
            if(tipoPagtoNFCe == 98){
                if (pagto.getTipoVendaTef() == 1){
                    tipoPagtoNFCe = 4;
                }else if (pagto.getTipoVendaTef() == 2){
                    tipoPagtoNFCe = 3;
                }else if (pagto.getTipoVendaTef() == 3){
                    tipoPagtoNFCe = 10;
                }else{
                    tipoPagtoNFCe = 99;
                }                        
            }
			// The resulting code must have an entry in the list, since a null description fails at
			// descFi.length() on the next lines.
			String descFi = TipoPagtoNFCe.getListaCodPagtoNFCe().get(tipoPagtoNFCe);
			// Each payment line shows the amount tendered including its change. A 50.00 payment
			// with 10.00 change prints 60.00 and adds 10.00 to troco.
			String vlrFi = "R$ " + Funcoes.format(pagto.getValorPagamento()+pagto.getTroco(), "#####,###,##0.00");
			aux2 = descFi + Funcoes.getSpace(LEN_LINHA_COMPACT - descFi.length() - vlrFi.length()) + vlrFi;
			retorno += formataTexto(aux2, ALINHAMENTO_ESQUERDA, true);			
			troco += pagto.getTroco();
		}
		if (troco > 0){
			String descFi = "TROCO";
			String vlrFi = "R$ " + Funcoes.format(troco, "#####,###,##0.00");
			// The change line is measured against LEN_LINHA_NORMAL rather than the compact width,
			// and is sent bold with the expanded flag, giving ";1;1".
			aux2 = descFi + Funcoes.getSpace(LEN_LINHA_NORMAL - descFi.length() - vlrFi.length()) + vlrFi;
			retorno += formataTexto(aux2, ALINHAMENTO_ESQUERDA, true, true, false, true);
		}		
		retorno += "L"+getSeparador()+"|";		
		
		return retorno;
		
	}
		
	/**
	 * A single centred, non-bold, mandatory line with the coupon's total tax amount. getString
	 * appends another "|" after it.
	 */
	private String formataInfoTributosDanfe(){
		
		String aux = "R$ " + Funcoes.format(danfe.getCupom().getCupom().getValorTotalTributos(), "#####,###,##0.00");
		String retorno = "Tributos Incid. Lei Federal 12.741/12 - " + aux;
		retorno = formataTexto(retorno, ALINHAMENTO_CENTRO, true,false);		
		return retorno;	
		
	}
	
	/**
	 * Fiscal area: optional homologation and contingency notices, number, series and emission
	 * time, the copy label, the consultation text and URL, and the grouped access key.
	 */
	private String formataAreaFiscalDanfe(short tipoVia){
		String retorno = "";
		String aux;
		// Switching on the Byte unboxes it, so tipoAmbiente must be non-null here.
		switch (this.tipoAmbiente) {
			case EnmTipoAmbiente.TP_AMBIENTE_HOMOLOGACAO:
							retorno += formataTexto("EMITIDA EM AMBIENTE DE HOMOLOGAÇÃO - SEM VALOR FISCAL", ALINHAMENTO_CENTRO,true, true);
							break;
			default:
							break;
		}
		
		switch (danfe.getRetornoAutorizador().getTipoEmissao()) {
			case NotaNFCE.TIPO_EMISSAO_CONTINGENCIA_OFFLINE:
							retorno += formataTexto("EMITIDA EM CONTINGÊNCIA", ALINHAMENTO_CENTRO, true, true);
							break;
			default:
							break;
		}
		
		//SERIE/NUMERO/EMISSAO/TIPOVIA
		aux = "Número "+Funcoes.format(danfe.getRetornoAutorizador().getNumNota(), "000000000") + " Série "+ Funcoes.format(danfe.getRetornoAutorizador().getSerieNota(), "000")
				+" Emissão "+Funcoes.format(danfe.getRetornoAutorizador().getDataEmissaoNota(), "dd/MM/yyyy HH:mm:ss");
		retorno +=  formataTexto(aux, ALINHAMENTO_CENTRO,true);	
		
		// tipoVia must be one of the two TIPOVIA constants, since any other key yields null text.
		retorno +=  formataTexto(listaTipoVia().get(tipoVia), ALINHAMENTO_CENTRO, true, true);
		
		//URL SEFAZ
		aux = "Consulta pela chave de acesso em ";
		retorno +=  formataTexto(aux, ALINHAMENTO_CENTRO,true);
		aux = this.urlConsultaNFCe_Sefaz;
		// The URL is wrapped at "/" boundaries by formataTextoUrl, and is skipped when blank. The
		// field must not be null because it is trimmed here.
		if(this.urlConsultaNFCe_Sefaz.trim().length() > 0) {
			retorno +=  formataTextoUrl(aux, ALINHAMENTO_CENTRO,true);					
		}
		
		aux = danfe.getRetornoAutorizador().getChaveAcessoNota();
		// The 44-digit key is printed in eleven groups of four separated by spaces, then centred.
		aux = Funcoes.format(aux, "#### #### #### #### #### #### #### #### #### #### ####");
		retorno +=  formataTexto(aux, ALINHAMENTO_CENTRO,true);
		
		return retorno;		
	}

	/**
	 * Consumer block: the unidentified notice, or a CPF, CNPJ or foreign ID line followed by
	 * optional name and address lines.
	 */
	private String formataDadosConsumidor(){
		CupomClienteData cliente = danfe.getCupom().getCliente();
		String retorno = "";
		String aux = "";
		String auxIdCli = "";
		// The consumer is unidentified when the client is absent, the document is blank or "0", or
		// the document equals the store's own CNPJ. Only the digits of the document are compared
		// with the store CNPJ.
		if (cliente == null || cliente.getCpfCnpj().trim().length() <= 0 ||
			cliente.getCpfCnpj().trim().equals("0") ||
			(danfe.getRetornoAutorizador().getLojaData().getCnpj() == Long.parseLong("0" + Util.soNumeros(cliente.getCpfCnpj())))){
			auxIdCli = "CONSUMIDOR NÃO IDENTIFICADO";
			aux = auxIdCli;
			retorno += formataTexto(aux, ALINHAMENTO_CENTRO,true, true);	
		}else{
			byte tpCliValid = 0;
			// The declared type is checked first: type 1 must pass CPF validation and type 2 CNPJ
			// validation.
			switch (cliente.getTipoCliente()) {
				case 1: //Pessoa Fisica
						if (Funcoes.getValidaCPF(cliente.getCpfCnpj()))
							tpCliValid = 1;
						break;
				case 2: //Pessoa Juridica
						if (Funcoes.getValidaCNPJ(cliente.getCpfCnpj()))
							tpCliValid = 2;
						break;
			}
			// If the declared check fails, or the type is not 1 or 2, CNPJ is tried before CPF. A
			// document failing both prints as unidentified.
			if (tpCliValid == 0){
				if (Funcoes.getValidaCNPJ(cliente.getCpfCnpj()))
					tpCliValid = 2;
				else if (Funcoes.getValidaCPF(cliente.getCpfCnpj()))
					tpCliValid = 1;
			}
			
			if (tpCliValid == 0){
				auxIdCli = "CONSUMIDOR NÃO IDENTIFICADO";
				aux = auxIdCli;
				retorno += formataTexto(aux, ALINHAMENTO_CENTRO,true, true);	
			}else{
				String cnpjAux = ""; 
				String cpfAux = ""; 
				switch (cliente.getTipoCliente()) {
					case 1: //Pessoa Fisica
							if (tpCliValid == 2){			
								
								
								// The document is left-padded with zeros and cut to its last 14
								// characters. For example, "123" becomes "00000000000123" before
								// formatting. The CPF branches keep the last 11.
								cnpjAux = "00000000000000" + cliente.getCpfCnpj();
								cnpjAux = cnpjAux.substring( cnpjAux.length() - 14);							
								aux = "CONSUMIDOR CNPJ:"; 
								auxIdCli = Util.formatCnpj(cnpjAux);										
								
							}else{
								
								
								cpfAux = "00000000000000" + cliente.getCpfCnpj();
								cpfAux = cpfAux.substring( cpfAux.length() - 11);							
								aux = "CONSUMIDOR CPF:"; 
								auxIdCli = Util.formatCpf(cpfAux);										
								
							}
							break;
					case 2: //Pessoa Juridica
							if (tpCliValid == 1){										

								
								cpfAux = "00000000000000" + cliente.getCpfCnpj();
								cpfAux = cpfAux.substring( cpfAux.length() - 11);							
								aux = "CONSUMIDOR CPF:"; 
								auxIdCli = Util.formatCpf(cpfAux);										

								
							}else{
								
								cnpjAux = "00000000000000" + cliente.getCpfCnpj();
								cnpjAux = cnpjAux.substring( cnpjAux.length() - 14);							
								aux = "CONSUMIDOR CNPJ:"; 
								auxIdCli = Util.formatCnpj(cnpjAux);	
							}
							break;
					// A type 3 client reaches this branch only after its document has passed CNPJ
					// or CPF validation in the fallback above. The document is then printed as
					// given.
					case 3: //Estrangeiro					
							aux = "CONSUMIDOR ESTRANGEIRO:";							
							auxIdCli = cliente.getCpfCnpj();										
							break;
				}				
				// A valid document with any other tipoCliente leaves label and ID empty, so this
				// text becomes a single space, which formataTexto prints as an empty aligned line.
				aux+= " "+auxIdCli;
				retorno += formataTexto(aux, ALINHAMENTO_CENTRO,true);
				// Name and address each need more than one non-blank character. The complement is
				// included only when it is non-blank.
				if (cliente.getNome().trim().length() > 1){
					retorno += formataTexto(cliente.getNome(), ALINHAMENTO_CENTRO,true);				
				}
				if (cliente.getEndereco().trim().length() > 1){
					aux = cliente.getEndereco().trim(); 
					aux +=  ", "+cliente.getNumero() +
							(cliente.getComplemento().trim().length() > 0 ? " - "+cliente.getComplemento() : "") +
							" - "+cliente.getBairro().trim() +
							" - "+cliente.getCidade().trim() +
							" - "+cliente.getUf().trim();					
					retorno += formataTexto(aux.toUpperCase(), ALINHAMENTO_CENTRO,true);
				}	
			}
		}
		return retorno;		
	}

	/**
	 * One centred line with the protocol zero-padded to 15 digits and the authorization time in
	 * two-digit-year form.
	 */
	private String getDadosAutorizacao(){
		String retorno = "";
		String aux = "Prot. Autorização:";
		aux+=" " + Funcoes.format(danfe.getRetornoAutorizador().getProtocoloAutorizacaoNota(), "000000000000000");
		aux+=" " + Funcoes.format(danfe.getRetornoAutorizador().getDataAutorizacaoNota(), "dd/MM/yy HH:mm:ss");
		retorno =  formataTexto(aux, ALINHAMENTO_CENTRO,true);
						
		
		return retorno;		
	}
	
	/**
	 * A new map is built on every call. Only the two TIPOVIA keys have labels.
	 */
	private Map<Short,String> listaTipoVia(){
		Map<Short,String> listaTipoVia = new HashMap<Short,String>();
		
		listaTipoVia.put(TIPOVIA_CONSUMIDOR, "Via Consumidor"); 
		listaTipoVia.put(TIPOVIA_ESTABELECIMENTO, "Via Estabelecimento"); 
		
		return listaTipoVia;	
	}
	
	/**
	 * A full-width dash line with the same ";2;0" suffix as getFormatacao(false, false). Callers
	 * add the prefix letter and the closing "|".
	 */
	private String getSeparador(){
		return Funcoes.toString('-', LEN_LINHA_COMPACT)+";2;0";
	}
		
	/**
	 * The code must parse as a long, or a NumberFormatException is thrown. With formataCodigo 1,
	 * "1234" becomes a 14-digit zero-padded string; otherwise leading zeros are dropped, so
	 * "0001234" becomes "1234".
	 */
	private String formatCodProd(String cod){
		String retorno = "";
		if (this.danfe.getFormataCodigo() == 1){
			retorno = Funcoes.format(Long.valueOf(cod).longValue(), "00000000000000");
		}else{
			retorno = String.valueOf(Long.valueOf(cod));
		}
		return retorno;
	}
	
	/**
	 * Whole quantities get no decimals plus a trailing space, and fractional ones get three
	 * decimal places. The result is filled toward 9 characters, and callers trim it.
	 */
	private static String formatQtde(double qtde){
		String retorno = "";
		if ((long)qtde == qtde){
			retorno = Funcoes.format((long)qtde, "0") + " ";
		}else{
			retorno = Funcoes.format(qtde, "####0.000");
		}
		return Util.fill(retorno, " ", 9);
	}
	
	/**
	 * Two decimals, filled toward 10 characters when shorter. Every caller trims the result before
	 * measuring its length.
	 */
	private static String formatValor(double vlr){
		String retorno = "";
		retorno = Funcoes.format(vlr, "######0.00");
		if (retorno.length() < 10){
			retorno = Util.fill(retorno, " ", 10);
		}
		return retorno;
	}
	
	/**
	 * These overloads default to no bold, no reprint prefix and no expanded size.
	 */
	private String formataTexto(String texto, byte tpAlinhamento, boolean impObrigatorio){
		return formataTexto(texto, tpAlinhamento, impObrigatorio, false);
	}
	
	private String formataTexto(String texto, byte tpAlinhamento, boolean impObrigatorio, boolean negrito){
		return formataTexto(texto, tpAlinhamento, impObrigatorio, negrito, false);
	}

	private String formataTexto(String texto, byte tpAlinhamento, boolean impObrigatorio, boolean negrito, boolean isInfReimpressao){
		return formataTexto(texto, tpAlinhamento, impObrigatorio, negrito, isInfReimpressao, false);
	}
		
	/**
	 * Word-wraps text at LEN_LINHA_COMPACT and emits one record per line: prefix letter, aligned
	 * line, formatting suffix and "|".
	 */
	private String formataTexto(String texto, byte tpAlinhamento, boolean impObrigatorio, boolean negrito, boolean isInfReimpressao, boolean expandido){
		String retorno = "";
		// Runs of spaces split into empty tokens that are rejoined with single spaces, so internal
		// padding survives. Trailing spaces are dropped by split.
		String[] textoAux = texto.split(" ");			
		// "L" when impObrigatorio is set and "P" otherwise. isInfReimpressao overrides both with
		// "R".
		String strImpObrigatorio = impObrigatorio ? "L" : "P"; 
		if (isInfReimpressao){
			strImpObrigatorio = "R";
		}
		
		String linha = "";
		//Formatacao = tamanho, negrito. EX.: ;2;0 ou ;1;0 ou ;2;1 ou ;1;1
		String formatacao = getFormatacao(expandido, negrito); 					
		
		int lenAux = LEN_LINHA_COMPACT;
		// A single space emits one record with an empty aligned line. An empty string produces no
		// record at all, because its lone empty token never makes the line non-empty.
		if (texto.equals(" ")){
			linha = alinhaTexto(linha, tpAlinhamento);
			retorno+=strImpObrigatorio+linha+formatacao+"|";			
			return retorno;
		}
		boolean isPrimeiraPalavra = true;
		for (String palavra : textoAux) {
			// lenAux is the room left on the line. The first word needs its own length, and later
			// words need one extra character for the joining space.
			if (   (isPrimeiraPalavra && lenAux < palavra.length())
				|| (!isPrimeiraPalavra && lenAux < (palavra.length()+1))){
				if (linha.length() > 0){
					linha = alinhaTexto(linha, tpAlinhamento);
					retorno+=strImpObrigatorio+linha+formatacao+"|";
					linha = "";
					lenAux = LEN_LINHA_COMPACT;
					isPrimeiraPalavra = true;					
				}
				
				// A word longer than a whole line is cut into full-width pieces, one record each.
				// For 120 characters at width 56, i is 120/56 = 2, raised to 3 because 112 < 120,
				// giving pieces 0-56, 56-112 and 112-120.
				if (palavra.length() > LEN_LINHA_COMPACT){				
						//QUEBRA LINHA
						int i = palavra.length() / LEN_LINHA_COMPACT;
						i = LEN_LINHA_COMPACT * i >= palavra.length() ? i :  i+1;  
						for(int j=0;j<(LEN_LINHA_COMPACT*i);j+=LEN_LINHA_COMPACT){
							if ((j+LEN_LINHA_COMPACT) >= palavra.length()){
								linha+= (isPrimeiraPalavra ? "":" ") + palavra.substring(j, palavra.length());
								linha = alinhaTexto(linha, tpAlinhamento);
								retorno+=strImpObrigatorio+linha+formatacao+"|";						
								linha = "";
								lenAux = LEN_LINHA_COMPACT;
								isPrimeiraPalavra = true;
							}else{
								linha+= (isPrimeiraPalavra ? "":" ") + palavra.substring(j, j+LEN_LINHA_COMPACT);
								linha = alinhaTexto(linha, tpAlinhamento);
								retorno+=strImpObrigatorio+linha+formatacao+"|";
								linha = "";
								lenAux = LEN_LINHA_COMPACT;
								isPrimeiraPalavra = true;
							}
						}							
						continue;
				}
			}
			linha+=(isPrimeiraPalavra ? "":" ") + palavra;
			lenAux-=((isPrimeiraPalavra ? "":" ") + palavra).length();
			isPrimeiraPalavra = false;
		}
		// Flushes the last partial line.
		if (linha.length()>0){
			linha = alinhaTexto(linha, tpAlinhamento);
			retorno+=strImpObrigatorio+linha+formatacao+"|";
			linha = "";
			lenAux = LEN_LINHA_COMPACT;
			isPrimeiraPalavra = true;						
		}
		
		return retorno;
	}
	
	
	
	/**
	 * Never sets the expanded size. It yields ";2;1" or ";2;0".
	 */
	public String getNegrito(boolean negrito){
		return getFormatacao(false, negrito); 					
	}
	
	/**
	 * The first field is ";1" when expanded and ";2" otherwise, and the second is ";1" when bold
	 * and ";0" otherwise.
	 */
	public String getFormatacao(boolean espandido, boolean negrito){
		return (espandido ? ";1" : ";2")+""+(negrito ? ";1" : ";0");
	}

	
	
	/**
	 * Like formataTexto, but it splits and rejoins on "/" and emits records without a formatting
	 * suffix and never with the "R" prefix.
	 */
	private String formataTextoUrl(String url, byte tpAlinhamento, boolean impObrigatorio){
		String retorno = "";
		String[] textoAux = url.split("/");			
		String strImpObrigatorio = impObrigatorio ? "L" : "P"; 
		String linha = "";
		int lenAux = LEN_LINHA_COMPACT;
		boolean isPrimeiraPalavra = true;
		for (String palavra : textoAux) {
			if (   (isPrimeiraPalavra && lenAux < palavra.length())
				|| (!isPrimeiraPalavra && lenAux < (palavra.length()+1))){
				if (linha.length() > 0){
					linha = alinhaTexto(linha, tpAlinhamento);
					retorno+=strImpObrigatorio+linha+"|";
					linha = "";
					lenAux = LEN_LINHA_COMPACT;
					isPrimeiraPalavra = true;
					// Restores the slash lost in the split, so the continuation line starts with
					// "/" and its length is measured including it.
					palavra = "/"+palavra;
				}
				
				if (palavra.length() > LEN_LINHA_COMPACT){				
						//QUEBRA LINHA
						int i = palavra.length() / LEN_LINHA_COMPACT;
						i = LEN_LINHA_COMPACT * i >= palavra.length() ? i :  i+1;  
						for(int j=0;j<(LEN_LINHA_COMPACT*i);j+=LEN_LINHA_COMPACT){
							if ((j+LEN_LINHA_COMPACT) >= palavra.length()){
								linha+= (isPrimeiraPalavra ? "":"/") + palavra.substring(j, palavra.length());
								linha = alinhaTexto(linha, tpAlinhamento);
								retorno+=strImpObrigatorio+linha+"|";						
								linha = "";
								lenAux = LEN_LINHA_COMPACT;
								isPrimeiraPalavra = true;
							}else{
								linha+= (isPrimeiraPalavra ? "":"/") + palavra.substring(j, j+LEN_LINHA_COMPACT);
								linha = alinhaTexto(linha, tpAlinhamento);
								retorno+=strImpObrigatorio+linha+"|";
								linha = "";
								lenAux = LEN_LINHA_COMPACT;
								isPrimeiraPalavra = true;
							}
						}							
						continue;
				}
			}
			linha+=(isPrimeiraPalavra ? "":"/") + palavra;
			lenAux-=((isPrimeiraPalavra ? "":"/") + palavra).length();
			isPrimeiraPalavra = false;
		}
		if (linha.length()>0){
			linha = alinhaTexto(linha, tpAlinhamento);
			retorno+=strImpObrigatorio+linha+"|";
			linha = "";
			lenAux = LEN_LINHA_COMPACT;
			isPrimeiraPalavra = true;						
		}
		
		return retorno;
	}
	
	/**
	 * Prints a CNPJ validation result, the String.hashCode of several literal names, and a URL
	 * wrap. A null DANFE is acceptable here because formataTextoUrl reads only the width fields.
	 * At width 56, the 57-character address wraps after its 39-character prefix, and its
	 * 17-character last segment comes back as an 18-character line with its slash.
	 */
	public static void main(String[] args) {
		System.out.println(Funcoes.getValidaCNPJ("11222333000181"));

		System.out.println("nfce_envio".hashCode());
		System.out.println("nfce_inutilizacao".hashCode());
		System.out.println("nfce_cancinut".hashCode());
		System.out.println("nfce_consulta".hashCode());
		System.out.println("nfce_abort".hashCode());
		System.out.println("nfce_eventos".hashCode());

		String url = "HTTPS://WWW.NFCE.SEFAZ.SP.GOV.BR/PORTAL/CONSULTARNFCE.JSP";
		LayoutDanfe layout = new LayoutDanfe(null);

			System.out.println(layout.formataTextoUrl(url, ALINHAMENTO_CENTRO, true));		
		
		
	}	
	
	/**
	 * Pads only on the left. Centring uses (56 - length)/2, so a 33-character line gets 11 spaces,
	 * while right alignment gets 56 - length.
	 */
	private String alinhaTexto(String textoLinha, byte tpAlinhamento){
		
		String retorno = "";		
		switch (tpAlinhamento) {
			case ALINHAMENTO_CENTRO:
										retorno = Funcoes.getSpace((LEN_LINHA_COMPACT - textoLinha.length()) / 2) + textoLinha;
										break;			
			case ALINHAMENTO_DIREITA: 
										retorno = Funcoes.getSpace(LEN_LINHA_COMPACT - textoLinha.length()) + textoLinha;
										break;
			default:
										retorno = textoLinha;
										break;
		}
		
		return retorno;
	}

	public Byte getTipoAmbiente() {
		return tipoAmbiente;
	}

	/**
	 * Setting a non-null value before getString skips the parameter lookup, because getString
	 * loads the value only while the field is null.
	 */
	public void setTipoAmbiente(Byte tipoAmbiente) {
		this.tipoAmbiente = tipoAmbiente;
	}
    
	public Short getVersaoQRCode() {
		return versaoQRCode;
	}

	/**
	 * As with setTipoAmbiente, a non-null value prevents getString from reading
	 * GERAL.VERSAO_QR_CODE.
	 */
	public void setVersaoQRCode(Short versaoQRCode) {
		this.versaoQRCode = versaoQRCode;
	}
	
	

}
