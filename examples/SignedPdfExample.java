// Signs, encrypts, ES-signs, time-stamps, verifies and extends a PDF through SignedPDFServer, writing each result.
// Run from the repo root with the local TSA stand-in started (see README):
//   java -cp "target/spdfs.jar:target/lib/*" examples/SignedPdfExample.java conf/sample.pdf target/example
import java.nio.file.Files;
import java.nio.file.Path;

import jp.co.obtezo.mistyguard.spdfs.ExtensionSignStatus;
import jp.co.obtezo.mistyguard.spdfs.PDFData;
import jp.co.obtezo.mistyguard.spdfs.SignInfo;
import jp.co.obtezo.mistyguard.spdfs.SignedPDFServer;
import jp.co.obtezo.mistyguard.spdfs.VeriStatus;

public class SignedPdfExample {
	public static void main(String[] args) throws Exception {
		byte[] pdf = Files.readAllBytes(Path.of(args[0]));
		Path out = Files.createDirectories(Path.of(args[1]));
		// One server instance handles every step below, so all results come from the same
		// settings.
		SignedPDFServer s = new SignedPDFServer(0, "password");

		byte[] signed = s.sign("Sig1", pdf, new SignInfo(0, SignInfo.SIGN_CREATE_FIELD));
		write(out, "signed.pdf", signed, "sign");

		// Results come back one per PDFData passed in, so enc[0] belongs to the only input; its
		// status code is printed in hex.
		PDFData[] enc = s.signEncrypto128("Sig1", new PDFData[] { new PDFData(pdf, new SignInfo(0, SignInfo.SIGN_CREATE_FIELD)) },
				"user", "owner", 1, 1, 6, 1, SignedPDFServer.SPDFS_ENCRYPTO_128_REVISON4_META);
		System.out.printf("signEncrypto128: code=0x%x%n", enc[0].getStatus().getCode());
		write(out, "encrypted.pdf", enc[0].getPdf(), "signEncrypto128");

		// The ES signature goes onto the already signed output, not the original, as a new field
		// Sig2, so es.pdf holds both signatures.
		byte[] es = s.signES("Sig2", signed, new SignInfo(0, SignInfo.SIGN_CREATE_FIELD));
		write(out, "es.pdf", es, "signES");

		// The time stamp is added for field Sig2 of the ES-signed output, not of the first
		// signature.
		byte[] est = s.setTimeStamp("Sig2", es);
		write(out, "est.pdf", est, "setTimeStamp");

		// The first argument is null here, and one line is printed for each status returned for
		// the time-stamped document.
		for (VeriStatus v : s.verify(null, est)) {
			System.out.printf("verify %s: success=%b form=%d code=0x%x signer=%s%n", v.signField, v.isSuccess(),
					v.getVerifyDataFrom(), v.getCode(), v.certifier);
		}

		ExtensionSignStatus x = s.generateExtensionSign(est);
		System.out.printf("generateExtensionSign: status=%d code=0x%x%n", x.getExtensionSignStatus(), x.getCode());
		// A null bPAdESLTVData means no extended document came back, and then nothing is written
		// or verified.
		if (x.bPAdESLTVData != null) {
			write(out, "ltv.pdf", x.bPAdESLTVData, "extended");
			for (VeriStatus v : s.verify(null, x.bPAdESLTVData)) {
				// An entry with an empty field name is labelled time-stamp, and %tF prints the
				// extension end date as year-month-day.
				System.out.printf("verify extended %s: success=%b form=%d valid until %tF%n", v.signField.isEmpty()
						? "time-stamp" : v.signField, v.isSuccess(), v.getVerifyDataFrom(), v.nextExtensionEndCalendar);
			}
		}
	}

	/**
	 * The file under dir is created or overwritten, then its size and path are printed.
	 */
	private static void write(Path dir, String name, byte[] pdf, String step) throws Exception {
		Files.write(dir.resolve(name), pdf);
		System.out.printf("%s: %d bytes -> %s%n", step, pdf.length, dir.resolve(name));
	}
}
