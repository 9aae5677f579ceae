package jp.co.obtezo.mistyguard.spdfs.dspdf;

/**
* ダミー PDFコンバート定義.
*/
public interface DummySignedPDFDefine {

//[static]-------------------------------------------------------------------

	/**
	* 正常終了.
	*/
	int SUCCESS                    = 0;
	/**
	* 初期化エラー.
	*/
	int ERR_INITIALIZE             = 0xFFFFFFFF; // -1

//[arguments errors]---------------------------------------------------------

	/**
	* フィールド名が指定されていない.
	*/
	int ERR_FIELD_NOT_SPECIFIED    = 0xFFFFFFFE; // -2
	/**
	* 同名のフィールドが存在している(個別呼び出し).
	*/
	int ERR_FIELD_IS_EXIST         = 0xFFFFFFFD; // -3
	/**
	* PDFデータがnull or 0.
	*/
	int ERR_PDF_DATA_NOTHING       = 0xFFFFFFFC; // -4
	/**
	* ページ指定が不正.
	*/
	int ERR_INVALID_PAGE           = 0xFFFFFFFB; // -5
	/**
	* 署名/タイムスタンプ最大長を超えている.
	*/
	int ERR_INVALID_CONTENTS_LENGTH = 0xFFFFFFFA; // -6
	/**
	* 指定の名前のフィールドがない or 署名済みフィールド.
	*/
	int ERR_FIELD_NOT_FOUND_OR_SIGNED = 0xFFFFFFF9; // -7
	/**
	* サインパターン(画像)が不正.
	*/
	int ERR_INVALID_IMAGE          = 0xFFFFFFF8; // -8
	/**
	* リニアライズPDF.
	*/
	int ERR_LINEARIZED_PDF		   = 0xFFFFFFF7; // -9
	/**
	* 暗号化PDF.
	*/
	int ERR_ENCRYPTED_PDF		   = 0xFFFFFFF6; // -10

//[parse errors]-------------------------------------------------------------

	/**
	* PDFフォーマット解析エラー.
	*/
	int ERR_PARSE_FORMAT           = 0xFFFFFFF5; // -11
	/**
	* 既存フィールド解析エラー.
	*/
	int ERR_PARSE_FIELD_SEARCH     = 0xFFFFFFF4; // -12
	/**
	* 署名対象のページ解析エラー.
	*/
	int ERR_PARSE_SIGN_PAGE        = 0xFFFFFFF3; // -13
	/**
	* サインフィールドの生成エラー.
	*/
	int ERR_PARSE_MAKE_FIELD       = 0xFFFFFFF2; // -14
	/**
	* サインフィールドの解析エラー.
	*/
	int ERR_PARSE_FIELD            = 0xFFFFFFF1; // -15
	/**
	* PDF文書分割エラー.
	*/
	int ERR_PARSE_MAKE_SIGN        = 0xFFFFFFF0; // -16
	/**
	* サインパターン(画像)の埋め込みエラー.
	*/
	int ERR_PARSE_IMAGE            = 0xFFFFFFEF; // -17
	/**
	* サインフィールドのAnnotation生成エラー.
	*/
	int ERR_PARSE_MAKE_ANNOT       = 0xFFFFFFEE; // -18
	/**
	* 署名用PDF修正エラー.
	*/
	int ERR_PARSE_REVISE_PDF       = 0xFFFFFFED; // -19
	/**
	* 追加PDFのオブジェクト/トレイラ生成エラー.
	*/
	int ERR_PARSE_MAKE_ADD_PDF     = 0xFFFFFFEC; // -20
	/**
	* 署名済みPDFのオブジェクト/トレイラ生成エラー.
	*/
	int ERR_PARSE_MAKE_NEW_PDF     = 0xFFFFFFEB; // -21
	/**
	* リニアライズPDF解除エラー.
	*/
	int ERR_PARSE_CANCEL_LINEARIZE = 0xFFFFFFEA; // -22

//[argument errors]----------------------------------------------------------

	/**
	* フィールド名が長すぎる.
	*/
	int ERR_FIELD_MULTIBYTE_STRING = 0xFFFFFFE9; // -23
	/**
	* コメント文字列が長すぎる.
	*/
	int ERR_COMMENT_STRING         = 0xFFFFFFE8; // -24
	/**
	* 署名者文字列が長すぎる.
	*/
	int ERR_NAME_STRING            = 0xFFFFFFE7; // -25
	/**
	* 署名場所文字列が長すぎる.
	*/
	int ERR_LOCATION_STRING        = 0xFFFFFFE6; // -26
	/**
	* 署名の原因文字列が長すぎる.
	*/
	int ERR_REASON_STRING          = 0xFFFFFFE5; // -27
	/**
	* 連絡先文字列が長すぎる.
	*/
	int ERR_CONTACT_STRING         = 0xFFFFFFE4; // -28
	/**
	* 修正日文字列が長すぎる.
	*/
	int ERR_MODDATE_STRING         = 0xFFFFFFE3; // -29
	/**
	* フィルタ名文字列が長すぎる/サポート外.
	*/
	int ERR_FILTER_STRING          = 0xFFFFFFE2; // -30

