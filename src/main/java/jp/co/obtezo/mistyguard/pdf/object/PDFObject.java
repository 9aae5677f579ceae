/*
 * Abstract base for PDF object values. It keeps the object type and a link to the owning
 * PDFBodyObject, and it fetches encryption info, the xref/trailer structure, the object link and
 * the object number through that body instead of storing them. Subclasses supply write, and
 * getBytes and toString serialize the object by running write into a PDFByteArrayOutputStream.
 * Most body-dependent calls return null, -1 or false when no body is attached, but getObjectLink
 * throws, so initialize or setBody should run before lookups. getClone makes a deep copy through
 * Java serialization, so every field it reaches, including the body, must be serializable.
 */
package jp.co.obtezo.mistyguard.pdf.object;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import jp.co.obtezo.mistyguard.pdf.PDFEncryptInfo;
import jp.co.obtezo.mistyguard.pdf.PDFStructure;
import jp.co.obtezo.mistyguard.pdf.bodyobject.PDFBodyObject;
import jp.co.obtezo.mistyguard.pdf.exception.PDFObjectException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream;

//*******************************************************************************
//	PDFObject Class
//	This class is the super class of Object data. This class is Abstract. 
//	The Object data is described to inherit the super classes of this class. 
//	This class is equipped with the common field and a method. 
//	The method the same as a field works regardless of the type in a super class.
//	When acquiring a field or a method, the type, ID, the necessity of Encryption, the structure of xref, the Trailer structure is always needed.
//	Therefore, a set method of Body Object must be describeded to call a set method of this class. 
//	When acquiring a field or a method, the type, ID, Objects with link data, the necessity of Encryption, the structure of xref, and the Trailer structure are obtained. 
//	However, this data does not store PDFObject. You reference the data that has been written to PDFBodyObject. 
//	Therefore, when a request of obtaining this data is issued, you must obtain it by way of inquiring the upper layer class of PDFBodyObject or higher layer class of PDF.
//	 
//	@see PDFEncryptInfo		:	Information on Encryption is stored here
//	@see PDFStructure			:	Data on xref structure, Trailer structure is input
//	@see PDFBodyObject		:	A binding destination of Object Object
//*******************************************************************************
public abstract class PDFObject implements PDFObjectImpl, Cloneable, Serializable {
    //**************************************************
    // member variables
    //**************************************************
    protected int type;    // Object type
    /**
     * Null until initialize or setBody runs; every method that delegates to the body checks for
     * null first.
     */
    public PDFBodyObject body = null;    // body object

    //**************************************************
    // functions
    //**************************************************
    //==================================================
    // initialize. (The body object and the Object type are set here)
    //==================================================
    public void initialize(int type, PDFBodyObject body) {
        this.setBody(body);
        this.setType(type);
    }

    //==================================================
    // initialize. (Only an Object type is set here)
    //==================================================
    protected void initialize(int type) {
        // Only the type changes here; the body keeps whatever value it had.
        this.setType(type);
    }

    //==================================================
    // Obtain an Object type
    //==================================================
    public int getType() {
        return (this.type);
    }

    //==================================================
    // The Object type is set here.
    //==================================================
    public void setType(int type) {
        this.type = type;
    }

    //==================================================
    // The pointer of the upper layer instance (PDFBodyObject class) is set to this class
    //==================================================
    public void setBody(PDFBodyObject body) {
        this.body = body;
    }

    //==================================================
    // Obtain an Encryption parameter
    //==================================================
    public PDFEncryptInfo getCryptInfo() {
        // A detached object has no encryption info, so callers must handle null.
        if (this.body == null) {
            return null;
        } else {
            return (this.body.getCryptInfo());
        }
    }

    //==================================================
    // Obtain the xref / Trailer structure
    //==================================================
    public PDFStructure getStructure() {
        if (this.body == null) {
            return null;
        } else {
            return (this.body.getStructure());
        }
    }

    //==================================================
    // Obtain the body object
    //==================================================
    public PDFBodyObject getBody() {
        return (this.body);
    }

    //==================================================
    // String that has been written to this class
    //==================================================
    @Override
    public String toString() {
        try {
            // Uses the platform default charset and returns null instead of throwing when writing
            // fails.
            return (new String(this.getBytes()));
        } catch (Exception ex) {
            return null;
        }
    }

