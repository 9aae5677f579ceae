/*
 * Runs one periodic CRL refresh pass. It reloads environment settings at most once per file-check
 * span and clears the CRLTEMP work folder. Under a mutex it merges the URL settings file into an
 * in-memory table, then downloads, verifies and registers each CRL whose last try plus update
 * span, or whose NextUpdate minus lead time, has passed. Each attempt updates its entry in place,
 * and failures use up a retry budget that is refilled once it is exhausted. The table is merged
 * again under the mutex and written back only when an attempt changed something. The table, the
 * last INI access time and the dirty flag live in the instance, so repeated calls build on earlier
 * passes.
 */
package jp.co.obtezo.mistyguard.spdfs.crl;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import jp.co.obtezo.mistyguard.spdfs.JniSPDFSLog;
import jp.co.obtezo.mistyguard.spdfs.Mutex;
import jp.co.obtezo.mistyguard.spdfs.SPDFErrorMessage;
import jp.co.obtezo.mistyguard.spdfs.SPDFEventLog;
import jp.co.obtezo.mistyguard.spdfs.SPDFException;
import jp.co.obtezo.mistyguard.spdfs.SPDFSLogMessage;

/**
 * <ソース概要説明>
 * CRLアップデータークラスです。
 * 
 */
public class CrlUpdater implements CrlDownloadDefine
{

	/** <INIファイル読込エラーコード> */
	public static final long SPDFS_CRL_CANNOT_READINI = 0x36000112L;
	/** <一時フォルダ作成エラーコード> */
	public static final long SPDFS_CRL_FAIL_MAKEDIR = 0x36000113L;
	/** <Mutex作成エラーコード> */
	public static final long SPDFS_CRL_FAIL_CREATEMUTEX = 0x36000114L;
	/** <CRLダウンロードエラーコード> */
	public static final long SPDFS_CRL_FAIL_DOWNLOAD = 0x36000115L;
	/** <CRL検証エラーコード> */
	public static final long SPDFS_CRL_FAIL_CERT = 0x36000116L;
	/** <CRL登録エラーコード> */
	public static final long SPDFS_CRL_FAIL_REGISTER = 0x36000117L;
	/** <出力ディレクトリ不在エラーコード> */
	public static final long SPDFS_CRL_NOTFOUND_OUTDIR = 0x36000118L;
	/** <一時フォルダ内ファイル削除エラーコード> */
	public static final long SPDFS_CRL_CANNOT_DELFILES = 0x36000119L;
	/** <更新間隔不正エラーコード> */
	public static final long SPDFS_CRL_INVALID_UPDATE_SPAN = 0x36000128L;

	/** <CRL定期更新用フラグ> */
	public static final int CRL_UPDATE_USE = 1;

	/** <更新インターバル時間格納変数> */
	public int span = 1;

	/** <CRLファイルの更新有無格納変数> */
	protected boolean isUpdateCrlFile = false;

	/** <各CRLの設定情報格納変数> */
	protected Vector urlInfoTable;

	/** <前回INIファイルアクセス日時格納変数> */
	protected Calendar lastINIFileAccessDate = null;

	/** <環境情報格納クラスのオブジェクト> */
	protected SpdfsEnvInfo envInfo = null;

	/** <ログ出力クラスのオブジェクト> */
	protected JniSPDFSLog log = null;

	/** <イベントログ出力クラスのオブジェクト> */
	protected SPDFEventLog evLog = null;

	/** <エラーメッセージ格納クラスのオブジェクト> */
	protected SPDFErrorMessage errMsg = null;

	/** <Mutexクラス> */
	protected Mutex mutex = null;

	/**
	 *<ソースメソッド概要説明>
	 * コンストラクタ
	 * @param envInfo 環境情報格納クラスのオブジェクト
	 * @param log ログ出力クラスのオブジェクト
	 * @param evLog イベントログ出力クラスのオブジェクト
	 */
	public CrlUpdater(SpdfsEnvInfo envInfo, JniSPDFSLog log, SPDFEventLog evLog)
	{
		this.envInfo = envInfo;
		this.log = log;
		this.evLog = evLog;
		this.errMsg = new SPDFErrorMessage();
		// This one mutex guards both merge phases of updateCrl and is also handed to CrlRegister,
		// so all locked work from this instance uses the same lock name.
		this.mutex = new Mutex("SPDFS_CRL_MUTEX");
	}

