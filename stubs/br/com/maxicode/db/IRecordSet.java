/*
 * Replacement of br.com.maxicode.db.IRecordSet, the result cursor of the outside maxicode
 * framework (no registry serves it), with only the members this project calls; every getter
 * takes a column name. Conexao.getRecordSet returns a RecordSetJdbc.
 */
package br.com.maxicode.db;

import java.util.Date;

public interface IRecordSet {

  boolean next();

  void close();

  String getString(String coluna);

  int getInt(String coluna);

  long getLong(String coluna);

  short getShort(String coluna);

  byte getByte(String coluna);

  double getDouble(String coluna);

  boolean getBoolean(String coluna);

  Date getDate(String coluna);
}
