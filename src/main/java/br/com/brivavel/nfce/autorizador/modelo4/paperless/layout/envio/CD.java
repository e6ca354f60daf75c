package br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.envio;

import br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.LinhaPaperless;

/** Registro CD: cabecalho do documento (versao, Id NFe+chave, lote). */
public class CD extends LinhaPaperless {
    public CD() { super("CD", 3); }
    public void setVersao(String Versao) { set(0, Versao); }
    public void setId(String Id) { set(1, Id); }
    public void setLote(String Lote) { set(2, Lote); }
}
