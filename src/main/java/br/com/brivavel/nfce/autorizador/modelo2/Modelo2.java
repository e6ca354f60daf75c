/*
 * Emits an NFC-e by exchanging text files with an external service through directories, and
 * reports the outcome in a RetornoAutorizador. The constructor reads the environment type and the
 * archive directories from application parameters. setCupom must be called before processar, which
 * reads the coupon's store. For NFCE_ENVIO, processar saves a new note, its access key and a send
 * event, then writes the request TXT. It then polls the return directory until a reply named after
 * the key appears or the timeout ends, and parses that reply into the event, the note status and
 * the result. getSequenciaCheque is an independent stored-procedure call on the same connection.
 */
package br.com.brivavel.nfce.autorizador.modelo2;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.cupom.Cupom;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.nfce.NFCe_Acoes;
import br.com.brivavel.nfce.autorizador.IAutorizador;
import br.com.brivavel.nfce.autorizador.RetornoAutorizador;
import br.com.brivavel.nfce.autorizador.modelo2.ndd.layout.FileNameFilter_NFCe;
import br.com.brivavel.nfce.autorizador.modeloVmix.XMLVmix;
import br.com.brivavel.nfce.loja.LojaData;
import br.com.brivavel.nfce.loja.LojaUtil;
import br.com.brivavel.nfce.nota.NotaNFCE;
import br.com.brivavel.nfce.nota.eventos_nfce.abort.NFCE_Evento_Abort;
import br.com.brivavel.nfce.nota.eventos_nfce.envio.NFCE_Evento_Envio;
import br.com.brivavel.nfce.sefaz.SefazUtil;
import br.com.brivavel.nfce.util.ChaveNFCE;
import br.com.brivavel.nfce.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

public class Modelo2 implements IAutorizador
{
	/**
	 * States of the contingency sequence driven inside processar: INICIO creates the ABORT event
	 * and file, and GEROU_ABORT only redirects to NFCE_CANCINU.
	 */
	private static final byte CONTINGENCIA_STEP_INICIO = 0;
	private static final byte CONTINGENCIA_STEP_GEROU_ABORT = 1;
	private static final byte CONTINGENCIA_STEP_GEROU_CANINU = 2;
	
	private Conexao con;
	private Cupom cupom;

	
	
	/**
	 * Selects which input and output directories SefazUtil returns and is stamped on each note; it
	 * stays 0 if the constructor cannot parse the parameter.
	 */
	private byte tipoAmbiente = 0;
	
	/**
	 * The input and return directories are set again on every processar call from the store's UF.
	 * The two archive directories are set once in the constructor.
	 */
	private String diretorioEntradaNdd = "";
	private String diretorioRetornoNdd = "";
	private String diretorioArquivosGerados = "";
	private String diretorioArquivosRecebidos = "";
	
	String caminhoDoCertificadoDoCliente = "C:/CERTIFICADO_NEW.pfx"; 
	String senhaDoCertificadoDoCliente = "CHANGE_ME";
	
