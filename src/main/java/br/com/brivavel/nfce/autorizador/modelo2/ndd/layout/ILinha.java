package br.com.brivavel.nfce.autorizador.modelo2.ndd.layout;

import java.util.Locale;

/**
 * Um registro (linha) do TXT de integracao NDDigital: codigo do registro primeiro e os campos
 * separados por ";", na ordem em que sao informados.
 */
public interface ILinha {

	String toStringNDD();

	/** Monta a linha; campo nulo sai vazio, mantendo as posicoes. */
	static String montar(String registro, Object... campos) {
		StringBuilder linha = new StringBuilder(registro);
		for (Object campo : campos)
			linha.append(';').append(campo == null ? "" : campo);
		return linha.toString();
	}

	/** Valor com ponto decimal e o numero de casas informado, sem separador de milhar. */
	static String dec(double valor, int casas) {
		return String.format(Locale.ROOT, "%." + casas + "f", valor);
	}
}
