// Stand-in for the outside CAdES library (placeholder until issue 6).
package jp.co.mitsubishielectric.security.cades.config;

import jp.co.mitsubishielectric.security.cades.CAdESParameterException;

public class CAdESConfiguration {
	public CAdESConfiguration() {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}

	public void addESCertStoreFolder(String folder) throws CAdESParameterException {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}

	public void addTSACertStoreFolder(String folder) throws CAdESParameterException {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}

	public void addTrustAnchorFolder(String folder) throws CAdESParameterException {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}

	public void setSignedDataFormat(int format) throws CAdESParameterException {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}

	public void addTSAConfiguration(CAdESJapanNetTSAConfiguration conf) throws CAdESParameterException {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}
}
