/*
 * Builds a resources dictionary with at most one entry, /ProcSet. The constructor adds no other
 * key, and a null argument leaves the dictionary empty.
 */
package jp.co.obtezo.mistyguard.pdf.object.acroform;

import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectDictionary;

/**
 * <p>ResourcesObjectオブジェクト用クラス</p>
 * <p>ProcSetオブジェクトのみ設定可</p>
 * 
 *
 */
public class PDFObjectAnnotRes extends PDFObjectDictionary{

	public PDFObjectAnnotRes(PDFObject _procSetObject)
	 throws PDFPaserException{
		if(_procSetObject != null){
			// プロシージャセット
			addElement("/ProcSet",_procSetObject);
		}
	}
}
