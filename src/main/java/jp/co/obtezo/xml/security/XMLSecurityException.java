/*
 * Checked exception for this package that logs its own stack trace as a warning as soon as it is
 * built, so every instance is recorded even when a caller catches it.
 */
package jp.co.obtezo.xml.security;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import jp.co.obtezo.xml.log.Logger;

public class XMLSecurityException extends Exception {
	private static Logger _logger = Logger.getLogger(XMLSecurityException.class.getName());

	public XMLSecurityException() {
		super();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream p = new PrintStream(baos, true);
		// The trace is printed into a byte buffer and not to a console, so it can be passed to the
		// logger as a string.
		super.printStackTrace(p);
		_logger.warning(baos.toString());
	}

	public XMLSecurityException(String s) {
		super(s);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream p = new PrintStream(baos, true);
		super.printStackTrace(p);
		_logger.warning(baos.toString());
	}

}
