/*
 * Writes three log entries with LogUtil and reads the day's file back to check which lines were
 * kept and how each is formatted.
 */
package br.com.brivavel.nfce.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogUtilTest {

  @TempDir
  Path dir;

  /** Each call appends one line to dd_nome; DEBUG lines are dropped outside debug mode. */
  @Test
  void gravaLinhasNoArquivoDoDia() throws Exception {
    LogUtil.gerarLog(LogUtil.LOG_INFO, "primeira", dir.toString(), "app.log");
    LogUtil.gerarLog(LogUtil.LOG_DEBUG, "oculta", dir.toString(), "app.log");
    LogUtil.gerarLog(LogUtil.LOG_ERROR, "segunda", dir.toString(), "app.log");

    // The file name is the two-digit day of the month, an underscore, then the name passed in.
    Path arquivo = dir.resolve(new SimpleDateFormat("dd").format(new Date()) + "_app.log");
    List<String> linhas = Files.readAllLines(arquivo);
    assertEquals(2, linhas.size());
    // A line is the date, the time with milliseconds, " - ", the level in brackets and the
    // message. ERROR is written as ERRO.
    assertTrue(linhas.get(0).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d\\.\\d{3} - \\[INFO\\] primeira"), linhas.get(0));
    assertTrue(linhas.get(1).endsWith(" - [ERRO] segunda"), linhas.get(1));
  }
}
