/*
 * Parses a PDF file's bytes into a table of body objects indexed by object number. Callers can
 * then look up values by key paths from the catalog, edit or add objects, and write the result
 * back out. initStdEnc parses in a fixed order: header, trailer and cross-reference data, the
 * encryption dictionary, the remaining objects, the catalog, then linearization detection. Output
 * takes two routes: getNewPDFBytes rewrites every live object into a fresh file, while the update
 * methods append only changed objects plus a new cross-reference section. Both routes share
 * objArray, trailer, header and cryptInfo, and each body object's create status decides what the
 * update routes write.
 */
package jp.co.obtezo.mistyguard.pdf;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.StringTokenizer;

import jp.co.obtezo.mistyguard.pdf.bodyobject.PDFBodyObject;
import jp.co.obtezo.mistyguard.pdf.bodyobject.PDFBodyObjectCmpObj;
import jp.co.obtezo.mistyguard.pdf.bodyobject.PDFBodyObjectCommon;
import jp.co.obtezo.mistyguard.pdf.bodyobject.PDFBodyObjectCryptStd;
import jp.co.obtezo.mistyguard.pdf.bodyobject.PDFBodyObjectHeader;
import jp.co.obtezo.mistyguard.pdf.bodyobject.PDFBodyObjectSkelton;
import jp.co.obtezo.mistyguard.pdf.bodyobject.PDFBodyObjectTrailer;
import jp.co.obtezo.mistyguard.pdf.bodyobject.PDFObjectTrailer;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFStructureException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectArray;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectBoolean;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectDictionary;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectLink;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectName;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectNumber;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectObjstm;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectStream;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectString;
import jp.co.obtezo.mistyguard.pdf.security.PDFObjectCryptImpl;
import jp.co.obtezo.mistyguard.pdf.security.StdCF;
import jp.co.obtezo.mistyguard.pdf.util.ByteArrayUtil;
import jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream;
import jp.co.obtezo.mistyguard.pdf.util.VariableObjectArray;

public class PDFStructure {
	/**
	 * Key into the option table given to initStdEnc; only an Integer value there is passed to
	 * analyzeTrailer as its second argument, any other or missing value leaves that argument at 0.
	 */
	public static final String OPTION_TAG_X_GEN_NUM = "OPTION_TAG_X_GEN_NUM";

	/*********************************************************************************************
	 * Body objects.
	 *********************************************************************************************/
	protected VariableObjectArray objArray = new VariableObjectArray();

	/*********************************************************************************************
	 * Trailer.
	 *********************************************************************************************/
	protected PDFBodyObjectTrailer trailer;

	/*********************************************************************************************
	 * Header info.
	 *********************************************************************************************/
	protected PDFBodyObjectHeader header;

	/*********************************************************************************************
	 * Encryption of this structure.
	 *********************************************************************************************/
	protected PDFEncryptInfo cryptInfo;
	/**
	 * Number of the encryption dictionary, set while analyzeEncryptInfo follows the trailer's
	 * encrypt link; 0 means none was found, so getNewPDFBytes appends a new encryption object
	 * instead of replacing one.
	 */
	protected int encryptNum;

	/*********************************************************************************************
	 * Info and catalog objects in this structure.
	 *********************************************************************************************/
	protected PDFObject info = null;
	/**
	 * Catalog dictionary resolved once by initStdEnc from the trailer's root link; getPDFObject
	 * starts from it when no start object is given.
	 */
	protected PDFObject root;

	/*********************************************************************************************
	 * Bin of PDF.
	 *********************************************************************************************/
	protected byte[] pdfBin;

	/*********************************************************************************************
	 * Object number for linearlizer info.
	 *********************************************************************************************/
	protected int linearizerId = -1;
	
	/**
	 * Default constructor.
	 */
	public PDFStructure() {
	}

	/**
	 * Only stores the bytes; header, trailer, catalog and object table stay unset until initStdEnc
	 * runs.
	 */
	public PDFStructure(byte[] pdfBin) {
		this.pdfBin = pdfBin;
	}


	/**standard encryption constructor
	 * 
	 * @param pdfBin
	 * @param option
	 * @throws PDFPaserException
	 */
	public PDFStructure(byte[] pdfBin, Hashtable option)
			throws PDFPaserException{
		
			// Parsing happens here, so any parse failure is thrown from the constructor.
			initStdEnc(pdfBin,option);
		
	}

	/**
	 * 
	 * @param pdfBin
	 * @param option
	 * @throws PDFPaserException
	 */
	public void initStdEnc(byte[] pdfBin, Hashtable option)
			throws PDFPaserException {
		// Kept for later offset lookups, update output and file ID hashing.
		this.pdfBin = pdfBin;
		header = analyzeHeader(pdfBin);
		// Defaults to 0; a Long or String stored under the option key is ignored.
		int xGen = 0;
		if (option != null){
			Object obj = option.get(OPTION_TAG_X_GEN_NUM);
			if (obj != null && obj instanceof Integer){
				xGen = ((Integer)obj).intValue();
			}
		}
		// Must be set before the next call, which reads this.trailer directly rather than only its
		// parameter.
		trailer = analyzeTrailer(pdfBin, xGen);
		// Must run before analyzeObject: it places the encryption dictionary's body object into
		// objArray itself, and analyzeObject fills only empty slots, so that entry survives.
		cryptInfo = analyzeEncryptInfo(pdfBin, trailer, option);
		analyzeObject(pdfBin, trailer, objArray);
		// Set catalog object to member.
		try {
			// A link number outside 1 to size()-1 or an empty slot makes resolveObjectLink throw.
			root = resolveObjectLink(trailer.getRoot());
			if (root == null) {
				// Raised inside the try, so the catch below rewraps it as the code-5 error with
				// this one as its cause.
				throw new PDFStructureException("Wrong link of PDF Root", PDFStructureException.ERRID_PDF_ROOT_LINK | 4);
			}
		} catch (Exception ex) {
			throw new PDFStructureException("Wrong link of PDF Root", PDFStructureException.ERRID_PDF_ROOT_LINK | 5, ex);
		}
		// When the header reports a positive first object number and that object is a dictionary
		// holding /Linearized, its number is remembered so getNewPDFBytes leaves it out of a
		// rewritten file.
		int fierstObjId = header.getFirstObjNum();
		if (fierstObjId > 0){
			PDFBodyObject bObj = getBodyObject(fierstObjId);
			PDFObject fobj = bObj.getObj();
			// Type 6 is the dictionary type the cast relies on; any other type means the file is
			// not treated as linearized.
			if (fobj != null &&
					fobj.getType() == 6 &&
					((PDFObjectDictionary)fobj).isElement("/Linearized")){
				linearizerId = fierstObjId;
			}
		}
	}

