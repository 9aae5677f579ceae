/*
 * Wraps the native verification calls in SpdfsJni. createVeriInfo builds native state from a
 * signature field name, the PDF bytes and an optional password. The make, create and veri steps
 * each return a status, and a nonzero status becomes a VeriException. The getters then read the
 * results back, and setVeriInfo copies them into a VeriStatus. init and finish bracket use of the
 * native side and are reached through JniVerifyinitialize and JniVerifyFinalize.
 */
package jp.co.obtezo.mistyguard.spdfs;

/**
 * <B> 検証ツールJNIクラス </B><br>
 * JNIインターフェース(C++用)<br>
 * 
 */

public class JniCryptoVerify extends SPDFSObject {
  static {
    System.loadLibrary("SpdfsJni");
  }

  /**
   * Native address of the verification data; only native code writes it, and finalize calls
   * removeVeriInfo only while it is nonzero.
   */
  private long m_pVeriInfo = 0; /** 検証情報ポインタ **/

  /**
   * 検証情報ポインタ生成
   * 
   * @param field　フィールド
   * @param bytedata バイトデータ
   * @param passwordDecrypto　暗号化パスワード
   * @return 0;正常　0以外;異常
   */
  private native int jniCreateVeriInfo(String field, byte[] bytedata,
      byte[] passwordDecrypto);

  /**
   * Unlike the other steps, this returns the raw native status, 0 for success, so the caller must
   * check it; the password is converted with the platform default charset, and null is passed
   * through unchanged.
   */
  public int createVeriInfo(String field, byte[] bytePdf,
      String passwordDecrypto) {
    if (passwordDecrypto == null) {
      return jniCreateVeriInfo(field, bytePdf, null);
    } else {
      return jniCreateVeriInfo(field, bytePdf, passwordDecrypto.getBytes());
    }
  }

  /** Message-Digestの生成及びEncryptedDigest(署名値)の復号化 **/
  private native int jniMakeSign();

  public void makeSign() throws VeriException {
    int stat = jniMakeSign();
    if (stat != 0) {
      // VeriException is built with no message or status, so the native failure code is not
      // carried past this point.
      throw new VeriException();
    }
  }

  /** TargetInfoの生成 **/
  private native int jniMakeTarget();

  public void makeTarget() throws VeriException {
    int stat = jniMakeTarget();
    if (stat != 0) {
      throw new VeriException();
    }
  }

  /** Certificateの生成 **/
  private native int jniCreateCert();

  public void createCert() throws VeriException {
    int stat = jniCreateCert();
    if (stat != 0) {
      throw new VeriException();
    }
  }

  /** 署名値検証 **/
  private native int jniVeriSign();

  public void veriSign() throws VeriException {
    int stat = jniVeriSign();
    if (stat != 0) {
      throw new VeriException();
    }
  }

  /** Identrus検証 **/
  private native int jniIdentrusVeriSign(int nSlotNo, String nPinNo);

  /**
   * Overload for the Identrus path: the slot number and PIN string go to native code unconverted,
   * unlike the byte-converted password in createVeriInfo.
   */
  public void veriSign(int slot, String password) throws VeriException {
    int stat = jniIdentrusVeriSign(slot, password);
    if (stat != 0) {
      throw new VeriException();
    }
  }

  /** 検証情報ポインタ削除 **/
  public native void removeVeriInfo();

  /** 現在の内部状態を取得する **/
  public native long[] getStatus();

  /** フィールド数を取得 **/
  public native int getFieldCount();

  /** 検証済みフィールド **/
  public native String getVerifiedField();

  /** 署名者名取得 **/
  public native String getName();

  /** ロケーション取得 **/
  public native String getLocation();

  /** 署名理由取得 **/
  public native String getReason();

  /** 署名コメント取得 **/
  public native String getComment();

  /** 署名者連絡先取得 **/
  public native String getContact();

  /** 署名日時取得 **/
  public native String getSignDate();

  /** 下請け証明局取得 **/
  public native String getCertifier();

  /** 発行機関取得 **/
  public native String getIssuer();

  /** 証明書シリアル番号取得 **/
  public native String getCertSerial();

  /** 証明書発行日時取得 **/
  public native String getIssueDate();

  /** 証明書有効期限取得 **/
  public native String getValidityDate();

  /** 証明書取得 **/
  public native byte[] getEECert();

  /** PDFフィルタ名取得 **/
  public native String getFilterName();

  /** PDFサブフィルタ名取得 **/
  public native String getSubFilterName();

  /** ネイティブ側の初期化・終了処理 **/
  private native void init();

  private native void finish();

  /** ネイティブ側の初期化 **/
  public void JniVerifyinitialize() {
    init();
  }

  /** ネイティブ側の終了処理 **/
  public void JniVerifyFinalize() {
    finish();
  }

  /**
   * オブジェクトの内容を文字列で返す
   * 
   */
  public String toString() {
    String str = "JniCryptoVerify :" + separator;

    str += "m_pVeriInfo is ";
    if (m_pVeriInfo != 0) {
      str += Long.toHexString(m_pVeriInfo) + separator;
    } else {
      str += "null" + separator;
    }

    return str;
  }

  /** VeriStatus構造体にデータをセット **/
  public void setVeriInfo(VeriStatus sts) {
    // Each field costs a separate native call; getFieldCount and getVerifiedField are not copied,
    // so callers needing them must call them directly.
    sts.signerName = getName();
    sts.signerLocation = getLocation();
    sts.signReason = getReason();
    sts.signDate = getSignDate();
    sts.certifier = getCertifier();
    sts.issuer = getIssuer();
    sts.issueDate = getIssueDate();
    sts.validityDate = getValidityDate();
    sts.certificateNumber = getCertSerial();
    sts.signerContact = getContact();
    sts.signComment = getComment();
    sts.eeCert = getEECert();
    sts.filterName = getFilterName();
    sts.subFilterName = getSubFilterName();
  }

  protected void finalize() throws Throwable {

    if (m_pVeriInfo != 0) {
      removeVeriInfo();
    }
    super.finalize();
  }
}
