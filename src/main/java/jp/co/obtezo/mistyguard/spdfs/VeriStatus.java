/*
 * Carries the result of verifying one PDF signature. Public fields describe the signer, the signer
 * certificate, the Filter and SubFilter, the timestamp authority certificate and the next
 * extension window, and most dates are held twice: as display text and as a Calendar. Two
 * protected codes sum up the outcome: verifyStatus (0, 2 or 3) and verifyDataForm (0 to 3).
 * isSuccess reads the first code, and toString renders both codes and every field as one report of
 * separator-ended lines. The long constants are result codes that the constructors hand to
 * SPDFStatus, which also supplies the success message field, separator and CalendartoString.
 * Nothing shown here fills the public fields, so they keep their empty or null defaults until they
 * are assigned from outside.
 */
package jp.co.obtezo.mistyguard.spdfs;

import java.util.Calendar;

/**
 * 
 * このクラスは検証ステータスを提供します。<br>
 */
public class VeriStatus extends SPDFStatus {

    /** 署名者情報：署名者 */
    public String signerName = "";
    /** 署名者情報：署名場所追加情報 */
    public String signerLocation = "";
    /** 署名者情報：署名理由 */
    public String signReason = "";
    /** 署名者情報：署名日時 */
    public String signDate = "";
    /** 署名者情報：署名のアップグレードで使用した付加項目 */
    public String signComment = "";
    /** 署名者情報：問い合わせ先情報 */
    public String signerContact = "";
    /** 署名者情報：署名フィールド名 */
    public String signField = "";
    /** 証明書情報：証明書のシリアル番号 */
    public String certificateNumber = "";
    /** 証明書情報：証明者 */
    public String certifier = "";
    /** 証明書情報：発行者 */
    public String issuer = "";
    /** 証明書情報：発行日 */
    public String issueDate = "";
    /** 証明書情報：有効期限 */
    public String validityDate = "";

    /** DER encoded EE certificate */
    public byte[] eeCert = null;

    /** PDFファイル情報(DS)：Filter属性 */
    public String filterName = "";
    /** PDFファイル情報(DS)：SubFilter属性 */
    public String subFilterName = "";
    /** Document informationに記載されたファイルの作成時刻 */
    public String gemTime = "";
    /** TSAのタイムスタンプ証明書のシリアル番号 */
    public String tsacert_serialNumber = "";
    /** TSAのタイムスタンプ証明書のサブジェクト名 */
    public String tsacert_subject = "";
    /** TSAのタイムスタンプ証明書の発行者 */
    public String tsacert_issuer = "";
    /** TSAのタイムスタンプ証明書の有効期限開始 */
    public String tsacert_notBefore = "";
    /** TSAのタイムスタンプ証明書の有効期限終了 */
    public String tsacert_notAfter = "";
    
    /** タイムスタンプ署名の署名日時 */
    public Calendar signDateCalendar = null;
    /** 署名者証明書の発行日 */
    public Calendar issueDateCalendar = null;
    /** 署名者証明書の有効期限 */
    public Calendar validityDateCalendar = null;
    /** 文書の作成時刻 */
    public Calendar gemTimeCalendar = null;
    /** TSAのタイムスタンプ証明書の有効期限開始 */
    public Calendar tsacert_notBeforeCalendar = null;
    /** TSAのタイムスタンプ証明書の有効期限終了 */
    public Calendar tsacert_notAfterCalendar = null;

    /** 署名者証明書のEKU HC Role Extension */
    public String [] hcRole = null;

    /** この署名の次のExtension設定期間（開始）*/
    public Calendar nextExtensionStartCalendar = null;
    /** この署名の次のExtension設定期間（終了）*/
    public Calendar nextExtensionEndCalendar = null;
    /** この署名の次にExtension設定を行う時刻 */
    public Calendar nextEarliestInvalidationCalendar = null;

    /** 検証ステータス（0:成功 2:警告 3:失敗） */
    protected int verifyStatus = 0;

    /** 検証データ形式（0:BES 1:EPES 2:T 3:LTV） */
    protected int verifyDataForm = 0;

