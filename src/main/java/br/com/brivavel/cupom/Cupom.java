/*
 * Parses a point-of-sale message made of records separated by <br/> and fields separated by |, and
 * routes each record by its first letter. C fills the sale header and the store, K the customer, P
 * a product and F a payment. setString is the entry point and fills the lists and maps held on the
 * instance, which the getters then expose. Parse problems are not returned: they are recorded in
 * the public erros object, so callers check erros after each setString call. When isSat is true
 * and more payments than numMaxFinaliz arrive, payments are also merged by NFC-e payment code into
 * pagtosGroup.
 */
package br.com.brivavel.cupom;

import br.com.maxicode.core.Erros;

import java.util.LinkedHashMap;
import java.util.Vector;

public class Cupom
{
	
	private CupomCupomData  cupom;
	private CupomLojaData   loja;		
	private CupomClienteData cliente;		
	/**
	 * Products not routed to prodsCanc, in message order; the same objects are also indexed in
	 * prodsSeq.
	 */
	private Vector<CupomProdutoData> produtos;		
	/**
	 * Non-cancelled products keyed by getNumItem(); a repeated item number replaces the earlier
	 * map entry, while produtos keeps both.
	 */
	private LinkedHashMap<Short,CupomProdutoData> prodsSeq;		
	/**
	 * Cancellation products of a concomitante sale, keyed by getCancelado(); a repeated key keeps
	 * only the last one.
	 */
	private LinkedHashMap<Short,CupomProdutoData> prodsCanc;
	private Vector<CupomPagamentoData> pagamentos;		
	/**
	 * Payments merged by getCodPagtoNFCe(); created only by the two-argument constructor or
	 * setPagtosGroup, and filled by setString only in isSat mode when the payment count exceeds
	 * numMaxFinaliz.
	 */
	private LinkedHashMap<Short,CupomPagamentoData> pagtosGroup;
	/**
	 * Raw text of the last message given to setString.
	 */
	private String      msgPDV="";
	public Erros erros;	
	private boolean     isSat = false;
	/**
	 * Payment count above which setString groups payments when isSat is true.
	 */
	private short       numMaxFinaliz = 10;
	
	/**
	 * Leaves cupom, loja and cliente null, which the lazy getters later replace with empty
	 * objects. pagtosGroup also stays null, which does not matter here because isSat stays false,
	 * so setString never groups.
	 */
	public Cupom()
	{
		cupom      = null;
		loja       = null;
		cliente    = null;
		produtos   = new Vector<CupomProdutoData>();
		prodsSeq   = new LinkedHashMap<Short,CupomProdutoData>();
		prodsCanc  = new LinkedHashMap<Short,CupomProdutoData>();
		pagamentos = new Vector<CupomPagamentoData>();
		erros      = new Erros();
		isSat      = false;		
	}
	
	/**
	 * The only way to set isSat true; it also creates the pagtosGroup map that the grouping step
	 * in setString writes to.
	 */
	public Cupom(boolean isSat, short numMaxFinaliz)
	{
		this();
		this.isSat = isSat;
		this.numMaxFinaliz = numMaxFinaliz;
		this.setPagtosGroup( new LinkedHashMap<Short,CupomPagamentoData>());
	}
	
	/**
	 * Parses a full message and requires a header, a store, at least one product and at least one
	 * payment.
	 */
	public void setString(String mensagemPDV)
	{
		setString(mensagemPDV, false);
	}
	
