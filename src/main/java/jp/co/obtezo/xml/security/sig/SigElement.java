/*
 * Abstract base for XML Signature elements. Every constructor form is passed straight to
 * XMLElement, and the namespace is fixed to the XML Signature namespace. The subclasses in this
 * package supply the local tag name and add accessors for their own attributes or content.
 */
package jp.co.obtezo.xml.security.sig;

import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLElement;
import jp.co.obtezo.xml.security.XMLSecurityException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * SigElement クラスは、署名関連のエレメントのモデルベースとなるクラスです。
 *
 */
public abstract class SigElement extends XMLElement {
    /**
     * この属性のネームスペースのURI
     */
    public static final String _defaultNamespaceURI =
        "http://www.w3.org/2000/09/xmldsig#";

    /**
     * デフォルトコンストラクタ
     */
    public SigElement() throws XMLSecurityException {
        super();
    }

    /**
     * コンストラクタ
     *
     * @param prefix 名前空間を検索するのに使用するキー
     */
    public SigElement(String prefix) throws XMLSecurityException {
        // The prefix is handed to XMLElement unchanged; what it selects is decided there.
        super(prefix);
    }

    /**
     * コンストラクタ
     *
     * @param elem エレメント
     */
    public SigElement(Element elem) throws XMLSecurityException {
        // Wraps an existing element rather than creating one; each subclass here offers this form
        // for elements already in a document.
        super(elem);
    }

    /**
     * コンストラクタ
     *
     * @param ownerDocument エレメント所有者のドキュメント
     */
    public SigElement(Document ownerDocument) throws XMLSecurityException {
        super(ownerDocument);
    }

    /**
     * コンストラクタ
     *
     * @param ownerDocument エレメント所有者のドキュメント
     * @param namespaceSupport 名前空間の設定
     */
    public SigElement(Document ownerDocument,
                      Hashtable namespaceSupport)
                                  throws XMLSecurityException {
        // Form used by every creating constructor of the subclasses in this package; the namespace
        // table goes to XMLElement unchanged.
        super(ownerDocument, namespaceSupport);
    }

    /**
     * コンストラクタ
     *
     * @param ownerDocument エレメント所有者のドキュメント
     * @param selector 名前空間を検索するのに使用するキー
     */
    public SigElement(Document ownerDocument, String selector)
        throws XMLSecurityException {
        super(ownerDocument, selector);
    }

    /**
     * コンストラクタ
     *
     * @param ownerDocument エレメント所有者のドキュメント
     * @param selector 名前空間を検索するのに使用するキー
     * @param namespaceSupport 名前空間の設定
     */
    public SigElement(Document ownerDocument,
                      String selector,
                      Hashtable namespaceSupport)
                                  throws XMLSecurityException {
        // Both the selector and the namespace table are passed through as given.
        super(ownerDocument, selector, namespaceSupport);
    }

    /**
     * 現在の属性の名前空間識別子（http://www.w3.org/...）
     * @return 名前空間識別子
     */
    public String getBaseNamespace() {
        // The same URI is returned for every subclass, so all signature elements share one
        // namespace.
        return _defaultNamespaceURI;
    }

}
