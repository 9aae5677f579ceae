/*
 * Signs a PDF file with SignedPDFServer, writes the signed bytes to a new file, and reports the
 * outcome as a long code. JniSPDFSSignPdf builds the signature rectangle from four coordinates,
 * names the signature field from GetDay plus GetTime, loads the input through readFile, and opens
 * a server with the PIN as password. It then calls signES and hands the result to writeFile. It
 * returns 0 on success, a fixed code when the input cannot be read or the output cannot be
 * written, and the first library status code when signing throws SPDFException.
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import jp.co.obtezo.mistyguard.spdfs.SPDFException;
import jp.co.obtezo.mistyguard.spdfs.SignInfo;
import jp.co.obtezo.mistyguard.spdfs.SignStatus;
import jp.co.obtezo.mistyguard.spdfs.SignedPDFServer;

/**
 * PDFスラッシュニュートラル用実装クラス
 * 
 */
public class JniSPDFSSignJ {
    public JniSPDFSSignJ() {
        super();
    }
    
    /**
     * PDFスラッシュニュートラル証明書ファイル署名処理
     * 
     * @param jstr_inputPIN         PIN           
     * @param jint_certType         証明書タイプ
     * @param jstr_inputPdfFile     入力PDF       
     * @param jlng_signFieldLeft    文書画像左 
     * @param jlng_signFieldTop     文書画像上 
     * @param jlng_signFieldRight   文書画像右 
     * @param jlng_signFieldBottom  文書画像下 
     * @param jstr_pkcs12File       証明書ファイル           
     * @param jstr_outputPdfFile    出力PDF   
     * @return                      0:正常　0以外:エラー
     */
    public static long JniSPDFSSignPdf(
            String   jstr_inputPIN,               /* PIN           */          
            int      jint_certType,                        /* 証明書タイプ               */
            String   jstr_inputPdfFile,           /* 入力PDF       */
            long     jlng_signFieldLeft,         /* 文書画像左 */
            long     jlng_signFieldTop,          /* 文書画像上 */
            long     jlng_signFieldRight,        /* 文書画像右 */
            long     jlng_signFieldBottom,       /* 文書画像下 */
            String   jstr_pkcs12File,             /* 証明書ファイル           */
            String   jstr_outputPdfFile           /* 出力PDF   */
            ) {
    
        /* 入力値取得 */
        String  strPIN          = jstr_inputPIN;            /* PIN           */          
        String  strInputPdfFile = jstr_inputPdfFile;        /* 入力PDF       */
        // The long coordinates widen to double here and are stored in left, top, right, bottom
        // order, the order setFieldRect receives.
        double[] dblInputField  = {
                jlng_signFieldLeft,
                jlng_signFieldTop,
                jlng_signFieldRight,
                jlng_signFieldBottom
        };      /* 署名の位置：左上と右下の座標                */
        String  strOutputPdfFile= jstr_outputPdfFile;       /* 出力PDF   */
        
        /* 変数定義 */
        int slot      = 1;                        /* スロット番号        */
        // slot and method go unchanged into SignInfo, and slot also goes into the SignedPDFServer
        // constructor.
        int method    = 2;                        /* 署名の方式      */
        String password= strPIN;                  /* パスワード     */
        String fileName= strInputPdfFile;         /* 署名対象のファイル名        */
        String fieldName=null;                    /* 署名欄の名前               */
        String signedFileName = strOutputPdfFile; /* 署名済みPDFのファイル名 */
        long    lngRet = -1;                       /* return値                   */
        
        /* 可視署名判定 */
        String strVisibleSign = "1";
        // Any negative coordinate zeroes all four values, not just that one. Because
        // strVisibleSign is fixed at "1", endsWith("0") is false, so only the coordinate checks
        // can trigger this. For example, left -1 with the others positive sends {0, 0, 0, 0}.
        if ( jlng_signFieldLeft < 0 || jlng_signFieldTop < 0 
             || jlng_signFieldRight < 0 || jlng_signFieldBottom < 0 
             || strVisibleSign.endsWith("0") ) {
            dblInputField[0]=0;
            dblInputField[1]=0;
            dblInputField[2]=0;
            dblInputField[3]=0;
        }
        
        /* 署名欄の名前作成：日付＋時刻 */
        fieldName = GetDay() + GetTime();
        
        /* PDF取得処理 入力パラメータ：ファイル名 */
        byte[] pdf = readFile ( fileName );
        
        // This check runs before the server is created, so an unreadable input returns the fixed
        // code without calling the signing library.
        if ( pdf == null ) {
            /* PDFファイルなし */
            lngRet = 2432696384l;
            return lngRet;
        }
        
        SignedPDFServer svr = new SignedPDFServer(slot, password);                                                      
        
        SignInfo param = new SignInfo(slot, method);
        param.setFieldRect(dblInputField);
        
        /* 署名処理 */
        try{
            // fieldName carries the date and time down to the millisecond, so calls made in
            // different milliseconds use different field names. The signed bytes stay only in
            // memory until writeFile stores them.
            byte[] signedPDF = svr.signES(fieldName, pdf, param);
            String RetString = writeFile(signedFileName, signedPDF);
            if ( RetString.length() > 0 ) {
                /* 署名済みPDFの書き込み失敗 */
                lngRet = 2432696486l;
                return lngRet;
            }
        } catch( SPDFException e ){
            // Only the first SignStatus code is returned. Because signES threw before writeFile
            // ran, this call writes no output file.
            SignStatus[] sts = (SignStatus[])e.getStatus();
            lngRet = sts[0].getCode();
            return lngRet;
        }
        
        lngRet = 0;
        return lngRet;
    }
    
