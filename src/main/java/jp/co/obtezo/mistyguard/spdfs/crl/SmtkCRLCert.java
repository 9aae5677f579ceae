/*
 * Passes a CRL file path and a certificate directory to a native routine and keeps the two date
 * strings it fills in public fields, for the caller to read after certFile returns.
 */
package jp.co.obtezo.mistyguard.spdfs.crl;

import jp.co.obtezo.mistyguard.spdfs.JniSPDFSLog;
import jp.co.obtezo.mistyguard.spdfs.SPDFErrorMessage;
import jp.co.obtezo.mistyguard.spdfs.SPDFSLogMessage;

public class SmtkCRLCert {
    static {System.loadLibrary("SpdfsCrlCert");}

    public String sThisUpdateDate;
    public String sNextUpdateDate;

    // メンバ変数
    JniSPDFSLog oLog;                       // JNISPDFSログ
    SPDFErrorMessage errMsg;                // JNISPDFSエラーメッセージ

    public SmtkCRLCert(JniSPDFSLog oLog)
    {
        this.oLog = oLog;
        this.errMsg = new SPDFErrorMessage();
    }

    protected native static int SmtkCRLCertFile(
                                    String sCRLFile, String sCertDirectoryPath, String sExpirationDate[]);

    public int certFile(String sCRLFile, String sCertDirectoryPath)
    {
        oLog.outputTrace(new SPDFSLogMessage("---- in  ----"));

        // The native side fills this two-slot array: slot 0 goes to sThisUpdateDate and slot 1 to
        // sNextUpdateDate.
        String sExpirationDate[] = new String[2];
        int result = SmtkCRLCertFile(sCRLFile, sCertDirectoryPath, sExpirationDate);
        // Only a 0 result counts as success; any other code clears both dates, so values from an
        // earlier call are not left behind.
        if( result == 0 )
        {
            sThisUpdateDate = sExpirationDate[0];
            sNextUpdateDate = sExpirationDate[1];
        }
        else
        {
            sThisUpdateDate = null;
            sNextUpdateDate = null;
        }

        oLog.outputTrace(new SPDFSLogMessage("---- out ----"));
        return result;
    }
}
