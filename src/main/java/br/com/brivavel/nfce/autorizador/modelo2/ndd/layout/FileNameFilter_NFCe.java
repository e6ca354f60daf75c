package br.com.brivavel.nfce.autorizador.modelo2.ndd.layout;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filtro dos arquivos de retorno NDDigital de uma chave: "<chave>..._env.*" e "<chave>..._erro.*".
 * O arquivo de solicitacao "<chave>.txt" nao e aceito.
 */
public class FileNameFilter_NFCe implements FilenameFilter {

	private String chaveNFCe;

	public FileNameFilter_NFCe(String chaveNFCe) {
		this.chaveNFCe = chaveNFCe;
	}

	public boolean accept(File dir, String name) {
		if (!name.startsWith(chaveNFCe)) return false;
		// Tipo do documento: ultimo segmento "_" antes do primeiro ponto, como o Modelo2 le.
		String base = name.split("\\.")[0];
		String tipo = base.substring(base.lastIndexOf('_') + 1);
		return base.contains("_") && (tipo.equals("env") || tipo.equals("erro"));
	}
}
