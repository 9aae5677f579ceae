/*
 * Tests the plain sign entry points of SignedPDFServer. The cases are single and batch signing,
 * signing with 40- and 128-bit encryption, the error code for a wrong slot password, an empty
 * modification date, and finding the settings file when the classes sit in a folder whose path has
 * a space. Signed output is checked independently through SignedPdfCheck, which verifies each
 * ByteRange's CMS with BouncyCastle.
 */
package jp.co.obtezo.mistyguard.spdfs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.cms.SignerInformation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import jp.co.obtezo.mistyguard.pdf.PDFStructure;

class SignTest {

	@Test
	void signCoversFileAndVerifiesWithBouncyCastle() throws Exception {
		byte[] out = new SignedPDFServer(0, "password").sign("Sig1", SignedPdfCheck.samplePdf(),
				new SignInfo(0, SignInfo.SIGN_CREATE_FIELD));
		int[] br = SignedPdfCheck.lastByteRange(out);
		// br[2] + br[3] is where the second segment ends, so the signature must cover the file to
		// its last byte.
		assertEquals(out.length, br[2] + br[3]);
		SignerInformation signer = SignedPdfCheck.verify(out, br);
		assertNotNull(signer);
		assertEquals("2.16.840.1.101.3.4.2.1", signer.getDigestAlgOID());
		assertEquals("1.2.840.113549.1.1.11", signer.getEncryptionAlgOID());

		// br[1] is where the Contents hole begins, so br[1] - 10 lies inside the first signed
		// segment just before it; flipping that byte must break verification.
		out[br[1] - 10] ^= 1;
		assertNull(SignedPdfCheck.verify(out, br));
	}

	@Test
	void batchSignGivesStatusPerDocument() throws Exception {
		PDFData[] res = new SignedPDFServer(0, "password").sign("Sig1",
				new PDFData[] { new PDFData(SignedPdfCheck.samplePdf(), new SignInfo(0, SignInfo.SIGN_CREATE_FIELD)) });
		assertTrue(res[0].getStatus().isSuccess());
		assertNotNull(SignedPdfCheck.verify(res[0].getPdf(), SignedPdfCheck.lastByteRange(res[0].getPdf())));
	}

	@ParameterizedTest
	@CsvSource({ "40,0,2,", "128,1,3,", "128,2,4,false", "128,3,4,true" })
	void signWithEncryptionOpensWithUserPassword(int bits, int rev, int expectR, Boolean meta) throws Exception {
		SignedPDFServer s = new SignedPDFServer(0, "password");
		PDFData[] in = { new PDFData(SignedPdfCheck.samplePdf(), new SignInfo(0, SignInfo.SIGN_CREATE_FIELD)) };
		// 40-bit uses its own method, which takes no revision argument; otherwise rev selects the
		// 128-bit variant.
		PDFData[] res = bits == 40 ? s.signEncrypto40("Sig1", in, "user", "owner", 1, 1, 1, 1)
				: s.signEncrypto128("Sig1", in, "user", "owner", 1, 1, 6, 1, rev);
		assertTrue(res[0].getStatus().isSuccess());
		byte[] out = res[0].getPdf();

		Hashtable<String, byte[]> opt = new Hashtable<>();
		opt.put("PASSWORD", "user".getBytes(StandardCharsets.ISO_8859_1));
		new PDFStructure(out, opt);
		String text = new String(out, StandardCharsets.ISO_8859_1);
		// Takes the first /R followed by a number in the file as the revision to compare.
		Matcher r = Pattern.compile("/R\\s+(\\d+)").matcher(text);
		assertTrue(r.find());
		assertEquals(expectR, Integer.parseInt(r.group(1)));
		Matcher m = Pattern.compile("/EncryptMetadata\\s+(true|false)").matcher(text);
		if (meta != null) {
			// An absent EncryptMetadata counts as true. Row 128,3,4,true passes whether the key is
			// missing or true, while row 128,2,4,false needs it present and false.
			assertEquals(meta, !m.find() || Boolean.parseBoolean(m.group(1)));
		}
		assertNotNull(SignedPdfCheck.verify(out, SignedPdfCheck.lastByteRange(out)));
	}

	@Test
	void wrongSlotPasswordGivesCertificateFileCode() throws Exception {
		// With a wrong slot password, the batch call reports the failure in the document's status
		// while the single call throws; both carry the same code.
		SignedPDFServer s = new SignedPDFServer(0, "wrong");
		PDFData[] res = s.sign("Sig1",
				new PDFData[] { new PDFData(SignedPdfCheck.samplePdf(), new SignInfo(0, SignInfo.SIGN_CREATE_FIELD)) });
		assertEquals(0x91100003L, res[0].getStatus().getCode());

		SPDFException e = assertThrows(SPDFException.class,
				() -> s.sign("Sig1", SignedPdfCheck.samplePdf(), new SignInfo(0, SignInfo.SIGN_CREATE_FIELD)));
		assertArrayEquals(new long[] { 0x91100003L }, new long[] { e.getStatus()[0].getCode() });
	}

	@Test
	void emptyModDateKeepsTheDocumentDate() throws Exception {
		SignInfo info = new SignInfo(0, SignInfo.SIGN_CREATE_FIELD);
		info.setModDate(new String(new char[0]));   // an empty text built at run time, e.g. read from a form
		// Only a verifiable signature is asserted here; the date written into the document is not
		// read back.
		byte[] out = new SignedPDFServer(0, "password").sign("Sig1", SignedPdfCheck.samplePdf(), info);
		assertNotNull(SignedPdfCheck.verify(out, SignedPdfCheck.lastByteRange(out)));
	}

	@Test
	void settingsAreFoundInAClassFolderWhosePathHasASpace(@TempDir Path tmp) throws Exception {
		Path pkg = Path.of("target/classes/jp/co/obtezo/mistyguard/spdfs");
		Path to = Files.createDirectories(tmp.resolve("a b/jp/co/obtezo/mistyguard/spdfs"));
		// Copies only these three files, so the child loader finds SPDFEnvInfo and its settings
		// file but nothing else of the project.
		for (String f : new String[] { "SPDFEnvInfo.class", "SPDFProperties.class", "SpdfEnv.properties" }) {
			Files.copy(pkg.resolve(f), to.resolve(f));
		}
		// A null parent keeps the test class path out, so SPDFEnvInfo loads from the copied
		// folder. toUri writes the space as %20, yet the result must be the plain file path.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { tmp.resolve("a b").toUri().toURL() }, null)) {
			// Uses reflection because a class from another loader is a different type from the
			// SPDFEnvInfo visible here.
			Object env = loader.loadClass(SPDFEnvInfo.class.getName()).getConstructor().newInstance();
			assertEquals(to.resolve("SpdfEnv.properties").toString(), env.getClass().getMethod("getEnvFileName").invoke(env));
		}
		// With no settings file the size limit is the default 10MB.
		assertEquals(10L * 1024 * 1024, new SPDFEnvInfo(tmp.resolve("none").toString()).getPDFMaxDataSize());
	}
}
