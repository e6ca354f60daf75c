package br.com.brivavel.nfce.autorizador.modeloVmix;

import br.com.maxicode.core.Erros;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.nfce.nota.NotaNFCE;
import br.com.brivavel.nfce.util.Util;

/**
 * <p>
 * <b>RetornoSEFAZ</b> - Classe de controle para os retornos da "WsCentral".
 * </p>
 * 
 */
public class RetornoSEFAZ {
	
	/**
	 * <p>
	 * <b>erros</b> - <i>Erros</i> - Erros encontrados na validação.
	 * </p>
	 */
	public Erros erros = null;
	
	private String fileNameArqRetorno = "";
	private String retornoSefaz;
	private NotaNFCE nota = null;
	private String digValue;
	private double vlrTotalICMS;
	private double vlrTotalNota;
	private String idToken;
	private String token;
	private String urlConsultaSEFAZ;
	private String urlQRCode;
	private String versaoQRCode;
	
	/**
	 * Each segment the getters build ends with "*@@*" before the "<br/>" separator. Because a "|"
	 * comes first, the marker lands in its own trailing field, e.g. "D|texto|*@@*<br/>".
	 */
	private static final String END_LINE = "*@@*" + "<br/>";
	private byte tpOperacao;

	
	/**
	 * <p>
	 * <b>RetornoSEFAZ</b>(void) - Construtor da classe.
	 * </p>
	 */
	public RetornoSEFAZ() {
		this.erros = new Erros();
	}
	
	//--- Retorno Autorizacao para envio via Web Service Central
	/**
	 * <p>
	 * <b>setMsgRetornoWsCentral_Autorizacao</b>(void) - Seta os valores de retorno quando as informacoes
	 * sao obtidas via Web Service Central.
	 * </p>
	 * @param msgRetWsCentral - String - Mensagem de retorno da "WsCentral".
	 */
	public void setMsgRetornoWsCentral_Autorizacao(String msgRetWsCentral) {
        //A String possui (Codigo), Descricao
        String[] mensagens = msgRetWsCentral.split("[<][b][r][/][>]");
        // This is set only by an "R" line with code 0. Ending the loop without one records -11,
        // even when "C" and "D" lines were parsed.
        boolean hasRetorno = false;
 
        // Lines are handled in order, and the first invalid or non-zero "R" line returns at once.
        // Fields filled by earlier "C" or "D" lines are kept, and later lines are never read.
        for (String msg : mensagens) {
            // Only the CRLF and LFCR pairs are removed. A lone "\r" or "\n" stays inside the
            // fields.
            msg = msg.replace("\n\r", "");
            msg = msg.replace("\r\n", "");

            // The type letter is matched without regard to case or leading blanks. The split below
            // runs on the untrimmed line.
            if (msg.trim().toUpperCase().startsWith("R")) {
	            // Java's split drops trailing empty fields. So "R|0|" gives 2 fields and is
	            // rejected, while "R|0|OK" gives 3.
	            String[] campos = msg.split("[|]");
	
	            //Verificar se retornou array invalido
	            if (campos.length < 3) {
	                erros.gerarErro(-131, "Resposta WS invalida.");
	                return;
	            }
	
	            //Verificar se retornou erro...
	            // An "R" line's code must be an integer. Otherwise parseInt throws
	            // NumberFormatException out of this method and no error is recorded.
	            if (Integer.parseInt(campos[1]) != 0) {
	                // The server's own code and text become the error. If that code is 0, the line
	                // counts as success.
	                erros.gerarErro(Integer.parseInt(campos[1]), campos[2]);
	                return;
	            } else {
	            	hasRetorno = true;
	            }
            } else if (msg.trim().toUpperCase().startsWith("C")) {
            	 String[] campos = msg.split("[|]");
            	 //Verificar se retornou array invalido
            	 if (campos.length < 3) {
 	                erros.gerarErro(-131, "Resposta WS - Servico \"C\" - Mensagem invalida.");
 	                return;
            	 }
            	 
            	 // A new NotaNFCE is made for every "C" line, which replaces any nota given
            	 // through setNota. With several "C" lines, the last one wins.
            	 nota = new NotaNFCE((short) 0);
            	 nota.data.setChaveNFCe(campos[1]);
            	 fileNameArqRetorno = campos[2];
            	 
            } else if (msg.trim().toUpperCase().startsWith("D")) {
           	 	String[] campos = msg.split("[|]");
           	 	//Verificar se retornou array invalido
           	 	if (campos.length < 2) {
	                erros.gerarErro(-131, "Resposta WS - Servico \"D\" - Mensagem invalida.");
	                return;
           	 	}
           	 	// Only the second field is kept. In "D|a|b", the "b" part is dropped.
           	 	retornoSefaz = campos[1];
           	 	

        	}

        }
        
        // This is reached only when no line caused an early return, so at most one error is
        // recorded per call.
        if (!hasRetorno) {
        	erros.gerarErro(-11, "Falha Comunicacao"); 
        }
	}
	
