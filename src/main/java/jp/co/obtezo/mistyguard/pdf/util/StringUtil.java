/*
 * String helpers for the PDF library.
 */
package jp.co.obtezo.mistyguard.pdf.util;

/**
 * 文字列ユーティリティ
 */
public class StringUtil {

	/**
	 * 文字列が配列のいずれかと等しいかを返す
	 *
	 * @param s		比較する文字列
	 * @param strs	比較先の配列(null可)
	 * @return 等しいものがあれば true
	 */
	public static boolean equals(String s, String[] strs) {
		if (strs == null) {
			return false;
		}
		for (int i = 0; i < strs.length; i++) {
			if (s.equals(strs[i])) {
				return true;
			}
		}
		return false;
	}
}
