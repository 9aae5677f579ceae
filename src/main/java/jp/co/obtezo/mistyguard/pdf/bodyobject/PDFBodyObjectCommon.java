/*
 * Represents an indirect object read from the raw PDF bytes and parsed only on demand. The
 * constructor records the header numbers and the position of the first non-whitespace byte after
 * the header. The first getObj tokenizes from that position and builds the PDFObject with
 * PDFAnalyzer. On output, an unparsed object passes its source bytes through PDFAnalyzer.crypt,
 * while a parsed object writes itself.
 */
package jp.co.obtezo.mistyguard.pdf.bodyobject;

import java.io.IOException;

import jp.co.obtezo.mistyguard.pdf.PDFDefine;
import jp.co.obtezo.mistyguard.pdf.PDFStructure;
import jp.co.obtezo.mistyguard.pdf.exception.PDFObjectException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.parser.PDFAnalyzer;
import jp.co.obtezo.mistyguard.pdf.parser.PDFObjectTokenizer;
import jp.co.obtezo.mistyguard.pdf.util.ByteArrayUtil;
import jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream;

/**
 * 通常の本体オブジェクト
 *
 */
public class PDFBodyObjectCommon extends PDFBodyObject {
	
	/** PDFバイナリデータ */
	protected byte[] pdfBin ;
	
	/** データ開始位置 */	
	protected int dataStartPosition = 0;
	/** データ終了位置 */
	protected int dataEndPosition = 0;
	/** 解析済みフラグ */
	protected boolean analyzedFlag = false;

	
	/**
	 * コンストラクタ 
	 */
	public PDFBodyObjectCommon(){
		super();
	}
	
	/**
	 * コンストラクタ(バイナリからの読み込み)
	 * @param pdfBin
	 * @throws PDFPaserException 
	 */	
	public PDFBodyObjectCommon(byte[] pdfBin,int pos,int status,int extra,int use,
			PDFStructure structure,int type,int updateNumber) throws PDFPaserException{
		super.initialize(type);
		
		// Because the base setter ignores PDF_BODY_OBJECT_ADDITION, passing that status leaves the
		// default EXISTING.
		setCreateStatus(status);
		setExtraNumber(extra);
		setUseFlag(use);
		this.pdfBin = pdfBin;
		setStructure(structure);
		setUpdateNumber(updateNumber);

		// The header parse sets objNum and objGen. The position is then advanced past any
		// whitespace, and a negative result aborts construction.
		dataStartPosition = getObjectHeader(pdfBin,pos);
		dataStartPosition = ByteArrayUtil.indexOfNotBytes(pdfBin,PDFDefine.PDF_SPACE_CHARS,dataStartPosition);
		if (dataStartPosition < 0) throw new PDFObjectException("Header data analizing failed",
				PDFObjectException.ERRID_ANALYZE_HEAD | 1,getObjNum());
		

	}
	
	/**
	 * オブジェクト解析
	 * @throws PDFPaserException
	 */
	protected void analyzeObject() throws PDFPaserException{
		PDFObjectTokenizer pet = new PDFObjectTokenizer(pdfBin,dataStartPosition);
		// The tokenizer narrows the data to the first object element. That span is what gets
		// parsed, and its bounds are kept in dataStartPosition and dataEndPosition.
		pet.getNextObjectElementPos();
		dataStartPosition = pet.getCurrentStartPosition();
		dataEndPosition = pet.getCurrentEndPosition();
		setObj(PDFAnalyzer.analyze(pdfBin,dataStartPosition,dataEndPosition,this));
		analyzedFlag = true;
		// Parsing an object that was read from the bytes resets its status to EXISTING.
		setCreateStatus(PDFBodyObject.PDF_BODY_OBJECT_EXISTING);
	}
	
	
	/**
	 * 解析済みならオブジェクトを、未解析なら元データを出力
	 */
	@Override
	public void appendData(PDFByteArrayOutputStream pbaos) throws PDFPaserException, IOException{
		// An analyzed object is serialized from the model, so edits are written. Otherwise the
		// source bytes from dataStartPosition go through PDFAnalyzer.crypt with this body. Either
		// way a line break follows before write appends PDF_ENDOBJ.
		if (analyzedFlag) {
			this.getObj().write(pbaos,this);
		} else {
			PDFAnalyzer.crypt(pdfBin,dataStartPosition,this,pbaos);
		}
		pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
	}
	
	/**
	 * 初期化
	 */
	protected void initialize(){
		super.initialize(OBJECT_TYPE_NORMAL);

	}
	

	/**
	 * オブジェクト取得
	 * @return obj
	 * @throws PDFPaserException
	 */
	public PDFObject getObj() throws PDFPaserException {
		// The first call parses, and later calls return the stored object.
		if (!analyzedFlag) {
			analyzeObject();
		}
		return super.getObj();
	}
	
	
	
	/**
	 * オブジェクトセット
	 * @param obj
	 */
	public void setObj (PDFObject obj) throws PDFPaserException {
		// Setting an object directly marks it analyzed, so appendData writes that object instead
		// of the source bytes.
		analyzedFlag = true;
		super.setObj(obj);
	}
	
}
