// Stand-in for the outside X.509 toolkit, on BouncyCastle.
package jp.co.mitsubishielectric.security.toolkit.x509;

import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1Any;
import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1Integer;

public class X509CertificateSerialNumber extends ASN1Any {
	public X509CertificateSerialNumber(ASN1Integer serial, ASN1BERDecoder decoder) {
		value = serial.toBC();
	}
}
