/*
 * Holds the DSA key value element Y, whose content is a BigInteger, in the shape of XMLModulus.
 */
package jp.co.obtezo.xml.security.sig.keyInfo;

import java.math.BigInteger;
import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.SigElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <code>XMLY</code> class is XML Y.
 * 
 * 
 */
public class XMLY extends SigElement {

  /**
   * The tagname of this element.
   */
  public static final String TAGNAME = "Y";

  /**
   * Constructor.
   * @param doc The Document object.
   * @param namespaceSupport The NamespaceSupport object.
   * @exception XMLSecurityException If the base implementation throws from a
   *            base implementation.
   */
  public XMLY(Document doc, Hashtable namespaceSupport)
    throws XMLSecurityException
  {
    super(doc, namespaceSupport);
    _logger.exiting (getClass().getName(), "XMLY");
  }

  /**
   * Constructor.
   *
   * @param doc The Document object.
   * @param namespaceSupport The NamespaceSupport object.
   * @param y The value.
   * @exception XMLSecurityException If the base implementation throws from a
   *            base implementation.
   */
  public XMLY(Document doc, Hashtable namespaceSupport,
                    BigInteger y)
    throws XMLSecurityException
  {
    super(doc, namespaceSupport);
    if (y != null) {
      setBigInteger(y);
      _logger.exiting (getClass().getName(), "XMLY");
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
  public XMLY(Element elem)
    throws XMLSecurityException
  {
    super(elem);
    _logger.exiting (getClass().getName(), "XMLY");
  }

  /**
   * Set the Y value
   * 
   * @param y y value.
   */
  public void setValue(BigInteger y) {
    setBigInteger(y);
  }

  /**
   * Return the Y value.
   *
   * @return y
   */
  public BigInteger getValue() {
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
    setUniqueId("y");
  }

}
