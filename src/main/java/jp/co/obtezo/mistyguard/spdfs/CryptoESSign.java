/*
 * Signs a batch of PDF documents with one key pair and one stamp image per call. signES first
 * checks the environment file and picks the stamp source for the slot. It then loads the signing
 * key and certificates from a PKCS12 file and, for each PDF, places the stamp through a dummy
 * signature, signs the byte range and stores the signed PDF with its own status. Setup failures
 * abort the whole call with SPDFException, while a SignException inside the loop only marks that
 * document's status and the loop moves on. An optional status class given to the constructor
 * decides which SignStatus subtype each result carries.
 */
package jp.co.obtezo.mistyguard.spdfs;

import java.io.File;
import java.security.PrivateKey;
import java.util.Calendar;

import jp.co.shachihata.CDstmpSV;

/**
 * ES署名をするクラス
 * 
 */
public class CryptoESSign extends SPDFSObject {

	/**
	 *  SignStatus を継承したクラスを保持する。
	 */
	protected Class m_classStatus = null;

	/**
	 * 引数を持たないコンストラクタ
	 */
	public CryptoESSign() {
	}

	/**
	 * コンストラクタ
	 * @param type SignStatus を継承したクラスのClass
	 */
	public CryptoESSign(Class type) {
		// type must be SignStatus or a subclass with an accessible no-argument constructor,
		// because signES creates each result status with newInstance and casts it to SignStatus.
		m_classStatus = type;
	}

