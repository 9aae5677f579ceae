/*
 * Verifies the signatures of a PDF passed as bytes and returns one status per signature checked.
 * Before parsing, verify checks that the environment file is named and exists, that the data is
 * non-empty, and that it is within the configured size limit. An optional password is passed to
 * PDFStructure, SignInfoGetter extracts the signature data for one field or for all fields, and
 * VerifySignData checks them with its CRL option switched on. When no field is given and every
 * signature succeeds, setEarliestInvalidationCalendar gives all statuses the same earliest
 * invalidation time. Every failure leaves as an SPDFException that carries a one-element status
 * array.
 */
package jp.co.obtezo.mistyguard.spdfs;

import java.io.File;
import java.util.Calendar;
import java.util.Hashtable;

import jp.co.obtezo.mistyguard.pdf.PDFStructure;
import jp.co.obtezo.mistyguard.pdf.exception.PDFObjectException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;

/**
 * 暗号署名検証機能を提供します.<br>
 * <div class="ja">
 */
public class CryptoVerify extends SPDFSObject {

	/**
	 * PDF署名を検証します.<br>
	 * この関数を利用するには検証対象であるPDFにすでにPDF署名が存在している必要があります.<br>
	 * field引数にnullが指定された場合は、PDFが持つすべての署名に対する署名検証を行います.<br>
	 * field引数に任意の文字列が指定された場合は、指定文字列のフィールド名の署名についてのみの署名検証を行います。<br>
	 * なお、field引数でフィールド名の指定をした場合、<br>
	 * 検証結果保持クラス配列の要素数は指定したフィールド名の数のみとなります.<br>
	 * （例：field引数に「Signature1」と指定した場合は、<br>
	 * 「Signature1」という名前の署名のみの署名検証を行い、その結果のみが格納されます。）<br>
	 * field引数の任意のフィールド名について、<br>
	 * 指定したフィールド名とPDFの署名に設定されたフィールド名を比較し、<br>
	 * 同じ文字列である場合のみ署名検証の対象となります。<br>
	 * @param field 検証対象となるフィールド名
	 * @param signPDFData 検証対象PDFデータ
	 * @return SPDF要求実行結果格納クラス
	 * @throws SPDFException エラーが発生した時
	 */
	public VeriStatus[] verify(String field, byte[] signPDFData)
			throws SPDFException {
		// Passing a null password means no options table is built, so PDFStructure receives null
		// options.
		return verify(field, signPDFData, null);
	}

