// Stand-in for the outside PAdES library (placeholder until issues 7 and 8).
package jp.co.mitsubishielectric.security.pades.config;

public class PAdESJapanNetTSAConfiguration extends PAdESTSAConfiguration {
	public PAdESJapanNetTSAConfiguration() {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public void setTSAUrl(String url) {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public void setTSAPolicy(String oid) {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public void setHashAlgorithmForTSToken(int algorithm) {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public void setAuthorizationUserId(String userId) {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public void setAuthorizationUserPassword(String password) {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public void setRetryCount(int count) {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public void setTimeOut(int millis) {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public void setUseNonceInTSRequest(boolean useNonce) {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public void setUseProxy(boolean useProxy) {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public void setProxyHost(String host) {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public void setProxyPort(String port) {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public void setSSLVersion(String version) {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public void setSSLKeyStore(String p12File, String password) {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}
}
