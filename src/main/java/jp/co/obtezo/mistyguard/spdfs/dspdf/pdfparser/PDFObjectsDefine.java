package jp.co.obtezo.mistyguard.spdfs.dspdf.pdfparser;

/**
 * 定数クラス.
 */
public interface PDFObjectsDefine {
	
	/**
	 * スキャン対象となる最大PDFオブジェクト番号.
	 */
	int MAX_OBJECT = 65535;
	/**
	 * 最大PDFオブジェクトサイズ.
	 */
	int MAX_OBJECT_LENGTH = 1024*1024;

	/**
	 * 読み込みバッファ長 (1MB).
	 */
	int BUFFER_LENGTH = 1024*1024;
	
	/**
	 * ファイル終端からスキャン.
	 */
	int SEARCH_TO_BOTTOM = 0;

	/**
	 * ファイル先頭からスキャン.
	 */
	int SEARCH_TO_TOP = 1;

	// -------------------------------------------------------------------------

	// PDFオブジェクト種類.
	
	/**
	 * コメント種類.
	 */
	int OBJ_COMMENT = 1;
	/**
	 * オブジェクト種類.
	 */
	int OBJ_OBJECT = 2;
	/**
	 * 内部オブジェクト種類.
	 */
	int OBJ_INNEROBJECT = 3;
	/**
	 * 参照テーブル種類.
	 */
	int OBJ_XREF = 4;
	/**
	 * トレイラ種類.
	 */
	int OBJ_TRAILER = 5;
	/**
	 * 不明種類.
	 */
	int OBJ_UNKNOWN = 6;
	
	// -------------------------------------------------------------------------

}
