/*
 * Tests model 2 and model 991. Model 2 hands the sale to an outside authorizer as text files in
 * the in and out folders of the store's state row; model 991 writes its file to the robo folder
 * and returns without a reply. prepara empties the tables, writes a copy of teste.conf under the
 * temporary folder and reinitializes Application with it, so folders and timeout come from these
 * settings. restaura puts the shared settings back after the class. Checks read the note's
 * situation and send event from the database, plus the files left behind.
 */
package br.com.brivavel.nfce.autorizador.modelo2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.brivavel.BancoTeste;
import br.com.brivavel.cupom.Cupom;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.nfce.NFCe_Acoes;
import br.com.brivavel.nfce.autorizador.FactoryAutorizador;
import br.com.brivavel.nfce.autorizador.IAutorizador;
import br.com.brivavel.nfce.autorizador.RetornoAutorizador;
import br.com.brivavel.nfce.loja.LojaUtil;
import br.com.maxicode.core.Conexao;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.CompletableFuture;
import ndd.standin.ConectorNDD;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/** Authorization through NDDigital files (model 2) and the fake robot (model 991). */
class AutorizadorNDDTest {

	@TempDir
	Path dir;

	/** A PDV sale of store 1: header, optional extra records, items "CST:aliquota:valor", paid in cash. */
	static String venda(String extra, String... itens) {
		// The header's item count follows itens.length, and extra records go between the header
		// and the P records.
		StringBuilder m = new StringBuilder("C|1|1|17/12/2026 10:00:00|0|0|0|0|0|0|0|1|0.50|7|0|0|1|0|4|A|0|"
				+ itens.length + "|1.0|0|*@@*<br/>" + extra);
		double total = 0;
		for (int n = 1; n <= itens.length; n++) {
			// "00:17:6.98" gives CST 00, rate 17 and both unit and total price 6.98; product n
			// gets code 100 + n.
			String[] i = itens[n - 1].split(":");
			total += Double.parseDouble(i[2]);
			m.append("P|" + n + "|" + (100 + n) + "|7891000100103|1|" + i[2] + "|" + i[2] + "|0|0|0|1|||0|PRODUTO " + n
					+ "|04029900|0|UN|UN|1|0|0|0|" + i[0] + "|" + i[1] + "|0|0|0|0|0|0|0|0|T|T|0|0|0|0|0|PROD|A|5102|*@@*<br/>");
		}
		// One cash payment of the summed item values, so the sale in emite pays 6.98 + 3.49 =
		// 10.47.
		return m.append("F|1|" + total + "|||||||0|||||||||||||||||1|DINHEIRO|0|*@@*<br/>X|EndOfFile").toString();
	}

	/**
	 * Test settings (teste.conf) with the saved-file folders under dir and the given KEY=value
	 * lines; the store, its NDD folders dir/in and dir/out and the cash payment in the database.
	 */
	static Conexao prepara(Path dir, String... ajustes) throws Exception {
		// Empties the tables the tests fill or produce; LOJAS row 1 is replaced by insereLoja.
		BancoTeste.limpa("NFCE_NOTA", "NFCE_NUMERACAO_NOTA", "NFCE_EVENTO", "NFCE_EVENTO_ENVIO",
				"SEFAZ_NFCE_URLS_ESTADOS", "FINALIZADORAS");
		BancoTeste.insereLoja(1, "SP");
		StringBuilder conf = new StringBuilder(Files.readString(Paths.get(BancoTeste.ARQUIVO_CONF)));
		conf.append("\nGERAL.PATHGUARDAARQUIVOSGERADOS=").append(pasta(dir, "gerados"))
				.append("\nGERAL.PATHGUARDAARQUIVOSRECEBIDOS=").append(pasta(dir, "recebidos"))
				.append("\nGERAL.PATHARQUIVOTEXTONDD=").append(pasta(dir, "robo"));
		// ajustes go in as extra KEY=value lines after the folder settings.
		for (String ajuste : ajustes)
			conf.append('\n').append(ajuste);
		Path arquivo = Files.writeString(dir.resolve("teste.conf"), conf.toString());
		Application.ArquivoConf = arquivo.toString();
		// Application keeps one global configuration, which is why restaura reinitializes it after
		// the class.
		Application.initialize();
		Conexao con = Application.getInstance().getConexaoPrincipal();
		// The SP row for environment 2 gives model 2 its request folder in and reply folder out.
		BancoTeste.executa(con, "INSERT INTO SEFAZ_NFCE_URLS_ESTADOS (UF, NFCE_TIPOAMBIENTE, NFCE_DIRINPUTNDD, NFCE_DIROUTPUTNDD)"
				+ " VALUES (?, ?, ?, ?)", "SP", 2, pasta(dir, "in"), pasta(dir, "out"));
		// Finalizer 1 of the F record maps to NFC-e payment code 1.
		BancoTeste.executa(con, "INSERT INTO FINALIZADORAS (CODIGO, DESCRICAO, COD_PAGTO_NFCE) VALUES (?, ?, ?)", 1, "DINHEIRO", 1);
		return con;
	}

