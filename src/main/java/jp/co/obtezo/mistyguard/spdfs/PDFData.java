/*
 * Holds a PDF as bytes and drives the two steps of placing a signature in it. dummySign hands the
 * PDF, field name, image and fixed filter and version strings to
 * DummySignedPDF.CreateDummySignedPDF, which fills a DummySignedPDFData with a PDF carrying an
 * empty signature area and its byte range. Callers read these through getDummySignedPdf and
 * getByteRange, build the signature, and pass it to setSignedPdf, which writes it into that area
 * and makes the result the held PDF. Library failures become SignException with codes from
 * convErrorStatus, and the dummy data is dropped on any failure.
 */
package jp.co.obtezo.mistyguard.spdfs;

import jp.co.obtezo.mistyguard.spdfs.dspdf.DummySignedPDF;
import jp.co.obtezo.mistyguard.spdfs.dspdf.DummySignedPDFData;
import jp.co.obtezo.mistyguard.spdfs.dspdf.pdfparser.exception.PDFException;

/**
 * PDFデータの格納およびＰＤＦに対する操作を行うクラス
 */
public class PDFData extends SPDFSObject {
    /** Misty Guard Signed PDF Data Version */
    private static String m_spdfsSignVersion   = "1";
    /** MDIS Product Version */
    private static String m_spdfsPrdVersion    = "S-C10-J";
    /** Misty Guard Signed PDF Data Filter */
    private static String m_spdfsFliter        = "MDIS.SignedPDF";
    /** Misty Guard Signed PDF Data SubFilter */
    private static String m_spdfsSubFliter     = "adbe.pkcs7.detached";
    /** ＰＤＦデータ */
    private byte[] m_pdf = null;
    /** 署名ステータスを保持するインスタンス */
    private SignStatus m_status = null;
    /** DummySignedPDFDataのインスタンス */
    private DummySignedPDFData m_DummySignedPDFData = null;
    /** デフォルトパラメータ */
    private SignInfo m_paramData = null;

    /**
     * PDF準備のデフォルトコンストラクタ
     */
    public PDFData() {
    }

    /**
     * PDF準備のコンストラクタ
     * 
     * @param bytePdf
     *            byte[] ＰＤＦデータ
     */
    public PDFData(byte[] bytePdf) {
        // Keeps the caller's array itself; no copy is made, so later changes to that array show in
        // this object.
        this();
        setPdf(bytePdf);
    }

    /**
     * 初期設定を伴うPDF準備のコンストラクタ
     * 
     * @param pdf
     *            byte[] ＰＤＦデータ
     * @param defParam
     *            SignInfo 初期設定
     */
    public PDFData(byte[] pdf, SignInfo defParam) {
        // The default parameters are read only when dummySign runs, so setDefParam can still
        // replace them before then.
        this(pdf);
        m_paramData = defParam;
    }

    /**
     * ステータスが格納されているインスタンスを返す
     * 
     * @return m_status ステータス
     */
    public SignStatus getStatus() {
        return m_status;
    }

    /**
     * ＰＤＦデータを返す
     * 
     * @return m_pdf ＰＤＦデータ
     */
    public byte[] getPdf() {
        return m_pdf;
    }

    /**
     * ステータスのインスタンスを設定する
     * 
     * @param status
     *            ステータスのインスタンス
     */
    public void setStatus(SignStatus status) {
        m_status = status;
    }

