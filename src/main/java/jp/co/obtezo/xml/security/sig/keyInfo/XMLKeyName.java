/*
 * Wraps a KeyName element whose value is plain text, stored with the base setText and read with
 * getText. An instance is either created empty in a document and filled with setValue, or built
 * around an existing element, as XMLKeyInfo.getKeyName does. The tag name and the "kn" id prefix
 * come from getBaseLocalName and setUniqueId.
 */
package jp.co.obtezo.xml.security.sig.keyInfo;

import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.SigElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <code>XMLKeyName</code> class is XML KeyName.
 * 
 * 
 */
public class XMLKeyName extends SigElement {

  /**
   * The tagname of this element.
   */
  public static final String _tagname = "KeyName";

  /**
   * Constructor.
   * 
   * @param doc The Document object.
   * @param namespaceSupport The NamespaceSupport object.
   * @exception XMLSecurityException If the base implementation throws from a
   *            base implementation.
   */
  public XMLKeyName(Document doc, Hashtable namespaceSupport)
    throws XMLSecurityException
  {
    super(doc, namespaceSupport);
    _logger.exiting (getClass().getName(), "XMLKeyName");
  }



  /**
   * Constructor.
   * 
   * @param elem The Element object.
   * @exception XMLSecurityException If the base implementation throws from a
   *            base implementation.
   */
  public XMLKeyName(Element elem)
    throws XMLSecurityException
  {
    super(elem);
    _logger.exiting (getClass().getName(), "XMLKeyName");
  }

/**
  * KeyNameの値をセットする。<br />
 * @param keyName 利用するKeyName.
 */
  public void setValue(String keyName) {
    _logger.entering (getClass().getName(), "setValue", new Object[] { keyName });
    // No null or empty check is made; what the element holds afterwards is decided by the base
    // setText.
    setText(keyName);
    _logger.exiting (getClass().getName(), "setValue");
  }

  /**
  * KeyNameの値を返す。<br />
 * @return KeyName.
 */
  public String getValue() {
    _logger.entering (getClass().getName(), "getValue");

    // The text comes back exactly as the base getText reports it, with no trimming here.
    String val = getText();

    _logger.exiting (getClass().getName(), "getValue", val);
    return val;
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
    // "kn" is the prefix passed to the base setUniqueId(String).
    setUniqueId("kn");
  }
}