	/**
	 * <ソースメソッド概要説明>.
	 * デストラクター
	 */
	protected void finalize()
	{
		// The mutex is released here only when the garbage collector finalizes this object, so the
		// timing depends on the collector.
		this.mutex.destroy();
	}

	/**
	 *<ソースメソッド概要説明>
	 * CRL更新を行います。
	 * 更新対象のCRLをダウンロード・検証し、有効利用ディレクトリに登録します。
	 * 対象URL情報の更新もURL設定ファイルに反映されます。<br>
	 * フロー<br>
	 * ・環境情報のCRL使用フラグ読み込み<br>
	 * ・INIファイル読み込み<br>
	 * ・CRL一時保存フォルダの作成と前回処理ファイルの削除<br>
	 * ・mutexのロック<br>
	 * ・URL設定ファイルの読み込み、URL情報のマージ<br>
	 * ・最終試行日時＋更新間隔、NextUpdateをもとに、更新対象を決定<br>
	 * ・CRLダウンロードと登録<br>
	 * ・URL設定ファイルの書き出し<br>
	 *@throws SPDFException 実行時エラー
	 */
	public void updateCrl() throws SPDFException
	{
		int crlUse = 0;
		int urlInfoSize = 0;
		UrlInfo urlInfo = null;
		this.log.outputTrace(new SPDFSLogMessage("---- in  ----"));
		UrlFileIO urlFileIO = null;

		try
		{
			// ProcessLauncherからの環境変数からのCRL使用フラグを読み込み
			crlUse = this.envInfo.crlUse;
			this.log.outputTrace(new SPDFSLogMessage("CRL_USE_FLAG : " + crlUse));
		}
		catch (Exception e)
		{
			// If reading the flag throws, updating is treated as enabled. The flag is read before
			// readIniFile, so it reflects settings loaded on an earlier pass, not a reload done
			// just below.
			crlUse = CRL_UPDATE_USE;// CRL使用フラグの使用有りをセット
		}

		try
		{
			// INIファイルアクセス
			boolean retIniRead = this.readIniFile();
			if (!retIniRead)
			{
				// INIファイル読み込みが正常終了しなかった場合の処理
				this.log.outputTrace(new SPDFSLogMessage(this.errMsg
						.getErrorMassage(SPDFS_CRL_CANNOT_READINI)));
				throw new SPDFException(
						this.errMsg.getErrorMassage(SPDFS_CRL_CANNOT_READINI));
			}
		}
		catch (SPDFException e)
		{
			// Any INI failure goes to the event log before being rethrown, so the pass stops
			// before any CRL is touched.
			this.evLog.outLog(e.toString());
			throw e;
		}

		if (crlUse == CRL_UPDATE_USE)
		{

			// ■定期更新プロセス開始
			// ＊＊＊CRLファイルＤＬおよびCRLファイルチェック処理＊＊＊
			// CRL一時保存フォルダの存在を確認
			String crlStorePath = null;
			// The work folder is crlStorePath/CRLTEMP. mkdir creates only this last level, so a
			// missing crlStorePath makes creation fail and the pass stops with the make-dir error.
			crlStorePath = this.envInfo.crlStorePath + SEPARETOR + "CRLTEMP";
			this.log.outputTrace(new SPDFSLogMessage("crlStorePath:"
					+ crlStorePath));
			File file = new File(crlStorePath);
			// フォルダが存在しない場合、作成する
			if (!file.exists())
			{
				try
				{
					this.log.outputTrace(new SPDFSLogMessage(
							"CRLTEMP Folder Create"));
					boolean bRet = file.mkdir();// フォルダ作成
					if (!bRet)
					{
						throw new SPDFException();
					}
				}
				catch (Exception e)
				{
					this.log.outputTrace(new SPDFSLogMessage(this.errMsg
							.getErrorMassage(SPDFS_CRL_FAIL_MAKEDIR)));
					throw new SPDFException(this.errMsg
							.getErrorMassage(SPDFS_CRL_FAIL_MAKEDIR));
				}
			}
			// CRL一時保存フォルダに格納されている前回処理で使ったファイル群を削除
			if (!this.deleteFiles(crlStorePath))
			{
				// Files that cannot be deleted are only logged, and the pass continues.
				this.log.outputError(new SPDFSLogMessage(this.errMsg
						.getErrorMassage(SPDFS_CRL_CANNOT_DELFILES)));
			}

			String urlFilePath = null;
			urlFilePath = this.envInfo.crlStorePath + SEPARETOR
					+ this.envInfo.urlFileName;

			this.log.outputTrace(new SPDFSLogMessage("URL_File:" + urlFilePath));

			if (this.urlInfoTable == null)
			{
				this.log.outputTrace(new SPDFSLogMessage(
						"urlInfoTable is null"));
				// On the first call the table starts empty and the merge below fills it from the
				// settings file. On later calls, entries kept from earlier passes are merged with
				// the file.
				this.urlInfoTable = new Vector();
			}

			// The lock waits up to mutexTimeOut, and a false return stops the pass before the
			// settings file is read. Each locked block ends by calling destroy in finally, and the
			// next phase calls lock again on the same object.
			boolean ret = this.mutex.lock(this.envInfo.mutexTimeOut);
			if (ret == false)
			{
				this.log.outputTrace(new SPDFSLogMessage(this.errMsg
						.getErrorMassage(SPDFS_CRL_FAIL_CREATEMUTEX)));
				throw new SPDFException(this.errMsg
						.getErrorMassage(SPDFS_CRL_FAIL_CREATEMUTEX));
			}
			try
			{
				urlFileIO = new UrlFileIO(this.log);
				// URL設定ファイル読み込み部
				this.urlInfoTable = urlFileIO.mergeUrlFileInfo(urlFilePath,
						this.envInfo.retryCount, // INI.retryCount
						this.urlInfoTable);

			}
			catch (Exception e)
			{
				this.log.outputTrace(new SPDFSLogMessage(e.toString()));
				// Any merge failure is rethrown as SPDFException carrying the original exception's
				// text, ending the pass before any download.
				throw new SPDFException(e.toString());
			}
			finally
			{
				this.mutex.destroy();
			}

			urlInfoSize = this.urlInfoTable.size();

			this.log.outputTrace(new SPDFSLogMessage("urlInfoSize:"
					+ urlInfoSize));

			// Entries are handled in table order, and each attempt changes its UrlInfo in place,
			// so the results reach the second merge and the write.
			for (int count = 0; count < urlInfoSize; count++)
			{
				urlInfo = (UrlInfo) this.urlInfoTable.get(count);
				// RemainCountの値が0より大きいURL情報のみ処理する
				if (urlInfo.remainCount > 0)
				{
					// 最終試行日時＋更新間隔、nextUpdate日時のチェック

					if (this.checkLastUpdateDate(urlInfo)
							|| this.checkNextUpdateDate(urlInfo))
					{
						// Either check is enough. For example, with updateSpan "6:00" and a last
						// try at 08:00, a run at 14:01 is due even if NextUpdate is days away.
						// Download and verification failures are absorbed inside updateCrlFile and
						// never end this loop.
						this.updateCrlFile(this.envInfo, urlInfo);
					}

				}
				else
				{
					// remainCountが０の場合に処理を行う
					this.log.outputTrace(new SPDFSLogMessage(
							"RemainCount Refresh"));
					// lastTryDateとLastUpdateDateは同じフォーマット
					SimpleDateFormat df = new SimpleDateFormat(
							"yyyy/MM/dd HH:mm:ss");
					// An exhausted entry is not attempted this pass. Its last try becomes now and
					// its budget is refilled, so it is due again only after the update span passes
					// or the NextUpdate window opens. This branch does not set isUpdateCrlFile, so
					// the reset is written only if an attempt in the same pass set the flag.
					Date d = new Date();

					// 最終試行日時を更新
					urlInfo.lastTryDate = df.format(d);
					// 残り再試行回数をINIﾌｧｲﾙの　retryCountに更新
					urlInfo.remainCount = this.envInfo.retryCount;
				}
			}
			ret = this.mutex.lock(this.envInfo.mutexTimeOut);
			if (ret == false)
			{
				this.log.outputTrace(new SPDFSLogMessage(this.errMsg
						.getErrorMassage(SPDFS_CRL_FAIL_CREATEMUTEX)));
				throw new SPDFException(this.errMsg
						.getErrorMassage(SPDFS_CRL_FAIL_CREATEMUTEX));
			}

			try
			{
				// URL設定ファイルを再度読み込み、マージした上で設定ファイルを更新する
				urlFileIO = new UrlFileIO(this.log);

				// The file is re-read and merged under the lock right before writing, so the table
				// written reflects the file as it stands at write time.
				this.urlInfoTable = urlFileIO.mergeUrlFileInfo(urlFilePath,
						this.envInfo.retryCount, // INI.retryCount
						this.urlInfoTable);

				if (this.isUpdateCrlFile)
				{
					// ＦＩＬＥ更新
					boolean isWrite = urlFileIO.writeUrlFile(urlFilePath,
							this.urlInfoTable);
					if (isWrite)
					{
						// The dirty flag is cleared only after a successful write, so a failed
						// write leaves it set and the next pass tries again.
						this.isUpdateCrlFile = false;
					}
				}
			}
			catch (Exception e)
			{
				this.log.outputTrace(new SPDFSLogMessage(e.toString()));
				throw new SPDFException(e.toString());
			}
			finally
			{
				this.mutex.destroy();
			}
		}

		this.log.outputTrace(new SPDFSLogMessage("---- out  ----"));
	}