    /**
     * DummySignedPDF(拡張署名フォームの加わったPDF)を作成する
     * 
     * @param field
     *            String フィールド名、署名に使用するフィールド
     * @param iDataLen
     *            int 作成するダミー署名フィールドのバイト数
     * @param figure
     *            byte[] 作成する拡張署名に使用する画像データ
     * @param imgHeight
     *            int 作成する画像の高さ
     * @param imgWidth
     *            int 作成する画像の幅
     * @param imgVertDpi
     *            int 作成する画像の解像度(VDPI)
     * @param imgHorzDpi
     *            int 作成する画像の解像度(HDPI)
     * @exception SignException
     *                署名の作成に失敗した場合に設定される例外
     */
    public void dummySign(String field, int iDataLen, byte[] figure, int imgHeight, int imgWidth, int imgVertDpi,
            int imgHorzDpi) throws SignException {
        // Logs every input except the figure bytes; this happens before the field check, so an
        // empty name is logged before it is refused.
        log.outLog(3, "dummySign() [Start]", this);
        log.outLog(4, "field=" + field, this);
        log.outLog(4, "iDataLen=" + iDataLen, this);
        log.outLog(4, "imgHeight=" + imgHeight, this);
        log.outLog(4, "imgWidth=" + imgWidth, this);
        log.outLog(4, "imgVertDpi=" + imgVertDpi, this);
        log.outLog(4, "imgHorzDpi=" + imgHorzDpi, this);

        // フィールド名のチェック
        if (field != null && field.length() == 0) {
            // フィールド名が指定されていない例外を生成
            log.outLog(5, "dummySign() field.length = 0", this);
            // Only an empty name is refused here; a null field passes on to the library unchanged.
            // The code thrown is the same one convErrorStatus gives for library codes -30 and -2.
            throw new SignException(2432696355L,
                    "フィールド名が指定されていませんでした。");
        }

        // 例外インスタンスをnull で初期化
        SignException signException = null;
        // Starts as true so that, when the library call throws, the result check below does not
        // fire and the caught exception is reported instead.
        boolean bRet = true;

        // DummySingedPDF構造体を生成
        m_DummySignedPDFData = new DummySignedPDFData();

        // 各種署名データを設定
        m_DummySignedPDFData.pPdfData = m_pdf;
        m_DummySignedPDFData.iDataLen = iDataLen;
        m_DummySignedPDFData.pFigureData = figure;
        m_DummySignedPDFData.iFigureType = 9;
        m_DummySignedPDFData.pField = field;
        m_DummySignedPDFData.iImageHeight = imgHeight;
        m_DummySignedPDFData.iImageWidth = imgWidth;
        m_DummySignedPDFData.iImageHorzDpi = imgHorzDpi;
        m_DummySignedPDFData.iImageVertDpi = imgVertDpi;

        //Misty Guard 用Filter, SubFilter, 各種バージョンの各種情報を設定
        m_DummySignedPDFData.pFilter = m_spdfsFliter;
        m_DummySignedPDFData.pSubFilter = m_spdfsSubFliter;
        m_DummySignedPDFData.pMDISPrdVersion = m_spdfsPrdVersion;
        m_DummySignedPDFData.pMDISSigVersion = m_spdfsSignVersion;

        // 組み込み用(DEFAULT)パラメータが存在する場合
        if (m_paramData != null) {
            // 組み込み用(DEFAULT)パラメータを利用する
            m_paramData.setDefault(m_DummySignedPDFData);
        }

        // setDefault runs just before this, after the fixed fields are set, so anything it writes
        // onto the data takes the place of those values. A fresh DummySignedPDFData is built on
        // each call, so results from an earlier dummySign are replaced.
        try {
            // 拡張署名フォームを作成する
            bRet = DummySignedPDF.CreateDummySignedPDF(m_DummySignedPDFData);
        } catch (PDFException pdfe) {
            log.outLog(5, "dummySign() PDFException" + pdfe.toString(), this);
            // A PDFException carries a library code that convErrorStatus maps; for example, -7
            // becomes 2432696337.
            signException = new SignException(convErrorStatus(pdfe.getErrorCode()), pdfe.getMessage());
        } catch (Exception ex) {
            log.outLog(5, "dummySign() Exception" + ex.toString(), this);
            // Any other exception gets one fixed code, the same one that convErrorStatus gives for
            // library code -6.
            signException = new SignException(2432696339L, ex.getMessage());
        } finally {
            // The caught exception is checked first because bRet keeps its initial true when the
            // call throws. On a false result, the error code must be copied out of
            // m_DummySignedPDFData before removeDummySignedPdfData sets that field to null, or
            // reading it would throw NullPointerException. Either way the dummy data is dropped,
            // so getByteRange and getDummySignedPdf then throw NullPointerException rather than
            // return stale data.
            if (signException != null) {
                // ダミー署名データを破棄　（m_DummySignedPDFData = null）
                removeDummySignedPdfData();
                // ダミー署名の生成に失敗した場合の例外を生成
                throw signException;
            }

            // 結果のチェック
            if (!bRet) {
                // 破棄する前にエラーコードを退避
                int iErrorCode = m_DummySignedPDFData.iErrorCode;
                // ダミー署名データを破棄　（m_DummySignedPDFData = null）
                removeDummySignedPdfData();
                log.outLog(5, "dummySign() result = false", this);
                // 拡張署名フォームの作成に失敗した場合の例外を生成
                throw new SignException(convErrorStatus(iErrorCode),
                        "CreateDummySignedPDF()メソッドが失敗しました。");
            }
        }
        // Reached only when the library returned true and threw nothing; m_DummySignedPDFData then
        // holds the dummy PDF and the byte range.
        log.outLog(3, "dummySign() [End]", this);
    }

