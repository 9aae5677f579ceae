/*
 * Base for numeric PDF arrays that takes only elements with type code 3, either from a parsed
 * array object or from a plain PDFObject array; subclasses add typed readers and writers.
 */
package jp.co.obtezo.mistyguard.pdf.object.common;

import jp.co.obtezo.mistyguard.pdf.exception.PDFObjectCommonException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectArray;

public class PDFObjectArrayNumber extends PDFObjectArray {

    /**
     * コンストラクタ。
     * @throws PDFPaserException
     */
    public PDFObjectArrayNumber() throws PDFPaserException {
        //nop
    }

    /**
     * コンストラクタ。
     * @param obj PDFObject
     * @throws PDFPaserException
     */
    public PDFObjectArrayNumber(PDFObject obj) throws PDFPaserException {
        // Null gives an empty array. Anything other than type code 5 is rejected before the cast
        // to PDFObjectArray, and each element is checked before it is added, so the first bad one
        // throws.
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
    public PDFObjectArrayNumber(PDFObject[] objs) throws PDFPaserException {
        // Same element rule for a bare array; null input leaves the array empty.
        if (objs == null) {
            return;
        }
        for (int i = 0; i < objs.length; i++) {
            if (objs[i] == null || objs[i].getType() != 3) {
                throw new PDFObjectCommonException("Illegal Input Int Array data", PDFObjectCommonException.ERRID_BAD_INT_ARY | 0x0002, getErrObjNum());
            }
            add(objs[i]);
        }
    }

}
