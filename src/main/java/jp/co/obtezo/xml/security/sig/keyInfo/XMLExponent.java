/*
 * Holds an Exponent element whose content is a BigInteger, written with the base setBigInteger and
 * read back with getBigInteger. Instances are created empty, created with a value that must not be
 * null, or built around an existing DOM element. The tag name and the "exp" id prefix come from
 * getBaseLocalName and setUniqueId.
 */
package jp.co.obtezo.xml.security.sig.keyInfo;

import java.math.BigInteger;
import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.SigElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <code>XMLExponent</code> class is XML Exponent.
 * 
 * 
 */
public class XMLExponent extends SigElement {

  /**
   * The tagname of this element.
   */
  public static final String TAGNAME = "Exponent";

  /**
   * Constructor.
   * 
   * @param doc The Document object.
   * @param namespaceSupport The NamespaceSupport object.
   * @exception XMLSecurityException If the base implementation throws from a
   *            base implementation.
   */
  public XMLExponent(Document doc, Hashtable namespaceSupport)
    throws XMLSecurityException
  {
    super(doc, namespaceSupport);
    _logger.exiting (getClass().getName(), "XMLExponent");
  }

  /**
   * Constructor.
   * 
   * @param doc The Document object.
   * @param namespaceSupport The NamespaceSupport object.
   * @param exponent The exponent value.
   * @exception XMLSecurityException If the base implementation throws from a
   *            base implementation.
   */
  public XMLExponent(Document doc, Hashtable namespaceSupport,
                     BigInteger exponent)
    throws XMLSecurityException
  {
    super(doc, namespaceSupport);
    // Null is refused with XMLKeyInfoException only in this constructor; setValue below passes its
    // argument to setBigInteger with no check.
    if (exponent != null) {
      setBigInteger(exponent);
    } else {
      throw new XMLKeyInfoException("invalid parameter");
    }
    _logger.exiting (getClass().getName(), "XMLExponent");
  }

  /**
   * Constructor.
   * 
   * @param elem The Element object.
   * @exception XMLSecurityException If the base implementation throws from a
   *            base implementation.
   */
  public XMLExponent(Element elem)
    throws XMLSecurityException
  {
    super(elem);
    _logger.exiting (getClass().getName(), "XMLExponent");
  }

  /**
   * Set the Exponent value.
   * 
   * @param exponent Exponent value.
   */
  public void setValue(BigInteger exponent) {
    // Overwrites the stored value through the base class; unlike the value constructor, it does
    // not test for null.
    setBigInteger(exponent);
  }

  /**
   * Return the Exponent value.
   *
   * @return Exponent
   */
  public BigInteger getValue() {
    // The number is produced by the base getBigInteger from the element's content, so its text
    // encoding is whatever the base class uses.
    return getBigInteger();
  }

  /**
   * Return tagname.
   * 
   * @return Tagname.
   */
  public String getBaseLocalName() {
    return TAGNAME;
  }

  /**
   * Unique identity ID.
   *
   */
  public void setUniqueId() {
    // "exp" is the prefix passed to the base setUniqueId(String).
    setUniqueId("exp");
  }

}
