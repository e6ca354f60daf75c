/*
 * Integration tests of the per-store background threads (transactions 144, 145 and 146), which
 * read pending NFCE rows, process them through a local test Central (CentralTeste) and write the
 * results back to NFCE and EVENTO. inicia starts the Central, clears both tables and points store
 * 1's authorizer at the Central's port. notaPendente creates a contingency note, uploads its XML
 * when asked and inserts the row. estado packs the row and the coupon's events into one comma
 * string. The tests share one connection and the database, so their rows are kept apart by coupon
 * number.
 */
package br.com.brivavel.nfce.autorizador.modeloVmix.backgroundThreads;

import static org.junit.jupiter.api.Assertions.*;

import br.com.brivavel.BancoTeste;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.nfce.autorizador.RetornoAutorizador;
import br.com.brivavel.nfce.autorizador.modelo31.CentralTeste;
import br.com.brivavel.nfce.autorizador.modelo31.WSCentral;
import br.com.brivavel.nfce.autorizador.modeloVmix.ModeloVmix;
import br.com.brivavel.nfce.util.Util;
import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.Erros;
import br.com.maxicode.util.Funcoes;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import java.util.HashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Threads 144/145/146: pending NFCE rows sent through the WS Central and written back. */
class NFCeBackgroundThreadTest {

	/**
	 * Contingency XMLs are written under this folder and read back by notaPendente at
	 * contingencia/yyyyMMdd/007.
	 */
	private static final String DIR = "target/teste/threads";
	private static Conexao con;

	@BeforeAll
	static void inicia() throws Exception {
		CentralTeste.inicia();
		con = BancoTeste.inicializa();
		// Empties the tables so that estado sees only rows from these tests.
		BancoTeste.limpa("NFCE", "EVENTO");
		BancoTeste.executa(con, "UPDATE LOJAS SET IPAUTORIZ = ?, PORTAAUTORIZ = ? WHERE CODIGO = ?", "127.0.0.1", porta(), 1);
	}

	static int porta() {
		return Integer.parseInt(CentralTeste.url.replaceAll(".*:(\\d+)/", "$1"));
	}

	/** A contingency note whose XML the PDV uploaded (nfce_envfile), as row transacao/statusNota of coupon numNota. */
	static String notaPendente(long numNota, int transacao, int statusNota, boolean envia) throws Exception {
		// The Central builds the contingency note and returns its key and digest, which the
		// inserted row reuses.
		RetornoAutorizador r = CentralTeste.contingencia(DIR, numNota);
		assertFalse(r.erros.getErro(), r.erros.getMensagem());
		String chave = r.getChaveAcessoNota();
		String nome = "NFe" + chave + "-nfe.xml";
		String hoje = Funcoes.format(Funcoes.now(), "dd/MM/yyyy");
		if (envia) {
			WSCentral ws = new WSCentral(CentralTeste.url, 5000);
			ws.inicializar();
			byte[] xml = Util.getFileBytes(new File(DIR + "/contingencia/" + Funcoes.format(Funcoes.now(), "yyyyMMdd") + "/007/" + nome));
			// Upload header: one C record with the file name and today's date, then X|EndOfFile,
			// sent along with the file's bytes.
			ws.enviaArquivoCentral("C|1|" + nome + "|" + hoje + "|*@@*<br/>X|EndOfFile", xml);
			assertFalse(ws.erros.getErro(), ws.erros.getMensagem());
		}
		insere(1, numNota, transacao, statusNota, chave, nome, r.getAssinaturaXML());
		return chave;
	}

	/**
	 * Fixed values: time 10:00:00, PDV 7, series 1, emission type 9 and SITUACAO 0; numNota fills
	 * NSU, NUM_CUPOM, NUMERONOTA and CNF.
	 */
	static void insere(int loja, long numNota, int transacao, int statusNota, String chave, String nome, String digValue) {
		BancoTeste.executa(con, "INSERT INTO NFCE (LOJA, DATA, HORA, NUM_PDV, TRANSACAO, NSU, NUM_CUPOM, EVENTO_CUPOM, EVENTO_NSU, OPERADOR,"
				+ " NUMERONOTA, SERIENOTA, TIPOEMISSAO, CNF, CHAVE, NOMEXML, DIGVALUE, STATUSNOTA, SITUACAO) VALUES (?, CURDATE(), ?, ?, ?,"
				+ " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", loja, "10:00:00", 7, transacao, numNota, numNota, 1, 1, 1, numNota, 1, 9,
				numNota, chave, nome, digValue, statusNota, 0);
	}

	/** STATUSNOTA, SITUACAO, PROTOCOLAUTORIZ > 0 (1/0), CANCELADO of the row, and the TIPOEVENTO of the coupon's events. */
	static String estado(long numNota, int transacao) throws SQLException {
		String s = "";
		// First the summary line of each matching NFCE row, with PROTOCOLAUTORIZ > 0 giving 1 or
		// 0; then up to nine event types of the coupon in ascending order. Events are chosen by
		// coupon only, so rows of different transactions show the same events.
		try (PreparedStatement ps = con.getDatabase().prepareStatement("SELECT CONCAT_WS(',', STATUSNOTA, SITUACAO, PROTOCOLAUTORIZ > 0,"
				+ " COALESCE(CANCELADO, 0)) FROM NFCE WHERE NUM_CUPOM = ? AND TRANSACAO = ? UNION ALL"
				+ " SELECT TIPOEVENTO FROM (SELECT TIPOEVENTO FROM EVENTO WHERE CUPOM = ? ORDER BY TIPOEVENTO LIMIT 9) E")) {
			ps.setLong(1, numNota);
			ps.setInt(2, transacao);
			ps.setLong(3, numNota);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				s += (s.isEmpty() ? "" : ",") + rs.getString(1);
		}
		return s;
	}

