/*
 * Verifies the signatures in a PDF with the PAdES library and turns the library's result into an
 * array of VeriStatus objects: one per signature, followed by one per document time stamp.
 * verifySignData runs three steps in a fixed order. configurationPAdES builds the library
 * configuration from environment folders and flags, verifyPAdESLib runs the verifier, and
 * getPAdESVerifyResult maps statuses, failure reasons, certificate fields and extension dates.
 * Failure reasons become server codes through padesLibCAdESVeriToServerCode,
 * cadesLibToVeriServerCode, getVerifyServerCode and getSTSResonCode. The instance keeps the
 * document, the per-signature separated data and a cached retry result, so a failing CAdES-T
 * signature can be verified again with CRL checking turned off.
 */
package jp.co.obtezo.mistyguard.spdfs;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import jp.co.obtezo.mistyguard.pdf.PDFStructure;
import jp.co.mitsubishielectric.security.cades.result.SignerInfoVerifyResult;
import jp.co.mitsubishielectric.security.cades.result.TimeStampTokenVerifyResult;
import jp.co.mitsubishielectric.security.cades.result.VerifyResults;
import jp.co.mitsubishielectric.security.pades.config.PAdESConfiguration;
import jp.co.mitsubishielectric.security.pades.result.PAdESCAdESVerifyResult;
import jp.co.mitsubishielectric.security.pades.result.PAdESCAdESVerifyResults;
import jp.co.mitsubishielectric.security.pades.result.PAdESDTSGeneration;
import jp.co.mitsubishielectric.security.pades.result.PAdESDTSVerifyResult;
import jp.co.mitsubishielectric.security.pades.result.PAdESDTSVerifyResults;
import jp.co.mitsubishielectric.security.pades.result.PAdESVerifyResult;
import jp.co.mitsubishielectric.security.pades.verify.PAdESVerifier;

/**
 * Most steps log their start and end, then wrap any unexpected exception in a VeriException with a
 * fixed status code per step. Callers therefore see only VeriException from verification, and the
 * code tells them which step failed.
 */
public class VerifySignData extends SPDFSObject {
	/**
	 * Flag value passed to verifySignData to turn CRL checking off. configurationPAdES enables CRL
	 * checking only when both this flag and the environment setting are non-zero, and the no-CRL
	 * retry passes this value.
	 */
	protected static int  CRLVERYFY_OFF = 0; // Verify時にCRL失効確認を行わない
	protected static int  ENV_CRLVERYFY_ON  = 1; // 環境設定CRL失効確認をONに設定する場合
	/**
	 * Matched to the library's signature results by index: entry i supplies the separated data for
	 * signature i. It must therefore hold at least as many entries as the PDF has signatures. The
	 * default constructor leaves it null.
	 */
	SignDataSeparateData [] signInfoData = null; // 署名情報分離データクラス
	/**
	 * Remembered by verifySignData so that getPAdESVerifyResult can run the no-CRL retry on the
	 * same document without being passed it again.
	 */
	PDFStructure oVerfyPDFDoc = null; //検証用PDFドキュメント
	/**
	 * Full result array of the no-CRL retry. Once set, it is reused for every later signature that
	 * needs a retry instead of verifying again. Nothing in this class resets it, so it also
	 * persists into later calls on the same instance.
	 */
	VeriStatus[] veriRetryStatus = null;
	/**
	 * Set to true once the first no-CRL retry has returned. While it is true and no retry result
	 * is cached, the signature loop stops instead of starting another retry.
	 */
	private boolean bVerifyRetryFlag = false;

	/**
	 * デフォルトコンストラクタ
	 */
	public VerifySignData() {
		super();
	}

	/**
	 * コンストラクタ
	 * @param sd 署名情報分離データ
	 */
	public VerifySignData(SignDataSeparateData[] sd) {
		// The array is stored as given, not copied, so later changes by the caller are seen here.
		// Its entries are paired with signatures by position in getPAdESVerifyResult.
		signInfoData = sd;
	}

	/**
	 * 署名情報を検証
	 * @param oPDFDocument 検証対象のPDFオブジェクト
	 * @param crlVerifyFlag CertVerifyFlag
	 * 				0：false	CRLVerifyを行わない<BR>
	 * 				1：true		CRLVerifyを行う<BR>
	 * @return PDFのVerifyStatusオブジェクトの配列
	 * @throws VeriException VeriExceptionが発生した場合
	 */
	public VeriStatus[] verifySignData(PDFStructure oPDFDocument, int crlVerifyFlag) throws VeriException {
		VeriStatus[] veriStatus = null;		// 検証結果
		PAdESConfiguration padesConf = null;
									//　　PDFLibPAdES 環境設定クラス
		PAdESVerifyResult padesVerifyRet = null;
									//　　PDFLibPAdES 検証結果クラス
		try{
			log.outLog(3, "verifySignData [Start]", this);
			log.outLog(4, "crlVerifyFlag : " + crlVerifyFlag, this);

			// Stored before anything else because getPAdESVerifyResult may call verifySignData
			// again on this same document when a signature needs a retry without CRL checking.
			oVerfyPDFDoc = oPDFDocument;

			// 　　PDFLibPAdES 環境設定(PAdESConfiguration)
			padesConf = configurationPAdES(crlVerifyFlag);

			//　　PDFLibPAdES 検証
			padesVerifyRet = verifyPAdESLib(oPDFDocument, padesConf);

			// 検証結果編集
			veriStatus = getPAdESVerifyResult(padesVerifyRet);
		}catch(VeriException veriEx){
			// A VeriException from any step already carries its own code and has already been
			// logged, so it passes through unchanged instead of being replaced by the generic code
			// below.
			throw veriEx;
		}catch(Exception ex){
			// Any other exception is logged with its stack trace and replaced by a VeriException
			// with one fixed code, so the library's own exception types never reach the caller.
			VeriStatus veriSts = new VeriStatus(2458910721L);

			log.outLog(1, veriSts.getMessage() + "Code=" + Long.toString(veriSts.getCode(), 16), this);
			log.outStackTraceLog(1, ex);
			throw new VeriException(veriSts);
		}catch(Error er){
			// Errors are caught as well and converted in the same way, so even a thrown Error
			// reaches the caller as a VeriException with the same code as an exception.
			VeriStatus veriSts = new VeriStatus(2458910721L);

			log.outLog(1, veriSts.getMessage() + "Code=" + Long.toString(veriSts.getCode(), 16), this);
			log.outStackTraceLog(1, er);
			throw new VeriException(veriSts);
		}
		finally{
			log.outLog(3, "verifySignData [End]", this);
		}

		// Reached only on success. The array holds one entry per signature and, for PAdES-LTV
		// documents, one entry per document time stamp after them.
		return veriStatus;
	}
	/**
	 * PDFLibPAdES 環境設定(PAdESConfiguration)
	 * @param noCRLVerifyFlag CertVerifyFlag
	 * 				0：false	CRLVerifyを行わない<BR>
	 * 				1：true		CRLVerifyを行う(設定ファイルの設定を参照する)<BR>
	 * @return PDFLibPAdES 環境設定クラス
	 * @throws VeriException VeriExceptionが発生した場合
	 */
	protected PAdESConfiguration configurationPAdES(int noCRLVerifyFlag) throws VeriException{
		String certStoreFolder = null;			// RevocationFileフォルダ
		String tsaCertStoreFolder = null;		// TSAStoreフォルダ
		String trustAnchorFolder = null;		// AnchorStoreフォルダ
		String errMsg = null;
		PAdESConfiguration padesConf = null;		//　　PDFLibPAdES 環境設定クラス
		try{
			log.outLog(6, "configurationPAdES [Start]", this);
			log.outLog(7, "noCRLVerifyFlag : " + noCRLVerifyFlag, this);

			// ファイルフォルダパス読み込み
			certStoreFolder = envInfo.getCertStoreFolder();
			// The three folders are checked in a fixed order, and the first one that is null or
			// empty is recorded by name. Later folders are not read once one is missing, so the
			// log names only the first gap.
			if(certStoreFolder == null || certStoreFolder.length() == 0){
				errMsg = "CertStoreFolder";
			}else{
				log.outLog(9, "CertStoreFolder:" + certStoreFolder, this);
				// TSAStoreフォルダ読み込み
				tsaCertStoreFolder = envInfo.getTSACertStoreFolder();
				if(tsaCertStoreFolder == null || tsaCertStoreFolder.length() == 0){
					errMsg = "TSACertStoreFolder";
				}else{
					log.outLog(9, "TSACertStoreFolder:" + tsaCertStoreFolder, this);
					trustAnchorFolder = envInfo.getTrustAnchorFolder();
					if(trustAnchorFolder == null || trustAnchorFolder.length() == 0){
						errMsg = "TrustAnchorFolder";
					}else{
						log.outLog(9, "TrustAnchorFolder:" + trustAnchorFolder, this);
					}
				}
			}

			// A missing folder stops configuration before any PAdESConfiguration is built. The
			// failure carries the configuration error code, the same code the catch below uses for
			// any other failure in this method.
			if(errMsg != null){
				VeriStatus sts = new VeriStatus(2451570689L);
				log.outLog(1, errMsg + "の設定データが取得できません。", this);

				throw new VeriException(sts);
			}

			//------------------------------------------------
			//　　PDFLibPAdES 環境設定
			//------------------------------------------------
			padesConf = new PAdESConfiguration();

			// Trust Anchorフォルダの設定
			padesConf.addTrustAnchorFolder(trustAnchorFolder);

			// 証明書失効情報フォルダの設定
			padesConf.addESCertStoreFolder(certStoreFolder);

			// TSA証明書格納フォルダの設定
			padesConf.addTSACertStoreFolder(tsaCertStoreFolder);

			// CRL検証の有無（1：あり, 0：なし）
			if(envInfo.getCRLVerify() != 0 && noCRLVerifyFlag != 0){
				// CRL checking is on only when both the environment setting and the caller's flag
				// are non-zero. For example, an environment value of 1 combined with CRLVERYFY_OFF
				// gives false, which is how the retry in getPAdESVerifyResult turns CRL checking
				// off.
				log.outLog(9, "setCRLVerify true.", this);
				padesConf.setCRLVerify(true);
			}else{
				log.outLog(9, "CRLVerify OFF !! setCRLVerify false.", this);
				padesConf.setCRLVerify(false);
			}

			//　失効確認への対応
			if(envInfo.getVerifyRevocationMode() == 2){
				// Only the environment value 2 is passed through. Every other value, including 0
				// and a missing setting, selects mode 1.
				log.outLog(9, "setVerifyRevocationMode「REVOCATION_MODE_OCSP」", this);
				padesConf.setVerifyRevocationMode(2);
			}else{
				// 設定無し or 0 or 1 の場合
				log.outLog(9, "setVerifyRevocationMode 「REVOCATION_MODE_CRL」", this);
				padesConf.setVerifyRevocationMode(1);
			}

		}catch(Exception ex){
			// Any failure while reading settings or building the configuration ends in the same
			// configuration error code as a missing folder.
			VeriStatus errorSts = new VeriStatus(2451570689L);

			log.outLog(1, errorSts.getMessage() + "Code=" + Long.toString(errorSts.getCode(), 16), this);
			log.outStackTraceLog(1, ex);
			throw new VeriException(errorSts);
		}
		finally{
			log.outLog(6, "configurationPAdES [End]", this);
		}

		return padesConf;
	}

