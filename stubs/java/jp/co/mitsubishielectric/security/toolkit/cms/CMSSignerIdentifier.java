// Stand-in for the outside CMS toolkit, on BouncyCastle.
package jp.co.mitsubishielectric.security.toolkit.cms;

import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1Any;
import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1Implicit;

import org.bouncycastle.asn1.ASN1Primitive;

public class CMSSignerIdentifier extends ASN1Any {
	/** @param tlv an encoded IssuerAndSerialNumber */
	public CMSSignerIdentifier(byte[] tlv, ASN1BERDecoder decoder) throws java.io.IOException {
		value = ASN1Primitive.fromByteArray(tlv);
	}

	/** @param ski the [0] IMPLICIT subjectKeyIdentifier choice */
	public CMSSignerIdentifier(ASN1Implicit ski) {
		value = ski.toBC();
	}
}
