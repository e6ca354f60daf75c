/*
 * Appends timestamped, level-tagged lines to log files under a base directory set through
 * setPathLogCatalinaHome. All state is static and shared by every caller: debugMode, isJOB, idJOB,
 * the base path and maxSize. These should be set before logging starts. Each write picks a file
 * name prefixed by the day of the month, or by the job id and date when isJOB is set. A file
 * larger than maxSize is rotated to a single ".ant" copy. limparLogs deletes the files that match
 * the current prefix.
 */
package br.com.brivavel.nfce.util;

import br.com.maxicode.util.Funcoes;

import java.io.File;
import java.io.IOException;

public class LogUtil 
{
	public static final byte LOG_INFO  = 0;
	public static final byte LOG_ERROR = 1;
	public static final byte LOG_DEBUG = 2;
	
	public static boolean debugMode = false;
	
	public static boolean isJOB = false;
	public static int idJOB = 0;
	
	private static final int KILOBYTES = 1024;
	private static int maxSize = 100 * KILOBYTES;
    
	private static String pathLogCatalinaHome = "";
	
	public static void gerarLog(byte tpLOG,String conteudo,String dir, String fileName) throws IOException 
	{
		// DEBUG lines are dropped silently unless debugMode is on. INFO and ERROR lines are always
		// written.
		if (tpLOG == LOG_DEBUG)
			if(! debugMode)
				return;
		
		dir = pathLogCatalinaHome + dir; 
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}

		// For example, with idJOB 7 on the fifth of March, "nfce.log" becomes
		// "Job0007_0305_nfce.log". Outside job mode it becomes "05_nfce.log", so the same day of
		// the next month appends to that same file.
		if(isJOB)
			fileName = "Job" + Funcoes.format(idJOB,"0000")
					+ "_" + Funcoes.format(Funcoes.now(), "MMdd")
					+ "_" + fileName;
		else
			fileName = Funcoes.format(Funcoes.now(), "dd") + "_" + fileName;
			
		file = new File(dir + File.separator + fileName);
		if (!file.exists()) {
			file.createNewFile();
		} else {
			// Rotation renames the full file to .ant, replacing an older .ant. After the rename the
			// delete finds nothing, and createNewFile starts an empty file.
			if (isMaxSize(file)) 
			{
				//Renomeia para ".ant"
				new File(file.getAbsolutePath() + ".ant").delete();
				File renFile = new File(file.getAbsolutePath());
				renFile.renameTo(new File(file.getAbsolutePath() + ".ant"));
				
				//Apaga o atual.
				file.delete();
				file.createNewFile();
			}
		}
		
		// The size check runs before this write, so a file can grow past maxSize by one line
		// before it is rotated.
		String lineLog = Funcoes.format(Funcoes.now(), "dd/MM/yyyy HH:mm:ss.SSS") + " - " + 
					     "[" + getDescTipoLOG(tpLOG) + "] " +     
					     conteudo + "\r\n";
		Util.gerarArquivo(lineLog, dir, fileName, false);
		
		file = null;
	}
	
	public static void limparLogs(String dir)
	{
		File file = new File(dir);
		if (!file.exists()) 
			return;
		
		if (!file.isDirectory()) 
			return;

		for(File logFile : file.listFiles())
		{
			if(isJOB)
			{
				// In job mode, every file of this job id is deleted, whatever its date.
				if(logFile.getName().startsWith("Job" + Funcoes.format(idJOB,"0000")))
					logFile.delete();
			}
			else
			{
				// Outside job mode, only files with today's day prefix are deleted, including
				// their ".ant" copies.
				if(logFile.getName().startsWith(Funcoes.format(Funcoes.now(), "dd") + "_"))
					logFile.delete();
			}
		}
	}
	
	private static String getDescTipoLOG(byte tipoLOg) 
	{
		switch (tipoLOg) 
        {
	        case LOG_INFO:			return "INFO";
	        case LOG_ERROR:			return "ERRO";
	        case LOG_DEBUG:			return "DEBUG";
		
	        // An unknown level gives an empty tag, so the line shows "[] ".
	        default:				return "";
	    }
	}
	
	/**
	 * Removes one trailing separator and then adds File.separator, so "/opt/logs/" and "/opt/logs"
	 * both end up as "/opt/logs/".
	 */
	public static void setPathLogCatalinaHome( String pathLogCatalinaHome )
	{
		//Verifica se o parâmetro termina com "/" ou "\", caso positivo, retira.
		if (pathLogCatalinaHome.endsWith(File.separator) || pathLogCatalinaHome.endsWith("/") || pathLogCatalinaHome.endsWith("\\"))
			pathLogCatalinaHome = pathLogCatalinaHome.substring(0, pathLogCatalinaHome.length()-1);
		
		LogUtil.pathLogCatalinaHome = pathLogCatalinaHome + File.separator;
	}

	public static String getPathLogCatalinaHome() {
		return pathLogCatalinaHome;
	}
	
	private static boolean isMaxSize(File file) 
	{
		// maxSize is in bytes. The default 100 * 1024 is 100 KB.
		if (file.length() > maxSize)
			return true;
		
		return false;
	}
	
	/**
	 * The value is in bytes and takes effect from the next gerarLog call.
	 */
	public static void setMaxSize(int maxSize) {
		LogUtil.maxSize = maxSize;
	}
	
}
