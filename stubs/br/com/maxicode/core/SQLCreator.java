/*
 * Replacement of br.com.maxicode.core.SQLCreator, the simple SQL builder of the outside maxicode
 * framework (no registry serves it). Values are literals already formatted by Conexao.toString;
 * key columns form the WHERE of select, update and existe and are part of insert.
 */
package br.com.maxicode.core;

import br.com.maxicode.db.IRecordSet;

import java.util.ArrayList;
import java.util.List;

public class SQLCreator {

  private final String tabela;
  private final List<String> selecao = new ArrayList<>();
  private final List<String[]> dados = new ArrayList<>();
  private final List<String[]> chaves = new ArrayList<>();
  private final List<String> ordem = new ArrayList<>();

  public SQLCreator(String tabela) {
    this.tabela = tabela;
  }

  /** A column of the select list. */
  public void addCampo(String campo) {
    selecao.add(campo);
  }

  /** A data column: insert column and update SET. */
  public void addCampo(String campo, String valor) {
    addCampo(campo, valor, false);
  }

  public void addCampo(String campo, String valor, boolean chave) {
    (chave ? chaves : dados).add(new String[] {campo, valor});
  }

  public void addSort(String campo, boolean ascendente) {
    ordem.add(campo + (ascendente ? " ASC" : " DESC"));
  }

  private String getWhere() {
    StringBuilder sb = new StringBuilder();
    for (String[] c : chaves) {
      sb.append(sb.length() == 0 ? " WHERE " : " AND ").append(c[0]).append(" = ").append(c[1]);
    }
    return sb.toString();
  }

  public String getSelect() {
    String sql = "SELECT " + (selecao.isEmpty() ? "*" : String.join(", ", selecao)) + " FROM " + tabela + getWhere();
    return ordem.isEmpty() ? sql : sql + " ORDER BY " + String.join(", ", ordem);
  }

  public String getInsert() {
    List<String> campos = new ArrayList<>();
    List<String> valores = new ArrayList<>();
    for (List<String[]> l : List.of(chaves, dados)) {
      for (String[] c : l) {
        campos.add(c[0]);
        valores.add(c[1]);
      }
    }
    return "INSERT INTO " + tabela + " (" + String.join(", ", campos) + ") VALUES (" + String.join(", ", valores) + ")";
  }

  public String getUpdate() {
    List<String> sets = new ArrayList<>();
    for (String[] c : dados) {
      sets.add(c[0] + " = " + c[1]);
    }
    return "UPDATE " + tabela + " SET " + String.join(", ", sets) + getWhere();
  }

  /** True when a row matches the key columns. */
  public boolean getExiste(Conexao con) {
    IRecordSet rst = con.getRecordSet("SELECT COUNT(*) AS QTDE FROM " + tabela + getWhere());
    try {
      return rst.next() && rst.getLong("QTDE") > 0;
    } finally {
      rst.close();
    }
  }
}
