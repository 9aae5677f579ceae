/*
 * Adds a timestamp to an existing signature and splices the result into a document's signature
 * field. setTimeStampData runs two steps in order. First, generateEST checks the folder settings
 * from the inherited envInfo and builds a CAdES configuration, including a TSA configuration whose
 * settings are checked the same way. It then asks the CAdES generator for ES-T data and lets
 * checkGenerateResults turn any flagged failure into a SetTSException with a SetTSStatus code.
 * Second, createSetTimeStampData hex-encodes that ES-T data and places it between the document
 * bytes before and after the signature field described by the ByteRange.
 */
package jp.co.obtezo.mistyguard.spdfs;

import java.util.Arrays;

import jp.co.mitsubishielectric.security.cades.CAdESException;
import jp.co.mitsubishielectric.security.cades.CAdESParameterException;
import jp.co.mitsubishielectric.security.cades.config.CAdESConfiguration;
import jp.co.mitsubishielectric.security.cades.config.CAdESJapanNetTSAConfiguration;
import jp.co.mitsubishielectric.security.cades.generate.CAdESGenerator;
import jp.co.mitsubishielectric.security.cades.result.GenerateResult;
import jp.co.mitsubishielectric.security.cades.result.GenerateResults;
import jp.co.mitsubishielectric.security.cades.result.SignerInfoGenerateResult;
import jp.co.mitsubishielectric.security.cades.result.SignerInfoVerifyResult;
import jp.co.mitsubishielectric.security.cades.result.TimeStampTokenVerifyResult;

/**
 *　タイムスタンプ付与
 *　クラス
 */
public class SetTSData extends SPDFSObject{
	/**
	 * タイムスタンプ付与
	 * 
	 * @param signData 署名データ
	 * @param targetData ファイルデータ
	 * @param targetSignByteRange 署名フィールドのByteRange
	 * @return タイムスタンプ付与済みファイルデータ
	 * @throws SetTSException
	 */

	public byte[] setTimeStampData(byte[] signData,byte[] targetData,int[] targetSignByteRange) throws SetTSException {
		// The two steps must run in this order, because the size of the finished ES-T data decides
		// whether it fits the field. A SetTSException from either step passes straight through to
		// the caller.
		log.outLog(3, "setTimeStampData [Start]",this);
		log.outLog(4, ((signData  == null)? "signData==null":"signData.length=" + String.valueOf(signData.length)),this);
		log.outLog(4, ((targetData  == null)? "targetData==null":"targetData.length=" + String.valueOf(targetData.length)),this);

		//戻り値用変数.
		byte[] tstTargetData  = null;
		//処理用変数.
		byte[]	estData		  = null;
		
		//CAdESを作成
		estData = generateEST(signData,targetData);
		// The before and after sizes show how much the ES-T step added to the original signature
		// data.
		log.outLog(9,"署名データ -> タイムスタンプ付与済み署名データ(ES-Tデータ)サイズ=" + signData.length + "->" + estData.length,this);
		
		// [byteRange]と[ES-T署名データ]とPDFデータから[タイムスタンプ付与済みPDFデータ]を作成.
		tstTargetData = createSetTimeStampData(estData,targetData,targetSignByteRange);
		log.outLog(3, "setTimeStampData [End]",this);
		return tstTargetData;
	}
	
	/**
	 * ES-T生成
	 * 
	 * @param signData 署名データ
	 * @param targetData ファイルデータ
	 * @return タイムスタンプ付与済み署名データ
	 * @throws SetTSException
	 */