    /** VERIFY VALIDATE SUCCESS */
    public static final long SPDFS_VERIFY_SUCCESS = 0L;
    
    /** VERIFY VALIDATE SUCCESS NOCHECK CRL */
    public static final long SPDFS_VERIFY_SUCCESS_NOCHECK_CRL = 0x92100000L;
    
    /** VERIFY FAILED CONFIG ERROR */
    public static final long SPDFS_VERIFY_FAIL_CONFIG = 0x92200001L;
    
    /** VERIFY FAILED CADES VERIFY ERROR */
    public static final long SPDFS_VERIFY_ERROR_CADES_VERIFY = 0x92200002L;
    
    /** VERIFY FAILED CADES VERIFY FALSE */
    public static final long SPDFS_VERIFY_FAIL_VERIFYRESULT = 0x92200003L;
    
    /** VERIFY FAILED GET SIGN CERT INFO */
    public static final long SPDFS_VERIFY_FAIL_SIGNCERTINFO = 0x92200004L;
    
    /** VERIFY FAILED SIGNED-DATA UNMATCH */
    public static final long SPDFS_VERIFY_SIGDATA_UNMATCH = 0x92300001L;
    
    /** VERIFY FAILED MULTI IN ISSUERANDSERIAL */
    public static final long SPDFS_VERIFY_MULTI_IN_ISSUERSERIAL = 0x92300002L;
    
    /** VERIFY FAILED SIGNED-DATA  CONFIRM */
    public static final long SPDFS_VERIFY_SIGVAL_UNCONFIRMED = 0x92310001L;
    
    /** VERIFY FAILED PDFDATA UNMATCH */
    public static final long SPDFS_VERIFY_PDFDATA_UMMATCH = 0x92310002L;
    
    /** VERIFY FAILED SIGNER-CERTPATH CONFIRM */
    public static final long SPDFS_VERIFY_SIGNERCERTPATH_UNCONFIRMED = 0x92320001L;
    
    /** VERIFY FAILED SIGNER-CERT SELFSIGNED */
    public static final long SPDFS_VERIFY_SIGNERCERT_SELFSIGN = 0x92320002L;
    
    /** VERIFY FAILED SIGNER-CERT EXPIRED */
    public static final long SPDFS_VERIFY_SIGNERCERT_EXPIRED = 0x92320003L;
    
    /** VERIFY FAILED SIGNER-CERT NOT YET VALID */
    public static final long SPDFS_VERIFY_SIGNERCERT_NOT_YET_VALID = 0x92320004L;
    
    /** VERIFY FAILED SIGNER-CERT BUILD */
    public static final long SPDFS_VERIFY_SIGNERCERTPATH_FAIL_BUILD = 0x92320005L;
    
    /** VERIFY FAILED SIGNER-TRUST-CERT CORRUPTED */
    public static final long SPDFS_VERIFY_SIGNERTRUSTANCHOR_CORRUPTED = 0x92320006L;
    
    /** VERIFY FAILED INVALID SIGNER-TRUST-CERT */
    public static final long SPDFS_VERIFY_INVALID_SIGNERTRUSTANCHOR = 0x92320007L;
    
    /** VERIFY FAILED NO SIGNER-CRL */
    public static final long SPDFS_VERIFY_NO_SIGNER_CRL = 0x92320008L;
    
    /** VERIFY FAILED ON SIGNER-CRL */
    public static final long SPDFS_VERIFY_ON_SIGNER_CRL = 0x92320009L;
    
    /** VERIFY FAILED CRL THIS UPDATE IS BEFORE SIGN-DATE */
    public static final long SPDFS_VERIFY_CERTPATH_CRL_THISUPDATE_BEFORE_STS = 0x92320010L;
    
    /** VERIFY FAILED CRL ISSUER-CERTPATH BUILD */
    public static final long SPDFS_VERIFY_CERTPATH_FAIL_BUILD_CRL_ISSUER = 0x92320011L;
    
