// Stand-in for the outside PAdES library (placeholder until issues 7 and 8).
package jp.co.mitsubishielectric.security.pades.structure;

import jp.co.mitsubishielectric.security.pades.result.PAdESFormatResults;
import jp.co.obtezo.mistyguard.pdf.PDFStructure;

public class PAdESStructure {
	public static PAdESFormatResults analyzeFormat(PDFStructure pdf) {
		throw new UnsupportedOperationException("PAdES extension: see issue 8");
	}
}
