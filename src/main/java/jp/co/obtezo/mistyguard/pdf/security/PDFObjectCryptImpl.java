/*
 * Gives access to a document's two crypt filters, one for streams and one for strings, both
 * through the CryptFilterImpl contract.
 */
package jp.co.obtezo.mistyguard.pdf.security;

public interface PDFObjectCryptImpl {
	/** 暗号化オブジェクトタイプ 文字列 */
	public static final int ENCRYPTION_OBJECT_TYPE_STR	= 0x00000001;	// 1：
	
	/** 暗号化タイプ 標準 */
	public static final int ENCRYPTION_TYPE_STANDARD	= 0x00000001;	// 1：

	/**
     * 暗号化用のStreamFilterを取得する
	 */
	public abstract CryptFilterImpl getCryptStm();
	
	/**
     * 暗号化用のStringFilterを取得する
	 */
	public abstract CryptFilterImpl getCryptStr();
}
