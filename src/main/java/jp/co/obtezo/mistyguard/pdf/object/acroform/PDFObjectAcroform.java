/*
 * Gives a distinct type to a dictionary object used as the form's AcroForm. It adds no fields or
 * behaviour, and its three constructors pass their arguments unchanged to the matching
 * PDFObjectDictionary constructors.
 */
package jp.co.obtezo.mistyguard.pdf.object.acroform;

import jp.co.obtezo.mistyguard.pdf.bodyobject.PDFBodyObject;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectDictionary;

/**
 * <p>Acroformオブジェクト用クラス</p>
 * <p>利用形式 1 0 R 形式のみに対応</p> 
 *
 */
public class PDFObjectAcroform extends PDFObjectDictionary{

	public PDFObjectAcroform(){
		super();
	}
	
	public PDFObjectAcroform(byte[] _pdf,PDFBodyObject _object)
	 throws PDFPaserException{
		super(_pdf,_object);
	}
	
	public PDFObjectAcroform(byte[] _pdf,int _spos,int _epos,PDFBodyObject _object)
	 throws PDFPaserException{
		super(_pdf,_spos,_epos,_object);
	}

}
