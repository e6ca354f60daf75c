/*
 * Fills the two PG positions, payment type and amount, as strings written unchanged.
 */
package br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.envio;

import br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.LinhaPaperless;

/** Registro PG: pagamento. */
public class PG extends LinhaPaperless {
    public PG() { super("PG", 2); }
    public void settPag(String tPag) { set(0, tPag); }
    public void setvPag(String vPag) { set(1, vPag); }
}
