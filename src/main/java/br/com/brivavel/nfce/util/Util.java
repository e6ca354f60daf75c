package br.com.brivavel.nfce.util;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;

/**
 * Static helpers: files, digests for the QR code, text cleaning and masks.
 * Files are written and read as UTF-8.
 */
public class Util {

	/** Keeps only the digits; null gives "". */
	public static String soNumeros(String texto) {
		return texto == null ? "" : texto.replaceAll("[^0-9]", "");
	}

	public static String removeAcentos(String texto) {
		return Funcoes.removerAcento(texto);
	}

	/** Drops every character that is not a letter, digit, blank or plain punctuation. */
	public static String removeSpecialChars(String texto) {
		if (texto == null)
			return null;
		return texto.replaceAll("[^A-Za-z0-9 .,;:/()%+*#@_$=-]", "");
	}

	/** Rounds by ABNT NBR 5891: a 5 followed only by zeros rounds to the even digit. */
	public static double doubleABNT(double valor, int casas) {
		return BigDecimal.valueOf(valor).setScale(casas, RoundingMode.HALF_EVEN).doubleValue();
	}

	/** Pads texto on the left with preenchimento up to n characters (right-justifies). */
	public static String fill(String texto, String preenchimento, int n) {
		return Funcoes.fill(texto, preenchimento, n);
	}

	/** 99.999.999/9999-99; shorter numbers are padded with zeros. */
	public static String formatCnpj(String cnpj) {
		String d = fill(soNumeros(cnpj), "0", 14);
		if (d.length() != 14)
			return cnpj;
		return d.substring(0, 2) + "." + d.substring(2, 5) + "." + d.substring(5, 8) + "/" + d.substring(8, 12) + "-" + d.substring(12);
	}

	/** 999.999.999-99; shorter numbers are padded with zeros. */
	public static String formatCpf(String cpf) {
		String d = fill(soNumeros(cpf), "0", 11);
		if (d.length() != 11)
			return cpf;
		return d.substring(0, 3) + "." + d.substring(3, 6) + "." + d.substring(6, 9) + "-" + d.substring(9);
	}

	private static Path caminho(String diretorio, String nomeArquivo) throws IOException {
		Path dir = Paths.get(diretorio == null ? "" : diretorio);
		if (!dir.toString().isEmpty())
			Files.createDirectories(dir);
		return dir.resolve(nomeArquivo);
	}

	/** Writes the text; sobrescrever true replaces the file, false appends to it. */
	public static void gerarArquivo(String conteudo, String diretorio, String nomeArquivo, boolean sobrescrever) throws IOException {
		gerarArquivo(conteudo.getBytes(StandardCharsets.UTF_8), diretorio, nomeArquivo, sobrescrever);
	}

	public static void gerarArquivo(byte[] conteudo, String diretorio, String nomeArquivo, boolean sobrescrever) throws IOException {
		Files.write(caminho(diretorio, nomeArquivo), conteudo, StandardOpenOption.CREATE, StandardOpenOption.WRITE,
				sobrescrever ? StandardOpenOption.TRUNCATE_EXISTING : StandardOpenOption.APPEND);
	}

	public static String lerFile(String arquivo) throws IOException {
		return new String(Files.readAllBytes(Paths.get(arquivo)), StandardCharsets.UTF_8);
	}

	/** Reads an XML file as text, without a byte order mark. */
	public static String lerXML(String arquivo) throws IOException {
		String xml = lerFile(arquivo);
		return xml.startsWith("\uFEFF") ? xml.substring(1) : xml;
	}

	public static byte[] getFileBytes(File arquivo) throws IOException {
		return Files.readAllBytes(arquivo.toPath());
	}

	/** Lower-case hex of the bytes. */
	public static String toHexadecimal(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	/** Lower-case hex digest (e.g. "SHA-1") of the UTF-8 bytes of the text. */
	public static String getStringMessageDigest(String texto, String algoritmo) {
		try {
			return toHexadecimal(MessageDigest.getInstance(algoritmo).digest(texto.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Closes the cursor; null is ignored. */
	public static void fechaRecordSet(IRecordSet rst) {
		if (rst != null)
			rst.close();
	}
}