	protected byte[] generateEST(byte[] signData,byte[] targetData) throws SetTSException {
		// The three folder settings are read in a fixed order, and the nesting stops at the first
		// one that is null or empty. Only that setting is named in the log, and all three share
		// one status code.
		log.outLog(6, "generateEST [Start]",this);
		String		certStoreFolder 	= null;

		String		tsaCertStoreFolder	= null;

		String		trustAnchorFolder	= null;

		String		errMsg				= null;

		//環境設定情報より、署名検証証明書の格納フォルダを取得
		certStoreFolder = envInfo.getCertStoreFolder();
		log.outLog(9, "CertStoreFolder=" + certStoreFolder, this);
		if(certStoreFolder == null || certStoreFolder.length() == 0){
			errMsg = "CertStoreFolder";
		}else{
			//環境設定情報より、タイムスタンプ検証証明書の格納フォルダを取得
			tsaCertStoreFolder = envInfo.getTSACertStoreFolder();
			log.outLog(9, "TSACertStoreFolder=" + tsaCertStoreFolder, this);
			if(tsaCertStoreFolder == null || tsaCertStoreFolder.length() == 0){
				errMsg = "TSACertStoreFolder";
			}else{
				//環境設定情報より、タイムスタンプ検証時の証明書パスに使用される信頼されるルート証明書の格納フォルダを取得
				trustAnchorFolder = envInfo.getTrustAnchorFolder();
				log.outLog(9, "TrustAnchorFolder=" + trustAnchorFolder, this);
				if(trustAnchorFolder == null || trustAnchorFolder.length() == 0){
					errMsg = "TrustAnchorFolder";
				}
			}
		}
		// All missing folder settings leave through this one throw, after the status and the
		// missing setting's name have been logged.
		if(errMsg != null){
			SetTSStatus sts = new SetTSStatus(2485125122L);
			log.outLog(1,sts.getMessage() + "Code=" + sts.getStringCode() ,this);
			log.outLog(1,errMsg + "の設定データが取得できません。" ,this);
			throw new SetTSException(sts);
		}
		
		//CAdESを作成する
		CAdESConfiguration cadESConfiguration = null;
		
		//環境設定情報より、CAdESConfigurationを作成.
		CAdESJapanNetTSAConfiguration	jnConf	= null;
		
		//CAdES生成結果.
		GenerateResults					generateResults = null;
		
		//CAdESConfigurationオブジェクトを作成する
		try{
			// The folders are added first, then the signed-data format, then the TSA settings. A
			// CAdESParameterException from any of these becomes the same status code as a missing
			// folder. A SetTSException raised while the TSA settings are built is not caught here
			// and keeps its own code.
			cadESConfiguration = new CAdESConfiguration();
			
			//証明書格納フォルダパスを追加
			cadESConfiguration.addESCertStoreFolder(certStoreFolder);
			cadESConfiguration.addTSACertStoreFolder(tsaCertStoreFolder);
			cadESConfiguration.addTrustAnchorFolder(trustAnchorFolder);
			
			// 作成する署名データの種類を設定
			cadESConfiguration.setSignedDataFormat(1);
			
			//TSA設定を作成
			jnConf = createCAdESJapanNetTSAConfiguration();
			
			//TSA設定を追加
			cadESConfiguration.addTSAConfiguration(jnConf);
			
		}catch(CAdESParameterException e){
			SetTSStatus sts = new SetTSStatus(2485125122L);
			log.outLog(1,sts.getMessage() + "Code=" + sts.getStringCode() ,this);
			log.outStackTraceLog(1, e);
			//異常終了
			throw new SetTSException(sts);
		}

		// Errors from the generator, including those from setConfiguration, map to a status code
		// separate from configuration faults, so the log shows which stage failed.
		try{
			//タイムスタンプ付与済み署名データ生成機能
			CAdESGenerator	cadESGenerator = new CAdESGenerator();
			cadESGenerator.setConfiguration(cadESConfiguration);
			//ES-T生成メソッドを実行
			generateResults = cadESGenerator.generateEST(signData, targetData);
		}catch(CAdESException e){
			SetTSStatus sts = new SetTSStatus(2485125123L);
			log.outLog(1,sts.getMessage() + "Code=" + sts.getStringCode() ,this);
			log.outStackTraceLog(1, e);
			//異常終了
			throw new SetTSException(sts);
		}
		
		//CAdES生成結果をチェック
		checkGenerateResults(generateResults);
		
		//タイムスタンプ付与済み署名データの取得
		log.outLog(6, "generateEST [End]",this);
		// This line is reached only when checkGenerateResults returned normally, meaning no result
		// was flagged as failed.
		return generateResults.getEncodeData();
	}
	
	
	/**
	 * byteRangeを利用してターゲットPDFデータの署名フィールドにESTデータを埋め込む
	 * 
	 * @param estData ESTデータ
	 * @param targetData 対象PDFデータ。
	 * @param targetSignByteRange 署名フィールドのByteRange
	 * @return 生成した署名後ファイルデータ。
	 * @throws SetTSException
	 */

