// Stand-in for the outside CAdES library: the check of one time-stamp token.
package jp.co.mitsubishielectric.security.cades.result;

import java.security.cert.Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeStampTokenVerifyResult {
	private final int reason;
	private final Date genTime;
	private final List<? extends Certificate> certs;

	/** @param certs the TSA certificate first, then its issuers */
	public TimeStampTokenVerifyResult(int reason, Date genTime, List<? extends Certificate> certs) {
		this.reason = reason;
		this.genTime = genTime;
		this.certs = certs;
	}

	public int getReason() {
		return reason;
	}

	public Calendar getGenTime() {
		Calendar c = Calendar.getInstance();
		c.setTime(genTime);
		return c;
	}

	public int countCertificate() {
		return certs.size();
	}

	public Certificate getCertificate(int index) {
		return certs.get(index);
	}
}
