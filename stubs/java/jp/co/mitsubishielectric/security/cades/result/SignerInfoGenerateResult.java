// Stand-in for the outside CAdES library: why the ES-T of one SignerInfo was not made.
package jp.co.mitsubishielectric.security.cades.result;

public class SignerInfoGenerateResult {
	private final int reason;
	private final SignerInfoVerifyResult verify;

	/** @param reason 0, 0x10000002 signature check failed, 0x10000003 no token, 0x10000004 token check failed */
	public SignerInfoGenerateResult(int reason, SignerInfoVerifyResult verify) {
		this.reason = reason;
		this.verify = verify;
	}

	public int getFailureReason() {
		return reason;
	}

	public SignerInfoVerifyResult getSignerInfoVerifyResult() {
		return verify;
	}
}
