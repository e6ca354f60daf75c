/*
 * Fills two positions, CST before origin, the reverse of the IC00 order.
 */
package br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.envio;

import br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.LinhaPaperless;

/** Registro IC40: ICMS 40/41/50 do item. */
public class IC40 extends LinhaPaperless {
    public IC40() { super("IC40", 2); }
    public void setCST(String CST) { set(0, CST); }
    public void setOrig(String Orig) { set(1, Orig); }
}
