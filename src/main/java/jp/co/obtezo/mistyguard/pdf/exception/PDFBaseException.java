/*
 * Defines the numeric error codes and matching English messages for the base-layer PDF classes,
 * plus an exception that carries one of those codes under the base kind. Each class ID is
 * CLASSKIND_BASE OR-ed with its own multiple of 0x10000. Each error ID is a class ID OR-ed with a
 * multiple of 0x100, so one int records kind, class and error. Code that throws picks an ERRID and
 * its ERRMSG partner and passes both to a constructor. The constructor forwards them with
 * CLASSKIND_BASE to PDFPaserException.
 */
package jp.co.obtezo.mistyguard.pdf.exception;

/**
 *
 * PDF Base Exception
 *
 * 共通基底例外
 *
 *
 */
public class PDFBaseException extends PDFPaserException {

    //////////////////////////////////////////
    //
    //  ClassID
    //
    //////////////////////////////////////////

    public static      int CLASSID_PDFACROANALYZER                             = PDFBaseException.CLASSKIND_BASE | 0x10000;
    /**
     * Four error IDs build on this class ID. For example, ERRID_NO_ENDOBJ is CLASSKIND_BASE |
     * 0x20000 | 0x100. The class step sits at bit 16 and up, and the error step sits at bit 8, so
     * the two parts never overlap. The final ERRID fields below read these class IDs while the
     * class is initialized, which runs in textual order. For that reason the class ID declarations
     * must stay above the fields that use them.
     */
    public static      int CLASSID_PDFANALYZER                                 = PDFBaseException.CLASSKIND_BASE | 0x20000;
    /**
     * Class steps rise by 0x10000 per class, and each value must stay unique. A repeated step
     * would make two classes produce identical error IDs for the same 0x100 offset.
     */
    public static      int CLASSID_PDFOBJECTELEMENTTOKENIZER                   = PDFBaseException.CLASSKIND_BASE | 0x30000;
    public static      int CLASSID_PDFOBJECTTOKENIZER                          = PDFBaseException.CLASSKIND_BASE | 0x40000;
    public static      int CLASSID_PDFOBJECTUTIL                               = PDFBaseException.CLASSKIND_BASE | 0x50000;
    /**
     * The page-analysis errors take offsets 0x100 through 0x700 on this ID. For example,
     * ERRID_RECT_NOT_NUM is CLASSKIND_BASE | 0x60000 | 0x700. Adding an eighth page error would
     * use 0x800.
     */
    public static      int CLASSID_PDFPAGEANALYZER                             = PDFBaseException.CLASSKIND_BASE | 0x60000;
    public static      int CLASSID_PDFXREFPARSER                               = PDFBaseException.CLASSKIND_BASE | 0x70000;
    /**
     * The PostScript errors use offsets 0x100 to 0x500 on this ID, covering XObject, dash/gap,
     * array-parameter, stream-write and null-data failures.
     */
    public static      int CLASSID_PDFPOSTSCRIPT                               = PDFBaseException.CLASSKIND_BASE | 0x80000;
    public static      int CLASSID_BYTEARRAYUTIL                               = PDFBaseException.CLASSKIND_BASE | 0x90000;
    public static      int CLASSID_DATACHECKUTIL                               = PDFBaseException.CLASSKIND_BASE | 0xA0000;
    /**
     * The file access, write and read errors are built on this ID with offsets 0x100, 0x200 and
     * 0x300.
     */
    public static      int CLASSID_FILEUTIL                                    = PDFBaseException.CLASSKIND_BASE | 0xB0000;
    public static      int CLASSID_PDFBYTEARRAYOUTPUTSTREAM                    = PDFBaseException.CLASSKIND_BASE | 0xC0000;
    public static      int CLASSID_PDFDATEUTIL                                 = PDFBaseException.CLASSKIND_BASE | 0xD0000;
    /**
     * No error ID in this class builds on this value. Its step still has to stay unique, so it
     * cannot be reused for another class.
     */
    public static      int CLASSID_PDFHEXENCODER                               = PDFBaseException.CLASSKIND_BASE | 0xE0000;
    /**
     * 0xF0000 is the last class step that fits in the single hex digit above 0x10000. The zip
     * errors use offsets 0x100 to 0x400 on it.
     */
    public static      int CLASSID_PDFZIPCOMPRESSER                            = PDFBaseException.CLASSKIND_BASE | 0xF0000;
    /**
     * 0x100000 is the next step after 0xF0000. It carries into bit 20 but still differs from every
     * earlier class step. Later classes continue the sequence with 0x110000, 0x120000 and so on.
     */
    public static      int CLASSID_VARIABLEOBJECTARRAY                         = PDFBaseException.CLASSKIND_BASE | 0x100000;



