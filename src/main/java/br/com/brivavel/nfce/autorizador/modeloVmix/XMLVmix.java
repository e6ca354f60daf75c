/*
 * Parses pipe-delimited web-service request lines and builds the authorization reply, holding the
 * values of a single note between calls. Each parse method splits its input on "<br/>", reads the
 * segments that start with C (either case), checks the field count and, where a key is present,
 * its length, then fills a new NotaNFCE plus fields such as fileNameNotaXML, digValue or xJust. A
 * failed check is recorded in erros and ends parsing at once. getStrWS_Autorizacao writes the
 * authorization layout back out, so nota must first be set by a parse, setNota or
 * inicializaInstanciaNota. The remaining accessors carry XML text, totals and a product map
 * between callers.
 */
package br.com.brivavel.nfce.autorizador.modeloVmix;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.Erros;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.nfce.autorizador.modeloSAT.ProdSeqData;
import br.com.brivavel.nfce.nota.NotaNFCE;

import java.util.LinkedHashMap;

public class XMLVmix 
{
	/**
	 * Errors from the parse methods are added here and never cleared by this class, so callers
	 * check it after each parse.
	 */
	public Erros erros = null;
	
	private NotaNFCE nota = null;
	
	private String fileNameNotaXML;
	private String notaXML = null;
	private String notaXMLConsulta = null;
	
	private double vlrTotalNota;
	private double vlrTotalICMS;
	private String digValue;
	private String xJust;
	/**
	 * Set from field 7 of an authorization request only when that field parses as a byte, or from
	 * field 5 of a cancellation; echoed as the last field of getStrWS_Autorizacao.
	 */
	private byte consultarNota = 0;
	private byte retQuedaEnergia=0;
	/**
	 * Both default to 3 until setStrWS_CancelamentoCFe (tipoImpNF) or setStrWS_GetFile
	 * (tipoArquivo) overwrites them.
	 */
	private byte tipoImpNF=3;
	private byte tipoArquivo=3;
		
	private LinkedHashMap<Short, ProdSeqData> listaSeqXML = null;
	
	/**
	 * Each line ends with "*@@*<br/>", so a line this class writes splits back into one segment
	 * whose last field is "*@@*".
	 */
	private static final String END_LINE = "*@@*<br/>"; 
	
	public XMLVmix()
	{
		erros = new Erros();
	}
	
	public String getStrWS_Autorizacao()
	{
		String retorno ="";
		
		retorno = retorno + "C|";
		retorno = retorno + String.valueOf(nota.data.getLoja()) + "|";
		retorno = retorno + nota.data.getChaveNFCe() + "|";
		retorno = retorno + fileNameNotaXML + "|";
		retorno = retorno + String.valueOf(nota.data.getTipoEmissao()) + "|";
		retorno = retorno + Funcoes.format(nota.data.getDataMovimentacao(), "dd/MM/yyyy") + "|";
		retorno = retorno + digValue + "|";
		retorno = retorno + consultarNota + "|";
		
		retorno = retorno + END_LINE;
		
		return retorno;
	}
	
