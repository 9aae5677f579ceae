/*
 * Holds a Modulus element whose content is a BigInteger, written with the base setBigInteger and
 * read with getBigInteger. It mirrors XMLExponent: instances are created empty, created with a
 * value that must not be null, or built around an existing element. The tag name and the "mod" id
 * prefix come from getBaseLocalName and setUniqueId.
 */
package jp.co.obtezo.xml.security.sig.keyInfo;

import java.math.BigInteger;
import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.SigElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <code>XMLModulus</code> class is XML Modulus.
 * 
 * 
 */
public class XMLModulus extends SigElement {

  /**
   * The tagname of this element.
   */
  public static final String TAGNAME = "Modulus";

  /**
   * Constructor.
   * @param doc The Document object.
   * @param namespaceSupport The NamespaceSupport object.
   * @exception XMLSecurityException If the base implementation throws from a
   *            base implementation.
   */
  public XMLModulus(Document doc, Hashtable namespaceSupport)
    throws XMLSecurityException
  {
    super(doc, namespaceSupport);
    _logger.exiting (getClass().getName(), "XMLModulus");
  }

  /**
   * Constructor.
   *
   * @param doc The Document object.
   * @param namespaceSupport The NamespaceSupport object.
   * @param modulus The value.
   * @exception XMLSecurityException If the base implementation throws from a
   *            base implementation.
   */
  public XMLModulus(Document doc, Hashtable namespaceSupport,
                    BigInteger modulus)
    throws XMLSecurityException
  {
    super(doc, namespaceSupport);
    // The exiting log sits inside the success branch, so a rejected null value throws
    // XMLKeyInfoException without logging an exit.
    if (modulus != null) {
      setBigInteger(modulus);
      _logger.exiting (getClass().getName(), "XMLModulus");
    } else {
      throw new XMLKeyInfoException("invalid paraemter");
    }
  }

  /**
   * Constructor.
   * 
   * @param elem The Element object.
   * @exception XMLSecurityException If the base implementation throws from a
   *            base implementation.
   */
  public XMLModulus(Element elem)
    throws XMLSecurityException
  {
    super(elem);
    _logger.exiting (getClass().getName(), "XMLModulus");
  }

  /**
   * Set the Modulus value
   * 
   * @param modulus modulus value.
   */
  public void setValue(BigInteger modulus) {
    // Unlike the value constructor, this setter does not reject null before calling setBigInteger.
    setBigInteger(modulus);
  }

  /**
   * Return the Modulus value.
   *
   * @return modulus
   */
  public BigInteger getValue() {
    // The number is decoded by the base getBigInteger from the element's current content.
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
    // "mod" is the prefix passed to the base setUniqueId(String).
    setUniqueId("mod");
  }

}