    /**
     * 領域情報を取得する
     * 
     * @return int[] データ領域の無効部分の位置情報
     */
    public int[] getByteRange() {
        // Valid only after a successful dummySign. If dummySign was never called, failed, or
        // removeDummySignedPdfData has run, the field is null and this throws
        // NullPointerException.
        return m_DummySignedPDFData.iByteRange;
    }

    /**
     * DummySignedPDFデータを取得する
     * 
     * @return byte[] ダミー署名済PDFデータ
     */
    public byte[] getDummySignedPdf() {
        // Has the same precondition as getByteRange. The dummy PDF is a separate field from m_pdf,
        // which stays the input PDF until setSignedPdf replaces it.
        return m_DummySignedPDFData.pDummyPdfData;
    }

    /**
     * ダミー署名フォームの作成時に設定される可能性のあるエラー種別を取得する
     * 
     * @return int エラー情報
     */
    @SuppressWarnings("unused")
    private int getErrorCode() {
        return m_DummySignedPDFData.iErrorCode;
    }

    /**
     * ダミー署名データを削除する
     */
    public void removeDummySignedPdfData() {
        // dummySign also calls this on every failure path, so the getters above need a new
        // successful dummySign afterwards.
        m_DummySignedPDFData = null;
    }

    /**
     * ＰＤＦのインスタンスを設定する
     * 
     * @param bytePdf
     *            byte[] ＰＤＦ
     */
    public void setPdf(byte[] bytePdf) {
        m_pdf = bytePdf;
    }

    /**
     * 拡張署名フォームを含むＰＤＦデータに対する署名情報を埋め込む
     * 
     * @param byteDummySignedPdf
     *            byte[] ＰＤＦファイルのバイト配列（拡張署名フォーム）
     * @param byteSignData
     *            byte[] 拡張署名フォームに埋め込む署名データ
     * @param intByteRange
     *            int[] 領域情報
     */
    public void setSignedPdf(byte[] byteDummySignedPdf, byte[] byteSignData, int[] intByteRange) {
        // Writes the signature in place into the given array, which then becomes m_pdf. Example:
        // with intByteRange {0, 840, ...} the start index is 0 + 840 + 1 = 841, so a 3-byte
        // signature fills indexes 841 to 843. Only the first two range entries are read. A
        // signature running past the end of the array raises ArrayIndexOutOfBoundsException, and
        // the bytes already written stay changed.
        int intSizeBeforeSignData = 0;

        // 署名データまでのバイト数を取得(ArrayIndexで利用するので、+1する）
        intSizeBeforeSignData = intByteRange[0] + intByteRange[1] + 1;
        // 「署名データ領域」まで、「署名データバイト長」を加えた位置までループ
        for (int i = 0; i < byteSignData.length; i++) {
            // 拡張署名フォームのバイト配列の今の位置に、署名データのバイト配列を設定する。
            byteDummySignedPdf[intSizeBeforeSignData + i] = byteSignData[i];
        }
        // The caller's array is stored, not copied, so getPdf returns the same array that was
        // filled.
        m_pdf = byteDummySignedPdf;
    }

    /**
     * 組み込み用(DEFAULT)パラメータを設定する
     * 
     * @param defParam
     *            SignInfo 組み込み用(DEFAULT)パラメータのインスタンス
     */
    public void setDefParam(SignInfo defParam) {
        m_paramData = defParam;
    }

