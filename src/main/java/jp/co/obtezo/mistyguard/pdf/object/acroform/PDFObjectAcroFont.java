/*
 * Builds the font dictionaries that a signature field's /DR /Font needs: kind 2 is /ZaDb, kind 1
 * is /Helv with a link to its encoding object, kind 101 is that encoding object (the
 * PDFDocEncoding differences), and kind 3 is /KaGo, a Japanese CID font whose descendant font and
 * descriptor are direct objects.
 */
package jp.co.obtezo.mistyguard.pdf.object.acroform;

import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectDictionary;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectLink;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectName;
import jp.co.obtezo.mistyguard.pdf.object.common.PDFObjectFreeData;

/**
 * <p>AcroForm用フォントオブジェクト</p>
 * <p>種別 1:Helv 2:ZaDb 3:KaGo 101:Helvのエンコーディング</p>
 */
public class PDFObjectAcroFont extends PDFObjectDictionary {

	/** Helvのエンコーディング差分 */
	private static final String HELV_DIFFERENCES = "[24/breve/caron/circumflex/dotaccent/hungarumlaut/ogonek/ring/tilde 39/quotesingle 96/grave"
		+ " 128/bullet/dagger/daggerdbl/ellipsis/emdash/endash/florin/fraction/guilsinglleft/guilsinglright/minus/perthousand/quotedblbase"
		+ "/quotedblleft/quotedblright/quoteleft/quoteright/quotesinglbase/trademark/fi/fl/Lslash/OE/Scaron/Ydieresis/Zcaron/dotlessi"
		+ "/lslash/oe/scaron/zcaron 160/Euro 164/currency 166/brokenbar 168/dieresis/copyright/ordfeminine 172/logicalnot/.notdef"
		+ "/registered/macron/degree/plusminus/twosuperior/threesuperior/acute/mu 183/periodcentered/cedilla/onesuperior/ordmasculine"
		+ " 188/onequarter/onehalf/threequarters 192/Agrave/Aacute/Acircumflex/Atilde/Adieresis/Aring/AE/Ccedilla/Egrave/Eacute"
		+ "/Ecircumflex/Edieresis/Igrave/Iacute/Icircumflex/Idieresis/Eth/Ntilde/Ograve/Oacute/Ocircumflex/Otilde/Odieresis/multiply"
		+ "/Oslash/Ugrave/Uacute/Ucircumflex/Udieresis/Yacute/Thorn/germandbls/agrave/aacute/acircumflex/atilde/adieresis/aring/ae"
		+ "/ccedilla/egrave/eacute/ecircumflex/edieresis/igrave/iacute/icircumflex/idieresis/eth/ntilde/ograve/oacute/ocircumflex/otilde"
		+ "/odieresis/divide/oslash/ugrave/uacute/ucircumflex/udieresis/yacute/thorn/ydieresis]";

	/** KaGoの子孫フォント */
	private static final String KAGO_DESCENDANT = "[<</Type/Font/Subtype/CIDFontType0/BaseFont/HeiseiKakuGo-W5"
		+ "/CIDSystemInfo<</Registry(Adobe)/Ordering(Japan1)/Supplement 2>>"
		+ "/FontDescriptor<</Type/FontDescriptor/FontName/HeiseiKakuGo-W5/Flags 4/FontBBox[-92 -250 1010 922]/ItalicAngle 0"
		+ "/Ascent 752/Descent -221/CapHeight 737/StemV 114>>/DW 1000>>]";

	/**
	 * フォントオブジェクト用コンストラクタ
	 *
	 * @param kind	種別
	 * @throws PDFPaserException
	 */
	public PDFObjectAcroFont(int kind) throws PDFPaserException {
		this(kind, null);
	}

	/**
	 * フォントオブジェクト用コンストラクタ
	 *
	 * @param kind		種別
	 * @param encoding	エンコーディングオブジェクトへのリンク(種別1のみ)
	 * @throws PDFPaserException
	 */
	public PDFObjectAcroFont(int kind, PDFObjectLink encoding) throws PDFPaserException {
		if (kind == 101) {
			// Helvのエンコーディング
			addElement("/Type", new PDFObjectName("Encoding"));
			addElement("/Differences", new PDFObjectFreeData(HELV_DIFFERENCES.getBytes()));
			return;
		}
		addElement("/Type", new PDFObjectName("Font"));
		if (kind == 1) {
			// Helv
			addElement("/Subtype", new PDFObjectName("Type1"));
			addElement("/BaseFont", new PDFObjectName("Helvetica"));
			addElement("/Name", new PDFObjectName("Helv"));
			if (encoding != null) {
				addElement("/Encoding", encoding);
			}
		} else if (kind == 2) {
			// ZaDb
			addElement("/Subtype", new PDFObjectName("Type1"));
			addElement("/BaseFont", new PDFObjectName("ZapfDingbats"));
			addElement("/Name", new PDFObjectName("ZaDb"));
		} else if (kind == 3) {
			// KaGo
			addElement("/Subtype", new PDFObjectName("Type0"));
			addElement("/BaseFont", new PDFObjectName("HeiseiKakuGo-W5-UniJIS-UCS2-H"));
			addElement("/Name", new PDFObjectName("KaGo"));
			addElement("/Encoding", new PDFObjectName("UniJIS-UCS2-H"));
			addElement("/DescendantFonts", new PDFObjectFreeData(KAGO_DESCENDANT.getBytes()));
		}
	}
}
