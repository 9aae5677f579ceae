// Stand-in for the outside ASN.1 toolkit (typed DER builder), on BouncyCastle.
package jp.co.mitsubishielectric.security.toolkit.asn1;

import java.util.Date;

import org.bouncycastle.asn1.DERUTCTime;

public class ASN1UTCTime extends ASN1Time {
	public ASN1UTCTime(Date date) {
		value = new DERUTCTime(date);
	}
}
