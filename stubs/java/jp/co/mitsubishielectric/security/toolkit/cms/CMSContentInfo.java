// Stand-in for the outside CMS toolkit, on BouncyCastle.
package jp.co.mitsubishielectric.security.toolkit.cms;

import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1Any;
import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1BEREncoder;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

public class CMSContentInfo extends ASN1Any {
	public CMSContentInfo(CMSContentType type, CMSSignedData content) {
		value = new DERSequence(new ASN1Encodable[] { type.toBC(), new DERTaggedObject(true, 0, content.toBC()) });
	}

	public byte[] encode(ASN1BEREncoder encoder) throws java.io.IOException {
		return value.toASN1Primitive().getEncoded(ASN1Encoding.DER);
	}
}
