package br.com.brivavel.nfce.autorizador.modeloVmix;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filtro que aceita apenas os nomes terminados com o dia informado.
 * Se o dia estiver vazio, nenhum nome e aceito.
 */
public class FileNameDir implements FilenameFilter {

	/**
	 * An empty dia makes accept reject every name; a null dia throws NullPointerException in
	 * accept.
	 */
	private String dia = "";

	/**
	 * Construtor da Classe.
	 * 
	 * @param dia Sufixo (dia) que o nome deve ter para ser aceito
	 */
	public FileNameDir(String dia) {
		this.dia = dia;
	}

	public boolean accept(File dir, String name) {

		if (dia.equals("")) {
			return false;
		} else {

			if (name.endsWith(dia)) {
				return true;
			}

		}

		return false;
	}

}