	/**
	 * PDFLibPAdES 検証
	 * @param oPDFDoc PDFドキュメント
	 * @param padesConf PDFLibPAdES 環境設定クラス
	 * @return PDFLibPAdES 検証結果クラス
	 * @throws VeriException VeriExceptionが発生した場合
	 */
	protected PAdESVerifyResult verifyPAdESLib(PDFStructure oPDFDoc, PAdESConfiguration padesConf) throws VeriException{
		PAdESVerifier padesVerify = null;
										// PDFLib 検証クラス
		PAdESVerifyResult verifyRets = null;
										// PDFLib 検証結果クラス
		try{
			log.outLog(6, "verifyPAdESLib [Start]", this);

			// A new verifier is created on each call, so configuration from an earlier call, such
			// as CRL checking before a retry, never carries over.
			padesVerify = new PAdESVerifier();

			padesVerify.setConfiguration(padesConf);

			//------------------------------------------------
			//　PDFLibPAdES 検証
			//------------------------------------------------
			log.outLog(9, "PAdESLibrary verify start !!", this);
			// The verification itself. Whatever it throws is mapped to the verification error code
			// below, which differs from the configuration code and the result-editing code.
			verifyRets = padesVerify.verify(oPDFDoc);
			log.outLog(9, "PAdESLibrary verify end !!", this);

		}catch(Exception ex){
			VeriStatus errorSts = new VeriStatus(2451570690L);

			log.outLog(1, errorSts.getMessage() + "Code=" + Long.toString(errorSts.getCode(), 16), this);
			log.outStackTraceLog(1, ex);
			throw new VeriException(errorSts);
		}
		finally{
			log.outLog(6, "verifyPAdESLib [End]", this);
		}

		return verifyRets;
	}

