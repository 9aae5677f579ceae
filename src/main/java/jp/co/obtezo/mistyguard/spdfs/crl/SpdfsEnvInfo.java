/*
 * Loads the CRL download settings and a certificate store directory through JniReadIni, once, in
 * the constructor, and exposes them as public fields. Values are read in a fixed order, and the
 * first one that is missing, unparsable or not positive stops loading. Its message goes to the
 * trace log and is thrown as SPDFException, so a constructed object holds a full set of checked
 * values. Of the integer settings, only crlUse and eventFlag have no range check, and eventFlag
 * alone may be absent.
 */
package jp.co.obtezo.mistyguard.spdfs.crl;

import jp.co.obtezo.mistyguard.spdfs.JniReadIni;
import jp.co.obtezo.mistyguard.spdfs.JniSPDFSLog;
import jp.co.obtezo.mistyguard.spdfs.SPDFErrorMessage;
import jp.co.obtezo.mistyguard.spdfs.SPDFException;
import jp.co.obtezo.mistyguard.spdfs.SPDFSLogMessage;

public class SpdfsEnvInfo implements CrlDownloadDefine
{
    // 共有すべき環境変数
    public int crlUse = 0;                      // 証明書失効検証機能利用有無
    public String urlFileName = null;           // CRLリストURI
    public String crlStorePath = null;          // CRLディレクトリ
    public String proxyURL = null;              // プロキシ情報
    public int fileCheckSpan = 0;               // バッチ実行間隔
    public int mutexTimeOut = 0;                // 排他ロック獲得のタイムアウト時間
    public int intervalTime = 0;                // 再試行間隔
    public int retryCount = 0;                  // 再試行回数
    public int connectTimeOut = 0;              // URLに接続するまでの制限時間
    public int receiveTimeOut = 0;              // URLからファイル読み込むまでの制限時間
    public String certStorePath = null;     	// 認証局の証明書保存ディレクトリ
    public int eventFlag =0;                    // イベントログ出力レベル

    // エラーコード
    public static final long SPDFS_CRL_FAIL_GET_CRLUSE          = 905969920L;
    /**
     * Each constant is a message key for errMsg.getErrorMassage: the FAIL_GET ones mark a value
     * that is absent or does not parse, and the INVALID ones mark a parsed value that is zero or
     * negative.
     */
    public static final long SPDFS_CRL_FAIL_GET_FILE            = 905969921L;
    public static final long SPDFS_CRL_FAIL_GET_PATH            = 905969922L;
    public static final long SPDFS_CRL_FAIL_GET_PROXY           = 905969923L;
    public static final long SPDFS_CRL_FAIL_GET_SPAN            = 905969924L;
    public static final long SPDFS_CRL_FAIL_GET_TIMEOUT         = 905969925L;
    public static final long SPDFS_CRL_FAIL_GET_INTERVALTIME    = 905969926L;
    public static final long SPDFS_CRL_FAIL_GET_RETRYCOUNT      = 905969927L;
    public static final long SPDFS_CRL_FAIL_GET_CONNECTTIMEOUT  = 905969928L;
    public static final long SPDFS_CRL_FAIL_GET_RECEIVETIMEOUT  = 905969929L;
    public static final long SPDFS_CRL_FAIL_GET_CERTPATH        = 905969936L;
    public static final long SPDFS_CRL_INVALID_SPAN             = 905969954L;
    public static final long SPDFS_CRL_INVALID_TIMEOUT          = 905969955L;
    public static final long SPDFS_CRL_INVALID_INTERVALTIME     = 905969956L;
    public static final long SPDFS_CRL_INVALID_RETRYCOUNT       = 905969957L;
    public static final long SPDFS_CRL_INVALID_CONNECTTIMEOUT   = 905969958L;
    public static final long SPDFS_CRL_INVALID_RECEIVETIMEOUT   = 905969959L;

    // メンバ変数
    protected JniSPDFSLog log = null;           // JNISPDFSログ
    protected JniReadIni jniReadIni = null;     // JNIiniファイル
    protected SPDFErrorMessage errMsg = null;   // JNISPDFエラーメッセージ

    /**
     * @param oLog JNISPDFSログ
     * @exception SPDFException
     */
    public SpdfsEnvInfo(JniSPDFSLog oLog) throws SPDFException
    {
        // getSpdfsEnvInfo must run last, after log, jniReadIni and errMsg are set, because it uses
        // all three.
        this.log = oLog;
        this.jniReadIni = new JniReadIni();
        this.errMsg = new SPDFErrorMessage();
        getSpdfsEnvInfo();
    }
    
