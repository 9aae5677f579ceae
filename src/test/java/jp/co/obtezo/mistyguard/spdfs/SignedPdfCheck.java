package jp.co.obtezo.mistyguard.spdfs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.util.encoders.Hex;

/** Test-side reading of signed PDFs with plain byte scanning and BouncyCastle, independent of the project's parser. */
public final class SignedPdfCheck {
	private static final Pattern BYTE_RANGE =
			Pattern.compile("/ByteRange\\s*\\[\\s*(\\d+)\\s+(\\d+)\\s+(\\d+)\\s+(\\d+)\\s*\\]");

	private SignedPdfCheck() {
	}

	public static byte[] samplePdf() throws Exception {
		return Files.readAllBytes(Path.of("conf/sample.pdf"));
	}

	/** The certificate of a PKCS#12 file (password {@code password}) or of a DER .cer file. */
	public static X509Certificate certificate(String file) throws Exception {
		try (java.io.InputStream in = Files.newInputStream(Path.of(file))) {
			if (file.endsWith(".cer")) {
				return (X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509").generateCertificate(in);
			}
			java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
			ks.load(in, "password".toCharArray());
			return (X509Certificate) ks.getCertificate(ks.aliases().nextElement());
		}
	}

	/** Every /ByteRange in file order. */
	public static List<int[]> byteRanges(byte[] pdf) {
		Matcher m = BYTE_RANGE.matcher(new String(pdf, StandardCharsets.ISO_8859_1));
		List<int[]> list = new ArrayList<>();
		while (m.find()) {
			int[] br = new int[4];
			for (int i = 0; i < 4; i++) {
				br[i] = Integer.parseInt(m.group(i + 1));
			}
			list.add(br);
		}
		return list;
	}

	/** The bytes a ByteRange covers; checks it spans the file up to one hex string hole. */
	public static byte[] signedBytes(byte[] pdf, int[] br) {
		if (br[0] != 0 || pdf[br[1]] != '<' || pdf[br[2] - 1] != '>') {
			throw new AssertionError("ByteRange does not frame a hex string: " + Arrays.toString(br));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(pdf, br[0], br[1]);
		out.write(pdf, br[2], br[3]);
		return out.toByteArray();
	}

	/** The DER in the hole of a ByteRange (trailing zero padding dropped by the parser). */
	public static byte[] contents(byte[] pdf, int[] br) {
		return Hex.decode(new String(pdf, br[1] + 1, br[2] - br[1] - 2, StandardCharsets.ISO_8859_1));
	}

	/** Verifies the CMS of a ByteRange over its bytes with the certificate it carries; returns the signer, or null. */
	public static SignerInformation verify(byte[] pdf, int[] br) throws Exception {
		CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signedBytes(pdf, br)), contents(pdf, br));
		SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
		X509CertificateHolder holder = (X509CertificateHolder) cms.getCertificates().getMatches(signer.getSID()).iterator().next();
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(holder);
		try {
			return signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)) ? signer : null;
		} catch (CMSSignerDigestMismatchException e) {
			return null;
		}
	}

	/** A copy of the settings file with the given key=value lines replaced, loaded as the settings in use. */
	static SPDFEnvInfo useSettings(Path dir, String... keyValues) throws Exception {
		List<String> lines = new ArrayList<>(Files.readAllLines(Path.of(new SPDFEnvInfo().envFileName)));
		for (String kv : keyValues) {
			String key = kv.substring(0, kv.indexOf('=') + 1);
			lines.removeIf(l -> l.startsWith(key));
			lines.add(kv);
		}
		Path copy = dir.resolve("SpdfEnv.properties");
		Files.write(copy, lines);
		SPDFEnvInfo previous = SPDFSObject.envInfo;
		SPDFSObject.envInfo = new SPDFEnvInfo(copy.toString());
		return previous;
	}

	/** The last ByteRange of a PDF. */
	public static int[] lastByteRange(byte[] pdf) {
		List<int[]> list = byteRanges(pdf);
		return list.get(list.size() - 1);
	}
}
