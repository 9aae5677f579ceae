/*
 * Holds an int array, given directly or taken from a parsed array object whose elements must all
 * be numbers, and writes it as a space-separated PDF array. The read methods treat a null array as
 * empty or out of range.
 */
package jp.co.obtezo.mistyguard.pdf.object.common;

import java.io.IOException;

import jp.co.obtezo.mistyguard.pdf.PDFDefine;
import jp.co.obtezo.mistyguard.pdf.exception.PDFObjectCommonException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectArray;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectNumber;
import jp.co.obtezo.mistyguard.pdf.util.ByteArrayUtil;
import jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream;

/**
 * PDFオブジェクト「整数値配列」
 */
public class PDFObjectIntArray extends PDFObject {

	/** 整数値配列 */
	private int[] value;

	/**
	 * コンストラクタ
	 * 
	 * @param obj								PDFObject（整数値配列）
	 * @throws PDFPaserException 引数チェックエラー
	 */
	public PDFObjectIntArray(PDFObject obj) throws PDFPaserException {
		// A null argument leaves value null, which getSize reports as 0 and write emits as empty
		// brackets.
		if (obj == null) {
			// パラメータ省略時は何もしない
			return;
		}

		// 引数チェック（配列型）
		if (obj.getType() != 5) {
			// 引数エラー
			throw new PDFObjectCommonException("Illegal Input Int Array data"
					, PDFObjectCommonException.ERRID_BAD_INT_ARY | 0x00000001
					, this.getErrObjNum());
		}

		// 要素配列を取得
		PDFObject[] objs = ((PDFObjectArray) obj).getObjects();
		// The outer object was checked against type code 5 before its cast. Each element is
		// checked for null and type code 3 before its cast, and the first bad element throws,
		// discarding the half-filled array.
		this.value = new int[objs.length];

		// 要素ごとにチェック
		for (int i = 0; i < objs.length; i++) {

			// 引数チェック（数値型）
			if (objs[i] == null || objs[i].getType() != 3) {
				// 引数エラー
				throw new PDFObjectCommonException("Illegal Input Int Array data"
						, PDFObjectCommonException.ERRID_BAD_INT_ARY | 0x00000002
						, this.getErrObjNum());
			}

			// 配列にセット
			this.value[i] = ((PDFObjectNumber) objs[i]).getIntValue();
		}
	}

	/**
	 * コンストラクタ
	 * 
	 * @param value								整数値配列
	 */
	public PDFObjectIntArray(int[] value) {
		this.value = value;
	}

	/* (非 Javadoc)
	 * @see jp.co.obtezo.mistyguard.pdf.object.PDFObject#write(jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream)
	 */
	@Override
	public void write(PDFByteArrayOutputStream pbaos) throws PDFPaserException, IOException {

		// 整数値配列開始
		pbaos.write(PDFDefine.BYTE_ARRAY_SQUARE_LEFT);

		// Spaces go only between elements, e.g. {1, 2, 3} gives the three numbers with two spaces
		// inside the brackets.
		for (int i = 0; this.value != null && i < this.value.length; i++) {

			if (i != 0) {
				pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
			}
			pbaos.write(ByteArrayUtil.intToByte(this.value[i]));
		}

		// 整数値配列終了
		pbaos.write(PDFDefine.BYTE_ARRAY_SQUARE_RIGHT);
	}

	/**
     * 整数値配列を取得する
     * 
     * @return 整数値配列
     */
	public int[] getVale() {
		// Returns the stored array itself, possibly null, so changes the caller makes show in
		// later write output.
		return this.value;
	}

	/**
     * 指定した整数値配列を取得する
     * 
     * @param idx								位置
     * @return 整数値配列
     * @throws PDFPaserException 引数チェックエラー
     */
	public int getVale(int idx) throws PDFPaserException {
		// A null array or an index at or past the length throws PDFObjectCommonException instead
		// of returning.
		if (this.value != null && this.value.length > idx) {
			return this.value[idx];
		}

		// 引数エラー
		throw new PDFObjectCommonException("Out of Int Array Index"
				, PDFObjectCommonException.ERRID_OUT_IDX_INT_ARY | 0x00000003
				, this.getErrObjNum());
	}

	/**
     * 整数値配列のサイズを取得する
     * 
     * @return 整数値配列のサイズ
     */
	public int getSize() {
		if (this.value == null) {
			return 0;
		}
		return this.value.length;
	}
}