    //////////////////////////////////////////
    //
    //  ERROR ID
    //
    //////////////////////////////////////////

    /** endobjで終わらない */
    public static final int ERRID_NO_ENDOBJ                                     = CLASSID_PDFANALYZER | 0x100;
    /** メッセージ */
    public static final String ERRMSG_NO_ENDOBJ                                 = "endobj could not find";

    /** データ復号失敗(analizer) */
    public static final int ERRID_DEC_ANALYZE                                   = CLASSID_PDFANALYZER | 0x200;
    /** メッセージ */
    public static final String ERRMSG_DEC_ANALYZE                               = "Decrypt data failed(pdf analize)";

    /** データ暗号化失敗(analizer) */
    public static final int ERRID_ENC_ANALYZE                                   = CLASSID_PDFANALYZER | 0x300;
    /** メッセージ */
    public static final String ERRMSG_ENC_ANALYZE                               = "Encrypt data failed(pdf analize)";

    /** データ書き込みに失敗(analizer) */
    public static final int ERRID_WRITE_DAT_ANALYZE                             = CLASSID_PDFANALYZER | 0x400;
    /** メッセージ */
    public static final String ERRMSG_WRITE_DAT_ANALYZE                         = "Could not write data(pdf analize)";



    /** 事象オブジェクトは Pages Object ではない: PDFPageAnalizer */
    public static final int ERRID_BAD_PAGES_OBJ                                 = CLASSID_PDFPAGEANALYZER | 0x100;
    /** エラーメッセージ */
    public static final String ERRMSG_BAD_PAGES_OBJ                             = "Bad Pages Object";
    /** 事象オブジェクトは Page Object ではない: PDFPageAnalizer */
    public static final int ERRID_BAD_PAGE_OBJ                                  = CLASSID_PDFPAGEANALYZER | 0x200;
    /** エラーメッセージ */
    public static final String ERRMSG_BAD_PAGE_OBJ                              = "Bad Page Object";
    /** 事象オブジェクトは Page Object ではない(Count): PDFPageAnalizer */
    public static final int ERRID_BAD_PAGE_OBJ_COUNT                            = CLASSID_PDFPAGEANALYZER | 0x300;
    /** エラーメッセージ */
    public static final String ERRMSG_BAD_PAGE_OBJ_COUNT                        = "Bad Page Object (/Count)";
    /** 事象オブジェクトは Page Object ではない(/Kids): PDFPageAnalizer */
    public static final int ERRID_BAD_PAGE_OBJ_KIDS                             = CLASSID_PDFPAGEANALYZER | 0x400;
    /** エラーメッセージ */
    public static final String ERRMSG_BAD_PAGE_OBJ_KIDS                         = "Bad Page Object (/Kids)";
    /**  ページツリーオブジェクトのタイプが異常: PDFPageAnalizer */
    public static final int ERRID_BAD_PAGE_OBJ_TYPE                             = CLASSID_PDFPAGEANALYZER | 0x500;
    /** エラーメッセージ */
    public static final String ERRMSG_BAD_PAGE_OBJ_TYPE                         = "Bad Page Object (/Type)";
    /**  NUM数は4つではない: PDFPageAnalizer */
    public static final int ERRID_RECT_NUM_NOT_4                                = CLASSID_PDFPAGEANALYZER | 0x600;
    /** エラーメッセージ */
    public static final String ERRMSG_RECT_NUM_NOT_4                            = "Number of Array does not equal 4";
    /**  NUM数のデータのどれかが数値ではない: PDFPageAnalizer */
    public static final int ERRID_RECT_NOT_NUM                                  = CLASSID_PDFPAGEANALYZER | 0x700;
    /** エラーメッセージ */
    public static final String ERRMSG_RECT_NOT_NUM                              = "Number of Array is not Number data";



    /** 事象オブジェクトは PostScript もしくは XObject Object ではない */
    public static final int ERRID_BAD_XOBJ                                      = CLASSID_PDFPOSTSCRIPT | 0x100;
    /** エラーメッセージ */
    public static final String ERRMSG_BAD_XOBJ                                  = "Bad Page XObject";
    /** パラメータ異常(dashデータ、gapデータ) */
    public static final int ERRID_PS_BAD_DASH_GAP                               = CLASSID_PDFPOSTSCRIPT | 0x200;
    /** エラーメッセージ */
    public static final String ERRMSG_PS_BAD_DASH_GAP                           = "Bad data (dahs and gap)";
    /** パラメータ異常(配列パラメータ) */
    public static final int ERRID_PS_BAD_ARRAY_PRM                              = CLASSID_PDFPOSTSCRIPT | 0x300;
    /** エラーメッセージ */
    public static final String ERRMSG_PS_BAD_ARRAY_PRM                          = "Bad array parameter(PostScript)";
    /** PostScriptデータが書き出せない */
    public static final int ERRID_PS_WRITE_STREAM                               = CLASSID_PDFPOSTSCRIPT | 0x400;
    /** エラーメッセージ */
    public static final String ERRMSG_PS_WRITE_STREAM                           = "Could not write Stream data(PostScript)";
    /** PostScriptデータがnull */
    public static final int ERRID_PS_IS_NULL                                    = CLASSID_PDFPOSTSCRIPT | 0x500;
    /** エラーメッセージ */
    public static final String ERRMSG_PS_IS_NULL                                = "Data is Null (PostScript)";



