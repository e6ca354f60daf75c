/*
 * Uploads contingency files found under pathArqGerados/contingencia/<yyyyMMdd>/ to a central web
 * service in a background thread, and deletes each file the service accepts. The static setters
 * supply path, URL, timeout and environment type. inicializar must be called after them to build
 * the shared WSCentral client, and start refuses to run until then. start keeps at most one worker
 * alive. Each pass of run walks the movement directories and hands their files to
 * processaFilesDir, which sends each file through sendFileCentral. Errors from the transport or
 * the response parser end up in wsCentral.erros and are logged per file.
 */
package br.com.brivavel.nfce.processos;

import br.com.maxicode.util.Funcoes;
import br.com.brivavel.nfce.NFCe_Acoes;
import br.com.brivavel.nfce.autorizador.modelo31.WSCentral;
import br.com.brivavel.nfce.autorizador.modeloVmix.ModeloVmix;
import br.com.brivavel.nfce.autorizador.modeloVmix.RetornoSEFAZ;
import br.com.brivavel.nfce.loja.config.ConfigLoja;
import br.com.brivavel.nfce.util.LogUtil;
import br.com.brivavel.nfce.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import org.apache.http.HttpResponse;

/**
 *<b>
 * <h2>Envia XMLs para o Webservice que reencaminha para central</h2> 
 *</b>
 *<ul>
 * <li>Monta uma mensagem com id da loja, nome do arquivo e data do movimento, e envia para o WS junto com o conteudo do arquivo.</li>
 * <li>Se ocorrer algum erro, gera log das mensagens de erro.</li>
 * <li>Metodo start estatico, sincronizado. So inicia nova thread se nao houver outra em execucao.</li>
 * <li>Thread, fica "verificando" diretorios de movimentos de contingencia, conforme seu Sleep.</li>
 *</ul>
 */
public class EnvioXML_Contingencia_Central implements Runnable{	
	
	/**
	 * run reads this once, when the worker starts, so a change takes effect only for the next
	 * worker.
	 */
	private static String pathArqGerados = "";
	private static String urlWSCentral = "";
	/**
	 * Read only by inicializar, so changing it afterwards has no effect until inicializar runs
	 * again.
	 */
	private static int timeOutWSCentral = 5000;
	
	private static byte tipoAmbiente = 0;

	/**
	 * Attempt counter of the current pass loop; an instance field rather than a local so
	 * processaFilesDir can reset it.
	 */
	private int i = 0;
	
	/**
	 * Last worker launched; start checks whether it is alive before creating another.
	 */
	private static Thread t = null;
	/**
	 * Shared by every send; its erros field holds the outcome of the latest send and is read by
	 * processaFilesDir after a failure.
	 */
	private static WSCentral wsCentral = null;	
	
	public static boolean inicializou = false;
	
	
	/**
	 * Builds the client from the current static values, so the setters must be called before this.
	 */
	public static void inicializar(){
		wsCentral = new WSCentral(urlWSCentral, timeOutWSCentral, tipoAmbiente);
		wsCentral.inicializar();
		inicializou = true;
	}
	