	/**
	 * 本メソッドは、指定されたスロットと指定された署名フィールドに対して
	 * 各PDFデータへ印影を付与してES署名し、署名後PDF/ステータスを設定したPDFDataを返します。<br>
	 * 署名パラメータはEnvInfoクラスから取得します。<br>
	 * @param slot スロット番号
	 * @param password	PKCS12ファイルのパスワード
	 * @param field 印影を付与するフィールド名
	 * @param pdfDatas 処理PDFDataクラス
	 * @return 署名結果を設定したPDFDataの配列
	 * @exception SPDFException システムエラー及び署名で失敗した場合
	 */
	public PDFData[] signES(int slot,String password, String field,PDFData pdfDatas[]) throws SPDFException {
		log.outLog(3, "signES() [Start]" ,this);
		log.outLog(4, "slot:" + slot,this);
		log.outLog(4, "field:" + field,this);

		long code[] = null;

		//戻り値
		PDFData[] retPDFDatas = new PDFData[pdfDatas.length];

		// 印影を付与する際に使用する署名情報
		SignInfo defParam = null;
		// The stamp image and its pixel size and resolution stay zero when the stamp is read from
		// a file (type 0), so in that case dummySign receives 0 for height, width and both dpi
		// values.
		byte[] byteFigure = null;
		int iStampType = 0;
		int iColor = 0;
		int iDateFormat = 0;
		long lWidth = 0;
		long lHeight = 0;
		long lVertDpi = 0;
		long lHorzDpi = 0;

		CryptoSign cryptoSign = null;
		ESSignedData esSignData = null;

		//エラーとして設定したコード
		SignStatus[] sts = new SignStatus[1];

		//署名環境ファイルの指定の確認
		String envFile = envInfo.envFileName;
		log.outLog(5, "envFileName :" + envFile ,this);
		// Both environment checks run before the try block, so these failures reach the caller
		// directly as SPDFException and never pass through the catch handlers below.
		if (envFile == null) {
			code = new long[1];
			code[0] = 2415919107L;
			sts[0] = new SignStatus(code);
			log.outLog(1, sts[0].getMessage()
								+ "Code=" + sts[0].getStringCode() ,this);
			throw new SPDFException(sts, sts[0].getMessage());
		}
		//署名環境ファイルの存在確認
		File fi = new File(envFile);
		if (!fi.exists()) {
			code = new long[1];
			code[0] = 2415919108L;
			sts[0] = new SignStatus(code);
			log.outLog(1, sts[0].getMessage()
								+ "Code=" + sts[0].getStringCode() ,this);
			throw new SPDFException(sts, sts[0].getMessage());
		}

		try {
			//CryptoSignの実体化
			cryptoSign = new CryptoSign();
			//ESSignedDataの実体化
			esSignData =  new ESSignedData();

			//署名環境ファイルから署名パラメータを取得する
			int signVersion  = envInfo.getSignInfoVersion();
			int signAlgorithm = envInfo. getSignAlgorithm();
			int hashAlgorithm = envInfo. getCertHashAlgorithm();
			log.outLog(5, "signVersion :" + signVersion ,this);
			log.outLog(5, "signAlgorithm :" + signAlgorithm ,this);
			log.outLog(5, "hashAlgorithm :" + hashAlgorithm ,this);
	
			//スロットデフォルト印影種別を取得する
			iStampType = envInfo.getDefaultStampType(slot);
			log.outLog(5, "DefaultStampType :" + iStampType ,this);

			String strStampPath = envInfo.getDefaultStampPath(slot);
			log.outLog(5, "DefaultStampPath :" + strStampPath ,this);

			CDstmpSV stmp = null;
			// This is the current time in milliseconds. It is only used by generated stamps, and
			// even then stmp.GetTime() overwrites it before any PDF is processed.
			long defDate = Calendar.getInstance().getTime().getTime();

			// Type 0 reads a ready-made image once from the stamp path and reuses the same bytes
			// for every PDF. Any other type builds a CDstmpSV from that path and renders a new
			// image per PDF, so each document can carry its own date.
			if (iStampType == 0 ) {
				// 印影ファイルを読み込む
				byteFigure = cryptoSign.readFile(strStampPath);
				if (byteFigure == null) {
					code = new long[1];
					code[0] = 2432696448L;
					sts[0] = new SignStatus(code);
					log.outLog(1, sts[0].getMessage()
										+ "Code=" + sts[0].getStringCode() ,this);
					throw new SPDFException(sts, sts[0].getMessage());
				}
			} else {
				//印影生成パラメータ設定
				log.outLog(5, "ESD Parameter Set Up [Start]" ,this);

				iColor = envInfo.getDefaultStampColor(slot);
				log.outLog(5, "DefaultStampColor :" + iColor ,this);
				iDateFormat = envInfo.getDefaultDataFormat(slot);
				log.outLog(5, "DefaultDateFormat :" + iDateFormat ,this);

				String strFile = envInfo.getDefaultStampPath(slot);
				log.outLog(5, "ESD StampFilePath :" + strFile ,this);

				//ESDへ渡すパラメータ
				stmp = new CDstmpSV(strFile);
				// A CDstmpSV that reports it is not enabled stops the whole call before any PDF is
				// touched.
				if (!stmp.IsEnable()) {
					code = new long[1];
					code[0] = 2432696466L;
					sts[0] = new SignStatus(code);
					log.outLog(1, sts[0].getMessage()
										+ "Code=" + sts[0].getStringCode() ,this);
					throw new SPDFException(sts, sts[0].getMessage());
				}

				defDate = stmp.GetTime();
				stmp.SetStampColor(iColor);
				stmp.SetDateFormat(iDateFormat);
				log.outLog(5, "ESD Parameter Set Up [End]" ,this);
			}

			//署名用のPKCS12ファイル名を取得
			String p12filename = envInfo.getP12FileName(slot);
			log.outLog(5, "p12filename=" + p12filename ,this);
			// Key material is checked only after the stamp setup, so a bad stamp is reported ahead
			// of a missing or empty PKCS12 file name.
			if (p12filename == null || p12filename.length() == 0) {
				code = new long[1];
				code[0] = 2433744897L;
				sts[0] = new SignStatus(code);
				log.outLog(1, sts[0].getMessage()
									+ "Code=" + sts[0].getStringCode() ,this);
				throw new SPDFException(sts, sts[0].getMessage());
			}
			//指定ファイルが存在するか確認
			File fl = new File(p12filename);
			if (!fl.exists()) {
				code = new long[1];
				code[0] = 2433744898L;
				sts[0] = new SignStatus(code);
				log.outLog(1, sts[0].getMessage()
									+ "Code=" + sts[0].getStringCode() ,this);
				log.outLog(2, "PKCS12 FileName [" + p12filename + "]",this);
				throw new SPDFException(sts, sts[0].getMessage());
			}
			//PKCSSignの初期化
			PKCSSign psign = new PKCSSign(p12filename,password);

			PrivateKey pk = psign.getPrivateKey();
			byte[] signCert = psign.getSignercert();
			byte[][] m_certs = psign.getCerts();

			//P12ファイルからの取得した情報を確認
			checkESSignParamater(pk,signCert,m_certs);
			// 署名データの見積もりサイズ取得
			int size = psign.getEstimateSignSize();
	
			//PDFデータ毎にループ処理
			for (int i = 0; i < pdfDatas.length; i++) {
				// Zero means the document was signed. The inner catch replaces it with the code
				// carried by a SignException, and the finally block turns it into the status
				// stored for index i.
				long stsPDF = 0;
				try {
					//PDFデータに署名情報が無ければスロットのデフォルト情報を設定
					if (pdfDatas[i].getDefParam() == null) {
						// At most one SignInfo for the slot is created per call, on the first PDF
						// that arrives without parameters, and that same object is handed to every
						// such PDF.
						if (defParam == null) {
							defParam = new SignInfo(slot);
						}
						//デフォルト情報設定
						pdfDatas[i].setDefParam(defParam);
					}
					log.outLog(5,"signES() [Start sign loop] FieldName="
							+ field + ": PDFData index = " + i + ": " + defParam ,this);

					//署名PDFデータを初期化
					retPDFDatas[i] = new PDFData();
	
					//読み込みPDFデータ空確認
					if (pdfDatas[i].getPdf() == null || pdfDatas[i].getPdf().length == 0) {
						SignStatus sigSts = new SignStatus(2434793472L);
						log.outLog(1, sigSts.getMessage() + "Code=" +
								Long.toString(sigSts.getCode(), 16) ,this);
						throw new SignException(sigSts);
					}
					//PDFサイズ制限確認
					long pdfMaxDataSize = envInfo.getPDFMaxDataSize();
					log.outLog(5, "PDFDataSize:" + pdfDatas[i].getPdf().length ,this);
					log.outLog(9, "PDFMaxDataSize:" + pdfMaxDataSize ,this);
					// A maximum of 0 disables the limit. Otherwise, for example, a PDF of
					// 1,048,577 bytes against a limit of 1,048,576 is rejected, for this index
					// only.
					if ( (pdfMaxDataSize != 0) &&
							(pdfDatas[i].getPdf().length > pdfMaxDataSize) ) {
						SignStatus sigSts =
							new SignStatus(2434793473L);
						log.outLog(1, sigSts.getMessage() + "Code=" +
								Long.toString(sigSts.getCode(), 16) ,this);
						throw new SignException(sigSts);
					}
	
					//印影生成パラメータ設定
					if (iStampType != 0) {
						//印影生成パラメータ設定)対象日付
						//指定された日付がない場合、既定の日付を設定する
						String modDate = pdfDatas[i].getDefParam().getModDate();

						//対象日付を印影に設定する
						if (modDate == null) {
							stmp.SetTime(defDate);
						} else {
							log.outLog(5,"date=" + SignInfo.getDateYear(modDate) + "/" +
										SignInfo.getDateMonth(modDate) + "/" +
										SignInfo.getDateDay(modDate) ,this);
							// The calendar starts from the current instant and only year, month
							// and day are replaced, so the stamp time keeps the current hour,
							// minute and second. The month is lowered by one because Calendar
							// months count from 0, so a month of 4 becomes 3 for April.
							Calendar cal = Calendar.getInstance();
							cal.set(SignInfo.getDateYear(modDate),
										SignInfo.getDateMonth(modDate) - 1,
										SignInfo.getDateDay(modDate));
							stmp.SetTime(cal.getTime().getTime());
						}

						// 印影生成
						byteFigure = stmp.GenerateBMP();
						if (byteFigure == null) {
							SignStatus sigSts = new SignStatus(2432696467L);
							log.outLog(1, sigSts.getMessage() + "Code=" +
									Long.toString(sigSts.getCode(), 16) ,this);
							throw new SignException(sigSts);
						}
						// The pixel size and resolution are read after GenerateBMP, for the image
						// just made, and are cast to int when passed to dummySign.
						lWidth = stmp.GetPixelsWidth();
						lHeight = stmp.GetPixelsHeight();
						lVertDpi = stmp.GetVertDpi();
						lHorzDpi = stmp.GetHorzDpi();
					}
					//ダミー署名したPDFから署名対象データを作成
					pdfDatas[i].dummySign(field, size, byteFigure, (int)lHeight, (int)lWidth, (int)lVertDpi, (int)lHorzDpi);
					// dummySign must run first, with size being the estimated signature length
					// from the PKCS12 signer, because createTarget reads the byte range and
					// dummy-signed PDF it produces, and setSignedPdf later combines those same two
					// with the hex signature.
					byte target [] = cryptoSign.createTarget(pdfDatas[i].getByteRange(), pdfDatas[i].getDummySignedPdf());
	
					//署名
					byte[] esSign = esSignData.makeESSignData(signVersion, signAlgorithm, hashAlgorithm,
							target, pk, signCert, m_certs);

					//署名データを16進文字列へ変換する
					byte[] signdata = cryptoSign.getHexStringFromBinary(esSign);
	
					//署名後PDFをセットする
					retPDFDatas[i].setSignedPdf(pdfDatas[i].getDummySignedPdf(),
								signdata, pdfDatas[i].getByteRange());

					log.outLog(5,"signES() [End sign loop] PDFData index = " +
							i ,this);
					log.outLog(0,"End of Sign Process  FieldName=" + field ,this);
				} catch (SignException e) {
					// Only a SignException is turned into a per-document status here. Any other
					// exception leaves the loop, is handled by the outer catches and fails the
					// whole call.
					stsPDF = e.m_codePDF;
					log.outLog(1,"signES() catch SignException message=" + e.getMessage() +
						" Code=" + Long.toHexString(stsPDF) + " FieldName=" +
						field , this);
				} finally {
					SignStatus signSts;
					if (stsPDF != 0 ) {
						code = new long[1];
						code[0] = stsPDF;
					} else {
						code = new long[1];
						code[0] = 0;
					}
					// Without a status class, each result is a plain SignStatus. With one, an
					// instance of that class is created by reflection and its state is copied from
					// a plain SignStatus holding the same code.
					if (m_classStatus == null) {
						signSts = new SignStatus(code);
					} else {
						signSts = (SignStatus)m_classStatus.newInstance();
						signSts.copyStatus(new SignStatus(code));
					}
					retPDFDatas[i].setStatus(signSts);
				}
				//ダミーデータを削除
				pdfDatas[i].removeDummySignedPdfData();
			}
		}catch (SignException signEx) {
			log.outLog(1, "signES() catch SignException slot=" +
						slot + " FieldName=" + field,this);

			code = new long[1];
			code[0] = signEx.m_codePDF;
			sts[0] = new SignStatus(code);
			log.outLog(1, sts[0].getMessage()
								+ "Code=" + sts[0].getStringCode() ,this);
			throw new SPDFException(sts, sts[0].getMessage());
		}catch (SPDFException e) {
			log.outLog(1, "signES() catch SPDFException slot=" +
						slot + " FieldName=" + field,this);
			// An SPDFException from the setup checks is passed through unchanged rather than
			// wrapped in the generic status used below.
			throw e;
		}catch (Exception e){
			// Every other exception, including failures from the PKCS12 loader and from reflective
			// status creation, becomes one fixed status code, with its stack trace logged.
			code = new long[1];
			code[0] = 2435383297L;
			sts[0] = new SignStatus(code);
			log.outLog(1, sts[0].getMessage()
								+ "Code=" + sts[0].getStringCode() ,this);

			log.outStackTraceLog(1, e);
			throw new SPDFException(sts, sts[0].getMessage());
		}catch (Error er){
			// Errors get the same fixed code as exceptions, so callers see a single SPDFException
			// type for every failure.
			code = new long[1];
			code[0] = 2435383297L;
			sts[0] = new SignStatus(code);
			log.outLog(1, sts[0].getMessage()
								+ "Code=" + sts[0].getStringCode() ,this);

			log.outStackTraceLog(1, er);

			throw new SPDFException(sts, sts[0].getMessage());
		}
		log.outLog(3, "signES() [End]" ,this);
	
		// Each element holds either a signed PDF with a zero-code status, or only a failure status
		// when that document was rejected.
		return retPDFDatas;
	}

