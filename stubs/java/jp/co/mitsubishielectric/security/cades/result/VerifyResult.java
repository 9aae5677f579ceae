// Stand-in for the outside CAdES library (placeholder until issue 6).
package jp.co.mitsubishielectric.security.cades.result;

public class VerifyResult {
	public SignerInfoVerifyResult getSignerInfoVerifyResult() {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}
}
