/*
 * Checked exception that writes its own stack trace, as text, to the class logger at warning level
 * whenever an instance is constructed, whether or not it is ever thrown.
 */
package jp.co.obtezo.xml.tools;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import jp.co.obtezo.xml.log.Logger;

/**
 * Exception that logs its stack trace when it is created.
 */
public class InvalidDeviceException extends Exception {
	private static Logger logger = Logger.getLogger(InvalidDeviceException.class.getName());

	public InvalidDeviceException() {
		// Capturing into a byte buffer turns the trace into one string for a single log call; the
		// stack recorded is that of the constructing code.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream p = new PrintStream(baos, true);
		super.printStackTrace(p);

		logger.warning(baos.toString());
	}

	/**
	 * @param message
	 */
	public InvalidDeviceException(String message) {
		super(message);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream p = new PrintStream(baos, true);
		super.printStackTrace(p);

		logger.warning(baos.toString());
	}

	/**
	 * @param message
	 * @param cause
	 */
	public InvalidDeviceException(String message, Throwable cause) {
		super(message, cause);

		// Because super(message, cause) runs first, the logged trace also includes the message and
		// the cause's trace.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream p = new PrintStream(baos, true);
		super.printStackTrace(p);

		logger.warning(baos.toString());
	}
}
