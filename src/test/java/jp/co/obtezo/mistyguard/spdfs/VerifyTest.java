/*
 * Tests SignedPDFServer.verify on files produced by sign, signES and setTimeStamp, with a local
 * TSA started once and its URL set for the whole class. verify returns one VeriStatus per
 * signature, giving the field, signer, certificate and form. The failure cases tamper with a
 * signed byte, swap in an empty trust folder, and use an encrypted file with the right and a wrong
 * password. A test that changes settings stores the earlier ones in tsaSettings for the after-each
 * hook.
 */
package jp.co.obtezo.mistyguard.spdfs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import localpki.LocalPkiServer;

class VerifyTest {
	private static final LocalPkiServer tsa = new LocalPkiServer();
	private static int port;
	private static SPDFEnvInfo saved;

	@TempDir
	Path tmp;

	@BeforeAll
	static void startTsa(@TempDir Path dir) throws Exception {
		port = tsa.start(0, "pki/tsa.p12", "password", "pki/certstore");
		saved = SignedPdfCheck.useSettings(dir, "TSAUrl=http://127.0.0.1:" + port + "/tsa");
	}

	@AfterAll
	static void stopTsa() {
		tsa.stop();
		SPDFSObject.envInfo = saved;
	}

	/**
	 * Holds the settings with the TSA URL that were in use before a test replaced them; it is null
	 * when the test changed nothing.
	 */
	private SPDFEnvInfo tsaSettings;

	@AfterEach
	void restoreSettings() {
		if (tsaSettings != null) {
			SPDFSObject.envInfo = tsaSettings;
		}
	}

	private static byte[] signedTwice() throws Exception {
		SignedPDFServer s = new SignedPDFServer(0, "password");
		byte[] pdf = s.sign("Sig1", SignedPdfCheck.samplePdf(), new SignInfo(0, SignInfo.SIGN_CREATE_FIELD));
		return s.signES("Sig2", pdf, new SignInfo(0, SignInfo.SIGN_CREATE_FIELD));
	}

	@Test
	void verifyGivesOneEntryPerSignatureWithItsForm() throws Exception {
		// Uses a server built without slot or password for verifying.
		SignedPDFServer s = new SignedPDFServer();
		byte[] es = signedTwice();
		VeriStatus[] v = s.verify(null, es);
		assertEquals(2, v.length);
		assertEquals("Sig1", v[0].signField);
		assertEquals("Sig2", v[1].signField);
		// The form value follows how each signature was made: 0 for the sign field and 1 for the
		// signES field. After time-stamping, Sig2 becomes 2, and ExtensionTest expects 3 after an
		// extension.
		assertEquals(0, v[0].getVerifyDataFrom());
		assertEquals(1, v[1].getVerifyDataFrom());

		X509Certificate signer = SignedPdfCheck.certificate("pki/slot.p12");
		byte[] est = new SignedPDFServer(0, "password").setTimeStamp("Sig2", es);
		v = s.verify(null, est);
		assertEquals(2, v.length);
		for (VeriStatus e : v) {
			assertTrue(e.isSuccess(), e.toString());
			assertEquals("Test Signer", e.signerName);
			assertEquals(signer.getSubjectX500Principal().toString(), e.certifier);
			assertEquals(signer.getIssuerX500Principal().toString(), e.issuer);
			assertNotNull(e.nextExtensionEndCalendar);
		}
		assertEquals(2, v[1].getVerifyDataFrom());
		assertEquals(SignedPdfCheck.certificate("pki/tsacerts/tsa.cer").getSubjectX500Principal().toString(), v[1].tsacert_subject);
		assertNotNull(v[1].gemTimeCalendar);

		// Naming a field limits the result to that one signature.
		v = s.verify("Sig1", est);
		assertEquals(1, v.length);
		assertEquals("Sig1", v[0].signField);
	}

	@Test
	void failuresGiveTheirCodes() throws Exception {
		SignedPDFServer s = new SignedPDFServer();
		byte[] pdf = new SignedPDFServer(0, "password").sign("Sig1", SignedPdfCheck.samplePdf(),
				new SignInfo(0, SignInfo.SIGN_CREATE_FIELD));
		byte[] tampered = pdf.clone();
		tampered[11] ^= 1;   // a byte of the binary comment on the second line
		VeriStatus[] v = s.verify(null, tampered);
		// A changed signed byte gives verifyStatus 3 with this code in the first position, not an
		// exception.
		assertEquals(3, v[0].verifyStatus);
		assertEquals(0x92310002L, v[0].getCode(0));

		Path emptyTrust = Files.createDirectories(tmp.resolve("trust"));
		// An empty trust folder gives the untampered file a different failure code. Backslashes
		// become slashes so the path is written the same way on every platform.
		tsaSettings = SignedPdfCheck.useSettings(tmp, "TrustAnchorFolder=" + emptyTrust.toString().replace('\\', '/'));
		v = s.verify(null, pdf);
		assertEquals(3, v[0].verifyStatus);
		assertEquals(0x92320006L, v[0].getCode(0));
	}

	@Test
	void encryptedPdfVerifiesWithItsPassword() throws Exception {
		PDFData[] res = new SignedPDFServer(0, "password").signEncrypto128("Sig1",
				new PDFData[] { new PDFData(SignedPdfCheck.samplePdf(), new SignInfo(0, SignInfo.SIGN_CREATE_FIELD)) },
				"user", "owner", 1, 1, 6, 1, SignedPDFServer.SPDFS_ENCRYPTO_128_REVISON4_META);
		SignedPDFServer s = new SignedPDFServer();
		// The third argument is the user password that opens the encrypted file before verifying.
		VeriStatus[] v = s.verify(null, res[0].getPdf(), "user");
		assertEquals(1, v.length);
		assertTrue(v[0].isSuccess());

		// A wrong password makes verify throw instead of returning statuses.
		SPDFException e = assertThrows(SPDFException.class, () -> s.verify(null, res[0].getPdf(), "wrong"));
		assertArrayEquals(new long[] { 0x90000017L }, new long[] { e.getStatus()[0].getCode() });
	}
}
