/*
 * Wraps a DigestValue element whose text holds a digest in Base64. setValue writes raw digest
 * bytes as that text, and getValue turns the text back into bytes, both through helpers inherited
 * from XMLElement. Constructors either create a new element in a document or wrap an existing one.
 */
package jp.co.obtezo.xml.security.sig;

import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XMLDigestValueクラスは、ダイジストバリューのモデルクラスです。
 *
 */
public class XMLDigestValue extends SigElement {

    /**
     * DigestValueタグ
     */
    public static final String _tagname = "DigestValue";

    /**
     * コンストラクタ
     *
     * @param doc ドキュメント
     * @param namespaceSupport 名前空間
     * @throws XMLSecurityException XMLSecurity例外.
     */
    public XMLDigestValue(Document doc,
                          Hashtable namespaceSupport)
        throws XMLSecurityException {

        super(doc, namespaceSupport);

        _logger.exiting(getClass().getName(), "XMLDigestValue");
    }

    /**
     * XMLDigestValue要素の生成
     *
     * @param element エレメント
     * @throws XMLSecurityException XMLSecurity例外.
     */
    public XMLDigestValue(Element element) throws XMLSecurityException {
        super(element);

        _logger.exiting(getClass().getName(), "XMLDigestValue");

    }


    /**
     * ダイジェスト算出結果の設定
     *
     * @param digestValue ダイジェスト算出結果
     */
    public void setValue(byte[] digestValue) {

        // The byte array goes inside an Object array so the logger records it as a single
        // parameter.
        _logger.entering(getClass().getName(), "setValue",
                         new Object[]{digestValue});

        // 要素のテキストノードにBase64形式の文字列を設定します
        setBase64Text(digestValue);

        _logger.exiting(getClass().getName(), "setValue");
    }

    /**
     * ダイジェスト算出結果の取得
     *
     * @return ダイジェスト算出結果
     */
    public byte[] getValue() {

        _logger.entering(getClass().getName(), "getValue");

        // Base64形式でエンコードされた文字列をデコードしてバイナリ化します
        byte[] bytes = getBase64Text();

        // The bytes are logged as the result before being returned.
        _logger.exiting(getClass().getName(), "getValue", bytes);

        return bytes;
    }

    /**
     * タグ名取得
     *
     * @return タグ名
     */
    public String getBaseLocalName() {
        return _tagname;
    }

    /**
     * IDの設定
     */
    public void setUniqueId() {
        // The fixed string dv is the argument handed to the inherited setUniqueId(String).
        setUniqueId("dv");
    }

}
