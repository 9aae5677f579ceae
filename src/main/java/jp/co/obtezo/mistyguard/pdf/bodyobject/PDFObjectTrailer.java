/*
 * Reads and writes the cross-reference section at the end of a PDF byte array: a classic xref
 * table, an xref stream, or a hybrid of the two. initialize finds the xref data from the last
 * startxref or from a given offset, and fills a per-object int table along with the trailer
 * dictionary values. write then sends the table back out in the stored layout, followed by the
 * startxref offset and %EOF. The parse and write paths share the xref table, the xref type and
 * xrefPosition, so writes must come after the table is filled by parsing, the size constructor or
 * the setters.
 */
package jp.co.obtezo.mistyguard.pdf.bodyobject;

import jp.co.obtezo.mistyguard.pdf.PDFDefine;
import jp.co.obtezo.mistyguard.pdf.exception.PDFObjectException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectArray;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectDictionary;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectName;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectNumber;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectStream;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectString;
import jp.co.obtezo.mistyguard.pdf.object.common.PDFObjectArrayInt;
import jp.co.obtezo.mistyguard.pdf.parser.PDFXrefParser;
import jp.co.obtezo.mistyguard.pdf.parser.PDFXrefStreamPaser;
import jp.co.obtezo.mistyguard.pdf.util.ByteArrayUtil;
import jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream;

/**
 * <p>タイトル:PdfTrailerObject</p>
 */
public class PDFObjectTrailer extends PDFObject{
	/**
	 * Values kept in column 2 of each xref row: -1 marks an unused object number, 0 a free entry,
	 * 1 an in-use entry and 2 an object held in an object stream.
	 */
	public static final int OBJECT_USE_NONE = -1;
	public static final int OBJECT_USE_F = 0;
	public static final int OBJECT_USE_N = 1;
	public static final int OBJECT_USE_CMPOBJ = 2;
	public static final int OBJECT_USE_OBJSTM = 10;
	
	/**
	 * Values kept in column 3 of each xref row; STREAM_TYPE_XREFSTM marks the row of the xref
	 * stream object itself, which writeNormal lists as free.
	 */
	public static final int STREAM_TYPE_NONE = 0;
	public static final int STREAM_TYPE_XREFSTM = 1;
	public static final int STREAM_TYPE_OBJSTM = 2;
	
	/**
	 * Kept in xrefType; write uses it to choose between writeNormal (normal and hybrid) and
	 * writeObjStm (stream).
	 */
	public static final int XREF_TYPE_NORMAL = 0;
	public static final int XREF_TYPE_HYBRID = 1;
	public static final int XREF_TYPE_STREAM = 2;
	
	private static final byte[] BYTE_ARRYA_SIZE = {0x2F, 0x53, 0x69, 0x7A, 0x65};					// "/Size"
	private static final byte[] BYTE_ARRYA_INFO = {0x2F, 0x49, 0x6E, 0x66, 0x6F};					// "/Info"
	private static final byte[] BYTE_ARRYA_PREV = {0x2F, 0x50, 0x72, 0x65, 0x76};					// "/Prev"
	private static final byte[] BYTE_ARRYA_ENCRYPT = {0x2F, 0x45, 0x6E, 0x63, 0x72, 0x79, 0x70, 0x74};	// "/Encrypt"
	private static final byte[] BYTE_ARRYA_ROOT = {0x2F, 0x52, 0x6F, 0x6F, 0x74};					// "/Root"
	private static final byte[] BYTE_ARRYA_ID = {0x2F, 0x49, 0x44};									// "/ID"
	private static final byte[] BYTE_ARRYA_XREFSTM = {0x2F, 0x58, 0x52, 0x65, 0x66, 0x53, 0x74, 0x6D};	// "/XRefStm"
	private static final byte[] BYTE_ARRYA_TYPE_VALUE_XREF = {0x58, 0x52, 0x65, 0x66};				// "XRef"
	