	/**
	 * <p>
	 * <b>getMsgRetornoWsCentral_Autorizacao</b>(void) - Retorna a mensagem no formato de retorno da SEFAZ. utilizado pelo sistema.
	 * </p>
	 * @return String - Retorna a String referente do retorno de 
	 * envio da NFC-e.
	 */
	public String getMsgRetornoWsCentral_Autorizacao() {
		String retorno = "";
		
		//Montagem conforme modelo padrao nota Central
		//Retorno Mensageria
		retorno += "C|" + nota.data.getChaveNFCe() + "|" + fileNameArqRetorno + "|" + END_LINE;
		// Accents and every "|" are removed so the text stays one field. If retornoSefaz was never
		// set, the result depends on Funcoes.removerAcento.
		retorno += "D|" + Util.removeAcentos(Funcoes.removerAcento(retornoSefaz)).replace("|","")  + "|" + END_LINE;
		// The closing line has no END_LINE. Example output:
		// "C|chave|arq|*@@*<br/>D|texto|*@@*<br/>X|EndOfFile".
		retorno += "X|EndOfFile";
		
		return retorno;
	}
	
	//--- Retorno Cancelamento/Inutilizacao para envio via Web Service Central
	/**
	 * <p>
	 * <b>setMsgRetornoWsCentral_CancInu</b>(void) - Seta os valores de retorno quando as informacoes
	 * sao obtidas via Web Service Central.
	 * </p>
	 * @param msgRetWsCentral - String - Mensagem de retorno da "WsCentral".
	 */
	public void setMsgRetornoWsCentral_CancInu(String msgRetWsCentral) {
        //A String possui (Codigo), Descricao
        String[] mensagens = msgRetWsCentral.split("[<][b][r][/][>]");
        boolean hasRetorno = false;
 
        for (String msg : mensagens) {
            msg = msg.replace("\n\r", "");
            msg = msg.replace("\r\n", "");

            if (msg.trim().toUpperCase().startsWith("R")) {
	            String[] campos = msg.split("[|]");
	
	            //Verificar se retornou array invalido
	            if (campos.length < 3) {
	                erros.gerarErro(-181, "Resposta WS invalida.");
	                return;
	            }
	
	            //Verificar se retornou erro...
	            if (Integer.parseInt(campos[1]) != 0) {
	                erros.gerarErro(Integer.parseInt(campos[1]), campos[2]);
	                return;
	            } else {
	            	hasRetorno = true;
	            }
            } else if (msg.trim().toUpperCase().startsWith("C")) {
            	 String[] campos = msg.split("[|]");
            	 //Verificar se retornou array invalido
            	 if (campos.length < 4) {
 	                erros.gerarErro(-181, "Resposta WS - Servico \"C\" - Mensagem invalida.");
 	                return;
            	 }
            	 
            	 nota = new NotaNFCE((short) 0);
            	 nota.data.setChaveNFCe(campos[1]);
            	 fileNameArqRetorno = campos[2];
            	 //Tipo de operacao
            	 if (!Funcoes.isByte(campos[3].trim())) {
            		 erros.gerarErro(-181, "Resposta WS - Servico \"C\" - Tipo Operacao invalido"); 
	                 return;
            	 }
            	 tpOperacao = Byte.valueOf(campos[3].trim());
            	 
            } else if (msg.trim().toUpperCase().startsWith("D")) {
           	 	String[] campos = msg.split("[|]");
           	 	//Verificar se retornou array invalido
           	 	if (campos.length < 2) {
	                erros.gerarErro(-181, "Resposta WS - Servico \"D\" - Mensagem invalida.");
	                return;
           	 	}
           	 	retornoSefaz = campos[1];
           	 	

        	}

        }
        
        if (!hasRetorno) {
        	erros.gerarErro(-11, "Falha Comunicacao"); 
        }
	}
	
