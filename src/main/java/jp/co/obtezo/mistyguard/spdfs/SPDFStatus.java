/*
 * Holds one or more numeric status codes from PDF signing, verification, time-stamping, long-term
 * signing and revocation-file download, and turns each code into a display code string and a
 * Japanese message. The constructors store the codes, and all except the no-argument one build the
 * parallel code and message arrays at once through readMessage; the getters rebuild those arrays
 * lazily if they are still null. Every text comes from getMessageString, whose first character is
 * a kind letter (N, W or X) that readMessage splits off and puts in front of the hex code. The
 * getters without an index report the last code in the array, and a zero code is reported as
 * success with fixed texts instead of its table entry.
 */
package jp.co.obtezo.mistyguard.spdfs;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * <p>タイトル: SPDFStatusクラス</p>
 * <p>説明: ステータスクラス</p>
 */
public class SPDFStatus extends SPDFSObject
{
	//----------------------------------------------------------
	// 数値型定数
	//----------------------------------------------------------
	/** 失敗ステータスコード(SPDF) */
	public static final long SPDFS_NO_PDFDATA					= 0x90000001L;	/* 署名済PDFデータが設定されていません。	*/
	/**
	 * These codes all have the top byte 0x90, which none of the family masks in getMessageString
	 * test, so each one is matched by its own comparison before the masked families are tried.
	 */
	public static final long SPDFS_SIZEOVER_PDFDATA				= 0x90000002L;	/* 署名済PDFデータのデータサイズが許容範囲を超えました。	*/
	public static final long SPDFS_SIGN_FAIL_READINI			= 0x90000003L;	/* 設定ファイルの読み込みに失敗しました。*/
	public static final long SPDFS_SIGN_NOT_EXIST_PROPERTY_FILE	= 0x90000004L;	/* 設定ファイルが存在しません。			*/
	public static final long SPDFS_FAIL_PHASE_PDF				= 0x90000010L;	/* PDFデータの解析に失敗しました。		*/
	public static final long SPDFS_NO_PDF_SIGN					= 0x90000011L;	/* 電子署名が行われていません。			*/
	public static final long SPDFS_FAIL_SIGNSIZE				= 0x90000012L;	/* 電子署名データのサイズ情報取得に失敗しました。*/
	public static final long SPDFS_FAIL_DERDATA					= 0x90000013L;	/* 電子署名データの変換処理に失敗しました。	*/
	public static final long SPDFS_FAIL_SIGNDATA				= 0x90000014L;	/* 電子署名データの取得処理にてエラーが発生しました。	*/
	public static final long SPDFS_NOTSIGN_SIGNFIELD			= 0x90000015L;	/* 指定の署名フィールドは未署名です。	*/
	public static final long SPDFS_NOT_EXISTS_SIGNFIELD			= 0x90000016L;	/* 署名フィールドがありませんでした。	*/
	public static final long SPDFS_INVALID_DECRYPTOPWD			= 0x90000017L;	/* 暗号化PDFを開くためのパスワードが不正です。	*/

	//----------------------------------------------------------
	// 配列型変数
	//----------------------------------------------------------
	private long[] m_lCode = null;			//コード
	/**
	 * Parallel to m_lCode: entry i is the kind letter plus the hex of m_lCode[i], built by
	 * readMessage; it stays null until readMessage runs with at least one code.
	 */
	private String[] m_strCode = null;		//コード文字列
	/**
	 * Parallel to m_lCode like m_strCode, holding the message text after the kind letter has been
	 * removed.
	 */
	private String[] m_strMsg = null;		//エラーメッセージ

	/**
	 * getMessage returns this for a zero code in place of the table text, so a subclass can change
	 * the success text without touching getMessageString.
	 */
	protected String m_strSuccessMsg = null;		//成功されたらエラーメッセージ配列へのセットではなくこれをセットする。

	/**
	 * <p>説明: コンストラクタ</p>
	 * <p>備考: </p>
	 */
	public SPDFStatus()
	{
		// A one-element array defaults to code 0, so a default status reads as success;
		// readMessage is not called here, and the first getStringCode or getMessage builds the
		// arrays.
		m_lCode = new long[1];
		m_strSuccessMsg = new String("エラーはありません。");
	}

