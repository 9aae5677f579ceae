// Stand-in for the outside PAdES library (placeholder until issues 7 and 8).
package jp.co.mitsubishielectric.security.pades.result;

public class PAdESFormatResult {
	public int getPAdESForm() {
		throw new UnsupportedOperationException("PAdES extension: see issue 8");
	}
}
