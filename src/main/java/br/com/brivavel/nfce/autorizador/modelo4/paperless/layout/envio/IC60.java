/*
 * Same two positions as IC40, CST then origin, under the id IC60.
 */
package br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.envio;

import br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.LinhaPaperless;

/** Registro IC60: ICMS 60 do item. */
public class IC60 extends LinhaPaperless {
    public IC60() { super("IC60", 2); }
    public void setCST(String CST) { set(0, CST); }
    public void setOrig(String Orig) { set(1, Orig); }
}
