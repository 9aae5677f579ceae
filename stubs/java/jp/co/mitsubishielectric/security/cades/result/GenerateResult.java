// Stand-in for the outside CAdES library (placeholder until issue 6).
package jp.co.mitsubishielectric.security.cades.result;

public class GenerateResult {
	public int getAllGenerateResult() {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}

	public SignerInfoGenerateResult getSignerInfoGenerateResult() {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}
}
