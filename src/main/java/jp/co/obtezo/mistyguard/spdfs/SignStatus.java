/*
 * Defines signing status codes as named long constants and wraps one or more of them in an
 * SPDFStatus. The constructors only hand the code or code array to the superclass. isSuccess reads
 * the codes back through getStatusCount and getCode and reports success only when every stored
 * code equals SPDFS_SIGN_SUCCESS. toString puts a heading line in front of the superclass text.
 * Going by their comments, the failure codes fall into groups: 0x910000xx for general signing
 * errors, 0x911000xx for signing certificate file problems, 0x912xxxxx for failures while building
 * signature data, and 0x9100FFFE and 0x9100FFFF for library-level errors.
 */
package jp.co.obtezo.mistyguard.spdfs;

/**
 * <pre>
 * <b>署名に関するステータス情報を格納するクラス</b>
 * <b>Class which store the sign status information</b>
 * </pre>
 */
public class SignStatus extends SPDFStatus {
	
	/*------------------------------------------------*
	 * ステータス定数                                 *
	 * Status constant                                *
	 *------------------------------------------------*/
	// 正常処理 Normal processing
	public static final long SPDFS_SIGN_SUCCESS                = 0x00000000L;
	// Get LDT2.DLL's process address was failed.
	public static final long SPDFS_SIGN_FAIL_GETPROCADR        = 0x91000001L;
	// Create SlotManager was failed.
	public static final long SPDFS_SIGN_FAIL_CREATESLOTMGR     = 0x91000002L; 
	// Small method was reserved.
	public static final long SPDFS_SIGN_SMALL_RESERVED         = 0x91000003L;
	// Get Registry was failed.
	public static final long SPDFS_SIGN_FAIL_GETREG            = 0x91000004L;
	// Registry key was a invalid.
	public static final long SPDFS_SIGN_INVALID_REGKEY         = 0x91000005L;
	// A certificate could not be retrieved.
	public static final long SPDFS_SIGN_CANNOT_OPENCERT        = 0x91000006L; 
	// Size of cert was a big size.
	public static final long SPDFS_SIGN_TOOLARGE_CERT          = 0x91000007L;
	// Figure data was a unvaild.
	public static final long SPDFS_SIGN_INVALID_FIGURE         = 0x91000008L;
	// Memory of buffer was not enough.
	public static final long SPDFS_SIGN_NOTAVAIL_MEMORY        = 0x91000009L;

	// ByteRange element was not 0 or even.
	public static final long SPDFS_SIGN_INVALID_BYTERANGE      = 0x91000010L;
	// No item exists.
	public static final long SPDFS_SIGN_NOTFOUND_FIELD         = 0x91000011L;
	// DLL can not read.
	public static final long SPDFS_SIGN_CANNOT_LOADDLL         = 0x91000012L;
	// A stated PDF was broken.
	public static final long SPDFS_SIGN_INVALID_PDF            = 0x91000013L;
	// Stream Filter can't be used.
	public static final long SPDFS_SIGN_UNSUPPORTED_STREAM     = 0x91000014L;
	// Image format can't be used.
	public static final long SPDFS_SIGN_UNSUPPORTED_IMAGE      = 0x91000015L;
	// Argument was a unvaild.
	public static final long SPDFS_SIGN_ARGUMENT_WRONG         = 0x91000016L;
	// It was a unvaild format (Encrypt).
	public static final long SPDFS_SIGN_ENCRYPTED_FORMAT       = 0x91000017L;
	// It was a unvaild format (Linearize).
	public static final long SPDFS_SIGN_LINEARIZED_FORMAT      = 0x91000018L;
	// Comment string was a unvaild format.
	public static final long SPDFS_SIGN_INVALID_COMMENT_STRING = 0x91000019L;

	// Contact string was a unvaild format.
	public static final long SPDFS_SIGN_INVALID_CONTACT_STRING   = 0x91000020L;
	// Field was existed.
	public static final long SPDFS_SIGN_EXIST_FIELD              = 0x91000021L;
	// Field name is invalid.
	public static final long SPDFS_SIGN_INVALID_FIELD_STRING     = 0x91000022L;
	// Field name was not setted.
	public static final long SPDFS_SIGN_NO_FIELD_NAME            = 0x91000023L;
	// Filter string was a unvaild format.
	public static final long SPDFS_SIGN_INVALID_FILTER_STRING    = 0x91000024L;
	// Page was wrong.
	public static final long SPDFS_SIGN_INVALID_PAGE             = 0x91000025L;
	// Location string was a unvaild format.
	public static final long SPDFS_SIGN_INVALID_LOCATION_STRING  = 0x91000026L;
	// Date string was a unvaild format.
	public static final long SPDFS_SIGN_INVALID_MODDATE_STRING   = 0x91000027L;
	// Name string was a unvaild format.
	public static final long SPDFS_SIGN_INVALID_NAME_STRING      = 0x91000028L;
	// Reason string was a unvaild format.
	public static final long SPDFS_SIGN_INVALID_REASON_STRING    = 0x91000029L;
	