	protected byte[] createSetTimeStampData(byte[] estData,byte[] targetData,int[] targetSignByteRange) throws SetTSException {
		// The ES-T data is placed into a new array made of the document bytes plus the signature
		// field. The original targetData is not changed.
		log.outLog(3, "createSetTimeStampData [Start]",this);
		log.outLog(4, ((estData  == null)? "estData==null":"estData.length=" + String.valueOf(estData.length)),this);
		log.outLog(4, ((targetData  == null)? "targetData==null":"targetData.length=" + String.valueOf(targetData.length)),this);

		//処理用変数.
		byte[]		signDataHex   				 = null;
		//戻り値用変数.
		byte[]		tstTargetData				 = null;
		
		try{
			// ByteRange entries: [1] is the offset where the signature field starts, [2] the
			// offset where the data after the field starts, and [3] the length of that trailing
			// data. The copying below uses only entries [1] to [3].
			int iByteRangeTopOffset = targetSignByteRange[0];
			int iByteRangeSigFieldTopOffset = targetSignByteRange[1];
			int iByteRangeSigFieldBottomOffset = targetSignByteRange[2];
			int iByteRangeSizeOfDataAfterSigFiled = targetSignByteRange[3];
			
			// The field size includes the '<' and '>' delimiters. Example: a ByteRange of {0, 100,
			// 200, 50} gives 200 - 100 = 100.
			int iByteRangeSigSize = iByteRangeSigFieldBottomOffset - iByteRangeSigFieldTopOffset;
			
			log.outLog(4,"iByteRangeTopOffset=" + iByteRangeTopOffset,this);
			log.outLog(4,"iByteRangeSigFieldTopOffset=" + iByteRangeSigFieldTopOffset,this);
			log.outLog(4,"iByteRangeSigFieldBottomOffset=" + iByteRangeSigFieldBottomOffset,this);
			log.outLog(4,"iByteRangeSizeOfDataAfterSigFiled=" + iByteRangeSizeOfDataAfterSigFiled,this);
	
			//Binaryデータ[ES-T署名データ]を[16進数文字コード]に変換
			CryptoSign cryptoSign = new CryptoSign();
			signDataHex = cryptoSign.getHexStringFromBinary(estData);

			log.outLog(9,"署名フィールドサイズ=" + iByteRangeSigSize ,this);
			log.outLog(9,"タイムスタンプ付与済み署名データ(ES-Tデータ)　Binary->HEX変換 サイズ=" + estData.length + "->" + signDataHex.length, this);
			
			//タイムスタンプ付与済み署名データが署名フィールドサイズに収まるかをチェック
			if(signDataHex.length > (iByteRangeSigSize - 2 ) ){
				SetTSStatus sts = new SetTSStatus(2485125125L);
				log.outLog(1,sts.getMessage() + "Code=" + sts.getStringCode() ,this);
				throw new SetTSException(sts);
			}
			//タイムスタンプ付与済みPDF格納用配列（PDF全体ファイルサイズ+署名フィールドサイズ)を生成
			tstTargetData  = new byte[targetData.length + iByteRangeSigSize];
			// targetData is expected to lack the field bytes, because the trailing segment is read
			// from targetData at the field start offset. Example with {0, 100, 200, 50} and
			// 150-byte targetData: the output is 250 bytes. Bytes 0..99 are copied, byte 100
			// becomes '<', bytes 101..198 are filled with '0' characters (the fill's end index 199
			// is exclusive), byte 199 becomes '>', the hex text is written from byte 101, and
			// targetData[100..149] lands at 200..249.
			int targetDatalength = targetData.length;

			//署名フィールド開始位置までの対象PDFデータを新配列にコピー
			System.arraycopy(targetData, 0, tstTargetData, 0, iByteRangeSigFieldTopOffset);
			
			//署名フィールドのBinary領域を「0」で初期化
			Arrays.fill(tstTargetData, iByteRangeSigFieldTopOffset, (iByteRangeSigFieldBottomOffset - 1) , (byte)0x30);
			
			//新PDFの署名フィールドの始まりと終端に目印を付与
			tstTargetData[iByteRangeSigFieldTopOffset]       = 0x3C;		// 署名フィールドの始まりに「<」を付与
			// '<' overwrites the first filled byte, and the fill stops just before this '>'
			// position. The hex copy starts one byte past '<' and, given the size check, ends
			// before '>'. Any space it leaves stays as '0' padding.
			tstTargetData[iByteRangeSigFieldBottomOffset - 1]= 0x3E;		// 署名フィールドの終端に「>」を付与

			//ES-T署名データ(16進数)を署名フィールドにコピー
			System.arraycopy(signDataHex, 0, tstTargetData, iByteRangeSigFieldTopOffset + 1, signDataHex.length);

			//署名フィールド以降の対象PDFデータを新配列にコピー
			System.arraycopy(targetData, iByteRangeSigFieldTopOffset, tstTargetData, iByteRangeSigFieldBottomOffset, iByteRangeSizeOfDataAfterSigFiled);
			
		} catch (SetTSException ex) {
			// Rethrown unchanged, so the field-size status set above is not replaced by the
			// generic code below.
			throw ex;
		} catch (Exception ex) {
			// Any other failure ends here with one generic status. Examples are a ByteRange array
			// that is null or too short, offsets outside the arrays, or an end offset below the
			// start offset, which makes the size negative.
			SetTSStatus sts = new SetTSStatus(2492465153L);
			log.outLog(1,sts.getMessage() + "Code=" + sts.getStringCode() ,this);
			log.outStackTraceLog(1,ex);
			throw new SetTSException(sts);			
		} catch (Error er) {
			// Errors, such as running out of memory while the output array is allocated, are
			// wrapped the same way, so callers get SetTSException rather than an Error.
			SetTSStatus sts = new SetTSStatus(2492465153L);
			log.outLog(1,sts.getMessage() + "Code=" + sts.getStringCode() ,this);
			log.outStackTraceLog(1,er);
			throw new SetTSException(sts);			
		}finally{
			// The end marker is logged on both normal and failing exits.
			log.outLog(3, "createSetTimeStampData [End]",this);
		}
		return tstTargetData;
	}
	
