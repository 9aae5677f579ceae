/*
 * Brings a document's AcroForm into the shape signing needs, creating only what is missing: the
 * AcroForm itself, /Fields, /DA, /DR with its /Font entries, optionally the /DR /XObject marks,
 * and /SigFlags. Each step reads an entry and builds it only when the entry is null, so calling
 * again on the same structure adds nothing new. modifyAcroForm routes to modifyAcroFormSig with
 * SigFlags 1, and addDefSigMark repeats the same steps without the XObject section. Every new
 * indirect object goes into the passed PDFStructure through addObject before its link is stored.
 */
package jp.co.obtezo.mistyguard.pdf.parser;

import jp.co.obtezo.mistyguard.pdf.PDFStructure;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectArray;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectDictionary;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectNumber;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectString;
import jp.co.obtezo.mistyguard.pdf.object.acroform.PDFObjectAcroFont;
import jp.co.obtezo.mistyguard.pdf.object.sig.PDFSigMarkImage;

/**
 * <p>
 * AcroFormの解析を行う。署名を行う以下のオブジェクト情報がないか、以下のように設定する。
 * <ul>
 * <li>/AcroForm オブジェクト直下に以下が存在する。（ない場合は追加）
 * 	<ul>
 * 		<li>/Fields 配列 (なければ追加)
 * 		<li>/DA 定型文 (/Helv 0 Tf 0 g 固定) (なければ追加)
 * 		<li>/DR オブジェクト (なければ追加)
 * 			<ul>
 * 				<li>/Font オブジェクト (なければ追加)
 * 					<ul>
 * 						<li>/ZaDb (なければ追加)
 * 						<li>/Helv (なければ追加)
 * 						<li>/KaGo (なければ追加)
 * 					</ul>
 * 				<li>/XObject  (なければ追加)
 * 					<ul>
 * 						<li>/DSx タイプ1、署名無効時の署名のテンプレート
 * 						<li>/DSy タイプ2、署名確認不可時の署名のテンプレート
 * 						<li>/DSz タイプ0、空のテンプレート
 * 					</ul>
 * 			</ul>
 * 		<li>/SigFlags (ない場合は追加、指定値に一致しない場合は指定値で更新)
 * 	</ul>
 * </ul>
 * 
 */
public class PDFAcroAnalyzer {
	
    
	// AcroForm /AcroForm /DA オブジェクトの固定文字値
	private static byte[] ACROFORM_DA_VALUE = { '/', 'H', 'e', 'l', 'v', ' ',
			'0', ' ', 'T', 'f', ' ', '0', ' ', 'g' };

	/** AcroForm /AcroForm /SigFlags のデフォルト値:署名が存在しないPDF */
	public static  int ACROFORM_SIGFLAGS_VALUE_NOSIGN = 0x00000001;

	/** AcroForm /AcroForm /SigFlags のデフォルト値:署名が存在するPDF */
	public static  int ACROFORM_SIGFLAGS_VALUE_SIGNED = 0x00000003;


