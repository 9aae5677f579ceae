// Stand-in for the outside PAdES library (placeholder until issues 7 and 8).
package jp.co.mitsubishielectric.security.pades.config;

public class PAdESTSAConfiguration {
	public PAdESTSAConfiguration() {
		throw new UnsupportedOperationException("PAdES verify: see issue 7");
	}
}
