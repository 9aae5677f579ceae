// Stand-in for the outside X.509 toolkit, on BouncyCastle.
package jp.co.mitsubishielectric.security.toolkit.x509;

import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1Any;
import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1BERDecoder;

import org.bouncycastle.asn1.x509.Certificate;

public class X509CertificateInfo extends ASN1Any {
	public X509CertificateInfo(byte[] der, ASN1BERDecoder decoder) {
		value = Certificate.getInstance(der);
	}

	public X509TBSCertificate getTbsCertificate() {
		return new X509TBSCertificate(((Certificate) value).getTBSCertificate());
	}
}
