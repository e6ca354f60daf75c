/*
 * Fills the single TR position, the freight mode, written as the caller's text.
 */
package br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.envio;

import br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.LinhaPaperless;

/** Registro TR: transporte. */
public class TR extends LinhaPaperless {
    public TR() { super("TR", 1); }
    public void setModFrete(String ModFrete) { set(0, ModFrete); }
}
