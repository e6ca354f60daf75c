/*
 * Talks to a Paperless agent over a TCP socket. conectar opens the socket, a print stream and a
 * UTF-8 line reader; each action method writes one message and gathers reply lines until one
 * contains *@@*; desconectar closes everything. Messages are framed between @**@ and *@@* with
 * tab-separated fields, the first field being the action number. Every action method returns null
 * without sending when not connected, and also when an exception stops the exchange. main runs a
 * connect, configure and disconnect sequence.
 */
package br.com.brivavel.nfce.autorizador.modelo4;

import br.com.maxicode.util.Funcoes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class PaperlessSocket {
    private Socket socket = null;
    private PrintStream ps = null; // ENVIA INFORMACOES VIA SOCKET PARA O AGENTE PAPERLESS
    private BufferedReader in = null; // RECEBE INFORMACOES DO AGENTE PPL
    private boolean conectado = false;
    
    /**
     * Field separator inside the framed messages; its value is the tab character.
     */
    private char TAB = 0x0009;
    
    public boolean conectar(String ip, int porta) {
        boolean retorno = false;
        // A second call while connected returns true without opening another socket.
        if (isConectado()) {
            retorno = true;
            return retorno;
        }

        try {
            socket = new Socket(ip, porta);
            // The PrintStream uses the platform default charset, while replies are decoded as
            // UTF-8.
            ps = new PrintStream(socket.getOutputStream());
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            
            conectado = true;
            retorno = true;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            retorno = false;
        } catch (IOException e) {
            e.printStackTrace();
            retorno = false;
        }
        return retorno;
    }

    /**
     * The socket is closed before its streams; any exception is printed and the method still
     * returns true.
     */
    public boolean desconectar() {
        boolean retorno = false;
        try {
            socket.close();
            ps.close();
            in.close();
            retorno = true;
        } catch (Exception e) {
            retorno = true;
            e.printStackTrace();
        }
        // The flag is cleared even when closing fails, so the next conectar opens a new socket.
        conectado = false;
        return retorno;
    }

    public String gerarNFCe(byte tpAmbiente, String CNPJ, int numPDV, String document){ //Executa ACAO=2
        String retorno = null;
        try {
            if (!isConectado())
                return retorno;

            String msg = "";
            // Example with numPDV 5: @**@2 TAB 0 TAB CNPJ TAB 5 TAB, then the document text and
            // *@@*, all sent as one line by println.
            msg += "@**@";

            msg += "2" + TAB; // ACAO
            msg += "0" + TAB; // INDIMP
            msg += CNPJ.trim()+ TAB; // CNPJ
            msg += String.valueOf(numPDV) + TAB; // IDPDV

            msg += document; // msg + LayoutNFCe
            msg += "*@@*";

            System.out.println("msgEnvio->" + msg);
            
            System.out.println(Funcoes.format(Funcoes.now(), "HH:mm:ss:SSSS")+"-PRE println no skocket PPL");
            ps.println(msg);
            System.out.println(Funcoes.format(Funcoes.now(), "HH:mm:ss:SSSS")+"-POS de println no skocket PPL");
            
            // Reply lines are joined with no separator. Reading blocks until a line holds *@@* or
            // the stream ends; if the stream ends first, whatever was read is returned.
            StringBuilder resp = new StringBuilder();
            String s;

            // le a resposta ate o delimitador final "*@@*"
            while((s = in.readLine()) != null){
                // The reader already decodes the reply as UTF-8.
                resp.append(s);
                System.out.println(s);
                if (s.contains("*@@*")){
                    break;
                }
            }
            System.out.println(Funcoes.format(Funcoes.now(), "HH:mm:ss:SSSS")+"-Recebeu retorno");
            retorno = resp.toString();
            System.out.println("msgRetorno->" + retorno);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null means not connected, or an exception stopped the exchange before the reply was
        // stored.
        return retorno;
    }       

    /**
     * Sends fixed values. The reply is collected as in gerarNFCe.
     */
    public String configurarEPOS(){ //Executa ACAO=1
        String retorno = null;
        try {
            if (!isConectado())
                return retorno;
            
            // Unlike gerarNFCe, no tab follows the last field, so the CNPJ runs straight into
            // *@@*.
            StringWriter msg = new StringWriter();
            msg.append("@**@");
            
            msg.append("1");// ACAO
            msg.append(TAB);
            msg.append("0"); // INDIMP
            msg.append(TAB); 
            msg.append("101"); // CODPDV
            msg.append(TAB); 
            msg.append("3"); // AMBIENTE
            msg.append(TAB); 
            msg.append("99999999000199"); // CNPJ

            msg.append("*@@*");

            System.out.println("msgEnvio: "+msg.toString());
            ps.println(msg.toString());

            // le a resposta ate o delimitador final "*@@*"
            StringWriter resp = new StringWriter();
            String s;
            while((s = in.readLine()) != null){
                resp.append(s);
                System.out.println(s);
                if (s.contains("*@@*"))
                    break;
            }
            retorno = resp.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retorno;
    }

    /**
     * Sends fixed pipe-separated test records, each ending in *@@*<br/>, as one acao/mensagem line
     * followed by extra line breaks, then reads the reply the same way as the other actions.
     */
    public String enviaNFCe() { //TESTE DE ENVIO NFCe
        String retorno = null;
        try {
            if (!isConectado())
                return retorno;
            String breakLine = "*@@*<br/>";
            StringBuilder msg = new StringBuilder();
            // Each record is encoded with the platform default charset and decoded back as UTF-8
            // before being appended.
            msg.append(new String(("C|102|101|09/01/2014 08:00:00|10.47|999999|12345678909|0|0|0|0|999999|1.77|1|99|102|1|" + breakLine).getBytes(), "UTF-8"));
            msg.append(new String(("K|12345678909|FULANO DE TAL||||||1|1||" + breakLine).getBytes(), "UTF-8"));
            msg.append(new String(("P|1|1|7891000100103|1|3.49|3.49|0|0|999999|1|||0|LEITE COND MOCA|04029900|0|UN|UN|1|0|0|0|00|17.00|0|0|0|0|0|0|0|0|T||" + breakLine).getBytes(), "UTF-8"));
            msg.append(new String(("P|2|1|7891000100103|2|3.49|6.98|0|0|999999|1|||0|LEITE COND MOCA|04029900|0|UN|UN|1|0|0|0|00|17.00|0|0|0|0|0|0|0|0|T||" + breakLine).getBytes(), "UTF-8"));
            msg.append(new String(("F|1|3.49||||||||||||||||||0|0|0||0|0|1|DINHEIRO|" + breakLine).getBytes(), "UTF-8"));
            msg.append(new String(("F|4|6.98||||||||||||||||||0|0|0||0|0|4|Cart\u00ef\u00bf\u00bdo de D\u00ef\u00bf\u00bdbito|" + breakLine).getBytes(), "UTF-8"));
            msg.append(new String(("X|EndOfFile").getBytes(), "UTF-8"));

            System.out.println("msgEnvio: "+msg.toString());
            ps.println("acao=nfce_envio&mensagem="+msg.toString());
            ps.println("\n");
            ps.print("");

            // le a resposta ate o delimitador final "*@@*"
            StringWriter resp = new StringWriter();
            String s;
            while((s = in.readLine()) != null){
                resp.append(s);
                System.out.println(s);
                if (s.contains("*@@*"))
                    break;
            }
            retorno = resp.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retorno;
    }

    public boolean isConectado() {
        return conectado;
    }
    
    /**
     * Manual check: prints a tab and a bar, connects to a fixed host and port, runs the
     * configuration action, prints its reply and disconnects. It stops with an error message if
     * the connection fails.
     */
    public static void main(String[] args){
    	System.out.println((char)0x0009+"|");
        PaperlessSocket objSocket = new PaperlessSocket();
        if (!objSocket.conectar("172.20.1.66", 5540)) {
            System.err.println("N\u00ef\u00bf\u00bdo foi possivel estabelecer comunica\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdo");
            return;
        }
        System.out.println("MsgRetorno: "+objSocket.configurarEPOS());
        objSocket.desconectar();
    }
}
