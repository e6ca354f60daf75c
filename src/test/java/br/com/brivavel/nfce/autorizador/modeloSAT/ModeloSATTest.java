/*
 * Drives ModeloSAT against an SAT station on loopback for sales, cancellations, resends,
 * power-loss recovery, status and software update. All tests share one station, one store object
 * and a temporary folder. NFCeFilesManager points at that folder for the class, and its old folder
 * is restored afterwards. Tests count the commands the station received before and after each
 * step, because the station keeps history across tests. Each sale takes a new number from the
 * shared counter, except where a test repeats one on purpose.
 */
package br.com.brivavel.nfce.autorizador.modeloSAT;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.brivavel.cupom.Cupom;
import br.com.brivavel.nfce.NFCe_Acoes;
import br.com.brivavel.nfce.autorizador.RetornoAutorizador;
import br.com.brivavel.nfce.autorizador.modeloVmix.NFCeFilesManager;
import br.com.brivavel.nfce.autorizador.modeloVmix.XMLVmix;
import br.com.brivavel.nfce.loja.LojaData;
import sat.standin.EstacaoSAT;
import br.com.maxicode.core.Erros;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Sale, cancellation, status and update of CF-e SAT against the station stand-in. */
public class ModeloSATTest {

  /**
   * Static, so one folder holds every test's XML files; the sale files land under 1217/007, from
   * the sale date and PDV 7 in the message.
   */
  @TempDir
  static Path dir;
  static EstacaoSAT estacao;
  /**
   * Raised with ++cNF before each sale, so no two tests send the same session number.
   */
  static long cNF = 200000;
  /**
   * Shared by all tests; inscricaoMunicipalComEspacos changes it and resets it in a finally block.
   */
  static final LojaData loja = new LojaData();
  static String dirSent;

  @BeforeAll
  static void iniciar() throws Exception {
    estacao = new EstacaoSAT(0);
    estacao.iniciar();
    // Kept before being overridden, so parar can restore it.
    dirSent = NFCeFilesManager.getDirSent();
    NFCeFilesManager.setIsJOB(false);
    NFCeFilesManager.setDirSent(dir.toString());
    loja.setIdLoja(1);
    loja.setCnpj(61099008000141L);
    loja.setInscEstadual("111111111111");
    loja.setInscMunicipal("");
  }

  @AfterAll
  static void parar() throws Exception {
    estacao.close();
    NFCeFilesManager.setDirSent(dirSent);
  }

  /** One item 2 x 5.00 (ICMS 18%, PIS 1.65%, COFINS 7.6%), paid with 10.00 + 5.00 change. */
  static Cupom cupom(long cnf, int quedaEnergia, String pago) {
    // The header carries cnf and the power-loss flag; the item is 2 x 5.00 = 10.00, and pago is
    // the amount paid, with 5.00 change.
    Cupom cupom = new Cupom(true, (short) 10);
    cupom.setString("C|1|1|17/12/2026 10:00:00|10.00|0|0|0|0|0|0|1|1.00|7|1|7|1|" + cnf + "|0|A|" + quedaEnergia + "|1|1.0|0|*@@*<br/>"
        + "P|1|1016208|07896102507188|2.000|5.00|10.00|0|0|0|1|||0|MOLHO PRONTO|21031010|0|UN|UN|2.000|0|0|0|00|18|0|0|0|0|1|1.65|1|7.6|T||1.80|0.00|0.00|0|1.00|MOLHO|A|5102|0|*@@*<br/>"
        + "F|1|" + pago + "|||||||0|||||||||||||||||01|DINHEIRO|5.00|*@@*<br/>X|EndOfFile");
    // A message that does not parse fails here, before any station call.
    assertFalse(cupom.erros.getErro(), cupom.erros.getMensagem());
    return cupom;
  }

  /** ModeloSAT with the setup the PDV does, talking to the station on 127.0.0.1:porta. */
  public static ModeloSAT modelo(int porta) {
    // The library, activation code, CNPJ and signature the station expects, on the given port.
    ILibVmxSat lib = new ILibVmxSat("127.0.0.1");
    lib.setPorta(porta);
    ModeloSAT modelo = new ModeloSAT(lib);
    modelo.setCodigoAtivacao("12345678");
    modelo.setCnpjAc("16716114000172");
    modelo.setSignAc("SGR-SAT");
    return modelo;
  }

  static RetornoAutorizador vender(Cupom cupom) {
    ModeloSAT modelo = modelo(estacao.getPorta());
    modelo.setCupom(cupom);
    return modelo.processar(NFCe_Acoes.NFCE_ENVIO, loja);
  }

