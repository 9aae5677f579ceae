// Stand-in for the outside CAdES library (placeholder until issue 6).
package jp.co.mitsubishielectric.security.cades.config;

import jp.co.mitsubishielectric.security.cades.CAdESParameterException;

public class CAdESJapanNetTSAConfiguration {
	public CAdESJapanNetTSAConfiguration() {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}

	public void setTSAUrl(String url) throws CAdESParameterException {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}

	public void setTSAPolicy(String oid) throws CAdESParameterException {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}

	public void setHashAlgorithmForTSToken(int algorithm) throws CAdESParameterException {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}

	public void setAuthorizationUserId(String userId) throws CAdESParameterException {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}

	public void setAuthorizationUserPassword(String password) throws CAdESParameterException {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}

	public void setRetryCount(int count) throws CAdESParameterException {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}

	public void setTimeOut(int millis) throws CAdESParameterException {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}

	public void setUseNonceInTSRequest(boolean useNonce) throws CAdESParameterException {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}

	public void setUseProxy(boolean useProxy) throws CAdESParameterException {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}

	public void setProxyHost(String host) throws CAdESParameterException {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}

	public void setProxyPort(String port) throws CAdESParameterException {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}

	public void setSSLVersion(String version) throws CAdESParameterException {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}

	public void setSSLKeyStore(String p12File, String password) throws CAdESParameterException {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}
}
