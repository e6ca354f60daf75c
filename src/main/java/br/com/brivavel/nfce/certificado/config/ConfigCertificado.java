package br.com.brivavel.nfce.certificado.config;

import br.com.brivavel.nfce.certificado.Certificado;

/**
 * Holds one shared certificate; getCertificado returns null until carregarCertificado has run.
 */
public class ConfigCertificado {
	
	private static Certificado certificado = null;
	
	public static void carregarCertificado(String pathCertificado, String senhaCertificado) throws Exception {
		certificado = new Certificado();
		certificado.loadCerticado(pathCertificado, senhaCertificado);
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
