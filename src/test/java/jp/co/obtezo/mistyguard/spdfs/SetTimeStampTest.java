/*
 * Tests setTimeStamp against a local TSA started once per class on a free port. Each case signs
 * the sample PDF twice, then time-stamps it by field name or with null, and checks the token with
 * BouncyCastle. The failure cases use a port with no server and a tampered file. useTsaPort
 * rewrites the settings as the tests run, and the settings captured in startTsa are restored after
 * all tests.
 */
package jp.co.obtezo.mistyguard.spdfs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileInputStream;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.NullSource;
import org.junit.jupiter.params.provider.ValueSource;

import localpki.LocalPkiServer;

class SetTimeStampTest {
	private static final LocalPkiServer tsa = new LocalPkiServer();
	private static int port;
	/**
	 * useTsaPort discards the previous settings that useSettings returns, so this value captured
	 * at start is the only one restored.
	 */
	private static SPDFEnvInfo saved;
	@TempDir
	static Path dir;

	@BeforeAll
	static void startTsa() throws Exception {
		saved = SPDFSObject.envInfo;
		port = tsa.start(0, "pki/tsa.p12", "password", "pki/certstore");
		useTsaPort(port);
	}

	@AfterAll
	static void stopTsa() {
		tsa.stop();
		SPDFSObject.envInfo = saved;
	}

	/** Points the settings at a copy of SpdfEnv.properties whose TSAUrl names the port. */
	private static void useTsaPort(int p) throws Exception {
		SignedPdfCheck.useSettings(dir, "TSAUrl=http://127.0.0.1:" + p + "/tsa");
	}

	/**
	 * Produces Sig1 by sign, then Sig2 by signES over that output, giving the two-signature file
	 * the tests time-stamp.
	 */
	private static byte[] signedTwice() throws Exception {
		SignedPDFServer s = new SignedPDFServer(0, "password");
		byte[] pdf = s.sign("Sig1", SignedPdfCheck.samplePdf(), new SignInfo(0, SignInfo.SIGN_CREATE_FIELD));
		return s.signES("Sig2", pdf, new SignInfo(0, SignInfo.SIGN_CREATE_FIELD));
	}

	@ParameterizedTest
	@NullSource
	@ValueSource(strings = "Sig2")
	void timeStampGoesIntoTheSignatureGap(String field) throws Exception {
		byte[] es = signedTwice();
		// Whether the field is null or Sig2, the token is expected on the last signature in the
		// file, the one checked below.
		byte[] est = new SignedPDFServer(0, "password").setTimeStamp(field, es);
		int[] br = SignedPdfCheck.lastByteRange(est);
		// The token is written into the reserved Contents hole, so both the file length and the
		// ByteRange stay unchanged.
		assertEquals(es.length, est.length);
		assertArrayEquals(SignedPdfCheck.lastByteRange(es), br);

		SignerInformation si = SignedPdfCheck.verify(est, br);
		assertNotNull(si);
		// The token sits in the unsigned attributes, so adding it leaves the signed bytes and the
		// signature value valid.
		TimeStampToken tok = new TimeStampToken(new CMSSignedData(si.getUnsignedAttributes()
				.get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken).getAttrValues().getObjectAt(0)
				.toASN1Primitive().getEncoded()));
		X509Certificate tsaCert;
		try (FileInputStream in = new FileInputStream("pki/tsacerts/tsa.cer")) {
			tsaCert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
		tok.validate(new JcaSimpleSignerInfoVerifierBuilder().build(tsaCert));
		MessageDigest md = MessageDigest.getInstance(tok.getTimeStampInfo().getMessageImprintAlgOID().getId());
		// A signature time stamp covers the signature value: its imprint is the hash of
		// si.getSignature().
		assertArrayEquals(md.digest(si.getSignature()), tok.getTimeStampInfo().getMessageImprintDigest());
	}

	@Test
	void failuresGiveTheirCodes() throws Exception {
		SignedPDFServer s = new SignedPDFServer(0, "password");
		byte[] es = signedTwice();
		// Starting and then stopping a server yields a port expected to have no listener, so the
		// TSA request fails.
		LocalPkiServer stopped = new LocalPkiServer();
		int deadPort = stopped.start(0, "pki/tsa.p12", "password", "pki/certstore");
		stopped.stop();
		useTsaPort(deadPort);
		try {
			SPDFException e = assertThrows(SPDFException.class, () -> s.setTimeStamp(null, es));
			assertEquals(0x94300001L, e.getStatus()[0].getCode());
		} finally {
			useTsaPort(port);
		}

		// Flips a bit in the first signed segment after the failing call. setTimeStamp then fails
		// with the same code VerifyTest reports for a tampered signature.
		es[11] ^= 1;   // a byte of the binary comment on the second line
		SPDFException e = assertThrows(SPDFException.class, () -> s.setTimeStamp(null, es));
		assertEquals(0x92310002L, e.getStatus()[0].getCode());
	}
}