    /** VERIFY FAILED CERTPATH CHECK WITH STS OFFLINE CRL */
    public static final long SPDFS_VERIFY_CERTPATH_NO_NEWWITHNEW_IN_TRUSTED_DIR = 0x92320012L;
    
    /** VERIFY FAILED TSA TOKE INVALID */
    public static final long SPDFS_VERIFY_TSA_INVALID_DATA = 0x92330001L;
    
    /** VERIFY FAILED TSA-SIGNER-CERT ISSUE-DATE IS AFTER CRL */
    public static final long SPDFS_VERIFY_TSA_ISSUE_AFTER_ON_CRL = 0x92330002L;
    
    /** VERIFY FAILED TSA-SIGNER-CERT ON CRL */
    public static final long SPDFS_VERIFY_TSA_ON_CRL = 0x92330003L;
    
    /** VERIFY FAILED TSA-SIGNER-CERT CRL CONFIRMED */
    public static final long SPDFS_VERIFY_TSA_CRL_UNCONFIRMED = 0x92330004L;
    
    /** VERIFY FAILED TSA TOKEN UNMATCH DATA */
    public static final long SPDFS_VERIFY_TSA_UNMATCH_DATA = 0x92330005L;
    
    /** VERIFY FAILED TSA NO TSA-SIGNER CERT */
    public static final long SPDFS_VERIFY_TSA_NO_SIGNER_CERT = 0x92330006L;
    
    /** VERIFY FAILED TSA-SIGNER CERT NON TRUSTED */
    public static final long SPDFS_VERIFY_TSA_NON_TRUSTED = 0x92330007L;
    
    /** VERIFY FAILED TSA -CERT INVALID VALIDITY */
    public static final long SPDFS_VERIFY_TSA_INVALID_VALIDITY = 0x92330008L;
    
    /** VERIFY FAILED TSA EE CERT NOCRL */
    public static final long SPDFS_VERIFY_TSA_NO_CRL = 0x92330009L;
    
    /** VERIFY FAILED TSA SIGNER-CERT NO CA-CERT */
    public static final long SPDFS_VERIFY_TSA_NO_ISSUER_CERT = 0x92330010L;
    
    /** VERIFY FAILED TSA SIGNER-CERT ON CA-CRL */
    public static final long SPDFS_VERIFY_TSA_ON_CRL_CERTPATH_VERIFY = 0x92330011L;
    
    /** VERIFY FAILED TSA SIGNER-CERT CRL INVALID */
    public static final long SPDFS_VERIFY_TSA_INVALID_SIGNATURE_CRL = 0x92330012L;
    
    /** VERIFY FAILED TSA TRUSTEDCERT INVALID SIGNATURE */
    public static final long SPDFS_VERIFY_TSA_INVALID_SIGNATURE_TRUSTANCHOR_CERT = 0x92330013L;
    
    /** VERIFY FAILED TSA TRUSTEDCERT CRL INVALID  */
    public static final long SPDFS_VERIFY_TSA_INVALID_CRL = 0x92330014L;
    
    /** VERIFY FAILED TSA VERIFY */
    public static final long SPDFS_VERIFY_TSA_FAILED = 0x92330020L;
    
    /** VERIFY FAILED PDF FILTER TYPE NOT SUPPORT */
    public static final long SPDFS_VERIFY_PDF_UNSUPPORT_TYPE = 0x92340001L;
    
    /** VERIFY FAILED PDF SUBFILTER TYPE NOT SUPPORT */
    public static final long SPDFS_VERIFY_PDF_UNSUPPORT_SUBFILTER = 0x92340002L;
    
    /** VERIFY FAILED PDF GET BYTERANGE ERROR */
    public static final long SPDFS_VERIFY_PDF_NO_BYTERANGE = 0x92340003L;
    
    /** VERIFY FAILED PDF EXIST ARCHIVE TimeStamp and DTS */
    public static final long SPDFS_VERIFY_PDF_EXIST_TS_AND_TU = 0x92340004L;
    
    /** VERIFY FAILED CRL THIS UPDATE IS BEFORE GEN TIME */
    public static final long SPDFS_VERIFY_CRLTHISUPDATE_BEFORE_GENTIME = 0x92350001L;
    