    /**
     * Same logic as the verifier's reader: the whole file goes into an array sized by
     * File.length(), and the result is null for non-regular paths, null names or I/O errors.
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
    
    /* 書き込み成功時は空文字、失敗時は例外メッセージを返す */
    private static String writeFile(String filename, byte[] data) {

        // Only a caught exception replaces this value. String.valueOf turns a null exception
        // message into the text "null", so every failure returns a non-empty string and the
        // caller's length check catches it.
        String ret = "";

        try {
            File flo = new File(filename);
            FileOutputStream fo = new FileOutputStream(flo);
            try {
                fo.write(data);
            } finally {
                fo.close();
            }

        } catch (NullPointerException e) {
            ret = String.valueOf(e.getMessage());

        } catch (FileNotFoundException e) {
            ret = String.valueOf(e.getMessage());

        } catch (IOException e) {
            ret = String.valueOf(e.getMessage());
        }
        return ret;
    } 
    
    /**
     * Builds an eight-character yyyyMMdd string, for a four-digit year, from the current system
     * time in the default time zone.
     */
    public static String GetDay(){  
        
        Calendar calendar = new GregorianCalendar(); 
        Date trialtime = new Date(); 
        calendar.setTime(trialtime);

        
        /*システムの時刻から獲得する処理*/
        int intTodayY = calendar.get(calendar.YEAR); //年の取得
        // Month 3 then pads to "03", keeping the month part two characters wide.
        int intTodayM = calendar.get(calendar.MONTH) + 1; //月の取得+1なので注意
        int intTodayD = calendar.get(calendar.DAY_OF_MONTH);  //日の取得
        
        
        String strSdayY = Integer.toString(intTodayY);
        String strSdayM = "";
        String strSdayD = "";

        if ( intTodayM < 10 ) { 
            strSdayM = "0" + Integer.toString(intTodayM); 
        }  else {
            strSdayM = Integer.toString(intTodayM);
        }
        if ( intTodayD < 10 ) {
            strSdayD = "0" + Integer.toString(intTodayD); 
        } else {
            strSdayD = Integer.toString(intTodayD); 
        }
        
        return strSdayY + strSdayM + strSdayD;
    }
    
    
    /**
     * Builds HHmmssSSS on a 24-hour clock, padding each part to a fixed width; for example,
     * 9:05:03 and 7 milliseconds give "090503007".
     */
    public static String GetTime(){
        
        Calendar calendar = new GregorianCalendar(); 
        Date trialtime = new Date(); 
        calendar.setTime(trialtime);
    
        /*システムの時刻から獲得する処理*/ 
        int intTodayHH = calendar.get(calendar.HOUR_OF_DAY); //時刻の取得
        int intTodayMM = calendar.get(calendar.MINUTE); //分の取得
        int intTodaySS = calendar.get(calendar.SECOND); //秒の取得
        int intTodayMS = calendar.get(calendar.MILLISECOND); //ミリ秒の取得
        String strSdayHH = null; 
        String strSdayMM = null; 
        String strSdaySS = null;
        String strSdayMS = null;

        if ( intTodayHH < 10 ) { 
            strSdayHH = "0"+ Integer.toString(intTodayHH); 
        } else { 
            strSdayHH = Integer.toString(intTodayHH); 
        }
        if ( intTodayMM < 10 ) { 
            strSdayMM = "0"+ Integer.toString(intTodayMM); 
        }  else {
            strSdayMM = Integer.toString(intTodayMM); 
        }
        if ( intTodaySS < 10 ) {
            strSdaySS = "0" + Integer.toString(intTodaySS); 
        }  else {
            strSdaySS = Integer.toString(intTodaySS); 
        } 
        // Milliseconds need three digits, so values below 10 get two zeros and values below 100
        // get one; for example, 45 becomes "045".
        if ( intTodayMS < 10 ) {
            strSdayMS = "00" + Integer.toString(intTodayMS); 
        }  else if ( intTodayMS < 100 ) {
            strSdayMS = "0" + Integer.toString(intTodayMS); 
        }  else {
            strSdayMS = Integer.toString(intTodayMS); 
        }

        return strSdayHH + strSdayMM + strSdaySS + strSdayMS; 
    }
    
    /**
     * PDFスラッシュニュートラル入出力内容ログ
     *            
     */    
    private static int kout(String strLog) {   
        
        // Works the same as the verifier's kout: it appends one line, prints any IOException to
        // the console, and always returns 0.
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
