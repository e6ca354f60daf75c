/*
 * Builds the XML batch that sends one NFC-e for authorization, from a coupon, its note data and
 * the issuing store. getXML runs processar, which fills JAXB schema objects in the order ide,
 * emit, optional dest, one det per product, totals, transport, payments and the supplementary
 * info. It then calls generateXML, which marshals the batch to a string and patches the namespaces
 * as text. processar leaves the batch in the enviNFe and nfe fields and the computed totals in
 * valorTotalNota and valorTotalIcms, so generateXML and the total getters only give results after
 * it has run. The JAXB context and marshaller are static, so they are created once and shared by
 * every instance.
 */
package br.com.brivavel.nfce.autorizador.modeloVmix;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.Erros;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.cupom.Cupom;
import br.com.brivavel.cupom.CupomPagamentoData;
import br.com.brivavel.cupom.CupomProdutoData;
import br.com.brivavel.nfce.SistemaBussines;
import br.com.brivavel.nfce.estados.EnmUF;
import br.com.brivavel.nfce.loja.LojaData;
import br.com.brivavel.nfce.nota.NotaNFCE;
import br.com.brivavel.nfce.nota.NotaNFCEData;
import br.com.brivavel.nfce.util.Util;
import br.com.brivavel.nfce.xml.schema.envinfe.ObjectFactory;
import br.com.brivavel.nfce.xml.schema.envinfe.TEnderEmi;
import br.com.brivavel.nfce.xml.schema.envinfe.TEndereco;
import br.com.brivavel.nfce.xml.schema.envinfe.TEnviNFe;
import br.com.brivavel.nfce.xml.schema.envinfe.TNFe;
import br.com.brivavel.nfce.xml.schema.envinfe.TNFe.InfNFe;
import br.com.brivavel.nfce.xml.schema.envinfe.TNFe.InfNFe.Det;
import br.com.brivavel.nfce.xml.schema.envinfe.TNFe.InfNFe.Emit;
import br.com.brivavel.nfce.xml.schema.envinfe.TNFe.InfNFe.Ide;
import br.com.brivavel.nfce.xml.schema.envinfe.TNFe.InfNFe.Pag;
import br.com.brivavel.nfce.xml.schema.envinfe.TNFe.InfNFe.Total;
import br.com.brivavel.nfce.xml.schema.envinfe.TNFe.InfNFe.Transp;
import br.com.brivavel.nfce.xml.schema.envinfe.TUf;
import br.com.brivavel.nfce.xml.schema.envinfe.TUfEmi;

import java.io.StringWriter;
import java.util.Vector;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

public class NFCeEnvioXML {

	/**
	 * Written both as the batch version and as the infNFe version attribute.
	 */
	private static final String VERSAO_LAYOUT = "3.10";
	/**
	 * Created on the first generateXML call and then reused by all instances.
	 */
	private static JAXBContext context = null;
	private static Marshaller marshaller = null;
			
	/**
	 * getXML returns an empty string instead of XML when this reports an error after processar.
	 */
	private Erros erros = new Erros();
	
	private Cupom cupom;
	private LojaData loja;
	private NotaNFCEData nota;
	/**
	 * Stays zero until processar reaches the totals step; setValorTotalIcms can overwrite it
	 * afterwards.
	 */
	private double valorTotalIcms;
	private double valorTotalNota;
	private boolean usaDescReduzida = false;
	
	/**
	 * Highest item code that still counts as a quick code when usaCodRapido is 1.
	 */
	private long valInfDigito = 0;
	private byte usaCodRapido = 0;
	
	private TEnviNFe enviNFe;
	private TNFe nfe;
	
	/**
	 * Only stores the inputs; no XML is built until getXML is called.
	 */
	public NFCeEnvioXML(Conexao conexao,
						Cupom cupom, 
						NotaNFCEData nota, 
						LojaData loja,
						byte tipoArredondamentoVlrICMS,
						boolean usaDescReduzida,
						long valInfDigito,
						byte usaCodRapido) {
		
		this.cupom = cupom;
		this.nota = nota;
		this.loja = loja;
		this.usaDescReduzida = usaDescReduzida;
		
		this.valInfDigito = valInfDigito;
		this.usaCodRapido = usaCodRapido;
		
		
	}

