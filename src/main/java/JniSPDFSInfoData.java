/**
 * Holds what JniSPDFSInfoJ reports for one PDF signature: certificate subject and issuer, signer
 * name, place and reason, ten per-signature status codes and one overall status code. The
 * constructor sets every string to empty and every number to zero, so a field that is never filled
 * in is never null.
 */
public class JniSPDFSInfoData {
    String         certSubject;
    String         certIssure;
    String         pdfSigPerson;         /* PDF署名者     */
    String         pdfSigPlace;          /* 署名者の場所  */
    String         pdfSigReason;         /* 署名の理由    */

    long           pdfstatusCode1;       /* 署名の状態コード１      */
    long           pdfstatusCode2;       /* 署名の状態コード２      */
    long           pdfstatusCode3;       /* 署名の状態コード３      */
    long           pdfstatusCode4;       /* 署名の状態コード４      */
    long           pdfstatusCode5;       /* 署名の状態コード５      */
    long           pdfstatusCode6;       /* 署名の状態コード６      */
    long           pdfstatusCode7;       /* 署名の状態コード７      */
    long           pdfstatusCode8;       /* 署名の状態コード８      */
    long           pdfstatusCode9;       /* 署名の状態コード９      */
    long           pdfstatusCode10;      /* 署名の状態コード１０    */
    
    /**
     * Set to zero for each verified signature. When reading or verifying fails, JniSPDFSInfoJ sets
     * it and leaves every other field at its default.
     */
    long           pdfstatusCD;          /* ステータスコード */

    public JniSPDFSInfoData() {
        certSubject     = "";
        certIssure      = "";
        pdfSigPerson    = "";
        pdfSigPlace     = "";
        pdfSigReason    = "";
        pdfstatusCode1  = 0;
        pdfstatusCode2  = 0;
        pdfstatusCode3  = 0;
        pdfstatusCode4  = 0;
        pdfstatusCode5  = 0;
        pdfstatusCode6  = 0;
        pdfstatusCode7  = 0;
        pdfstatusCode8  = 0;
        pdfstatusCode9  = 0;
        pdfstatusCode10 = 0;                
        pdfstatusCD     = 0;
    };
}
