/*
 * Wraps a DigestMethod element whose Algorithm attribute names the digest algorithm. New elements
 * are created in a given document with that attribute set, to SHA-1 when none is given. The
 * Element constructor wraps an element already present, and getDigestURI reads the attribute back.
 */
package jp.co.obtezo.xml.security.sig;

import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XMLDigestMethodクラスは、ダイジストメソッド クラスです。
 *
 */
public class XMLDigestMethod extends SigElement {

    /**
     * DigestMethodタグ
     */
    public static final String _tagname = "DigestMethod";

    /**
     * Algorithm属性
     */
    public static final String _ATTR_ALGORITHM = "Algorithm";

    /**
     * note digest methodのデフォルト値
     */
    public static final String _SHA1 =
        "http://www.w3.org/2000/09/xmldsig#sha1";

    /**
     * DigestMethod要素の生成
     *
     * @param doc ドキュメント
     * @param namespaceSupport 名前空間
     * @throws XMLSecurityException XMLSecurity例外.
     */
    public XMLDigestMethod(Document doc, Hashtable namespaceSupport)
                                         throws XMLSecurityException {
          // Delegates with the SHA-1 URI; unlike the default constructor of
          // XMLCanonicalizationMethod, it adds no second exit log.
          this(doc, namespaceSupport, _SHA1);
    }

    /**
     * XMLDigestMethod要素の生成
     *
     * @param doc ドキュメント
     * @param namespaceSupport 名前空間
     * @param digestURI ダイジェスト識別子
     * @throws XMLSecurityException XMLSecurity例外.
     */
    public XMLDigestMethod(Document doc,
                           Hashtable namespaceSupport,
                           String digestURI)
                                     throws XMLSecurityException {

        super(doc, namespaceSupport);
        _logger.finer("setAttribute(" + digestURI + ")");

        // Must follow super, because element is usable only after the base constructor has run;
        // the URI is stored as passed.
        element.setAttribute(_ATTR_ALGORITHM, digestURI);

        _logger.exiting(getClass().getName(), "XMLDigestMethod");
    }

    /**
     * DigestMethod要素の生成
     *
     * @param element エレメント
     * @throws XMLSecurityException XMLSecurity例外.
     */
    public XMLDigestMethod(Element element) throws XMLSecurityException {
        super(element);
        _logger.exiting(getClass().getName(), "XMLDigestMethod");
    }

    /**
     * ダイジェストURIの取得
     *
     * @return ダイジェストのURI
     */
    public String getDigestURI() {

        // Returns the empty string, not null, when the wrapped element has no Algorithm attribute,
        // as DOM getAttribute does.
        _logger.entering(getClass().getName(), "getDigestURI");

        // 属性値を取得します
        String digestURI =
                 element.getAttribute(_ATTR_ALGORITHM);

        _logger.exiting(getClass().getName(), "getDigestURI", digestURI);

        return digestURI;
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
        // The fixed string dm is the argument handed to the inherited setUniqueId(String).
        setUniqueId("dm");
    }

}
