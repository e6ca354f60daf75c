/*
 * Builds the text for one coupon from sale data in the database, as records C, K, P, F and X
 * joined in that order. gerarProtocol stores the coupon key (store, date, PDV, cupom event, NSU
 * event) in data, gives every record holder a fresh object, and then calls the getServico methods.
 * Every query except the customer lookup filters on that key through getWhere, so the key must be
 * set before any of them run. getServicoP writes the valid item count and the tax total into the C
 * holder, so the C text is produced after the P records. The header, payments and change are read
 * through the base-class connection, customer data through conDataBsp, and the payment-type code
 * through conMdb.
 */
package br.com.brivavel.nfce.montanfce;

import br.com.maxicode.core.Base;
import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.generico.conexao.Application;

import java.util.Date;
import java.util.Vector;

/**
 * Classe responsável por montar os dados necessários para gerar as informações necessárias para criar a
 * NFC-E, conforme registros enviados para o BSP.
 *
 */
public class MontaNFCe extends Base {
	
	
	/**
	 * Holds the coupon key that getWhere reads. gerarProtocol overwrites it on each call, so
	 * calling a getServico method directly uses whatever key was set last.
	 */
	public MontaNFCeData data = new MontaNFCeData();  
	/**
	 * These record holders are public and are replaced by gerarProtocol on each call, so
	 * references taken earlier keep the previous coupon's data.
	 */
	public ServicoC dataServicoC;  
	public ServicoK dataServicoK; 
	public Vector<ServicoP> dataServicoP; 
	public Vector<ServicoF> dataServicoF;  
	public ServicoX dataServicoX;   
	
	/**
	 * Used only by getServicoK to look up the customer.
	 */
	private Conexao conDataBsp;
	/**
	 * Used only by getServicoF to map each payment code to its NFC-e payment type.
	 */
	private Conexao conMdb; 
	
	/**
	 * conLog becomes the base-class connection that getServicoC and getServicoF query. Creating
	 * the holders here lets the getServico methods be called without gerarProtocol.
	 */
	public MontaNFCe(   Conexao conLog,   Conexao conDataBsp, Conexao conMdb) {
		setConexao(conLog);
		this.conDataBsp = conDataBsp;
		this.conMdb = conMdb;
		dataServicoC = new ServicoC();
		dataServicoK = new ServicoK();  
		dataServicoP = new Vector<ServicoP>();
		dataServicoF = new Vector<ServicoF>();     
		dataServicoX = new ServicoX();         
	}

	/**
	 * Builds the whole text for one coupon, identified by store, date, PDV and the two event
	 * numbers. Any exception aborts the whole text.
	 */
	public String gerarProtocol(int loja, int pdv, Date data, int eventoCupom, int eventoNsu) throws Exception{	
		 // The key is set first because every query built by getWhere reads it.
		 this.data.setData(data);
		 this.data.setLoja(loja);
		 this.data.setPdv(pdv);
		 this.data.setEventoCupom(eventoCupom);
		 this.data.setEventoNsu(eventoNsu);
		 
		 // Fresh holders are needed because getServicoP and getServicoF only add to their Vectors.
		 // Without this, a second call would repeat the items and payments of the earlier coupon.
		 dataServicoC = new ServicoC();
		 dataServicoK = new ServicoK();  
		 dataServicoP = new Vector<ServicoP>();
		 dataServicoF = new Vector<ServicoF>();     
		 dataServicoX = new ServicoX();  
		 
		// getServicoC fills dataServicoC, getServicoK reads its CPF/CNPJ and getServicoP sets its
		// item count and taxes; only then is the C record turned into text.
		getServicoC();
		String retorno =    getServicoK(dataServicoC.getCpfCnpj()) + getServicoP();
		// The C text comes first in the output even though it is rendered last. If there is no
		// valid customer document, getServicoK contributes an empty string.
		retorno = dataServicoC.toString() + retorno +  getServicoF() +  getServicoX();
		
		return retorno;
	}
	
