/*
 * Holds a PDF number as the raw text bytes in value, and never stores a separate numeric field.
 * Byte-array constructors check the bytes with ByteArrayUtil.isNumber before keeping them. The int
 * and double constructors and setters convert through ByteArrayUtil instead. Reads parse the bytes
 * again on every call, while getBytes and write emit them unchanged. Only the setters call
 * setFlagModify, so only later changes mark the object for rewriting. getClone gives the copy its
 * own byte array.
 */
package jp.co.obtezo.mistyguard.pdf.object;

import java.io.IOException;

import jp.co.obtezo.mistyguard.pdf.bodyobject.PDFBodyObject;
import jp.co.obtezo.mistyguard.pdf.exception.PDFObjectException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.util.ByteArrayUtil;
import jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream;

/** Numerical Object (Equivalent to Integer and Real of Acrobat)
 *  <p>
 *  <dl>
 *  <dt><strong>Impact of data modification</strong></dt>
 *  <dd>None</dd>
 *  </dl>
 *  </p>
 */
public class PDFObjectNumber extends PDFObject {

    /** Byte representation of the value */
    protected byte[] value;

    /** Constructor 1 */
    public PDFObjectNumber() {
        // value stays null here until a setter assigns it; getClone handles that null case.
        initialize();
    }

    /** Constructor 2
     * @param value Value
     * @exception PDFPaserException Thrown when objects to be generated are not Numerical Object
     */
    public PDFObjectNumber(byte[] value) throws PDFPaserException {
        // The check runs before assignment, so an array that is not a number is never stored; the
        // ORed 1 and 2 tell the two constructors apart.
        if (ByteArrayUtil.isNumber(value) == false) {
            throw new PDFObjectException(
                "Not Number ", PDFObjectException.ERRID_NO_NUM | 1, getErrObjNum());
        }
        // The caller's array is stored without copying, so later changes to it show through this
        // object.
        this.value = value;
        super.initialize(3);
    }

    /** Constructor 3
     * (Constructor used when reading from actual PDF)
     * @param value Value
     * @param body Destination body object of addition
     * @exception PDFPaserException Thrown when objects to be generated are not Number Object
     */
    public PDFObjectNumber(byte[] value, PDFBodyObject body) throws PDFPaserException {
        if (ByteArrayUtil.isNumber(value) == false) {
            throw new PDFObjectException(
                "Not Number ", PDFObjectException.ERRID_NO_NUM | 2, getErrObjNum());
        }
        this.value = value;
        // This passes the same type value as the other constructors, but also attaches the object
        // to the given body.
        super.initialize(3, body);
    }

    /** Constructor 4 (int type)
     * @param value Value
     */
    public PDFObjectNumber(int value) {
        this.value = ByteArrayUtil.intToByte(value);
        initialize();
    }

    /** Constructor 5 (double type, all digits)
     * @param value Value
     */
    public PDFObjectNumber(double value) {
        this.value = ByteArrayUtil.doubleToByte(value);
        initialize();
    }

    /** Constructor 6 (double type with format argument)
     * @param value Value
     * @param f Format argument passed to the byte conversion
     */
    public PDFObjectNumber(double value, int f) {
        this.value = ByteArrayUtil.doubleToByte(value, f);
        initialize();
    }

    /** Initialiser */
    protected void initialize() {
        super.initialize(3);
    }

    /** Convert character string
     * @return Object to be translated (Numerical Object)
     */
    public String toString() {
        return new String(value);
    }

    /** Return PDF code byte string
     * @return Byte string of this object (same code)
     */
    public byte[] getBytes() {
        // This returns the internal array; changing it alters this object without setting the
        // modify flag.
        return value;
    }

    /** Write in PDF file
     * @param pbaos Write stream
     * @exception PDFPaserException Parsing error
     * @exception IOException I/O error
     */
    public void write(PDFByteArrayOutputStream pbaos) throws PDFPaserException, IOException {
        pbaos.write(value);
    }

    /** Acquire value (int)
     * @return value value
     * @exception PDFPaserException Parsing error
     */
    public int getIntValue() throws PDFPaserException {
        // The int is parsed from the stored bytes on each call; nothing is cached.
        return ByteArrayUtil.byteNumToInt(value);
    }

    /** Acquire value (double)
     * @return value Value of double type
     */
    public double getDoubleValue() {
        return ByteArrayUtil.byteNumToDouble(value);
    }

    /** Update value (int)
     * @param value value
     */
    public void setValue(int value) {
        this.value = ByteArrayUtil.intToByte(value);
        // Setters mark the object modified, unlike the constructors, because they change an
        // existing value that must be rewritten.
        setFlagModify();
    }

    /** Update value (double type, all digits)
     * @param value value
     */
    public void setValue(double value) {
        this.value = ByteArrayUtil.doubleToByte(value);
        setFlagModify();
    }

    /** Update value (double type with format argument)
     * @param value value
     * @param f Format argument passed to the byte conversion
     */
    public void setValue(double value, int f) {
        this.value = ByteArrayUtil.doubleToByte(value, f);
        setFlagModify();
    }

    /** Copy object (deep clone)
     * @return Clone object 
     * @exception PDFObjectException Processing problem
     */
    public PDFObject getClone() throws PDFObjectException {
        try {
            // newInstance needs a public no-argument constructor, which constructor 1 supplies;
            // any subclass must have one as well. Any failure is wrapped with its cause below.
            PDFObjectNumber cloneNum = (PDFObjectNumber)this.getClass().newInstance();
            // Superclass state is copied first; value is then replaced so the clone never shares
            // the byte array with this object.
            this.cloneCopyData(cloneNum);
            if (this.value != null) {
                byte[] cloneByte = new byte[this.value.length];
                for (int i = 0; i < this.value.length; i++) cloneByte[i] = this.value[i];
                cloneNum.value = cloneByte;
                return cloneNum;
            }
            // When value is null, the clone keeps the null left by constructor 1.
            return cloneNum;
        } catch (Exception e) {
            throw new PDFObjectException(
                    "Number Object Cloning Fault", PDFObjectException.ERRID_NUM_CLONE_OBJ_FAULT | 3, getErrObjNum(), e);
        }
    }
}