	@Test
	void autoriza144Cancela146Inutiliza145() throws Exception {
		// Note 2001's XML is uploaded and note 2002's is not; after one pass, 2001 is authorized
		// with event 103, while 2002 stays at status 98 with no protocol.
		String chave = notaPendente(2001, 144, 0, true);
		notaPendente(2002, 144, 0, false);
		new NFCeBackgroundThread(con, CentralTeste.url, 1, 144, 10000).autorizar144();
		assertEquals("1,1,1,0,103", estado(2001, 144));
		assertEquals("98,0,0,0", estado(2002, 144));

		// A cancellation row (146) for the same coupon and key as the authorized note 2001.
		insere(1, 2001, 146, 0, chave, "", "");
		notaPendente(2003, 145, 0, false);
		NFCeBackgroundThread t145 = new NFCeBackgroundThread(con, CentralTeste.url, 1, 145, 10000);
		new NFCeBackgroundThread(con, CentralTeste.url, 1, 146, 10000).cancelarInutilizar146();
		// Cancellation sets the 146 row to status 2 and CANCELADO to 2 on both rows, and adds
		// event 104 next to 103.
		assertEquals("2,1,1,2,103,104", estado(2001, 146));
		assertEquals("1,1,1,2,103,104", estado(2001, 144));

		t145.cancelarInutilizar145();
		// The voiding row ends with status 3, a protocol and event 102.
		assertEquals("3,1,1,0,102", estado(2003, 145));
	}

	@Test
	void nota96ConsultadaEEnviadaGuardaSeuXmlNaCentral() throws Exception {
		// A row starting at status 96 also gets authorized, and its signed XML can then be read
		// back from the Central's store.
		String chave = notaPendente(2004, 144, 96, true);
		new NFCeBackgroundThread(con, CentralTeste.url, 1, 144, 10000).autorizar144();
		assertEquals("1,1,1,0,103", estado(2004, 144));
		WSCentral ws = new WSCentral(CentralTeste.url, 5000);
		ws.inicializar();
		Erros erros = new Erros();
		String xml = ModeloVmix.trataResponseWS_LeXmlDB(ws.getXmlDB(1, Funcoes.now(), 7, chave), erros);
		assertFalse(erros.getErro(), erros.getMensagem());
		assertTrue(xml.contains("Id=\"NFe" + chave + "\"") && xml.contains("<Signature"), xml);
	}

	@Test
	void taskIniciaAsTresThreadsPorLojaQueTratamACadaMinuto() throws Exception {
		// Store 2 becomes the only store with NF-e enabled, pointed at the Central, with one
		// pending row under a made-up key.
		BancoTeste.insereLoja(2, "SP");
		BancoTeste.executa(con, "UPDATE LOJAS SET USA_NFCE = ? WHERE CODIGO <> ?", 0, 2);
		BancoTeste.executa(con, "UPDATE LOJAS SET IPAUTORIZ = ?, PORTAAUTORIZ = ? WHERE CODIGO = ?", "127.0.0.1", porta(), 2);
		insere(2, 2101, 144, 0, "35000000000000000000000000000000000000002101", "NFe2101-nfe.xml", "x");
		// the threads get a connection of their own: the three share it each minute
		Application app = Application.getInstance();
		Conexao conLog = new Conexao(app.getParametro("CONEXAO.LOG.URL"), app.getParametro("CONEXAO.LOG.USUARIO"), app.getParametro("CONEXAO.LOG.SENHA"));
		NFCeTask task = new NFCeTask(con, conLog, "/", (short) 10000);
		task.start();
		// a second start restarts only the threads that ended: the live ones are kept, none added
		NFCeBackgroundThread t144 = task.getThreadsLojas().get(2).nfce144;
		task.start();
		assertSame(t144, task.getThreadsLojas().get(2).nfce144);
		// Re-enabling every store after start leaves the thread map with store 2 alone.
		BancoTeste.executa(con, "UPDATE LOJAS SET USA_NFCE = ?", 1);

		HashMap<Integer, NFCeLojaThreads> lojas = task.getThreadsLojas();
		assertEquals(1, lojas.size());
		NFCeLojaThreads lj = lojas.get(2);
		for (NFCeBackgroundThread t : new NFCeBackgroundThread[] { lj.nfce144, lj.nfce145, lj.nfce146 }) {
			assertTrue(t.isAlive());
			assertEquals(CentralTeste.url, t.getPathCentral());
		}
		String estado = "";
		// The threads work once a minute, so this polls for up to 75 seconds until the row reaches
		// status 98.
		for (int i = 0; i < 75 && !(estado = estado(2101, 144)).startsWith("98"); i++)
			Thread.sleep(1000);
		assertEquals("98,0,0,0", estado);
	}
}