	/**
	 * <p>
	 * <b>getMsgRetornoWsCentral_CancInu</b>(void) - Retorna a mensagem no formato de retorno da SEFAZ. utilizado pelo sistema.
	 * </p>
	 * @return String - Retorna a String referente do retorno de 
	 * envio da NFC-e.
	 */
	public String getMsgRetornoWsCentral_CancInu() {
		String retorno = "";
		//Montagem conforme modelo padrao nota Central
		//Retorno Mensageria
		retorno += "C|" + nota.data.getChaveNFCe() + "|" + fileNameArqRetorno + "|"  +  tpOperacao + "|" + END_LINE;
		// The text is sent as stored, with no accent or "|" removal. If it was never set, Java
		// string concatenation writes "null".
		retorno += "D|" + retornoSefaz + "|" + END_LINE;
		retorno += "X|EndOfFile";
		
		return retorno;
	}
	
	//--- Retorno Consultar NFC-e para envio via Web Service Central
	/**
	 * <p>
	 * <b>setMsgRetornoWsCentral_Consulta</b>(void) - Seta os valores de retorno quando as informacoes
	 * sao obtidas via Web Service Central.
	 * </p>
	 * @param msgRetWsCentral - String - Mensagem de retorno da "WsCentral".
	 */
	public void setMsgRetornoWsCentral_Consulta(String msgRetWsCentral) {
        //A String possui (Codigo), Descricao
        String[] mensagens = msgRetWsCentral.split("[<][b][r][/][>]");
        boolean hasRetorno = false;
 
        for (String msg : mensagens) {
            msg = msg.replace("\n\r", "");
            msg = msg.replace("\r\n", "");

            if (msg.trim().toUpperCase().startsWith("R")) {
	            String[] campos = msg.split("[|]");
	
	            //Verificar se retornou array invalido
	            if (campos.length < 3) {
	                erros.gerarErro(-231, "Resposta WS invalida.");
	                return;
	            }
	
	            //Verificar se retornou erro...
	            if (Integer.parseInt(campos[1]) != 0) {
	                erros.gerarErro(Integer.parseInt(campos[1]), campos[2]);
	                return;
	            } else {
	            	hasRetorno = true;
	            }
            } else if (msg.trim().toUpperCase().startsWith("C")) {
            	 String[] campos = msg.split("[|]");
            	 //Verificar se retornou array invalido
            	 if (campos.length < 3) {
 	                erros.gerarErro(-231, "Resposta WS - Servico \"C\" - Mensagem invalida.");
 	                return;
            	 }
            	 
            	 nota = new NotaNFCE((short) 0);
            	 nota.data.setChaveNFCe(campos[1]);
            	 fileNameArqRetorno = campos[2];
            } else if (msg.trim().toUpperCase().startsWith("D")) {
           	 	String[] campos = msg.split("[|]");
           	 	//Verificar se retornou array invalido
           	 	if (campos.length < 2) {
	                erros.gerarErro(-231, "Resposta WS - Servico \"D\" - Mensagem invalida.");
	                return;
           	 	}
           	 	retornoSefaz = campos[1];
           	 	

        	}

        }
        
        if (!hasRetorno) {
        	erros.gerarErro(-11, "Falha Comunicacao"); 
        }
	}
	
	/**
	 * <p>
	 * <b>getMsgRetornoWsCentral_Consulta</b>(void) - Retorna a mensagem no formato de retorno da SEFAZ. utilizado pelo sistema.
	 * </p>
	 * @return String - Retorna a String referente do retorno de 
	 * envio da NFC-e.
	 */
	public String getMsgRetornoWsCentral_Consulta() {
		String retorno = "";
		//Montagem conforme modelo padrao nota Central
		//Retorno Mensageria
		retorno += "C|" + nota.data.getChaveNFCe() + "|" + fileNameArqRetorno + "|" + END_LINE;
		retorno += "D|" + retornoSefaz + "|" + END_LINE;
		retorno += "X|EndOfFile";
		
		return retorno;
	}
	
	//--- Retorno Envio de Arquivo para envio via Web Service Central
	/**
	 * <p>
	 * <b>setMsgRetornoWsCentral_EnvFile</b>(void) - Seta os valores de retorno quando as informacoes
	 * sao obtidas via Web Service Central.
	 * </p>
	 * @param msgRetWsCentral - String - Mensagem de retorno da "WsCentral".
	 */
	public void setMsgRetornoWsCentral_EnvFile(String msgRetWsCentral) {
        //A String possui (Codigo), Descricao
        String[] mensagens = msgRetWsCentral.split("[<][b][r][/][>]");
        boolean hasRetorno = false;
 
        for (String msg : mensagens) {
            msg = msg.replace("\n\r", "");
            msg = msg.replace("\r\n", "");

            // Only "R" lines matter for file sending. "C" and "D" lines are skipped, so nota and
            // retornoSefaz stay unchanged.
            if (msg.trim().toUpperCase().startsWith("R")) {
	            String[] campos = msg.split("[|]");
	
	            //Verificar se retornou array invalido
	            if (campos.length < 3) {
	                erros.gerarErro(-381, "Resposta WS invalida.");
	                return;
	            }
	
	            //Verificar se retornou erro...
	            if (Integer.parseInt(campos[1]) != 0) {
	                erros.gerarErro(Integer.parseInt(campos[1]), campos[2]);
	                return;
	            } else {
	            	hasRetorno = true;
	            }
            } 
        }
        
        if (!hasRetorno) {
        	erros.gerarErro(-11, "Falha Comunicacao"); 
        }
	}	
	