	/**
	 * <pre>
	 * Add new body object.
	 * </pre>
	 * @param obj PDFObject object to add.
	 */
	public void addObject(PDFObject obj) throws PDFPaserException{
		size();
		// The bare value is wrapped in a new skeleton body object; its number and status come from
		// addBodyObject.
		PDFBodyObject bobj = new PDFBodyObjectSkelton();
		bobj.setObj(obj);
		addBodyObject(bobj);
	}

	/**
	 * <pre>
	 * Set new body object in structure. Body object is appended at last in the object array.
	 * </pre>
	 * @param obj PDFBodyObject object to add.
	 */
	public void addBodyObject(PDFBodyObject obj){
		// The new object takes the next number: with slots 0 to 11 it becomes object 12,
		// generation 0.
		int objNum = size();
		// The first two arguments are object number and generation, as the encryption setup in
		// getNewPDFBytes shows; 100 is the type analyzeObject gives ordinary objects.
		obj.setBodyObjectInfo(objNum, 0, 1, -1, 1, this, 100);
		// Status 1 marks the object as newly created; the update writers include status-1 objects
		// only when some object also has status 2, because isUpdatePDFObject checks for 2 alone.
		obj.setCreateStatus(1);
		objArray.add(obj);
	}

	/**
	 * <pre>
	 * Mark the body object at the specified index as modified.
	 * </pre>
	 * @param index
	 * @throws PDFStructureException
	 */
	public void setModifyMark(int index) throws PDFPaserException{
		// Any exception from the lookup or from a null slot is rewrapped; the value ORed into each
		// error code combines a category id with a per-site number so the failing spot can be told
		// apart.
		try{
			PDFBodyObject pbo = (PDFBodyObject)objArray.get(index);
			// Status 2 is what isUpdatePDFObject looks for; unless at least one object gets it,
			// the update writers return the original bytes.
			pbo.setCreateStatus(2);
		}catch(Exception ex){
			throw new PDFStructureException("Illegal index specified by updating mark change",
					PDFStructureException.ERRID_IDX_UPDAT_MARK | 6, ex);
		}
	}

	/**
	 * <pre>
	 * Set new body object at specified position in structure.
	 * </pre>
	 * @param idx Object index number of this object.
	 * @param obj PDFBodyObject object to add.
	 */
	public void setBodyObject(int idx, PDFBodyObject obj){
		// Overwrites whatever occupied idx, parsed object included, and marks the replacement as
		// newly created under that number with generation 0.
		obj.setBodyObjectInfo(idx, 0, 1, -1, 1, this, 100);
		objArray.set(idx, obj);
		obj.setCreateStatus(1);
		obj.setStructure(this);
	}

	/**
	 * <pre>
	 * Returns object specified with this index number.
	 * </pre>
	 * @param num Object index number of this object.
	 * @return PDFBodyObject Object specifed with this index.
	 */
	public PDFBodyObject getBodyObject(int num){
		return (PDFBodyObject)objArray.get(num);
	}

