/*
 * Inclusive canonicalizer fixed to keep comments by passing true.
 */
package jp.co.obtezo.xml.util.c14n;

/**
 * <p>Signature 用の省略無し Canonical XML 変換処理</p>
 */
public class C14NWithComments extends C14NBase {

    /**
     * <p>コンストラクタです。</p>
     */
    public C14NWithComments() {
        super(true);
    }

}
