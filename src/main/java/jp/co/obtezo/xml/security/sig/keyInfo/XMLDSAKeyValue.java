/*
 * Wraps a DSA public key as a DSAKeyValue signature element built on SigElement. The key-taking
 * constructor builds P, Q, G and Y child wrappers from the key's domain parameters and public
 * value, and appends each child's DOM element in that order. The other two constructors either
 * create an empty element in a document or wrap an existing DOM element without reading its
 * children. The tag name and the "dsa" id prefix come from getBaseLocalName and setUniqueId.
 */
package jp.co.obtezo.xml.security.sig.keyInfo;

import java.security.interfaces.DSAPublicKey;
import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.SigElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <code>XMLDSAKeyValue</code> class is XML DSA KeyValue.
 * 
 * 
 */
public class XMLDSAKeyValue extends SigElement {

  /**
   * DSAKEY namespace.
   */
  private static final String DSAKEY = "http://www.w3.org/2000/09/xmldsig#dsa";

  /**
   * The tagname of this element.
   */
  public static final String _tagname = "DSAKeyValue";

  /**
   * <code>XMLP</code> element.
   */
  // optional
  XMLP p = null;

  /**
   * <code>XMLQ</code> element.
   */
  // optional
  XMLQ q = null;

  /**
   * <code>XMLG</code> element.
   */
  // optional
  XMLG g = null;

  /**
   * <code>XMLY</code> element.
   */
  XMLY y = null;

  /**
   * <code>XMLJ</code> element.
   */
  // optional
  XMLJ j = null;

  /**
   * Constructor.
   * 
   * @param doc The Document object.
   * @param namespaceSupport The NamespaceSupport object.
   * @exception XMLSecurityException If the base implementation throws from a
   *            base implementation.
   */
  public XMLDSAKeyValue(Document doc, Hashtable namespaceSupport)
    throws XMLSecurityException
  {
    super(doc, namespaceSupport);
    _logger.exiting (getClass().getName(), "XMLDSAKeyValue");
  }

  /**
   * Constructor.
   * 
   * @param doc The Document object.
   * @param namespaceSupport The NamespaceSupport object.
   * @param pk The Key value.
   * @exception XMLSecurityException If the base implementation throws from a
   *            base implementation.
   */
  public XMLDSAKeyValue(Document doc, Hashtable namespaceSupport,
                        DSAPublicKey pk)
    throws XMLSecurityException
  {
    super(doc, namespaceSupport);
    // A null key is rejected with XMLKeyInfoException, so an element built by this constructor
    // always carries P, Q, G and Y.
    if (pk != null) {
      // 各パラメータを詰める
      p = new XMLP(this.doc, getNamespaceSupport(),  pk.getParams().getP());
      element.appendChild(p.getElement());
      q = new XMLQ(this.doc, getNamespaceSupport(),  pk.getParams().getQ());
      element.appendChild(q.getElement());
      g = new XMLG(this.doc, getNamespaceSupport(),  pk.getParams().getG());
      element.appendChild(g.getElement());
      y = new XMLY(this.doc, getNamespaceSupport(),  pk.getY());
      element.appendChild(y.getElement());
    } else {
      throw new XMLKeyInfoException("invalid paraemter");
    }
    _logger.exiting (getClass().getName(), "XMLDSAKeyValue");
  }

  /**
   * Constructor.
   * 
   * @param elem The Element object.
   * @exception XMLSecurityException If the base implementation throws from a
   *            base implementation.
   */
  public XMLDSAKeyValue(Element elem)
    throws XMLSecurityException
  {
    // Only the base class sees the wrapped element; the p, q, g and y fields stay null here even
    // when the element already has those children.
    super(elem);
    _logger.exiting (getClass().getName(), "XMLDSAKeyValue");
  }

  /**
   * Return tagname.
   * 
   * @return Tagname.
   */
  public String getBaseLocalName() {
    return _tagname;
  }

  /**
   * Unique identity ID.
   *
   */
  public void setUniqueId() {
    // "dsa" is the prefix handed to the base setUniqueId(String); how the final id is formed from
    // it is decided there.
    setUniqueId("dsa");
  }

}
