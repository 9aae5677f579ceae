/*
 * Holds the DSA key value element G, whose content is a BigInteger, in the shape of XMLModulus.
 */
package jp.co.obtezo.xml.security.sig.keyInfo;

import java.math.BigInteger;
import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.SigElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <code>XMLG</code> class is XML G.
 * 
 * 
 */
public class XMLG extends SigElement {

  /**
   * The tagname of this element.
   */
  public static final String TAGNAME = "G";

  /**
   * Constructor.
   * @param doc The Document object.
   * @param namespaceSupport The NamespaceSupport object.
   * @exception XMLSecurityException If the base implementation throws from a
   *            base implementation.
   */
  public XMLG(Document doc, Hashtable namespaceSupport)
    throws XMLSecurityException
  {
    super(doc, namespaceSupport);
    _logger.exiting (getClass().getName(), "XMLG");
  }

  /**
   * Constructor.
   *
   * @param doc The Document object.
   * @param namespaceSupport The NamespaceSupport object.
   * @param g The value.
   * @exception XMLSecurityException If the base implementation throws from a
   *            base implementation.
   */
  public XMLG(Document doc, Hashtable namespaceSupport,
                    BigInteger g)
    throws XMLSecurityException
  {
    super(doc, namespaceSupport);
    if (g != null) {
      setBigInteger(g);
      _logger.exiting (getClass().getName(), "XMLG");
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
  public XMLG(Element elem)
    throws XMLSecurityException
  {
    super(elem);
    _logger.exiting (getClass().getName(), "XMLG");
  }

  /**
   * Set the G value
   * 
   * @param g g value.
   */
  public void setValue(BigInteger g) {
    setBigInteger(g);
  }

  /**
   * Return the G value.
   *
   * @return g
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
    setUniqueId("g");
  }

}
