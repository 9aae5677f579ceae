// Stand-in for the outside PAdES library (placeholder until issues 7 and 8).
package jp.co.mitsubishielectric.security.pades.result;

import java.security.cert.Certificate;
import java.util.Calendar;

public class PAdESDTSVerifyResult {
	public int getResult() {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public int getReason() {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public Calendar getGenTime() {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public int countCertificate() {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public Certificate getCertificate(int index) {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public Calendar getEarliestInvalidationDate() {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}
}
