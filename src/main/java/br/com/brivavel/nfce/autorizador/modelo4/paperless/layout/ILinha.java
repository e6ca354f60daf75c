package br.com.brivavel.nfce.autorizador.modelo4.paperless.layout;

/**
 * One record of the Paperless text document: the record id first, then its fields, all separated
 * by TAB. The caller ends each record with CRLF.
 */
public interface ILinha {
    String getStringPaperless();
}
