/*
 * Client for a SAT service reached over a TCP socket. Each command method builds a pipe-separated
 * text message, passes it to send, and returns the reply with its surrounding whitespace and every
 * CR and LF removed. send opens a new connection to ip and porta for each message, appends the
 * |X|EndOfFile terminator and disconnects in its finally block. Errors are reported through the
 * public erros holder, which each command resets before sending, so it reflects only the latest
 * call. CarregarLib and AbreSerialSAT also log the sent message and the reply to SAT.log under
 * logs.
 */
package br.com.brivavel.nfce.autorizador.modeloSAT;

import br.com.maxicode.core.Erros;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.nfce.util.LogUtil;
import br.com.brivavel.nfce.util.SocketClientUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ILibVmxSat {

	private SocketClientUtil socket;
	public Erros erros = new Erros();
	private int porta = 3000;
	private String ip = "127.0.0.1";
	/**
	 * Sent as the first field of AbreSerialSAT. It is empty unless setPortaSAT is called first.
	 */
	private String portaSAT = "";
	/**
	 * 1000 * 300 = 300000. It is passed to the socket for every command except
	 * AtualizarSoftwareSAT, which uses 1000 * 3600 = 3600000.
	 */
	private int timeout = 1000 * 300;

	/**
	 * Changed only through their setters; no command here reads or writes them.
	 */
	private int codMensagemSefaz = -1;
	private String mensagemSefaz = "";

	public ILibVmxSat(String ip) {

		this.ip = ip;
		socket = new SocketClientUtil();
	}

	/**
	 * Sends carregarlib|tipo|log, so tipo 2 and log 1 give carregarlib|2|1, and returns the reply
	 * as a byte. A reply that Funcoes.isInt rejects, including the empty string send returns on
	 * failure, adds error -401 and returns 1. An integer reply outside -128..127 makes
	 * Byte.parseByte throw NumberFormatException.
	 */
	public byte CarregarLib(byte tipo, byte log)throws IOException {

		String retorno = "";

		this.erros.inicializar();

		StringBuilder msg = new StringBuilder();
		msg.append("carregarlib");
		msg.append("|");
		msg.append(tipo);
		msg.append("|");
		msg.append(log);

		LogUtil.gerarLog(LogUtil.LOG_INFO, "[CarregarLib] Env: " + msg.toString(), "logs", "SAT.log");

		retorno = this.send(msg.toString(), this.timeout);

		retorno = retorno.trim();
		retorno = retorno.replace(String.valueOf('\n'), "");
		retorno = retorno.replace(String.valueOf('\r'), "");
		LogUtil.gerarLog(LogUtil.LOG_INFO, "[CarregarLib] Ret: " + retorno, "logs", "SAT.log");

		if(!Funcoes.isInt(retorno.trim())) {
			this.erros.gerarErro(-401, "Retorno Invalido");
			return 1;
		}

		return Byte.parseByte(retorno);

	}
	
	/**
	 * Arguments (123, "abc", "<CFe/>") put EnviarDadosVenda|123|abc|<CFe/>|X|EndOfFile on the
	 * wire. On a communication failure the result is empty and erros is set.
	 */
	public String EnviarDadosVenda(int numeroSessao, String codigoAtivacao, String dadosVenda) {

		this.erros.inicializar();

		String retorno = "";

		retorno = this.send(
			new StringBuilder()
			.append("EnviarDadosVenda").append("|")
			.append(numeroSessao).append("|")
			.append(codigoAtivacao).append("|")
			.append(dadosVenda)
			.toString()
		, this.timeout);

		retorno = retorno.trim();
		retorno = retorno.replace(String.valueOf('\n'), "");
		retorno = retorno.replace(String.valueOf('\r'), "");

		return retorno;
	}
	
	/**
	 * Sends AbreSerialSAT|portaSAT|baud|nBits|paridade|nStops| with a trailing pipe, so the wire
	 * text ends in ||X|EndOfFile. Call setPortaSAT first, or an empty port field is sent.
	 */
	public String AbreSerialSAT(int baud, int nBits, int paridade, int nStops) throws IOException {

		String retorno = "";

		this.erros.inicializar();

		StringBuilder msg = new StringBuilder();
		msg.append("AbreSerialSAT");
		msg.append("|");
		msg.append(this.portaSAT);
		msg.append("|");
		msg.append(baud);
		msg.append("|");
		msg.append(nBits);
		msg.append("|");
		msg.append(paridade);
		msg.append("|");
		msg.append(nStops);
		msg.append("|");

		LogUtil.gerarLog(LogUtil.LOG_INFO, "[AbreSerialSAT] Env: " + msg.toString(), "logs", "SAT.log");
		retorno = this.send(msg.toString(), this.timeout);

		retorno = retorno.trim();
		retorno = retorno.replace(String.valueOf('\n'), "");
		retorno = retorno.replace(String.valueOf('\r'), "");
		LogUtil.gerarLog(LogUtil.LOG_INFO, "[AbreSerialSAT] Ret: " + retorno, "logs", "SAT.log");

		return retorno;

	}

	/**
	 * The fields are session, activation code, key and cancellation data, in that order, separated
	 * by pipes.
	 */
	public String CancelarUltimaVenda(int numeroSessao, String codigoAtivacao
			, String chave, String dadosCanc) {

		this.erros.inicializar();

		String retorno = "";
		retorno = this.send(
			new StringBuilder()
			.append("CancelarUltimaVenda").append("|")
			.append(numeroSessao).append("|")
			.append(codigoAtivacao).append("|")
			.append(chave).append("|")
			.append(dadosCanc)
			.toString()
		, this.timeout);

		retorno = retorno.trim();
		retorno = retorno.replace(String.valueOf('\n'), "");
		retorno = retorno.replace(String.valueOf('\r'), "");

		return retorno;

	}

	/**
	 * Carries two session numbers: numeroSessao as the first field and cNumeroDeSessao as the
	 * last.
	 */
	public String ConsultarNumeroSessao(int numeroSessao, String codigoAtivacao, int cNumeroDeSessao){

		this.erros.inicializar();

		String retorno = "";
		retorno = this.send(
			new StringBuilder()
			.append("ConsultarNumeroSessao").append("|")
			.append(numeroSessao).append("|")
			.append(codigoAtivacao).append("|")
			.append(cNumeroDeSessao)
			.toString()
		, this.timeout);

		retorno = retorno.trim();
		retorno = retorno.replace(String.valueOf('\n'), "");
		retorno = retorno.replace(String.valueOf('\r'), "");
		return retorno;
	}

	/**
	 * Sends the bare word versao with no fields.
	 */
	public String Versao(){

		this.erros.inicializar();

		String retorno = "";
		retorno = this.send("versao", this.timeout);

		retorno = retorno.trim();
		retorno = retorno.replace(String.valueOf('\n'), "");
		retorno = retorno.replace(String.valueOf('\r'), "");
		return retorno;
	}

	public String ConsultarStatusOperacional(int numeroSessao, String codigoAtivacao){
		this.erros.inicializar();

		String retorno = "";
		retorno = this.send(
			new StringBuilder()
			.append("ConsultarStatusOperacional").append("|")
			.append(numeroSessao).append("|")
			.append(codigoAtivacao)
			.toString()
		, this.timeout);

		retorno = retorno.trim();
		retorno = retorno.replace(String.valueOf('\n'), "");
		retorno = retorno.replace(String.valueOf('\r'), "");
		return retorno;
	}

	/**
	 * Uses its own timeout of 3600000 instead of the timeout field, twelve times the 300000
	 * default.
	 */
	public String AtualizarSoftwareSAT(int numeroSessao, String codigoAtivacao){
		this.erros.inicializar();

		String retorno = "";
		retorno = this.send(
			new StringBuilder()
			.append("AtualizarSoftwareSAT").append("|")
			.append(numeroSessao).append("|")
			.append(codigoAtivacao)
			.toString()
		, 1000 * 3600);

		retorno = retorno.trim();
		retorno = retorno.replace(String.valueOf('\n'), "");
		retorno = retorno.replace(String.valueOf('\r'), "");
		return retorno;
	}

	/**
	 * On any exception it prints the stack trace, records an error and returns the empty string,
	 * because msgRetorno has not yet been assigned. SocketTimeoutException gets its own message;
	 * every other exception gets the same communication-failure message. The finally block
	 * disconnects on both the success and the failure path.
	 */
	protected String send(String mensagem, int timeOut) {

		this.erros.inicializar();

		String msgRetorno = "";

		try {

			socket.conectar(ip, porta, timeOut);

			msgRetorno = this.socket.enviarMensagem(mensagem+"|X|EndOfFile", false);

		} catch (UnknownHostException e) {
			e.printStackTrace();
			this.erros.gerarErro("Falha Comunicacao Estac");
			return msgRetorno;
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			this.erros.gerarErro("TimeOut Com Esta Exced");
			return msgRetorno;
		} catch (IOException e) {
			e.printStackTrace();
			this.erros.gerarErro("Falha Comunicacao Estac");
			return msgRetorno;
		} catch (Exception e) {
			e.printStackTrace();
			this.erros.gerarErro("Falha Comunicacao Estac");
			return msgRetorno;
		} finally {
			this.socket.desconectar();
		}
		return msgRetorno;
	}

	public SocketClientUtil getSocket() {
		return socket;
	}

	public void setSocket(SocketClientUtil socket) {
		this.socket = socket;
	}

	public int getPorta() {
		return porta;
	}

	public void setPorta(int porta) {
		this.porta = porta;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * Sample run that loads the library with tipo 2 and log 1, sets a serial device and opens it
	 * with all-zero settings. It then sends a sample sale document and prints each reply followed
	 * by ***.
	 */
	public static void main(String[] args) throws IOException {

		ILibVmxSat libSat = new ILibVmxSat("172.21.14.27");

		byte retb = libSat.CarregarLib((byte)2, (byte)1);
		System.out.println(retb);
		System.out.println("***");

		libSat.setPortaSAT("/dev/ttyACM1");

		String ret = libSat.AbreSerialSAT(0, 0, 0, 0);
		System.out.println(ret);
		System.out.println("***");

		String texto = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><CFe><infCFe versaoDadosEnt=\"0.06\"><ide><CNPJ>16716114000172</CNPJ><signAC>SGR-SAT SISTEMA DE GESTAO E RETAGUARDA DO SAT</signAC><numeroCaixa>001</numeroCaixa></ide><emit><CNPJ>61099008000141</CNPJ><IE>111111111111</IE><IM>123123</IM><indRatISSQN>N</indRatISSQN></emit><dest/><det nItem=\"1\"><prod><cProd>2981</cProd><cEAN>7891000100103</cEAN><xProd>LEITE CONDENSADO MOCA NESTLE LT 395</xProd><CFOP>5102</CFOP><uCom>UN</uCom><qCom>1.0000</qCom><vUnCom>4.25</vUnCom><indRegra>A</indRegra></prod><imposto><vItem12741>0.00</vItem12741><ICMS><ICMS00><Orig>0</Orig><CST>00</CST><pICMS>18.00</pICMS></ICMS00></ICMS><PIS><PISNT><CST>04</CST></PISNT></PIS><COFINS><COFINSNT><CST>04</CST></COFINSNT></COFINS></imposto></det><total/><pgto><MP><cMP>01</cMP><vMP>4.25</vMP></MP></pgto></infCFe></CFe>";

		ret = libSat.EnviarDadosVenda(123,  "123456789" , texto );

		System.out.println(ret);
		System.out.println("***");

	}

	public void setPortaSAT(String portaSAT) {
		this.portaSAT = portaSAT;
	}

	public String getPortaSAT() {
		return portaSAT;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setCodMensagemSefaz(int codMensagemSefaz) {
		this.codMensagemSefaz = codMensagemSefaz;
	}

	public int getCodMensagemSefaz() {
		return codMensagemSefaz;
	}

	public void setMensagemSefaz(String mensagemSefaz) {
		this.mensagemSefaz = mensagemSefaz;
	}

	public String getMensagemSefaz() {
		return mensagemSefaz;
	}
}
