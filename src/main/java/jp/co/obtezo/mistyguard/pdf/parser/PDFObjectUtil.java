package jp.co.obtezo.mistyguard.pdf.parser;

import jp.co.obtezo.mistyguard.pdf.PDFDefine;
import jp.co.obtezo.mistyguard.pdf.util.ByteArrayUtil;
import jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream;

/**
 * PDFデータ解析共通Utility.<br>
 *
 */
public class PDFObjectUtil {

	public static void main(String[] args) 
	{
		byte[] dat = {'(', 'A', '\\', 'B', '(', 'C', ')', '<', '[', ']', '>', '/', 0x0d, 0x0a, 'E', ')', };
		
		byte[] b = escapeSeq(dat,false);//false
		System.out.println("escapeSeq(false):" + new String(b));
		System.out.println("----------------------------");
		byte[] quoted = escapeSeq(dat,true);//true
		System.out.println("escapeSeq(true):" + new String(quoted));
		System.out.println("----------------------------");
		byte[] unescaped = unescapeSeq(b,false);
		System.out.println("unescapeSeq(false):" + new String(unescaped));
		System.out.println("----------------------------");
		byte[] unquoted = unescapeSeq(b,true);
		System.out.println("unescapeSeq(true):" + new String(unquoted));
		System.out.println("----------------------------");
	}

	
	/**
	 * エスケープシーケンスを行う.
	 * @param data
	 * @return エスケープシーケンス結果
	 */
	public static byte[] escapeSeq(
			byte[] data,
			boolean quotation
		)
	{
		if (data == null) {
			return null;
		}
		if (data.length <= 0) {
			return null;
		}
		
		PDFByteArrayOutputStream pbaos = new PDFByteArrayOutputStream();
		
		if (quotation) {
			// クォテーション記号(始め)
			pbaos.write('(');
		}
		
		for (int i=0 ; i < data.length ; i++) {
			switch (data[i]) {
			case '\\':
			case '(':
			case ')':
				pbaos.write('\\');
				pbaos.write(data[i]);
				break;
			case '\b':
				// <BS>
				pbaos.write('\b');
				break;
			case '\t':
				// <TAB>
				pbaos.write('\\');
				pbaos.write('t');
				break;
			case '\n':
				// <LF>
				pbaos.write('\\');
				pbaos.write('n');
				break;
			case '\f':
				// <FF>
				pbaos.write('\\');
				pbaos.write('f');
				break;
			case '\r':
				// <CR>
				pbaos.write('\\');
				pbaos.write('r');
				break;
			default:
				pbaos.write(data[i]);
				break;
			}
		}

		if (quotation) {
			// クォテーション記号(終わり)
			pbaos.write(')');
		}
		
		return pbaos.toByteArray();
	}

	/**
	 * エスケープ解除
	 * @param data
	 * @return エスケープシーケンス解除結果
	 */
	public static byte[] unescapeSeq(
			byte[] data,
			boolean quotation
		)
	{
		if (data == null) {
			return null;
		}
		if (data.length <= 0) {
			return null;
		}
		
		int sp;
		int ep;

		PDFByteArrayOutputStream pbaos = new PDFByteArrayOutputStream();
		
		sp = 0;
		ep = data.length;
		
		if (quotation) {
			// トークンの開始終了位置を取得する
			int k = ByteArrayUtil.indexOfNotBytes(data, PDFDefine.PDF_SPACE_CHARS, 0);
			int l = ByteArrayUtil.lastIndexOfNotBytes(data, PDFDefine.PDF_SPACE_CHARS, 0);
			// (と)で囲まれている場合のみ、その内側を処理対象にする
			if (data[k] == '(' && data[l] == ')') {
				sp = k + 1;		// '('の次
				ep = l;			// ')'の位置(含まない)
			}
		}
		
		for (int i=sp ; i < ep ; i++) {
			if (data[i] == '\\' && i + 1 < ep) {
				// '\'の次は常に非文字
				switch (data[++i]) {
				case '\\':
				case '(':
				case ')':
					pbaos.write(data[i]);
					break;
				case 'b': // <BS>
					pbaos.write(8);
					break;
				case 't': // <TAB>
					pbaos.write(9);
					break;
				case 'n': // <LF>
					pbaos.write(10);
					break;
				case 'f': // <FF>
					pbaos.write(12);
					break;
				case 'r': // <CR>
					pbaos.write(13);
					break;
				case 10:
					// <LF>の前に\がある場合、行は継続される。データではないため処理しない
					break;
				case 13:
					// <CR><LF>またはCRの前に\がある場合も同様
					if (i + 1 < ep) {
						if (data[i+1] == 10) {
							// さらに次の<LF>も飛ばす
							i++;
						}
					}
					break;
				case '0': case '1': case '2': case '3':
				case '4': case '5': case '6': case '7': {
					// \ddd形式の8進数(1～3桁、epを越えない)。値の下位8ビットを書き込む
					int v = 0;
					for (int n = 0; n < 3 && i < ep && data[i] >= '0' && data[i] <= '7'; n++) {
						v = v * 8 + (data[i++] - '0');
					}
					pbaos.write(v & 0xFF);
					i--;
					break;
				}
				default:
					pbaos.write(data[--i]);
					break;
				}
			} else {
				pbaos.write(data[i]);
			}
		}
		return pbaos.toByteArray();
	}
	
