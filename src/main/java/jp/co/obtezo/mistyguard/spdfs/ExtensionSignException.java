/*
 * A checked exception that carries an optional ExtensionSignStatus; getStatus returns null when
 * the exception was built with the no-argument or message-only constructor.
 */
package jp.co.obtezo.mistyguard.spdfs;

/**
 * SpExtenSignのクラスからの例外処理スロー時に使用するクラス
 * 
 */
public class ExtensionSignException extends Exception {

	/**
	 * Set only by the two constructors that take a status; it stays null otherwise.
	 */
	private ExtensionSignStatus m_stat = null;

	/**
	 * デフォルトコンストラクタ
	 * 
	 */
	public ExtensionSignException() {
		super();
	}

	/**
	 * 第1引数のコンストラクタ
	 * 
	 * @param msg　メッセージ
	 */
	public ExtensionSignException(String msg) {
		super(msg);
	}

	/**
	 * 第1引数のコンストラクタ
	 * 
	 * @param sts 状態・メッセージ情報
	 */
	public ExtensionSignException(ExtensionSignStatus sts) {
		m_stat = sts;
	}

	/**
	 * 状態・メッセージ情報とメッセージを指定するコンストラクタ
	 * 
	 * @param stat 状態・メッセージ情報
	 * @param msg メッセージ
	 */
	public ExtensionSignException(ExtensionSignStatus stat,String msg){
		super(msg);
		m_stat = stat;
	}

	/**
	 * 状態・メッセージ情報を取得するgetメソッド
	 * 
 	 * @return 状態・メッセージ情報
	 */
	public ExtensionSignStatus getStatus() {
		return m_stat;
	}

}
