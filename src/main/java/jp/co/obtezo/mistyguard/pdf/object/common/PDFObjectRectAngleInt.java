/*
 * Represents an integer rectangle x1 y1 x2 y2 on top of PDFObjectArrayInt, with the same
 * positional accessors, origin helper and quarter-turn swap as the double version. Setters cast
 * the element at each index to PDFObjectNumber and change it in place, so the four elements must
 * stay at indexes 0 to 3.
 */
package jp.co.obtezo.mistyguard.pdf.object.common;

import jp.co.obtezo.mistyguard.pdf.exception.PDFObjectCommonException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectNumber;

/**
 * PDFオブジェクト「矩形整数値配列」
 */
public class PDFObjectRectAngleInt extends PDFObjectArrayInt {

	/**
	 * コンストラクタ
	 * 
	 * @param obj								PDFObject（矩形整数値配列）
	 * @throws PDFPaserException 引数チェックエラー
	 */
	public PDFObjectRectAngleInt(PDFObject[] obj) throws PDFPaserException {
		// super(obj) must run first, as Java requires, so the null and length-4 check comes after
		// it and then throws.
		super(obj);
		if ((obj == null) || (obj.length != 4)) {
			throw new PDFObjectCommonException("Illegal Coordinate data(int)"
					, PDFObjectCommonException.ERRID_BAD_COORD_INT | 0x00000001
					, this.getErrObjNum());
		}
	}

	/**
	 * コンストラクタ
	 * 
	 * @param rect								矩形整数値配列
	 * @throws PDFPaserException 引数チェックエラー
	 */
	public PDFObjectRectAngleInt(int[] rect) throws PDFPaserException {
		super(rect);
		if ((rect == null) || (rect.length != 4)) {
			throw new PDFObjectCommonException("Illegal Coordinate data(int)"
					, PDFObjectCommonException.ERRID_BAD_COORD_INT | 0x00000003
					, this.getErrObjNum());
		}
	}

	/**
	 * コンストラクタ
	 * 
	 * @param x1								矩形整数値配列のX1
	 * @param y1								矩形整数値配列のY1
	 * @param x2								矩形整数値配列のX2
	 * @param y2								矩形整数値配列のY2
	 * @throws PDFPaserException 引数チェックエラー
	 */
	public PDFObjectRectAngleInt(int x1, int y1, int x2, int y2) throws PDFPaserException {

		// Objectのリストに直接セット
		super.add(new PDFObjectNumber(x1));
		// Added in x1, y1, x2, y2 order, which is the index order 0 to 3 used by every getter and
		// setter.
		super.add(new PDFObjectNumber(y1));
		super.add(new PDFObjectNumber(x2));
		super.add(new PDFObjectNumber(y2));
	}

	/**
	 * 矩形整数値配列を取得する
	 * 
	 * @return 矩形整数値配列
	 * @throws PDFPaserException 引数チェックエラー
	 */
	public int[] getArray() throws PDFPaserException {
		return super.getValueArray();
	}

	/**
	 * 矩形整数値配列のX1を取得する
	 * 
	 * @return 矩形整数値配列のX1
	 * @throws PDFPaserException 引数チェックエラー
	 */
	public int getX1() throws PDFPaserException {
		return this.getValue(0);
	}

	/**
	 * 矩形整数値配列のY1を取得する
	 * 
	 * @return 矩形整数値配列のY1
	 * @throws PDFPaserException 引数チェックエラー
	 */
	public int getY1() throws PDFPaserException {
		return this.getValue(1);
	}

	/**
	 * 矩形整数値配列のX2を取得する
	 * 
	 * @return 矩形整数値配列のX2
	 * @throws PDFPaserException 引数チェックエラー
	 */
	public int getX2() throws PDFPaserException {
		return this.getValue(2);
	}

	/**
	 * 矩形整数値配列のY2を取得する
	 * 
	 * @return 矩形整数値配列のY2
	 * @throws PDFPaserException 引数チェックエラー
	 */
	public int getY2() throws PDFPaserException {
		return this.getValue(3);
	}

	/**
	 * 矩形整数値配列のX1をセットする
	 * 
	 * @param value								矩形整数値配列のX1
	 */
	public void setX1(int value) {
		((PDFObjectNumber) this.get(0)).setValue(value);
	}

	/**
	 * 矩形整数値配列のY1をセットする
	 * 
	 * @param value								矩形整数値配列のY1
	 */
	public void setY1(int value) {
		((PDFObjectNumber) this.get(1)).setValue(value);
	}

	/**
	 * 矩形整数値配列のX2をセットする
	 * 
	 * @param value								矩形整数値配列のX2
	 */
	public void setX2(int value) {
		((PDFObjectNumber) this.get(2)).setValue(value);
	}

	/**
	 * 矩形整数値配列のY2をセットする
	 * 
	 * @param value								矩形整数値配列のY2
	 */
	public void setY2(int value) {
		((PDFObjectNumber) this.get(3)).setValue(value);
	}

	/**
	 * 座標 X1 Y1を原点とし、X2-X1 Y2-Y1 を幅・高さとするPDFObjectRectAngleDoubleを返す
	 * 
	 * @return 原点 0 0 に合わせたPDFObjectRectAngleDouble
	 * @throws PDFPaserException 引数チェックエラー
	 */
	public PDFObjectRectAngleDouble getNewAjustZeroObject() throws PDFPaserException {
		// Returns a double rectangle, not an int one; the differences are computed in int before
		// widening, e.g. (5, 8, 2, 20) gives 0 0 3 12.
		return new PDFObjectRectAngleDouble(0, 0, Math.abs(this.getX2() - this.getX1()), Math.abs(this.getY2() - this.getY1()));
	}

	/**
	 * 回転させる（±90度、±270度の場合のみX,Yを入れ替える）
	 * 
	 * @param rotate							角度
	 * @throws PDFPaserException 引数チェックエラー
	 */
	public void rotate(int rotate) throws PDFPaserException {
		// Only exactly 90, -90, 270 and -270 swap the axes; e.g. 0 0 30 40 becomes 0 0 40 30, and
		// any other angle leaves it unchanged.
		if (rotate == 90 || rotate == -90 || rotate == 270 || rotate == -270) {

			// temp holds x1 because setX1 overwrites it before y1 receives the old value; x2 is
			// handled the same way below.
			int temp = this.getX1();
			this.setX1(this.getY1());
			this.setY1(temp);

			temp = this.getX2();
			this.setX2(this.getY2());
			this.setY2(temp);
		}
	}
}
