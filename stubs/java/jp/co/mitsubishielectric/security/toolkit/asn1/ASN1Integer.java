// Stand-in for the outside ASN.1 toolkit (typed DER builder), on BouncyCastle.
package jp.co.mitsubishielectric.security.toolkit.asn1;

import java.math.BigInteger;

public class ASN1Integer extends ASN1Any {
	public ASN1Integer(BigInteger v) {
		value = new org.bouncycastle.asn1.ASN1Integer(v);
	}
}
