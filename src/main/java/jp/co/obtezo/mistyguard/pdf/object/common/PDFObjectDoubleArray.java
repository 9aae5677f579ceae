/*
 * Writes an array of doubles as a space-separated PDF array, formatting each element with
 * java.text.DecimalFormat to a number of fraction digits chosen per instance.
 */
package jp.co.obtezo.mistyguard.pdf.object.common;

import java.io.IOException;
import java.text.DecimalFormat;

import jp.co.obtezo.mistyguard.pdf.PDFDefine;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream;

/**
 * PDFオブジェクト「小数点配列」
 */
public class PDFObjectDoubleArray extends PDFObject {

	/** 小数形式 */
	public static DecimalFormat RECT_DOUBLE_FORMAT = new DecimalFormat("0.#####");

	/** 小数値配列 */
	private double[] value;

	/** 小数点以下の桁数 */
	private int decimal = -1;

	/**
	 * コンストラクタ
	 *
	 * @param value								小数値配列
	 */
	public PDFObjectDoubleArray(double[] value) {
		this.value = value;
	}

	/**
	 * コンストラクタ
	 *
	 * @param value								小数値配列
	 * @param decimal							小数点以下の桁数
	 */
	public PDFObjectDoubleArray(double[] value, int decimal) {
		this.value = value;
		this.decimal = decimal;
	}

	/* (非 Javadoc)
	 * @see jp.co.obtezo.mistyguard.pdf.object.PDFObject#write(jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream)
	 */
	@Override
	public void write(PDFByteArrayOutputStream pbaos) throws PDFPaserException, IOException {

		// A negative decimal (the default -1) uses the shared pattern with up to five optional
		// digits, 0 prints whole numbers, and n builds "0." followed by n optional digits.
		// DecimalFormat rounds half-even, so with 0 the value 2.5 prints 2, and with 2 the value
		// 3.14159 prints 3.14 while 1.0 prints 1.
		DecimalFormat dformat = null;

		// 設定された桁数から出力する小数点の桁数をきめる
		if (this.decimal < 0) {

			// 設定なし
			dformat = RECT_DOUBLE_FORMAT;

		} else if (this.decimal == 0) {

			// 小数点以下０桁のため，小数点なし
			dformat = new DecimalFormat("0");

		} else {

			// 設定値分フォーマットを生成
			StringBuffer dformatStr = new StringBuffer("0.");
			for (int i = 0; i < this.decimal; i++) {
				dformatStr.append("#");
			}
			dformat = new DecimalFormat(dformatStr.toString());
		}

		// 小数点配列開始
		pbaos.write(PDFDefine.BYTE_ARRAY_SQUARE_LEFT);

		// A null array writes only the two brackets; elements get a single space between them,
		// none before the first or after the last.
		for (int i = 0; this.value != null && i < this.value.length; i++) {
			if (i != 0) {
				pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
			}
			pbaos.write(dformat.format(this.value[i]).getBytes());
		}

		// 小数点配列終了
		pbaos.write(PDFDefine.BYTE_ARRAY_SQUARE_RIGHT);
	}
}
