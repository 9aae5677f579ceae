/*
 * Pairs the crypt handlers of an input and an output PDF and compares their stream and string
 * filters. The getters return null for an unset handler and otherwise delegate to it, and both
 * comparisons are built on those getters, so inCrypt and outCrypt must be assigned before asking
 * whether encryption matches.
 */
package jp.co.obtezo.mistyguard.pdf;

import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.security.CryptFilterImpl;
import jp.co.obtezo.mistyguard.pdf.security.PDFObjectCryptImpl;

/**************************************************************************
 * PDF暗号化情報用のクラスの実装
 *************************************************************************/
public class PDFEncryptInfo {

  /**
   * Null means no input encryption, which every getter treats as having no filter.
   */
  public PDFObjectCryptImpl inCrypt = null;

  public PDFObjectCryptImpl outCrypt = null;

  public PDFEncryptInfo() {
  }

  /**
   * 入力ファイルストリーム暗号化情報の取得
   * @return
   */
  public CryptFilterImpl getInCryptStm() {
    if (inCrypt == null) {
      return null;
    }
    return inCrypt.getCryptStm();
  }

  /**
   * 入力ファイルストリング暗号化情報の取得
   * @return
   */
  public CryptFilterImpl getInCryptStr() {
    if (inCrypt == null) {
      return null;
    }
    return inCrypt.getCryptStr();
  }

  /**
   * 出力ファイルストリーム暗号化情報の取得
   * @return
   */
  public CryptFilterImpl getOutCryptStm() {
    if (outCrypt == null) {
      return null;
    }
    return outCrypt.getCryptStm();
  }

  /**
   * 出力ファイルストリング暗号化情報の取得
   * @return
   */
  public CryptFilterImpl getOutCryptStr() {
    if (outCrypt == null) {
      return null;
    }
    return outCrypt.getCryptStr();
  }

  /**
   * ストリーム暗号化が入力ファイルと出力ファイル間で同じか
   * @return
   * @throws PDFPaserException
   */
  public boolean isChangesStm() throws PDFPaserException {
    // Neither side encrypted counts as matching, so true comes back without consulting any filter.
    if (inCrypt == null && outCrypt == null) {
      return true;
    }
    // Otherwise true needs both filters present and equal under CryptFilterImpl.equals; one
    // encrypted side against a plain one, or a handler without a stream filter, gives false.
    if (getInCryptStm() != null && getOutCryptStm() != null
        && getInCryptStm().equals(getOutCryptStm())) {
      return true;
    }

    return false;
  }

  /**
   * 文字列暗号化が入力ファイルと出力ファイル間で同じか
   * @return
   * @throws PDFPaserException
   */
  public boolean isChangesStr() throws PDFPaserException {
    if (inCrypt == null && outCrypt == null) {
      return true;
    }
    // Same rule as isChangesStm, applied to the string filters.
    if (getInCryptStr() != null && getOutCryptStr() != null
        && getInCryptStr().equals(getOutCryptStr())) {
      return true;
    }
    return false;
  }

}
