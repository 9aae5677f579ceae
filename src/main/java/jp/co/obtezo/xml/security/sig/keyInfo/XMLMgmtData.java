/*
 * Wraps a MgmtData element that has no typed content accessors of its own. It can be created empty
 * in a document or built around an existing element, as XMLKeyInfo.getMgmtData does. It reports
 * its tag name and the "mgm" id prefix, and any content has to be handled through SigElement or
 * the DOM element.
 */
package jp.co.obtezo.xml.security.sig.keyInfo;

import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.SigElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <code>XMLMgmtData</code> class is XML MgmtData.
 * 
 * 
 */
public class XMLMgmtData extends SigElement {

  /**
   * The tagname of this element.
   */
  public static final String _tagname = "MgmtData";

  /**
   * Constructor.
   * 
   * @param doc The Document object.
   * @param namespaceSupport The NamespaceSupport object.
   * @exception XMLSecurityException If the base implementation throws from a
   *            base implementation.
   */
  public XMLMgmtData(Document doc, Hashtable namespaceSupport)
    throws XMLSecurityException
  {
    super(doc, namespaceSupport);
    _logger.exiting (getClass().getName(), "XMLMgmtData");
  }

  /**
   * Constructor.
   * 
   * @param elem The Element object.
   * @exception XMLSecurityException If the base implementation throws from a
   *            base implementation.
   */
  public XMLMgmtData(Element elem)
    throws XMLSecurityException
  {
    // Nothing in the wrapped element is inspected here; any validation is left to the base
    // constructor.
    super(elem);
    _logger.exiting (getClass().getName(), "XMLMgmtData");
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
    // "mgm" is the prefix passed to the base setUniqueId(String).
    setUniqueId("mgm");
  }

}
