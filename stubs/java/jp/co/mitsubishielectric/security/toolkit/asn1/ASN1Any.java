// Stand-in for the outside ASN.1 toolkit (typed DER builder), on BouncyCastle.
package jp.co.mitsubishielectric.security.toolkit.asn1;

import org.bouncycastle.asn1.ASN1Encodable;

public abstract class ASN1Any {
	protected ASN1Encodable value;

	/** The BouncyCastle object this value encodes as. */
	public ASN1Encodable toBC() {
		return value;
	}
}
