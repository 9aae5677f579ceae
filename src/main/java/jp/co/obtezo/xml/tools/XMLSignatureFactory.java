/*
 * Creates the parts of an XML signature (transforms, XPath, references, objects, signed info, key
 * info and the signature itself) for the document held by an XMLSigContext. It also reads existing
 * signatures back from an XMLValidateContext. getInstance copies the context's namespace map and
 * binds the chosen prefix to the XML Signature namespace, and each newX method builds its part
 * from the context's document and that map. Only newXSignature changes the document, by inserting
 * the signature element at the context's position, so the other parts are built first and the
 * signature last. The static count and unmarshalXSignature methods find Signature elements by
 * namespace URI and local name.
 */
package jp.co.obtezo.xml.tools;

import java.util.Hashtable;

import jp.co.obtezo.xml.log.Logger;
import jp.co.obtezo.xml.security.XMLSecurityException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLSignatureFactory {
    protected Logger			logger = Logger.getLogger(XMLSignatureFactory.class.getName());
    /**
     * Supplies the document, the insertion parent and sibling, and the base namespace map.
     */
    protected XMLSigContext		ctxt = null;
    /**
     * The context's map plus the prefix binding; passed to every part constructor except
     * XSignature.
     */
    protected Hashtable			namespace = null;
    /**
     * Prefix for signature elements; the empty string means the default namespace.
     */
    protected String			prefix = null;
    protected XSignature		xsig = null;

    /**
     * コンテキストとプレフィックスを指定してXMLSignatureFactoryオブジェクトを作成する<br>
     */
    private XMLSignatureFactory(XMLSigContext ctxt, String prefix) {
		// Both arguments are required. The clone keeps the prefix entry out of the context's own
		// table. Example: context map {foo→X} with prefix "ds" gives {foo→X, ds→signature
		// namespace}. With prefix "" the empty key is overwritten, so a default namespace declared
		// on the parent is replaced in this copy only.
		if (ctxt != null && prefix != null) {
		    this.ctxt = ctxt;
		    this.prefix = prefix;
		    this.namespace = (Hashtable)this.ctxt.getNamespace().clone();
		    this.namespace.put(prefix, "http://www.w3.org/2000/09/xmldsig#");
		    logger.finer("XMLSignagureFactory complete");
		} else {
		    throw new IllegalArgumentException("null parameter");
		}
    }

    /**
     * プレフィックスなしでXMLSignatureFactoryオブジェクトを作成する
     * @param ctxt XMLSigContextオブジェクト、null禁止
     * @exception IllegalArgumentException ctxt==null
     */
    public static XMLSignatureFactory getInstance(XMLSigContext ctxt) throws IllegalArgumentException {
		// The empty prefix goes through the same constructor, so a null ctxt is still rejected
		// there.
		return new XMLSignatureFactory(ctxt, "");
    }

    /**
     * プレフィックスを指定してXMLSignatureFactoryオブジェクトを作成する
     * @param ctxt XMLSigContextオブジェクト、null禁止
     * @param prefix ネームスペースのプレフィックス、null禁止
     * @exception IllegalArgumentException ctxt==null, prefix==null
     */
    public static XMLSignatureFactory getInstance(XMLSigContext ctxt, String prefix) throws IllegalArgumentException {
		return new XMLSignatureFactory(ctxt, prefix);
    }

    /**
     * XTransformオブジェクトを作成する
     * @param transformURI
     * @param id nullのときID属性を生成しない
     */
    public XTransform newXTransform(String transformURI, String id) throws IllegalArgumentException, XMLSecurityException {
		// Every part is created from the context's document, so its element belongs to the same
		// document as the insertion parent; DOM refuses to insert a node owned by another
		// document.
		return new XTransform(this.ctxt.getDocument(), this.namespace, transformURI, id);
    }

    /**
     * XTransformオブジェクトを作成する
     * @param transformURI
     */
    public XTransform newXTransform(String transformURI) throws IllegalArgumentException, XMLSecurityException {
		return new XTransform(this.ctxt.getDocument(), this.namespace, transformURI);
    }

    /**
     * XTransformオブジェクトを作成する
     * @param transformURI
     * @param child 子要素
     * @param id nullのときID属性を生成しない
     */
    public XTransform newXTransform(String transformURI, XStructure child, String id) throws IllegalArgumentException, XMLSecurityException {
		// The child structure is passed to XTransform as given; it must come from the same
		// document for the same reason.
		return new XTransform(this.ctxt.getDocument(), this.namespace, transformURI, child, id);
    }

    /**
     * XTransformオブジェクトを作成する
     * @param transformURI
     * @param child 子要素
     */
    public XTransform newXTransform(String transformURI, XStructure child) throws IllegalArgumentException, XMLSecurityException {
		return new XTransform(this.ctxt.getDocument(), this.namespace, transformURI, child);
    }

    /**
     * XXPathオブジェクトを作成する
     * @param expression
     * @param id nullのときID属性を生成しない
     */
    public XXPath newXXPath(String expression, String id) throws IllegalArgumentException, XMLSecurityException {
		return new XXPath(this.ctxt.getDocument(), this.namespace, expression, id);
    }

    /**
     * XXPathオブジェクトを作成する
     * @param expression
     */
    public XXPath newXXPath(String expression) throws IllegalArgumentException, XMLSecurityException {
		return new XXPath(this.ctxt.getDocument(), this.namespace, expression);
    }

    /**
     * XReferenceオブジェクトを作成する
     * @param id nullのときID属性を生成しない
     */
    public XReference newXReference(String uri, String digestURI, XTransform[] arrayTrans, String id) throws IllegalArgumentException, XMLSecurityException {
		// Argument order differs here: the XReference constructor takes the transform array before
		// the digest URI.
		return new XReference(this.ctxt.getDocument(), this.namespace, uri, arrayTrans, digestURI, id);
    }

    /**
     * XReferenceオブジェクトを作成する
     */
    public XReference newXReference(String uri, String digestURI, XTransform[] arrayTrans) throws IllegalArgumentException, XMLSecurityException {
		return new XReference(this.ctxt.getDocument(), this.namespace, uri, arrayTrans, digestURI);
    }

    /**
     * XReferenceオブジェクトを作成する
     * @param id nullのときID属性を生成しない
     */
    public XReference newXReference(String uri, String digestURI, String id) throws IllegalArgumentException, XMLSecurityException {
		// Without a transform array only the URI, digest URI and optional ID are passed on.
		return new XReference(this.ctxt.getDocument(), this.namespace, uri, digestURI, id);
    }

    /**
     * XReferenceオブジェクトを作成する
     */
    public XReference newXReference(String uri, String digestURI) throws IllegalArgumentException, XMLSecurityException {
		return new XReference(this.ctxt.getDocument(), this.namespace, uri, digestURI);
    }

    /**
     * XObjectオブジェクトを作成する
     * @param id nullのときID属性を生成しない
     */
    public XObject newXObject(XMLObjectContext[] list, String id) throws IllegalArgumentException, XMLSecurityException {
		return new XObject(this.ctxt.getDocument(), this.namespace, list, id);
    }

    /**
     * XObjectオブジェクトを作成する
     */
    public XObject newXObject(XMLObjectContext[] list) throws IllegalArgumentException, XMLSecurityException {
		return new XObject(this.ctxt.getDocument(), this.namespace, list);
    }

    /**
     * XSignedInfoオブジェクトを作成する
     * @param id nullのときID属性を生成しない
     */
    public XSignedInfo newXSignedInfo(String signatureMethodURI, String canonicalizationURI, XReference[] list, String id) throws IllegalArgumentException, XMLSecurityException {
		// The reference array is handed over unchanged; XSignedInfo decides what an empty or null
		// array means.
		return new XSignedInfo(this.ctxt.getDocument(), this.namespace, signatureMethodURI, canonicalizationURI, list, id);
    }

    /**
     * XSignedInfoオブジェクトを作成する
     */
    public XSignedInfo newXSignedInfo(String signatureMethodURI, String canonicalizationURI, XReference[] list) throws IllegalArgumentException, XMLSecurityException {
		return new XSignedInfo(this.ctxt.getDocument(), this.namespace, signatureMethodURI, canonicalizationURI, list);
    }

    /**
     * 証明書チェーンからXKeyInfoオブジェクトを作成する
     * @param id nullのときID属性を生成しない
     */
    public XKeyInfo newXKeyInfo(java.security.cert.Certificate[] chain, String id) throws IllegalArgumentException, XMLSecurityException {
		// Certificate-chain and public-key forms differ only in what XKeyInfo receives.
		return new XKeyInfo(this.ctxt.getDocument(), this.namespace, chain, id);
    }

    /**
     * 証明書チェーンからXKeyInfoオブジェクトを作成する
     */
    public XKeyInfo newXKeyInfo(java.security.cert.Certificate[] chain) throws IllegalArgumentException, XMLSecurityException {
		return new XKeyInfo(this.ctxt.getDocument(), this.namespace, chain);
    }

    /**
     * 公開鍵からXKeyInfoオブジェクトを作成する
     * @param id nullのときID属性を生成しない
     */
    public XKeyInfo newXKeyInfo(java.security.PublicKey pk, String id) throws IllegalArgumentException, XMLSecurityException {
		return new XKeyInfo(this.ctxt.getDocument(), this.namespace, pk, id);
    }

    /**
     * 公開鍵からXKeyInfoオブジェクトを作成する
     */
    public XKeyInfo newXKeyInfo(java.security.PublicKey pk) throws IllegalArgumentException, XMLSecurityException {
		return new XKeyInfo(this.ctxt.getDocument(), this.namespace, pk);
    }

    /**
     * XSignatureオブジェクトを作成し、コンテキストの挿入位置に追加する
     * @param id nullのときID属性を生成しない
     */
    public XSignature newXSignature(XSignedInfo si, XKeyInfo ki, XObject[] list, String id) throws IllegalArgumentException, XMLSecurityException {
		// XSignature receives the context's unmodified map and the prefix separately, not this
		// factory's augmented copy. Every call inserts another element, so two calls add two
		// signatures; in sibling mode both go in front of the same node, in call order.
		XSignature	xs =  new XSignature(this.ctxt.getDocument(), this.ctxt.getNamespace(), this.prefix, si, ki, list, id);
		Node		sibling = this.ctxt.getNextSibling();
		Node		parent = this.ctxt.getParent();
		if (sibling != null) {
		    // Uses the parent and sibling fixed by config; sibling is non-null only in sibling
		    // mode, so append mode always ends in appendChild.
		    parent.insertBefore(xs.getElement(), sibling);
		} else {
		    parent.appendChild(xs.getElement());
		}
		return xs;
    }

    /**
     * XSignatureオブジェクトを作成し、コンテキストの挿入位置に追加する
     */
    public XSignature newXSignature(XSignedInfo si, XKeyInfo ki, XObject[] list) throws IllegalArgumentException, XMLSecurityException {
		// Same insertion rule as the form with an ID, with no ID attribute passed on.
		XSignature	xs =  new XSignature(this.ctxt.getDocument(), this.ctxt.getNamespace(), this.prefix, si, ki, list);
		Node		sibling = this.ctxt.getNextSibling();
		Node		parent = this.ctxt.getParent();
		if (sibling != null) {
		    parent.insertBefore(xs.getElement(), sibling);
		} else {
		    parent.appendChild(xs.getElement());
		}
		return xs;
    }

    /**
     * XSignatureオブジェクトを作成し、コンテキストの挿入位置に追加する<br>
     * @param id nullのときID属性を生成しない
     */
    public XSignature newXSignature(XSignedInfo si, XKeyInfo ki, String id) throws IllegalArgumentException, XMLSecurityException {
		// Without an XObject array; the element is placed at the context position just the same.
		XSignature	xs =  new XSignature(this.ctxt.getDocument(), this.ctxt.getNamespace(), this.prefix, si, ki, id);
		Node		sibling = this.ctxt.getNextSibling();
		Node		parent = this.ctxt.getParent();
		if (sibling != null) {
		    parent.insertBefore(xs.getElement(), sibling);
		} else {
		    parent.appendChild(xs.getElement());
		}
		return xs;
    }

    /**
     * XSignatureオブジェクトを作成し、コンテキストの挿入位置に追加する<br>
     */
    public XSignature newXSignature(XSignedInfo si, XKeyInfo ki) throws IllegalArgumentException, XMLSecurityException {
		// Minimal form: signed info and key info only, inserted the same way.
		XSignature	xs =  new XSignature(this.ctxt.getDocument(), this.ctxt.getNamespace(), this.prefix, si, ki);
		Node		sibling = this.ctxt.getNextSibling();
		Node		parent = this.ctxt.getParent();
		if (sibling != null) {
		    parent.insertBefore(xs.getElement(), sibling);
		} else {
		    parent.appendChild(xs.getElement());
		}
		return xs;
    }
    
    /**
     * ドキュメント中のシグネチャの個数をカウントする
     * @param vctxt
     * @return シグネチャエントリ数
     */
    public static int count(XMLValidateContext vctxt) {
    	// A null context yields 0 instead of an exception. Matching by namespace URI and local
    	// name counts Signature elements under any prefix, nested ones included, and ignores
    	// same-named elements in other namespaces.
    	int	retval = 0;
    	if (vctxt != null) {
    		Document	doc = vctxt.getDocument();
    		NodeList	list = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
    		retval = list.getLength();
    	}
    	return retval;
    }

    /**
     * ドキュメント中のすべてのシグネチャの内容を取得する
     */
    public static XSignature[] unmarshalXSignature(XMLValidateContext vctxt) throws IllegalArgumentException, XMLSecurityException {
    	XSignature[]	retval = null;
    	if (vctxt != null) {
    		Document	doc = vctxt.getDocument();
    		NodeList	list = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
    		int			len = list.getLength();
    		// At least one match is required. The result array is in document order, each element
    		// wrapped through the XSignature(Element) constructor.
    		if (len > 0) {
    			retval = new XSignature[len];
    			for (int i = 0; i < len; i++) {
    				Element		elem = (Element)list.item(i);
    				retval[i] = new XSignature(elem);
    			}
    		} else {
    			throw new IllegalArgumentException("no Signature element");
    		}
    	} else {
    		throw new IllegalArgumentException("null parameter");
    	}
    	return retval;
    }
    
    /**
     * ドキュメント中のindex番目のシグネチャの内容を取得する
     * @param vctxt
     * @param index
     * @return XSignature
     */
    public static XSignature unmarshalXSignature(XMLValidateContext vctxt, int index) throws IllegalArgumentException, XMLSecurityException {
    	XSignature		retval = null;
    	if (vctxt != null) {
    		Document	doc = vctxt.getDocument();
    		NodeList	list = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
    		int			len = list.getLength();
    		// Only the upper bound is checked. Example: two signatures and index 2 fails because 2
    		// > 2 is false.
    		if (len > index) {
    			Element		elem = (Element)list.item(index);
    			retval = new XSignature(elem);
    		} else {
    			throw new IllegalArgumentException("no Signature element");
    		}
    	} else {
    		throw new IllegalArgumentException("null parameter");
    	}
    	return retval;
    }
    
    /**
     * ドキュメント中で指定IDの要素から新しくシグネチャの内容を取得する
     * @param vctxt
     * @param id
     * @return XSignature
     */
    public static XSignature unmarshalXSignature(XMLValidateContext vctxt, String id) throws IllegalArgumentException, XMLSecurityException {
    	XSignature		retval = null;
    	if (vctxt != null && id != null) {
    		Document	doc = vctxt.getDocument();
    		// The ID is resolved through XMLContext.getElementById, and the element found is
    		// passed on without this method checking that it is a Signature element.
    		Element		elem = XMLContext.getElementById(doc, id);
    		if (elem != null) {
    			retval = new XSignature(elem);
    		} else {
    			throw new IllegalArgumentException("no Signature element");
    		}
    	} else {
    		throw new IllegalArgumentException("null parameter");
    	}
    	return retval;
    }
}
