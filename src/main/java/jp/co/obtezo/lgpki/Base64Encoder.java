/*
 * Converts between byte arrays and Base64 text with java.util.Base64. encode gives one line,
 * encode(data, true) wraps at 76 columns with CRLF, and decode ignores whitespace and throws
 * IllegalArgumentException on bad input.
 */
package jp.co.obtezo.lgpki;

import java.util.Base64;

public class Base64Encoder {

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	public static String encode(byte[] data, boolean lineBreak) {
		if (lineBreak) {
			return Base64.getMimeEncoder().encodeToString(data);
		}
		return encode(data);
	}

	public static byte[] decode(String text) {
		return Base64.getDecoder().decode(text.replaceAll("[ \t\r\n]", ""));
	}
}
