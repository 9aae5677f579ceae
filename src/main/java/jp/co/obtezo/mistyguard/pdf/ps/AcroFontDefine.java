/*
 * Maps PDF font resource tags to the Java charset name used to encode text drawn in that font.
 * getCharCode does a linear, exact lookup and returns null for any tag not listed, so each caller
 * chooses its own fallback.
 */
package jp.co.obtezo.mistyguard.pdf.ps;

public class AcroFontDefine {
	/**
	 * Each row is {tag with its leading slash, charset name}. The lookup stops at the first match,
	 * so a duplicate tag added lower in the table would never be returned.
	 */
	private static String[][] FONTTAG_TO_CODE = {
		{"/KaGo","UTF-16BE"},
		{"/KaMi","UTF-16BE"},
		{"/TiRo","UTF-16BE"},		//Times-Roman
		{"/TiIt","UTF-16BE"},		//Times-Italic
		{"/TiBo","UTF-16BE"},		//Times-Bold
		{"/TiBI","UTF-16BE"},		//Times-BoldItalic
		{"/Helv","UTF-16BE"},		//Helvetica
		{"/HeOb","UTF-16BE"},		//Helvetica-Oblique
		{"/HeBo","UTF-16BE"},		//Helvetica-Bold
		{"/HeBO","UTF-16BE"},		//Helvetica-BoldOblique
		{"/Cour","UTF-16BE"},		//Courier
		{"/CoOb","UTF-16BE"},		//Courier-Oblique
		{"/CoBo","UTF-16BE"},		//Courier-Bold
		{"/CoBO","UTF-16BE"},		//Courier-BoldOblique
		{"/Symb","UTF-16BE"},		//Symbol
		{"/ZaDb","UTF-16BE"},		//ZapfDingbats		
		{"/HGSoeiKakupoptai","MS932"},
		{"/HGSoeiKakugothicUB","MS932"},
		{"/HGSGothicE","MS932"},
		{"/HGSSoeiKakupoptai","MS932"},
		{"/HGSSoeiKakugothicUB","MS932"},
		{"/HGPGothicE","MS932"},
		{"/HGPSoeiKakupoptai","MS932"},
		{"/HGPSoeiKakugothicUB","MS932"},
		{"/HGGothicE","MS932"},
		{"/MSGothic","MS932"},		// MS Gothic
		{"/MSMincho","MS932"},		// MS Mincho
		{"/MSPGothic","MS932"},	// MS PGothic
		{"/MSPMincho","MS932"},	// MS PMincho

	};
	
	public static String getCharCode(String tag){
		for (int i=0;FONTTAG_TO_CODE.length>i;i++){
			// The test is an exact, case-sensitive match, so "/helv" does not match "/Helv". A
			// null tag throws NullPointerException from String.compareTo.
			if (FONTTAG_TO_CODE[i][0].compareTo(tag)==0){
				return FONTTAG_TO_CODE[i][1];
			}
		}
		// A null result means the tag is unknown, not that an error occurred.
		return null;
	}
	public static void main(String[] args) {
		// Prints UTF-16BE, the charset of the "/Helv" row.
		System.out.println(AcroFontDefine.getCharCode("/Helv"));
	}

}
