/*
 * Shared constants for CRL download: INI section and key names for the settings, the CRL temp
 * directory name, fixed marker strings, the mutex name and the event log flag. SEPARETOR is read
 * once, when the interface is initialised, from the file.separator system property. CrlControl
 * compares EVENT_OUT with envInfo.eventFlag to decide whether failures also go to the event log.
 */
package jp.co.obtezo.mistyguard.spdfs.crl;

/**
 * CRLダウンロードで利用するキーや、固定値を保持するインタフェース
 * 
 */
public
interface CrlDownloadDefine
{
	/** INIファイルのセクション */
	public static final String	INI_CRL_SECTION		= "CRL";
	
	/** CRLダウンロード利用フラグ */
	public static final String	INI_USE_KEY			= "USE";
	
	/** CRL保存先ファイル情報 */
	public static final String	INI_URLFILE_KEY		= "FILE";
	
	/** CRL保存フォルダ */
	public static final String	INI_CRLPATH_KEY		= "PATH";
	
	/** プロキシーサーバーアドレス */
	public static final String	INI_PROXY_KEY		= "PROXY";
	
	/** CRLダウンロード実行間隔 */
	public static final String	INI_SPAN_KEY		= "SPAN";
	
	/** Socket読込タイムアウト */
	public static final String INI_TIMEOUT_KEY		= "TimeOut";
	
	/** INIファイルの再読込みのタイムアウト間隔 */
	public static final String INI_INTERVAL_KEY		= "IntervalTime";
	
	/** リトライ回数の指定 */
	public static final String INI_RETRY_KEY		= "RetryCount";

    /** Connect読込タイムアウト */
    public static final String INI_CONTIMEOUT_KEY     = "ConnectTimeOut";

    /** Receive読込タイムアウト */
    public static final String INI_RECTIMEOUT_KEY     = "ReceiveTimeOut";
    
	/** 証明書ストアのセクション */
	public static final String INI_CERT_SECTION = "CertStore";
	
	/** 証明書ストア用ディレクトリ */
	public static final String INI_CERTPATH_KEY = "CertStorePath";

	/** CRL用ストアディレクトリ名 */
	public static final String CRLSTORE_DIR_NAME = "CRLTEMP";

	public static final String AST_STR = ":";
	
	/**
	 * CRL_CERT_OK and CRL_CERT_NG are fixed single-character markers; any code comparing against
	 * them must use these exact characters.
	 */
	public static final String CRL_CERT_OK = "○";
	
	public static final String CRL_CERT_NG = "×";
	
	/** CRL更新MUTEX */
	public static final String CRL_MUTEX_NAME = "SPDFS_CRL_MUTEX";

	/** 環境依存のセパレータ取得用 */
    public static final String SEPARETOR = java.lang.System.getProperty("file.separator");
    
    /** イベントログ出力使用フラグ */
	public static final String INI_EVENTFLAG_KEY = "EventLog";
    
	/** イベントログ使用フラグ　使用 */
	public static final int EVENT_OUT = 1;
}