	public String getServicoC() throws Exception {		 		
		// Joins the coupon total with its NFC-e row, restricted to transacao 144. valorCompra is
		// gross sale plus surcharge minus discounts, item discounts and cancellations, e.g. 100 +
		// 5 - 10 - 2 - 3 = 90. The four constant columns are not read below.
		IRecordSet rst = getConexao().getRecordSet(
				  " SELECT  " 
				+ "t.NUM_CUPOM,  " 
				+ "t.LOJA,  " 
				+ "t.DATAABERTURA,  " 
				+ "t.VENDA_BRUTA + t.ACRESCIMO - t.DESCONTOS - t.DESCONTOITEM - t.CANCELAMENTOS as valorCompra,  " 
				+ "t.OPERADOR as vendedor,  " 
				+ "t.CPFCNPJCLIENTE,  " 
				+ "t.ACRESCIMO,  " 
				+ "t.DESCONTOS,  " 
				+ "t.OPERADOR,   " 
				+ "t.NUM_PDV,  " 
				+ "n.NUMERONOTA,  " 
				+ "n.SERIENOTA,  " 
				+ "n.TIPOEMISSAO,  " 
				+ "n.CNF,  " 
				+ "0 as tipoImpNF, " //Chave acesso NFC-e
				+ "'A' as tipoArreCasadinha, " //Arredondamento e/ou Casadinha
				+ "0 as retornoEnergia, " //No caso de retorno da operação do SCE
				+ "0 as qtdeRegistro " //Quantidade de registros P
				+ "from  " 
				+ "TOTAL_CUPOM t  " 
				+ "INNER JOIN  " 
				+ "NFCE n on  " 
				+ "n.transacao=144 and  " 
				+ "t.LOJA = n.LOJA and  " 
				+ "t.DATA = n.DATA and  " 
				+ "t.NUM_PDV = n.NUM_PDV AND  " 
				+ "t.EVENTO_CUPOM = n.EVENTO_CUPOM AND  " 
				+ "t.EVENTO_NSU = n.EVENTO_NSU  " 
				+ "WHERE " + getWhere("t.") );
		
		// A missing row aborts the coupon, and the message carries the key. Only the first row is
		// used when several match.
		if (!rst.next()){
			rst.close();
			throw new Exception(" Evento Cupom: " + data.getEventoCupom() + " Evento nsu: " + data.getEventoNsu() + " Loja: " + data.getLoja() + " Data: " + Funcoes.format(data.getData(), "dd/MM/yyyy") + " PDV: " + data.getPdv() + " invalido" );
		}
			
		dataServicoC.setLoja(rst.getInt("LOJA"));
		dataServicoC.setNumCupom(rst.getLong("NUM_CUPOM"));
		dataServicoC.setDataAbertura(rst.getDate("DATAABERTURA"));		
		dataServicoC.setValorCompra(rst.getDouble("VALORCOMPRA"));
		// OPERADOR is selected twice, so the seller code and the operator code always get the same
		// value.
		dataServicoC.setCodigoVendedor(rst.getInt("VENDEDOR"));
		dataServicoC.setCpfCnpj(rst.getLong("CPFCNPJCLIENTE"));
		dataServicoC.setAcrescimoTotal(rst.getDouble("ACRESCIMO"));
		dataServicoC.setDescontos(rst.getDouble("DESCONTOS"));
		dataServicoC.setCodigoOperador(rst.getInt("OPERADOR"));		
		dataServicoC.setPdv(rst.getInt("NUM_PDV"));
		dataServicoC.setNumeroNota(rst.getInt("NUMERONOTA"));
		dataServicoC.setSerieNota(rst.getInt("SERIENOTA"));
		dataServicoC.setTipoEmissao(rst.getByte("TIPOEMISSAO"));		
		dataServicoC.setCnf(rst.getLong("CNF"));
		rst.close();		
		// gerarProtocol writes the C record again after getServicoP has set the count and taxes.
		return dataServicoC.toString();
	}
	
