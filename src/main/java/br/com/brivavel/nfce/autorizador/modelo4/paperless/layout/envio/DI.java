/*
 * Fills the DI positions from preformatted strings; quantities and values are stored as given, so
 * the caller chooses their decimal places and separator.
 */
package br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.envio;

import br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.LinhaPaperless;

/** Registro DI: produto do item. */
public class DI extends LinhaPaperless {
    /**
     * Eighteen positions, 0 to 17, so the rendered line is the DI id followed by eighteen TABs and
     * fields.
     */
    public DI() { super("DI", 18); }
    public void setcProd(String cProd) { set(0, cProd); }
    public void setcEAN(String cEAN) { set(1, cEAN); }
    public void setxProd(String xProd) { set(2, xProd); }
    public void setNCM(String NCM) { set(3, NCM); }
    public void setEXTIPI(String EXTIPI) { set(4, EXTIPI); }
    public void setCFOP(String CFOP) { set(5, CFOP); }
    public void setuCom(String uCom) { set(6, uCom); }
    public void setqCom(String qCom) { set(7, qCom); }
    public void setvUnCom(String vUnCom) { set(8, vUnCom); }
    public void setvProd(String vProd) { set(9, vProd); }
    public void setcEANTrib(String cEANTrib) { set(10, cEANTrib); }
    public void setuTrib(String uTrib) { set(11, uTrib); }
    public void setqTrib(String qTrib) { set(12, qTrib); }
    public void setvUnTrib(String vUnTrib) { set(13, vUnTrib); }
    public void setvFrete(String vFrete) { set(14, vFrete); }
    public void setvSeg(String vSeg) { set(15, vSeg); }
    public void setvDesc(String vDesc) { set(16, vDesc); }
    /**
     * setIntTOT fills the last position, 17; a setter that is never called leaves its field empty
     * in getStringPaperless, which keeps later fields in place.
     */
    public void setIntTOT(String IntTOT) { set(17, IntTOT); }
}
