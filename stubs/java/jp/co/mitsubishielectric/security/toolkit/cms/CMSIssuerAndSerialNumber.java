// Stand-in for the outside CMS toolkit, on BouncyCastle.
package jp.co.mitsubishielectric.security.toolkit.cms;

import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1Any;
import jp.co.mitsubishielectric.security.toolkit.x509.X501Name;
import jp.co.mitsubishielectric.security.toolkit.x509.X509CertificateSerialNumber;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERSequence;

public class CMSIssuerAndSerialNumber extends ASN1Any {
	public CMSIssuerAndSerialNumber(X501Name issuer, X509CertificateSerialNumber serial) {
		value = new DERSequence(new ASN1Encodable[] { issuer.toBC(), serial.toBC() });
	}

	public byte[] getTLV() throws java.io.IOException {
		return value.toASN1Primitive().getEncoded(ASN1Encoding.DER);
	}
}
