/*
 * Carries the outcome of a long-term PDF signature extension: the LTV data bytes, the window for
 * the next extension, the gemTime value and the TSA certificate details, with each date kept both
 * as text and as a Calendar. Success is judged from the int extensionSignStatus, not from the
 * numeric codes handed to the SPDFStatus constructors. The PAdES constants list the long codes
 * such a result can report. toString writes every field on its own line and turns the status int
 * into a word.
 */
package jp.co.obtezo.mistyguard.spdfs;

import java.util.Calendar;

/**
 * 拡張状況格納クラス
 */
public class ExtensionSignStatus extends SPDFStatus {
	
	/** PAdES LTV 有効期間延長情報 */
	public byte[] bPAdESLTVData = null;
	
	/**
	 * Start and end of the period for the next extension; both start as null, and toString prints
	 * them through CalendartoString.
	 */
	public Calendar nextExtensionStartCalendar = null;
	public Calendar nextExtensionEndCalendar = null;
	
	/** GemTime */
	public String gemTime = "";
	/**
	 * Calendar form of gemTime; the string and the Calendar are separate fields set independently,
	 * and toString prints both.
	 */
	public Calendar gemTimeCalendar = null;
	
	/** TSA 証明書有効期間開始日時 * */
	public String tsacert_notBefore = "";
	/**
	 * Each TSA date is held as a string and a Calendar pair, and toString prints both members of
	 * each pair.
	 */
	public Calendar tsacert_notBeforeCalendar = null;
	/** TSA 証明書有効期間終了日時 * */
	public String tsacert_notAfter = "";
	public Calendar tsacert_notAfterCalendar = null;
	/** TSA 証明書シリアル番号 */
	public String tsacert_serialNumber = "";
	/** TSA 証明書 subject */
	public String tsacert_subject = "";
	/** TSA 証明書 Issuer(発行者) */
	public String tsacert_issuer = "";
	
	// ------------ PAdES 状況　定数定義 ---------------
	/** 署名に成功 */
	public static final long SPDFS_PADES_SUCCESS = 0L;
	/** TSA 設定不正 */
	public static final long SPDFS_PADES_FAIL_TSACONFIG = 2501902337L;
	/** 設定エラー */
	public static final long SPDFS_PADES_FAIL_CONFIG = 2501902338L;
	/** LTV取得失敗 */
	public static final long SPDFS_PADES_FAIL_LTV = 2501902339L;
	/** GetResult失敗 */
	public static final long SPDFS_PADES_FAIL_GETRESULT = 2501902340L;
	/** Analyze Format失敗 */
	public static final long SPDFS_PADES_FAIL_ANALYZEFORMAT = 2501902341L;
	/** TSA 証明書情報取得失敗 */
	public static final long SPDFS_PADES_FAIL_TSACERTINFO   = 2501902342L;
	/** LibXSTD PAdES ライブラリ ライブラリエラー */
	public static final long SPDFS_PADES_ERROR_LIBRARY      = 2509242369L;
	/** LibXSTD PAdES ライブラリ DigestException */
	public static final long SPDFS_PADES_UNSUPPORTED_DATA   = 2502950913L;
	/** LibXSTD PAdES ライブラリ Verify Signature失敗 */
	public static final long SPDFS_PADES_VERIFY_SIGNATURE   = 2502950914L;
	/** LibXSTD PAdES ライブラリ DSS/VRI生成失敗 */
	public static final long SPDFS_PADES_GENERATE_DSS_VRI   = 2502950915L;
	/** LibXSTD PAdES ライブラリ DTS用オブジェクト生成失敗 */
	public static final long SPDFS_PADES_GENERATE_OBJECT_FOR_DTS = 2502950916L;
	/** LibXSTD PAdES ライブラリ DTS取得失敗 */
	public static final long SPDFS_PADES_ACQUIRE_DTS        = 2502950917L;
	/** LibXSTD PAdES ライブラリ DTS検証失敗 */
	public static final long SPDFS_PADES_VERIFY_DTS         = 2502950918L;
	/** LibXSTD PAdES ライブラリ DTS更新失敗 */
	public static final long SPDFS_PADES_UPDATE_DTS         = 2502950919L;
	/** LibXSTD PAdES ライブラリ LTVの有効期限が設定されていません。 */
	public static final long SPDFS_PADES_LTV_NOT_FIXED_DATE = 2502950920L;
	/** LibXSTD PAdES ライブラリ 署名オブジェクトが存在しません。（署名なし） */
	public static final long SPDFS_PADES_SIGNATURE_NOT_EXIST= 2502950921L;
	/** LibXSTD PAdES ライブラリ DTSをContentsエリアに設定しようとした際、 サイズが足りなかった場合　*/
	public static final long SPDFS_PADES_DTS_EXCEEDED_CONTENTS_SIZE   = 2502950928L;
	/** LibXSTD PAdES ライブラリ PAdES-LTVの生成に失敗 */
	public static final long SPDFS_PADES_FAILED_GENERATELTV   = 2502950929L;
//---------------------
	/**
	 * 成功時用Constructor
	 * @param statusCode
	 */
	public ExtensionSignStatus(long statusCode) {
		// Passes the code on to SPDFStatus, then replaces the success message with the long-term
		// signature text.
		super(statusCode);
		// 成功時メッセージを設定
		this.m_strSuccessMsg = new String("PDF長期署名に成功しました。");
	}
	