	//--- Retorno Gravar XML para envio via Web Service Central
	/**
	 * <p>
	 * <b>setMsgRetornoWsCentral_GravaXML</b>(void) - Seta os valores de retorno quando as informacoes
	 * sao obtidas via Web Service Central.
	 * </p>
	 * @param msgRetWsCentral - String - Mensagem de retorno da "WsCentral".
	 */
	public void setMsgRetornoWsCentral_GravaXML(String msgRetWsCentral) {
        //A String possui (Codigo), Descricao
        String[] mensagens = msgRetWsCentral.split("[<][b][r][/][>]");
        boolean hasRetorno = false;
 
        for (String msg : mensagens) {
            msg = msg.replace("\n\r", "");
            msg = msg.replace("\r\n", "");

            // Same handling as file sending, with -481 for a malformed "R" line.
            if (msg.trim().toUpperCase().startsWith("R")) {
	            String[] campos = msg.split("[|]");
	
	            //Verificar se retornou array invalido
	            if (campos.length < 3) {
	                erros.gerarErro(-481, "Resposta WS invalida.");
	                return;
	            }
	
	            //Verificar se retornou erro...
	            if (Integer.parseInt(campos[1]) != 0) {
	                erros.gerarErro(Integer.parseInt(campos[1]), campos[2]);
	                return;
	            } else {
	            	hasRetorno = true;
	            }
            } 
        }
        
        if (!hasRetorno) {
        	erros.gerarErro(-11, "Falha Comunicacao"); 
        }
	}	
	
	
	/**
	 * <p>
	 * <b>nota</b> - <i>NotaNFCe</i> - Nota retornada na requisição.
	 * </p>
	 * @param nota
	 */
	public void setNota(NotaNFCE nota) {
		this.nota = nota;
		
	}
	
	public NotaNFCE getNota() {
		return nota;
	}
	

	public void setRetornoSefaz(String retornoSefaz) {
		this.retornoSefaz = retornoSefaz;
	}

	public String getRetornoSefaz() {
		return retornoSefaz;
	}
	
	public void setUrlConsultaSEFAZ(String urlConsultaSEFAZ) {
		this.urlConsultaSEFAZ = urlConsultaSEFAZ;
	}

	public String getUrlConsultaSEFAZ() {
		return urlConsultaSEFAZ;
	}
	
	public void setUrlQRCode(String urlQRCode) {
		this.urlQRCode = urlQRCode;
	}

	public String getUrlQRCode() {
		return urlQRCode;
	}
	
	public void setVersaoQRCode(String versaoQRCode) {
		this.versaoQRCode = versaoQRCode;
	}

	public String getVersaoQRCode() {
		return versaoQRCode;
	}
	
	public void setIdToken(String idToken) {
		this.idToken = idToken;
	}

	public String getIdToken() {
		return idToken;
	}
	
	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
	
	public void setVlrTotalNota(double vlrTotalNota) {
		this.vlrTotalNota = vlrTotalNota;
	}

	public double getVlrTotalNota() {
		return vlrTotalNota;
	}
	
	public void setVlrTotalICMS(double vlrTotalICMS) {
		this.vlrTotalICMS = vlrTotalICMS;
	}

	public double getVlrTotalICMS() {
		return vlrTotalICMS;
	}
	
	public void setDigValue(String digValue) {
		this.digValue = digValue;
	}

	public String getDigValue() {
		return digValue;
	}


	public void setFileNameArqRetorno(String fileNameArqRetorno) {
		this.fileNameArqRetorno = fileNameArqRetorno;
	}

	public String getFileNameArqRetorno() {
		return fileNameArqRetorno;
	}

	public void setTpOperacao(byte tpOperacao) {
		this.tpOperacao = tpOperacao;
	}

	public byte getTpOperacao() {
		return tpOperacao;
	}

	

}
