/*
 * Authorizes sales through Modelo4, which sends a text document over a socket to an agent on
 * loopback and reads back a framed reply. The cases are a normal send with its written files, an
 * unknown store, a schema refusal, no listener, and offline emission without a protocol. Two
 * further cases return raw replies from a one-shot socket. Sales come from the same package's
 * NFCeEnvioTest.venda. The connection, store and agent are shared by all tests, and each test gets
 * its own directory.
 */
package br.com.brivavel.nfce.autorizador.modelo4;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.brivavel.BancoTeste;
import br.com.brivavel.cupom.Cupom;
import br.com.brivavel.nfce.NFCe_Acoes;
import br.com.brivavel.nfce.autorizador.FactoryAutorizador;
import br.com.brivavel.nfce.autorizador.RetornoAutorizador;
import br.com.maxicode.core.Conexao;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import paperless.standin.AgentePaperless;

/** Model 4: authorization through the Paperless agent stand-in on 127.0.0.1. */
class Modelo4Test {
    /**
     * The consultation URL handed to the agent; the QR code and getUrlConsultaSefaz are expected
     * to start with or equal it.
     */
    private static final String URL = "http://localhost/nfce/consulta";
    private static Conexao con;
    private static AgentePaperless agente;
    /**
     * A fresh directory for each test, holding the gerados and recebidos subfolders.
     */
    @TempDir Path dir;

    @BeforeAll
    static void inicia() throws IOException {
        con = BancoTeste.inicializa();
        BancoTeste.insereLoja(1, "SP");
        // Port 0 lets the agent bind a free port, which getPorta then reports.
        agente = new AgentePaperless(0, URL);
        agente.iniciar();
    }

    @AfterAll
    static void para() throws IOException {
        agente.parar();
    }

    /**
     * Store data is passed as null, so the store is found from the sale's own store number;
     * lojaDesconhecida relies on this.
     */
    private RetornoAutorizador processar(int porta, String venda) {
        Modelo4 modelo = (Modelo4) FactoryAutorizador.getAutorizador(con, (short) 4);
        modelo.setHostSocketPaperless("127.0.0.1");
        modelo.setPortaSocketPaperless(String.valueOf(porta));
        modelo.setDiretorioArquivosGerados(dir.resolve("gerados").toString());
        modelo.setDiretorioArquivosRecebidos(dir.resolve("recebidos").toString());
        modelo.setTipoAmbiente((byte) 2);
        Cupom cupom = new Cupom();
        cupom.setString(venda);
        modelo.setCupom(cupom);
        return modelo.processar(NFCe_Acoes.NFCE_ENVIO, null);
    }

    @Test
    void autorizaPeloAgentePaperless() throws IOException {
        RetornoAutorizador r = processar(agente.getPorta(), NFCeEnvioTest.venda(1, 1, NFCeEnvioTest.ITENS));
        assertFalse(r.erros.getErro(), r.erros.getMensagem());
        String chave = r.getChaveAcessoNota();
        // Only the four digits after 35 and the last nine digits are left open; the middle part is
        // fixed by store 1 and note 123.
        assertTrue(chave.matches("35\\d{4}11222333000181650010000001231\\d{9}"), chave);
        assertTrue(r.getProtocoloAutorizacaoNota() > 0);
        assertEquals(1, r.getTipoEmissao());
        assertTrue(r.getStringQRCode().startsWith(URL + "?chNFe=" + chave + "&"), r.getStringQRCode());
        assertEquals(URL, r.getUrlConsultaSefaz());
        // 6.98 + 2.00 + 3.49 + 5.00 = 17.47.
        assertEquals(17.47, r.getValorTotalNota(), 0.001);
        // The generated file starts with the CD record: version, NFe plus key, and note 123.
        assertTrue(Files.readString(dir.resolve("gerados/" + chave + ".txt")).startsWith("CD\t3.00\tNFe" + chave + "\t123\r\n"));
        // The received file keeps the agent's frame, here status 0 followed by a tab.
        assertTrue(Files.readString(dir.resolve("recebidos/" + chave + ".txt")).startsWith("@**@0\t"));
    }

