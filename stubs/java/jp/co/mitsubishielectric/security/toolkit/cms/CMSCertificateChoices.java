// Stand-in for the outside CMS toolkit, on BouncyCastle.
package jp.co.mitsubishielectric.security.toolkit.cms;

import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1Any;
import jp.co.mitsubishielectric.security.toolkit.x509.X509CertificateInfo;

public class CMSCertificateChoices extends ASN1Any {
	public CMSCertificateChoices(X509CertificateInfo cert) {
		value = cert.toBC();
	}
}
