/*
 * Inclusive canonicalizer fixed to drop comments by passing false.
 */
package jp.co.obtezo.xml.util.c14n;

/**
 * <p>Signature 用の省略有り Canonical XML 変換処理</p>
 */
public class C14NOmitComments extends C14NBase {

    /**
     * <p>コンストラクタです。</p>
     */
    public C14NOmitComments() {
        super(false);
    }

}
