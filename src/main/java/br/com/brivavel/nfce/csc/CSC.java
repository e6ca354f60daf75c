/*
 * Holds a token identifier and its token as a plain mutable pair; both start as empty strings, and
 * the two-argument constructor sets them together without any check.
 */
package br.com.brivavel.nfce.csc;

public class CSC {

    private String idToken = "";
    private String token = "";

    public CSC() {

    }
    
    public CSC(final String pIdToken, final String pToken) {
        this.idToken = pIdToken;
        this.token = pToken;
    }        
    
    public void setIdToken(final String pIdToken) {
        this.idToken = pIdToken;
    }

    public String getIdToken() {
        return this.idToken;
    }

    public void setToken(final String pToken) {
        this.token = pToken;
    }

    public String getToken() {
        return this.token;
    }
}