	/**
	 * <p>説明: コンストラクタ</p>
	 * <p>備考: </p>
	 */
	public SPDFStatus(long status)
	{
		// The single code is wrapped in a one-element array, so the indexed and last-element
		// getters both work on index 0.
		m_lCode = new long[1];
		m_lCode[0] = status;
		m_strSuccessMsg = "エラーはありません。";
		// readMessage must run after m_lCode is set, because it sizes and fills the text arrays
		// from it.
		readMessage();
	}

	/**
	 * <p>説明: コンストラクタ</p>
	 * <p>備考: </p>
	 */
	public SPDFStatus(long[] status)
	{
		if(status != null){
			// The caller's array is kept by reference, so later writes by the caller to that array
			// change the codes reported here, though not the texts already built.
			m_lCode = status;
		}else{
			// A null argument becomes an empty array, so getStatusCount returns 0 and readMessage
			// leaves the text arrays null.
			m_lCode = new long[0];
		}
		m_strSuccessMsg = new String("エラーはありません。");
		readMessage();
	}

	/**
	 * <p>説明: コード取得</p>
	 * <p>備考: </p>
	 */
	public int getStatusCount()
	{
		// Every index-based getter and readMessage use this length as the code count; it is 0 only
		// when the array constructor was given null.
		return m_lCode.length;
	}

	/**
	 * <p>説明: コード取得</p>
	 * <p>備考: </p>
	 */
	public long getCode(int num)
	{
		// num must be within 0 to getStatusCount()-1, or the array access throws.
		return m_lCode[num];
	}

	/**
	 * <p>説明: 文字列コード取得</p>
	 * <p>備考: </p>
	 */
	public String getStringCode(int num)
	{
		// Lazy build covers the no-argument constructor and a copyStatus from a status whose
		// arrays were never built.
		if(m_strCode == null){
			this.readMessage();
		}
		// Still null after readMessage only when there are no codes; this check comes before any
		// indexing, so an empty status returns this text even for index -1 from getStringCode().
		if(m_strCode == null){
			return new String("ステータスはありません。");
		}
		// The zero check comes before the table lookup, so code 0 gives the fixed text here, where
		// readMessage would have built "N0" because Long.toHexString does not pad.
		if(m_lCode[num] == 0){
			return new String("N00000000");
		}
		// Fallback when the array has no entry at this index.
		if(m_strCode[num] == null){
			return new String("ステータスコードがみつかりませんでした。");
		}
		return m_strCode[num];
	}

	/**
	 * <p>説明: メッセージ取得</p>
	 * <p>備考: </p>
	 */
	public String getMessage(int num)
	{
		// Same lazy build and ordering as getStringCode, but for the message array.
		if(m_strMsg == null){
			this.readMessage();
		}
		if(m_strMsg == null){
			return new String("ステータスはありません。");
		}
		if(m_lCode[num] == 0){
			// A zero code returns m_strSuccessMsg, not the table text from getMessageString.
			return m_strSuccessMsg;
		}
		if(m_strMsg[num] == null){
			return new String("メッセージがみつかりませんでした。");
		}
		return m_strMsg[num];
	}

	/**
	 * <p>説明: コード取得</p>
	 * <p>備考: </p>
	 */
	public long getCode()
	{
		// Reports the last code; on an empty status the index is -1 and the access throws, unlike
		// getStringCode() and getMessage(), which return the no-status text first.
		return m_lCode[m_lCode.length - 1];
	}

	/**
	 * <p>説明: 文字列コード取得</p>
	 * <p>備考: </p>
	 */
	public String getStringCode()
	{
		// Delegates with the last index, so a multi-code status reports the text of its final
		// entry.
		return this.getStringCode(m_lCode.length - 1);
	}

	/**
	 * <p>説明: メッセージ取得</p>
	 * <p>備考: </p>
	 */
	public String getMessage()
	{
		// Like getStringCode(), this reports only the final code's message.
		return this.getMessage(m_lCode.length - 1);
	}

	/**
	 * メッセージ生成(m_lCodeからm_strCodeとm_strMsg生成)
	 */
	private void readMessage(){
		// With no codes the text arrays are left null, which the getters detect as "no status".
		if(this.getStatusCount() == 0){
			return;
		}

		// Both arrays are rebuilt in full from the current m_lCode, so after readMessage they
		// match its length.
		m_strCode = new String[this.getStatusCount()];
		m_strMsg = new String[this.getStatusCount()];

		for(int i=0;i<this.getStatusCount();i++){
			// getMessageString never returns null, and every string it returns starts with the
			// kind letter, so the substring calls below always have a first character to take.
			String str = getMessageString(m_lCode[i]);
			// Drops the kind letter, leaving only the message text.
			m_strMsg[i] = str.substring(1);
			// Kind letter plus unpadded lowercase hex, for example 0x92310002 gives "X92310002"
			// and 0x36000000 gives "N36000000".
			m_strCode[i] = str.substring(0,1) + Long.toHexString(m_lCode[i]);
		}
	}


