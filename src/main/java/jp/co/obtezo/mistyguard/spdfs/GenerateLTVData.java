/*
 * Adds LTV data to a signed PDF and turns the outcome into an ExtensionSignStatus. generateLTV
 * runs a fixed order of steps: it builds the TSA configuration, then a PAdES configuration that
 * embeds that TSA configuration, then it runs the PAdES generator, and finally it maps the
 * generator's result. All settings come from the inherited envInfo, and every step logs through
 * the inherited log. The configuration step calls isPAdESLTV on the same document to choose
 * between first-extension and next-extension day offsets. Each helper wraps unexpected exceptions
 * in an ExtensionSignException with its own status code, and callers let an ExtensionSignException
 * they receive pass through unchanged.
 */
package jp.co.obtezo.mistyguard.spdfs;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.obtezo.mistyguard.pdf.PDFStructure;
import jp.co.mitsubishielectric.security.pades.config.PAdESConfiguration;
import jp.co.mitsubishielectric.security.pades.config.PAdESJapanNetTSAConfiguration;
import jp.co.mitsubishielectric.security.pades.config.PAdESTSAConfiguration;
import jp.co.mitsubishielectric.security.pades.generate.PAdESGenerator;
import jp.co.mitsubishielectric.security.pades.result.PAdESCAdESVerifyResult;
import jp.co.mitsubishielectric.security.pades.result.PAdESDTSVerifyResult;
import jp.co.mitsubishielectric.security.pades.result.PAdESFormatResult;
import jp.co.mitsubishielectric.security.pades.result.PAdESFormatResults;
import jp.co.mitsubishielectric.security.pades.result.PAdESGenerateResult;
import jp.co.mitsubishielectric.security.pades.structure.PAdESStructure;

/***************************************************************************//**
 * 署名付きPDF拡張署名データ付加処理のLTVデータ付加処理用クラス。
 ******************************************************************************/
public class GenerateLTVData extends SPDFSObject {

	/***************************************************************************
	 * <br>[機  能] 拡張署名処理（LTVデータ付加処理）を行う。
	 * <br>[解  説] TSAの設定、Configuration情報の設定、LTVデータ付加を行う。
	 * <br>[備  考]
	 * @param		oPDFDocument		PDFStructureクラスのインスタンス
	 * @return		ExtensionSignStatus
	 * @exception	ExtensionSignException
	 ***************************************************************************/
	public ExtensionSignStatus generateLTV(PDFStructure oPDFDocument)
		throws ExtensionSignException {

		// sts ends up holding the status from getPAdESResult. That status can report a failed or
		// unexecuted extension without any exception being thrown, so callers must inspect it.
		ExtensionSignStatus sts = null;
		PAdESTSAConfiguration padesTSAConf = null;
		PAdESConfiguration padesConf = null;
		PAdESGenerateResult padesResult = null;

    	try {
    		log.outLog(3, "generateLTV [Start]", this);

    		// PAdESAPIのTSA Conniguration設定。
    		padesTSAConf = createPAdESJapanNetTSAConfiguration();

    		// PAdESAPIのPAdES Conniguration設定。
    		padesConf = createPAdESConfiguration(oPDFDocument, padesTSAConf);

    		// LTVデータ作成。
    		padesResult = createLTVData(oPDFDocument, padesConf);

    		// LTV付加結果の取得。
    		sts = getPAdESResult(padesResult);

    	} catch (ExtensionSignException esEx) {
	        // 既にログ出力済の為、何もせずそのままThrow。
	        throw esEx;
    	}catch (Exception ex) {
    		// Any other exception from the four steps gets one generic status code. The code is
    		// logged in hex via Long.toString(code, 16) along with the stack trace, then rethrown
    		// wrapped, so callers only ever see ExtensionSignException.
    		sts = new ExtensionSignStatus(2509242369L);
    		log.outLog(1, sts.getMessage() + "Code=" + Long.toString(sts.getCode(), 16), this);
    		log.outStackTraceLog(1, ex);
    		throw new ExtensionSignException(sts);
    	}catch (Error er) {
    		// Errors are caught and handled the same way as exceptions, so an Error raised inside
    		// the PAdES library reaches the caller as an ExtensionSignException.
    		sts = new ExtensionSignStatus(2509242369L);
    		log.outLog(1, sts.getMessage() + "Code=" + Long.toString(sts.getCode(), 16), this);
    		log.outStackTraceLog(1, er);
    		throw new ExtensionSignException(sts);

        } finally {
        	// The End log is written on every exit path, including the rethrows above.
        	log.outLog(3, "generateLTV [End]", this);
        }

    	// Reached only after all four steps completed without throwing.
    	return sts;
    }