    //==================================================
    // Bytes displaying this class
    //==================================================
    public byte[] getBytes() throws PDFPaserException {
        byte[] object = null;

        try {
            // An IOException from write is wrapped with error id ERRID_WRITE_STREAM_OBJ | 1 and
            // the object number, which is -1 without a body; a PDFPaserException from write passes
            // through unchanged.
            PDFByteArrayOutputStream pbaos = new PDFByteArrayOutputStream();
            this.write(pbaos);
            object = pbaos.toByteArray();
        } catch (IOException ex) {
            throw new PDFObjectException("Could not write data(Object)",
                    PDFObjectException.ERRID_WRITE_STREAM_OBJ | 0x00000001,
                    this.getErrObjNum(),
                    ex);
        }

        return (object);
    }

    //===================================================
    // Write this class to the Buffer
    //===================================================
    abstract public void write(PDFByteArrayOutputStream pbaos) throws PDFPaserException, IOException;

    //===================================================
    // Write this class to the Buffer
    //===================================================
    public void write(PDFByteArrayOutputStream pbaos, PDFBodyObject body) throws PDFPaserException, IOException {
        // Attaches this object to the given body before writing, so lookups made during write use
        // that body. The new attachment stays after the call returns.
        this.setBody(body);

        this.write(pbaos);
    }

    //===================================================
    // Update flag is set on the body object of this class.
    //===================================================
    public void setFlagModify() {
        // Does nothing when no body is attached, so a change to a detached object is not recorded
        // anywhere.
        if (this.body != null) {
            this.body.setCreateStatus(2);
        }
    }

    //===================================================
    // Update flag is taken off from the body object of this class.
    //===================================================
    public void setFlagExist() {
        if (this.body != null) {
            this.body.setCreateStatus(0);
        }
    }

    //===================================================
    // Obtain Object link
    //===================================================
    public PDFObjectLink getObjectLink() throws PDFPaserException {
        // Unlike the other lookups, a missing body here is an error, with id ERRID_NO_BOBJ | 2.
        if (this.body == null) {
            throw new PDFObjectException("Body Object does not set",
                    PDFObjectException.ERRID_NO_BOBJ | 0x00000002,
                    this.getErrObjNum());
        }
        return (this.body.getObjectLink());
    }

    //===================================================
    // Return an Object ID if Object data exists
    //===================================================
    public int getErrObjNum() {
        if (this.getBody() != null) {
            return (this.getBody().getObjNum());
        }
        // -1 is the object number used in error reports when no body is attached.
        return (-1);
    }

    //===================================================
    // Does this class need Encryption?
    //
    // <Returns>
    //   true  : This class needs Encryption
    //   false : This class does not need Encryption	
    //===================================================
    public boolean isNeedEncryption() {
        // Encryption is needed when the body's getCmpObjFlag is false; a detached object always
        // reports false.
        if (this.body == null) {
            return (false);
        } else {
            return (!this.body.getCmpObjFlag());
        }
    }

    //===================================================
    // A self Clone is seemed to be PDFObject class.
    // The class generated as a result is another Instance.
    //===================================================
    public PDFObject getClone() throws PDFPaserException {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // The whole reachable graph is written, including the non-transient body field, so the
            // clone gets its own copy of the body instead of sharing this one.
            oos.writeObject(this);
            byte[] buf = baos.toByteArray();

            /*-- Close Stream --*/
            oos.close();

            /*-- Buffer Before Receiving --*/
            ByteArrayInputStream bais = new ByteArrayInputStream(buf);
            ObjectInputStream ois = new ObjectInputStream(bais);

            /*-- Acquire a copy from Buffer --*/
            PDFObject newObj = (PDFObject) ois.readObject();

            /*-- Close Stream --*/
            ois.close();

            return newObj;

        } catch (Exception e) {
            // Any failure, such as a field that cannot be serialized, becomes error
            // ERRID_FAULT_CLONE | 3.
            throw new PDFObjectException("PDFObject cloning fault",
                    PDFObjectException.ERRID_FAULT_CLONE | 0x00000003,
                    this.getErrObjNum());
        }
    }

    //===================================================
    // this copy free field
    //===================================================
    protected void cloneCopyData(PDFObject obj) {
        // Copies only the type into the target; its body is left as it was.
        obj.type = this.type;
    }
}