	/**
	 * \ddd形式の8進数エスケープを含むデータを、通常のバイト列に直す.
	 * @param b
	 * @return
	 */
	public static byte[] decodeOctal(byte[] b)
	{
		byte[] b2 = new byte[b.length];
		
		// B2を頭に進める
		int j = ByteArrayUtil.indexOf(b, (byte)'(', 0);
		for (int i = 0; i < b.length; i++) {
			/**
			 * 0x5Cは後ろが８進数（３桁）ならキャラクタとして処理する。
			 * 後ろがエスケープ対象文字ならそのまま変換する。
			 */
			if (b[i] == '\\') {
				if (b[i+1] != '\\' && b[i+1] != '(' && b[i+1] != ')') {
					b2[j] = (byte)((((b[i+1] - 0x30) << 6) +
							((b[i+2] - 0x30) << 3) +
							((b[i+3] - 0x30))));
					i += 3;
				} else {
					b2[j] = b[i+1];
					i++;
				}
			} else if (b2[j] == ')') {
				// 終わり
				break;
			} else {
				b2[j] = b[i];
			}
			j++;
		}
		return ByteArrayUtil.subByteArray(b2,0, j);
	}
	
	/**
	 * 1バイトを\ddd形式の8進数エスケープ(または必要に応じたエスケープ)へ直す.
	 * @param b
	 * @return
	 */
	public static byte[] encodeOctal(byte b)
	{
		byte[] b2;
		byte[] octal = new byte[]{
				'0','1','2','3','4','5','6','7'
		};
		int index;
		
		if (b < 0x20 || b > 0x7e) {
			b2 = new byte[4];
			b2[0] = '\\';
			index = b & 0xFF;
			b2[3] = octal[index & 0x07];
			index = index >> 3;
			b2[2] = octal[index & 0x07];
			index = index >> 3;
			b2[1] = octal[index & 0x07];
		
		} else if (b == '(' || b == ')' || b == '\\') {
			b2 = new byte[2];
			b2[0] = '\\';
			b2[1] = b;
		} else {
			b2 = new byte[1];
			b2[0] = b;
		}
		
		return b2;
	}
	
	/**
	 * エスケープシーケンス込みのIndexOf Method.
	 * @param obj
	 * @param b
	 * @param pos
	 * @return byteの位置(見つからない場合は-1)
	 */	
	public static int indexOfEscapeSeq(byte[] obj,byte b, int pos)
	{
		byte esc = '\\';
		byte cr = 0x0d;
		byte lf = 0x0A;
		
		int j;
		int p = -1;
		
		if (obj == null || pos >= obj.length) {
			return -1;
		}
		
		try {
			for (j = pos; j < obj.length; j++) {
				if (obj[j] == esc) {
					// エスケープ文字があった。エスケープ文字+次の文字、またはエスケープ文字+CRLF の回避
					if ((j + 2 < obj.length) && 
						 (obj[j+1] == cr && obj[j+2] == lf)) {
						// CRLF
						j += 2;
					} else {
						j++;
					}
				} else if (obj[j] == b) {
						// 見つかった
						p = j;
						break;
				}
			}
		} catch (Exception e) {
			p = -1;
		}
		return p;
	}
	
	/**
	 * エスケープシーケンス込みのIndexOf Method.
	 * @param obj
	 * @param b
	 * @param pos
	 * @return byteの位置(見つからない場合はpos)
	 */	
	public static int indexOfBytesEscapeSeq(
			byte[] obj,
			byte[] b,
			int pos
			)
	{
		byte esc = '\\';
		byte[] crlf = new byte[]{0x0d, 0x0a};
		int j;
		int p = pos;

		if (obj == null || pos >= obj.length) {
			return -1;
		}

		try {
			for (j = pos; j < obj.length; j++) {
				if (obj[j] == esc) {
					// エスケープ文字があった。エスケープ文字+次の文字、またはエスケープ文字+CRLF の回避
					if ((j + 2 < obj.length) && 
						 (obj[j+1] == crlf[0] && obj[j+2] == crlf[1])) {
						// CRLF
						j += 2;
					} else {
						j++;
					}
				} else if (ByteArrayUtil.compBytes(obj[j], b)) {
					// 見つかった
					p = j;
					break;
				}
			}
		} catch (Exception e) {
			p = -1;
		}
		return p;
	}
}
