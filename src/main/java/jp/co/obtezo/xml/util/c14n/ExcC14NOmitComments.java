/*
 * Exclusive canonicalizer fixed to drop comments by passing false as the flag.
 */
package jp.co.obtezo.xml.util.c14n;

/**
 * <p>Signature 用の省略有り Exclusive Canonical XML 変換処理</p>
 */
public class ExcC14NOmitComments extends ExcC14NBase {

    /**
     * <p>コンストラクタです。</p>
     */
    public ExcC14NOmitComments() {
        super(false);
    }

}
