/*
 * Numeric PDF array built from doubles, where each value added here becomes a PDFObjectNumber
 * written with a fixed count of fraction digits. The count is set once per array, with a default
 * of 5, and add, setValue and the double[] constructors all use it. Readers get values back as
 * doubles by index.
 */
package jp.co.obtezo.mistyguard.pdf.object.common;

import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectNumber;

public class PDFObjectArrayDouble extends PDFObjectArrayNumber {

    /**
     * Digit count passed to each PDFObjectNumber created here; elements that arrive through the
     * PDFObject constructors are added as they are and do not get this setting.
     */
    private int decimal = 5;

    public PDFObjectArrayDouble(double[] value) throws PDFPaserException {
        addArray(value);
    }

    /**
     * コンストラクタ。
     * @throws PDFPaserException
     */
    public PDFObjectArrayDouble() throws PDFPaserException {
        //nop
    }

    /**
     * コンストラクタ。
     * @param obj PDFObject
     * @throws PDFPaserException
     */
    public PDFObjectArrayDouble(PDFObject obj) throws PDFPaserException {
        super(obj);
    }

    /**
     * コンストラクタ。
     * @param objs PDFObject[]
     * @throws PDFPaserException
     */
    public PDFObjectArrayDouble(PDFObject[] objs) throws PDFPaserException {
        super(objs);
    }

    /**
     * コンストラクタ。
     * @param value
     * @param decimal
     * @throws PDFPaserException
     */
    public PDFObjectArrayDouble(double[] value, int decimal) throws PDFPaserException {
        // Set before addArray so the initial values use this count; the single-argument double[]
        // constructor gets the field's default of 5 instead.
        this.decimal = decimal;
        addArray(value);
    }

    private void addArray(double[] value) {
        // A null array leaves this one empty instead of throwing.
        if (value == null)
            return;
        for (int i = 0; i < value.length; i++) {
            add(new PDFObjectNumber(value[i], decimal));
        }
    }

    /**
     * 出力時の小数点桁数
     * @return
     */
    public int getDecimal() {
        return decimal;
    }

    /**
     * 数値情報を読み取る
     * @return double[]
     * @throws PDFPaserException
     */
    public double[] getValueArray() throws PDFPaserException {
        double[] ret = new double[size()];
        for (int i = 0; i < size(); i++) {
            ret[i] = getValue(i);
        }
        return ret;
    }

    /**
     * 指定位置のデータを取得する。
     * @param idx 位置
     * @return 値
     * @throws PDFPaserException
     */
    public double getValue(int idx) throws PDFPaserException {
        return getObjectNumber(idx).getDoubleValue();
    }

    /**
     * 値追加
     * @param value 値
     */
    public void add(double value) {
        add(new PDFObjectNumber(value, decimal));
    }

    /**
     * 指定位置のデータを置き換える。
     * @param idx
     * @param value
     * @throws PDFPaserException
     */
    public void setValue(int idx, double value) throws PDFPaserException {
        getObjectNumber(idx).setValue(value, decimal);
    }

}
