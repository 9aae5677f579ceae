/*
 * Models a PDF object stream (/Type /ObjStm) that packs several objects into one stream. When
 * read, the constructor takes /N, /First and /Extends from the stream dictionary and decodes the
 * filtered data. It then splits that data into CmpObj entries that record only a byte range and
 * parse lazily through PDFAnalyzer. Adding, replacing or removing entries renumbers each body's
 * index and sets changeStreamFlag. preWrite then rebuilds the header and data, applies FlateDecode
 * and updates the dictionary before the superclass preWrite runs.
 */
package jp.co.obtezo.mistyguard.pdf.object;

import java.io.IOException;
import java.util.Vector;

import jp.co.obtezo.mistyguard.pdf.PDFDefine;
import jp.co.obtezo.mistyguard.pdf.bodyobject.PDFBodyObject;
import jp.co.obtezo.mistyguard.pdf.bodyobject.PDFBodyObjectCmpObj;
import jp.co.obtezo.mistyguard.pdf.exception.PDFObjectException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.parser.PDFAnalyzer;
import jp.co.obtezo.mistyguard.pdf.util.ByteArrayTokenizer;
import jp.co.obtezo.mistyguard.pdf.util.ByteArrayUtil;
import jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream;

/** Object stream object
 *  <p>
 *  <dl>
 *  <dt><strong>Impact of data modification</strong></dt>
 *  <dd>Modification of Stream object and internal configuration object</dd>
 *  </dl>
 *  </p>
 */
public class PDFObjectObjstm extends PDFObjectStream {

    /** Object Stream magic word */
    public static byte[] OBJECT_TYPE_OBJSTM = {
        (byte)'O', (byte)'b', (byte)'j', (byte)'S', (byte)'t', (byte)'m' };

    /** Dictionary Extends related */
    protected int dicExtends = -1; // Relationship object

    /** Number of elements of dictionary */
    protected int dicN;

    /** Dictionary-related (data starting position) */
    protected int dicFirst;

    /** Vector to include compression object array */
    protected Vector cmpObjs; // CmpObj

    /** Constructor
     * <p>
     *   Simply get actual data.
     * </p>
     * @param bytes Actual data (stream)
     * @param sPos Start position
     * @param dictionary Stream dictionary (PDFObjectDictionary)
     * @param body Addition destination body object
     * @exception PDFPaserException Parsing error
     */
    public PDFObjectObjstm(byte[] bytes, int sPos, PDFObjectDictionary dictionary, PDFBodyObject body)
            throws PDFPaserException {
        super(bytes, sPos, dictionary, body);
        // /N is the entry count and /First is the offset where object data begins; both must be
        // read before analyze splits the data.
        PDFObjectNumber objn = getStreamDictionary().getElementNumber("/N");
        this.dicN = objn.getIntValue();
        objn = getStreamDictionary().getElementNumber("/First");
        this.dicFirst = objn.getIntValue();
        PDFObject obj = getStreamDictionary().getElement("/Extends");
        // /Extends is kept only when it is type 7, the type the cast to PDFObjectLink relies on;
        // otherwise dicExtends stays -1.
        if (obj != null && obj.getType() == 7) {
            this.dicExtends = ((PDFObjectLink)obj).objNum;
        }
        // analyze receives the already decoded bytes, so its offsets are positions in plain data.
        this.cmpObjs = analyze(decodeFilter(), this.dicN, this.dicFirst); // Perform filter processing
    }

    /** Constructor 2
     * <p>
     *   Create a new ObjStm object (change Stream Flag)
     * </p>
     * @exception PDFPaserException Parsing error
     */
    public PDFObjectObjstm() throws PDFPaserException {
        // No dictionary or data is read here; setting changeStreamFlag makes preWrite build the
        // stream from the entries added later.
        this.cmpObjs = new Vector();
        setFlagModify();
        this.changeStreamFlag = true;
    }

