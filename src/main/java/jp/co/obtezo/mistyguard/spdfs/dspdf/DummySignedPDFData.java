/*
 * Holds the settings and results for one dummy signed-PDF conversion in public fields, with no
 * accessors, so any code holding an instance reads and writes them directly. Fields above the
 * members marker are grouped as arguments and return values; those below it are grouped as
 * members. The constructor only fills defaults: it reads the clock once and formats that instant
 * into the PDF-style date pModDate and the time-stamped name pFieldByTime, then sets defaults for
 * text, colour, frame, image and encryption. Fields the constructor skips keep Java defaults, so
 * iSignMethod is 0 (METHOD_0), the rectangle coordinates are 0.0, bReadonly is false and the
 * passwords are null.
 */
package jp.co.obtezo.mistyguard.spdfs.dspdf;

import java.util.Calendar;

/**
* ダミー PDFコンバート用変数.
*/
public class DummySignedPDFData implements DummySignedPDFDefine {
//[arguments & return values]-----------------------------------------------------

	/**
	* PDFデータ.
	*/
	public byte[] pPdfData = null;
	/**
	* PDFデータの長さ.
	*/
	public int iDataLen;
	/**
	* サインするフィールド名.
	*/
	public String pField;
	/**
	* サインフィールドを配置するページ.
	*/
	public int iPage;
	/**
	* サインパターンの種別.
	*/
	public int iSignMethod;
	/**
	* 外部図形ファイルのデータ.
	*/
	public byte[] pFigureData;
	/**
	* 図形の種類.
	*/
	public int iFigureType;
	/**
	* サインフィールドの左端座標.
	*/
	public double dLeft;
	/**
	* サインフィールドの上端座標.
	*/
	public double dTop;
	/**
	* サインフィールドの右端座標.
	*/
	public double dRight;
	/**
	* サインフィールドの下端座標.
	*/
	public double dBottom;
	/**
	* ボーダーカラーのR.
	*/
	public int iBcR;
	/**
	* ボーダーカラーのG.
	*/
	public int iBcG;
	/**
	* ボーダーカラーのB.
	*/
	public int iBcB;
	/**
	* 背景色のR.
	*/
	public int iBgR;
	/**
	* 背景色のG.
	*/
	public int iBgG;
	/**
	* 背景色のB.
	*/
	public int iBgB;
	/**
	* 透明色のR.
	*/
	public int iFigureTransR;
	/**
	* 透明色のG.
	*/
	public int iFigureTransG;
	/**
	* 透明色のB.
	*/
	public int iFigureTransB;
	/**
	* 線幅.
	*/
	public int iWeight;
	/**
	* 枠の種類.
	*/
	public int iFrameType;
	/**
	* 印刷の属性.
	*/
	public boolean bPrint;
	/**
	* 表示の属性.
	*/
	public boolean bView;
	/**
	* 入力の必須属性.
	*/
	public boolean bRequired;
	/**
	* 読み取り専用属性.
	*/
	public boolean bReadonly;
	/**
	* フォントサイズ.
	*/
	public int iFontsize;
	/**
	* 自動画像中心配置.
	*/
	public boolean bImageCentering;
	/**
	* 画像の幅(pixels).
	*/
	public int iImageWidth;
	/**
	* 画像の高さ(pixels).
	*/
	public int iImageHeight;
	/**
	* 画像の横解像度(dpi).
	*/
	public int iImageHorzDpi;
	/**
	* 画像の縦解像度(dpi).
	*/
	public int iImageVertDpi;
	/**
	* 署名追記情報の埋め込み.
	*/
	public String pAppendSigRecord;
	/**
	* プロダクト情報.
	*/
	public String pMDISPrdVersion;
	/**
	* 署名仕様バージョン.
	*/
	public String pMDISSigVersion;
	/**
	* マスターパスワード.
	*/
	public String pDecryptMasterPassword;
    /**
	* ユーザーパスワード.
     */
	public String pDecryptUserPassword;
    /**
	* 暗号化レベル.
	*/
	public int iEncryptLevel;
    