	public void setStrWS_Autorizacao(String strWS)
	{
		// Each bracket is a one-character class, so the pattern matches the literal text "<br/>".
		String[] mensagens = strWS.split("[<][b][r][/][>]");
		
		for(String msg: mensagens)
		{
			// Every matching segment is parsed in turn, so a later C segment replaces the nota
			// built from an earlier one.
			if(msg.toUpperCase().startsWith("C"))
			{
				String campos[] = msg.split("[|]");
				// Fields 1 to 7 are read, so at least 8 entries are required.
				if(campos.length < 8)
				{
					erros.gerarErro(-121, "Solicitacao WS - Servico \"C\" - Mensagem invalida.");
					return;
				}
				
				// Series 0 is a placeholder; the series from the key replaces it just below.
				nota = new NotaNFCE((short)0);
				nota.data.setLoja(Integer.parseInt(campos[1]));
				// Only keys shorter than 44 characters are rejected; a longer key passes and the
				// series is still taken from characters 22 to 24.
				if(campos[2].length()<44)
				{
					erros.gerarErro(-121, "Solicitacao WS - Servico \"C\" - Chave NFCe invalida.");
					return;
				}				
				nota.data.setChaveNFCe(campos[2]);
				//Serie da nota extraida da chave (posicoes 23 a 25)
				nota.data.setSerieNota(Short.parseShort(nota.data.getChaveNFCe().substring(22, 25)));
				
				fileNameNotaXML = campos[3];
				nota.data.setTipoEmissao(Byte.parseByte(campos[4]));
				if(!Funcoes.isDate(campos[5], "dd/MM/yyyy"))
				{
					erros.gerarErro(-121, "Solicitacao WS - Servico \"C\" - Mensagem invalida. (Data Abertura Movimento)");
					return;
				}
				nota.data.setDataMovimentacao(Funcoes.strtodate(campos[5], "dd/MM/yyyy"));
				digValue = campos[6];
				// A non-byte value keeps the previous consultarNota rather than resetting it.
				if(Funcoes.isByte(campos[7]))
					consultarNota = Byte.valueOf(campos[7]);
			}
		}
	}
		
	public void setStrWS_Cancelamento(String strWS)
	{
		String[] mensagens = strWS.split("[<][b][r][/][>]");
		
		for(String msg: mensagens)
		{
			if(msg.toUpperCase().startsWith("C"))
			{
				String campos[] = msg.split("[|]");
				// Layout is store, key, date, justification and query flag, so indices 1 to 5 need
				// at least 6 entries.
				if(campos.length < 6)
				{
					erros.gerarErro(-171, "Solicitacao WS - Servico \"C\" - Mensagem invalida.");
					return;
				}
				
				nota = new NotaNFCE((short)0);
				nota.data.setLoja(Integer.parseInt(campos[1]));
				if(campos[2].length()<44)
				{
					erros.gerarErro(-171, "Solicitacao WS - Servico \"C\" - Chave NFCe invalida.");
					return;
				}				
				nota.data.setChaveNFCe(campos[2]);
				nota.data.setSerieNota(Short.parseShort(nota.data.getChaveNFCe().substring(22, 25)));
				
				// The date is not validated with isDate here, unlike in the authorization and file
				// requests.
				nota.data.setDataMovimentacao(Funcoes.strtodate(campos[3], "dd/MM/yyyy"));
				
				String just = Funcoes.removerAcento(campos[4]).trim();
				// Length is measured after accent removal and trimming; for example a 16-character
				// text padded with spaces passes, and 14 characters after trimming fail.
				if(just.length()<15)
				{
					erros.gerarErro(-171, "Solicitacao WS - Servico \"C\" - Justificativa Invalida (Menor que 15 caracteres).");
					return;
				}
				
				xJust = just;
				consultarNota = Byte.valueOf(campos[5]);	
			}
		}
	}	
		
	/**
	 * Layout is store, PDV, key, tpCliente, customer document, retQuedaEnergia and tipoImpNF; the
	 * movement date is the current time and, unlike the other key-based parsers, no series is
	 * taken from the key.
	 */
	public void setStrWS_CancelamentoCFe(String strWS)
	{
		String[] mensagens = strWS.split("[<][b][r][/][>]");
		
		for(String msg: mensagens)
		{
			if(msg.toUpperCase().startsWith("C"))
			{
				String campos[] = msg.split("[|]");
				if(campos.length < 8)
				{
					erros.gerarErro(-171, "Solicitacao WS - Servico \"C\" - Mensagem invalida.");
					return;
				}
				
				nota = new NotaNFCE((short)0);
				
				nota.data.setLoja(Integer.parseInt(campos[1]));
				nota.data.setPdv(Short.parseShort(campos[2]));
				nota.data.setDataMovimentacao(Funcoes.now());
				if(campos[3].length()<44)
				{
					erros.gerarErro(-171, "Solicitacao WS - Servico \"C\" - Chave NFCe invalida.");
					return;
				}				
				
				nota.data.setChaveNFCe(campos[3]);
				nota.data.setTpCliente(Byte.parseByte(campos[4]));
				nota.data.setCpfCnpjDest(campos[5]);
				this.setRetQuedaEnergia(Byte.parseByte(campos[6]));
				this.tipoImpNF = Byte.parseByte(campos[7]);
			}
		}
	}	
		
