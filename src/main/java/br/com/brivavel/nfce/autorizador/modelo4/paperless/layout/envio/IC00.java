/*
 * Fills the six IC00 positions with preformatted strings; no padding is applied here, so a CST
 * must already read 00 rather than 0.
 */
package br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.envio;

import br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.LinhaPaperless;

/** Registro IC00: ICMS 00 do item. */
public class IC00 extends LinhaPaperless {
    public IC00() { super("IC00", 6); }
    public void setOrig(String Orig) { set(0, Orig); }
    public void setCST(String CST) { set(1, CST); }
    public void setModBC(String ModBC) { set(2, ModBC); }
    public void setvBC(String vBC) { set(3, vBC); }
    public void setpICMS(String pICMS) { set(4, pICMS); }
    public void setvICMS(String vICMS) { set(5, vICMS); }
}
