/*
 * Defines the error codes and messages for analysing shared PDF object types such as fonts,
 * colours, colour masks, images, numeric arrays and rectangles. It also defines an exception that
 * names the PDF object number involved. Class IDs OR a 0x10000 step onto CLASSKIND_OBJECT_COMMON,
 * and error IDs OR a 0x100 step onto a class ID. Every constructor appends the object number to
 * the message before handing message, code and CLASSKIND_OBJECT_COMMON to PDFPaserException. This
 * means each error text produced here ends with an " [obj: N]" suffix.
 */
package jp.co.obtezo.mistyguard.pdf.exception;

/**
 *
 * PDF Object Common Exception
 *
 * 共通オブジェクトのAnalyze例外
 *
 *
 */
public class PDFObjectCommonException extends PDFPaserException {

    //////////////////////////////////////////
    //
    //  ClassID
    //
    //////////////////////////////////////////

    public static      int CLASSID_PDFOBJECTACROFONT                = PDFObjectCommonException.CLASSKIND_OBJECT_COMMON | 0x10000;
    /**
     * Class steps continue by 0x10000 per class and must stay unique. A duplicate step would give
     * two classes the same error IDs for matching 0x100 offsets.
     */
    public static      int CLASSID_PDFOBJECTACROFORM                = PDFObjectCommonException.CLASSKIND_OBJECT_COMMON | 0x20000;
    public static      int CLASSID_PDFOBJECTANNOT                   = PDFObjectCommonException.CLASSKIND_OBJECT_COMMON | 0x30000;
    public static      int CLASSID_PDFOBJECTANNOTBS                 = PDFObjectCommonException.CLASSKIND_OBJECT_COMMON | 0x40000;
    public static      int CLASSID_PDFOBJECTANNOTMK                 = PDFObjectCommonException.CLASSKIND_OBJECT_COMMON | 0x50000;
    public static      int CLASSID_PDFOBJECTANNOTRES                = PDFObjectCommonException.CLASSKIND_OBJECT_COMMON | 0x60000;
    public static      int CLASSID_PDFOBJECTFIELDIMAGE              = PDFObjectCommonException.CLASSKIND_OBJECT_COMMON | 0x70000;
    /**
     * ERRID_BAD_BBOX is the only code on this ID: CLASSKIND_OBJECT_COMMON | 0x80000 | 0x100.
     */
    public static      int CLASSID_PDFOBJECTPSIMAGE                 = PDFObjectCommonException.CLASSKIND_OBJECT_COMMON | 0x80000;
    /**
     * The colour errors on this ID cover values outside 0–255 (0x100), unsupported data (0x200)
     * and values outside 0–1 (0x300).
     */
    public static      int CLASSID_PDFOBJECTCOLOR                   = PDFObjectCommonException.CLASSKIND_OBJECT_COMMON | 0x90000;
    /**
     * The mask codes reuse the colour messages word for word but have their own class ID. A caller
     * can therefore tell a mask failure from a plain colour failure only by the numeric code, not
     * by the text.
     */
    public static      int CLASSID_PDFOBJECTCOLORMASK               = PDFObjectCommonException.CLASSKIND_OBJECT_COMMON | 0xA0000;
    /**
     * The double-array errors use 0x100 for an index out of range and 0x200 for a non-double
     * value. This is the reverse of the int-array layout, where the out-of-range index is 0x200.
     */
    public static      int CLASSID_PDFOBJECTARRAYDOUBLE             = PDFObjectCommonException.CLASSKIND_OBJECT_COMMON | 0xB0000;
    public static      int CLASSID_PDFOBJECTFREEDATA                = PDFObjectCommonException.CLASSKIND_OBJECT_COMMON | 0xC0000;
    /**
     * Four image errors sit on this ID, from 0x100 (unsupported format) to 0x400 (JPEG creation).
     * ERRID_UNSUPOT_IMG_FORMT and ERRID_GET_JPG_IMG share the same message text, so only the code
     * separates them.
     */
    public static      int CLASSID_PDFOBJECTIMAGE                   = PDFObjectCommonException.CLASSKIND_OBJECT_COMMON | 0xD0000;
    /**
     * The int-array codes are 0x100 for bad input, 0x200 for an index out of range and 0x300 for a
     * non-int value.
     */
    public static      int CLASSID_PDFOBJECTARRAYINT                = PDFObjectCommonException.CLASSKIND_OBJECT_COMMON | 0xE0000;
    public static      int CLASSID_PDFOBJECTRECTANGLEDOUBLE         = PDFObjectCommonException.CLASSKIND_OBJECT_COMMON | 0xF0000;
    /**
     * 0x100000 follows 0xF0000 and carries into bit 20. Each rectangle class has a single
     * coordinate error at offset 0x100, so the int and double forms differ only in their class
     * step.
     */
    public static      int CLASSID_PDFOBJECTRECTANGLEINT            = PDFObjectCommonException.CLASSKIND_OBJECT_COMMON | 0x100000;
    public static      int CLASSID_PDFOBJECTANNOTSIG                = PDFObjectCommonException.CLASSKIND_OBJECT_COMMON | 0x110000;
    public static      int CLASSID_PDFOBJECTSIG                     = PDFObjectCommonException.CLASSKIND_OBJECT_COMMON | 0x120000;
    public static      int CLASSID_PDFOBJECTXOBJECTSIG              = PDFObjectCommonException.CLASSKIND_OBJECT_COMMON | 0x130000;
    /**
     * This is the highest class step defined here. A new class would take 0x150000.
     */
    public static      int CLASSID_PDFSIGMARKIMAGE                  = PDFObjectCommonException.CLASSKIND_OBJECT_COMMON | 0x140000;