	/**
	 * One row per object number with five columns: 0 offset, 1 generation or index, 2 OBJECT_USE_*
	 * type, 3 STREAM_TYPE_* flag, 4 update number.
	 */
	private int[][] xref;
	private PDFObject root;
	private PDFObject encrypt;
	private PDFObjectString originalID;
	private PDFObjectString updateID;
	private PDFObject info;
	/**
	 * Stays -1 when the trailer has no /Prev; both writers emit /Prev only when it is above zero.
	 */
	private int prev = -1;
	/**
	 * After parsing, this holds the offset of the startxref keyword; writeNormal may replace it
	 * with the output offset of the xref table, and write prints it after startxref.
	 */
	private int xrefPosition = -1;
	private int startxref;
	private PDFObjectDictionary dic;
	private int eofPosition = -1;
	private int xrefType;
	
	/**
	 * EOFの位置を返します。
	 * 
	 * @return int EOFの位置
	 */
	public int getEofPosition(){
		return eofPosition;
	}

	/**
	 * EOFの位置を設定します。
	 * 
	 * @param eofPosition EOFの位置
	 */
	public void setEofPosition(int eofPosition){
		this.eofPosition = eofPosition;
	}
	
	/**
	 * PDFの指定したオブジェクト番号のオブジェクトを更新した通し番号を返します。
	 * <br>
	 * 数字が大きいほどPDFファイル更新の後に定義されたオブジェクトです。
	 * 更新したオブジェクトが無い場合は、-1が返ります。
	 * 
	 * 
	 * @param objNum int 指定したオブジェクト番号
	 * @return int 更新したオブジェクトの通し番号
	 */
	public int getXrefUpdateNumber(int objNum){
		// Reads column 4, which createXRef sets to -1; an objNum outside the table throws
		// ArrayIndexOutOfBoundsException.
		return xref[objNum][4];
	}

	/**
	 * PDFの指定したオブジェクト番号のオブジェクトを更新した通し番号を設定します。
	 * <br>
	 * 
	 * @param objNum int 指定したオブジェクト番号
	 * @param updateNumber 更新したオブジェクトの通し番号
	 */
	public void setXrefUpdateNumber(int objNum, int updateNumber){
		xref[objNum][4] = updateNumber;
	}

	/**
	 * xrefの数を返す
	 * @return xrefの数
	 */
	public int getSize(){
		// Returns 0 for an instance that has not yet been given a table.
		if(xref == null)return 0;
		return xref.length;
	}
	
	/**
	 * Inforobject群
	 * @return Info
	 */
	public PDFObject getInfo(){
		return info;
	}
	
	public int getPrev(){
		return prev;
	}
	public void setPrev(int prev){
		this.prev = prev;
	}
	/**
	 * Xrefの位置
	 * @return xrefPosition
	 */
	public int getXrefPosition(){
		return xrefPosition;
	}
	/**
	 * Xrefの位置設定
	 * @param xrefPosition Xrefの位置
	 */
	public void setXrefPosition(int xrefPosition){
		this.xrefPosition = xrefPosition;
	}

	/**
	 * startxrefの位置を返す
	 * 
	 * @return int startxrefの位置
	 */
	public int getStartxref(){
		return startxref;
	}

	/**
	 * startxrefの位置を設定します
	 * 
	 * @param pos
	 */
	public void setStartxref(int pos){
		startxref = pos;
	}
	
	/**
	 * インスタンス化
	 */
	protected PDFObjectTrailer(){
		super();
	}
	
	/**
	 * 指定した数の空のxrefを持つインスタンス生成
	 * @param size xrefの数
	 */
	public PDFObjectTrailer(int size){
		// Every row starts as unused (type -1), and xrefType keeps its default 0, so write picks
		// the normal table layout unless setXrefType is called.
		xref=createXRef(size);

	}
	

	/**
	 * PDFオブジェクトのインスタンス生成
	 * @param pdfBin PDFファイルのバイナリデータ
	 * @param pos trailerオブジェクトの位置
	 * @throws PDFPaserException
	 */
	public PDFObjectTrailer(byte[] pdfBin, int pos) throws PDFPaserException{
		
		initialize(pdfBin, pos);
		
	}
	