    /** VERIFY FAILED MESSAGEIMPRINT UNMATCH */
    public static final long SPDFS_VERIFY_UNMATCH_MESSAGEIMPRINT = 0x92350002L;
    
    /** VERIFY FAILED VALIDATE TIME IS BEFORE GEN TIME */
    public static final long SPDFS_VERIFY_VALIDATETIME_BEFORE_GENTIME = 0x92350003L;
    
    /** VERIFY FAILED DTS UNSUPPORT TYPE */
    public static final long SPDFS_VERIFY_DTS_UNSUPPORT_TYPE = 0x92350004L;
    
    /** VERIFY FAILED DTS UNSUPPORT SUBFILTER */
    public static final long SPDFS_VERIFY_DTS_UNSUPPORT_SUBFILTER = 0x92350005L;
    
    /** VERIFY FAILED DTS UNSUPPORT V VALUE */
    public static final long SPDFS_VERIFY_DTS_UNSUPPORT_V = 0x92350006L;
    
    /** VERIFY FAILED LIBRARY */
    public static final long SPDFS_VERIFY_ERROR_LIBRARY = 0x92900001L;

    /**
     * コンストラクタ
     *
     */
    public VeriStatus() {
        // The no-argument form leaves the success message as SPDFStatus sets it. Every public
        // string starts empty, and every Calendar, eeCert and hcRole start null.
        super();

    }

    /**
     * コンストラクタ<br>
     * 初期化を行います。
     * 
     * <p>
     * 
     * @param status 検証ステータス
     */
    public VeriStatus(long status) {
        // Passes a single result code, such as SPDFS_VERIFY_SUCCESS or one of the failure codes
        // above, to SPDFStatus.
        super(status);
        // Assigned after super(status) has run, so this verification-specific text is the one
        // kept, whatever the superclass set.
        m_strSuccessMsg = new String("署名の検証が成功しました。");
    }

    /**
     * コンストラクタ<br>
     * 初期化を行います。
     * 
     * <p>
     * 
     * @param status 検証ステータス
     */
    public VeriStatus(long[] status) {
        // The array form hands several result codes to SPDFStatus at once, then sets the same
        // success message as the single-code constructor.
        super(status);
        m_strSuccessMsg = new String("署名の検証が成功しました。");
    }

    /**
     * Decides success from verifyStatus alone, not from the long codes given to a constructor. 0
     * (success) and 2 (warning) give true; 3 and any other value, including 1, give false. No
     * constructor here assigns verifyStatus, so a new instance reads 0 and reports success until a
     * subclass or code in this package sets it.
     */
    public boolean isSuccess() {
        // 成功(0)と警告(2)を成功として扱う
        if (getVerifyStatus() != 0 && getVerifyStatus() != 2) {
            return false;
        }
        return true;
    }

