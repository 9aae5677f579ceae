// Stand-in for the outside PAdES library: the verification of one signature.
package jp.co.mitsubishielectric.security.pades.result;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.mitsubishielectric.security.cades.result.VerifyResults;

public class PAdESCAdESVerifyResult {
	private final int status;
	private final int[] reasons;
	private final VerifyResults cades;
	private final int form;
	private final Date earliest;
	private final List<PAdESDTSGeneration> generations;

	/**
	 * @param status 0 ok, 2 warning, 3 failure
	 * @param reasons 0x10001 document time-stamp, 0x20001 CAdES (detail in cades), 0x40001-0x40004 structure
	 * @param earliest the first date on which the signature stops being provable (null on failure)
	 * @param generations the document time-stamps that cover the signature
	 */
	public PAdESCAdESVerifyResult(int status, int[] reasons, VerifyResults cades, int form, Date earliest,
			List<PAdESDTSGeneration> generations) {
		this.status = status;
		this.reasons = reasons;
		this.cades = cades;
		this.form = form;
		this.earliest = earliest;
		this.generations = generations;
	}

	public int getStatus() {
		return status;
	}

	public int[] getFailureReasons() {
		return reasons.clone();
	}

	public VerifyResults getCAdESVerifyResults() {
		return cades;
	}

	/** @return 0 CMS, 1 CAdES-BES, 2 CAdES-T, 3 LTV */
	public int getPAdESForm() {
		return form;
	}

	/** @return a new Calendar on each call, or null */
	public Calendar getEarliestInvalidationDate() {
		return PAdESDTSVerifyResult.calendar(earliest);
	}

	public List<PAdESDTSGeneration> getPAdESDTSGenerations() {
		return generations;
	}
}
