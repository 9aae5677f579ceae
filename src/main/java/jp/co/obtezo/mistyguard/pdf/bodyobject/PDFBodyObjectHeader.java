/*
 * Reads the run of comment lines at the very start of PDF bytes and records where each one lies.
 * Among them it finds the one that starts with PDF- and keeps the text after the marker as the
 * version. It also parses the first object number and generation found right after those comments.
 * write re-emits the comment lines, rebuilding the version line from the stored version so that a
 * setVersion call takes effect, and copying the others unchanged. The object must be initialized
 * before write, because header is only filled there.
 */
package jp.co.obtezo.mistyguard.pdf.bodyobject;

import java.util.Vector;

import jp.co.obtezo.mistyguard.pdf.PDFDefine;
import jp.co.obtezo.mistyguard.pdf.exception.PDFObjectException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.util.ByteArrayUtil;
import jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream;

public class PDFBodyObjectHeader extends PDFObject{

    /**
     * Compared against each comment just after the '%' and any blanks; write also puts it back in
     * front of the version.
     */
    private static final byte[] BYTE_ARRYA_VERSION = new byte[]{'P','D','F','-' };
    private static final int HEADER_GEN = 65535;
    
    /**
     * PDFのバージョン情報(例:「1.2」の場合、{'1','.','2'})
     */
    byte[] version;
    
    /**
     * バージョンが記述されている場所。(例:0:最初のコメント行)
     */
    int versionIndex = -1;

    /**
     * 先頭のコメント行の開始位置と終端位置のリスト
     */
    Vector header;
    
    /**
     * 最初のオブジェクト番号 
     */
    int firstObjNum = -1;

    /**
     * 最初のオブジェクトジェネレーション 
     */
    int firstObjGen = -1;
    
    /**
     * 生データ
     */
    protected byte[] pdfBin;

    /**
     * Constractor.
     * initializeメソッドを別に実行する場合に使用します。
     */
    public PDFBodyObjectHeader () {
    }

    /**
     * PDFテキストデータ(byte列)から、PDFオブジェクトを構成します。
     * 
     * @param pdfBin テキストデータ
     * @throws PDFPaserException パースエラー
     */
    public PDFBodyObjectHeader (byte[] pdfBin) throws PDFPaserException
    {
        initialize(pdfBin);
    }
    
    /**
     * 生データからPDFオブジェクトの初期化処理を実行します。
     * @param pdfBin テキストデータ
     * @throws PDFPaserException パースエラー
     */
    public void initialize(byte[] pdfBin) throws PDFPaserException{
        super.initialize(101);
        // Null is rejected before any parsing; an empty array passes and simply yields no comment
        // lines.
        if (pdfBin == null ){
            throw new PDFObjectException("Bad PDF data in header object",PDFObjectException.ERRID_BAD_PDFDATA_HEAD_OBJ|1,-1);
        }
        this.pdfBin = pdfBin;
        // 先頭のコメント行を取得
        header = readCommentLinePos(pdfBin,0);
            
            
        int startPos = 0;
        int endPos = 0;
            
        // コメント行からPDFのバージョンを解析
        for(int i = 0; i < header.size(); i++){
            startPos = ((int[])header.get(i))[0];
            endPos = ((int[])header.get(i))[1];
            // first %
            startPos = ByteArrayUtil.indexOfNotBytes(pdfBin, PDFDefine.PDF_SPACE_EXCLUDE_END_OF_LINE_CHARS ,startPos) + 1;
            // Skips any leading blanks and steps one byte past the '%', then skips blanks. The
            // loop stops if nothing but blanks remains.
            if(( startPos = ByteArrayUtil.indexOfNotBytes(pdfBin, PDFDefine.PDF_SPACE_EXCLUDE_END_OF_LINE_CHARS ,startPos)) < 0 ) break;
        
            if(ByteArrayUtil.compByteArrayFrom(pdfBin, BYTE_ARRYA_VERSION, startPos)){
                int vpos = startPos+BYTE_ARRYA_VERSION.length;
                // get version
                startPos = ByteArrayUtil.indexOfBytes(pdfBin,  PDFDefine.PDF_SPACE_CHARS,vpos);
                // The version is the bytes between the marker and the next whitespace; for
                // example, a first line of %PDF-1.4 gives vpos 5 and version 1.4.
                version = ByteArrayUtil.subByteArray(pdfBin, vpos, startPos);
                versionIndex = i;
            }
        }
        // オブジェクト を探す
        int pos = 0;
        
        if( header != null && header.size() > 0){
            // The object search starts at the end-of-line byte of the last comment, or at 0 when
            // there are no comments.
            pos = ((int[])header.get(header.size()-1))[1];
        }
        
        // Elements 1 and 2 of the result are taken as number and generation; a null result leaves
        // both at -1.
        int[] objArray = PDFBodyObject.analyzeObjNum(pdfBin, pos);
        
        if(objArray != null){
            firstObjNum =  objArray[1];
            firstObjGen =  objArray[2];
        }
    }
    
