// Stand-in for the outside CMS toolkit, on BouncyCastle.
package jp.co.mitsubishielectric.security.toolkit.cms;

import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1Any;
import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1OctetString;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

public class CMSEncapsulatedContentInfo extends ASN1Any {
	/** @param content null for a detached signature */
	public CMSEncapsulatedContentInfo(CMSContentType type, ASN1OctetString content) {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(type.toBC());
		if (content != null) {
			v.add(new DERTaggedObject(true, 0, content.toBC()));
		}
		value = new DERSequence(v);
	}
}
