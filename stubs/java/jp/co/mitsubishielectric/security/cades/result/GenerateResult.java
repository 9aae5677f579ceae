// Stand-in for the outside CAdES library: the generation result of one SignerInfo.
package jp.co.mitsubishielectric.security.cades.result;

public class GenerateResult {
	private final SignerInfoGenerateResult signerInfo;

	public GenerateResult(SignerInfoGenerateResult signerInfo) {
		this.signerInfo = signerInfo;
	}

	/** 0 = made, 1 = failed. */
	public int getAllGenerateResult() {
		return signerInfo.getFailureReason() == 0 ? 0 : 1;
	}

	public SignerInfoGenerateResult getSignerInfoGenerateResult() {
		return signerInfo;
	}
}
