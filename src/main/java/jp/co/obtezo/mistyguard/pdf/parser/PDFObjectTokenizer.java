/*
 * Splits a PDF byte range into whole objects: a dictionary or array is returned with all its
 * nested levels, and any other token is returned as a single element. It extends a lower-level
 * element tokenizer and uses its inherited position fields (currentsPos, currentePos) and
 * currentType. It adds startObjectPosition, so getCurrentElement spans from the first byte of the
 * object to the end of the last token read. On the first call, getNextDictionaryElementPos
 * consumes the outer '<<' or '['. After that, hasMoreElements reports false once the matching
 * outer '>>' or ']' is reached.
 */
package jp.co.obtezo.mistyguard.pdf.parser;

import jp.co.obtezo.mistyguard.pdf.PDFDefine;
import jp.co.obtezo.mistyguard.pdf.exception.PDFBaseException;
import jp.co.obtezo.mistyguard.pdf.util.ByteArrayUtil;

/**
 * PDFObjectをElement単位に分解する.<br>
 * 二重山括弧で開始し二重山括弧終了で終わる一つのオブジェクト単位にトークンをまとめる。
 *
 */
public class PDFObjectTokenizer 
	extends PDFObjectElementTokenizer 
{

	/**
	 * Type codes that the inherited tokenizer puts in currentType for an opening '<<' and an
	 * opening '['.
	 */
	public static final int ELEMENT_TYPE_DIC = 1;	// [二重山括弧開始]
	public static final int ELEMENT_TYPE_ARRAY = 4;	// []

	
	private int startObjectPosition;
	/**
	 * Stays true until the first getNextDictionaryElementPos call. While it is true,
	 * hasMoreElements also steps over the outer opener before it looks for a closer.
	 */
	private boolean sflag = true;
	
	
	/**
	 * コンストラクタ.
	 * @param b 解析するByte配列
	 */
	public PDFObjectTokenizer(
		byte[] b)
	{
		super(b);
	}
		
	/**
	 * コンストラクタ.
	 * @param pdfBin PDFのBinary
	 * @param pos 解析開始位置
	 */
	public PDFObjectTokenizer(
			byte[] pdfBin, 
			int pos)
	{
		super(pdfBin);
		
		// 解析位置の設定
		this.currentsPos = pos;
		// Both inherited positions and the object start are set to pos, so the first token is read
		// from there.
		this.currentePos = pos;
		this.startObjectPosition = pos;
	}
	
	/**
	 * 現在のTokenの値(Object単位)を取得する.
	 * @return
	 */
	@Override
	public byte[] getCurrentElement()
	{
		return ByteArrayUtil.subByteArray(bytes, startObjectPosition, currentePos);
	}
	
	/**
	 * [二重山括弧開始]Element単位で内容を取得する
	 * @return Dictionary
	 */
	public byte[] getNextDictionaryElement(
		) 
	throws PDFBaseException
	{
		getNextDictionaryElementPos();
		
		return getCurrentElement();
	}

	/**
	 * オブジェクトの値を取得する(多次元考慮).
	 * @return
	 * @throws PDFBaseException
	 */
	public byte[] getNextObjectElement()
	throws PDFBaseException
	{
		getNextObjectElementPos();

		return getCurrentElement();
	}
	
	public void getNextDictionaryElementPos()
	throws PDFBaseException
	{
		// 先頭のみ、オブジェクトのTokenを取得
		if (sflag) {
			// Cleared before the opener is read, so later hasMoreElements calls no longer skip an
			// opener.
			sflag = false;

			getNextElementPos();
			if ((currentType != ELEMENT_TYPE_DIC) &&
					(currentType != ELEMENT_TYPE_ARRAY) ) {
				// The first token was not a container, so no nested scan is done and that token
				// stays current.
				return;
			}
		}

		getNextObjectElementPos();
	}
	
	/**
	 * [二重山括弧開始]Element単位で解析位置を取得する(多次元考慮).
	 * @throws PDFBaseException
	 */
	public void getNextObjectElementPos()
	throws PDFBaseException
	{
		getNextElementPos();

		if (currentType == ELEMENT_TYPE_DIC) {
			// Starts at 1 because the opening '<<' has already been read.
			int dicLevel = 1;		// [二重山括弧開始]は必須
			
			// Recorded before the loop, so getCurrentElement covers the whole nested dictionary
			// and not only its last token.
			startObjectPosition = currentsPos;			// DICTIONARY開始１

			// Uses the parent's check because the override here would stop at the first inner
			// '>>'.
			while (super.hasMoreElements()) {
				getNextElementPos();
				switch (currentType) {
				case ELEMENT_TYPE_DIC: // DICTIONARY開始
					dicLevel++;				// 階層＋1
					break;
				// Code 11 is treated as the dictionary end. For example, "<< /A << /B 1 >> >>"
				// counts 1, 2, 1, 0 and stops at the outer close.
				case 11: // DICTIONARY終了
					dicLevel--;				// 階層−1
					break;
				}
				
				// 出てきた階層で分岐
				if(dicLevel == 0){	
					break;
				}
			}
			// Dictionary閉じ合わせ異常
			if(dicLevel != 0){
				// Reached when input ends before the level returns to zero, as in "<< /A << /B 1
				// >>", which stops at level 1.
				throw new PDFBaseException("Dictionary enclosed missmatch.",
						PDFBaseException.ERRID_DIC_ENCLOSE_MISS 
						| 1
						);
			}
			// The loop leaves currentType at the closing code, so it is set back so that callers
			// see the object's type.
			currentType = ELEMENT_TYPE_DIC;	// Typeを戻す
		} 
		else if (currentType == ELEMENT_TYPE_ARRAY) { // '['
			int arrayLevel = 1;		// '['は必須
			
			startObjectPosition = currentsPos;			// Array開始１

			while (super.hasMoreElements()) {
				getNextElementPos();
				switch (currentType) {
				case ELEMENT_TYPE_ARRAY: // '['
					arrayLevel++;				// 階層＋1
					break;
				// Code 41 is treated as ']'. The level counts the same way as for dictionaries.
				case 41:	// ']'
					arrayLevel--;				// 階層−1
					break;
				}
				
				// 出てきた階層で分岐
				if(arrayLevel == 0){	
					break;
				}
			}
			// Array閉じ合わせ異常
			if(arrayLevel != 0){
				throw new PDFBaseException("Array enclosed missmatch.",
						PDFBaseException.ERRID_ARRAY_ENCLOSE_MISS 
						| 2
						);
			}
			currentType = ELEMENT_TYPE_ARRAY;	// Typeを戻す
		} 
		else {
			// A plain token is its own object, so the object starts at the token's start.
			startObjectPosition = currentsPos;
		}
	}

	@Override
	public boolean hasMoreElements()
	{
		if (super.hasMoreElements()) {
			int i = currentePos;
			// スペース読み飛ばし
			i = ByteArrayUtil.indexOfNotBytes(bytes, PDFDefine.PDF_SPACE_CHARS, i);

			// 先頭のみ、開始判定
			if (sflag) {
				//  [二重山括弧開始]or Array開始'[' skip
				if (bytes[i] == '[') {
					i += PDFDefine.BYTE_ARRAY_SQUARE_LEFT.length;
				} else {
					i += PDFDefine.BYTE_ARRAY_DOUBLE_ANGLE_LEFT.length;
				}
				// スペース読み飛ばし
				i = ByteArrayUtil.indexOfNotBytes(bytes, PDFDefine.PDF_SPACE_CHARS, i);
			}
			// '>>'出現判定
			if (ByteArrayUtil.compByteArrayFrom(
						bytes, 
						PDFDefine.BYTE_ARRAY_DOUBLE_ANGLE_RIGHT, 
						i
					)
				) {
				// The next token closes the outer dictionary, so the caller's iteration ends here.
				return false;
			} else if (ByteArrayUtil.compByteArrayFrom(
						bytes, 
						PDFDefine.BYTE_ARRAY_SQUARE_RIGHT,	// ']'
						i
					)
				) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}
	
	public int getCurrentStartPosition()
	{
		return startObjectPosition;
	}
	
	public int getCurrentEndPosition()
	{
		return currentePos;
	}
}