	/**
	 * Resets erros, then parses the message into this instance. A malformed record stops parsing
	 * at once: the records before it stay stored, and both grouping and the final check are
	 * skipped. produtos, prodsSeq, prodsCanc and pagamentos are not cleared, so a second call adds
	 * to what earlier calls stored.
	 */
	public void setString(String mensagemPDV, boolean soProdutos)
	{
		msgPDV = mensagemPDV;
	    
		// These locals shadow the fields. A C record fills them and then publishes them, so a
		// second C record overwrites the same objects.
		CupomCupomData cupom  = new CupomCupomData();
		CupomLojaData loja    = new CupomLojaData();
	    CupomClienteData cliente = null;
	    erros.inicializar();
	    
	    // separa mensagens
	    for (String msg : mensagemPDV.split("[<][b][r][/][>]"))
	    {
	    	// separa campos
	    	String[] campos = msg.split("[|]");
	    	
	    	// The record type is the first character, compared case-insensitively; records
	    	// starting with any other letter, such as the closing X record in main, are ignored.
	    	// Field counts come from String.split, which drops trailing empty fields, so a record
	    	// ending in empty fields counts shorter.
	    	if (msg.toUpperCase().startsWith("C"))
	    	{
	    		// Header and store are both read from this one record, so a short C record leaves
	    		// both unset.
	    		if (campos.length < 23)
	    		{
	    			erros.gerarErro("Solicitacao - Servico \"C\" - Mensagem invalida.");
	    			return;
	    		}
	    		cupom.setMensagem(campos);
	    		this.cupom = cupom;
	    		loja.setMensagem(campos);
	            this.loja = loja;
	    	} else if (msg.toUpperCase().startsWith("K"))
	    	{
	    		if (campos.length < 19)
	    		{
	    			erros.gerarErro("Solicitacao - Servico \"K\" - Mensagem invalida.");
	    			return;
	    		}
	    		cliente = new CupomClienteData();
	    		cliente.setMensagem(campos);
	    		this.cliente = cliente;
	    	} else if (msg.toUpperCase().startsWith("P"))
	    	{
	    		if (campos.length < 43)
	    		{
	    			erros.gerarErro("Solicitacao - Servico \"P\" - Mensagem invalida.");
	    			return;
	    		}
	    		
	    		CupomProdutoData produto = new CupomProdutoData();
	    		produto.setMensagem(campos);
	    		
	    		// The concomitante flag comes from the last C record parsed. If none came before
	    		// this P record, getCupom creates an empty header whose flag is false, and the
	    		// product goes to the normal lists.
	    		if (this.getCupom().isConcomitante() && produto.getCancelado() > 0)
				{
	    			this.prodsCanc.put(produto.getCancelado(), produto);
				} else
				{
					this.produtos.add(produto);
					this.prodsSeq.put(produto.getNumItem(), produto);
				}
	    	} else if (msg.toUpperCase().startsWith("F"))
	    	{
	    		// F accepts exactly 30 fields or 33 and more: 30 passes, 31 and 32 fail, 33
	    		// passes. This guarantees that CupomPagamentoData finds indexes 29 to 32 whenever
	    		// it reads its card fields.
	    		if (campos.length < 30 || (campos.length > 30 && campos.length < 33))
	    		{
	    			erros.gerarErro("Solicicao - Servico \"F\" - Mensagem invalida.");
	    			return;
	    		}
	    		CupomPagamentoData pagamento = new CupomPagamentoData();
	    		pagamento.setMensagem(campos);
	    		
	    		this.pagamentos.add(pagamento);
	    	}
	        
	    }
	    
	    // Grouping runs only in isSat mode and only when payments exceed numMaxFinaliz; with a
	    // limit of 10, eleven payments trigger it and ten do not. It walks all of pagamentos,
	    // including payments kept from earlier calls, and leaves pagamentos itself unchanged.
	    if (isSat && pagamentos.size() > numMaxFinaliz)
	    {
	    	for (CupomPagamentoData pagto : pagamentos)
	    	{
	    		CupomPagamentoData pagGr = pagtosGroup.get(pagto.getCodPagtoNFCe());
	    		
	    		if (pagGr == null)
	    		{
	    			// The first payment of a code becomes a new grouped entry. Only these six
	    			// fields are copied, so card fields such as bandeiraNFCe keep their defaults.
	    			pagGr = new CupomPagamentoData();	    			
	    			pagGr.setCodFinalizadora(pagto.getCodFinalizadora());
	    			pagGr.setCodPagtoNFCe(pagto.getCodPagtoNFCe());
	    			pagGr.setDescricaoFinalizadora(pagto.getDescricaoFinalizadora());
	    			pagGr.setTipoVendaTef(pagto.getTipoVendaTef());
	    			pagGr.setTroco(pagto.getTroco());
	    			pagGr.setValorPagamento(pagto.getValorPagamento());
	    			
	    			pagtosGroup.put(pagto.getCodPagtoNFCe(), pagGr);
	    		} else
	    		{
	    			// Later payments with the same code add their value and troco: 5.00, 5.00 and
	    			// 5.00 under one code give one entry of 15.00. Re-putting an existing key
	    			// keeps its first position in the LinkedHashMap.
	    			pagGr.setValorPagamento(pagGr.getValorPagamento() + pagto.getValorPagamento());
	    			pagGr.setTroco(pagGr.getTroco() + pagto.getTroco());
	    			pagtosGroup.put(pagGr.getCodPagtoNFCe(), pagGr);
	    		}
	    	}	    	
	    }
	    
	    if (soProdutos) return;
	    
	    // produtos counts only non-cancelled products, so a sale whose items all went to prodsCanc
	    // also fails this check.
	    if (this.cupom == null  ||
	    	this.loja  == null  || 
	    	this.produtos.size() <= 0 || 
	    	this.pagamentos.size() <= 0)
	    {
	    	erros.gerarErro("Mensagem Invalida");
	    }
	    
	}
	