	/**
	 * P12ファイルから取得した署名情報を確認する
	 * @param pk 署名秘密鍵情報
	 * @param signCert 署名証明書データ
	 * @param m_certs 証明書(署名証明書と階層証明書)
	 * @exception SPDFException システムエラー及び署名で失敗した場合
	 */
	protected void checkESSignParamater(PrivateKey pk,byte[] signCert,
								byte[][] m_certs) throws SPDFException{
		// Checks run in the order key, signer certificate, certificate list, so only the first
		// missing item is reported; the contents and lengths of the arrays are not examined.
		log.outLog(6,"checkESSignParamater [Start]" ,this);

		SignStatus[] sts = new SignStatus[1];

		//署名秘密鍵情報null
		if (pk == null) {
			sts[0] = new SignStatus(2434793474L);
			log.outLog(1, sts[0].getMessage() + "Code=" +
					Long.toString(sts[0].getCode(), 16) ,this);
			throw new SPDFException(sts, sts[0].getMessage());
		}
		//署名証明書null
		if (signCert == null) {
			sts[0] = new SignStatus(2434793475L);
			log.outLog(1, sts[0].getMessage() + "Code=" +
					Long.toString(sts[0].getCode(), 16) ,this);
			throw new SPDFException(sts, sts[0].getMessage());
		}
		//証明書null
		if (m_certs == null) {
			sts[0] = new SignStatus(2434793476L);
			log.outLog(1, sts[0].getMessage() + "Code=" +
					Long.toString(sts[0].getCode(), 16) ,this);
			throw new SPDFException(sts, sts[0].getMessage());
		}

		log.outLog(6,"checkESSignParamater [End]" ,this);
	}

	/**
	 * プロパティの値を文字列にして返す
	 * @return クラスの属性情報をString
	 */
	public String toString() {
		String str = "CryptoESSign :" + separator;
		return str;
	}
}
