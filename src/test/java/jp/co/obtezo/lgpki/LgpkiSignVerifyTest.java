package jp.co.obtezo.lgpki;

import static jp.co.obtezo.lgpki.GeneralCertTest.assertCode;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LgpkiSignVerifyTest {

	static Pkilib lib;

	static final byte[] DATA = "signed\r\ncontent \u0000\u00ff\n".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);

	@TempDir
	Path dir;

	@BeforeAll
	static void init() throws Exception {
		lib = new Pkilib();
		lib.init();
	}

	static void run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
	}

	/** Signs DATA with the sample PKCS#12 store through LgpkiTypicalSigner. */
	Path sign() throws Exception {
		Path in = Files.write(dir.resolve("in.bin"), DATA);
		Path signed = dir.resolve("in.p7");
		new LgpkiTypicalSigner().doSign(new LgpkiStoreInfo(LgpkiStoreInfo.STORETYPE_P12, "pki/lgpki/user.p12", "", "p12pass"),
				in.toString(), signed.toString());
		return signed;
	}

	/** J10: openssl accepts the signed file and gives back the input. */
	@Test
	void signsAFile() throws Exception {
		Path signed = sign();
		Path out = dir.resolve("openssl.out");
		run("openssl", "cms", "-verify", "-inform", "DER", "-noverify", "-binary", "-in", signed.toString(), "-out", out.toString());
		assertArrayEquals(DATA, Files.readAllBytes(out));
	}

	/** J11: our signed file and one made by openssl verify; the original is written back. */
	@Test
	void verifiesAndRecoversOriginal() throws Exception {
		Path theirs = dir.resolve("openssl.p7");
		Path ours = sign();
		run("openssl", "cms", "-sign", "-binary", "-nodetach", "-outform", "DER", "-signer", "pki/lgpki/user.pem",
				"-inkey", "pki/lgpki/user.key", "-in", dir.resolve("in.bin").toString(), "-out", theirs.toString());
		for (Path signed : new Path[] {ours, theirs}) {
			Path out = dir.resolve("out.bin");
			LgpkiTypicalVerifier v = new LgpkiTypicalVerifier();
			v.doVerify(signed.toString(), out.toString());
			assertArrayEquals(DATA, Files.readAllBytes(out));
			assertEquals(LgpkiStoreTest.userDn(), v.getSignerCert().getDn());
		}
	}

	/** J11 error paths: changed content, a broken signature, a file that is not CMS, a missing file. */
	@Test
	void refusesBadFiles() throws Exception {
		byte[] der = Files.readAllBytes(sign());
		int at = indexOf(der, DATA);
		der[at] ^= 1;
		Path changed = Files.write(dir.resolve("changed.p7"), der);
		assertCode(33100003, () -> new LgpkiTypicalVerifier().doVerify(changed.toString(), dir.resolve("o").toString()));
		der[at] ^= 1;
		der[der.length - 1] ^= 1; // the signature value is the last field of the DER
		Path badSig = Files.write(dir.resolve("badsig.p7"), der);
		assertCode(33100005, () -> new LgpkiTypicalVerifier().doVerify(badSig.toString(), dir.resolve("o").toString()));
		Path plain = Files.writeString(dir.resolve("plain.txt"), "not signed\n");
		assertCode(33100004, () -> new LgpkiTypicalVerifier().doVerify(plain.toString(), dir.resolve("o").toString()));
		assertCode(33000005, () -> new LgpkiTypicalVerifier().doVerify(dir.resolve("none.p7").toString(), dir.resolve("o").toString()));
	}

	static int indexOf(byte[] hay, byte[] needle) {
		for (int i = 0; i + needle.length <= hay.length; i++) {
			if (java.util.Arrays.equals(hay, i, i + needle.length, needle, 0, needle.length)) {
				return i;
			}
		}
		throw new AssertionError("content not found");
	}
}
