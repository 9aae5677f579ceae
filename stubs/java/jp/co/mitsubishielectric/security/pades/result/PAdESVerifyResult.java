// Stand-in for the outside PAdES library: the verification of a whole PDF.
package jp.co.mitsubishielectric.security.pades.result;

public class PAdESVerifyResult {
	private final int all;
	private final boolean ltv;
	private final PAdESCAdESVerifyResults signatures;
	private final PAdESDTSVerifyResults timeStamps;

	/** @param all 0 when every signature and document time-stamp passed, else 3 */
	public PAdESVerifyResult(int all, boolean ltv, PAdESCAdESVerifyResults signatures, PAdESDTSVerifyResults timeStamps) {
		this.all = all;
		this.ltv = ltv;
		this.signatures = signatures;
		this.timeStamps = timeStamps;
	}

	public int getAllVerifyResult() {
		return all;
	}

	/** @return true when the PDF has a DSS and at least one document time-stamp */
	public boolean isLTV() {
		return ltv;
	}

	/** @return the signatures (not document time-stamps), ordered by ByteRange[1] */
	public PAdESCAdESVerifyResults getPAdESCAdESVerifyResults() {
		return signatures;
	}

	/** @return the document time-stamps in document order */
	public PAdESDTSVerifyResults getPAdESDTSVerifyResults() {
		return timeStamps;
	}
}
