// Stand-in for the outside PAdES library (placeholder until issues 7 and 8).
package jp.co.mitsubishielectric.security.pades.generate;

import jp.co.mitsubishielectric.security.pades.config.PAdESConfiguration;
import jp.co.mitsubishielectric.security.pades.result.PAdESGenerateResult;
import jp.co.obtezo.mistyguard.pdf.PDFStructure;

public class PAdESGenerator {
	public PAdESGenerator() {
		throw new UnsupportedOperationException("PAdES extension: see issue 8");
	}

	public void setConfiguration(PAdESConfiguration conf) {
		throw new UnsupportedOperationException("PAdES extension: see issue 8");
	}

	public PAdESGenerateResult generateLTV(PDFStructure pdf) {
		throw new UnsupportedOperationException("PAdES extension: see issue 8");
	}
}
