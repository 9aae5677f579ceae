// Stand-in for the outside CAdES library (placeholder until issue 6).
package jp.co.mitsubishielectric.security.cades.generate;

import jp.co.mitsubishielectric.security.cades.CAdESException;
import jp.co.mitsubishielectric.security.cades.config.CAdESConfiguration;
import jp.co.mitsubishielectric.security.cades.result.GenerateResults;

public class CAdESGenerator {
	public CAdESGenerator() {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}

	public void setConfiguration(CAdESConfiguration conf) {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}

	public GenerateResults generateEST(byte[] cmsContentInfo, byte[] signedBytes) throws CAdESException {
		throw new UnsupportedOperationException("CAdES: see issue 6");
	}
}
