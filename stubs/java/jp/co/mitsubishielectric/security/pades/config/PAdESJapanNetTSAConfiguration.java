// Stand-in for the outside PAdES library: the settings of one RFC 3161 time-stamp authority.
package jp.co.mitsubishielectric.security.pades.config;

public class PAdESJapanNetTSAConfiguration extends PAdESTSAConfiguration {
	public void setTSAUrl(String url) {
		s.url = url;
	}

	public void setTSAPolicy(String oid) {
		s.policy = oid;
	}

	/** 1..4 = SHA-1, SHA-256, SHA-384, SHA-512. */
	public void setHashAlgorithmForTSToken(int algorithm) {
		if (algorithm < 1 || algorithm > 4) {
			throw new IllegalArgumentException("unsupported hash algorithm: " + algorithm);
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
}