	/**
	 *<ソースメソッド概要説明>
	 * CRLの更新を行います。
	 * ＨＴＴＰでＣＲＬファイルをダウンロードし、信頼性を検証します。
	 * 問題なければ、有効利用ディレクトリに登録します。<br>
	 * フロー<br>
	 * ・CRLを一時ディレクトリにダウンロード<br>
	 * ・ダウンロードしたCRLの信頼性を検証<br>
	 * ・有効利用ディレクトリにCRLを登録<br>
	 * ・CRL_NextUpdate/CRL_LastUpdate/CRL_VeryResult値揃える<br>
	 * 
	 * @param envInfo 環境情報格納クラス
	 * @param urlInfo CRLから必要な情報を持つクラスオブジェクト
	 */
	protected void updateCrlFile(SpdfsEnvInfo envInfo, UrlInfo urlInfo)
	{
		int downLoadRet = 0;
		int smtkCertRet = 0;
		String crlNextUpdateDate = null;
		String registDate = null;
		String tempCrlFilePath = null;
		String crlFilePath = null;
		HttpDownload httpDownload = null;
		SmtkCRLCert smtkCert = null;
		CrlRegister crlReg = null;

		this.log.outputTrace(new SPDFSLogMessage("---- in ----"));

		try
		{
			/*** ＨＴＴＰでCRL取得 処理 START ***/
			// CRL一時保存フォルダ配下のＣＲＬファイルのフルパスを作成
			tempCrlFilePath = envInfo.crlStorePath + SEPARETOR + "CRLTEMP"
					+ SEPARETOR + urlInfo.crlFileName;

			// CRL保存フォルダ配下のＣＲＬファイルのフルパスを作成
			crlFilePath = envInfo.crlStorePath + SEPARETOR + urlInfo.crlFileName;
			// The download goes to CRLTEMP under the same file name as the live CRL in
			// crlStorePath, and only a verified download reaches the register step.
			this.log.outputTrace(new SPDFSLogMessage("Update CRL_File Name:"
					+ urlInfo.crlFileName));
			this.log.outputTrace(new SPDFSLogMessage("tempCrlFilePath : "
					+ tempCrlFilePath));
			this.log.outputTrace(new SPDFSLogMessage("crlFilePath : "
					+ crlFilePath));

			// ＨＴＴＰＤｏｗｎｌｏａｄクラスのインスタンス生成
			httpDownload = new HttpDownload(this.log);
			// ＣＲＬのＤｏｗｎｌｏａｄ
			downLoadRet = httpDownload.download(envInfo.proxyURL, // プロキシ URL

					urlInfo.primarilyURL, // 主URL
					urlInfo.secondaryURL, // 副URL
					tempCrlFilePath, // ＣＲＬファイルのフルパス＋ファイル名
					envInfo.connectTimeOut,
					// connect Timeout
					envInfo.receiveTimeOut);
			// receive Timeout

			if (downLoadRet < 0)
			{
				// A negative result from HttpDownload, which receives both the primary and
				// secondary URL, counts as a failed download.
				throw new SPDFException(
						this.errMsg.getErrorMassage(SPDFS_CRL_FAIL_DOWNLOAD));
			}
			/*** ＨＴＴＰでCRL取得 処理 END ***/

			/*** 証明書とCRL信憑性チェック主処理 ***/
			smtkCert = new SmtkCRLCert(this.log);

			smtkCertRet = smtkCert.certFile(tempCrlFilePath, envInfo.certStorePath);
			// Verification fails on a negative result or when no NextUpdate value came back. That
			// value feeds crlNextUpdateDate, which checkNextUpdateDate relies on.
			if (smtkCertRet < 0 || smtkCert.sNextUpdateDate == null)
			{
				// 信憑性チェックの失敗の場合の処理
				throw new SPDFException(
						this.errMsg.getErrorMassage(SPDFS_CRL_FAIL_CERT));
			}

			crlNextUpdateDate = smtkCert.sNextUpdateDate;
			this.log
					.outputTrace(new SPDFSLogMessage("crlNextUpdateDate："
							+ crlNextUpdateDate));

			/*** 証明書とCRL信憑性チェック処理終 ***/

			/*** CRLファイルの更新処理実行 ***/
			crlReg = new CrlRegister(this.log, this.mutex,
					envInfo.mutexTimeOut);

			// CrlRegister shares this instance's mutex and timeout. Its returned registration
			// time, where null or empty means failure, becomes both lastUpdateDate and lastTryDate
			// below.
			registDate = crlReg.registerCrl(tempCrlFilePath, crlFilePath);
			if (registDate == null || registDate.equals(""))
			{
				throw new SPDFException(
						this.errMsg.getErrorMassage(SPDFS_CRL_FAIL_REGISTER));
			}
			urlInfo.lastUpdateDate = registDate; // 登録日時
			urlInfo.crlVeryResult = "○";
			urlInfo.crlNextUpdateDate = crlNextUpdateDate;
			urlInfo.lastTryDate = registDate; // 登録日時
			// Success refills the retry budget to retryCount, marks the result "○" and flags the
			// table for writing.
			urlInfo.remainCount = this.envInfo.retryCount;
			// CRLの更新があった場合、WriteFileするためフラグを立てる
			this.isUpdateCrlFile = true;
			/*** CRLファイルの更新処理実行処理終了 ***/

		}
		catch (Exception e)
		{
			// Any failure in download, verification or registration lands here. The budget drops
			// by one, the result becomes "×" and the table is flagged. With retryCount 3, three
			// failing passes take remainCount from 3 to 2, 1 and 0. Only the third failure reaches
			// the event log, and only when eventFlag is 1; the next pass then refills the budget
			// in updateCrl.
			this.log.outputError(new SPDFSLogMessage(e.toString()));
			// RemainCountを１引く
			urlInfo.remainCount = urlInfo.remainCount - 1;
			this.log.outputTrace(new SPDFSLogMessage("RemainCount : "
					+ urlInfo.remainCount));
			// CRLVeryResultに「×」を設定
			urlInfo.crlVeryResult = "×";
			// URL情報ファイル更新フラグを立てる
			this.isUpdateCrlFile = true;

			// イベントログ出力フラグが有効で、再試行回数が尽きた場合のみイベントログに記録する

			if (envInfo.eventFlag == 1 && urlInfo.remainCount == 0)
			{
				this.evLog.outLog(e.toString());
			}
		}
		finally
		{
			this.log.outputTrace(new SPDFSLogMessage("---- out  ----"));
		}
	}

