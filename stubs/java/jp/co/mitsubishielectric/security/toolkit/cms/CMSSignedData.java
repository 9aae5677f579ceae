// Stand-in for the outside CMS toolkit, on BouncyCastle.
package jp.co.mitsubishielectric.security.toolkit.cms;

import java.util.Vector;

import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1Any;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;

public class CMSSignedData extends ASN1Any {
	/** SignedData built as given (the version is not recomputed); null certificates or CRLs are left out. */
	public CMSSignedData(CMSVersion version, CMSDigestAlgorithmIdentifiers digestAlgorithms,
			CMSEncapsulatedContentInfo encapContentInfo, CMSCertificateSet certificates,
			CMSCertificateRevocationLists crls, CMSSignerInfos signerInfos) {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(version.toBC());
		v.add(digestAlgorithms.toBC());
		v.add(encapContentInfo.toBC());
		if (certificates != null) {
			v.add(new DERTaggedObject(false, 0, certificates.toBC()));
		}
		if (crls != null) {
			v.add(new DERTaggedObject(false, 1, crls.toBC()));
		}
		v.add(signerInfos.toBC());
		value = new DERSequence(v);
	}

	static DERSet setOf(Vector<?> elements) {
		ASN1EncodableVector v = new ASN1EncodableVector();
		for (Object e : elements) {
			v.add(((ASN1Any) e).toBC());
		}
		return new DERSet(v);
	}
}
