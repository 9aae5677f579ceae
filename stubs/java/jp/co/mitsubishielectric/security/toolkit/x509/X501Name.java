// Stand-in for the outside X.509 toolkit, on BouncyCastle.
package jp.co.mitsubishielectric.security.toolkit.x509;

import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1Any;

import org.bouncycastle.asn1.x500.X500Name;

public class X501Name extends ASN1Any {
	X501Name(X500Name name) {
		value = name;
	}
}
