package br.com.brivavel.nfce.autorizador.modeloVmix;

import br.com.maxicode.util.Funcoes;
import br.com.brivavel.nfce.loja.PathLojas;
import br.com.brivavel.nfce.nota.NotaNFCE;
import br.com.brivavel.nfce.util.LogUtil;
import br.com.brivavel.nfce.util.Util;
import br.com.brivavel.nfce.util.XMLGZIPBase64Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

/**
 * 
 * Classe responsável por gravar, ler e dar get path dos arquivos do NFCe
 * 
 * @see Estrutura gravaçao dos arquivos SEM JOB 
 * <br /> | - dirSent : enviados pelo PDV (pode conter varios paths separados por ";")
 * <br /> |--| - quando configurado para usar pasta separada por dia.
 * <br /> |--|--| - Dia/Mês - a pasta por dia e colocada dessa forma: MMdd 
 * <br /> |--|--|--| - após isso cria-se uma pasta para o Número do PDV (quando gravaNumPDV) colocando a mascara 000 para ser sempre 003, 012, 125, ...
 * <br /> | - dirResp : respostas do serviço
 * <br />  
 * <br />  @see Estrutura gravaçao dos arquivos COM JOB 
 * <br /> | - dirArqJob 
 * <br /> |--| - DIR Mês no formato yyyyMM
 * <br /> |--|--| - Dia no formato dd
 * <br /> |--|--|--| - Loja no formato "lj" + 6 zeros
 * <br /> |--|--|--|--| - de acordo com o tipo escolhido na funçao gravarArquivo: sent, resp ou received
 * <br /> Com tpEstrutura 2: dirArqJob / lj000000 / yyyyMM / dd / PDV no formato dos 3 zeros / sent, resp ou received
 *  
 *
 */
public class NFCeFilesManager{

	/**
	 * Constante para identificar quando o arquivo for SENT
	 */
	public static final byte FILE_TIPO_SENT 		= 1;
	
	/**
	 * Constante para identificar quando o arquivo for RESP
	 */
	public static final byte FILE_TIPO_RESP 		= 2;
	
	
	/**
	 * Constante para identificar quando o arquivo for RECEIVED
	 */
	public static final byte FILE_TIPO_RECEIVED		= 3;
	
	public static final String CODE_PAGE			= "UTF-8";
	public static final String PATH_SEPARATOR		= "/";
		
	private static final String DIR_RECEIVED		= "received";
	private static final String DIR_SENT			= "sent";
	private static final String DIR_RESP			= "resp";	
	public static final String DIR_CONTINGENCIA		= "contingencia";	
	public static final String MASK_DATA_MOVTO_CONTINGENCIA	= "yyyyMMdd";	
	
	private static String dirArqJob					= "";
	private static String dirSent					= "";
	private static String dirResp					= "";
	
	private static PathLojas pathLojas				= null;
	
	private static boolean isJOB					= false;
	private static boolean isSAT					= false;
	private static boolean usaDirDia				= true;
	private static boolean gravaFlagDB				= false;		
	private static byte tpEstrutura					= 1;
	
	// Flags que indicam os status do arquivos dentro da pastas flag para banco de dados
	// possiveis flags
	public static final byte FLAG_RECEIVED			= 0;
	public static final byte FLAG_SENT				= 1;	
	public static final byte FLAG_OK				= 2;
	
	// Tipos de Documentos
	public static final byte MOD_DOC_NFCE 			= 0;
	public static final byte MOD_DOC_SAT 			= 1;	
	
