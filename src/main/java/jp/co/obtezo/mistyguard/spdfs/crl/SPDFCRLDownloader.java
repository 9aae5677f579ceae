/*
 * Runs a batch download of certificate revocation lists (CRLs) and turns the outcome into a
 * process exit code. main calls downLoadCRL, which runs four steps in order: createLogWriter
 * builds the two log writers and the envInfo settings object, createStoredirAndURIs reads the
 * numbered directory/URI entries, createCRLDownloader applies the timeout, proxy and SSL settings
 * to one CRLDownloader, and download fetches each entry. Every later step uses the log, logErrCRL
 * and envInfo fields, so createLogWriter must run first. Errors are written to both logs, and only
 * configuration or library failures make the result -1.
 */
package jp.co.obtezo.mistyguard.spdfs.crl;

import java.io.File;
import java.util.ArrayList;

import jp.co.obtezo.mistyguard.spdfs.SPDFEnvInfo;
import jp.co.obtezo.mistyguard.spdfs.SPDFLogWriter;
import jp.co.mitsubishielectric.security.dvcs.revocation.CRLDownloadException;
import jp.co.mitsubishielectric.security.dvcs.revocation.CRLDownloader;

/** CRL一括取得機能のメインプログラムです。
 *  <p>
 *  設定ファイルに定義されたURIから一括でCRLをダウンロードします。
 *  設定値やダウンロードに失敗した場合のエラー詳細は、ログファイルとCRLエラーログファイルに出力されます。
 */
public class SPDFCRLDownloader {

	/** Logwriterです。 */
	protected	SPDFLogWriter		log = null;
	/** エラー用Logwriterです。 */
	protected	SPDFLogWriter		logErrCRL = null;
	/** 環境設定情報です。 */
	protected	SPDFEnvInfo			envInfo = null;


	/** メインメソッドです。 */
	public static void main(String[] args) {
		// The exit status is whatever downLoadCRL returns: 0, or -1 when setup failed.
		SPDFCRLDownloader crlDownLoad = new SPDFCRLDownloader();
		int	result =  crlDownLoad.downLoadCRL();
		System.exit(result);
	}
	
	/** 設定を読み込み、CRLを一括ダウンロードするメソッドです。
	 *  @return 終了コード(0:正常  -1:異常)
	 */
	protected int downLoadCRL() {
		// This stays 0 unless a step throws; download catches each per-entry failure itself, so
		// failed downloads alone leave it at 0.
		int	result = 0;
		ArrayList<String>	aryStoredirAndURIs = null;
		CRLDownloader		crlDownloader = null;
		SPDFCRLStatus		sts = null;
		
		// The order matters: the later steps log through the writers and read envInfo, which are
		// only set by createLogWriter.
		try {
			createLogWriter();
			log.outLog(6, "downLoadCrl() [Start]", this);
			aryStoredirAndURIs = createStoredirAndURIs();
			crlDownloader = createCRLDownloader();
			download(crlDownloader, aryStoredirAndURIs);
		} catch (SPDFCRLException e) {
			// Each SPDFCRLException is raised only after its cause has been logged, so only the
			// result is set here.
			result = -1;
		}
		catch (Exception ex) {
			// Any other exception reaching this point is reported as a library error in both logs,
			// with the stack trace in the main log.
			sts = new SPDFCRLStatus(SPDFCRLStatus.SPDFS_CRL_ERROR_LIBRARY);
			log.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
			logErrCRL.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
			log.outStackTraceLog(1, ex);
			result = -1;
		}
		catch (Error er) {
			sts = new SPDFCRLStatus(SPDFCRLStatus.SPDFS_CRL_ERROR_LIBRARY);
			log.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
			logErrCRL.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
			log.outStackTraceLog(1, er);
			result = -1;
		}
		// This runs on every path, so the end marker is logged even after a failure.
		log.outLog(6, "downLoadCrl() [End]", this);
		return result;
	}