	/**
	 * ステータス値を置き換え
	 */
	public void copyStatus(SPDFStatus fromStatus){
		// The arrays are assigned by reference, so this status and fromStatus share the same
		// arrays afterwards; m_strSuccessMsg is not taken from fromStatus.
		m_lCode = fromStatus.m_lCode;
		// If fromStatus never built its texts these become null, and the next getter rebuilds them
		// from the shared code array.
		m_strCode = fromStatus.m_strCode;
		m_strMsg = fromStatus.m_strMsg;
	}

	/**
	 * <p>説明: ステータス判定</p>
	 * <p>備考: 常に true</p>
	 */
	public boolean isSuccess()
	{
		return true;
	}

	/**
	 * <p>説明: toString</p>
	 * <p>備考: </p>
	 * @return 内容
	 */
	public String toString() {
		// separator is not declared in this class; it is appended after the header and after each
		// entry.
		String str = "SPDFStatus :" + separator;

		if(m_lCode != null){
			for(int i=0;i<m_lCode.length;i++){
				str = str  + "m_lCode[" + i + "] = ";
				// Nonzero codes are printed in hex with a 0x prefix, and a zero code is printed as
				// the word "null".
				if(m_lCode[i] != 0){
					str = str  + "0x" + Long.toHexString(m_lCode[i]) + separator;
				}
				else{
					str = str  + "null" + separator;
				}
			}
		}
		else{
			// This branch covers a null code array; the constructors shown always set one, so it
			// is reached only if a subclass clears the field.
			str = str + "m_lCode is null" + separator;
		}

		return str;
	}




	/**
	 * Calendarオブジェクトの内容を書式化した文字列にして戻す。
	 * フォーマット yyyyMMddHHmmss
	 *
	 * @param cal
	 *
	 * @return 書式化した日付文字列
	 */
	public static String CalendartoString(Calendar cal) {

		// A null Calendar gives null instead of a formatted string.
		if( cal == null ) {
			return null;
		}

		String jtcStrDate = null;
		// A new formatter is made for each call, so no SimpleDateFormat state is shared between
		// calls or threads.
		SimpleDateFormat JTCFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
		// Only the instant is taken from the Calendar; the formatter uses the default time zone,
		// not the Calendar's, giving 14 digits of year, month, day, hour, minute and second.
		jtcStrDate = JTCFormatter.format(cal.getTime());

		return jtcStrDate;
	}



