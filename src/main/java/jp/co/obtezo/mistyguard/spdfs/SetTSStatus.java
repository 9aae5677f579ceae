/*
 * Status type for the timestamp-stamping flow. It adds stamping-specific status codes to the
 * inherited SPDFStatus behaviour. The constructors pass one code or an array of codes to the
 * parent. Those that take codes also set the success message that the parent reports. isSuccess
 * treats the whole set of held codes as one result, and toString puts a heading in front of the
 * parent's rendering.
 */
package jp.co.obtezo.mistyguard.spdfs;

public class SetTSStatus extends SPDFStatus
{
	//*********************************************************************************
	//*																				  *
	//*		ステータスコード														  *
	//*																				  *
	//*********************************************************************************
	public static final long SPDFS_STS_SUCCESS                   = 0x00000000L;		/** 正常終了 */
	public static final long SPDFS_STS_FAIL_TSACONFIG            = 0x94200001L;      // TSA設定ファイル指定の失敗
	public static final long SPDFS_STS_FAIL_CONFIG               = 0x94200002L;      // 設定ファイル指定の失敗
	public static final long SPDFS_STS_ERROR_CADES_STS           = 0x94200003L;      // CAdESエラー受領
	public static final long SPDFS_STS_FAIL_STSRESULT            = 0x94200004L;      // CAdESレスポンス受領失敗
	public static final long SPDFS_STS_SIGNSIZE_SHORT            = 0x94200005L;      // SignatureFieldSizeが不足
	public static final long SPDFS_STS_ACQUIRE_TSTOKEN           = 0x94300001L;      // タイムスタンプトークン取得失敗
	public static final long SPDFS_STS_GETTSTOKEN_FAILED         = 0x94300002L;      // タイムスタンプトークン取得失敗
	public static final long SPDFS_STS_ERROR_LIBRARY             = 0x94900001L;		// ライブラリエラー


	//*********************************************************************************
	//*																				  *
	//*		メソッド																  *
	//*																				  *
	//*********************************************************************************
	/**
	 * コンストラクタ。
	 *
	 * <P><CODE>
	 * デフォルトコンストラクタ。
	 * </CODE></P>
	 *
	 */
	public SetTSStatus()
	{
		super();
	} // constructor

	/**
	 * コンストラクタ。
	 *
	 * <P><CODE>
	 * ステータスを指定して
	 * オブジェクトを構築する。
	 * </CODE></P>
	 *
	 * @param	status			ステータス
	 */
	public SetTSStatus(long status)
	{
		// The inherited success message is set only in the code-taking constructors; the default
		// constructor leaves it as the parent sets it.
		super(status);
		m_strSuccessMsg = new String("タイムスタンプ付与に成功しました。");
	} // constructor


	/**
	 * コンストラクタ。
	 *
	 * <P><CODE>
	 * ステータスの配列を指定して
	 * オブジェクトを構築する。
	 * </CODE></P>
	 *
	 * @param	status			ステータス
	 */
	public SetTSStatus(long[] status)
	{
		super(status);
		m_strSuccessMsg = new String("タイムスタンプ付与に成功しました。");
	} // constructor


	/**
	 * 正常判定。認証ステータス内の全て正常で 0 を持つ状態判別
	 * 
	 * @return　正常 true
	 */
	@Override
	public boolean isSuccess() {
		
		log.outLog(3, "isSuccess() [Start]", this);
		
		// Scans every held code and stops at the first nonzero one. When there are no codes,
		// getStatusCount is 0, the loop never runs, and the result is true.
		for (int iIndex = 0; iIndex < getStatusCount(); iIndex++) {
			if(getCode(iIndex) != 0) {
				log.outLog(3, "isSuccess() [End](return false)", this);
				return false;
			}
		}
		
		log.outLog(3, "isSuccess() [End](return true)", this);
		return true;
	}


	/**
	 * ステータスを文字列に変換して表示する。
	 *
	 * <P><CODE>
	 * ステータスを文字列に変換して表示する。
	 * </CODE></P>
	 *
	 * @return					表示文字列
	 */
	@Override
	public String toString()
	{
		// Builds a heading line that ends with the inherited separator and appends the parent's
		// toString, so the output is the parent's status text under a "SetTSStatus :" heading.
		String				str = null;
		
		log.outLog(3, "toString() [Start]", this);

		// "SetTS" ステータスの表示
		str = "SetTSStatus :" + separator;

		log.outLog(3, "toString() [Start]", this);

		// 親クラス側の表示文字列に連結して返す
		return (str + super.toString());

	} // toString()

} // class SetTSStatus
