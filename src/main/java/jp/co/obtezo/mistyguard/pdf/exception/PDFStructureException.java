/*
 * Holds the error identifiers and English messages for failures found while turning parsed PDF
 * data into a structure, and the constructors that raise them. Each identifier is built in two
 * steps. First, CLASSKIND_STRUCTURE is OR-ed with a category in multiples of 0x10000. Then that
 * category is OR-ed with an error code in multiples of 0x100. For example, ERRID_INP_RECT is
 * CLASSKIND_STRUCTURE | 0x30000 | 0x00100, which equals CLASSKIND_STRUCTURE | 0x30100. Callers
 * pair an ERRMSG_ string with the ERRID_ value of the same suffix and pass both to a constructor.
 * The constructor hands them to PDFPaserException with the structure kind attached.
 */
package jp.co.obtezo.mistyguard.pdf.exception;

/**
 * <p/>
 * Class for PDF Structure Exception<br/>
 * パースされたPDFデータを展開して構造化する時の例外情報。
 */
public class PDFStructureException extends PDFPaserException {

    /** Exception class Identifier : 可読用定義 */
    public static final int CLASSID_PDFDEFINE      = CLASSKIND_STRUCTURE | 0x10000;

    /** Exception class Identifier : 暗号化関連 */
    public static final int CLASSID_PDFENCRYPTINFO = CLASSKIND_STRUCTURE | 0x20000;

    /** Exception class Identifier : PDFページ関連 */
    public static final int CLASSID_PDFPAGEINFO    = CLASSKIND_STRUCTURE | 0x30000;

    /** Exception class Identifier : PDF構造解析関連 */
    public static final int CLASSID_PDFSTRUCTURE   = CLASSKIND_STRUCTURE | 0x40000;

    /** Exception error Identifier : 暗号化オブジェクト不正 */
    public static final int ERRID_ENC_OBJ          = CLASSID_PDFSTRUCTURE | 0x00100;

    /** Description : 暗号化オブジェクト不正 */
    public static final String ERRMSG_ENC_OBJ      = "Illegal Encryption Object.";

    /** Exception error Identifier : 既存マーク位置不正 */
    public static final int ERRID_IDX_UPDAT_MARK    = CLASSID_PDFSTRUCTURE | 0x00200;

    /** Description : 既存マーク位置不正 */
    public static final String ERRMSG_IDX_UPDAT_MARK = "Illegal index specified by updating mark change";

    /** Exception error Identifier : 新規PDFバイトデータ書き込み失敗 */
    public static final int ERRID_WRITE_NEW_PDF     = CLASSID_PDFSTRUCTURE | 0x00300;

    /** Description : 新規PDFバイトデータ書き込み失敗 */
    public static final String ERRMSG_WRITE_NEW_PDF = "New PDF byte data writing failed";

    /** Exception error Identifier : Dictionary型では無い */
    public static final int ERRID_NO_DIC_OBJ       = CLASSID_PDFSTRUCTURE | 0x00400;

    /** Description : Dictionary型では無い */
    public static final String ERRMSG_NO_DIC_OBJ   = "Not Dictionary Object";

    /** Exception error Identifier : Array型では無い */
    public static final int ERRID_NO_ARRY_OBJ      = CLASSID_PDFSTRUCTURE | 0x00500;

    /** Description : Array型では無い */
    public static final String ERRMSG_NO_ARRY_OBJ  = "Not Array Object";

    /** Exception error Identifier : String型では無い */
    public static final int ERRID_NO_STR_OBJ       = CLASSID_PDFSTRUCTURE | 0x00600;

    /** Description : String型では無い */
    public static final String ERRMSG_NO_STR_OBJ   = "Not String Object";

    /** Exception error Identifier : Number型では無い */
    public static final int ERRID_NO_NUM_OBJ       = CLASSID_PDFSTRUCTURE | 0x00700;

    /** Description : Number型では無い */
    public static final String ERRMSG_NO_NUM_OBJ   = "Not Number Object";

    /** Exception error Identifier : Boolean型では無い */
    public static final int ERRID_NO_BOOL_OBJ      = CLASSID_PDFSTRUCTURE | 0x00800;

    /** Description : Boolean型では無い */
    public static final String ERRMSG_NO_BOOL_OBJ  = "Not Boolean Object";

    /** Exception error Identifier : Name型では無い */
    public static final int ERRID_NO_NAME_OBJ      = CLASSID_PDFSTRUCTURE | 0x00900;

    /** Description : Name型では無い */
    public static final String ERRMSG_NO_NAME_OBJ  = "Not Name Object";

    /** Exception error Identifier : Stream型では無い */
    public static final int ERRID_NO_STREAM_OBJ    = CLASSID_PDFSTRUCTURE | 0x00a00;