  static RetornoAutorizador cancelar(ModeloSAT modelo, String chave) {
    XMLVmix xmlVmix = new XMLVmix();
    // The 10 in this request matches the 010 folder where cancellation files are written.
    xmlVmix.setStrWS_CancelamentoCFe("C|1|10|" + chave + "|0||0|1|*@@*<br/>X|EndOfFile");
    modelo.setXMLVmix(xmlVmix);
    return modelo.processar(NFCe_Acoes.CFE_CANCELAR);
  }

  static int enviados(String comando) {
    // Counts the commands the station has received with this name over the whole class, so callers
    // compare before and after.
    return Collections.frequency(estacao.getComandos(), comando);
  }

  @Test
  void emiteVenda() throws Exception {
    RetornoAutorizador ret = vender(cupom(++cNF, 0, "10.00"));
    assertFalse(ret.erros.getErro(), ret.erros.getMensagem());
    RetornoSAT sat = ret.getRetornoSAT();
    String chave = sat.getChave();
    // The store CNPJ set in iniciar sits after the six leading digits, and the key ends with the
    // station's nCFe, cNF and check digit.
    assertTrue(chave.matches("35\\d{4}6109900800014159\\d{9}" + sat.getNCFe() + sat.getCNF() + sat.getCDV()), chave);
    assertEquals(7, sat.getNumPdv());
    assertEquals(10.00, sat.getVlTotCFe(), 0.001);
    assertEquals(1.80, sat.getVlTotICMS(), 0.001);
    // ICMS 18% of 10.00 = 1.80; PIS 1.65% of 10.00 = 0.165, which becomes 0.17.
    assertEquals(0.17, sat.getVlTotPIS(), 0.001);
    assertEquals(5.00, sat.getVlTroco(), 0.001);
    // The issue date comes from the station's clock, not from the 2026 date in the message.
    assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), new SimpleDateFormat("yyyyMMdd").format(sat.getDhEmi()));
    // The QR code string is key | yyyyMMddHHmmss | total | empty field | signature.
    assertEquals(chave + "|" + new SimpleDateFormat("yyyyMMddHHmmss").format(sat.getDhEmi()) + "|10.00||" + sat.getAssinaturaQRCode(),
        ret.getStringQRCode());
    assertEquals(7, ret.getSerieNota());
    assertSame(loja, ret.getLojaData());
    assertEquals("CFe" + chave + "-nfe.xml", ret.getFileNameXML());
    assertTrue(Files.readString(dir.resolve("1217/007/" + ret.getFileNameXML())).contains("Id=\"CFe" + chave + "\""));

    ModeloSAT semLoja = modelo(estacao.getPorta());
    semLoja.setCupom(cupom(++cNF, 0, "10.00"));
    // Without store data the sale fails with -102.
    assertEquals(-102, semLoja.processar(NFCe_Acoes.NFCE_ENVIO, null).erros.getCodigo());

    int livre;
    // Binds a free port and closes it, so nothing listens there and the sale fails with -405.
    try (ServerSocket s = new ServerSocket(0)) {
      livre = s.getLocalPort();
    }
    ModeloSAT parada = modelo(livre);
    parada.setCupom(cupom(++cNF, 0, "10.00"));
    assertEquals(-405, parada.processar(NFCe_Acoes.NFCE_ENVIO, loja).erros.getCodigo());
  }

  /** A municipal registration padded with spaces, as a fixed-width column gives it, goes out without them. */
  @Test
  void inscricaoMunicipalComEspacos() throws Exception {
    loja.setInscMunicipal("1234567   ");
    try {
      RetornoAutorizador ret = vender(cupom(++cNF, 0, "10.00"));
      assertFalse(ret.erros.getErro(), ret.erros.getMensagem());
      assertTrue(Files.readString(dir.resolve("1217/007/" + ret.getFileNameXML())).contains("<IM>1234567</IM>"));
    } finally {
      loja.setInscMunicipal("");
    }
  }

  /** 6010 is sent again up to parTentativasEnvio times, then reported. */
  @Test
  void reenviaRecusa6010() {
    int antes = enviados("EnviarDadosVenda");
    // Paying 4.00 against a 10.00 total makes the station refuse with 6010.
    RetornoAutorizador ret = vender(cupom(++cNF, 0, "4.00"));
    assertEquals(6010, ret.erros.getCodigo());
    assertTrue(ret.erros.getMensagem().contains("pagamentos"), ret.erros.getMensagem());
    // The sale was sent three times in all before the error was reported.
    assertEquals(3, enviados("EnviarDadosVenda") - antes);
  }

  /** After a power loss the session is consulted first: a kept sale is taken, a missing one is sent. */
  @Test
  void consultaSessaoAposQuedaDeEnergia() {
    long sessao = ++cNF;
    String chave = vender(cupom(sessao, 0, "10.00")).getRetornoSAT().getChave();
    int antes = enviados("EnviarDadosVenda");
    // Same session number with the power-loss flag set: the sale kept by the station is returned,
    // and nothing is sent.
    RetornoAutorizador ret = vender(cupom(sessao, 1, "10.00"));
    assertFalse(ret.erros.getErro(), ret.erros.getMensagem());
    assertEquals(chave, ret.getRetornoSAT().getChave());
    assertEquals(antes, enviados("EnviarDadosVenda"));

    // A new session number with the flag set is not found in the session, so the sale is sent
    // once.
    ret = vender(cupom(++cNF, 1, "10.00"));
    assertFalse(ret.erros.getErro(), ret.erros.getMensagem());
    assertNotEquals(chave, ret.getRetornoSAT().getChave());
    assertEquals(antes + 1, enviados("EnviarDadosVenda"));
  }

  @Test
  void cancelaUltimaVenda() throws Exception {
    String chave = vender(cupom(++cNF, 0, "10.00")).getRetornoSAT().getChave();
    RetornoAutorizador ret = cancelar(modelo(estacao.getPorta()), chave);
    assertFalse(ret.erros.getErro(), ret.erros.getMensagem());
    RetornoSAT sat = ret.getRetornoSAT();
    assertEquals(chave, sat.getChaveCFeCanc());
    // The cancelled sale's nCFe is the six characters at index 31 to 36 of its key.
    assertEquals(chave.substring(31, 37), sat.getNCFeCanc());
    assertFalse(sat.isJaCancelado());
    // The cancellation receives a key of its own.
    assertNotEquals(chave, sat.getChave());
    assertEquals("CFe" + sat.getChave() + "-canc.xml", ret.getFileNameXML());
    assertEquals(ret.getFileNameXML(), sat.getNameXmlCanc());
    String dia = new SimpleDateFormat("MMdd").format(new Date());
    assertTrue(Files.readString(dir.resolve(dia + "/010/" + ret.getFileNameXML())).contains("chCanc=\"CFe" + chave + "\""));

    // Cancelling again is not an error: it is marked as already cancelled and returns the original
    // key.
    ret = cancelar(modelo(estacao.getPorta()), chave);
    assertFalse(ret.erros.getErro(), ret.erros.getMensagem());
    assertTrue(ret.getRetornoSAT().isJaCancelado());
    assertEquals(chave, ret.getRetornoSAT().getChave());

    // A ModeloSAT built with the boolean constructor, without the setup modelo does, fails with
    // -133.
    assertEquals(-133, cancelar(new ModeloSAT(true), chave).erros.getCodigo());
  }

  /** 7007 with detail 1412 (not the last sale) stops at once instead of sending again. */
  @Test
  void recusa7007Detalhe1412NaoReenvia() {
    String chave = vender(cupom(++cNF, 0, "10.00")).getRetornoSAT().getChave();
    // A later sale means the first is no longer the last one, so cancelling it is refused.
    vender(cupom(++cNF, 0, "10.00"));
    int antes = enviados("CancelarUltimaVenda");
    RetornoAutorizador ret = cancelar(modelo(estacao.getPorta()), chave);
    assertEquals(7007, ret.erros.getCodigo());
    assertEquals(1, enviados("CancelarUltimaVenda") - antes);
  }

  @Test
  void statusOperacionalEAtualizacao() {
    ModeloSAT modelo = modelo(estacao.getPorta());
    Erros erros = new Erros();
    // Both requests use the same C record; status and update replies are checked only by their
    // leading fields.
    String ret = modelo.consultaStatusOperacionalSAT("C|1234567|0|*@@*<br/>X|EndOfFile", erros);
    assertFalse(erros.getErro(), erros.getMensagem());
    assertTrue(ret.startsWith("234567|10000|"), ret);

    ret = modelo.atualizarSoftwareSAT("C|1234567|0|*@@*<br/>X|EndOfFile", erros);
    assertFalse(erros.getErro(), erros.getMensagem());
    assertTrue(ret.startsWith("1234567|14000|"), ret);

    // A request with no C record gives -601.
    modelo.consultaStatusOperacionalSAT("X|EndOfFile", erros);
    assertEquals(-601, erros.getCodigo());
  }
}
