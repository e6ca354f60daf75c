/*
 * Runs as a background thread that, once a minute, reads pending NFCE rows for one store and one
 * transaction code and sends each to a central web service, either for authorization (144) or for
 * cancellation or inutilization (145, 146). Each row goes through the same cycle: reset the shared
 * result fields, send the request, read the row's current STATUSNOTA, turn the result into a
 * status and a situation, update the row, then possibly insert an EVENTO row. The fields erro,
 * codStatusRetorno, descStatusRetorno, protocoloRetorno and statusNotaAtual carry one row's result
 * between these steps. They must be reset before each send and read before the next row starts.
 */
package br.com.brivavel.nfce.autorizador.modeloVmix.backgroundThreads;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.Erros;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.nfce.NFCe_Acoes;
import br.com.brivavel.nfce.autorizador.RetornoAutorizador;
import br.com.brivavel.nfce.autorizador.modelo31.WSCentral;
import br.com.brivavel.nfce.autorizador.modeloVmix.ModeloVmix;
import br.com.brivavel.nfce.autorizador.modeloVmix.RetornoSEFAZ;
import br.com.brivavel.nfce.estados.EnmUF;
import br.com.brivavel.nfce.loja.LojaData;
import br.com.brivavel.nfce.loja.LojaUtil;
import br.com.brivavel.nfce.nota.NotaNFCE;
import br.com.brivavel.nfce.util.ChaveNFCE;
import br.com.brivavel.nfce.util.LogUtil;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpResponse;

/**
 * One instance serves one store and one transaction code, both fixed at construction; run() then
 * repeats the matching pass for as long as the thread lives.
 */
public class NFCeBackgroundThread extends Thread {

	private String urlWSCentral = "";
	private int loja = 0;
	/**
	 * Transaction code that selects the pass in run() and the event type; 144, 145 and 146 are the
	 * handled values.
	 */
	private int transacao = 1;
	/**
	 * Passed to WSCentral; it is kept here only so run() can log it.
	 */
	private int timeout = 30000;

	/**
	 * Event type written to EVENTO and used as the NSU prefix in insertEvento; the constructor
	 * fills it from transacao.
	 */
	private int tipoEvento = 0;

	/**
	 * Created and initialized in the constructor, and initialized again before every request so
	 * that errors from one row do not carry over to the next.
	 */
	private WSCentral wsCentral = null;
	/**
	 * Connection used for every query and update on NFCE and EVENTO, and for quoting SQL literals
	 * through toString.
	 */
	private Conexao conLog = null;

	/**
	 * Used only to interpret authorization, cancellation and inutilization answers that have
	 * already been parsed.
	 */
	private ModeloVmix modelo = new ModeloVmix(null, true);

	private HttpResponse resposta = null;
	private RetornoSEFAZ retornoSEFAZ = null;
	private RetornoAutorizador retornoAutorizador = null;

	/**
	 * Combined error state for the current row; it is reset at the start of each row and set by
	 * whichever stage of the request failed.
	 */
	private Erros erro = new Erros();

	/**
	 * Status code stored in CODSTATRETNFE; it comes from the service answer or from the failing
	 * stage's error code, cast to short.
	 */
	private short codStatusRetorno = 0;
	private String descStatusRetorno = "";
	private long protocoloRetorno = 0;
	/**
	 * Key rebuilt from store data for cancellation and inutilization requests; the 144 pass sends
	 * the CHAVE column instead.
	 */
	private String chaveNF = "";

	/**
	 * STATUSNOTA of the row as it was read, before the update; trataRetorno branches on it for the
	 * -998, 206, 256 and 563 cases and for unknown negative codes.
	 */
	private int statusNotaAtual = -1;

	/**
	 * Values of the SITUACAO column: rows left at SITUACAO_ENVIAR are selected again on the next
	 * pass, and rows set to SITUACAO_ENVIADO are not.
	 */
	public final static byte SITUACAO_ENVIAR = 0;
	public final static byte SITUACAO_ENVIADO = 1;

	public final static short TRANSACAO_AUTORIZ = 144;
	public final static short TRANSACAO_CANCINU = 145;
	public final static short TRANSACAO_CANCINU146 = 146;

	/**
	 * Static and shared by all instances; it maps store code to store data and is read only by
	 * getChave.
	 */
	private static HashMap<Integer, LojaData> listaLojas;

	/**
	 * Base log name; each message goes to this name plus "_MMdd.log", so every thread gets one log
	 * file per day.
	 */
	private String fileNameLog = "";