	/**
	 * A failure reading any parameter is only printed, so the fields keep their defaults and the
	 * object is still built.
	 */
	public Modelo2(Conexao conexao)
	{
		con = conexao;
		
		try
		{
			tipoAmbiente = Byte.valueOf(Application.getInstance().getParametro("GERAL.TIPOAMBIENTE"));
			diretorioArquivosGerados = Application.getInstance().getParametro("GERAL.PATHGUARDAARQUIVOSGERADOS");
			diretorioArquivosRecebidos = Application.getInstance().getParametro("GERAL.PATHGUARDAARQUIVOSRECEBIDOS");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	public void setXMLVmix(XMLVmix xmlVmix) {
	}
	
	public void setCupom(Cupom cupom) {
		this.cupom = cupom;
		
	}
	
	
	public void setChaveAcesso(String chaveAcesso) {
	}
	
	/**
	 * Delegates with a null store; store data is loaded from the coupon's store id either way.
	 */
	public RetornoAutorizador processar(int acao) {
		return processar(acao, null);
	}
	
	
	public RetornoAutorizador processar(int acao, LojaData loja)
	{
		RetornoAutorizador retorno = new RetornoAutorizador();
		


		// Condicionais para alterar o comportamento do processo de emissao em relacao a execucao
		boolean entrarContingencia = false;
		
		// Step para controlar os steps de contingencia
		byte stepContingencia = CONTINGENCIA_STEP_INICIO;
		
		
		// Carrega dados da Loja
		LojaData lojaData = LojaUtil.carregaDadosLoja(con, cupom.getLoja().getIdLoja());
		// Returns before any note or event is created, so a missing store leaves nothing in the
		// database.
		if (lojaData == null)
		{
			retorno.erros.gerarErro("Loja " + cupom.getLoja().getIdLoja() + " n\u00ef\u00bf\u00bdo encontrada.");
			return retorno;
		}
		// Set first so the caller gets the store data even when a later step fails.
		retorno.setLojaData(lojaData);
		
		
		// Define os diretorios de entrada e saida
		diretorioEntradaNdd = SefazUtil.getNFCe_DirInputNDD(con, lojaData.getUf(), tipoAmbiente);
		diretorioRetornoNdd = SefazUtil.getNFCe_DirOutputNDD(con, lojaData.getUf(), tipoAmbiente);
		
		short serieNota = 0;
		
		// Gives the ABORT branch a note to refer to; the ENVIO branch replaces it with a freshly
		// included one.
		NotaNFCE nota = new NotaNFCE(con, serieNota);
		
		
		boolean loop = true;
		
		// A case can change acao and set loop to true so that the switch runs again with the new
		// action in the same call.
		do
		{
			loop = false;
			
			switch (acao)
			{
				// Emissao normal
				case NFCe_Acoes.NFCE_ENVIO:
				{
					// Gera uma nova nota
					serieNota = 0;
					nota = new NotaNFCE(con, serieNota);
					// incluir comes before the fields are filled; the first salvar below persists
					// them, and the key built afterwards reads date, series and number back from
					// nota.data.
					nota.incluir();
					
					nota.data.setLoja(lojaData.getIdLoja());
					nota.data.setCupom(cupom.getCupom().getNumCupom());
					nota.data.setDataMovimentacao(cupom.getCupom().getDataMovimentacao());
					nota.data.setTimeZone(lojaData.getTimeZone());
					nota.data.setPdv(cupom.getCupom().getPdv());
					
					nota.data.setTipoEmissao(NotaNFCE.TIPO_EMISSAO_NORMAL);
					nota.data.setTipoAmbiente(tipoAmbiente);
					
					nota.data.setNaturezaOperacao("VENDA DE MERCADORIA");
					
					nota.data.setIndicadorPagamento(NotaNFCE.PAGAMENTO_A_VISTA);
					nota.data.setModeloDocumento(NotaNFCE.MODELO_DOCUMENTO_FISCAL_NFCE); // Fixo valor 65
					nota.data.setTipoOperacao(NotaNFCE.TIPO_OPERACAO_SAIDA); // 1 saida
					nota.data.setDestinoOperacao(NotaNFCE.DESTINO_OPERACAO_INTERNA); // Operacao interna
					nota.data.setTipoImpressaoDanfe(NotaNFCE.TIPO_IMPRESSAO_DANFE_NFCE);
					nota.data.setFinalidadeNFCe(NotaNFCE.FINALIDADE_NFCE_NORMAL); // NFCe normal
					nota.data.setIsConsumidorFinal(true);
					nota.data.setIndicadorPresencaConsumidor(NotaNFCE.PRESENCA_CONSUMIDOR_OPERACAO_PRESENCIAL); // 1 = Operacao Presencial
					
					nota.data.setIndicadorProcessoEmissao(NotaNFCE.PROCESSO_EMISSAO_APLICATIVO_CONTRIBUINTE);
					
					nota.data.setDescSituacao("N\u00ef\u00bf\u00bdO EMITIDA");
					
					nota.salvar();
					
					// Each failed save copies the note's errors and returns at once; records saved
					// earlier in the sequence stay as they are.
					if (nota.data.erros.getErro())
					{
						retorno.erros.setErro(nota.data.erros);
						return retorno;
					}
					
					// Monta a chave de acesso e calcula o DV
					ChaveNFCE chave = new ChaveNFCE();
					
					chave.setCodUf(lojaData.getCodUf());
					chave.setDataEmissao(nota.data.getDataEmissao());
					chave.setCnpj(lojaData.getCnpj());
					chave.setModelo(nota.data.getModeloDocumento());
					chave.setSerieNota(nota.data.getSerieNota());
					chave.setNumNota(nota.data.getNumNota());
					chave.setTipoEmissao(nota.data.getTipoEmissao());
					// The numeric code part of the key is filled with the note number as well.
					chave.setCodNumericoNota(nota.data.getNumNota());
					
					String chaveAcessoNfce = chave.getChaveNfce();
					
					nota.data.setChaveNFCe(chaveAcessoNfce); 
					// The check digit is derived from the full key string just built and stored
					// next to it.
					nota.data.setDV_ChaveNFCe(ChaveNFCE.getDigitoVerificadorChaveNfce(chaveAcessoNfce));
					
					
					nota.salvar();
					
					if (nota.data.erros.getErro())
					{
						retorno.erros.setErro(nota.data.erros);
						return retorno;
					}
						
					// CRIA EVENTO DE ENVIO
					NFCE_Evento_Envio eventoEnvio = new NFCE_Evento_Envio(con);
					eventoEnvio.incluir();
					eventoEnvio.setLoja(lojaData.getIdLoja());
					eventoEnvio.setNumNota(nota.data.getNumNota());
					eventoEnvio.setSerieNota(nota.data.getSerieNota());
					eventoEnvio.salvar();

					if (eventoEnvio.erros.getErro())
					{
						retorno.erros.setErro(eventoEnvio.erros);
						return retorno;
					}
					
					// Gera arquivo TXT para comunicacao NDDigital
					String nddTxtEnvio = "";
					// Builds the request TXT from the coupon, note and store; its ICMS and note
					// totals are later copied into the result on authorization.
					NFCeEnvio nfceEnvio = new NFCeEnvio(con, cupom, nota.data, lojaData);
					nddTxtEnvio = nfceEnvio.getStringNDDTxt();
					
					if (nfceEnvio.getErros().getErro())
					{
						retorno.erros.setErro(nfceEnvio.getErros());
						return retorno;
					}
					
					// Grava arquivo de solicitacao para o NDDigital
					try
					{
						// The same TXT goes to the service's input directory and to the archive
						// directory, named by the access key; the reply is later looked up by that
						// same key.
						Util.gerarArquivo(nddTxtEnvio, diretorioEntradaNdd, nota.data.getChaveNFCe() + ".txt", true);
						Util.gerarArquivo(nddTxtEnvio, diretorioArquivosGerados, nota.data.getChaveNFCe() + ".txt", true);
					}
					catch (IOException e)
					{
						e.printStackTrace();
						retorno.erros.gerarErro("Erro ao gravar arquivo: " + nota.data.getChaveNFCe() + ".txt");
						return retorno;
					}
					
					// Seta status da nota
					nota.data.setDescSituacao("EMITIDA");
					
					nota.salvar();
					
					if (nota.data.erros.getErro())
					{
						retorno.erros.gerarErro("Erro ao atualizar Status/Situa\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdo nota.");
						return retorno;
					}
					
					
					// Define intervalo para thread aguardar retorno de comunicacao
					final long INTERVAL = 1000; // em milissegundos
					// Timeout in milliseconds. countTime grows by 1000 per sleep and is checked
					// after each sleep. For 5000 there are checks at 0, 1000, 2000, 3000 and 4000
					// ms, and the wait ends after the fifth sleep without a sixth look. A timeout
					// of 0 gives one check and one sleep.
					long timeout = Long.valueOf(Application.getInstance().getParametro("GERAL.TIMEOUTRETORNOTXTNDD"));
					long countTime = 0;
					
					
					boolean excedeuTimout = false;
					boolean retornouRespostaNdd = false;

					// Recupera lista de Arquivos do diretorio para verificar se o aquivo de retorno chegou
					File fileDirRetorno = new File(diretorioRetornoNdd);
					String[] listaArquivos = null;
					
					while (! excedeuTimout)
					{
						listaArquivos = fileDirRetorno.list(new FileNameFilter_NFCe(nota.data.getChaveNFCe()));
						
						// File.list returns null when the path is not a directory or cannot be
						// read. That is reported as an unavailable directory instead of waiting
						// out the timeout.
						if (listaArquivos == null)
						{
							retorno.erros.gerarErro("Diret\u00ef\u00bf\u00bdrio Retorno NDDigital indispon\u00ef\u00bf\u00bdvel.");
							return retorno;
						}
						
						
						// Any matching file, whatever its suffix, ends the wait; the suffix is
						// examined only in the loop below.
						if (listaArquivos.length > 0)
						{
							retornouRespostaNdd = true;
							break;
						}
						
						try
						{
							// An interrupt ends the wait with the flag restored, as if no answer
							// had come.
							Thread.sleep(INTERVAL);
							countTime += INTERVAL;
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
							Thread.currentThread().interrupt();
							break;
						}
						
						// Verifica o tempo decorrido
						if (countTime >= timeout)
						{
							excedeuTimout = true;
						}
					}
					
					
					fileDirRetorno = null;

					// Houve resposta do NDDigital, processa o retorno
					if (retornouRespostaNdd)
					{
						nota.salvar();
						
						if (nota.data.erros.getErro())
						{
							retorno.erros.gerarErro("Erro ao atualizar Status da nota.");
							return retorno;
						}
						
						
						for (String nomeArqResp: listaArquivos)
						{
							// Takes the last underscore-separated token of the name before its
							// first dot, e.g. "abc_env.txt" gives "env" and "abc_erro.txt" gives
							// "erro".
							String tipoDocto = nomeArqResp.split("\\.")[0].split("_")[nomeArqResp.split("\\.")[0].split("_").length - 1];
							
							
							if (tipoDocto.equals("env"))
							{
								String pathArquivo = new File(diretorioRetornoNdd, nomeArqResp).getPath();
								
								try
								{
									// Only the first line of the reply file is read.
									BufferedReader arquivo = new BufferedReader(new FileReader(new File(pathArquivo)));
									
									// Recupera a linha do arquivo
									String linhaArquivo = arquivo.readLine();
									
									
									// Arquivo vazio
									if (linhaArquivo == null)
									{
										retorno.erros.gerarErro("Arquivo inv\u00ef\u00bf\u00bdlido. (" + pathArquivo + ")");
										arquivo.close();
										return retorno;
									}
	
									// String.split drops trailing empty strings, so a line ending
									// in empty fields would yield too few entries. The extra
									// non-empty field keeps them, e.g. "a;b;" splits into 2 parts
									// but "a;b;;<br>" into 4.
									linhaArquivo += ";" + "<br>";
									arquivo.close();
									
									// Recupera os dados do arquivo para gravar no envio
									String versaoAplicativo = "";
									Date dataAutorizacao = null;
									long numeroProtocolo = 0;
									byte tipoEmissao = 0;
									short statusRetorno = 0;
									String mensagemStatusRetorno = "";
									String digVal = "";
									String[] campos = linhaArquivo.split(";");
									
									// Fields used: 2 version, 4 authorization date, 5 protocol, 6
									// digest value, 7 status, 8 status message, 9 emission type. A
									// line with fewer than ten fields throws
									// ArrayIndexOutOfBoundsException, which neither catch below
									// handles.
									versaoAplicativo = campos[2];
									// The date is parsed with an ISO-style pattern without time
									// zone, e.g. "2020-01-31T14:05:00".
									dataAutorizacao = Funcoes.strtodate(campos[4], "yyyy-MM-dd'T'HH:mm:ss");
									
									if (! Funcoes.isLong(campos[5]))
									{
										retorno.erros.gerarErro("N\u00ef\u00bf\u00bdmero Protocolo Inv\u00ef\u00bf\u00bdlido.");
										return retorno;
									}
									
									numeroProtocolo = Long.valueOf(campos[5]);
									
									if (! Funcoes.isByte(campos[9]))
									{
										retorno.erros.gerarErro("Tipo Emiss\u00ef\u00bf\u00bdo Inv\u00ef\u00bf\u00bdlido.");
										return retorno;
									}
									
									tipoEmissao = Byte.valueOf(campos[9]);
									
									if (! Funcoes.isInt(campos[7]))
									{
										retorno.erros.gerarErro("Status Retorno Inv\u00ef\u00bf\u00bdlido.");
										return retorno;
									}
									
									statusRetorno = Short.valueOf(campos[7]);
									mensagemStatusRetorno = campos[8];
									digVal = campos[6];
									
									
									// Atualiza os dados recebidos no evento de envio
									eventoEnvio.setVersaoAplicativo(versaoAplicativo);
									eventoEnvio.setDataRecebimento(dataAutorizacao); 
									eventoEnvio.setStatusRetorno(statusRetorno);
									eventoEnvio.setMensagemStatusRetorno(mensagemStatusRetorno);
									eventoEnvio.setAssinatura_XML(digVal);
									eventoEnvio.setProtocoloRetorno(numeroProtocolo);
									eventoEnvio.setTipoEmissaoRetorno(tipoEmissao);
									
									// The parsed values are stored on the send event before the
									// status decides authorization, so rejections are recorded
									// too.
									eventoEnvio.salvar();
									
									if (eventoEnvio.erros.getErro())
									{
										retorno.erros.gerarErro("Erro ao Gravar Dados Recebidos.");
										return retorno;
									}
									
	
									// Analisa o status para ver se foi autorizado pela sefaz
									if (statusRetorno != 100 && statusRetorno != 150)
									{
										 // Seta status como nao autorizado
										 nota.data.setDescSituacao("N\u00ef\u00bf\u00bdO AUTORIZADA SEFAZ");
										
										 nota.salvar();
											
										 if (nota.data.erros.getErro())
										 {
											retorno.erros.gerarErro("Erro ao atualizar Status da nota.");
											return retorno;
										 }
										 
										 // Reached for any status other than 100 or 150, e.g. 204.
										 // The note is saved as not authorized and error code 99
										 // is returned after the reply file is moved.
										 retorno.erros.gerarErro(99, "N\u00ef\u00bf\u00bdO AUTORIZADO USO DA NFCE");
									}
									else
									{
										
										// Seta status como autorizada
										nota.data.setDescSituacao("AUTORIZADA SEFAZ");
										nota.salvar();
										
										if (nota.data.erros.getErro())
										{
											retorno.erros.gerarErro("Erro ao atualizar Status da nota.");
											return retorno;
										}
										
										// Preenche retorno da classe
										retorno.setNumNota(nota.data.getNumNota());
										retorno.setSerieNota(nota.data.getSerieNota());
										retorno.setDataEmissaoNota(nota.data.getDataEmissao());
										retorno.setChaveAcessoNota(nota.data.getChaveNFCe());
										retorno.setProtocoloAutorizacaoNota(numeroProtocolo);
										retorno.setDataAutorizacaoNota(dataAutorizacao);
										retorno.setAssinaturaXML(digVal);
										retorno.setTipoEmissao(tipoEmissao);
										
										retorno.setValorTotalICMS(nfceEnvio.getValorTotalIcms());
										retorno.setValorTotalNota(nfceEnvio.getValorTotalNota());
									}
									
									// move o arquivo para o diretorio de arquivos recebidos
									File arq = new File(pathArquivo);
									
									// renameTo moves the reply out of the return directory. A
									// failed move adds an error but keeps the authorization data
									// already placed in retorno.
									boolean moveuArquivo = arq.renameTo(new File(diretorioArquivosRecebidos, arq.getName()));
									if (! moveuArquivo)
									{
										retorno.erros.gerarErro("Erro ao mover Arquivo recebido.");
									}
									
								}
								catch (FileNotFoundException e)
								{
									e.printStackTrace();
									retorno.erros.gerarErro("Arquivo n\u00ef\u00bf\u00bdo encontrado. (" + pathArquivo + ")");
								}
								catch (IOException e)
								{
									e.printStackTrace();
									retorno.erros.gerarErro("Erro durante leitura do Arquivo. (" + pathArquivo + ")");
								}
								
								// Only the first "env" file is processed, whether or not reading
								// it succeeded.
								break;
							}
							else
							{
								// An "erro" reply ends the call at once with an error. Files with
								// any other suffix are skipped and the loop goes on.
								if (tipoDocto.equals("erro"))
								{
									retorno.erros.gerarErro("Arquivo n\u00ef\u00bf\u00bdo formatado corretamente.");
									return retorno;
								}
								
							}
						}
						

					}
					// SEM RESPOSTA DO NDDIGITAL
					else
					{
						// No answer within the timeout (or before an interrupt): the note stays
						// EMITIDA and error code 99 is returned.
						retorno.erros.gerarErro(99, "SEM RESPOSTA SEFAZ");
						return retorno;
					}
					
					
					break;
				}
				// Contingencia por timeout
				case NFCe_Acoes.NFCE_ABORT:
				{
					if (entrarContingencia)
					{
						// INICIO saves the ABORT event and writes its TXT under the key's file
						// name into both directories. It then sets acao to NFCE_CANCINU with loop
						// true, and GEROU_ABORT does the same redirect without writing.
						switch (stepContingencia)
						{
							// INICIO da contingencia: Cria ABORT e gera txt
							case CONTINGENCIA_STEP_INICIO:
							{
								// Cria eventos (ABORT)
								NFCE_Evento_Abort eventoAbort = new NFCE_Evento_Abort(con);
								eventoAbort.incluir();
								eventoAbort.setLoja(lojaData.getIdLoja());
								eventoAbort.setNumNota(nota.data.getNumNota());
								eventoAbort.setSerieNota(nota.data.getSerieNota());
								eventoAbort.salvar();
								

								if (eventoAbort.erros.getErro())
								{
									retorno.erros.setErro(eventoAbort.erros);
									return retorno;
								}
								
								// Gerar TXT NDD
								String nddTxtAbort = "";
								NFCeAbort nfceAbort = new NFCeAbort(nota.data);
								nddTxtAbort = nfceAbort.getStringNDDTxt();
								
								if (nfceAbort.getErros().getErro())
								{
									retorno.erros.setErro(nfceAbort.getErros());
									return retorno;
								}
								
								// Gerar arquivo TXT para NDD
								try
								{
									// Realiza a gravacao do arquivo para o NDDigital
									Util.gerarArquivo(nddTxtAbort, diretorioEntradaNdd, nota.data.getChaveNFCe() + ".txt", true);
									Util.gerarArquivo(nddTxtAbort, diretorioArquivosGerados, nota.data.getChaveNFCe() + ".txt", true);
									
									// Avanca para o step seguinte ao ABORT
									stepContingencia = CONTINGENCIA_STEP_GEROU_ABORT;
									loop = true;
									acao = NFCe_Acoes.NFCE_CANCINU;
								}
								catch (IOException e)
								{
									e.printStackTrace();
									retorno.erros.gerarErro("Erro ao gravar arquivo: " + nota.data.getChaveNFCe() + ".txt");
									return retorno;
								}
								
								break;
							}
							// ABORT ja gerado
							case CONTINGENCIA_STEP_GEROU_ABORT:
							{
								// define a proxima acao
								loop = true;
								acao = NFCe_Acoes.NFCE_CANCINU;
								break;
							}
						}
					}

					break;
				}
			}
		}
		while (loop);
		
		
		// Reached after a processed reply, or when the action matched no case, in which case
		// retorno carries only the store data.
		return retorno;
	}


	/**
	 * Recupera a sequencia do Cheque do caixa
	 * 
	 * @param idAplicativo
	 * @return Sequencial do Cheque caixa
	 */
	public int getSequenciaCheque(int idAplicativo)
	{
		// Stays -1 when the procedure call throws SQLException, so callers can tell failure from a
		// real sequence.
		int retorno = -1;
		
		// Monta o script e executa a procedure no banco de dados para recuperar a sequencia do cheque do caixa
		String sqlExec = "exec procedure SP_CHEQUES_SEQUENCIA " + 
						con.toString(idAplicativo) + ", " +
						"?";
		
		// The application id is formatted into the call text by con.toString, and the single
		// placeholder is the procedure's output parameter at index 1.
		try (CallableStatement cs = con.getDatabase().prepareCall(sqlExec))
		{
			cs.registerOutParameter(1, Types.INTEGER);
			cs.execute();
			
			// Read only after execute, from the output parameter registered as INTEGER.
			retorno = cs.getInt(1);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		
		return retorno;
	}
}