	/**
	 * Parses a fixed sample sale with one C record, seventeen P records, one F record and a
	 * closing X record; nothing is printed or checked afterwards.
	 */
	public static void main(String[] args)
	{
		Cupom cupom = new Cupom();
		
		String msg = "C|62508|1|31/03/2016 00:00:00|74.14|0|0|0|0|0|0|000018|19.67|107|37080|107|9|31163144|3|A|1|17|32V|0|*@@*<br/>P|1|1086539|07896259411826|3.000|1.29|3.87|0|0|0|1|||0|BEB.LACTEA EMBAREKIDS 200ML CARAMEL|04039000|0|UN|UN|3.000|0|0|0||0|0|0|0|0|6|0|6|0|T||0.00|0.00|0.00|0|0|BEB.EMBARE 200M|T|0|0|*@@*<br/>P|2|31998|07891000389201|3.000|1.58|4.74|0|0|0|1|||0|ACHOC.LIQ.NESQUIK 200ML MORANGO|22029000|0|UN|UN|3.000|0|0|0|60|0|0|0|0|0|6|0|6|0|T||0.00|0.00|0.00|0|0|ACH.NESQUIK200M|T|0|0|*@@*<br/>P|3|92494|07894321722016|3.000|1.6|4.8|0|0|0|1|||0|ACHOC.LIQ.TODDYNHO 200ML TRADICIONA|04039000|0|UN|UN|3.000|0|0|0|60|0|0|0|0|0|6|0|6|0|T||0.00|0.00|0.00|0|0|ACH.TODDYN.200M|T|0|0|*@@*<br/>P|4|1016208|07896102507188|1.000|1.61|1.61|0|0|0|1|||0|MOLHO PRONTO QUERO 340G PIZZA (SACH|21031010|0|UN|UN|1.000|0|0|0|00|18|0|0|0|0|1|1.65|1|7.6|T||0.29|0.00|0.00|0|0|MLH.QUERO 340|T|0|0|*@@*<br/>P|5|1016208|07896102507188|1.000|1.61|1.61|0|0|0|1|||0|MOLHO PRONTO QUERO 340G PIZZA (SACH|21031010|0|UN|UN|1.000|0|0|0|00|18|0|0|0|0|1|1.65|1|7.6|T||0.29|0.00|0.00|0|0|MLH.QUERO 340|T|0|0|*@@*<br/>P|6|50692|07891079001004|1.000|1.21|1.21|0|0|0|1|||0|MAC.INST.NISSIN T.MONICA 85G CARNE|19021900|0|UN|UN|1.000|0|0|0|60|0|0|0|0|0|6|0|6|0|T||0.00|0.00|0.00|0|0|MAC.NISSIN.85G|T|0|0|*@@*<br/>P|7|219808|07891079000229|1.000|1.21|1.21|0|0|0|1|||0|MAC.INST.NISSIN LAMEM 85G GALINHA C|19021900|0|UN|UN|1.000|0|0|0|60|0|0|0|0|0|6|0|6|0|T||0.00|0.00|0.00|0|0|MAC.NISSIN.85G|T|0|0|*@@*<br/>P|8|341738|07891079011829|1.000|0.92|0.92|0|0|0|1|||0|MAC.INST.NISSIN NOSSO SABOR 74G COS|19021900|0|UN|UN|1.000|0|0|0|60|0|0|0|0|0|6|0|6|0|T||0.00|0.00|0.00|0|0|MAC.NISSIN.74G|T|0|0|*@@*<br/>P|9|50715|07891079001028|1.000|1.21|1.21|0|0|0|1|||0|MAC.INST.NISSIN T.MONICA 85G TOMATE|19021900|0|UN|UN|1.000|0|0|0|60|0|0|0|0|0|6|0|6|0|T||0.00|0.00|0.00|0|0|MAC.NISSIN.85G|T|0|0|*@@*<br/>P|10|1106350|07891167031685|1.000|5.42|5.42|0|0|0|1|||0|ATUM 88 SOLIDO 170G EM OLEO (LATA)|16041410|0|UN|UN|1.000|0|0|0|00|18|0|0|0|0|1|1.65|1|7.6|T||0.98|0.00|0.00|0|0|ATUM SOLIDO 170|T|0|0|*@@*<br/>P|11|10498|00000000001885|0.820|18.26|14.97|0|0|0|1|||0|PRES.SADIA PERU COZIDO KG|08071100|0|UN|UN|0.820|0|0|0|00|18|0|0|0|0|6|0|6|0|T||2.69|0.00|0.00|1|0|PRES.SADIA|T|0|0|*@@*<br/>P|12|1046236|00000000012348|0.838|24.98|20.93|0|0|0|1|||0|QJO.NATVILLE MUSSARELA KG|02071400|0|UN|UN|0.838|0|0|0|00|18|0|0|0|0|6|0|6|0|T||3.77|0.00|0.00|1|0|QJO.MUSS.KG|T|0|0|*@@*<br/>P|13|1210057|00000078910041|3.000|0.65|1.95|0|0|0|1|||0|PASTILHAS GAROTO HORTELA 17GR|17049020|0|UN|UN|3.000|0|0|0|00|18|0|0|0|0|1|1.65|1|7.6|T||0.35|0.00|0.00|0|0|PAST.GAROTO 17G|T|0|0|*@@*<br/>P|14|343848|00000000010245|0.186|13.19|2.45|0|0|0|1|||0|MASSA P/PIZZA SERTANEJA|19059020|0|UN|UN|0.186|0|0|0|60|0|0|0|0|0|6|0|6|0|T||0.00|0.00|0.00|1|0|MASSA P/PIZZA|T|0|0|*@@*<br/>P|15|343848|00000000010245|0.182|13.19|2.4|0|0|0|1|||0|MASSA P/PIZZA SERTANEJA|19059020|0|UN|UN|0.182|0|0|0|60|0|0|0|0|0|6|0|6|0|T||0.00|0.00|0.00|1|0|MASSA P/PIZZA|T|0|0|*@@*<br/>P|16|343848|00000000010245|0.184|13.19|2.42|0|0|0|1|||0|MASSA P/PIZZA SERTANEJA|19059020|0|UN|UN|0.184|0|0|0|60|0|0|0|0|0|6|0|6|0|T||0.00|0.00|0.00|1|0|MASSA P/PIZZA|T|0|0|*@@*<br/>P|17|343848|00000000010245|0.184|13.19|2.42|0|0|0|1|||0|MASSA P/PIZZA SERTANEJA|19059020|0|UN|UN|0.184|0|0|0|60|0|0|0|0|0|6|0|6|0|T||0.00|0.00|0.00|1|0|MASSA P/PIZZA|T|0|0|*@@*<br/>F|9|74.14|||||||0|||||||||||0|0|0||||99|TEFOFF|0|0|0|0|0|2|*@@*<br/>X|EndOfFile&";
		cupom.setString( msg );
	}
	
	
	
