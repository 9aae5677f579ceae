/*
 * Wraps the native signing calls in the SpdfsJni library. The Java setters convert strings to
 * bytes and turn nonzero native status codes into exceptions. The signing state lives on the
 * native side behind m_pSignInfo, which no Java code here assigns.
 */
package jp.co.obtezo.mistyguard.spdfs;

/**
 * <B> 署名ツールJNIクラス </B><br>
 * JNIインターフェース(C++用)<br>
 * 
 */

public class JniCryptoSign extends SPDFSObject {
  /** jni用ライブラリ読込(SpdfsJni.dllを読み込みます) **/
  static {
    System.loadLibrary("SpdfsJni");
  }

  /**
   * Address of the native signing data, where zero means none; finalize calls removeSignInfo only
   * while it is nonzero.
   */
  private long m_pSignInfo = 0; /** 署名情報ポインタ **/

  /** 署名情報ポインタ生成 **/
  public native long createSignInfo();

  /** 署名情報ポインタ削除 **/
  public native void removeSignInfo();

  /** 署名データを埋め込む **/
  private native int jniSetSign();

  public void setSign() throws SignException, SPDFException {
    int stat = jniSetSign();
    if (stat != 0) {
      // A positive status means the embed step itself failed and becomes a SignException; a
      // negative status is treated as fatal and becomes an SPDFException.
      if (stat > 0) {
        throw new SignException("署名データ埋め込みエラー");
      } else {
        SPDFException e = new SPDFException("致命的エラー発生");
        throw e;
      }
    }
  }

  /** 署名フィールドを設定する **/
  private native int jniSetSignField(byte[] field);

  public void setSignField(String field) throws SPDFException {
    int stat;
    if (field == null) {
      stat = jniSetSignField(null);
    } else {
      // getBytes uses the platform default charset, so the native side receives the field name in
      // that encoding; a null field is forwarded as null rather than rejected.
      stat = jniSetSignField(field.getBytes());
    }
    if (stat != 0) {
      SPDFException e = new SPDFException("致命的エラー発生");
      throw e;
    }
  }

  /**
   * 証明書タイプを設定する
   * 
   */
  private native int jniSetCertType(int certType);

  public void setCertType(int certType) throws SPDFException {
    int stat = jniSetCertType(certType);
    if (stat != 0) {
      SPDFException e = new SPDFException("致命的エラー発生");
      throw e;
    }
  }

  /** P12ファイルパスを設定する **/
  private native int jniSetP12FilePath(byte[] p12FilePath);

  public void setP12FilePath(String p12FilePath) throws SPDFException {
    int stat;
    if (p12FilePath == null) {
      stat = jniSetP12FilePath(null);
    } else {
      stat = jniSetP12FilePath(p12FilePath.getBytes());
    }
    if (stat != 0) {
      SPDFException e = new SPDFException("致命的エラー発生");
      throw e;
    }
  }

  /**
   * 署名データを取得する
   * 
   * @param size
   * 
   */
  private native byte[] jniGetSign(int size);

  public byte[] getSign(int size) throws SignException {

    byte[] signData = jniGetSign(size);
    // A null array from native code is the only failure signal; any non-null array, even an empty
    // one, is returned as is.
    if (signData == null) {

      SignException e = new SignException("署名データ取得エラー発生");
      throw e;
    }
    return signData;
  }

  /** 現在の内部状態を取得する **/
  public native long[] getStatus();

  /** 署名データが埋め込まれたPDFを取得する **/
  public native byte[] getSignedPdf();

  /**
   * オブジェクトの内容を文字列で返す
   * 
   */
  public String toString() {
    String str = "JniCryptoSign :" + separator;

    str += "m_pSignInfo is ";
    if (m_pSignInfo != 0) {
      str += Long.toHexString(m_pSignInfo) + separator;
    } else {
      str += "null" + separator;
    }

    return str;
  }

  protected void finalize() throws Throwable {

    if (m_pSignInfo != 0) {
      removeSignInfo();
    }
    super.finalize();
  }
}