    /**
	* マスターパスワード（暗号化）.
     */
	public String pEncryptMasterPassword;
    /**
	* ユーザーパスワード（暗号化）.
     */
	public String pEncryptUserPassword;
    /**
	* アクセス許可（暗号化）.
     */
	public int iEncryptPermission;
	/**
	* 外部暗号化.
	*/
	public boolean bEncryptMetadata;
	/**
	* AdobeUnknowキー.
	*/
	public boolean bCertifyUnknownMark;
	/**
	* サインフィールドロックのモード.
	*/
	public int iSigFieldLock;
	/**
	* サインフィールド名のリスト.
	*/
	public String[] pSigFieldLockFields;
	
//[members]-----------------------------------------------------------------------

	/**
	* Filter.
	*/
	public String pFilter;
	/**
	* SubFilter.
	*/
	public String pSubFilter;
	/**
	* 現在時刻 ("D:yyyymmddhhmmss+hh'mm'" の文字列で).
	*/
	public String pModDate;
	/**
	* 時刻付きフィールド名("@yyyymmdd@hhmmss@mmmm").
	*/
	public String pFieldByTime;
	/**
	* 署名者.
	*/
	public String pName;
	/**
	* サインを配置した場所.
	*/
	public String pLocation;
	/**
	* サインの理由.
	*/
	public String pReason;
	/**
	* サイン者情報(Contact).
	*/
	public String pContact;
	/**
	* サインのコメント.
	*/
	public String pComment;
	/**
	* Dummy Pdf Data.
	*/
	public byte[] pDummyPdfData = null;
	/**
	* ByteRangeの位置と長さを表す配列.
	*/
	public int[] iByteRange = null;
	/**
	* エラーコード.
	*/
	public int iErrorCode = 0;
	/**
	* 暗号化状態.
	*/
	public boolean bEncrypted;
	/**
	* リニアライズ状態.
	*/
	public boolean bLinearized;
	/**
	* 作成者.
	*/
	public String pProducer;
	/**
	* PDFのバージョン.
	*/
	public String pPdfVersion;
	/**
	* PDF中のオブジェクト数
	*/
	public int iObjects;
	/**
	* PDF中のxref数
	*/
	public int iXrefs;
	/**
	 * 形式的にエラー解析不能の場合に強制的に処理をする
	 * Trueの場合、Rootの設定が不安定な場合にRootオブジェクトを仮想的にTrailerに設定して処理を継続する。
	 * 仮想的に設定されたRootはシステムが自動的に削除する。
	 * 通常はFalseで処理をして、エラーとなった場合に利用する。
	 *
	 */
	public boolean bForcedAddition;
	/**
	 * オブジェクトが欠落しているnullオブジェクトとして処理を行ったか
	 * 
	 */
	public int iNullObjects;
	/**
	 * エラーメッセージ
	 */
	public String pErrorMessage;

//--------------------------------------------------------------------------------

