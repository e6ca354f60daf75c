package br.com.brivavel.nfce.autorizador.modelo2;

import br.com.maxicode.core.Erros;
import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.ILinha;
import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.abort.Linha0000;
import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.abort.Linha1000;
import br.com.brivavel.nfce.nota.NotaNFCEData;

import java.util.Vector;

/**
 * Builds the NDDigital ABORT request as line 0000 followed by line 1000. Line 1000 carries the
 * note's access key, so the key must already be set.
 */
public class NFCeAbort extends Vector<ILinha>
{
	private static final long serialVersionUID = 1L;
	private static final String TIPO_OPERACAO = "ABORT";
	
	
	
	private Erros erros = new Erros();
	private NotaNFCEData nota;
	
	public NFCeAbort(NotaNFCEData nota)
	{
		this.nota = nota;
	}
	
	private void processar()
	{
		Linha0000 linha0000 = null;
		Linha1000 linha1000 = null;
		

		// Configura linha 0000 (Abertura abort)
		linha0000 = new Linha0000();
		linha0000.setTpOperacao(TIPO_OPERACAO);
		
		this.add(linha0000);
		
		// Configura linha 1000 (Nota)
		linha1000 = new Linha1000();
		linha1000.setId(nota.getChaveNFCe());
		
		this.add(linha1000);
	}
	
	/**
	 * Gera o arquivo TXT para transmissao para o NDDigital
	 * 
	 * @return String contendo o arquivo TXT 
	 */
	public String getStringNDDTxt()
	{
		// processar appends the lines, so those of an earlier call are cleared first.
		String retorno = "";
		
		// Processa os dados da NFCe
		this.clear();
		processar();
		
		if (erros.getErro())
			return retorno;

		int x = 0;
		
		// Percore todas as linhas do objeto
		for (x = 0; x < this.size(); x++)
		{
			try
			{
				// Lines are joined with CRLF. A line whose toStringNDD throws registers an error
				// in getErros().
				retorno += this.get(x).toStringNDD() + "\r\n";
			}
			catch (Exception e)
			{
				e.printStackTrace();
				erros.gerarErro("Erro ao formatar linha NDD: " + e.getMessage());
			}
		}
		
		return retorno;
	}

	public Erros getErros()
	{
		return erros;
	}
}