	public void setStrWS_Consulta(String strWS)
	{
		String[] mensagens = strWS.split("[<][b][r][/][>]");
		
		for(String msg: mensagens)
		{
			if(msg.toUpperCase().startsWith("C"))
			{
				String campos[] = msg.split("[|]");
				// Only store, key and date (indices 1 to 3) are read.
				if(campos.length < 4)
				{
					erros.gerarErro(-201, "Solicitacao WS - Servico \"C\" - Mensagem invalida.");
					return;
				}
				
				nota = new NotaNFCE((short)0);
				nota.data.setLoja(Integer.parseInt(campos[1]));
				if(campos[2].length()<44)
				{
					erros.gerarErro(-201, "Solicitacao WS - Servico \"C\" - Chave NFCe invalida.");
					return;
				}
				
				nota.data.setChaveNFCe(campos[2]);
				nota.data.setSerieNota(Short.parseShort(nota.data.getChaveNFCe().substring(22, 25)));
				
				nota.data.setDataMovimentacao(Funcoes.strtodate(campos[3], "dd/MM/yyyy"));
			}
		}
	}
	
	public void setStrWS_EnvFile(String strWS)
	{
		String[] mensagens = strWS.split("[<][b][r][/][>]");
		
		for(String msg: mensagens)
		{
			if(msg.toUpperCase().startsWith("C"))
			{
				String campos[] = msg.split("[|]");
				// Reads store, file name and date; no key is involved in this request.
				if(campos.length < 4)
				{
					erros.gerarErro(-351, "Solicitacao WS - Servico \"C\" - Mensagem invalida.");
					return;
				}
				
				nota = new NotaNFCE((short)0);
				nota.data.setLoja(Integer.parseInt(campos[1]));
				
				fileNameNotaXML = campos[2];
				if(!Funcoes.isDate(campos[3], "dd/MM/yyyy"))
				{
					erros.gerarErro(-351, "Solicitacao WS - Servico \"C\" - Mensagem invalida. (Data Abertura Movimento)");
					return;
				}
				nota.data.setDataMovimentacao(Funcoes.strtodate(campos[3], "dd/MM/yyyy"));
			}
		}
	}
	
	public void setStrWS_GetFile(String strWS)
	{
		String[] mensagens = strWS.split("[<][b][r][/][>]");
		
		for(String msg: mensagens)
		{
			if(msg.toUpperCase().startsWith("C"))
			{
				String campos[] = msg.split("[|]");
				// Adds tipoArquivo at index 4 and PDV at index 5 to the file-request layout.
				if(campos.length < 6)
				{
					erros.gerarErro(-351, "Solicitacao WS - Servico \"C\" - Mensagem invalida.");
					return;
				}
				
				nota = new NotaNFCE((short)0);
				nota.data.setLoja(Integer.parseInt(campos[1]));
				
				fileNameNotaXML = campos[2];
				if(!Funcoes.isDate(campos[3], "dd/MM/yyyy"))
				{
					erros.gerarErro(-351, "Solicitacao WS - Servico \"C\" - Mensagem invalida. (Data Abertura Movimento)");
					return;
				}
				nota.data.setDataMovimentacao(Funcoes.strtodate(campos[3], "dd/MM/yyyy"));
				this.tipoArquivo = Byte.parseByte(campos[4]);
				nota.data.setPdv(Short.parseShort(campos[5]));
			}
		}
	}
	