	/**
	 * The constructor does network and database setup, so building a 145 thread when listaLojas is
	 * still null queries the main connection.
	 */
	public NFCeBackgroundThread(Conexao conLog, String urlWSCentral, int loja, int transacao, int timeout) {
		super();

		this.conLog = conLog;
		this.urlWSCentral = urlWSCentral;
		this.loja = loja;
		this.transacao = transacao;
		this.timeout = timeout;

		wsCentral = new WSCentral(urlWSCentral, timeout);
		wsCentral.inicializar();

		// Only a 145 thread loads the store list. A 146 thread also needs it through getChave, so
		// it depends on a 145 thread having been built first in the same process.
		if (transacao == TRANSACAO_CANCINU) {
			if (listaLojas == null)
				carregarLista();
		}

		// Maps the transaction code to an event type: 144 gives 103, 145 gives 102 and 146 gives
		// 104. Any other code gives -100, and run() then does no work for it.
		switch (transacao) {
			case TRANSACAO_AUTORIZ:
				tipoEvento = 103;
				break;
			case TRANSACAO_CANCINU:
				tipoEvento = 102;
				break;
			case TRANSACAO_CANCINU146:
				tipoEvento = 104;
				break;
			default:
				tipoEvento = -100;
				break;
		}

		// For example, loja 7 with transacao 144 gives "Thread_TrataNotas_0007_144", so the log
		// for 15 March is "Thread_TrataNotas_0007_144_0315.log".
		fileNameLog = "Thread_TrataNotas_" + Funcoes.format(loja, "0000") + "_" + transacao;
	}

	/**
	 * An event is inserted for authorized, cancelled, inutilized, deadline-exceeded and
	 * operationally-handled statuses. Rejection and every status not listed, such as pending or
	 * error, insert nothing.
	 */
	private void geraEvento(IRecordSet rst, int statusNota) {
		switch (statusNota) {
			case NotaNFCE.STATUS_NOTA_AUTORIZADA: // Autorizado
				insertEvento(rst);
				break;
			case NotaNFCE.STATUS_NOTA_CANCELADA:
				insertEvento(rst);
				break;
			case NotaNFCE.STATUS_NOTA_INUTILIZADA:
				insertEvento(rst);
				break;
			case NotaNFCE.STATUS_NOTA_PRAZO_EXCEDIDO:
			case NotaNFCE.STATUS_NOTA_TRATADO_OPERACINALMENTE:
				insertEvento(rst);
				break;
			case NotaNFCE.STATUS_NOTA_REJEICAO:
				break;
		}
	}

	/**
	 * The NSU stored in EVENTO is prefixed with the event type so it does not collide with the
	 * sale's own NSU. For example, tipoEvento 103 and NSU 42 give 103000042. The other columns are
	 * copied from the current NFCE row.
	 */
	private void insertEvento(IRecordSet rst) {
		conLog.executeSQL("INSERT INTO EVENTO("
				+"LOJA, "
				+"DATA ,"
				+"PDV, "
				+"NSU, "
				+"CUPOM, "
				+"TIPOEVENTO, "
				+"OPERADOR, "
				+"EVENTO_CUPOM, "
				+"EVENTO_NSU) "
				+"VALUES("
				+conLog.toString(rst.getInt("LOJA"))+","
				+conLog.toString(rst.getDate("DATA"))+","
				+conLog.toString(rst.getInt("NUM_PDV"))+","
				+conLog.toString(tipoEvento * 1000000 + rst.getInt("NSU"))+","
				+conLog.toString(rst.getInt("NUM_CUPOM"))+","
				+conLog.toString(tipoEvento)+","
				+conLog.toString(rst.getString("OPERADOR"))+","
				+conLog.toString(rst.getInt("EVENTO_CUPOM"))+","
				+conLog.toString(rst.getInt("EVENTO_NSU"))+")"
		);
	}

