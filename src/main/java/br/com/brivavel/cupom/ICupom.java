/*
 * Contract for objects that load their fields from text fields.
 */
package br.com.brivavel.cupom;

public interface ICupom {
    void setMensagem(String[] mensagem);
}