	/**
	 * Returns field 1 of the last C segment, or an empty string when there is none; on a short
	 * segment it returns the value taken so far.
	 */
	public String setStr_ConsultaModelo(String strMensagem)
	{
		String versaopdv = "";
		
		String[] mensagens = strMensagem.split("[<][b][r][/][>]");
		
		for(String msg: mensagens)
		{
			if(msg.toUpperCase().startsWith("C"))
			{
				String campos[] = msg.split("[|]");
				if(campos.length < 2)
				{
					erros.gerarErro(-351, "Solicitacao - Servico \"C\" - Mensagem invalida.");
					return versaopdv;
				}				
				versaopdv = campos[1];
			}
		}
		
		return versaopdv;
	}
		
	/**
	 * Both overloads discard any nota built by a parse method.
	 */
	public void inicializaInstanciaNota(Conexao conexao, short SERIE_NOTA)
	{
		nota = new NotaNFCE(conexao, SERIE_NOTA);
	}
	
	public void inicializaInstanciaNota(short SERIE_NOTA)
	{
		nota = new NotaNFCE(SERIE_NOTA);
	}
	
	public void setNota(NotaNFCE nota)
	{
		this.nota = nota;
	}
	public NotaNFCE getNota()
	{
		return this.nota;
	}
	
	public void setNotaXML(String notaXML)
	{
		this.notaXML = notaXML;
	}
	public String getNotaXML()
	{
		return this.notaXML;
	}

	public void setVlrTotalNota(double vlrTotalNota)
	{
		this.vlrTotalNota = vlrTotalNota;
	}
	public double getVlrTotalNota()
	{
		return this.vlrTotalNota;
	}
	
	public void setVlrTotalICMS(double vlrTotalICMS)
	{
		this.vlrTotalICMS = vlrTotalICMS;
	}
	public double getVlrTotalICMS()
	{
		return this.vlrTotalICMS;
	}
	
	public void setDigValue(String digValue)
	{
		this.digValue = digValue;
	}
	public String getDigValue()
	{
		return this.digValue;
	}

	public void setFileNameNotaXML(String fileNameNotaXML)
	{
		this.fileNameNotaXML = fileNameNotaXML;
	}
	public String getFileNameNotaXML()
	{
		return this.fileNameNotaXML;
	}

	public void setXJust(String xJust)
	{
		this.xJust = xJust;
	}
	
	public String getXJust()
	{
		return xJust;
	}


	public byte getConsultarNota()
	{
		return consultarNota;
	}

	public void setNotaXMLConsulta(String notaXMLConsulta)
	{
		this.notaXMLConsulta = notaXMLConsulta;
	}
	
	public String getNotaXMLConsulta()
	{
		return notaXMLConsulta;
	}
	
	public void setTipoImpNF(byte tipoImpNF)
	{
		this.tipoImpNF = tipoImpNF;
	}
	
	public byte getTipoImpNF()
	{
		return tipoImpNF;
	}
	
	public void setRetQuedaEnergia(byte retQuedaEnergia) {
		this.retQuedaEnergia = retQuedaEnergia;
	}

	public byte getRetQuedaEnergia() {
		return retQuedaEnergia;
	}
	
	public void setTipoArquivo(byte tipoArquivo) {
		this.tipoArquivo = tipoArquivo;
	}

	public byte getTipoArquivo() {
		return tipoArquivo;
	}

	public void setListaSeqXML(LinkedHashMap<Short, ProdSeqData> listaSeqXML)
	{
		this.listaSeqXML = listaSeqXML;
	}
	
	/**
	 * Created on first access, so callers always get a map and can add entries directly, in
	 * insertion order.
	 */
	public LinkedHashMap<Short, ProdSeqData> getListaSeqXML()
	{
		if(listaSeqXML==null) 
			listaSeqXML = new LinkedHashMap<Short, ProdSeqData>();
		
		return listaSeqXML;
	}
}
