/*
 * Merges a PDF's chain of trailers into one view. Starting from the end of the file, it follows
 * each trailer's Prev link, skips the newest updateBeforeNum trailers, and keeps the rest
 * newest-first in trailerVect. It then builds a fresh xref table, filling each object entry from
 * the newest kept trailer that defines it. Root, Info, Encrypt and the IDs come from that same
 * newest kept trailer. getEofPosition uses the kept trailers to find where the newest kept section
 * of the file ends.
 */
package jp.co.obtezo.mistyguard.pdf.bodyobject;

import java.util.HashSet;
import java.util.Vector;

import jp.co.obtezo.mistyguard.pdf.PDFDefine;
import jp.co.obtezo.mistyguard.pdf.exception.PDFObjectException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.util.ByteArrayUtil;

/**
 * 修正あとの Trailerオブジェクトを作成するクラス。<br>
 */
public class PDFBodyObjectTrailer  extends PDFObjectTrailer {

    /**
     * 書き出しモード：新規で書き出し
     */
    public static final int WRITE_MODE_NEW = 0;

    /**
     * 書き出しモード：最初のデータを加工して更新
     */
    public static final int WRITE_MODE_UPDATE = 1;

    /**
     * 生データ
     */
    protected byte[] pdfBin;
    
    /**
     * trailerをベクターに保持
     */
    protected Vector trailerVect = new Vector();

    /**
     * 書き出しモード。デフォルトで新規書き出しモード(0)
     */
    private int writeMode = WRITE_MODE_NEW;
    
    /**
     * すべてのTrailerを読み込むコンストラクタ。
     * 
     * @param pdfBin PDFテキストバイト列
     * @throws PDFPaserException パースエラー
     */
    public PDFBodyObjectTrailer(byte[] pdfBin) throws PDFPaserException {
    	init(pdfBin,0);
    }

    /**
     * 読み飛ばすTrailerの数を指定できるコンストラクタ。
     * ファイル末尾側(最新)から updateBeforeNum 個のTrailerを読み飛ばす。
     * 
     * @param pdfBin PDFテキストバイト列
     * @param updateBeforeNum 読み飛ばす最新側のTrailerの数
     * @throws PDFPaserException パースエラー
     */
    public PDFBodyObjectTrailer(byte[] pdfBin,int updateBeforeNum ) throws PDFPaserException {
    	init(pdfBin,updateBeforeNum);
    }

