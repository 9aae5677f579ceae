// Stand-in for the outside X.509 toolkit, on BouncyCastle.
package jp.co.mitsubishielectric.security.toolkit.x509;

import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1Any;
import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1BERDecoder;

import org.bouncycastle.asn1.x509.CertificateList;

public class X509CertificateList extends ASN1Any {
	public X509CertificateList(byte[] crlDer, ASN1BERDecoder decoder) {
		value = CertificateList.getInstance(crlDer);
	}
}
