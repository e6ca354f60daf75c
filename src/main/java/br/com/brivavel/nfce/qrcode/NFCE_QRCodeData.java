/*
 * Mutable holder that groups an NFC-e note with the inputs for its QR code: digest value, ICMS and
 * note totals, token id and token, QR code URL and version. It only stores values through getters
 * and setters and does no checking or computing.
 */
package br.com.brivavel.nfce.qrcode;

import br.com.brivavel.nfce.nota.NotaNFCEData;

public class NFCE_QRCodeData 
{
	/**
	 * Stays null until setNota is called.
	 */
	private NotaNFCEData nota = null;

	private String digValue;

	private double vlrTotalICMS;
	
	private double vlrTotalNota;

	private String idToken;
	
	private String token;
	
	private String urlQRCode ;
	
	private String versaoQRCode;

	public NotaNFCEData getNota() {
		return nota;
	}

	public void setNota(NotaNFCEData nota) {
		this.nota = nota;
	}

	public String getDigValue() {
		return digValue;
	}

	public void setDigValue(String digValue) {
		this.digValue = digValue;
	}

	public double getVlrTotalICMS() {
		return vlrTotalICMS;
	}

	public void setVlrTotalICMS(double vlrTotalICMS) {
		this.vlrTotalICMS = vlrTotalICMS;
	}

	public double getVlrTotalNota() {
		return vlrTotalNota;
	}

	public void setVlrTotalNota(double vlrTotalNota) {
		this.vlrTotalNota = vlrTotalNota;
	}

	public String getIdToken() {
		return idToken;
	}

	public void setIdToken(String idToken) {
		this.idToken = idToken;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUrlQRCode() {
		return urlQRCode;
	}

	public void setUrlQRCode(String urlQRCode) {
		this.urlQRCode = urlQRCode;
	}

	public String getVersaoQRCode() {
		return versaoQRCode;
	}

	public void setVersaoQRCode(String versaoQRCode) {
		this.versaoQRCode = versaoQRCode;
	}
	
	
}