	/**
	 * PDFオブジェクトのインスタンス生成
	 * @param pdfBin PDFファイルのバイナリデータ
	 * @param pos trailerオブジェクトの位置
	 * @throws PDFPaserException
	 */
	public void initialize(byte[] pdfBin, int pos) throws PDFPaserException{
		
		//
		// startxrefが指定されたとき
		//
		int xrefPos;
		int currentPos;
		
		
		// A pos equal to the file length means "find the last startxref"; any other pos is taken
		// as the offset of the xref data itself.
		if(pos == pdfBin.length){
			xrefPosition = ByteArrayUtil.lastIndexOfByteArray(pdfBin, PDFDefine.PDF_STARTXREF,  pdfBin.length - pos );
			//
			// 最後の[startxref]が最後の[%EOF]もより後にある場合はエラー
			//
			int eofPos = ByteArrayUtil.lastIndexOfByteArray(pdfBin, PDFDefine.PDF_EOF, pdfBin.length - pos);
			if(xrefPosition <0 || xrefPosition > eofPos)
				throw new PDFObjectException("Could not get startxref", PDFObjectException.ERRID_GET_SXREF | 0x01, -1);
			
			// The offset is the text between the end of the startxref keyword and the last %EOF,
			// trimmed; non-numeric text throws NumberFormatException.
			xrefPos = Integer.parseInt(ByteArrayUtil.subString(pdfBin, xrefPosition + PDFDefine.PDF_STARTXREF.length, eofPos).trim());
			setEofPosition((pdfBin.length - 1));
		}
		//
		// startxrefが指定しないとき
		//
		else{
			xrefPosition = ByteArrayUtil.indexOfByteArray(pdfBin, PDFDefine.PDF_STARTXREF,  pos);
			xrefPos = pos;
			
			// The EOF position lands on the first non-whitespace byte after the next %EOF, so any
			// trailing line breaks are counted as part of this section.
			int eofpostmp = ByteArrayUtil.indexOfByteArray(pdfBin, PDFDefine.PDF_EOF, pos) + PDFDefine.PDF_EOF.length;
			eofpostmp = ByteArrayUtil.indexOfNotBytes(pdfBin, PDFDefine.PDF_SPACE_CHARS, eofpostmp);
			setEofPosition(eofpostmp);
		}
		

		startxref = xrefPos;
		
		// Skips leading whitespace, so a startxref value that points a little before the keyword
		// still matches "xref".
		currentPos = ByteArrayUtil.indexOfNotBytes(pdfBin, PDFDefine.PDF_SPACE_CHARS, xrefPos);
		//xref / trailer タイプの処理
		try{
			// Bytes reading "xref" mean a classic table; anything else is parsed as an xref stream
			// object, and any failure in either path is wrapped in a PDFObjectException.
			if(ByteArrayUtil.compByteArrayFrom(pdfBin, PDFDefine.PDF_XREF, currentPos)){
				this.setXrefType(XREF_TYPE_NORMAL);
				initializeXref(pdfBin, currentPos);
			}
			//xrefストリームの処理
			else{
				this.initializeXrefStream(pdfBin, currentPos);
				this.setXrefType(XREF_TYPE_STREAM);
			}
		} catch(Exception ex){
			throw new PDFObjectException("Could not get xref", PDFObjectException.ERRID_GET_XREF | 0x02, -1, ex);
		}
		// The trailer values below are read from dic, which is set by either branch above.
		root = dic.getElement("/Root");
		
		info = dic.getElement("/Info");
		
		PDFObjectNumber pon = (PDFObjectNumber)dic.getElement("/Prev");
		if(pon != null)prev=pon.getIntValue();
		
		encrypt= dic.getElement("/Encrypt");
		
		PDFObjectArray pao = (PDFObjectArray)dic.getElement("/ID");
		if(pao != null){
			// Element 0 of /ID becomes originalID and element 1 becomes updateID.
			originalID=(PDFObjectString)pao.get(0);
			updateID=(PDFObjectString)pao.get(1);
		}
	}
	
