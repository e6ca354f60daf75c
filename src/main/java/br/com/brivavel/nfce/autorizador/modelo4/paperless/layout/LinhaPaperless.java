package br.com.brivavel.nfce.autorizador.modelo4.paperless.layout;

/**
 * Base of the Paperless records: fixed field positions in the order the caller sets them; a field
 * never set is written empty, so the positions are kept.
 */
public abstract class LinhaPaperless implements ILinha {
    private static final char TAB = 0x0009;
    private final String registro;
    private final String[] campos;

    protected LinhaPaperless(String registro, int numCampos) {
        this.registro = registro;
        this.campos = new String[numCampos];
    }

    protected void set(int posicao, String valor) {
        campos[posicao] = valor;
    }

    public String getStringPaperless() {
        StringBuilder linha = new StringBuilder(registro);
        for (String campo : campos)
            linha.append(TAB).append(campo == null ? "" : campo);
        return linha.toString();
    }
}
