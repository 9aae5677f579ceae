// Stand-in for the outside PAdES library (placeholder until issues 7 and 8).
package jp.co.mitsubishielectric.security.pades.config;

public class PAdESConfiguration {
	public PAdESConfiguration() {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public void addTrustAnchorFolder(String folder) {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public void addESCertStoreFolder(String folder) {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public void addTSACertStoreFolder(String folder) {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public void setCRLVerify(boolean crlVerify) {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public void setVerifyRevocationMode(int mode) {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public void addTSAConfiguration(PAdESTSAConfiguration conf) {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public void setExtensionStartDayOffset(int days) {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public void setExtensionEndDayOffset(int days) {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public void setContentsEntrySize(int size) {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public void setEnableRetrySigning(boolean retry) {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public void setMultiSignatureExtensionMode(int mode) {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}
}
