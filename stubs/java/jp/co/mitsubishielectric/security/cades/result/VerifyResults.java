// Stand-in for the outside CAdES library: the check results of a SignedData, one per SignerInfo.
package jp.co.mitsubishielectric.security.cades.result;

import java.util.List;

public class VerifyResults {
	private final List<VerifyResult> results;

	public VerifyResults(List<VerifyResult> results) {
		this.results = results;
	}

	public int countVerifyResult() {
		return results.size();
	}

	public VerifyResult getVerifyResult(int index) {
		return results.get(index);
	}
}
