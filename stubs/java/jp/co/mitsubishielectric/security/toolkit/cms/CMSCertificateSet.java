// Stand-in for the outside CMS toolkit, on BouncyCastle.
package jp.co.mitsubishielectric.security.toolkit.cms;

import java.util.Vector;

import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1Any;

public class CMSCertificateSet extends ASN1Any {
	/** @param certs CMSCertificateChoices elements; encoded as the [0] IMPLICIT SET of SignedData */
	public CMSCertificateSet(Vector<?> certs) {
		value = CMSSignedData.setOf(certs);
	}
}