	// Initialization of DLL of Signing was failed.
	public static final long SPDFS_SIGN_CANNOT_INITIALIZE        = 0x91000030L;
	// A parsing in PDF code was failed.
	public static final long SPDFS_SIGN_FAIL_PHASE_PDF           = 0x91000031L;
	// A slot of certification was a unvaild.
	public static final long SPDFS_SIGN_INVALID_SLOT             = 0x91000032L;
	/**
	 * Has the same value as SPDFS_SIGN_INVALID_SLOT, so a stored code of 0x91000032 matches both
	 * names and neither can be told apart by value.
	 */
	public static final long SPDFS_SIGN_INVALID_SLOT0            = 0x91000032L;
	// Information of slot was a unvaild.
	public static final long SPDFS_SIGN_INVALID_SLOT_INFO        = 0x91000033L;
	// User password or Owner password was a unvaild.
	public static final long SPDFS_SIGN_INVALID_PASSWORD         = 0x91000034L;
	
	// Set data was not existed. Unable to sign.
	public static final long SPDFS_SIGN_NO_TARGETDATA            = 0x91000040L;
	// Length of signature was a unvalid.
	public static final long SPDFS_SIGN_NOT_ENOUGH_SIGNSIZE      = 0x91000041L;
	// The change of encrypt level was failed. 
	public static final long SPDFS_SIGN_FAIL_CHANGE_ENCRYPTO_LEVEL = 0x91000042L;
	// Access option of PDF was not enough. Unable to sign.
	public static final long SPDFS_SIGN_INVALID_ACCESS           = 0x91000043L;
	// Owner password was unvaild when Decrypt.
	public static final long SPDFS_SIGN_INVALID_DECRYPTO_PASSWORD = 0x91000044L;
	// Password string was unvaild.
	public static final long SPDFS_SIGN_INVALID_PASSWORD_STRING  = 0x91000045L;
	// Encrypt of Stated PDF was failed.
	public static final long SPDFS_SIGN_FAIL_ENCRYPT_PDF         = 0x91000046L;
	// Analyze of Encrypted PDF was failed.
	public static final long SPDFS_SIGN_FAIL_PARSE_CRYPTO_PDF    = 0x91000047L;
	
	// Signature method unvaild.
	public static final long SPDFS_SIGN_INVALID_SIGN_METHOD      = 0x91000048L;
	// Field Position was invalid.
	public static final long SPDFS_SIGN_INVALID_FIELD_RECTANGLE  = 0x91000049L;
	
	// Color of frame was unvaild.
	public static final long SPDFS_SIGN_INVALID_LINE_COLOR      = 0x91000050L;
	// Color of Background was unvalild.
	public static final long SPDFS_SIGN_INVALID_BACKGROUND_COLOR = 0x91000051L;
	// Thickness of Frame was unvaild.
	public static final long SPDFS_SIGN_INVALID_LINE_WEIGHT     = 0x91000052L;
	// Frame type was invalid.
	public static final long SPDFS_SIGN_INVALID_FRAME_TYPE      = 0x91000053L;
	// Transparent color was unvalid.
	public static final long SPDFS_SIGN_INVALID_TRANSPARENT_COLOR = 0x91000054L;
	// It was already signed field.
	public static final long SPDFS_SIGN_SIGNED                  = 0x91000055L;
	// It was already locked field.
	public static final long SPDFS_SIGN_FIELD_LOCK              = 0x91000056L;
	// Value of Field lock option was unvalid.
	public static final long SPDFS_SIGN_INVALID_FIELDLOCK_MODE  = 0x91000057L;
	

	/** Unable to load stamped figure. */
	public static final long SPDFS_SIGN_CANNOT_OPENFIGURE       = 0x91000080L;
	
	// Display the electric signature was not supported. 
	public static final long SPDFS_SIGN_NOTSUPPORT_ESD          = 0x91000090L;
	// 電子署名ファイルの存在チェックに失敗した 
	public static final long SPDFS_SIGN_FAIL_GET_ESD_FILE       = 0x91000091L;
	// 電子署名のParameterが不正 
	public static final long SPDFS_SIGN_INVALID_ESD_INFO        = 0x91000092L;
	// PDF Format dataの電子署名をpng形式Bitmap dataに変換するのに失敗した 
	public static final long SPDFS_SIGN_FAIL_GENERATE_ESD_TO_PNG  = 0x91000093L;

	// 署名用証明書に "無ファイル" を設定した場合 
	public static final long SPDFS_SIGN_NOT_SET_PKCS12_FILE     = 0x91100001L;
	// 署名用証明書ファイルが存在しなかった場合 
	public static final long SPDFS_SIGN_NOT_EXIST_PKCS12_FILE   = 0x91100002L;
	// 署名用証明書ファイルが読めなかった場合 
	public static final long SPDFS_SIGN_READ_PKCS12_FILE        = 0x91100003L;

	// 署名データが設定されていないかFilenameが設定されていない場合
	public static final long SPDFS_SIGN_NOTSET_TARGETDATA       = 0x91200000L;
	// PDFのサイズが、署名サイズと署名情報部のResourceサイズより小さく出力できない場合
	public static final long SPDFS_SIGN_SIZEOVER_PDFDATA        = 0x91200001L;

