/*
 * Integer PDF array that builds elements from int values or copies them from a parsed array, and
 * reads them back as ints. Reads by index check both the bounds and the element type, and throw
 * PDFObjectCommonException with a separate error id for each failure.
 */
package jp.co.obtezo.mistyguard.pdf.object.common;

import jp.co.obtezo.mistyguard.pdf.exception.PDFObjectCommonException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectArray;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectNumber;

public class PDFObjectArrayInt extends PDFObjectArrayNumber {

    /**
     * コンストラクタ。
     * @param obj PDFObject
     * @throws PDFPaserException
     */
    public PDFObjectArrayInt(PDFObject obj) throws PDFPaserException {
        // Repeats the parent's checks here rather than calling super(obj). Null gives an empty
        // array, and any object whose type code is not 5 is rejected before being cast to
        // PDFObjectArray. Each element must be non-null with type code 3, the code that getValue
        // later casts to PDFObjectNumber. The first element that fails stops construction with an
        // exception.
        if (obj == null) {
            return;
        }
        if (obj.getType() != 5) {
            throw new PDFObjectCommonException("Illegal Input Int Array data", PDFObjectCommonException.ERRID_BAD_INT_ARY | 0x0001, getErrObjNum());
        }
        PDFObject[] objs = ((PDFObjectArray) obj).getObjects();
        for (int i = 0; i < objs.length; i++) {
            if (objs[i] == null || objs[i].getType() != 3) {
                throw new PDFObjectCommonException("Illegal Input Int Array data", PDFObjectCommonException.ERRID_BAD_INT_ARY | 0x0002, getErrObjNum());
            }
            add(objs[i]);
        }
    }

    /**
     * コンストラクタ。
     * @param objs PDFObject[]
     * @throws PDFPaserException
     */
    public PDFObjectArrayInt(PDFObject[] objs) throws PDFPaserException {
        super(objs);
    }

    /**
     * コンストラクタ。
     * @throws PDFPaserException
     */
    public PDFObjectArrayInt() throws PDFPaserException {
        //nop
    }

    /**
     * コンストラクタ。
     * @param value
     * @throws PDFPaserException
     */
    public PDFObjectArrayInt(int[] value) throws PDFPaserException {
        // A null array leaves this one empty instead of throwing.
        if (value == null)
            return;
        for (int i = 0; i < value.length; i++) {
            add(new PDFObjectNumber(value[i]));
        }
    }

    /**
     * 数値情報を読み取る
     * @return int[]
     * @throws PDFPaserException
     */
    public int[] getValueArray() throws PDFPaserException {
        int[] ret = new int[size()];
        for (int i = 0; i < size(); i++) {
            ret[i] = getValue(i);
        }
        return ret;
    }

    /**
     * 指定位置の値を取得する。
     * @param idx 位置
     * @return 値
     * @throws PDFPaserException
     */
    public int getValue(int idx) throws PDFPaserException {
        // An index at or past size() throws with ERRID_OUT_IDX_INT_ARY; an element that is null or
        // not type code 3 throws with ERRID_NOT_INT_VALUE rather than being converted.
        if (size() <= idx) {
            throw new PDFObjectCommonException("Out of Int Array Index", PDFObjectCommonException.ERRID_OUT_IDX_INT_ARY | 0x0003, getErrObjNum());
        }
        PDFObject obj = get(idx);
        if (obj != null && obj.getType() == 3) {
            return ((PDFObjectNumber) obj).getIntValue();
        } else {
            throw new PDFObjectCommonException("Its bad value.(not int data)", PDFObjectCommonException.ERRID_NOT_INT_VALUE | 0x0003, getErrObjNum());
        }
    }

    /**
     * 値追加
     * @param value 値
     */
    public void add(int value) {
        add(new PDFObjectNumber(value));
    }
}