    @Override
    public void write(PDFByteArrayOutputStream pbaos) throws PDFPaserException{

    // コメント行を一括で書き出し
        try{
            // header is null if the no-argument constructor was used without initialize; the
            // resulting NullPointerException is wrapped by the catch below.
            for(int i = 0; i < header.size(); i++){
                if(i ==versionIndex && version !=null ){
                // VERSION を出力す
                    pbaos.write(PDFDefine.BYTE_ARRAY_COMMENT);
                    // VERSION定義のある場合
                    pbaos.write(BYTE_ARRYA_VERSION);
                    pbaos.write(getVersion());
                    pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
                }
                else{
                    // 通常のコメントを出力する 
                    int startPos = ((int[])header.get(i))[0];
                    int endPos = ((int[])header.get(i))[1];
                    // Copies from the recorded line start up to, but not including, the
                    // end-of-line byte. The original line ending is replaced by BYTE_ARRAY_LINE.
                    pbaos.write(pdfBin,startPos,endPos - startPos);
                    pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
                }
            }
       }
       catch (Exception ex){
            throw new PDFObjectException("Could not write header object data",PDFObjectException.ERRID_WRITE_HEAD_DAT|1,-1,ex);
       }
    }

    
    /**
     * オブジェクトの文字列表現を返します。
     * 
     * @see jp.co.obtezo.mistyguard.pdf.object.PDFObject#toString()
     */
    @Override
    public String toString(){
        try{
            return new String(getBytes());
        }catch ( PDFPaserException e){
            // A parse failure yields null instead of propagating the exception.
            return null;
        }
    }
    
    /**
     * pos以降のバイト列からコメント行の区切り位置を返します。<br>
     * @param pos 検索を開始する位置
     * @param bytes 対象バイト列
     * @exception なし
     * @return コメント行の区切りリスト Vector[]{{startPos,endPos},...}
     */
    public static Vector readCommentLinePos(byte[] bytes, int pos){
        Vector vec = new Vector();
        int startPos = pos;
        int endPos = 0;
        // コメントを抽出
        while (startPos < bytes.length){
                //----find space index --------------------------------------------------- 
                if((endPos = ByteArrayUtil.indexOfNotBytes(bytes,PDFDefine.PDF_SPACE_EXCLUDE_END_OF_LINE_CHARS ,startPos)) < 0) break;
                // Stops at the first line whose first non-blank byte is not '%', so only the
                // leading run of comments is collected.
                if(bytes[endPos] != '%' ) break; // コメントじゃ無い場合
                // A comment with no end-of-line after it is not recorded and ends the scan.
                endPos = ByteArrayUtil.indexOfBytes(bytes,PDFDefine.PDF_END_OF_LINE_CHARS,endPos);
                if(endPos < 0) break;
                // Each pair holds the line start before blanks are skipped and the position of the
                // end-of-line byte. Example: bytes %PDF-1.4, newline, %x, newline, 1 0 obj give
                // {0,8} and {9,11}, then the scan stops at '1'.
                vec.add(new int[]{startPos,endPos});
                //----find space index ---------------------------------------------------
                // startpos find
                startPos = ByteArrayUtil.indexOfNotBytes(bytes, PDFDefine.PDF_END_OF_LINE_CHARS, endPos);
                
        }
        return vec;
    }
    
    
    /**
     * オブジェクトヘッダーから取り出した最初のオブジェクトのGen番号を返します。
     * @return obj_headerから取り出したオブジェクトのGen
     */
    public int getFirstObjGen(){
        return firstObjGen;
    }
                
    /**
     * オブジェクトヘッダーから取り出した最初のオブジェクトのObj番号を返します。
     * @return obj_headerから取り出したオブジェクトのObjNum
     */
    public int getFirstObjNum(){
        return firstObjNum;
    }
                
    /**
     * versionをセットします。
     */
    public void setVersion(byte[] ver){
        version = ver;
    }
    
    /**
     * バージョン情報を取得します。
     *
     * @return  version バージョン
     */
    public byte[] getVersion(){
        return version;
    }

    /**
     * Gen番号を取得します。
     *
     * @return  gen Gen
     * @see jp.co.obtezo.mistyguard.pdf.object.PDFObject#getGen()
     */
    public int getGen(){
        // A fixed value, independent of firstObjGen.
        return HEADER_GEN;
    }

    /**
     * 未使用領域制御を取得します。<br>
     * 本クラスでは 0 の値を返します。
     *
     * @return usefrag 未使用領域制御(0 固定)
     * @see jp.co.obtezo.mistyguard.pdf.object.PDFObject#getUseFrag()
     */
    public int getUseFrag(){
        return 0;
    }
 }
