/*
 * Reads, merges and writes a plain-text file of CRL download records, each stored as eight
 * consecutive lines in a fixed field order, converting it to and from a Vector of UrlInfo objects.
 * readUrlFile and writeUrlFile use the same line order, so a written file reads back into the same
 * eight fields; lastTryDate and remainCount are never stored in the file. mergeUrlFileInfo reads
 * the current file and overlays progress fields from records matched by primary URL, giving a
 * table that writeUrlFile can store. Every failure is logged through the shared log and rethrown
 * as SPDFException carrying one of the message codes declared here.
 */
package jp.co.obtezo.mistyguard.spdfs.crl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import jp.co.obtezo.mistyguard.spdfs.JniSPDFSLog;
import jp.co.obtezo.mistyguard.spdfs.SPDFErrorMessage;
import jp.co.obtezo.mistyguard.spdfs.SPDFException;
import jp.co.obtezo.mistyguard.spdfs.SPDFSLogMessage;

/**
 * 機能<br>
 *       URLレコード入出力クラス<br>
 *<br>
 * 説明<br>
 *       URLレコードファイルから、レコードを読み込む<br>
 *       URLレコードに履歴情報をマージする<br>
 *       URLレコードをファイルに書き込む<br>
 *
 */
public class UrlFileIO implements CrlDownloadDefine{
    /**
     * URLレコードファイルが存在しない<br>
     */
    public final static long SPDFS_CRL_NOTFOUND_URLFILE = 905970944;
    /**
     * URLレコードファイルが読み込めない<br>
     */
    public final static long SPDFS_CRL_CANNOT_READURLFILE = 905970945;
    /**
     * URLレコードの履歴情報をマージ出来ない<br>
     */
    public final static long SPDFS_CRL_CANNOT_MERGE = 905970946;
    /**
     * URLレコードファイルに書き込めない<br>
     */
    public final static long SPDFS_CRL_CANNOT_WRITEURLFILE = 905970947;
    
