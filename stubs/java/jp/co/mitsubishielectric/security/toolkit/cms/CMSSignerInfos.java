// Stand-in for the outside CMS toolkit, on BouncyCastle.
package jp.co.mitsubishielectric.security.toolkit.cms;

import java.util.Vector;

import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1Any;

public class CMSSignerInfos extends ASN1Any {
	public CMSSignerInfos(Vector<?> signerInfos) {
		value = CMSSignedData.setOf(signerInfos);
	}
}
