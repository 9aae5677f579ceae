// Stand-in for the outside CMS toolkit, on BouncyCastle.
package jp.co.mitsubishielectric.security.toolkit.cms;

import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1Any;

public class CMSContentType extends ASN1Any {
	public CMSContentType(String oid) {
		value = new org.bouncycastle.asn1.ASN1ObjectIdentifier(oid);
	}
}
