package jp.co.obtezo.mistyguard.spdfs.crl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import localpki.LocalPkiServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CrlToolsTest {

	static final Path CA_CRL = Path.of("pki/certstore/root-ca.crl");

	@TempDir
	Path tmp;

	final LocalPkiServer server = new LocalPkiServer();

	@AfterEach
	void stopServer() {
		server.stop();
	}

	/** A child JVM running main of the given tool class with the test's class path behind the given entries. */
	static ProcessBuilder tool(String cpHead, String mainClass) {
		return new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Dfile.encoding=UTF-8", "-Djava.library.path=target/native",
				"-cp", cpHead + File.pathSeparator + System.getProperty("java.class.path"),
				"jp.co.obtezo.mistyguard.spdfs.crl." + mainClass);
	}

	/** J2: each URI is saved byte for byte; a 404 entry goes to the CRL error log with its code; the exit status is 0. */
	@Test
	void batchDownloadSavesEachCrlAndLogsA404() throws Exception {
		int port = server.start(0, "pki/tsa.p12", "password", "pki/certstore");
		Path store = Files.createDirectory(tmp.resolve("store"));
		// SPDFEnvInfo takes the SpdfEnv.properties beside the first class-path entry naming spdfs.jar
		Files.write(tmp.resolve("SpdfEnv.properties"), List.of(
				"LogFileName=" + tmp.resolve("spdfs.log"),
				"CRLErrorFileName=" + tmp.resolve("error.log"),
				"CRLCount=2",
				"CRL1.URI=http://127.0.0.1:" + port + "/root-ca.crl",
				"CRL1.StoreDirectory=" + store,
				"CRL2.URI=http://127.0.0.1:" + port + "/missing.crl",
				"CRL2.StoreDirectory=" + store,
				"CRLConnectTimeOut=5000"));
		Process p = tool(tmp.resolve("spdfs.jar").toString(), "SPDFCRLDownloader")
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
		assertArrayEquals(Files.readAllBytes(CA_CRL), Files.readAllBytes(store.resolve("root-ca.crl")));
		assertFalse(Files.exists(store.resolve("missing.crl")));
		assertTrue(Files.readString(tmp.resolve("error.log")).contains("Code=404"));
	}
}