	/**
	 * タイムスタンプ付与のTSA設定を作成
	 */
	protected CAdESJapanNetTSAConfiguration createCAdESJapanNetTSAConfiguration() throws SetTSException {
		// Checks every required TSA setting before any configuration object is created, so nothing
		// is built when a setting is missing.
		log.outLog(6, "crateCAdESJapanNetTSAConfiguration [Start]",this);

		String	tsaUrl	= null;
		String	proxyHost	= null;
		int		proxyPort	= 0;
		
		String	sslLKeyStore	= null;
		String	sslKeyStorewd	= null;
		
		String	errMsg		= null;

		//環境設定情報より、タイムスタンプ発行サーバーのURLを取得.
		tsaUrl = envInfo.getTSAUrl();
		log.outLog(9, "TSAUrl=" + tsaUrl, this);
		
		// The TSA URL is always required. The later checks run only when it is present.
		if(tsaUrl == null || tsaUrl.length() == 0){
			errMsg = "TSAUrl";
		}else{
			//環境設定情報より、プロキシサーバーを設定するかを取得.
			log.outLog(9, "UseProxy=" + envInfo.getUseProxy(), this);
			// Proxy host and port are checked only when UseProxy is exactly 1. A port of 0 counts
			// as unset.
			if(envInfo.getUseProxy() == 1){
				//環境設定情報より、プロキシサーバーのホスト名を取得.
				proxyHost = envInfo.getProxyHost();
				log.outLog(9, "ProxyHost=" + proxyHost, this);
				if(proxyHost == null || proxyHost.length() == 0){
					errMsg = "ProxyHost";
				}else{
					//環境設定情報より、プロキシサーバーのポート番号を取得
					proxyPort = envInfo.getProxyPort();
					log.outLog(9, "ProxyPort=" + proxyPort, this);
					if(proxyPort == 0){
						errMsg = "proxyPort";
					} 
				}
			}
			// The client-certificate checks run only after the URL and proxy checks have passed,
			// so errMsg always names the first missing setting.
			if (errMsg == null) {
				//クライアント証明書の設定を取得
				log.outLog(9, "SSLVersion=" + envInfo.getSSLVersion(), this);
				// Any non-zero SSLVersion requires both a keystore path and a password at this
				// point.
				if(envInfo.getSSLVersion() != 0){
					//環境設定情報より、クライアント証明書に設定されたKeyStoreファイルパスを取得.
					sslLKeyStore = envInfo.getSSLKeyStore();
					log.outLog(9, "SSLKeyStore=" + sslLKeyStore, this);
					if(sslLKeyStore == null || sslLKeyStore.length() == 0){
						errMsg = "SSLKeyStore";
					}else{
						//環境設定情報より、クライアント証明書に設定されたKeyStoreのパスワードを取得
						sslKeyStorewd = envInfo.getSSLKeyStorewd();
						// The password value never reaches the log; only whether it is null shows.
						log.outLog(9, "SSLKeyStorewd=" + ((sslKeyStorewd == null) ? "null" : "********"), this);
						if(sslKeyStorewd == null || sslKeyStorewd.length() == 0){
							errMsg = "SSLKeyStorewd";
						}
					}
				}
			}
		}
		// One status code covers every missing TSA setting, and the next log line names which one
		// is missing.
		if(errMsg != null){
			//コンフィグ異常
			SetTSStatus sts = new SetTSStatus(2485125121L);
			log.outLog(1,sts.getMessage() + "Code=" + sts.getStringCode() ,this);
			log.outLog(1,errMsg + "の設定データが取得できません。" , this);
			throw new SetTSException(sts);
		}
		
		//JapanNetTSA用Configurationを表すクラス
		CAdESJapanNetTSAConfiguration conf	= new CAdESJapanNetTSAConfiguration();

		// A setter that rejects its value throws CAdESParameterException, which maps to the same
		// configuration status as a missing setting.
		try{
			//接続先のTSAサーバURL
			conf.setTSAUrl(tsaUrl);
	
			//タイムスタンプ付与ポリシ
			if(envInfo.getTSAPolicy() != null && envInfo.getTSAPolicy().length() != 0){
				//タイムスタンプ付与ポリシ
				conf.setTSAPolicy(envInfo.getTSAPolicy());
				log.outLog(9, "TSAPolicy=" + envInfo.getTSAPolicy(), this);
			}
	
			//タイムスタンプトークン向けのハッシュアルゴリズム
			switch(envInfo.getHashAlgorithm()) {
			// Every branch, including default, passes the configured number through unchanged.
			// Values not listed here still reach the setter, which accepts or rejects them.
			case 1:
				conf.setHashAlgorithmForTSToken(1);
				break;
			case 2:
				conf.setHashAlgorithmForTSToken(2);
				break;
			case 3:
				conf.setHashAlgorithmForTSToken(3);
				break;
			case 4:
				conf.setHashAlgorithmForTSToken(4);
				break;
			default:
				//設定値をそのまま指定
				conf.setHashAlgorithmForTSToken(envInfo.getHashAlgorithm());
				break;
			}
			log.outLog(9, "HashAlgorithm=" + envInfo.getHashAlgorithm(), this);
	
			//Basic認証用UserID
			if(envInfo.getAuthUserId() != null && envInfo.getAuthUserId().length() != 0){
				// The Basic authentication user ID and password are each set only when non-empty,
				// independently of each other.
				conf.setAuthorizationUserId(envInfo.getAuthUserId());
				log.outLog(9, "AuthUserId=" + envInfo.getAuthUserId(), this);
			}
	
			//Basic認証用UserPassword
			if(envInfo.getAuthPassword() != null && envInfo.getAuthPassword().length() != 0){
				conf.setAuthorizationUserPassword(envInfo.getAuthPassword());
				log.outLog(9, "AuthPassword=********", this);
			}
	
			//タイムスタンプ付与リクエスト発行回数
			conf.setRetryCount(envInfo.getRetryCount());
			// The retry count and timeout are passed through as configured, with no range checks
			// in this method.
			log.outLog(9, "RetryCount=" + envInfo.getRetryCount(), this);
			
			//タイムスタンプ付与リクエストのタイムアウト時間
			conf.setTimeOut(envInfo.getTimeOut());
			log.outLog(9, "TimeOut=" + envInfo.getTimeOut(), this);
	
			//ノンス付与指定
			conf.setUseNonceInTSRequest(envInfo.getUseNonce() != 1);	//指定値が1以外の場合 付与する
			log.outLog(9, "UseNonce=" + envInfo.getUseNonce(), this);
			
	        //プロキシサーバーを介し通信を行うための設定を登録する.
	        if (envInfo.getUseProxy() == 1) {
	        	// Uses the host and the non-zero port checked above. The port is passed to the
	        	// setter as text.
	        	log.outLog(9, "setUseProxy true", this);
	            //プロキシサーバーを使用する
	        	conf.setUseProxy(true);
	        	//プロキシサーバのホスト名
	        	conf.setProxyHost(proxyHost);
	        	//プロキシサーバーのポート番号
	        	conf.setProxyPort(String.valueOf(proxyPort));
	        }else {
	        	log.outLog(9, "setUseProxy false", this);
	            //プロキシサーバーを使用しない
	        	conf.setUseProxy(false);
	        }
	        //SSL接続を行うための設定を登録する。
	        /**
	         * SSLVersion
	         * 0（指定なし）、1（SSLv3）、2（TLSv1）
	         */
			switch(envInfo.getSSLVersion()) {
			// With 0, no SSL settings are touched. With 1 or 2, the version string and the
			// keystore checked above are set. Any other value falls to default and sets nothing.
			case 0:
	        	//SSL通信を行わない.
				log.outLog(9, "Non SSL", this);
				break;
			case 1:
				//SSL通信，クライアント認証を行う:SSLv3
	        	//SSLバージョン
	        	log.outLog(9, "SSL_VERSION_SSLV3", this);
	        	conf.setSSLVersion("SSLv3");
		        //KeyStoreファイル設定
	        	conf.setSSLKeyStore(sslLKeyStore,sslKeyStorewd);

				break;
			case 2:
				//SSL通信，クライアント認証を行う:TLSv1
	        	//SSLバージョン
	        	log.outLog(9, "SSL_VERSION_TLSV1", this);
				conf.setSSLVersion("TLSv1");
		        //KeyStoreファイル設定
	        	conf.setSSLKeyStore(sslLKeyStore,sslKeyStorewd);

				break;
			default:
				break;
			}

		}catch(CAdESParameterException e){
			//コンフィグ異常.
			SetTSStatus sts = new SetTSStatus(2485125121L);
			log.outLog(1,sts.getMessage() + "Code=" + sts.getStringCode() ,this);
			log.outStackTraceLog(1,e);

			throw new SetTSException(sts);
		}
			
		
		log.outLog(6, "crateCAdESJapanNetTSAConfiguration [End]",this);
		// The object is only filled in here; generateEST adds it to the CAdES configuration.
		return conf;
	}
	