	/**
	 * PDF署名を検証します.<br>
	 * この関数を利用するには検証対象であるPDFにすでにPDF署名が存在している必要があります.<br>
	 * 暗号化されたPDFの場合は暗号化に利用されたパスワードを指定してください.<br>
	 * 本関数は復号処理が正常に終了すると復号されたPDF（復号PDF）に対して署名検証処理を実施します.<br>
	 * 暗号化されていないPDFの場合はパスワードは無意味になります.<br>
	 * field引数にnullが指定された場合は、PDFが持つすべての署名に対する署名検証を行います.<br>
	 * field引数に任意の文字列が指定された場合は、指定文字列のフィールド名の署名についてのみの署名検証を行います。<br>
	 * なお、field引数でフィールド名の指定をした場合、<br>
	 * 検証結果保持クラス配列の要素数は指定したフィールド名の数のみとなります.<br>
	 * （例：field引数に「Signature1」と指定した場合は、<br>
	 * 「Signature1」という名前の署名のみの署名検証を行い、その結果のみが格納されます。）<br>
	 * field引数の任意のフィールド名について、<br>
	 * 指定したフィールド名とPDFの署名に設定されたフィールド名を比較し、<br>
	 * 同じ文字列である場合のみ署名検証の対象となります。<br>
	 * @param field 検証対象となるフィールド名
	 * @param signPDFData 検証対象PDFデータ
	 * @param decryptoPass PDFの復号パスワード
	 * @return SPDF要求実行結果格納クラス
	 * @throws SPDFException エラーが発生した時
	 */
	public VeriStatus[] verify(String field, byte[] signPDFData,
			String decryptoPass) throws SPDFException {

		VerifySignData verify = null;
		VeriStatus[] veriResult = null;
		// A single one-element array is reused on every error path, and its only slot holds the
		// status of the failure being thrown.
		VeriStatus[] veriResultSts = new VeriStatus[1];
		SignInfoGetter sig = null;
		SignDataSeparateData[] signDataFroms = null;
		byte[] openPwd = null;
		PDFStructure pdfStructure = null;
		Hashtable<String, byte[]> options = null;
		// This one-slot array replaces the full result when a field name is given and one
		// signature matches it.
		VeriStatus[] fieldResult = new VeriStatus[1];
		boolean bAllVerifySuccess = true; // すべての署名検証が成功したかの判定

		try {

			log.outLog(3, "verify [Start]", this);
			log.outLog(4, "field = " + field, this);
			// パスワードそのものはログに出力しない
			log.outLog(4, "decryptoPass = "
					+ (decryptoPass == null ? null : "********"), this);

			// 環境定義チェック
			String envFileName = envInfo.envFileName;
			log.outLog(5, "envFileName :" + envFileName, this);
			// The environment checks run before the input is inspected, so a missing environment
			// file is reported even when the PDF data is also empty.
			if (envFileName == null) {
				VeriStatus verrst = new VeriStatus(2415919107L);
				log.outLog(1, verrst.getMessage() + "Code=" + verrst.getStringCode(),
						this);
				veriResultSts[0] = new VeriStatus(verrst.getCode());
				throw new SPDFException(veriResultSts, veriResultSts[0]
						.getMessage());
			}
			File envFile = new File(envFileName);
			if (!envFile.exists()) {
				VeriStatus verrst = new VeriStatus(2415919108L);
				log.outLog(1, verrst.getMessage() + "Code=" + verrst.getStringCode(),
						this);
				veriResultSts[0] = new VeriStatus(verrst.getCode());
				throw new SPDFException(veriResultSts, veriResultSts[0]
						.getMessage());
			}

			// PDF要求実行
			if (signPDFData == null || signPDFData.length == 0) {
				VeriStatus verrst = new VeriStatus(2415919105L);
				log.outLog(1, verrst.getMessage() + "Code=" + verrst.getStringCode(),
						this);
				veriResultSts[0] = new VeriStatus(verrst.getCode());
				throw new SPDFException(veriResultSts, veriResultSts[0]
						.getMessage());
			}

			log.outLog(4, "signPDFData.length=" + signPDFData.length, this);
			long maxsize = envInfo.getPDFMaxDataSize();
			log.outLog(9, "PDFMaxDataSize:" + maxsize, this);
			// A limit of 0 disables the size check; with a limit of 1000, a 1001-byte input throws
			// with code 2415919106.
			if (maxsize != 0) {
				if (signPDFData.length > maxsize) {
					VeriStatus verrst = new VeriStatus(2415919106L);
					log.outLog(1, verrst.getMessage() + "Code=" + verrst.getStringCode(),
							this);
					veriResultSts[0] = new VeriStatus(verrst.getCode());
					throw new SPDFException(veriResultSts, veriResultSts[0]
							.getMessage());
				}
			}

			// The password is converted with String.getBytes(), which uses the platform default
			// charset, and stored under the "PASSWORD" key; without a password, options stays
			// null.
			if (decryptoPass != null) {
				openPwd = decryptoPass.getBytes();
				options = new Hashtable<String, byte[]>();
				options.put("PASSWORD", openPwd);
				log.outLog(9, "decryptoPass set ok.", this);
			}

			pdfStructure = new PDFStructure(signPDFData, options);

			sig = new SignInfoGetter();
			// The same field value filters which signatures are extracted, so the later filter
			// only narrows a result that is already limited.
			signDataFroms = sig.getSignInfoData(field, pdfStructure);

			verify = new VerifySignData(signDataFroms);
			veriResult = verify.verifySignData(pdfStructure,
					VerifySignData.ENV_CRLVERYFY_ON);
			// フィールド名が指定された時、束縛を行う
			if (field != null) {
				// After the first match, veriResult has length 1, so the loop stops at the next
				// index check. If nothing matches, the full array is returned, and on this path no
				// earliest invalidation calendar is ever set.
				for (int cntl = 0; cntl < veriResult.length; cntl++) {
					if (veriResult[cntl].signField.equals(field)) {
						fieldResult[0] = veriResult[cntl];
						veriResult = fieldResult;
						log.outLog(9, "signfield verify status set ok.", this);
					}
				}
				return veriResult;
			}

			// フィールド名の指定がない時は、EarliestInvalidationCalendarを動的に算出しセットする。
			for (int cntl = 0; cntl < veriResult.length; cntl++) {
				if (!veriResult[cntl].isSuccess()) {
					bAllVerifySuccess = false; // 失敗データが存在する場合、FALSEを設定
					log.outLog(9, "verify failure data exsist. n = " + cntl,
							this);
					break;
				}
			}
			if (bAllVerifySuccess) { // すべての署名検証が成功した場合のみ、EarliestInvalidationCalendar設定を行う。
				veriResult = setEarliestInvalidationCalendar(veriResult);
				log.outLog(9, "EarliestInvalidationCalendar set ok.", this);
			}

		} catch (PDFPaserException pe) {
			// A parse failure caused by a wrong password gets its own code, 2415919127; all other
			// parse failures get 2415919120.
			if (pe.isErrorcode(PDFObjectException.ERRID_DIFF_PWD)) {
				veriResultSts[0] = new VeriStatus(2415919127L);
				log.outLog(1, veriResultSts[0].getMessage() + "Code="
						+ veriResultSts[0].getStringCode(), this);
				log.outStackTraceLog(1, pe);
				throw new SPDFException(veriResultSts, veriResultSts[0]
						.getMessage());
			}
			veriResultSts[0] = new VeriStatus(2415919120L);
			log.outLog(1, veriResultSts[0].getMessage() + "Code="
					+ veriResultSts[0].getStringCode(), this);
			log.outStackTraceLog(1, pe);
			throw new SPDFException(veriResultSts, veriResultSts[0]
					.getMessage());
		} catch (VeriException ve) {
			// The status already carried by the VeriException is reused as-is rather than replaced
			// by a new code.
			veriResultSts[0] = ve.getStatus();
			throw new SPDFException(veriResultSts, veriResultSts[0]
					.getMessage());
		} catch (SPDFException se) {
			// This rethrow keeps the SPDFExceptions thrown by the checks above from being
			// rewrapped by the generic Exception handler below.
			throw se;
		} catch (Exception e) {
			veriResultSts[0] = new VeriStatus(2458910721L);
			log.outLog(1, veriResultSts[0].getMessage() + "Code="
					+ veriResultSts[0].getStringCode(), this);
			log.outStackTraceLog(1, e);
			throw new SPDFException(veriResultSts, veriResultSts[0]
					.getMessage());
		} catch (Error e) {
			// Errors are handled like exceptions: they are logged and converted to the same code,
			// 2458910721, so a caller only ever sees SPDFException.
			veriResultSts[0] = new VeriStatus(2458910721L);
			log.outLog(1, veriResultSts[0].getMessage() + "Code="
					+ veriResultSts[0].getStringCode(), this);
			log.outStackTraceLog(1, e);
			throw new SPDFException(veriResultSts, veriResultSts[0]
					.getMessage());
		} finally {
			log.outLog(3, "verify [End]", this);
		}

		// Reached only when field is null, so the returned array may carry the shared earliest
		// calendar.
		return veriResult;
	}