    /** Split the decoded data and put it in the compressed object array
     * @param bin Real data (already filter processed)
     * @param n Number of compressed objects
     * @param first Offset of the first object data
     * @return Vector containing compression object
     */
    private Vector analyze(byte[] bin, int n, int first) throws PDFPaserException {
        // Each entry of the object line takes at least one byte before the first object data
        if (bin == null || first < 0 || first > bin.length || n < 0 || n > first) {
            throw new PDFObjectException("Bad Compress Object .(Objstm)",
                    PDFObjectException.ERRID_OBJSTM_BAD_CMPOBJ | 2, getErrObjNum());
        }
        // For Tokenizer (array of object line)
        ByteArrayTokenizer bat = new ByteArrayTokenizer(bin, 0, first, PDFDefine.PDF_SPACE_CHARS);
        // Each row holds an object number in column 0 and that object's offset in column 1.
        int[][] ref = new int[n][2]; // Internal reference array
        Vector obj = new Vector();
        for (int i = 0; i < n; i++) { // Get object line
            ref[i][0] = ByteArrayUtil.byteNumToInt(bat.nextToken());
            ref[i][1] = ByteArrayUtil.byteNumToInt(bat.nextToken());
        }
        // Analysis
        int pos = first; // Object offsets are relative to /First
        // Actual Obj creation (objects are analyzed later on demand)
        for (int i = 0; i < n; i++) {
            int spos = pos + ref[i][1]; // Start location (onstream position)
            int epos;                   // End position (online stream position)
            // Each object ends where the next one starts, and the last one runs to the end of the
            // decoded data.
            if (i + 1 < n) epos = pos + ref[i + 1][1];
            else           epos = bin.length;
            // This rejects negative offsets, offsets past the data and offsets that go backwards.
            if (ref[i][1] < 0 || spos < 0 || spos > bin.length
                    || epos < spos || epos > bin.length) {
                throw new PDFObjectException("Bad Compress Object .(Objstm)",
                        PDFObjectException.ERRID_OBJSTM_BAD_CMPOBJ | 3, getErrObjNum());
            }
            PDFBodyObject pbo = null;
            // The body object is looked up by object number only when a structure is attached;
            // otherwise the entry has no body.
            if (getStructure() != null) pbo = getStructure().getBodyObject(ref[i][0]);
            // Every CmpObj shares the whole decoded buffer; no parsing happens until getObj is
            // called.
            obj.add(new CmpObj(bin, spos, epos, pbo));
        }
        return obj;
    }

    /** Acquire compression object
     * @param index Compression Object Index No.
     * @return Compression object
     * @exception PDFPaserException Parsing error
     */
    public PDFObject getCmpObj(int index) throws PDFPaserException {
        if (index >= this.cmpObjs.size()) {
            throw new PDFObjectException("Out of Compress Object index",
                    PDFObjectException.ERRID_OUT_OF_CMPOBJ_ID | 3, getErrObjNum());
        }
        // The first access to an entry triggers its parse; later calls return the cached object.
        return ((CmpObj)this.cmpObjs.get(index)).getObj();
    }

    /** Reconstruction of information when adding, changing and deleting compressed object
     * @exception PDFPaserException Parsing error
     */
    private void rebuildIndex() throws PDFPaserException {
        if (cmpObjs == null) return;
        for (int i = 0; i < cmpObjs.size(); i++) {
            // getCmpObj forces a parse of every entry, and each body must be a PDFBodyObjectCmpObj
            // for the cast to work.
            PDFObject obj = getCmpObj(i);
            PDFBodyObjectCmpObj pbCmp = (PDFBodyObjectCmpObj)obj.getBody();
            // The stored index is set to the entry's current vector position, so indexes match the
            // order after any insert or removal.
            pbCmp.setObjIdx(i); // Rebuild object index
        }
        setFlagModify();        // Set modify flag
        this.changeStreamFlag = true;
    }

    /** Add compression object
     * @param obj Compression object
     * @exception PDFPaserException Parsing error
     */
    public void addCmpObj(PDFObject obj) throws PDFPaserException {
        // The new entry is already marked analyzed and is appended at the end, so the next index
        // is size minus one.
        this.cmpObjs.add(new CmpObj(obj));
        rebuildIndex();
    }

    /** Modification of compression object
     * @param index Compression Object Index No.
     * @param obj Compression object
     * @exception PDFPaserException Parsing error
     */
    public void setCmpObj(int index, PDFObject obj) throws PDFPaserException {
        this.cmpObjs.set(index, new CmpObj(obj));
        rebuildIndex();
    }

    /** Delete compression object
     * @param index Compression Object Index No.
     * @exception PDFPaserException Parsing error
     */
    public void removeCmpObj(int index) throws PDFPaserException {
        // Removal shifts later entries down by one; rebuildIndex then renumbers their bodies.
        this.cmpObjs.remove(index);
        rebuildIndex();
    }

