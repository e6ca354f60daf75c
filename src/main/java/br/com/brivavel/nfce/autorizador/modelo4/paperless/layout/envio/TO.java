/*
 * Fills the nineteen TO positions from preformatted strings, covering goods, tax and service
 * totals; none is summed or checked here.
 */
package br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.envio;

import br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.LinhaPaperless;

/** Registro TO: totais da nota. */
public class TO extends LinhaPaperless {
    public TO() { super("TO", 19); }
    public void setvBC(String vBC) { set(0, vBC); }
    public void setvICMS(String vICMS) { set(1, vICMS); }
    public void setvBCST(String vBCST) { set(2, vBCST); }
    public void setvST(String vST) { set(3, vST); }
    public void setvProd(String vProd) { set(4, vProd); }
    public void setvFrete(String vFrete) { set(5, vFrete); }
    public void setvSeg(String vSeg) { set(6, vSeg); }
    public void setvDesc(String vDesc) { set(7, vDesc); }
    public void setvOutro(String vOutro) { set(8, vOutro); }
    public void setvPIS(String vPIS) { set(9, vPIS); }
    /**
     * Positions 10 and 11 hold vII and vIPI, for which the NDD 4000 record has no field.
     */
    public void setvII(String vII) { set(10, vII); }
    public void setvIPI(String vIPI) { set(11, vIPI); }
    public void setvCOFINS(String vCOFINS) { set(12, vCOFINS); }
    public void setvNF(String vNF) { set(13, vNF); }
    /**
     * Positions 14 to 18 are the service totals; leaving them unset writes empty fields between
     * TABs, not zeros.
     */
    public void setvServ(String vServ) { set(14, vServ); }
    public void setvBCISS(String vBCISS) { set(15, vBCISS); }
    public void setvISS(String vISS) { set(16, vISS); }
    public void setvPISServ(String vPISServ) { set(17, vPISServ); }
    public void setvCOFINSServ(String vCOFINSServ) { set(18, vCOFINSServ); }
}
