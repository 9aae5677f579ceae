// Stand-in for the outside ASN.1 toolkit (typed DER builder), on BouncyCastle.
package jp.co.mitsubishielectric.security.toolkit.asn1;

public class ASN1ObjectIdentifier extends ASN1Any {
	public ASN1ObjectIdentifier(String oid) {
		value = new org.bouncycastle.asn1.ASN1ObjectIdentifier(oid);
	}
}
