// Stand-in for the outside PAdES library (placeholder until issues 7 and 8).
package jp.co.mitsubishielectric.security.pades.result;

public class PAdESGenerateResult {
	public int getStatus() {
		throw new UnsupportedOperationException("PAdES extension: see issue 8");
	}

	public int getFailureReason() {
		throw new UnsupportedOperationException("PAdES extension: see issue 8");
	}

	public byte[] getEncodedData() {
		throw new UnsupportedOperationException("PAdES extension: see issue 8");
	}

	public PAdESDTSVerifyResult getPAdESDTSVerifyResult() {
		throw new UnsupportedOperationException("PAdES extension: see issue 8");
	}

	public PAdESVerifyResult getPAdESVerifyResult() {
		throw new UnsupportedOperationException("PAdES extension: see issue 8");
	}
}
