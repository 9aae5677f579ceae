// Stand-in for the outside PAdES library: the form of one signature.
package jp.co.mitsubishielectric.security.pades.result;

public class PAdESFormatResult {
	private final int form;

	public PAdESFormatResult(int form) {
		this.form = form;
	}

	/** @return 0 CMS, 1 CAdES-BES, 2 CAdES-T, 3 LTV */
	public int getPAdESForm() {
		return form;
	}
}
