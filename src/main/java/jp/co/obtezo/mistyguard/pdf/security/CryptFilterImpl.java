/*
 * Declares the operations a per-object crypt filter offers. It can encrypt or decrypt an object's
 * bytes, either the whole array or the spos to epos range, keyed by object number and generation.
 * It can also compare keys with another filter, report whether encryption applies (optionally for
 * metadata), and report which object kind it serves.
 */
package jp.co.obtezo.mistyguard.pdf.security;

import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;

/**
 * Object type 1 marks a string filter and 2 a stream filter; StdCF always reports 1, so comparing
 * two StdCF filters passes the type check.
 */
public interface CryptFilterImpl {
	/** 暗号化オブジェクトタイプ 文字列 */
	public static final int ENCRYPTION_OBJECT_TYPE_STR	= 0x00000001;	// 1：
	/** 暗号化オブジェクトタイプ ストリーム */
	public static final int ENCRYPTION_OBJECT_TYPE_STM	= 0x00000002;	// 2：

	/** 暗号化タイプ 標準 */
	public static final int ENCRYPTION_TYPE_STANDARD	= 0x00000001;	// 1：
	
	
	/**
	 * オブジェクトのデータを暗号化する
	 */
	public abstract byte[] encryptObjectData(byte[] data, int objId, int gen)
			throws PDFPaserException;

	/**
	 * オブジェクトのデータを暗号化する
	 */
	public abstract byte[] encryptObjectData(byte[] data, int spos, int epos,
			int objId, int gen) throws PDFPaserException;

	/**
	 * オブジェクトのデータを複合化する
	 */
	public abstract byte[] decryptObjectData(byte[] data, int objId, int gen)
			throws PDFPaserException;

	/**
	 * オブジェクトのデータを複合化する
	 */
	public abstract byte[] decryptObjectData(byte[] data, int spos,
			int epos, int objId, int gen) throws PDFPaserException;

	/**
	 * 暗号キーの比較を行う<br>
	 */
	public abstract boolean equals(CryptFilterImpl crypt)
			throws PDFPaserException;

	/**
	 * 暗号が定義されているかの判定<br>
	 * 初期化による暗号化は行わない<br>
	 */
	public boolean isEncrypt();

	/**
	 * 暗号が定義されているかの判定<br>
	 * 初期化による暗号化は行わない<br>
	 * @param metaFlag メタデータ判定フラグ
	 */
	public boolean isEncrypt(boolean metaFlag);
	
	/**
	 * 暗号化オブジェクトタイプの取得<br>
	 */
	public abstract int getObjectType();
}