	/**
	* サインモードが不正.
	*/
	int ERR_SIGN_METHOD            = 0xFFFFFFE1; //-31
	/**
	* 矩形位置指定が不正.
	*/
	int ERR_FIELD_RECTANGLE        = 0xFFFFFFE0; //-32
	/**
	* 枠線色が不正.
	*/
	int ERR_LINE_COLOR             = 0xFFFFFFDF; //-33
	/**
	* 背景色が不正.
	*/
	int ERR_BACKGROUND_COLOR       = 0xFFFFFFDE; //-34
	/**
	* 枠線太さが不正.
	*/
	int ERR_LINE_WEIGHT            = 0xFFFFFFDD; //-35
	/**
	* 枠線種別が不正.
	*/
	int ERR_FRAME_TYPE             = 0xFFFFFFDC; //-36
	/**
	* 透明色が不正.
	*/
	int ERR_TRANSPARENT_COLOR      = 0xFFFFFFDB; //-37

	/**
	* 同名のフィールドがSign済みである(一括呼び出し用).
	*/
	int ERR_FIELD_SIGNED           = 0xFFFFFFDA; //-38

	/**
	 * サインフィールドロックの種別が不正.
	 */
	int ERR_PARSE_SIG_FIELD_LOCK	= 0xFFFFFFD9;//-39
	/**
	* 枠線種別.
	*/
	int LINE_THIN                  = 1;
	/**
	* 枠線種別.
	*/
	int LINE_NORMAL                = 2;
	/**
	* 枠線種別.
	*/
	int LINE_HEAVY                 = 3;
	/**
	* 枠線種別.
	*/
	int FRAME_SOLID                = 1;
	/**
	* 枠線種別.
	*/
	int FRAME_BROKEN               = 2;
	/**
	* 枠線種別.
	*/
	int FRAME_BEVEL                = 3;
	/**
	* 枠線種別.
	*/
	int FRAME_INSET                = 4;
	/**
	* 枠線種別.
	*/
	int FRAME_UNDER                = 5;
	/**
	* 枠線種別.
	*/
	int FRAME_NOTHING              = 0;
	/**
	* 外部図形種別.
	*/
	int FIGURE_PDF                 = 1;
	/**
	* 外部図形種別.
	*/
	int FIGURE_BMP                 = 2;
	/**
	* 外部図形種別.
	*/
	int FIGURE_JPG                 = 3;
	/**
	* 外部図形種別.
	*/
	int FIGURE_PNG                 = 4;
	/**
	* 外部図形種別.
	*/
	int FIGURE_AUTODETECT          = 9;
	/**
	* 外部図形種別.
	*/
	int FIGURE_NOTHING             = 0;
	/**
	* サインモード.
	*/
	int METHOD_INTERNAL_SIGN       = +1;
	/**
	* サインモード.
	*/
	int METHOD_INTERNAL_CREATE     = +2;
	/**
	* サインモード.
	*/
	int METHOD_0                   = 0;
	/**
	* サインモード.
	*/
	int METHOD_SIGN                = -1;
	/**
	* サインモード.
	*/
	int METHOD_CREATE_SIGN         = -2;
	/**
	* サインモード.
	*/
	int METHOD_UPDATE_SIGN         = -3;

	/**
	* 暗号化レベル.
	*/
	int ENCRYPT_REVISION_2         = 2;
	/**
	* 暗号化レベル.
	*/
	int ENCRYPT_REVISION_3         = 3;
	/**
	* 暗号化レベル.
	*/
	int ENCRYPT_REVISION_4         = 4;
	/**
	* 暗号化レベル.
	*/
	int ENCRYPT_NONE               = -1;
	/**
	* 暗号化レベル.
	*/
	int ENCRYPT_SAME_INPUT         = -2;
	/**
	* 暗号化許可属性.
	*/
	int ENCRYPT_PERMISSION_PRINT   = 1<<2;
	/**
	* 暗号化許可属性.
	*/
	int ENCRYPT_PERMISSION_CHANGE  = 1<<3;
	/**
	* 暗号化許可属性.
	*/
	int ENCRYPT_PERMISSION_COPY    = 1<<4;
	/**
	* 暗号化許可属性.
	*/
	int ENCRYPT_PERMISSION_FORM    = 1<<5;
	/**
	* 暗号化レベル変更エラー.
	*/
	int ERR_CHANGE_ENCRYPT_LEVEL   = 0xFFFFFF9B;//-101
	/**
	* サイン用アクセス許可属性.
	*/
	int ERR_ACCESS_FOR_SIGNATURE   = 0xFFFFFF9A;//-102
	/**
	* 復号パスワード照合エラー.
	*/
	int ERR_PASSWORD_CERTIFY   = 0xFFFFFF99;//-103
	/**
	* 復号パスワード照合エラー.
	*/
	int ERR_PASSWORD_BREACH    = 0xFFFFFF98;//-104
	/**
	* 復号化 判定失敗.
	*/
	int ERR_DECRYPT    		   = 0xFFFFFF97;//-105
	/**
	* 暗号化 判定失敗.
	*/
	int ERR_ENCRYPT    		   = 0xFFFFFF96;//-106
	/**
	* 暗号化レベル.
	*/
	int ERR_ENCRYPT_LEVEL   = 0xFFFFFF95;//-107
	/**
	* アクセス許可属性.
	*/
	int ERR_ENCRYPT_PERMISSION   = 0xFFFFFF94;//-108
	
	/**
	*	サインフィールドロックモード指定.
	*/
	int ERR_FIELDLOCK_MODE   = 0xFFFFFF93;//-109
	
	/**
	*	フィールドロック無し.
	*/
	int SIG_FIELD_LOCK_NONE   = 0;
	/**
	*	すべてロック.
	*/
	int SIG_FIELD_LOCK_ALL = 1;
	/**
	*	指定一覧を含む.
	*/
	int SIG_FIELD_LOCK_INCLUDE = 2;
	/**
	*	指定一覧以外を含む.
	*/
	int SIG_FIELD_LOCK_EXCLUDE = 3;
}