	private static String pasta(Path dir, String nome) throws Exception {
		// Creates the folder if needed and returns its path with '/' separators.
		return Files.createDirectories(dir.resolve(nome)).toString().replace('\\', '/');
	}

	@AfterAll
	static void restaura() {
		// ArquivoConf now names the copy under dir, so inicializa calls initialize again with
		// teste.conf; tables are not recreated because criado is already true.
		BancoTeste.inicializa();
	}

	/** With comLoja, through processar(acao, loja), the call a PDV makes with the store it loaded. */
	private static RetornoAutorizador emite(Conexao con, int modelo, boolean comLoja) {
		Cupom cupom = new Cupom();
		// Every emission has the same two items: 6.98 at CST 00 rate 17 and 3.49 at CST 60.
		cupom.setString(venda("", "00:17:6.98", "60:0:3.49"));
		IAutorizador autorizador = FactoryAutorizador.getAutorizador(con, (short) modelo);
		autorizador.setCupom(cupom);
		if (comLoja)
			return autorizador.processar(NFCe_Acoes.NFCE_ENVIO, LojaUtil.carregaDadosLoja(con, 1));
		return autorizador.processar(NFCe_Acoes.NFCE_ENVIO);
	}

	/** DESC_SITUACAO of the note, STATUS_RETORNO and PROTOCOLO_RETORNO of its send event. */
	private static String situacao(Conexao con, long numNota) throws Exception {
		try (PreparedStatement ps = con.getDatabase().prepareStatement("SELECT n.DESC_SITUACAO, e.STATUS_RETORNO,"
				+ " e.PROTOCOLO_RETORNO FROM NFCE_NOTA n JOIN NFCE_EVENTO_ENVIO e ON e.LOJA = n.LOJA"
				+ " AND e.NUMERO_NOTA = n.NUMERO_NOTA AND e.SERIE_NOTA = n.SERIE_NOTA WHERE n.LOJA = ? AND n.NUMERO_NOTA = ?")) {
			ps.setInt(1, 1);
			ps.setLong(2, numNota);
			try (ResultSet rs = ps.executeQuery()) {
				// getShort and getLong give 0 for a NULL status or protocol.
				return rs.next() ? rs.getString(1) + "|" + rs.getShort(2) + "|" + rs.getLong(3) : "sem nota";
			}
		}
	}

