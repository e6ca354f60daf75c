/*
 * Builds the NFC-e QR code URL from values set one by one on an instance. The caller gives the
 * base URL to the constructor, fills the fields through the setters, then calls getStringQRCode.
 * That method joins the fields as key=value pairs, hex-encodes the emission date-time and the
 * digest value, appends a SHA-1 hash of the pairs plus the token, and puts the base URL in front.
 */
package br.com.brivavel.nfce.qrcode;

import br.com.maxicode.util.Funcoes;
import br.com.brivavel.nfce.util.Util;

import java.util.Date;

public class URLQRCode 
{
    private String url;
    private String chNFe;
    private String vrsQRCode;
    private byte tpAmb;
    /**
     * While this is null, the cDest pair is left out of the query.
     */
    private String cpfCnpj = null;
    private Date dhEmi;
    private String timeZone;
    private double vNF;
    private double vICMS;
    private String digVal;
    private String cIdToken;
    private String token;
    
	public URLQRCode(String urlQRCode)
	{
		url = urlQRCode;
	}
	
	/**
	 * chNFe and digVal must be set before this call, because methods are called on both. The token
	 * is used only as hash input and never appears in the returned URL.
	 */
	public String getStringQRCode() 
	{
		String chHash;
		String retorno = "";

		retorno += "chNFe=" + this.chNFe;

		retorno += "&nVersao=" + this.vrsQRCode;
		
		retorno += "&tpAmb=" + String.valueOf(this.tpAmb);
		
		if (this.cpfCnpj != null)
			retorno += "&cDest=" + Util.soNumeros(this.cpfCnpj);

		// The date-time and the time zone suffix are joined into one text first, so both are
		// inside the hex-encoded value. getBytes uses the platform default charset.
		String strDhEmi = Funcoes.format(this.dhEmi, "yyyy-MM-dd'T'HH:mm:ss") + this.timeZone;
		retorno += "&dhEmi=" + Util.toHexadecimal(strDhEmi.getBytes());
		// Any comma in the formatted amount becomes a dot, so the decimal separator is a dot even
		// where formatting yields a comma.
		retorno += "&vNF=" + Funcoes.format(this.vNF, "####0.00").replace(",", ".");
		retorno += "&vICMS=" + Funcoes.format(this.vICMS, "####0.00").replace(",", ".");

		retorno += "&digVal=" + Util.toHexadecimal(this.digVal.getBytes());
		retorno += "&cIdToken=" + this.cIdToken;

		// The hash covers every pair built so far, without the base URL and without cHashQRCode,
		// with the token appended directly and no separator.
		chHash = Util.getStringMessageDigest(retorno + this.token, "SHA-1");
		// Only keys starting with "41" get an upper-case hash. Other keys keep the case that
		// getStringMessageDigest returns.
		if(this.chNFe.trim().startsWith("41"))
			chHash = chHash.toUpperCase();

		retorno += "&cHashQRCode=" + chHash;

		// A base URL that already holds a query string is extended with "&" instead of starting a
		// new one with "?".
		if ( url.contains("?")){
			retorno = url + "&" + retorno;
		}else {
			retorno = url + "?" + retorno;
		}
		
		
		return retorno;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getChNFe() {
		return chNFe;
	}

	public void setChNFe(String chNFe) {
		this.chNFe = chNFe;
	}

	public String getVrsQRCode() {
		return vrsQRCode;
	}

	public void setVrsQRCode(String vrsQRCode) {
		this.vrsQRCode = vrsQRCode;
	}

	public byte getTpAmb() {
		return tpAmb;
	}

	public void setTpAmb(byte tpAmb) {
		this.tpAmb = tpAmb;
	}

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public Date getDhEmi() {
		return dhEmi;
	}

	public void setDhEmi(Date dhEmi) {
		this.dhEmi = dhEmi;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public double getVNF() {
		return vNF;
	}

	public void setVNF(double vnf) {
		vNF = vnf;
	}

	public double getVICMS() {
		return vICMS;
	}

	public void setVICMS(double vicms) {
		vICMS = vicms;
	}

	public String getDigVal() {
		return digVal;
	}

	public void setDigVal(String digVal) {
		this.digVal = digVal;
	}

	/**
	 * @return the cIdToken
	 */
	public String getCIdToken() {
		return cIdToken;
	}

	/**
	 * @param idToken the cIdToken to set
	 */
	public void setCIdToken(String idToken) {
		cIdToken = idToken;
	}

	/**
	 * @return the token
	 */
	public String getToken() {
		return token;
	}

	/**
	 * @param token the token to set
	 */
	public void setToken(String token) {
		this.token = token;
	}
    
}