	/**
	 * PDFLibPAdES 検証結果取得
	 * @param veriResult PDFLibPAdES 検証結果クラス
	 * @return PDFのVerifyStatusオブジェクトの配列
	 * @throws VeriException VeriExceptionが発生した場合
	 */
	protected VeriStatus[] getPAdESVerifyResult(PAdESVerifyResult veriResult) throws VeriException{
		VeriStatus[] veriStatus = null;
		int allVeriResultSts = 0;		//　　全体の検証ステータス
		PAdESCAdESVerifyResults padesCAdESVeriRets = null; //　PDFLibPAdES CAdES検証結果リスト
		PAdESCAdESVerifyResult padesCAdESVeriRet = null; //　PDFLibPAdES CAdES検証結果
		int cadesResultCount = 0;						//　署名データ数
		PAdESDTSVerifyResults padesDTSVeriRets = null; //　PDFLibPAdES DTS検証結果リスト
		PAdESDTSVerifyResult padesDTSVeriRet = null; //　PDFLibPAdES DTS検証結果
		int dtsResultCount = 0;						//　DTS数
		String dtsGenTime = null;					//　DTS.TSP発行日時
		Certificate dtsTSACert = null;				//　DTSのTSA証明書
		int cadesVeriStatus = 0;					//　CAdES検証結果
		long[] signVerifyFailCode = null;				//　エラーコード
		int verifyDataFrom = 0;								// 検証データフォーム
		int dtsVeriStatus = 0;							// DTS.TSP 検証ステータス
		int padesDTSVeriReason = 0;						// DTS.TSP 検証理由
		long dtsVeriFailCode = 0;						// DTS.TSP検証失敗理由Code
		// Number of days subtracted from a time stamp's earliest invalidation date to get its next
		// extension start day.
		int nextExtensionStartDayOffset = 0;			// タイムスタンプ延長 延長開始日(オフセット)
		// Read from the environment for each time stamp, but used only in the test of whether both
		// offsets are zero.
		int	nextExtensionCRLEndDayOffset =0;			// タイムスタンプ延長 CRL有効期限到達日(オフセット)
		Calendar nextExtensionStartDay = null;			// タイムスタンプ延長 なるべく早くに再付与処理を行う日
		int veriStsCount = 0;
		// Set per CAdES-T failure when that signature's code list contains the code that triggers
		// the no-CRL retry.
		boolean bNoSignerCrl = false;

		try{
			log.outLog(6, "getPAdESVerifyResult [Start]", this);

			//------------------------------------------------
			//　　全体の検証ステータス編集
			//------------------------------------------------
			allVeriResultSts = veriResult.getAllVerifyResult();
			log.outLog(5, "AllVerifyResult :" + Integer.toString(allVeriResultSts, 16), this);

			//------------------------------------------------
			//　　PDFLibPAdES CAdES検証結果リスト取得
			//------------------------------------------------
			padesCAdESVeriRets = veriResult.getPAdESCAdESVerifyResults();

			// A null signature list leaves the count at zero, so only document time stamps, if
			// any, fill the array.
			if(padesCAdESVeriRets != null){
				// 署名データ数取得
				cadesResultCount = padesCAdESVeriRets.size();
				log.outLog(8, "Signature data count : " + cadesResultCount, this);
			}

			//　　「署名データ数」＋「DTS数」＝「VeriStatusの配列数」とする
			if(veriResult.isLTV()){
				// Array layout: signatures first at indexes 0 to cadesResultCount-1, then document
				// time stamps at cadesResultCount+c. With two signatures and one time stamp, the
				// array has length 3 and the time stamp sits at index 2.
				log.outLog(9, "Verify PDFData PAdES-LTV.", this);
				//------------------------------------------------
				//　　PDFLibPAdES DTS検証結果リスト取得
				//------------------------------------------------
				padesDTSVeriRets = veriResult.getPAdESDTSVerifyResults();
				// DTS数取得
				dtsResultCount = padesDTSVeriRets.size();
				log.outLog(8, "Document TimeStamp data count : " + dtsResultCount, this);
				// VeriStatusオブジェクトを生成
				veriStatus = new VeriStatus[cadesResultCount + dtsResultCount];
			}else{
				log.outLog(9, "Verify PDFData  Signature only.", this);
				// VeriStatusオブジェクトを生成
				veriStatus = new VeriStatus[cadesResultCount];
			}

			// Each signature entry is built in stages: status and codes, then certificate fields,
			// then separated data, then form, dates and the retry check. Each stage may return a
			// replacement object, so its result is stored back into veriStatus[i] every time.
			for(int i=0; i<cadesResultCount; i++){
				//　　PDFLibPAdES CAdES検証結果取得
				log.outLog(5, "---- Signature[" + i + "] Verify Result Get Start. ----", this);

				padesCAdESVeriRet = (PAdESCAdESVerifyResult)padesCAdESVeriRets.get(i);
				//　　PDFLibPAdES CAdES検証結果　編集
				cadesVeriStatus = padesCAdESVeriRet.getStatus();
				log.outLog(8, "Signature[" + i + "] VerifyStatus : " + cadesVeriStatus, this);

				// Library status 0 means success, 2 means warning and any other value means
				// failure. They become verifyStatus 0, 2 and 3, and only warnings and failures
				// carry converted reason codes.
				if(cadesVeriStatus == 0){
					// CAdES検証結果がSuccessの場合
					log.outLog(5, "Signature[" + i + "] Verify Result is Success.", this);
					veriStatus[i] = new VeriStatus(0L);
					veriStatus[i].verifyStatus = 0;

				}else if(cadesVeriStatus == 2){
					// CAdES検証結果がWarningの場合
					// エラーコード取得
					signVerifyFailCode = padesLibCAdESVeriToServerCode(padesCAdESVeriRet.getFailureReasons(), padesCAdESVeriRet);
					// Only the first converted code is logged, though the status is built from the
					// whole array. The converter always returns at least one element, so index 0
					// exists.
					log.outLog(5, "Signature[" + i + "] Verify Result is Warning. WarningCode : " + Long.toString(signVerifyFailCode[0], 16), this);

					veriStatus[i] = new VeriStatus(signVerifyFailCode);
					veriStatus[i].verifyStatus = 2;

				}else{
					// CAdES検証結果がFailureの場合
					log.outLog(5, "Signature[" + i + "] Verify Result is Failure.", this);

					// エラーコード取得
					signVerifyFailCode = padesLibCAdESVeriToServerCode(padesCAdESVeriRet.getFailureReasons(), padesCAdESVeriRet);
					veriStatus[i] = new VeriStatus(signVerifyFailCode);
					veriStatus[i].verifyStatus = 3;
				}

				// 証明書・日付編集
				// CAdES・CMS両方は同じ形式で取得できるので
				// CAdES検証結果から証明書を取得し、指定する
				veriStatus[i] = getCertificateInfo(padesCAdESVeriRet.getCAdESVerifyResults(), veriStatus[i]);

				// 署名情報分離データクラスから署名日時・長期署名フラグ・全体検証フラグを登録
				veriStatus[i] = signInfoData[i].toVeriStatus(veriStatus[i]);

				// Forms 0 to 3 are copied unchanged. Any other value leaves verifyDataForm as the
				// earlier stages set it.
				verifyDataFrom = padesCAdESVeriRet.getPAdESForm();
				log.outLog(8, "Signature[" + i + "] DataFrom : " + verifyDataFrom, this);
				if( verifyDataFrom == 0){
					//　　CMS
					veriStatus[i].verifyDataForm = 0;

				}else if( verifyDataFrom == 1 ){
					//　　CAdES-BES
					veriStatus[i].verifyDataForm = 1;

				}else if( verifyDataFrom == 2 ){
					//　　CAdES-T
					veriStatus[i].verifyDataForm = 2;

				}else if( verifyDataFrom == 3 ){
					//　　CAdES-LTV
					veriStatus[i].verifyDataForm = 3;
				}

				// Parsed from signDate as it stands after the earlier stages. A string of 13
				// characters or fewer gives a null calendar instead of an error.
				veriStatus[i].signDateCalendar = signDataStrToCal(veriStatus[i].signDate);

				//-----------------------------------------------
				//　失効確認への対応
				//-----------------------------------------------
				if(cadesVeriStatus == 0 || cadesVeriStatus == 2){
					//　次回延長日編集
					veriStatus[i].nextExtensionEndCalendar = padesCAdESVeriRet.getEarliestInvalidationDate();
					// Only successful or warning signatures get an extension end date, taken from
					// the library's earliest invalidation date. Failed signatures fall through to
					// the CAdES-T retry check instead.
					log.outLog(8, "nextExtensionEndCalendar : " + VeriStatus.CalendartoString(veriStatus[i].nextExtensionEndCalendar), this);

					//-----------------------------------------------
					// CAdES-Tデータ判定
					//-----------------------------------------------
				}else if( verifyDataFrom == 2 ){
					//　　CAdES-T
					log.outLog(8, "Signature[" + i + "] is CAdES-T.", this);

					//-----------------------------------------------
					// 現在日付取得
					//-----------------------------------------------
					Calendar nowDateCal = Calendar.getInstance();
					// The retry check below compares this current time with the signer
					// certificate's notAfter, which getSignCertInfo stored in validityDateCalendar
					// in the default time zone.
					log.outLog(8, "Now Date : " + VeriStatus.CalendartoString(nowDateCal), this);

					//-----------------------------------------------
					//　署名証明書のNotAfter確認
					//-----------------------------------------------
					log.outLog(8, "EECert validityDate : " + VeriStatus.CalendartoString(veriStatus[i].validityDateCalendar), this);
					// Reset for each signature so that a match on an earlier signature does not
					// carry over.
					bNoSignerCrl = false;

					//-----------------------------------------------
					// Code=92320008発生確認
					//-----------------------------------------------
					veriStsCount = veriStatus[i].getStatusCount();
					log.outLog(8, "veriStsCount : " + veriStsCount, this);
					// Scans every code of this signature and stops at the first one equal to
					// 2452750344L, which getVerifyServerCode produces for library reason 393223.
					for(int j=0; j<veriStsCount; j++){
						log.outLog(8, "VeriStatus Code[" + j + "] : " + Long.toString(veriStatus[i].getCode(j), 16), this);
						if(veriStatus[i].getCode(j) == 2452750344L)
						{
							log.outLog(9, "Signature[" + i + "] is Code=[92320008].  bNoSignerCrl set true.", this);
							bNoSignerCrl = true;
							break;
						}
					}

					//-----------------------------------------------
					// CAdES-T判定とCode=92320008発生確認
					//-----------------------------------------------
					if( nowDateCal.compareTo(veriStatus[i].validityDateCalendar) > 0  && bNoSignerCrl)
					{
						// The retry applies only when all of these hold: the signature failed, it
						// is CAdES-T, the signer certificate has expired by now, and the code
						// above is present.
						log.outLog(9, "VerifyData is CAdES-T and SignCert Expired and VerifyError Code=[92320008].", this);
						//-----------------------------------------------
						// 任意CRL失効モードの取得
						//-----------------------------------------------
						if( veriRetryStatus == null )
						{
							//-----------------------------------------------
							// リトライフラグ確認
							//-----------------------------------------------
							if( bVerifyRetryFlag )
							{
								log.outLog(5, "bVerifyRetryFlag is true. Verify Retry Break.", this);
								break;
							}

							//-----------------------------------------------
							// CRL失効モードOFFで再度検証を行う
							//-----------------------------------------------
							log.outLog(5, "---- No CRL Revocation Mode Verify Retry [Start] ----", this);
							//　 CRLを検証しない条件で再度検証
							veriRetryStatus = verifySignData(oVerfyPDFDoc, CRLVERYFY_OFF);
							// The recursive verifySignData call above reruns configuration,
							// verification and this method with CRL checking off. Its whole result
							// array is kept in veriRetryStatus, so later signatures that qualify
							// reuse it instead of verifying again.
							log.outLog(5, "---- No CRL Revocation Mode Verify Retry [End] ----", this);

							//-----------------------------------------------
							// リトライフラグON
							//-----------------------------------------------
							bVerifyRetryFlag = true;
						}
						else
						{
							// A cached retry result, from an earlier signature or an earlier call
							// on this instance, is used without verifying again.
							log.outLog(9, "No CRL Revocation Mode VerifyStatus set Result. ", this);
						}

						//-----------------------------------------------
						// 再検証データを使用するか判定
						//-----------------------------------------------
						if( veriRetryStatus != null )
						{
							//-----------------------------------------------
							// 成功の場合
							//-----------------------------------------------
							if( veriRetryStatus[i].isSuccess() )
							{
								// A signature that passes without CRL checking is not reported as
								// a plain success. Its status is given a new status built from a
								// fixed code through copyStatus and downgraded to warning (2).
								log.outLog(8, "Signature["+i+"]  No CRL Revocation Mode Verify Result is Success.", this);
								VeriStatus sts = new VeriStatus(2450522112L);
								veriRetryStatus[i].copyStatus(sts);
								// 検証ステータスを段階警告へ
								veriRetryStatus[i].verifyStatus = 2;
							}
							else
							{
								log.outLog(8, "Signature["+i+"]  No CRL Revocation Mode Verify Result is Failure.", this);
							}
							// The retry entry at the same index replaces the original entry
							// completely, whether it succeeded or failed. This depends on both
							// runs listing signatures in the same order.
							veriStatus[i] = veriRetryStatus[i];
						}
					}
				}

				log.outLog(5, "---- Signature[" + i + "] Verify Result Get End. ----", this);
			}

			// Time stamp results are read only for LTV documents, the same condition that reserved
			// their slots in the array.
			if(veriResult.isLTV()){
				for(int c=0; c<dtsResultCount; c++){
					log.outLog(5, "---- Document TimeStamp[" + c + "] Verify Result Get Start. ----", this);

					//　　DTS検証結果のインスタンス
					padesDTSVeriRet = (PAdESDTSVerifyResult)padesDTSVeriRets.get(c);

					//　　PDFLibPAdES DTS検証結果　編集
					dtsVeriStatus = padesDTSVeriRet.getResult();
					log.outLog(8, "Document TimeStamp[" + c + "] VerifyStatus : " + Long.toString(dtsVeriStatus, 16), this);

					// The branches treat library result 536870912 as failure, 0 as success and
					// 268435456 as warning. A failed time stamp gets its converted reason code,
					// verifyStatus 3 and form 3, but no generation time, TSA certificate or
					// extension dates.
					if(dtsVeriStatus == 536870912){
						// DTS検証結果がFailureの場合
						log.outLog(5, "Document TimeStamp[" + c + "] Verify Result is Failure.", this);

						// DTS検証失敗理由
						padesDTSVeriReason = padesDTSVeriRet.getReason();
						// エラーコード取得
						dtsVeriFailCode = getSTSResonCode(padesDTSVeriReason);
						log.outLog(5, "Document TimeStamp Verify ErrorCode : " + Long.toString(dtsVeriFailCode, 16), this);

						// エラーコードをVeriStatusの作成
						veriStatus[cadesResultCount + c] = new VeriStatus(dtsVeriFailCode);
						// 検証失敗の設定
						veriStatus[cadesResultCount + c].verifyStatus = 3;
						// データフォームの設定
						veriStatus[cadesResultCount + c].verifyDataForm = 3;

					}else{
						if(dtsVeriStatus == 0){
							// DTS検証結果がSuccessの場合
							log.outLog(5, "Document TimeStamp[" + c + "] Verify Result is Success.", this);

							// データフォームのみの設定
							veriStatus[cadesResultCount + c] = new VeriStatus(0L);
							// 検証成功の設定
							veriStatus[cadesResultCount + c].verifyStatus = 0;

						}else if(dtsVeriStatus == 268435456){
							// DTS検証結果がWarningの場合
							// DTS検証失敗理由
							padesDTSVeriReason = padesDTSVeriRet.getReason();
							// エラーコード取得
							dtsVeriFailCode = getSTSResonCode(padesDTSVeriReason);
							log.outLog(5, "Document TimeStamp[" + c + "] Verify Result is Warning. WarningCode : " + Long.toString(dtsVeriFailCode, 16), this);

							// エラーコードをVeriStatusの作成
							veriStatus[cadesResultCount + c] = new VeriStatus(dtsVeriFailCode);
							// 検証成功の設定
							veriStatus[cadesResultCount + c].verifyStatus = 2;
						}

						// データフォームの設定
						veriStatus[cadesResultCount + c].verifyDataForm = 3;
						// TSP発行時刻の取得
						dtsGenTime = VeriStatus.CalendartoString(padesDTSVeriRet.getGenTime());
						log.outLog(8, "dtsGenTime : " + dtsGenTime, this);
						// The generation time is stored twice: as the string from CalendartoString
						// in gemTime and as the Calendar itself in gemTimeCalendar.
						veriStatus[cadesResultCount + c].gemTime = dtsGenTime;
						veriStatus[cadesResultCount + c].gemTimeCalendar = padesDTSVeriRet.getGenTime();

						// TSA証明書
						dtsTSACert = padesDTSVeriRet.getCertificate(0);
						// TSA証明書情報をVeriStatusに設定
						veriStatus[cadesResultCount + c] = getTSACertInfo(dtsTSACert, veriStatus[cadesResultCount + c]);

						//-----------------------------------------------
						// 次回延長日編集
						//-----------------------------------------------
						veriStatus[cadesResultCount + c].nextExtensionEndCalendar = padesDTSVeriRet.getEarliestInvalidationDate();
						log.outLog(8, "nextExtensionEndCalendar : " + VeriStatus.CalendartoString(veriStatus[cadesResultCount + c].nextExtensionEndCalendar), this);

						//-----------------------------------------------
						// 次回延長日取得
						//-----------------------------------------------
						//　タイムスタンプ延長 延長開始日オフセット
						nextExtensionStartDayOffset = envInfo.getNextExtensionStartDayOffset();
						log.outLog(8, "nextExtensionStartDayOffset : " + nextExtensionStartDayOffset, this);
						//　タイムスタンプ延長 CRL有効期限到達日(オフセット)
						nextExtensionCRLEndDayOffset = envInfo.getNextExtensionCRLEndDayOffset();
						log.outLog(8, "nextExtensionCRLEndDayOffset : " + nextExtensionCRLEndDayOffset, this);

						//-----------------------------------------------
						// 延長開始日とCRL有効期限日到達日のオフセット設定確認
						//-----------------------------------------------
						if(nextExtensionStartDayOffset == 0 && nextExtensionCRLEndDayOffset == 0){
							//　厳格なる延長モード(なるべく早くに再付与処理を行う)
							log.outLog(9, "Compulsive extension mode. nextExtensionStartDay set SystemDate.", this);
							// Both offsets zero means extending as early as possible, so the start
							// day is simply the current system time.
							nextExtensionStartDay = Calendar.getInstance();	//システム日付
						}else{
							// 最小確定日時で延長
							nextExtensionStartDay = padesDTSVeriRet.getEarliestInvalidationDate();
							//　オフセット調整
							nextExtensionStartDay.add(Calendar.DAY_OF_YEAR, -nextExtensionStartDayOffset);
						}
						//　次回延長日付セット
						veriStatus[cadesResultCount + c].nextExtensionStartCalendar = nextExtensionStartDay;
						// Otherwise the start day is the earliest invalidation date moved back by
						// the start offset in days. An offset of 30 puts it 30 days before that
						// date. The CRL end offset only takes part in the zero test above.
						log.outLog(8, "nextExtensionStartCalendar : " + VeriStatus.CalendartoString(veriStatus[cadesResultCount + c].nextExtensionStartCalendar), this);
					}

					log.outLog(5, "---- Document TimeStamp[" + c + "] Verify Result Get End. ----", this);
				}
			}

			//------------------------------------------------
			//　　検証失敗のログ出力
			//------------------------------------------------
			for(int n=0; n<veriStatus.length; n++){
				// Logs every code of each entry that is not a success. It reads every slot, so it
				// expects each slot to have been filled by the loops above.
				if(!veriStatus[n].isSuccess()){
					log.outLog(2, "VeriStatus[" + n + "] Verify Result is Failure.", this);

					for(int j=0; j<veriStatus[n].getStatusCount(); j++){
						log.outLog(2, veriStatus[n].getMessage(j) + "Code=" + veriStatus[n].getStringCode(j), this);
					}
				}
			}

		}catch(VeriException veriEx){
			throw veriEx;
		}catch(Exception ex){
			// Any other failure while editing results maps to the result-editing code, which
			// getCertificateInfo, the code converters and signDataStrToCal also use.
			VeriStatus errorSts = new VeriStatus(2451570691L);

			log.outLog(1, errorSts.getMessage() + "Code=" + Long.toString(errorSts.getCode(), 16), this);
			log.outStackTraceLog(1, ex);
			throw new VeriException(errorSts);
		}
		finally{
			log.outLog(6, "getPAdESVerifyResult [End]", this);
		}

		return veriStatus;
	}