    // Rebuild the object stream data before the PDF file is output
    protected void preWrite() throws PDFPaserException {
        // When nothing changed, the existing stream is kept as it is and only the superclass
        // preWrite runs.
        if (this.changeStreamFlag) {
            // Synchronize with dictionary
            int[][] idx = new int[getCmpObjSize()][2]; // Work area
            // Offsets build up as each previous offset plus the previous object's length. For
            // example, lengths 20 and 35 give offsets 0, 20 and 55.
            if (idx.length > 0) idx[0][1] = 0;     // Offset of the first array is 0
            byte[][] objBin = new byte[getCmpObjSize()][]; // Byte array of compressed object
            for (int i = 0; i < getCmpObjSize(); i++) {
                if (getCmpObj(i) == null) {
                    throw new PDFObjectException("Bad Compress Object .(Objstm)",
                            PDFObjectException.ERRID_OBJSTM_BAD_CMPOBJ | 1, getErrObjNum());
                }
                // This is the parsed object's own getBytes, so every entry is serialized again
                // from its object form.
                objBin[i] = getCmpObj(i).getBytes();
                // Get object number from body
                if (getCmpObj(i).getBody() != null) idx[i][0] = getCmpObj(i).getBody().getObjNum();
                // Set offset on the next array
                if (i < getCmpObjSize() - 1) idx[i + 1][1] = idx[i][1] + objBin[i].length;
            }
            // Line array part output
            PDFByteArrayOutputStream pbaos = new PDFByteArrayOutputStream();
            try {
                for (int i = 0; i < getCmpObjSize(); i++) {
                    // Each pair is written as number, space, offset, space, so the header ends
                    // with a trailing space.
                    pbaos.write(ByteArrayUtil.intToByte(idx[i][0]));
                    pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
                    pbaos.write(ByteArrayUtil.intToByte(idx[i][1]));
                    pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
                }
                // Since position of stream data has been decided, write dicFirst here
                this.dicFirst = pbaos.size();
                // Dump data part
                for (int i = 0; i < getCmpObjSize(); i++) pbaos.write(objBin[i]);
                // Raw Data for object stream
                setStream(pbaos.toByteArray());
                // Apply FlateDecode processing
                flatedecode(0, 0, 0, 0);
                // Change / generate stream dictionary items
                this.dicN = getCmpObjSize();
                // These entries are rewritten after the data is rebuilt, so /N and /First always
                // describe the new stream.
                streamDictionary.putElement("/Type", new PDFObjectName(OBJECT_TYPE_OBJSTM));
                streamDictionary.putElement("/N", new PDFObjectNumber(this.dicN));
                streamDictionary.putElement("/First", new PDFObjectNumber(this.dicFirst));
                // The default -1 and zero are skipped, so /Extends is written only when a positive
                // object number is set.
                if (this.dicExtends > 0) {
                    streamDictionary.putElement("/Extends",
                            getStructure().getBodyObject(this.dicExtends).getObjectLink());
                }
            } catch (IOException ex) {
                throw new PDFObjectException(
                        "Could not write data(Objstm)", PDFObjectException.ERRID_WRITE_OBJSTM_OBJ | 2, getErrObjNum(), ex);
            }
        }
        // The superclass preWrite runs whether or not the stream was rebuilt.
        super.preWrite();
    }

    /** Get number of compressed objects
     * @return Number of compressed objects (number of arrays)
     */
    public int getCmpObjSize() {
        return this.cmpObjs.size();
    }

    /** Set Extends dictionary
     * @param objNum Extends destination object No.
     */
    public void setDicExtends(int objNum) {
        // Only the number is recorded; the dictionary changes at the next preWrite, and only if
        // changeStreamFlag is set.
        dicExtends = objNum;
    }

    /** Inner class to keep object stream
     * <p>
     *   Keep compressed objects upon being read and only perform analysis when asked. Use analyzedFlag.
     * </p> 
     */
    public class CmpObj {

        /** Actual data */
        private byte[] bytes;

        /** Start position */
        private int spos;

        /** End position */
        private int epos;

        /** Actual object */
        private PDFObject obj;

        /** Analytical finished flag */
        private boolean analyzedFlag = false;

        /** Associated body object */
        private PDFBodyObject body;

        /** Constructor recorded only by PDF object (no analysis) - read
         * @param bytes Actual data (plain sentence)
         * @param spos Object start position (in Objstm)
         * @param epos Object end position (in Objstm)
         * @param body Associated body object (null if none)
         * @exception PDFPaserException Parsing error
         */
        public CmpObj(byte[] bytes, int spos, int epos, PDFBodyObject body) throws PDFPaserException {
            // The buffer is shared by all entries of the stream; spos and epos bound this object,
            // and no parsing is done.
            this.bytes = bytes;
            this.spos = spos;
            this.epos = epos;
            this.body = body;
        }

        /** Object recording constructor (no analysis) - newly created
         * @param obj PDF object
         */
        public CmpObj(PDFObject obj) {
            // A new entry has no bytes or body, so analyzedFlag is set to keep getObj from ever
            // parsing.
            this.obj = obj;
            analyzedFlag = true; // analyze finished
        }

        /** Acquire object (perform analysis when object has not been analyzed) 
         * @return obj PDF object
         * @exception PDFPaserException Analytical error
         */
        protected PDFObject getObj() throws PDFPaserException {
            if (analyzedFlag == false) {
                // If analyze throws, the flag stays false, so the next call tries to parse again.
                obj = PDFAnalyzer.analyze(bytes, spos, epos, body);
                analyzedFlag = true;
            }
            return obj;
        }

        /** Update object
         * @param obj Object
         */
        protected void setObj(PDFObject obj) {
            // Only the object is replaced; the recorded byte range and body are left as they were.
            this.obj = obj;
            analyzedFlag = true;
        }

        /** Acquire real data
         * @return bytes Actual data (arrays filtered)
         * @exception PDFPaserException Parsing error
         */
        protected byte[] getBytes() throws PDFPaserException {
            // Freshly serialized bytes are used only when the entry has been parsed and its body's
            // create status is nonzero.
            if (analyzedFlag == true && body != null
                && body.getCreateStatus() != 0) {
                return getObj().getBytes();
            }
            // Otherwise this returns the original slice between spos and epos of the shared
            // buffer.
            return ByteArrayUtil.subByteArray(bytes, spos, epos);
        }
    }
}
