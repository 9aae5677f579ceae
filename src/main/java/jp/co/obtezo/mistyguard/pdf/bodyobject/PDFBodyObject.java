/*
 * Holds one numbered indirect object of a PDF body: its number, generation, type code, creation
 * status, extra number, use flag, the PDFObject and the owning PDFStructure. Subclasses supply the
 * body through appendData. write wraps that body in the number and generation header and the
 * PDF_OBJ and PDF_ENDOBJ keywords, and records where in the output stream the object landed and
 * how many bytes it took. getBytes and toString render through the same write path into a fresh
 * stream. analyzeObjNum parses an object header from raw bytes, and getObjectHeader stores the
 * parsed numbers in this instance.
 */
package jp.co.obtezo.mistyguard.pdf.bodyobject;

import java.io.IOException;

import jp.co.obtezo.mistyguard.pdf.PDFDefine;
import jp.co.obtezo.mistyguard.pdf.PDFEncryptInfo;
import jp.co.obtezo.mistyguard.pdf.PDFStructure;
import jp.co.obtezo.mistyguard.pdf.exception.PDFObjectException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectLink;
import jp.co.obtezo.mistyguard.pdf.util.ByteArrayUtil;
import jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream;

/**
 * 本体オブジェクトの抽象クラス
 *
 */
public abstract class PDFBodyObject {
	
	/*
	 * オブジェクト生成時状態
	 */
	/** 存在オブジェクト(既存を保持) */
	public static final int PDF_BODY_OBJECT_EXISTING = 0x00;
	/** 追加オブジェクト */
	public static final int PDF_BODY_OBJECT_ADDITION = 0x01;
	/** 修正オブジェクト(データ変更) */
	public static final int PDF_BODY_OBJECT_MODIFY = 0x02;
	
	
	/*
	 * オブジェクトタイプ
	 */
	/** 通常のオブジェクト */
	public static final int OBJECT_TYPE_NORMAL = 100;
	/** ヘッダーデータ */
	public static final int OBJECT_TYPE_HEADER = 101;
	/** トレイラー、クロスリファレンステーブル */
	public static final int OBJECT_TYPE_TRAILER_XREF = 102;
	/** トレイラー、クロスリファレンスストリーム */
	public static final int OBJECT_TYPE_TRAILER_STREAM = 103;
	/** トレイラー、クロスリファレンスハイブリッド */
	public static final int OBJECT_TYPE_TRAILER_HYBRID = 104;
	/** 暗号の辞書 */
	public static final int OBJECT_TYPE_ENCRYPTION = 105;	
	/** 圧縮されたオブジェクトを含むオブジェクト	 */
	public static final int OBJECT_TYPE_OBJECT_STREAM = 106;	
	/** 圧縮されたオブジェクトを持つもの	 */
	public static final int OBJECT_TYPE_COMPRESS_OBJECT = 107;	
	
	/** アノテーション	 */
	public static final int OBJECT_TYPE_ANNOT = 200;
	/** アノテーション(SIG) */
	public static final int OBJECT_TYPE_ANNOT_SIG = 201;
	/** 署名フィールドロック */
	public static final int OBJECT_TYPE_SIG_FIELD_LOCK = 202;	
	
	
	/** 署名辞書 */
	public static final int OBJECT_TYPE_SIG = 500;
	/** AcroForm辞書 */
	public static final int OBJECT_TYPE_ACROFORM = 501;	
	
	
	
	/** Objectの追加情報無し */
	public static final int EXTRA_NUMBER_NONE = -1;
	
	/** 世代番号初期値 */
	public static final int DEFAULT_OBJ_GEN = 0;
	
	/** オブジェクトタイプ */
	private int type ;
	
	/** オブジェクト番号 */
	private int objNum;
	/** 世代番号 */
	private int objGen;
	/** オブジェクト生成時状態 */
	private int createStatus = PDF_BODY_OBJECT_EXISTING;
	/** オブジェクトの追加情報	 */	
	private int extraNumber = EXTRA_NUMBER_NONE;
	/** オブジェクト使用状態 */
	private int useFlag = -1;
	/** オブジェクト */
	private PDFObject obj ;
	/** 出力データ開始位置 */
	private int outDataPosition = 0;
	/** 出力データ長 */
	private int outDataLength = 0;
	/** オブジェクトリンク */
	private PDFObjectLink link = null;
	/** 書類構造情報 */
	private PDFStructure structure = null;
	/** オブジェクトストリーム保存フラグ */
	private boolean cmpObjFlag = false;
	/** アップデート番号 */
	private int updateNumber = 0;
	
