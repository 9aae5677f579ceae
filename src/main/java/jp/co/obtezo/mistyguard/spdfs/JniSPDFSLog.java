/*
 * Log writer of the CRL tools on the shared SPDFLogWriter: errors at level 1, traces at level 9,
 * each line prefixed with the place where its message was made.
 */
package jp.co.obtezo.mistyguard.spdfs;

/** CRLツール用ログ出力クラス. */
public class JniSPDFSLog extends SPDFSObject {

  /**
   * トレースを出力する(ログレベル9).
   * @param m メッセージ
   */
  public void outputTrace(SPDFSLogMessage m) {
    log.outLog(SPDFLogWriter.LEVEL9, caller(m) + m.getMessage(), this);
  }

  /**
   * エラーを出力する(ログレベル1).
   * @param m メッセージ
   */
  public void outputError(SPDFSLogMessage m) {
    log.outLog(SPDFLogWriter.ERROR, caller(m) + m.getMessage(), this);
  }

  // outLogは直接の呼出し元しか記録しないため、メッセージ生成元を付加する
  private String caller(SPDFSLogMessage m) {
    StackTraceElement e = m.getStackTrace()[0];
    String className = e.getClassName();
    return className.substring(className.lastIndexOf('.') + 1) + "[" + e.getMethodName() + "]("
        + e.getLineNumber() + "),";
  }
}
