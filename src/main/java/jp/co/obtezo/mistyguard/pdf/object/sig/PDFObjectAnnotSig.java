/*
 * Builds the dictionary for a signature field's widget annotation. The constructor always sets
 * /Type, /Subtype, /FT and /DA. It always writes /F and /Ff from the two integers, and adds every
 * other entry only when its argument is non-null. getFFlag and getFfFlag compute integers for
 * those two flag entries.
 */
package jp.co.obtezo.mistyguard.pdf.object.sig;

import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectDictionary;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectName;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectNumber;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectString;

public class PDFObjectAnnotSig extends PDFObjectDictionary {
	
	private static byte[] VALUE_TYPE = { 0x41 , 0x6E , 0x6E , 0x6F , 0x74 };					// Annot 
	private static byte[] VALUE_SUBTYPE = { 0x57 , 0x69 , 0x64 , 0x67 , 0x65, 0x74 };				// Widget 
	private static byte[] VALUE_FT = { 0x53 , 0x69 , 0x67 };							// Sig 
	private static byte[] VALUE_DA = { 0x2F , 0x4B , 0x61 , 0x47 , 0x6F , 0x20 , 0x30 , 0x20 , 0x54 , 0x66 , 0x20 , 0x30 , 0x20 , 0x67  };		// /KaGo 0 Tf 0 g 

	public PDFObjectAnnotSig(PDFObject rect, byte[] fieldName, PDFObject appearance, PDFObject value, PDFObject page, PDFObject mk, 
						int flags, int fieldFlags, PDFObject bs, String tu, PDFObject lock) throws PDFPaserException {
		// Entries are added in this order and none is removed later, so a null argument simply
		// leaves its key out of the dictionary.
		super.initialize(201);
		
		addElement("/Type", new PDFObjectName(VALUE_TYPE));
		addElement("/Subtype", new PDFObjectName(VALUE_SUBTYPE));
				
		if (rect != null) {
			addElement("/Rect", rect);
		}

		if(mk != null) {
			addElement("/MK", mk);
		}
		
		if(bs != null) {
			addElement("/BS", bs);
		}
		addElement("/Ff", new PDFObjectNumber(fieldFlags));
		addElement("/F", new PDFObjectNumber(flags));
		
		// /AP(Appearance DIC)
		if (appearance != null) {
			// The appearance is not stored directly under /AP but wrapped in a new dictionary as
			// its /N entry.
			PDFObjectDictionary apDic = new PDFObjectDictionary();
			apDic.addElement("/N", appearance);
			addElement("/AP", apDic);
		}
		
		// /P(Page)
		if (page != null) {
			addElement("/P", page);
		}
		
		addElement("/FT", new PDFObjectName(VALUE_FT));
		
		// /T(Field name)
		if (fieldName != null) {
			addElement("/T", new PDFObjectString(fieldName));
		}

		// /V(Value)
		if (value != null) {
			addElement("/V", value);
		}
		addElement("/DA", new PDFObjectString(VALUE_DA));
		
		if (tu != null) {
			addElement("/TU", new PDFObjectString(tu));
		}
	
		if (lock != null) {
			addElement("/Lock", lock);
		}

	}

	/**
	 * Adds up print and view into the /F value. Print with view gives 4, print without view gives
	 * 4 + 32 = 36, and view without print gives 0. Neither gives 6, because the last test replaces
	 * the sum rather than adding to it.
	 */
	public static int getFFlag(boolean print, boolean view) {
		int flags = 0;
		// 4: Print, 32: NoView, 6: Hidden and Print
		if (print) flags += 4;
		if (!view) flags += 32;
		if (!view && !print) flags = 6;
		return flags;
	}
	

	/**
	 * Starts from 36 and adds 1 for read and 2 for required, so both together give 39 and neither
	 * gives 36.
	 */
	public static int getFfFlag(boolean read, boolean required) {
		int flags = 36;
		// default field flags
		if (read) flags += 1;
		if (required) flags += 2;
		return flags;
	}
}
