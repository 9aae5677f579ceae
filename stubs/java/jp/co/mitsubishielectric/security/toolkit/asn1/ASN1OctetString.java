// Stand-in for the outside ASN.1 toolkit (typed DER builder), on BouncyCastle.
package jp.co.mitsubishielectric.security.toolkit.asn1;

import org.bouncycastle.asn1.DEROctetString;

public class ASN1OctetString extends ASN1Any {
	public ASN1OctetString(byte[] octets) {
		value = new DEROctetString(octets);
	}
}
