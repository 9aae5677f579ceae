/*
 * Wraps a PGPData element with no typed content accessors, either created empty in a document or
 * built around an existing element, as XMLKeyInfo.getPGPData does. It reports only its tag name
 * and the "pgp" id prefix, so content is handled through SigElement or the DOM element.
 */
package jp.co.obtezo.xml.security.sig.keyInfo;

import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.SigElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <code>XMLPGPData</code> class is XML PGPData.
 * 
 * 
 */
public class XMLPGPData extends SigElement {

  /**
   * The tagname of this element.
   */
  public static final String _tagname = "PGPData";

  /**
   * Constructor.
   * 
   * @param doc The Document object.
   * @param namespaceSupport The NamespaceSupport object.
   * @exception XMLSecurityException If the base implementation throws from a
   *            base implementation.
   */
  public XMLPGPData(Document doc, Hashtable namespaceSupport)
    throws XMLSecurityException
  {
    super(doc, namespaceSupport);
    _logger.exiting (getClass().getName(), "XMLPGPData");
  }

  /**
   * Constructor.
   * 
   * @param elem The Element object.
   * @exception XMLSecurityException If the base implementation throws from a
   *            base implementation.
   */
  public XMLPGPData(Element elem)
    throws XMLSecurityException
  {
    // The wrapped element's children are not read; this constructor only defers to the base class
    // and logs.
    super(elem);
    _logger.exiting (getClass().getName(), "XMLPGPData");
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
    // "pgp" is the prefix passed to the base setUniqueId(String).
    setUniqueId("pgp");
  }

}
