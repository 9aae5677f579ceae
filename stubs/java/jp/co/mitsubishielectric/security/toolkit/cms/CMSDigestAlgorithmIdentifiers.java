// Stand-in for the outside CMS toolkit, on BouncyCastle.
package jp.co.mitsubishielectric.security.toolkit.cms;

import java.util.Vector;

import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1Any;

public class CMSDigestAlgorithmIdentifiers extends ASN1Any {
	public CMSDigestAlgorithmIdentifiers(Vector<?> algorithms) {
		value = CMSSignedData.setOf(algorithms);
	}
}