    @Test
    void lojaDesconhecida() {
        RetornoAutorizador r = processar(agente.getPorta(), NFCeEnvioTest.venda(999, 1, NFCeEnvioTest.ITENS));
        // Only the start and end are compared, which skips the accented letter of "não".
        assertTrue(r.erros.getMensagem().startsWith("Loja 999 n"), r.erros.getMensagem());
        assertTrue(r.erros.getMensagem().endsWith("o encontrada."));
    }

    @Test
    void recusaDoAgente() {
        // A sale with no items is refused by the agent as a schema error, -13.
        RetornoAutorizador r = processar(agente.getPorta(), NFCeEnvioTest.venda(1, 1));
        assertEquals(-13, r.erros.getCodigo());
        assertEquals("Papperless: Erro Schema(-13)", r.erros.getMensagem());
    }

    @Test
    void agenteParado() throws IOException {
        int porta;
        // Binds a free loopback port and closes it, so nothing is listening there when processar
        // connects.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            porta = s.getLocalPort();
        }
        RetornoAutorizador r = processar(porta, NFCeEnvioTest.venda(1, 1, NFCeEnvioTest.ITENS));
        // Only the start is compared, which stops before the accented letters.
        assertTrue(r.erros.getMensagem().startsWith("Falha ao estabelecer comunica"), r.erros.getMensagem());
    }

    @Test
    void semProtocoloEmissaoOffline() {
        // With tpEmis 9 no protocol comes back; protocol 0 and emission type 9 are still reported
        // without an error.
        RetornoAutorizador r = processar(agente.getPorta(), NFCeEnvioTest.venda(1, 9, NFCeEnvioTest.ITENS));
        assertFalse(r.erros.getErro(), r.erros.getMensagem());
        assertEquals(0, r.getProtocoloAutorizacaoNota());
        assertEquals(9, r.getTipoEmissao());
    }

    /** A status code without a message of its own (named ones: recusaDoAgente) gives the agent's message. */
    @Test
    void codigoDeStatusNaoNomeado() throws IOException {
        RetornoAutorizador r = processar(respondeCom("@**@539\tRejeicao: Duplicidade de NF-e*@@*"),
                NFCeEnvioTest.venda(1, 1, NFCeEnvioTest.ITENS));
        assertEquals(539, r.erros.getCodigo());
        assertEquals("Rejeicao: Duplicidade de NF-e", r.erros.getMensagem());
    }

    /** A reply without the @**@ frame, such as a plain error line, is reported as the error. */
    @Test
    void respostaSemDelimitador() throws IOException {
        RetornoAutorizador r = processar(respondeCom("Erro: agente nao configurado"), NFCeEnvioTest.venda(1, 1, NFCeEnvioTest.ITENS));
        assertEquals("Papperless: Erro: agente nao configurado", r.erros.getMensagem());
    }

    /** Answers the next frame on 127.0.0.1 with the given reply, once. */
    private static int respondeCom(String resposta) throws IOException {
        // Backlog 1 and a 10-second accept timeout, so the thread ends with an exception if no
        // client ever connects.
        ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        ss.setSoTimeout(10000);
        new Thread(() -> {
            // Closing ss together with the socket serves exactly one connection.
            try (ss; Socket s = ss.accept()) {
                s.setSoTimeout(10000);
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8));
                // Reads and ignores lines until one holding *@@*, the end of the request frame, so
                // the reply only goes out after the whole request.
                for (String l = in.readLine(); l != null && !l.contains("*@@*"); l = in.readLine()) { }
                s.getOutputStream().write((resposta + "\r\n").getBytes(UTF_8));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
        // Returned before accept runs; a client connecting earlier waits in the backlog.
        return ss.getLocalPort();
    }
}
