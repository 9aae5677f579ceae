/*
 * Builds a field-lock dictionary whose /Action is chosen by mode. For the include and exclude
 * modes it also lists field names under /Fields. A mode other than the three constants adds
 * neither /Action nor /Fields, leaving only /Type.
 */
package jp.co.obtezo.mistyguard.pdf.object.sig;

import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectArray;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectDictionary;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectName;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectString;

public class PDFObjectSigFieldLock extends PDFObjectDictionary {
	
	public final static int ACTION_MODE_ALL = 1;
	public final static int ACTION_MODE_INCLUDE = 2;
	public final static int ACTION_MODE_EXCLUDE = 3;
	
	private static byte[] VALUE_TYPE = { 0x53 , 0x69 , 0x67, 0x46 , 0x69, 0x65 , 0x6C, 0x64 , 0x4C , 0x6F , 0x63 , 0x6B };
	public static byte[] VALUE_ACTION_ALL = { 0x41 , 0x6C , 0x6C };
	public static byte[] VALUE_ACTION_INCLUDE = { 0x49 , 0x6E , 0x63 , 0x6C , 0x75 , 0x64 , 0x65 };
	public static byte[] VALUE_ACTION_EXCLUDE = { 0x45 , 0x78 , 0x63 , 0x6C , 0x75 , 0x64 , 0x65 };
	
	public PDFObjectSigFieldLock(int mode, String[] fieldName) throws PDFPaserException {
		super.initialize(6);
		addElement("/Type", new PDFObjectName(VALUE_TYPE));
		
		switch (mode) {
			case ACTION_MODE_ALL :
				addElement("/Action", new PDFObjectName(VALUE_ACTION_ALL));
				break;
			case ACTION_MODE_INCLUDE :
				addElement("/Action", new PDFObjectName(VALUE_ACTION_INCLUDE));
				break;
			case ACTION_MODE_EXCLUDE :
				addElement("/Action", new PDFObjectName(VALUE_ACTION_EXCLUDE));
				break;
		}
		
		// For include and exclude, /Fields is always added, as an empty array when fieldName is
		// null. Each name becomes a PDFObjectString, kept in array order. The all mode never gets
		// a /Fields entry.
		if (mode == ACTION_MODE_INCLUDE|| mode == ACTION_MODE_EXCLUDE) {
			PDFObjectArray fields = new PDFObjectArray();
			if (fieldName != null) {
				for (int i = 0; i < fieldName.length; i++) {
					fields.add(new PDFObjectString(fieldName[i]));
				}
			}
			
			addElement("/Fields", fields);
		}
	}
}