    /**
     * stringオブジェクトを返します。<br>
     * 
     * <p>
     * 
     * @return オブジェクトの状態を示すstringオブジェクト
     */
    public String toString() {
        // Builds one labelled line per field, each ending with the inherited separator. 400 is
        // just the buffer's starting capacity; it grows for long names or many roles.
        StringBuffer strBuf = new StringBuffer(400);
        String str = "";
        strBuf.append("VeriStatus :" + separator);

        // Uses the same 0/2/3 scheme as isSuccess. A value of 1 or anything else prints UNKNOWN
        // instead of throwing.
        switch (verifyStatus) {
            case 0:
                strBuf.append("status is SUCCESS" + separator);
                break;
            case 2:
                strBuf.append("status is WARNING" + separator);
                break;
            case 3:
                strBuf.append("status is FAILURE" + separator);
                break;
            default:
                strBuf.append("status is " + "UNKNOWN" + separator);
        }

        // Values outside 0 to 3 print UNKNOWN, so a status whose data form was never classified
        // still renders.
        switch (verifyDataForm) {
            case 0:
                strBuf.append("dataform is FORM_BES" + separator);
                break;
            case 1:
                strBuf.append("dataform is FORM_EPES" + separator);
                break;
            case 2:
                strBuf.append("dataform is FORM_T" + separator);
                break;
            case 3:
                strBuf.append("dataform is FORM_LTV" + separator);
                break;
            default:
                strBuf.append("dataform is UNKNOWN" + separator);
        }


        // String fields are appended as they stand. Because they default to the empty string, an
        // unset field shows as a label with nothing after it, while a field set to null prints the
        // text null, since string concatenation accepts it.
        strBuf.append("signerName is " + signerName + separator);
        strBuf.append("signerLocation is " + signerLocation + separator);
        strBuf.append("signReason is " + signReason + separator);
        strBuf.append("signDate is " + signDate + separator);
        // Each date appears twice: the text form first, then its Calendar through
        // CalendartoString. This lets the two be compared. Calendars start null, so that helper
        // receives null for any date never assigned.
        strBuf.append("signDateCalendar is " + CalendartoString(signDateCalendar) + separator);

        strBuf.append("signComment is " + signComment + separator);
        strBuf.append("signerContact is " + signerContact + separator);
        strBuf.append("signField is " + signField + separator);
        strBuf.append("certificateNumber is " + certificateNumber + separator);
        strBuf.append("certifier is " + certifier + separator);
        strBuf.append("issuer is " + issuer + separator);

        strBuf.append("issueDate is " + issueDate + separator);
        strBuf.append("issueDateCalendar is " + CalendartoString(issueDateCalendar) + separator);

        strBuf.append("validityDate is " + validityDate + separator);
        strBuf.append("validityDateCalendar is " + CalendartoString(validityDateCalendar) + separator);

        strBuf.append("filterName is " + filterName + separator);
        strBuf.append("subFilterName is " + subFilterName + separator);
        strBuf.append("gemTime is " + gemTime + separator);
        strBuf.append("gemTimeCalendar is " + CalendartoString(gemTimeCalendar) + separator);

        strBuf.append("tsacert_serialNumber is " + tsacert_serialNumber + separator);
        strBuf.append("tsacert_subject is " + tsacert_subject + separator);
        strBuf.append("tsacert_issuer is " + tsacert_issuer + separator);

        strBuf.append("tsacert_notBefore is " + tsacert_notBefore + separator);
        strBuf.append("tsacert_notBeforeCalendar is " + CalendartoString(tsacert_notBeforeCalendar) + separator);

        strBuf.append("tsacert_notAfter is " + tsacert_notAfter + separator);
        strBuf.append("tsacert_notAfterCalendar is " + CalendartoString(tsacert_notAfterCalendar) + separator);

        // One line per role: three roles give three hcRole lines, and an empty array gives none.
        // Only a null array prints the explicit null line.
        if (hcRole != null) {
            for (int i = 0; i < hcRole.length; i++) {
                strBuf.append("hcRole is " + hcRole[i] + separator);
            }
        } else {
            strBuf.append("hcRole is null" + separator);
        }
        // The extension window and earliest invalidation time come last. eeCert is never appended,
        // so the raw certificate bytes stay out of the report.
        strBuf.append("nextExtensionStartCalendar is " +  CalendartoString(nextExtensionStartCalendar)+ separator);
        strBuf.append("nextExtensionEndCalendar is " +  CalendartoString(nextExtensionEndCalendar)+ separator);
        strBuf.append("nextEarliestInvalidationCalendar is " +  CalendartoString(nextEarliestInvalidationCalendar)+ separator);

        str = strBuf.toString();
        return str;
    }

    /**
     * 検証ステータスを取得します。<br>
     *
     * @return 検証ステータス
     */
     public int getVerifyStatus() {
        // The raw code behind isSuccess and the status label in toString. It starts at 0 and
        // changes only by direct assignment to the protected field.
        return verifyStatus;
    }


    /**
     * 検証ステータスのデータ形式を取得します。<br>
     *
     * @return 検証ステータスのデータ形式
     */
    public int getVerifyDataFrom() {
        // Returns verifyDataForm, which likewise starts at 0 and so reads as BES until it is
        // assigned.
        return verifyDataForm;
    }


}
