// Stand-in for the outside CMS toolkit, on BouncyCastle.
package jp.co.mitsubishielectric.security.toolkit.cms;

import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1Any;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

public class CMSSignerInfo extends ASN1Any {
	/** @param signedAttrs null for none; @param unsignedAttrs null for none, else a SET */
	public CMSSignerInfo(CMSVersion version, CMSSignerIdentifier sid, CMSDigestAlgorithmIdentifier digestAlgorithm,
			CMSSignedAttributes signedAttrs, CMSSignatureAlgorithmIdentifier signatureAlgorithm,
			CMSSignatureValue signature, ASN1Any unsignedAttrs) {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(version.toBC());
		v.add(sid.toBC());
		v.add(digestAlgorithm.toBC());
		if (signedAttrs != null) {
			v.add(new DERTaggedObject(false, 0, signedAttrs.toBC()));
		}
		v.add(signatureAlgorithm.toBC());
		v.add(signature.toBC());
		if (unsignedAttrs != null) {
			v.add(new DERTaggedObject(false, 1, unsignedAttrs.toBC()));
		}
		value = new DERSequence(v);
	}
}