    //////////////////////////////////////////
    //
    //  ERROR ID
    //
    //////////////////////////////////////////

    /** エンコードオブジェクトが生成されていない */
    public static final int ERRID_NO_ENCOD_OBJ                                      = CLASSID_PDFOBJECTACROFONT | 0x100;
    /** メッセージ */
    public static final String ERRMSG_NO_ENCOD_OBJ                                  = "Encoding object does not set";



    /** Bbox data 異常 */
    public static final int ERRID_BAD_BBOX                                          = CLASSID_PDFOBJECTPSIMAGE | 0x100;
    /** エラーメッセージ */
    public static final String ERRMSG_BAD_BBOX                                      = "Illegal Bbox data";



    /** カラーデータが０未満or２５５を超える */
    public static final int ERRID_OUT_CLR_DAT_255                                   = CLASSID_PDFOBJECTCOLOR | 0x100;
    /** エラーメッセージ */
    public static final String ERRMSG_OUT_CLR_DAT_255                               = "Out of color range (0-255)";

    /** カラーデータの異常 */
    public static final int ERRID_BAD_CLR_DAT                                       = CLASSID_PDFOBJECTCOLOR | 0x200;
    /** エラーメッセージ */
    public static final String ERRMSG_BAD_CLR_DAT                                   = "Unsupport color data";

    /** カラーデータが０未満or１を超える */
    public static final int ERRID_OUT_CLR_DAT_1                                     = CLASSID_PDFOBJECTCOLOR | 0x300;
    /** エラーメッセージ */
    public static final String ERRMSG_OUT_CLR_DAT_1                                 = "Out of color range (0-1)";




    /** カラーデータが０未満or２５５を超える */
    public static final int ERRID_OUT_CLR_DAT_255_MSK                               = CLASSID_PDFOBJECTCOLORMASK | 0x100;
    /** エラーメッセージ */
    public static final String ERRMSG_OUT_CLR_DAT_255_MSK                           = "Out of color range (0-255)";

    /** カラーデータの異常 */
    public static final int ERRID_BAD_CLR_DAT_MSK                                   = CLASSID_PDFOBJECTCOLORMASK | 0x200;
    /** エラーメッセージ */
    public static final String ERRMSG_BAD_CLR_DAT_MSK                               = "Unsupport color data";



    /** JPEG以外の形式は不可 */
    public static final int ERRID_UNSUPOT_IMG_FORMT                                 = CLASSID_PDFOBJECTIMAGE | 0x100;
    /** エラーメッセージ */
    public static final String ERRMSG_UNSUPOT_IMG_FORMT                             = "Could not get JPEG image ";

