// Stand-in for the outside PAdES library: the verification of one document time-stamp.
package jp.co.mitsubishielectric.security.pades.result;

import java.security.cert.Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PAdESDTSVerifyResult {
	private final int result;
	private final int reason;
	private final Date genTime;
	private final List<? extends Certificate> certs;
	private final Date earliest;

	/**
	 * @param result 0 ok, 0x10000000 warning, 0x20000000 failure
	 * @param certs the TSA certificate first, then its issuers
	 * @param earliest the first date on which the time-stamp stops being provable (null on failure)
	 */
	public PAdESDTSVerifyResult(int result, int reason, Date genTime, List<? extends Certificate> certs, Date earliest) {
		this.result = result;
		this.reason = reason;
		this.genTime = genTime;
		this.certs = certs;
		this.earliest = earliest;
	}

	public int getResult() {
		return result;
	}

	public int getReason() {
		return reason;
	}

	public Calendar getGenTime() {
		return calendar(genTime);
	}

	public int countCertificate() {
		return certs.size();
	}

	public Certificate getCertificate(int index) {
		return certs.get(index);
	}

	/** @return a new Calendar on each call, or null */
	public Calendar getEarliestInvalidationDate() {
		return calendar(earliest);
	}

	static Calendar calendar(Date date) {
		if (date == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c;
	}
}
