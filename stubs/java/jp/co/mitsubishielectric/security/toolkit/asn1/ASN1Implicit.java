// Stand-in for the outside ASN.1 toolkit (typed DER builder), on BouncyCastle.
package jp.co.mitsubishielectric.security.toolkit.asn1;

import org.bouncycastle.asn1.DERTaggedObject;

public class ASN1Implicit extends ASN1Any {
	public ASN1Implicit(ASN1Any obj, int tag) {
		value = new DERTaggedObject(false, tag, obj.toBC());
	}
}