	/**
	 * コンストラクタ
	 *
	 */
	public PDFBodyObject(){}

	/**
	 * コンストラクタ
	 * @param createStatus 生成時状態
	 * @param extraNumber 追加情報(cmpObjの時のみ)
	 * @param useFlag 書類での使用方式
	 */			
	public PDFBodyObject(int createStatus,int extraNumber,int useFlag){
		// Only status, extra number and use flag are set here. objNum, objGen and type stay 0 and
		// structure stays null until setBodyObjectInfo, initialize or getObjectHeader fills them.
		this.createStatus = createStatus;
		this.extraNumber = extraNumber;
		this.useFlag = useFlag;
		
	}
	
	/**
	 * コンストラクタ
	 * @param objNum オブジェクト番号
	 * @param objGen 世代番号
	 * @param createStatus 生成時状態
	 * @param extraNumber 追加情報(cmpObjの時のみ)
	 * @param useFlag 書類での使用方式
	 * @param structure 書類構造情報
	 * @param type オブジェクトタイプ
	 */			
	public PDFBodyObject(int objNum,int objGen,int createStatus,int extraNumber,int useFlag,PDFStructure structure,int type){
		// Delegates with update number 0.
		setBodyObjectInfo(objNum,objGen,createStatus,extraNumber,useFlag,structure,type,0);
	}

	/**
	 * コンストラクタ
	 * @param objNum オブジェクト番号
	 * @param objGen 世代番号
	 * @param createStatus 生成時状態
	 * @param extraNumber 追加情報(cmpObjの時のみ)
	 * @param useFlag 書類での使用方式
	 * @param structure 書類構造情報
	 * @param type オブジェクトタイプ
	 * @param updateNumber アップデート番号
	 */			
	public PDFBodyObject(int objNum,int objGen,int createStatus,int extraNumber,int useFlag,PDFStructure structure,int type,int updateNumber){
		setBodyObjectInfo(objNum,objGen,createStatus,extraNumber,useFlag,structure,type,updateNumber);
	}
	
