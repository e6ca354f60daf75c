/*
 * Replacement of br.com.maxicode.core.BaseData, a superclass of the outside maxicode framework
 * (no registry serves it): the errors and the insert/edit mode of a data record (NotaNFCEData,
 * NFCE_Evento). getOperacao() is 1 after setInclusao, 2 after setEdicao and 0 before either.
 */
package br.com.maxicode.core;

public class BaseData {

  private static final int OPERACAO_INCLUSAO = 1;
  private static final int OPERACAO_EDICAO = 2;

  public Erros erros = new Erros();

  private int operacao;

  public void setInclusao() {
    operacao = OPERACAO_INCLUSAO;
  }

  public void setEdicao() {
    operacao = OPERACAO_EDICAO;
  }

  public boolean isInclusao() {
    return operacao == OPERACAO_INCLUSAO;
  }

  public boolean isEdicao() {
    return operacao == OPERACAO_EDICAO;
  }

  public int getOperacao() {
    return operacao;
  }
}