	/**
	 * <pre>
	 * Write all PDF assets in byte array for new generation.
	 * </pre>
	 * @return byte[] converted bytes of this file.
	 * @throws PDFStructureException
	 */
	public byte[] getNewPDFBytes() throws PDFPaserException {
		// An empty table yields null rather than a minimal file.
		if (objArray.size() <= 0){
			return null;
		}
		try {
			PDFObjectLink cryptLinkObj = null;
			// Encryption output is written only when an output crypt is set and its stream or
			// string cipher is active.
			if (cryptInfo != null &&
					cryptInfo.outCrypt != null &&
					(cryptInfo.getOutCryptStm().isEncrypt() || cryptInfo.getOutCryptStr().isEncrypt())) {
				// Reuses the input file's encryption dictionary number when there was one,
				// replacing that slot; otherwise appends, so with 40 slots the new dictionary
				// becomes object 40.
				if (encryptNum != 0){
					cryptLinkObj = new PDFObjectLink(encryptNum,0);
					// Requires the output crypt to be a PDFBodyObjectCryptStd; any other
					// implementation fails the cast and the whole write is reported as the code-7
					// error.
					PDFBodyObjectCryptStd cryObj = (PDFBodyObjectCryptStd)cryptInfo.outCrypt;
					cryObj.setBodyObjectInfo(cryptLinkObj.getObjNum(), cryptLinkObj.getObjGen(), 1, -1, 1, null, 105);
					objArray.set(cryptLinkObj.getObjNum(), cryObj);
				}else{
					cryptLinkObj = new PDFObjectLink(objArray.size(),0);
					PDFBodyObjectCryptStd cryObj = (PDFBodyObjectCryptStd)cryptInfo.outCrypt;
					cryObj.setBodyObjectInfo(cryptLinkObj.getObjNum(), cryptLinkObj.getObjGen(), 1, -1, 1, null, 105);
					objArray.add(cryObj);
				}

			}
			else {
				// Without active output encryption the old encryption dictionary slot is removed,
				// and no encrypt link is set on the new trailer.
				if (encryptNum != 0){
					objArray.remove(encryptNum);
				}
			}

			PDFByteArrayOutputStream pbaos = new PDFByteArrayOutputStream();
			//Set write table positon.
			PDFObjectTrailer ptoNew = new PDFObjectTrailer(objArray.size());
			// Entry 0 comes from the header rather than a body object, which is why the loop
			// starts at 1.
			ptoNew.setXrefFieldPos(0, 0);
			ptoNew.setXrefFieldSub(0, header.getGen());
			ptoNew.setXrefFieldType(0, header.getUseFrag());
			//Write to binary
			header.write(pbaos);
			// Offsets are taken as pbaos.size() just before each write, so they count from the
			// first header byte.
			for (int i = 1; i < objArray.size(); i++) {
				PDFBodyObject pbbo = (PDFBodyObject)objArray.get(i);
				// Empty slots, type-100 objects with a null value, the linearization dictionary
				// and type-103 objects are not written; each gets a free row (type 0, generation
				// 0) below.
				if (pbbo != null && 
						(pbbo.getObj() != null || pbbo.getType() != 100) &&
						i != linearizerId &&
						pbbo.getType() != 103) {
					// Compressed objects are not written out here; their row holds the containing
					// stream's number and their index in it.
					if (pbbo.getCmpObjFlag()) {
						ptoNew.setXrefFieldPos(i, ((PDFBodyObjectCmpObj)pbbo).getStmNum());
						ptoNew.setXrefFieldSub(i, ((PDFBodyObjectCmpObj)pbbo).getObjIdx());
						ptoNew.setXrefFieldType(i, pbbo.getUseFrag());
					}
					else {
						ptoNew.setXrefFieldPos(i, pbaos.size());
						ptoNew.setXrefFieldSub(i, pbbo.getObjGen());
						ptoNew.setXrefFieldType(i,pbbo.getUseFrag());
						pbbo.write(pbaos);
					}
				}
				else {
					ptoNew.setXrefFieldPos(i, pbaos.size());
					ptoNew.setXrefFieldSub(i, 0);
					ptoNew.setXrefFieldType(i, 0);
				}
			}
			// IDs, root and info links are copied from the parsed trailer, so setNewFileID must
			// run before this to change the written IDs.
			ptoNew.setXrefType(trailer.getXrefType());
			ptoNew.setOriginalID(trailer.getOriginalID());
			ptoNew.setUpdateID(trailer.getUpdateID());
			ptoNew.setRoot(trailer.getRoot());
			ptoNew.setInfo(trailer.getInfo());
			// Recorded after all bodies are written, so it points at where the trailer's
			// cross-reference data starts.
			ptoNew.setXrefPosition(pbaos.size());
			if (cryptLinkObj != null) {
				ptoNew.setEncrypt(cryptLinkObj);
			}
			ptoNew.write(pbaos);
			return pbaos.toByteArray();
		} catch (Exception ex) {
			throw new PDFStructureException("New PDF byte data writing failed",
					PDFStructureException.ERRID_WRITE_NEW_PDF | 7, ex);
		}
	}


	/**
	 * <pre>
	 * Returns the object at the specified path from the catalog.
	 * </pre>
	 * @return Object of specified path.
	 * @throws PDFStructureException
	 */
	public PDFObject getPDFObject(String path)
	throws PDFPaserException {
		return getPDFObject(path,null);
	}

	/**
	 * <pre>
	 * Returns the object at the specified path, starting from obj or the catalog.
	 * </pre>
	 * @return Object of specified path.
	 * @throws PDFStructureException
	 */
	public PDFObject getPDFObject(String path, PDFObject obj)
	throws PDFPaserException {
		// A null start means the catalog.
		if (obj == null) {
			obj = getRoot();
		}
		// Keys are split on whitespace and matched as given, e.g. "/Pages /Count" walks catalog,
		// then /Pages, then /Count; an empty path returns the start object itself.
		StringTokenizer st = new StringTokenizer(path);
		while (st.hasMoreTokens()) {
			// Every step must start from a dictionary (type 6); walking into an array or string
			// and asking for another key throws code 33.
			if (obj.getType() != 6) {
				throw new PDFStructureException("Not Dictionary Object",
						PDFStructureException.ERRID_NO_DIC_OBJ | 33);
			}
			obj = ((PDFObjectDictionary)obj).getElement(st.nextToken());
			// A missing key ends the walk with null rather than an error, so callers cannot tell
			// which step was missing.
			if(obj == null){
				return null;
			}
			// Links (type 7) are followed so the next key applies to the target; the final value
			// is resolved too, so this never returns a link.
			if(obj.getType() == 7){
				obj = resolveObjectLink(obj);
			}
		}
		return obj;
	}
	/**
	 * <pre>
	 * Returns the elements of the array with links resolved.
	 * </pre>
	 * @return Resolved elements.
	 * @throws PDFStructureException
	 */
	public PDFObject[] getPDFObjects(PDFObjectArray obj)
	throws PDFPaserException {
		// Null in gives null out; elements that are not links are returned as they are, links are
		// replaced by their targets.
		if (obj == null) {
			return null;
		}
		PDFObject[] objs = new PDFObject[obj.size()];
		for(int i = 0; i < objs.length; i++){
			objs[i] = obj.get(i);
			if(objs[i].getType() == 7){
				objs[i] = resolveObjectLink(objs[i]);
			}
		}
		return objs;
	}

	/**
	 * <pre>
	 * Returns the elements of the array at the specified path.
	 * </pre>
	 * @return Resolved elements.
	 * @throws PDFStructureException
	 */
	public PDFObject[] getPDFObjects(String path)
	throws PDFPaserException {
		return getPDFObjects(path,null);
	}

	/**
	 * <pre>
	 * Returns the elements of the array at the specified path.
	 * </pre>
	 * @return Resolved elements.
	 * @throws PDFStructureException
	 */
	public PDFObject[] getPDFObjects(String path, PDFObject obj)
	throws PDFPaserException {

		// Null when the path is missing; a value that exists but is not an array throws code 9
		// from getPDFObjectArray.
		PDFObjectArray poa = getPDFObjectArray(path,obj);
		if (poa == null) {
			return null;
		}
		return getPDFObjects(poa);
	}

	/**
	 * <pre>
	 * Returns the dictionary at the specified path.
	 * </pre>
	 * @return Object of specified path.
	 * @throws PDFStructureException
	 */
	public PDFObjectDictionary getPDFObjectDictionary(String path)
	throws PDFPaserException {
		return getPDFObjectDictionary(path,null);
	}