	/***************************************************************************
	 * <br>[機  能] TSA Conniguration設定を行う。
	 * <br>[解  説]
	 * <br>[備  考]
	 * @return		PAdESJapanNetTSAConfiguration
	 * @exception	ExtensionSignException
	 ***************************************************************************/
	protected PAdESJapanNetTSAConfiguration createPAdESJapanNetTSAConfiguration()
	throws ExtensionSignException {

		String tsaUrl = null;
		String proxyHost = null;
		int	proxyPort = 0;
		String sslKeyStore = null;
		String sslKeyStorewd = null;
		// errMsg records the name of the first missing setting. Each later check runs only while
		// it is still null, so only the first gap is reported.
		String errMsg = null;
		PAdESJapanNetTSAConfiguration padesTSAConf = null;

		try {
			log.outLog(6, "createPAdESJapanNetTSAConfiguration [Start]", this);

			// タイムスタンプサーバのURL
			tsaUrl = envInfo.getTSAUrl();
			log.outLog(9, "TSAUrl=" + tsaUrl, this );
			// An empty URL is treated as missing, the same as null.
			if (tsaUrl == null || tsaUrl.length() == 0) {
				errMsg = "TSAUrl";
			}

			// プロキシサーバを使う
			if (errMsg == null) {
				log.outLog(9, "UseProxy=" + envInfo.getUseProxy(), this );
				// Proxy host and port are required only when UseProxy is exactly 1; any other
				// value skips both checks.
				if (envInfo.getUseProxy() == 1) {
					// プロキシサーバのホスト名
					proxyHost = envInfo.getProxyHost();
					log.outLog(9, "ProxyHost=" + proxyHost, this );
					if (proxyHost == null || proxyHost.length() == 0) {
						errMsg = "ProxyHost";
					} else {
						// プロキシサーバのポート番号
						proxyPort = envInfo.getProxyPort();
						log.outLog(9, "ProxyPort=" + proxyPort, this );
						// Port 0 is treated as unset; other values, including negative ones, pass
						// this check.
						if (proxyPort == 0) {
							errMsg = "ProxyPort";
						}
					}
				}
			}

			// SSL設定の取得
			if (errMsg == null) {
				log.outLog(9, "SSLVersion=" + envInfo.getSSLVersion(), this );
				// Any nonzero SSLVersion requires a key store and a password, including values the
				// switch further down does not map and which then configure no SSL.
				if (envInfo.getSSLVersion() != 0) {
					// アクセスするキーストアファイル名
					sslKeyStore = envInfo.getSSLKeyStore();
					log.outLog(9, "SSLKeyStore=" + sslKeyStore, this );
					if (sslKeyStore == null || sslKeyStore.length() == 0) {
						errMsg = "SSLKeyStore";
					} else {
						// キーストアファイルのパスワード
						sslKeyStorewd = envInfo.getSSLKeyStorewd();
						// The password is masked in the log, unlike the other values read here.
						log.outLog(9, "SSLKeyStorewd=********", this );
						if (sslKeyStorewd == null || sslKeyStorewd.length() == 0) {
							errMsg = "SSLKeyStorewd";
						}
					}
				}
			}

			// 取得した環境設定情報のチェック
			if (errMsg != null) {
				// 環境設定を取得出来ませんでした。
				ExtensionSignStatus sts = new ExtensionSignStatus(
						2501902337L);

				// All missing settings share one status code; the second log line names the
				// setting through errMsg.
				log.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this );
				log.outLog(1, errMsg + "\u306e\u8a2d\u5b9a\u30c7\u30fc\u30bf\u304c\u53d6\u5f97\u3067\u304d\u307e\u305b\u3093\u3002", this );

				throw new ExtensionSignException(sts);
			}

			// PAdESAPI NET鍵用に作成
			padesTSAConf = new PAdESJapanNetTSAConfiguration();
			padesTSAConf.setTSAUrl(tsaUrl);
			// The TSA policy is optional and is set only when non-empty.
			if (envInfo.getTSAPolicy() != null && envInfo.getTSAPolicy().length() != 0) {
				padesTSAConf.setTSAPolicy(envInfo.getTSAPolicy());
				log.outLog(9, "TSAPolicy=" + envInfo.getTSAPolicy(), this);
			}
			// Values 1 through 4 are passed through unchanged; anything else, including 0, falls
			// back to 4. For example, a configured 7 is sent as 4.
			switch (envInfo.getHashAlgorithm()) {
			case 1:
				padesTSAConf.setHashAlgorithmForTSToken(1);
				break;
			case 2:
				padesTSAConf.setHashAlgorithmForTSToken(2);
				break;
			case 3:
				padesTSAConf.setHashAlgorithmForTSToken(3);
				break;
			case 4:
				padesTSAConf.setHashAlgorithmForTSToken(4);
				break;
			default:
				padesTSAConf.setHashAlgorithmForTSToken(4);
				break;
			}
			// This logs the configured value, so a fallback to 4 does not show in the log.
			log.outLog(9, "HashAlgorithm=" + envInfo.getHashAlgorithm(), this);
			if (envInfo.getAuthUserId() != null && envInfo.getAuthUserId().length() != 0) {
				padesTSAConf.setAuthorizationUserId(envInfo.getAuthUserId());
				log.outLog(9, "AuthUserId=" + envInfo.getAuthUserId(), this);
			}
			if (envInfo.getAuthPassword() != null && envInfo.getAuthPassword().length() != 0) {
				padesTSAConf.setAuthorizationUserPassword(envInfo.getAuthPassword());
				log.outLog(9, "AuthPassword=********", this);
			}
			padesTSAConf.setRetryCount(envInfo.getRetryCount());
			log.outLog(9, "RetryCount=" + envInfo.getRetryCount(), this);
			padesTSAConf.setTimeOut(envInfo.getTimeOut());
			log.outLog(9, "TimeOut=" + envInfo.getTimeOut(), this);
			// Nonce use is set to true for every UseNonce value other than 1. For example, 0 gives
			// true and 1 gives false.
			padesTSAConf.setUseNonceInTSRequest(envInfo.getUseNonce() != 1);
			log.outLog(9, "UseNonce=" + envInfo.getUseNonce(), this);

			// Host and port were validated above under this same condition, so here they are
			// non-empty and nonzero. The port is handed over as a string.
			if (envInfo.getUseProxy() == 1) {
				log.outLog(9, "setUseProxy true", this);
				padesTSAConf.setUseProxy( true ) ;
				padesTSAConf.setProxyHost( proxyHost ) ;
				padesTSAConf.setProxyPort( String.valueOf(proxyPort) ) ;
			} else {
				log.outLog(9, "setUseProxy false", this);
				padesTSAConf.setUseProxy( false ) ;
			}

			// 1 selects SSLv3 and 2 selects TLSv1, both with the key store validated earlier. 0
			// and any other value leave SSL unset.
			switch (envInfo.getSSLVersion()) {
			case 0:
				log.outLog(9, "Non SSL", this);
				break;
			case 1:
				log.outLog(9, "SSL_VERSION_SSLV3", this);
				padesTSAConf.setSSLVersion( "SSLv3" ) ;
				padesTSAConf.setSSLKeyStore( sslKeyStore, sslKeyStorewd ) ;
				break;
			case 2:
				log.outLog(9, "SSL_VERSION_TLSV1", this);
				padesTSAConf.setSSLVersion( "TLSv1" ) ;
				padesTSAConf.setSSLKeyStore( sslKeyStore, sslKeyStorewd ) ;
				break;
			default:
				break;
			}

		} catch (ExtensionSignException exSignEx) {
			// Rethrown unchanged so the missing-setting failure is not logged a second time by the
			// generic handler below.
			throw exSignEx;
		} catch (Exception e) {
			// 環境設定を取得出来ませんでした。
			ExtensionSignStatus sts = new ExtensionSignStatus(2501902337L);

			log.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this );
			log.outStackTraceLog(1, e );