	/**
	 * 証明書情報取得
	 * @param cadesVeriResults CAdES検証結果のインスタンス
	 * @param veriSts VeriStatus
	 * @return VeriStatus　証明書情報編集後の検証ステータス
	 * @throws VeriException VeriExceptionが発生した場合
	 */
	protected VeriStatus getCertificateInfo(VerifyResults cadesVeriResults, VeriStatus veriSts) throws VeriException{
		int veriRetCount = 0;
		int certCount = 0;
		int stsCount = 0;
		int stsCertCount = 0;
		String tstGenTime = null;
		VeriStatus veriRetSts = null;

	    SignerInfoVerifyResult signInfoResult = null;
	    Certificate signCert = null;
	    TimeStampTokenVerifyResult stsVeriResult = null;
	    Certificate tsaCert = null;

		try{
			log.outLog(6, "getCertificateInfo [Start]", this);

			// Only the first verify result is used. The count is logged but limits nothing.
			veriRetCount = cadesVeriResults.countVerifyResult();
			log.outLog(9, "VerifyResultCount : " + veriRetCount, this);

			//------------------------------------------------
			//　　CAdES検証結果の取得
			//------------------------------------------------
			signInfoResult = cadesVeriResults.getVerifyResult(0).getSignerInfoVerifyResult();

			// Only the first signature time-stamp result is kept when there is one. Its generation
			// time and certificate are applied after the signer certificate.
			stsCount = signInfoResult.countSTSVerifyResult();
			log.outLog(9, "stsVerifyResultCount : " + stsCount, this);

			if(stsCount != 0){
				stsVeriResult = signInfoResult.getSTSVerifyResult(0);
			}

			//------------------------------------------------
			//　　署名証明書取得
			//------------------------------------------------
			certCount = signInfoResult.countCertificate();
			log.outLog(9, "CertificateCount : " + certCount, this);

			// With no signer certificate, the incoming status is passed on unchanged, so the
			// time-stamp data below is still attached to it.
			if(certCount > 0){
				signCert = signInfoResult.getCertificate(0);
				veriRetSts = getSignCertInfo(signCert, veriSts);

			}else{
				veriRetSts = veriSts;
			}

			//------------------------------------------------
			//　　TSP発行日時
			//------------------------------------------------
			if(stsCount != 0){
				// gemTime receives the string form and gemTimeCalendar the Calendar of the
				// signature time stamp's generation time.
				tstGenTime = VeriStatus.CalendartoString(stsVeriResult.getGenTime());
				log.outLog(9, "tstGenTime : " + tstGenTime, this);
				veriRetSts.gemTime = tstGenTime;
				veriRetSts.gemTimeCalendar = stsVeriResult.getGenTime();

				//------------------------------------------------
				//　　TSA証明書取得
				//------------------------------------------------
				stsCertCount = stsVeriResult.countCertificate();
				log.outLog(9, "stsCertCount : " + stsCertCount, this);

				// Only the first certificate in the time-stamp result is treated as the TSA
				// certificate. With none, the TSA fields stay as they were.
				if(stsCertCount > 0){
					tsaCert = stsVeriResult.getCertificate(0);
					veriRetSts = getTSACertInfo(tsaCert, veriRetSts);
				}
			}
		}catch(VeriException veriEx){
			throw veriEx;
		}catch(Exception ex){
			VeriStatus errorSts = new VeriStatus(2451570691L);

			log.outLog(1, errorSts.getMessage() + "Code=" + Long.toString(errorSts.getCode(), 16), this);
			log.outStackTraceLog(1, ex);
			throw new VeriException(errorSts);
		}
		finally{
			log.outLog(6, "getCertificateInfo [End]", this);
		}

		return veriRetSts;
	}