	/**
	 * 次回有効期限切れ検証日時の設定を行います.<br>
	 * 各署名検証ステータスの延長検証有効期限のうち、最短だった日時が<br>
	 * [次回有効期限切れ検証日時]として全ての署名検証ステータスに設定されます.<br>
	 * @param veriSts 署名検証ステータス詳細配列
	 * @return 有効期限切れ検証日時の設定された詳細配列
	 * @throws VeriException 内部エラー
	 */
	protected VeriStatus[] setEarliestInvalidationCalendar(VeriStatus[] veriSts)
			throws VeriException {

		// earliestCalendar holds the current minimum of nextExtensionEndCalendar during the scan,
		// and it becomes the value shared by all statuses.
		Calendar earliestCalendar = null;
		Calendar extensionEndCalendar = null;

		try {

			log.outLog(6, "setEarliestInvalidationCalendar [Start]", this);
			log.outLog(7, "veriSts.length : " + veriSts.length, this);

			// 最短の次回有効期限切れ時刻を取得する。（veriSts[]の要素を先頭から比較する。）
			for (int cntl = 0; cntl < veriSts.length; cntl++) {
				extensionEndCalendar = veriSts[cntl].nextExtensionEndCalendar;
				// The first element seeds the minimum, so on the first pass it is compared with
				// itself.
				if (cntl == 0) {
					earliestCalendar = extensionEndCalendar;
				}

				log.outLog(
						9,
						"earliestCalendar : "
								+ SPDFStatus.CalendartoString(earliestCalendar),
						this);
				log.outLog(
						9,
						"extensionEndDCalendar : "
								+ SPDFStatus.CalendartoString(extensionEndCalendar),
						this);
				log.outLog(9, "dataform : "
						+ veriSts[cntl].getVerifyDataFrom(), this);
				// A status replaces the minimum when its calendar is earlier, or whenever
				// getVerifyDataFrom() returns 3. For example, with calendars at day 10, day 5 and
				// day 20, where the last has data-from 3, the minimum goes 10, then 5, then 20.
				if (earliestCalendar != null && extensionEndCalendar != null) { // null避け
					// 最短比較処理
					if (!((extensionEndCalendar
							.compareTo(earliestCalendar) >= 0) &&
							veriSts[cntl].getVerifyDataFrom() != 3)) {
						earliestCalendar = extensionEndCalendar;
						log
								.outLog(
										9,
										"extensionEndCalendar is set to earliestCalendar.",
										this);
					}
				}
			}

			log
					.outLog(
							9,
							"nextEarliestInvalidationCalendar : "
									+ SPDFStatus.CalendartoString(earliestCalendar),
							this);
			// 最短の有効期限切れ時刻を全てのveriStatusに設定する。
			for (int cntl = 0; cntl < veriSts.length; cntl++) {
				// Every status gets the same Calendar reference, so a change made through one
				// status shows through all of them.
				veriSts[cntl].nextEarliestInvalidationCalendar = earliestCalendar;
			}

			return veriSts;

		} catch (Exception e) {
			// Any exception raised during the scan becomes a VeriException with code 2451570691,
			// and verify turns that into an SPDFException carrying this status.
			VeriStatus errorSts = new VeriStatus(2451570691L);
			log.outLog(1, errorSts.getMessage() + "Code="
					+ Long.toString(errorSts.getCode(), 16), this);
			log.outStackTraceLog(1, e);
			throw new VeriException(errorSts);
		} finally {
			log.outLog(6, "setEarliestInvalidationCalendar [End]", this);
		}
	}
}
