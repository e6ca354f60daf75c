/*
 * Replacement of br.com.maxicode.core.Base, a superclass of the outside maxicode framework (no
 * registry serves it): holds the connection of a DB-backed object (NotaNFCE, MontaNFCe) and
 * delegates to it. Only the members this project calls, all protected.
 */
package br.com.maxicode.core;

import br.com.maxicode.db.IRecordSet;

import java.util.Date;

public class Base {

  private Conexao conexao;

  protected void setConexao(Conexao conexao) {
    this.conexao = conexao;
  }

  protected Conexao getConexao() {
    return conexao;
  }

  protected IRecordSet getRecordSet(String sql) {
    return conexao.getRecordSet(sql);
  }

  protected void roolbackTrans() {
    conexao.roolbackTrans();
  }

  protected String toString(int valor) {
    return conexao.toString(valor);
  }

  protected String toString(Date valor) {
    return conexao.toString(valor);
  }
}
