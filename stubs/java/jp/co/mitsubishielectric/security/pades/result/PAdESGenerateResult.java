// Stand-in for the outside PAdES library: the outcome of one long-term extension.
package jp.co.mitsubishielectric.security.pades.result;

public class PAdESGenerateResult {
	private final int status;
	private final int reason;
	private final byte[] data;
	private final PAdESDTSVerifyResult timeStamp;
	private final PAdESVerifyResult verify;

	/**
	 * @param status 0 ok, 4 not run (start day not reached), 3 failed
	 * @param reason 1 unsupported data, 2 signature verification failed, 3 DSS, 4 DTS objects, 5 DTS not obtained,
	 *            6 DTS check failed, 7 update failed, 8 start day not reached, 9 no signature, 10 DTS too large
	 */
	public PAdESGenerateResult(int status, int reason, byte[] data, PAdESDTSVerifyResult timeStamp, PAdESVerifyResult verify) {
		this.status = status;
		this.reason = reason;
		this.data = data;
		this.timeStamp = timeStamp;
		this.verify = verify;
	}

	public int getStatus() {
		return status;
	}

	public int getFailureReason() {
		return reason;
	}

	/** @return the PDF with its new revision (DSS and document time-stamp), or null */
	public byte[] getEncodedData() {
		return data;
	}

	public PAdESDTSVerifyResult getPAdESDTSVerifyResult() {
		return timeStamp;
	}

	public PAdESVerifyResult getPAdESVerifyResult() {
		return verify;
	}
}