	/**
	* Constructor.
	*/
	public DummySignedPDFData() {
		
		//獲得時刻
		Calendar cal = Calendar.getInstance();
		// The year goes in unpadded, in its full decimal form.
		String    year = new StringBuilder().append(cal.get(Calendar.YEAR)) + "";
		// Calendar.MONTH counts from 0, so 1 is added before padding; for example MONTH 8 becomes
		// 9 and then "09", while MONTH 11 becomes "12" and is left as it is.
		String    month = (new StringBuilder().append(cal.get(Calendar.MONTH) + 1) + "").length() == 1 ? "0" + (cal.get(Calendar.MONTH) + 1) : cal.get(Calendar.MONTH) + 1 + "";
		// This line and the three below it pad a one-digit value to two digits with a leading "0",
		// for example 7 becomes "07", so each part of the timestamp has a fixed width.
		String    date = (new StringBuilder().append(cal.get(Calendar.DATE)) + "").length() == 1 ? "0" + cal.get(Calendar.DATE) : cal.get(Calendar.DATE) + "";
		String    hour = (new StringBuilder().append(cal.get(Calendar.HOUR_OF_DAY)) + "").length() == 1 ? "0" + cal.get(Calendar.HOUR_OF_DAY) : cal.get(Calendar.HOUR_OF_DAY) + "";
		String    minute = (new StringBuilder().append(cal.get(Calendar.MINUTE)) + "").length() == 1 ? "0" + cal.get(Calendar.MINUTE) : cal.get(Calendar.MINUTE) + "";
		String    second = (new StringBuilder().append(cal.get(Calendar.SECOND)) + "").length() == 1 ? "0" + cal.get(Calendar.SECOND) : cal.get(Calendar.SECOND) + "";
		// ZONE_OFFSET is the raw offset in milliseconds and leaves out daylight saving, which is
		// held in DST_OFFSET. Integer division gives whole hours, for example 32400000 ms gives 9
		// and then "09".
		String    zhour = (new StringBuilder().append(cal.get(Calendar.ZONE_OFFSET) / 1000 / 60 / 60) + "").length() == 1 ? "0" + (cal.get(Calendar.ZONE_OFFSET) / 1000 / 60 / 60) : cal.get(Calendar.ZONE_OFFSET) / 1000 / 60 / 60 + "";
		// The remaining minutes are the total minutes mod 60; for example 19800000 ms is 330
		// minutes, so 330 % 60 = 30 gives "30", and the line above gives "05".
		String    zminute = (new StringBuilder().append(cal.get(Calendar.ZONE_OFFSET) / 1000 / 60 % 60) + "").length() == 1 ? "0" + (cal.get(Calendar.ZONE_OFFSET) / 1000 / 60 % 60) : cal.get(Calendar.ZONE_OFFSET) / 1000 / 60 % 60 + "";
		// Milliseconds are not padded, so the value runs from "0" to "999" and its width varies.
		String millisec =   cal.get(Calendar.MILLISECOND) + "";

		// The default SubFilter on the next line, adbe.pkcs7.detached, is the standard PDF value
		// for a detached PKCS#7 signature.
		pFilter           = "MDIS.SignedPDF";
		pSubFilter        = "adbe.pkcs7.detached";
		// Builds D:YYYYMMDDHHmmSS+HH'mm', the PDF date-string layout; an offset of 9 hours 0
		// minutes ends the string with +09'00'.
		pModDate          = new StringBuilder("D:").append(year).append(month).append(date).append(hour).append(minute).append(second).append("+").append(zhour).append("'").append(zminute).append("'").toString();
		// Builds "@" date "@" time "@" millis, so two instances made within the same second still
		// differ in the last segment unless their milliseconds match.
		pFieldByTime      = new StringBuilder("@").append(year).append(month).append(date).append("@").append(hour).append(minute).append(second).append("@").append(millisec).toString();
		pField            = null;
		// The default signer, location, reason, contact and comment each start with "@", the same
		// prefix that pFieldByTime uses.
		pName             = "@" + "Somebody";
		pLocation         = "@" + "Somewhere";
		pReason           = "@" + "NoReason";
		pContact          = "@" + "Contact";
		pComment          = "@" + "NoComment";
		iDataLen          = 0;
		pFigureData       = null;
		// -1 lies outside the 0–255 channel range used by the transparency defaults, so it cannot
		// be mistaken for a real border or background colour.
		iBcR              = -1;
		iBcG              = -1;
		iBcB              = -1;
		iBgR              = -1;
		iBgG              = -1;
		iBgB              = -1;
		// LINE_NORMAL is 2 and FRAME_NOTHING is 0 in DummySignedPDFDefine.
		iWeight           = LINE_NORMAL;
		iFrameType        = FRAME_NOTHING;
		bPrint            = true;
		bView             = true;
		bRequired         = false;
		// The default page is the value 1, not 0.
		iPage             = 1;
		// FIGURE_AUTODETECT (9) is chosen instead of a fixed PDF, BMP, JPG or PNG type.
		iFigureType       = FIGURE_AUTODETECT;
		// The default transparent colour is white (255, 255, 255).
		iFigureTransR     = 255;
		iFigureTransG     = 255;
		iFigureTransB     = 255;
		bImageCentering   = true;
		iImageWidth       = 0;
		iImageHeight      = 0;
		iImageHorzDpi     = 0;
		iImageVertDpi     = 0;
		// ENCRYPT_SAME_INPUT is -2.
		iEncryptLevel     = ENCRYPT_SAME_INPUT;
		// In two's complement -4 is 0xFFFFFFFC, so every ENCRYPT_PERMISSION_* bit from 1<<2
		// through 1<<5 is set in it.
		iEncryptPermission= -4;
		
		bForcedAddition = false;
		iNullObjects = 0;

		// 0 equals SUCCESS in DummySignedPDFDefine.
		iErrorCode        = 0;
		pErrorMessage     = null;
		
	}
}
