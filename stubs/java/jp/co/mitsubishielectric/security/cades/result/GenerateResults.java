// Stand-in for the outside CAdES library: the results of one ES-T generation.
package jp.co.mitsubishielectric.security.cades.result;

import java.util.List;

import jp.co.mitsubishielectric.security.cades.CAdESParameterException;

public class GenerateResults {
	private final List<GenerateResult> results;
	private final byte[] encoded;

	/** @param encoded the ES-T SignedData (DER), null when generation failed */
	public GenerateResults(List<GenerateResult> results, byte[] encoded) {
		this.results = results;
		this.encoded = encoded;
	}

	public int countGenerateResult() {
		return results.size();
	}

	public GenerateResult getGenerateResult(int index) throws CAdESParameterException {
		if (index < 0 || index >= results.size()) {
			throw new CAdESParameterException("no generate result " + index);
		}
		return results.get(index);
	}

	public byte[] getEncodeData() {
		return encoded;
	}
}
