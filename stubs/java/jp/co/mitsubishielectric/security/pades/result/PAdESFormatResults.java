// Stand-in for the outside PAdES library (placeholder until issues 7 and 8).
package jp.co.mitsubishielectric.security.pades.result;

public class PAdESFormatResults {
	public int size() {
		throw new UnsupportedOperationException("PAdES extension: see issue 8");
	}

	public Object get(int index) {
		throw new UnsupportedOperationException("PAdES extension: see issue 8");
	}
}
