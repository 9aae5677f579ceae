/*
 * Holds a PDF string as raw bytes and remembers whether it is written as a literal or hex string.
 * Parsed input is unescaped or hex-decoded, then decrypted when an inbound string crypt filter
 * reports encryption. getBytes reverses this: it encrypts with the outbound filter, then escapes
 * or hex-encodes. The String setters build platform-charset bytes, or UTF-16BE after an FE FF
 * marker with an optional language tag block that toString skips when turning bytes back into
 * text.
 */
package jp.co.obtezo.mistyguard.pdf.object;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import jp.co.obtezo.mistyguard.pdf.bodyobject.PDFBodyObject;
import jp.co.obtezo.mistyguard.pdf.exception.PDFObjectException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.parser.PDFObjectUtil;
import jp.co.obtezo.mistyguard.pdf.security.CryptFilterImpl;
import jp.co.obtezo.mistyguard.pdf.util.ByteArrayUtil;
import jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream;
import jp.co.obtezo.mistyguard.pdf.util.PDFHexEncoder;

/**
 * PDFデータ管理クラス　文字列タイプ<br>
 * バイト配列で管理し、画面表示以外の文字表現はなるべく避ける。<br>
 */
public class PDFObjectString extends PDFObject{
	/**
	 * Only ASCII and HEX are ever kept in stringType; DIRECT exists only to make setBytes store
	 * the bytes unchanged.
	 */
	public static final int STRING_TYPE_ASCII  = 1;
	public static final int STRING_TYPE_HEX    = 2;
	private static final int STRING_TYPE_DIRECT = 3;

	/** byte配列のデータ */
	private byte[] bytes;
	/** 文字列区別(ASCII or HEX) */
	protected int stringType = STRING_TYPE_ASCII;

	protected static byte[] OCT_FEFF = new byte[]{'\\', '3', '7', '6', '\\', '3', '7', '7'};
	protected static byte[] BIN_FEFF = new byte[]{(byte)0xfe, (byte)0xff};
	protected static byte[] BIN_001B = new byte[]{0, 0x1b};

	public static final int STRING_LANG_CODE_NONE = - 1;
	public static final int STRING_LANG_CODE_JA = 1;
	public static final int STRING_LANG_CODE_EN = 2;
	public static final int STRING_CONTRY_CODE_NONE = - 1;
	public static final int STRING_CONTRY_CODE_JP = 1;
	public static final int STRING_CONTRY_CODE_US = 2;

	/**
	 * コンストラクタ
	 * @param b byte[] PDFデータ
	 * @param spos int データの開始位置
	 * @param epos int データの終了位置
	 * @param type int 種別(ASCIIかHEX)
	 * @param body PDFBodyObject 管理情報
	 * @throws PDFPaserException
	 */
	public PDFObjectString(byte[] b, int spos, int epos, int type, PDFBodyObject body)throws PDFPaserException{
		// initialize runs before setBytes because decryption there reads the crypt info and the
		// body's object numbers.
		super.initialize(2, body);
		setBytes(ByteArrayUtil.subByteArray(b, spos, epos), type);
	}

	/**
	 * コンストラクタ
	 * @param b byte[] PDFデータ
	 * @param type int 種別(ASCIIかHEX)
	 * @param body PDFBodyObject 管理情報
	 * @throws PDFPaserException
	 */
	public PDFObjectString(byte[] b,  int type, PDFBodyObject body)throws PDFPaserException{
		super.initialize(2, body);
		setBytes(b, type);
	}


	/**
	 * コンストラクタ。初期文字列にそのまま入れる。
	 * @param b
	 * @throws PDFPaserException
	 */
	public PDFObjectString(byte[] b) throws PDFPaserException{
		// setBytes may run before initialize here because the DIRECT type never consults crypt
		// info. stringType stays ASCII, so output is a literal string.
		setBytes(b, STRING_TYPE_DIRECT);
		super.initialize(2);
	}

	/**
	 * コンストラクタ。初期文字列を全バイトにエンコードして入れる
	 * @param str
	 * @param unicode
     * @param lang
     * @param country
	 * @throws PDFPaserException
	 */
	public PDFObjectString(String str, boolean unicode, int lang, int country) throws PDFPaserException{
		setValue(str, unicode, lang, country);
		super.initialize(2);
	}

