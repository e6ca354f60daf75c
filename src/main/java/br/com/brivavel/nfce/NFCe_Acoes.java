/*
 * Declares one int constant per action, each named after a lower-case action string. main prints
 * String.hashCode() of those strings in the same order as the constants are declared, so each
 * printed value can be compared with its constant when an action is added or renamed.
 * String.hashCode is fixed by the Java specification (s[0]*31^(n-1) + ... + s[n-1] in int
 * arithmetic), so the printed values do not vary between JVMs; several are negative because the
 * sum wraps past Integer.MAX_VALUE.
 */
package br.com.brivavel.nfce;

public class NFCe_Acoes {
    /**
     * Each value sits in the same position as its string in main; adding an action means adding
     * both.
     */
    public static final int NFCE_ENVIO = -1113849234;

    public static final int WS_NFCE_ENVIO = 1378854833;
    public static final int WS_NFCE_ENVIO_CONT = -537663744;
    public static final int NFCE_INUTILIZACAO = -2057796115;
    public static final int NFCE_CANCINU = 1177954648;
    public static final int NFCE_CONSULTA = 1712137338;
    public static final int NFCE_ABORT = -1117907253;
    public static final int NFCE_EVENTOS = -748766503;
    public static final int NFCE_ENVFILE = -962348860;
    public static final int NFCE_VERSAO = 308686115;
    public static final int NFCE_ABERTURA = -684736381;
    public static final int NFCE_CARGAAUTORIZ = -226895445;

    public static final int CFE_CSTMODELO = 1814774221;
    public static final int CFE_CANCELAR = -1411808408;
    public static final int CFE_GETFILE = -254701835;
    public static final int CFE_PARAMETRIZAR = 1293371605;
    public static final int CFE_GRAVAXML = -1182580301;
    public static final int CFE_STATUSOPER = -1178414787;
    public static final int SAT_ATUALIZAR = 1189517270;

    public static final int DANFE_HEADER = -883245668;
    public static final int DANFE_ITEM = 48287202;

    // Prints the hash codes of the action names
    public static void main(String[] args) {	

      // The first line printed corresponds to NFCE_ENVIO and the last to DANFE_ITEM, following
      // declaration order.
      System.out.println("nfce_envio".hashCode());	
	
      System.out.println("ws_nfce_envio".hashCode());
      System.out.println("ws_nfce_envio_cont".hashCode());
      System.out.println("nfce_inutilizacao".hashCode());
      System.out.println("nfce_cancinu".hashCode());
      System.out.println("nfce_consulta".hashCode());
      System.out.println("nfce_abort".hashCode());
      System.out.println("nfce_eventos".hashCode());
      System.out.println("nfce_envfile".hashCode());
      System.out.println("nfce_versao".hashCode());
      System.out.println("nfce_abertura".hashCode());
      System.out.println("nfce_cargaautoriz".hashCode());

      System.out.println("cfe_cstmodelo".hashCode());
      System.out.println("cfe_cancelar".hashCode());
      System.out.println("cfe_getfile".hashCode());
      System.out.println("cfe_parametrizar".hashCode());
      System.out.println("cfe_gravaxml".hashCode());
      System.out.println("cfe_statusoper".hashCode());
      System.out.println("sat_atualizar".hashCode());

      System.out.println("danfe_header".hashCode());  
      System.out.println("danfe_item".hashCode());  
   }
}
