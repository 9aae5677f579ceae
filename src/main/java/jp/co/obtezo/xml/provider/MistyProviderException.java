/*
 * Checked exception for this package that logs its own stack trace at warning level as soon as it
 * is constructed, so each instance is recorded even if a caller discards it.
 */
package jp.co.obtezo.xml.provider;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import jp.co.obtezo.xml.log.Logger;

/**
 * <p>Title: MistyProviderException</p>
 * <p>Description: JCPハンドラの例外クラス</p>
 */
public class MistyProviderException extends Exception {
  private static Logger _logger = Logger.getLogger(MistyProviderException.class.getName());

  /** デフォルトコンストラクタ */
  public MistyProviderException() {
    super();
    // スタックトレースを文字列に書き出してログに出力する
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // The stack trace is written to memory through an autoflush PrintStream, then logged as one
    // string decoded with the platform default charset.
    PrintStream p = new PrintStream(baos, true);
    super.printStackTrace(p);
    _logger.warning(baos.toString());
  }

  /**
   * コンストラクタ
   * @param s エラーメッセージ
   */
  public MistyProviderException(String s) {
    super(s);
    // スタックトレースを文字列に書き出してログに出力する
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    PrintStream p = new PrintStream(baos, true);
    super.printStackTrace(p);
    _logger.warning(baos.toString());
  }

}