	/**
	 * コンストラクタ。初期文字列を全バイトにエンコードして入れる
	 * @param str
	 * @throws PDFPaserException
	 */
	public PDFObjectString(String str) throws PDFPaserException{
		// UTF-16BE is chosen only when some character is above 0xFF; "café" therefore stays
		// single-byte in the platform charset.
		if(isMultiByteString(str))	{
			setValue(str, true, PDFObjectString.STRING_LANG_CODE_NONE, PDFObjectString.STRING_CONTRY_CODE_NONE);
		} else {
			setValue(str, false, PDFObjectString.STRING_LANG_CODE_NONE, PDFObjectString.STRING_CONTRY_CODE_NONE);
		}
		super.initialize(2);
	}

	/**
	 * コンストラクタ
	 */
	public PDFObjectString() throws PDFPaserException{
		super.initialize(2);
	}

	/**
	 * 初期化
	 */
	protected void initialize() {
		super.initialize(2);
	}

	/**
	 * データ-サイズを返す。
	 * @return int 文字列のサイズ。byteサイズ
	 */
	public int getSize(){
		if(bytes == null){
			return 0;
		}
		return bytes.length;
	}

	public void setValue(byte[] b) throws PDFPaserException {
		// The array is stored as given, with no unescaping or decryption, and the object is marked
		// modified.
		setBytes(b, STRING_TYPE_DIRECT);
		setFlagModify();
	}

	/**
	 * byte配列データを設定する
	 * @param b byte[]
	 * @param type int
	 * @throws PDFPaserException
	 */
	private void setBytes(byte[] b, int type )  throws PDFPaserException {
		switch(type) {
		case STRING_TYPE_ASCII:
			stringType = STRING_TYPE_ASCII;
			if(isNeedEncryption() && getCryptInfo() != null && getCryptInfo().getInCryptStr() != null &&
					getCryptInfo().getInCryptStr().isEncrypt()) {
				// Escape sequences are removed before decryption, so the crypt filter sees the raw
				// ciphertext bytes.
				byte[] buf = PDFObjectUtil.unescapeSeq(b, false);
				try {
					bytes = getCryptInfo().getInCryptStr().decryptObjectData(buf, body.getObjNum(), body.getObjGen() );
				} catch (Exception ex) {
					throw new PDFObjectException("Decrypt data failed",
							PDFObjectException.ERRID_DEC_STR | 0x0002, this.getErrObjNum(), ex);
				}
			} else {
				bytes = PDFObjectUtil.unescapeSeq(b, false);
			}
			break;
		case STRING_TYPE_HEX:
			stringType = STRING_TYPE_HEX;
			if(isNeedEncryption() && getCryptInfo() != null && getCryptInfo().getInCryptStr() != null &&
					getCryptInfo().getInCryptStr().isEncrypt()) {
				// Hex digits are decoded to bytes first, and the decoded bytes are what gets
				// decrypted.
				byte[] buf = PDFHexEncoder.decodeByte(b, false);
				try {
					bytes = getCryptInfo().getInCryptStr().decryptObjectData(buf, body.getObjNum(), body.getObjGen() );
				} catch (Exception ex) {
					throw new PDFObjectException("Decrypt data failed",
							PDFObjectException.ERRID_DEC_STR | 0x0001, this.getErrObjNum(), ex);
				}
			} else {
				bytes = PDFHexEncoder.decodeByte(b, false);
			}
			break;
		default:
			bytes = b;
			break;
		}
	}

	/**
	 * 文字列を解析し、文字タイプを選別、ヘッダを取得する。
	 * return 文字列本体の開始位置。ヘッダが無い場合は0
	 */
	private int analyzeBytes(){
		// Returns 0 without a leading FE FF, and 2 when the marker has no 00 1B tag block. For FE
		// FF 00 1B 'j' 'a' 'J' 'P' 00 1B, the search from index 4 finds 8, so text starts at 10.
		// An unclosed block returns 2.
		if(!ByteArrayUtil.compByteArrayFrom(bytes, BIN_FEFF, 0)) {
			return 0;
		}else if(ByteArrayUtil.compByteArrayFrom(bytes, BIN_001B, 2)) {
			int p = ByteArrayUtil.indexOfByteArray(bytes, BIN_001B, 4);
			if(p<0) return 2;
			return p+2;
		}else if(ByteArrayUtil.compByteArrayFrom(bytes, BIN_001B, 2)) {
			int p = ByteArrayUtil.indexOfByteArray(bytes, BIN_001B, 4);
			if(p<0) return 2;
			return p+2;
		}
		return 2;
	}

