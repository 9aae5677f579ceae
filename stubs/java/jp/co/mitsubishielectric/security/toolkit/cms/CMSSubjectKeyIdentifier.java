// Stand-in for the outside CMS toolkit, on BouncyCastle.
package jp.co.mitsubishielectric.security.toolkit.cms;

import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1Any;

import org.bouncycastle.asn1.DEROctetString;

public class CMSSubjectKeyIdentifier extends ASN1Any {
	public CMSSubjectKeyIdentifier(byte[] keyId) {
		value = new DEROctetString(keyId);
	}
}
