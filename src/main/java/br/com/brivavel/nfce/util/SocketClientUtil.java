/*
 * Holds one TCP connection and exchanges text messages over it. conectar opens the socket and
 * wraps its streams, enviarMensagem writes one line and reads until the reply contains an end
 * marker, and desconectar closes everything. The socket and streams are instance state, so
 * conectar must run before any enviarMensagem. Each request and reply is written to a debug log. A
 * static probe checks separately whether a port accepts connections.
 */
package br.com.brivavel.nfce.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;

public class SocketClientUtil{
	private Socket socket = null;
	private InputStream in = null;
	private PrintStream out = null;
	private int timeout = 10000;
	
	public void conectar(String host, int porta) throws UnknownHostException, SocketTimeoutException, IOException {
		// Passing 0 replaces the 10000 default, so reads on a connection opened this way have no
		// timeout.
		conectar(host, porta, 0);
	}
	
	public void conectar(String host, int porta, int timeout) throws UnknownHostException, SocketTimeoutException, IOException{
		this.timeout = timeout;
		socket = new Socket(host,porta);
		// Only positive values are applied; with 0, reads block until data arrives or the peer
		// closes.
		if(this.timeout>0){
			socket.setSoTimeout(this.timeout);
		}
		out = new PrintStream(socket.getOutputStream(),false,"UTF-8");
		in = socket.getInputStream();
	}
	
	/**
	 * Errors while closing are printed rather than thrown, so this can be called from cleanup code
	 * without handling exceptions.
	 */
	public void desconectar(){
		try {
			if (out != null) {
				out.flush();
				out.close();
				out = null;
			}

			if (in != null) {
				in.close();
			}

			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();	
		}
	}
	
	public String enviarMensagem(String msg) throws UnsupportedEncodingException, IOException, SocketTimeoutException, SocketException {
		return enviarMensagem(msg, true);
	}
	
	public String enviarMensagem(String msg, boolean encode) throws UnsupportedEncodingException, IOException, SocketTimeoutException{
		
		try {
			LogUtil.gerarLog( LogUtil.LOG_DEBUG, "EnvSAT: " + msg, "logs", "SAT.log" );				
		} catch ( IOException e1 ) {
			e1.printStackTrace();
		}
		
		
		ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
		byte[] buf;
		
		buf = new byte[10*1024]; 
		
		// URL encoding escapes spaces and line breaks, so the whole message goes out as the single
		// line that println ends.
		if ( encode )
			msg = URLEncoder.encode( msg, "UTF-8" );
		
		out.println( msg );
		
		String mensagem = "";
		int x;
		// reads until the server signals the end of the response
		while ( ( x = in.read( buf ) ) != -1 ) {
			byteArrayOut.write( buf, 0, x );
			// The whole accumulated buffer is decoded on each pass, so a marker split across two
			// reads is still found. The loop also ends when the peer closes the stream.
			if ( byteArrayOut.toString( "UTF-8" ).contains( "EndOfFile" ) ) {
				break;
			}
		}

		mensagem = new String( byteArrayOut.toByteArray(), "UTF-8" );

		// Strips the marker together with its "X|" prefix. When encode is true, the remaining text
		// is URL-decoded next.
		String msgResp = mensagem.replace( "X|EndOfFile", "" );
		
		if ( encode )
			msgResp = URLDecoder.decode( msgResp, "UTF-8" );

		try {
			LogUtil.gerarLog( LogUtil.LOG_DEBUG, "RetSAT: " + msgResp, "logs", "SAT.log" );
		} catch ( IOException e1 ) {
			e1.printStackTrace();
		}
		
		return msgResp;
	}
	
	/**
	 * Returns true only if a connection opens. Any failure, such as an unknown host or a refused
	 * port, gives false, and the probe socket is closed straight away.
	 */
	public static boolean verificaPorta(String host,int porta){
		boolean retorno = false;
		try{
			Socket socket = new Socket(host,porta);
			retorno = true;
			socket.close();
		}catch(Exception e){	}
		return retorno;
	}
	
	/**
	 * Manual check that connects to a local port without sending anything.
	 */
	public static void main(String[] args) throws SocketTimeoutException, UnknownHostException, IOException {
		SocketClientUtil socket = new SocketClientUtil();
		socket.conectar("127.0.0.1", 3000);
	}	
}
