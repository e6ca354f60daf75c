/*
 * Replacement of br.com.maxicode.core.Conexao, the database connection wrapper of the outside
 * maxicode framework (no registry serves it), over JDBC (MariaDB in this project), with only the
 * members this project calls. toString(x) gives a complete MariaDB literal; the session runs with
 * NO_BACKSLASH_ESCAPES so that a backslash in a string is stored as given.
 */
package br.com.maxicode.core;

import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.db.RecordSetJdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Conexao {

  private final Connection con;

  public Conexao(String url, String usuario, String senha) throws SQLException {
    con = DriverManager.getConnection(url, usuario, senha);
    try (Statement st = con.createStatement()) {
      st.execute("SET SESSION sql_mode = CONCAT(@@sql_mode, ',NO_BACKSLASH_ESCAPES')");
      st.execute("SET SESSION TRANSACTION ISOLATION LEVEL READ COMMITTED");
    }
  }

  public Connection getDatabase() {
    return con;
  }

  public Conexao getConexao() {
    return this;
  }

  /** Opens a cursor over the result of sql; a database error is thrown as a RuntimeException. */
  public IRecordSet getRecordSet(String sql) {
    Statement st = null;
    try {
      st = con.createStatement();
      return new RecordSetJdbc(st, st.executeQuery(sql));
    } catch (SQLException e) {
      try {
        if (st != null) {
          st.close();
        }
      } catch (SQLException e2) {
        // nothing left to release
      }
      throw new RuntimeException(e.getMessage() + " [" + sql + "]", e);
    }
  }

  /** Runs a DML statement: the affected (matched) rows, or -1 after printing the error. */
  public int executeSQL(String sql) {
    try (Statement st = con.createStatement()) {
      return st.executeUpdate(sql);
    } catch (SQLException e) {
      System.out.println("Conexao.executeSQL: " + e.getMessage() + " [" + sql + "]");
      return -1;
    }
  }

  public void beginTrans() {
    try {
      con.setAutoCommit(false);
    } catch (SQLException e) {
      System.out.println("Conexao.beginTrans: " + e.getMessage());
    }
  }

  /** Commits and returns to autocommit; harmless when no transaction is open. */
  public void commitTrans() {
    try {
      if (!con.getAutoCommit()) {
        con.commit();
        con.setAutoCommit(true);
      }
    } catch (SQLException e) {
      System.out.println("Conexao.commitTrans: " + e.getMessage());
    }
  }

  public void roolbackTrans() {
    try {
      if (!con.getAutoCommit()) {
        con.rollback();
        con.setAutoCommit(true);
      }
    } catch (SQLException e) {
      System.out.println("Conexao.roolbackTrans: " + e.getMessage());
    }
  }

  public void close() {
    try {
      con.close();
    } catch (SQLException e) {
      // already closed
    }
  }

  public String toString(int valor) {
    return String.valueOf(valor);
  }

  public String toString(long valor) {
    return String.valueOf(valor);
  }

  public String toString(boolean valor) {
    return valor ? "1" : "0";
  }

  public String toString(String valor) {
    return valor == null ? "NULL" : "'" + valor.replace("'", "''") + "'";
  }

  public String toString(Date valor) {
    return valor == null ? "NULL" : "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(valor) + "'";
  }
}
