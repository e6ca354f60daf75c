package br.com.brivavel.nfce.certificado.config;

import br.com.brivavel.nfce.certificado.Certificado;

/**
 * Holds one shared certificate; getCertificado returns null until carregarCertificado has run. A
 * load that fails keeps the certificate loaded before.
 */
public class ConfigCertificado {
	
	private static volatile Certificado certificado = null;
	
	public static void carregarCertificado(String pathCertificado, String senhaCertificado) throws Exception {
		certificado = getNewInstanceCertificado(pathCertificado, senhaCertificado);
	}
	
	public static Certificado getCertificado() {
		return certificado;
	}

	/**
	 * Loads a separate instance and leaves the shared one untouched.
	 */
	public static Certificado getNewInstanceCertificado(String pathCertificado, String senhaCertificado) throws Exception {
		Certificado newCert = new Certificado();
		newCert.loadCerticado(pathCertificado, senhaCertificado);
		return newCert;
	}
	
}