	public void initializeXrefStream(byte[] pdfBin, int pos) throws PDFPaserException{
		super.initialize(103);
		PDFXrefStreamPaser paser = new PDFXrefStreamPaser(pdfBin, pos);
		dic = paser.getDic();
		xref = paser.getXref();
		
		// Flags the xref stream's own object number so writeNormal later lists it as a free entry.
		setXrefFieldStm(paser.getXrefStmObjNum(), STREAM_TYPE_XREFSTM);
	}
	
	public void initializeXref(byte[] pdfBin, int currentPos) throws PDFPaserException{
		// trailer オブジェクトの初期化
		super.initialize(102);
		
		// "xref" をスキップ
		currentPos+=PDFDefine.PDF_XREF.length;
		
		// xref の数を求める
		int tailerPos = ByteArrayUtil.indexOfByteArray(pdfBin, PDFDefine.PDF_TRAILER, currentPos);
		// The dictionary bytes run from just after "trailer" up to xrefPosition, which is the
		// startxref keyword position set by initialize, so this method must run after it.
		byte[] dicBytes = ByteArrayUtil.subByteArray(pdfBin, tailerPos + PDFDefine.PDF_TRAILER.length, xrefPosition);
		dic = new PDFObjectDictionary(dicBytes, null); 
		PDFObjectNumber pon = (PDFObjectNumber)dic.getElement("/Size");
		
		int size = 0;
		
		// Without /Size the table is not parsed, and xref keeps whatever it held before.
		if(pon != null){
			size = pon.getIntValue();
			// xref の解析
			PDFXrefParser pxp = new PDFXrefParser();

			xref = pxp.analyzeXREF(pdfBin, size, currentPos, tailerPos);
		}
		
		// A /XRefStm key makes the section hybrid; the stream at that offset adds entries on top
		// of the classic table.
		pon = (PDFObjectNumber)dic.getElement("/XRefStm");
		if(pon!=null){
			super.initialize(104);
			setXrefType(XREF_TYPE_HYBRID);
			
			PDFXrefStreamPaser paser = new PDFXrefStreamPaser(pdfBin, pon.getIntValue());
			
			pon = (PDFObjectNumber)paser.getDic().getElement("/Size");
			if(pon==null) return;
			// xref の解析
			
			int stmSize = pon.getIntValue();
			
			// Only stream rows whose type is not -1 are copied, so they replace matching table
			// rows and leave the rest untouched; stmSize must not exceed the table length.
			for(int i=0;i<stmSize;i++){
				if(paser.getXrefFieldType(i) != PDFObjectTrailer.OBJECT_USE_NONE){
					setXrefFieldPos(i,paser.getXrefFieldPos(i));
					setXrefFieldType(i,paser.getXrefFieldType(i));
					setXrefFieldSub(i,paser.getXrefFieldSub(i));
					setXrefFieldStm(i,paser.getXrefFieldStm(i));
				}
			}
			setXrefFieldStm(paser.getXrefStmObjNum(), STREAM_TYPE_XREFSTM);
		}
	}
	
	@Override
	public void write(PDFByteArrayOutputStream pbaos) throws PDFPaserException{
		// Both layouts end with the same startxref block, written from xrefPosition.
		if((getXrefType() == XREF_TYPE_NORMAL) || (getXrefType() == XREF_TYPE_HYBRID))
		{
			writeNormal(pbaos);
		}
		else
		{
			writeObjStm(pbaos);
		}
		
		try{
			// startxref / %EOF
			pbaos.write(PDFDefine.PDF_STARTXREF);
			pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
			pbaos.write(ByteArrayUtil.intToByte(xrefPosition));
			pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
			pbaos.write(PDFDefine.PDF_EOF);
			pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
		} catch(Exception ex){
			throw new PDFObjectException("Could not write trailer object data", PDFObjectException.ERRID_WRITE_TRIL_DAT | 0x03, -1, ex);
		}
	}
	