	@Test
	void autorizaPelaNDD() throws Exception {
		Conexao con = prepara(dir);
		RetornoAutorizador r;
		// While open, the connector answers requests that appear in in by writing to out; closing
		// it before the asserts stops it.
		try (ConectorNDD conector = new ConectorNDD(dir.resolve("in").toFile(), dir.resolve("out").toFile()).iniciar()) {
			r = emite(con, 2, false);
		}
		assertFalse(r.erros.getErro(), r.erros.getMensagem());
		String chave = r.getChaveAcessoNota();
		assertEquals(1, r.getNumNota());
		assertEquals(0, r.getSerieNota());
		// 35 for SP, four digits of year and month, the CNPJ, model 65, series 000, number
		// 000000001, emission type 1, then nine digits.
		assertTrue(chave.matches("35\\d{4}11222333000181650000000000011\\d{9}"), chave);
		assertTrue(r.getProtocoloAutorizacaoNota() > 0);
		assertEquals(1, r.getTipoEmissao());
		assertEquals(10.47, r.getValorTotalNota(), 0.001);
		assertEquals(1.18, r.getValorTotalICMS(), 0.001);
		assertEquals("AUTORIZADA SEFAZ|100|" + r.getProtocoloAutorizacaoNota(), situacao(con, 1));
		assertTrue(new File(dir.toFile(), "gerados/" + chave + ".txt").isFile());
		assertTrue(new File(dir.toFile(), "recebidos/" + chave + "_env.txt").isFile());
		// Both exchange folders end up empty, with copies kept under gerados and recebidos.
		assertEquals(0, dir.resolve("in").toFile().list().length + dir.resolve("out").toFile().list().length);
	}

	/** Replies written by hand for the request that appears in dir/in; CHAVE stands for its key. */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
			"_erro.txt | CHAVE;Registro 4000 ausente | formatado | EMITIDA | 0",
			"_env.txt  | NFe;2;V1;CHAVE;2026-12-17T10:00:05;135260000000001;ZGln;204;Duplicidade;1 | AUTORIZADO USO"
					+ " | N\u00ef\u00bf\u00bdO AUTORIZADA SEFAZ | 204",
			"_env.txt  | NFe;2;V1;CHAVE;2026-12-17T10:00:05;PROT;ZGln;100;Autorizado;1 | Protocolo | EMITIDA | 0",
			"          | | SEM RESPOSTA | EMITIDA | 0"})
	void respostasDaNDD(String sufixo, String linha, String erro, String situacao, short status) throws Exception {
		// polled each second: a reply after the first look needs 2000; no reply times out at the first 1000
		Conexao con = prepara(dir, "GERAL.TIMEOUTRETORNOTXTNDD=" + (sufixo == null ? 1000 : 2000));
		File in = dir.resolve("in").toFile();
		// Answers in place of the outside side: up to 100 looks 100 ms apart, then the first 44
		// characters of the request name become the key in the reply name and line. A blank CSV
		// sufixo arrives as null, so the no-reply row writes nothing.
		CompletableFuture<Void> resposta = CompletableFuture.runAsync(() -> {
			for (int n = 0; sufixo != null && n < 100; n++) {
				String[] pedidos = in.list();
				try {
					if (pedidos.length > 0) {
						String chave = pedidos[0].substring(0, 44);
						Files.writeString(dir.resolve("out/" + chave + sufixo), linha.replace("CHAVE", chave) + "\r\n");
						return;
					}
					Thread.sleep(100);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		// emite blocks until a reply or the timeout; resposta.get rethrows any failure of the
		// writer.
		RetornoAutorizador r = emite(con, 2, false);
		resposta.get();
		// Rows cover an _erro.txt reply, a 204 reply, a reply whose protocol field is "PROT"
		// rather than digits, and no reply at all.
		assertTrue(r.erros.getMensagem().contains(erro), r.erros.getMensagem());
		String[] nota = situacao(con, 1).split("\\|");
		assertEquals(situacao, nota[0]);
		assertEquals(status, Short.parseShort(nota[1]));
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void roboFalso(boolean comLoja) throws Exception {
		Conexao con = prepara(dir);
		RetornoAutorizador r = emite(con, 991, comLoja);
		assertFalse(r.erros.getErro(), r.erros.getMensagem());
		assertEquals(321130000000001L, r.getProtocoloAutorizacaoNota());
		// Model 991 leaves the situation text empty and the status 0 but stores the protocol.
		assertEquals("|0|321130000000001", situacao(con, r.getNumNota()));
		String txt = Files.readString(dir.resolve("robo/" + r.getChaveAcessoNota() + ".txt"));
		assertTrue(txt.startsWith("0000;3.00;ENVIO\r\n1000;1\r\n2000;3.00;NFe" + r.getChaveAcessoNota() + "\r\n"), txt);
	}
}
