// Stand-in for the outside CAdES library: the check result of one SignerInfo.
package jp.co.mitsubishielectric.security.cades.result;

public class VerifyResult {
	private final SignerInfoVerifyResult signerInfo;

	public VerifyResult(SignerInfoVerifyResult signerInfo) {
		this.signerInfo = signerInfo;
	}

	public SignerInfoVerifyResult getSignerInfoVerifyResult() {
		return signerInfo;
	}
}