	/**
	 * xrefストリームのデータを書き込む
	 * 
	 * @param pbaos 書き込むバイト配列
	 * @throws PDFPaserException
	 */
	public void writeObjStm(PDFByteArrayOutputStream pbaos) throws PDFPaserException{

		if(writeObjStmData(pbaos) == false)
			throw new PDFObjectException("Not exist XrefStm data", PDFObjectException.ERRID_XREFSTM_NO_EXIST | 0x07, -1);
	}	
	
	/**
	 * xrefストリームのデータを書き込む
	 * 
	 * @param pbaos 書き込むバイト配列
	 * @return 書き込んだ場合はtrue
	 * @throws PDFPaserException
	 */
	private boolean writeObjStmData(PDFByteArrayOutputStream pbaos) throws PDFPaserException{
		try{
			PDFObjectStream stm = new PDFObjectStream();
			PDFByteArrayOutputStream stmData = new PDFByteArrayOutputStream();
	
			PDFObjectArray index = new PDFObjectArray();
			int idx =0;

			int typWidht = 1;
			// Byte widths for the /W array: type is always 1 byte. With xrefPosition 4095,
			// log(4195)/log(255) is about 1.5, giving a 2-byte offset. Six rows give
			// log(6)/log(255) of about 0.32, giving a 1-byte second field.
			int posWidht = (int) Math.ceil(Math.log(this.getXrefPosition() + 100)
					/ Math.log(255));
			int subWidht = (int) Math.ceil(Math.log(this.xref.length)
					/ Math.log(255));
			int divposs = -1;

			// Moves idx past leading unused rows, so the first /Index run can start after object
			// 0.
			for (idx = 0; (idx < xref.length) && !(getXrefFieldType(idx) != -1); idx++) {
			}

			for (; idx < xref.length; idx++) {
				// A stream writes every used row, while a hybrid writes only the compressed (type
				// 2) rows, since its classic table covers the others.
				if(((getXrefType() == XREF_TYPE_STREAM) && (getXrefFieldType(idx) != -1) )
					|| ((getXrefType() == XREF_TYPE_HYBRID) && (getXrefFieldType(idx) == PDFObjectTrailer.OBJECT_USE_CMPOBJ))){
							if (divposs == -1) {
						divposs = idx;
					}

					stmData.write(getXrefFieldType(idx));
					stmData.write(ByteArrayUtil.intToByteNum(getXrefFieldPos(idx),
							posWidht));
					stmData.write(ByteArrayUtil.intToByteNum(getXrefFieldSub(idx),
							subWidht));
				} else {
					// An excluded row closes the open run, which is recorded as a start and count
					// pair in /Index.
					if(divposs != -1){
						index.add(new PDFObjectNumber(divposs));
						index.add(new PDFObjectNumber(idx-divposs));
						divposs = -1;
					}
				}
			}
			
			// For a stream, one extra row describes the xref stream itself, with object number
			// xref.length. It extends an open run by one or else starts a one-entry run. In the
			// main example, types 0,1,2,2,-1,1 give /Index [0 4 5 2].
			if(getXrefType() == XREF_TYPE_STREAM){
				stmData.write(1);
				stmData.write(ByteArrayUtil.intToByteNum(getXrefPosition(),
						posWidht));
				stmData.write(ByteArrayUtil.intToByteNum(0, subWidht));
				if(divposs == -1)divposs =idx;
				index.add(new PDFObjectNumber(divposs));
				index.add(new PDFObjectNumber(idx-divposs+1));
			}
			else if (divposs != -1) {
				index.add(new PDFObjectNumber(divposs));
				index.add(new PDFObjectNumber(idx-divposs));
			}
			// An empty /Index means no rows qualified; in that case nothing is written and the
			// caller gets false.
			if (index != null && index.size() >0) 
			{
				PDFObjectDictionary stmDic = stm.getStreamDictionary();
				stmDic.addElement("/Type", new PDFObjectName(BYTE_ARRYA_TYPE_VALUE_XREF));
				stmDic.addElement("/W", new PDFObjectArrayInt(new int[] { typWidht, posWidht,
						subWidht }));
				stmDic.addElement("/Index", index);
				// The +1 counts the xref stream object appended after the last row.
				if(getSize() > 0) stmDic.addElement("/Size", new PDFObjectNumber(getSize()+1));
				// Root, Info, Prev and Encrypt go into the stream dictionary only for a pure
				// stream; a hybrid keeps them in the classic trailer that writeNormal writes.
				if(getXrefType() == XREF_TYPE_STREAM){
					if(root != null)stmDic.addElement("/Root", root);
					if(info != null)stmDic.addElement("/Info", info);
					if(prev > 0)stmDic.addElement("/Prev",  new PDFObjectNumber(prev));
					if(encrypt != null)stmDic.addElement("/Encrypt", encrypt);
				}
				
				if(originalID != null){
					PDFObjectArray array = new PDFObjectArray();
					array.add(originalID);
					// With no updateID, the original ID is repeated as the second element.
					if(updateID != null) array.add(updateID);
					else array.add(originalID);
					stmDic.addElement("/ID", array);
				}
				
				stm.setStream(stmData.toByteArray());

				// Predictor 12, Colors 0, BitsPerComponent 0
				stm.flatedecode(12, 0, 0, typWidht + posWidht + subWidht);
	
				PDFBodyObjectSkelton bobj = new PDFBodyObjectSkelton();
				bobj.setObj(stm);
				// The stream object is numbered idx, which equals xref.length after the loop, so
				// it matches the extra row written above and the /Size value.
				bobj.setBodyObjectInfo(idx, 0, 0, 0, 0, null, 0);
				bobj.write(pbaos);
				
				return true;
			}
			else
			{
				return false;
			}
		} catch(Exception ex){
			throw new PDFObjectException("Could not write trailer object data", PDFObjectException.ERRID_WRITE_TRIL_DAT | 0x04, -1, ex);
		}
	}

