/*
 * Turns one numeric error code into its message text by wrapping it in a one-element status array
 * and reading the message from SPDFStatus.
 */
package jp.co.obtezo.mistyguard.spdfs;

/**
 * ハンドラでのエラーメッセージを文言にするクラス.<br>
 * 
 * エラーメッセージをSPDFStatusから出力します.<br>
 * 
 */
public class SPDFErrorMessage {
	/**
	 * エラーコードをメッセージに変換します.<br>
	 * @param ErrorCode エラーコード
	 * @return エラーメッセージ
	 */
	public String getErrorMassage(long ErrorCode)
	{
		String errorMassage = null;
		
		long[] errStatus = new long[1];
		errStatus[0] = ErrorCode;
		SPDFStatus status = new SPDFStatus(errStatus);
		
		errorMassage = status.getMessage();
		
		return errorMassage;
	}
}
