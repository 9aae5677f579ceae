// Stand-in for the outside PAdES library: the settings of one time-stamp authority (base type).
package jp.co.mitsubishielectric.security.pades.config;

import localpki.PkiValidator;

public class PAdESTSAConfiguration {
	protected final PkiValidator.TsaSettings s = new PkiValidator.TsaSettings();

	public PkiValidator.TsaSettings getSettings() {
		return s;
	}
}