	/**
	 *<ソースメソッド概要説明>
	 * CRLの更新の必要性をnextUpdateを元に確認します。
	 * ＜フロー＞
	 * ・NextUpdateが未設定の場合<br>
	 * true<br>
	 * ・現在日時がNextUpdateの更新前時間（分）前を過ぎている場合<br>
	 * true<br>
	 * elseの場合はfalse<br>
	 * 
	 * @param urlInfo CRLの情報
	 * @return true更新が必要な場合、false以外の場合
	 */
	protected boolean checkNextUpdateDate(UrlInfo urlInfo)
	{
		boolean checkRet = false;
		this.log.outputTrace(new SPDFSLogMessage("---- in  ----"));

		try
		{
			Calendar nowNextUpdateDate = Calendar.getInstance();
			// beforeTime is a count of minutes. A non-numeric value throws, is logged, and makes
			// this method return false, leaving the decision to checkLastUpdateDate.
			int updateBeforeTime = Integer
					.parseInt(urlInfo.beforeTime);

			this.log.outputTrace(new SPDFSLogMessage("updateBeforeTime："
					+ updateBeforeTime));
			// NextUpdate日時－更新前時間を計算
			Calendar nextUpdateDate = urlInfo.getCrlNextUpdate();
			if (nextUpdateDate == null)
			{
				checkRet = true;
			}
			else
			{
				// Example: NextUpdate 12:00 with beforeTime 30 gives 11:30, so a run at 11:45 is
				// due and one at 11:20 is not. The comparison is strict, and a missing NextUpdate
				// is always due.
				nextUpdateDate.add(Calendar.MINUTE, -updateBeforeTime);
				// 現在日時がNextUpdate日時－更新前時間を過ぎている場合のみ、CRL更新する
				if (nowNextUpdateDate.after(nextUpdateDate))
				{
					checkRet = true;
				}
			}
		}
		catch (Exception e)
		{
			this.log.outputError(new SPDFSLogMessage(e.toString()));
		}

		this.log.outputTrace(new SPDFSLogMessage("---- out  ----"));
		return checkRet;
	}

