package br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.envio;

import br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.LinhaPaperless;

/** Registro DF: fim do item, sem campos. */
public class DF extends LinhaPaperless {
    public DF() { super("DF", 0); }
}