    @Override
    public String toString() {
        // A null m_pdf prints as "null" through string concatenation instead of as a length.
        String str = "PDFData :" + separator;
        str += "PDF data size = ";
        if (null != m_pdf) {
            str += m_pdf.length + separator;
        } else {
            str += m_pdf + separator;
        }
        // The parameter and status objects are appended through their own toString, or as "null",
        // with no separator added between them.
        str += m_paramData;
        str += m_status;
        return str;
    }

    /**
     * 組み込み用パラメータを返す
     * 
     * @return 組み込み用パラメータ
     */
    public SignInfo getDefParam() {
        return m_paramData;
    }

    /**
     * DummySingedPDF構造体のエラーコードを本システムのエラーコードへ変換する
     * 
     * @param iDummyErrCode
     *            int DummySingedPDF構造体のエラーコード
     * @return long 本システムのエラーコード
     */
    private long convErrorStatus(int iDummyErrCode) {
        // Starts at the same code that the default branch sets, so an unlisted value such as 0 or
        // -40 yields it either way.
        long lngrtn = 2432696342L;
        // エラーコードの判定
        switch (iDummyErrCode) {
        // Maps each library code to a system code one by one, and several share a result: -30 and
        // -2 both give 2432696355, and -13 and -5 both give 2432696357.
        case -109:
            lngrtn = 2432696407L;
            break;
        case -106:
            lngrtn = 2432696390L;
            break;
        case -105:
            lngrtn = 2432696391L;
            break;
        case -104:
            lngrtn = 2432696389L;
            break;
        case -103:
            lngrtn = 2432696388L;
            break;
        case -102:
            lngrtn = 2432696387L;
            break;
        case -101:
            lngrtn = 2432696386L;
            break;
        case -39:
            lngrtn = 2432696406L;
            break;
        case -38:
            lngrtn = 2432696405L;
            break;
        case -37:
            lngrtn = 2432696404L;
            break;
        case -36:
            lngrtn = 2432696403L;
            break;
        case -35:
            lngrtn = 2432696402L;
            break;
        case -34:
            lngrtn = 2432696401L;
            break;
        case -33:
            lngrtn = 2432696400L;
            break;
        case -32:
            lngrtn = 2432696393L;
            break;
        case -31:
            lngrtn = 2432696392L;
            break;
        case -30:
            lngrtn = 2432696355L;
            break;
        case -29:
            lngrtn = 2432696359L;
            break;
        case -28:
            lngrtn = 2432696352L;
            break;
        case -27:
            lngrtn = 2432696361L;
            break;
        case -26:
            lngrtn = 2432696358L;
            break;
        case -25:
            lngrtn = 2432696360L;
            break;
        case -24:
            lngrtn = 2432696345L;
            break;
        case -23:
            lngrtn = 2432696354L;
            break;
        case -22:
        // The run from -22 down to -14 falls through to one result, which -12, -11 and -4 also
        // give.
        case -21:
        case -20:
        case -19:
        case -18:
        case -17:
        case -16:
        case -15:
        case -14:
            lngrtn = 2432696369L;
            break;
        case -13:
            lngrtn = 2432696357L;
            break;
        case -12:
        case -11:
            lngrtn = 2432696369L;
            break;
        case -10:
            lngrtn = 2432696343L;
            break;
        case -9:
            lngrtn = 2432696344L;
            break;
        case -8:
            lngrtn = 2432696341L;
            break;
        case -7:
            lngrtn = 2432696337L;
            break;
        case -6:
            lngrtn = 2432696339L;
            break;
        case -5:
            lngrtn = 2432696357L;
            break;
        case -4:
            lngrtn = 2432696369L;
            break;
        case -3:
            lngrtn = 2432696353L;
            break;
        case -2:
            lngrtn = 2432696355L;
            break;
        case -1:
            lngrtn = 2432696368L;
            break;
        // 上記以外の例外
        default:
            // エラーコードをシステムエラーに変更
            lngrtn = 2432696342L;
            break;
        }
        // Every input ends in some code and nothing is thrown, so callers can build a
        // SignException from any library value.
        return lngrtn;
    }
}