	/**
	 * CAdES生成結果チェック
	 * 
	 * @param generateResults CAdES生成結果
	 * @throws SetTSException
	 */

	protected void checkGenerateResults(GenerateResults generateResults) throws SetTSException {
		// Walks the results in index order and skips any result whose allGenerateResult is not 1.
		// The first flagged result ends the walk with an exception, since every branch of the
		// switch throws, either directly or inside a helper. A count of zero returns normally.
		log.outLog(6, "checkGenerateResults [Start]",this);

		try{
			//CAdES生成結果（GenerateResult）の数を取得
			int countGenerateResult = generateResults.countGenerateResult();
			log.outLog(8, "countGenerateResult=" + countGenerateResult, this);

			for(int i = 0; i < countGenerateResult ; i++){
				//CAdES生成結果を取得
				GenerateResult generateResult = generateResults.getGenerateResult(i);

				int allGenerateResult = generateResult.getAllGenerateResult();
				log.outLog(8, "No=" + i + " allGenerateResult=" + allGenerateResult, this);
				if(allGenerateResult == 1){
					//生成失敗時、SignerInfo単位の生成情報を取得
					SignerInfoGenerateResult signerInfoGenerateResult = generateResult.getSignerInfoGenerateResult();

					//SignerInfoの生成失敗理由を取得
					int generateFailureReason = signerInfoGenerateResult.getFailureReason();
					log.outLog(1,"signerInfoGenerateResult.getFailureReason==0x" + Integer.toString(generateFailureReason, 16), this);

					//失敗理由毎の処理
					SetTSStatus sts = null;
					// Signature and timestamp verification failures get detailed codes from the
					// verify results. The other named reason and all unknown reasons get fixed
					// codes.
					switch(generateFailureReason){
					case 268435458:
						//生成失敗理由=0x10000002の場合(署名データ検証に失敗)
						log.outLog(1,"署名データ検証に失敗", this);
						// The helper always throws, so control does not continue to the break.
						checkGenerateResultsVerifySignature(generateResults,signerInfoGenerateResult);
						break;
					case 268435459:
						//生成失敗理由=0x10000003の場合
						sts = new SetTSStatus(2486173697L);
						log.outLog(1,sts.getMessage() + "Code=" + sts.getStringCode() ,this);
						throw new SetTSException(sts);
					case 268435460:
						//生成失敗理由=0x10000004の場合(タイムスタンプ検証に失敗)
						log.outLog(1,"TST検証に失敗", this);
						checkGenerateResultsVerifyTSToken(generateResults,signerInfoGenerateResult);
						break;
					default:
						//その他エラー
						sts = new SetTSStatus(2486173698L);
						log.outLog(1,sts.getMessage() + "Code=" + sts.getStringCode() ,this);
						throw new SetTSException(sts);
					}
				}
			}
		} catch (CAdESParameterException e) {
			// Failures while reading the result objects get their own status code, distinct from
			// generation and configuration failures.
			SetTSStatus sts = new SetTSStatus(2485125124L);
			log.outLog(1,sts.getMessage() + "Code=" + sts.getStringCode() ,this);
			log.outStackTraceLog(1,e);
			throw new SetTSException(sts);
		}finally{
			log.outLog(6, "checkGenerateResults [End]",this);
		}
		return;
	}
	
