/*
 * Reads a PDF file into memory, verifies its signatures with SignedPDFServer, and turns each
 * returned VeriStatus into a JniSPDFSInfoData record. JniSPDFSInfoPdf calls readFile first; if
 * that gives null, it returns a single record whose pdfstatusCD holds a fixed code. Otherwise it
 * builds one record per status, copying the certificate and signer strings and up to ten status
 * codes. If verification throws SPDFException, the first status code in the exception becomes the
 * pdfstatusCD of a single record. All methods are static and share no state.
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

import jp.co.obtezo.mistyguard.spdfs.SPDFException;
import jp.co.obtezo.mistyguard.spdfs.SignedPDFServer;
import jp.co.obtezo.mistyguard.spdfs.VeriStatus;

/**
 * PDFスラッシュニュートラル用実装クラス
 * 
 */
public class JniSPDFSInfoJ {
    public JniSPDFSInfoJ() {
        super();
    }
    
    /**
     * PDFスラッシュニュートラル情報取得処理
     * 
     * @param jstr_inputPdfFile 検証対象PDFファイル名のフルパス
     * @param jlng_statusCode   検証成否コード
     * @return                  電子署名の情報ADT
     */
    public static JniSPDFSInfoData [] JniSPDFSInfoPdf(
            String   jstr_inputPdfFile,       /* 検証対象PDFファイル名のフルパス    */
            long     jlng_statusCode          /* 検証成否コード                     */                                                         
            ) {
        
        /* 入力値取得 */
        String   inputPdfFile = jstr_inputPdfFile;       /* 検証対象PDFファイル名のフルパス        */
        
        /* 出力値宣言 */
        JniSPDFSInfoData [] pOutPut_Data = null;
        String      fieldName  = null;
        byte[] pdf = null;
        
        /* PDF取得処理 入力パラメータ：ファイル名 */
        pdf = readFile ( inputPdfFile );
        
        // A missing file, a path that is not a regular file, and a read error all arrive here as
        // null, so callers get the same fixed code for every one of them.
        if ( pdf == null ) {
            pOutPut_Data = new JniSPDFSInfoData[1];
            pOutPut_Data[0] = new JniSPDFSInfoData();
            /* PDFファイルなし */
            pOutPut_Data[0].pdfstatusCD = 2449473697l;
            return pOutPut_Data;
        }
        
        SignedPDFServer svr = new SignedPDFServer(); 
        
        try{
            VeriStatus[] status = svr.verify(fieldName, pdf);
            // One record is built per returned status. An empty status array gives an empty result
            // array, not null.
            pOutPut_Data = new JniSPDFSInfoData[status.length];
            for ( int i = 0; i < status.length; i++ ){
                pOutPut_Data[i] = new JniSPDFSInfoData();
                // StringBuilder.append turns a null reference into the text "null", so each string
                // field always ends up non-null even when the status field is unset.
                pOutPut_Data[i].certSubject    = new StringBuilder().append(status[i].certifier).toString();
                pOutPut_Data[i].certIssure     = new StringBuilder().append(status[i].issuer).toString();
                pOutPut_Data[i].pdfSigPerson   = new StringBuilder().append(status[i].signerName).toString();
                pOutPut_Data[i].pdfSigPlace    = new StringBuilder().append(status[i].signerLocation).toString();
                pOutPut_Data[i].pdfSigReason    = new StringBuilder().append(status[i].signReason).toString();
                pOutPut_Data[i].pdfstatusCD   = 0;
                
                int  intScnt = status[i].getStatusCount();
                // With more than ten codes, the slots take ten consecutive codes from index
                // intScnt-11 to intScnt-2; for example, with 12 codes the slots receive indices 1
                // through 10.
                if (intScnt > 10) {            
                    pOutPut_Data[i].pdfstatusCode1 = status[i].getCode(intScnt-11);
                    pOutPut_Data[i].pdfstatusCode2 = status[i].getCode(intScnt-10);
                    pOutPut_Data[i].pdfstatusCode3 = status[i].getCode(intScnt-9);
                    pOutPut_Data[i].pdfstatusCode4 = status[i].getCode(intScnt-8);
                    pOutPut_Data[i].pdfstatusCode5 = status[i].getCode(intScnt-7);
                    pOutPut_Data[i].pdfstatusCode6 = status[i].getCode(intScnt-6);
                    pOutPut_Data[i].pdfstatusCode7 = status[i].getCode(intScnt-5);
                    pOutPut_Data[i].pdfstatusCode8 = status[i].getCode(intScnt-4);
                    pOutPut_Data[i].pdfstatusCode9 = status[i].getCode(intScnt-3);
                    pOutPut_Data[i].pdfstatusCode10 = status[i].getCode(intScnt-2);
                } else {
                    // With ten or fewer codes, slot n receives index n-1 if that index exists; for
                    // example, 3 codes fill slots 1 to 3, and slots 4 to 10 keep the constructor's
                    // zero.
                    if (intScnt > 0) {
                        pOutPut_Data[i].pdfstatusCode1 = status[i].getCode(0);
                    }
                    if (intScnt > 1) {            
                        pOutPut_Data[i].pdfstatusCode2 = status[i].getCode(1);
                    }
                    if (intScnt > 2) {            
                        pOutPut_Data[i].pdfstatusCode3 = status[i].getCode(2);
                    }
                    if (intScnt > 3) {            
                        pOutPut_Data[i].pdfstatusCode4 = status[i].getCode(3);
                    }
                    if (intScnt > 4) {            
                        pOutPut_Data[i].pdfstatusCode5 = status[i].getCode(4);
                    }
                    if (intScnt > 5) {            
                        pOutPut_Data[i].pdfstatusCode6 = status[i].getCode(5);
                    }
                    if (intScnt > 6) {            
                        pOutPut_Data[i].pdfstatusCode7 = status[i].getCode(6);
                    }
                    if (intScnt > 7) {            
                        pOutPut_Data[i].pdfstatusCode8 = status[i].getCode(7);
                    }
                    if (intScnt > 8) {            
                        pOutPut_Data[i].pdfstatusCode9 = status[i].getCode(8);
                    }
                    if (intScnt > 9) {            
                        pOutPut_Data[i].pdfstatusCode10 = status[i].getCode(9);
                    }
                }
            }
        } catch( SPDFException e ){
            // The exception's status array is cast to VeriStatus[] and only its first entry is
            // read. Any records built before the exception are dropped, because pOutPut_Data is
            // replaced.
            VeriStatus[] sts = (VeriStatus[])e.getStatus();
            pOutPut_Data = new JniSPDFSInfoData[1];
            pOutPut_Data[0] = new JniSPDFSInfoData();
            pOutPut_Data[0].pdfstatusCD = sts[0].getCode();
            
        }
        
        return pOutPut_Data;
    }
    
