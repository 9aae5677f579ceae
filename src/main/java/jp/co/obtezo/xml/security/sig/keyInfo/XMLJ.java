/*
 * Holds the DSA key value element J, whose content is a BigInteger, in the shape of XMLModulus.
 */
package jp.co.obtezo.xml.security.sig.keyInfo;

import java.math.BigInteger;
import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.SigElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <code>XMLJ</code> class is XML J.
 * 
 * 
 */
public class XMLJ extends SigElement {

  /**
   * The tagname of this element.
   */
  public static final String TAGNAME = "J";

  /**
   * Constructor.
   * @param doc The Document object.
   * @param namespaceSupport The NamespaceSupport object.
   * @exception XMLSecurityException If the base implementation throws from a
   *            base implementation.
   */
  public XMLJ(Document doc, Hashtable namespaceSupport)
    throws XMLSecurityException
  {
    super(doc, namespaceSupport);
    _logger.exiting (getClass().getName(), "XMLJ");
  }

  /**
   * Constructor.
   *
   * @param doc The Document object.
   * @param namespaceSupport The NamespaceSupport object.
   * @param j The value.
   * @exception XMLSecurityException If the base implementation throws from a
   *            base implementation.
   */
  public XMLJ(Document doc, Hashtable namespaceSupport,
                    BigInteger j)
    throws XMLSecurityException
  {
    super(doc, namespaceSupport);
    if (j != null) {
      setBigInteger(j);
      _logger.exiting (getClass().getName(), "XMLJ");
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
  public XMLJ(Element elem)
    throws XMLSecurityException
  {
    super(elem);
    _logger.exiting (getClass().getName(), "XMLJ");
  }

  /**
   * Set the J value
   * 
   * @param j j value.
   */
  public void setValue(BigInteger j) {
    setBigInteger(j);
  }

  /**
   * Return the J value.
   *
   * @return j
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
    setUniqueId("j");
  }

}