	public String getServicoK(long cpfCnpj) throws Exception{ 
		
		// A zero document means no customer was identified, and no K record is written.
		if (cpfCnpj ==0){
			return "";
		}
		
		// 1 means the number passed the CPF check and 2 the CNPJ check. Because the CNPJ test runs
		// second, a number passing both ends up as 2.
		byte tpCliente = 0;
		if(Funcoes.getValidaCPF(String.valueOf(cpfCnpj))){
			tpCliente = 1;
		}
		
		if(Funcoes.getValidaCNPJ(String.valueOf(cpfCnpj))){
			tpCliente = 2;
		}
	
		if (tpCliente ==0){
			return "";
		}
		
		// Set before the lookup so the K record still carries the document and type when no
		// customer row exists.
		dataServicoK.setCpfCnpj(cpfCnpj);
		dataServicoK.setTipoCliente(tpCliente);		
		// The lookup goes through conDataBsp.getConexao(), and the CPF column is matched for both
		// CPF and CNPJ numbers.
		IRecordSet rst = conDataBsp.getConexao().getRecordSet(
			"SELECT IDTIPOCLIENTE, " 
		  + "NOME, " 
		  + "ENDERECO, " 
		  + "NUMERO, " 
		  + "COMPLEMENTO, "
		  + " BAIRRO, " 
		  + "CODIGOIBGE, "
		  + "CIDADE, " 
		  + "ESTADO, " 
		  + "CEP, " 
		  + "DDDTELEFONE, " 
		  + "TELEFONE, "
		  + "INSCMUNICIPAL, "
		  + "INSCESTADUAL, "
		  + "INSCSUFRAMA, " 
		  + "EMAIL "
		  + "from NFCE_CLIENTES " +
		    "WHERE CPF = " + conDataBsp.toString(cpfCnpj));
		
		// Only the first row is used. Its IDTIPOCLIENTE replaces the type derived above.
		if (rst.next()){	
			dataServicoK.setNome(rst.getString("NOME"));
			dataServicoK.setEndereco(rst.getString("ENDERECO"));
			dataServicoK.setBairro(rst.getString("BAIRRO"));
			dataServicoK.setCidade(rst.getString("CIDADE"));
			dataServicoK.setUf(rst.getString("ESTADO"));
			dataServicoK.setCep(rst.getString("CEP"));
			dataServicoK.setTipoCliente(rst.getByte("IDTIPOCLIENTE"));		
			dataServicoK.setNumeroEndereco(rst.getString("NUMERO"));
			dataServicoK.setComplemento(rst.getString("COMPLEMENTO"));
			dataServicoK.setCodigoMunicipio(rst.getLong("CODIGOIBGE"));
			dataServicoK.setDddTelefone(rst.getString("DDDTELEFONE"));
			dataServicoK.setTelefone(rst.getString("TELEFONE"));
			dataServicoK.setInscricaoEstadual(rst.getString("INSCESTADUAL"));
			dataServicoK.setInscricaoMunicipal(rst.getString("INSCMUNICIPAL"));
			dataServicoK.setInscricaoSUFRAMA(rst.getString("INSCSUFRAMA"));			
			dataServicoK.setEmail(rst.getString("EMAIL"));			
		}
		rst.close();
		// When no row is found, any fields left from an earlier customer remain, unless
		// gerarProtocol replaced the holder first.
		return dataServicoK.toString();			
	}
	
