// Stand-in for the outside CAdES library (placeholder until issue 6).
package jp.co.mitsubishielectric.security.cades.result;

public class VerifyResults {
	public int countVerifyResult() {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}

	public VerifyResult getVerifyResult(int index) {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}
}