	/**
	 * acroformの存在確認と、署名用のacroform構造に変換する。
	 * 
	 * @param structure
	 * @return AcroForm定義の辞書
	 * @throws PDFPaserException
	 */
	public static PDFObjectDictionary modifyAcroForm(PDFStructure structure)
			throws PDFPaserException {

		// SigFlags is fixed here at ACROFORM_SIGFLAGS_VALUE_NOSIGN (1); callers that need 3 call
		// modifyAcroFormSig directly.
		return modifyAcroFormSig(structure, ACROFORM_SIGFLAGS_VALUE_NOSIGN);
		
	}
	
	
	/**
	 * Returns the existing or newly created AcroForm dictionary after filling it. sigFlags is the
	 * only value that replaces existing data; every other entry is left as found.
	 */
	public static PDFObjectDictionary modifyAcroFormSig(PDFStructure structure, int sigFlags)
			throws PDFPaserException {
		// AcroForm
		PDFObjectDictionary acroform = (PDFObjectDictionary) structure
				.getPDFObjectDictionary("/AcroForm");

		// A new AcroForm is registered with addObject first, so its link is taken once it belongs
		// to the structure. The root catalog then refers to it by that link rather than embedding
		// it.
		if (acroform == null) {
			// AcroFormの作成
			acroform = new PDFObjectDictionary();
			//オブジェクト追加
			structure.addObject(acroform);
			//rootから参照追加
			((PDFObjectDictionary) structure.getRoot()).addElement(
					"/AcroForm", acroform.getObjectLink());
		}
		// Fields
		PDFObjectArray fields = (PDFObjectArray) acroform
				.getObjectArray("/Fields");
		// /Fields, /DR, /Font and /XObject are created as direct containers inside their parent,
		// not as separate indirect objects.
		if (fields == null) {
			// Fieldsがない場合追加。
			fields = new PDFObjectArray();
			acroform.addElement("/Fields", fields);
		}
		// DA
		PDFObject da = acroform.getElement("/DA");
		// An existing /DA is kept whatever its content; only a missing one gets the fixed text
		// /Helv 0 Tf 0 g.
		if (da == null) {
			// DAがない場合追加。
			acroform.addElement("/DA", new PDFObjectString(
					ACROFORM_DA_VALUE));
		}
		// DR
		PDFObjectDictionary dr = (PDFObjectDictionary) acroform
				.getObjectDictionary("/DR");
		if (dr == null) {
			// DRがない場合追加。
			dr = new PDFObjectDictionary();
			acroform.addElement("/DR", dr);
		}

		// Font
		PDFObjectDictionary font = (PDFObjectDictionary) dr
				.getObjectDictionary("/Font");
		if (font == null) {
			// Fontがない場合追加。
			font = new PDFObjectDictionary();
			dr.addElement("/Font", font);
		}
		//ZaDb
		PDFObject obzadb = font.getObjectDictionary("/ZaDb");
		// Fonts, unlike the containers, are added as indirect objects and stored in /Font only as
		// links.
		if (obzadb == null) {
			//ZaDbがない場合追加。
			obzadb = new PDFObjectAcroFont(2);
			structure.addObject(obzadb);
			font.addElement("/ZaDb", obzadb.getObjectLink());
		}

		//Helv
		PDFObject obhelv = font.getObjectDictionary("/Helv");
		// /Helv needs two objects. The one built with 101 is added first so its link can be handed
		// to the one built with 1, and only that second object is referenced from /Font.
		if (obhelv == null) {
			//Helvがない場合追加。
			obhelv = new PDFObjectAcroFont(101);
			structure.addObject(obhelv);
			PDFObject obhelv2 = new PDFObjectAcroFont(1,
					obhelv.getObjectLink());
			structure.addObject(obhelv2);
			font.addElement("/Helv", obhelv2.getObjectLink());
		}
		
		// KaGo
		PDFObject obkago = font.getObjectDictionary("/KaGo");
		if (obkago == null) {
			// KaGoがない場合追加。
			obkago = new PDFObjectAcroFont(3);
			structure.addObject(obkago);
			font.addElement("/KaGo", obkago.getObjectLink());
		}
		

		// -XObject
		// PDFファイル内にある場合は再作成しない。
		PDFObjectDictionary xobjdefs = (PDFObjectDictionary) dr
				.getObjectDictionary("/XObject");
		// An existing /XObject is reused, but each of /DSx, /DSy and /DSz below is still added on
		// its own if it is missing.
		if (xobjdefs == null) {
			// XObjectがない場合追加。
			xobjdefs = new PDFObjectDictionary();
			dr.addElement("/XObject", xobjdefs);
		}
		
		//DSx
		PDFObject odsx = xobjdefs.getObject("/DSx");
		// /DSx holds SIG_MARK_INVALID, /DSy holds SIG_MARK_UNKNOWN and /DSz holds SIG_MARK_BLANK.
		// Each is checked with getObject rather than getObjectDictionary, then added as an
		// indirect object and linked.
		if (odsx == null) {
			//DSxがない場合追加。
			odsx = new PDFSigMarkImage(PDFSigMarkImage.SIG_MARK_INVALID);
			structure.addObject(odsx);
			xobjdefs.addElement("/DSx", odsx.getObjectLink());
		}
		//DSy
		PDFObject odsy = xobjdefs.getObject("/DSy");
		if (odsy == null) {
			//DSyがない場合追加。
			odsy = new PDFSigMarkImage(PDFSigMarkImage.SIG_MARK_UNKNOWN);
			structure.addObject(odsy);
			xobjdefs.addElement("/DSy", odsy.getObjectLink());
		}
		//DSz
		PDFObject odsz = xobjdefs.getObject("/DSz");
		if (odsz == null) {
			//DSzがない場合追加。
			odsz = new PDFSigMarkImage(PDFSigMarkImage.SIG_MARK_BLANK);
			structure.addObject(odsz);
			xobjdefs.addElement("/DSz", odsz.getObjectLink());
		}
		
		// SigFlags
		font.getObjectDictionary("/SigFlags");
		PDFObjectNumber sigflags2 = (PDFObjectNumber) acroform
				.getObjectNumber("/SigFlags");
		// For example, a stored /SigFlags of 1 with sigFlags 3 is changed in place to 3 through
		// setValue. A stored 3 is left untouched, and a missing entry is added as a new number
		// holding sigFlags.
		if (sigflags2 == null) {
			// SigFlagsがない場合追加。
			sigflags2 = new PDFObjectNumber(sigFlags);
			acroform.addElement("/SigFlags", sigflags2);
		} else if (sigflags2.getIntValue() != sigFlags) {
			// SigFlagsが指定値と異なる場合、指定値に更新
			sigflags2.setValue(sigFlags);
		}
		
		
		
		// The returned dictionary is the one linked from the root, whether it was found or created
		// above.
		return acroform;
	}
	
	
	/**
	 * acroformの存在確認と、署名用のacroform構造（XObjectを除く）に変換する。
	 * 
	 * @param structure
	 * @param sigFlags 設定するSigFlagsの値
	 * @return AcroForm定義の辞書
	 * @throws PDFPaserException
	 */
	public static PDFObjectDictionary addDefSigMark(PDFStructure structure, int sigFlags)
			throws PDFPaserException {
		// AcroForm
		PDFObjectDictionary acroform = (PDFObjectDictionary) structure
				.getPDFObjectDictionary("/AcroForm");

		// Follows the same get-or-create chain as modifyAcroFormSig up to the fonts, then goes
		// straight to /SigFlags. /DR /XObject and the DSx, DSy and DSz marks are never read or
		// created here.
		if (acroform == null) {
			// AcroFormの作成
			acroform = new PDFObjectDictionary();
			//オブジェクト追加
			structure.addObject(acroform);
			//rootから参照追加
			((PDFObjectDictionary) structure.getRoot()).addElement(
					"/AcroForm", acroform.getObjectLink());
		}
		// Fields
		PDFObjectArray fields = (PDFObjectArray) acroform
				.getObjectArray("/Fields");
		if (fields == null) {
			// Fieldsがない場合追加。
			fields = new PDFObjectArray();
			acroform.addElement("/Fields", fields);
		}
		// DA
		PDFObject da = acroform.getElement("/DA");
		if (da == null) {
			// DAがない場合追加。
			acroform.addElement("/DA", new PDFObjectString(
					ACROFORM_DA_VALUE));
		}
		// DR
		PDFObjectDictionary dr = (PDFObjectDictionary) acroform
				.getObjectDictionary("/DR");
		if (dr == null) {
			// DRがない場合追加。
			dr = new PDFObjectDictionary();
			acroform.addElement("/DR", dr);
		}

		// Font
		PDFObjectDictionary font = (PDFObjectDictionary) dr
				.getObjectDictionary("/Font");
		if (font == null) {
			// Fontがない場合追加。
			font = new PDFObjectDictionary();
			dr.addElement("/Font", font);
		}
		//ZaDb
		PDFObject obzadb = font.getObjectDictionary("/ZaDb");
		if (obzadb == null) {
			//ZaDbがない場合追加。
			obzadb = new PDFObjectAcroFont(2);
			structure.addObject(obzadb);
			font.addElement("/ZaDb", obzadb.getObjectLink());
		}

		//Helv
		PDFObject obhelv = font.getObjectDictionary("/Helv");
		if (obhelv == null) {
			//Helvがない場合追加。
			obhelv = new PDFObjectAcroFont(101);
			structure.addObject(obhelv);
			PDFObject obhelv2 = new PDFObjectAcroFont(1,
					obhelv.getObjectLink());
			structure.addObject(obhelv2);
			font.addElement("/Helv", obhelv2.getObjectLink());
		}
		
		// KaGo
		PDFObject obkago = font.getObjectDictionary("/KaGo");
		if (obkago == null) {
			// KaGoがない場合追加。
			obkago = new PDFObjectAcroFont(3);
			structure.addObject(obkago);
			font.addElement("/KaGo", obkago.getObjectLink());
		}
		
		// SigFlags
		font.getObjectDictionary("/SigFlags");
		PDFObjectNumber sigflags2 = (PDFObjectNumber) acroform
				.getObjectNumber("/SigFlags");
		// The same rule applies as in modifyAcroFormSig: only a stored value that differs from
		// sigFlags is overwritten, in place.
		if (sigflags2 == null) {
			// SigFlagsがない場合追加。
			sigflags2 = new PDFObjectNumber(sigFlags);
			acroform.addElement("/SigFlags", sigflags2);
		} else if (sigflags2.getIntValue() != sigFlags) {
			// SigFlagsが指定値と異なる場合、指定値に更新
			sigflags2.setValue(sigFlags);
		}
		
		
		
		// Returns the AcroForm linked from the root, with fonts and flags filled but any XObject
		// marks left as they were.
		return acroform;
	}
	
	
}
