/*
 * Drives a SAT fiscal device through an ILibVmxSat library to issue CF-e coupons, cancel them,
 * query the device's operating status and update its software. processar is the entry point for
 * issuing and cancelling: it builds the request XML, and the two transmiteSAT methods open the
 * serial link, send the request with session lookups and retries, and decode the Base64 XML from
 * the pipe-delimited reply. The trataRetornoSAT methods then parse that XML with JAXB and save it
 * to disk. Failures are reported through Erros objects rather than exceptions. Before use, the
 * caller sets the library and activation code, plus the coupon for issuing or the XMLVmix note for
 * cancelling; the jaCancelado field carries "already cancelled" across the cancel path.
 */
package br.com.brivavel.nfce.autorizador.modeloSAT;

import br.com.maxicode.core.Erros;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.cupom.Cupom;
import br.com.brivavel.nfce.NFCe_Acoes;
import br.com.brivavel.nfce.autorizador.IAutorizador;
import br.com.brivavel.nfce.autorizador.RetornoAutorizador;
import br.com.brivavel.nfce.autorizador.modeloVmix.NFCeFilesManager;
import br.com.brivavel.nfce.autorizador.modeloVmix.XMLVmix;
import br.com.brivavel.nfce.loja.LojaData;
import br.com.brivavel.nfce.util.LogUtil;
import br.com.brivavel.nfce.util.Util;
import br.com.brivavel.sat.xml.schema.cancelamento.CancCFe;
import br.com.brivavel.sat.xml.schema.recepcao.EnvCFe;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.bind.DataBindingException;
import javax.xml.bind.JAXB;
import javax.xml.bind.JAXBException;
import javax.xml.bind.UnmarshalException;

import org.apache.commons.codec.binary.Base64;
import org.xml.sax.SAXParseException;

public class ModeloSAT implements IAutorizador {

	private Cupom cupom;
	/**
	 * The field has the same name as its type, so Java resolves each XMLVmix.x call in this
	 * class's instance code to this field, not to a static member. It holds the note to cancel and
	 * must be set through setXMLVmix before a cancel.
	 */
	private XMLVmix XMLVmix = null;
	/**
	 * When true, cfeCanc refuses to run and reports -133.
	 */
	private boolean isJOB = false;

	private String cnpjAc = "";
	private String signAc = "";
	/**
	 * Stays null when the boolean constructor is used; it must be set before any transmit or
	 * status call.
	 */
	private ILibVmxSat libVmxSat = null;
	private String codigoAtivacao = "";
	/**
	 * usaDescReduzida, valInfDigito and usaCodRapido are passed unchanged to SATEnvioXML;
	 * modeloSAT is passed only to SATCancXML.
	 */
	private boolean usaDescReduzida = false;
	private long valInfDigito = 0;
	private byte usaCodRapido = 0;
	private byte modeloSAT = 0;

	/**
	 * Number of send attempts inside one call to the inner transmiteSAT.
	 */
	private byte parTentativasEnvio = 3;
	/**
	 * Upper bound on outer rounds in transmiteSAT; a new round starts only after the reply XML
	 * failed to parse.
	 */
	private byte parTentativasConsultas = 100;

	/**
	 * Set when the device answers code 7007 with sub-code 1218. It is reset at the start of
	 * cfeCanc and of each outer transmiteSAT call.
	 */
	private boolean jaCancelado = false;

	public ModeloSAT(ILibVmxSat libVmxSat) {
		this(false);
		this.libVmxSat = libVmxSat;
	}
	
	
	public ModeloSAT(boolean isJOB) {
		this.isJOB = isJOB;
	}
	
	public RetornoAutorizador processar(int acao) {
		return processar(acao, null);
	}

	/**
	 * Sends NFCE_ENVIO to the issue path and CFE_CANCELAR to the cancel path. Any other action
	 * returns a result carrying error -7.
	 */
	public RetornoAutorizador processar(int acao, LojaData loja) {
		RetornoAutorizador retorno;
		switch (acao) {
		case NFCe_Acoes.NFCE_ENVIO:
			retorno = cfeEnvio_ToSat(acao, loja);
			break;
		case NFCe_Acoes.CFE_CANCELAR:
			retorno = cfeCanc(acao);
			break;
		default:
			retorno = new RetornoAutorizador();
			retorno.erros.gerarErro(-7, "ACAO INVALIDA");
			break;
		}
		return retorno;
	}

