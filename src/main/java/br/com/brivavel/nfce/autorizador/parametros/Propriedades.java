/*
 * Loads a key/value properties file from the static path PATHPROPRIEDADES into a
 * java.util.Properties and records that file's absolute and canonical paths in static fields.
 * Errors are printed rather than thrown, so callers such as Parametros always get a Properties
 * object back, empty when the file could not be opened. Parametros sets the static path before it
 * builds an instance, so that order decides which file is read. The private helpers print, read,
 * add and remove entries and write the map back to the same path; only oldmain uses them.
 */
package br.com.brivavel.nfce.autorizador.parametros;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class Propriedades{

	/**
	 * Static and shared, so a change affects every later read and save; a relative path is
	 * resolved against the process working directory.
	 */
	public  static String PATHPROPRIEDADES      = "vmix.conf";

	/**
	 * Both are updated only after getCanonicalPath succeeds; if it throws, control goes to the
	 * IOException handler and the previous values remain.
	 */
	public  static String CaminhoAbsoluto = "";
	public  static String CaminhoCanonico = "";
	
	public Properties getPropriedades(){

		Properties configSistema = new Properties();

		FileInputStream arquivoConfig = null;

		try{	
			
			
			// Mostra o caminho absoluto e canonico do arquivo de configuracao
			File arquivo = new File(PATHPROPRIEDADES);
	
			System.out.println("Caminho canonico "  + arquivo.getCanonicalPath());
			System.out.println("Caminho absoluto "  + arquivo.getAbsolutePath());
			
			CaminhoAbsoluto = arquivo.getAbsolutePath();
			CaminhoCanonico = arquivo.getCanonicalPath();
			
			arquivo = null;
		
			//######################################################################################
			arquivoConfig = new FileInputStream(PATHPROPRIEDADES);
			
			// Properties.load reads the stream as ISO 8859-1 and parses key=value or key:value
			// lines; entries read before an I/O error stay in the returned object.
			configSistema.load(arquivoConfig);

		} catch (FileNotFoundException e){
			e.printStackTrace();
			
			// Mostra o caminho absoluto e canonico do arquivo de configuracao
			File arquivo = new File(PATHPROPRIEDADES);
	
			try {
				System.out.println("Caminho canonico "  + arquivo.getCanonicalPath());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			System.out.println("Caminho absoluto "  + arquivo.getAbsolutePath());
			arquivo = null;

		} catch (IOException e){
			e.printStackTrace();
		}finally{
			try{	
				// The stream is null when opening failed, so it is closed only if it was actually
				// opened.
				if(arquivoConfig != null) arquivoConfig.close();
			} catch (IOException e){
				e.printStackTrace();
			}	
		}

		return configSistema;
	}


	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void imprimir(Map propriedades){

		Set<String> valores = propriedades.keySet();

		for(String valor : valores){

			System.out.println(valor + "=" + propriedades.get(valor));
		}
	}


	private String getPropriedade(Properties propriedades, String propriedade){

		return propriedades.getProperty(propriedade);
	}


	private Properties incluirPropriedade(String chave, String valor, Properties propriedades){

		propriedades.put(chave, valor);
		return propriedades;
	}


	private Properties removerPropriedade(String chave, Properties propriedades){

		propriedades.remove(chave);
		return propriedades;
	}


	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void salvar(Map propriedades){

		FileWriter fw = null;

		try {

			// FileWriter replaces the whole file, so any key missing from the map, and any comment
			// in the old file, is gone after saving.
			fw = new FileWriter(PATHPROPRIEDADES);

			Set<String> valores = propriedades.keySet();

			for(String valor : valores){

				fw.write(valor + "=" + propriedades.get(valor) + "\r\n");
			}
		} catch (FileNotFoundException e){
			e.printStackTrace();
		} catch (IOException e){

			e.printStackTrace();
		} finally {

			try{
				
				if(fw != null) fw.close();
			} catch (IOException e){

				e.printStackTrace();
			}
		}
	}


	private String getValor(String pValor) {
		// Pega propriedade
		
		String retorno = "";
		
		// The file is read again on every call, so a lookup reflects its current contents.
		Properties objProperties = getPropriedades();
	
		retorno = getPropriedade(objProperties, pValor);
		
		objProperties = null;
		
		return retorno;
		
	}
	
	
	public static void main(String[] args) {
		Propriedades obj = new Propriedades();
		obj.getPropriedades();
	}

	/**
	 * Round trip: loads and prints the file, adds a data entry holding the current time, then
	 * rewrites the file with every entry.
	 */
	public static void oldmain(String[] args){
		Propriedades mp = new Propriedades();

		Properties uf = mp.getPropriedades();

		mp.imprimir(uf);

		System.out.println(mp.getPropriedade(uf, "autor"));

		mp.incluirPropriedade("data", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()), uf);

		mp.salvar(uf);

		System.out.println("abs: " + mp.getPropriedade(uf, "abs"));

	}

}
