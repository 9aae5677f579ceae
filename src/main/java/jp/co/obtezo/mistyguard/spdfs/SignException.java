/*
 * Checked exception for the signing flow. It carries a SignStatus, a numeric code, both, or
 * neither. The code can be given directly or taken from the status, so the code is available even
 * when no status object exists.
 */
package jp.co.obtezo.mistyguard.spdfs;

/**
 * 署名処理例外クラス。
 *
 * <P><CODE>
 * 署名処理における例外クラス。
 * </CODE></P>
 *
 * @see SignStatus
 *
 */
public class SignException extends Exception
{
	// attributes

	/** 例外ステータス */
	private SignStatus		m_stat = null;

	/**
	 * This is 0 unless a code constructor set it or the status constructor copied it from the
	 * status.
	 */
	public long m_codePDF = 0L;

	// operations

	/**
	 * コンストラクタ。
	 * <p><code>
	 * 引数なしコンストラクタ。
	 * 例外ステータスを保持しない。
	 * </code></p>
	 */
	public SignException()
	{
		super();
	} // constructor


	/**
	 * コンストラクタ。
	 *
	 * <p><code>
	 * メッセージ指定コンストラクタ。<br>
	 * 例外ステータスを保持しない。
	 * </code></p>
	 *
	 * @param	msg				エラーメッセージ
	 */
	public SignException(String msg)
	{
		super(msg);
	} // constructor

	/**
	 * コンストラクタ。
	 *
	 * <p><code>
	 * 指定されたエラーコードを使って<br>
	 * SignExceptionオブジェクトを構築する。
	 * </code></p>
	 *
	 * @param	code		エラーコード
	 */
	public SignException(long code)
	{
		super();
		m_codePDF = code;
	} // constructor

	/**
	 * コンストラクタ。
	 *
	 * <p><code>
	 * 指定されたエラーコードとエラーメッセージを使って<br>
	 * SignExceptionオブジェクトを構築する。
	 * </code></p>
	 *
	 * @param	code		エラーコード
	 * @param	msg			エラーメッセージ
	 */
	public SignException(long code, String msg)
	{
		super(msg);
		m_codePDF = code;
	} // constructor

	
	/**
	 * コンストラクタ。
	 * <p><code>
	 * 指定された例外ステータスを使って<br>
	 * SignExceptionオブジェクトを構築する。
	 * </code></p>
	 *
	 * @param	sts				例外ステータス
	 */
	public SignException(SignStatus sts)
	{
		// The message and code both come from sts, so passing null throws NullPointerException
		// before the status is stored.
		super(sts.getMessage());
		m_stat = sts;
		m_codePDF = sts.getCode();
	} // constructor



	/**
	 * ステータス取得。
	 *
	 * 例外のステータスを取得する。
	 *
	 * @return					例外ステータス
	 */
	public SignStatus getStatus()
	{
		return m_stat;
	} // getStatus

} // class SignException
