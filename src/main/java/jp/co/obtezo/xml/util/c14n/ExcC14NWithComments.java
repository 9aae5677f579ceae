/*
 * Exclusive canonicalizer fixed to keep comments by passing true as the flag.
 */
package jp.co.obtezo.xml.util.c14n;

/**
 * <p>Signature 用の省略無し Exclusive Canonical XML 変換処理</p>
 */
public class ExcC14NWithComments extends ExcC14NBase {

    /**
     * <p>コンストラクタです。</p>
     */
    public ExcC14NWithComments() {
        super(true);
    }

}
