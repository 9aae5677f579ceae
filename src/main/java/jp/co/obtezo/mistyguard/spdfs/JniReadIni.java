/*
 * Reads one setting from an INI file through native code, looked up by section and key.
 */
package jp.co.obtezo.mistyguard.spdfs;

/** INIファイルからの設定値を取得する。 **/

public class JniReadIni extends SPDFSObject {
  static {
    System.loadLibrary("SpdfsJni");
  }

  /**
   * INIファイルから設定値を取得する
   * 
   * @param section セクション
   * @param key キー
   * @return 設定値
   */
  public native String getValue(String section, String key);
}