	/**
	 * xrefテーブルとtrailer辞書を書き込みます
	 * 
	 * @param pbaos 書き込むバイト配列
	 * @throws PDFPaserException
	 */
	public void writeNormal(PDFByteArrayOutputStream pbaos) throws PDFPaserException{
		try{
			int xRefStmPos = -1;
			boolean writeObjStmFlag = false;
			if(getXrefType() == XREF_TYPE_HYBRID){
				// Records the offset where the xref stream starts, for the /XRefStm value written
				// into the trailer below.
				xRefStmPos = pbaos.size();
				writeObjStmFlag =  writeObjStmData(pbaos);
				if(writeObjStmFlag){
					// The classic table now begins after the stream, so startxref must point here
					// rather than at the stream.
					this.setXrefPosition(pbaos.size());
					// Appends a row for the stream's object number (the old table length) with stm
					// flag 1, so the table lists it as free and /Size grows by one.
					addXref(0, 65535, 0, 1);
				}
			}

			pbaos.write(PDFDefine.PDF_XREF);
			pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
	
			int divposs = 0;
			int divpose = 0; 
			for(int i = 0; i < xref.length ; i++){
				
				// Each pass finds the next run of used rows: divposs is the first row whose type
				// is not -1, and divpose is the first unused row after it. For types 0,1,-1,1 this
				// gives the subsections "0 2" and "3 1".
				for(divposs = i; (divposs < xref.length) && (getXrefFieldType(divposs) == -1); divposs++){}
				for(divpose= divposs; (divpose < xref.length) && (getXrefFieldType(divpose) != -1); divpose++){}
				// Setting i to divpose lets the loop's own i++ step over the unused row that ended
				// the run.
				i = divpose;
				
				// An empty run means no used rows remain.
				if(divposs == divpose)break;
	
				pbaos.write(ByteArrayUtil.intToByte(divposs));
				pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
				pbaos.write(ByteArrayUtil.intToByte(divpose - divposs));
				pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
				
				for(;divposs < divpose; divposs++){
					// Compressed rows and the xref stream's own row cannot be located by a byte
					// offset in the table, so they are written as free entries with generation
					// 65535.
					if(getXrefFieldType(divposs) == OBJECT_USE_CMPOBJ || getXrefFieldStm(divposs) == STREAM_TYPE_XREFSTM){
						pbaos.write(ByteArrayUtil.intToByte(0, 10));
						pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
						pbaos.write(ByteArrayUtil.intToByte(65535, 5));
						pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
						pbaos.write('f');					
					}
					else{
						pbaos.write(ByteArrayUtil.intToByte(getXrefFieldPos(divposs), 10));
						pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
						pbaos.write(ByteArrayUtil.intToByte(getXrefFieldSub(divposs), 5));
						pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
						// Only type 1 is marked in use; free rows (type 0) get 'f' with their
						// stored offset and generation.
						if(xref[divposs][2] == OBJECT_USE_N)pbaos.write('n');
						else pbaos.write('f');
					}
					pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
				}
			}
			
			pbaos.write(PDFDefine.PDF_TRAILER);
			pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
			pbaos.write(PDFDefine.BYTE_ARRAY_DOUBLE_ANGLE_LEFT);
			pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
			// /Size is the table length, which already counts the row added by addXref in the
			// hybrid case.
			if(getSize() > 0){
				pbaos.write(BYTE_ARRYA_SIZE);
				pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
				pbaos.write(ByteArrayUtil.intToByte(getSize()));
				pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
			}
			// /XRefStm is written only when writeObjStmData actually emitted a stream.
			if((getXrefType() == XREF_TYPE_HYBRID) && writeObjStmFlag){
				pbaos.write(BYTE_ARRYA_XREFSTM);
				pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
				pbaos.write(ByteArrayUtil.intToByte(xRefStmPos));
				pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
			}
			if(root != null){
				pbaos.write(BYTE_ARRYA_ROOT);
				pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
				root.write(pbaos);
				pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
			}
			if(info != null){
				pbaos.write(BYTE_ARRYA_INFO);
				pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
				info.write(pbaos);
				pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
			}
			if(prev > 0){
				pbaos.write(BYTE_ARRYA_PREV);
				pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
				pbaos.write(ByteArrayUtil.intToByte(prev));
				pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
			}
			if(encrypt !=null){
				pbaos.write(BYTE_ARRYA_ENCRYPT);
				pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
				encrypt.write(pbaos);
				pbaos.write(PDFDefine.BYTE_ARRAY_LINE);			}
			
			if(originalID != null){
				pbaos.write(BYTE_ARRYA_ID);
				pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
				pbaos.write(PDFDefine.BYTE_ARRAY_SQUARE_LEFT);
				pbaos.write(originalID.getBytes());
				// Both IDs are written back to back inside the brackets, with the original
				// repeated when updateID is null.
				if(updateID != null) pbaos.write(updateID.getBytes());
				else pbaos.write(originalID.getBytes());
				pbaos.write(PDFDefine.BYTE_ARRAY_SQUARE_RIGHT);
				pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
			}
			
			pbaos.write(PDFDefine.BYTE_ARRAY_DOUBLE_ANGLE_RIGHT);
			pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
			
		} catch(Exception ex){
			throw new PDFObjectException("Could not write trailer object data", PDFObjectException.ERRID_WRITE_TRIL_DAT | 0x05, -1, ex);
		}
	}
	