	private static boolean gravaNumPDV				= true; // flag para controlar se grava dentro da pasta o numero do PDV
	
	
	/**
	 * 
	 * Método que grava um arquivo num determinado path, o path dependerá do tipo de arquivo e do tipo de área, ou seja, se for SENT
	 * o path será da área SENT, etc..
	 * 
	 * @param tipo - {@link NFCeFilesManager#FILE_TIPO_RECEIVED} | {@link NFCeFilesManager#FILE_TIPO_SENT} | {@link NFCeFilesManager#FILE_TIPO_RESP}
	 * @param dataMovimento - data de movimento
	 * @param fileName - nome do arquivo
	 * @param fileContent - conteúdo do arquivo 
	 * @throws IOException
	 */
	public static void gravarArquivo(byte tipo, Date dataMovimento, String fileName, String fileContent)throws IOException{
		// The defaults are idLoja -1, tpEmissao -1 (no contingency copy unless isSAT), statusFlag
		// 3 and modeloDoc -1.
		gravarArquivo(tipo, dataMovimento, fileName, fileContent, false, (short) -1, (byte) 3, (byte) -1);
	}
	
	/**
	 * 
	 * Método que grava um arquivo num determinado path, o path dependerá do tipo de arquivo e do tipo de área, ou seja, se for SENT
	 * o path será da área SENT, etc..
	 * 
	 * @param tipo - {@link NFCeFilesManager#FILE_TIPO_RECEIVED} | {@link NFCeFilesManager#FILE_TIPO_SENT} | {@link NFCeFilesManager#FILE_TIPO_RESP}
	 * @param dataMovimento - data de movimento
	 * @param fileName - nome do arquivo
	 * @param fileContent - conteúdo do arquivo 
	 * @param gravaflag - não utilizado, a gravação do flag depende de gravaFlagDB
	 * @throws IOException
	 */
	public static void gravarArquivo(byte tipo, Date dataMovimento, String fileName, String fileContent,boolean gravaflag, short numPdv, byte statusFlag, byte modeloDoc)throws IOException{
		gravarArquivo(tipo, dataMovimento, fileName, fileContent, -1, gravaflag, numPdv, statusFlag, modeloDoc);
	}	
	
	/**
	 * 
	 * Método que grava um arquivo num determinado path, o path dependerá do tipo de arquivo e do tipo de área, ou seja, se for SENT
	 * o path será da área SENT, etc..
	 * 
	 * @param tipo - {@link NFCeFilesManager#FILE_TIPO_RECEIVED} | {@link NFCeFilesManager#FILE_TIPO_SENT} | {@link NFCeFilesManager#FILE_TIPO_RESP}
	 * @param dataMovimento - data de movimento
	 * @param fileName - nome do arquivo
	 * @param fileContent - conteúdo do arquivo 
	 * @param idLoja - id da Loja
	 * @param numPdv - numero PDV		 		
	 * 
	 * @throws IOException
	 */
	public static void gravarArquivo(byte tipo, Date dataMovimento, String fileName, String fileContent, int idLoja, short numPdv) throws IOException{
		gravarArquivo(tipo, dataMovimento, fileName, fileContent, idLoja, (byte) -1, false, numPdv, (byte) 3, (byte) -1);
	}
	
	/**
	 * 
	 * Método que grava um arquivo num determinado path, o path dependerá do tipo de arquivo e do tipo de área, ou seja, se for SENT
	 * o path será da área SENT, etc..
	 * 
	 * @param tipo - {@link NFCeFilesManager#FILE_TIPO_RECEIVED} | {@link NFCeFilesManager#FILE_TIPO_SENT} | {@link NFCeFilesManager#FILE_TIPO_RESP}
	 * @param dataMovimento - data de movimento
	 * @param fileName - nome do arquivo
	 * @param fileContent - conteúdo do arquivo 
	 * @param idLoja - id da Loja
	 * @param numPdv - numero PDV
	 * @param gravaflag - não utilizado, a gravação do flag depende de gravaFlagDB		 		
	 * 
	 * @throws IOException
	 */
	public static void gravarArquivo(byte tipo, Date dataMovimento, String fileName, String fileContent, int idLoja,boolean gravaflag, short numPdv, byte statusFlag, byte modeloDoc) throws IOException{
		gravarArquivo(tipo, dataMovimento, fileName, fileContent, idLoja, (byte) -1, gravaflag, numPdv, statusFlag, modeloDoc);
	}
	
	
	/**
	 * 
	 * Método que grava um arquivo num determinado path, o path dependerá do tipo de arquivo e do tipo de área, ou seja, se for SENT
	 * o path será da área SENT, etc..
	 * 
	 * @param tipo - {@link NFCeFilesManager#FILE_TIPO_RECEIVED} | {@link NFCeFilesManager#FILE_TIPO_SENT} | {@link NFCeFilesManager#FILE_TIPO_RESP}
	 * @param dataMovimento - data de movimento
	 * @param fileName - nome do arquivo
	 * @param fileContent - conteúdo do arquivo 
	 * @param idLoja - id da Loja
	 * @param tpEmissao - tipo emissao da nota para saber se precisa gravar contingencia		
	 * 
	 * @throws IOException
	 */
	public static void gravarArquivo(byte tipo, Date dataMovimento, String fileName, String fileContent, int idLoja, byte tpEmissao, short numPdv) throws IOException{
		gravarArquivo(tipo, dataMovimento, fileName, fileContent, idLoja, tpEmissao, false, numPdv, (byte) 3, (byte) -1);
	}
	