	/** Logwriterを作成します。 */
	protected void createLogWriter() throws SPDFCRLException {
		// If no settings file name was found, fallback writers with fixed file names are set up at
		// level 1, with "10MB" and one backup. Both writers get the message, and the run stops
		// with a configuration failure.
		envInfo = new SPDFEnvInfo();
		
		if (envInfo.getEnvFileName() == null) {
			log = new SPDFLogWriter();
			log.setLogFile(1, "spdfs.log", "10MB", 1, false);
			logErrCRL = new SPDFLogWriter();
			logErrCRL.setLogFile(1, "spdfcrl_error.log", "10MB", 1, false);
			log.outLog(1, "設定ファイル=SpdfEnv.propertiesの読み込みに失敗しました", 
					this);
			logErrCRL.outLog(1, "設定ファイル=SpdfEnv.properties の読み込みに失敗しました",
					this);
			SPDFCRLStatus sts = new SPDFCRLStatus(SPDFCRLStatus.SPDFS_CRL_FAIL_CONFIG);
			log.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
			logErrCRL.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
			throw new SPDFCRLException(sts);
		}
		// The main log takes its level, file name, size limit and backup count from the settings.
		// The CRL error log always uses level 1, with the same size limit and backup count.
		log = new SPDFLogWriter();
		log.setLogFile(envInfo.getLogLevel(), envInfo.getLogFileName(), envInfo.getLogMaxFileSize(),
				envInfo.getLogMaxBackupIndex(),false);
		log.outLog(6, "createLogWriter [Start]", this);
		
		logErrCRL = new SPDFLogWriter();
		logErrCRL.setLogFile(1, envInfo.getCRLErrorFileName(), envInfo.getLogMaxFileSize(),
				envInfo.getLogMaxBackupIndex(),false);
		log.outLog(6, "createLogWriter [End]", this);
	}

	/** GetCRLを呼び出す為の、保存ディレクトリとDownLoadURIを作成します。 */
	protected ArrayList<String> createStoredirAndURIs() throws SPDFCRLException {
		
		log.outLog(6, "createStoredirAndURI [Start]", this);
		
		// The result holds pairs in a flat list: directory at even index i, URI at i+1. download
		// depends on this layout.
		ArrayList<String>	aryStoredirAndURIs = new ArrayList<String>();
		/** CRL保存ディレクトリです。 */
		String	crlStoreDirectory = null;
		/** CRL用URIです。 */
		String	crlURI = null;
		SPDFCRLStatus	sts = null;
		
		// Entries are numbered from 1, so CRL1 through CRLn are read; a count of 0 skips the loop
		// and ends in the failure below.
		int		crlCount = envInfo.getCRLCount();
		log.outLog(9, "CRLCount=" + crlCount, this);
		
		for (int i = 0;i < crlCount; i++) {
		
			int no = i+1;
			
			crlStoreDirectory = envInfo.getCRLStoreDirectory(no);
			log.outLog(9, "CRL" + no + ".StoreDirectory=" + crlStoreDirectory, this);
			
			// A bad entry is logged to both logs and skipped; it does not stop the other entries
			// from being read.
			if (crlStoreDirectory == null || crlStoreDirectory.length() == 0) {
				sts = new SPDFCRLStatus(SPDFCRLStatus.SPDFS_CRL_NO_STOREDIRDATA);
				log.outLog(1, "CRL" + no + ".StoreDirectoryの" + sts.getMessage()
						+ "Code=" + sts.getStringCode(), this);
				logErrCRL.outLog(1, "CRL" + no + ".StoreDirectoryの" + sts.getMessage()
						+ "Code=" + sts.getStringCode(), this);
			}
			else {
				File file = new File(crlStoreDirectory);
				// Only existence is checked here, so a path that exists but is a file still
				// passes.
				if (file.exists() == false) {
					sts = new SPDFCRLStatus(SPDFCRLStatus.SPDFS_CRL_NOTEXSIST_STOREDIR);
					log.outLog(1, "CRL" + no + ".StoreDirectoryの" + sts.getMessage()
							+ "Code=" + sts.getStringCode(), this);
					logErrCRL.outLog(1, "CRL" + no + ".StoreDirectoryの" + sts.getMessage()
							+ "Code=" + sts.getStringCode(), this);
				}
				else {
					crlURI = envInfo.getCRLURI(no);
					log.outLog(9, "CRL" + no + ".URL=" + crlURI, this);
					
					if (crlURI == null ||crlURI.length() == 0) {
						sts = new SPDFCRLStatus(SPDFCRLStatus.SPDFS_CRL_NO_URIDATA);
						log.outLog(1, "CRL" + no + ".URIの" + sts.getMessage()
								+ "Code=" + sts.getStringCode(), this);
						logErrCRL.outLog(1, "CRL" + no + ".URIの" + sts.getMessage()
								+ "Code=" + sts.getStringCode(), this);
					}
					else {
						// Any of these characters in the URI rejects the entry with an invalid-URI
						// status; otherwise the directory and URI are added together, keeping the
						// pairs aligned.
						if (crlURI.indexOf('\\') == -1 && crlURI.indexOf('\"') == -1
							 	 && crlURI.indexOf('\'') == -1 && crlURI.indexOf('|') == -1
							 	 && crlURI.indexOf('*') == -1 && crlURI.indexOf('`') == -1
							     && crlURI.indexOf('^') == -1 && crlURI.indexOf('<') == -1
							     && crlURI.indexOf('>') == -1 && crlURI.indexOf('(') == -1
							     && crlURI.indexOf(')') == -1 && crlURI.indexOf('[') == -1
							     && crlURI.indexOf(']') == -1 && crlURI.indexOf('{') == -1
							     && crlURI.indexOf('}') == -1
								) {
							aryStoredirAndURIs.add(crlStoreDirectory);
						    aryStoredirAndURIs.add(crlURI);
						}
						else {
							sts = new SPDFCRLStatus(SPDFCRLStatus.SPDFS_CRL_INVALID_URIDATA);
							log.outLog(1, "CRL" + no + ".URIの" + sts.getMessage()
									+ "Code=" + sts.getStringCode(), this);
							logErrCRL.outLog(1, "CRL" + no + ".URIの" + sts.getMessage()
									+ "Code=" + sts.getStringCode(), this);
						}
					}
				}
			}
		}
	
		// Example: 3 entries with the second missing its directory gives a list size of 4, so 2
		// usable entries. Only zero usable entries is fatal.
		int	crlConut = aryStoredirAndURIs.size() / 2;
		if (crlConut < 1) {
		    sts = new SPDFCRLStatus(SPDFCRLStatus.SPDFS_CRL_FAIL_CONFIG);
		    log.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
		    log.outLog(1, "CRL保存ディレクトリとダウンロードURIがまったく定義されていません。", this);
		    logErrCRL.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
		    throw new SPDFCRLException(sts);
		}
		
		log.outLog(6, "createStoredirAndURI [End]", this);
		return aryStoredirAndURIs;
	}