	/**
	 * <ソースメソッド概要説明>
	 * CRLの更新の必要性を最終試行日時とUPDATE_SPANを元に確認します。
	 * ＜フロー＞
	 * ・最終試行日時が未設定の場合<br>
	 * true<br>
	 * ・現在日時が最終試行日時＋UPDATE_SPANを過ぎている場合<br>
	 * true<br>
	 * elseの場合はfalse<br>     
	 * 
	 * @param urlInfo CRLの情報
	 * @return true更新が必要な場合、false以外の場合
	 */
	protected boolean checkLastUpdateDate(UrlInfo urlInfo)
	{
		boolean checkRet = false;

		this.log.outputTrace(new SPDFSLogMessage("---- in  ----"));

		try
		{
			Calendar nowUpdateDate = Calendar.getInstance();
			// UPDATE_SPAN（時:分）
			String updateSpan = urlInfo.updateSpan;

			// UPDATE_SPAN is "hours:minutes", split at the last colon, so "1:30" gives 1 hour and
			// 30 minutes. A value with no colon, or with non-numeric parts, throws, is logged, and
			// yields false.
			int point = updateSpan.lastIndexOf(":");
			if (point == -1)
			{
				throw new SPDFException(this.errMsg
						.getErrorMassage(SPDFS_CRL_INVALID_UPDATE_SPAN));
			}
			int updateSpanHour = Integer.parseInt(updateSpan
					.substring(0, point));
			this.log.outputTrace(new SPDFSLogMessage("UpdateSpan_Hour："
					+ updateSpanHour));
			int updateSpanMinute = Integer.parseInt(updateSpan.substring(
					point + 1, updateSpan.length()));
			this.log.outputTrace(new SPDFSLogMessage("UpdateSpan_Minute："
					+ updateSpanMinute));
			// 最終試行日時を取得
			Calendar updateSpanDate = urlInfo.getLastTryDate();
			if (updateSpanDate == null)
			{
				checkRet = true;
			}
			else
			{
				// Example: a last try at 08:00 with "1:30" gives 09:30, and the entry is due only
				// when now is strictly after that. A missing last try date is always due.
				updateSpanDate.add(Calendar.HOUR_OF_DAY, updateSpanHour);
				updateSpanDate.add(Calendar.MINUTE, updateSpanMinute);

				// 現在日時が最終試行日時＋更新間隔を過ぎている場合のみ、CRL更新する
				if (nowUpdateDate.after(updateSpanDate))
				{
					checkRet = true;
				}
			}
		}
		catch (Exception e)
		{
			this.log.outputError(new SPDFSLogMessage(e.toString()));
		}

		this.log.outputTrace(new SPDFSLogMessage("---- out  ----"));
		return checkRet;
	}

