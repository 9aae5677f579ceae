/*
 * Wraps an Object element of an XML Signature, a container for any content plus optional Id and
 * MimeType attributes. Content is attached with addChild, which first imports nodes that come from
 * other documents. The setters and getters read and write the two attributes directly on the
 * wrapped element. Constructors either create a new element in a document or wrap an existing one.
 */
package jp.co.obtezo.xml.security.sig;

import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XMLObjectクラスは、オブジェクトのモデルクラスです。
 *
 */
public class XMLObject extends SigElement {

    /**
     * Objectタグ
     */
    public static final String _tagname = "Object";

    /**
     * Id属性
     */
    public static final String _ATTR_ID = "Id";

    /**
     * MimeType属性
     */
    public static final String _ATTR_MIMETYPE = "MimeType";


    /**
     * コンストラクタ
     *
     * @param doc ドキュメント
     * @param namespaceSupport 名前空間
     * @throws XMLSecurityException XMLSecurity例外.
     */
    public XMLObject(Document doc,
                     Hashtable namespaceSupport)
                     throws XMLSecurityException {

        super(doc, namespaceSupport);

        _logger.exiting(getClass().getName(), "XMLObject");

    }

    /**
     * Object要素の生成
     *
     * @param element エレメント
     * @throws XMLSecurityException XMLSecurity例外.
     */
    public XMLObject(Element element) throws XMLSecurityException {

        super(element);

        _logger.exiting(getClass().getName(), "XMLObject");

    }

    /**
     * 子要素の追加<br>
     *
     * @param node 追加対象のNodeオブジェクト<br>
     */
    public void addChild(Node node) {

        _logger.entering(getClass().getName(), "addChild",
                         new Object[]{node});

        Node insertNode = null;

        // A node owned by another document cannot be appended as it is, so a deep copy is imported
        // into doc; the caller's node stays as it was, and later edits to it do not reach this
        // Object.
        if (doc != node.getOwnerDocument()) {
            _logger.finer("different document)");
            insertNode = doc.importNode(node, true);
        }
        else {
            _logger.finer("same document)");
            // A node from the same document is appended itself, so it is moved out of any parent
            // it had.
            insertNode = node;
        }

        element.appendChild(insertNode);

        _logger.exiting(getClass().getName(), "addChild");

    }

    /**
     * Id属性の設定。
     *
     * @param id Id属性にセットする値
     */
    public void setId(String id) {

        _logger.entering(getClass().getName(), "setId",
                         new Object[]{id});

        // Overwrites any existing Id value.
        element.setAttribute(_ATTR_ID, id);

        _logger.exiting(getClass().getName(), "setId");
    }

    /**
     * IDの設定
     */
    public void setUniqueId() {
        setUniqueId("obj");
    }

    /**
     * Id属性の取得。
     *
     * @return Id属性の表す文字列
     */
    public String getId() {

        _logger.entering(getClass().getName(), "getId");

        // 属性値を取得します
        String id = element.getAttribute(_ATTR_ID);

        // An absent Id gives the empty string, following DOM getAttribute.
        _logger.exiting(getClass().getName(), "getId", id);

        return id;
    }

    /**
     * mime type設定
     */
    public void setMimeType(String mimeType) {

        _logger.entering(getClass().getName(),
                         "setMimeType",
                         new Object[]{mimeType});

        // Overwrites any existing MimeType value.
        element.setAttribute(_ATTR_MIMETYPE, mimeType);

        _logger.exiting(getClass().getName(), "setMimeType");
    }

    /**
     * mime type取得
     */
    public String getMimeType() {

        _logger.entering(getClass().getName(), "getMimeType");

        // 属性値を取得します
        String type =  element.getAttribute(_ATTR_MIMETYPE);

        // Unlike the other getters, this exit log omits the returned value.
        _logger.exiting(getClass().getName(), "getMimeType");

        return type;
    }

    /**
     * タグ名取得
     *
     * @return タグ名
     */
    public String getBaseLocalName() {
        return _tagname;
    }

}
