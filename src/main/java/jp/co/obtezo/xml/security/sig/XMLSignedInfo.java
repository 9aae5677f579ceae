/*
 * Wraps an XML Signature SignedInfo element, either building a new one inside a Document or
 * reading one that already exists. The fields canoMethod, sigMethod and references mirror the
 * element's children. Every creation path appends to the DOM element in the same step that fills a
 * field, so the two stay in step and the children come in the order CanonicalizationMethod,
 * SignatureMethod, then Reference elements. To sign, add references, call generateDigest, then
 * call getEncoded for the canonical bytes to sign; to check, parse with the Element constructor
 * and call verifyDigest. After either constructor returns, canoMethod and sigMethod are never
 * null.
 */
package jp.co.obtezo.xml.security.sig;

import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.transform.XMLTransformException;
import jp.co.obtezo.xml.security.sig.transform.XMLTransforms;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <b>XML Signatureの「SignedInfo要素」ラッピングクラス</b><br>
 * 
 * <pre>
 *  CanonicalizationMethod要素、SignatureMethod要素と、
 *  Reference要素（0個以上）を保持する。
 * 
 *  デフォルトでは CanonicalizationMethod として「コメント有り正規化」、
 *  SignatureMethod として RSA アルゴリズムを使用する。
 * </pre>
 */
public class XMLSignedInfo extends SigElement {

  /** 当該Elementのタグ名*/  
  public static final String	_tagname = "SignedInfo";
  
  /**コメント無し正規化*/
  public static final String  _C14N		= "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";

  /**コメント有り正規化*/
  public static final String  _C14NwithCOMMENTS = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments";

  /**RSAアルゴリズム*/
  public static final String  _RSA = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";

  /**DSAアルゴリズム*/
  public static final String  _DSA = "http://www.w3.org/2000/09/xmldsig#dsa-sha1";


  /**{@link XMLCanonicalizationMethod CanonicalizationMethod}要素*/
  XMLCanonicalizationMethod  canoMethod  = null;

  /**{@link XMLSignatureMethod SignatureMethod}要素*/
  XMLSignatureMethod         sigMethod   = null;

  /**{@link XMLReference Reference}要素*/
  Vector      references = new Vector();


  /**
   * CanonicalizationMethodとして「コメント有り正規化」アルゴリズム、
   * SignatureMethodとしてRSAアルゴリズムを使用してインスタンス化する。
   */
  public XMLSignedInfo(Document doc, Hashtable namespaceSupport) 
            throws XMLSecurityException {
    // The defaults are inclusive canonicalization with comments and the RSA-SHA1 signature method.
    this(doc,namespaceSupport, _C14NwithCOMMENTS, _RSA);
  }


  /**
   * 指定したアルゴリズムでインスタンス化する
   * @param doc 要素を生成するXML文書
   * @param namespaceSupport 名前空間の情報
   * @param canonicalizationMethodURI CanonicalizationMethodのアルゴリズムURI
   * @param signatureMethodURI        SignatureMethodのアルゴリズムURI
   */
  public XMLSignedInfo(Document doc, Hashtable namespaceSupport, String canonicalizationMethodURI, String signatureMethodURI)
            throws XMLSecurityException {
    super(doc,namespaceSupport);
    _logger.finer("canonicalizationMethodURI = " +  canonicalizationMethodURI);
    _logger.finer("signatureMethodURI = " +  signatureMethodURI);
    
    // Both URIs are required. A null in either aborts construction with XMLSigException before any
    // child is created, so no half-built SignedInfo is returned.
    if(canonicalizationMethodURI        != null
      && signatureMethodURI != null
    ) { 
      _logger.finer("create CanonicalizationMethod(" + canonicalizationMethodURI + ")");
      // CanonicalizationMethod is appended before SignatureMethod, and both come before any
      // Reference that addReference appends later; changing this order changes the child order of
      // the SignedInfo element.
      canoMethod = new XMLCanonicalizationMethod(doc,getNamespaceSupport(), canonicalizationMethodURI);
      this.element.appendChild(canoMethod.getElement());
      _logger.finer("create SignatureMethod(" + signatureMethodURI + ")");
      sigMethod  = new XMLSignatureMethod(doc,getNamespaceSupport(), signatureMethodURI);
      this.element.appendChild(sigMethod.getElement());
    
    } else {
        throw new XMLSigException("invalid parameter(uri or baseURL = null)");
    }
    _logger.exiting(this.getClass().getName(), "XMLSignedInfo");
  }

