// Stand-in for the outside CMS toolkit, on BouncyCastle.
package jp.co.mitsubishielectric.security.toolkit.cms;

import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1Any;
import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1SetOf;

import org.bouncycastle.asn1.DERSequence;

public class CMSAttribute extends ASN1Any {
	public CMSAttribute(ASN1ObjectIdentifier type, ASN1SetOf values) {
		value = new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[] { type.toBC(), values.toBC() });
	}
}
