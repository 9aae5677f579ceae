// Stand-in for the outside CMS toolkit, on BouncyCastle.
package jp.co.mitsubishielectric.security.toolkit.cms;

import java.util.Vector;

import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1Any;

public class CMSCertificateRevocationLists extends ASN1Any {
	/** @param crls X509CertificateList elements; encoded as the [1] IMPLICIT SET of SignedData */
	public CMSCertificateRevocationLists(Vector<?> crls) {
		value = CMSSignedData.setOf(crls);
	}
}
