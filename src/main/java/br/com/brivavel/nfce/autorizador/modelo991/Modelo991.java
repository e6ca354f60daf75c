/*
 * Produces an NFC-e record for the current cupom without contacting an outside authorizer.
 * processar loads the store, saves a new note, derives and stores its access key, writes the NDD
 * send text to a file named after that key, records a send event and fills a RetornoAutorizador
 * with the result. setCupom must be called before processar, because processar reads the cupom's
 * store id before anything else. After each step the code checks the error holder of the object it
 * just used and returns at once with those errors, so a failure leaves earlier saves in place.
 */
package br.com.brivavel.nfce.autorizador.modelo991;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.cupom.Cupom;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.nfce.autorizador.IAutorizador;
import br.com.brivavel.nfce.autorizador.RetornoAutorizador;
import br.com.brivavel.nfce.autorizador.modelo2.NFCeEnvio;
import br.com.brivavel.nfce.autorizador.modeloVmix.XMLVmix;
import br.com.brivavel.nfce.loja.LojaData;
import br.com.brivavel.nfce.loja.LojaUtil;
import br.com.brivavel.nfce.nota.NotaNFCE;
import br.com.brivavel.nfce.nota.eventos_nfce.envio.NFCE_Evento_Envio;
import br.com.brivavel.nfce.util.ChaveNFCE;
import br.com.brivavel.nfce.util.Util;

import java.io.IOException;
import java.util.Date;

public class Modelo991 implements IAutorizador {

	private Conexao con;
	private Cupom cupom;
	/**
	 * Static, so the alternation in processar runs across all instances and calls rather than per
	 * object. It starts at the offline contingency value, so the first call in the JVM switches to
	 * normal emission.
	 */
	private static byte tipoEmissao = NotaNFCE.TIPO_EMISSAO_CONTINGENCIA_OFFLINE;
	/**
	 * Stays 0 when reading or parsing the GERAL.TIPOAMBIENTE parameter throws, since the
	 * constructor only prints the exception.
	 */
	private byte tipoAmbiente = 0;