	/**
	 * Issue flow: build the XML from the coupon and store data, transmit it, then copy the series,
	 * reply, file name, QR string and sequence list into the result. It stops at the first step
	 * that reports an error.
	 */
	private RetornoAutorizador cfeEnvio_ToSat(int acao, LojaData loja) {
		RetornoAutorizador retorno = new RetornoAutorizador();
		XMLVmix xmlVmix = null;
		RetornoSAT retornoSAT = null;
		
		if (loja == null) {
			retorno.erros.gerarErro(-102, "Dados Loja nao carregados.");
			return retorno;
		}
		
		xmlVmix = gerarXML_Autorizacao(loja);
		if (xmlVmix.erros.getErro()) {
			retorno.erros.setErro(xmlVmix.erros);
			return retorno;
		}

		retornoSAT = transmiteSAT(acao, xmlVmix);
		if (retornoSAT.erros.getErro()) {
			retorno.erros.setErro(retornoSAT.erros);
			return retorno;
		}
		
		// Reads from the coupon set by setCupom, so setCupom must be called before processar.
		retorno.setSerieNota(cupom.getCupom().getSerieNota());
		
		retorno.setRetornoSAT(retornoSAT);
		retorno.setLojaData(
				loja
				);
		retorno.setFileNameXML(xmlVmix.getFileNameNotaXML());
		retorno.setStringQRCode(formataQRCOde(retornoSAT));
		retorno.setListaSeqXML(xmlVmix.getListaSeqXML());
		
		return retorno;
	}

	/**
	 * Cancel flow using the note stored in the XMLVmix field. There are two result shapes,
	 * depending on whether the device said the coupon was already cancelled.
	 */
	private RetornoAutorizador cfeCanc(int acao) {
		jaCancelado = false;
		RetornoAutorizador retorno = new RetornoAutorizador();
		XMLVmix xmlVmix = null;
		RetornoSAT retornoSAT = null;

		if (isJOB) {
			retorno.erros.gerarErro(-133, "Acao invalida para JOB");
			return retorno;
		}

		xmlVmix = gerarXML_Cancelamento();
		if (xmlVmix.erros.getErro()) {
			retorno.erros.setErro(xmlVmix.erros);
			return retorno;
		}

		retornoSAT = transmiteSAT(acao, xmlVmix);
		if (retornoSAT.erros.getErro()) {
			retorno.erros.setErro(retornoSAT.erros);
			return retorno;
		}

		// The series comes from the stored note's pdv, not from a coupon.
		retorno.setSerieNota(XMLVmix.getNota().data.getPdv());

		if (!jaCancelado) {
			retorno.setRetornoSAT(retornoSAT);
			retorno.setLojaData(
					retorno.getLojaData()
					);
			retorno.setFileNameXML(xmlVmix.getFileNameNotaXML());
			retorno.setStringQRCode(formataQRCOde(retornoSAT));

		} else {
			// When the coupon was already cancelled, no reply XML was parsed, so the key is copied
			// from the stored note and no QR string is produced.
			retornoSAT.setChave(XMLVmix.getNota().data.getChaveNFCe());
			retorno.setFileNameXML(xmlVmix.getFileNameNotaXML());
			retorno.setRetornoSAT(retornoSAT);
		}

		return retorno;
	}

	/**
	 * Outer loop. Trace: round 1 starts with ret 0 and sends normally. If the reply XML fails to
	 * parse, the handler returns 1, so round 2 runs with erroParse true. Any other outcome leaves
	 * ret at -1 and ends the loop.
	 */
	private RetornoSAT transmiteSAT(int acao, XMLVmix xmlVmix) {
		jaCancelado = false;
		RetornoSAT retorno = new RetornoSAT();
		int ret = 0;
		int i = 0;

		while ((ret >= 0) && (i < parTentativasConsultas)) {
			++i;
			boolean erroParse = false;
			if (ret == 1) {
				erroParse = true;
			}
			// Defaults to -1 so that the loop stops unless a parse handler asks for another round.
			ret = -1;
			retorno.setJaCancelado(jaCancelado);
			String satRet;
			satRet = transmiteSAT(acao, xmlVmix, retorno, erroParse);
			// A failure in the inner send returns at once. The parse error left from the previous
			// round does not survive, because the inner method clears retorno.erros first.
			if (retorno.erros.getErro()) {
				return retorno;
			}

			retorno.setJaCancelado(jaCancelado);

			switch (acao) {
			case NFCe_Acoes.CFE_CANCELAR:
				// When the device reported the coupon as already cancelled, the inner call
				// returned an empty string, so parsing is skipped and ret stays -1.
				if (!jaCancelado)
					ret = trataRetornoSAT_Canc(satRet, xmlVmix, retorno);
				break;
			case NFCe_Acoes.NFCE_ENVIO:
				ret = trataRetornoSAT_Autoriz(satRet, xmlVmix, retorno);
				break;
			}
		}
		return retorno;
	}

