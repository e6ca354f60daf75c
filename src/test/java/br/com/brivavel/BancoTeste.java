package br.com.brivavel;

import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.nfce.loja.LojaData;
import br.com.brivavel.nfce.loja.LojaUtil;
import br.com.maxicode.core.Conexao;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test database helper (MariaDB at 127.0.0.1, settings in src/test/resources/teste.conf).
 *
 * <pre>
 *   Conexao con = BancoTeste.inicializa();    // Application initialized, tables recreated once per JVM;
 *                                             // returns Application.getInstance().getConexaoPrincipal()
 *   BancoTeste.limpa("NFCE_NOTA", "LOJAS");   // DELETE FROM each table named
 *   BancoTeste.executa(con, "UPDATE LOJAS SET UF = ? WHERE CODIGO = ?", "AM", 2); // values as parameters
 *   LojaData loja = BancoTeste.insereLoja(1, "SP"); // (re)inserts LOJAS row 1 and returns it as
 *                                             // LojaUtil.carregaDadosLoja reads it: CGC 11222333000181,
 *                                             // IE "123.456.789.110", CNAE "4711302", CODMUNIC 3550308,
 *                                             // CEP "01001-000", DDD "11", TELEFONE "33334444", CRT "3",
 *                                             // TIMEZONE "-03:00", ATIVO 1, USA_NFCE 1, PATHLOJA "C:\lojas\<codigo>"
 * </pre>
 * All three connections (principal, log, mdb) point at the same database.
 */
public final class BancoTeste {

	public static final String ARQUIVO_CONF = "src/test/resources/teste.conf";

	private static boolean criado;

	private BancoTeste() {
	}

	public static synchronized Conexao inicializa() {
		if (!criado || Application.getInstance().getConexaoPrincipal() == null
				|| !ARQUIVO_CONF.equals(Application.ArquivoConf)) {
			Application.ArquivoConf = ARQUIVO_CONF;
			Application.initialize();
		}
		Conexao con = Application.getInstance().getConexaoPrincipal();
		if (con == null) {
			throw new IllegalStateException("sem conexao com o banco de teste (" + ARQUIVO_CONF + ")");
		}
		if (!criado) {
			try (Statement st = con.getDatabase().createStatement()) {
				String schema = new String(Files.readAllBytes(Paths.get("src/main/resources/schema.sql")), StandardCharsets.UTF_8);
				Matcher m = Pattern.compile("CREATE TABLE (\\w+)").matcher(schema);
				while (m.find()) {
					st.execute("DROP TABLE IF EXISTS " + m.group(1));
				}
				for (String sql : schema.replaceAll("(?m)^--.*$", "").split(";\\s*\n")) {
					if (!sql.isBlank()) {
						st.execute(sql);
					}
				}
			} catch (Exception e) {
				throw new IllegalStateException("schema.sql: " + e.getMessage(), e);
			}
			criado = true;
		}
		return con;
	}

	public static void limpa(String... tabelas) {
		Conexao con = inicializa();
		for (String tabela : tabelas) {
			con.executeSQL("DELETE FROM " + tabela);
		}
	}

	/** Runs sql on con with the values as its parameters, in order; returns the update count. */
	public static int executa(Conexao con, String sql, Object... valores) {
		try (PreparedStatement ps = con.getDatabase().prepareStatement(sql)) {
			for (int i = 0; i < valores.length; i++)
				ps.setObject(i + 1, valores[i]);
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(sql, e);
		}
	}

	/** Replaces the LOJAS row codigo with a complete store in the given UF (see the class comment), read back by LojaUtil. */
	public static LojaData insereLoja(int codigo, String uf) {
		Conexao con = inicializa();
		executa(con, "DELETE FROM LOJAS WHERE CODIGO = ?", codigo);
		executa(con, "INSERT INTO LOJAS (CODIGO, CGC, INSCESTADUAL, INSCMUNICIPAL, CNAE, RAZAOSOCIAL, DESCRICAO, ENDERECO,"
				+ " NUM_ENDERECO, COMPLEMENTO, BAIRRO, CIDADE, CODMUNIC, UF, CEP, DDD, TELEFONE, CRT, TIMEZONE, PATHLOJA, ATIVO,"
				+ " USA_NFCE, IPAUTORIZ, PORTAAUTORIZ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				codigo, 11222333000181L, "123.456.789.110", "1234567", "4711302", "Loja Teste Ltda", "Loja Teste", "Rua Teste",
				"100", "Sala 1", "Centro", "Sao Paulo", 3550308, uf, "01001-000", "11", "33334444", "3", "-03:00",
				"C:\\lojas\\" + codigo, 1, 1, "127.0.0.1", 8080);
		return LojaUtil.carregaDadosLoja(con, codigo);
	}
}