	/**
	 * Trailerをストリングで返します
	 * 
	 * @return Trailerのストリング
	 */
	@Override
	public String toString(){
		try {
			// The bytes come from getBytes and are decoded with the platform default charset; a
			// PDFPaserException gives null instead of text.
			return new String(getBytes());
		} catch (PDFPaserException e) {
			return null;
		}
	}

	public PDFObject getEncrypt() {
		return encrypt;
	}

	public PDFObjectString getOriginalID() {
		return originalID;
	}

	public PDFObject getRoot() {
		return root;
	}

	public PDFObjectString getUpdateID() {
		return updateID;
	}
	
	public void setEncrypt(PDFObject encrypt){
		this.encrypt = encrypt;
	}

	public void setInfo(PDFObject info){
		this.info = info;
	}

	public void setOriginalID(PDFObjectString originalID){
		this.originalID = originalID;
	}
	
	public void setRoot(PDFObject root){
		this.root = root;
	}
	
	public void setUpdateID(PDFObjectString updateID){
		this.updateID = updateID;
	}
	
	public PDFObjectDictionary getDic(){
		return dic;
	}
	
	public int getXrefFieldType(int objNum){
		return xref[objNum][2];
	}
	public int getXrefFieldPos(int objNum){
		return xref[objNum][0];
	}
	public int getXrefFieldSub(int objNum){
		return xref[objNum][1];
	}
	
