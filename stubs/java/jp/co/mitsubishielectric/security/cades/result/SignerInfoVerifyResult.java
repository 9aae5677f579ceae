// Stand-in for the outside CAdES library (placeholder until issue 6).
package jp.co.mitsubishielectric.security.cades.result;

import java.security.cert.Certificate;

import jp.co.mitsubishielectric.security.cades.CAdESParameterException;

public class SignerInfoVerifyResult {
	public int[] getFailureReason() {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}

	public int countSTSVerifyResult() {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}

	public TimeStampTokenVerifyResult getSTSVerifyResult(int index) throws CAdESParameterException {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}

	public int countCertificate() {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}

	public Certificate getCertificate(int index) {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}
}