	/**
	 * Opens the serial link, then loops up to parTentativasEnvio times. It optionally looks up the
	 * earlier session first, then sends, and returns the decoded reply XML. It returns "" with
	 * retorno.erros set on failure, or "" without an error when the coupon is already cancelled.
	 */
	private String transmiteSAT(int acao, XMLVmix xmlVmix, RetornoSAT retorno, boolean erroParse) {
		retorno.erros.inicializar();

		String xml = "";
		String satRet = "";

		xml = xmlVmix.getNotaXML();

		/* Abre Porta Serial */
		byte retLib = -1;

		try {
			// The library answer must parse as the byte 0. A non-numeric answer or an IOException
			// leaves retLib at -1 and is reported as -405.
			retLib = Byte.parseByte(libVmxSat.AbreSerialSAT(0, 0, 0, 0));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String retSat = "";

		if (retLib != 0) {
			retorno.erros.gerarErro(-405, "Erro ao Abrir Serial SAT");
			return satRet;
		}

		String[] camposRet = null;

		int numsessao = 0;
		boolean isRetransmite = false;
		
		// A positive power-loss marker on the note makes the issue path check the session before
		// resending.
		if (xmlVmix.getRetQuedaEnergia() > 0)
			isRetransmite = true;
		
		boolean reenvia = false;
		int tentativa = 0;
		while (tentativa < parTentativasEnvio) {
			++tentativa;
			switch (acao) {
			case NFCe_Acoes.CFE_CANCELAR:
				String chave = XMLVmix.getNota().data.getChaveNFCe();
				// The session number is the six characters at positions 37 to 42 of the stored
				// access key.
				numsessao = Integer.parseInt(chave.substring(37, 43));

				// Before the first cancel send, the session is queried. A reply code other than
				// 7007 breaks out of the switch, and that reply is then treated below as if it
				// were the cancel reply, so an earlier result is reused.
				if (!reenvia) {
					retSat = consultaSessao(numsessao, retorno.erros);
					if (!retorno.erros.getErro()) {
						camposRet = trataRetorno(retSat, retorno.erros);
						if (retorno.erros.getErro() || Long.parseLong(camposRet[1]) != 7007L) {
							break;
						}
						// Sub-code 1218 means the device already has this coupon cancelled. The
						// method returns at once with jaCancelado set and no error.
						if (Funcoes.isInt(camposRet[2].trim()) && Integer.parseInt(camposRet[2].trim()) == 1218) {
							jaCancelado = true;
							return "";
						}
						reenvia = true;
					}
					// Lookup failures, such as a session that does not exist, are cleared so that
					// the cancel is still sent.
					retorno.erros.inicializar();
				}

				// After a parse failure, when the lookup gave no reason to resend, the lookup
				// reply itself is parsed below instead of sending again.
				if (erroParse && !reenvia) {
					break;
				}
				reenvia = false;
				// The library call receives the key with a "CFe" prefix.
				retSat = libVmxSat.CancelarUltimaVenda(numsessao, codigoAtivacao, "CFe" + chave, xml);
				break;

			case NFCe_Acoes.NFCE_ENVIO:
				// The session is the formatted coupon number with its first two characters
				// dropped; for example, "01234567" becomes 234567.
				numsessao = Integer.parseInt(Funcoes.format(cupom.getCupom().getCNF(), "00000000").substring(2));

				// The session is queried only on the first attempt, and only after a power loss or
				// a parse failure. Code 6010 triggers a resend; any other code is reused as the
				// reply.
				if (!reenvia && (isRetransmite || erroParse)) {
					retSat = consultaSessao(numsessao, retorno.erros);

					if (!retorno.erros.getErro()) {
						camposRet = trataRetorno(retSat, retorno.erros);
						if (retorno.erros.getErro() || Long.parseLong(camposRet[1]) != 6010L) {
							break;
						}
						reenvia = true;
					}
					retorno.erros.inicializar();
				}

				if (erroParse && !reenvia) {
					break;
				}
				reenvia = false;
				retSat = libVmxSat.EnviarDadosVenda(numsessao, codigoAtivacao, xml);
				break;
			}

			// The same checks apply whether retSat came from a send or from a session lookup.
			camposRet = trataRetorno(retSat, retorno.erros);
			if (!retorno.erros.getErro()) {
				// Code 6010 means the send should be repeated; the next attempt skips the lookup
				// because reenvia is set.
				if (Long.parseLong(camposRet[1]) == 6010L) {
					reenvia = true;
				} else {
					// For code 7007, sub-code 1218 returns as already cancelled, sub-code 1412
					// ends the retries, and any other or non-numeric sub-code triggers a resend.
					if (Long.parseLong(camposRet[1]) == 7007L) {
						if (Funcoes.isInt(camposRet[2].trim())) {
							if (Integer.parseInt(camposRet[2].trim()) == 1218) {
								jaCancelado = true;
								return "";
							} else {
								if (Integer.parseInt(camposRet[2].trim()) == 1412) {
									break;
								}
								reenvia = true;
							}
						} else {
							reenvia = true;
						}
					} else {
						// Any other code, including the successful 6000 and 7000, ends the attempt
						// loop.
						break;
					}
				}
			} else {
				// A malformed reply returns "" while keeping the error that trataRetorno set.
				return satRet;
			}
		}

		// Only 6000 and 7000 count as success. Otherwise the device's code becomes the error, with
		// the message taken from the fourth field when present and from the third field if not.
		// After the attempts run out, the last reply (for example 6010) is reported this way.
		if (Long.parseLong(camposRet[1]) != 6000L && Long.parseLong(camposRet[1]) != 7000L) {
			if (camposRet.length <= 3) {
				retorno.erros.gerarErro(Integer.parseInt(camposRet[1]), camposRet[2]);
			} else {
				retorno.erros.gerarErro(Integer.parseInt(camposRet[1]), camposRet[3]);
			}
			return satRet;
		}
		
		// The reply XML is the Base64 text in the seventh field.
		satRet = new String(Base64.decodeBase64(camposRet[6])); // mensagem
		return satRet;
	}

	/**
	 * Splits a device reply on '|' and flags -401 when there are fewer than two fields or the
	 * second field is not numeric. The fields are returned either way, so callers must check erros
	 * before reading them.
	 */
	private String[] trataRetorno(String retSat, Erros erros) {
		// String.split drops trailing empty fields, so a reply ending in "||" yields fewer
		// entries.
		String[] camposRet = retSat.split("[|]");
		if (camposRet.length < 2) {
			if (retSat.trim().length() <= 0) {
				erros.gerarErro(-401, "Retorno Invalido SAT");
			} else {
				erros.gerarErro(-401, Util.removeAcentos(retSat));
			}
			return camposRet;
		}

		if (!Funcoes.isNumber(camposRet[1])) {
			erros.gerarErro(-401, "Ret Inval: " + retSat);
			return camposRet;
		}
		return camposRet;
	}
	
	/**
	 * Finds the session number in the first <br/>-separated segment that starts with C, opens the
	 * serial link and asks the device for its status. The raw reply is always returned; success is
	 * code 10000 with at least six fields, and erros is left clear only then.
	 */
	public String consultaStatusOperacionalSAT(String mensagem, Erros erros) {
		erros.inicializar();

		String retSat = "";

		int numsessao = 0;
		boolean hasServicoC = false;
		String[] mensagens = mensagem.split("[<][b][r][/][>]");
		for (String msg : mensagens) {
			// toUpperCase makes the C match case-insensitive.
			if (!msg.toUpperCase().startsWith("C")) {
				continue;
			}
			String[] campos = msg.split("[|]");
			if (campos.length < 2) {
				erros.gerarErro(-601, "Servico \"C\" - Mensagem invalida.");
				return retSat;
			}
			hasServicoC = true;
			// A non-numeric second field throws NumberFormatException, which is not caught here.
			numsessao = Integer.parseInt(campos[1]);
			break;
		}

		if (!hasServicoC) {
			erros.gerarErro(-601, "Servico \"C\" - Mensagem invalida.");
			return retSat;
		}
		// Keeps the last six digits; for example, "C|10|..." gives 10, formatted as "00000010" and
		// reduced to "000010".
		numsessao = Integer.parseInt(Funcoes.format(numsessao, "00000000").substring(2));

		try {
			LogUtil.gerarLog(LogUtil.LOG_DEBUG, "EnvSAT-consultaStatusOperacional: numSessao=" + numsessao,
					"logs", "SAT.log");
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		/* Abre Porta Serial */
		byte retLib = -1;
		try {
			retLib = Byte.parseByte(libVmxSat.AbreSerialSAT(0, 0, 0, 0));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (retLib != 0) {
			erros.gerarErro(-405, "Erro ao Abrir Serial SAT");
			return retSat;
		}

		retSat = libVmxSat.ConsultarStatusOperacional(
				numsessao, codigoAtivacao);
		try {
			LogUtil.gerarLog(LogUtil.LOG_DEBUG, "RetSAT-consultaStatusOperacional: " + retSat, "logs",
					"SAT.log");
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		String[] camposRet = retSat.split("[|]");
		if (camposRet.length < 2) {
			if (retSat.trim().length() <= 0) {
				erros.gerarErro(-401, "Retorno Invalido SAT");
			} else {
				erros.gerarErro(-401, retSat);
			}
			return retSat;
		}

		if (!Funcoes.isNumber(camposRet[1])) {
			erros.gerarErro(-401, "Ret Inval: " + retSat);
			return retSat;
		}

		// Any code other than 10000 becomes the error code, with the message taken from the fourth
		// field when present and from the third field if not.
		if (Long.parseLong(camposRet[1]) != 10000L) {
			if (camposRet.length <= 3) {
				erros.gerarErro(Integer.parseInt(camposRet[1]), camposRet[2]);
			} else {
				erros.gerarErro(Integer.parseInt(camposRet[1]), camposRet[3]);
			}
			return retSat;
		}

		if (camposRet.length < 6) {
			erros.gerarErro(-401, "Retorno Invalido SAT");
			return retSat;
		}

		return retSat;
	}

	/**
	 * Same message parsing as the status query, with -611 for a missing C segment. Here the
	 * session number is used as given, without the six-digit reduction.
	 */
	public String atualizarSoftwareSAT(String mensagem, Erros erros) {
		erros.inicializar();
		String retSat = "";
		int numsessao = 0;

		boolean hasServicoC = false;
		String[] mensagens = mensagem.split("[<][b][r][/][>]");
		for (String msg : mensagens) {
			if (!msg.toUpperCase().startsWith("C")) {
				continue;
			}
			String[] campos = msg.split("[|]");
			if (campos.length < 2) {
				erros.gerarErro(-611, "Servico \"C\" - Mensagem invalida.");
				return retSat;
			}
			hasServicoC = true;
			numsessao = Integer.parseInt(campos[1]);
			break;
		}

		if (!hasServicoC) {
			erros.gerarErro(-611, "Servico \"C\" - Mensagem invalida.");
			return retSat;
		}

		try {
			LogUtil.gerarLog(LogUtil.LOG_DEBUG, "EnvSAT-atualizarSoftwareSAT: numSessao=" + numsessao, "logs",
					"SAT.log");
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		/* Abre Porta Serial */
		byte retLib = -1;
		try {
			retLib = Byte.parseByte(libVmxSat.AbreSerialSAT(0, 0, 0, 0));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (retLib != 0) {
			erros.gerarErro(-405, "Erro ao Abrir Serial SAT");
			return retSat;
		}

		retSat = libVmxSat.AtualizarSoftwareSAT(numsessao, codigoAtivacao);
		try {
			LogUtil.gerarLog(LogUtil.LOG_DEBUG, "RetSAT-atualizarSoftwareSAT: " + retSat, "logs", "SAT.log");
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		String[] camposRet = retSat.split("[|]");
		if (camposRet.length < 2) {
			erros.gerarErro(-401, "Retorno Invalido SAT");
			return retSat;
		}

		if (!Funcoes.isNumber(camposRet[1])) {
			erros.gerarErro(-401, "Retorno Invalido SAT");
			return retSat;
		}

		// 14000 and 14002 are both treated as success; the raw reply is returned without an error.
		if ((Long.parseLong(camposRet[1]) == 14000L) || (Long.parseLong(camposRet[1]) == 14002L)) { // nao erro
			return retSat;
		}
		if (camposRet.length <= 3) {
			erros.gerarErro(Integer.parseInt(camposRet[1]), camposRet[2]);
		} else {
			erros.gerarErro(Integer.parseInt(camposRet[1]), camposRet[3]);
		}

		return retSat;
	}
	
	/**
	 * Asks the device for the stored reply of an earlier session. The first argument is derived
	 * from the number through the same eight-digit formatting with two characters dropped, and the
	 * unchanged number is passed as the third argument.
	 */
	private String consultaSessao(int numeroSessao, Erros erros) {
		String retSat = libVmxSat.ConsultarNumeroSessao(
				Integer.parseInt(Funcoes.format(numeroSessao, "00000000").substring(2)),
				codigoAtivacao, numeroSessao // numero sessao atual
		);
		String[] camposRet = retSat.split("[|]");
		if (camposRet.length < 2) {
			erros.gerarErro(-14, "Retorno Invalido SAT");
			return retSat;
		}

		if (!Funcoes.isNumber(camposRet[1])) {
			erros.gerarErro(-14, "Retorno Invalido SAT");
			return retSat;
		}

		// Code 11003 is reported as "Sessao Inexistente", using the same -14 code as malformed
		// replies.
		if (Long.parseLong(camposRet[1]) == 11003L) {
			erros.gerarErro(-14, "Sessao Inexistente");
			return retSat;
		}

		return retSat;
	}
	
	/**
	 * Returns 1 only when the reply XML cannot be unmarshalled, which makes the outer loop query
	 * the session and try again. It returns -1 on success and on a disk-write failure (-403),
	 * which ends the loop with that error still set.
	 */
	private int trataRetornoSAT_Autoriz(String satRet, XMLVmix xmlVmix, RetornoSAT retorno) {
		int ret = -1;
		EnvCFe.LoteCFe.CFe cfe;
		
		try {
			cfe = getCFeObject(satRet);
		} catch (DataBindingException e2) {
			e2.printStackTrace();
			retorno.erros.gerarErro(-402, "Erro ao Parse Retorno to Object");
			return 1;
		} catch (SAXParseException e2) {
			e2.printStackTrace();
			retorno.erros.gerarErro(-402, "Erro ao Parse Retorno to Object");
			return 1;
		} catch (JAXBException e1) {
			e1.printStackTrace();
			retorno.erros.gerarErro(-402, "Erro ao Parse Retorno to Object");
			return 1;
		}

		retorno.setRetornoSAT(cfe);
		
		try {
			// grava arquivo CFe em disco
			xmlVmix.setFileNameNotaXML("CFe" + retorno.getChave() + "-nfe.xml");
			NFCeFilesManager.gravarArquivo(NFCeFilesManager.FILE_TIPO_SENT, 
					cupom.getCupom().getDataMovimentacao(),
					xmlVmix.getFileNameNotaXML(), 
					satRet, 
					cupom.getLoja().getIdLoja(),
					cupom.getCupom().getPdv()
					);
				
		} catch (IOException e) {
			e.printStackTrace();
			retorno.erros.gerarErro(-403, "Erro ao gravar CFe em disco");
			return ret;
		}

		return ret;
	}

	/**
	 * Same return protocol as the issue handler. The file is named "-canc.xml", and its date,
	 * store and pdv come from the stored note; in the cancel flow the parameter and the field are
	 * the same object.
	 */
	private int trataRetornoSAT_Canc(String satRet, XMLVmix xmlVmix, RetornoSAT retorno) {
		int ret = -1;

		CancCFe.LoteCFeCanc.CFeCanc cfeCanc;
		try {
			cfeCanc = getCFeCancObject(satRet);
		} catch (DataBindingException e2) {
			e2.printStackTrace();
			retorno.erros.gerarErro(-402, "Erro ao Parse Retorno to Object");
			return 1;
		} catch (SAXParseException e2) {
			e2.printStackTrace();
			retorno.erros.gerarErro(-402, "Erro ao Parse Retorno to Object");
			return 1;
		} catch (JAXBException e1) {
			e1.printStackTrace();
			retorno.erros.gerarErro(-402, "Erro ao Parse Retorno to Object");
			return 1;
		}
		retorno.setRetornoSAT(cfeCanc);

		try {
			// grava arquivo CFe em disco
			xmlVmix.setFileNameNotaXML("CFe" + retorno.getChave() + "-canc.xml");
			NFCeFilesManager.gravarArquivo(
					NFCeFilesManager.FILE_TIPO_SENT, 
					XMLVmix.getNota().data.getDataMovimentacao(),
					xmlVmix.getFileNameNotaXML(), 
					satRet, 
					XMLVmix.getNota().data.getLoja(),
					XMLVmix.getNota().data.getPdv()
					);

		} catch (IOException e) {
			e.printStackTrace();
			retorno.erros.gerarErro(-403, "Erro ao gravar CFe em disco");
			return ret;
		}

		// The cancel file name is recorded only after the write succeeds.
		retorno.setNameXmlCanc(xmlVmix.getFileNameNotaXML());
		ret = -1;
		return ret;
	}


	/**
	 * Builds the issue XML from the coupon and the store data. Parsing failures and any other
	 * exception become error -103 on the returned object.
	 */
	public XMLVmix gerarXML_Autorizacao(LojaData lojaData) {
		XMLVmix retorno = new XMLVmix();
		String notaXML = "";

			SATEnvioXML satEnvioXML = new SATEnvioXML(
					cupom, 
					lojaData, 
					cnpjAc, 
					signAc,
					usaDescReduzida,
					valInfDigito,
					usaCodRapido
			);
			try {
				notaXML = satEnvioXML.getXML();
				retorno.setNotaXML(notaXML);
			} catch (JAXBException e1) {
				e1.printStackTrace();
				retorno.erros.gerarErro(-103, "Ocorreu um erro na geracao XML");
				return retorno;
			} catch (Exception e) {
				e.printStackTrace();
				retorno.erros.gerarErro(-103, "Ocorreu um erro na geracao XML");
				return retorno;
			}

			retorno.setListaSeqXML(satEnvioXML.getListaSeqXML());
			retorno.setVlrTotalICMS(satEnvioXML.getValorTotalIcms());
			retorno.setVlrTotalNota(satEnvioXML.getValorTotalNota());
			// The power-loss marker copied here is what makes the inner transmiteSAT check the
			// session before sending.
			retorno.setRetQuedaEnergia(cupom.getCupom().getRetQuedaEnergia());

		return retorno;
	}

	/**
	 * Unlike the issue builder, this method writes into and returns the XMLVmix field itself, so
	 * the note must already be set.
	 */
	public XMLVmix gerarXML_Cancelamento() {
		String notaXML = "";

			SATCancXML satCancXML = new SATCancXML(
					XMLVmix.getNota().data.getPdv(), 
					XMLVmix.getNota().data.getChaveNFCe(), 
					XMLVmix.getNota().data.getTpCliente(),
					XMLVmix.getNota().data.getCpfCnpjDest(), 
					cnpjAc, 
					signAc,
					modeloSAT
			);

			try {
				notaXML = satCancXML.getXML();
				XMLVmix.setNotaXML(notaXML);
			} catch (JAXBException e1) {
				e1.printStackTrace();
				XMLVmix.erros.gerarErro(-103, "Ocorreu um erro na geracao XML");
				return XMLVmix;
			} catch (Exception e) {
				e.printStackTrace();
				XMLVmix.erros.gerarErro(-103, "Ocorreu um erro na geracao XML");
				return XMLVmix;
			}

			XMLVmix.setRetQuedaEnergia(XMLVmix.getRetQuedaEnergia());

		return XMLVmix;
	}


	/**
	 * Joins key, emission date and time (yyyyMMddHHmmss), total, CPF/CNPJ and signature with '|'.
	 */
	public static String formataQRCOde(RetornoSAT retSAT) {
		String qrcode = "";
		qrcode += retSAT.getChave() + "|";
		qrcode += Funcoes.format(retSAT.getDEmi(), "yyyyMMdd")
				+ Funcoes.format(retSAT.getHEmi(), "HHmmss") + "|";
		// When the formatted total uses dots for grouping and a comma for decimals, as in
		// 1.234,50, the result is 1234.50.
		qrcode += Funcoes.format(retSAT.getVlTotCFe(), "#####,###,##0.00").replace(".", "").replace(",", ".") + "|";
		qrcode += retSAT.getCpfCnpj() + "|";
		qrcode += retSAT.getAssinaturaQRCode();

		return qrcode;
	}

	/**
	 * JAXB.unmarshal reports bad XML as the runtime DataBindingException, which is why the
	 * handlers catch it as well.
	 */
	public static EnvCFe.LoteCFe.CFe getCFeObject(String xmlCfe) throws JAXBException, SAXParseException, UnmarshalException {
		EnvCFe.LoteCFe.CFe cfe = JAXB.unmarshal(new StringReader(xmlCfe), EnvCFe.LoteCFe.CFe.class);
		return cfe;
	}

	public static EnvCFe getEnvCFeObject(String xmlLoteEnvCFe) throws JAXBException, SAXParseException, UnmarshalException {
		EnvCFe envCfe = JAXB.unmarshal(new StringReader(xmlLoteEnvCFe), EnvCFe.class);
		return envCfe;
	}

	public static CancCFe.LoteCFeCanc.CFeCanc getCFeCancObject(String xmlCfeCanc) throws JAXBException, SAXParseException, UnmarshalException {
		CancCFe.LoteCFeCanc.CFeCanc cfeCanc = JAXB.unmarshal(new StringReader(xmlCfeCanc), CancCFe.LoteCFeCanc.CFeCanc.class);
		return cfeCanc;
	}

	
	public void setCodigoAtivacao(String codigoAtivacao) {
		this.codigoAtivacao = codigoAtivacao;
	}

	public void setCupom(Cupom cupom) {
		this.cupom = cupom;
	}
	
	public void setJOB(boolean isJOB) {
		this.isJOB = isJOB;
	}
	
	public boolean isJOB() {
		return isJOB;
	}

	public void setXMLVmix(XMLVmix XMLVmix) {
		this.XMLVmix = XMLVmix;
	}
	public XMLVmix getXmlVmix() {
		return XMLVmix;
	}

	/**
	 * The key is discarded; the cancel path reads it from the stored XMLVmix note.
	 */
	@Override
	public void setChaveAcesso(String chaveAcesso) {
	}

	public void setCnpjAc(String cnpjAc) {
		this.cnpjAc = cnpjAc;
	}

	public void setSignAc(String signAc) {
		this.signAc = signAc;
	}

	public ILibVmxSat getLibVmxSat() {
		return libVmxSat;
	}

	public void setLibVmxSat(ILibVmxSat libVmxSat) {
		this.libVmxSat = libVmxSat;
	}

	public void setUsaDescReduzida(boolean usaDescReduzida) {
		this.usaDescReduzida = usaDescReduzida;
	}

	public boolean isUsaDescReduzida() {
		return usaDescReduzida;
	}

	public void setModeloSAT(byte modeloSAT) {
		this.modeloSAT = modeloSAT;
	}

	public byte getModeloSAT() {
		return modeloSAT;
	}

	public byte getParTentativasEnvio() {
		return parTentativasEnvio;
	}

	public void setParTentativasEnvio(byte parTentativasEnvio) {
		this.parTentativasEnvio = parTentativasEnvio;
	}

	public byte getParTentativasConsultas() {
		return parTentativasConsultas;
	}

	public void setParTentativasConsultas(byte parTentativasConsultas) {
		this.parTentativasConsultas = parTentativasConsultas;
	}

	/**
	 * Manual harness: loads a sample cancel message into an XMLVmix, then runs a fixed device
	 * reply through the same checks the inner transmiteSAT uses.
	 */
	public static void main(String[] args) {
		ModeloSAT autorizador = new ModeloSAT(false);
		String mensagem = "C|10|10|35160403640467003533590001365740000171999898|0||0|10|*@@*<br/>X|EndOfFile&"; //cancela

		XMLVmix xmlVmix = new XMLVmix();
		xmlVmix.setStrWS_CancelamentoCFe(mensagem);
		if (xmlVmix.erros.getErro()) {
			return;
		}

		autorizador.setXMLVmix(xmlVmix);

		int acao = NFCe_Acoes.CFE_CANCELAR;

		// Split gives four fields, because the trailing empties are dropped, and "07007" parses as
		// 7007.
		String ret = "403783|07007|1218|Chave de acesso do CF-e-SAT ja consta como cancelado||";
		String[] camposRet = ret.split("[|]");
		if (camposRet.length < 2) {
			System.out.println("-401-Retorno Invalido SAT");
			return;
		}

		if (!Funcoes.isNumber(camposRet[1])) {
			System.out.println("-401-Retorno Invalido SAT");
			return;
		}

		// Any 7007 reply returns here, so with this sample nothing after this block runs.
		if (Long.parseLong(camposRet[1]) == 7007L) {
			if (Funcoes.isInt(camposRet[2].trim())) {
				if (Integer.parseInt(camposRet[2].trim()) == 1218) {
					return;
				}
				return;
			} 
			return;
		}

		if ((Long.parseLong(camposRet[1]) != 6000L) && (Long.parseLong(camposRet[1]) != 7000L)) {
			if (camposRet.length <= 3) {
				System.out.println(Integer.parseInt(camposRet[1]) + "-" + camposRet[2]);
			} else {
				System.out.println(Integer.parseInt(camposRet[1]) + "-" + camposRet[3]);
			}
			return;
		}

		if (camposRet.length < 6) {
			System.out.println("-401-Retorno Invalido SAT");
			return;
		}

		// The reply XML is taken from the seventh field, as in the inner transmiteSAT.
		String satRet = new String(Base64.decodeBase64(camposRet[6])); // mensagem
		System.out.println(satRet);

		RetornoSAT retSAt = new RetornoSAT();
		switch (acao) {
		case NFCe_Acoes.CFE_CANCELAR:
			if (!autorizador.jaCancelado)
				autorizador.trataRetornoSAT_Canc(satRet, autorizador.getXmlVmix(), retSAt);
			break;
		case NFCe_Acoes.NFCE_ENVIO:
			autorizador.trataRetornoSAT_Autoriz(satRet, autorizador.getXmlVmix(), retSAt);
			break;
		}

		RetornoAutorizador retorno = new RetornoAutorizador();
		retorno.setSerieNota(autorizador.getXmlVmix().getNota().data.getPdv());

		if (!autorizador.jaCancelado) {
			retorno.setRetornoSAT(retSAt);
			retorno.setLojaData(
					retorno.getLojaData()
					);
			retorno.setFileNameXML(xmlVmix.getFileNameNotaXML());
			retorno.setStringQRCode(formataQRCOde(retSAt));
		}
	}

	public void setValInfDigito(long valInfDigito) {
		this.valInfDigito = valInfDigito;
	}

	public long getValInfDigito() {
		return valInfDigito;
	}

	/**
	 * The value reaches SATEnvioXML on the next gerarXML_Autorizacao call.
	 */
	public void setUsaCodRapido(byte usaCodRapido) {
		this.usaCodRapido = usaCodRapido;
	}

	public byte getUsaCodRapido() {
		return usaCodRapido;
	}
	

}
