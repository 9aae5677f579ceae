/*
 * Converts a path string into URL syntax, and a null path gives null. A file: scheme prefix is
 * added unless http:, ftp: or file: is already present. The path's UTF-8 bytes are then copied,
 * with non-ASCII bytes and bytes marked in the static tables escaped as % plus two uppercase hex
 * digits.
 */
package jp.co.obtezo.xml.util;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
* パス文字列をURLの文法に従った文字列に変換するクラスです.
* 厳密な仕様は下記を参考にしてください.
* <ul>
* <li>RFC 2396 - Uniform Resource Identifiers (URI) : Generic Syntax</li>
* </ul>
*/
class URLTransformer {

	private static boolean[]	transform		= new boolean[128];
	private static char[]		transformed1	= new char[128];
	private static char[]		transformed2	= new char[128];
	private static char[]		hexCode			= {
													'0', '1', '2', '3', '4',
													'5', '6', '7', '8', '9',
													'A', 'B', 'C', 'D', 'E', 'F'
												};

	static {
		// Marks control characters 0x00 to 0x1F, 0x7F and the listed symbols, storing the two hex
		// digits of each code. For example, a space (0x20) is stored as 2 and 0, giving %20.
		// Characters such as / and : stay unmarked and pass through.
		char[] symbolGroup = {
								' ', '<', '>', '#', '%', '"',
								'{', '}', '|', '\\', '^', '~', '[', ']', '`'
							};
		int		len = symbolGroup.length;
		char	symbol;

		for (int i = 0x00; i <= 0x1F; i++) {
			transform[i]	= true;
			transformed1[i]	= hexCode[i >> 4];
			transformed2[i]	= hexCode[i & 0x0F];
		}
		transform[0x7F]		= true;
		transformed1[0x7F]	= hexCode[0x07];
		transformed2[0x7F]	= hexCode[0x0F];
		for (int i = 0; i < len; i++) {
			symbol					= symbolGroup[i];
			transform[symbol]		= true;
			transformed1[symbol]	= hexCode[symbol >> 4];
			transformed2[symbol]	= hexCode[symbol & 0x0F];
		}
	}

	private URLTransformer() {}

	/**
	 * 文字列をURLの文法に従って、変換します.<br>
	 * 例:C:\Program File\abc.xml ->file:///C:/Program%20File/abc.xml<br>
	 * <br>
	 * @param path 変換するパス文字列
	 * @return 変換された文字列
	 */
	public static String URLTransform(String path) {

		URLTransformer u = new URLTransformer();
		return u.transform(path);
	}

	private String transform(String path) {

		try {
			if (path == null) {
				return null;
			}
			StringBuffer	stringBuff	= new StringBuffer(path.length() * 3);
			int				index;

			path = path.replace(File.separatorChar, '/');
			if (!path.startsWith("http:") && !path.startsWith("https:") && !path.startsWith("ftp:") && !path.startsWith("file:")) {
				if (path.indexOf(0x3A) != -1) {
					if (path.charAt(0) == '/') {
						stringBuff.append("file://");
					} else {
						stringBuff.append("file:///");
					}
				} else {
					stringBuff.append("file:");
				}
			}
			byte[] bytes = path.getBytes("UTF-8");
			for (int i = 0; i < bytes.length; i++) {
				byte b = bytes[i];

				// A negative byte belongs to a UTF-8 multibyte sequence. Adding 256 gives its
				// unsigned value: for example, -61 becomes 195 and is written %C3.
				if (b < 0) {
					index = b + 256;
					stringBuff.append('%');
					stringBuff.append(hexCode[index >> 4]);
					stringBuff.append(hexCode[index & 0x0F]);
				} else if (transform[b]) {
					stringBuff.append('%');
					stringBuff.append(transformed1[b]);
					stringBuff.append(transformed2[b]);
				} else {
					stringBuff.append((char)b);
				}
			}
			return stringBuff.toString();
		} catch (UnsupportedEncodingException ex) {
		}
		return null;
	}
}
