// Stand-in for the outside ASN.1 toolkit (typed DER builder), on BouncyCastle.
package jp.co.mitsubishielectric.security.toolkit.asn1;

import org.bouncycastle.asn1.DERNull;

public class ASN1Null extends ASN1Any {
	public ASN1Null() {
		value = DERNull.INSTANCE;
	}
}
