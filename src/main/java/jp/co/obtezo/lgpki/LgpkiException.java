/*
 * Carries the eight-digit outer error code of ErrorCode to the caller; the message is the info
 * text that ErrorLog wrote to the trace file.
 */
package jp.co.obtezo.lgpki;

public class LgpkiException extends Exception {

	private Integer errorCode;

	public LgpkiException(Integer code, String message) {
		super(message);
		this.errorCode = code;
	}

	/**
	 * 外部エラーコードを返す。
	 * 
	 * @return Integer 外部エラーコード
	 */
	public Integer getErrorCode() {
		return errorCode;
	}
}