    /** zipデータの展開に失敗: PDFZipCompresser */
    public static final int ERRID_ZIP_BAD_DAT                                   = CLASSID_PDFZIPCOMPRESSER | 0x100;
    /** エラーメッセージ */
    public static final String ERRMSG_ZIP_BAD_DAT                               = "Bad zip data";
    /** データが書き出せない */
    public static final int ERRID_ZIP_WRITE_STREAM                              = CLASSID_PDFZIPCOMPRESSER | 0x200;
    /** エラーメッセージ */
    public static final String ERRMSG_ZIP_WRITE_STREAM                          = "Could not write Stream data(Zip)";
    /**  データ圧縮失敗(zipcompresser) */
    public static final int ERRID_ZIP_CMP                                       = CLASSID_PDFZIPCOMPRESSER | 0x300;
    /** メッセージ */
    public static final String ERRMSG_ZIP_CMP                                   = "Compress data failed(pdf analize)";
    /**  圧縮データ展開失敗(zipcompresser) */
    public static final int ERRID_ZIP_UNCMP                                     = CLASSID_PDFZIPCOMPRESSER | 0x400;
    /** メッセージ */
    public static final String ERRMSG_ZIP_UNCMP                                 = "Uncompress data failed(pdf analize)";



    /** FILEが読み書きできない */
    public static final int ERRID_FILE_ACS                                      = CLASSID_FILEUTIL | 0x100;
    /** エラーメッセージ */
    public static final String ERRMSG_FILE_ACS                                  = "Could not file access.";
    /** FILEに書き込みできない */
    public static final int ERRID_FILE_WRITE                                    = CLASSID_FILEUTIL | 0x200;
    /** エラーメッセージ */
    public static final String ERRMSG_FILE_WRITE                                = "Could not file read.";
    /** FILEに読み込みできない */
    public static final int ERRID_FILE_READ                                     = CLASSID_FILEUTIL | 0x300;
    /** エラーメッセージ */
    public static final String ERRMSG_FILE_READ                                 = "Could not file read.";



    /** ディクショナリのカッコが一致していない */
    public static final int ERRID_DIC_ENCLOSE_MISS                              = CLASSID_PDFOBJECTTOKENIZER | 0x100;
    /** エラーメッセージ */
    public static final String ERRMSG_DIC_ENCLOSE_MISS                          = "Dictionary enclosed missmatch.";
    /** 配列のカッコが一致していない */
    public static final int ERRID_ARRAY_ENCLOSE_MISS                            = CLASSID_PDFOBJECTTOKENIZER | 0x200;
    /** エラーメッセージ */
    public static final String ERRMSG_ARRAY_ENCLOSE_MISS                        = "Array enclosed missmatch.";



    /** Int Byte数が異常 */
    public static final int ERRID_WRONG_INT_NUM_FORMAT                          = CLASSID_BYTEARRAYUTIL | 0x100;
    /** エラーメッセージ */
    public static final String ERRMSG_WRONG_INT_NUM_FORMAT                      = "Wrong Int Number Format.";



    //////////////////////////////////////////
    //
    //  Constructor
    //
    //////////////////////////////////////////

    /**
     *
     * @param mes           エラーメッセージ
     * @param err           エラーID
     */
    public PDFBaseException(final String mes, final int err) {
        // The kind passed up is always CLASSKIND_BASE, whatever err holds. An err taken from this
        // class's ERRID constants keeps the kind and code in agreement.
        super(mes, err, PDFPaserException.CLASSKIND_BASE);

    }


    /**
     *
     * @param mes           エラーメッセージ
     * @param err           エラーID
     * @param ex            Exception
     */
    public PDFBaseException(final String mes, final int err, final Exception ex) {
        // Works the same as the two-argument form, but also hands ex to the parent as the
        // underlying cause. The message and code come only from mes and err, never from ex.
        super(mes, err, PDFPaserException.CLASSKIND_BASE, ex);

    }

}
