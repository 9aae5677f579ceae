/*
 * A checked exception that logs itself when it is created. Each of the three constructors first
 * sets the message and cause, then writes the new instance's stack trace into an in-memory buffer
 * and logs that text as a warning. The warning goes through one Logger shared by all instances, so
 * an instance is logged whether or not it is ever thrown.
 */
package jp.co.obtezo.xml.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import jp.co.obtezo.xml.log.Logger;

/**
 * <p>不正なログデバイスが指定されたときに発生する例外を意味します．</p>
 */
public class InvalidDeviceException extends Exception {

	private static Logger logger = Logger.getLogger(InvalidDeviceException.class.getName());

	/**
	 * InvalidDeviceExceptionのデフォルトコンストラクタです.
	 */
	public InvalidDeviceException() {

		super();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The PrintStream flushes automatically, and baos.toString decodes the captured trace with
		// the platform default charset.
		PrintStream p = new PrintStream(baos, true);
		super.printStackTrace(p);
		logger.warning(baos.toString());
	}

	/**
	 * InvalidDeviceExceptionのコンストラクタです.
	 * メッセージを特定メッセージを指定して生成できます.
	 * @param message 例外メッセージ
	 */
	public InvalidDeviceException(String message) {

		super(message);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream p = new PrintStream(baos, true);
		super.printStackTrace(p);
		logger.warning(baos.toString());
	}

	/**
	 * InvalidDeviceExceptionのコンストラクタです.
	 * メッセージとこの例外の原因を指定して生成できます.
	 * @param message メッセージ
	 * @param cause 例外の原因
	 */
	public InvalidDeviceException(String message, Throwable cause) {

		super(message, cause);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream p = new PrintStream(baos, true);
		super.printStackTrace(p);
		logger.warning(baos.toString());
	}
}
