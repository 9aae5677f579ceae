package jp.co.obtezo.lgpki;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class PkilibTest {

	/** J1: errors carry their own code before and after init(), and land in the Java trace file. */
	@Test
	void initSetsTraceFileAndErrorsKeepTheirCode() throws Exception {
		Field path = Pkilib.class.getDeclaredField("m_traceFilePath");
		path.setAccessible(true);
		path.set(null, null); // the state before any init() in this JVM

		String before = UUID.randomUUID().toString();
		LgpkiException e = assertThrows(LgpkiException.class, () -> ErrorLog.outerError("32999998", before, "t"));
		assertEquals(32999998, e.getErrorCode());
		assertTrue(Files.readString(Path.of("LgpkiLog.log")).contains("errno=32999998,methodname=t," + before));

		new Pkilib().init();
		assertEquals("LgpkiJava.log", Pkilib.getTraceFilePath());
		String after = UUID.randomUUID().toString();
		e = assertThrows(LgpkiException.class, () -> ErrorLog.outerError("32999998", after, "t"));
		assertEquals(32999998, e.getErrorCode());
		assertTrue(Files.readString(Path.of("LgpkiJava.log")).contains("errno=32999998,methodname=t," + after));
	}
}
