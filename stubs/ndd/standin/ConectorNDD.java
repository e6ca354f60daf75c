/*
 * Stand-in for the NDDigital connector, the separate program that NDDigital supplies to take NFC-e
 * requests as text files and return the authorization as a file (written from the callers in
 * modelo2/Modelo2 and modelo2/NFCeEnvio; no SEFAZ is contacted).
 * It watches the input folder for "<chave>.txt", checks it (record 0000 first, the key in record
 * 2000, totals in record 4000) and writes "<chave>_env.txt" into the output folder with the line
 * Id;tpAmb;verAplic;chNFe;dhRecbto;nProt;digVal;cStat;xMotivo;tpEmis
 * (new protocol number, SHA-1 digest of the received file, cStat 100, tpEmis of record 2100), or
 * "<chave>_erro.txt" with the reason; then it removes the request.
 * Start: java -cp target/classes ndd.standin.ConectorNDD <input folder> <output folder>
 */
package ndd.standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

public class ConectorNDD implements Runnable, AutoCloseable {

	private static final AtomicLong SEQUENCIA = new AtomicLong(System.currentTimeMillis() % 10_000_000_000L);

	private final File entrada;
	private final File saida;
	private volatile boolean ativo = true;
	private Thread thread;

	public ConectorNDD(File entrada, File saida) {
		this.entrada = entrada;
		this.saida = saida;
	}

	public static void main(String[] args) {
		if (args.length != 2) {
			System.err.println("uso: ConectorNDD <pasta entrada> <pasta saida>");
			System.exit(2);
		}
		new ConectorNDD(new File(args[0]), new File(args[1])).run();
	}

	/** Starts watching in a daemon thread. */
	public ConectorNDD iniciar() {
		thread = new Thread(this, "ConectorNDD");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public void close() throws InterruptedException {
		ativo = false;
		if (thread != null) thread.join(5000);
	}

	public void run() {
		while (ativo) {
			File[] pedidos = entrada.listFiles((d, n) -> n.matches("\\d{44}\\.txt"));
			if (pedidos != null)
				for (File pedido : pedidos)
					// A file changed in the last 300 ms may still be being written; next round.
					if (System.currentTimeMillis() - pedido.lastModified() >= 300) {
						try {
							processar(pedido);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void processar(File pedido) throws IOException {
		String chave = pedido.getName().substring(0, 44);
		byte[] conteudo = Files.readAllBytes(pedido.toPath());
		String[] linhas = new String(conteudo, StandardCharsets.ISO_8859_1).split("\r\n");
		String[] ide = null;
		String erro = null;
		boolean temChave = false, temTotais = false;
		if (!linhas[0].startsWith("0000;")) erro = "Registro 0000 ausente na primeira linha";
		for (String linha : linhas) {
			String[] c = linha.split(";", -1);
			if (c[0].equals("2000")) temChave = c.length > 2 && c[2].equals("NFe" + chave);
			if (c[0].equals("2100") && c.length > 15) ide = c;
			if (c[0].equals("4000")) temTotais = c.length == 14 && linha.matches("4000(;-?\\d+\\.\\d{2}){13}");
		}
		if (erro == null && !temChave) erro = "Chave do registro 2000 difere do nome do arquivo";
		if (erro == null && ide == null) erro = "Registro 2100 ausente";
		if (erro == null && !temTotais) erro = "Registro 4000 (totais) ausente ou invalido";

		String resposta;
		if (erro != null) {
			resposta = chave + ";" + erro;
		} else {
			String protocolo = "1" + ide[1] + new SimpleDateFormat("yy").format(new Date())
					+ String.format("%010d", SEQUENCIA.incrementAndGet() % 10_000_000_000L);
			resposta = String.join(";", "NFe" + chave, ide[15], "ConectorNDD-1.0", chave,
					new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()), protocolo, digest(conteudo),
					"100", "Autorizado o uso da NF-e", ide[13]);
		}
		// Written under a name the reply filter does not take, then renamed into place.
		File temp = new File(saida, "tmp-" + chave + ".part");
		Files.write(temp.toPath(), (resposta + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
		Files.move(temp.toPath(), new File(saida, chave + (erro == null ? "_env.txt" : "_erro.txt")).toPath(),
				StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		Files.delete(pedido.toPath());
	}

	private static String digest(byte[] conteudo) {
		try {
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(conteudo));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
