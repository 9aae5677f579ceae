// Stand-in for the outside PAdES library (placeholder until issues 7 and 8).
package jp.co.mitsubishielectric.security.pades.verify;

import jp.co.mitsubishielectric.security.pades.config.PAdESConfiguration;
import jp.co.mitsubishielectric.security.pades.result.PAdESVerifyResult;
import jp.co.obtezo.mistyguard.pdf.PDFStructure;

public class PAdESVerifier {
	public PAdESVerifier() {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public void setConfiguration(PAdESConfiguration conf) {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}

	public PAdESVerifyResult verify(PDFStructure pdf) {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}
}