	/**
	 * 署名証明書取得
	 * @param signCert 署名証明書
	 * @param veriStatus VeriStatus
	 * @return 署名証明書編集後の検証ステータス
	 * @throws VeriException VeriExceptionが発生した場合
	 */
	protected VeriStatus getSignCertInfo(Certificate signCert, VeriStatus veriStatus) throws VeriException{
		X509Certificate sigCert = null;				// 署名証明書
		String signSerialNumber  = "";				// 署名証明書のシリアルNo
		String signSubject = "";					// 署名証明書の発行先
		String signIssuer = "";						// 署名証明書の発行者
		String signNotBefore = "";					// 署名証明書の開始日
		String signNotAfter = "";					// 署名証明書の終了日
		byte[] signEECert = null;					// 署名者の証明書
		String[] hcRole = null;						// hcRole

		try{
			log.outLog(6, "getSignCertInfo [Start]", this);

			// 署名証明書をX509証明書として扱う
			sigCert = (X509Certificate)signCert;

			//　　署名証明書のシリアルNo取得
			signSerialNumber = byteToString(sigCert.getSerialNumber().toByteArray());
			// The serial is the hex of BigInteger.toByteArray, which uses two's complement. A
			// positive serial whose top bit is set gains a leading zero byte, so serial 255 is
			// written 00ff.
			log.outLog(7, "certificateNumber : " + signSerialNumber, this);
			veriStatus.certificateNumber = signSerialNumber;

			//　　署名証明書の発行先取得
			signSubject = sigCert.getSubjectX500Principal().toString();
			log.outLog(8, "certifier : " + signSubject, this);
			veriStatus.certifier = signSubject;

			//　　署名証明書の発行者取得
			signIssuer = sigCert.getIssuerX500Principal().toString();
			log.outLog(8, "issuer : " + signIssuer, this);
			veriStatus.issuer = signIssuer;

			//　　署名証明書の開始日取得
			signNotBefore = toUtcDate(sigCert.getNotBefore());
			// issueDate and validityDate are UTC strings in the yyMMddHHmmss form with a trailing
			// Z, produced by toUtcDate.
			log.outLog(8, "issueDate : " + signNotBefore, this);
			veriStatus.issueDate = signNotBefore;

			//　　署名証明書の終了日取得
			signNotAfter = toUtcDate(sigCert.getNotAfter());
			log.outLog(8, "validityDate : " + signNotAfter, this);
			veriStatus.validityDate = signNotAfter;

			//　　署名者の証明書編集
			//　　byte型の証明書
			signEECert = sigCert.getEncoded();
			// The full DER encoding of the signer certificate, kept so callers have the
			// certificate itself and not only its fields.
			veriStatus.eeCert = signEECert;

			//　署名証明書の開始日をカレンダーオブジェクトで取得
			Calendar notBeforeCal = Calendar.getInstance();
			notBeforeCal.setTime(sigCert.getNotBefore());
			veriStatus.issueDateCalendar = notBeforeCal;
			log.outLog(8, "issueDateCalendar : " + VeriStatus.CalendartoString(notBeforeCal), this);

			//　署名証明書の終了日をカレンダーオブジェクトで取得
			Calendar notAfterCal = Calendar.getInstance();
			notAfterCal.setTime(sigCert.getNotAfter());
			veriStatus.validityDateCalendar = notAfterCal;
			log.outLog(8, "validityDateCalendar : " + VeriStatus.CalendartoString(notAfterCal), this);

			//　　hcRole
			hcRole = getHcRole(sigCert);
			// A missing hcRole leaves the status field as it was instead of setting it to null.
			if (hcRole != null) {
				veriStatus.hcRole = hcRole;
				for(int i=0;i<hcRole.length;i++){
					log.outLog(8, "hcRole[" + i + "] : " + hcRole[i] , this);
				}
			}

		}catch(Exception ex){
			// Any failure here, including a certificate that is not X509 and so fails the cast,
			// maps to the certificate error code shared with getTSACertInfo and getHcRole.
			VeriStatus errSts = new VeriStatus(2451570692L);

			log.outLog(1, errSts.getMessage() + "Code=" + Long.toString(errSts.getCode(), 16), this);
			log.outStackTraceLog(1, ex);
			throw new VeriException(errSts);
		}
		finally{
			log.outLog(6, "getSignCertInfo [End]", this);
		}
		return veriStatus;
	}
	/**
	 * TSA証明書取得
	 * @param tsaCertData TSA証明書
	 * @param veriStatus VeriStatus
	 * @return TSA証明書編集後の検証ステータス
	 * @throws VeriException VeriExceptionが発生した場合
	 */
	protected VeriStatus getTSACertInfo(Certificate tsaCertData, VeriStatus veriStatus) throws VeriException{
		X509Certificate tsaCert = null;			// TSA証明書
		String tsaSerialNumber  = "";			// TSA証明書のシリアルNo
		String tsaSubject = "";					// TSA証明書の発行先
		String tsaIssuer = "";					// TSA証明書の発行者
		String tsaNotBefore = "";				// TSA証明書の開始日
		String tsaNotAfter = "";				// TSA証明書の終了日

		try{
			log.outLog(6, "getTSACertInfo [Start]", this);

			// TSA証明書をX509証明書として扱う
			tsaCert = (X509Certificate)tsaCertData;

			//　　TSA証明書のシリアルNo取得
			tsaSerialNumber = byteToString(tsaCert.getSerialNumber().toByteArray());
			// Same conversions as getSignCertInfo, written to the tsacert_ fields. No encoded
			// certificate and no hcRole are kept for the TSA.
			log.outLog(7, "tsacert_serialNumber : " + tsaSerialNumber, this);
			veriStatus.tsacert_serialNumber = tsaSerialNumber;

			//　　TSA証明書の発行先取得
			tsaSubject = tsaCert.getSubjectX500Principal().toString();
			log.outLog(8, "tsacert_subject : " + tsaSubject, this);
			veriStatus.tsacert_subject = tsaSubject;

			//　　TSA証明書の発行者取得
			tsaIssuer = tsaCert.getIssuerX500Principal().toString();
			log.outLog(8, "tsacert_issuer : " + tsaIssuer, this);
			veriStatus.tsacert_issuer = tsaIssuer;

			//　　TSA証明書の開始日取得
			tsaNotBefore = toUtcDate(tsaCert.getNotBefore());
			log.outLog(8, "tsacert_notBefore : " + tsaNotBefore, this);
			veriStatus.tsacert_notBefore = tsaNotBefore;

			//　　TSA証明書の終了日取得
			tsaNotAfter = toUtcDate(tsaCert.getNotAfter());
			log.outLog(8, "tsacert_notAfter : " + tsaNotAfter, this);
			veriStatus.tsacert_notAfter = tsaNotAfter;

			//　TSA証明書の開始日をカレンダークラスで設定
			Calendar notBeforeCal = Calendar.getInstance();
			notBeforeCal.setTime(tsaCert.getNotBefore());
			veriStatus.tsacert_notBeforeCalendar = notBeforeCal;
			log.outLog(8, "tsacert_notBeforeCalendar : " + VeriStatus.CalendartoString(notBeforeCal), this);

			//　TSA証明書の有効期限をカレンダークラスで設定
			Calendar notAfterCal = Calendar.getInstance();
			notAfterCal.setTime(tsaCert.getNotAfter());
			veriStatus.tsacert_notAfterCalendar = notAfterCal;
			log.outLog(8, "tsacert_notAfterCalendar : " + VeriStatus.CalendartoString(notAfterCal), this);

		}catch(Exception ex){
			VeriStatus errSts = new VeriStatus(2451570692L);

			log.outLog(1, errSts.getMessage() + "Code=" + Long.toString(errSts.getCode(), 16), this);
			log.outStackTraceLog(1, ex);
			throw new VeriException(errSts);
		}
		finally{
			log.outLog(6, "getTSACertInfo [End]", this);
		}
		return veriStatus;
	}
	/**
	 * PDFLibPAdES CAdESエラーコードをサーバエラーコードに変換
	 * @param padesCAdESFailureReasons PDFLibPAdES CAdES検証失敗理由
	 * @param padesVeriRet PDFLibPAdES 検証結果
	 * @return サーバエラーコード
	 * @throws VeriException VeriExceptionが発生した場合
	 */
	protected long[] padesLibCAdESVeriToServerCode(int[] padesCAdESFailureReasons, PAdESCAdESVerifyResult padesVeriRet) throws VeriException{
		long[] spdfsVeriCode = null;				// サーバのエラーコード配列
		long spdfsResultCode = 0;					// サーバのエラーコード
		int padesCAdESStatusCode = 0;				// PDFLibPAdES CAdESエラーコード
	    SignerInfoVerifyResult cadesSignVeriRet = null;
		TimeStampTokenVerifyResult cadesTimeStampVeriRet = null;
		int[] cadesSignVeriReason = null;			// PDFLibCades検証失敗理由
		long[] signVerifyCode = null;				// サーバエラーコード
		PAdESDTSVerifyResult padesDTSVeriRet = null; // PDFLibPAdES DTS検証結果
		int padesDTSVeriReason = 0;					// PDFLibPAdES DTS失敗理由

		int cadesTimeStampVeriCount = 0;

		int aryVeriCodeSize = 0;
		ArrayList<Long>  aryVeriCode = null;		//　エラーコード退避用

		try{
			log.outLog(6, "padesLibCAdESVeriToServerCode [Start]", this);

			// PDFLibPAdES CAdES検証の失敗理由
			if(padesCAdESFailureReasons == null || padesCAdESFailureReasons.length == 0){
				// No reasons at all gives a one-element array holding the result-editing code, so
				// callers can always read element 0.
				log.outLog(1, "padesCAdESFailureReasons is null " + " or padesCAdESFailureReasons is 0 !!", this);
				spdfsVeriCode = new long[1];
				spdfsVeriCode[0] = 2451570691L;
				return spdfsVeriCode;
			}else{
				log.outLog(9, "padesCAdESFailureReasons.length : " + padesCAdESFailureReasons.length, this);

				// Codes are collected in a list because one library reason can expand into several
				// server codes.
				aryVeriCode = new ArrayList<Long>();

				for(int i=0; i<padesCAdESFailureReasons.length; i++){
					padesCAdESStatusCode = padesCAdESFailureReasons[i];
					log.outLog(5, "padesCAdESFailureReasons[" + i +"] : " + Integer.toString(padesCAdESStatusCode, 16), this);

					switch(padesCAdESStatusCode){
					// Reasons 65537 and 65538 are answered from the first DTS generation's verify
					// result, whose reason is converted by getSTSResonCode.
					case 65537:
					case 65538:
						//　　DTS検証結果を取得
						padesDTSVeriRet = ((PAdESDTSGeneration)padesVeriRet.getPAdESDTSGenerations().get(0)).getPAdESDTSVerifyResult();
						// DTS検証失敗理由
						padesDTSVeriReason = padesDTSVeriRet.getReason();
						// PDFLibPAdES DTSエラーコードをサーバのエラーコードに変換
						spdfsResultCode = getSTSResonCode(padesDTSVeriReason);
						aryVeriCode.add(spdfsResultCode);
						break;

					// Reasons 131073 and 131074 take the signer-info failure reasons of the first
					// CAdES result and convert each one, using the first signature time stamp if
					// there is one. Every resulting code is added, so reasons {262145, 131073}
					// with two signer-info reasons give three codes.
					case 131073:
					case 131074:
						//　　PDFLibCAdES検証結果を取得
						cadesSignVeriRet = padesVeriRet.getCAdESVerifyResults().getVerifyResult(0).getSignerInfoVerifyResult();
						cadesTimeStampVeriCount = cadesSignVeriRet.countSTSVerifyResult();
						log.outLog(9, "cadesTimeStampVeriCount : " + cadesTimeStampVeriCount, this);
						if(cadesTimeStampVeriCount != 0){
							cadesTimeStampVeriRet = cadesSignVeriRet.getSTSVerifyResult(0);
						}
						// PDFLibCades検証失敗理由
						cadesSignVeriReason = cadesSignVeriRet.getFailureReason();
						// サーバエラーコードの編集
						signVerifyCode = cadesLibToVeriServerCode(cadesSignVeriReason, cadesTimeStampVeriRet);
						// 配列数を把握できないため、一旦ArrayListに格納
						log.outLog(9, "signVerifyCode.length : " + signVerifyCode.length, this);
						for (int n = 0; n < signVerifyCode.length; n++)
						{
							aryVeriCode.add(signVerifyCode[n]);
						}
						break;

					// The four reasons from 262145 to 262148 each map to their own code here.
					// These differ from the codes getVerifyServerCode gives for the same values.
					case 262145:
						spdfsResultCode = 2452881409L;
						aryVeriCode.add(spdfsResultCode);
						break;

					case 262146:
						spdfsResultCode = 2452881410L;
						aryVeriCode.add(spdfsResultCode);
						break;

					case 262147:
						spdfsResultCode = 2452881411L;
						aryVeriCode.add(spdfsResultCode);
						break;

					case 262148:
						spdfsResultCode = 2452881412L;
						aryVeriCode.add(spdfsResultCode);
						break;

					// Any other reason maps to the generic verification code used by
					// verifyPAdESLib.
					default:
						// その他のエラーの場合
						spdfsResultCode = 2451570690L;
						aryVeriCode.add(spdfsResultCode);
						break;
					}
				}

				// 登録してある数取得し、エラーコード設定用の配列生成
				aryVeriCodeSize = aryVeriCode.size();
				log.outLog(9, "aryVeriCodeSize : " + aryVeriCodeSize, this);
				if( aryVeriCodeSize == 0)
				{
					log.outLog(1, "aryVeriCodeSize is 0 !!", this);
					spdfsVeriCode = new long[1];
					spdfsVeriCode[0] = 2451570691L;
				}
				else
				{
					spdfsVeriCode = new long[aryVeriCodeSize];

					// エラーコード設定
					for( int c = 0; c < aryVeriCodeSize; c++)
					{
						// Unboxed in list order, so the codes keep the order of the failure
						// reasons, including expanded ones.
						spdfsVeriCode[c] = (aryVeriCode.get(c)).longValue();
					}
				}
			}
		}catch(Exception ex){
			VeriStatus errorSts = new VeriStatus(2451570691L);

			log.outLog(1, errorSts.getMessage() + "Code=" + Long.toString(errorSts.getCode(), 16), this);
			log.outStackTraceLog(1, ex);
			throw new VeriException(errorSts);
		}
		finally{
			log.outLog(6, "padesLibCAdESVeriToServerCode [End]", this);
		}

		return spdfsVeriCode;
	}

