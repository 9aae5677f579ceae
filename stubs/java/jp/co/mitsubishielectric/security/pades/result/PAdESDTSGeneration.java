// Stand-in for the outside PAdES library: one document time-stamp that covers a signature.
package jp.co.mitsubishielectric.security.pades.result;

public class PAdESDTSGeneration {
	private final PAdESDTSVerifyResult result;

	public PAdESDTSGeneration(PAdESDTSVerifyResult result) {
		this.result = result;
	}

	public PAdESDTSVerifyResult getPAdESDTSVerifyResult() {
		return result;
	}
}