	public String getServicoP() throws Exception{		
		double imposto =0;
		int qtdItensValidos = 0;
		
		// Missing products, descriptions and packaging get placeholder values, and existeProduto
		// is 1 when no product matches. A negative view discount becomes ACRESCIMO as its absolute
		// value, e.g. -2.5 gives ACRESCIMO 2.5 and DESCONTO 0. A missing IMPOSTO_LOJA row yields
		// IMPOSTOTOTAL 0. Rows are ordered by item sequence.
		String sql = 
		"SELECT  " +
		"i.COD_AUTOMACAO,   " +
		"i.DIG_AUTOMACAO,  " +
		"case when p.PRODUTO_ID IS NULL THEN 1 ELSE 0 end as existeProduto,  " +
		"case when p.DESCRICAO_COMPLETA IS NULL THEN 'Produto nao cadastrado' else p.DESCRICAO_COMPLETA end as descricao_completa,  " +
		"case when p.DESCRICAO_REDUZIDA IS NULL THEN 'Prod NCad' else p.DESCRICAO_REDUZIDA end as descricao_reduzida,  " +
		"case when e.DESCRICAO IS NULL THEN 'UN' else e.DESCRICAO end as embalagem,  " +
		"i.TRIBUTACAO,  " +
		"infce.sequencialitem,  " +
		"i.COD_INTERNO,  " +
		"i.QUANTIDADE,  " +
		"i.PRECO_VENDA,  " +
		"i.PRECO_TOTAL,  " +
		"CASE WHEN id.DESCONTO > 0 THEN id.DESCONTO else 0 end as DESCONTO,  " +
		"CASE WHEN id.DESCONTO < 0 THEN id.DESCONTO * -1 else 0 end as ACRESCIMO,  " +
		"i.OPERADOR as vendedor,  " +
		"i.SEQUENCIA,  " +
		"0 as NUMEROSERIE,  " +
		"0 AS kit,  " +
		"i.CANCELADO,  " +
		"CASE WHEN il.IMPOSTOTOTAL IS NULL THEN 0 ELSE il.IMPOSTOTOTAL END AS IMPOSTOTOTAL, " +
		"p.CODIGONCM,  " +
		"i.PERC_IMPOSTO,  " +
		"infce.PIS_CST,  " +
		"infce.PIS_ALIQ as percPis,  " +
		"infce.COFINS_CST,  " +
		"infce.COFINS_ALIQ as PERCCOFINS,  " +
		"infce.ICMS_VALOR as valorImposto,  " +
		"infce.ACRESCIMO as acrescRatTot,  " +
		"infce.desconto as descRatTot,  " +
		"p.PESO_VARIAVEL  " +
		"FROM   " +
		"ITEM_VENDA i   " +
		"LEFT JOIN " +
		"\t  VW_ITEM_DESCONTO id ON   " +
		"i.LOJA = id.LOJA and   " +
		"i.DATA = id.DATA and  " +
		"i.NUM_PDV = id.NUM_PDV and  " +
		"i.EVENTO_CUPOM = id.EVENTO_CUPOM and  " +
		"i.EVENTO_NSU = id.EVENTO_NSU AND  " +
		"i.SEQUENCIAL = id.SEQUENCIAL  " +
		"INNER JOIN " +
		"\t  ITEM_VENDA_NFCE infce ON   " +
		"i.LOJA = infce.LOJA and   " +
		"i.DATA = infce.DATA and  " +
		"i.NUM_PDV = infce.NUM_PDV and  " +
		"i.EVENTO_CUPOM = infce.EVENTO_CUPOM and  " +
		"i.EVENTO_NSU = infce.EVENTO_NSU AND  " +
		"i.SEQUENCIAL = infce.SEQUENCIALITEM  " +
		"LEFT JOIN   " +
		"PRODUTOS p ON  " +
		"i.COD_INTERNO = p.PRODUTO_ID  " +
		"LEFT JOIN  " +
		"EMBALAGEM e ON  " +
		"i.COD_INTERNO = e.PRODUTO_ID and  " +
		"i.SEQUENCIA = e.SEQUENCIA  " +
		"LEFT JOIN  " +
		"IMPOSTO_LOJA il ON  " +
		"i.LOJA = il.LOJA and i.COD_INTERNO = il.PRODUTO_ID and  " +
		"i.SEQUENCIA = il.SEQUENCIA WHERE "+ getWhere("i.") +" ORDER BY infce.sequencialitem";
                
                
				
		IRecordSet rst = getRecordSet(sql);
		ServicoP p = null;
		
		while (rst.next()){
			
			// A single unregistered product aborts the whole coupon. The record set is closed
			// before the throw.
			if (rst.getByte("existeProduto")==1){
				String erro = "Produto " + rst.getLong("COD_INTERNO") + " n\u00e3o cadastrado";
				rst.close();
				throw new Exception(erro);
			}

			p = new ServicoP();		  
			p.setSequencialItem(rst.getShort("SEQUENCIALITEM"));//Servico P - 1
			p.setCodigoInterno(rst.getLong("COD_INTERNO"));//Servico P - 2
			// The check digit is appended as the last decimal digit, e.g. code 789123 with digit 4
			// gives 7891234.
			p.setCodigoAutomacao( (rst.getLong("COD_AUTOMACAO") * 10) + rst.getByte("DIG_AUTOMACAO") );//Servico P - 3
			p.setPrecoVenda(rst.getDouble("PRECO_VENDA"));//Servico P - 4			
			p.setPrecoTotal(rst.getDouble("PRECO_TOTAL"));//Servico P - 5
			p.setValorAcrescimoItem( rst.getDouble("ACRESCIMO") );//Servico P - 6
			p.setValorDescontoItem( rst.getDouble("DESCONTO") );//Servico P - 7			
			p.setDescricao(rst.getString("descricao_completa"));//Servico P - 8
			p.setDescricaoReduzida(rst.getString("descricao_Reduzida"));//Servico P - 9
			p.setCodigoVendedor(rst.getLong("VENDEDOR"));//Servico P - 10
			p.setSequencia(rst.getShort("SEQUENCIA"));//Servico P - 11
			p.setNumeroSerie(rst.getString("NUMEROSERIE"));//Servico P - 12
			p.setKit(rst.getShort("KIT"));//Servico P - 13		
			p.setCancelar(rst.getByte("CANCELADO"));//Servico P - 14		
			p.setNcm(rst.getInt("CODIGONCM"));//Servico PN - 15
			p.setItemEmbalagem(rst.getString("embalagem"));//Servico PN - 16
			p.setQuantidade(rst.getDouble("QUANTIDADE")); //Servico PN - 17
			p.setTributacao(rst.getString("Tributacao")); //Servico PN - 18
			p.setPercImposto(rst.getDouble("PERC_IMPOSTO")); //Servico PN - 19
			p.setValorImposto(rst.getDouble("VALORIMPOSTO")); //Servico PN - 20
			p.setCstPis(rst.getShort("PIS_CST"));
			p.setPercPis(rst.getDouble("PERCPIS"));
			p.setCstCofins(rst.getShort("COFINS_CST"));
			p.setPercCofins(rst.getDouble("PERCCOFINS"));

			p.setAcrescimoTotal(rst.getDouble("acrescRatTot"));//Servico PS - 21						
			p.setDescontoTotal(rst.getDouble("descRatTot"));//Servico PS - 22
			
			p.setPesoVar(rst.getShort("PESO_VARIAVEL")); //Servico PN - 23	
			
			// Cancelled items are still listed; the count and the tax below skip them.
			dataServicoP.add(p);					
			if (p.getCancelar()==0){
				// For example, with IMPOSTOTOTAL 0.3, total 10, prorated discount 1, prorated
				// surcharge 0.5, item surcharge 0 and item discount 0.5, the net is 9.0 and 2.7 is
				// added.
				qtdItensValidos++;
				//imposto total acumulado sobre o valor liquido de cada item
				imposto += rst.getDouble("IMPOSTOTOTAL") * (p.getPrecoTotal() - p.getDescontoTotal() + p.getAcrescimoTotal() + p.getValorAcrescimoItem() - p.getValorDescontoItem());
			}
		}
		rst.close();
		// These overwrite the C holder filled by getServicoC. That is why gerarProtocol renders C
		// only after this method.
		dataServicoC.setQtdeRegistro(qtdItensValidos);
		dataServicoC.setImpostos(imposto);
		// Cancelled items are included in the text.
		return getRetornoAllProdutos(dataServicoP);
	}
	
