/*
 * Drives NotaNFCE and the NFCE_Evento_* classes against a real database. Records are saved in
 * incluir mode and reloaded with editar, and the checks cover note numbering, the counter kept in
 * NFCE_NUMERACAO_NOTA and rollback on failure. Every test starts from empty note, numbering and
 * event tables. Store 5 is used throughout.
 */
package br.com.brivavel.nfce.nota;

import static org.junit.jupiter.api.Assertions.*;

import br.com.brivavel.BancoTeste;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.nfce.nota.eventos_nfce.abort.NFCE_Evento_Abort;
import br.com.brivavel.nfce.nota.eventos_nfce.envio.NFCE_Evento_Envio;
import br.com.maxicode.core.Conexao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Notes and events saved through NotaNFCE / NFCE_Evento_* and read back with editar. */
class NotaNFCETest {

	/**
	 * A new connection is assigned before each test, so no test relies on the state another left
	 * behind.
	 */
	private Conexao con;

	@BeforeEach
	void limpa() {
		con = BancoTeste.inicializa();
		BancoTeste.limpa("NFCE_NOTA", "NFCE_NUMERACAO_NOTA", "NFCE_EVENTO", "NFCE_EVENTO_ENVIO");
	}

	private NotaNFCE novaNota(long cupom) {
		NotaNFCE nota = new NotaNFCE(con, (short) 1);
		nota.incluir();
		nota.data.setLoja(5);
		nota.data.setCupom(cupom);
		nota.data.setPdv((short) 3);
		nota.data.setIsConsumidorFinal(false);
		// Accent, apostrophe and backslash together test quoting: Conexao.toString doubles the
		// quote, and the session's NO_BACKSLASH_ESCAPES keeps "\n" as two characters.
		nota.data.setDescSituacao("NÃO EMITIDA 'x' C:\\n");
		nota.salvar();
		return nota;
	}

	private long ultimoNumero() throws SQLException {
		// Reads the counter directly, bypassing NotaNFCE. The result is -1 when store 5 has no
		// counter row.
		try (PreparedStatement ps = con.getDatabase().prepareStatement("SELECT ULTIMO_NUM_NOTA FROM NFCE_NUMERACAO_NOTA WHERE LOJA = ?")) {
			ps.setInt(1, 5);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getLong(1) : -1;
		}
	}

	@Test
	void salvaNumeraERecarregaNota() throws SQLException {
		NotaNFCE nota = novaNota(62508L);
		assertFalse(nota.data.erros.getErro(), nota.data.erros.getMensagem());
		// The first note gets number 1 and the second gets 2, which leaves the counter at 2.
		assertEquals(1L, nota.data.getNumNota());
		assertEquals(2L, novaNota(1L).data.getNumNota());
		assertEquals(2L, ultimoNumero());

		NotaNFCE lida = new NotaNFCE(con, (short) 1);
		lida.editar(5, (short) 1, 1L);
		assertFalse(lida.data.erros.getErro(), lida.data.erros.getMensagem());
		assertTrue(lida.data.isEdicao());
		assertEquals(62508L, lida.data.getCupom());
		assertEquals((short) 3, lida.data.getPdv());
		assertFalse(lida.data.getIsConsumidorFinal());
		assertEquals("NÃO EMITIDA 'x' C:\\n", lida.data.getDescSituacao());
		// The comparison is only to the second because Conexao.toString(Date) writes yyyy-MM-dd
		// HH:mm:ss and drops the milliseconds.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(nota.data.getDataEmissao()),
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(lida.data.getDataEmissao()));

		// edit mode updates the same row, also when nothing changed
		lida.salvar();
		assertFalse(lida.data.erros.getErro(), lida.data.erros.getMensagem());
		lida.data.setDescSituacao("EMITIDA");
		lida.salvar();
		lida.editar(5, (short) 1, 1L);
		assertEquals("EMITIDA", lida.data.getDescSituacao());
		// Saving in edit mode, twice, does not advance the counter.
		assertEquals(2L, ultimoNumero());

