// Stand-in for the outside PAdES library (placeholder until issues 7 and 8).
package jp.co.mitsubishielectric.security.pades.result;

public class PAdESDTSGeneration {
	public PAdESDTSVerifyResult getPAdESDTSVerifyResult() {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}
}