	public String getServicoF(){				
		// Reads the coupon's payments in SEQUENCIAL order. The LEFT JOIN leaves the description
		// null when the payment code has no FINALIZADORAS row.
		IRecordSet rst = getConexao().getRecordSet(
				" select  " +
				" fd.COD_FINALIZ, " +
				" fd.SEQUENCIAL,  " +
				" fd.VALOR,  " +
				" f.DESCRICAO " +
				" from  " +
				" FINALIZADORA_DET fd " +
				" LEFT JOIN  " +  
				" FINALIZADORAS f ON " +
				" fd.COD_FINALIZ = f.CODIGO " +
			    "where " + getWhere("fd.") + " order by fd.SEQUENCIAL");		
		
		while (rst.next()){
			ServicoF fin = new ServicoF();
			fin.setCodigoPagamento(rst.getInt("COD_FINALIZ"));//Servico F - 1
			fin.setValor(rst.getDouble("VALOR"));//Servico F - 2
			fin.setDescricaoFinalizadora(rst.getString("descricao"));
			
			//Consulta o mdb pela amarra da finalizadora com a caixinha da receita
			IRecordSet rstMdb = conMdb.getRecordSet(
			  "SELECT CodPagtoNfce from FINALIZADORAS WHERE CODIGO = " + 
			  conMdb.toString(fin.getCodigoPagamento()) );			
			// If conMdb has no row for the code, the NFC-e payment type is left unset. A code of
			// 98 is replaced by 3, and any other value is passed on as it is.
			if (rstMdb.next()){
				fin.seTipotPagamentoNFCe( rstMdb.getShort("CodPagtoNfce")==98 ? 3 : rstMdb.getShort("CodPagtoNfce") );
			}
			// Each lookup's record set is closed inside the loop, so only one is open at a time.
			rstMdb.close();			
			dataServicoF.add(fin);
		}
		
		//Seta o valor do troco na ultima finalizadora
		if (!dataServicoF.isEmpty()){
			// The coupon's change goes only on the last payment. When there are no payments, TROCO
			// is not queried.
			dataServicoF.get(dataServicoF.size()-1).setValorTroco(pesquisaTroco());
		}
		
		// The payment record set stays open until after pesquisaTroco has run its own query.
		rst.close();
		return getRetornoAllFinalizadoras(dataServicoF);
	}
	/**
	 * Informações de transporte.
	 */
	public String getServicoX(){		
		// Runs no query and renders the X holder as it was created.
		return dataServicoX.toString();
	}
	
