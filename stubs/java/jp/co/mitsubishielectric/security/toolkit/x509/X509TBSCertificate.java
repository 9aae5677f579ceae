// Stand-in for the outside X.509 toolkit, on BouncyCastle.
package jp.co.mitsubishielectric.security.toolkit.x509;

import java.math.BigInteger;

import org.bouncycastle.asn1.x509.TBSCertificate;

public class X509TBSCertificate {
	private final TBSCertificate tbs;

	X509TBSCertificate(TBSCertificate tbs) {
		this.tbs = tbs;
	}

	public X501Name getIssuer() {
		return new X501Name(tbs.getIssuer());
	}

	public BigInteger getSerialNumber() {
		return tbs.getSerialNumber().getValue();
	}

	public X509SubjectPublicKeyInfo getSubjectPublicKeyInfo() {
		return new X509SubjectPublicKeyInfo(tbs.getSubjectPublicKeyInfo().getPublicKeyData().getBytes());
	}
}