  public XMLSignedInfo(Element elem)
            throws XMLSecurityException {
    super(elem);
    Element child;
    int		cnt;

    // Only the first direct CanonicalizationMethod and SignatureMethod children in the XMLDSig
    // namespace are read (index 0), and extra ones are ignored. A missing one raises
    // XMLSigException, and CanonicalizationMethod is checked first.
    if( (child = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", "CanonicalizationMethod", 0)) != null) {

      _logger.finer("create CanonicalizationMethod");
      canoMethod = new XMLCanonicalizationMethod(child);
      if( (child = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", "SignatureMethod", 0)) != null) {
        _logger.finer("create SignatureMethod");
        sigMethod = new XMLSignatureMethod(child);
      } else {
        throw new XMLSigException("no SignatureMethod element");
      }
    } else {
      throw new XMLSigException("no CanonicalizationMethod element");
    }
    // Reads Reference children by increasing index until the lookup returns null, so references
    // keeps document order; with zero Reference children the list stays empty, which verifyDigest
    // later rejects.
    for(cnt =0; (child = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", "Reference", cnt)) != null; cnt++) {
      _logger.finer("create Reference[" + (cnt+1) + "]");
      XMLReference ref = new XMLReference(child);
      references.add( ref);
    }
    _logger.exiting(this.getClass().getName(), "XMLSignedInfo");
  }


  /**
   * CanonicalizationMethodを取得する
   * @return 要素{@link XMLCanonicalizationMethod CanonicalizationMethod}
   */
  public XMLCanonicalizationMethod getCanonicalizationMethod() {
    _logger.exiting(this.getClass().getName(), "getCanonicalizationMethod", canoMethod);
    return canoMethod;
  }


  /**
   * SignatureMethodを取得する
   * @return 要素{@link XMLSignatureMethod SignatureMethod}
   */
  public XMLSignatureMethod getSignatureMethod() {
    _logger.exiting(this.getClass().getName(), "getSignatureMethod", sigMethod);
    return sigMethod;
  }


  /**
   * Referenceを取得する
   * @param idx 0オリジンでの取得要素の位置
   * @return 要素{@link XMLReference 参照}
   */
  public XMLReference getReference(int idx) {
    // The index is 0-based into references; an index outside 0 to getReferenceLength()-1 makes
    // Vector.elementAt throw ArrayIndexOutOfBoundsException.
    _logger.entering(this.getClass().getName(), "getReference", new Object[]{Integer.valueOf(idx)});
    XMLReference ref = (XMLReference)references.elementAt(idx);
    _logger.exiting(this.getClass().getName(), "getReference", ref);
    return ref;
  }


  /**
   * 登録されたReferenceの数を取得する
   * @return 要素{@link XMLReference 参照}の登録数
   */
  public int getReferenceLength() {
    _logger.entering(this.getClass().getName(), "getReferenceLength");
    int len = references.size();
    _logger.exiting(this.getClass().getName(), "getReferenceLength", Integer.valueOf(len));
    return len;
  }


  /**
   * Referenceを追加する
   * @param uri 参照先のURI
   * @param transforms 参照先に施す変換処理{@link XMLTransforms}
   * @param DigestMethodURI ダイジェスト化時に使用するアルゴリズム
   */
  public void addReference(String uri, XMLTransforms transforms, String DigestMethodURI)
            throws XMLSecurityException {
    _logger.entering(this.getClass().getName(), "addReference", new Object[]{uri, transforms, DigestMethodURI});
    // Builds a new Reference in this document, records it and appends its element after the
    // existing children, so its list index and its position among the Reference elements match.
    XMLReference ref = new XMLReference(doc,getNamespaceSupport(), uri, transforms, DigestMethodURI);
    references.add(ref);
    this.element.appendChild(ref.getElement());
    _logger.exiting(this.getClass().getName(), "addReference");
  }


  /**
   * Referenceを追加する
   * @param uri 参照先のURI
   * @param transforms 参照先に施す変換処理{@link XMLTransforms}
   * @param DigestMethodURI ダイジェスト化時に使用するアルゴリズム
   * @param id Reference要素に設定するID
   */
  public void addReference(String uri, XMLTransforms transforms, String DigestMethodURI, String id)
            throws XMLSecurityException {
    _logger.entering(this.getClass().getName(), "addReference", new Object[]{uri, transforms, DigestMethodURI, id});
    // Same as the three-argument form, except that the Id is set on the Reference before it is
    // recorded and appended.
    XMLReference ref = new XMLReference(doc,getNamespaceSupport(), uri, transforms, DigestMethodURI);
    ref.setId(id);
    references.add(ref);
    this.element.appendChild(ref.getElement());
    _logger.exiting(this.getClass().getName(), "addReference");
  }


  /**
   * Referenceを追加する
   * @param uri 参照先のURI
   * @param DigestMethodURI ダイジェスト化時に使用するアルゴリズム
   */
  public void addReference(String uri, String DigestMethodURI)
            throws XMLSecurityException {
    _logger.entering(this.getClass().getName(), "addReference", new Object[]{uri, DigestMethodURI});
    // Uses the XMLReference constructor that takes no transforms argument; the rest matches the
    // other forms.
    XMLReference ref = new XMLReference(doc,getNamespaceSupport(), uri, DigestMethodURI);
    references.add(ref);
    this.element.appendChild(ref.getElement());
    _logger.exiting(this.getClass().getName(), "addReference");
  }


  /**
   * Referenceを追加する
   * @param uri 参照先のURI
   * @param DigestMethodURI ダイジェスト化時に使用するアルゴリズム
   * @param id Reference要素に設定するID
   */
  public void addReference(String uri, String DigestMethodURI, String id)
            throws XMLSecurityException {
    _logger.entering(this.getClass().getName(), "addReference", new Object[]{uri, DigestMethodURI, id});
    XMLReference ref = new XMLReference(doc,getNamespaceSupport(), uri, DigestMethodURI);
    ref.setId(id);
    references.add(ref);
    this.element.appendChild(ref.getElement());
    _logger.exiting(this.getClass().getName(), "addReference");
  }


  /**
   * 設定済みの{@link XMLReference Reference}を追加する
   * @param ref 要素{@link XMLReference Reference}
   */
  public void addReference(XMLReference ref)
            throws XMLSecurityException {
    _logger.entering(this.getClass().getName(), "addReference", new Object[]{ref});
    // The given Reference is appended as it is. Its element must belong to this Document, because
    // DOM appendChild rejects a node from another document, and appendChild moves the element if
    // it already sits elsewhere in the tree.
    references.add(ref);
    this.element.appendChild(ref.getElement());
    _logger.exiting(this.getClass().getName(), "addReference");
  }


  /**
   * 全てのReferenceのダイジェスト値を生成して設定する
   * @param baseURL 相対アドレスのベースとなるURL
   */
  public void generateDigest(URL baseURL)
             throws XMLTransformException, XMLSigException, XMLSecurityException {
    _logger.entering(this.getClass().getName(), "generateDigest", new Object[]{baseURL});
    // Each Reference computes its own digest against baseURL, and the result is written into its
    // DigestValue. When signing, run this before getEncoded, because in XMLDSig the DigestValue
    // lies inside the SignedInfo content that is canonicalized and signed.
    for(int i=0; i < this.getReferenceLength(); i++) {
      XMLReference ref = this.getReference(i);
      byte[] digest    = ref.generateDigest(baseURL);
      ref.getDigestValue().setValue(digest);
    }
    _logger.exiting(this.getClass().getName(), "generateDigest");
  }


  /**
   * 全てのReferenceのダイジェスト値が正しいかを検証する
   * @param baseURL ベースとなるURL
   * @return 検証結果
   */
  public boolean verifyDigest(URL baseURL)
             throws XMLTransformException, XMLSigException, XMLSecurityException {

    _logger.entering(this.getClass().getName(), "verifyDigest", new Object[]{baseURL});
    boolean		retval;
    int			len;


    retval = true;
    // An empty SignedInfo counts as an error, not a success: with no references this throws
    // XMLSigException instead of returning true.
    if( ( len = this.getReferenceLength()) != 0 ) {
      // Stops at the first failing reference. For example, with three references where the second
      // fails, the third is never checked and false is returned; true means every reference
      // matched.
      for(int i=0; i < len; i++) {
        XMLReference ref = this.getReference(i);
        if(!(retval = ref.verifyDigest(baseURL))) {
          break;
        }
      }
      _logger.exiting(this.getClass().getName(), "verifyDigest", Boolean.valueOf(retval));
      return retval;
    } else {
        throw new XMLSigException("no Reference element");
    }
  }


  /**
   * CanonicalizationMethodで正規化した要素の内容をバイト配列で返す
   * @return 正規化されたコンテント
   * @exception XMLTransformException 変換できない場合
   */
  public byte[] getEncoded()
              throws XMLTransformException {

    String          uri;

    // Takes the algorithm URI from this element's own CanonicalizationMethod, so the bytes follow
    // whichever method was set at construction or parsed from the document.
    uri = getCanonicalizationMethod().getCanonicalizationMethodURI();
    
    return super.getEncoded(uri);
  }


  /** 
   * 当該要素のタグ名を返す
   */
  @Override
  public String  getBaseLocalName() {
    return _tagname;
  }


  /** 
   * 接頭辞「si」で一意なIDを設定する
   */
  @Override
  public void setUniqueId() {
    // Passes the prefix si to the base class, so IDs generated for SignedInfo carry that prefix.
    super.setUniqueId("si");
  }

}
