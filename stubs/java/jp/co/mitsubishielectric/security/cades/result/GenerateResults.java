// Stand-in for the outside CAdES library (placeholder until issue 6).
package jp.co.mitsubishielectric.security.cades.result;

import jp.co.mitsubishielectric.security.cades.CAdESParameterException;

public class GenerateResults {
	public int countGenerateResult() {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}

	public GenerateResult getGenerateResult(int index) throws CAdESParameterException {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}

	public byte[] getEncodeData() {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}
}
