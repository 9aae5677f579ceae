/*
 * Wraps an XMLXPath built from an XPath expression string, or around an existing Element; as an
 * XStructure it can be passed to XTransform as a child. The constructors are package-private and
 * reject a null document, namespace table, expression or element with IllegalArgumentException.
 */
package jp.co.obtezo.xml.tools;

import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.transform.XMLXPath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XXPath
  extends XStructure {

  XXPath(Document document, Hashtable namespace,
         String xpath, String id)
    throws IllegalArgumentException, XMLSecurityException {

    if (document != null && namespace != null && xpath != null) {
      XMLXPath xpathObject = new XMLXPath(document, namespace, xpath);
      // A null id is accepted and leads to setUniqueId; the overload without an id parameter sets
      // neither.
      if (id != null) {
        xpathObject.setId(id);
      } else {
        xpathObject.setUniqueId();
      }

      xe = xpathObject;
    } else {
      throw new IllegalArgumentException("null parameter");
    }
  }

  XXPath(Document document, Hashtable namespace, String xpath)
    throws IllegalArgumentException, XMLSecurityException {

    if (document != null && namespace != null && xpath != null) {
      XMLXPath xpathObject = new XMLXPath(document, namespace, xpath);

      xe = xpathObject;
    } else {
      throw new IllegalArgumentException("null parameter");
    }
  }

  XXPath(Element element)
    throws IllegalArgumentException, XMLSecurityException {

    if (element != null) {
      XMLXPath xpathObject = new XMLXPath(element);

      xe = xpathObject;
    } else {
      throw new IllegalArgumentException("null parameter");
    }
  }

  /**
   * The cast holds because each constructor stores an XMLXPath in xe.
   */
  XMLXPath getXMLXPath() {

    return (XMLXPath)xe;
  }
}
