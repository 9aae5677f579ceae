/*
 * Exercises LgpkiStore over three store types in a per-test temp directory: HDD folders, PKCS#12
 * files and IC-card folders. It covers creating and deleting stores, PIN login and change, and
 * installing certificates. Every store use goes through with(): it sets the store info, optionally
 * logs in, runs the job, and destroys the store in a finally block, so a failing job still ends
 * its store. Failures are checked by their LgpkiException codes through assertCode. openssl
 * independently confirms that a changed PKCS#12 password took effect.
 */
package jp.co.obtezo.lgpki;

import static jp.co.obtezo.lgpki.GeneralCertTest.assertCode;
import static jp.co.obtezo.lgpki.GeneralCertTest.openssl;
import static jp.co.obtezo.lgpki.GeneralCertTest.x509;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LgpkiStoreTest {

	static Pkilib lib;

	@TempDir
	Path dir;

	@BeforeAll
	static void init() throws Exception {
		lib = new Pkilib();
		lib.init();
	}

	/**
	 * A job that may throw checked exceptions, so lambdas and method references can call store
	 * methods directly.
	 */
	interface Job {
		void run(LgpkiStore s) throws Exception;
	}

	/** setStoreInfo, optionally login, the job, then always destroy (it releases Pkilib.mutex). */
	static void with(LgpkiStoreInfo info, boolean login, Job job) throws Exception {
		LgpkiStore s = new LgpkiStore();
		try {
			s.setStoreInfo(info);
			if (login) {
				s.login();
			}
			job.run(s);
		} finally {
			s.destroy();
		}
	}

	/**
	 * The store folder is dir/taro, which lives under the per-test temp directory, so each test
	 * starts without a store.
	 */
	LgpkiStoreInfo hdd(String pin) throws Exception {
		return new LgpkiStoreInfo(LgpkiStoreInfo.STORETYPE_HDD, dir.toString(), "taro", pin);
	}

	static LgpkiStoreInfo p12(Path file, String pin) throws Exception {
		// PKCS#12 stores get an empty name, and the file path alone locates them.
		return new LgpkiStoreInfo(LgpkiStoreInfo.STORETYPE_P12, file.toString(), "", pin);
	}

	static String userDn() throws Exception {
		// Drops the 8-character "subject=" prefix, leaving the DN in the form GeneralCert returns.
		return openssl("user.pem", "-subject", "-nameopt", "sep_comma_plus_space").substring(8);
	}

	static String b64(String name) throws Exception {
		return Base64.getEncoder().encodeToString(x509(name).getEncoded());
	}

	/** J2, J3: create and delete an HDD store. */
	@Test
	void createsAndDeletesHddStore() throws Exception {
		with(hdd("1234"), false, LgpkiStore::createStore);
		// The PIN is kept in a file named pin inside the store folder as a pbkdf2-sha256 string,
		// not as the PIN itself.
		assertTrue(Files.readString(dir.resolve("taro/pin")).startsWith("pbkdf2-sha256:"));
		// Creating a store where one already exists fails with 32500001.
		assertCode(32500001, () -> with(hdd("1234"), false, LgpkiStore::createStore));
		with(hdd("1234"), false, LgpkiStore::deleteStore);
		assertFalse(Files.exists(dir.resolve("taro")));
		// Logging in after deletion fails with 33200003, a different code from the one for a wrong
		// PIN.
		assertCode(33200003, () -> with(hdd("1234"), true, s -> {}));
	}

	/** J4, J8: open an HDD and a PKCS#12 store; a wrong PIN is refused. */
	@Test
	void logsInAndRefusesWrongPin() throws Exception {
		with(hdd("1234"), false, LgpkiStore::createStore);
		// A freshly created store logs in but holds no own certificate yet.
		with(hdd("1234"), true, s -> assertNull(s.getMyCert()));
		// A wrong PIN gives 32500013 for both HDD and PKCS#12 stores.
		assertCode(32500013, () -> with(hdd("9999"), true, s -> {}));
		Path p12 = Path.of("pki/lgpki/user.p12");
		with(p12(p12, "p12pass"), true, s -> assertEquals(userDn(), s.getMyCert().getDn()));
		assertCode(32500013, () -> with(p12(p12, "wrong"), true, s -> {}));
	}

	/** J5: the old PIN then fails and the new one logs in, for an HDD store and a PKCS#12 file. */
	@Test
	void changesPin() throws Exception {
		with(hdd("1234"), false, LgpkiStore::createStore);
		with(hdd("1234"), true, s -> s.changePin("5678"));
		assertCode(32500013, () -> with(hdd("1234"), true, s -> {}));
		with(hdd("5678"), true, s -> {});

		// The sample is copied first, because changePin rewrites the PKCS#12 file and the shared
		// sample must keep p12pass for other tests.
		Path p12 = Files.copy(Path.of("pki/lgpki/user.p12"), dir.resolve("user.p12"));
		with(p12(p12, "p12pass"), true, s -> s.changePin("newpass"));
		// openssl must open the rewritten file with the new password, which proves the change
		// reached the file; its output is drained before waitFor.
		Process p = new ProcessBuilder("openssl", "pkcs12", "-in", p12.toString(), "-passin", "pass:newpass", "-noout")
				.redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		assertEquals(0, p.waitFor());
		assertCode(32500013, () -> with(p12(p12, "p12pass"), true, s -> {}));
	}

	/** J6, J7, J9: install the user's PKCS#12, then an unrelated CA certificate; the store keeps them. */
	@Test
	void installsCertificates() throws Exception {
		with(hdd("1234"), false, LgpkiStore::createStore);
		with(hdd("1234"), true, s -> {
			s.installP12("pki/lgpki/user.p12", "p12pass");
			assertEquals(userDn(), s.getMyCert().getDn());
			// Installing the PKCS#12 also stores its issuing CA as a self-signed certificate, so
			// exactly one is present.
			GeneralCert[] anchors = s.getAllSelfSignCert();
			assertEquals(1, anchors.length);
			assertEquals(b64("ca.pem"), anchors[0].getCertData(GeneralCert.L_LGPKI_MC_ENCODE_BASE64));
			s.installCert("pki/lgpki/other-ca.pem");
		});
		// A second session sees both installs, so they were saved to the store folder rather than
		// only to the session.
		with(hdd("1234"), true, s -> {
			assertEquals(b64("user.pem"), s.getMyCert().getCertData(GeneralCert.L_LGPKI_MC_ENCODE_BASE64));
			assertEquals(2, s.getAllSelfSignCert().length);
		});
	}

	/** J4 for the IC card stand-in: a folder with the HDD layout; change PIN is refused. */
	@Test
	void readsIcCardFolder() throws Exception {
		with(hdd("1234"), false, LgpkiStore::createStore);
		with(hdd("1234"), true, s -> s.installP12("pki/lgpki/user.p12", "p12pass"));
		Path card = Files.createDirectory(dir.resolve("card"));
		// Copies every file of the HDD store into card, giving an ICC folder with the same layout;
		// try-with-resources closes the directory listing.
		try (var files = Files.list(dir.resolve("taro"))) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Files.copy(f, card.resolve(f.getFileName()), StandardCopyOption.COPY_ATTRIBUTES);
			}
		}
		LgpkiStoreInfo icc = new LgpkiStoreInfo(LgpkiStoreInfo.STORETYPE_ICC, card.toString(), "", "1234");
		with(icc, true, s -> {
			assertEquals(b64("user.pem"), s.getMyCert().getCertData(GeneralCert.L_LGPKI_MC_ENCODE_BASE64));
			// For an ICC store, changePin is refused with 32500005 even after a good login.
			assertCode(32500005, () -> s.changePin("5678"));
		});
		LgpkiStoreInfo none = new LgpkiStoreInfo(LgpkiStoreInfo.STORETYPE_ICC, dir.resolve("none").toString(), "", "1234");
		// A card folder that does not exist fails at login with 32500006.
		assertCode(32500006, () -> with(none, true, s -> {}));
	}
}
