/*
 * Holds the result codes of the CRL batch tool as long constants on top of SPDFStatus. An instance
 * is built from one of them and used for the code and message text that get logged and wrapped in
 * SPDFCRLException.
 */
package jp.co.obtezo.mistyguard.spdfs.crl;

import jp.co.obtezo.mistyguard.spdfs.SPDFStatus;

/** SPDFCRLStatusクラスです。
 *  <p> 戻り値を格納します。
 */
public class SPDFCRLStatus extends SPDFStatus {
	/** 成功*/
	public	static final	long	SPDFS_CRL_SUCCESS =			0x36000000L;
	/** URIの読み込みに失敗*/
	public	static final	long	SPDFS_CRL_NO_URIDATA =		0x36000001L;
	/** URIに使用できない文字が含まれている*/
	public	static final	long	SPDFS_CRL_INVALID_URIDATA =	0x36000002L;
	/** 保存ディレクトリの読み込みに失敗*/
	public	static final	long	SPDFS_CRL_NO_STOREDIRDATA =	0x36000003L;
	/** 保存ディレクトリの指定がまちがっている*/
	public	static final	long	SPDFS_CRL_NOTEXSIST_STOREDIR =	0x36000004L;
	/** CRL設定値に問題あり*/
	public	static final	long	SPDFS_CRL_FAIL_CONFIG =		0x36000005L;
	/** CRL取得に失敗した*/
	public  static final    long	SPDFS_CRL_FAIL_DOWNLOAD =   0x36000006L;
	/** 内部でライブラリのエラーまたは例外が発生した場合*/
	public	static final	long	SPDFS_CRL_ERROR_LIBRARY =	0x36900001L;
	
	/** コンストラクタ */
	public SPDFCRLStatus() {
		// Calls the superclass constructor with no code.
		super();
	}

	/** コンストラクタ
	 * @param code エラーコード
	 */
	public SPDFCRLStatus(long code) {
		// The code is passed unchanged to SPDFStatus, which supplies getCode, getStringCode and
		// getMessage.
		super(code);
	}
}