	/**
	 * 署名データ検証に失敗した場合の処理
	 * 
	 * @param generateResults CAdES生成結果
	 * @param signerInfoGenerateResult SignerInfo単位の生成結果
	 * @throws SetTSException
	 */

	protected void checkGenerateResultsVerifySignature(GenerateResults generateResults,SignerInfoGenerateResult signerInfoGenerateResult) throws SetTSException {
		// Builds the status from all failure reasons of the SignerInfo and throws it; no input
		// leads to a normal return. An empty reason list gives a status with no codes, so nothing
		// is logged before the throw.
		log.outLog(6, "checkGenerateResultsVerifySignature [Start]",this);
		//戻り値.
		SetTSStatus status = null;

			try {
				//SignerInfo単位の検証結果を取得
				SignerInfoVerifyResult signerInfoVerifyResult = signerInfoGenerateResult.getSignerInfoVerifyResult();
				
				//署名データ検証において失敗した事柄の理由のリストを取得
				int[] reasons = signerInfoVerifyResult.getFailureReason();
				
				//検証理由をエラーコードに変換.
				status = createSetTSStatusFromSignerInfoVerifyResultFailureReasons(reasons);
	
				//エラーコード分のLogを出力.
				for(int j = 0; j < status.getStatusCount(); j++){
					log.outLog(1,status.getMessage(j) + "Code=" + status.getStringCode(j) ,this);
				}
				
				// The throw sits inside try, so finally still logs the end marker even though the
				// method never returns.
				throw new SetTSException(status);
			}finally{
				log.outLog(6, "checkGenerateResultsVerifySignature [End]",this);
			}
	}
	//SignerInfoVerifyResult.getFailureReason()の署名データ検証において失敗した事柄
	//を所定のエラーコードに変換.
	protected SetTSStatus createSetTSStatusFromSignerInfoVerifyResultFailureReasons(int[] reasons){
		// Each reason maps to exactly one code at the same index, so the status keeps the count
		// and order of the input, and duplicates stay duplicated. Several reasons can share a
		// code, as the first three cases do. Any unlisted reason gets the generic code used for
		// unknown failures elsewhere in this class.
		log.outLog(6, "createSetTSStatusFromSignerInfoVerifyResultFailureReasons [Start]",this);
		long sts[] = new  long[reasons.length];
		for(int i = 0; i < reasons.length; i++){
			log.outLog(1,"reasons[i]=0x" + Integer.toString(reasons[i], 16), this);
			switch(reasons[i]){
			case 262145:
			case 262146:
			case 262147:
				sts[i] = 2452619265L;
				break;
			case 262148:
				sts[i] = 2452619266L;
				break;
			case 327681:
				sts[i] = 2452684801L;
				break;
			case 327682:
			case 655361:
				sts[i] = 2452684802L;
				break;
			case 393217:
				sts[i] = 2452750337L;
				break;
			case 393218:
				sts[i] = 2452750338L;
				break;
			case 393219:
				sts[i] = 2452750341L;
				break;
			case 393221:
				sts[i] = 2452750342L;
				break;
			case 393222:
				sts[i] = 2452750343L;
				break;
			case 393223:
				sts[i] = 2452750344L;
				break;
			case 393224:
				sts[i] = 2452750345L;
				break;
			case 393225:
				sts[i] = 2452750352L;
				break;
			case 393232:
				sts[i] = 2452750339L;
				break;
			case 393233:
				sts[i] = 2452750340L;
				break;
			default:
				//その他エラー
				sts[i] = 2486173698L;
				break;
			}
		}
		log.outLog(6, "createSetTSStatusFromSignerInfoVerifyResultFailureReasons [End]",this);
		// This status carries several codes, which checkGenerateResultsVerifySignature reads back
		// by index for logging.
		return new SetTSStatus(sts);
	}
	
