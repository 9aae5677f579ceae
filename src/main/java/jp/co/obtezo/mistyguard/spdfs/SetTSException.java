/*
 * Checked exception for the timestamp-stamping flow. It can carry a SetTSStatus that holds the
 * failure codes, or carry only a message.
 */
package jp.co.obtezo.mistyguard.spdfs;

/**
 * タイムスタンプ付与処理例外クラス。
 *
 * <P><CODE>
 * タイムスタンプ付与処理における例外クラス。
 * </CODE></P>
 *
 * @see SetTSStatus
 *
 */
public class SetTSException extends Exception
{
	// attributes

	/** 例外ステータス */
	private SetTSStatus		m_stat = null;

	// operations

	/**
	 * コンストラクタ。
	 * <p><code>
	 * 引数なしコンストラクタ。
	 * 例外ステータスを保持しない。
	 * </code></p>
	 */
	public SetTSException()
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
	public SetTSException(String msg)
	{
		super(msg);
	} // constructor


	/**
	 * コンストラクタ。
	 * <p><code>
	 * 指定された例外ステータスを使って<br>
	 * SetTSExceptionオブジェクトを構築する。
	 * </code></p>
	 *
	 * @param	sts				例外ステータス
	 */
	public SetTSException(SetTSStatus sts)
	{
		super();
		m_stat = sts;
	} // constructor


	/**
	 * コンストラクタ。
	 * <p><code>
	 * 指定された例外ステータスとエラーメッセージを使って<br>
	 * SetTSExceptionオブジェクトを構築する。
	 * </code></p>
	 *
	 * @param	sts				例外ステータス
	 * @param	msg				エラーメッセージ
	 */
	public SetTSException(SetTSStatus sts, String msg)
	{
		super(msg);
		m_stat = sts;
	} // constructor


	/**
	 * ステータス取得。
	 *
	 * 例外のステータスを取得する。
	 *
	 * @return					例外ステータス
	 */
	public SetTSStatus getStatus()
	{
		// Returns null when the exception was built with the no-argument or message-only
		// constructor, so callers must check before reading codes from it.
		return m_stat;
	} // getStatus

} // class SetTSException