	/**
	 * Builds a fresh batch on each call, replacing enviNFe and nfe. It throws on malformed input,
	 * for example unparsable numbers or a UF text with no matching enum constant.
	 */
	private void processar() throws Exception {
		
		enviNFe = new TEnviNFe();
		
		enviNFe.setVersao(VERSAO_LAYOUT);
		// The lot id is the note number, so each batch carries a single note.
		enviNFe.setIdLote(String.valueOf(nota.getNumNota()));
		// indSinc 1 asks for synchronous processing of the batch.
		enviNFe.setIndSinc("1");
		
		nfe = new TNFe();
		
		InfNFe infNFe =  new InfNFe();
		
		infNFe.setVersao(VERSAO_LAYOUT);
		
		// The Id attribute is the access key with the fixed prefix NFe.
		infNFe.setId(new StringBuilder("NFe").append(nota.getChaveNFCe()).toString());
		
		/**
		*	Tag determinada IDE
		*/
		Ide ide = new Ide();
		
		// verProc joins "VS", the PDV version, "/CFe" and the client version, passes the result
		// through formatatexto with width 20 and then trims it.
		ide.setVerProc(
				Funcoes.formatatexto(new StringBuilder("VS")
										.append(cupom.getCupom().getVersaoPDV())
										.append("/CFe")
										.append(SistemaBussines.VERSAO_CLIENT).toString(), 20).trim());
		
		ide.setCUF(String.valueOf(loja.getCodUf()));
		// The pattern pads the code with zeros to eight digits, so 1234 becomes 00001234.
		ide.setCNF(Funcoes.format(nota.getCNF(), "00000000"));
		ide.setNatOp(nota.getNaturezaOperacao());
		ide.setIndPag(String.valueOf(nota.getIndicadorPagamento()));
		ide.setMod(String.valueOf(nota.getModeloDocumento()));
		ide.setSerie(String.valueOf(nota.getSerieNota()));
		ide.setNNF(String.valueOf(nota.getNumNota()));
		// The date is formatted without an offset, and the store's time zone text is appended
		// after it.
		ide.setDhEmi(new StringBuilder(String.valueOf(Funcoes.format(nota.getDataEmissao(), "yyyy-MM-dd'T'HH:mm:ss")))
				.append(loja.getTimeZone()).toString());
		
		ide.setTpNF(String.valueOf(nota.getTipoOperacao()));
		ide.setIdDest(String.valueOf(nota.getDestinoOperacao()));
		
		ide.setCMunFG(String.valueOf(loja.getCodMun()));
		ide.setTpImp(String.valueOf(nota.getTipoImpressaoDanfe()));
		
		ide.setTpEmis(String.valueOf(nota.getTipoEmissao()));
		ide.setCDV(String.valueOf(nota.getDV_ChaveNFCe()));
		
		ide.setTpAmb(String.valueOf(nota.getTipoAmbiente()));
		ide.setFinNFe(String.valueOf(nota.getFinalidadeNFCe()));
		// The boolean becomes 1 or 0.
		ide.setIndFinal(String.valueOf(nota.getIsConsumidorFinal() ? 1 : 0));
		
		ide.setIndPres(String.valueOf(nota.getIndicadorPresencaConsumidor()));
		ide.setProcEmi(String.valueOf(nota.getIndicadorProcessoEmissao()));
		
		// In offline contingency, the entry time repeats the emission time and the justification
		// is fixed.
		if (nota.getTipoEmissao() == NotaNFCE.TIPO_EMISSAO_CONTINGENCIA_OFFLINE) {
			ide.setDhCont(new StringBuilder(String.valueOf(Funcoes.format(nota.getDataEmissao(), "yyyy-MM-dd'T'HH:mm:ss")))
					.append(loja.getTimeZone()).toString());
			
			ide.setXJust("Falha por Timeout");
		}
		
		infNFe.setIde(ide);
		
		/**
		*	Tag determinada EMIT
		*/
		Emit emit = new Emit();

		// The store CNPJ, held as a number, is padded with leading zeros to 14 digits.
		emit.setCNPJ(Funcoes.format(loja.getCnpj(), "00000000000000"));
		emit.setXNome(loja.getRazaoSocial());
		emit.setXFant(loja.getDescricao());
		
		emit.setIE(loja.getInscEstadual());
		// IM and CNAE are sent only together. The municipal registration, without padding spaces,
		// must be numeric, because Long.valueOf throws on any other text, and a value of zero
		// counts as absent.
		if (	loja.getInscMunicipal().trim().equals("") == false 
			&&	Long.valueOf(loja.getInscMunicipal().trim()).longValue() != 0) {
			emit.setIM(loja.getInscMunicipal().trim());
			emit.setCNAE(loja.getCnae());			
		}
		emit.setCRT(loja.getCrt());
		
		TEnderEmi enderEmit = new TEnderEmi();
		
		enderEmit.setXLgr(loja.getEndereco());
		enderEmit.setNro(loja.getNumero());
		
		// Blank complements are omitted; a non-blank one is written untrimmed.
		if(loja.getComplemento().trim().length() > 0) {
			enderEmit.setXCpl(loja.getComplemento());
		}			
		enderEmit.setXBairro(loja.getBairro());		
		enderEmit.setCMun(String.valueOf(loja.getCodMun()));
		enderEmit.setXMun(loja.getCidade());		
		// The store UF must match a TUfEmi constant name exactly, or valueOf throws.
		enderEmit.setUF(TUfEmi.valueOf(loja.getUf()));	
		enderEmit.setCEP(loja.getCep());
		enderEmit.setFone(loja.getTelefone().trim());
		
		emit.setEnderEmit(enderEmit);
		
		infNFe.setEmit(emit);
		
		/**
		*	Tag determinada DEST
		*/
		if(cupom.getCliente() != null && cupom.getCliente().getCpfCnpj().trim().length() > 0
				&& cupom.getCliente().getCpfCnpj().trim().equals("0") == false && (loja.getCnpj() != Long.parseLong("0" + Util.soNumeros(cupom.getCliente().getCpfCnpj())))) {
			
			// This block runs only when the client has a document that is not blank, not "0" and
			// whose digits differ from the store CNPJ. The value stays 0 for an invalid document,
			// becomes 1 for a valid CPF and 2 for a valid CNPJ.
			byte tpCliValid = 0; //Dados Cliente Inválido
			
			//Verifica se o tipo de cliente foi parametrizado no PDV, e valida o documento inserido
			switch (cupom.getCliente().getTipoCliente()) {
				// A client declared as type 1 is accepted only if the document passes the CPF
				// check.
				case 1: {
					if(Funcoes.getValidaCPF(cupom.getCliente().getCpfCnpj())) { tpCliValid = 1; }
					break;
				}
				case 2: {
					if(Funcoes.getValidaCNPJ(cupom.getCliente().getCpfCnpj())) { tpCliValid = 2; }
					break;
				}
			}
			
			if(tpCliValid == 0) { //Se o tipo do cliente não foi validado, validamos o documento para definir tipo cliente
				// CNPJ is tried before CPF, so a document that passes both checks is treated as a
				// CNPJ.
				if(Funcoes.getValidaCNPJ(cupom.getCliente().getCpfCnpj())) {
					tpCliValid = 2;
				}else if(Funcoes.getValidaCPF(cupom.getCliente().getCpfCnpj())) {
					tpCliValid = 1;
				}
			}
			
			// When the document passes neither check, no dest group is written at all.
			if(tpCliValid != 0) {
				TNFe.InfNFe.Dest dest = new TNFe.InfNFe.Dest();
				
				String documentoClienteAux;
				
				// This switch uses the declared type, or tpCliValid when no type was declared (0).
				// A declared type other than 0, 1, 2 or 3 leaves dest with no CPF, CNPJ or foreign id.
				switch (cupom.getCliente().getTipoCliente() == 0 ? tpCliValid : cupom.getCliente().getTipoCliente()) {
					case 1: { //Pessoa Fisica
                		if(tpCliValid == 2) { //Foi enviado um CNPJ, o tipo está definido como CPF: completamos com zeros à esquerda e utilizamos só os últimos dígitos
                			// The raw document text, punctuation included, is left-padded and cut
                			// to its last 14 characters: "123" becomes 00000000000123.
                			documentoClienteAux = new StringBuilder("00000000000000").append(cupom.getCliente().getCpfCnpj()).toString();
                			documentoClienteAux = documentoClienteAux.substring(documentoClienteAux.length() - 14);
                			dest.setCNPJ(documentoClienteAux);
                		}else {
                			// Only the digits are kept, parsed and padded to 11 digits.
                			dest.setCPF(Funcoes.format(
													Long.parseLong(Util.soNumeros(cupom.getCliente().getCpfCnpj())),
													"00000000000"));
                		}
                		break;
                	}
                	case 2: { //Pessoa Jurídica
                		if(tpCliValid == 1) { //Foi enviado um CPF, o tipo está definido como CNPJ: completamos com zeros à esquerda e utilizamos só os últimos dígitos
                			documentoClienteAux = new StringBuilder("00000000000000").append(cupom.getCliente().getCpfCnpj()).toString();
                			// Same padding, but the last 11 characters are kept for the CPF field.
                			documentoClienteAux = documentoClienteAux.substring(documentoClienteAux.length() - 11);
                			dest.setCPF(documentoClienteAux);
                		}else {
                			dest.setCNPJ(Funcoes.format(
        													Long.parseLong(Util.soNumeros(cupom.getCliente().getCpfCnpj())),
        													"00000000000000"));
                		}
                		break;
                	}
                	case 3: { //Estrangeiro
                		// A foreign client's document is sent as typed, without digit filtering.
                		dest.setIdEstrangeiro(cupom.getCliente().getCpfCnpj());
                		break;
                	}
				}

				// In homologation, the name is always replaced by the fixed notice; in production,
				// it is sent only when the trimmed name has at least two characters.
				if (nota.getTipoAmbiente() != NotaNFCE.TIPO_AMBIENTE_HOMOLOGACAO) {
					if (cupom.getCliente().getNome().trim().length() > 1) {
						dest.setXNome(cupom.getCliente().getNome());
					}
				} else {
					dest.setXNome("NF-E EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL");
				}
				
				// Email is sent only when it is neither null nor empty.
				if (cupom.getCliente().getEmail() != null)
					if (cupom.getCliente().getEmail().length() > 0)
						dest.setEmail(cupom.getCliente().getEmail());

				// Only the NFC-e model gets indIEDest 9; other models leave it unset.
				if (nota.getModeloDocumento() == NotaNFCE.MODELO_DOCUMENTO_FISCAL_NFCE) //Para NFC-e não è permitido indicação de contribuinte.
					dest.setIndIEDest("9");

				// An address is written when the client has street text, or when the declared type
				// is foreign even without a street.
				if((cupom.getCliente().getEndereco() != null && cupom.getCliente().getEndereco().length() > 0) || cupom.getCliente().getTipoCliente() == 3) {
					
					TEndereco tEnderDest = new TEndereco();
					
					// The type is chosen as for the document. Any other value attaches an empty
					// address.
					switch (cupom.getCliente().getTipoCliente() == 0 ? tpCliValid : cupom.getCliente().getTipoCliente()) {
						case 1: case 2: { //nacional
							tEnderDest.setXLgr(cupom.getCliente().getEndereco());
							
							if (cupom.getCliente().getNumero() != null)
								if (cupom.getCliente().getNumero().length() > 0)
									tEnderDest.setNro(cupom.getCliente().getNumero());
							
							if (cupom.getCliente().getComplemento() != null)
								if (cupom.getCliente().getComplemento().length() > 0)
									tEnderDest.setXCpl(cupom.getCliente().getComplemento());
							
							if (cupom.getCliente().getBairro() != null)
								if (cupom.getCliente().getBairro().length() > 0)
									tEnderDest.setXBairro(cupom.getCliente().getBairro());
							
							if (cupom.getCliente().getCidade() != null)
								if (cupom.getCliente().getCidade().length() > 0)
									tEnderDest.setXMun(cupom.getCliente().getCidade());
							
							if (cupom.getCliente().getCodMunic() != null)
								if (cupom.getCliente().getCodMunic().length() > 0)
									tEnderDest.setCMun(cupom.getCliente().getCodMunic());
							
							if (cupom.getCliente().getUf() != null)
								if (cupom.getCliente().getUf().length() > 0)
									tEnderDest.setUF(TUf.valueOf(cupom.getCliente().getUf()));
							
							if(cupom.getCliente().getCep() != null)
								if(cupom.getCliente().getCep().length() > 0)
									tEnderDest.setCEP(cupom.getCliente().getCep());
							
							
							break;
						}
						case 3: { //estrangeiro
							// A foreign address uses the fixed city EXTERIOR, city code 9999999
							// and UF EX.
							tEnderDest.setXMun("EXTERIOR");
							tEnderDest.setCMun("9999999");
							tEnderDest.setUF(TUf.EX);
							
							break;
						}
					}
					
					// The phone needs at least two characters to be sent.
					if(cupom.getCliente().getTelefone() != null)
						if(cupom.getCliente().getTelefone().length() > 1)
							tEnderDest.setFone(cupom.getCliente().getTelefone());
					
					dest.setEnderDest(tEnderDest);
				}
				
				infNFe.setDest(dest);
			}
		}
		
		/**
		*	Identificação dos Detalhes dos Produtos
		*/		
		Vector<CupomProdutoData> produtos = cupom.getProdutos();
		// These running sums feed ICMSTot after the loop.
		double valorTotalBrutoProdutos = 0;
		double valorTotalLiquidoProdutos = 0;
		// This local shadows the field, which receives its final value only at the end of the
		// totals step.
		double valorTotalIcms = 0;
		double valorTotalFrete = 0;
		double valorTotalSeguro = 0;
		double valorTotalDescontoItens = 0;
		double valorTotalAcrescimoItens = 0;
		double valorTotalPis = 0;
		double valorTotalCofins = 0;
		double valorTotalII = 0;
		double valorTotalIpi = 0;
		double valorDescItem = 0;
		double valorAcrescItem = 0;
			
		double totLiqProd = 0;
		
		// Marks the first item, the only one whose description is replaced in homologation.
		boolean first = true;
		
		for (CupomProdutoData produto : produtos) {
			Det det = new Det();
			// The item number comes from the product itself, not from its position in the vector.
			det.setNItem(String.valueOf(produto.getNumItem()));
			

			Det.Prod prod = new Det.Prod();

			String cEan = produto.getCodigoEan();
			
			// The item code is the EAN without its last character: "7891234567895" gives
			// 789123456789. An EAN that is empty or not made of digits is no quick code.
			final long automacao = cEan.matches("[0-9]{2,}") ? Long.parseLong(cEan.substring(0, cEan.length() - 1)) : Long.MAX_VALUE;
			
			// Quick codes up to valInfDigito replace the product code. They also blank the EAN,
			// which is reused for cEANTrib below.
			if (this.usaCodRapido == 1 && automacao <= this.valInfDigito) {
				cEan = "";
				prod.setCProd(String.valueOf(automacao));
			} else {
				prod.setCProd(String.valueOf(produto.getCodigo()));
			}

			// Holds the EAN, or an empty text when the quick-code branch replaced it.
			prod.setCEAN(cEan);
			
			// The short description is used when the constructor flag asks for it.
			if (this.usaDescReduzida) {
				prod.setXProd(produto.getDescriReduzi());
			} else {
				prod.setXProd(produto.getDescricao());
			}

			if (first && nota.getTipoAmbiente() == NotaNFCE.TIPO_AMBIENTE_HOMOLOGACAO) {
				prod.setXProd("NOTA FISCAL EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL");
			}

			prod.setNCM(produto.getCodNcm());
			// EX TIPI is omitted when it is "0" or empty.
			if (produto.getExTipi().equals("0") == false && produto.getExTipi().equals("") == false)
				prod.setEXTIPI(produto.getExTipi());
			// The CFOP is padded to four digits. A value of zero or less is overridden: 5405 for
			// CST 60, 5102 for any other CST.
			prod.setCFOP(Funcoes.format(produto.getCfop(), "0000"));
			if (produto.getCfop() <= 0)
				switch (produto.getSitTribIcms()) {
					case 60 :
						prod.setCFOP("5405");
						break;
					default :
						prod.setCFOP("5102");
						break;
				}

			// CEST is written only for CST 10, 30, 60 or 70, and only when positive, padded to
			// seven digits.
			switch (produto.getSitTribIcms()) {
				case 10 :
				case 30 :
				case 60 :
				case 70 :
					if (produto.getCest() > 0)
						prod.setCEST(Funcoes.format(produto.getCest(), "0000000"));
					break;
			}
			prod.setUCom(produto.getUnidade());
			// Quantity and unit price use String.valueOf on the double, not the two-decimal money
			// format, so 1 unit is written as 1.0.
			prod.setQCom(String.valueOf(produto.getQtde()));
			prod.setVUnCom(String.valueOf(produto.getValorUnitario()));
			// The replace chain turns grouped comma-decimal text such as 1.234,50 into 1234.50;
			// every money field below uses the same chain.
			prod.setVProd(Funcoes.format(produto.getValorBruto(), "#####,###,##0.00").replace(".", "").replace(",", "."));

			prod.setCEANTrib(cEan);
			prod.setUTrib(produto.getUnidade());
			prod.setQTrib(String.valueOf(produto.getQtde()));
			prod.setVUnTrib(String.valueOf(produto.getValorUnitario()));
			// Freight and insurance tags appear only for positive amounts.
			if (produto.getValorTotFrete() > 0)
				prod.setVFrete(Funcoes.format(produto.getValorTotFrete(), "#####,###,##0.00").replace(".", "").replace(
						",", "."));
			if (produto.getValorTotSeguro() > 0)
				prod.setVSeg(Funcoes.format(produto.getValorTotSeguro(), "#####,###,##0.00").replace(".", "")
						.replace(",", "."));

			// The item vDesc and vOutro include the apportioned shares. The running totals below
			// take only the item's own amounts, because the coupon-level totals are added once, to
			// valorTotalNF and to the vDesc and vOutro of ICMSTot.
			valorDescItem = produto.getValorDesconto() + produto.getValorDescontoRateado();
			if (valorDescItem > 0)
				prod.setVDesc(Funcoes.format(valorDescItem, "#####,###,##0.00").replace(".", "").replace(",",
						"."));
			valorAcrescItem = produto.getValorAcrescimo() + produto.getValorAcrescimoRateado();
			if (valorAcrescItem > 0)
				prod.setVOutro(Funcoes.format(valorAcrescItem, "#####,###,##0.00").replace(".", "").replace(
						",", "."));

			// indTot 1 makes the item count in the note's vProd.
			prod.setIndTot("1");

			valorTotalBrutoProdutos += produto.getValorBruto();

			valorTotalFrete += produto.getValorTotFrete();
			valorTotalSeguro += produto.getValorTotSeguro();

			valorTotalDescontoItens += produto.getValorDesconto();
			valorTotalAcrescimoItens += produto.getValorAcrescimo();

			// Net item value, for example 10.00 + 1.00 + 0.50 - 2.00 - 0.30 = 9.20. It is added to
			// the total vBC only for CST 00 (case 0 below).
			totLiqProd = (produto.getValorBruto() + produto.getValorAcrescimo() + produto.getValorAcrescimoRateado())
					- produto.getValorDesconto() - produto.getValorDescontoRateado();

			det.setProd(prod);
			
			Det.Imposto imposto = new Det.Imposto();

			Det.Imposto.ICMS icms = new Det.Imposto.ICMS();

			// Stays 0 unless the CST is 00, so other items report vTotTrib 0.00.
			double vlrIcms = 0;

			// Only CST 00, 40, 41, 50 and 60 fill an ICMS group; any other CST leaves icms empty.
			switch (produto.getSitTribIcms()) {
				case 0 : {
					Det.Imposto.ICMS.ICMS00 icms00 = new Det.Imposto.ICMS.ICMS00();
					icms00.setOrig(String.valueOf(produto.getOrigemMercadoria()));
					icms00.setCST(Funcoes.format(produto.getSitTribIcms(), "00"));
					// modBC 3 is written for every CST 00 item.
					icms00.setModBC(String.valueOf(3));
					icms00.setVBC(Funcoes.format(totLiqProd, "#####,###,##0.00").replace(".", "").replace(",", "."));
					icms00.setPICMS(Funcoes.format(produto.getAliqImpIcms(), "#####,###,##0.00").replace(".", "")
							.replace(",", "."));
					// The ICMS amount is taken from the product as stored, not recomputed from
					// base and rate.
					vlrIcms = produto.getValorTotIcms();
					icms00.setVICMS(Funcoes.format(vlrIcms, "#####,###,##0.00").replace(".", "").replace(",", "."));
					
					// Only CST 00 items add to the base and ICMS totals.
					valorTotalLiquidoProdutos += totLiqProd;
					valorTotalIcms += vlrIcms;
					icms.setICMS00(icms00);
					break;
				}
				case 40 :
				case 41 :
				case 50 : {
					Det.Imposto.ICMS.ICMS40 icms40 = new Det.Imposto.ICMS.ICMS40();
					icms40.setCST(Funcoes.format(produto.getSitTribIcms(), "00"));
					icms40.setOrig(String.valueOf(produto.getOrigemMercadoria()));
					icms.setICMS40(icms40);
					break;
				}
				case 60 : {
					Det.Imposto.ICMS.ICMS60 icms60 = new Det.Imposto.ICMS.ICMS60();
					icms60.setCST(Funcoes.format(produto.getSitTribIcms(), "00"));
					icms60.setOrig(String.valueOf(produto.getOrigemMercadoria()));
					
					icms.setICMS60(icms60);
					break;
				}
			}
			
			// vTotTrib is added before ICMS because JAXB writes this content list in list order.
			imposto.getContent().add(new ObjectFactory().createTNFeInfNFeDetImpostoVTotTrib(Funcoes.format(vlrIcms, "#####,###,##0.00").replace(".", "").replace(",", ".")));
			imposto.getContent().add(new ObjectFactory().createTNFeInfNFeDetImpostoICMS(icms));

			det.setImposto(imposto);
			
			// A serial number, when present, goes to infAdProd with the prefix "N/S: ".
			if(produto.getNroSerie().length() > 0)
				det.setInfAdProd("N/S: " + produto.getNroSerie());
			
			infNFe.getDet().add(det);
			
			first = false;
		}
		
		// Coupon-level discount and surcharge are applied here once; for example 100 + 5 + 0 + 2 +
		// 1 − 3 − 4 gives 101.
		double valorTotalNF = valorTotalBrutoProdutos + 
							  valorTotalFrete + 
							  valorTotalSeguro + 
							  valorTotalAcrescimoItens + 
							  cupom.getCupom().getValorTotalAcrescimo() - 
							  valorTotalDescontoItens - 
							  cupom.getCupom().getValorTotalDesconto();	

		/**
		* Total da Nota
		*/
		Total total = new Total();
		Total.ICMSTot icmstot= new Total.ICMSTot();
		// The base total holds only the net values of CST 00 items.
		icmstot.setVBC(Funcoes.format(valorTotalLiquidoProdutos, "#####,###,##0.00").replace(".", "").replace(",", "."));		
		icmstot.setVICMS(Funcoes.format(valorTotalIcms, "#####,###,##0.00").replace(".", "").replace(",","."));
		
		// Desoneration and ST totals are always sent as zero.
		icmstot.setVICMSDeson("0.00");
		
		icmstot.setVBCST("0.00");
		icmstot.setVST("0.00");
		
		icmstot.setVProd(Funcoes.format(valorTotalBrutoProdutos, "#####,###,##0.00").replace(".", "").replace(",",
				"."));
		icmstot.setVFrete(Funcoes.format(valorTotalFrete, "#####,###,##0.00").replace(".", "").replace(",", "."));
		icmstot.setVSeg(Funcoes.format(valorTotalSeguro, "#####,###,##0.00").replace(".", "").replace(",", "."));

		// The discount total adds the coupon-level discount to the item discounts, matching the
		// subtraction in valorTotalNF.
		icmstot.setVDesc(Funcoes.format(valorTotalDescontoItens + cupom.getCupom().getValorTotalDesconto(),
				"#####,###,##0.00").replace(".", "").replace(",", "."));
		icmstot.setVOutro(Funcoes.format(valorTotalAcrescimoItens + cupom.getCupom().getValorTotalAcrescimo(),
				"#####,###,##0.00").replace(".", "").replace(",", "."));

		icmstot.setVPIS(Funcoes.format(valorTotalPis,"#####,###,##0.00").replace(".", "").replace(",", ".")); //Pis Total
		icmstot.setVII(Funcoes.format(valorTotalII,"#####,###,##0.00").replace(".", "").replace(",", ".")); //II Total
		icmstot.setVIPI(Funcoes.format(valorTotalIpi,"#####,###,##0.00").replace(".", "").replace(",", ".")); //Ipi Total
		icmstot.setVCOFINS(Funcoes.format(valorTotalCofins,"#####,###,##0.00").replace(".", "").replace(",", ".")); //Cofins Total

		
		// The note value is rounded to two places before formatting.
		icmstot.setVNF(Funcoes.format(Funcoes.doubleRound(valorTotalNF, 2),"#####,###,##0.00").replace(".", "").replace(",","."));
		
		//Valor do cupom do PDV no AM.
		if (loja.getCodUf() == EnmUF.AM.getCodUf()) {
			// For stores in AM, the coupon's own total of taxes is sent; elsewhere the ICMS total
			// is used.
			icmstot.setVTotTrib(Funcoes.format(cupom.getCupom().getValorTotalTributos(),"#####,###,##0.00").replace(".", "").replace(",", "."));
			
		} else {			
			icmstot.setVTotTrib(Funcoes.format(valorTotalIcms,"#####,###,##0.00").replace(".", "").replace(",", "."));
		}

		total.setICMSTot(icmstot);
		
		// Saved for the getters so callers can read the totals after getXML.
		this.valorTotalNota = valorTotalNF;
		this.valorTotalIcms = valorTotalIcms;
		
		infNFe.setTotal(total);
		/**
		* Transportadora
		*/
		Transp transp = new Transp();
		// modFrete 9 is written for every note.
		transp.setModFrete("9");
		infNFe.setTransp(transp);
		
		/**
		*	Pagamentos recebidos (Onde tem o código do cartao, caso algum pagamento seja de cartao)
		*/
		Vector<CupomPagamentoData> pagamentos = cupom.getPagamentos();

		Pag pag;
		Pag.Card card;
		
        for (CupomPagamentoData pagto : pagamentos) {
        	// Each coupon payment becomes its own pag entry, in vector order.
        	pag = new Pag();
        	
        	
        	short tipoPagtoNFCe = pagto.getCodPagtoNFCe();
        	
        	// Code 98 is resolved from the TEF sale type: credit gives 04, debit 03, voucher 10,
        	// anything else 99.
        	if (tipoPagtoNFCe == 98) { //Cartão de Crédito / Débito
        		if(pagto.getTipoVendaTef() == 1) { //CREDITO
        			tipoPagtoNFCe = 4;
        		}else if(pagto.getTipoVendaTef() == 2) { //DEBITO
        			tipoPagtoNFCe = 3;
        		}else if(pagto.getTipoVendaTef() == 3) { //VOUCHER
        			tipoPagtoNFCe = 10;
        		}else { //OUTROS
        			tipoPagtoNFCe = 99;
        		}
        	}
        	
        	// Formatted to two digits, so 4 becomes 04.
        	pag.setTPag(Funcoes.format(tipoPagtoNFCe, "00"));
        	pag.setVPag(Funcoes.format(pagto.getValorPagamento(),"#####,###,##0.00").replace(".", "").replace(",", "."));
        	
        	// A card group is attached only in the debit and credit cases below; other payments
        	// carry none.
        	card = new Pag.Card();
        	
        	// For TEF sales of type 1 or 2, an integrated card needs a valid, non-zero acquirer
        	// CNPJ, or no card group is sent. A non-integrated card sends only tpIntegra 2.
        	switch (pagto.getTipoVendaTef()) {
				case 1: //Vendas Crédito
				case 2: { //Vendas Débito
					switch (tipoPagtoNFCe) {
						case 3: // Débito
						case 4: { // Crédito
							if(pagto.getTpCartaoIntegrado() == 1) {	//Integrado/Conectado ao PDV
									
								// The "0" prefix gives parseLong at least one digit when the CNPJ
								// text has none.
								if(Funcoes.getValidaCNPJ(pagto.getCnpjCredenciadora()) && Long.parseLong(Util.soNumeros("0" + pagto.getCnpjCredenciadora())) > 0) {
									card.setTpIntegra("1");
									card.setCNPJ(Funcoes.format(Long.parseLong(Util.soNumeros(pagto.getCnpjCredenciadora())), "00000000000000"));
									
									
									// The brand is sent only when its code is an integer greater
									// than zero, padded to two digits.
									card.setTBand(null);
									if(Funcoes.isInt(pagto.getBandeiraNFCe()) == true) {
										if(Short.parseShort(pagto.getBandeiraNFCe()) > 0) {
											card.setTBand(Funcoes.format(Short.parseShort(pagto.getBandeiraNFCe()), "00"));
										}
									}
										
									card.setCAut(pagto.getNumeroAutorizacaoTEF());
									
									pag.setCard(card);
								}
																
							}else { //Não Integrado
								card.setTpIntegra("2");
								pag.setCard(card);
							}
							break;
						}
					}
					
					break;
				}
				// Other TEF sale types paid as debit or credit are reported as non-integrated,
				// with no acquirer data.
				default:	{
					switch (tipoPagtoNFCe) {
					case 3: // Débito
					case 4: { // Crédito
						card.setTpIntegra("2");		                                													
						pag.setCard(card);
			        	break;
					}
				}
				break;
			}
        	}
        	
            infNFe.getPag().add(pag);
        }
        
        nfe.setInfNFe(infNFe);
        
        // nfe is added to the batch before infNFeSupl is set; it is the same object, so the
        // supplement still appears in the output.
        enviNFe.getNFe().add(nfe);
		
		TNFe.InfNFeSupl infNFeSupl = new TNFe.InfNFeSupl();			
		infNFeSupl.setQrCode("QR_CODE_CONTENT");
		
		nfe.setInfNFeSupl(infNFeSupl);
		
		
	}
	
