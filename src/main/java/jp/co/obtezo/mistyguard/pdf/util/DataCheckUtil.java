/*
 * Validation checks on Java strings. Callers get whole-string predicates: a fixed-shape PDF date
 * check, character-class checks for printable ASCII, half-width katakana and control characters,
 * and a display width that counts multi-byte characters as 2. Private per-character tests decide
 * each class by comparing the char's numeric code against fixed ranges.
 */
package jp.co.obtezo.mistyguard.pdf.util;

import jp.co.obtezo.mistyguard.pdf.object.PDFObjectString;

/**
 * データチェッククラス
 *
 */
public class DataCheckUtil {

    /**
     * コンストラクタ
     */
    public DataCheckUtil() {
        super();
    }


    /**
     * ModDateの1.2.3.11 PDF Reference
     * Second Edition Version 1.2に適合しているかを判定する。
     *
     * @param s 対象文字列
     * @return true:適合 false:不適合
     */
    public static boolean checkpModDate(String s){
    	// ヌルチェック
    	if(s==null||s.length()==0)return false;
    	// The accepted shape is exactly 23 chars: "D:", 14 digits at 2-15, '+' at 16, two digits,
    	// a quote at 19, two digits, and a quote at 22. An offset sign other than '+' is rejected,
    	// and all 18 digits are checked together at the end.
    	StringBuffer sb = new StringBuffer(0);
    	// 文字数チェック
    	if(s.length()!=23)
        {
    		return false;
        }
    	// 2バイト文字判定
		if(PDFObjectString.isMultiByteString(s))
	    {
			return false;
	    }
		// D判定
		if(s.charAt(0)!='D') return false;
		// コロン判定
		if(s.charAt(1)!=':') return false;
		// +チェック
		if(s.charAt(16)!='+') return false;
		// クォートチェック（１）
		if(s.charAt(19)!='\'') return false;
		// クォートチェック（２）
		if(s.charAt(22)!='\'') return false;
		// 数字チェック
		sb.append(s.substring(2, 16)).append(s.substring(17,19)).append(s.substring(20,22));
		return isNumberString(sb.toString());
    }

    /**
     * 入力可能な106キーボードで、かつ2バイト文字が入力されているかをチェックする。
     * 制御文字が入力された場合は1バイト文字が入力されたとする。
     */
    public static boolean isInput106KeyBoardWithDoubleCharString(String s){
    	// ヌルチェック
    	if(s==null||s.length()==0) return false;
    	// １文字ず取り出してチェック
		for(int i=0; i<s.length(); i++){
			// Only control characters below 0x20 are rejected; every other character passes,
			// multi-byte ones included.
			if(isUninputAsciiChar(s.charAt(i))) return false;
		}
		return true;
    }

	/**
	 * 入力可能な106キーボード文字であるかをチェックする。
	 */

    public static boolean isInput106KeyBoardString(String s){
    	// ヌルチェック
    	if(s==null||s.length()==0) return false;
    	// １文字ず取り出してチェック
		for(int i=0; i<s.length(); i++){
			// Each character must be half-width katakana in FF61-FF9F or printable ASCII in
			// 0x20-0x7E.
			if(!isHalfKanaChar(s.charAt(i))
				&&!isInputAsciiChar(s.charAt(i)))
				return false;
		}
		return true;
    }

	/**
	 * 数値のみで作成された文字列かをチェックする。
	 */
    public static boolean isNumberString(String s){
    	if(s==null||s.length()==0) return false;
		for(int i=0; i<s.length(); i++){
			if(!isNumberChar(s.charAt(i))) return false;
		}
		return true;
    }

    /**
     * 指定されたキャラクタが入力不可能文字かを判定する
     * @param c 入力キャラクタ
     * @return 入力不可の場合はtrue、入力可能な場合false
     */
    private static boolean isUninputAsciiChar(char c){
		if((int)c<0x20) return true;
		return false;
	}

    /**
     * 指定されたキャラクタが半角カナか判定する
     * @param c 判定キャラクタ
     * @return 半角カナの場合はtrue、そうでない場合false
     */
    private static boolean isHalfKanaChar(char c){
		if((int)c>=0xff61 && (int)c<=0xff9f) return true;
		return false;
	}

    /**
	 * 指定されたキャラクタがアスキー文字かを判定する
	 * @param c 判定キャラクタ
	 * @return アスキーの場合はtrue、そうでない場合false
	 */
	private static boolean isInputAsciiChar(char c){
		if((int)c>=0x20 && c<=0x7e) return true;
		return false;
	}

	/**
	 * アスキー印字可能文字かをチェックする
	 * @param s 対象文字列
	 * @return アスキー印字可能文字の場合はtrue、そうでない場合false
	 */
	public static boolean isBasicAscii(String s){
		// A null string counts as all printable, and so does an empty one.
		if(s==null) return true;
		for(int i = 0; i < s.length(); i++){
			if(!isInputAsciiChar(s.charAt(i))){
				return false;
			}
		}
		return true;
	}

	/**
	 * 文字列の幅を取得する
	 * @param s 対象文字列
	 * @return 文字列幅:マルチバイト文字は２として扱う
	 */
	public static int stringWidth(String s){
		// Width 2 is counted for any char that isMultiByteChar accepts, so "aあ" has width 3; null
		// has width 0.
		if(s==null) return 0;
		int c=0;
		for(int i = 0; i < s.length(); i++){
			if(isMultiByteChar(s.charAt(i))){
				c+=2;
			}else{
				c++;
			}
		}
		return c;
	}

	/**
	 * 指定されたキャラクタが数字かを判定する
	 * @param c 判定キャラクタ
	 * @return 数字の場合はtrue、そうでない場合false
	 */
	private static boolean isNumberChar(char c){
		if((int)c>=0x30 && c<=0x39) return true;
		return false;
	}

	/**
	 * 指定されたキャラクタがマルチバイトかを判定する
	 * @param c 判定キャラクタ
	 * @return マルチバイトの場合はtrue、そうでない場合false
	 */
	private static boolean isMultiByteChar(char c){
		// ASCII文字を除去
		if((int)c <= 0x7f) return false;
		// 半角カナを除去
		if((int)c >= 0xff60 && (int)c <= 0xff9f) return false;
		// The half-width range excluded here is FF60-FF9F, so stringWidth counts the katakana
		// that isHalfKanaChar accepts as width 1.
		return true;
	}


    public static void main(String[] argv){
		String str = "01234a56789";

		System.out.println(String.valueOf(isMultiByteChar('?')));
	    System.out.println(String.valueOf(isMultiByteChar('a')));
	    System.out.println(String.valueOf(isMultiByteChar('あ')));
	    System.out.println(String.valueOf(isMultiByteChar('亜')));
	    System.out.println(String.valueOf(isMultiByteChar('ｱ')));
	    System.out.println(String.valueOf(isMultiByteChar('ア')));
    }
}