	/**
	 * <pre>
	 * Returns the dictionary at the specified path.
	 * </pre>
	 * @return Object of specified path.
	 * @throws PDFStructureException
	 */
	public PDFObjectDictionary getPDFObjectDictionary(String path, PDFObject obj)
	throws PDFPaserException {
		// All typed getters share this shape: null for a missing key, an exception with the
		// getter's own code when the value has another type.
		PDFObject po = getPDFObject(path,obj);
		if (po == null) {
			return null;
		}
		if (po.getType() != 6) {
			throw new PDFStructureException("Not Dictionary Object",
					PDFStructureException.ERRID_NO_DIC_OBJ | 8);
		}
		return (PDFObjectDictionary)po;
	}

	/**
	 * <pre>
	 * Returns the array at the specified path.
	 * </pre>
	 * @return Object of specified path.
	 * @throws PDFStructureException
	 */
	public PDFObjectArray getPDFObjectArray(String path)
	throws PDFPaserException {
		return getPDFObjectArray(path,null);
	}

	/**
	 * <pre>
	 * Returns the array at the specified path.
	 * </pre>
	 * @return Object of specified path.
	 * @throws PDFStructureException
	 */
	public PDFObjectArray getPDFObjectArray(String path, PDFObject obj)
	throws PDFPaserException {
		PDFObject po = getPDFObject(path,obj);
		if (po == null) {
			return null;
		}
		// Type 5 is the array type the cast expects.
		if (po.getType() != 5) {
			throw new PDFStructureException("Not Array Object",
					PDFStructureException.ERRID_NO_ARRY_OBJ | 9);
		}
		return (PDFObjectArray)po;
	}

	/**
	 * <pre>
	 * Returns the string at the specified path.
	 * </pre>
	 * @return Object of specified path.
	 * @throws PDFStructureException
	 */
	public PDFObjectString getPDFObjectString(String path)
	throws PDFPaserException {
		return getPDFObjectString(path,null);
	}

	/**
	 * <pre>
	 * Returns the string at the specified path.
	 * </pre>
	 * @return Object of specified path.
	 * @throws PDFStructureException
	 */
	public PDFObjectString getPDFObjectString(String path, PDFObject obj)
	throws PDFPaserException {
		PDFObject po = getPDFObject(path,obj);
		if (po == null) {
			return null;
		}
		// Type 2 is the string type the cast expects.
		if (po.getType() != 2) {
			throw new PDFStructureException("Not String Object",
					PDFStructureException.ERRID_NO_STR_OBJ | 10);
		}
		return (PDFObjectString)po;
	}

	/**
	 * <pre>
	 * Returns the number at the specified path.
	 * </pre>
	 * @return Object of specified path.
	 * @throws PDFStructureException
	 */
	public PDFObjectNumber getPDFObjectNumber(String path)
	throws PDFPaserException {
		return getPDFObjectNumber(path,null);
	}

	/**
	 * <pre>
	 * Returns the number at the specified path.
	 * </pre>
	 * @return Object of specified path.
	 * @throws PDFStructureException
	 */
	public PDFObjectNumber getPDFObjectNumber(String path, PDFObject obj)
	throws PDFPaserException {
		PDFObject po = getPDFObject(path,obj);
		if (po == null) {
			return null;
		}
		// Type 3 is the number type the cast expects.
		if (po.getType() != 3) {
			throw new PDFStructureException("Not Number Object",
					PDFStructureException.ERRID_NO_NUM_OBJ | 11);
		}
		return (PDFObjectNumber)po;
	}

	/**
	 * <pre>
	 * Returns the boolean at the specified path.
	 * </pre>
	 * @return Object of specified path.
	 * @throws PDFStructureException
	 */
	public PDFObjectBoolean getPDFObjectBoolean(String path)
	throws PDFPaserException {
		return getPDFObjectBoolean(path,null);
	}

	/**
	 * <pre>
	 * Returns the boolean at the specified path.
	 * </pre>
	 * @return Object of specified path.
	 * @throws PDFStructureException
	 */
	public PDFObjectBoolean getPDFObjectBoolean(String path, PDFObject obj)
	throws PDFPaserException {
		PDFObject po = getPDFObject(path,obj);
		if (po == null) {
			return null;
		}
		// Type 1 is the boolean type the cast expects.
		if (po.getType() != 1) {
			throw new PDFStructureException("Not Boolean Object",
					PDFStructureException.ERRID_NO_BOOL_OBJ | 12);
		}
		return (PDFObjectBoolean)po;
	}

	/**
	 * <pre>
	 * Returns the name at the specified path.
	 * </pre>
	 * @return Object of specified path.
	 * @throws PDFStructureException
	 */
	public PDFObjectName getPDFObjectName(String path)
	throws PDFPaserException {
		return getPDFObjectName(path,null);
	}

	/**
	 * <pre>
	 * Returns the name at the specified path.
	 * </pre>
	 * @return Object of specified path.
	 * @throws PDFStructureException
	 */
	public PDFObjectName getPDFObjectName(String path, PDFObject obj)
	throws PDFPaserException {
		PDFObject po = getPDFObject(path,obj);
		if (po == null) {
			return null;
		}
		// Type 4 is the name type the cast expects.
		if (po.getType() != 4) {
			throw new PDFStructureException("Not Name Object",
					PDFStructureException.ERRID_NO_NAME_OBJ | 13);
		}
		return (PDFObjectName)po;
	}

	/**
	 * <pre>
	 * Returns the stream at the specified path.
	 * </pre>
	 * @return Object of specified path.
	 * @throws PDFStructureException
	 */
	public PDFObjectStream getPDFObjectStream(String path)
	throws PDFPaserException {
		return getPDFObjectStream(path,null);
	}

	/**
	 * <pre>
	 * Returns the stream at the specified path.
	 * </pre>
	 * @return Object of specified path.
	 * @throws PDFStructureException
	 */
	public PDFObjectStream getPDFObjectStream(String path, PDFObject obj)
	throws PDFPaserException {
		PDFObject po = getPDFObject(path,obj);
		if (po == null) {
			return null;
		}
		// Type 8 is the stream type; an object stream value has its own type 9 and fails this
		// check.
		if (po.getType() != 8) {
			throw new PDFStructureException("Not Stream Object",
					PDFStructureException.ERRID_NO_STREAM_OBJ | 14);
		}
		return (PDFObjectStream)po;
	}

