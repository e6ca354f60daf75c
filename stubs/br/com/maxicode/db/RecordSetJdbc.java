/*
 * Part of the replacement of the outside maxicode framework: the IRecordSet that Conexao hands
 * out, a thin wrapper over a java.sql.ResultSet. Column names are looked up case-insensitively
 * (as JDBC does) and values are converted as JDBC converts them; a database error is thrown as a
 * RuntimeException.
 */
package br.com.maxicode.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

public class RecordSetJdbc implements IRecordSet {

  private final Statement stmt;
  private final ResultSet rs;

  public RecordSetJdbc(Statement stmt, ResultSet rs) {
    this.stmt = stmt;
    this.rs = rs;
  }

  private interface Leitura<T> {
    T ler() throws SQLException;
  }

  private static <T> T ler(Leitura<T> l) {
    try {
      return l.ler();
    } catch (SQLException e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  @Override
  public boolean next() {
    return ler(rs::next);
  }

  @Override
  public void close() {
    try {
      stmt.close();
    } catch (SQLException e) {
      // already closed
    }
  }

  @Override
  public String getString(String coluna) {
    return ler(() -> rs.getString(coluna));
  }

  @Override
  public int getInt(String coluna) {
    return ler(() -> rs.getInt(coluna));
  }

  @Override
  public long getLong(String coluna) {
    return ler(() -> rs.getLong(coluna));
  }

  @Override
  public short getShort(String coluna) {
    return ler(() -> rs.getShort(coluna));
  }

  @Override
  public byte getByte(String coluna) {
    return ler(() -> rs.getByte(coluna));
  }

  @Override
  public double getDouble(String coluna) {
    return ler(() -> rs.getDouble(coluna));
  }

  @Override
  public boolean getBoolean(String coluna) {
    return ler(() -> rs.getBoolean(coluna));
  }

  /** DATE, DATETIME and TIMESTAMP columns, with the time kept; null for SQL NULL. */
  @Override
  public Date getDate(String coluna) {
    return ler(() -> {
      Timestamp t = rs.getTimestamp(coluna);
      return t == null ? null : new Date(t.getTime());
    });
  }
}