	/**
	 * 初期化
	 * @param objNum オブジェクト番号
	 * @param objGen 世代番号
	 * @param createStatus 生成時状態
	 * @param extraNumber 追加情報(cmpObjの時のみ)
	 * @param useFlag 書類での使用方式
	 * @param structure 書類構造情報
	 * @param type オブジェクトタイプ
	 */
	public void setBodyObjectInfo(int objNum,int objGen,int createStatus,int extraNumber,int useFlag,
			PDFStructure structure,int type){
		setBodyObjectInfo(objNum,objGen,createStatus,extraNumber,useFlag,structure,type,0);
	}
	
	
	/**
	 * 初期化
	 * @param objNum オブジェクト番号
	 * @param objGen 世代番号
	 * @param createStatus 生成時状態
	 * @param extraNumber 追加情報(cmpObjの時のみ)
	 * @param useFlag 書類での使用方式
	 * @param structure 書類構造情報
	 * @param type オブジェクトタイプ
	 * @param updateNumber アップデート番号
	 */
	public void setBodyObjectInfo(int objNum,int objGen,int createStatus,int extraNumber,int useFlag,
			PDFStructure structure,int type,int updateNumber){
		// Every field is assigned directly, including createStatus, so unlike setCreateStatus this
		// path can set PDF_BODY_OBJECT_ADDITION.
		this.objNum = objNum;
		this.objGen = objGen;
		this.createStatus = createStatus;
		this.extraNumber = extraNumber;
		this.useFlag = useFlag;
		this.structure = structure;
		this.type = type;
		this.updateNumber = updateNumber;
	}
	
	
	/**
	 * 初期化
	 */
	public void initialize(int type){
		this.type = type;
	}
	
	
	/**
	 * データ書き込み
	 */
	public void write(PDFByteArrayOutputStream pbaos) throws PDFPaserException{
		// The offset is taken before any byte is written. For a stream that holds 100 bytes and
		// then holds 140, outDataPosition is 100 and outDataLength is 40.
		outDataPosition = pbaos.size();
		try {
			// The header is the object number, a space, the generation, a space, PDF_OBJ and a
			// line break. The subclass body follows, and PDF_ENDOBJ plus a line break closes it.
			pbaos.write(ByteArrayUtil.intToByte(objNum));
			pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
			pbaos.write(ByteArrayUtil.intToByte(objGen));
			pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);			
			pbaos.write(PDFDefine.PDF_OBJ);
			pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
			appendData(pbaos);
			pbaos.write(PDFDefine.PDF_ENDOBJ);
			pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
			outDataLength = pbaos.size() - outDataPosition;
		} catch (Exception ex) {
			// Any failure, including an IOException from the stream or from a subclass's
			// appendData, is rethrown as PDFObjectException carrying the object number. In that
			// case outDataPosition is already updated, but outDataLength keeps its previous value.
			throw new PDFObjectException("Could not write data(Body Object)",
					PDFObjectException.ERRID_WRITE_DAT_BOBJ | 1,getObjNum(),ex);
		}
	}
	
	/**
	 * 内部を追加データ算出
	 */
	public abstract void appendData(PDFByteArrayOutputStream pbaos) throws PDFPaserException, IOException;

	
	/**
	 * 出力データバイト(ストリーム経由)
	 * @return 出力データ
	 * @throws PDFPaserException
	 */
	public byte[] getBytes() throws PDFPaserException {
		// Writes through write into a new stream, which also overwrites outDataPosition and
		// outDataLength. A PDFObjectException thrown by write is wrapped a second time with the
		// stream error ID.
		try {
			PDFByteArrayOutputStream pbaos = new PDFByteArrayOutputStream();
			write(pbaos);
			return pbaos.toByteArray();
		} catch (Exception ex) {
			throw new PDFObjectException("Could not write Stream data(Body Object)",
							PDFObjectException.ERRID_WRITE_STREAM_BOBJ | 2,getObjNum(),ex);
		}
	}
	
	/**
	 * 出力データを文字列で取得(失敗時はnull)
	 */
	public String toString() {
		try{
			// Bytes are decoded with the platform default charset, and null is returned instead of
			// an exception on failure.
			return new String(getBytes());
		} catch(Exception e){
			return null;
		}
	}
	
	/**
	 * オブジェクトヘッダ解析
	 * オブジェクト番号と世代番号を保持し、データ開始位置を返す
	 * @return データ開始位置(解析失敗時は-1)
	 */
	protected int getObjectHeader(byte[] pdfBin,int pos) throws PDFPaserException{
		// When the parse yields null, objNum and objGen keep their previous values and -1 is
		// returned.
		int[] ret = analyzeObjNum(pdfBin, pos);
		if (ret == null) return -1;
		 
		objGen = ret[2];	
		objNum = ret[1];
		return ret[0];
	}
	
	/**
	 * オブジェクト番号解析
	 * <br>0-データ開始位置(index) 
	 * <br>1-オブジェクト番号
	 * <br>2-世代番号
	 * @return 解析結果(解析失敗時はnull)
	 */	
	public static int[] analyzeObjNum(byte[] pdfBin,int pos) throws PDFPaserException{
		// Each step returns null when no token boundary can be found, so a truncated header gives
		// null rather than an exception from the scanning itself.
		int sp = pos;
		int ep = 0;
		int[] ret = new int[3];

		// オブジェクト番号取得 
		sp = ByteArrayUtil.indexOfNotBytes(pdfBin,PDFDefine.PDF_SPACE_CHARS,pos);
		if (sp < 0) return null;
		ep = ByteArrayUtil.indexOfBytes(pdfBin,PDFDefine.PDF_SPACE_CHARS,sp);
		if (ep < 0) return null;
		ret[1] = ByteArrayUtil.byteNumToInt(pdfBin,sp,ep);
		pos = ep;

		// 世代番号取得 
		sp = ByteArrayUtil.indexOfNotBytes(pdfBin,PDFDefine.PDF_SPACE_CHARS,pos);
		if (sp < 0) return null;
		ep = ByteArrayUtil.indexOfBytes(pdfBin,PDFDefine.PDF_SPACE_CHARS,sp);
		if (ep < 0) return null;
		ret[2] = ByteArrayUtil.byteNumToInt(pdfBin,sp,ep);
		pos = ep;

		
		sp = ByteArrayUtil.indexOfNotBytes(pdfBin,PDFDefine.PDF_SPACE_CHARS,pos);
		if (sp < 0) return null;
		
		// "obj"チェック
		if (!ByteArrayUtil.compByteArrayFrom(pdfBin,PDFDefine.PDF_OBJ,sp)) {
			return null;
		}
		
		pos = sp + PDFDefine.PDF_OBJ.length - 1;
		sp = ByteArrayUtil.indexOfNotBytes(pdfBin,PDFDefine.PDF_SPACE_CHARS,pos);
		if (sp < 0) return null;
		
		ret[0] = sp + 1;
		
		return ret;
	}
	

	
	
	/**
	 * オブジェクトタイプを取得
	 * @return タイプ
	 */
	public int getType() {
		return type;
	}
	
	/**
	 * オブジェクトタイプを個別設定
	 * @param type
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * ステータス取得
	 * @return ステータス
	 */
	public int getCreateStatus() {
		return createStatus;
	}
	
	/**
	 * オブジェクト生成時状態セット(追加状態へは変更しない)
	 * @param frag フラグ
	 */
	public void setCreateStatus(int frag) {
		// PDF_BODY_OBJECT_ADDITION is silently ignored, so once constructed an object cannot
		// become an addition through this setter. Every other value is stored as given.
		if (frag == PDF_BODY_OBJECT_ADDITION) return;
		this.createStatus = frag;
	}
	
	/**
	 * 追加情報取得
	 * @return Object情報（cmpObj用）
	 */
	public int getExtraNumber() {
		return extraNumber;
	}


	/**
	 * 世代番号取得
	 * @return 世代番号
	 */
	public int getObjGen() {
		return objGen;
	}
	
	/**
	 * オブジェクト番号取得
	 * @return オブジェクト番号
	 */
	public int getObjNum() {
		return objNum;
	}

	/**
	 * オブジェクト使用状態取得
	 * @return flag
	 */
	public int getUseFrag(){
		return useFlag;
	}
	
	
	/**
	 * オブジェクト取得
	 * @return obj
	 * @throws PDFPaserException
	 */
	public PDFObject getObj() throws PDFPaserException {
		return obj;
	}
	
	
	
	/**
	 * オブジェクトセット
	 * @param obj
	 */
	public void setObj (PDFObject obj) throws PDFPaserException {
		this.obj = obj;
		// Registers this body as the owner of the new object. A null object is stored without any
		// back-link.
		if (obj != null) this.obj.setBody(this);
	}
	
	
	
	/**
	 * オブジェクトリンク取得(未生成なら生成)
	 */
	public PDFObjectLink getObjectLink() {
		if (link == null) {
			// The link is built from objNum and objGen on the first call and reused afterwards, so
			// it does not follow later changes to those numbers.
			link = new PDFObjectLink(objNum,objGen);
		}
		return link;
	}
	

	/**
	 * 暗号情報を取得
	 */
	public PDFEncryptInfo getCryptInfo() {
		// Returns null when no structure is attached.
		if (structure == null) return null;
		return structure.getCryptInfo();
	}


	/**
	 * 構文情報を取得
	 * @return 書類構造情報
	 */
	public PDFStructure getStructure() {
		return structure;
	}


	/**
	 * 構文情報をセット
	 * @param structure
	 */
	public void setStructure(PDFStructure structure) {
		this.structure = structure;
		// Re-registers this body on an existing object after the structure changes.
		if (obj != null) obj.setBody(this);
	}


	/**
	 * ExtraNumberをセット
	 */
	public void setExtraNumber(int extraNumber) {
		this.extraNumber = extraNumber;
	}	
	

	/**
	 * 使用フラグをセット
	 */
	public void setUseFlag(int useFlag) {
		this.useFlag = useFlag;
	}	
	

	/**
	 * objectStream圧縮フラグを取得
	 */
	public boolean getCmpObjFlag() {
		return cmpObjFlag;
	}
	

	/**
	 * objectタイプストリーム化フラグを設定
	 * @param flag true:生成に含む
	 */
	public void setCmpObjFlag(boolean flag) {
		this.cmpObjFlag = flag;
	}

	/**
	 * アップデート番号をセット
	 * @param updateNumber
	 */
	public void setUpdateNumber(int updateNumber) {
		this.updateNumber = updateNumber;
	}

	/**
	 * @return アップデート番号を取得
	 */
	public int getUpdateNumber() {
		return updateNumber;
	}
	


}
