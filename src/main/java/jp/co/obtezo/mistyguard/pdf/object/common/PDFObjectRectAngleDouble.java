/*
 * Represents a rectangle as four numbers x1 y1 x2 y2 on top of PDFObjectArrayDouble, with
 * accessors by position, a helper that moves it to the origin and a quarter-turn axis swap.
 * Getters read through getValue(index), and setters cast the element at that index to
 * PDFObjectNumber and change it in place. Both rely on the four elements sitting at indexes 0 to 3
 * in that order.
 */
package jp.co.obtezo.mistyguard.pdf.object.common;

import jp.co.obtezo.mistyguard.pdf.exception.PDFObjectCommonException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectNumber;

/**
 * PDFオブジェクト「矩形小数点配列」
 */
public class PDFObjectRectAngleDouble extends PDFObjectArrayDouble {

	/**
	 * コンストラクタ
	 * 
	 * @param obj								PDFObject（矩形小数点配列）
	 * @throws PDFPaserException 引数チェックエラー
	 */
	public PDFObjectRectAngleDouble(PDFObject[] obj) throws PDFPaserException {
		super(obj);
		// The length check can only run after super(obj), since Java requires the superclass
		// constructor first; a null or wrong-sized array then throws.
		if ((obj == null) || (obj.length != 4)) {
			throw new PDFObjectCommonException("Illegal Coordinate data(double)"
					, PDFObjectCommonException.ERRID_BAD_COORD_DBL | 0x00000001
					, this.getErrObjNum());
		}
	}

	/**
	 * コンストラクタ
	 * 
	 * @param rect								矩形小数点配列
	 * @throws PDFPaserException 引数チェックエラー
	 */
	public PDFObjectRectAngleDouble(double[] rect) throws PDFPaserException {
		super(rect);
		if ((rect == null) || (rect.length != 4)) {
			throw new PDFObjectCommonException("Illegal Coordinate data(double)"
					, PDFObjectCommonException.ERRID_BAD_COORD_DBL | 0x00000003
					, this.getErrObjNum());
		}
	}

	/**
	 * コンストラクタ
	 * 
	 * @param x1								矩形小数点配列のX1
	 * @param y1								矩形小数点配列のY1
	 * @param x2								矩形小数点配列のX2
	 * @param y2								矩形小数点配列のY2
	 * @throws PDFPaserException 引数チェックエラー
	 */
	public PDFObjectRectAngleDouble(double x1, double y1, double x2, double y2) throws PDFPaserException {
		// Objectのリストに直接セット
		super.add(new PDFObjectNumber(x1));
		// Elements are added in x1, y1, x2, y2 order, matching the indexes 0 to 3 that the getters
		// and setters use.
		super.add(new PDFObjectNumber(y1));
		super.add(new PDFObjectNumber(x2));
		super.add(new PDFObjectNumber(y2));
	}

	/**
	 * 矩形小数点配列を取得する
	 * 
	 * @return 矩形小数点配列
	 * @throws PDFPaserException 引数チェックエラー
	 */
	public double[] getArray() throws PDFPaserException {
		return super.getValueArray();
	}

	/**
	 * 矩形小数点配列のX1を取得する
	 * 
	 * @return 矩形小数点配列のX1
	 * @throws PDFPaserException 引数チェックエラー
	 */
	public double getX1() throws PDFPaserException {
		return getValue(0);
	}

	/**
	 * 矩形小数点配列のY1を取得する
	 * 
	 * @return 矩形小数点配列のY1
	 * @throws PDFPaserException 引数チェックエラー
	 */
	public double getY1() throws PDFPaserException {
		return getValue(1);
	}

	/**
	 * 矩形小数点配列のX2を取得する
	 * 
	 * @return 矩形小数点配列のX2
	 * @throws PDFPaserException 引数チェックエラー
	 */
	public double getX2() throws PDFPaserException {
		return getValue(2);
	}

	/**
	 * 矩形小数点配列のY2を取得する
	 * 
	 * @return 矩形小数点配列のY2
	 * @throws PDFPaserException 引数チェックエラー
	 */
	public double getY2() throws PDFPaserException {
		return getValue(3);
	}

	/**
	 * 矩形小数点配列のX1をセットする
	 * 
	 * @param value								矩形小数点配列のX1
	 */
	public void setX1(double value) {
		((PDFObjectNumber) this.get(0)).setValue(value);
	}

	/**
	 * 矩形小数点配列のY1をセットする
	 * 
	 * @param value								矩形小数点配列のY1
	 */
	public void setY1(double value) {
		((PDFObjectNumber) this.get(1)).setValue(value);
	}

	/**
	 * 矩形小数点配列のX2をセットする
	 * 
	 * @param value								矩形小数点配列のX2
	 */
	public void setX2(double value) {
		((PDFObjectNumber) this.get(2)).setValue(value);
	}

	/**
	 * 矩形小数点配列のY2をセットする
	 * 
	 * @param value								矩形小数点配列の y2
	 */
	public void setY2(double value) {
		((PDFObjectNumber) this.get(3)).setValue(value);
	}

	/**
	 * 座標 X1 Y1を原点とし、X2-X1 Y2-Y1 を幅・高さとするPDFObjectRectAngleDoubleを返す
	 * 
	 * @return 原点 0 0 に合わせたPDFObjectRectAngleDouble
	 * @throws PDFPaserException 引数チェックエラー
	 */
	public PDFObjectRectAngleDouble getNewAjustZeroObject() throws PDFPaserException {
		// Width and height are absolute differences, so corner order does not matter: (100, 50,
		// 40, 250) gives a new rectangle 0 0 60 200, and this one is left unchanged.
		return new PDFObjectRectAngleDouble(0, 0, Math.abs(this.getX2() - this.getX1()), Math.abs(this.getY2() - this.getY1()));
	}

	/**
	 * 原点 0 0 に合わせたPDFObjectRectAngleDoubleを回転させて返す
	 * 
	 * @param rotate							角度
	 * @return 原点 0 0 に合わせて回転させたPDFObjectRectAngleDouble
	 * @throws PDFPaserException 引数チェックエラー
	 */
	public PDFObjectRectAngleDouble getNewAjustZeroObject(int rotate) throws PDFPaserException {
		// Normalises first and then rotates the copy, so at 90 degrees the 0 0 60 200 example
		// becomes 0 0 200 60.
		PDFObjectRectAngleDouble rect = this.getNewAjustZeroObject();
		rect.rotate(rotate);
		return rect;
	}

	/**
	 * 回転させる（±90度、±270度の場合のみX,Yを入れ替える）
	 * 
	 * @param rotate							角度
	 * @throws PDFPaserException 引数チェックエラー
	 */
	public void rotate(int rotate) throws PDFPaserException {
		// Only exactly 90, -90, 270 and -270 swap x and y of both corners; 0, 180 or 450 leave it
		// unchanged. E.g. 10 20 110 70 becomes 20 10 70 110.
		if (rotate == 90 || rotate == -90 || rotate == 270 || rotate == -270) {

			// x1 is saved first because setX1 overwrites it before y1 receives the old value; the
			// same applies to the second corner.
			double temp = this.getX1();
			this.setX1(this.getY1());
			this.setY1(temp);

			temp = this.getX2();
			this.setX2(this.getY2());
			this.setY2(temp);
		}
	}
}