	/**
	 * Runs the full build on each call, so calling it twice rebuilds the batch and resets the
	 * totals.
	 */
	public String getXML() throws Exception {
		
		String xmlRetorno = "";

		processar();
		
		//Valida processamento
		if (erros.getErro()) {
			return xmlRetorno;
		}		
		
		return generateXML();
		
	}

	/**
	 * Marshals the batch from the last processar run; calling it directly works only after
	 * processar has run through getXML.
	 */
	public String generateXML() throws JAXBException {
		String xmlRetorno = "";
		
		inicializarJAXB();
		JAXBElement<TEnviNFe> element = new ObjectFactory().createEnviNFe(enviNFe);

		
		StringWriter sw = new StringWriter();
		marshaller.marshal(element, sw);
		
		
		// Geracao do XML sem assinatura
		xmlRetorno = sw.toString();

		// Ajuste manual dos namespaces das tags no XML gerado
		xmlRetorno = xmlRetorno.replace("xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\" ", "");
		// Only a literal <NFe> tag with no attributes gets the default namespace added by this
		// text replacement.
		xmlRetorno = xmlRetorno.replace("<NFe>", "<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\">");
		
		return xmlRetorno;
	}
	
	/**
	 * Creates each JAXB object only when it is still null, so the first call pays the setup cost.
	 */
	private void inicializarJAXB() throws JAXBException {
		
		if (context == null) {
			context = JAXBContext.newInstance(TEnviNFe.class);
		}
		if (marshaller == null) {
			marshaller = context.createMarshaller();
		}
	}
	
	public static void main(String[] args) {
		System.out.println(Funcoes.getValidaCPF("12345678909"));
	}
	
	public Erros getErros() {
		return erros;
	}

	/**
	 * Overwrites the value computed by processar; a later getXML computes it again.
	 */
	public void setValorTotalIcms(double valorTotalIcms) {
		this.valorTotalIcms = valorTotalIcms;
	}
	
	public double getValorTotalIcms() {
		return valorTotalIcms;
	}
	
	public void setEnviaQRCOde(boolean enviaQRCOde) {
		
	}

	public void setValorTotalNota(double valorTotalNota) {
		this.valorTotalNota = valorTotalNota;
	}
	
	public double getValorTotalNota() {
		return valorTotalNota;
	}
}
