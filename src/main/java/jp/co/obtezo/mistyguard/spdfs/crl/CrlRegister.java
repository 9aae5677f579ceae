/*
 * Installs a downloaded CRL file in place of the registered one while holding a mutex. The current
 * file is renamed to a backup and the new file is renamed into place. If that fails, the backup is
 * restored; on success, the backup is deleted. registerCrl returns the registration time as text.
 * Every failure, including a lock timeout, is reported as an SPDFException carrying a message from
 * SPDFErrorMessage.
 */
package jp.co.obtezo.mistyguard.spdfs.crl;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.obtezo.mistyguard.spdfs.JniSPDFSLog;
import jp.co.obtezo.mistyguard.spdfs.Mutex;
import jp.co.obtezo.mistyguard.spdfs.SPDFErrorMessage;
import jp.co.obtezo.mistyguard.spdfs.SPDFException;
import jp.co.obtezo.mistyguard.spdfs.SPDFSLogMessage;

public class CrlRegister implements CrlDownloadDefine {

  /** CRLファイル移動エラー */
  public static final long SPDFS_CRL_CANNOT_MOVECRLFILE = 905970784L;

  /** CRL排他制御のMutex生成失敗 */
  public static final long SPDFS_CRL_CANNOT_CREATEMUTEX = 905970785L;

  /**
   * Suffix added to the registered path to name the backup, so a file at crl.crl is backed up as
   * crl.crl_back in the same directory.
   */
  protected static final String BACKUP_NAME = "_back"; // 登録時に一時退避する名前

  /**
   * The pattern yields a 19-character timestamp, which registerCrl returns as the registration
   * time.
   */
  protected static SimpleDateFormat dateFormatter = new SimpleDateFormat(
      "yyyy/MM/dd HH:mm:ss");

  protected JniSPDFSLog log = null;
  protected Mutex mutex = null;

  /**
   * Passed to Mutex.lock as the wait limit, which the SyncObject contract gives in milliseconds.
   */
  private int timeOut = 0; // mutexロックタイムアウト値

  /*******************************************************************************
   * ［機能 ］登録クラスのコンストラクタ
   ******************************************************************************/
  public CrlRegister(JniSPDFSLog jniSPDFSLog, Mutex crlMutex, int mutexTimeOut) {
    super();

    this.log = jniSPDFSLog;
    this.mutex = crlMutex;
    this.timeOut = mutexTimeOut;
  }

  public String registerCrl(String tmpCrlFilePath, String crlFilePath)
      throws SPDFException {
    log.outputTrace(new SPDFSLogMessage("---- in  ----"));
    log.outputTrace(new SPDFSLogMessage("仮保存CRLファイル："
        + tmpCrlFilePath));
    log.outputTrace(new SPDFSLogMessage("登録CRLファイル："
        + crlFilePath));
    String updateDate = null;

    boolean fileBackUp = false;

    // エラーコード
    SPDFErrorMessage errMsg = new SPDFErrorMessage();

    // ファイルオブジェクト
    File inFile = null; // ここではダウンロードした ＣＲＬ（テンポラリなクラスの下）
    File outFile = null; // リネーム後のファイル（登録後のＣＲＬ）
    File backFile = null; // 更新時、前回の出力ファイルをリネームする

    // Mutexロックをかけて、CRLロケーターで取得したファイルをリネーム
    if (mutex.lock(this.timeOut) != false) {
      try {
        // 登録ファイル設定
        inFile = new File(tmpCrlFilePath);
        outFile = new File(crlFilePath);

        // 既存の登録ファイルをバックアップしてから置き換える
        backFile = new File(crlFilePath + BACKUP_NAME);

        // エラー時バックアップがなくても無視する
        if (backFile.exists() == true) {
          // A backup left from an earlier run is deleted first so that the rename below has a free
          // target; the result of the delete is ignored.
          backFile.delete();
        }

        if (outFile.exists() == true) {
          // If this rename fails, fileBackUp stays false and the old file stays where it is, so
          // the restore step below is skipped.
          if (outFile.renameTo(backFile) == true) {
            fileBackUp = true;
          }
        }

        // ダウンロードしたファイルを登録ファイル名にリネームする
        if (inFile.renameTo(outFile) == false) {
          // renameに失敗した場合、バックアップを戻す
          if (fileBackUp == true) {
            backFile.renameTo(outFile);
          }

          throw new SPDFException(errMsg
              .getErrorMassage(SPDFS_CRL_CANNOT_MOVECRLFILE));
        }
        // バックアップファイルを削除する
        backFile.delete();
      } catch (SPDFException spdfsException) {
        throw spdfsException;
      } catch (Exception ex) {
        log.outputTrace(new SPDFSLogMessage(ex.toString()));
        log.outputTrace(new SPDFSLogMessage(errMsg
            .getErrorMassage(SPDFS_CRL_CANNOT_MOVECRLFILE)));
        throw new SPDFException(errMsg
            .getErrorMassage(SPDFS_CRL_CANNOT_MOVECRLFILE));
      }
      // locked is set at this point, so destroy releases the lock and also closes the handle; the
      // next registration creates a new one.
      mutex.destroy();
    } else {
      log.outputTrace(new SPDFSLogMessage(errMsg
          .getErrorMassage(SPDFS_CRL_CANNOT_CREATEMUTEX)));
      throw new SPDFException(errMsg
          .getErrorMassage(SPDFS_CRL_CANNOT_CREATEMUTEX));
    }
    // 処理日付の設定
    Date now = new Date();
    updateDate = dateFormatter.format(now);

    log.outputTrace(new SPDFSLogMessage("CRL_UpdateDate："
        + updateDate));
    log.outputTrace(new SPDFSLogMessage("---- out  ----"));
    return updateDate;
  }
}
