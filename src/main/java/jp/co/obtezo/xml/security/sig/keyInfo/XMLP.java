/*
 * Holds the DSA key value element P, whose content is a BigInteger, in the shape of XMLModulus.
 */
package jp.co.obtezo.xml.security.sig.keyInfo;

import java.math.BigInteger;
import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.SigElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <code>XMLP</code> class is XML P.
 * 
 * 
 */
public class XMLP extends SigElement {

  /**
   * The tagname of this element.
   */
  public static final String TAGNAME = "P";

  /**
   * Constructor.
   * @param doc The Document object.
   * @param namespaceSupport The NamespaceSupport object.
   * @exception XMLSecurityException If the base implementation throws from a
   *            base implementation.
   */
  public XMLP(Document doc, Hashtable namespaceSupport)
    throws XMLSecurityException
  {
    super(doc, namespaceSupport);
    _logger.exiting (getClass().getName(), "XMLP");
  }

  /**
   * Constructor.
   *
   * @param doc The Document object.
   * @param namespaceSupport The NamespaceSupport object.
   * @param p The value.
   * @exception XMLSecurityException If the base implementation throws from a
   *            base implementation.
   */
  public XMLP(Document doc, Hashtable namespaceSupport,
                    BigInteger p)
    throws XMLSecurityException
  {
    super(doc, namespaceSupport);
    if (p != null) {
      setBigInteger(p);
      _logger.exiting (getClass().getName(), "XMLP");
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
  public XMLP(Element elem)
    throws XMLSecurityException
  {
    super(elem);
    _logger.exiting (getClass().getName(), "XMLP");
  }

  /**
   * Set the P value
   * 
   * @param p p value.
   */
  public void setValue(BigInteger p) {
    setBigInteger(p);
  }

  /**
   * Return the P value.
   *
   * @return p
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
    setUniqueId("p");
  }

}
