/*
 * Runs the CRL download loop on the calling thread. initialize sets up logging and settings, then
 * calls CrlUpdater.updateCrl, sleeps for the updater's span and repeats until terminate sets
 * exitLoop. A failed update is logged, and also written to the event log when enabled, and the
 * loop continues. Any other exception ends the loop with the same failure message.
 */
package jp.co.obtezo.mistyguard.spdfs.crl;

import jp.co.obtezo.mistyguard.spdfs.JniSPDFSLog;
import jp.co.obtezo.mistyguard.spdfs.SPDFErrorMessage;
import jp.co.obtezo.mistyguard.spdfs.SPDFEventLog;
import jp.co.obtezo.mistyguard.spdfs.SPDFException;
import jp.co.obtezo.mistyguard.spdfs.SPDFSLogMessage;

public class CrlControl {

  /** CRL更新失敗 */
  public static final long SPDFS_CRL_FAIL_UPDATE = 905969937L;
  /**
   * Starts true, so no loop runs until initialize clears it; terminate sets it again, and the loop
   * sees the change only after the current sleep ends.
   */
  protected static boolean exitLoop = true;
  static SpdfsEnvInfo envInfo;
  static JniSPDFSLog log;
  static SPDFEventLog evLog;

  /**
   * コンストラクタ
   *
   */
  private CrlControl() {
    super();
  }

  /*******************************************************************************
   * ［機能 ］ＣＲＬダウンロード制御処理を行う
   * ［関数 ］initialize
   * ［備考 ］
   */
  public static void initialize() {
    CrlUpdater update = null;
    int updateSpan = 1;

    exitLoop = false;

    log = new JniSPDFSLog();
    evLog = new SPDFEventLog();
    log.outputTrace(new SPDFSLogMessage("---- in  ----"));
    SPDFErrorMessage errMsg = new SPDFErrorMessage();

    // If SpdfsEnvInfo throws, the exception is dropped and envInfo keeps its prior value, which is
    // null on the first run; the event log checks below test for that null.
    try {
      envInfo = new SpdfsEnvInfo(log);
    } catch (SPDFException exp) {
    }
    try {
      //-----共通CRLダウンロードを実行する-----
      update = new CrlUpdater(envInfo, log, evLog);

      while (exitLoop != true) {
        try {
          update.updateCrl();
        } catch (SPDFException spdfsEx) {
          log.outputError(new SPDFSLogMessage(errMsg.getErrorMassage(SPDFS_CRL_FAIL_UPDATE)));

          // --------イベントログ出力：　取得エラー--------------
          if (envInfo != null && envInfo.eventFlag == CrlDownloadDefine.EVENT_OUT) {
            evLog.outLog(spdfsEx.getMessage());
          }
        }
        // 更新間隔(分)をミリ秒に変換
        updateSpan = 60 * 1000 * update.span;
        log.outputTrace(new SPDFSLogMessage("updateSpan:" + updateSpan));
        // The span is in minutes, so a span of 5 gives 60 * 1000 * 5 = 300000 ms; an
        // InterruptedException here leaves the loop through the outer catch and is logged as an
        // update failure.
        Thread.sleep(updateSpan);
        System.gc();
      }

    } catch (Exception ex) {
      log.outputTrace(new SPDFSLogMessage(ex.toString()));
      log.outputError(new SPDFSLogMessage(errMsg.getErrorMassage(SPDFS_CRL_FAIL_UPDATE)));
      // --------イベントログ出力：　取得エラー--------------
      if (envInfo != null && envInfo.eventFlag == CrlDownloadDefine.EVENT_OUT) {
        evLog.outLog(errMsg.getErrorMassage(SPDFS_CRL_FAIL_UPDATE));
      }
    }

  }

  /*******************************************************************************
   * ［機能 ］ＣＲＬダウンロード制御処理をTERMINATEする
   * ［関数 ］terminate
   * ［備考 ］
   */
  public static void terminate() {
    log.outputTrace(new SPDFSLogMessage("---- in  ----"));
    exitLoop = true;
    log.outputTrace(new SPDFSLogMessage("---- out  ----"));
    // リソース解放
    envInfo = null;
    log = null;
  }

  /*******************************************************************************
   * ［機能 ］ＣＲＬダウンロード制御処理をMAIN
   * ［関数 ］main
   * ［備考 ］
   */
  public static void main(String[] args) {
    try {
      CrlControl.initialize();
    } catch (Exception e) {
      System.out.println(e.toString());
    }
  }
}
