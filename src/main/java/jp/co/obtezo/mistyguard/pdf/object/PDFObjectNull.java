/*
 * Represents the PDF null keyword. Its byte form is always the shared BYTE_ARRAY_NULL constant,
 * and it carries no value of its own. The byte-array constructor accepts only that constant. The
 * other constructors skip any check. toString, getBytes and write all produce the same fixed
 * output.
 */
package jp.co.obtezo.mistyguard.pdf.object;

import java.io.IOException;

import jp.co.obtezo.mistyguard.pdf.bodyobject.PDFBodyObject;
import jp.co.obtezo.mistyguard.pdf.exception.PDFObjectException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.util.ByteArrayUtil;
import jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream;

/** Null Object.
 *  <p>
 *  <dl>
 *  <dt><strong>Impact of data modification</strong></dt>
 *  <dd>None</dd>
 *  </dl>
 *  </p>
 */
public class PDFObjectNull extends PDFObject {

    /** Constructor
     * @param bytes Null Object
     * @exception PDFPaserException Parsing error
     */
    public PDFObjectNull(byte[] bytes) throws PDFPaserException {
        // The whole input is compared with the constant, so any other bytes make construction fail
        // before initialize runs.
        if (ByteArrayUtil.compByteArray(bytes, BYTE_ARRAY_NULL)) {
            initialize();
        } else {
            // The ORed 1 marks this throw site within the ERRID_NO_NULL_OBJ error family.
            throw new PDFObjectException(
                "Not Null Object", PDFObjectException.ERRID_NO_NULL_OBJ | 1, getErrObjNum());
        }
    }

    /** Constructor
     * (Constructor used when reading from actual PDF)
     * @param body Destination body object of addition
     */
    public PDFObjectNull(PDFBodyObject body) {
        // No byte check happens here, so callers reading a PDF must already know the token is
        // null.
        super.initialize(10, body);
    }

    /** Constructor */
    public PDFObjectNull() {
        super.initialize(10);
    }

    /** Initialiser */
    protected void initialize() {
        super.initialize(10);
    }

    /** Convert character string */
    public String toString() {
        return "null";
    }

    /** Return PDF code byte string
     * @return Byte string of Null Object (null)
     */
    public byte[] getBytes() {
        // This returns the shared constant itself, not a copy, so every null object hands out the
        // same array.
        return BYTE_ARRAY_NULL;
    }

    /** Write in PDF file
     * @param pbaos Write stream
     * @exception PDFPaserException Parsing error
     * @exception IOException I/O error
     */
    public void write(PDFByteArrayOutputStream pbaos) throws PDFPaserException, IOException {
        pbaos.write(BYTE_ARRAY_NULL);
    }

    /** Boolean method determining Null Object
     * @param b bytes
     * @return true if it is Null Object
     */
    public static boolean isNullObject(byte[] b) {
        // Unlike the constructor, this uses compByteArrayFrom at offset 0 of b rather than
        // compByteArray on the whole array.
        return ByteArrayUtil.compByteArrayFrom(b, BYTE_ARRAY_NULL, 0);
    }

}
