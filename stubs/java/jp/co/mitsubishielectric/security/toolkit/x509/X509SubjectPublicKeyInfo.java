// Stand-in for the outside X.509 toolkit, on BouncyCastle.
package jp.co.mitsubishielectric.security.toolkit.x509;

public class X509SubjectPublicKeyInfo {
	private final byte[] key;

	X509SubjectPublicKeyInfo(byte[] key) {
		this.key = key;
	}

	/** The octets of the subjectPublicKey BIT STRING. */
	public byte[] getSubjectPublicKey() {
		return key.clone();
	}
}
