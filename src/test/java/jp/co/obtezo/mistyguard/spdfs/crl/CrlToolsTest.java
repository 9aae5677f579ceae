package jp.co.obtezo.mistyguard.spdfs.crl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import jp.co.obtezo.mistyguard.spdfs.JniSPDFSLog;
import jp.co.obtezo.mistyguard.spdfs.SPDFException;
import localpki.LocalPkiServer;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CrlToolsTest {

	static final Path CA_CRL = Path.of("pki/certstore/root-ca.crl");
	static final String CP = System.getProperty("java.class.path");

	@TempDir
	Path tmp;

	final LocalPkiServer server = new LocalPkiServer();

	@AfterEach
	void stopServer() {
		server.stop();
	}

	/** A child JVM running main of the given tool class. */
	static ProcessBuilder tool(String classPath, String mainClass) {
		return new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Dfile.encoding=UTF-8", "-Djava.library.path=target/native", "-cp", classPath,
				"jp.co.obtezo.mistyguard.spdfs.crl." + mainClass);
	}

	/** J2: each URI is saved byte for byte; a 404 entry goes to the CRL error log with its code; the exit status is 0. */
	@Test
	void batchDownloadSavesEachCrlAndLogsA404() throws Exception {
		int port = server.start(0, "pki/tsa.p12", "password", "pki/certstore");
		Path store = Files.createDirectory(tmp.resolve("store"));
		// SPDFEnvInfo takes the SpdfEnv.properties beside the first class-path entry naming spdfs.jar,
		// here one with no folder, run from tmp
		Files.write(tmp.resolve("SpdfEnv.properties"), List.of(
				"LogFileName=" + tmp.resolve("spdfs.log"),
				"CRLErrorFileName=" + tmp.resolve("error.log"),
				"CRLCount=2",
				"CRL1.URI=http://127.0.0.1:" + port + "/root-ca.crl",
				"CRL1.StoreDirectory=" + store,
				"CRL2.URI=http://127.0.0.1:" + port + "/missing.crl",
				"CRL2.StoreDirectory=" + store,
				"CRLConnectTimeOut=5000"));
		Process p = tool("spdfs.jar" + File.pathSeparator + CP, "SPDFCRLDownloader").directory(tmp.toFile())
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
		assertArrayEquals(Files.readAllBytes(CA_CRL), Files.readAllBytes(store.resolve("root-ca.crl")));
		assertFalse(Files.exists(store.resolve("missing.crl")));
		assertTrue(Files.readString(tmp.resolve("error.log")).contains("Code=404"));
	}

	/** The CA's CRL, parsed by the JDK. */
	static X509CRL caCrl() throws Exception {
		try (InputStream in = Files.newInputStream(CA_CRL)) {
			return (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
		}
	}

	/** The INI file and URL record file of one refresh run: PATH = tmp/crl, the lock file in tmp. */
	ProcessBuilder refreshLoop(int timeOut, String... records) throws Exception {
		Path crlDir = Files.createDirectories(tmp.resolve("crl"));
		Files.write(crlDir.resolve("crlurl.txt"), List.of(records), StandardCharsets.UTF_8);
		Files.write(tmp.resolve("spdfs.ini"), List.of("[CRL]", "USE=1", "FILE=crlurl.txt", "PATH=" + crlDir, "PROXY=",
				"SPAN=10", "TimeOut=" + timeOut, "IntervalTime=1", "RetryCount=3", "ConnectTimeOut=5000",
				"ReceiveTimeOut=5000", "EventLog=1", "[CertStore]", "CertStorePath=" + Path.of("pki/trust").toAbsolutePath()));
		ProcessBuilder pb = tool(CP, "CrlControl").redirectOutput(ProcessBuilder.Redirect.DISCARD)
				.redirectError(tmp.resolve("stderr.txt").toFile());
		pb.environment().put("SPDFS_INI", tmp.resolve("spdfs.ini").toString());
		pb.environment().put("TMPDIR", tmp.toString());
		return pb;
	}

	/** Waits up to 30 s until the file contains the text; the loop process is ended in any case. */
	static void await(Process p, Path file, String text) throws Exception {
		try {
			for (int i = 0; i < 300; i++) {
				String s = Files.exists(file) ? Files.readString(file, StandardCharsets.UTF_8) : "";
				if (s.contains(text)) {
					return;
				}
				Thread.sleep(100);
			}
			fail(file + " never contained " + text);
		} finally {
			p.destroy();
			p.waitFor(10, TimeUnit.SECONDS);
		}
	}

	/**
	 * J1: one pass of CrlControl installs the CA's CRL and rewrites lines 6-8 of its record, falling back to the
	 * secondary URL when the primary answers 404; a record whose file is no CRL is marked ×.
	 */
	@Test
	void refreshPassInstallsCheckedCrlAndRewritesRecords() throws Exception {
		Path served = Files.createDirectory(tmp.resolve("served"));
		Files.copy(CA_CRL, served.resolve("root-ca.crl"));
		Files.writeString(served.resolve("garbage.crl"), "not a CRL");
		String url = "http://127.0.0.1:" + server.start(0, "pki/tsa.p12", "password", served.toString()) + "/";
		Process p = refreshLoop(5000,
				url + "missing.crl", url + "root-ca.crl", "root-ca.crl", "1:00", "30", "", "", "",
				url + "garbage.crl", url + "garbage.crl", "bad.crl", "1:00", "30", "", "", "").start();
		Path urlFile = tmp.resolve("crl/crlurl.txt");
		await(p, urlFile, "×");
		List<String> lines = Files.readAllLines(urlFile);

		X509CRL crl = caCrl();
		SimpleDateFormat local = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		assertTrue(Math.abs(local.parse(lines.get(5)).getTime() - System.currentTimeMillis()) < 60_000);
		assertEquals("○", lines.get(6));
		assertEquals(local.format(crl.getNextUpdate()), lines.get(7));
		assertArrayEquals(Files.readAllBytes(CA_CRL), Files.readAllBytes(tmp.resolve("crl/root-ca.crl")));
		assertEquals(List.of("", "×", ""), lines.subList(13, 16));
		assertFalse(Files.exists(tmp.resolve("crl/bad.crl")));
	}

	/** While another process holds the lock, the pass fails after TimeOut and the failure reaches the event log. */
	@Test
	void passFailsWhileAnotherProcessHoldsTheLock() throws Exception {
		Process holder = new ProcessBuilder("flock", tmp.resolve("SPDFS_CRL_MUTEX.lock").toString(), "sleep", "30").start();
		try {
			Thread.sleep(300);
			String record = "http://127.0.0.1:9/root-ca.crl";
			Process p = refreshLoop(200, record, record, "root-ca.crl", "1:00", "30", "", "", "").start();
			await(p, tmp.resolve("stderr.txt"), "SPDFS[");
			assertEquals(List.of(record, record, "root-ca.crl", "1:00", "30", "", "", ""),
					Files.readAllLines(tmp.resolve("crl/crlurl.txt")));
		} finally {
			holder.descendants().forEach(ProcessHandle::destroy);
			holder.destroy();
		}
	}

	/** HttpDownload: a primary that closes without answering counts as failed, and the secondary's 200 is read even with headers over 1024 bytes. */
	@Test
	void downloadFallsBackWhenPrimaryClosesAndReadsLongHeaders() throws Exception {
		byte[] crl = Files.readAllBytes(CA_CRL);
		Path saved = tmp.resolve("saved.crl");
		try (ServerSocket raw = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
			Thread t = new Thread(() -> {
				for (int i = 0; i < 2; i++) {
					try (Socket s = raw.accept()) {
						BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
						for (String l = r.readLine(); l != null && !l.isEmpty(); l = r.readLine()) {
						}
						if (i == 1) { // the first connection is closed without a response
							OutputStream o = s.getOutputStream();
							o.write(("HTTP/1.1 200 OK\r\nX-Pad: " + "x".repeat(1100) + "\r\nContent-Length: " + crl.length
									+ "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
							o.write(crl);
						}
					} catch (IOException e) {
					}
				}
			});
			t.start();
			String url = "http://127.0.0.1:" + raw.getLocalPort() + "/root-ca.crl";
			assertEquals(0, new HttpDownload(new JniSPDFSLog()).download("", url, url, saved.toString(), 5000, 5000));
			t.join(5000);
		}
		assertArrayEquals(crl, Files.readAllBytes(saved));
	}

	/** A record file that cannot be written (a full disk) is reported, not taken as written. */
	@Test
	void writeUrlFileReportsAFullDisk() {
		Vector<UrlInfo> table = new Vector<>(List.of(new UrlInfo()));
		assertThrows(SPDFException.class, () -> new UrlFileIO(new JniSPDFSLog()).writeUrlFile("/dev/full", table));
	}

	/** The CRL check: 0 and both dates for the CA's CRL; -2 for another CA of the same name; -4 without nextUpdate; -1 for garbage. */
	@Test
	void crlCheckCodes() throws Exception {
		X509CRL crl = caCrl();
		SimpleDateFormat local = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SmtkCRLCert check = new SmtkCRLCert(new JniSPDFSLog());
		assertEquals(0, check.certFile(CA_CRL.toString(), "pki/trust"));
		assertEquals(List.of(local.format(crl.getThisUpdate()), local.format(crl.getNextUpdate())),
				List.of(check.sThisUpdateDate, check.sNextUpdateDate));

		X500Name issuer = X500Name.getInstance(crl.getIssuerX500Principal().getEncoded());
		KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		X509v2CRLBuilder sameName = new X509v2CRLBuilder(issuer, new Date());
		sameName.setNextUpdate(new Date(System.currentTimeMillis() + 86_400_000L));
		Path otherCrl = tmp.resolve("other.crl");
		Files.write(otherCrl, sameName.build(new JcaContentSignerBuilder("SHA256withRSA").build(other.getPrivate())).getEncoded());
		assertEquals(-2, check.certFile(otherCrl.toString(), "pki/trust"));

		PrivateKey caKey;
		try (PEMParser pem = new PEMParser(Files.newBufferedReader(Path.of("pki/root-ca.key")))) {
			caKey = new JcaPEMKeyConverter().getPrivateKey((PrivateKeyInfo) pem.readObject());
		}
		X509v2CRLBuilder noNext = new X509v2CRLBuilder(issuer, new Date());
		Path noNextCrl = tmp.resolve("nonext.crl");
		Files.write(noNextCrl, noNext.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey)).getEncoded());
		assertEquals(-4, check.certFile(noNextCrl.toString(), "pki/trust"));

		Files.writeString(tmp.resolve("garbage.crl"), "not a CRL");
		assertEquals(-1, check.certFile(tmp.resolve("garbage.crl").toString(), "pki/trust"));
	}
}