	/**
	 * PDFLibCAdESエラーコードをサーバエラーコードに変換
	 * @param cadesStatus PDFLibPCades検証結果
	 * @param stsRet TSTVerifyResult
	 * @return サーバエラーコード
	 */
	protected long[] cadesLibToVeriServerCode(int[] cadesStatus, TimeStampTokenVerifyResult stsRet){
		long[] cadesVerifyCode = null;		// CAdESエラーコードを変換したサーバのエラーコード

		log.outLog(6, "cadesLibToVeriServerCode [Start]", this);

		// Null or empty input gives a one-element array with the result-editing code, as in the
		// PAdES-level converter.
		if(cadesStatus == null || cadesStatus.length == 0){
			log.outLog(1, "cadesStatus is null " + " or cadesStatus.length is 0 !!", this);
			cadesVerifyCode = new long[1];
			cadesVerifyCode[0] = 2451570691L;
			return cadesVerifyCode;
		}
		log.outLog(9, "cadesStatus.length : " + cadesStatus.length, this);

		//------------------------------------------------
		//　　エラーコードの編集
		//------------------------------------------------
		cadesVerifyCode = new long[cadesStatus.length];

		// One server code per library reason, index for index. All reasons share the same
		// time-stamp result, which may be null.
		for(int i=0; i<cadesStatus.length; i++){
			cadesVerifyCode[i] = getVerifyServerCode(cadesStatus[i], stsRet);

			log.outLog(5, "cadesVerifyCode[" + i +"] : "+ Long.toString(cadesVerifyCode[i], 16), this);
		}

		log.outLog(6, "cadesLibToVeriServerCode [End]", this);

		return cadesVerifyCode;
	}

