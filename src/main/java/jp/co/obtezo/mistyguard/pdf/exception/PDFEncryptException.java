/*
 * Holds the error codes and messages for password mismatches, MD5 hashing, encryption failures,
 * unsupported revisions and bad RC4 key parameters. It also provides an exception that tags each
 * code with the encrypt kind. Class IDs OR a 0x10000 step onto CLASSKIND_ENCRYPT, and error IDs OR
 * a 0x100 step onto a class ID. The constructors forward message, code and CLASSKIND_ENCRYPT to
 * PDFPaserException.
 */
package jp.co.obtezo.mistyguard.pdf.exception;

/**
 *
 * PDF Encryption Exception
 *
 * 暗号化
 *
 *
 */
public class PDFEncryptException extends PDFPaserException {

    //////////////////////////////////////////
    //
    //  ID
    //
    //////////////////////////////////////////

    public static final int CLASSID_PDFENCRYPTION           = PDFEncryptException.CLASSKIND_ENCRYPT | 0x10000;      // classID  PDFEncryption
    /**
     * Only ERRID_BAD_KEY_PRAM builds on this ID, giving CLASSKIND_ENCRYPT | 0x20000 | 0x100. The
     * other five encryption errors use CLASSID_PDFENCRYPTION with offsets 0x100 to 0x500, so no
     * two codes in this class collide.
     */
    public static final int CLASSID_RC4                     = PDFEncryptException.CLASSKIND_ENCRYPT | 0x20000;      // classID  RC4





    //////////////////////////////////////////
    //
    //  ERROR ID
    //
    //////////////////////////////////////////

    /** User Password Missmatch */
    public static final int ERRID_MISS_PWD_USR              = CLASSID_PDFENCRYPTION | 0x100;
    /** エラーメッセージ */
    public static final String ERRMSG_MISS_PWD_USR          = "User Password Missmatch";

    /** Owner Password Missmatch */
    public static final int ERRID_MISS_PWD_OWN              = CLASSID_PDFENCRYPTION | 0x200;
    /** エラーメッセージ */
    public static final String ERRMSG_MISS_PWD_OWN          = "Owner Password Missmatch";

    /** Hash値を取得できない */
    public static final int ERRID_GET_MD5_HASH              = CLASSID_PDFENCRYPTION | 0x300;
    /** エラーメッセージ */
    public static final String ERRMSG_GET_MD5_HASH          = "Could not get Hash (MD5):";

    /** 暗号化失敗 */
    public static final int ERRID_FAIL_ENC                  = CLASSID_PDFENCRYPTION | 0x400;
    /** エラーメッセージ */
    public static final String ERRMSG_FAIL_ENC              = "Could not Encrypt:";

    /** 不正な暗号化リビジョン */
    public static final int ERRID_UNSUP_ENC_REV             = CLASSID_PDFENCRYPTION | 0x500;
    /** エラーメッセージ */
    public static final String ERRMSG_UNSUP_ENC_REV         = "Unsupport Encrypt Revision";



    /** 不正な暗号化パラメータ */
    public static final int ERRID_BAD_KEY_PRAM              = CLASSID_RC4 | 0x100;
    /** エラーメッセージ */
    public static final String ERRMSG_BAD_KEY_PRAM          = "Bat Encrypt Key Parameter";




    //////////////////////////////////////////
    //
    //  Constructor
    //
    //////////////////////////////////////////

    /**
     *
     * @param mes
     * @param err
     */
    public PDFEncryptException(final String mes, final int err) {
        // The kind sent to the parent is fixed at CLASSKIND_ENCRYPT. The message is passed through
        // unchanged, so any detail must already be in mes.
        super(mes, err, PDFPaserException.CLASSKIND_ENCRYPT);

    }

    /**
     *
     * @param mes
     * @param err
     * @param ex
     */
    public PDFEncryptException(final String mes, final int err, final Exception ex) {
        // Adds ex as the cause but otherwise behaves like the two-argument constructor.
        super(mes, err, PDFPaserException.CLASSKIND_ENCRYPT, ex);

    }




}
