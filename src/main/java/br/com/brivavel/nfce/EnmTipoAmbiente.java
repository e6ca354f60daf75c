/*
 * Maps the environment type codes 1 and 2 to two enum constants, each carrying a description. The
 * static short constants repeat those codes so the static getDescTipoAmbiente(short) can switch on
 * them and return the matching constant's description.
 */
package br.com.brivavel.nfce;

public enum EnmTipoAmbiente {
    PRODUCAO ((short) 1, "Produ\u00c3\u00a7\u00c3\u00a3o"),
    HOMOLOGACAO ((short) 2, "Homologa\u00c3\u00a7\u00c3\u00a3o");

    /**
     * Case labels must be compile-time constants, so the switch uses these instead of
     * getTipoAmbiente(); keep them equal to the enum codes.
     */
    public final static short TP_AMBIENTE_PRODUCAO = 1;
    public final static short TP_AMBIENTE_HOMOLOGACAO = 2;

    private short tipoAmbiente;
    private String descTipoAmbiente;

    private EnmTipoAmbiente(short tipoAmbiente, String descTipoAmbiente){
        this.tipoAmbiente = tipoAmbiente;
        this.descTipoAmbiente = descTipoAmbiente;
    }

    public final short getTipoAmbiente(){
        return this.tipoAmbiente;
    }

    public String getDescTipoAmbiente() {
        return descTipoAmbiente;
    }

    public static String getDescTipoAmbiente(short tpAmbiente) {
        String retorno = "";

        switch(tpAmbiente){
            case TP_AMBIENTE_PRODUCAO:
                retorno = PRODUCAO.getDescTipoAmbiente();
                break;
            case TP_AMBIENTE_HOMOLOGACAO:
                retorno = HOMOLOGACAO.getDescTipoAmbiente();
                break;
            default:
                // Any other code gives a message naming it, e.g. 3 gives "\"TIPO AMBIENTE 3\"
                // INEXISTENTE.".
                retorno = "\"TIPO AMBIENTE " + tpAmbiente + "\" INEXISTENTE.";
        }

        return retorno;
    }
}
