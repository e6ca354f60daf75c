/*
 * Replacement of br.com.maxicode.core.Erros, a class of the outside maxicode framework that no
 * registry serves: an error accumulator with only the members this project calls.
 */
package br.com.maxicode.core;

import java.util.Vector;

public class Erros {

  private boolean erro;
  private int codigo;
  private String mensagem = "";
  private Vector<String> msgErros = new Vector<String>();

  public void gerarErro(int codigo, String mensagem) {
    this.erro = true;
    this.codigo = codigo;
    this.mensagem = mensagem == null ? "" : mensagem;
    msgErros.add(this.mensagem);
  }

  public void gerarErro(String mensagem) {
    gerarErro(0, mensagem);
  }

  public boolean getErro() {
    return erro;
  }

  public int getCodigo() {
    return codigo;
  }

  public String getMensagem() {
    return mensagem;
  }

  public Vector<String> getMsgErros() {
    return msgErros;
  }

  public void inicializar() {
    erro = false;
    codigo = 0;
    mensagem = "";
    msgErros = new Vector<String>();
  }

  /** Copies the state of another Erros (flag, code, message and the message list). */
  public void setErro(Erros outro) {
    erro = outro.erro;
    codigo = outro.codigo;
    mensagem = outro.mensagem;
    msgErros = new Vector<String>(outro.msgErros);
  }
}
