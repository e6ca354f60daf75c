/*
 * Fills the fifteen positions of the DE record through named setters, all as strings already
 * formatted by the caller, since nothing here pads or converts.
 */
package br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.envio;

import br.com.brivavel.nfce.autorizador.modelo4.paperless.layout.LinhaPaperless;

/** Registro DE: emitente e seu endereco. */
public class DE extends LinhaPaperless {
    public DE() { super("DE", 15); }
    /**
     * Position 0 takes either document; its digit count is not checked, so the caller's text goes
     * out as given.
     */
    public void setCnpjCpf(String CnpjCpf) { set(0, CnpjCpf); }
    public void setxNome(String xNome) { set(1, xNome); }
    public void setxFant(String xFant) { set(2, xFant); }
    public void setxLogr(String xLogr) { set(3, xLogr); }
    public void setNro(String Nro) { set(4, Nro); }
    public void setxCpl(String xCpl) { set(5, xCpl); }
    public void setxBairro(String xBairro) { set(6, xBairro); }
    public void setcMun(String cMun) { set(7, cMun); }
    public void setxMun(String xMun) { set(8, xMun); }
    public void setUF(String UF) { set(9, UF); }
    public void setCEP(String CEP) { set(10, CEP); }
    public void setFone(String Fone) { set(11, Fone); }
    public void setIE(String IE) { set(12, IE); }
    public void setIM(String IM) { set(13, IM); }
    public void setCNAE(String CNAE) { set(14, CNAE); }
}