	/** CRLDownLoaderを作成します。 */
	protected CRLDownloader createCRLDownloader() throws SPDFCRLException {
		
		log.outLog(6, "createCRLDownloader [Start]", this);
		
		CRLDownloader crlDownloader = new CRLDownloader();
	
		/** CRL接続タイムアウトです。 */
		int	crlConnectTimeOut = 0;
		/** プロキシホストです。 */
		String	proxyHost = null;
		/** プロキシポートです。 */
		int	proxyPort = 0;
		/** プロキシユーザ名です。 */
		String	crlProxyUser = null;
		/** プロキシパスワードです。 */
		String	crlProxyPassword = null;
		/** プロキシドメインです。 */
		String	crlProxyDomain = null;
		/** キーストアです。 */
		String	sslLKeyStore = null;
		/** キーストアパスワードです。 */
		String	sslKeyStorewd = null;
		SPDFCRLStatus	sts = null;
		
		// A missing setting below is logged but not thrown; the downloader simply keeps its own
		// default for it. Only a CRLDownloadException from a setter aborts the run.
		try {
			
			// CRL接続タイムアウト設定
			crlConnectTimeOut = envInfo.getCRLConnectTimeOut();
			log.outLog(9, "CRLConnectTimeOut=" + crlConnectTimeOut, this);
			crlDownloader.setTimeOut(crlConnectTimeOut);
			
			// プロキシホスト設定
			log.outLog(9, "UseProxy=" + envInfo.getUseProxy(), this);
			
			// Proxy host and port are read only when UseProxy is exactly 1.
			if (envInfo.getUseProxy() == 1) {
				
				proxyHost = envInfo.getProxyHost();
				log.outLog(9, "ProxyHost=" + proxyHost, this);
				if (proxyHost == null || proxyHost.length() == 0) { 
					sts = new SPDFCRLStatus(SPDFCRLStatus.SPDFS_CRL_FAIL_CONFIG);
					log.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
					log.outLog(1, "ProxyHostの設定データが存在しません。", this);
					logErrCRL.outLog(1, "ProxyHostの設定データが存在しません。", this);
				} else {
					crlDownloader.setProxyHost(proxyHost);
				}
				proxyPort = envInfo.getProxyPort();
				log.outLog(9, "ProxyPort=" + proxyPort, this);
				// A port of 0 counts as not set.
				if (proxyPort == 0) {
					sts = new SPDFCRLStatus(SPDFCRLStatus.SPDFS_CRL_FAIL_CONFIG);
					log.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
					log.outLog(1, "ProxyPortの設定データが存在しません。", this);
					logErrCRL.outLog(1, "ProxyPortの設定データが存在しません。", this);
				} else {
					crlDownloader.setProxyPort(proxyPort);
				}
			}

			// プロキシ認証設定
			log.outLog(9, "CRLProxyAuth=" + envInfo.getCRLProxyAuth(), this);
			
			// User, password and domain are checked in a chain, and setProxyAuth is called only
			// when all three are non-empty; the first missing one stops the checks.
			if (envInfo.getCRLProxyAuth() == 1) {
				
				crlProxyUser = envInfo.getCRLProxyUser();
				log.outLog(9, "CRLProxyUser=" + crlProxyUser, this);
				if (crlProxyUser == null || crlProxyUser.length() == 0) {
					sts = new SPDFCRLStatus(SPDFCRLStatus.SPDFS_CRL_FAIL_CONFIG);
					log.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
					log.outLog(1, "CRLProxyUserの設定データが存在しません。", this);
					logErrCRL.outLog(1, "CRLProxyUserの設定データが存在しません。", this);
				} else {
				
					crlProxyPassword = envInfo.getCRLProxyPassword();
					// パスワードはログに出力しない
					log.outLog(9, "CRLPassword=********", this);
					if (crlProxyPassword == null || crlProxyPassword.length() == 0) {
						sts = new SPDFCRLStatus(SPDFCRLStatus.SPDFS_CRL_FAIL_CONFIG);
						log.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
						log.outLog(1, "CRLPasswordの設定データが存在しません。", this);
						logErrCRL.outLog(1, "CRLPasswordの設定データが存在しません。", this);
					} else {
					
						crlProxyDomain = envInfo.getCRLProxyDomain();
						log.outLog(9, "CRLProxyDomain=" + crlProxyDomain, this);
						if (crlProxyDomain == null || crlProxyDomain.length() == 0) {
							sts = new SPDFCRLStatus(SPDFCRLStatus.SPDFS_CRL_FAIL_CONFIG);
							log.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
							log.outLog(1, "CRLProxyDomainの設定データが存在しません。", this);
							logErrCRL.outLog(1, "CRLProxyDomainの設定データが存在しません。", this);
						} else {
							crlDownloader.setProxyAuth(crlProxyUser, crlProxyPassword, crlProxyDomain);
						}
					}
				}
			}

			// SSL接続設定
			log.outLog(9, "SSLVersion=" + envInfo.getSSLVersion(), this);
			// Any SSLVersion other than 0 turns on the key store settings. Store and password are
			// checked on their own, so either can be set without the other.
			if (envInfo.getSSLVersion() != 0) {
				sslLKeyStore = envInfo.getSSLKeyStore();
				log.outLog(9, "SSLKeyStore=" + sslLKeyStore, this);
				if (sslLKeyStore == null || sslLKeyStore.length() == 0) {
					sts = new SPDFCRLStatus(SPDFCRLStatus.SPDFS_CRL_FAIL_CONFIG);
					log.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
					log.outLog(1, "SSLKeyStoreの設定データが存在しません。", this);
					logErrCRL.outLog(1, "SSLKeyStoreの設定データが存在しません。", this);
				} else {
					crlDownloader.setKeyStore(sslLKeyStore);
				} 
				
				sslKeyStorewd = envInfo.getSSLKeyStorewd();
				// キーストアパスワードはログに出力しない
				log.outLog(9, "SSLKeyStorewd=********", this);
				
				if (sslKeyStorewd == null || sslKeyStorewd.length() == 0) {
					sts = new SPDFCRLStatus(SPDFCRLStatus.SPDFS_CRL_FAIL_CONFIG);
					log.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
					log.outLog(1, "SSLKeyStorewdの設定データが存在しません。", this);
					logErrCRL.outLog(1, "SSLKeyStorewdの設定データが存在しません。", this);
				} else {
					crlDownloader.setKeyStorePassword(sslKeyStorewd);
					
				}
			}
		} catch (CRLDownloadException e) {
			sts = new SPDFCRLStatus(SPDFCRLStatus.SPDFS_CRL_ERROR_LIBRARY);
			log.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
			log.outLog(1, e.getMessage() + "Code=" + e.getErrCode(), this);
			logErrCRL.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
			logErrCRL.outLog(1, e.getMessage() + "Code=" + e.getErrCode(), this);
			log.outStackTraceLog(1, e);
			throw new SPDFCRLException(sts);
		}
		log.outLog(6, "createCRLDownloader [End]", this);
		return crlDownloader;
	}
	
