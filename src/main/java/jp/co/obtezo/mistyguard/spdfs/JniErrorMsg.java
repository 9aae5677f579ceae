/*
 * Native access to an error message file: attachMessageFile returns a handle, readMessage loads
 * the code and text for an error number under a job ID, the two getters read them back, and
 * removeHandle frees them.
 */
package jp.co.obtezo.mistyguard.spdfs;

/** JNIエラーメッセージクラス **/

public class JniErrorMsg extends SPDFSObject {
  static {

    System.loadLibrary("SpdfsJni");
  }

  /**
   * エラーメッセージファイルの読込
   * 
   * @return long ハンドル
   */
  public native long attachMessageFile();

  /**
   * エラーメッセージの読み込み
   * 
   * @param long    ジョブID
   * @param long    エラーコード
   */
  public native void readMessage(long jobId, long errCodeNo);

  /**
   * エラーコードの取得
   * 
   * @param jobId
   * @return エラーコード
   */
  public native String getErrorCode(long jobId);

  /**
   * エラーメッセージの取得
   * 
   * @param jobId
   * @return エラーメッセージ
   */
  public native String getMessage(long jobId);

  /**
   * エラーコード、エラーメッセージの削除
   * 
   * @param ハンドル
   */
  public native void removeHandle(long jobId);
}