	/**
	 * Returns 0 when the coupon row is not found.
	 */
	private double pesquisaTroco(){
		double retorno = 0;
		IRecordSet rst = getRecordSet("SELECT TROCO FROM TOTAL_CUPOM WHERE " + getWhere() );
		if (rst.next()){
			retorno = rst.getDouble("TROCO");
		}
		rst.close();
		return retorno;
	}
	
	
	/**
	 * The prefix qualifies each column for joined queries. For example, "t." with store 5 and PDV
	 * 2 gives "t.LOJA = 5 AND t.DATA = … AND t.NUM_PDV = 2 AND t.EVENTO_CUPOM = … AND t.EVENTO_NSU
	 * = …". Literals are formatted by the base-class toString.
	 */
	private String getWhere(String prefixo) {
		return prefixo
			 + "LOJA = " + toString(this.data.getLoja())
			 + " AND " 
			 + prefixo
			 + "DATA = " + toString(this.data.getData())
			 + " AND " 
			 + prefixo
			 + "NUM_PDV = " + toString(this.data.getPdv())
			 + " AND " 
			 + prefixo
			 + "EVENTO_CUPOM = " + toString(this.data.getEventoCupom())
			 + " AND " 
			 + prefixo
			 + "EVENTO_NSU = " + toString(this.data.getEventoNsu());			
	}

	/**
	 * No prefix is used, for the single-table TOTAL_CUPOM query in pesquisaTroco.
	 */
	private String getWhere() {
		return getWhere("");		
	}	
	
	/**
	 * Joins the records in list order with no separator. Any line break must come from the
	 * record's own toString.
	 */
	public String getRetornoAllProdutos(Vector<ServicoP> produtos){
		StringBuffer linhas = new StringBuffer();		
		for(ServicoP produto : produtos ) {
			linhas.append( produto.toString() );
		}
		return linhas.toString();
	}

	/**
	 * Same as getRetornoAllProdutos, for payments in the order getServicoF added them.
	 */
	public String getRetornoAllFinalizadoras(Vector<ServicoF> finalizadoras){
		StringBuffer linhas = new StringBuffer();		
		for( ServicoF finalizadora : finalizadoras) {
			linhas.append( finalizadora.toString() );
		}
		return linhas.toString();
	}  
	
