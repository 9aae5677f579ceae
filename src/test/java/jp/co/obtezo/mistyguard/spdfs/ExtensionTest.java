/*
 * Builds one long-term-validation PDF once and shares it across all tests. It signs Sig1, adds a
 * CAdES signature in Sig2, time-stamps that from a local TSA, then runs generateExtensionSign. The
 * input and output are kept in static fields that the tests only read, and the TSA and settings
 * are restored after all tests. The tests check the appended DSS and document time stamp, the
 * verify result for all three signatures, and the status of a second extension.
 */
package jp.co.obtezo.mistyguard.spdfs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import localpki.LocalPkiServer;

class ExtensionTest {
	private static final LocalPkiServer tsa = new LocalPkiServer();
	private static SPDFEnvInfo saved;
	/**
	 * Holds the signed and time-stamped PDF before extension; ltv holds the extension's output,
	 * which must start with these bytes.
	 */
	private static byte[] est;
	private static byte[] ltv;

	@BeforeAll
	static void extend(@TempDir Path dir) throws Exception {
		int port = tsa.start(0, "pki/tsa.p12", "password", "pki/certstore");
		// Port 0 lets the TSA take a free port. start returns the real port, which the copied
		// settings then use as TSAUrl.
		saved = SignedPdfCheck.useSettings(dir, "TSAUrl=http://127.0.0.1:" + port + "/tsa");
		SignedPDFServer s = new SignedPDFServer(0, "password");
		byte[] pdf = s.sign("Sig1", SignedPdfCheck.samplePdf(), new SignInfo(0, SignInfo.SIGN_CREATE_FIELD));
		est = s.setTimeStamp("Sig2", s.signES("Sig2", pdf, new SignInfo(0, SignInfo.SIGN_CREATE_FIELD)));
		ExtensionSignStatus x = s.generateExtensionSign(est);
		assertEquals(0, x.getExtensionSignStatus(), x.toString());
		ltv = x.bPAdESLTVData;
	}

	@AfterAll
	static void stopTsa() {
		tsa.stop();
		SPDFSObject.envInfo = saved;
	}

	@Test
	void extensionAddsDssAndADocumentTimeStampOverItsByteRange() throws Exception {
		// The extension is an incremental update: every input byte is kept and the new objects
		// follow it.
		assertArrayEquals(est, Arrays.copyOf(ltv, est.length));
		String added = new String(ltv, est.length, ltv.length - est.length, StandardCharsets.ISO_8859_1);
		assertTrue(added.contains("/DSS"));
		assertTrue(added.contains("/DocTimeStamp"));

		List<int[]> ranges = SignedPdfCheck.byteRanges(ltv);
		// The last ByteRange belongs to the document time stamp and must end at the file's end;
		// the earlier ranges are the two signatures.
		int[] br = ranges.get(ranges.size() - 1);
		assertEquals(ltv.length, br[2] + br[3]);
		TimeStampToken tok = new TimeStampToken(new CMSSignedData(SignedPdfCheck.contents(ltv, br)));
		tok.validate(new JcaSimpleSignerInfoVerifierBuilder().build(SignedPdfCheck.certificate("pki/tsacerts/tsa.cer")));
		// Takes the imprint algorithm from the token itself, so the comparison holds whatever hash
		// the TSA used.
		MessageDigest md = MessageDigest.getInstance(tok.getTimeStampInfo().getMessageImprintAlgOID().getId());
		assertArrayEquals(md.digest(SignedPdfCheck.signedBytes(ltv, br)), tok.getTimeStampInfo().getMessageImprintDigest());

		for (int[] sig : ranges.subList(0, ranges.size() - 1)) {
			assertNotNull(SignedPdfCheck.verify(ltv, sig));
		}
	}

	@Test
	void extendedPdfVerifiesAsLtvWithTheNextExtensionDate() throws Exception {
		VeriStatus[] v = new SignedPDFServer().verify(null, ltv);
		assertEquals(3, v.length);
		for (VeriStatus e : v) {
			assertTrue(e.isSuccess(), e.toString());
			assertEquals(3, e.getVerifyDataFrom());
		}
		X509Certificate tsaCert = SignedPdfCheck.certificate("pki/tsacerts/tsa.cer");
		// The next extension window ends when the TSA certificate expires and starts 30 days
		// earlier, counted on the default Calendar.
		assertEquals(tsaCert.getNotAfter(), v[2].nextExtensionEndCalendar.getTime());
		Calendar start = Calendar.getInstance();
		start.setTime(tsaCert.getNotAfter());
		start.add(Calendar.DAY_OF_YEAR, -30);
		assertEquals(start.getTime(), v[2].nextExtensionStartCalendar.getTime());
	}

	@Test
	void secondExtensionBeforeTheStartDayIsNotRun() throws Exception {
		// Extending the already-extended file again gives status 4 with the code below, rather
		// than status 0.
		ExtensionSignStatus x = new SignedPDFServer().generateExtensionSign(ltv);
		assertEquals(4, x.getExtensionSignStatus());
		assertEquals(0x95300008L, x.getCode(0));
	}
}