			throw new ExtensionSignException(sts);
		} finally {
			log.outLog(6, "createPAdESJapanNetTSAConfiguration [End]", this);
		}

		// Reached only when every required setting was present.
		return padesTSAConf;
	}

	/***************************************************************************
	 * <br>[機  能] Configuration設定を行う。
	 * <br>[解  説]
	 * <br>[備  考]
	 * @param		oPDFDocument		  PDFStructureクラスのインスタンス
	 * @param       padesTSAConfig        PAdES TSA 構成設定情報
	 * @return		PAdESConfiguration
	 * @exception	ExtensionSignException
	 ***************************************************************************/
	protected PAdESConfiguration createPAdESConfiguration(PDFStructure oPDFDocument
			, PAdESTSAConfiguration padesTSAConfig)
	throws ExtensionSignException {

		PAdESConfiguration   padesConf = null;
		String certStoreFolder = null;
		String tsaCertStoreFolder = null;
		String trustAnchorFolder = null;
		// Uses the same first-error scheme: later checks run only while errMsg is null.
		String errMsg = null;
		int firstExDayOffset = 0;
		int nextExStartDayOffset = 0;
		int nextExCRLEndDayOffset = 0;
		int contentsSize = 0 ;
		boolean bLTVData = false;

		try {
			log.outLog(6, "createPAdESConfiguration [Start]", this);

			// 証明書ストアフォルダ
			certStoreFolder = envInfo.getCertStoreFolder();
			if (certStoreFolder == null || certStoreFolder.length() == 0) {
				errMsg = "CertStoreFolder";
			} else {
				log.outLog(9, "CertStoreFolder:" + certStoreFolder, this);
			}

			// TSA証明書ストアフォルダ
			if (errMsg == null) {
				tsaCertStoreFolder = envInfo.getTSACertStoreFolder();
				if (tsaCertStoreFolder == null || tsaCertStoreFolder.length() == 0) {
					errMsg = "TSACertStoreFolder";
				} else {
					log.outLog(9, "TSACertStoreFolder:" + tsaCertStoreFolder, this);
				}
			}

			// 信頼性アンカーフォルダ
			if (errMsg == null) {
				trustAnchorFolder = envInfo.getTrustAnchorFolder();
				if (trustAnchorFolder == null || trustAnchorFolder.length() == 0) {
					errMsg = "TrustAnchorFolder";
				} else {
					log.outLog(9, "TrustAnchorFolder:" + trustAnchorFolder, this);
				}
			}

			// 拡張署名の有効期限の算出に用いる差分の日数。初回拡張署名を付加する際に用いる。
			if (errMsg == null) {
				firstExDayOffset = envInfo.getFirstExtensionDayOffset();
				// Day offsets must be non-negative; zero is accepted.
				if (firstExDayOffset < 0) {
					errMsg = "FirstExtensionDayOffset";
				} else {
					log.outLog(9, "FirstExtensionDayOffset : " + firstExDayOffset, this);
				}
			}

			// 次回拡張署名を付加する際の有効期限を算出するための日数の差分
			if (errMsg == null) {
				nextExStartDayOffset = envInfo.getNextExtensionStartDayOffset();
				if (nextExStartDayOffset < 0) {
					errMsg = "NextExtensionStartDayOffset";
				} else {
					log.outLog(9, "NextExtensionStartDayOffset : " + nextExStartDayOffset, this);
				}
			}

			// 次回拡張署名を付加する際のCRL有効期限終日を算出するための日数
			if (errMsg == null) {
				nextExCRLEndDayOffset = envInfo.getNextExtensionCRLEndDayOffset();
				if (nextExCRLEndDayOffset < 0) {
					errMsg = "NextExtensionCRLEndDayOffset";
				} else {
					log.outLog(9, "NextExtensionCRLEndDayOffset : " + nextExCRLEndDayOffset, this);
				}
				// The CRL end offset may not exceed the start offset. For example, start 10 with
				// CRL end 15 is rejected, while 15 with 10 passes. This check runs even after the
				// negative check above has failed, and it sets the same name.
				if (nextExStartDayOffset < nextExCRLEndDayOffset){
					errMsg = "NextExtensionCRLEndDayOffset";
				}
			}

			// 電子署名用スロットサイズ
			if (errMsg == null) {
			  contentsSize = envInfo.getContentsEntrySize() ;
			  // The Contents slot size must be strictly positive.
			  if( contentsSize <= 0 )
			  {
			    errMsg = "ContentsEntrySize" ;
			  }
			  else {
			    log.outLog(9, "ContentsEntrySize : " + contentsSize, this);
			  }
			}
			
			// 取得した環境設定情報のチェック
			if (errMsg != null) {
				// 環境設定情報が不正です。
				ExtensionSignStatus sts = new ExtensionSignStatus(2501902338L);

				// Every failed check in this method shares one status code; the next line names
				// the offending setting.
				log.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode() , this );
				log.outLog(1, errMsg + "\u306e\u8a2d\u5b9a\u30c7\u30fc\u30bf\u304c\u4e0d\u6b63\u3067\u3059\u3002", this );

				throw new ExtensionSignException(sts);
			}

			// Folders are registered first, and then the TSA configuration built by the previous
			// step is attached. generateLTV must therefore create that configuration before
			// calling here.
			padesConf = new PAdESConfiguration();
			padesConf.addTrustAnchorFolder(trustAnchorFolder);
			padesConf.addESCertStoreFolder(certStoreFolder);
			padesConf.addTSACertStoreFolder(tsaCertStoreFolder);

			// TSA構成の設定
			padesConf.addTSAConfiguration( padesTSAConfig ) ;

			// Only 0 turns CRL verification off; any other value turns it on.
			if (envInfo.getCRLVerify() == 0) {
				log.outLog(9, "CRLVerify OFF !! setCRLVerify false.", this);
				padesConf.setCRLVerify(false);
			} else {
				log.outLog(9, "setCRLVerify true.", this);
				padesConf.setCRLVerify(true);
			}

			// LTVデータか。
			bLTVData = isPAdESLTV(oPDFDocument);

			if (bLTVData) {
				log.outLog(9, "bLTVData is true (PAdES-LTV).", this);
			} else {
				log.outLog(9, "bLTVData is false.", this);
			}

			// PAdES-LTVの場合は次回拡張署名用、それ以外は初回拡張署名用の日数の差分を設定。
			if (bLTVData) {
				log.outLog(8, "Next ExtentionSign DayOffset.", this);
				padesConf.setExtensionStartDayOffset(nextExStartDayOffset);
				padesConf.setExtensionEndDayOffset(nextExCRLEndDayOffset);
			} else {
				log.outLog(8, "First ExtentionSign DayOffset.", this);
				padesConf.setExtensionStartDayOffset(firstExDayOffset);
				padesConf.setExtensionEndDayOffset(0);
			}

			// Contentsエントリのバイト数の設定
			padesConf.setContentsEntrySize( contentsSize ) ;
			// 再署名有無
			if( envInfo.getEnableRetrySigning() == 0 ) {
			  log.outLog(9,  "setEnableRetrySigning false.", this);
			  padesConf.setEnableRetrySigning(false) ;
			} else {
			  log.outLog(9,  "setEnableRetrySigning true.", this);
			  padesConf.setEnableRetrySigning(true) ;
			}
			// マルチ署名拡張モード
			if( envInfo.getMultiSignatureExtensionMode() == 0) {
			  log.outLog(9,  "setMultiSignatureExtensionMode \u300cMULTI_SIGNATURE_EXTENSION_MODE_VALID_POSSIBLE\u300d", this);
			  padesConf.setMultiSignatureExtensionMode(2) ;
			} else {
			  log.outLog(9,  "setMultiSignatureExtensionMode \u300cMULTI_SIGNATURE_EXTENSION_MODE_VALID_ALL\u300d", this);
			  padesConf.setMultiSignatureExtensionMode(1) ;
			}
			// 失効・有効確認方法
			if( envInfo.getVerifyRevocationMode() == 2) {
			  log.outLog(9,  "setVerifyRevocationMode\u300cREVOCATION_MODE_OCSP\u300d", this);
			  padesConf.setVerifyRevocationMode(2) ;
			} else {
			  log.outLog(9,  "setVerifyRevocationMode \u300cREVOCATION_MODE_CRL\u300d", this);
			  padesConf.setVerifyRevocationMode(1) ;
			}

		} catch (ExtensionSignException exSignEx) {
			// Rethrown unchanged, whether it came from the checks above or from isPAdESLTV, so the
			// original status survives.
			throw exSignEx;
		} catch (Exception ex) {
			// 環境設定情報が不正です。
			ExtensionSignStatus sts = new ExtensionSignStatus(2501902338L);

			log.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode() , this );
			log.outStackTraceLog(1, ex );

			throw new ExtensionSignException(sts);
		} finally {
			log.outLog(6, "createPAdESConfiguration [End]", this);
		}

		return padesConf;

	}

	/***************************************************************************
	 * <br>[機  能] LTVデータ作成を行う。
	 * <br>[解  説]
	 * <br>[備  考]
	 * @param		oPDFDoc		PDFStructureクラスのインスタンス
	 * @param		padesConf	Configurationクラスのインスタンス
	 * @return		PAdESGenerateResult
	 * @exception	ExtensionSignException
	 ***************************************************************************/
	protected PAdESGenerateResult createLTVData(PDFStructure oPDFDoc
			, PAdESConfiguration padesConf)
	throws ExtensionSignException {

		PAdESGenerateResult  padesLTVRet = null;

		try {
			log.outLog(6, "createLTVData [Start]", this);

			// A new generator is created and configured on each call, before generateLTV runs on
			// the same document that isPAdESLTV analyzed.
			PAdESGenerator padesGenerate = new PAdESGenerator();
			padesGenerate.setConfiguration(padesConf);

			padesLTVRet = padesGenerate.generateLTV(oPDFDoc);

		}  catch (Exception ex) {
			// A generation that throws ends here with this single status code. A generation that
			// returns a non-success status is instead handled by getPAdESResult.
			ExtensionSignStatus sts = new ExtensionSignStatus(2501902339L);

			log.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode() , this );
			log.outStackTraceLog(1, ex );

			throw new ExtensionSignException(sts);
		} finally {
			log.outLog(6, "createLTVData [End]", this);
		}

		return padesLTVRet;

	}

	/***************************************************************************
	 * <br>[機  能] LTV付加処理結果の取得を行う。
	 * <br>[解  説]
	 * <br>[備  考]
	 * @param		padesLTVRet		LTVデータ付加結果
	 * @return		拡張署名ステータス情報
	 * @exception	ExtensionSignException
	 ***************************************************************************/
	protected ExtensionSignStatus getPAdESResult(PAdESGenerateResult padesLTVRet)
	throws ExtensionSignException {

		ExtensionSignStatus sts = null;
		ExtensionSignStatus errorSts = null;
		PAdESDTSVerifyResult padesDTSResult = null;
		int padesStatus = 0;
		Certificate dtsTSACert = null;
		int dtsCertCount = 0;
		byte[] padesLTVData = null;

		int nextExtensionStartDayOffset = 0;
		int nextExtensionCRLEndDayOffset = 0;
		int padesFailCode = 0;
		long[] exSignFailStatus = null;
		Calendar nextExtensionStartDay = null;

		try {
			log.outLog(6, "getPAdESResult [Start]", this);

			// A nonzero status means the extension did not succeed. That branch returns a status
			// object instead of throwing, so the failure is carried in its fields.
			padesStatus = padesLTVRet.getStatus();
			log.outLog(5, "PAdES-LTV Generate Status : " + padesStatus, this);
	        // PAdES-LTV付加 Result
	        if(padesStatus != 0) {
	            // 拡張署名失敗
	        	log.outLog(2, "ExtinsionSign is Failure.", this);

	            padesFailCode = padesLTVRet.getFailureReason() ;
	            //エラーコードを設定。
	            exSignFailStatus = getExtensionSignCode(padesFailCode ,padesLTVRet);
	            sts = new ExtensionSignStatus(exSignFailStatus) ;

	            // Library status 4 is recorded as 4; every other nonzero status is recorded as 3.
	            if( padesStatus == 4 )
	            {
	              // 拡張署名未実行
	              sts.extensionSignStatus = 4;
	              log.outLog(9, "ExtensionSignStatus set STATUS_UNEXECUTION.", this);
	            }
	            else
	            {
	              // 拡張署名失敗
	              sts.extensionSignStatus = 3;
	              log.outLog(9, "ExtensionSignStatus set STATUS_FAILURE.", this);
	            }

	            for (int j = 0; j < sts.getStatusCount(); j++) {
	                log.outLog(2, sts.getMessage(j) + "Code="
	                        + sts.getStringCode(j), this);
	            }
	            return sts;

	        }

	        // PAdES-LTV付加 Success
	        log.outLog(5, "ExtensionSign is SUCCESS.", this);

            // Success is code 0 with extension status 0. The fields filled in below add the LTV
            // data and the timing details.
            sts = new ExtensionSignStatus(0L);
            sts.extensionSignStatus = 0 ;

            // LTVデータ取得。
            padesLTVData = padesLTVRet.getEncodedData();

            // A success result with no encoded data is still treated as an error and thrown,
            // unlike the nonzero-status path.
            if(padesLTVData == null){
            	errorSts = new ExtensionSignStatus(2501902340L);

	    		log.outLog(1, errorSts.getMessage() + "Code=" + errorSts.getStringCode() , this );
	    		log.outLog(1, "PAdES-LTV data is NULL." , this );

	    		// ExtensionSignStatus Exceptionを発行する
	            throw new ExtensionSignException(errorSts);
            }

            sts.bPAdESLTVData                = padesLTVData;

            // LTVデータからDocumentTimeStamp DTSの情報を取得する
            padesDTSResult = padesLTVRet.getPAdESDTSVerifyResult();

            // The document timestamp generation time is kept both as a string and as the Calendar
            // itself.
            sts.gemTime                      = ExtensionSignStatus.CalendartoString(padesDTSResult.getGenTime());
            log.outLog(8, "dtsGenTime : " + sts.gemTime, this);
            sts.gemTimeCalendar              = padesDTSResult.getGenTime();
            log.outLog(8, "dtsGenTimeCalendar : " + ExtensionSignStatus.CalendartoString(sts.gemTimeCalendar), this);

            // TSA証明書情報
            dtsCertCount = padesDTSResult.countCertificate();
            log.outLog(9, "dtsCertCount : " + dtsCertCount, this);
            // Only the first certificate is used as the TSA certificate. When there are none, this
            // method leaves the tsacert fields untouched.
            if(dtsCertCount > 0) {

            	// DTS付加時のTSAの証明書を取得します。
            	dtsTSACert = padesDTSResult.getCertificate(0);
            	// getDTSTSACertInfo fills the same status object in place and returns it.
            	sts = getDTSTSACertInfo(dtsTSACert, sts);

            }

            // The next extension deadline is the earliest invalidation date reported for the
            // document timestamp.
            sts.nextExtensionEndCalendar     = padesDTSResult.getEarliestInvalidationDate();
            log.outLog(8, "nextExtensionEndCalendar : " + ExtensionSignStatus.CalendartoString(sts.nextExtensionEndCalendar), this);

            // The offsets are read again from envInfo here, not taken from the values checked in
            // createPAdESConfiguration.
            nextExtensionStartDayOffset     = envInfo.getNextExtensionStartDayOffset();
            log.outLog(9, "nextExtensionStartDayOffset : " + nextExtensionStartDayOffset, this);
            nextExtensionCRLEndDayOffset     = envInfo.getNextExtensionCRLEndDayOffset();
            log.outLog(9, "NextExtensionCRLEndDayOffset : " + nextExtensionCRLEndDayOffset, this);

            // 強制更新モードの場合、現在時刻を次回拡張開始日とする。
            if (nextExtensionStartDayOffset == 0 && nextExtensionCRLEndDayOffset == 0) {
                log.outLog(9, "Compulsive extension mode. nextExtensionStartDay set SystemDate.", this);
                nextExtensionStartDay = Calendar.getInstance();
            }
            else {
                nextExtensionStartDay = padesDTSResult.getEarliestInvalidationDate();
                nextExtensionStartDay.add(Calendar.DAY_OF_YEAR, -nextExtensionStartDayOffset);
            }

            sts.nextExtensionStartCalendar = nextExtensionStartDay;
            log.outLog(8, "nextExtensionStartCalendar : " + ExtensionSignStatus.CalendartoString(sts.nextExtensionStartCalendar), this);


		} catch (ExtensionSignException exSignEx) {
			throw exSignEx;
		} catch (Exception ex) {
        	// Unexpected exceptions while reading the result, such as those from the DTS result
        	// accessors, share the status code used for missing LTV data.
        	errorSts = new ExtensionSignStatus(2501902340L);

    		log.outLog(1, errorSts.getMessage() + "Code=" + errorSts.getStringCode() , this );
    		log.outStackTraceLog(1, ex );

    		// ExtensionSignStatus Exceptionを発行する
            throw new ExtensionSignException(errorSts);

    	} finally {
    		log.outLog(6, "getPAdESResult [End]", this);
		}

		return sts;

	}

	/***************************************************************************
	 * <br>[機  能] PAdES-LTV基準チェックを行う。
	 * <br>[解  説]
	 * <br>[備  考]
	 * @param		oPDFDocument	PDFStructureクラスのインスタンス
	 * @return		boolean
	 * @exception	ExtensionSignException
	 ***************************************************************************/
	protected boolean isPAdESLTV(PDFStructure oPDFDocument) throws ExtensionSignException {

		boolean nRet = false;		// 返り値
		PAdESFormatResults padesFormatRets = null;		// PAdES型式解析結果
		PAdESFormatResult padesFormatRet = null;
		int dataSize = 0;
		int dataForm = 0;

		try {
    		log.outLog(6, "isPAdESLTV [Start]", this);

            // PAdES型式解析
            padesFormatRets = PAdESStructure.analyzeFormat(oPDFDocument);

            dataSize = padesFormatRets.size();
            log.outLog(9, "dataSize : " + dataSize, this);

            // Returns true as soon as any entry has form 3. If none does, or the list is empty,
            // the method falls through and returns false.
            for (int i = 0; i < dataSize; i++) {
				padesFormatRet = (PAdESFormatResult)padesFormatRets.get(i);

				// DataForm取得。
	            dataForm = padesFormatRet.getPAdESForm();
	            log.outLog(9, "DataForm : " + dataForm, this);

	            // LTVデータ判定。
		        if( dataForm == 3 )
		        {
		        	log.outLog(9, "PDF Document is PAdES-LTV.", this);
		        	nRet = true;
			        return nRet;
		        }
			}

		} catch (Exception e) {
		    // Analysis failures get their own status code, which createPAdESConfiguration passes
		    // on unchanged.
		    ExtensionSignStatus sts = new ExtensionSignStatus(2501902341L);

			log.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this );

			log.outStackTraceLog(1, e);

			throw new ExtensionSignException(sts);
		} finally {
			log.outLog(6, "isPAdESLTV [End]", this);
		}

		return nRet;
	}

	/***************************************************************************
	 * <br>[機  能] タイムスタンプトークン生成用TSA証明書の情報を取得する。
	 * <br>[解  説]
	 * <br>[備  考]
	 * @param		tsaCertData	TSA証明書データ
	 * @param		exSignStatus	ExtensionSignStatus クラスのリファレンス
	 * @return		exSignStatus	ExtensionSignStatus クラスのインスタンス
	 * @exception	ExtensionSignException
	 ***************************************************************************/
	protected ExtensionSignStatus getDTSTSACertInfo(Certificate tsaCertData, ExtensionSignStatus exSignStatus)
	throws ExtensionSignException {

		X509Certificate tsaCert = null;
		String tsaSerialNumber = "";
		String tsaSubject = "";
		String tsaIssuer = "";
		String tsaNotBefore = "";
		String tsaNotAfter = "";

		// The TSA certificate fields of the given status object are filled in place, and that same
		// object is returned.
		try {
    		log.outLog(6, "getDTSTSACertInfo [Start]", this);
			// インスタンス生成
	    	VerifySignData veriData = new VerifySignData();

	    	// 1. シリアル番号
	    	tsaCert = (X509Certificate)tsaCertData;
	    	// The serial number is taken as the BigInteger's two's-complement bytes and converted
	    	// to text by byteToString.
	    	tsaSerialNumber = veriData.byteToString(tsaCert.getSerialNumber().toByteArray());
	    	log.outLog(8, "tsaSerialNumber : " + tsaSerialNumber, this);
	    	exSignStatus.tsacert_serialNumber = tsaSerialNumber;

	    	// 2. 発行先(Subject)、3.発行者(Issuer)
	    	tsaSubject = tsaCert.getSubjectX500Principal().toString();
	    	log.outLog(8, "tsaSubject : " + tsaSubject , this);
	    	exSignStatus.tsacert_subject = tsaSubject;

	    	tsaIssuer = tsaCert.getIssuerX500Principal().toString();
	    	log.outLog(8, "tsaIssuer : " + tsaIssuer , this);
	    	exSignStatus.tsacert_issuer = tsaIssuer;

	    	// 4. 有効期間(NotBefore)
	    	tsaNotBefore = veriData.toUtcDate(tsaCert.getNotBefore());
	    	log.outLog(8, "tsaNotBefore : " + tsaNotBefore , this);
	    	exSignStatus.tsacert_notBefore = tsaNotBefore;

	    	// 4. 有効期間(NotAfter)
	    	tsaNotAfter = veriData.toUtcDate(tsaCert.getNotAfter());
	    	log.outLog(8, "tsaNotAfter : " + tsaNotAfter , this);
	    	exSignStatus.tsacert_notAfter = tsaNotAfter;

	    	// TSA証明書の有効期間(From)
	    	Calendar notBeforeCal = Calendar.getInstance() ;
	    	// setTime keeps the certificate's exact instant; the Calendar's default time zone
	    	// affects only how its fields are read.
	    	notBeforeCal.setTime( tsaCert.getNotBefore() ) ;
	 	    exSignStatus.tsacert_notBeforeCalendar = notBeforeCal ;
	 	    log.outLog(8, "tsacert_notBeforeCalendar : " + ExtensionSignStatus.CalendartoString(exSignStatus.tsacert_notBeforeCalendar) , this);

	    	// TSA証明書の有効期間(To)
	 	    Calendar notAfterCal = Calendar.getInstance() ;
	 	    notAfterCal.setTime( tsaCert.getNotAfter() ) ;
 	        exSignStatus.tsacert_notAfterCalendar = notAfterCal ;
 	        log.outLog(8, "tsacert_notAfterCalendar : " + ExtensionSignStatus.CalendartoString(exSignStatus.tsacert_notAfterCalendar) , this);

		} catch (Exception ex) {
			// The status code is logged in hex, the same way as in generateLTV.
			ExtensionSignStatus errSts = new ExtensionSignStatus(2501902342L);
            log.outLog(1, errSts.getMessage() + "Code=" + Long.toString(errSts.getCode(), 16), this);
            log.outStackTraceLog(1, ex);

            throw new ExtensionSignException(errSts);
		} finally {
    		log.outLog(6, "getDTSTSACertInfo [End]", this);
		}

		return exSignStatus;
	}


	/***************************************************************************
     * <br>[機  能] ExtensionSign失敗時、エラーコードの設定。
     * <br>[解  説]
     * <br>[備  考]
     * @param		padesFailureReason ExtensionSign失敗コード
     * @param		padesResult        LTVデータ付加結果
     * @return		long[]								エクステンションコード引数
     * @exception	ExtensionSignException
     ***************************************************************************/
	protected long[] getExtensionSignCode(int padesFailureReason, PAdESGenerateResult padesResult)
	throws ExtensionSignException {

		// The array defaults to a single entry; only reasons 2 and 6 replace it with a longer one.
		long exSignCode[] = new long[1] ;
		long signVerifyFailCode[] = null ;
		int padesDTSVeriReason = 0 ;
		PAdESCAdESVerifyResult padesCAdESVeriRet = null ;
		VerifySignData veriData = null ;
		int verifyResultCount = 0 ;
		ArrayList<Long> aryExtensionSignCode = null ;

		try{

			log.outLog(6, "getExtensionSignCode [Start]", this);
			log.outLog(7, "padesFailureReason : " + Integer.toString(padesFailureReason, 16), this);

			// Each failure reason maps to one fixed code, except 2 and 6, which append detail
			// codes after the first. Unknown reasons get the catch-all code.
			switch( padesFailureReason ) {
				case 1:
					exSignCode[0] = 2502950913L ;
					break ;

				case 2:
					aryExtensionSignCode = new ArrayList<Long>() ;
					veriData = new VerifySignData() ;
					// For reason 2, each CAdES verify result with status 3 adds the codes that
					// padesLibCAdESVeriToServerCode derives from its failure reasons, in list
					// order.
					verifyResultCount = padesResult.getPAdESVerifyResult().getPAdESCAdESVerifyResults().size() ;
					log.outLog(8, "verifyResultCount : " + verifyResultCount, this);
					for( int c = 0 ; c < verifyResultCount ; c++ )
					{
						padesCAdESVeriRet = (PAdESCAdESVerifyResult) padesResult.getPAdESVerifyResult().getPAdESCAdESVerifyResults().get(c) ;
						if( padesCAdESVeriRet.getStatus() == 3 )
						{
							signVerifyFailCode = veriData.padesLibCAdESVeriToServerCode( padesCAdESVeriRet.getFailureReasons(), padesCAdESVeriRet ) ;

							for( int n = 0 ; n < signVerifyFailCode.length ; n++ ) {
								aryExtensionSignCode.add(signVerifyFailCode[n]) ;
							}
						}
					}
					// Index 0 holds the overall code, followed by the collected detail codes. For
					// example, two failed signatures yielding 1 and 2 codes give an array of
					// length 4. With no failed signatures, only the overall code remains.
					exSignCode = new long[aryExtensionSignCode.size() + 1] ;
					exSignCode[0] = 2502950914L;	// 電子署名検証失敗
					for( int i = 0 ; i < aryExtensionSignCode.size() ; i++ )
					{
						exSignCode[i + 1] = aryExtensionSignCode.get(i).longValue() ;
						log.outLog(5, "Signature Verify ErrorCode : " + Long.toString(exSignCode[i + 1], 16), this);
					}
					break ;

				case 3:
					exSignCode[0] = 2502950915L ;
					break ;

				case 4:
					exSignCode[0] = 2502950916L ;
					break ;

				case 5:
					exSignCode[0] = 2502950917L ;
					break ;

				case 6:
					// Reason 6 always yields exactly two entries: the overall code and
					// getSTSResonCode applied to the document timestamp verify reason.
					exSignCode = new long[2] ;
					exSignCode[0] = 2502950918L ;	// Document TimeStamp 検証失敗
					padesDTSVeriReason = padesResult.getPAdESDTSVerifyResult().getReason();
					veriData = new VerifySignData() ;
					exSignCode[1] = veriData.getSTSResonCode(padesDTSVeriReason) ;
					log.outLog(5, "Document TimeStamp Verify ErrorCode : " + Long.toString(exSignCode[1], 16), this);
					break ;

				case 7:
					exSignCode[0] = 2502950919L;
					break;

				case 8:
					exSignCode[0] = 2502950920L;
					break;

				case 9:
					exSignCode[0] = 2502950921L;
					break;

				case 10:
					exSignCode[0] = 2502950928L;
					break;

				default:
					exSignCode[0] = 2502950929L;		// その他（拡張署名失敗）
					break ;
			}

		}catch(Exception ex){
            // An exception while collecting detail codes is reported with the same code
            // getPAdESResult uses for its own failures.
            ExtensionSignStatus errorSts = new ExtensionSignStatus(2501902340L);
            log.outLog(1, errorSts.getMessage()+ "Code=" + errorSts.getStringCode() , this );
            log.outStackTraceLog(1, ex );
            throw new ExtensionSignException(errorSts);

		} finally {
			log.outLog(6, "getExtensionSignCode [End]", this);
		}

		// Never empty: index 0 is always set by one of the cases.
		return exSignCode ;
	}

}