	/**
	 * One authorization pass over every row that getSQL144145 returns. Each row gets its own try
	 * block, so an exception while sending, mapping or updating one row marks that row pending and
	 * the pass continues with the next row.
	 */
	public void autorizar144() {
		String sql = getSQL144145();

		try {
			LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[PROCESSA_" + transacao + "] [Obtem registros... query: " + sql + " ]",
					"", fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		IRecordSet rst = conLog.getRecordSet(sql);

		byte[] retorno = new byte[2];
		int i = 0;
		while (rst.next()) {
			i++;

			try {
				LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[PROCESSA_" + transacao + "] [Processa registro "
						+ Funcoes.format(i, "0000")
						+ "... " + "|Data: "
						+ Funcoes.format(rst.getDate("DATA"), "dd/MM/yyyy") + "|PDV: + "
						+ Funcoes.format(rst.getShort("NUM_PDV"), "000") + "|Nota: "
						+ Funcoes.format(rst.getLong("NUMERONOTA"), "000000000") + "|]", "",
						fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			erro.inicializar();
			descStatusRetorno = "";
			codStatusRetorno = 0;
			protocoloRetorno = 0;

			// A fresh array per row keeps a previous row's status from reaching geraEvento when
			// this row fails before trataRetorno runs.
			retorno = new byte[2];

			try {
				// Sends the stored XML name, key, digest and emission type; if the row is already
				// pending consultation, a query is requested instead of a new send.
				autorizarNota(rst.getInt("LOJA"), rst.getString("CHAVE"), rst.getString("NOMEXML"),
						rst.getInt("TIPOEMISSAO"), rst.getDate("DATA"), rst.getString("DIGVALUE"),
						rst.getShort("STATUSNOTA"));

				try {
					LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[PROCESSA_" + transacao + "] [\t\tVerifica Status Atual]", "",
							fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				// Must be read before trataRetorno, which uses the status before the update to
				// decide the consultation cases.
				statusNotaAtual = rst.getInt("STATUSNOTA");

				try {
					LogUtil.gerarLog(LogUtil.LOG_DEBUG,
							"[PROCESSA_" + transacao + "] [\t\tStatus Atual: " + statusNotaAtual + "]", "",
							fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				try {
					LogUtil.gerarLog(LogUtil.LOG_DEBUG,
							"[PROCESSA_" + transacao + "] [\t\tTrata Novo Status" + statusNotaAtual + "]", "",
							fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				retorno = trataRetorno();

				try {
					LogUtil.gerarLog(LogUtil.LOG_DEBUG,
							"[PROCESSA_" + transacao + "] [\t\tNovo Status. Status: " + retorno[0] + " Situacao: "
									+ retorno[1] + "]",
							"", fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				try {
					LogUtil.gerarLog(LogUtil.LOG_DEBUG,
							"[PROCESSA_" + transacao + "] [\t\tAtualiza Registro...]", "",
							fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				// The update writes the code, description and protocol fields that autorizarNota
				// filled, so it must run before the next row resets them.
				atualizarNota(retorno[0], retorno[1], rst);

				try {
					LogUtil.gerarLog(LogUtil.LOG_DEBUG,
							"[PROCESSA_" + transacao + "] [\t\tFim Atualiza Registro]", "",
							fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();

				try {
					LogUtil.gerarLog(LogUtil.LOG_DEBUG,
							"[PROCESSA_" + transacao + "_ERRO] [\t\t" + e.getMessage() + "]", "",
							fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				try {
					LogUtil.gerarLog(LogUtil.LOG_DEBUG,
							"[PROCESSA_" + transacao + "_ERRO] [\t\tAtualiza Registro...]", "",
							fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				// After an exception the row goes back to pending with SITUACAO_ENVIAR, so the
				// next minute's pass picks it up again.
				atualizarNota(NotaNFCE.STATUS_NOTA_PENDENTE, SITUACAO_ENVIAR, rst);

				try {
					LogUtil.gerarLog(LogUtil.LOG_DEBUG,
							"[PROCESSA_" + transacao + "_ERRO] [\t\tFim Atualiza Registro]", "",
							fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			try {
				LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[PROCESSA_" + transacao + "] [\t\tGera Evento...]", "",
						fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			// Runs for both outcomes. After an exception, retorno holds whatever had been assigned
			// before the failure: the mapped result, or the zeros set at the top of the loop.
			geraEvento(rst, retorno[0]);

			try {
				LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[PROCESSA_" + transacao + "] [\t\tFimGera Evento...]", "",
						fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		try {
			LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[FIM_PROCESSA_" + transacao + "] [Fim processo...]", "",
					fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		rst.close();
	}

	/**
	 * Cancellation or inutilization pass for transaction 145 over the same selection as 144. It
	 * has no per-row try block, so an exception stops the pass; run() catches it and the remaining
	 * rows wait for the next minute.
	 */
	public void cancelarInutilizar145() {
		String sql = getSQL144145();
		try {
			LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[PROCESSA_" + transacao + "] [Obtem registros... query: " + sql + " ]",
					"", fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		IRecordSet rst = conLog.getRecordSet(sql);

		int i = 0;
		while (rst.next()) {
			i++;
			try {
				LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[PROCESSA_" + transacao + "] [Processa registro "
						+ Funcoes.format(i, "0000")
						+ "... " + "|Data: "
						+ Funcoes.format(rst.getDate("DATA"), "dd/MM/yyyy") + "|PDV: + "
						+ Funcoes.format(rst.getShort("NUM_PDV"), "000") + "|Nota: "
						+ Funcoes.format(rst.getLong("NUMERONOTA"), "000000000") + "|]", "",
						fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			erro.inicializar();
			descStatusRetorno = "";
			codStatusRetorno = 0;
			protocoloRetorno = 0;

			// The justification text sent with every 145 request is fixed.
			cancelarInutilizarNota(rst, "Falha Resposta SEFAZ");

			try {
				LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[PROCESSA_" + transacao + "] [\t\tVerifica Status Atual]", "",
						fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			statusNotaAtual = rst.getInt("STATUSNOTA");

			try {
				LogUtil.gerarLog(LogUtil.LOG_DEBUG,
						"[PROCESSA_" + transacao + "] [\t\tTrata Novo Status" + statusNotaAtual + "]", "",
						fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			byte[] retorno = trataRetorno();

			try {
				LogUtil.gerarLog(LogUtil.LOG_DEBUG,
						"[PROCESSA_" + transacao + "] [\t\tNovo Status. Status: " + retorno[0] + " Situacao: "
								+ retorno[1] + "]",
						"", fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			try {
				LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[PROCESSA_" + transacao + "] [\t\tAtualiza Registro...]", "",
						fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			atualizarNota(retorno[0], retorno[1], rst);

			try {
				LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[PROCESSA_" + transacao + "] [\t\tFim Atualiza Registro]", "",
						fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			try {
				LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[PROCESSA_" + transacao + "] [\t\tGera Evento...]", "",
						fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			geraEvento(rst, retorno[0]);

			try {
				LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[PROCESSA_" + transacao + "] [\t\tFimGera Evento...]", "",
						fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		try {
			LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[FIM_PROCESSA_" + transacao + "] [Fim processo...]", "",
					fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		rst.close();
	}

	/**
	 * Transaction 146 handles 146 rows that have a matching 144 row for the same store, date, PDV
	 * and coupon. The 144 row must have STATUSNOTA 1, and the 146 row must have STATUSNOTA 0, 97
	 * or 96. SITUACAO is not filtered here, unlike getSQL144145.
	 */
	public void cancelarInutilizar146() {

		IRecordSet rst = conLog.getRecordSet("SELECT /*+parallel(nfce,4,1)*/"
				+ "NFCE146.* "
				+ " FROM NFCE NFCE146 "
				+ " INNER JOIN NFCE NFCE144 "
				+ " ON(NFCE146.LOJA=NFCE144.LOJA AND "
				+ " NFCE146.DATA = NFCE144.DATA AND "
				+ " NFCE146.NUM_PDV = NFCE144.NUM_PDV AND "
				+ " NFCE146.NUM_CUPOM = NFCE144.NUM_CUPOM AND "
				+ " NFCE146.TRANSACAO = 146 AND NFCE144.TRANSACAO = 144 AND NFCE144.STATUSNOTA = 1 AND (NFCE146.STATUSNOTA = "+conLog.toString(0L)
				+" OR NFCE146.STATUSNOTA = "+conLog.toString(97L)
				+" OR NFCE146.STATUSNOTA ="+conLog.toString(96L)
				+")) WHERE NFCE146.LOJA ="+conLog.toString(loja));

		while (rst.next()) {
			erro.inicializar();
			descStatusRetorno = "";
			codStatusRetorno = 0;
			protocoloRetorno = 0;

			// The fixed justification for 146 differs from the one used by 145.
			cancelarInutilizarNota(rst, "Cancelamento de compra");

			statusNotaAtual = rst.getInt("STATUSNOTA");

			byte[] retorno = trataRetorno();

			atualizarNota(retorno[0], retorno[1], rst);
			
			// The coupon is flagged and an event is inserted only for a final cancelled,
			// inutilized or deadline-exceeded result. For example, status PRAZO_EXCEDIDO stores
			// CANCELADO 3, and the other two store 2.
			if (retorno[0] == NotaNFCE.STATUS_NOTA_INUTILIZADA || retorno[0] == NotaNFCE.STATUS_NOTA_CANCELADA || retorno[0] == NotaNFCE.STATUS_NOTA_PRAZO_EXCEDIDO) {
				final byte cancelado = (retorno[0] == NotaNFCE.STATUS_NOTA_PRAZO_EXCEDIDO) ? (byte) 3 : (byte) 2;
				
				// The WHERE clause has no TRANSACAO filter, so every NFCE row of this coupon is
				// flagged, including the 144 row.
				conLog.executeSQL("UPDATE NFCE set CANCELADO = "
						+conLog.toString(cancelado)
						+" WHERE LOJA ="
						+conLog.toString(rst.getInt("loja"))
						+" AND DATA="
						+conLog.toString(rst.getDate("DATA"))
						+" AND NUM_PDV = "
						+conLog.toString(rst.getInt("NUM_PDV"))
						+" AND NUM_CUPOM ="
						+conLog.toString(rst.getInt("NUM_CUPOM"))
				);

				geraEvento(rst, retorno[0]);
			}
		}
		rst.close();
		return;

	}

	/**
	 * Builds the shared selection for 144 and 145: this store and this transaction, STATUSNOTA 0,
	 * 98, 97 or 96, and SITUACAO 0 (SITUACAO_ENVIAR). Rows are ordered by date and time so older
	 * notes go first.
	 */
	private String getSQL144145() {

		return "SELECT /*+parallel(nfce,4,1)*/* " + "FROM NFCE "
				+ " WHERE LOJA=" + conLog.toString(loja)
				+ " and transacao = " + conLog.toString(transacao)
				+ " and STATUSNOTA IN (" + conLog.toString(0L) + "," + conLog.toString(98L) + "," + conLog.toString(97L) + "," + conLog.toString(96L) + ") "
				+ " and SITUACAO = " + conLog.toString(0L)
				+ " ORDER BY DATA,HORA";
	}

	// Converte o erro ou o codigo de retorno em { status, situacao } da nota
	private byte[] trataRetorno() {
		// Defaults used when no branch assigns a value: pending, to be sent again. This covers an
		// error flagged with a code from 0 to 200, which neither range check below handles.
		byte status = NotaNFCE.STATUS_NOTA_PENDENTE;
		byte situacao = SITUACAO_ENVIAR;

		if (erro.getErro()) {
			// Negative codes come from the request or parsing stages rather than from a status in
			// the answer.
			if (erro.getCodigo() < 0) {
				switch (erro.getCodigo()) {
					case -998:
						// When a cancellation was only being consulted, -998 is taken to mean the
						// cancellation is already registered: the row is stored as cancelled with
						// code 135 instead of error.
						if (statusNotaAtual == NotaNFCE.STATUS_NOTA_PENDENTE_CONSULTAR && (transacao == TRANSACAO_CANCINU || transacao == TRANSACAO_CANCINU146)) {
							status = NotaNFCE.STATUS_NOTA_CANCELADA;
							codStatusRetorno = 135;
							descStatusRetorno = "Evento registrado e vinculado a NF-e";
							situacao = SITUACAO_ENVIADO;
							break;
						}
						status = NotaNFCE.STATUS_NOTA_ERRO;
						situacao = SITUACAO_ENVIADO;
						break;
					case -997:
					case -181:
					case -131:
					case -108:
					case -12:
						status = NotaNFCE.STATUS_NOTA_ERRO;
						situacao = SITUACAO_ENVIADO;
						break;
					case -98:
						status = NotaNFCE.STATUS_NOTA_PENDENTE_SEM_XML;
						break;
					case -11:
						status = NotaNFCE.STATUS_NOTA_PENDENTE_CONSULTAR;
						break;
					// For an unknown negative code, a row that was not pending consultation
					// becomes pending with error and stays SITUACAO_ENVIAR, so it is retried. A
					// row already pending consultation stays in that status.
					default:
						if (statusNotaAtual != NotaNFCE.STATUS_NOTA_PENDENTE_CONSULTAR) {
							status = NotaNFCE.STATUS_NOTA_PENDENTE_COM_ERRO;
							break;
						}
						status = NotaNFCE.STATUS_NOTA_PENDENTE_CONSULTAR;
						situacao = SITUACAO_ENVIAR;
						break;
				}
			}

			// Codes above 200 are rejections from the service; each one ends the row with
			// SITUACAO_ENVIADO. For example, 228, 501 and 770 give PRAZO_EXCEDIDO, and 240, 569
			// and any unlisted code give REJEICAO.
			if (erro.getCodigo() > 200) {
				switch (erro.getCodigo()) {
					case 206:
					case 256:
					case 563:
						// While consulting a cancellation or inutilization, 206, 256 or 563 are
						// taken to mean the number is already inutilized, so the row is stored as
						// inutilized with code 102.
						if (statusNotaAtual == NotaNFCE.STATUS_NOTA_PENDENTE_CONSULTAR && (transacao == TRANSACAO_CANCINU || transacao == TRANSACAO_CANCINU146)) {
							status = NotaNFCE.STATUS_NOTA_INUTILIZADA;
							codStatusRetorno = 102;
							descStatusRetorno = "Inutilizacao de numero homologado";
							situacao = SITUACAO_ENVIADO;
							break;
						}
						status = NotaNFCE.STATUS_NOTA_REJEICAO;
						situacao = SITUACAO_ENVIADO;
						break;
					case 228:
						status = NotaNFCE.STATUS_NOTA_PRAZO_EXCEDIDO;
						situacao = SITUACAO_ENVIADO;
						break;
					case 240:
						status = NotaNFCE.STATUS_NOTA_REJEICAO;
						situacao = SITUACAO_ENVIADO;
						break;
					case 501:
						status = NotaNFCE.STATUS_NOTA_PRAZO_EXCEDIDO;
						situacao = SITUACAO_ENVIADO;
						break;
					case 569:
						status = NotaNFCE.STATUS_NOTA_REJEICAO;
						situacao = SITUACAO_ENVIADO;
						break;
					case 770:
						status = NotaNFCE.STATUS_NOTA_PRAZO_EXCEDIDO;
						situacao = SITUACAO_ENVIADO;
						break;
					default:
						status = NotaNFCE.STATUS_NOTA_REJEICAO;
						situacao = SITUACAO_ENVIADO;
						break;
				}
			}
		} else {
			// With no error, the answer code decides: 100 or 150 gives authorized, 102 gives
			// inutilized, 135 gives cancelled, and any other code gives error. All of them become
			// SITUACAO_ENVIADO.
			switch (codStatusRetorno) {
				case 100:
				case 150:
					status = NotaNFCE.STATUS_NOTA_AUTORIZADA;
					situacao = SITUACAO_ENVIADO;
					break;
				case 102:
					status = NotaNFCE.STATUS_NOTA_INUTILIZADA;
					situacao = SITUACAO_ENVIADO;
					break;
				case 135:
					status = NotaNFCE.STATUS_NOTA_CANCELADA;
					situacao = SITUACAO_ENVIADO;
					break;
				default:
					status = NotaNFCE.STATUS_NOTA_ERRO;
					situacao = SITUACAO_ENVIADO;
					break;
			}
		}

		return new byte[] { status, situacao };
	}

	/**
	 * Sends one authorization request and leaves its outcome in the shared fields. There are three
	 * stages: transport, response parsing and interpretation of the answer. The first stage that
	 * fails copies its code and message and sets erro. Only full success sets the protocol, and
	 * erro keeps the clear state the caller gave it.
	 */
	private void autorizarNota(int loja, String chave, String nomeXml, int tipoEmissao, Date data, String digValue,
			short statusNota) {

		byte consultarNota = 0;
		// A value of 1 in the request asks the service to consult a note already sent instead of
		// sending it again.
		if (statusNota == NotaNFCE.STATUS_NOTA_PENDENTE_CONSULTAR) {
			consultarNota = 1;
		}

		try {
			LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[PROCESSA_" + transacao + "] [\t\tAutoriza Nota Autorizador]", "",
					fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		wsCentral.inicializar();
		// The payload is pipe-delimited, for example
		// "C|5|<chave>|<nomeXml>|1|15/03/2024|<digValue>|0|*@@*<br/>X|EndOfFile". The date carries
		// only the day, unlike the cancellation request.
		resposta = wsCentral.autorizaXMLNotaCentral("C|" + loja + "|" + chave + "|" + nomeXml + "|" + tipoEmissao + "|"
				+ Funcoes.format(data, "dd/MM/yyyy") + "|" + digValue + "|" + consultarNota
				+ "|*@@*<br/>X|EndOfFile");

		if (wsCentral.erros.getErro()) {
			codStatusRetorno = (short) wsCentral.erros.getCodigo();
			descStatusRetorno = wsCentral.erros.getMensagem();

			erro.setErro(wsCentral.erros);

			try {
				LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[PROCESSA_" + transacao + "_ERRO] [\t\t" + codStatusRetorno + "-"
						+ descStatusRetorno + "]", "", fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} else {
			try {
				LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[PROCESSA_" + transacao + "] [\t\tRetornou Resp Autoriz...]", "",
						fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			try {
				LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[PROCESSA_" + transacao + "] [\t\tTrata Response...]", "",
						fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			// Runs only when the transport stage reported no error; resposta is parsed as an
			// authorization answer.
			retornoSEFAZ = ModeloVmix.trataResponseWS(NFCe_Acoes.NFCE_ENVIO, resposta);

			if (retornoSEFAZ.erros.getErro()) {
				codStatusRetorno = (short) retornoSEFAZ.erros.getCodigo();
				descStatusRetorno = retornoSEFAZ.erros.getMensagem();

				erro.setErro(retornoSEFAZ.erros);

				try {
					LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[PROCESSA_" + transacao + "_ERRO] [\t\t" + codStatusRetorno
							+ "-" + descStatusRetorno + "]", "", fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} else {

				try {
					LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[PROCESSA_" + transacao + "] [\t\tTrata Resposta Autoriz...]", "",
							fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				retornoAutorizador = modelo.trataRetornoSEFAZ_Autorizacao(retornoSEFAZ);

				if (retornoAutorizador.erros.getErro()) {
					codStatusRetorno = (short) retornoAutorizador.erros.getCodigo();
					descStatusRetorno = retornoAutorizador.erros.getMensagem();

					erro.setErro(retornoAutorizador.erros);

					try {
						LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[PROCESSA_" + transacao + "_ERRO] [\t\t" + codStatusRetorno
								+ "-" + descStatusRetorno + "]", "", fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				} else {
					// The answer's own status code, such as 100, is what trataRetorno maps when no
					// error was flagged.
					codStatusRetorno = retornoAutorizador.getCodStatusNota();
					descStatusRetorno = retornoAutorizador.getDescStatusNota();
					protocoloRetorno = retornoAutorizador.getProtocoloAutorizacaoNota();

					try {
						LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[PROCESSA_" + transacao + "] [\t\tResposta Autoriz: " + codStatusRetorno
								+ "-" + descStatusRetorno + "]", "", fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Sends one cancellation or inutilization request and leaves its outcome in the shared fields,
	 * using the same three-stage error handling as autorizarNota.
	 */
	private void cancelarInutilizarNota(IRecordSet rst, String justificativa) {

		byte consultarNota = 0;
		if (rst.getShort("STATUSNOTA") == NotaNFCE.STATUS_NOTA_PENDENTE_CONSULTAR) {
			consultarNota = 1;
		}

		try {
			LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[PROCESSA_" + transacao + "] [\t\tMonta Chave...]", "",
					fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// The key is rebuilt from store data and row columns rather than read from the row; it
		// becomes "-100" if it cannot be built.
		chaveNF = getChave(rst);

		try {
			LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[PROCESSA_" + transacao + "] [\t\tEnvia CancInu Nota Autorizador]", "",
					fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		wsCentral.inicializar();
		// The payload carries the emission date with time, the justification and the consultation
		// flag, for example "C|5|<chave>|15/03/2024 10:20:30|Falha Resposta
		// SEFAZ|0|*@@*<br/>X|EndOfFile".
		resposta = wsCentral.cancInuNFCeCentral("C|" + rst.getInt("LOJA") + "|" + chaveNF + "|"
				+ Funcoes.format(rst.getDate("DATA"), "dd/MM/yyyy HH:mm:ss") + "|" + justificativa
				+ "|" + consultarNota + "|*@@*<br/>X|EndOfFile");

		if (wsCentral.erros.getErro()) {
			codStatusRetorno = (short) wsCentral.erros.getCodigo();
			descStatusRetorno = wsCentral.erros.getMensagem();

			erro.setErro(wsCentral.erros);

			try {
				LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[PROCESSA_" + transacao + "_ERRO] [\t\t" + codStatusRetorno + "-"
						+ descStatusRetorno + "]", "", fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} else {
			try {
				LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[PROCESSA_" + transacao + "] [\t\tRetornou Resp Autoriz...]", "",
						fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			try {
				LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[PROCESSA_" + transacao + "] [\t\tTrata Response...]", "",
						fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			retornoSEFAZ = ModeloVmix.trataResponseWS(NFCe_Acoes.NFCE_CANCINU, resposta);

			if (retornoSEFAZ.erros.getErro()) {
				codStatusRetorno = (short) retornoSEFAZ.erros.getCodigo();
				descStatusRetorno = retornoSEFAZ.erros.getMensagem();

				erro.setErro(retornoSEFAZ.erros);

				try {
					LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[PROCESSA_" + transacao + "_ERRO] [\t\t" + codStatusRetorno
							+ "-" + descStatusRetorno + "]", "", fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} else {

				try {
					LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[PROCESSA_" + transacao + "] [\t\tTrata Resposta Autoriz...]", "",
							fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				// The operation type in the parsed answer decides whether it is read as a
				// cancellation or an inutilization.
				if (retornoSEFAZ.getTpOperacao() == NotaNFCE.OPERACAO_CANCELAMENTO) {
					retornoAutorizador = modelo.trataRetornoSEFAZ_Cancelamento(retornoSEFAZ);
				} else if (retornoSEFAZ.getTpOperacao() == NotaNFCE.OPERACAO_INUTILIZACAO) {
					retornoAutorizador = modelo.trataRetornoSEFAZ_Inutilizacao(retornoSEFAZ);
				} else {
					// For any other operation type the code becomes -999 and the method returns
					// early without logging. trataRetorno then maps the result according to the
					// erro state.
					codStatusRetorno = -999;
					descStatusRetorno = "Erro nao catalogado";

					erro.setErro(retornoSEFAZ.erros);
					return;
				}

				if (retornoAutorizador.erros.getErro()) {
					codStatusRetorno = (short) retornoAutorizador.erros.getCodigo();
					descStatusRetorno = retornoAutorizador.erros.getMensagem();

					erro.setErro(retornoAutorizador.erros);

					try {
						LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[PROCESSA_" + transacao + "_ERRO] [\t\t" + codStatusRetorno
								+ "-" + descStatusRetorno + "]", "", fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				} else {
					codStatusRetorno = retornoAutorizador.getCodStatusNota();
					descStatusRetorno = retornoAutorizador.getDescStatusNota();
					protocoloRetorno = retornoAutorizador.getProtocoloAutorizacaoNota();

					try {
						LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[PROCESSA_" + transacao + "] [\t\tResposta Autoriz: " + codStatusRetorno
								+ "-" + descStatusRetorno + "]", "", fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}

	public String getPathCentral() {
		return this.urlWSCentral;
	}

	public int getLoja() {
		return this.loja;
	}

	/**
	 * Builds the NFC-e access key from the store's UF code and CNPJ plus the row's date, series,
	 * number, emission type and CNF, with the NFC-e model. Any exception returns "-100". This
	 * includes a null listaLojas or a store missing from it.
	 */
	private String getChave(IRecordSet rst) {
		String chaveRetorno = "";

		try {
			ChaveNFCE tmpchaveNFCE = new ChaveNFCE();

			tmpchaveNFCE.setCodUf(EnmUF.getBySiglaUF(listaLojas.get(rst.getInt("LOJA")).getUf()).getCodUf());
			tmpchaveNFCE.setDataEmissao(rst.getDate("DATA"));

			tmpchaveNFCE.setCnpj(listaLojas.get(rst.getInt("LOJA")).getCnpj());

			tmpchaveNFCE.setModelo(NotaNFCE.MODELO_DOCUMENTO_FISCAL_NFCE);
			tmpchaveNFCE.setSerieNota(rst.getShort("SERIENOTA"));
			tmpchaveNFCE.setNumNota(rst.getLong("NUMERONOTA"));
			tmpchaveNFCE.setTipoEmissao(rst.getByte("TIPOEMISSAO"));
			tmpchaveNFCE.setCodNumericoNota(rst.getLong("CNF"));

			chaveRetorno = tmpchaveNFCE.getChaveNfce();
		} catch (Exception e) {
			return "-100";
		}

		return chaveRetorno;
	}

	/**
	 * Reloads every active store from the main connection, keyed by the id that LojaUtil returns.
	 * Each call replaces the whole map.
	 */
	private static void carregarLista() {
		listaLojas = new HashMap<Integer, LojaData>();

		Conexao con = Application.getInstance().getConexaoPrincipal();

		IRecordSet rst = con.getRecordSet("SELECT * FROM LOJAS WHERE ATIVO = 1");

		while (rst.next()) {
			LojaData lojaData = LojaUtil.carregaDadosLoja(con, rst.getInt("CODIGO"));

			listaLojas.put(lojaData.getIdLoja(), lojaData);
		}

	}

	/**
	 * Loops forever. Each pass first sleeps until the next whole minute and then runs the pass for
	 * this transaction. Any exception, including an interrupted sleep, is printed, and the loop
	 * goes on.
	 */
	@Override
	public void run() {
		System.out.println("***** - NFCe transacao " + transacao + " - Iniciou "
				+ Funcoes.format(Funcoes.now(), "dd/MM/yyyy HH:mm:ss"));

		try {
			LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[INICIOU] [Loja: " + Funcoes.format(loja, "0000")
					+ " | Transa\u00e7\u00e3o: " + transacao + " | Url: " + urlWSCentral + " | TimeOut: " + timeout + "]",
					"", fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		while (true) {
			try {

				try {
					LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[SLEEP_START] [Iniciou Sleep, aguarda virar minuto...]", "",
							fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				// The sleep length is the time left in the current minute. For example, at
				// 10:20:15.000 the remainder is 15000 ms, so the thread sleeps 45000 ms and wakes
				// at 10:21:00.
				sleep(60000 - (Funcoes.now().getTime() % 60000));

				try {
					LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[SLEEP_END] [Fim Sleep]", "",
							fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				switch (transacao) {
					case TRANSACAO_AUTORIZ:
						autorizar144();
						break;
					case TRANSACAO_CANCINU:
						cancelarInutilizar145();
						break;
					case TRANSACAO_CANCINU146:
						cancelarInutilizar146();
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the key columns from the current row and delegates. Exceptions are printed and
	 * swallowed, so the caller still goes on to geraEvento.
	 */
	private void atualizarNota(byte status, byte situacao, IRecordSet rst) {
		try {
			atualizarNota(status, situacao, rst.getInt("loja"), rst.getDate("data"), rst.getInt("num_pdv"),
					rst.getInt("transacao"), rst.getInt("nsu"), rst.getInt("num_cupom"));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The parameter transacao hides the field, so the log lines written here show the row's
	 * transaction.
	 */
	private void atualizarNota(byte status, byte situacao, int loja, Date data, int num_pdv, int transacao, int nsu,
			int num_cupom) {

		// Writes the shared result fields and the current time to the row. The key includes
		// TRANSACAO and NSU, so only this transaction's row of the coupon changes.
		String sql = "UPDATE NFCE SET "
					+"SITUACAO = "+conLog.toString(situacao)+","
					+" STATUSNOTA ="+conLog.toString(status)+","
					+" DATAHORAENVIO ="+conLog.toString(Funcoes.now())+","
					+" CODSTATRETNFE ="+conLog.toString(codStatusRetorno)+","
					+" DESCSTATRETNFE ="+conLog.toString(descStatusRetorno)+","
					+" PROTOCOLAUTORIZ ="+conLog.toString(protocoloRetorno)
					+" WHERE LOJA ="+conLog.toString(loja)
					+" AND DATA ="+conLog.toString(data)
					+" AND NUM_PDV ="+conLog.toString(num_pdv)
					+" AND TRANSACAO ="+conLog.toString(transacao)
					+" AND NSU ="+conLog.toString(nsu)
					+" AND NUM_CUPOM ="+conLog.toString(num_cupom);

		try {
			LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[PROCESSA_" + transacao + "] [\t\tExecucao Atualizacao Registro. Comando: " + sql + "]", "",
					fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// Whatever executeSQL returns is only logged; a result showing no update does not change
		// the flow.
		int ret = conLog.executeSQL(sql);

		try {
			LogUtil.gerarLog(LogUtil.LOG_DEBUG, "[PROCESSA_" + transacao + "] [\t\tFim Execucao. Ret: " + ret + "]", "",
					fileNameLog + "_" + Funcoes.format(Funcoes.now(), "MMdd") + ".log");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
}