	/**
	 * synchronized so two concurrent callers cannot both see no live thread and launch two
	 * workers.
	 */
	public static synchronized void start(){
		try{
			if(!inicializou) {
				LogUtil.gerarLog( LogUtil.LOG_ERROR, "Processo nao inicializado.",  "logs",  "EnvXmlContCentral.log");
				return;
			}
			if(t != null){
				if(t.isAlive()){
					return;
				}
			}
			EnvioXML_Contingencia_Central envXmlCont = new EnvioXML_Contingencia_Central();
			t = new Thread(envXmlCont);
			t.start();
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * M&eacute;todo Responsável por processar os arquivos de movimento contingencia<br>
	 */
	public void run() {
		try {
			
			LogUtil.gerarLog( LogUtil.LOG_INFO, "Iniciou.", "logs", "EnvXmlContCentral.log");
			
			String pathCont = "";
			pathCont += pathArqGerados + "/";
			pathCont += "contingencia/";
			
			// Sleep em minutos
			int sleep = 1;
			// Quantidade de tentativas
			int tentativas = 2;  
			// Trace: pass 1, sleep, pass 2; if pass 2 finds a file, i drops to 1, the sleep runs
			// again and the for step makes i 2 for another pass. Scanning therefore goes on until
			// a pass finds no files.
			for(i = 1; i <= tentativas; i++){
				File fileCont = new File(pathCont);
				int idLoja = ConfigLoja.getDadosLoja().getIdLoja();
				LogUtil.gerarLog( LogUtil.LOG_INFO, "Verifica path contingencia \"" + pathCont + "\"", "logs", "EnvXmlContCentral.log");
				// Verificar se existe dir(path) para processo de contingencia
				if(!fileCont.exists()){
					LogUtil.gerarLog( LogUtil.LOG_INFO, "Fim Processo. (Obs.: Dir \"" + pathCont + "\" nao existe)", "logs", "EnvXmlContCentral.log");
					return;
				}
				// Verificar se e um diretorio
				LogUtil.gerarLog( LogUtil.LOG_INFO, "Verifica se path contingencia e um diretorio valido", "logs", "EnvXmlContCentral.log");
				if(!fileCont.isDirectory()){
					LogUtil.gerarLog( LogUtil.LOG_ERROR, "\"" + pathCont + "\" nao e um diretorio valido.", "logs", "EnvXmlContCentral.log");
					LogUtil.gerarLog( LogUtil.LOG_INFO, "Fim Processo.", "logs", "EnvXmlContCentral.log");
					return;
				}
				// Obtem lista com nomes de arquivos do diretorio
				LogUtil.gerarLog( LogUtil.LOG_INFO, "Verifica movimentos", "logs", "EnvXmlContCentral.log");
				// Only directories at this level are processed; loose files directly under
				// contingencia are ignored.
				File[] dirMovimentos = fileCont.listFiles();
				// Verificar se existe algum arquivo para leitura
				if(dirMovimentos.length <= 0){
					LogUtil.gerarLog( LogUtil.LOG_INFO, "Sem movimentos.", "logs", "EnvXmlContCentral.log");
					LogUtil.gerarLog( LogUtil.LOG_INFO, "Fim Processo.", "logs", "EnvXmlContCentral.log");
					return;
				}
				for(File dirMovto : dirMovimentos){
					if(dirMovto.isDirectory()){
						// The folder name, e.g. 20140513, becomes the movement date sent with each
						// file in that folder.
						Date dataMovto = Funcoes.strtodate(dirMovto.getName(), "yyyyMMdd");
						LogUtil.gerarLog( LogUtil.LOG_INFO, "- Processando movimento \"" + Funcoes.format(dataMovto, "yyyy-MM-dd") + "\"", "logs", "EnvXmlContCentral.log");
						File[] xmls = dirMovto.listFiles();
						processaFilesDir(idLoja, dataMovto, xmls);
					}
				}
				// No sleep follows the final pass.
				if(i < tentativas){
					LogUtil.gerarLog( LogUtil.LOG_INFO, "Start Sleep", "logs", "EnvXmlContCentral.log");
					// With sleep = 1 this waits 1000 * 60 * 1 = 60000 ms.
					Thread.sleep(1000 * 60 * sleep);
					LogUtil.gerarLog( LogUtil.LOG_INFO, "End Sleep", "logs", "EnvXmlContCentral.log");
				}
			}
			LogUtil.gerarLog( LogUtil.LOG_INFO, "Fim Processo.", "logs", "EnvXmlContCentral.log");
		}catch(IOException e){			
			try {
				LogUtil.gerarLog( LogUtil.LOG_ERROR, "Erro inesperado. [" + e.getMessage() + "]",  "logs",  "EnvXmlContCentral.log");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}catch(InterruptedException e){		
			try {
				LogUtil.gerarLog( LogUtil.LOG_ERROR, "Erro inesperado. [" + e.getMessage() + "]",  "logs",  "EnvXmlContCentral.log");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	@SuppressWarnings("unused")
	private void processaFilesDir(int idLoja, Date dataMovto, File[] listFiles) throws IOException{
		// Subdirectories are walked recursively and keep the idLoja and movement date of the
		// top-level folder.
		for(File fileXml : listFiles){
			if(fileXml.isDirectory()){
				processaFilesDir(idLoja, dataMovto, fileXml.listFiles());
			}else{
				
				// Arquivo encontrado na ultima tentativa: reinicia a contagem para nova verificacao
				if(i == 2) i = 1;
				
				String nameFile = fileXml.getName();
				LogUtil.gerarLog( LogUtil.LOG_INFO, "\t. Processando \"" + nameFile + "\"...", "logs", "EnvXmlContCentral.log");
				// Carregar bytes do arquivo
				LogUtil.gerarLog( LogUtil.LOG_INFO, "\t\t- Carrega bytes \"" + nameFile + "\"", "logs", "EnvXmlContCentral.log");
				byte[] bytesFile = null; 
				// A file that cannot be read is skipped and stays on disk for a later pass.
				try{
					bytesFile = Util.getFileBytes(fileXml);
				}catch(Exception e){
					e.printStackTrace();
					LogUtil.gerarLog( LogUtil.LOG_ERROR, "\t\t\t. Arquivo \"" + nameFile + "\": " + e.getMessage(), "logs", "EnvXmlContCentral.log"); 
					continue;
				}
				// Enviar Arquivo
				LogUtil.gerarLog( LogUtil.LOG_INFO, "\t\t- Envia \"" + nameFile + "\" para central.", "logs", "EnvXmlContCentral.log");
				boolean sucess = false;
				sucess = sendFileCentral(idLoja, dataMovto, nameFile, bytesFile);
				// Se nao foi enviado, gera log das mensagens de erro
				if(!sucess){
					LogUtil.gerarLog( LogUtil.LOG_ERROR, "\t\t\t. Arquivo \"" + nameFile + "\" NAO enviado.", "logs", "EnvXmlContCentral.log");
					LogUtil.gerarLog( LogUtil.LOG_ERROR, "\t\t\t\t* MsgErros:", "logs", "EnvXmlContCentral.log");
					// Read from the shared client because sendFileCentral also copies
					// response-parser errors into it.
					Vector<String> msgsErros = wsCentral.erros.getMsgErros();
					for(String strErro : msgsErros){
						LogUtil.gerarLog( LogUtil.LOG_ERROR, "\t\t\t\t\t. <" + strErro + ">", "logs", "EnvXmlContCentral.log");
					}
					// An unsent file is not deleted, so it is retried on the next pass.
					continue;
				}//if(!sucess)
				LogUtil.gerarLog( LogUtil.LOG_INFO, "\t\t\t. Arquivo \"" + nameFile + "\" enviado com sucesso para central.", "logs", "EnvXmlContCentral.log");
				// Excluir Arquivo(origem)
				LogUtil.gerarLog( LogUtil.LOG_INFO, "\t\t- Excluindo arquivo \"" + nameFile + "\"...", "logs", "EnvXmlContCentral.log");
				// Deletion happens only after a successful send; if it fails, the file remains and
				// will be sent again on a later pass.
				if(fileXml.delete()){
					LogUtil.gerarLog( LogUtil.LOG_INFO, "\t\t\t. Arquivo \"" + nameFile + "\" excluido com sucesso.", "logs", "EnvXmlContCentral.log");
				}else{
					LogUtil.gerarLog( LogUtil.LOG_ERROR, "\t\t\t. Arquivo \"" + nameFile + "\" NAO excluido.", "logs", "EnvXmlContCentral.log");
				}
			}
		}
	}
	
	@SuppressWarnings("unused")
	private static boolean sendFileCentral(int idLoja, Date dataMovto, String nameFile, byte[] bytesFile){
		boolean retorno = false;
		String msg = "";
		
		// Example: idLoja 7, file a.xml, date 13/05/2014 gives
		// "C|7|a.xml|13/05/2014|*@@*<br/>x|EndOfFile".
		msg += "C|";
		msg += idLoja + "|";
		msg += nameFile + "|";
		msg += Funcoes.format(dataMovto, "dd/MM/yyyy") + "|";
		msg += "*@@*<br/>";
		msg += "x|EndOfFile";
		
		wsCentral.inicializar();
		HttpResponse wsResponse = wsCentral.enviaArquivoCentral(msg, bytesFile, false);
		
		// Transport errors are checked first; the response is parsed only when the client reported
		// none.
		if(wsCentral.erros.getErro()){
			return retorno;
		}else{
			RetornoSEFAZ retornoWS = ModeloVmix.trataResponseWS(NFCe_Acoes.NFCE_ENVFILE, wsResponse);
			if(retornoWS.erros.getErro()){
				// Parser errors are moved into the client's error holder so the caller has one
				// place to read them.
				wsCentral.erros.setErro(retornoWS.erros);
				return retorno;
			}
			retorno = true;
		}
		
		return retorno;
	}	

	public static void setPathArqGerados(String pathArqGerados) {
		EnvioXML_Contingencia_Central.pathArqGerados = pathArqGerados;
	}

	public static String getPathArqGerados() {
		return pathArqGerados;
	}
	
	public static void setUrlWSCentral(String urlWSCentral) {
		EnvioXML_Contingencia_Central.urlWSCentral = urlWSCentral;
	}

	public static String getUrlWSCentral() {
		return urlWSCentral;
	}
	
	public static void setTimeOutWSCentral(int timeOutWSCentral) {
		EnvioXML_Contingencia_Central.timeOutWSCentral = timeOutWSCentral;
	}

	public static int getTimeOutWSCentral() {
		return timeOutWSCentral;
	}
	
	/**
	 * Prints a sample folder name parsed with the same yyyyMMdd pattern run uses for movement
	 * directories.
	 */
	public static void main(String[] args) {
		System.out.println(Funcoes.strtodate("20140513", "yyyyMMdd"));
	}

	/**
	 * Read only by inicializar when it builds the client.
	 */
	public static void setTipoAmbiente(byte tipoAmbiente) {
		EnvioXML_Contingencia_Central.tipoAmbiente = tipoAmbiente;
	}

	public static byte getTipoAmbiente() {
		return tipoAmbiente;
	}
}