	/**
	 * Prints two SQL texts to standard output and then ends the process.
	 */
	public static void main (String[] args){		
	System.out.println(
	"SELECT  i.COD_AUTOMACAO,   i.DIG_AUTOMACAO,  case when p.PRODUTO_ID IS NULL THEN 1 ELSE 0 end as existeProduto,  case when p.DESCRICAO_COMPLETA IS NULL THEN 'Produto nao cadastrado' else p.DESCRICAO_COMPLETA end as descricao_completa,  case when p.DESCRICAO_REDUZIDA IS NULL THEN 'Prod NCad' else p.DESCRICAO_REDUZIDA end as descricao_reduzida,  case when e.DESCRICAO IS NULL THEN 'UN' else e.DESCRICAO end as embalagem,  i.TRIBUTACAO,  infce.sequencialitem,  i.COD_INTERNO,  i.QUANTIDADE,  i.PRECO_VENDA,  i.PRECO_TOTAL,  CASE WHEN i.DESCONTO > 0 THEN i.DESCONTO else 0 end as DESCONTO,  CASE WHEN i.DESCONTO < 0 THEN i.DESCONTO * -1 else 0 end as ACRESCIMO,  i.OPERADOR as vendedor,  i.SEQUENCIA,  0 as NUMEROSERIE,  0 AS kit,  i.CANCELADO,  CASE WHEN il.IMPOSTOTOTAL IS NULL THEN 0 ELSE il.IMPOSTOTOTAL END AS IMPOSTOTOTAL, p.CODIGONCM,  i.PERC_IMPOSTO,  infce.PIS_CST,  infce.PIS_ALIQ as percPis,  infce.COFINS_CST,  infce.COFINS_ALIQ as PERCCOFINS,  infce.ICMS_VALOR as valorImposto,  infce.ACRESCIMO as acrescRatTot,  infce.desconto as descRatTot,  p.PESO_VARIAVEL  FROM   ITEM_VENDA i   INNER JOIN \t  ITEM_VENDA_NFCE infce ON   i.LOJA = infce.LOJA and   i.DATA = infce.DATA and  i.NUM_PDV = infce.NUM_PDV and  i.EVENTO_CUPOM = infce.EVENTO_CUPOM and  i.EVENTO_NSU = infce.EVENTO_NSU AND  i.SEQUENCIAL = infce.SEQUENCIALITEM  LEFT JOIN   PRODUTOS p ON  i.COD_INTERNO = p.PRODUTO_ID  LEFT JOIN  EMBALAGEM e ON  i.COD_INTERNO = e.PRODUTO_ID and  i.SEQUENCIA = e.SEQUENCIA  LEFT JOIN  IMPOSTO_LOJA il ON  i.LOJA = il.LOJA and i.COD_INTERNO = il.PRODUTO_ID and  i.SEQUENCIA = il.SEQUENCIA WHERE <??> ORDER BY infce.sequencialitem");		
	System.out.println(
	" select  " +
	" fd.COD_FINALIZ, " +
	" fd.VALOR,  " +
	" f.DESCRICAO " +
	" from  " +
	" FINALIZADORA_DET fd " +
	" LEFT JOIN  " +  
	" FINALIZADORAS f ON " +
	" fd.COD_FINALIZ = f.CODIGO");
		
		
	if(true) System.exit(0);
	
		
		Application.ArquivoConf = "C:/Java/Eclipse/VM_VisualStore_Adm.conf";
		/* Inicializa a aplicacao */
		Application.initialize();
		
		int loja = 1;
		int pdv = 101;        
		Date data = Funcoes.getDateSerial("2015", "07", "31");
		int eventoCupom = 2930;
		int eventoNsu = 10;

	    MontaNFCe m = new MontaNFCe( Application.getInstance().getConexaoLog(), Application.getInstance().getConexaoPrincipal(), Application.getInstance().getNovaConexaoMdb() ); 
	    try {	    	
			System.out.println(m.gerarProtocol(loja, pdv, data, eventoCupom, eventoNsu));
		} catch (Exception e) {			
			e.printStackTrace();
		}		
	}
	
}
