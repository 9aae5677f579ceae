// Stand-in for the outside CMS toolkit, on BouncyCastle.
package jp.co.mitsubishielectric.security.toolkit.cms;

import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1Any;
import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1Null;
import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1ObjectIdentifier;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class CMSDigestAlgorithmIdentifier extends ASN1Any {
	public CMSDigestAlgorithmIdentifier(ASN1ObjectIdentifier oid, ASN1Null params) {
		value = new AlgorithmIdentifier((org.bouncycastle.asn1.ASN1ObjectIdentifier) oid.toBC(), params.toBC());
	}
}