	/**
	 * 検証ステータスエラーコード取得
	 * @param cadesStatus CAdES検証ステータス
	 * @param stsRet TSTVerifyResult
	 * @return 検証ステータスコード
	 */
	protected long getVerifyServerCode(int cadesStatus, TimeStampTokenVerifyResult stsRet){
		log.outLog(6, "getVerifyServerCode [Start]", this);
		log.outLog(7, "cadesStatusCode : "+ Integer.toString(cadesStatus, 16), this);

		long verifyServerCode = 0;		// 検証ステータスコード

		// Maps one CAdES failure reason to a server code, and several reasons share a code, such
		// as 327682 and 655361, or 393226 through 393230. Reason 393223 yields 2452750344L, the
		// code getPAdESVerifyResult looks for before its no-CRL retry.
		switch(cadesStatus){
		case 131073:
		case 131074:
			// タイムスタンプトークンの失敗
			if(stsRet == null){
				// A time-stamp reason without a time-stamp result gets the same code that
				// getSTSResonCode uses for unknown reasons.
				log.outLog(1, "TimeStampTokenVerifyResult is null !!", this);
				// 見つからない場合
				verifyServerCode = 2452815904L;
				break;
			}
			//　　TSTのステータス編集
			verifyServerCode = getSTSResonCode(stsRet.getReason());
			break;
		case 262145:
		case 262146:
		case 262147:
			verifyServerCode = 2452619265L;
			break;
		case 262148:
			verifyServerCode = 2452619266L;
			break;
		case 327681:
			verifyServerCode = 2452684801L;
			break;
		case 327682:
		case 655361:
			verifyServerCode = 2452684802L;
			break;
		case 393217:
			verifyServerCode = 2452750337L;
			break;
		case 393218:
			verifyServerCode = 2452750338L;
			break;
		case 393219:
			verifyServerCode = 2452750341L;
			break;
		case 393221:
			verifyServerCode = 2452750342L;
			break;
		case 393222:
			verifyServerCode = 2452750343L;
			break;
		case 393223:
			verifyServerCode = 2452750344L;
			break;
		case 393224:
			verifyServerCode = 2452750345L;
			break;
		case 393225:
			verifyServerCode = 2452750352L;
			break;
		case 393226:
		case 393227:
		case 393228:
		case 393229:
		case 393230:
			verifyServerCode = 2452750353L;
			break;
		case 393232:
			verifyServerCode = 2452750339L;
			break;
		case 393233:
			verifyServerCode = 2452750340L;
			break;
		case 393235:
			verifyServerCode = 2452750354L;
			break;
		// Unlisted reasons, including values between listed ones such as 393220 and 393231, get
		// the generic verification code.
		default:
			// その他
			verifyServerCode = 2451570690L;
			break;
		}

		log.outLog(6, "getVerifyServerCode [End]", this);

		return verifyServerCode;
	}

	/**
	 * PDFLibPAdES DTS検証失敗理由をサーバエラーコードに変換
	 * @param stsReasonCode DTS検証失敗理由
	 * @return サーバエラーコード
	 */
	public long getSTSResonCode(int stsReasonCode){
		long stsCode = 0;		// サーバエラーコード

		log.outLog(6, "getSTSResonCode [Start]", this);
		log.outLog(5, "stsReasonCode : " + Integer.toString(stsReasonCode, 16), this);

		// Groups of reason values collapse to one code: for example, 1, 256, 512, 768, 4096, 8192
		// and 12288 all give 2452815873L. The method is public and serves both signature time
		// stamps and document time stamps.
		switch(stsReasonCode){
		case 1:
		case 256:
		case 512:
		case 768:
		case 4096:
		case 8192:
		case 12288:
			stsCode = 2452815873L;
			break;
		case 65536:
			stsCode = 2452815874L;
			break;
		case 131072:
		case 196608:
		case 262144:
		case 327680:
		case 393216:
			stsCode = 2452815875L;
			break;
		case 458752:
			stsCode = 2452815876L;
			break;
		case 2097152:
		case 3145728:
			stsCode = 2452815877L;
			break;
		case 16777216:
			stsCode = 2452815878L;
			break;
		case 33554432:
			stsCode = 2452815879L;
			break;
		case 50331648:
			stsCode = 2452815880L;
			break;
		case 67108864:
			stsCode = 2452815881L;
			break;
		case 83886080:
			stsCode = 2452815888L;
			break;
		case 100663296:
			stsCode = 2452815889L;
			break;
		case 134217728:
			stsCode = 2452815890L;
			break;
		case 150994944:
			stsCode = 2452815891L;
			break;
		case 167772160:
			stsCode = 2452815892L;
			break;
		case 268435456:
			stsCode = 2452946945L;
			break;
		case 536870912:
			stsCode = 2452946946L;
			break;
		case 805306368:
			stsCode = 2452946947L;
			break;
		case 1073741824:
			stsCode = 2452946948L;
			break;
		case 1342177280:
			stsCode = 2452946949L;
			break;
		case 1610612736:
			stsCode = 2452946950L;
			break;
		// Any reason not listed above ends in 2452815904L.
		default:
			//　　その他
			stsCode = 2452815904L;
			break;
		}

		log.outLog(6, "getSTSResonCode [End]", this);

		return stsCode;
	}

