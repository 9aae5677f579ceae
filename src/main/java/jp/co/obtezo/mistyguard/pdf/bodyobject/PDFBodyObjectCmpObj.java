/*
 * Represents an object stored inside an object stream, located by the stream's object number
 * (stmNum) and its index within that stream (objIdx). Nothing is written for it as a standalone
 * body. Its PDFObject is fetched lazily from the owning stream's PDFObjectObjstm through the
 * structure on the first getObj. Status changes are forwarded to the containing stream, and
 * extendObjStm moves the object into a new stream that extends the old one.
 */
package jp.co.obtezo.mistyguard.pdf.bodyobject;

import java.io.IOException;

import jp.co.obtezo.mistyguard.pdf.PDFStructure;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectObjstm;
import jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream;

/**
 * オブジェクトストリーム内に格納された本体オブジェクト
 *
 */
public class PDFBodyObjectCmpObj extends PDFBodyObject {
	
	/** ダミーデータ */
	protected byte[] pdfBin ;
	
	/** データ開始位置 */	
	protected int dataStartPosition = 0;
	/** データ終了位置 */
	protected int dataEndPosition = 0;
	/** 解析済みフラグ */
	protected boolean analyzedFlag = false;
	/** オブジェクトストリームObject番号 */
	protected int stmNum = 0;	
	/** オブジェクトストリーム内index */
	protected int objIdx = 0;

	
	/**
	 * コンストラクタ
	 * @param createStatus 生成時状態
	 * @param extraNumber 追加情報(cmpObjの時のみ)
	 * @param useFlag 書類での使用方式
	 */	
	public PDFBodyObjectCmpObj(int createStatus,int extraNumber,int useFlag){
		super(createStatus,extraNumber,useFlag);

	}

	/**
	 * コンストラクタ(オブジェクト番号からの読み込み) 
	 * @param objNum
	 */	
	public PDFBodyObjectCmpObj(int objNum,int stmNum,int objIdx,int createStatus,int extraNumber,
			PDFStructure structure,int updateNumber){
		// Generation is fixed at DEFAULT_OBJ_GEN and type at OBJECT_TYPE_COMPRESS_OBJECT. The
		// compressed flag is set so that the object is stored through a stream.
		super(objNum,DEFAULT_OBJ_GEN,createStatus,extraNumber,2,structure,OBJECT_TYPE_COMPRESS_OBJECT,updateNumber);
		this.setCmpObjFlag(true);
		this.stmNum = stmNum;
		this.objIdx = objIdx;		
	}

	/**
	 * 出力データなし
	 */
	public void appendData(PDFByteArrayOutputStream pbaos) throws PDFPaserException, IOException {

	}

	
	/**
	 * オブジェクト取得(格納はObjectStm)
	 * @return obj
	 * @throws PDFPaserException
	 */
	public PDFObject getObj() throws PDFPaserException {
		// On first access, the body numbered stmNum is looked up in the structure, its object is
		// cast to PDFObjectObjstm, and entry objIdx is taken. setObj then marks the object
		// analyzed, so the lookup runs once. A structure is required.
		if (!analyzedFlag) {
			PDFBodyObject bobj = this.getStructure().getBodyObject(this.getStmNum());
			PDFObjectObjstm objstm = (PDFObjectObjstm)bobj.getObj();
			this.setObj(objstm.getCmpObj(getObjIdx()));
			// The status reset goes through this class's override, which also flags the containing
			// stream as modified.
			this.setCreateStatus(PDFBodyObject.PDF_BODY_OBJECT_EXISTING);
		}
		return super.getObj();
	}	
	
	/**
	 * オブジェクトセット
	 * @param obj
	 */
	public void setObj (PDFObject obj) throws PDFPaserException {
		// The flag is set before storing, so an object supplied directly also suppresses the lazy
		// lookup.
		analyzedFlag = true;
		super.setObj(obj);
	}	
	

	
	/**
	 * ObjectStream番号を設定
	 * @param num
	 */
	public void setStmNum(int num) {
		this.stmNum = num;
	}
	
	/**
	 * ストリーム番号取得
	 * @return ストリーム番号
	 */
	public int getStmNum() {
		return stmNum;
	}
	
	/**
	 * Table index(ObjectStream内)を設定
	 * @param idx
	 */
	public void setObjIdx(int idx) {
		this.objIdx = idx;
	}
	
	/**
	 * index番号取得
	 * @return index番号
	 */
	public int getObjIdx() {
		return objIdx;
	}

	/**
	 * objectStreamを拡張する
	 * @throws PDFPaserException
	 */
	public void extendObjStm() throws PDFPaserException {
		// Does nothing without a structure.
		if (this.getStructure() != null) {
			int num = this.getStmNum();
			// The object is fetched while stmNum still names the old stream, because getObj
			// resolves through stmNum.
			PDFObject obj = this.getObj();
			PDFObjectObjstm objstm = new PDFObjectObjstm();
			objstm.addCmpObj(obj);
			// setDicExtends receives the old stream number. After addObject gives the new stream a
			// body, stmNum is pointed at that body's number, so the MODIFY notification reaches
			// the new stream.
			objstm.setDicExtends(num);
			this.getStructure().addObject(objstm);
			this.setStmNum(objstm.getBody().getObjNum());
			this.setCreateStatus(PDFBodyObject.PDF_BODY_OBJECT_MODIFY);
		}
	}
	
	/**
	 * オブジェクト生成時状態セット
	 * 格納先オブジェクトストリームにも変更を通知する
	 * @param frag フラグ
	 */
	public void setCreateStatus(int frag) {
		// The notification runs even when the base setter ignores PDF_BODY_OBJECT_ADDITION. A
		// PDFPaserException while resolving the stream is dropped, and the status change is kept.
		super.setCreateStatus(frag);
		try {
			int num = this.getStmNum();
			PDFObjectObjstm objstm = (PDFObjectObjstm)this.getStructure().getBodyObject(num).getObj();
			objstm.setChangeStreamFlagModify();
		} catch (PDFPaserException e) {
			// 通知に失敗しても状態の設定は維持する
		}
	}

}