	public byte[] getInnerBytes(){
		return bytes;
	}

	/**
	 * インスタンスデータを書き込む。
	 * PDFデータへ書き込む際はエンコード設定にしたがって設定する
	 * @param pbaos PDFByteArrayOutputStream
	 * @param body PDFBodyObject
	 */
	public void write(PDFByteArrayOutputStream pbaos, PDFBodyObject body) throws PDFPaserException, IOException{
		pbaos.write(getBytes(body));
	}

	/**
	 * インスタンスデータを書き込む。
	 * PDFデータへ書き込む際はエンコード設定にしたがって設定する
	 * @param pbaos PDFByteArrayOutputStream
	 */
	public void write(PDFByteArrayOutputStream pbaos) throws PDFPaserException, IOException{
		pbaos.write(getBytes());
	}

	/**
	* byte配列のデータを返す。
	* @return byte[]
	*/
	public byte[] getBytes(PDFBodyObject body) throws PDFPaserException {
		setBody(body);
		return getBytes();
	}

    /**
	 * byte配列のデータを返す。
	 * @return byte[]
	 */
    public byte[] getBytes() throws PDFPaserException {
    	// A null or empty value is always written as "()" and never reaches the encryption step.
    	if(bytes == null || bytes.length <= 0){
    		return new byte[]{'(', ')'};
    	}
    	byte[] b;
    	//暗号化
		if(isNeedEncryption() && getCryptInfo() != null && getCryptInfo().getOutCryptStr() != null && getCryptInfo().getOutCryptStr().isEncrypt()){
			CryptFilterImpl crypt = getCryptInfo().getOutCryptStr();
			try {
				b = crypt.encryptObjectData(bytes, body.getObjNum(), body.getObjGen() );
			} catch (Exception ex) {
				throw new PDFObjectException("Ecrypt data failed",
						PDFObjectException.ERRID_ENC_STR | 0x0003, this.getErrObjNum(), ex);
			}
		} else {
			b = bytes;
		}

		//エンコード設定
		if(stringType == STRING_TYPE_ASCII){
			return PDFObjectUtil.escapeSeq(b,  true);
		}  else {
			return PDFHexEncoder.encodeByte(b, true);
		}
    }

    /**
     * 管理情報を設定する
     */
    public void setObjectInfo(PDFBodyObject body){
    	setBody(body);
    }

	/**
	 * 文字列を返す。<br>
	 * PDF文字列はバイト配列で管理されているので、必要に応じて使用する。
	 * @return String 文字列を返す
	 */
    @Override
	public String toString(){
    	//plainでエンコードして渡す
		if(bytes == null){
			return null;
		}
		int p =analyzeBytes();
		if(p == 0) {
			// Without the FE FF marker, the bytes are decoded with the platform default charset.
			return new String(bytes);
		}
		// Everything after the marker and any tag block is decoded as UTF-16BE.
		byte[] b = ByteArrayUtil.subByteArray(bytes, p , bytes.length);
		if(b == null) {
			return "";
		}
		try {
			return new String(b, "utf-16be");
		} catch(UnsupportedEncodingException ex) {
			return new String(b);
		}

	}


