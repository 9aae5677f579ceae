/*
 * Holds the DSA key value element Q, whose content is a BigInteger, in the shape of XMLModulus.
 */
package jp.co.obtezo.xml.security.sig.keyInfo;

import java.math.BigInteger;
import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.SigElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <code>XMLQ</code> class is XML Q.
 * 
 * 
 */
public class XMLQ extends SigElement {

  /**
   * The tagname of this element.
   */
  public static final String TAGNAME = "Q";

  /**
   * Constructor.
   * @param doc The Document object.
   * @param namespaceSupport The NamespaceSupport object.
   * @exception XMLSecurityException If the base implementation throws from a
   *            base implementation.
   */
  public XMLQ(Document doc, Hashtable namespaceSupport)
    throws XMLSecurityException
  {
    super(doc, namespaceSupport);
    _logger.exiting (getClass().getName(), "XMLQ");
  }

  /**
   * Constructor.
   *
   * @param doc The Document object.
   * @param namespaceSupport The NamespaceSupport object.
   * @param q The value.
   * @exception XMLSecurityException If the base implementation throws from a
   *            base implementation.
   */
  public XMLQ(Document doc, Hashtable namespaceSupport,
                    BigInteger q)
    throws XMLSecurityException
  {
    super(doc, namespaceSupport);
    if (q != null) {
      setBigInteger(q);
      _logger.exiting (getClass().getName(), "XMLQ");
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
  public XMLQ(Element elem)
    throws XMLSecurityException
  {
    super(elem);
    _logger.exiting (getClass().getName(), "XMLQ");
  }

  /**
   * Set the Q value
   * 
   * @param q q value.
   */
  public void setValue(BigInteger q) {
    setBigInteger(q);
  }

  /**
   * Return the Q value.
   *
   * @return q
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
    setUniqueId("q");
  }

}