    /**
     * 共有すべき環境変数を読み出す.
     * @exception SPDFException
     */
    private void getSpdfsEnvInfo() throws SPDFException
    {
        try
        {
            // Any exception from getValue or parseInt, a null or non-numeric value included, lands
            // in the catch. crlUse is accepted at any integer value, including 0 and negatives.
            crlUse = Integer.parseInt(jniReadIni.getValue("CRL", "USE"));
        }
        catch( Exception e )
        {
            // Each failure is written to the trace log first and then thrown with the same message
            // text.
            log.outputTrace(new SPDFSLogMessage(errMsg.getErrorMassage(SPDFS_CRL_FAIL_GET_CRLUSE)));
            throw new SPDFException(errMsg.getErrorMassage(SPDFS_CRL_FAIL_GET_CRLUSE));
        }
            
        // FILE and PATH must be non-empty; an empty string fails the same way as a missing value.
        urlFileName = jniReadIni.getValue("CRL", "FILE");
        if (urlFileName == null || urlFileName.equals(""))
        {
            log.outputTrace(new SPDFSLogMessage(errMsg.getErrorMassage(SPDFS_CRL_FAIL_GET_FILE)));
            throw new SPDFException(errMsg.getErrorMassage(SPDFS_CRL_FAIL_GET_FILE));
        }
        crlStorePath = jniReadIni.getValue("CRL", "PATH");
        if (crlStorePath == null || crlStorePath.equals(""))
        {
            log.outputTrace(new SPDFSLogMessage(errMsg.getErrorMassage(SPDFS_CRL_FAIL_GET_PATH)));
            throw new SPDFException(errMsg.getErrorMassage(SPDFS_CRL_FAIL_GET_PATH));
        }
        proxyURL = jniReadIni.getValue("CRL", "PROXY"); 
        // Only null is rejected, so an empty PROXY value is accepted; an empty string passed as
        // sProxyUrl to HttpDownload.download means a direct connection.
        if (proxyURL == null)
        {
            log.outputTrace(new SPDFSLogMessage(errMsg.getErrorMassage(SPDFS_CRL_FAIL_GET_PROXY)));
            throw new SPDFException(errMsg.getErrorMassage(SPDFS_CRL_FAIL_GET_PROXY));
        }
        try
        {
            fileCheckSpan = Integer.parseInt(jniReadIni.getValue("CRL", "SPAN"));
        }
        catch (Exception e)
        {
            log.outputTrace(new SPDFSLogMessage(errMsg.getErrorMassage(SPDFS_CRL_FAIL_GET_SPAN)));
            throw new SPDFException(errMsg.getErrorMassage(SPDFS_CRL_FAIL_GET_SPAN));
        }
        // Zero and negatives get the INVALID code, while a value that cannot be read gets the
        // FAIL_GET code; the same read-then-check pair repeats for each setting below. Example:
        // SPAN=0 gives SPDFS_CRL_INVALID_SPAN, while SPAN=abc gives SPDFS_CRL_FAIL_GET_SPAN.
        if ( 0 >= fileCheckSpan )
        {
            log.outputTrace(new SPDFSLogMessage(errMsg.getErrorMassage(SPDFS_CRL_INVALID_SPAN)));
            throw new SPDFException(errMsg.getErrorMassage(SPDFS_CRL_INVALID_SPAN));
        }

        try
        {
            // The TimeOut key feeds mutexTimeOut, not either network timeout.
            mutexTimeOut = Integer.parseInt(jniReadIni.getValue("CRL", "TimeOut"));
        }
        catch (Exception e)
        {
            log.outputTrace(new SPDFSLogMessage(errMsg.getErrorMassage(SPDFS_CRL_FAIL_GET_TIMEOUT)));
            throw new SPDFException(errMsg.getErrorMassage(SPDFS_CRL_FAIL_GET_TIMEOUT));
        }
        if (0 >= mutexTimeOut)
        {
            log.outputTrace(new SPDFSLogMessage(errMsg.getErrorMassage(SPDFS_CRL_INVALID_TIMEOUT)));
            throw new SPDFException(errMsg.getErrorMassage(SPDFS_CRL_INVALID_TIMEOUT));
        }

        try
        {
            intervalTime = Integer.parseInt(jniReadIni.getValue("CRL", "IntervalTime"));
        }
        catch (Exception e)
        {
            log.outputTrace(new SPDFSLogMessage(errMsg.getErrorMassage(SPDFS_CRL_FAIL_GET_INTERVALTIME)));
            throw new SPDFException(errMsg.getErrorMassage(SPDFS_CRL_FAIL_GET_INTERVALTIME));
        }
        
        if (0 >= intervalTime )
        {
            log.outputTrace(new SPDFSLogMessage(errMsg.getErrorMassage(SPDFS_CRL_INVALID_INTERVALTIME)));
            throw new SPDFException(errMsg.getErrorMassage(SPDFS_CRL_INVALID_INTERVALTIME));
        }
        
        try
        {
            retryCount = Integer.parseInt(jniReadIni.getValue("CRL", "RetryCount"));
        }
        catch (Exception e)
        {
            log.outputTrace(new SPDFSLogMessage(errMsg.getErrorMassage(SPDFS_CRL_FAIL_GET_RETRYCOUNT)));
            throw new SPDFException(errMsg.getErrorMassage(SPDFS_CRL_FAIL_GET_RETRYCOUNT));
        }
        // retryCount must be at least 1.
        if (0 >= retryCount)
        {
            log.outputTrace(new SPDFSLogMessage(errMsg.getErrorMassage(SPDFS_CRL_INVALID_RETRYCOUNT)));
            throw new SPDFException(errMsg.getErrorMassage(SPDFS_CRL_INVALID_RETRYCOUNT));
        }
        
        try
        {
            // ConnectTimeOut and ReceiveTimeOut must both be positive. The int parameters of the
            // same names in HttpDownload.download are used as milliseconds by Thread.join and
            // Socket.setSoTimeout, where 0 would mean no limit.
            connectTimeOut = Integer.parseInt(jniReadIni.getValue("CRL", "ConnectTimeOut"));
        }
        catch (Exception e)
        {
            log.outputTrace(new SPDFSLogMessage(errMsg.getErrorMassage(SPDFS_CRL_FAIL_GET_CONNECTTIMEOUT)));
            throw new SPDFException(errMsg.getErrorMassage(SPDFS_CRL_FAIL_GET_CONNECTTIMEOUT));
        }
        if (0 >= connectTimeOut)
        {
            log.outputTrace(new SPDFSLogMessage(errMsg.getErrorMassage(SPDFS_CRL_INVALID_CONNECTTIMEOUT)));
            throw new SPDFException(errMsg.getErrorMassage(SPDFS_CRL_INVALID_CONNECTTIMEOUT));
        }

        try
        {
            receiveTimeOut = Integer.parseInt(jniReadIni.getValue("CRL", "ReceiveTimeOut"));
        }
        catch (Exception e)
        {
            log.outputTrace(new SPDFSLogMessage(errMsg.getErrorMassage(SPDFS_CRL_FAIL_GET_RECEIVETIMEOUT)));
            throw new SPDFException(errMsg.getErrorMassage(SPDFS_CRL_FAIL_GET_RECEIVETIMEOUT));
        }
        if (0 >= receiveTimeOut)
        {
            log.outputTrace(new SPDFSLogMessage(errMsg.getErrorMassage(SPDFS_CRL_INVALID_RECEIVETIMEOUT)));
            throw new SPDFException(errMsg.getErrorMassage(SPDFS_CRL_INVALID_RECEIVETIMEOUT));
        }

        //　認証局の証明書保存ディレクトリを読み込む.
        certStorePath = jniReadIni.getValue("CertStore", "CertStorePath");
        // The only value read from the CertStore section rather than CRL; it is checked like FILE
        // and PATH.
        if (certStorePath == null || "".equals(certStorePath))
        {
            log.outputTrace(new SPDFSLogMessage(errMsg.getErrorMassage(SPDFS_CRL_FAIL_GET_CERTPATH)));
            throw new SPDFException(errMsg.getErrorMassage(SPDFS_CRL_FAIL_GET_CERTPATH));
        }

        try
        {
            // Read last and optional: any failure, a missing key included, sets 0 instead of
            // throwing, so it cannot prevent construction.
            eventFlag = Integer.parseInt(jniReadIni.getValue("CRL", "EventLog"));
        }
        catch( Exception e )
        {
            eventFlag = 0;
        }
    }
}
