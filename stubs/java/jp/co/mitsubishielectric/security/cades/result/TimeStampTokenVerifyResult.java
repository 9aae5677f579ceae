// Stand-in for the outside CAdES library (placeholder until issue 6).
package jp.co.mitsubishielectric.security.cades.result;

import java.security.cert.Certificate;
import java.util.Calendar;

public class TimeStampTokenVerifyResult {
	public int getReason() {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}

	public Calendar getGenTime() {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}

	public int countCertificate() {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}

	public Certificate getCertificate(int index) {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}
}
