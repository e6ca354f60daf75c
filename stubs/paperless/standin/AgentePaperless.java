/*
 * Stand-in for the Paperless agent, the outside program that receives the NFC-e text document
 * over TCP, signs it and sends it to SEFAZ. Written from its callers (modelo4/PaperlessSocket and
 * Modelo4): it listens on 127.0.0.1 only, reads frames "@**@2<TAB>0<TAB><CNPJ><TAB><PDV><TAB>
 * <document>*@@*" (one record a line, TAB-separated, record id first), checks the document (CD
 * first with the id NFe<44-digit key>, DE with the CNPJ of the frame, at least one DI, a TO) and
 * answers on one line "@**@0<TAB><message><TAB><key><TAB><QR code text><TAB><protocol><TAB>
 * <consult URL>*@@*": a new protocol 1+cUF+yy+sequence, blank for offline emission (tpEmis 9).
 * An invalid document gets "@**@<status><TAB><message>*@@*" (-1 bad frame or CD, -4 CNPJ, -13
 * missing DI/TO). It neither signs nor talks to SEFAZ.
 * Start: java -cp target/classes paperless.standin.AgentePaperless [port, 5540] [consult URL]
 */
package paperless.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class AgentePaperless implements Runnable {
  private static final String INICIO = "@**@", FIM = "*@@*";
  private final ServerSocket servidor;
  private final String urlConsulta;
  private final AtomicLong sequencia = new AtomicLong();

  public AgentePaperless(int porta, String urlConsulta) throws IOException {
    this.servidor = new ServerSocket(porta, 50, InetAddress.getLoopbackAddress());
    this.urlConsulta = urlConsulta;
  }

  public int getPorta() {
    return servidor.getLocalPort();
  }

  /** Serves in a daemon thread until parar(). */
  public void iniciar() {
    Thread t = new Thread(this, "AgentePaperless");
    t.setDaemon(true);
    t.start();
  }

  public void parar() throws IOException {
    servidor.close();
  }

  public void run() {
    while (!servidor.isClosed()) {
      try (Socket s = servidor.accept()) {
        s.setSoTimeout(30000);
        atender(s);
      } catch (IOException | RuntimeException e) {
        if (!servidor.isClosed()) System.err.println("AgentePaperless: " + e);
      }
    }
  }

  /** Answers every frame of the connection until the client closes it. */
  private void atender(Socket s) throws IOException {
    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
    OutputStream out = s.getOutputStream();
    StringBuilder quadro = new StringBuilder();
    String linha;
    while ((linha = in.readLine()) != null) {
      quadro.append(linha).append('\n');
      if (!linha.contains(FIM)) continue;
      out.write((INICIO + responder(quadro.toString()) + FIM + "\r\n").getBytes(StandardCharsets.UTF_8));
      out.flush();
      quadro.setLength(0);
    }
  }

  /** The reply fields (without the delimiters) for one frame. */
  private String responder(String quadro) {
    int ini = quadro.indexOf(INICIO), fim = quadro.lastIndexOf(FIM);
    if (ini < 0 || fim < ini) return "-1\tQuadro invalido";
    String[] cab = quadro.substring(ini + INICIO.length(), fim).split("\t", 5);
    if (cab.length < 5 || !cab[0].equals("2")) return "-1\tAcao invalida";
    List<String[]> registros = new ArrayList<>();
    for (String r : cab[4].split("\r?\n"))
      if (!r.isBlank()) registros.add(r.split("\t", -1));
    String[] cd = registros.isEmpty() ? null : registros.get(0);
    if (cd == null || !cd[0].equals("CD") || cd.length < 3 || !cd[2].matches("NFe\\d{44}"))
      return "-1\tArquivo de entrada invalido: CD com o Id NFe<chave> deve ser o primeiro registro";
    String[] id = registro(registros, "ID"), de = registro(registros, "DE"), to = registro(registros, "TO");
    if (de == null || de.length < 2 || !mesmoNumero(de[1], cab[2]))
      return "-4\tCNPJ do emissor invalido: " + cab[2].trim();
    if (id == null || id.length < 15 || registro(registros, "DI") == null || to == null || to.length < 15)
      return "-13\tErro de schema: faltam ID, DI ou TO";
    String chave = cd[2].substring(3);
    String protocolo = id[11].equals("9") ? ""
        : "1" + id[1] + id[7].substring(2, 4) + String.format("%010d", sequencia.incrementAndGet());
    String qrCode = urlConsulta + "?chNFe=" + chave + "&nVersao=100&tpAmb=" + id[14] + "&dhEmi="
        + hex(id[7]) + "&vNF=" + to[14] + "&vICMS=" + to[2];
    String mensagem = protocolo.isEmpty() ? "Emitida em contingencia offline" : "Autorizado o uso da NFC-e";
    return "0\t" + mensagem + "\t" + chave + "\t" + qrCode + "\t" + protocolo + "\t" + urlConsulta;
  }

  private static String[] registro(List<String[]> registros, String nome) {
    for (String[] r : registros)
      if (r[0].equals(nome)) return r;
    return null;
  }

  private static boolean mesmoNumero(String a, String b) {
    String x = a.replaceAll("\\D", "").replaceFirst("^0+", ""), y = b.replaceAll("\\D", "").replaceFirst("^0+", "");
    return !x.isEmpty() && x.equals(y);
  }

  private static String hex(String texto) {
    StringBuilder sb = new StringBuilder();
    for (byte b : texto.getBytes(StandardCharsets.UTF_8)) sb.append(String.format("%02x", b));
    return sb.toString();
  }

  public static void main(String[] args) throws IOException {
    AgentePaperless agente = new AgentePaperless(args.length > 0 ? Integer.parseInt(args[0]) : 5540,
        args.length > 1 ? args[1] : "http://localhost/nfce/consulta");
    System.out.println("AgentePaperless em 127.0.0.1:" + agente.getPorta());
    agente.run();
  }
}
