/*
 * RGB colour value stored as three integer components from 0 to 255, accepted either as ints in
 * that range or as fractions from 0 to 1. Output and getR, getG and getB convert back to fractions
 * by dividing by 255, while getRi, getGi and getBi return the stored ints.
 */
package jp.co.obtezo.mistyguard.pdf.object.common;

import java.io.IOException;
import java.text.DecimalFormat;

import jp.co.obtezo.mistyguard.pdf.PDFDefine;
import jp.co.obtezo.mistyguard.pdf.exception.PDFObjectCommonException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream;

public class PDFObjectColor extends PDFObject {

    /**
     * Prints at most five fraction digits and drops trailing zeros, so 255 prints as 1 and 127
     * prints as 0.49804.
     */
    public static DecimalFormat COLOR_DOUBLE_FORMAT = new DecimalFormat("0.#####");

    private int colorR = 0;
    private int colorG = 0;
    private int colorB = 0;

    /**
     * コンストラクタ。
     * @param colorR 赤色
     * @param colorG 緑色
     * @param colorB 青色
     */
    public PDFObjectColor(int colorR, int colorG, int colorB) throws PDFPaserException {
        // Both bounds are inclusive; any component outside 0 to 255 throws before a field is set.
        if (colorR < 0 || colorR > 255 || colorG < 0 || colorG > 255 || colorB < 0 || colorB > 255) {
            throw new PDFObjectCommonException("Out of color range (0-255)", PDFObjectCommonException.ERRID_OUT_CLR_DAT_255 | 0x0001, getErrObjNum());
        }
        this.colorR = colorR;
        this.colorG = colorG;
        this.colorB = colorB;
    }

    /**
     * コンストラクタ。
     * @param color 色
     */
    public PDFObjectColor(int[] color) throws PDFPaserException {
        // A null or wrong-length array gets its own error id, and this is checked before the range
        // so the index reads stay in bounds.
        if ((color == null) || (color.length != 3)) {
            throw new PDFObjectCommonException("Unsupport color data", PDFObjectCommonException.ERRID_BAD_CLR_DAT | 0x0002, getErrObjNum());
        } else if (color[0] < 0 || color[0] > 255 || color[1] < 0 || color[1] > 255 || color[2] < 0 || color[2] > 255) {
            throw new PDFObjectCommonException("Out of color range (0-255)", PDFObjectCommonException.ERRID_OUT_CLR_DAT_255 | 0x0003, getErrObjNum());
        }
        colorR = color[0];
        colorG = color[1];
        colorB = color[2];
    }

    /**
     * コンストラクタ。
     * @param colorR 赤色
     * @param colorG 緑色
     * @param colorB 青色
     */
    public PDFObjectColor(double colorR, double colorG, double colorB) throws PDFPaserException {
        if (colorR < 0.0 || colorR > 1.0 || colorG < 0.0 || colorG > 1.0 || colorB < 0.0 || colorB > 1.0) {
            throw new PDFObjectCommonException("Out of color range (0-1)", PDFObjectCommonException.ERRID_OUT_CLR_DAT_1 | 0x0004, getErrObjNum());
        }
        // The product is truncated, not rounded: 0.5 becomes 127, and getR then returns about
        // 0.498. Only 1.0 reaches 255. A NaN component passes the range check, because every
        // comparison with NaN is false, and the cast turns it into 0.
        this.colorR = (int) (colorR * 255);
        this.colorG = (int) (colorG * 255);
        this.colorB = (int) (colorB * 255);
    }

    /**
     * コンストラクタ。
     * @param color 色
     */
    public PDFObjectColor(double[] color) throws PDFPaserException {
        if ((color == null) || (color.length != 3)) {
            throw new PDFObjectCommonException("Unsupport color data", PDFObjectCommonException.ERRID_BAD_CLR_DAT | 0x0005, getErrObjNum());
        } else if (color[0] < 0.0 || color[0] > 1.0 || color[1] < 0.0 || color[1] > 1.0 || color[2] < 0.0 || color[2] > 1.0) {
            throw new PDFObjectCommonException("Out of color range (0-1)", PDFObjectCommonException.ERRID_OUT_CLR_DAT_1 | 0x0006, getErrObjNum());
        }
        // Same truncation as the three-double constructor.
        colorR = (int) (color[0] * 255);
        colorG = (int) (color[1] * 255);
        colorB = (int) (color[2] * 255);
    }

    @Override
    public void write(PDFByteArrayOutputStream pbaos) throws PDFPaserException, IOException {
        // Writes each component as a fraction preceded by a space, between BYTE_ARRAY_SQUARE_LEFT
        // and BYTE_ARRAY_SQUARE_RIGHT, with one more space before the closing byte. For 255, 0 and
        // 127 the printed values are 1, 0 and 0.49804.
        pbaos.write(PDFDefine.BYTE_ARRAY_SQUARE_LEFT);
        pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
        pbaos.write(COLOR_DOUBLE_FORMAT.format(colorR / 255.0).getBytes());
        pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
        pbaos.write(COLOR_DOUBLE_FORMAT.format(colorG / 255.0).getBytes());
        pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
        pbaos.write(COLOR_DOUBLE_FORMAT.format(colorB / 255.0).getBytes());
        pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
        pbaos.write(PDFDefine.BYTE_ARRAY_SQUARE_RIGHT);
    }

    public double getR () {
        return colorR / 255.0;
    }

    public double getG () {
        return colorG / 255.0;
    }

    public double getB () {
        return colorB / 255.0;
    }

    public int getRi () {
        return colorR;
    }

    public int getGi () {
        return colorG;
    }

    public int getBi () {
        return colorB;
    }

}