    /**
     * Returns the whole file as a byte array sized from File.length(). It returns null when the
     * path is not a regular file or when opening or reading throws; a null filename makes the File
     * constructor throw NullPointerException, which also maps to null.
     */
    private static byte[] readFile(String filename) {
        byte[] pdf = null;

        try {
            File fl = new File(filename);
            if ( !fl.isFile() )
                return null;
            
            long len = fl.length();
            pdf = new byte[(int) len];

            FileInputStream fi = new FileInputStream(fl);
            try {
                fi.read(pdf);
            } finally {
                fi.close();
            }
            
        } catch (NullPointerException e) {
            return null;
            
        } catch (FileNotFoundException e) {
            return null;

        } catch (IOException e) {
            return null;
        }

        return pdf;
    }         /* readFile */ 
    
    /**
     * PDFスラッシュニュートラル入出力内容ログ
     *            
     */    
    private static int kout(String strLog) {   

        // Opens the log in append mode so each call adds one line after earlier output. An
        // IOException is printed to the console instead of being passed on, and the method always
        // returns 0.
        try {    
            // 追記モードでファイルを開く 
            FileWriter fw = new FileWriter(".\\JniSPDFS_Log_DLL.txt", true );
            BufferedWriter bw = new BufferedWriter(fw);
            // 文字列を書き込み
            bw.write(strLog);
            bw.newLine();
            bw.flush();    
            // ファイルを閉じる
            fw.close();
        } catch(IOException ex) {
            System.out.println("入出力エラー！");
            ex.printStackTrace();
        }
        return 0;
    }              /* kout */
}