	/**
	 * 署名証明書からhcRoleを取得する
	 * @param sigCert 署名証明書
	 * @return hcRole文字列の配列(存在しない場合はnull)
	 * @throws VeriException VeriExceptionが発生した場合
	 */
	protected String[] getHcRole(X509Certificate sigCert)  throws VeriException {
		log.outLog(6, "getHcRole [Start]", this);

		try {
			ArrayList<String> hcrolea =  new ArrayList<String>(0);
			int tag;

			// Reads the X.509 subject directory attributes extension by its OID. getExtensionValue
			// returns null when the certificate lacks it, and then there is no hcRole.
			byte[] der = sigCert.getExtensionValue("2.5.29.9");
			if(der == null){
				return null;
			}
			// The nested checks walk the DER with X509ExtensionDer. They require a fixed run of
			// tags and the attribute OID 1.0.17090.0.1 before any value is read. Any mismatch
			// skips to the empty-list check and returns null.
			X509ExtensionDer wkder = new X509ExtensionDer(der);
			tag = wkder.nextTag(0);
			if(tag == 0x10){
				tag = wkder.nextTag(0);
				if(tag == 0x10){
					tag = wkder.nextTag(0);
					if(tag == 0x06){
						String oid = wkder.getOidString();
						if(oid== null){
							return null;
						}
						if(oid.equalsIgnoreCase("1.0.17090.0.1")){
							tag = wkder.nextTag(0);
							if(tag == 0x11){
								tag = wkder.nextTag(0);
								if(tag == 0x11){
									// 上位で判別済なので以降は非常に緩い
									int pos=0;
									// The outer loop repeats while pos is non-negative. pos is
									// replaced from getNpos each time the tag read at pos matches
									// the entry tag.
									while(pos >= 0){
										tag = wkder.nextTag(pos);
										if(tag == 0x10){
											pos = wkder.getNpos();
											tag = wkder.nextTag(0);
											if(tag == 0x3e8){
												tag = wkder.nextTag(0);
												if(tag == 0x11){
													// nspos is where the current set's scan began. The
													// inner scan stops after the first wanted tag,
													// whether or not a string follows it, or when
													// getNpos gives -1 or a position at or beyond nspos.
													int nspos = wkder.getNpos();
													while(true){
														tag = wkder.nextTag(0);
														int npos = wkder.getNpos();
														if(tag == 0x3ea){
															tag = wkder.nextTag(0);
															if(tag == 0x0c){
																// Only a value with the expected string tag is
																// added, read as UTF-8, and one value is added at
																// most per entry.
																hcrolea.add(wkder.getUTF8String());
															}
															break;
														}
														if(npos == -1 || (nspos > 0 && npos >= nspos)){
															break;
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			// An empty list returns null rather than an empty array, the same as for a missing
			// extension or an OID mismatch.
			if(hcrolea.size() == 0){
				return null;
			}
			else
			{
				String [] dsp = new String[hcrolea.size()];
				for(int k = 0;k < hcrolea.size();k++){
					dsp[k] = hcrolea.get(k).toString();
				}
				return dsp;
			}
		} catch (Exception e) {
			VeriStatus errSts;
			errSts = new VeriStatus(2451570692L);
			log.outLog(1, errSts.getMessage() + "Code=" + Long.toString(errSts.getCode(), 16), this);
			log.outLog(1, "hcRole data get failure.", this);
			log.outStackTraceLog(1, e);
			throw new VeriException(errSts);
		}
		finally{
			log.outLog(6, "getHcRole [End]", this);
		}
	}

	/**
	 * 署名日時文字列からカレンダークラスを取得
	 * @param signDate 検証結果より取得した署名日時文字列
	 * @return Calendar 署名日時のカレンダークラス
	 * @throws VeriException VeriExceptionが発生した場合
	 */
	protected Calendar signDataStrToCal(String signDate) throws VeriException{
		Calendar cal = null;
		int year = 0;
		int month = 0;
		int date = 0;
		int hourOfDay = 0;
		int minute = 0;
		int second = 0;

		try{
			log.outLog(6, "signDataStrToCal [Start]", this);
			log.outLog(7, "signDate : " + signDate, this);

			// Needs at least 14 characters in the order yyyyMMddHHmmss. Anything after the 14th
			// character is ignored.
			if(signDate == null || signDate.length() <= 13){
				log.outLog(9, "signDate Calendar return null.", this);
				return null;
			}

			// カレンダークラスの取得
			cal = Calendar.getInstance();
			// 全インスタンスデータの消去
			cal.clear();

			// clear() above zeroes every field, so milliseconds stay 0 and only the six parsed
			// fields are set, in the default time zone.
			year = Integer.parseInt(signDate.substring(0,4));
			// Calendar months are zero-based, so the text month 01 becomes 0 and 12 becomes 11.
			month = Integer.parseInt(signDate.substring(4,6)) - 1;
			date = Integer.parseInt(signDate.substring(6,8));
			hourOfDay = Integer.parseInt(signDate.substring(8,10));
			minute = Integer.parseInt(signDate.substring(10,12));
			second = Integer.parseInt(signDate.substring(12,14));

			cal.set(year,
					month,
					date,
					hourOfDay,
					minute,
					second);

		}catch(Exception ex){
			// A non-numeric field raises NumberFormatException, which ends here as the
			// result-editing code.
			VeriStatus errorSts = new VeriStatus(2451570691L);

			log.outLog(1, errorSts.getMessage() + "Code=" + Long.toString(errorSts.getCode(), 16), this);
			log.outStackTraceLog(1, ex);
			throw new VeriException(errorSts);
		}finally{
			log.outLog(6, "signDataStrToCal [End]", this);
		}

		return cal;
	}

	/**
	 * バイト配列を16進文字列に変換
	 * @param b バイト配列
	 * @return 16進文字列
	 */
	protected String byteToString(byte[] b) {
    	StringBuffer s = new StringBuffer();
    	for (int i = 0; i < b.length; i++) {
    		int d = b[i];
	    	// Java bytes are signed. Adding 256 to negative values gives the range 0 to 255, so
	    	// byte -1 becomes 255 and prints as ff.
	    	d += (d < 0 ? 256 : 0);
	    	// Values below 16 get a leading zero so every byte prints as two digits: 10 becomes
	    	// 0a. An empty array gives an empty string.
	    	if( d < 16)
	    		s.append("0");
	    	s.append(Integer.toString(d, 16));
		}
    	return s.toString();
    }

    /**
     * 日付を"yyMMddHHmmssZ"形式のUTC文字列に変換
     * @param beforeDate 変換対象の日付
     * @return UTC日付文字列
     */
    public String toUtcDate(Date beforeDate){
    	String utcStrDate = null;
		Calendar cal = Calendar.getInstance();
		cal.setTime(beforeDate);

		// 時差を解除する
		TimeZone timezone = TimeZone.getTimeZone("UTC");
		// Changing the zone after setTime keeps the same instant and makes get() return its fields
		// in UTC.
		cal.setTimeZone(timezone);

		String year = cal.get(Calendar.YEAR)+"";
		// Each field is zero-padded to two digits: month index 8 gives 9 and then 09, while 11
		// gives 12 unchanged.
		String month = (cal.get(Calendar.MONTH)+1+"").length() == 1 ? "0"+(cal.get(Calendar.MONTH)+1) : (cal.get(Calendar.MONTH)+1)+"";
		String date = (cal.get(Calendar.DATE)+"").length() == 1 ? "0"+cal.get(Calendar.DATE) : cal.get(Calendar.DATE)+"";
		String hour = (cal.get(Calendar.HOUR_OF_DAY)+"").length() == 1 ? "0"+cal.get(Calendar.HOUR_OF_DAY) : cal.get(Calendar.HOUR_OF_DAY)+"";
		String minute = (cal.get(Calendar.MINUTE)+"").length() == 1 ? "0"+cal.get(Calendar.MINUTE) : cal.get(Calendar.MINUTE)+"";
		String second = (cal.get(Calendar.SECOND)+"").length() == 1 ? "0"+cal.get(Calendar.SECOND) : cal.get(Calendar.SECOND)+"";
		// substring(2) drops the first two digits of a four-digit year, giving 13 characters in
		// the yyMMddHHmmssZ form.
		utcStrDate = year.substring(2)+month+date+hour+minute+second+"Z";

    	return utcStrDate;
    }

}