	/**
	 * 
	 * Método que grava um arquivo num determinado path, o path dependerá do tipo de arquivo e do tipo de área, ou seja, se for SENT
	 * o path será da área SENT, etc..
	 * 
	 * @param tipo - {@link NFCeFilesManager#FILE_TIPO_RECEIVED} | {@link NFCeFilesManager#FILE_TIPO_SENT} | {@link NFCeFilesManager#FILE_TIPO_RESP}
	 * @param dataMovimento - data de movimento
	 * @param fileName - nome do arquivo
	 * @param fileContent - conteúdo do arquivo 
	 * @param idLoja - id da Loja
	 * @param tpEmissao - tipo emissao da nota para saber se precisa gravar contingencia
	 * @param gravaflag - não utilizado, a gravação do flag depende de gravaFlagDB
	 * @param numPdv - numero do PDV		
	 * 
	 * @throws IOException
	 */
	public static void gravarArquivo(byte tipo, Date dataMovimento, String fileName, String fileContent, int idLoja,byte tpEmissao, boolean gravaflag, short numPdv, byte statusFlag, byte modeloDoc) throws IOException{
		String path			= "";
		// Se não for JOB grava conforme regra DIR SEND e DIR RESP
		if( !isJOB ){
			// In non-JOB mode getDir returns the configured dirSent or dirResp as is, and it may
			// list several roots separated by ";". The separator is appended before the split, so
			// only the last root gets it. For example, "c:/a;d:/b" splits to "c:/a" and "d:/b/".
			// The doubled "/" this produces later is collapsed by java.io.File.
			String[] paths	= (getDir(tipo, dataMovimento, idLoja, numPdv) + PATH_SEPARATOR).split(";");
			// With usaDirDia, the movement date adds a MMdd folder, for example "/0305/" for the
			// fifth of March. Otherwise no day level is added.
			String dirDia	= ( usaDirDia ? "/" + Funcoes.format(dataMovimento, "MMdd") + "/" : "" );	
			for (int i = 0; i < paths.length; i++) {
				String pathXml	= paths[i] + dirDia;
				if(gravaNumPDV){
					// The PDV number is formatted with the "000" mask, so PDV 3 gives "003/". When
					// gravaNumPDV is off, the file goes straight into the day folder.
					pathXml = pathXml + Funcoes.format(numPdv,"000")+"/";
				}else{
					pathXml = pathXml + PATH_SEPARATOR;
				}

				File dir		= new File(pathXml);			
				if(!dir.exists()){
					dir.mkdirs();
				}
				Util.gerarArquivo(fileContent, pathXml, fileName, true);		
				// contingencia (tpEmissao 9) ou SAT: grava também uma cópia no dir de contingencia do primeiro path
				if((tpEmissao == NotaNFCE.TIPO_EMISSAO_CONTINGENCIA_OFFLINE || isSAT) && i == 0){
					// Estrutura para salvar arquivos em contingencia
					String pathCont		= paths[i] + PATH_SEPARATOR+getDirContingencia(dataMovimento) + PATH_SEPARATOR;
					if(gravaNumPDV){
						pathCont = pathCont + Funcoes.format(numPdv,"000")+"/";
					}else{
						pathCont = pathCont + PATH_SEPARATOR;
					}
					File dirCont		= new File(pathCont);			
					if(!dirCont.exists()){
						dirCont.mkdirs();
					}
					File file			= new File(pathCont);			
					if(!file.exists()){
						file.mkdirs();
					}
					Util.gerarArquivo(fileContent, pathCont, fileName, true);
				}
			}
			// Non-JOB writes return here, so gravarFlagArquivo is never called for them.
			return;
		}else{  // se for JOB, continua o fluxo anterior
			// In JOB mode getDir already includes the month, day, store and, for tpEstrutura 2,
			// the PDV levels. No ";" split is done here.
			path			= getDir(tipo, dataMovimento, idLoja, numPdv) + PATH_SEPARATOR;
		}
		File file			= new File(path);
		if(!file.exists()){
			file.mkdirs();
		}
		Util.gerarArquivo(fileContent, path, fileName, true);
		// estrutura de job chama a função de gravação de flag (só grava quando gravaFlagDB)
		try{
			gravarFlagArquivo(dataMovimento, fileName, idLoja, numPdv, statusFlag, modeloDoc);
		}catch(Exception e){
			System.out.println("Erro grava Flag: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * Método que grava um arquivo num determinado path, o path dependerá do tipo de arquivo e do tipo de área, ou seja, se for SENT
	 * o path será da área SENT, etc..
	 * 
	 * @param tipo - {@link NFCeFilesManager#FILE_TIPO_RECEIVED} | {@link NFCeFilesManager#FILE_TIPO_SENT} | {@link NFCeFilesManager#FILE_TIPO_RESP}
	 * @param dataMovimento - data de movimento
	 * @param fileName - nome do arquivo
	 * @param bytesFile - array de bytes 
	 * @param idLoja - id da Loja
	 * @param numPdv - numero PDV		 		
	 * 
	 * @throws IOException
	 */
	public static void gravarArquivo(byte tipo, Date dataMovimento, String fileName, byte[] bytesFile, int idLoja, short numPdv)throws IOException{
		// This byte[] overload writes only to getDir, even outside JOB mode. There is no ";"
		// split, no MMdd or PDV folder, no contingency copy and no flag.
		String path			= getDir(tipo, dataMovimento, idLoja, numPdv) + PATH_SEPARATOR;
		File file			= new File(path);
		if(!file.exists()){
			file.mkdirs();
		}
		Util.gerarArquivo(bytesFile, path, fileName, true);
	}
	
	
	/**
	 * 
	 * Função para gravar Flag em Pasta (somente quando gravaFlagDB)
	 * 
	 * @param dataMovimento
	 * @param fileName
	 * @param numPdv
	 * @param statusFlag
	 * @param modeloDoc
	 * @throws IOException
	 */
	public static void gravarFlagArquivo(Date dataMovimento, String fileName, short numPdv, byte statusFlag, byte modeloDoc) throws IOException {
		gravarFlagArquivo(dataMovimento, fileName, -1, numPdv, statusFlag, modeloDoc);
	}

	/**
	 * 
	 * Função para gravar Flag em Pasta (somente quando gravaFlagDB)
	 * 
	 * @param dataMovimento
	 * @param fileName
	 * @param idLoja
	 * @param numPdv
	 * @param statusFlag
	 * @param modeloDoc
	 * @throws IOException
	 */
	public static void gravarFlagArquivo(Date dataMovimento, String fileName, int idLoja, short numPdv, byte statusFlag, byte modeloDoc) throws IOException {
		// This method is public and is gated only by gravaFlagDB, not by isJOB. It always writes
		// under dirArqJob.
		if( gravaFlagDB ) {
			// For store 1 the path is dirArqJob + "/flag/lj000001/".
			String path			= dirArqJob + PATH_SEPARATOR+"flag"+PATH_SEPARATOR+"lj"+Funcoes.format(idLoja,"000000") +PATH_SEPARATOR;
			// The flag file is empty, and all of its data lives in the name. For example,
			// "yyyyMMdd_000001_003_2_0_" + fileName, with statusFlag 2 (FLAG_OK) and modeloDoc 0
			// (MOD_DOC_NFCE). The short overloads pass statusFlag 3 and modeloDoc -1, which match
			// none of the constants.
			String nameFlag  = Funcoes.format(dataMovimento, "yyyyMMdd") + "_" + Funcoes.format(idLoja,"000000") + "_" + Funcoes.format(numPdv,"000")+ "_" +statusFlag+"_"+modeloDoc+"_"+fileName;
			File file			= new File(path);
			if(!file.exists()){
				file.mkdirs();
			}
			Util.gerarArquivo("", path, nameFlag, true);
		}
		
	}
	
	
	/**
	 * 
	 * Método que lê um arquivo contido num determinado DIR
	 * @param tipo - {@link NFCeFilesManager#FILE_TIPO_RECEIVED} | {@link NFCeFilesManager#FILE_TIPO_SENT} | {@link NFCeFilesManager#FILE_TIPO_RESP}
	 * @param dataMovimento - data de movimento
	 * @param fileName - nome do arquivo
	 * @param numPdv - numero PDV
	 * @return String - conteúdo lido do arquivo
	 * 
	 * @throws IOException
	 */
	public static String lerArquivo(byte tipo, Date dataMovimento, String fileName, short numPdv) throws IOException {
		return lerArquivo(tipo, dataMovimento, fileName, -1, numPdv);
	}
	
	
	/**
	 * 
	 * Método que lê um arquivo contido num determinado DIR
	 * @param tipo - {@link NFCeFilesManager#FILE_TIPO_RECEIVED} | {@link NFCeFilesManager#FILE_TIPO_SENT} | {@link NFCeFilesManager#FILE_TIPO_RESP}
	 * @param dataMovimento - data de movimento
	 * @param fileName - nome do arquivo
	 * @param idLoja - id da Loja
	 * @param numPdv - numero PDV
	 * @return String - conteúdo lido do arquivo
	 * 
	 * @throws IOException
	 */
	public static String lerArquivo(byte tipo, Date dataMovimento, String fileName, int idLoja, short numPdv) throws IOException {
		String retorno		= null;
		// The path is the folder where gravarArquivo put the file (see getDirArquivo) + fileName.
		String path			= getDirArquivo(tipo, dataMovimento, idLoja, numPdv);
		retorno				= Util.lerXML(path + fileName);
		return retorno;
	}	
	
	/**
	 * 
	 * Método que retorna o path completo de um arquivo
	 * @param tipo - {@link NFCeFilesManager#FILE_TIPO_RECEIVED} | {@link NFCeFilesManager#FILE_TIPO_SENT} | {@link NFCeFilesManager#FILE_TIPO_RESP}
	 * @param dataMovimento - data de movimento
	 * @param fileName - nome do arquivo
	 * @param numPdv - numero PDV
	 * @return String - path completo do arquivo
	 * 
	 * @throws IOException
	 */
	public static String getPathArquivo(byte tipo, Date dataMovimento, String fileName, short numPdv) throws IOException {
		return getPathArquivo(tipo, dataMovimento, fileName, -1, numPdv);
	}	
	
	/**
	 * 
	 * Método que retorna o path completo de um arquivo
	 * @param tipo - {@link NFCeFilesManager#FILE_TIPO_RECEIVED} | {@link NFCeFilesManager#FILE_TIPO_SENT} | {@link NFCeFilesManager#FILE_TIPO_RESP}
	 * @param dataMovimento - data de movimento
	 * @param fileName - nome do arquivo
	 * @param idLoja - id da Loja
	 * @param numPdv - numero PDV
	 * @return String - path completo do arquivo
	 * 
	 * @throws IOException
	 */
	public static String getPathArquivo(byte tipo, Date dataMovimento, String fileName, int idLoja, short numPdv) throws IOException {
		String retorno		= null;
		String path			= getDirArquivo(tipo, dataMovimento, idLoja, numPdv);
		retorno				= path + fileName;
		return retorno;
	}	
	
	/**
	 * 
	 * Método que gera um arquivo gzip codificado em Base64
	 * @param tipo - {@link NFCeFilesManager#FILE_TIPO_RECEIVED} | {@link NFCeFilesManager#FILE_TIPO_SENT} | {@link NFCeFilesManager#FILE_TIPO_RESP}
	 * @param data - data de movimento
	 * @param fileName - nome do arquivo
	 * @param idLoja - id da Loja
	 * @param numPdv - numero PDV
	 * @return String - conteúdo gzip base64
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static String gzipArquivo(byte tipo, Date data, String fileName, int idLoja, short numPdv) throws FileNotFoundException, IOException{
		String path			= getDirArquivo(tipo, data, idLoja, numPdv);
		// The file is looked up at the same location as lerArquivo.
		String xmlGzipBase64= XMLGZIPBase64Util.getGZIPBase64(new File(path + fileName));
		return xmlGzipBase64;
	}
	
	/**
	 * 
	 * Obtém o Diretório de um determinado tipo de arquivo, os tipos são {@link NFCeFilesManager#FILE_TIPO_RECEIVED} ou {@link NFCeFilesManager#FILE_TIPO_SENT} ou {@link NFCeFilesManager#FILE_TIPO_RESP}
	 * 
	 * @param tipo - {@link NFCeFilesManager#FILE_TIPO_RECEIVED} | {@link NFCeFilesManager#FILE_TIPO_SENT} | {@link NFCeFilesManager#FILE_TIPO_RESP}
	 * @param dataMovimento - data de movimento
	 * @param idLoja - id da Loja
	 * @param numPdv - numero PDV
	 * @return String - diretório do tipo de arquivo
	 */
	private static String getDir(byte tipo, Date dataMovimento, int idLoja, short numPdv){
		String retorno	= "";
		
		// Estrutura de Diretórios a ser usada:
		// se a variável isJOB == true diretório + Job
		if( isJOB ){			
			// constraste para ver como vai ficar a estrutura de diretorios do JOB
			switch ( tpEstrutura ) {
			// Diretório com as lojas:
			// lj000001
			// |-----> yyyyMM_DIR
			//		   |---> DIA_DIR (dd)
			//				 |---> PDV (000)
			//				 	   |---> RECEIVED | SENT | RESP

			case 2:
				retorno	+= dirArqJob + PATH_SEPARATOR;
				retorno += "lj"+Funcoes.format(idLoja,"000000")+PATH_SEPARATOR;
				retorno += Funcoes.format(dataMovimento, "yyyyMM")+PATH_SEPARATOR;
				retorno += Funcoes.format(dataMovimento, "dd") +PATH_SEPARATOR;
				retorno += Funcoes.format(numPdv, "000") +PATH_SEPARATOR;
				break;
				
				// Estrutura padrao do antigo do projeto
				// DIR na variável retorno
				default:
				retorno	+= dirArqJob + PATH_SEPARATOR;
				retorno += Funcoes.format(dataMovimento, "yyyyMM")+PATH_SEPARATOR;
				retorno += Funcoes.format(dataMovimento, "dd") +PATH_SEPARATOR;
				retorno += "lj"+Funcoes.format(idLoja,"000000")+PATH_SEPARATOR;
				break;
			}
		}			
		// A tipo outside the three constants appends nothing. In that case the result is the JOB
		// base path, or "" outside JOB mode.
		switch (tipo) {
		case FILE_TIPO_SENT:
			retorno	+= ( isJOB ? DIR_SENT : dirSent ); // modo job usa o nome fixo, senão o path configurado
			break;
		case FILE_TIPO_RESP:
			retorno	+= ( isJOB ? DIR_RESP : dirResp ); // modo job usa o nome fixo, senão o path configurado
			break;
		case FILE_TIPO_RECEIVED:
			retorno	+= ( isJOB ? DIR_RECEIVED : dirSent ); // modo job usa o nome fixo, senão o path configurado de envio
			break;
		}		
		
		return retorno;
	}

	/**
	 * Folder where gravarArquivo puts a file: getDir in JOB mode; otherwise the first of the
	 * configured roots, with the MMdd folder (usaDirDia) and the PDV folder (gravaNumPDV).
	 */
	private static String getDirArquivo(byte tipo, Date dataMovimento, int idLoja, short numPdv){
		String retorno	= getDir(tipo, dataMovimento, idLoja, numPdv) + PATH_SEPARATOR;
		if( !isJOB ){
			retorno	= retorno.split(";")[0] + PATH_SEPARATOR
					+ ( usaDirDia ? Funcoes.format(dataMovimento, "MMdd") + PATH_SEPARATOR : "" )
					+ ( gravaNumPDV ? Funcoes.format(numPdv,"000") + PATH_SEPARATOR : "" );
		}
		return retorno;
	}
	
	/**
	 * 
	 * Método que limpa o XMLs da pasta com base na data atual e no diretório onde os arquivos estão,
	 * mantendo a pasta do dia atual.
	 * 
	 * @throws IOException
	 */
	public static void limparXMLs() throws IOException {
		String diaAtual = Funcoes.format(Funcoes.now(), "dd");
		String diaMesAtual = Funcoes.format(Funcoes.now(), "MMdd");
		LogUtil.gerarLog(LogUtil.LOG_INFO, "- Inicio Limpeza Dia \"" + diaAtual +"\"", "logs", "LimpezaXML.log");
		
		// obtem os dirs configurados (send)
		String[] paths = getDirSent().split("[;]");
		for (String path: paths) {
			LogUtil.gerarLog(LogUtil.LOG_INFO, "/t. Verifica dir \"" + path +"\"", "logs", "LimpezaXML.log");
			File dirPath = new File(path);
			// segundo nível que é a pasta com o número da data (filtrando pelo dia atual)
			File[] dirsData = dirPath.listFiles(new FileNameDir(diaAtual));
			if (dirsData != null && dirsData.length > 0) {
				for (File dirFiles: dirsData) {
					// se for a data atual não faz nada
					if (dirFiles.getName().endsWith(diaMesAtual)) {
						continue;
					}
					if (!dirFiles.exists()) {
						LogUtil.gerarLog(LogUtil.LOG_INFO, "/t/t* DIRETORIO NAO EXISTE \"" + dirFiles.getAbsolutePath() +"\"", "logs", "LimpezaXML.log");
						continue;
					}
					if (!dirFiles.isDirectory()) {
						LogUtil.gerarLog(LogUtil.LOG_INFO, "/t/t* NAO E DIRETORIO \"" + dirFiles.getAbsolutePath() +"\"", "logs", "LimpezaXML.log");
						continue;
					}

					LogUtil.gerarLog(LogUtil.LOG_INFO, "/t/t* Apaga Arquivos \"" + dirFiles.getAbsolutePath() +"\"", "logs", "LimpezaXML.log");
					// Verifica os arquivos dentro desse dir e remove
					for (File xml: dirFiles.listFiles()) {
						LogUtil.gerarLog(LogUtil.LOG_INFO, "/t/t/t- Apaga XML \"" + xml.getName()+"\"", "logs", "LimpezaXML.log");
						
						// A PDV folder (gravaNumPDV) is emptied first, so that it can be removed too.
						if (xml.isDirectory()) {
							for (File xmlPdv: xml.listFiles()) {
								xmlPdv.delete();
							}
						}
						// se n conseguir deletar loga e vai pro próximo
						if (!xml.delete()) {
							LogUtil.gerarLog(LogUtil.LOG_ERROR, "/t/t/t/t- NAO REMOVIDO", "logs", "LimpezaXML.log");
						} else {
							LogUtil.gerarLog(LogUtil.LOG_INFO, "/t/t/t/t- XML REMOVIDO COM SUCESSO", "logs", "LimpezaXML.log");
						}
					}
					// depois de terminada a limpeza do diretório apaga ele
					LogUtil.gerarLog(LogUtil.LOG_INFO, "/t/t* Apaga Diretorio \"" + dirFiles.getAbsolutePath() +"\"", "logs", "LimpezaXML.log");
					// The day folder can be removed only if every entry inside it was deleted
					// above.
					if (!dirFiles.delete()) {
						LogUtil.gerarLog(LogUtil.LOG_ERROR, "/t/t/t- NAO REMOVIDO", "logs", "LimpezaXML.log");
					} else {
						LogUtil.gerarLog(LogUtil.LOG_INFO, "/t/t/t- DIR REMOVIDO COM SUCESSO", "logs", "LimpezaXML.log");
					}
				}
			} else {
				LogUtil.gerarLog(LogUtil.LOG_INFO, "/t/t* Sem Diretórios para o dia \"" + diaAtual +"\"", "logs", "LimpezaXML.log");
			}
		}
		LogUtil.gerarLog(LogUtil.LOG_INFO, "- Fim Limpeza Dia \"" + diaAtual +"\"", "logs", "LimpezaXML.log");
	}
	
	/**
	 * 
	 * Obtém o Sub-Diretório de contingencia
	 * 
	 * @param dataMovimento - data de movimento
	 * @return String - "contingencia/" + data no formato yyyyMMdd
	 */
	private static String getDirContingencia(Date dataMovimento) {
		String retorno = "";
		retorno += DIR_CONTINGENCIA+"/";
		retorno += Funcoes.format(dataMovimento, "yyyyMMdd");
		return retorno;
	}
	
	/**
	 * 
	 * Inicializa o mapa que contém os PATH de gravaçao por loja
	 */
	public static synchronized void inicializarMapPathLojas(){
		// This must run before addPathLoja. Until then pathLojas is null.
		pathLojas 	= new PathLojas();
	}
	
	/**
	 * 
	 * Adiciona os paths conforme a loja
	 * 
	 * @param idLoja
	 * @param path
	 */
	public static synchronized void addPathLoja(int idLoja, String path){
		pathLojas.put(idLoja, path);
	}	
	
	/**
	 * All settings are static and shared by every caller in the process. They are read on each
	 * call without synchronization.
	 */
	public static void setIsJOB(boolean isJOB){
		NFCeFilesManager.isJOB	= isJOB;
	}

	public static void setIsSAT(boolean isSAT){
		NFCeFilesManager.isSAT	= isSAT;
	}

	public static void setDirSent(String dirSent){
		NFCeFilesManager.dirSent	= dirSent;
	}
	
	public static String getDirSent() {
		return dirSent;
	}

	public static void setDirResp(String dirResp){
		NFCeFilesManager.dirResp	= dirResp;
	}	
	
	public static String getDirResp(){
		return dirResp;
	}	
	
	public static void setDirArqJob(String dirArqJob){
		NFCeFilesManager.dirArqJob	= dirArqJob;
	}
	
	public static String getDirArqJob() {
		return dirArqJob;
	}

	public static void setUsaDirDia(boolean usaDirDia){
		NFCeFilesManager.usaDirDia	= usaDirDia;
	}
	
	public static boolean isUsaDirDia(){
		return usaDirDia;
	}

	public static void setGravaFlagDB(boolean gravaFlagDB){
		NFCeFilesManager.gravaFlagDB= gravaFlagDB;
	}

	public static boolean isGravaFlagDB(){
		return gravaFlagDB;
	}
	
	public static void setTpEstrutura(byte tpEstrutura){
		NFCeFilesManager.tpEstrutura	= tpEstrutura;
	}
	
	public static byte getTpEstrutura(){
		return tpEstrutura;
	}
	
	public static void setGravaNumPDV(boolean gravaNumPDV){
		NFCeFilesManager.gravaNumPDV= gravaNumPDV;
	}
	
	public static boolean isGravaNumPDV(){
		return gravaNumPDV;
	}
	
}
