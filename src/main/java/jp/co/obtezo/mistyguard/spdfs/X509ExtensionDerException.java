/*
 * An exception that carries an integer error code alongside its message, so X509ExtensionDer
 * callers can branch on getErrCode instead of parsing the text.
 */
package jp.co.obtezo.mistyguard.spdfs;

import java.io.Serializable;

/**
 * X.509拡張フィールドの解析で発生する例外を提供します。<br>
 */
public class X509ExtensionDerException extends Exception implements Serializable {

    /** クラスのバージョンID */
    private static final long serialVersionUID = -5606030808293628821L;
    /** エラー情報を示すコード 指定しない場合は9999 */
    protected int errCode = 9999;

    /**
     * コンストラクタ<br>
     * 初期化を行います。
     * 
     * @param err 例外メッセージ
     */
    public X509ExtensionDerException(String err) {
        // The message-only form keeps errCode at 9999, the value X509ExtensionDer names MISC_ERR,
        // which is how it reports unexpected errors.
        super(err);
    }

    /**
     * コンストラクタ<br>
     * 初期化を行います。
     * 
     * <p>
     * 
     * @param code エラーコード
     * @param err 例外メッセージ
     */
    public X509ExtensionDerException(int code, String err) {
        super(err);
        this.errCode = code;
    }

    /**
     * エラーコードを取得します。<br>
     * 
     * <p>
     * 
     * @return エラーコード
     */
    public final int getErrCode() {
        return this.errCode;
    }
}