	/**
	 * <p>説明: コードに対応するメッセージ文字列を取得</p>
	 * <p>備考: 先頭1文字は種別(N:正常 W:警告 X:エラー)。該当するものがない場合は規定値を返す。</p>
	 */
	private static String getMessageString(long code)
	{


		//-----------------------------------------------------------------------------------------------------
		// 成功
		//-----------------------------------------------------------------------------------------------------
		if(0 == code){
			// Code 0 stops at this first check, so readMessage takes "N" and this text for it,
			// although the getters return fixed texts for zero.
			return "N署名処理正常終了";
		}

		if(0 == code){
			return "N署名の検証が成功しました。";
		}

		if(0 == code){
			return "Nタイムスタンプ付与に成功しました。";
		}

		// This check comes before the 0x36 family block, so 0x36000000 is reported as an N success
		// instead of reaching that block's X fallback.
		if(0x36000000L == code){
			return "N失効情報のダウンロードに成功しました。";
		}
		if(0 == code){
			return "NPDF長期署名に成功しました。";
		}

		//-----------------------------------------------------------------------------------------------------
		// 失敗
		//-----------------------------------------------------------------------------------------------------


		if(SPDFStatus.SPDFS_NO_PDFDATA == code){
			// Each SPDFS_ constant is matched exactly, and any other 0x90-prefixed code falls
			// through all the masks to the final fallback.
			return "X署名済みPDFデータが設定されていません。";
		}
		if(SPDFStatus.SPDFS_SIZEOVER_PDFDATA == code){
			return "X署名済みPDFデータのデータサイズが許容範囲を超えました。";
		}
		if(SPDFStatus.SPDFS_SIGN_FAIL_READINI == code){
			return "X設定ファイルの読み込みに失敗しました。";
		}
		if(SPDFStatus.SPDFS_SIGN_NOT_EXIST_PROPERTY_FILE == code){
			return "X設定ファイルが存在しません。";
		}
		if(SPDFStatus.SPDFS_FAIL_PHASE_PDF == code){
			return "XPDFデータの解析に失敗しました。";
		}
		if(SPDFStatus.SPDFS_NO_PDF_SIGN == code){
			return "X電子署名が行われていません。";
		}
		if(SPDFStatus.SPDFS_FAIL_SIGNSIZE == code){
			return "X電子署名データのサイズ情報取得に失敗しました。";
		}
		if(SPDFStatus.SPDFS_FAIL_DERDATA == code){
			return "X電子署名データの変換処理に失敗しました。";
		}
		if(SPDFStatus.SPDFS_FAIL_SIGNDATA == code){
			return "X電子署名データの取得処理にてエラーが発生しました。";
		}
		if(SPDFStatus.SPDFS_NOTSIGN_SIGNFIELD == code){
			return "X指定の署名フィールドは未署名です。";
		}
		if(SPDFStatus.SPDFS_NOT_EXISTS_SIGNFIELD == code){
			return "X署名フィールドがありませんでした。";
		}
		if(SPDFStatus.SPDFS_INVALID_DECRYPTOPWD == code){
			return "X暗号化PDFを開くためのパスワードが不正です。";
		}


		//-----------------------------------------------------------------------------------------------------
		// 失敗（PDF長期署名）
		//-----------------------------------------------------------------------------------------------------
		if(0x95000000L == (code & 0xFF000000L)){
			// The mask keeps the top byte of the low 32 bits, for example 0x95300004 & 0xFF000000
			// = 0x95000000, which selects this block.
			if(0x95200001L == code){
				return "Xタイムスタンプサーバ接続設定に失敗しました。";
			}
			if(0x95200002L == code){
				return "XPDF長期署名の設定に失敗しました。";
			}
			if(0x95200003L == code){
				return "XPDF長期署名処理にてエラーが発生しました。";
			}
			if(0x95200004L == code){
				return "XPDF長期署名処理の結果取得に失敗しました。";
			}
			if(0x95200005L == code){
				return "XPDF長期署名データの判定処理に失敗しました。";
			}
			if(0x95200006L == code){
				return "XTSA証明書の情報取得に失敗しました。";
			}
			if(0x95300001L == code){
				return "XPDF長期署名が行えない形式のPDFデータが設定されました。";
			}
			if(0x95300002L == code){
				return "X電子署名もしくは PDF長期署名用タイムスタンプの署名検証に失敗しました。";
			}
			if(0x95300003L == code){
				return "XPDF長期署名に使用する検証用データの生成に失敗しました。";
			}
			if(0x95300004L == code){
				return "XPDF長期署名用タイムスタンプデータの生成に失敗しました。";
			}
			if(0x95300005L == code){
				return "XPDF長期署名用タイムスタンプの取得に失敗しました。";
			}
			if(0x95300006L == code){
				return "X取得したPDF長期署名用タイムスタンプの署名検証に失敗しました。";
			}
			if(0x95300007L == code){
				return "XPDF長期署名用タイムスタンプの証明書格納に失敗しました。";
			}
			if(0x95300008L == code){
				return "XPDF長期署名を行う開始日に達していないため、PDF長期署名処理が実施されませんでした。";
			}
			if(0x95300009L == code){
				return "XPDFデータに電子署名が行われていません。";
			}
			if(0x95300010L == code){
				return "XPDF長期署名に必要なデータが確保したデータ領域を超えています。";
			}
			if(0x95300011L == code){
				return "XPDF長期署名に失敗しました。";
			}

			if(0x95900001L == code){
				return "XPDF長期署名処理で致命的なエラーが発生しました。";
			}
			// An unlisted code in the 0x95 family returns the X fallback here without reaching the
			// later blocks.
			return "X該当するメッセージが見つかりませんでした。";
		}

		//-----------------------------------------------------------------------------------------------------
		// タイムスタンプ付与
		//-----------------------------------------------------------------------------------------------------
		if(0x94000000L == (code & 0xFF000000L)){
			// Time-stamping family, chosen by top byte 0x94; for example 0x94300002 masks to
			// 0x94000000.
			if(0x94200001L == code){
				return "Xタイムスタンプサーバ接続設定に失敗しました。";
			}
			if(0x94200002L == code){
				return "Xタイムスタンプ付与処理設定に失敗しました。";
			}
			if(0x94200003L == code){
				return "Xタイムスタンプ付与処理にてエラーが発生しました。";
			}
			if(0x94200004L == code){
				return "Xタイムスタンプ付与処理の結果取得に失敗しました。";
			}
			if(0x94200005L == code){
				return "Xタイムスタンプデータの設定に失敗しました。署名データサイズが不足しています。";
			}
			if(0x94300001L == code){
				return "Xタイムスタンプの取得に失敗しました。";
			}
			if(0x94300002L == code){
				return "Xタイムスタンプ付与に失敗しました。";
			}
			if(0x94900001L == code){
				return "Xタイムスタンプ付与処理で致命的エラーが発生しました。";
			}
			// Unlisted 0x94 codes end here with the generic not-found text.
			return "X該当するメッセージが見つかりませんでした。";
		}

		//-----------------------------------------------------------------------------------------------------
		// 検証
		//-----------------------------------------------------------------------------------------------------
		if(0x92000000L == (code & 0xFF000000L)){
			// Verification family with top byte 0x92; it mixes W warnings, such as 0x92100000 and
			// 0x92320010, with X errors, and the letter decides the kind readMessage puts in front
			// of the hex code.
			if(0x92100000L == code){
				// A W code still reports a successful signature check with a caveat; only the kind
				// letter sets it apart from errors in the code string.
				return "W署名検証に成功しました。署名者証明書は既に有効期限外であり、検証に必要なCRLがないため失効検証が行えませんでした。";
			}
			if(0x92200001L == code){
				return "X署名検証処理設定に失敗しました。";
			}
			if(0x92200002L == code){
				return "X署名検証処理にてエラーが発生しました。";
			}
			if(0x92200003L == code){
				return "X署名検証結果の取得に失敗しました。";
			}
			if(0x92200004L == code){
				return "X証明書情報の取得に失敗しました。";
			}
			if(0x92300001L == code){
				return "X電子署名データが不正です。";
			}
			if(0x92300002L == code){
				return "X署名者証明書を一意に特定できませんでした。";
			}
			if(0x92310001L == code){
				return "X署名者証明書が特定できなかったため、署名値検証は未実施です。";
			}
			if(0x92310002L == code){
				return "XPDFデータの改ざんが行われています。";
			}
			if(0x92320001L == code){
				return "X署名者証明書が特定できなかったため、証明書検証は未実施です。";
			}
			if(0x92320002L == code){
				return "XSelfSign証明書で署名が行われたPDFデータの署名検証が行われました。";
			}
			if(0x92320003L == code){
				return "X署名者証明書の有効期限が切れています。";
			}
			if(0x92320004L == code){
				return "X署名者証明書が有効期間の開始日に達していませんでした。";
			}
			if(0x92320005L == code){
				return "X署名者証明書の上位証明書が存在しない、もしくは上位証明書が有効期限外でした。";
			}
			if(0x92320006L == code){
				return "X署名者証明書のトラストアンカー証明書が改ざんされています。";
			}
			if(0x92320007L == code){
				return "X署名者証明書のトラストアンカー証明書が不正です。";
			}
			if(0x92320008L == code){
				return "X署名者証明書パスの失効確認に必要なCRLが有りません。";
			}
			if(0x92320009L == code){
				return "X署名者証明書パスが失効しています。";
			}
			if(0x92320010L == code){
				return "W署名タイムスタンプより過去に発行されたCRLで署名者証明書を失効確認しました。";
			}
			if(0x92320011L == code){
				return "XCRL発行者のCA証明書が不正です。";
			}
			if(0x92320012L == code){
				return "X署名者証明書のNewWithNew証明書が有りません。";
			}
			if(0x92330001L == code){
				return "Xタイムスタンプデータが不正です。";
			}
			if(0x92330002L == code){
				return "XTSA証明書がCRLに記載された後に発行されたタイムスタンプデータです。";
			}
			if(0x92330003L == code){
				return "XTSA証明書が失効しています。";
			}
			if(0x92330004L == code){
				return "XTSA証明書パスの失効確認に必要なCRLが有りません。";
			}
			if(0x92330005L == code){
				return "Xタイムスタンプデータが改ざんされています。";
			}
			if(0x92330006L == code){
				return "XTSA証明書データがありません。";
			}
			if(0x92330007L == code){
				return "XTSA証明書がSelfSign証明書でした。";
			}
			if(0x92330008L == code){
				return "XTSA証明書の有効期限が切れています。";
			}
			if(0x92330009L == code){
				return "XTSA証明書の上位CA証明書用CRLファイルが存在しませんでした。";
			}
			if(0x92330010L == code){
				return "XTSA証明書の上位CA証明書が存在しませんでした。";
			}
			if(0x92330011L == code){
				return "XTSA証明書の上位CA証明書が失効しています。";
			}
			if(0x92330012L == code){
				return "Xタイムスタンプ検証に使用したCRLの署名値が不正です。";
			}
			if(0x92330013L == code){
				return "XTSA証明書のトラストアンカー証明書が改ざんされています。";
			}
			if(0x92330014L == code){
				return "Xタイムスタンプ検証に使用したCRLが改ざんされています。";
			}
			if(0x92330020L == code){
				return "Xタイムスタンプ検証に失敗しました。";
			}
			if(0x92340001L == code){
				return "X電子署名データのTypeエントリに未サポートの値が設定されています。";
			}
			if(0x92340002L == code){
				return "X電子署名データのSubFilterエントリに未サポートの値が設定されています。";
			}
			if(0x92340003L == code){
				return "X電子署名データのByteRangeエントリが存在しません。";
			}
			if(0x92340004L == code){
				return "X電子署名データの検証用データにTSエントリとTUエントリがともに存在しています。";
			}
			if(0x92350001L == code){
				return "WPDF長期署名用タイムスタンプより過去に発行されたCRLでTSA証明書を失効確認しました。";
			}
			if(0x92350002L == code){
				return "XPDF長期署名用タイムスタンプ付与対象データが改ざんされています。";
			}
			if(0x92350003L == code){
				return "X検証日時がPDF長期署名用タイムスタンプデータの発行日時以前となっています。";
			}
			if(0x92350004L == code){
				return "XPDF長期署名用タイムスタンプデータのTypeエントリに未サポートの値が設定されています。";
			}
			if(0x92350005L == code){
				return "XPDF長期署名用タイムスタンプデータのSubFilterエントリに未サポートの値が設定されています。";
			}
			if(0x92350006L == code){
				return "XPDF長期署名用タイムスタンプデータのVエントリに未サポートの値が設定されています。";
			}
			if(0x92900001L == code){
				return "X署名検証処理で致命的エラーが発生しました。";
			}
			// Unlisted 0x92 codes fall back to the X not-found text.
			return "X該当するメッセージが見つかりませんでした。";
		}

		//-----------------------------------------------------------------------------------------------------
		// 失効系ファイル取得
		//-----------------------------------------------------------------------------------------------------
		if(0x36000000L == (code & 0xFF000000L)){
			// Revocation-file download family with top byte 0x36; its success code 0x36000000 has
			// already been handled above.
			if(0x36000001L == code){
				return "XCRLダウンロードURIが定義されていません。";
			}
			if(0x36000002L == code){
				return "XCRLダウンロードURIに不正な文字が定義されています。";
			}
			if(0x36000003L == code){
				return "XCRL保存ディレクトリが定義されていません。";
			}
			if(0x36000004L == code){
				return "XCRL保存ディレクトリが存在しません。";
			}
			if(0x36000005L == code){
				return "X失効情報のダウンロード処理に必要な設定データが定義されていません。";
			}
			if(0x36000006L == code){
				return "X失効情報のダウンロード処理に失敗しました。";
			}
			if(0x36900001L == code){
				return "X失効情報ダウンロード処理で致命的エラーが発生しました。";
			}
			// Any other 0x36 code, for example 0x36000007, returns this fallback.
			return "X該当するメッセージが見つかりませんでした。";
		}

		//-----------------------------------------------------------------------------------------------------
		// HSM関連
		//-----------------------------------------------------------------------------------------------------
		if(0x91000000L == (code & 0xFF000000L)){
			// Top byte 0x91 covers HSM, placeholder-signature, PKCS#12 and ES signing codes; the
			// second byte separates the subgroups, for example 0x91100001 for PKCS#12 and
			// 0x91200001 for ES signing.
			if( 0x91000001L == code )
			{
				return "XPKCS11のプロセスアドレス取得に失敗しました。";
			}
			if( 0x91000002L == code )
			{
				return "XSlotManagerオブジェクトの作成に失敗しました。";
			}
			if( 0x91000003L == code )
			{
				return "X署名データダミー領域の容量が不十分です。";
			}
			if( 0x91000004L == code )
			{
				return "X設定ファイルの読み込みに失敗しました。(レジストリ情報の取得に失敗)";
			}
			if( 0x91000005L == code )
			{
				return "X設定ファイルの読み込みに失敗しました。(レジストリキーが壊れています)";
			}
			if( 0x91000006L == code )
			{
				return "X署名に用いる証明書ファイルオープンに失敗しました。";
			}
			if( 0x91000007L == code )
			{
				return "X署名に用いる証明書のファイルサイズが大きすぎます。";
			}
			if( 0x91000008L == code )
			{
				return "X指定された印影データは壊れています。HSM作成者に連絡してください。";
			}
			if( 0x91000009L == code )
			{
				return "Xメモリが不足しています。処理を継続できません。";
			}
			if( 0x91000010L == code )
			{
				return "X仮署名PDFファイルのエラー(/ByteRangeの情報が正しくなかった)";
			}
			if( 0x91000011L == code )
			{
				return "Xフィールドが見つからないか署名済み、または読み取り専用です。(DummySignedPDFクラスから発生)";
			}
			if( 0x91000012L == code )
			{
				return "XPKCS11のDLLをロードできませんでした。";
			}
			if( 0x91000013L == code )
			{
				return "XPDFデータではありません。";
			}
			if( 0x91000014L == code )
			{
				return "XPDFデータ中のストリームフィルタが不明です。(DummySignedPDFクラスから発生)";
			}
			if( 0x91000015L == code )
			{
				return "X印影データの形式が異常、または不明です。(DummySignedPDFクラスから発生)";
			}
			if( 0x91000016L == code )
			{
				return "X署名情報として指定した内容に誤りがあります。(DummySignedPDFクラスから発生)";
			}
			if( 0x91000017L == code )
			{
				return "XPDFデータが暗号化されています。(DummySignedPDFクラスから発生)";
			}
			if( 0x91000018L == code )
			{
				return "X未使用ステータス";
			}
			if( 0x91000019L == code )
			{
				return "Xコメントに使用できない文字が使用されています。(DummySignedPDFクラスから発生)";
			}
			if( 0x91000020L == code )
			{
				return "X署名者連絡先に使用できない文字が使用されています。(DummySignedPDFクラスから発生)";
			}
			if( 0x91000021L == code )
			{
				return "Xフィールド名はすでに存在しています。(DummySignedPDFクラスから発生)";
			}
			if( 0x91000022L == code )
			{
				return "Xフィールド名に使用できない文字が使用されています。(DummySignedPDFクラスから発生)";
			}
			if( 0x91000023L == code )
			{
				return "Xフィールド名が指定されていません。(DummySignedPDFクラスから発生)";
			}
			if( 0x91000024L == code )
			{
				return "Xフィルター名に使用できない文字が使用されています。(DummySignedPDFクラスから発生)";
			}
			if( 0x91000025L == code )
			{
				return "Xページ指定が不正です。(DummySignedPDFクラスから発生)";
			}
			if( 0x91000026L == code )
			{
				return "X署名場所に使用できない文字が使用されています。(DummySignedPDFクラスから発生)";
			}
			if( 0x91000027L == code )
			{
				return "X署名日付に使用できない文字が使用されています。(DummySignedPDFクラスから発生)";
			}
			if( 0x91000028L == code )
			{
				return "X署名者名に使用できない文字が使用されています。(DummySignedPDFクラスから発生)";
			}
			if( 0x91000029L == code )
			{
				return "X署名理由に使用できない文字が使用されています。(DummySignedPDFクラスから発生)";
			}
			if( 0x91000030L == code )
			{
				return "X仮署名処理を初期化できません。(DummySignedPDFクラスから発生)";
			}
			if( 0x91000031L == code )
			{
				return "XPDFファイルの解析に失敗しました。(DummySignedPDFクラスから発生-ERR_PHASE_XXXX)";
			}
			if( 0x91000032L == code )
			{
				return "Xスロット番号が不正です。";
			}
			if( 0x91000033L == code )
			{
				return "Xスロットの情報が不正です。";
			}
			if( 0x91000034L == code )
			{
				return "Xパスワードが不正です。";
			}
			if( 0x91000040L == code )
			{
				return "X署名対象データがありません。";
			}
			if( 0x91000041L == code )
			{
				return "X署名データのサイズが足りません。";
			}
			if( 0x91000042L == code )
			{
				return "X暗号化ＰＤＦの暗号化レベルの変更に失敗しました。";
			}
			if( 0x91000043L == code )
			{
				return "X暗号化ＰＤＦへのアクセス権が不足しているため処理できません。";
			}
			if( 0x91000044L == code )
			{
				return "X暗号化ＰＤＦの復号パスワードが不正です。";
			}
			if( 0x91000045L == code )
			{
				return "X暗号化ＰＤＦのパスワード文字列が不正です。";
			}
			if( 0x91000046L == code )
			{
				return "XＰＤＦの暗号化に失敗しました。";
			}
			if( 0x91000047L == code )
			{
				return "X暗号化ＰＤＦの復号に失敗しました。";
			}
			if( 0x91000048L == code )
			{
				return "X署名方式が不正です。";
			}
			if( 0x91000049L == code )
			{
				return "Xフィールド矩形座標値が不正です。";
			}
			if( 0x91000050L == code )
			{
				return "Xフレーム線色値が不正です。";
			}
			if( 0x91000051L == code )
			{
				return "Xフレーム背景色値が不正です。";
			}
			if( 0x91000052L == code )
			{
				return "Xフレーム線幅が不正です。";
			}
			if( 0x91000053L == code )
			{
				return "Xフレーム形状が不正です。";
			}
			if( 0x91000054L == code )
			{
				return "X印影透過色値が不正です。";
			}
			if( 0x91000055L == code )
			{
				return "Xフィールドが署名済みです。";
			}
			if( 0x91000056L == code )
			{
				return "X署名フィールドがロックされています。";
			}
			if( 0x91000057L == code )
			{
				return "X署名フィールドロックモードが不正です。";
			}
			if( 0x91000080L == code )
			{
				return "X印影ファイルのオープンに失敗しました。";
			}
			if( 0x91000090L == code )
			{
				return "X未使用ステータス";
			}
			if( 0x91000091L == code )
			{
				return "X指定された印影がHSMから取得できませんでした。";
			}
			if( 0x91000092L == code )
			{
				return "XESD情報が無効です。";
			}
			if( 0x91000093L == code )
			{
				return "X印影の生成に失敗しました(ESD->PNG)。";
			}
			if( 0x91100001L == code )
			{
				return "XPKCS12ファイルがセットされていません。";
			}
			if( 0x91100002L == code )
			{
				return "XPKCS12ファイルが存在しません。";
			}
			if( 0x91100003L == code )
			{
				return "XPKCS12ファイルを開くことができません。";
			}
			if( 0x91200000L == code )
			{
				return "X署名対象PDFデータが設定されていません。";
			}
			if( 0x91200001L == code )
			{
				return "X署名対象PDFデータのデータサイズが許容範囲を超えました。";
			}
			if( 0x91200002L == code )
			{
				return "X秘密鍵データの取得に失敗しました。";
			}
			if( 0x91200003L == code )
			{
				return "X署名者証明書データの取得に失敗しました。";
			}
			if( 0x91200004L == code )
			{
				return "X署名に使用する証明書群データの取得に失敗しました。";
			}
			if( 0x91200005L == code )
			{
				return "XES署名データの作成に失敗しました。";
			}
			if( 0x91200006L == code )
			{
				return "XSignedAttributesデータの作成に失敗しました。";
			}
			if( 0x91200007L == code )
			{
				return "X署名データの作成に失敗しました。";
			}
			if( 0x91200008L == code )
			{
				return "X署名者識別子「sid」データの作成に失敗しました。";
			}
			if( 0x91200009L == code )
			{
				return "XSigningCertificateデータの作成に失敗しました。";
			}
			if( 0x91200010L == code )
			{
				return "Xダイジェストデータの作成に失敗しました。";
			}
			if( 0x91290001L == code )
			{
				return "XES署名処理にて致命的なエラーが発生しました。";
			}

			// 共通処理
			if( 0x9100FFFEL == code )
			{
				// 0x9100FFFE and 0x9100FFFF still carry top byte 0x91, so they are checked inside
				// this block after all the specific codes.
				return "X証明書管理処理でエラーが発生しました。";
			}

			if( 0x9100FFFFL == code )
			{
				return "X内部処理エラー";
			}
			// Unlisted 0x91 codes return the generic X text, the same as the fallback for codes
			// that match no family.
			return "X該当するメッセージが見つかりませんでした。";
		}

		//----------------------------------------
		// 失敗
		//----------------------------------------

			return "X該当するメッセージが見つかりませんでした。";
	}
}