	// 秘密鍵データが取得できなかった
	public static final long SPDFS_SIGN_FAIL_GET_PRIVATEKEYDATA   = 0x91200002L;
	// 署名用証明書データが取得できなっかた
	public static final long SPDFS_SIGN_FAIL_GET_SIGNCERTDATA   = 0x91200003L;
	// 証明書チェーンデータが取得できなっかた
	public static final long SPDFS_SIGN_FAIL_GET_CERTSDATA      = 0x91200004L;
	// ESSSigningCertificateを作成できなっかた
	public static final long SPDFS_SIGN_FAIL_MAKE_ESSIGNDATA = 0x91200005L;
	// signedAttributesを作成できなっかた
	public static final long SPDFS_SIGN_FAIL_MAKE_SIGNEDATTRIBUTES= 0x91200006L;
	// Signatureを作成できなっかた
	public static final long SPDFS_SIGN_FAIL_MAKE_SIGNATURE       = 0x91200007L;
	// SignerIdentifierを作成できなっかた
	public static final long SPDFS_SIGN_FAIL_MAKE_SIGNERIDENTIFIER= 0x91200008L;
	// SigningCertificateV2を作成できなっかた
	public static final long SPDFS_SIGN_FAIL_MAKE_SIGNINGCERTIFICATE  = 0x91200009L;

	// signedAttributesのDigestを作成できなっかた
	public static final long SPDFS_SIGN_FAIL_MAKE_DIGEST = 0x91200010L;
	// Signer処理で異常が発生した
	public static final long SPDFS_SIGN_ESSIGN_ERROR = 0x91290001L;
	// SMTKライブラリで発生したエラーを変換する
	public static final long SPDFS_SIGN_SMTK_LIB_ERROR  = 0x9100FFFEL;
	
	//jkisign本体エラーコード
	public static final long SPDFS_SIGN_ERROR_LIBRARY  = 0x9100FFFFL;
	
	/*------------------------------------------------*
	 * コンストラクタ                                 *
	 * Constructor                                    *
	 *------------------------------------------------*/
	/**
	 * <pre>
	 * デフォルトコンストラクタ
	 * Default constructor
	 * </pre>
	 */
	public SignStatus() {}
	
	/**
	 * <pre>
	 * Status配列指定によるコンストラクタ
	 * Constructor which the status array is specified for
	 * </pre>
	 * 
	 * @param status
	 *        ステータス情報配列
	 *        status information array
	 *        
	 */
	public SignStatus(long[] status) {
		// The array form lets one status carry several codes, and isSuccess checks every one of
		// them.
		super(status);
	}
	
	/**
	 * <pre>
	 * Status指定によるコンストラクタ
	 * Constructor which the status is specified for
	 * </pre>	
	 * 	
	 * @param status
	 *        ステータス情報
	 *        status information
	 *        
	 */	
	public SignStatus(long status) {
		// Single-code form; passing SPDFS_SIGN_SUCCESS yields a status for which isSuccess returns
		// true.
		super(status);
	}
	
	
	/*------------------------------------------------*
	 * メソッド                                       *
	 * Method                                         *
	 *------------------------------------------------*/
	/**
	 * <pre>
	 * 処理が成功したかどうかを確認
	 * Checking if the process was successful or not
	 * </pre>
	 * 
	 * <pre>
	 * 
	 * @return boolean
	 *         true:  正常完了
	 *         true:  normal end
	 *         false: 異常終了
	 *         false: abnormal termination
	 */
	@Override
	public boolean isSuccess() {
		// Logs at level 3 on entry and on both return paths.
		log.outLog(3, "isSuccess() [Start]", this);	
		
		// getStatusCount() is evaluated on every iteration; if it returns 0, the loop never runs
		// and the method reports success.
		for (int i = 0; i < getStatusCount(); i++) {
			// Any nonzero code fails the check. For example, codes {0x00000000, 0x91000011} return
			// false at i = 1 without looking further.
			if (getCode(i) != SPDFS_SIGN_SUCCESS) {
				// 正常完了していない場合
				// When not completed successfully
				log.outLog(3, "isSuccess() [End](return false)", this);
				return false;
			}
		}
		
		log.outLog(3, "isSuccess() [End]", this);		
		// Reached only when every stored code was SPDFS_SIGN_SUCCESS.
		return true;
	}
	
	
	/**
	 * <pre>
	 * ステータスを文字列で返す
	 * Return status in a string
	 * </pre>
	 * 
	 * <pre>
	 * @return String ステータスの文字列
	 *                status string
	 */
	@Override
	public String toString() {
		log.outLog(3, "toString() [Start]", this);		

		// separator is inherited; this heading line comes before whatever super.toString()
		// produces.
		String str = "SignStatus :"+separator;
		
		// The End line is logged before super.toString() runs, so any logging done by that call
		// appears after it.
		log.outLog(3, "toString() [End]", this);		
		return str + super.toString();
	}
	
}
