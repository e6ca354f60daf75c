/*
 * Fills the three DT positions, document, state registration and name, each with text given by the
 * caller.
 */
package br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.envio;

import br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.LinhaPaperless;

/** Registro DT: destinatario. */
public class DT extends LinhaPaperless {
    public DT() { super("DT", 3); }
    public void setCnpjCpf(String CnpjCpf) { set(0, CnpjCpf); }
    public void setIE(String IE) { set(1, IE); }
    public void setxNome(String xNome) { set(2, xNome); }
}