    /* JniSPDFSLog */
    protected JniSPDFSLog log = null;
    /* エラーメッセージ */
    protected SPDFErrorMessage errMsg = null;
    /**
     * コンストラクタ
     * @param jniSPDFSLog ログ出力オブジェクト
     */
    public UrlFileIO(JniSPDFSLog jniSPDFSLog){
        log = jniSPDFSLog;
        errMsg = new SPDFErrorMessage();
    }
    /**<br>
     * 機能　：  URLレコードファイルからレコードを読み込むメソッド　<br>
     * 引数　：  urlFilePath URLレコードファイルの絶対パス<br>
     *           retryCount リトライ回数<br>
     * 戻り値：  UrlInfoクラスのベクター<br>
     * 例外   ： SPDFException <br>
     * 説明　：  URLレコードファイルからレコードを読み込む <br>
     *        <br>
     */        
    public Vector readUrlFile(String urlFilePath,int retryCount) throws SPDFException {
        log.outputTrace(new SPDFSLogMessage("---- in  ----"));
        /* 条件 */
        boolean exitLoop = true;
        /* 出力用urlInfoTable */
        Vector urlInfoTable = new Vector();
        /* UrlInfo */
        UrlInfo urlInfo = null;
        /* FileReader */ 
        FileReader fileReader = null;
        /* BufferedReader */
        BufferedReader bufReader = null;
        try{
            /* ファイルを開く */
            fileReader = new FileReader(urlFilePath);
            bufReader = new BufferedReader(fileReader);
            /*　URLレコードファイルからレコードを読み込む　*/
            while(exitLoop){
                // A fresh UrlInfo is made for every record so each Vector element is a separate
                // object that mergeUrlFileInfo can modify in place.
                urlInfo = new UrlInfo();
                /* URLの取得*/
                urlInfo.primarilyURL = bufReader.readLine();
                // Reaching end of file where a record's first line would start ends reading, so an
                // empty file yields an empty Vector; if the file ends part-way through a record,
                // the remaining readLine calls return null and that record is still added with
                // null fields.
                if(urlInfo.primarilyURL == null){
                    /* 終了条件確認 */
                    exitLoop = false;
                    break;
                } 
                urlInfo.secondaryURL = bufReader.readLine();
                /*　CRLファイル名取得　*/
                urlInfo.crlFileName = bufReader.readLine();
                /*　更新間隔取得　*/
                urlInfo.updateSpan = bufReader.readLine();
                /*　更新前履歴取保存時刻取得　*/
                urlInfo.beforeTime = bufReader.readLine();
                /*　最終更新時刻取得　*/
                urlInfo.lastUpdateDate = bufReader.readLine();
                /*　CRL妥当性検証取得　*/
                urlInfo.crlVeryResult = bufReader.readLine();
                /*　次回更新日時取得　*/
                urlInfo.crlNextUpdateDate = bufReader.readLine();
                /*  リトライ回数をセット */
                urlInfo.remainCount = retryCount;
                // remainCount is not kept in the file, so every record read starts with the
                // caller's retryCount, and lastTryDate stays null.
                urlInfoTable.add(urlInfo);
            }
            return urlInfoTable;
        }catch(FileNotFoundException fileNotEx){
            /* FileNotFoundException */
            log.outputTrace(new SPDFSLogMessage(errMsg.getErrorMassage(SPDFS_CRL_NOTFOUND_URLFILE)));
            // A missing file gets its own code; any other failure, such as an I/O error while
            // reading, falls to the generic read-error code below.
            throw new SPDFException(errMsg.getErrorMassage(SPDFS_CRL_NOTFOUND_URLFILE));
        }catch(Exception ex){
            /* その他Exception */
            log.outputTrace(new SPDFSLogMessage(ex.toString()));
            log.outputTrace(new SPDFSLogMessage(errMsg.getErrorMassage(SPDFS_CRL_CANNOT_READURLFILE)));
            throw new SPDFException(errMsg.getErrorMassage(SPDFS_CRL_CANNOT_READURLFILE));
        }finally{
            try{
                // When opening failed, fileReader is null and the resulting exception is swallowed
                // here along with any close error, so the caller sees only the thrown
                // SPDFException or the returned table.
                fileReader.close();
                bufReader.close();
            }catch(Exception e){
                /* なにもしない */
            }
            log.outputTrace(new SPDFSLogMessage("---- out  ----"));
        }
    }
    /**<br>
     * 機能　：  URLレコードに履歴情報をマージするメソッド　<br>
     * 引数　：  urlFilePath URLレコードファイルの絶対パス<br>
     *           retryCount リトライ回数<br>
     *           urlUrlFileInfoTable UrlInfoクラスのベクター<br>
     * 戻り値：  UrlInfoクラスのベクター<br>
     * 例外　： SPDFException<br>
     * 説明　：  URLレコードに履歴情報をマージする <br>
     *        <br>
     */        
    public Vector mergeUrlFileInfo(String urlFilePath,int retryCount,
                                   Vector urlUrlFileInfoTable) throws SPDFException {
        log.outputTrace(new SPDFSLogMessage("---- in  ----"));
        log.outputTrace(new SPDFSLogMessage(new StringBuffer("URL_File :").append(urlFilePath).toString()));
        /* mergeUrlInfoSize */
        int mergeUrlInfoSize =0;
        /* mergeUrlInfo */
        UrlInfo mergeUrlInfo = null;
        /* 既存のURLレコードファイルを読み込んだベクター */
        Vector outUrlFileInfoTable = null;
        /* 既存のURLレコードファイルを読み込んだベクターのサイズ */
        int outUrlInfoSize =0;
        /* 既存のURLレコードファイルを読み込んだベクターの1つのオブジェクト */
        UrlInfo outUrlInfo =null;                                                
        try{
            /* 1.読み込んだベクター*/  
            outUrlFileInfoTable = readUrlFile(urlFilePath,retryCount);
            /* 2.readSize */
            outUrlInfoSize = outUrlFileInfoTable.size();
            /* 3.マージするベクターのサイズ取得 */
            mergeUrlInfoSize = urlUrlFileInfoTable.size();
            // Each record in the file is compared with every incoming record; when several
            // incoming records share a primary URL, the last one in the Vector wins because later
            // matches overwrite earlier ones.
            for(int count = 0 ; count < outUrlInfoSize;count++){
                /* 4.既存のURLレコード*/
                outUrlInfo = (UrlInfo)outUrlFileInfoTable.get(count);
                /* 5.既存のPrimarilyURL*/
                String outPrimURL = outUrlInfo.primarilyURL;
                for(int checkCount = 0;checkCount < mergeUrlInfoSize ;checkCount++){
                    /* 6.更新しようとしているURL */
                    mergeUrlInfo = (UrlInfo)urlUrlFileInfoTable.get(checkCount);
                    /* 7.更新しようとしているURLからPrimarilyURL*/
                    String writePrimURL = mergeUrlInfo.primarilyURL;
                    /* 8.Primarilyで同じかどうか判断 */
                    if(writePrimURL.equals(outPrimURL)){
                        /* 9.更新しようとしているURLのupdate、veryResult、nextupdate、lastTryDate、remainCountをセット */
                        outUrlInfo.lastUpdateDate  = mergeUrlInfo.lastUpdateDate;
                        outUrlInfo.crlVeryResult = mergeUrlInfo.crlVeryResult;
                        outUrlInfo.crlNextUpdateDate = mergeUrlInfo.crlNextUpdateDate;
                        outUrlInfo.lastTryDate = mergeUrlInfo.lastTryDate;
                        outUrlInfo.remainCount = mergeUrlInfo.remainCount;
                    }
                }
            }
            // The result holds only the file's records in file order; incoming records whose
            // primary URL is not in the file are dropped, and unmatched file records keep the
            // retryCount set while reading.
            return outUrlFileInfoTable;
        }catch(SPDFException spdfsEx){
            /* SPDFException */
            log.outputError(new SPDFSLogMessage(spdfsEx.toString()));
            throw spdfsEx;
        }catch(Exception ex){
            /* その他Exception */
            log.outputTrace(new SPDFSLogMessage(ex.toString()));
            log.outputTrace(new SPDFSLogMessage(errMsg.getErrorMassage(SPDFS_CRL_CANNOT_MERGE)));
            throw new SPDFException(errMsg.getErrorMassage(SPDFS_CRL_CANNOT_MERGE));
        }finally{
            /* 無条件終了 */
            log.outputTrace(new SPDFSLogMessage("---- out  ----"));
        }
    }
    /**<br>
     * 機能　：  URLレコードをファイルに書き込むメソッド　<br>
     * 引数　：  urlFilePath URLレコードファイルの絶対パス<br>
     *           writeUrlFileInfoTable UrlInfoのベクター<br>
     * 戻り値：  true正常終了<br>
     * 例外　： SPDFException<br>
     * 説明　：  URLレコードファイルにURLレコードを書き込む <br>
     *        <br>
     */        
    public boolean writeUrlFile(String urlFilePath,Vector writeUrlFileInfoTable) throws SPDFException {
        /* 戻り値 */
        boolean writeResult = false;
        /* ベクターのオブジェクトの数 */
        int writeUrlInfoSize = 0;
        /* ベクターの1つのオブジェクト */
        UrlInfo outUrlInfo = null;
        log.outputTrace(new SPDFSLogMessage("---- in  ----"));
        log.outputTrace(new SPDFSLogMessage(new StringBuffer("URL_File :").append(urlFilePath).toString()));
        try{
            /* 1.ベクター長さを取得*/
            writeUrlInfoSize = writeUrlFileInfoTable.size();    
            /* 2.書き込みのためのファイルを開く */
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(urlFilePath)));
            for(int count = 0;count< writeUrlInfoSize;count++){
                outUrlInfo = (UrlInfo)writeUrlFileInfoTable.get(count);
                // These eight lines must stay in the order readUrlFile reads them; a null field is
                // written as the text "null" and reads back as that string, not as null.
                out.println(outUrlInfo.primarilyURL);
                out.println(outUrlInfo.secondaryURL);
                out.println(outUrlInfo.crlFileName);
                out.println(outUrlInfo.updateSpan);
                out.println(outUrlInfo.beforeTime);
                out.println(outUrlInfo.lastUpdateDate);
                out.println(outUrlInfo.crlVeryResult);
                out.println(outUrlInfo.crlNextUpdateDate);
            }
            // Closing flushes the buffered output; PrintWriter reports write errors through its
            // error flag rather than by throwing, so the flag is checked after closing and a set
            // flag is passed to the catch below as an IOException.
            out.close();
            if(out.checkError()){
                throw new IOException("URL file write error");
            }
            writeResult = true;
            return writeResult;
        }catch(Exception ex){
            /* その他Exception */
            log.outputTrace(new SPDFSLogMessage(ex.toString()));
            log.outputTrace(new SPDFSLogMessage(errMsg.getErrorMassage(SPDFS_CRL_CANNOT_WRITEURLFILE)));
            throw new SPDFException(errMsg.getErrorMassage(SPDFS_CRL_CANNOT_WRITEURLFILE));
        }finally{
            log.outputTrace(new SPDFSLogMessage("---- out  ----"));
        }
    }

}
