// Stand-in for the outside CMS toolkit, on BouncyCastle.
package jp.co.mitsubishielectric.security.toolkit.cms;

import java.util.Vector;

import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1Any;
import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1BEREncoder;

import org.bouncycastle.asn1.ASN1Encoding;

public class CMSSignedAttributes extends ASN1Any {
	/** @param attributes CMSAttribute elements, held as one DER SET (the bytes that get signed) */
	public CMSSignedAttributes(Vector<CMSAttribute> attributes) {
		value = CMSSignedData.setOf(attributes);
	}

	public byte[] encode(ASN1BEREncoder encoder) throws java.io.IOException {
		return value.toASN1Primitive().getEncoded(ASN1Encoding.DER);
	}
}