	/**
	 * <ソースメソッド概要説明>.
	 * 指定したディレクトリの配下のファイルをすべて削除します。
	 * 
	 * @param folderName フォルダーパス
	 * @return true削除成功の場合は、false以外の場合は、
	 */
	protected boolean deleteFiles(String folderName)
	{
		this.log.outputTrace(new SPDFSLogMessage("---- in  ----"));
		File tempFolder = null;
		boolean ret = false;
		File[] resultFile = null;
		String fileNames = null;
		try
		{
			tempFolder = new File(folderName);
			// listFiles returns null when the path is not a readable directory. That case is
			// logged and the method returns false.
			resultFile = tempFolder.listFiles();
			if (resultFile != null)
			{
				// ファイルの数を取得
				int fileCount = resultFile.length;
				// ファイル不在の場合、trueを返す
				if (fileCount == 0)
				{
					ret = true;
				}
				// An empty folder returns true. Otherwise deletion stops at the first file that
				// cannot be removed and returns false. File.delete does not remove a non-empty
				// directory, so such a subfolder counts as a failure.
				for (int count = 0; count < fileCount; count++)
				{
					// ファイルの名前列を変数fileNamesに格納
					fileNames = resultFile[count].toString();
					File file = new File(fileNames);
					// ファイルを削除する
					if (file.delete())
					{
						ret = true;
					}
					else
					{
						ret = false;
						break;
					}
				}
			}
			else
			{
				this.log.outputError(new SPDFSLogMessage(this.errMsg
						.getErrorMassage(SPDFS_CRL_NOTFOUND_OUTDIR)));
			}
		}
		catch (Exception e)
		{
			this.log.outputTrace(new SPDFSLogMessage(e.toString()));
			ret = false;
		}

		this.log.outputTrace(new SPDFSLogMessage("---- out  ----"));
		return ret;
	}

