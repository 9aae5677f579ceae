// Stand-in for the outside PAdES library (placeholder until issues 7 and 8).
package jp.co.mitsubishielectric.security.pades.result;

public class PAdESVerifyResult {
	public int getAllVerifyResult() {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public boolean isLTV() {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public PAdESCAdESVerifyResults getPAdESCAdESVerifyResults() {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public PAdESDTSVerifyResults getPAdESDTSVerifyResults() {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}
}