    /** Description : Stream型では無い */
    public static final String ERRMSG_NO_STREAM_OBJ  = "Not Stream Object";

    /** Exception error Identifier : リンク指定番号範囲外 */
    public static final int ERRID_OUT_LINK_NUM     = CLASSID_PDFSTRUCTURE | 0x00b00;

    /** Description : リンク指定番号範囲外 */
    public static final String ERRMSG_OUT_LINK_NUM = "Number of link is out of range";

    /** Exception error Identifier : リンクオブジェクト無し */
    public static final int ERRID_NOEXIST_LINK_OBJ    = CLASSID_PDFSTRUCTURE | 0x00c00;

    /** Description : リンクオブジェクト無し */
    public static final String ERRMSG_NOEXIST_LINK_OBJ    = "Link Object doesn\u2019t exist";

    /** Exception error Identifier : 更新PDFバイトデータ書き込み失敗 */
    public static final int ERRID_WRITE_UPDAT_PDF     = CLASSID_PDFSTRUCTURE | 0x00d00;

    /** Description : 更新PDFバイトデータ書き込み失敗 */
    public static final String ERRMSG_WRITE_UPDAT_PDF = "Updating PDF byte data writing failed";

    /** Exception error Identifier : FileIdのハッシュ作成エラー */
    public static final int ERRID_HASH_FID     = CLASSID_PDFSTRUCTURE | 0x01400;

    /** Description : FileIdのハッシュ作成エラー */
    public static final String ERRMSG_HASH_FID  = "Creating file ID hash failed";

    /** Exception error Identifier : PDF Info Link情報不正 */
    public static final int ERRID_PDF_INFO_LINK = CLASSID_PDFSTRUCTURE | 0x01500;

    /** Description : PDF Info Link情報不正 */
    public static final String ERRMSG_PDF_INFO_LINK = "Wrong link of PDF Info";

    /** Exception error Identifier : PDF Root Link情報不正 */
    public static final int ERRID_PDF_ROOT_LINK = CLASSID_PDFSTRUCTURE | 0x01600;

    /** Description : PDF Root Link情報不正 */
    public static final String ERRMSG_PDF_ROOT_LINK = "Wrong link of PDF Root";

    /** Exception error Identifier : Object Streams 情報オブジェクト無し */
    public static final int ERRID_NO_OBJSTM_OBJ = CLASSID_PDFSTRUCTURE | 0x01700;

    /** Description : Object Streams 情報オブジェクト無し */
    public static final String ERRMSG_NO_OBJSTM_OBJ    = "Not Object Streams Object";


    /** Exception error Identifier : Bad input RectAngle args */
    public static final int ERRID_INP_RECT = CLASSID_PDFPAGEINFO | 0x00100;

    /** Description : Bad input RectAngle args */
    public static final String ERRMSG_INP_RECT = "Bad input RectAngle";

    /** Exception error Identifier : Page size in pdf doesnt exist */
    public static final int ERRID_NO_PAGE_SIZE = CLASSID_PDFPAGEINFO | 0x00200;

    /** Description : Page size in pdf doesnt exist */
    public static final String ERRMSG_NO_PAGE_SIZE = "Page size in pdf doesnt exist";

    /** Exception error Identifier : Out of page area */
    public static final int ERRID_OUT_OF_PAGE_AREA = CLASSID_PDFPAGEINFO | 0x00300;

    /** Description : Out of page area */
    public static final String ERRMSG_OUT_OF_PAGE_AREA = "Out of page area";


    /** Exception error Identifier : RectAngle preset(MediaBox, etc) doesnt exist */
    public static final int ERRID_MEDIABOX_INEXIST = CLASSID_PDFPAGEINFO | 0x00400;

    /** Description : MediaBox doesnt exist */
    public static final String ERRMSG_MEDIABOX_INEXIST = "MediaBox doesnt exist";


    /**
     * Constructor
     * @param mes Error message.
     * @param err Error constant ID,defined in this class.
     */
    public PDFStructureException(String mes, int err) {
        // The kind passed up is always CLASSKIND_STRUCTURE, whatever err holds, and err is not
        // checked here against the constants above.
        super(mes, err, CLASSKIND_STRUCTURE);
    }

    /**
     * Constructor
     * @param mes Error message.
     * @param err Error constant ID,defined in this class.
     * @param ex Exception information,this message processed by this exception.
     * */
    public PDFStructureException(String mes, int err, Exception ex) {
        // Same as the two-argument form, but it also passes the underlying exception up, so a
        // caught failure can be reported under one of these identifiers.
        super(mes, err, CLASSKIND_STRUCTURE, ex);
    }


}
