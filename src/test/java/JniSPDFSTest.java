/*
 * Drives the native-facing sign and info entry points end to end. A sample PDF is signed into a
 * temp file, and the last byte range of the output is verified with SignedPdfCheck. The info entry
 * must then report one signature whose subject, issuer and signer name match the PKCS#12
 * certificate. A missing input file must yield a fixed nonzero status from each entry.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.obtezo.mistyguard.spdfs.SignedPdfCheck;

/** The JNI entries called the way a native host calls them. */
class JniSPDFSTest {
	@TempDir
	Path tmp;

	@Test
	void signEntryWritesAPdfThatTheInfoEntryReads() throws Exception {
		Path out = tmp.resolve("signed.pdf");
		// Return code 0 means success; the later call shows that a failure comes back as a status
		// value rather than an exception.
		long rc = JniSPDFSSignJ.JniSPDFSSignPdf("password", 0, "conf/sample.pdf", 20, 20, 80, 50, "pki/slot.p12", out.toString());
		assertEquals(0, rc);
		byte[] pdf = Files.readAllBytes(out);
		assertNotNull(SignedPdfCheck.verify(pdf, SignedPdfCheck.lastByteRange(pdf)));

		X509Certificate signer = SignedPdfCheck.certificate("pki/slot.p12");
		JniSPDFSInfoData[] info = JniSPDFSInfoJ.JniSPDFSInfoPdf(out.toString(), 0);
		assertEquals(1, info.length);
		assertEquals(0, info[0].pdfstatusCD);
		assertEquals(signer.getSubjectX500Principal().toString(), info[0].certSubject);
		assertEquals(signer.getIssuerX500Principal().toString(), info[0].certIssure);
		assertEquals("Test Signer", info[0].pdfSigPerson);
		// A path that does not exist still yields a one-element array, with the error carried in
		// pdfstatusCD instead of being thrown.
		assertEquals(0x920000a1L, JniSPDFSInfoJ.JniSPDFSInfoPdf(tmp.resolve("none.pdf").toString(), 0)[0].pdfstatusCD);

		assertEquals(0x91000040L, JniSPDFSSignJ.JniSPDFSSignPdf("password", 0, tmp.resolve("none.pdf").toString(),
				20, 20, 80, 50, "pki/slot.p12", out.toString()));
	}
}
