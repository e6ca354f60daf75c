package br.com.brivavel.generico.conexao;

import br.com.maxicode.core.Conexao;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Configuracao da aplicacao e conexoes com o banco. ArquivoConf names a properties file
 * (SECTION.KEY=value) that initialize() reads: the parameters (GERAL.TIPOAMBIENTE, ...) and the
 * three connections CONEXAO.PRINCIPAL, CONEXAO.LOG and CONEXAO.MDB, each with .URL (any JDBC URL),
 * .USUARIO and .SENHA. A connection that cannot be opened is printed and left null.
 */
public class Application {

	public static String ArquivoConf;

	private static Application instance;

	private final Properties parametros = new Properties();
	private Conexao conexaoPrincipal;
	private Conexao conexaoLog;

	private Application() {
	}

	/**
	 * Reads ArquivoConf and opens the principal and log connections, replacing (and closing) those
	 * of an earlier call; a missing file is printed and leaves no parameters.
	 */
	public static synchronized void initialize() {
		Application app = new Application();
		try (InputStream in = new FileInputStream(String.valueOf(ArquivoConf))) {
			app.parametros.load(in);
		} catch (IOException e) {
			System.out.println("Application: " + ArquivoConf + ": " + e.getMessage());
		}
		app.conexaoPrincipal = app.abrir("CONEXAO.PRINCIPAL");
		app.conexaoLog = app.abrir("CONEXAO.LOG");
		if (instance != null) {
			instance.fechar();
		}
		instance = app;
	}

	public static Application getInstance() {
		if (instance == null) {
			initialize();
		}
		return instance;
	}

	/** The value of key in ArquivoConf, trimmed; null when absent. */
	public String getParametro(String chave) {
		String valor = parametros.getProperty(chave);
		return valor == null ? null : valor.trim();
	}

	public Conexao getConexaoPrincipal() {
		return conexaoPrincipal;
	}

	public Conexao getConexaoLog() {
		return conexaoLog;
	}

	/** A new connection to the CONEXAO.MDB database on each call. */
	public Conexao getNovaConexaoMdb() {
		return abrir("CONEXAO.MDB");
	}

	private Conexao abrir(String secao) {
		String url = getParametro(secao + ".URL");
		if (url == null) {
			return null;
		}
		try {
			return new Conexao(url, getParametro(secao + ".USUARIO"), getParametro(secao + ".SENHA"));
		} catch (SQLException e) {
			System.out.println("Application: " + secao + ": " + e.getMessage());
			return null;
		}
	}

	private void fechar() {
		if (conexaoPrincipal != null) {
			conexaoPrincipal.close();
		}
		if (conexaoLog != null) {
			conexaoLog.close();
		}
	}
}