	public int getXrefFieldStm(int objNum){
		return xref[objNum][3];
	}
	
	public void setXrefFieldType(int objNum, int type){
		xref[objNum][2]=type;
	}
	public void setXrefFieldPos(int objNum, int pos){
		xref[objNum][0]=pos;
	}
	public void setXrefFieldSub(int objNum, int sub){
		xref[objNum][1]=sub;
	}
	public void setXrefFieldStm(int objNum, int stm){
		xref[objNum][3]=stm;
	}
	
	public boolean isObjectExist(int objNum){
		// Free rows (type 0) and unused rows (type -1) count as absent; types 1 and 2 count as
		// present.
		if((getXrefFieldType(objNum) == -1) || (getXrefFieldType(objNum) == 0))return false;
		else return true;
	}
	
	protected int[][] getXref(){
		return xref;
	}
	
	protected void setXref(int[][] xref){
		this.xref=xref;
	}
	
	public static int[][] createXRef(int size){
		// Column 0 (offset) and column 1 start at 0 from the array default; type and update number
		// start at -1, marking a row as unused.
		int[][] xref=new int[size][5];
		for(int i=0;i<size;i++){
			xref[i][2]=-1;
			xref[i][3]=0;
			xref[i][4]=-1;
		}
		return xref;
	}

	public int getXrefType() {
		return xrefType;
	}

	public void setXrefType(int type) {
		this.xrefType = type;
	}
	
	/**
	 * Grows the table by one row, copying all five columns, and fills the new last row; a null
	 * table becomes a single row.
	 */
	private void addXref(int pos, int sub, int type, int stm){
		if(xref != null){
			int[][] buf = xref;
			xref=createXRef(buf.length + 1);
			for(int i=0; i < buf.length; i++){
				xref[i][0]=buf[i][0];
				xref[i][1]=buf[i][1];
				xref[i][2]=buf[i][2];
				xref[i][3]=buf[i][3];
				xref[i][4]=buf[i][4];
			}
		}
		else
			xref = createXRef(1);
		
		xref[xref.length - 1][0] = pos;
		xref[xref.length - 1][1] = sub;
		xref[xref.length - 1][2] = type;
		xref[xref.length - 1][3] = stm;
		xref[xref.length - 1][4] = -1;
		
	}
	
	public static void main(String[] str){

		// Builds a six-row stream-type table with object 4 unused and writes it as an xref stream.
		// This produces the /Index [0 4 5 2] and /Size 7 traced in writeObjStmData.
		PDFObjectTrailer tr = new PDFObjectTrailer(6);
		tr.setXrefType(XREF_TYPE_STREAM);
		tr.setXrefPosition(4095);
		tr.setXrefFieldType(0, 0);
		tr.setXrefFieldPos(0, 0);
		tr.setXrefFieldSub(0, 0);
		tr.setXrefFieldType(1, 1);
		tr.setXrefFieldPos(1, 15);
		tr.setXrefFieldSub(1, 0);
		tr.setXrefFieldType(2, 2);
		tr.setXrefFieldPos(2, 10);
		tr.setXrefFieldSub(2, 0);
		tr.setXrefFieldType(3, 2);
		tr.setXrefFieldPos(3, 10);
		tr.setXrefFieldSub(3, 1);
		tr.setXrefFieldType(5, 1);
		tr.setXrefFieldPos(5, 255);
		tr.setXrefFieldSub(5, 0);
		PDFByteArrayOutputStream stm = new PDFByteArrayOutputStream();
		try {
			tr.writeObjStm(stm);
			System.out.println(stm.toString());
		} catch (PDFPaserException e) {
			e.printStackTrace();
		}
	}
}
