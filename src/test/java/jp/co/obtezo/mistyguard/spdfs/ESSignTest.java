/*
 * Exercises the CAdES-style signing path of SignedPDFServer and checks the output with
 * SignedPdfCheck, which reads each signature's ByteRange and CMS with BouncyCastle. The tests
 * cover single and batch signES calls. They also cover settings overrides that change the signer
 * identifier and the certificate-hash attribute, signing with 128-bit encryption, and a slot-1
 * seal image whose pixels depend on the modification date. A test that swaps the static
 * SPDFSObject.envInfo stores the previous settings in saved, so the after-each hook can put them
 * back.
 */
package jp.co.obtezo.mistyguard.spdfs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.zip.InflaterInputStream;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.ess.SigningCertificate;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cms.SignerInformation;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.obtezo.mistyguard.pdf.PDFStructure;

class ESSignTest {
	@TempDir
	Path tmp;

	/**
	 * Holds the settings that were active before a test called useSettings. JUnit makes a new
	 * instance for each test method, so this is null for any test that keeps the defaults, and the
	 * hook then does nothing.
	 */
	private SPDFEnvInfo saved;

	@AfterEach
	void restoreSettings() {
		if (saved != null) {
			SPDFSObject.envInfo = saved;
		}
	}

	@Test
	void signESCarriesCAdESAttributesAndVerifies() throws Exception {
		// Signs with slot 0 into a new field Sig2 on the sample PDF; the single-document overload
		// returns the signed bytes directly.
		byte[] out = new SignedPDFServer(0, "password").signES("Sig2", SignedPdfCheck.samplePdf(),
				new SignInfo(0, SignInfo.SIGN_CREATE_FIELD));
		int[] br = SignedPdfCheck.lastByteRange(out);
		SignerInformation signer = SignedPdfCheck.verify(out, br);
		assertNotNull(signer);
		assertEquals("2.16.840.1.101.3.4.2.1", signer.getDigestAlgOID());
		assertNotNull(signer.getSID().getIssuer());
		AttributeTable attrs = signer.getSignedAttributes();
		assertEquals(PKCSObjectIdentifiers.data, attrs.get(CMSAttributes.contentType).getAttrValues().getObjectAt(0));
		assertNotNull(attrs.get(CMSAttributes.signingTime));
		// The messageDigest attribute must equal SHA-256 over the two ByteRange segments, that is,
		// the whole file without the Contents hole.
		byte[] digest = ASN1OctetString.getInstance(attrs.get(CMSAttributes.messageDigest).getAttrValues().getObjectAt(0)).getOctets();
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(SignedPdfCheck.signedBytes(out, br)), digest);
		// SigningCertificateV2 binds the signer certificate: under the default settings its first
		// entry holds the SHA-256 hash of the slot certificate's DER.
		SigningCertificateV2 v2 = SigningCertificateV2.getInstance(
				attrs.get(PKCSObjectIdentifiers.id_aa_signingCertificateV2).getAttrValues().getObjectAt(0));
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(SignedPdfCheck.certificate("pki/slot.p12").getEncoded()), v2.getCerts()[0].getCertHash());

		// signedBytes requires the first segment to start at 0, so offset 10 lies in the signed
		// bytes. Flipping one bit there changes the digest, and verify catches the mismatch and
		// returns null.
		out[10] ^= 1;
		assertNull(SignedPdfCheck.verify(out, br));
	}

	@Test
	void version3UsesSubjectKeyIdentifierAndSigningCertificateV1() throws Exception {
		// Overrides three keys in a copied properties file. The expected result is a version-3
		// SignerInfo identified by subject key identifier, a different digest OID, and a SHA-1
		// hash in the version-1 SigningCertificate attribute.
		saved = SignedPdfCheck.useSettings(tmp, "ESSignInfoVersion=3", "ESSignAlgorithm=3", "ESCertHashAlgorithm=1");
		PDFData[] res = new SignedPDFServer(0, "password").signES("Sig2",
				new PDFData[] { new PDFData(SignedPdfCheck.samplePdf(), new SignInfo(0, SignInfo.SIGN_CREATE_FIELD)) });
		assertTrue(res[0].getStatus().isSuccess());
		byte[] out = res[0].getPdf();
		SignerInformation signer = SignedPdfCheck.verify(out, SignedPdfCheck.lastByteRange(out));
		assertNotNull(signer);
		assertEquals(3, signer.getVersion());
		assertEquals("2.16.840.1.101.3.4.2.2", signer.getDigestAlgOID());
		// The extension value is an OCTET STRING wrapping the DER of another OCTET STRING, so it
		// takes two unwraps to reach the raw key identifier bytes.
		byte[] ski = ASN1OctetString.getInstance(ASN1OctetString.getInstance(
				SignedPdfCheck.certificate("pki/slot.p12").getExtensionValue(Extension.subjectKeyIdentifier.getId())).getOctets()).getOctets();
		assertArrayEquals(ski, signer.getSID().getSubjectKeyIdentifier());
		SigningCertificate v1 = SigningCertificate.getInstance(signer.getSignedAttributes()
				.get(PKCSObjectIdentifiers.id_aa_signingCertificate).getAttrValues().getObjectAt(0));
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(SignedPdfCheck.certificate("pki/slot.p12").getEncoded()), v1.getCerts()[0].getCertHash());
	}

	@Test
	void signESEncrypto128OpensWithUserPasswordAndVerifies() throws Exception {
		// Uses the same batch call with encryption added; the last argument selects revision 3 of
		// the 128-bit scheme.
		PDFData[] res = new SignedPDFServer(0, "password").signESEncrypto128("Sig2",
				new PDFData[] { new PDFData(SignedPdfCheck.samplePdf(), new SignInfo(0, SignInfo.SIGN_CREATE_FIELD)) },
				"user", "owner", 1, 1, 6, 1, SignedPDFServer.SPDFS_ENCRYPTO_128_REVISON3);
		assertTrue(res[0].getStatus().isSuccess());
		byte[] out = res[0].getPdf();
		Hashtable<String, byte[]> opt = new Hashtable<>();
		opt.put("PASSWORD", "user".getBytes(StandardCharsets.ISO_8859_1));
		// Only construction is checked: opening the file with the user password must complete
		// without an exception.
		new PDFStructure(out, opt);
		assertNotNull(SignedPdfCheck.verify(out, SignedPdfCheck.lastByteRange(out)));
	}

	/** The first image XObject's pixels, inflated. */
	private static byte[] sealPixels(byte[] pdf) throws Exception {
		String text = new String(pdf, StandardCharsets.ISO_8859_1);
		// Accepts the Subtype key with or without a space before the name. The first match in the
		// file wins, so the pixels come from the first image in file order.
		int img = text.indexOf("/Subtype /Image") >= 0 ? text.indexOf("/Subtype /Image") : text.indexOf("/Subtype/Image");
		int start = text.indexOf("stream", img) + "stream".length();
		// Skips the end-of-line after the stream keyword (CR, LF or CRLF) so the inflater starts
		// at the first data byte.
		while (pdf[start] == '\r' || pdf[start] == '\n') {
			start++;
		}
		int end = text.indexOf("endstream", start);
		// Reads the stream data as zlib deflate; the slice runs up to endstream and may include
		// the end-of-line before it.
		return new InflaterInputStream(new ByteArrayInputStream(pdf, start, end - start)).readAllBytes();
	}

	@Test
	void slot1SealShowsTheSigningDate() throws Exception {
		// Both signatures use slot 1 and differ only in the modification date, so any difference
		// in the inflated seal pixels comes from the date text.
		SignedPDFServer s = new SignedPDFServer(1, "password");
		SignInfo a = new SignInfo(1, SignInfo.SIGN_CREATE_FIELD);
		a.setModDate("D:20240102030405+09'00'");
		SignInfo b = new SignInfo(1, SignInfo.SIGN_CREATE_FIELD);
		b.setModDate("D:20250607030405+09'00'");
		byte[] pa = sealPixels(s.signES("Sig3", SignedPdfCheck.samplePdf(), a));
		byte[] pb = sealPixels(s.signES("Sig3", SignedPdfCheck.samplePdf(), b));
		// An equal length with different bytes means the image size stays fixed while the drawn
		// content changes.
		assertEquals(pa.length, pb.length);
		assertFalse(java.util.Arrays.equals(pa, pb));
		int coloured = 0;
		// Reads pixels as 3-byte RGB triples. A pixel counts as red when R > 0x80 and G < 0x80, so
		// (0xC0, 0x20, 0x20) counts and (0xC0, 0xC0, 0xC0) does not. The i + 2 bound ignores a
		// trailing partial triple.
		for (int i = 0; i + 2 < pa.length; i += 3) {
			if ((pa[i] & 0xff) > 0x80 && (pa[i + 1] & 0xff) < 0x80) {
				coloured++;
			}
		}
		assertTrue(coloured > 500, "red seal pixels: " + coloured);
	}
}