		// Number 99 was never issued, so loading it sets the error flag.
		lida.editar(5, (short) 1, 99L);
		assertTrue(lida.data.erros.getErro());
	}

	@Test
	void numeroRepetidoNaInclusaoFalhaEDesfazNumeracao() throws SQLException {
		novaNota(10L);
		// Resetting the counter to 0 makes the next inclusion take number 1 again, which already
		// exists. The insert fails, and the counter is expected back at 0.
		BancoTeste.executa(con, "UPDATE NFCE_NUMERACAO_NOTA SET ULTIMO_NUM_NOTA = ?", 0);
		NotaNFCE repetida = novaNota(11L);
		assertTrue(repetida.data.erros.getErro());
		assertEquals(0L, ultimoNumero());
		assertFalse(repetida.data.isEdicao());

		// neither incluir nor editar: the operation is refused
		NotaNFCE semModo = new NotaNFCE(con, (short) 1);
		semModo.salvar();
		assertTrue(semModo.data.erros.getErro());
	}

	/** Another PDV holds the counter row: the note is refused instead of taking a number not counted. */
	@Test
	void numeracaoIndisponivelRecusaNota() throws SQLException {
		novaNota(10L);
		// A second connection stands in for another PDV. Its open transaction holds an uncommitted
		// increment on store 5's counter row.
		Conexao outroPdv = Application.getInstance().getNovaConexaoMdb();
		try {
			outroPdv.beginTrans();
			BancoTeste.executa(outroPdv, "UPDATE NFCE_NUMERACAO_NOTA SET ULTIMO_NUM_NOTA = ULTIMO_NUM_NOTA + 1 WHERE LOJA = ?", 5);
			// A one-second lock wait makes the blocked numbering fail quickly rather than hang.
			// The finally block restores the default.
			BancoTeste.executa(con, "SET SESSION innodb_lock_wait_timeout = 1");
			NotaNFCE nota = novaNota(11L);
			assertTrue(nota.data.erros.getErro());
			assertFalse(nota.data.isEdicao());
			outroPdv.commitTrans();
		} finally {
			BancoTeste.executa(con, "SET SESSION innodb_lock_wait_timeout = DEFAULT");
			outroPdv.close();
		}
		// 2 is the first note's number plus the other PDV's committed increment. Number 2 was
		// therefore never given to a note, which the failed editar confirms.
		assertEquals(2L, ultimoNumero());
		NotaNFCE lida = new NotaNFCE(con, (short) 1);
		lida.editar(5, (short) 1, 2L);
		assertTrue(lida.data.erros.getErro());
	}

	/** A base or detail write that fails leaves no event row and no open transaction. */
	@Test
	void eventoQueFalhaNaoFicaGravado() throws SQLException {
		NFCE_Evento_Envio envio = new NFCE_Evento_Envio(con);
		envio.incluir();
		envio.setLoja(5);
		envio.setNumNota(8L);
		envio.setSerieNota((short) 1);
		// A status message of more than 300 characters makes the save fail. existe returning false
		// then shows that the base row was rolled back as well.
		envio.setMensagemStatusRetorno("Rejeicao: " + "x".repeat(300));
		envio.salvar();
		assertTrue(envio.erros.getErro());
		assertFalse(envio.existe(5, 8L, (short) 1, (short) 1));

		NFCE_Evento_Abort abort = new NFCE_Evento_Abort(con);
		abort.incluir();
		abort.setLoja(5);
		abort.setNumNota(8L);
		abort.setSerieNota((short) 1);
		abort.salvar();
		assertFalse(abort.erros.getErro(), abort.erros.getMensagem());
		// Removing the base event row makes the next save of the same abort fail. Autocommit being
		// back on afterwards shows the transaction was closed.
		BancoTeste.executa(con, "DELETE FROM NFCE_EVENTO WHERE NUMERO_NOTA = ?", 8);
		abort.salvar();
		assertTrue(abort.erros.getErro());
		assertTrue(con.getDatabase().getAutoCommit());
	}

	@Test
	void salvaERecarregaEventos() {
		// A whole-second instant, so the value survives storage at seconds precision and can be
		// compared with equals.
		Date recebimento = new Date(1438340400000L);
		NFCE_Evento_Envio envio = new NFCE_Evento_Envio(con);
		envio.incluir();
		envio.setLoja(5);
		envio.setNumNota(7L);
		envio.setSerieNota((short) 1);
		envio.setMensagemStatusRetorno("Rejeicao: 'duplicidade'");
		envio.setProtocoloRetorno(135150000012345L);
		envio.setDataRecebimento(recebimento);
		envio.salvar();
		assertFalse(envio.erros.getErro(), envio.erros.getMensagem());

		NFCE_Evento_Abort abort = new NFCE_Evento_Abort(con);
		abort.incluir();
		abort.setLoja(5);
		abort.setNumNota(7L);
		abort.setSerieNota((short) 1);
		abort.salvar();
		assertFalse(abort.erros.getErro(), abort.erros.getMensagem());
		// The abort gets sequence 2 because the send event already took 1 for the same note.
		assertEquals((short) 2, abort.getIdSequencia());

		NFCE_Evento_Envio lido = new NFCE_Evento_Envio(con);
		lido.editar(5, 7L, (short) 1, (short) 1);
		assertFalse(lido.erros.getErro(), lido.erros.getMensagem());
		assertEquals(7L, lido.getNumNota());
		assertEquals("Rejeicao: 'duplicidade'", lido.getMensagemStatusRetorno());
		assertEquals(135150000012345L, lido.getProtocoloRetorno());
		assertEquals(recebimento, lido.getDataRecebimento());

		NFCE_Evento_Abort abortLido = new NFCE_Evento_Abort(con);
		abortLido.editar(5, 7L, (short) 1, (short) 2);
		assertFalse(abortLido.erros.getErro(), abortLido.erros.getMensagem());
		// the sequence 1 is the send event, not an abort
		abortLido.editar(5, 7L, (short) 1, (short) 1);
		assertTrue(abortLido.erros.getErro());
	}
}