	/**
	 * <pre>
	 * Returns the object stream at the specified path.
	 * </pre>
	 * @return Object of specified path.
	 * @throws PDFStructureException
	 */
	public PDFObjectObjstm getPDFObjectObjstm(String path)
	throws PDFPaserException {
		return getPDFObjectObjstm(path,null);
	}

	/**
	 * <pre>
	 * Returns the object stream at the specified path.
	 * </pre>
	 * @return Object of specified path.
	 * @throws PDFStructureException
	 */
	public PDFObjectObjstm getPDFObjectObjstm(String path, PDFObject obj)
	throws PDFPaserException {
		PDFObject po = getPDFObject(path,obj);
		if (po == null) {
			return null;
		}
		// Type 9 values only; plain streams (type 8) throw code 32.
		if (po.getType() != 9) {
			throw new PDFStructureException("Not Object Streams Object",
					PDFStructureException.ERRID_NO_OBJSTM_OBJ | 32);
		}
		return (PDFObjectObjstm)po;
	}

	public PDFObject resolveObjectLink(PDFObject obj)
	throws PDFPaserException{
		// Follows chains of links until a non-link value; with 10 slots, a link to object 10 or 0
		// throws code 15, a link to 3 returns slot 3's value, or continues if that value is itself
		// a link.
		while(obj.getType() == 7){
			PDFObjectLink plobj = (PDFObjectLink)obj;
			int oNum = plobj.getObjNum();
			if (oNum >= size() || oNum <= 0) {
				throw new PDFStructureException("Number of link is out of range", PDFStructureException.ERRID_OUT_LINK_NUM | 15);
			}
			PDFBodyObject pbo = (PDFBodyObject)objArray.get(oNum);
			if (pbo == null) {
				throw new PDFStructureException("Link Object doesn’t exist", PDFStructureException.ERRID_NOEXIST_LINK_OBJ | 16);
			}
			else{
				obj = pbo.getObj();
			}
		}
		return obj;
	}


	/**
	 * <pre>
	 * Append updated objects and a new cross-reference section to the PDF bytes.
	 * </pre>
	 * @return Updated bytes, or the original bytes if nothing was modified.
	 * @throws PDFStructureException
	 */
	public byte[] getUpdatePDFBytes() throws PDFPaserException {
		// Nothing to write returns the very same array the structure holds.
		if (objArray.size() <= 0){
			return pdfBin;
		}
		// Only status 2 counts here, so new objects alone do not produce an update.
		if (!isUpdatePDFObject()){
			return pdfBin;
		}
		try {
			PDFObjectLink cryptLinkObj = null;
			// Keeps the old file's encryption reference: a direct link is reused, any other value
			// not of type 10 supplies one through getObjectLink, otherwise the new trailer gets
			// null.
			if (trailer.getEncrypt() != null &&
					trailer.getEncrypt().getType() != 10) {
				if(trailer.getEncrypt().getType() == 7) {
					cryptLinkObj = (PDFObjectLink)trailer.getEncrypt();
				}
				else{
					cryptLinkObj = trailer.getEncrypt().getObjectLink();
				}
			}
			PDFByteArrayOutputStream pbaos = new PDFByteArrayOutputStream();
			// The original bytes are copied first, so the new section is an incremental update
			// appended after them.
			pbaos.write(pdfBin);
			// Adds a line break when the file does not already end in LF (10) or CR (13), so the
			// first appended object starts on its own line.
			if(pdfBin[pdfBin.length - 1] != 10 && pdfBin[pdfBin.length - 1] != 13){
				pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
			}
			// Extend object streams of updated compressed objects.
			for (int i = 0; i < objArray.size(); i++) {
				PDFBodyObject pbbo = (PDFBodyObject)objArray.get(i);
				if (pbbo == null ||
						pbbo.getCreateStatus() == 0){
					continue;
				}
				else if (pbbo.getCmpObjFlag()){
					((PDFBodyObjectCmpObj)pbbo).extendObjStm();
				}
			}
			// Update Trailer's entry
			PDFObjectTrailer ptoNew = new PDFObjectTrailer(objArray.size());
			// Changed objects are written after the old bytes; since pbaos already holds pdfBin,
			// offsets count from the start of the whole file.
			for (int i = 0; i < objArray.size(); i++) {
				PDFBodyObject pbbo = (PDFBodyObject)objArray.get(i);
				if(pbbo != null && pbbo.getCreateStatus() != 0){
					if (pbbo.getCmpObjFlag()) {
						ptoNew.setXrefFieldPos(i, ((PDFBodyObjectCmpObj)pbbo).getStmNum());
						ptoNew.setXrefFieldSub(i, ((PDFBodyObjectCmpObj)pbbo).getObjIdx());
						ptoNew.setXrefFieldType(i, pbbo.getUseFrag());
					}
					else {
						ptoNew.setXrefFieldPos(i, pbaos.size());
						ptoNew.setXrefFieldSub(i, pbbo.getObjGen());
						ptoNew.setXrefFieldType(i,pbbo.getUseFrag());
						pbbo.write(pbaos);
					}
				}
				else{
					// Unchanged objects get row type -1 and no bytes; their data stays only in the
					// earlier revision.
					ptoNew.setXrefFieldType(i,-1);
				}
			}
			ptoNew.setXrefType(trailer.getXrefType());
			ptoNew.setOriginalID(trailer.getOriginalID());
			ptoNew.setUpdateID(trailer.getUpdateID());
			ptoNew.setRoot(trailer.getRoot());
			ptoNew.setInfo(trailer.getInfo());
			ptoNew.setXrefPosition(pbaos.size());
			// Prev links this section to the previous cross-reference start so readers can still
			// reach unchanged objects.
			ptoNew.setPrev(trailer.getStartxref());
			ptoNew.setEncrypt(cryptLinkObj);
			ptoNew.write(pbaos);
			return pbaos.toByteArray();
		} catch (Exception ex) {
			throw new PDFStructureException("Updating PDF byte data writing failed",
					PDFStructureException.ERRID_WRITE_UPDAT_PDF | 17, ex);
		}
	}

