/*
 * Adds long-term validation data to an already signed PDF. The one-argument form delegates with no
 * password. The two-argument form checks the environment file, the input bytes and the size limit,
 * opens the PDF as a PDFStructure (passing the password under the option key PASSWORD when one is
 * given) and hands it to GenerateLTVData, returning its status. Every failure reaches the caller
 * as an SPDFException carrying one ExtensionSignStatus.
 */
package jp.co.obtezo.mistyguard.spdfs;

import java.io.File;
import java.util.Hashtable;

import jp.co.obtezo.mistyguard.pdf.PDFStructure;
import jp.co.obtezo.mistyguard.pdf.exception.PDFObjectException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;

/**
 * 長期保証データ付与をするクラス
 * 
 */
public class CryptoExtensionSign extends SPDFSObject {


	/**
	 * 本メソッドは、署名済PDFをGenerateLTVDataクラスへ渡し、長期保証データを付与します。<br>
	 * 復号パスワードは指定しません。
	 * 
	 * @param signPDFData 付与対象の署名済PDFデータ
	 * @return 長期保証データ付与結果をExtensionSignStatus
	 * @exception SPDFException システムエラー、署名データが存在しない場合
	 */
	public ExtensionSignStatus generateExtensionSign(byte[] signPDFData) throws SPDFException{
		// A null password means no option table is built, so PDFStructure receives null options.
		return generateExtensionSign(signPDFData, null);
	}
	/**
	 * 本メソッドは、署名済PDFをGenerateLTVDataクラスへ渡し、長期保証データを付与します。<br>
	 * 
	 * @param signPDFData 付与対象の署名済PDFデータ
	 * @param decryptoPass	復号で使用するパスワード
	 * @return 長期保証データ付与結果をExtensionSignStatus
	 * @exception SPDFException システムエラー、署名データが存在しない場合
	 */
	public ExtensionSignStatus generateExtensionSign(byte[] signPDFData, String decryptoPass) throws SPDFException{
		ExtensionSignStatus exSignSts = null;
		//エラーとして設定したコード
		ExtensionSignStatus[] errStatus = new ExtensionSignStatus[1];
		byte[] openPwd = null;
		PDFStructure pdfstc = null;
		Hashtable<String, byte[]> option = null;

		try{
			log.outLog(3, "generateExtensionSign [Start]" ,this);
			// Only whether a password was given is logged; its text is masked.
			log.outLog(4, "decryptoPass = " + (decryptoPass == null ? "null" : "****") ,this);

			String envFile = envInfo.envFileName;
			log.outLog(5, "envFileName :" + envFile ,this);
			if (envFile == null) {
				//署名環境ファイルの指定なし
				ExtensionSignStatus setExSigStatus =
					new ExtensionSignStatus(2415919107L);
				log.outLog(1, setExSigStatus.getMessage()
									+ "Code=" + setExSigStatus.getStringCode() ,this);
				// The thrown status is rebuilt from the code alone, so it is a new
				// ExtensionSignStatus rather than the instance that was logged.
				errStatus[0] = new ExtensionSignStatus(setExSigStatus.getCode());
				throw new SPDFException(errStatus, errStatus[0].getMessage());
			}
			//署名環境ファイルの存在確認
			File fi = new File(envFile);
			if (!fi.exists()) {
				//署名環境ファイルが存在しない
				ExtensionSignStatus setExSigStatus =
					new ExtensionSignStatus(2415919108L);
				log.outLog(1, setExSigStatus.getMessage()
									+ "Code=" + setExSigStatus.getStringCode() ,this);
				errStatus[0] = new ExtensionSignStatus(setExSigStatus.getCode());
				throw new SPDFException(errStatus, errStatus[0].getMessage());
			}

			//署名PDFとして取得したデータが存在するか
			if (signPDFData == null || signPDFData.length == 0) {
				//読み込みPDFデータ空確認
				ExtensionSignStatus setExSigStatus =
					new ExtensionSignStatus(2415919105L);
				log.outLog(1, setExSigStatus.getMessage()
									+ "Code=" + setExSigStatus.getStringCode() ,this);
				errStatus[0] = new ExtensionSignStatus(setExSigStatus.getCode());
				throw new SPDFException(errStatus, errStatus[0].getMessage());
			}
			log.outLog(4, "signPDFData.length=" + signPDFData.length ,this);
			//PDFサイズ制限確認
			long pdfMaxDataSize = envInfo.getPDFMaxDataSize();

			log.outLog(9, "PDFMaxDataSize:" + pdfMaxDataSize ,this);
			// As in signing, a limit of 0 means there is no size limit.
			if ( (pdfMaxDataSize != 0) &&
					(signPDFData.length > pdfMaxDataSize) ) {
				ExtensionSignStatus setExSigStatus =
					new ExtensionSignStatus(2415919106L);
				log.outLog(1, setExSigStatus.getMessage() + "Code=" +
						setExSigStatus.getStringCode() ,this);
				errStatus[0] = new ExtensionSignStatus(setExSigStatus.getCode());
				throw new SPDFException(errStatus, errStatus[0].getMessage());
			}

			//復号パスワードの設定
			if (decryptoPass != null) {
				// The password bytes come from the platform default charset.
				openPwd = decryptoPass.getBytes();
				option = new Hashtable<String, byte[]>();
				option.put("PASSWORD", openPwd);
				log.outLog(9, "decryptoPass set ok.",this);
			}
			pdfstc = new PDFStructure(signPDFData, option);

			GenerateLTVData generateLTV = new GenerateLTVData();
			exSignSts = generateLTV.generateLTV(pdfstc);
		}catch ( PDFPaserException pdfPaseEx) {
			//復号パスワード誤り
			if ( pdfPaseEx.isErrorcode(PDFObjectException.ERRID_DIFF_PWD)) {
				// A wrong password gets its own code. Every other parse failure is reported with
				// the single code used for an unreadable PDF.
				errStatus[0] = new ExtensionSignStatus(2415919127L);
				log.outLog(1, errStatus[0].getMessage()
						+ "Code=" + errStatus[0].getStringCode() ,this);
				log.outStackTraceLog(1, pdfPaseEx);
				throw new SPDFException(errStatus, errStatus[0].getMessage());
			}
			//PDFへのアクセス不可
			errStatus[0] = new ExtensionSignStatus(2415919120L);
			log.outLog(1, errStatus[0].getMessage()
					+ "Code=" + errStatus[0].getStringCode() ,this);
			log.outStackTraceLog(1, pdfPaseEx);
			throw new SPDFException(errStatus, errStatus[0].getMessage());
		} catch ( ExtensionSignException exSignEx ) {
			// An ExtensionSignException already carries its status, which is rethrown as is with
			// no extra logging here.
			errStatus[0] = exSignEx.getStatus();
			throw new SPDFException(errStatus, errStatus[0].getMessage());
		} catch ( SPDFException spdfEx ) {
			// The validation failures thrown above pass through unchanged instead of being turned
			// into the generic code below.
			throw spdfEx;
		} catch (Exception ex) {
			// Any other exception, and any Error in the next handler, maps to one fixed code with
			// its stack trace logged.
			errStatus[0] = new ExtensionSignStatus(2509242369L);
			log.outLog(1, errStatus[0].getMessage()
								+ "Code=" + errStatus[0].getStringCode() ,this);
			log.outStackTraceLog(1, ex);
			throw new SPDFException(errStatus, errStatus[0].getMessage());
		}catch ( Error er ) {
			errStatus[0] = new ExtensionSignStatus(2509242369L);
			log.outLog(1, errStatus[0].getMessage()
					+ "Code=" + errStatus[0].getStringCode() ,this);
			log.outStackTraceLog(1, er);
			throw new SPDFException(errStatus, errStatus[0].getMessage());
		}finally{
			// The end log line is written on both the success and the failure path.
			log.outLog(3, "generateExtensionSign [End]" ,this);
		}
		// Only the success path reaches this point; it returns exactly what generateLTV produced.
		return exSignSts;
	}

}
