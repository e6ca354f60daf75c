package br.com.brivavel.nfce.certificado;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * Certificado digital A1: a PKCS#12 file and its password. Keeps the private key and the X.509
 * certificate of the file's first key entry for the XML signer.
 */
public class Certificado {

	private PrivateKey chavePrivada = null;
	private X509Certificate certificadoX509 = null;

	public void loadCerticado(String pathCertificado, String senhaCertificado) throws Exception {
		char[] senha = senhaCertificado.toCharArray();

		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(pathCertificado)) {
			keyStore.load(in, senha);
		}

		Enumeration<String> aliases = keyStore.aliases();
		while (aliases.hasMoreElements()) {
			String alias = aliases.nextElement();

			if (keyStore.isKeyEntry(alias)) {
				chavePrivada = (PrivateKey) keyStore.getKey(alias, senha);
				certificadoX509 = (X509Certificate) keyStore.getCertificate(alias);
				return;
			}
		}

		throw new KeyStoreException("Certificado sem chave privada: " + pathCertificado);
	}

	public PrivateKey getChavePrivada() {
		return chavePrivada;
	}

	public X509Certificate getCertificadoX509() {
		return certificadoX509;
	}
}