	/**
	 * <pre>
	 * Append updated objects and a new cross-reference section to the PDF bytes.
	 * This method updates structure's pdfBin automaticaly.
	 * </pre>
	 * @return Updated bytes, or the original bytes if nothing was modified.
	 * @throws PDFStructureException
	 */
	public byte[] getUpdatePDFBytesWithRefresh() throws PDFPaserException {
		// Same output as getUpdatePDFBytes, but the result also becomes pdfBin and written objects
		// are marked clean, so a second call without new marks returns these bytes.
		if (objArray.size() <= 0){
			return pdfBin;
		}
		if (!isUpdatePDFObject()){
			return pdfBin;
		}
		try {
			PDFObjectLink cryptLinkObj = null;
			if (trailer.getEncrypt() != null &&
					trailer.getEncrypt().getType() != 10) {
				if(trailer.getEncrypt().getType() == 7) {
					cryptLinkObj = (PDFObjectLink)trailer.getEncrypt();
				}
				else{
					cryptLinkObj = trailer.getEncrypt().getObjectLink();
				}
			}
			PDFByteArrayOutputStream pbaos = new PDFByteArrayOutputStream();
			pbaos.write(pdfBin);
			if(pdfBin[pdfBin.length - 1] != 10 && pdfBin[pdfBin.length - 1] != 13){
				pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
			}
			// Extend object streams of updated compressed objects.
			for (int i = 0; i < objArray.size(); i++) {
				PDFBodyObject pbbo = (PDFBodyObject)objArray.get(i);
				if (pbbo == null ||
						pbbo.getCreateStatus() == 0){
					continue;
				}
				else if (pbbo.getCmpObjFlag()){
					((PDFBodyObjectCmpObj)pbbo).extendObjStm();
				}
			}
			// Update Trailer's entry
			PDFObjectTrailer ptoNew = new PDFObjectTrailer(objArray.size());
			for (int i = 0; i < objArray.size(); i++) {
				PDFBodyObject pbbo = (PDFBodyObject)objArray.get(i);
				if(pbbo != null && pbbo.getCreateStatus() != 0){
					if (pbbo.getCmpObjFlag()) {
						ptoNew.setXrefFieldPos(i, ((PDFBodyObjectCmpObj)pbbo).getStmNum());
						ptoNew.setXrefFieldSub(i, ((PDFBodyObjectCmpObj)pbbo).getObjIdx());
						ptoNew.setXrefFieldType(i, pbbo.getUseFrag());
					}
					else {
						ptoNew.setXrefFieldPos(i, pbaos.size());
						ptoNew.setXrefFieldSub(i, pbbo.getObjGen());
						ptoNew.setXrefFieldType(i,pbbo.getUseFrag());
						pbbo.write(pbaos);
					}
					// Reset to 0 so the next update does not write the object again.
					pbbo.setCreateStatus(0);
					// Every written object gets the same number, one more than the count from the
					// old trailer, since the trailer is reparsed only after this loop.
					pbbo.setUpdateNumber(getUpdateNumber() + 1);
				}
				else{
					ptoNew.setXrefFieldType(i,-1);
				}
			}
			ptoNew.setXrefType(trailer.getXrefType());
			ptoNew.setOriginalID(trailer.getOriginalID());
			ptoNew.setUpdateID(trailer.getUpdateID());
			ptoNew.setRoot(trailer.getRoot());
			ptoNew.setInfo(trailer.getInfo());
			ptoNew.setXrefPosition(pbaos.size());
			ptoNew.setPrev(trailer.getStartxref());
			ptoNew.setEncrypt(cryptLinkObj);
			ptoNew.write(pbaos);
			pdfBin = pbaos.toByteArray();
			// Reparsed from the new bytes so the next update's Prev and update number refer to
			// this section; 0 is passed whatever option initStdEnc received.
			trailer = analyzeTrailer(pdfBin,0);
			return pdfBin;
		} catch (Exception ex) {
			throw new PDFStructureException("Updating PDF byte data writing failed",
					PDFStructureException.ERRID_WRITE_UPDAT_PDF | 17, ex);
		}
	}
	private boolean  isUpdatePDFObject() {
		// Scans from the top down to 1, so slot 0 is never checked; only status 2 returns true.
		for (int i = objArray.size() -1 ;i > 0; i--) {
			PDFBodyObject pbbo = (PDFBodyObject)objArray.get(i);
			if(pbbo != null && pbbo.getCreateStatus() == 2){
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Protected factory hook so a subclass can supply its own header parsing.
	 */
	protected PDFBodyObjectHeader analyzeHeader(byte[] pdfBin) throws PDFPaserException{
		return new PDFBodyObjectHeader(pdfBin);
	}

	
	/**
	 * Protected factory hook; updateBeforeNum is handed to the trailer parser unchanged.
	 */
	protected PDFBodyObjectTrailer analyzeTrailer(byte[] pdfBin, int updateBeforeNum) throws PDFPaserException{
		return new PDFBodyObjectTrailer(pdfBin,updateBeforeNum);
	}

	/**
	 * 
	 * @param pdfBin
	 * @param trailer
	 * @param option
	 * @return
	 * @throws PDFPaserException
	 */
	
	protected PDFEncryptInfo analyzeEncryptInfo(byte[] pdfBin, PDFBodyObjectTrailer trailer, Hashtable option) throws PDFPaserException{
		// Returns null when there is no encrypt entry or it has type 10; otherwise the returned
		// info has only inCrypt set.
		PDFObject encObj = trailer.getEncrypt();
		PDFEncryptInfo encryptInfo = new PDFEncryptInfo();
		// For standard encryption type.
		if (encObj != null && encObj.getType() != 10) {
			// Each link step builds a body object from this.trailer's cross-reference position and
			// type for that number, so the field must be set before this is called.
			while(encObj.getType() == 7){
				PDFObjectLink encplo = (PDFObjectLink)encObj;
				int encObjNum = encplo.getObjNum();
				PDFBodyObject pbo = new PDFBodyObjectCommon(pdfBin,
						this.trailer.getXrefFieldPos(encObjNum), 0,encObjNum, this.trailer.getXrefFieldType(encObjNum),
						this, 100,0);
				// Stored only into an empty slot; encryptNum ends as the number of the last link
				// followed.
				if (!objArray.isExist(encObjNum)){
					objArray.set(encObjNum, pbo);
				}
				encObj = pbo.getObj();
				if (encObj == null){
					throw new PDFStructureException("Illegal Encryption Object.", PDFStructureException.ERRID_ENC_OBJ | 1);
				}
				encryptNum = pbo.getObjNum();
			}
			// The chain must end in a dictionary (type 6), else code 2.
			if (encObj.getType() != 6) {
				throw new PDFStructureException("Illegal Encryption Object.", PDFStructureException.ERRID_ENC_OBJ | 2);
			}
			// Built from the dictionary, the caller's options and the raw bytes of the trailer's
			// original file ID.
			encryptInfo.inCrypt = new PDFBodyObjectCryptStd((PDFObjectDictionary)encObj,option,trailer.getOriginalID().getInnerBytes());
			return encryptInfo;
		}
		return null;
	}

	
	protected void analyzeObject(byte[] pdfBin, PDFBodyObjectTrailer trailer, VariableObjectArray objs)
	throws PDFPaserException {
		// Visits every number below the trailer's size, skipping those the trailer marks as
		// absent.
		for (int j = 0; j < trailer.getSize(); j++) {
			if (!trailer.isObjectExist(j)){
				continue;
			}
			PDFBodyObject pbo;
			// Cross-reference type 2 marks an object stored inside an object stream; the position
			// and sub fields carry the stream number and index, matching how the writers emit
			// compressed rows.
			if (trailer.getXrefFieldType(j) == 2) {
				pbo = new PDFBodyObjectCmpObj(j,
						trailer.getXrefFieldPos(j),
						trailer.getXrefFieldSub(j),
						0,
						trailer.getXrefFieldType(j), this,trailer.getXrefUpdateNumber(j));
			}
			else {
				int type;
				// The stream field picks the body type: 1 gives 103, which getNewPDFBytes drops, 2
				// gives 106, anything else the ordinary 100.
				switch(trailer.getXrefFieldStm(j)){
				case 1:
					type = 103;
					break;
				case 2:
					type = 106;
					break;
				default:
					type = 100;
				}
				pbo = new PDFBodyObjectCommon(pdfBin,
						trailer.getXrefFieldPos(j), 0, j, trailer.getXrefFieldType(j),
						this, type, trailer.getXrefUpdateNumber(j));
			}
			// Existing slots are kept, so the encryption body placed by analyzeEncryptInfo is not
			// replaced.
			if (!objArray.isExist(j)){
				objArray.set(j, pbo);
			}
		}
	}

	/**
	 * <pre>
	 * Returns length of pdf object array which has this structure.
	 * </pre>
	 * @return pdf object array length.
	 */
	public int size(){
		// Counts slot 0 too, so the highest valid object number is size()-1.
		return objArray.size();
	}

	/**
	 * <pre>
	 * Returns encryption info which this structure has.
	 * </pre>
	 * @return Encryption information.
	 */
	public PDFEncryptInfo getCryptInfo() {
		return cryptInfo;
	}

	public PDFObject getInfo() throws PDFStructureException{
		// Resolved on first use and cached; a failure leaves info null, so later calls retry and
		// throw code 3 again.
		if(info == null){
			// Set info object to member.
			try {
				info = resolveObjectLink(trailer.getInfo());
			} catch (Exception ex) {
				throw new PDFStructureException("Wrong link of PDF Info", PDFStructureException.ERRID_PDF_INFO_LINK | 3, ex);
			}
		}
		return info;
	}

	/**
	 * <pre>
	 * Returns catalog info which this structure has.
	 * </pre>
	 * @return Catalog PDF object.
	 */
	public PDFObject getRoot() {
		return root;
	}

	/**
	 * <pre>
	 * Set trailer to this structure.
	 * </pre>
	 * @param trailer Trailer object.
	 */
	public void setTrailer(PDFBodyObjectTrailer trailer) {
		// Changes what the writers copy (IDs, root, info, Prev) without re-running object
		// analysis.
		this.trailer = trailer;
	}

	/**
	 * <pre>
	 * Returns original PDF file's ID.
	 * </pre>
	 * @return Original file ID bytes, or null if absent.
	 */
	public byte[] getOriginalID() throws PDFPaserException {
		// Returns the first file ID's raw bytes, or null when the trailer has none.
		PDFObjectString fid = trailer.getOriginalID();
		if (fid == null){
			return null;
		}
		else{
			return fid.getInnerBytes();
		}
	}

	/**
	 * <pre>
	 * Creates new original and update file IDs and returns the original ID.
	 * </pre>
	 * @return hash data.
	 * @throws PDFStructureException
	 */
	public byte[] setNewFileID() throws PDFPaserException {
		try {
			// The original ID is a hash of the current bytes.
			byte[] ofid = StdCF.getHash(pdfBin);
			Calendar cal = Calendar.getInstance();
			// Seed is the current time fields as decimal digits with no separators or padding
			// (Calendar.MONTH counts from 0), followed by the original hash decoded with the
			// platform charset.
			byte[] seed = ("" + cal.get(Calendar.YEAR)
					+ cal.get(Calendar.MONTH)
					+ cal.get(Calendar.DAY_OF_MONTH)
					+ cal.get(Calendar.HOUR_OF_DAY)
					+ cal.get(Calendar.MINUTE)
					+ cal.get(Calendar.SECOND)
					+ cal.get(Calendar.MILLISECOND) + new String(ofid)).getBytes();
			// Create hash
			byte[] ufid = StdCF.getHash(seed);
			PDFObjectString ofidString = new PDFObjectString(ofid);
			// Both IDs are stored on the trailer, so the next write emits them through the copied
			// trailer fields.
			ofidString.setStringType(2);
			trailer.setOriginalID(ofidString);
			PDFObjectString ufidString = new PDFObjectString(ufid);
			ufidString.setStringType(2);
			trailer.setUpdateID(ufidString);
			// Return hash
			return ofid;
		} catch (PDFPaserException ex) {
			// Throw converted exception.
			throw new PDFStructureException("Creating file ID hash failed",
					PDFStructureException.ERRID_HASH_FID | 30, ex);
		}
	}

	/**
	 * <pre>
	 * Creates a new update file ID and returns it.
	 * </pre>
	 * @return hash data.
	 * @throws PDFStructureException
	 */
	public byte[] setNewUpdateID() throws PDFPaserException {
		try {
			// getOriginalID returns null when the trailer has no ID, so an original ID must
			// already exist before this is called.
			byte[] ofid = getOriginalID();
			Calendar cal = Calendar.getInstance();
			byte[] seed = ("" + cal.get(Calendar.YEAR)
					+ cal.get(Calendar.MONTH)
					+ cal.get(Calendar.DAY_OF_MONTH)
					+ cal.get(Calendar.HOUR_OF_DAY)
					+ cal.get(Calendar.MINUTE)
					+ cal.get(Calendar.SECOND)
					+ cal.get(Calendar.MILLISECOND) + new String(ofid)).getBytes();
			// Create hash
			byte[] ufid = StdCF.getHash(seed);
			// Unlike setNewFileID, the string type is left at its default.
			trailer.setUpdateID(new PDFObjectString(ufid));
			// Return hash
			return ufid;
		} catch (PDFPaserException ex) {
			// Throw converted exception.
			throw new PDFStructureException("Creating file ID hash failed",
					PDFStructureException.ERRID_HASH_FID | 31, ex);
		}
	}

	/**
	 * <pre>
	 * Returns output PDF Crypt impl.
	 * </pre>
	 * @return Crypt Impl.
	 */
	public PDFObjectCryptImpl getOutCrypt(){
		// Null when no crypt info exists.
		if (cryptInfo == null){
			return null;
		}
		return cryptInfo.outCrypt;
	}

	/**
	 * <pre>
	 * Returns input PDF Crypt impl.
	 * </pre>
	 * @return Crypt Impl.
	 */
	public PDFObjectCryptImpl getInCrypt(){
		if (cryptInfo == null){
			return null;
		}
		return cryptInfo.inCrypt;
	}

	/**
	 * <pre>
	 * Set output PDF Crypt impl.
	 * </pre>
	 * @param crypt Crypt which set here.
	 */
	public void setOutCrypt(PDFObjectCryptImpl crypt){
		// The holder is created on demand, so an output crypt can be set on an unencrypted file;
		// getNewPDFBytes then adds an encryption dictionary.
		if (cryptInfo == null){
			cryptInfo = new PDFEncryptInfo();
		}
		cryptInfo.outCrypt = crypt;
	}

	/**
	 * <pre>
	 * Set input PDF Crypt impl.
	 * </pre>
	 * @param crypt Crypt which set here.
	 */
	public void setInCrypt(PDFObjectCryptImpl crypt){
		if (cryptInfo == null){
			cryptInfo = new PDFEncryptInfo();
		}
		cryptInfo.inCrypt = crypt;
	}
	
	public PDFBodyObjectTrailer getTrailerObject(){
		return trailer;
	}
	
	public int getUpdateNumber(){
		// -1 when neither a trailer nor bytes exist, or when the bytes' trailer cannot be parsed.
		if (trailer == null){
			if (pdfBin == null){
				return -1;
			}else{
				try {
					trailer = analyzeTrailer(pdfBin, 0);
				} catch (PDFPaserException ex) {
					return -1;
				}
			}
		}
		return trailer.getTrailerNumber();
	}
	
	/**
	 * Static check without building a structure: returns the trailer count and reports in
	 * linearizedFlag[0] whether the first object is a /Linearized dictionary; the array needs at
	 * least one element.
	 */
	public static int getUpdateNumber(byte[] pdfBin, boolean[] linearizedFlag)
	throws PDFPaserException{
		linearizedFlag[0] = false;
		PDFBodyObjectTrailer trailer = new PDFBodyObjectTrailer(pdfBin);
		PDFBodyObjectHeader header = new PDFBodyObjectHeader(pdfBin);
		int fierstObjId = header.getFirstObjNum();
		if (fierstObjId > 0){
			// Built with no owning structure, only to read the first object's value.
			PDFBodyObject bObj = new PDFBodyObjectCommon(pdfBin,
					trailer.getXrefFieldPos(fierstObjId), 0,fierstObjId, trailer.getXrefFieldType(fierstObjId),
					null, 100,0);
			PDFObject fobj = bObj.getObj();
			if (fobj != null &&
					fobj.getType() == 6 &&
					((PDFObjectDictionary)fobj).isElement("/Linearized")){
				linearizedFlag[0] = true;
			}
		}
		return trailer.getTrailerNumber();
	}
	
	/**
	 * Returns the PDF bytes up to the end of the current revision.
	 */
	public byte[] getCurrentPdfBin(){
		// The end of the current revision is the trailer's recorded end-of-file position; when
		// that is 0, the PDF_EOF marker is searched from the Prev offset, then the search moves to
		// the next line-end character and past the line-end run.
		int pos = 0;
		if(getTrailerObject().getEofPosition() == 0){
			pos = ByteArrayUtil.indexOfByteArray(pdfBin, PDFDefine.PDF_EOF,
					getTrailerObject().getPrev());
			pos = ByteArrayUtil.indexOfBytes(pdfBin, PDFDefine.PDF_END_OF_LINE_CHARS, pos);
			pos = ByteArrayUtil.indexOfNotBytes(pdfBin, PDFDefine.PDF_END_OF_LINE_CHARS, pos);
		}else{
			pos = getTrailerObject().getEofPosition();
		}
		// Returns the same array when the revision runs to the end of the file, otherwise the
		// leading pos bytes.
		if (pos == pdfBin.length){
			return pdfBin;
		}else{
			return ByteArrayUtil.subByteArray(pdfBin,0,pos);
		}
	}
}