	/** CRLDownloaderのgetCRLを実行するメソッドです。
	 * @param crlDownloader CRLDownloaderオブジェクト
	 * @param aryStoredirAndURIs CRL保存ディレクトリとダウンロードURI
	 * @throws SPDFCRLException 本メソッド例外
	 */
    protected void download(CRLDownloader crlDownloader, ArrayList<String> aryStoredirAndURIs) throws SPDFCRLException {
		
		log.outLog(6, "download() [Start]", this);
		SPDFCRLStatus	sts = null;
		
		try {
			/** CRLのURLです。 */
			String	crlURL = null;
			/** CRLの保存ディレクトリです。 */
			String	crlStoreDirectory = null;
			int aryStoredirAndURIsNum = aryStoredirAndURIs.size();
			
			// Steps by 2 over the directory/URI pairs; no is the 1-based entry number, e.g. i=4
			// gives No.3.
			for (int i = 0;i < aryStoredirAndURIsNum; i+=2) {
				int no = i/2 + 1;
				// Each entry has its own try, so one failed download is logged and the loop goes
				// on to the next.
				try {
					crlStoreDirectory = aryStoredirAndURIs.get(i).toString();
					log.outLog(9, "crlDownloader.setCRLStoreDirectory=" + crlStoreDirectory, this);
					// The same downloader is reused for every entry, so the store directory must
					// be reset before each getCRL call.
					crlDownloader.setCRLStoreDirectory(crlStoreDirectory);
					crlURL = (aryStoredirAndURIs.get(i+1)).toString();
					log.outLog(9, "No." + no + " Download Start", this);
					log.outLog(9, "crlDownloader.getCRL=" + crlURL, this);
					crlDownloader.getCRL(crlURL);
					log.outLog(9, "No." + no + " Download Success", this);
				}
				catch (CRLDownloadException e) {
					log.outLog(1, "No." + no + " Download Fail", this);
					logErrCRL.outLog(1, "No." + no + " Download Fail", this);
					sts = new SPDFCRLStatus(SPDFCRLStatus.SPDFS_CRL_FAIL_DOWNLOAD);
					log.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
					log.outLog(1, e.getMessage() + "Code=" + e.getErrCode(), this);
					logErrCRL.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
					logErrCRL.outLog(1, e.getMessage() + "Code=" + e.getErrCode(), this);
					log.outStackTraceLog(1, e);
				}
				catch (Exception e) {
					log.outLog(1, "No." + no + " Download Fail", this);
					logErrCRL.outLog(1, "No." + no + " Download Fail", this);
					sts = new SPDFCRLStatus(SPDFCRLStatus.SPDFS_CRL_ERROR_LIBRARY);
					log.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
					log.outLog(1, e.getMessage(), this);
					logErrCRL.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
					logErrCRL.outLog(1, e.getMessage(), this);
					log.outStackTraceLog(1, e);
				}
			}
		}
		catch (Exception e) {
			sts = new SPDFCRLStatus(SPDFCRLStatus.SPDFS_CRL_ERROR_LIBRARY);
			log.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
			log.outLog(1, e.getMessage(), this);
			logErrCRL.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
			logErrCRL.outLog(1, e.getMessage(), this);
			log.outStackTraceLog(1, e);
			throw new SPDFCRLException(sts.getCode(), sts.getMessage());
	    }
		log.outLog(6, "download() [End]", this);
    }
}
