// Stand-in for the outside PAdES library: the settings of the verifier and the LTV generator.
package jp.co.mitsubishielectric.security.pades.config;

import java.util.ArrayList;
import java.util.List;

public class PAdESConfiguration {
	private final List<String> trustAnchors = new ArrayList<>(), certStores = new ArrayList<>();
	private final List<PAdESTSAConfiguration> tsas = new ArrayList<>();
	private boolean crlVerify = true, retrySigning = true;
	private int startDayOffset = -1, contentsEntrySize, multiSignatureMode = 1;

	public void addTrustAnchorFolder(String folder) {
		trustAnchors.add(folder);
	}

	public void addESCertStoreFolder(String folder) {
		certStores.add(folder);
	}

	public void addTSACertStoreFolder(String folder) {
		certStores.add(folder);
	}

	public void setCRLVerify(boolean crlVerify) {
		this.crlVerify = crlVerify;
	}

	/** 1 = CRL; 2 = OCSP, which the stand-in refuses. */
	public void setVerifyRevocationMode(int mode) {
		if (mode != 1) {
			throw new IllegalArgumentException("unsupported revocation mode: " + mode);
		}
	}

	public void addTSAConfiguration(PAdESTSAConfiguration conf) {
		tsas.add(conf);
	}

	public void setExtensionStartDayOffset(int days) {
		startDayOffset = days;
	}

	/** Not used: the stand-in's start day rests on the start offset alone. */
	public void setExtensionEndDayOffset(int days) {
	}

	public void setContentsEntrySize(int size) {
		contentsEntrySize = size;
	}

	public void setEnableRetrySigning(boolean retry) {
		retrySigning = retry;
	}

	/** 1 = extend only when every signature is valid, 2 = extend the valid ones. */
	public void setMultiSignatureExtensionMode(int mode) {
		multiSignatureMode = mode;
	}

	public List<String> getTrustAnchorFolders() {
		return trustAnchors;
	}

	/** The ES and TSA certificate store folders. */
	public List<String> getCertStoreFolders() {
		return certStores;
	}

	public boolean isCRLVerify() {
		return crlVerify;
	}

	public List<PAdESTSAConfiguration> getTSAConfigurations() {
		return tsas;
	}

	public int getExtensionStartDayOffset() {
		return startDayOffset;
	}

	public int getContentsEntrySize() {
		return contentsEntrySize;
	}

	public boolean isEnableRetrySigning() {
		return retrySigning;
	}

	public int getMultiSignatureExtensionMode() {
		return multiSignatureMode;
	}
}
