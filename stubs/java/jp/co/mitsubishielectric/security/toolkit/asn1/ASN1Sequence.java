// Stand-in for the outside ASN.1 toolkit (typed DER builder), on BouncyCastle.
package jp.co.mitsubishielectric.security.toolkit.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSequence;

public class ASN1Sequence extends ASN1Any {
	private final ASN1EncodableVector elements = new ASN1EncodableVector();

	public void addElement(ASN1Any element) {
		elements.add(element.toBC());
	}

	@Override
	public ASN1Encodable toBC() {
		return new DERSequence(elements);
	}
}