	/**
	 * Stringオブジェクトに文字列を設定する。
	 * @param str str 文字列。PDFデータとしてのフォーマットは不要
	 * @param unicode trueの場合UTF-16BEで設定する
	 * @param lang 言語コード
	 * @param country 国コード
	 * @throws PDFPaserException
	 */
	 public void setValue(String str, boolean unicode , int lang, int country) throws PDFPaserException {
		// The object is marked modified even for null, which clears the bytes so getBytes writes
		// "()".
		setFlagModify();
		if(str == null){
			bytes = null;
			return;
		}

		if(unicode ) {
			String headerStr = null;
			switch(lang){
				case PDFObjectString.STRING_LANG_CODE_JA:
					headerStr = "ja";
					break;
				case PDFObjectString.STRING_LANG_CODE_EN:
					headerStr = "en";
					break;
			}
			if(headerStr != null) switch(country){
			    case PDFObjectString.STRING_CONTRY_CODE_JP:
			    	headerStr += "JP";
					break;
				case PDFObjectString.STRING_CONTRY_CODE_US:
			    	headerStr += "US";
					break;
			}

			// The tagged form is FE FF, 00 1B, the ASCII tag such as "jaJP", 00 1B, then the
			// UTF-16BE text. With neither a language nor a country code, only FE FF precedes the
			// text.
			byte[] header = null;
			if(headerStr != null) {
				header = ByteArrayUtil.joinByteArray(BIN_FEFF, BIN_001B);
				header = ByteArrayUtil.joinByteArray(header, headerStr.getBytes());
				header = ByteArrayUtil.joinByteArray(header, BIN_001B);
				try {
					bytes = ByteArrayUtil.joinByteArray(header, str.getBytes("utf-16be"));
				} catch (UnsupportedEncodingException e) {
					throw new PDFObjectException("Unsupport an encode",
							PDFObjectException.ERRID_UNSUPOT_ENCOD | 0x0004, this.getErrObjNum(), e);
				}

			} else {
				try {
					bytes = ByteArrayUtil.joinByteArray(BIN_FEFF, str.getBytes("utf-16be"));
				} catch (UnsupportedEncodingException e) {
					throw new PDFObjectException("Unsupport an encode",
							PDFObjectException.ERRID_UNSUPOT_ENCOD | 0x0005, this.getErrObjNum(), e);
				}
			}
		}
		else {
			// The non-Unicode form uses the platform default charset with no marker.
			bytes = str.getBytes();
		}
	 }


	 /**
	  * 対象のバイト配列と等しいかをチェックする
	  * @param b byte[]
	  * @return true 等しい
	  */
	 public boolean equals(byte[] b){
		// Compares against the stored decoded bytes, not the escaped or hex form written to the
		// file.
		return ByteArrayUtil.compByteArray(bytes, b);
	 }

	 /**
	  * 対象の文字列と等しいかをチェックする
	  * @param s String
	  * @return true 等しい
	  */
	 public boolean equals(String s){
		 // s is converted with the platform charset, so a value stored with the FE FF marker never
		 // equals its plain text.
		 return ByteArrayUtil.compByteArray(bytes, s.getBytes());
	 }

	 /**
	  * 対象の文字列のいずれかと等しいかをチェックする
	  * @param strs String[]
	  * @return true 等しい
	  */
	 public boolean equals(String[] strs){
		 if(strs == null) return false;
		 for(int i=0; i<strs.length; i++) {
			 if(ByteArrayUtil.compByteArray(bytes, strs[i].getBytes())) return true;
		 }
		 return false;
	 }

	 /**
	  * 文字列タイプを設定する
	  */
	 public void setStringType(int stringType){
		 this.stringType = stringType;
	 }

	 public byte[] stringToDateByte(String str) {
		 // The result is the argument prefixed with "D:", converted with the platform charset and
		 // not validated.
		 return ("D:" + str).getBytes();
	 }

	 public byte[] stringToDateByte(Date date, int z) {
		 return null;
	 }

	 public static boolean isMultiByteString(String s) {
	    	if( s==null ) {
				return false;
			}
	    	boolean flg = false;
	    	for( int i = 0; i < s.length(); i++ ) {
	    		// A character counts as multi-byte when its UTF-16 code unit has any bit in 0xFF00
	    		// set. Null and empty strings give false.
	    		if( ( s.charAt( i ) & 0xff00 ) != 0 ) {
	    			flg = true;
	    			break;
	    		}
	    	}
	    	return flg;
	 }

	 /**
	  * 文字タイプを返す。
	  * @return int 1:Ascii
	  */
	 public int getStringType(){
		 return stringType;
	 }
}
