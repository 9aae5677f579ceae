/*
 * Message holder derived from Throwable, so its stack trace marks where it was created or last
 * given a message; getMessage returns an empty string instead of null.
 */
package jp.co.obtezo.mistyguard.spdfs;

/**
 * ログ出力文字列を渡すためのエラー情報コンテナクラス
 * 例外クラスを継承しているのは、ログ出力時に記録される呼び元行数情報が取得できるようにするため
 */
public class SPDFSLogMessage extends Throwable {
  private String m_strMessage = null;

  public SPDFSLogMessage() {
    super();
    fillInStackTrace();
  }

  public SPDFSLogMessage(String msg) {
    super();
    fillInStackTrace();
    m_strMessage = msg;
  }

  public void setMessage(String msg) {
    fillInStackTrace();
    m_strMessage = msg;
  }

  public String getMessage() {
    if (m_strMessage != null)
      return m_strMessage;
    else
      return new String();
  }
}
