/*
 * Wraps a SignatureMethod element whose Algorithm attribute holds the signature algorithm URI. An
 * instance is either created with a URI, RSA-SHA1 by default, that is written straight into the
 * attribute, or it wraps a parsed element as is. XMLSignature's sign and verify read the URI back
 * through getSignatureMethodURI to choose the JCA algorithm and provider.
 */
package jp.co.obtezo.xml.security.sig;

import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * SignatureMethodエレメントのラッピングクラスです。
 * XMLに電子署名を付加する場合に使用します。<br>
 * <br><strong>DTD:</strong><br>
 * <pre>
  &lt;!ELEMENT SignatureMethod EMPTY&gt;
  &lt;!ATTLIST SignatureMethod
  Algorithm CDATA #REQUIRED
  &gt;
</pre>
 */
public class XMLSignatureMethod extends SigElement {

    /* Name of tag */
	public final static String _tagname = "SignatureMethod";

	/* Signature algorithm URIs */
	public static final String _RSA = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
	public static final String _DSA = "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
	
	/* Name of attributes */
	public final static String _ATTR_ALGORITHM = "Algorithm";

    /**
	 * SignatureMethod要素を生成します。<br>
	 * このコンストラクタ呼出では署名アルゴリズムにRSA-SHA1が設定されます。<br>
	 * DSA署名を使用したい場合等には
	 * XMLSignatureMethod(Document, Hashtable, String) を使用
	 * してください。
	 * @param doc SignatureMethod要素の親専用ドキュメント
	 * @param namespaceSupport  有効な名前空間の一覧
	 * @throws jp.co.obtezo.xml.security.XMLSecurityException  
	 */
	public XMLSignatureMethod(Document doc, Hashtable namespaceSupport)
		throws XMLSecurityException {
		// Defaults to the URI held in _RSA.
		this(doc, namespaceSupport, _RSA);
	}

	/**
	 * SignatureMethod要素を生成します。
	 * @param doc SignatureMethod要素の親専用ドキュメント
	 * @param namespaceSupport  有効な名前空間の一覧
	 * @param signatureMethodURI  署名アルゴリズムのURI<br>
     *    本クラスの定数_RSA/_DSAを設定してください
	 * @throws jp.co.obtezo.xml.security.XMLSecurityException  
	 */
	public XMLSignatureMethod(
		Document doc,
		Hashtable namespaceSupport,
		String signatureMethodURI)
		throws XMLSecurityException {
		super(doc, namespaceSupport);
		_logger.finer("setAttribute(" + _ATTR_ALGORITHM + "=" + signatureMethodURI + ")");
		// Only null is rejected. Any other string, including one other than _RSA or _DSA, is
		// stored and is only checked later, when XMLSignature looks up a provider for it.
		if (signatureMethodURI != null) {
			element.setAttribute(_ATTR_ALGORITHM, signatureMethodURI);
			_logger.exiting(this.getClass().getName(), "XMLSignatureMethod");
		} else {
			throw new XMLSigException("invalid parameter(signatureMethodURI = null)");
		}
	}

	/**
	 * XML文書の要素を指定して、それをラップするインスタンスを返します。
	 * @param elem    SignatureMethod要素
	 * @throws jp.co.obtezo.xml.security.XMLSecurityException  
	 */
	public XMLSignatureMethod(Element elem) throws XMLSecurityException {
		// The parsed element is not checked for an Algorithm attribute.
		super(elem);
		_logger.exiting(this.getClass().getName(), "XMLSignatureMethod");
	}

	/**
     * このSignatureMethod要素がラップしている要素のSignatureMethodURIを返します。
	 * @return Algorithmアトリビュート値（デジタル署名アルゴリズム）
	 */
	public String getSignatureMethodURI() {
		// Read from the element on each call, so later attribute edits are seen; under DOM an
		// absent attribute gives an empty string rather than null.
		String uri = element.getAttribute(_ATTR_ALGORITHM);
		_logger.exiting(this.getClass().getName(), "getSignatureMethodURI", uri);
		return uri;
	}

	/**
	 * SignatureMethod要素のBaseLocalNameを返します。
	 * @return BaseLocalName
	 */
	@Override
	public String getBaseLocalName() {
		return _tagname;
	}

	/**
	 * SignatureMethod要素のID属性を設定します。
	 */
	@Override
	public void setUniqueId() {
		// Passes sm as the prefix argument of the inherited setUniqueId(String).
		setUniqueId("sm");
	}
	
}
