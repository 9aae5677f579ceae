/*
 * Wraps a CanonicalizationMethod element whose Algorithm attribute names the canonicalization to
 * apply. Constructors either build a new element in a document and write that attribute,
 * defaulting to canonicalization with comments, or wrap an existing element.
 * getCanonicalizationMethodURI reads the attribute back. The tag name comes from getBaseLocalName
 * and the namespace from SigElement.
 */
package jp.co.obtezo.xml.security.sig;

import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XMLCanonicalizationMethod class is a wrapper class for the CanonicalizationMethod
 * element defined by the schema of XML Signature.
 *
 */
public class XMLCanonicalizationMethod extends SigElement {

    /**
     * CanonicalizationMethodタグ
     */
    public static final String _tagname = "CanonicalizationMethod";

    /**
     * Algorithm属性
     */
    public static final String _ATTR_ALGORITHM = "Algorithm";

    /**
     * 正規化の識別子
     */
    public static final String _C14N =
        "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";

    /**
     * コメントを含めた正規化の識別子
     */
    public static final String _C14NwithCOMMENTS =
        "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments";

    /**
     * CanonicalizationMethod要素の生成
     *
     * 正規化方式が指定されていない場合はコメントを含めた正規化方式になります
     *
     * @param doc ドキュメント
     * @param namespaceSupport 名前空間
     * @throws XMLSecurityException XMLSecurity例外.
     */
    public XMLCanonicalizationMethod(Document doc,
                                     Hashtable namespaceSupport)
                                               throws XMLSecurityException {
        // Delegates to the three-argument form with the with-comments URI, so a caller that names
        // no method gets comments kept in the canonical form.
        this(doc, namespaceSupport, _C14NwithCOMMENTS);
        // The delegated constructor has already logged its exit, so a default-built element logs
        // two exits.
        _logger.exiting(getClass().getName(), "XMLCanonicalizationMethod");
    }

    /**
     * CanonicalizationMethod要素の生成
     *
     * @param doc ドキュメント
     * @param namespaceSupport 名前空間
     * @param canonicalizationMethodURI 正規化の識別子
     * @throws XMLSecurityException XMLSecurity例外.
     */
    public XMLCanonicalizationMethod(Document doc,
                                     Hashtable namespaceSupport,
                                     String canonicalizationMethodURI)
        throws XMLSecurityException {

        super(doc, namespaceSupport);

        _logger.finer("setAttribute(" + canonicalizationMethodURI + ")");

        // Whatever URI the caller passes is stored as the Algorithm attribute, without comparison
        // to the two constants.
        element.setAttribute(_ATTR_ALGORITHM, canonicalizationMethodURI);

        _logger.exiting(getClass().getName(), "XMLCanonicalizationMethod");
    }

    /**
     * CanonicalizationMethod要素の生成
     *
     * @param element エレメント
     * @throws XMLSecurityException XMLSecurity例外.
     */
    public XMLCanonicalizationMethod(Element element)
        throws XMLSecurityException {
        super(element);

        _logger.exiting(getClass().getName(), "XMLCanonicalizationMethod");
    }

    /**
     * 正規化方式取得
     *
     * @return 正規化の識別子
     */
    public String getCanonicalizationMethodURI() {

        // On a wrapped element lacking Algorithm, DOM getAttribute yields an empty string rather
        // than null.
        _logger.entering(getClass().getName(),
                         "getCanonicalizationMethodURI");

        // 属性値を取得します
        String canonicalizationURI =
               element.getAttribute(_ATTR_ALGORITHM);

        _logger.exiting(getClass().getName(),
                        "getCanonicalizationMethodURI",
                        canonicalizationURI);

        return canonicalizationURI;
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
        // Passes the fixed string cm to the inherited setUniqueId(String); the other element kinds
        // here pass dm, dv and obj.
        setUniqueId("cm");
    }

}