	public Modelo991(Conexao conexao) {
		this.con = conexao;
		try {
			tipoAmbiente = Byte.valueOf(Application.getInstance().getParametro("GERAL.TIPOAMBIENTE"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public RetornoAutorizador processar(int acao) {
		RetornoAutorizador retornoAutorizador = new RetornoAutorizador();

		// A null result ends processing with an error that names the store id taken from the
		// cupom.
		LojaData lojaData = LojaUtil.carregaDadosLoja(this.con, this.cupom.getLoja().getIdLoja());

		if (lojaData == null) {
			retornoAutorizador.erros.gerarErro("Loja " + this.cupom.getLoja().getIdLoja() + " nï¿½o encontrada.");
			return retornoAutorizador;
		}
		
		// Totais da nota a partir do cupom
		double valorTotalNota = this.cupom.getCupom().getValorTotalBruto()-this.cupom.getCupom().getValorTotalDesconto()+this.cupom.getCupom().getValorTotalAcrescimo();
		// The net total above is gross minus discount plus surcharge, e.g. 100.00 - 10.00 + 5.00 =
		// 95.00. The ICMS total is taken from the cupom's total tributes.
		double valorTotalIcms = this.cupom.getCupom().getValorTotalTributos();
		
		// Alterna o tipo de emissao entre 1 e 9 a cada nota
		if(tipoEmissao==NotaNFCE.TIPO_EMISSAO_CONTINGENCIA_OFFLINE)
			tipoEmissao = NotaNFCE.TIPO_EMISSAO_NORMAL;
		else
			tipoEmissao = NotaNFCE.TIPO_EMISSAO_CONTINGENCIA_OFFLINE;

		// Series 0 is passed to NotaNFCE. The key, the event and the result read the series back
		// from nota.data.
		short serieNota = 0;
		
		NotaNFCE nota = new NotaNFCE(this.con, serieNota);
		// incluir runs before the fields are set, and the first salvar stores them. Errors from
		// that save end processing before a key is built.
		nota.incluir();
		nota.data.setLoja(lojaData.getIdLoja());
		nota.data.setCupom(this.cupom.getCupom().getNumCupom());
		nota.data.setDataMovimentacao(this.cupom.getCupom().getDataMovimentacao());
		nota.data.setTimeZone(lojaData.getTimeZone());
		nota.data.setPdv(this.cupom.getCupom().getPdv());
		nota.data.setTipoEmissao(tipoEmissao);
		nota.data.setTipoAmbiente(tipoAmbiente);
		nota.data.setNaturezaOperacao("VENDA DE MERCADORIA");
		nota.data.setIndicadorPagamento(NotaNFCE.PAGAMENTO_A_VISTA);
		nota.data.setModeloDocumento(NotaNFCE.MODELO_DOCUMENTO_FISCAL_NFCE);
		nota.data.setTipoOperacao(NotaNFCE.TIPO_OPERACAO_SAIDA);
		nota.data.setDestinoOperacao(NotaNFCE.DESTINO_OPERACAO_INTERNA);
		nota.data.setTipoImpressaoDanfe(NotaNFCE.TIPO_IMPRESSAO_DANFE_NFCE);
		nota.data.setFinalidadeNFCe(NotaNFCE.FINALIDADE_NFCE_NORMAL);
		nota.data.setIsConsumidorFinal(true);
		nota.data.setIndicadorPresencaConsumidor(NotaNFCE.PRESENCA_CONSUMIDOR_OPERACAO_PRESENCIAL);
		nota.data.setIndicadorProcessoEmissao(NotaNFCE.PROCESSO_EMISSAO_APLICATIVO_CONTRIBUINTE);
		nota.salvar();
		
		if(nota.data.erros.getErro())
		{
			retornoAutorizador.erros.setErro(nota.data.erros);
			return retornoAutorizador;
		}

		// The key is built from values read back from nota.data after the first save: emission
		// date, model, series, number and emission type. The note number serves both as the number
		// and as the numeric code.
		ChaveNFCE chave = new ChaveNFCE();
		chave.setCodUf(lojaData.getCodUf());
		chave.setDataEmissao(nota.data.getDataEmissao());
		chave.setCnpj(lojaData.getCnpj());
		chave.setModelo(nota.data.getModeloDocumento());
		chave.setSerieNota(nota.data.getSerieNota());
		chave.setNumNota(nota.data.getNumNota());
		chave.setTipoEmissao(nota.data.getTipoEmissao());
		chave.setCodNumericoNota(nota.data.getNumNota());
		
		String chaveAcessoNfce = chave.getChaveNfce();
		
		// The key and its check digit are stored on the note, which is then saved a second time.
		nota.data.setChaveNFCe(chaveAcessoNfce);
		nota.data.setDV_ChaveNFCe(ChaveNFCE.getDigitoVerificadorChaveNfce(chaveAcessoNfce));
		
		nota.salvar();
		
		if(nota.data.erros.getErro())
		{
			retornoAutorizador.erros.setErro(nota.data.erros);
			return retornoAutorizador;
		}
		
		// Gerando e gravando o TXT de envio NDD
		String nddTxtEnvio = "";
		String caminhoGravacaoArquivo = "";
		
			// NFCeEnvio builds the NDD text from the connection, cupom, note data and store. The
			// text is printed to standard output before its errors are checked.
			NFCeEnvio nfceEnvio = new NFCeEnvio(con, cupom, nota.data, lojaData);
			nddTxtEnvio = nfceEnvio.getStringNDDTxt();
			System.out.println(nddTxtEnvio);
			
			if (nfceEnvio.getErros().getErro())
			{
				retornoAutorizador.erros.setErro(nfceEnvio.getErros());
				return retornoAutorizador;
			}
			
			// The file goes to the directory from GERAL.PATHARQUIVOTEXTONDD and is named after the
			// access key plus .txt. An IOException ends processing with an error naming that file.
			caminhoGravacaoArquivo = Application.getInstance().getParametro("GERAL.PATHARQUIVOTEXTONDD");
			try {
				Util.gerarArquivo(nddTxtEnvio, caminhoGravacaoArquivo, nota.data.getChaveNFCe()+".txt" , true);
			} catch (IOException e) {
				e.printStackTrace();
				retornoAutorizador.erros.gerarErro("Erro ao gravar arquivo: "+nota.data.getChaveNFCe()+".txt");
				return retornoAutorizador;			
			}

		// The send event is created and saved with store, number and series. It is then updated
		// and saved again below with the reception date, signature, protocol and returned emission
		// type.
		NFCE_Evento_Envio eventoEnvio = new NFCE_Evento_Envio(this.con);
		eventoEnvio.incluir();
		eventoEnvio.setLoja(lojaData.getIdLoja());
		eventoEnvio.setNumNota(nota.data.getNumNota());
		eventoEnvio.setSerieNota(nota.data.getSerieNota());
		eventoEnvio.salvar();
		
		if(eventoEnvio.erros.getErro()) {
			retornoAutorizador.erros.setErro(eventoEnvio.erros);
			return retornoAutorizador;
		}

		// Assinatura e protocolo fixos para este modelo
		String assinaturaXml = "socV0Yd6hLknIdzkq6nl4gDmpOY="; 
		// These values, together with the database time from Funcoes.now, go into both the event
		// and the returned result.
		long protocoloAutorizacao =  321130000000001l;
		Date dataAutorizacao = Funcoes.now(this.con);

		eventoEnvio.setLoja(lojaData.getIdLoja());
		eventoEnvio.setNumNota(nota.data.getNumNota());
		eventoEnvio.setSerieNota(nota.data.getSerieNota());
		eventoEnvio.setDataRecebimento(dataAutorizacao);
		eventoEnvio.setAssinatura_XML(assinaturaXml);
		eventoEnvio.setProtocoloRetorno(protocoloAutorizacao);
		eventoEnvio.setTipoEmissaoRetorno(nota.data.getTipoEmissao());

		eventoEnvio.salvar();
		
		if(eventoEnvio.erros.getErro()) {
			retornoAutorizador.erros.setErro(eventoEnvio.erros);
			return retornoAutorizador;
		}

		
		// Reached only when every save succeeded. The result carries the key, store, note
		// identifiers, dates, protocol, totals and signature.
		retornoAutorizador.setChaveAcessoNota(nota.data.getChaveNFCe());
		retornoAutorizador.setLojaData(lojaData);
		retornoAutorizador.setNumNota(nota.data.getNumNota());
		retornoAutorizador.setSerieNota(nota.data.getSerieNota());
		retornoAutorizador.setTipoEmissao(nota.data.getTipoEmissao());
		retornoAutorizador.setDataEmissaoNota(nota.data.getDataEmissao());
		retornoAutorizador.setProtocoloAutorizacaoNota(protocoloAutorizacao);
		retornoAutorizador.setDataAutorizacaoNota(dataAutorizacao);
		retornoAutorizador.setValorTotalNota(valorTotalNota);
		retornoAutorizador.setValorTotalICMS(valorTotalIcms);
		retornoAutorizador.setAssinaturaXML(assinaturaXml);

		return retornoAutorizador;
	}

	@Override
	public void setChaveAcesso(String chaveAcesso) {
	}

	@Override
	public void setXMLVmix(XMLVmix xmlVmix) {
	}

	@Override
	public void setCupom(Cupom cupom) {
		this.cupom = cupom;
	}

	/**
	 * The given store is not used; processar(acao) reloads the store from the cupom's store id.
	 */
	@Override
	public RetornoAutorizador processar(int acao, LojaData loja) {
		return processar(acao);
	}

}
