/*
 * Writes messages to the application event log through native code; a null message is logged as
 * "(null)".
 */
package jp.co.obtezo.mistyguard.spdfs;

/**
 * アプリケーションイベントログ出力用クラス
 * 
 */
public class SPDFEventLog {

  /**
   * イベントログ用ライブラリ読込（読込失敗は無視する）.
   */
  static {

    // Load errors are swallowed so that the class still initialises; outLog then throws
    // UnsatisfiedLinkError when it calls the native method.
    try {
      System.loadLibrary("SpdfsEvLog");
    } catch (UnsatisfiedLinkError ule) {
    } catch (SecurityException se) {
    }
  }

  /**
   * C++ イベントログ出力メソッド
   * @param inputLogOutMessage メッセージ
   */
  protected static native void outEventLog(String inputLogOutMessage);

  /**
   * Javaアプリケーションイベントログ出力メソッド
   * @param inputMessage メッセージ
   */
  public void outLog(String inputMessage) {
    String outMessage = "(null)";

    if (inputMessage != null) {
      outMessage = inputMessage;
    }

    outEventLog(outMessage);
  }
}
