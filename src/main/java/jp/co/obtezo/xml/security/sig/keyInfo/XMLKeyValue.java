/*
 * Wraps a KeyValue element that holds one concrete key value, either DSAKeyValue or RSAKeyValue.
 * Callers pass either a ready-made child wrapper or a PublicKey, and in the second case the key's
 * runtime type chooses which wrapper is built. Constructing from an existing element leaves both
 * typed fields null, so they reflect only a child added at construction.
 */
package jp.co.obtezo.xml.security.sig.keyInfo;

import java.security.PublicKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.SigElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <code>XMLKeyValue</code> class XML KeyValue.
 * 
 * 
 */
public class XMLKeyValue extends SigElement {

  /**
   * The tagname of this element.
   */
  public static final String _tagname = "KeyValue";

  /**
   * <code>XMLDSAKeyValue</code> Element.
   */
  private XMLDSAKeyValue dsaKeyValue = null;

  /**
   * <code>XMLRSAKeyValue</code> Element.
   */
  private XMLRSAKeyValue rsaKeyValue = null;

  /**
   * Takes an already built DSAKeyValue and moves its DOM element under this one. DOM rejects a
   * node from a different document, so the child should be made with the same doc.
   */
  public XMLKeyValue(Document doc, Hashtable namespaceSupport,
                     XMLDSAKeyValue dsaKeyValue)
    throws XMLSecurityException
  {
    super(doc, namespaceSupport);
    _logger.finer("appendChild(" + dsaKeyValue + ")");
    // A null child is refused, so a KeyValue built this way never ends up empty.
    if (dsaKeyValue != null) {
      this.dsaKeyValue = dsaKeyValue;
      element.appendChild(this.dsaKeyValue.getElement());
    } else {
      throw new XMLKeyInfoException("invalid paramter(DSAKeyValue = null)");
    }
    _logger.exiting (getClass().getName(), "XMLKeyValue");
  }

  public XMLKeyValue(Document doc, Hashtable namespaceSupport,
                     XMLRSAKeyValue rsaKeyValue)
    throws XMLSecurityException
  {
    super(doc, namespaceSupport);
    _logger.finer("appendChild(" + rsaKeyValue + ")");
    // Same rule as the DSA constructor: the RSA child must be non-null and is stored in
    // rsaKeyValue while dsaKeyValue stays null.
    if (rsaKeyValue != null ) {
      this.rsaKeyValue = rsaKeyValue;
      element.appendChild(this.rsaKeyValue.getElement());
    } else {
      throw new XMLKeyInfoException("invalid paramter(RSAKeyValue = null)");
    }
    _logger.exiting (getClass().getName(), "XMLKeyValue");
   }

  /**
   * Constructor.
   * 
   * @param doc The Document object.
   * @param namespaceSupport The NamespaceSupport object.
   * @exception XMLSecurityException If the base implementation throws from a
   *            base implementation.
   */
   public XMLKeyValue(Document doc, Hashtable namespaceSupport, PublicKey pk)
    throws XMLSecurityException
  {
    super(doc, namespaceSupport);
    // RSA is tested before DSA. For example, a DSAPublicKey skips the first branch, builds an
    // XMLDSAKeyValue and leaves rsaKeyValue null. A null key fails both instanceof tests and, like
    // any other key type, reaches the exception branch.
    if ( pk instanceof RSAPublicKey ) {
      rsaKeyValue = new XMLRSAKeyValue(this.doc, getNamespaceSupport(), (RSAPublicKey)pk);
      element.appendChild(rsaKeyValue.getElement());
    } else if ( pk instanceof DSAPublicKey ) {
      dsaKeyValue = new XMLDSAKeyValue(this.doc, getNamespaceSupport(), (DSAPublicKey)pk);
      element.appendChild(dsaKeyValue.getElement());
    } else {
      throw new XMLKeyInfoException("upsupported Key");
    }
    _logger.exiting (getClass().getName(), "XMLKeyValue");
  }

  /**
   * Constructor.
   * 
   * @param elem The Element object.
   * @exception XMLSecurityException If the base implementation throws from a
   *            base implementation.
   */
  public XMLKeyValue(Element elem)
    throws XMLSecurityException
  {
    // The typed fields are not filled from the wrapped element, so both stay null on this path.
    super(elem);
    _logger.exiting (getClass().getName(), "XMLKeyValue");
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
    // "kv" is the prefix passed to the base setUniqueId(String).
    setUniqueId("kv");
  }
}
