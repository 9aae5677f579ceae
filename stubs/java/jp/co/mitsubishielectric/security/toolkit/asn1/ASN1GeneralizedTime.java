// Stand-in for the outside ASN.1 toolkit (typed DER builder), on BouncyCastle.
package jp.co.mitsubishielectric.security.toolkit.asn1;

import java.util.Date;

import org.bouncycastle.asn1.DERGeneralizedTime;

public class ASN1GeneralizedTime extends ASN1Time {
	public ASN1GeneralizedTime(Date date) {
		value = new DERGeneralizedTime(date);
	}
}