    protected void init(byte[] pdfBin ,int updateBeforeNum) throws PDFPaserException {
        // ファイル末尾からPrevをたどってTrailerを読み込み、
        // updateBeforeNum 個目以降のTrailerを保持する
        
        this.pdfBin = pdfBin;

        // The first trailer is read with the file length as its position, and that value is marked
        // as visited as well.
        int prev = this.pdfBin.length;
        int j =0;
        HashSet visitedPos = new HashSet();
        visitedPos.add(Integer.valueOf(prev));
        while(true){

    		PDFObjectTrailer lastPto = new PDFObjectTrailer(this.pdfBin,prev);
    		// Trailers before index updateBeforeNum are parsed only to follow their Prev link.
    		// Example: with 3 trailers and updateBeforeNum 1, the newest is skipped and two are
    		// kept.
    		if( j >= updateBeforeNum ){
    			trailerVect.add(lastPto);    			
    		}

    		prev = lastPto.getPrev();
    		
    		//   Prevがない。最も古いtrailerである
    		if(prev < 0 ){
    			break;
    		}
    		//   既に読み込んだ位置を指している場合は終了する
    		if(!visitedPos.add(Integer.valueOf(prev))){
    			break;
    		}
    		j++;
    		
    	}


        // Also reached when updateBeforeNum is not smaller than the number of trailers in the
        // chain.
        if(trailerVect.size() <= 0) {
            throw new PDFObjectException("Not exist Trailer Object.(Input x Generation over PDF file's it)",PDFObjectException.ERRID_TRAILER_NO_EXIST|1,-1);
            
        }
        
        // 最後尾のtrailerobjectを取得する。
        PDFObjectTrailer lastTrailerObject = getLastTailerObject();

        setXref(PDFObjectTrailer.createXRef(lastTrailerObject.getSize()));
        // Zero marks the type as undecided, so the loop below adopts the newest kept trailer's
        // type.
        setXrefType(0);	 // 未設定。最初に読んだtrailerのタイプを採用する
        
        
        for(int k=0;k < trailerVect.size();k++){
        	PDFObjectTrailer pto = (PDFObjectTrailer)trailerVect.get(k);
	        // Object 0 is skipped. Trailers are visited newest first and an entry is filled only
	        // while its type is still -1, so the newest kept definition of each object wins.
	        for(int i=1;i< pto.getSize();i++){
	            if( pto.isObjectExist(i) && (getXrefFieldType(i) == -1))	{	// リストになければ「しか」追加しない
	                setXrefFieldPos(i,pto.getXrefFieldPos(i));
	                setXrefFieldSub(i,pto.getXrefFieldSub(i));
	                setXrefFieldType(i, pto.getXrefFieldType(i) );
	                // The oldest kept trailer gets 0 and the newest gets size-1; with 3 trailers,
	                // k=0 gives 2.
	                setXrefUpdateNumber(i, trailerVect.size()-k-1); // 先頭からのデータ更新順番　世代が多いほど新しい更新となる
	                if(pto.getXrefFieldType(i) == 2){
	                	// For a type-2 entry, pos holds the number of the containing object, so
	                	// that object is flagged with 2.
	                	setXrefFieldStm(pto.getXrefFieldPos(i), 2); // 種別2のエントリは pos に格納先のオブジェクト番号を持つ
	                }
	                if(pto.getXrefFieldStm(i) == 1){
	                	setXrefFieldStm(i, 1);
	                }
	            }
	        }
            // XREFのタイプは 1 < 2 となる
            if(getXrefType() == 0)  setXrefType(pto.getXrefType());
            else if(getXrefType() == 1 && pto.getXrefType() == 2) setXrefType(2);	// 混在していたら 2 とする
        }

        // 最後尾のtrailerの値を引き継ぐ
        setStartxref(lastTrailerObject.getStartxref());
        // These single values are taken from the newest kept trailer alone, not merged across
        // trailers.
        setRoot(lastTrailerObject.getRoot());
        setInfo(lastTrailerObject.getInfo());
        setPrev(lastTrailerObject.getPrev());

        setEncrypt(lastTrailerObject.getEncrypt());
        setOriginalID(lastTrailerObject.getOriginalID());
        setUpdateID(lastTrailerObject.getUpdateID());

    }

    
    /**
     * 最終にあたる trailerObjectを取得する。
     * @return 最後にあたるtrailorObject
     */
    public PDFObjectTrailer getLastTailerObject(){
    	// 0番は必ず最後にあたるtrailerを指す
    	return (PDFObjectTrailer)trailerVect.get(0);
    }

    /**
     * Trailterの書き出しモード取得
     * @return Trailterの書き出しモード
     */
    public int getWriteMode() {
        return writeMode;
    }

    /**
     * Trailterの書き出しモード設定
     * @param writeMode Trailterの書き出しモード
     */
    public void setWriteMode(int writeMode) {
        this.writeMode = writeMode;
    }
    
    /**
     * Trailerの階数を返す
     * @return 読み込んだtrailertableの階数
     */
    public int getTrailerNumber(){
    	// The number of kept trailers minus one, so a single kept trailer gives 0.
    	return trailerVect.size()-1;
    }



    @Override
    public int getEofPosition() {
        
    	int xrefPos = 0;
    	// The search starts from the largest xref position among the kept trailers, which belongs
    	// to the newest kept section.
    	for(int i =0;i < trailerVect.size();i++){
    		int p = ((PDFObjectTrailer)trailerVect.get(i)).getXrefPosition();
    		if(p > xrefPos)xrefPos = p;
    	}
    	
       	int pos = ByteArrayUtil.indexOfByteArray(this.pdfBin, PDFDefine.PDF_EOF, xrefPos);
        
        // pos以降の最初の PDF_END_OF_LINE_CHARSを探す
        pos =  ByteArrayUtil.indexOfBytes(this.pdfBin, PDFDefine.PDF_END_OF_LINE_CHARS, pos);
        
        // 上記の開始位置からPDF_END_OF_LINE_CHARS以外を取得(=終端の最後の位置)
        pos =  ByteArrayUtil.indexOfNotBytes(this.pdfBin, PDFDefine.PDF_END_OF_LINE_CHARS, pos);
        
        // Any negative search result, such as when only end-of-line bytes follow the PDF_EOF
        // marker, falls back to the file length.
        if(pos < 0 ){ // EOFが取得できない場合は pdfBinの終端の範囲を返す
        	pos = this.pdfBin.length;
        }
        return pos;
    }

}
