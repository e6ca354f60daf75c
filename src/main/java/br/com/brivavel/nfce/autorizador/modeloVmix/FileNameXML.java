package br.com.brivavel.nfce.autorizador.modeloVmix;

import br.com.brivavel.nfce.nota.NotaNFCE;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Classe que representa um filtro para detectar arquivos XML de acordo com seu
 * CNPJ, Serie e Numero da Nota, extraidos da chave contida no nome do arquivo.
 */
public class FileNameXML implements FilenameFilter {

	private byte tipoDoc = 0;
	private String prefixo = "";
	private String sufixo = "-nfe.xml";
	private String cnpj = "";
	private long serie = 0;
	private long numNota = 0;
	private String sufixoRet = "-nfe-ret.xml";

	/**
	 * Construtor da Classe.
	 * 
	 * @param tipoDoc Informar o tipo do Documento. (1 = NF-e, 2 = SAT)
	 * @param cnpj Filtro por CNPJ
	 * @param serie Filtro por Serie
	 * @param numNota Filtro por Num. Nota
	 */
	public FileNameXML(byte tipoDoc, String cnpj, long serie, long numNota) {

		this.tipoDoc   = tipoDoc;
		this.cnpj      = cnpj;
		this.serie     = serie;
		this.numNota = numNota;

		// For any other tipoDoc the prefix stays empty, so accept checks only suffix, key length
		// and CNPJ.
		switch (tipoDoc) {

		case NotaNFCE.TIPO_DOC_NFCE: 
			prefixo = "nfe";
			break;

		case NotaNFCE.TIPO_DOC_SAT: 
			prefixo = "cfe";
			break;

		}

	}

	public boolean accept(File dir, String name) {

		// Names are lowercased first, so "NFe...-NFE.XML" matches the lowercase prefix and
		// suffixes.
		String nomeFile = name.toLowerCase();

		if (!nomeFile.startsWith(prefixo)) {
			return false;
		}

		if (!nomeFile.endsWith(sufixo) && !nomeFile.endsWith(sufixoRet)) {
			return false;
		}

		// replace strips every occurrence, not just the ends; "nfe" + 44 digits + "-nfe.xml"
		// leaves the 44-digit key.
		String chave = nomeFile.replace(sufixo, "").replace(sufixoRet, "").replace(prefixo, "");

		if (chave.length() != 44) {
			return false;
		}

		// CNPJ sits at key positions 6 to 19 and is compared as text, so cnpj needs all 14 digits,
		// leading zeros included.
		if (!chave.substring(6, 20).equals(cnpj)) return false;

		switch (tipoDoc) {

		case NotaNFCE.TIPO_DOC_NFCE: // NF-e
			// parseLong throws NumberFormatException if these ranges hold non-digits. NF-e reads
			// series at 22-24 and number at 25-33.
			if (Long.parseLong(chave.substring(22, 25)) != serie)    return false;
			if (Long.parseLong(chave.substring(25, 34)) != numNota) return false;
			break;

		case NotaNFCE.TIPO_DOC_SAT: // SAT

			// SAT reads series at 22-30 and number at 31-36.
			if (Long.parseLong(chave.substring(22, 31)) != serie)      return false;
			if (Long.parseLong(chave.substring(31, 37)) != numNota) return false;
			break;
		}

		return true;
	}

	public static void main(String[] args) {

		File file = new File("Z:\\Z\\201406\\18\\lj000007\\sent");

		File[] arquivos = file.listFiles(new FileNameXML(NotaNFCE.TIPO_DOC_NFCE, "03995515001309", 105L, 41L));

		for(File arq: arquivos) {
			System.out.println(arq.getName()); 

		}
	}

}