    /** 画像が生成できない(BMP) */
    public static final int ERRID_GET_BMP_IMG                                       = CLASSID_PDFOBJECTIMAGE | 0x200;
    /** エラーメッセージ */
    public static final String ERRMSG_GET_BMP_IMG                                   = "Could not get BMP image ";

    /** 画像が生成できない */
    public static final int ERRID_CHNG_IMG                                          = CLASSID_PDFOBJECTIMAGE | 0x300;
    /** エラーメッセージ */
    public static final String ERRMSG_CHNG_IMG                                      = "Could not change image data";

    /** 画像が生成できない(JPEG) */
    public static final int ERRID_GET_JPG_IMG                                       = CLASSID_PDFOBJECTIMAGE | 0x400;
    /** エラーメッセージ */
    public static final String ERRMSG_GET_JPG_IMG                                   = "Could not get JPEG image ";



    /** 不正なデータ入力 */
    public static final int ERRID_BAD_INT_ARY                                       = CLASSID_PDFOBJECTARRAYINT | 0x100;
    /** エラーメッセージ */
    public static final String ERRMSG_BAD_INT_ARY                                   = "Illegal Input Int Array data";

    /** 配列添え字が範囲外 */
    public static final int ERRID_OUT_IDX_INT_ARY                                   = CLASSID_PDFOBJECTARRAYINT | 0x200;
    /** エラーメッセージ */
    public static final String ERRMSG_OUT_IDX_INT_ARY                               = "Out of Int Array Index";

    /** 整数値でない */
    public static final int ERRID_NOT_INT_VALUE                                     = CLASSID_PDFOBJECTARRAYINT | 0x300;
    /** エラーメッセージ */
    public static final String ERRMSG_NOT_INT_VALUE                                 = "Its bad value.(not int data)";



    /** 不正な座標データ */
    public static final int ERRID_BAD_COORD_DBL                                     = CLASSID_PDFOBJECTRECTANGLEDOUBLE | 0x100;
    /** エラーメッセージ */
    public static final String ERRMSG_BAD_COORD_DBL                                 = "Illegal Coordinate data(double)";



    /** 不正な座標データ */
    public static final int ERRID_BAD_COORD_INT                                     = CLASSID_PDFOBJECTRECTANGLEINT | 0x100;
    /** エラーメッセージ */
    public static final String ERRMSG_BAD_COORD_INT                                 = "Illegal Coordinate data(int)";



    /** 配列添え字が範囲外 */
    public static final int ERRID_OUT_IDX_DBL_ARY                                   = CLASSID_PDFOBJECTARRAYDOUBLE | 0x100;
    /** エラーメッセージ */
    public static final String ERRMSG_OUT_IDX_DBL_ARY                               = "Out of double Array Index";

    /** 浮動小数点値でない */
    public static final int ERRID_NOT_DBL_VALUE                                     = CLASSID_PDFOBJECTARRAYDOUBLE | 0x200;
    /** エラーメッセージ */
    public static final String ERRMSG_NOT_DBL_VALUE                                 = "Its bad value.(not double data)";





    //////////////////////////////////////////
    //
    //  Constructor
    //
    //////////////////////////////////////////

    /**
     *
     * @param mes
     * @param err
     * @param objNum
     */
    public PDFObjectCommonException(final String mes, final int err, final int objNum) {
        // Builds the final message as mes followed by the object number. For example, mes "Illegal
        // Bbox data" with objNum 12 becomes "Illegal Bbox data [obj: 12]", and objNum -1 gives
        // "[obj: -1]". A null mes yields "null [obj: 12]" through Java string concatenation. The
        // kind is always CLASSKIND_OBJECT_COMMON.
        super(mes + " [obj: " + String.valueOf(objNum) + "]", err, PDFPaserException.CLASSKIND_OBJECT_COMMON);

    }


    /**
     *
     * @param mes
     * @param err
     * @param objNum
     * @param ex
     */
    public PDFObjectCommonException(final String mes, final int err, final int objNum, final Exception ex) {
        // Produces the same suffixed message as the three-argument form and also passes ex to the
        // parent as the cause. The cause's own message is not added to the text.
        super(mes + " [obj: " + String.valueOf(objNum) + "]", err, PDFPaserException.CLASSKIND_OBJECT_COMMON, ex);

    }

}
