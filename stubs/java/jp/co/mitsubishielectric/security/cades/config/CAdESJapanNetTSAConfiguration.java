// Stand-in for the outside CAdES library: the settings of one time-stamp authority.
package jp.co.mitsubishielectric.security.cades.config;

import java.net.URL;

import jp.co.mitsubishielectric.security.cades.CAdESParameterException;
import localpki.PkiValidator;

public class CAdESJapanNetTSAConfiguration {
	private final PkiValidator.TsaSettings s = new PkiValidator.TsaSettings();

	public void setTSAUrl(String url) throws CAdESParameterException {
		try {
			new URL(url);
		} catch (Exception e) {
			throw new CAdESParameterException("bad TSA URL: " + url);
		}
		s.url = url;
	}

	public void setTSAPolicy(String oid) {
		s.policy = oid;
	}

	/** 1..4 = SHA-1, SHA-256, SHA-384, SHA-512. */
	public void setHashAlgorithmForTSToken(int algorithm) throws CAdESParameterException {
		if (algorithm < 1 || algorithm > 4) {
			throw new CAdESParameterException("unsupported hash algorithm: " + algorithm);
		}
		s.hashAlgorithm = algorithm;
	}

	public void setAuthorizationUserId(String userId) {
		s.userId = userId;
	}

	public void setAuthorizationUserPassword(String password) {
		s.password = password;
	}

	public void setRetryCount(int count) {
		s.retryCount = count;
	}

	public void setTimeOut(int millis) {
		s.timeOut = millis;
	}

	public void setUseNonceInTSRequest(boolean useNonce) {
		s.nonce = useNonce;
	}

	public void setUseProxy(boolean useProxy) {
		s.useProxy = useProxy;
	}

	public void setProxyHost(String host) {
		s.proxyHost = host;
	}

	public void setProxyPort(String port) {
		s.proxyPort = port;
	}

	public void setSSLVersion(String version) {
		s.sslVersion = version;
	}

	public void setSSLKeyStore(String p12File, String password) {
		s.sslKeyStore = p12File;
		s.sslKeyStorePassword = password;
	}

	public PkiValidator.TsaSettings getSettings() {
		return s;
	}
}
