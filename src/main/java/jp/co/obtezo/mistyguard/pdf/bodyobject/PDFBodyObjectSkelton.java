/*
 * Writes the object held by getObj(), passing itself as context, and then a line break. When no
 * object is set, only the line break is written.
 */
package jp.co.obtezo.mistyguard.pdf.bodyobject;

import java.io.IOException;

import jp.co.obtezo.mistyguard.pdf.PDFDefine;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream;

/**
 * ダミーObject用クラス.
 * 実体を保持せず、データのみを保持するクラス。
 *  
 */
public class PDFBodyObjectSkelton extends PDFBodyObject {

    // --------------------------------------------------- //
    //                     constructor                     //    
    // --------------------------------------------------- //
	public PDFBodyObjectSkelton(){}
	
    @Override
    public void appendData(PDFByteArrayOutputStream pbaos) throws PDFPaserException, IOException {
        if( getObj() != null ){
        	getObj().write(pbaos,this);
        }
        pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
    }
    
    protected void initialize(){
    	super.initialize( 100);
    }

}
