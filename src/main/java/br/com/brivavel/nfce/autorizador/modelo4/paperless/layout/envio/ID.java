/*
 * Fills the seventeen ID positions from strings; every value, including the emission date in
 * position 6, is written exactly as the caller formats it.
 */
package br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.envio;

import br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.LinhaPaperless;

/** Registro ID: identificacao da nota (ide). */
public class ID extends LinhaPaperless {
    public ID() { super("ID", 17); }
    public void setcUF(String cUF) { set(0, cUF); }
    public void setcNF(String cNF) { set(1, cNF); }
    public void setNatOp(String NatOp) { set(2, NatOp); }
    public void setMod(String Mod) { set(3, Mod); }
    public void setSerie(String Serie) { set(4, Serie); }
    public void setnNF(String nNF) { set(5, nNF); }
    public void setdEmi(String dEmi) { set(6, dEmi); }
    public void setTpNF(String TpNF) { set(7, TpNF); }
    public void setcMunFG(String cMunFG) { set(8, cMunFG); }
    public void setTpImp(String TpImp) { set(9, TpImp); }
    public void setTpEmis(String TpEmis) { set(10, TpEmis); }
    /**
     * IndPag sits at position 11, after the emission type, unlike record 2100 of the NDD layout,
     * where it follows natOp.
     */
    public void setIndPag(String IndPag) { set(11, IndPag); }
    public void setcDV(String cDV) { set(12, cDV); }
    public void setTpAmb(String TpAmb) { set(13, TpAmb); }
    public void setFinNFe(String FinNFe) { set(14, FinNFe); }
    public void setProcEmi(String ProcEmi) { set(15, ProcEmi); }
    /**
     * VerProc is the last position, 16; an unset one still produces a trailing TAB.
     */
    public void setVerProc(String VerProc) { set(16, VerProc); }
}
