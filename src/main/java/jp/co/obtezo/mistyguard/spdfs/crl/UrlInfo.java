/*
 * Holds one CRL download record as public string fields that UrlFileIO reads from and writes to
 * the record file, plus an in-memory last try date and remaining retry count. The two getters turn
 * the stored date strings into Calendar values, returning null when unset and rejecting text that
 * does not exactly match the shared date pattern.
 */
package jp.co.obtezo.mistyguard.spdfs.crl;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.co.obtezo.mistyguard.spdfs.SPDFErrorMessage;
import jp.co.obtezo.mistyguard.spdfs.SPDFException;

/**
 * 機能　：URL情報クラス　<br>
 */
public class UrlInfo implements CrlDownloadDefine{
    /* 1.プライマリーURL */
    public String primarilyURL = null;
    /* 2.セカンダリーURL */
    public String secondaryURL = null;
    /* 3.ローカルCRLファイル名 */
    public String crlFileName = null;
    /* 4.更新間隔 */
    public String updateSpan = null;
    /* 5.更新前保存時間 */
    public String beforeTime = null;
    /* 6.履歴の最終更新日付 */
    public String lastUpdateDate = null;
    /* 7.CRL妥当性検証の結果 */
    public String crlVeryResult = null;
    /* 8.CRL 次回更新 */
    public String crlNextUpdateDate = null;
    /* 9.最終取得日時 */
    public String lastTryDate = null;
    /* 10.残り試行回数 */
    public int remainCount = 0;
    /**CRL次回更新日時のフォーマットが異常*/
    public final static long SPDFS_CRL_NOTFORMAT_CRLNEXTUPDATE = 905969952;
    /**CRL最終取得日時のフォーマットが異常*/
    public final static long SPDFS_CRL_NOTFORMAT_LASTTRYDATE = 905969953;

    /* 日付フォーマット */
    static protected SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    
    /**
     * 次回CRL取得日時取得メソッド<br>
     * @return 次回CRL取得日時（未設定の場合はnull）
     */
    public Calendar getCrlNextUpdate() throws SPDFException{
        SPDFErrorMessage errMsg = new SPDFErrorMessage();
        Calendar crlNextUpCal = Calendar.getInstance();
        // A null or empty string means no date is set, so null is returned instead of a Calendar.
        if(crlNextUpdateDate == null || crlNextUpdateDate.equals("")){
            crlNextUpCal = null;
        }else{
            try{
                // Parsing, reformatting and comparing rejects text the parser accepts but that
                // differs from the exact pattern, such as a single-digit month, an out-of-range
                // value that rolls over, or trailing characters.
                if(!dateFormatter.format(dateFormatter.parse(crlNextUpdateDate)).equals(crlNextUpdateDate)){
                    throw new SPDFException(errMsg.getErrorMassage(SPDFS_CRL_NOTFORMAT_CRLNEXTUPDATE));
                }
                crlNextUpCal.setTime(dateFormatter.parse(crlNextUpdateDate));
            }catch(Exception ex){
                // Every failure, including the format check above, is rethrown as a new
                // SPDFException whose message is the caught exception's toString text.
                throw new SPDFException(ex.toString());
            }
        }
        return crlNextUpCal;
    }
    
    /**
     * CRL取得最終日時取得メソッド<br>
     * @return CRL取得最終日時（未設定の場合はnull）
     */
    public Calendar getLastTryDate() throws SPDFException{
        SPDFErrorMessage errMsg = new SPDFErrorMessage();
        Calendar lastTryCal = Calendar.getInstance();
        if(lastTryDate == null || lastTryDate.equals("")){
            lastTryCal = null;
        }else{
            try{
                // Uses the same round-trip check as getCrlNextUpdate, with its own error code.
                if(!dateFormatter.format(dateFormatter.parse(lastTryDate)).equals(lastTryDate)){
                    throw new SPDFException(errMsg.getErrorMassage(SPDFS_CRL_NOTFORMAT_LASTTRYDATE));
                }
                lastTryCal.setTime(dateFormatter.parse(lastTryDate));
            }catch(Exception ex){
                throw new SPDFException(ex.toString());
            }
        
        }
        return lastTryCal;
    }

}