	/**
	 * 複数エラー用Constructor
	 * @param statusCode
	 */
	public ExtensionSignStatus(long[] statusCode) {
		// Same as the single-code form, but hands an array of codes to SPDFStatus for a result
		// that carries several errors.
		super(statusCode);
		// 成功時メッセージを設定
		this.m_strSuccessMsg = new String("PDF長期署名に成功しました。");
	}
	
	/**
	 * 長期署名ステータス
	 */
	protected int extensionSignStatus = 0;
	/**
	 * コンストラクタ
	 */
	public ExtensionSignStatus(){
	}
	
	/**
	 * PDFの長期署名に正常終了しているかを判定する
	 * 
	 * @return 正常終了の場合は true
	 */
	@Override
	public boolean isSuccess() {
		// Only extensionSignStatus decides the answer: 0 gives true, and 2, 3, 4 or any other
		// value give false. The codes given to the constructors do not enter here.
		if (getExtensionSignStatus() == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * 長期署名ステータスを返す。
	 * @return int : 長期署名ステータス (0:SUCCESS / 2:WARNING / 3:FAILURE / 4:UNEXECUTION)
	 */
	public int getExtensionSignStatus() {
		return extensionSignStatus;
	}
	
	@Override
	public String toString() {
		StringBuffer strBuf = new StringBuffer(200);
        String str = "";
        strBuf.append("ExtensionSignStatus :" + separator);
        // Each documented value maps to one word, for example 2 prints "status is WARNING"; the
        // cases are listed 0, 3, 2, 4, and their order has no effect.
        switch (extensionSignStatus) {
			case 0:
                strBuf.append("status is SUCCESS" + separator);
				break;
			case 3:
                strBuf.append("status is FAILURE" + separator);
				break;
			case 2:
                strBuf.append("status is WARNING" + separator);
				break;
			case 4:
                strBuf.append("status is UNEXECUTION" + separator);
				break;
			// Values outside 0, 2, 3 and 4 are still printed, as UNKNOWN, instead of stopping
			// toString.
			default:
                strBuf.append("status is UNKNOWN" + separator);
				break;
		}
        strBuf.append("gemTime is " + gemTime + separator);
        // The Calendar fields start as null and are passed to the inherited CalendartoString
        // rather than printed directly.
        strBuf.append("gemTimeCalendar is " + (CalendartoString(gemTimeCalendar)) + separator);
        strBuf.append("tsacert_serialNumber is " + tsacert_serialNumber + separator);
        strBuf.append("tsacert_subject is " + tsacert_subject + separator);
        strBuf.append("tsacert_issuer is " + tsacert_issuer + separator);
        strBuf.append("tsacert_notBefore is " + tsacert_notBefore + separator);
        strBuf.append("tsacert_notBeforeCalendar is " + (CalendartoString(tsacert_notBeforeCalendar)) + separator);
        strBuf.append("tsacert_notAfter is " + tsacert_notAfter + separator);
        strBuf.append("tsacert_notAfterCalendar is " + (CalendartoString(tsacert_notAfterCalendar)) + separator);
        strBuf.append("nextExtensionStartCalendar is " + (CalendartoString(nextExtensionStartCalendar)) + separator);
        strBuf.append("nextExtensionEndCalendar is " + (CalendartoString(nextExtensionEndCalendar)) + separator);
        str = strBuf.toString();
		return str;
	}
}
