/*
 * Turns a file path or URL string into a URL string, adding a file: prefix where none is present
 * and percent-encoding bytes that cannot appear literally.
 */
package jp.co.obtezo.xml.tools;

import java.io.File;
import java.io.UnsupportedEncodingException;

class URLTransformer {
	/**
	 * 本クラスではURLとして使用不可能な文字のリストです。
	 * '#','%'等をテーブルに追加する場合には、本テーブルに登録するとともに、下記staticブロックの
	 * 変換テーブル「transform」「transformed1」「transformed2」にも情報を追加すること。
	 */
	private static boolean transform[] = new boolean[0x80];
	/**
	 * transform flags which ASCII codes to encode; transformed1 and transformed2 hold the first
	 * and second hex digits of the %XX escape, indexed by the same code.
	 */
	private static char transformed1[] = new char[0x80];
	private static char transformed2[] = new char[0x80];
	private static char hexCode[] = {
	    '0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
	};

	static {
		// 使うわけではないが、制御文字も変換対象としている。
		// 本クラス利用にて制御文字を使いたい場合、以下のブロックのロジックを修正すること
		for (int i = 0x00; i <= 0x1f; i++) {
			transform[i] = true;
			// For tab (0x09), i >> 4 = 0 gives '0' and i & 0xf = 9 gives '9', so it becomes "%09".
			transformed1[i] = hexCode[i >> 4];
			transformed2[i] = hexCode[i & 0xf];
		}
		transform[0x7f] = true;
		transformed1[0x7f] = '7';
		transformed2[0x7f] = 'F';

		char symbolGroup[] = {
			' ', '<', '>', '#', '%', '"', '{', '}',
			'|', '\\', '^', '~', '[', ']', '`'
		};
		int length = symbolGroup.length;
		for (int i = 0; i < length; i++) {
			char c = symbolGroup[i];
			transform[c] = true;
			// For '#' (0x23), c >> 4 = 2 and c & 0xf = 3 give "%23"; '/' and ':' are not in the
			// group, so they pass through unchanged.
			transformed1[c] = hexCode[c >> 4];
			transformed2[c] = hexCode[c & 0xf];
		}
	}

	// コンストラクタ
	private URLTransformer() {}

	// 本クラスを呼び出す場合は、常に本メソッドを利用すること
	static String URLTransform(String path) {
		URLTransformer u = new URLTransformer();
		return u.transform(path);
	}

	private String transform(String path) {
		try {
			if (path == null) {
				return null;
			}

			// This is only an initial capacity; a prefix or multi-byte characters can exceed it,
			// and the buffer then simply grows.
			StringBuffer stringBuff = new StringBuffer(path.length() * 3);

			// セパレータを『/』に変換
			path = path.replace(File.separatorChar, '/');

			if (path.startsWith("http:") || path.startsWith("https:") || path.startsWith("ftp:") || path.startsWith("file:")) {
				// 既にプロトコルが含まれている場合、そのまま利用
			} else if (path.indexOf(':') != -1) {
				// ':'で文字列検索してヒットした場合には、パス内に':'が存在するので、PROTOCOLではないと判断し、
				// PROTOCOLを埋め込むとともに以下の処理に進む

				// スラッシュ開始の場合には"file://"を付けて処理
				// 上記以外の場合には"file:///"を付けて処理
				if (path.charAt(0) == '/') {
					stringBuff.append("file://");
				} else {
					stringBuff.append("file:///");
				}
			} else {
				// とりあえず、パス指定の場合「file:」を加えておく
				stringBuff.append("file:");
			}

			// UNICODEであるStringの保持形式をByte配列に変換しなければならない
			byte bytes[] = path.getBytes("UTF-8");
			// UTF-8のバイト列を１バイトずつ操作する
			for (int i = 0; i < bytes.length; i++) {
				byte b = bytes[i];
				if (b < 0) {
					// MULTI BYTE（日本語等）の場合には、各バイトを「%XX」に変換
					int index = b + 256;
					stringBuff.append('%');
					stringBuff.append(hexCode[index >> 4]);
					stringBuff.append(hexCode[index & 0xf]);
				} else if (transform[b]) {
					// コントロールコードもしくは特殊文字の場合には、「%XX」に変換
					stringBuff.append('%');
					// This branch is only reached for b from 0 to 127, so indexing the 128-entry
					// tables stays in range.
					stringBuff.append(transformed1[b]);
					stringBuff.append(transformed2[b]);
				} else {
					// 上記以外の SINGLE BYTE の文字は、単にBUFFに追加
					stringBuff.append((char) b);
				}
			}
			return stringBuff.toString();
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this null return is not expected in
			// practice.
			return null;
		}
	}

}