	/**
	 * タイムスタンプ検証に失敗した場合の処理
	 * 
	 * @param generateResults CAdES生成結果
	 * @param signerInfoGenerateResult SignerInfo単位の生成結果
	 * @throws SetTSException
	 */

	protected void checkGenerateResultsVerifyTSToken(GenerateResults generateResults,SignerInfoGenerateResult signerInfoGenerateResult) throws SetTSException {
		// Only the first timestamp verify result (index 0) is examined. Every branch of the switch
		// throws, so the method never returns normally, and reasons listed together share one
		// status code.
		log.outLog(6, "checkGenerateResultsVerifyTSTToken [Start]",this);
		//戻り値.
		SetTSStatus sts = null;

			try{
				//SignerInfo単位の検証結果を取得
				SignerInfoVerifyResult signerInfoVerifyResult = signerInfoGenerateResult.getSignerInfoVerifyResult();

				//SignerInfo単位の検証結果より、TimeStampTokenVerifyResultを取得
				TimeStampTokenVerifyResult timeStampTokenVerifyResult = signerInfoVerifyResult.getSTSVerifyResult(0);
				
				//タイムスタンプ検証成功条件確認の理由を取得
				int timeStampTokenVerifyResultReason = timeStampTokenVerifyResult.getReason();
				log.outLog(1,"timeStampTokenVerifyResultReason=0x" + Integer.toString(timeStampTokenVerifyResultReason, 16), this);
				
				switch(timeStampTokenVerifyResultReason){
				case 1:
				case 256:
				case 512:
				case 768:
				case 4096:
				case 8192:
				case 12288:
				case 805306368:
					sts = new SetTSStatus(2452815873L);
					log.outLog(1,sts.getMessage() + "Code=" + sts.getStringCode() ,this);
					// A SetTSException thrown here is not a CAdESParameterException, so it passes
					// the catch below unchanged.
					throw new SetTSException(sts);
				case 65536:
					sts = new SetTSStatus(2452815874L);
					log.outLog(1,sts.getMessage() + "Code=" + sts.getStringCode() ,this);
					throw new SetTSException(sts);
				case 131072:
				case 196608:
					sts = new SetTSStatus(2452815875L);
					log.outLog(1,sts.getMessage() + "Code=" + sts.getStringCode() ,this);
					throw new SetTSException(sts);
				case 458752:
					sts = new SetTSStatus(2452815876L);
					log.outLog(1,sts.getMessage() + "Code=" + sts.getStringCode() ,this);
					throw new SetTSException(sts);
				case 2097152:
				case 3145728:
					sts = new SetTSStatus(2452815877L);
					log.outLog(1,sts.getMessage() + "Code=" + sts.getStringCode() ,this);
					throw new SetTSException(sts);
				case 16777216:
					sts = new SetTSStatus(2452815878L);
					log.outLog(1,sts.getMessage() + "Code=" + sts.getStringCode() ,this);
					throw new SetTSException(sts);
				case 33554432:
					sts = new SetTSStatus(2452815879L);
					log.outLog(1,sts.getMessage() + "Code=" + sts.getStringCode() ,this);
					throw new SetTSException(sts);
				case 50331648:
					sts = new SetTSStatus(2452815880L);
					log.outLog(1,sts.getMessage() + "Code=" + sts.getStringCode() ,this);
					throw new SetTSException(sts);
				case 67108864:
					sts = new SetTSStatus(2452815881L);
					log.outLog(1,sts.getMessage() + "Code=" + sts.getStringCode() ,this);
					throw new SetTSException(sts);
				case 83886080:
					sts = new SetTSStatus(2452815888L);
					log.outLog(1,sts.getMessage() + "Code=" + sts.getStringCode() ,this);
					throw new SetTSException(sts);
				case 100663296:
					sts = new SetTSStatus(2452815889L);
					log.outLog(1,sts.getMessage() + "Code=" + sts.getStringCode() ,this);
					throw new SetTSException(sts);
				case 134217728:
					sts = new SetTSStatus(2452815890L);
					log.outLog(1,sts.getMessage() + "Code=" + sts.getStringCode() ,this);
					throw new SetTSException(sts);
				case 150994944:
					sts = new SetTSStatus(2452815891L);
					log.outLog(1,sts.getMessage() + "Code=" + sts.getStringCode() ,this);
					throw new SetTSException(sts);
				case 167772160:
					sts = new SetTSStatus(2452815892L);
					log.outLog(1,sts.getMessage() + "Code=" + sts.getStringCode() ,this);
					throw new SetTSException(sts);
				// Unlisted reasons get the generic code that the other unknown-failure paths also
				// use.
				default:
					//その他エラー
					sts = new SetTSStatus(2486173698L);
					log.outLog(1,sts.getMessage() + "Code=" + sts.getStringCode() ,this);
					throw new SetTSException(sts);
				}
					
			}catch(CAdESParameterException e){
				//検証結果の取得に失敗
				sts = new SetTSStatus(2485125124L);
				// A failure to read the verify results reuses the read-failure code from
				// checkGenerateResults.
				log.outLog(1,sts.getMessage() + "Code=" + sts.getStringCode() ,this);
				log.outStackTraceLog(1,e);
				throw new SetTSException(sts);
					
			}finally{
				log.outLog(6, "checkGenerateResultsVerifyTSTToken [End]",this);
			}
	}


}