	/**
	 * These lazy getters never return null: a missing part yields a new empty object, which is
	 * also stored.
	 */
	public CupomCupomData getCupom()
	{
		if (cupom == null) 
		{
			cupom = new CupomCupomData();
		}
		return cupom;
	}

	public CupomLojaData getLoja()
	{
		if (loja == null) 
		{
			loja = new CupomLojaData();
		}
		return loja;
	}

	/**
	 * cliente stays null after setString unless a K record arrived, so in that case this returns a
	 * fresh empty customer.
	 */
	public CupomClienteData getCliente()
	{
		if (cliente == null) 
		{
			cliente = new CupomClienteData();
		}
		return cliente;
	}

	public Vector<CupomProdutoData> getProdutos()
	{
		return produtos;
	}
	
	public LinkedHashMap<Short,CupomProdutoData> getProdsSeq()
	{
		return prodsSeq;
	}

	public Vector<CupomPagamentoData> getPagamentos()
	{
		return pagamentos;
	}
	
	public void setMsgPDV(String msgPDV)
	{
		this.msgPDV = msgPDV;
	}

	public String getMsgPDV()
	{
		return msgPDV;
	}

	public void setCupom(CupomCupomData cupom)
	{
		this.cupom = cupom;
	}

	public void setLoja(CupomLojaData loja)
	{
		this.loja = loja;
	}

	public void setCliente(CupomClienteData cliente)
	{
		this.cliente = cliente;
	}

	public void setProdutos(Vector<CupomProdutoData> produtos)
	{
		this.produtos = produtos;
	}

	public void setPagamentos(Vector<CupomPagamentoData> pagamentos) 
	{
		this.pagamentos = pagamentos;
	}

	public void setNumMaxFinaliz(short numMaxFinaliz)
	{
		this.numMaxFinaliz = numMaxFinaliz;
	}

	public short getNumMaxFinaliz()
	{
		return numMaxFinaliz;
	}

	/**
	 * Whatever map is set here receives the groups from the next setString in isSat mode.
	 */
	public void setPagtosGroup(LinkedHashMap<Short,CupomPagamentoData> pagtosGroup)
	{
		this.pagtosGroup = pagtosGroup;
	}

	public LinkedHashMap<Short,CupomPagamentoData> getPagtosGroup()
	{
		return pagtosGroup;
	}

	public LinkedHashMap<Short,CupomProdutoData> getProdsCanc()
	{
		return prodsCanc;
	}
	
}