	/**
	 * <ソースメソッド概要説明>
	 * INIファイルを読み込み、Access日時、実行時間などを設定します。
	 * ＜フロー＞   
	 * 1 前回アクセスからファイルチェック間隔を過ぎていれば環境情報を再読み込み   
	 * 2 実行時間の設定   
	 * 
	 * @throws SPDFException ＳＰＤＦＳエラー
	 * @return true成功したかどうか    
	 */
	protected boolean readIniFile() throws SPDFException
	{
		boolean ret = false;
		this.log.outputTrace(new SPDFSLogMessage("---- in  ----"));
		try
		{
			Calendar nowDate = Calendar.getInstance();

			// On the first call the access time is set to now. If envInfo was supplied, no reload
			// happens until fileCheckSpan minutes have passed.
			if (this.lastINIFileAccessDate == null)
			{
				this.lastINIFileAccessDate = Calendar.getInstance();
			}

			if (this.envInfo == null)
			{
				// When envInfo is null, fresh settings are loaded, but span and the access time
				// keep their previous values.
				this.envInfo = new SpdfsEnvInfo(this.log);
			}
			else
			{
				// fileCheckDate is the same Calendar object as lastINIFileAccessDate, so adding
				// the span moves the stored time. The else branch subtracts it back, and the
				// reload branch replaces the stored time with now.
				Calendar fileCheckDate = this.lastINIFileAccessDate;
				fileCheckDate.add(Calendar.MINUTE, this.envInfo.fileCheckSpan);

				if (nowDate.after(fileCheckDate))
				{
					this.log.outputTrace(new SPDFSLogMessage(
							"INI_File Access start"));
					// Example: with fileCheckSpan 10 and a last access at 09:00, a call at 09:11
					// re-reads the settings and records 09:11. span is copied from intervalTime in
					// both branches.
					this.envInfo = new SpdfsEnvInfo(this.log);
					this.span = this.envInfo.intervalTime;
					this.lastINIFileAccessDate = nowDate;
				}
				else
				{
					this.log.outputTrace(new SPDFSLogMessage(
							"INI_File NoAccess"));
					this.span = this.envInfo.intervalTime;
					// 加算したファイルチェック間隔を元に戻す
					this.lastINIFileAccessDate.add(Calendar.MINUTE,
							-this.envInfo.fileCheckSpan);
				}
			}
		}
		catch (SPDFException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			this.log.outputTrace(new SPDFSLogMessage(e.toString()));
			this.log.outputTrace(new SPDFSLogMessage(this.errMsg
					.getErrorMassage(SPDFS_CRL_CANNOT_READINI)));
			throw new SPDFException(this.errMsg
					.getErrorMassage(SPDFS_CRL_CANNOT_READINI));
		}
		finally
		{
			this.log.outputTrace(new SPDFSLogMessage("---- out  ----"));
		}
		// The method returns true whenever it does not throw. Other failures become SPDFException
		// with the read-INI error text, while an SPDFException from SpdfsEnvInfo passes through
		// unchanged.
		ret = true;
		return ret;
	}
}
