/*
 * Exception that carries a numeric error code and a message for the CRL batch tool. Codes usually
 * come from an SPDFCRLStatus. getErrCode and getErrMessage read the fields.
 */
package jp.co.obtezo.mistyguard.spdfs.crl;

/** SPDFCRLExceptionクラスです。
 *  <p> エラーコードとエラーメッセージを格納します。
 */
public class SPDFCRLException extends Exception {
	/** エラーコード */
	protected	long	errorCode = 0;					// エラーコード
	/** エラーメッセージ */
	protected	String	errorMessage = "";				// エラーメッセージ
	
	/**
	 * コンストラクタ
	 */
	public SPDFCRLException() {
		// Gives code 0 and an empty message.
		this(0, "");
	}
	
	/** コンストラクタ */
	public SPDFCRLException(String msg) {
		// Only Throwable's message is set here; the code stays 0 and getErrMessage returns "".
		super(msg);
	}
	
	/** コンストラクタ
	 * @param code エラーコード
	 */
	public SPDFCRLException(long code) {
		this.errorCode = code;
	}
	
	/** コンストラクタ
	 * @param code エラーコード
	 * @param message エラーメッセージ
	 */
	public SPDFCRLException(long code, String message) {
		super(message);
		this.errorCode = code;
		this.errorMessage = message;
	}
	
	/** コンストラクタ
	 * @param sts SPDFCRLStatus
	 */
	protected SPDFCRLException(SPDFCRLStatus sts) {
		// The status text goes only into errorMessage, not to the superclass, so read it with
		// getErrMessage.
		this.errorCode = sts.getCode();
		this.errorMessage = sts.getMessage();
	}
	
    /**
     * エラーコードを取得します。
     * @return エラーコード
     */
    public long getErrCode() {
    	return this.errorCode;
    }
    
    /**
     * エラーメッセージを取得します。
     * @return エラーメッセージ
     */
    public String getErrMessage() {
    	return this.errorMessage;
    }
}
