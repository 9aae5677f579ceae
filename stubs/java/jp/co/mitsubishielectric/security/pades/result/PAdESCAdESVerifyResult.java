// Stand-in for the outside PAdES library (placeholder until issues 7 and 8).
package jp.co.mitsubishielectric.security.pades.result;

import java.util.Calendar;
import java.util.List;

import jp.co.mitsubishielectric.security.cades.result.VerifyResults;

public class PAdESCAdESVerifyResult {
	public int getStatus() {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public int[] getFailureReasons() {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public VerifyResults getCAdESVerifyResults() {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public int getPAdESForm() {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public Calendar getEarliestInvalidationDate() {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public List<PAdESDTSGeneration> getPAdESDTSGenerations() {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}
}
