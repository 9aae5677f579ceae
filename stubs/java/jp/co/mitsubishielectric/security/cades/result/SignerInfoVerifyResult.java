// Stand-in for the outside CAdES library: the check of one SignerInfo (reasons, certificates, signature time-stamps).
package jp.co.mitsubishielectric.security.cades.result;

import java.security.cert.Certificate;
import java.util.List;

import jp.co.mitsubishielectric.security.cades.CAdESParameterException;

public class SignerInfoVerifyResult {
	private final int[] reasons;
	private final List<? extends Certificate> certs;
	private final List<TimeStampTokenVerifyResult> sts;

	/** @param certs the signer certificate first, then its issuers */
	public SignerInfoVerifyResult(int[] reasons, List<? extends Certificate> certs, List<TimeStampTokenVerifyResult> sts) {
		this.reasons = reasons;
		this.certs = certs;
		this.sts = sts;
	}

	public int[] getFailureReason() {
		return reasons.clone();
	}

	public int countSTSVerifyResult() {
		return sts.size();
	}

	public TimeStampTokenVerifyResult getSTSVerifyResult(int index) throws CAdESParameterException {
		if (index < 0 || index >= sts.size()) {
			throw new CAdESParameterException("no time-stamp result " + index);
		}
		return sts.get(index);
	}

	public int countCertificate() {
		return certs.size();
	}

	public Certificate getCertificate(int index) {
		return certs.get(index);
	}
}
