/*
 * Checks GeneralCert against the openssl command line and the JDK certificate parser, using fixed
 * certificates in pki/lgpki. It covers field readout from Base64 and hex input, round trips of the
 * encoded data, the corporate extension, issuer-based classification, and chain validation with
 * its error codes. Pkilib is initialised once per class before any test. The helpers x509, cert,
 * openssl and assertCode are static, so the store and sign test classes reuse them.
 */
package jp.co.obtezo.lgpki;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HexFormat;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GeneralCertTest {

	static Pkilib lib;

	@BeforeAll
	static void init() throws Exception {
		lib = new Pkilib();
		lib.init();
	}

	/**
	 * The JDK X.509 factory accepts both PEM and DER input, and its result is the reference that
	 * the library output is compared with.
	 */
	static X509Certificate x509(String name) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(Files.readAllBytes(Path.of("pki/lgpki", name))));
	}

	static GeneralCert cert(String name) throws Exception {
		// Passes the DER as Base64 text together with the encoding flag, so every cert() call goes
		// through the Base64 input path.
		return new GeneralCert(Base64.getEncoder().encodeToString(x509(name).getEncoded()), GeneralCert.L_LGPKI_MC_ENCODE_BASE64);
	}

	static String openssl(String name, String... opts) throws Exception {
		// The command is the five fixed words followed by the caller's options, so two options
		// give an array of 7.
		String[] cmd = new String[opts.length + 5];
		System.arraycopy(new String[] {"openssl", "x509", "-noout", "-in", "pki/lgpki/" + name}, 0, cmd, 0, 5);
		System.arraycopy(opts, 0, cmd, 5, opts.length);
		Process p = new ProcessBuilder(cmd).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		// Stdout is read fully before waitFor, so the wait cannot stall on a full pipe; a nonzero
		// openssl exit fails the test.
		assertEquals(0, p.waitFor());
		return out;
	}

	/** J12, J14: fields of the user certificate, given as Base64 and as hex. */
	@Test
	void readsFields() throws Exception {
		byte[] der = x509("user.pem").getEncoded();
		GeneralCert b64 = cert("user.pem");
		GeneralCert hex = new GeneralCert(HexFormat.of().formatHex(der), GeneralCert.L_LGPKI_MC_ENCODE_HEX);
		String[] dates = openssl("user.pem", "-dates", "-dateopt", "iso_8601").split("\n");
		for (GeneralCert c : new GeneralCert[] {b64, hex}) {
			// substring(8) drops the "subject=" prefix that openssl prints, and the "issuer=" and
			// "serial=" prefixes below are 7 characters each.
			assertEquals(openssl("user.pem", "-subject", "-nameopt", "sep_comma_plus_space").substring(8), c.getDn());
			assertEquals(openssl("user.pem", "-issuer", "-nameopt", "sep_comma_plus_space").substring(7), c.getIssuer());
			assertEquals(openssl("user.pem", "-serial").substring(7), c.getSerial());
			// Removing every non-digit turns openssl's ISO 8601 text of the form YYYY-MM-DD
			// hh:mm:ssZ into YYYYMMDDhhmmss, the form the getters are expected to return.
			assertEquals(dates[0].replaceAll("\\D", ""), c.getValidityBefore());
			assertEquals(dates[1].replaceAll("\\D", ""), c.getValidityAfter());
			assertEquals("email:" + x509("user.pem").getSubjectAlternativeNames().iterator().next().get(1), c.getSubjectAltName());
			assertNull(c.getIssuerAltName());
			assertEquals("1.2.392.200000.1.1", c.getPolicyId());
		}
		assertEquals(Base64.getEncoder().encodeToString(der), hex.getCertData(GeneralCert.L_LGPKI_MC_ENCODE_BASE64));
		// Hex output is expected in upper case, even though the hex input built above was lower
		// case.
		assertEquals(HexFormat.of().withUpperCase().formatHex(der), b64.getCertData(GeneralCert.L_LGPKI_MC_ENCODE_HEX));
		// The same certificate given in two different input encodings must compare equal.
		assertTrue(b64.isEqual(hex));
		assertFalse(b64.isEqual(cert("ca.pem")));
		// a Japanese organisation name reads back unchanged (CP932 from native, Shift_JIS in Java)
		assertEquals(openssl("corp.pem", "-subject", "-nameopt", "sep_comma_plus_space,utf8,-esc_msb").substring(8), cert("corp.pem").getDn());
	}

	/** J12: the six commercial-registration fields, as BouncyCastle reads the extension. */
	@Test
	void readsCorporateFields() throws Exception {
		// Seven slots, because the extension's tag numbers serve as indexes; slot 5 is filled but
		// is not part of the comparison.
		String[] want = new String[7];
		// getExtensionValue returns the value wrapped in an OCTET STRING, so getOctets unwraps it
		// before the inner SEQUENCE is parsed.
		byte[] ext = ASN1OctetString.getInstance(x509("corp.pem").getExtensionValue("1.2.392.100300.1.1.3")).getOctets();
		for (Object o : ASN1Sequence.getInstance(ext)) {
			ASN1TaggedObject t = (ASN1TaggedObject) o;
			// Each element is an explicitly tagged string, and its tag number picks the slot it
			// fills.
			want[t.getTagNo()] = ((ASN1String) t.getExplicitBaseObject()).getString();
		}
		GeneralCert corp = cert("corp.pem");
		assertArrayEquals(new String[] {want[0], want[1], want[2], want[3], want[4], want[6]},
				new String[] {corp.getCorporateName(), corp.getRegisteredNumber(), corp.getCorporateAddress(),
						corp.getRepresentativeDirectorName(), corp.getRepresentativeDirectorTitle(), corp.getRegistryOffice()});
		assertEquals("東京法務局", corp.getRegistryOffice());
		GeneralCert user = cert("user.pem");
		// A certificate without the corporate extension gives null for those fields, not empty
		// strings.
		assertNull(user.getCorporateName());
		assertNull(user.getRegistryOffice());
	}

	/** J13: CertIdRule classifies by the issuer DN text. */
	@Test
	void classifies() throws Exception {
		GeneralCert user = cert("user.pem");
		// The issuer DN decides the type: a matching rule gives 1 and "LGPKI", and an unmatched
		// issuer gives 0 and "Unknown".
		assertEquals(1, user.getCertTypeId());
		assertEquals("LGPKI", user.getCertTypeString());
		GeneralCert other = cert("other-ca.pem");
		assertEquals(0, other.getCertTypeId());
		assertEquals("Unknown", other.getCertTypeString());
	}

	/**
	 * Requires the executable to throw an LgpkiException and checks its numeric code; the store
	 * and sign test classes share this helper.
	 */
	static void assertCode(int code, org.junit.jupiter.api.function.Executable e) {
		assertEquals(code, assertThrows(LgpkiException.class, e).getErrorCode());
	}

	/** J15 and its error paths. */
	@Test
	void validates() throws Exception {
		GeneralCert user = cert("user.pem");
		GeneralCert ca = cert("ca.pem");
		// Success is signalled only by the absence of an exception; the user certificate is also
		// accepted as its own issuer argument.
		user.isValid(ca);
		user.isValid(user);
		assertCode(33100005, () -> user.isValid(cert("other-ca.pem")));
		assertCode(33100102, () -> cert("expired.pem").isValid(ca));
		// This is the same code as for malformed input below, so the code alone does not tell the
		// two cases apart.
		assertCode(33100001, () -> ca.getPolicyId());
		// A short Base64 string that is not a certificate is refused already at construction.
		assertCode(33100001, () -> new GeneralCert("AAAA", GeneralCert.L_LGPKI_MC_ENCODE_BASE64));
	}
}
