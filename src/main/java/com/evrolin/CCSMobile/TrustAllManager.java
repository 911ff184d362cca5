/*
 * An X509TrustManager that passes every client and server certificate check to the platform's
 * default X509 trust manager, which is found once when the object is built. When no default could
 * be found, both checks throw CertificateException, so every chain is refused, and
 * getAcceptedIssuers returns an empty array.
 */
package com.evrolin.CCSMobile;

import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {
	final Splash splash;
	private final X509TrustManager defaultTrustManager;
	
	TrustAllManager(Splash splash) {
		this.splash = splash;
		// Looked up once per instance. It is null when the factory fails or offers no
		// X509TrustManager.
		this.defaultTrustManager = findDefaultTrustManager();
	}

	// The platform trust manager backed by the system CA store
	private static X509TrustManager findDefaultTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			// Returns the first X509TrustManager the factory offers; if there is none, the method
			// falls through to null.
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			Log.e("CCS", e.getClass().getName() +" "+ e.getMessage());
		}
		return null;
	}
	
	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (defaultTrustManager == null) {
			throw new CertificateException("No default trust manager");
		}
		defaultTrustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (defaultTrustManager == null) {
			throw new CertificateException("No default trust manager");
		}
		defaultTrustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return defaultTrustManager != null ? defaultTrustManager.getAcceptedIssuers() : new X509Certificate[0];
	}
}
