/*
 * Wraps an XMLTransform named by a transform URI, optionally built with a child taken from another
 * XStructure such as an XXPath, or wraps an existing Element; XReference collects these through
 * getXMLTransform. The constructors are package-private, reject null required arguments with
 * IllegalArgumentException, and accept a null id.
 */
package jp.co.obtezo.xml.tools;

import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.transform.XMLTransform;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XTransform
  extends XStructure {

  XTransform(Document document, Hashtable namespace, String transformURI, String id)
    throws IllegalArgumentException, XMLSecurityException {

    if (document != null && namespace != null && transformURI != null) {
      XMLTransform transform = new XMLTransform(document, namespace, transformURI);
      if (id != null) {
        transform.setId(id);
      } else {
        transform.setUniqueId();
      }

      xe = transform;
    } else {
      throw new IllegalArgumentException("null parameter");
    }
  }

  XTransform(Document document, Hashtable namespace, String transformURI)
    throws IllegalArgumentException, XMLSecurityException {

    if (document != null && namespace != null && transformURI != null) {
      XMLTransform transform = new XMLTransform(document, namespace, transformURI);

      xe = transform;
    } else {
      throw new IllegalArgumentException("null parameter");
    }
  }

  XTransform(Document document, Hashtable namespace, String transformURI, XStructure child, String id)
    throws IllegalArgumentException, XMLSecurityException {

    if (document != null && namespace != null && transformURI != null && child != null) {
      // The child is passed as its underlying XMLElement through the protected getXMLElement,
      // which is reachable because XTransform is both in the same package and a subclass; any
      // XStructure subclass can be given.
      XMLTransform transform = new XMLTransform(document, namespace, transformURI, child.getXMLElement());
      // In an id-taking overload, a null id leads to setUniqueId; the overloads without an id
      // parameter set no id at all.
      if (id != null) {
        transform.setId(id);
      } else {
        transform.setUniqueId();
      }
      xe = transform;
    } else {
      throw new IllegalArgumentException("null parameter");
    }
  }

  XTransform(Document document, Hashtable namespace, String transformURI, XStructure child)
    throws IllegalArgumentException, XMLSecurityException {

    if (document != null && namespace != null && transformURI != null && child != null) {
      XMLTransform transform = new XMLTransform(document, namespace, transformURI, child.getXMLElement());

      xe = transform;
    } else {
      throw new IllegalArgumentException("null parameter");
    }
  }

  XTransform(Element element)
    throws IllegalArgumentException, XMLSecurityException {

    if (element != null) {
      XMLTransform transform = new XMLTransform(element);

      xe = transform;
    } else {
      throw new IllegalArgumentException("null parameter");
    }
  }

  /**
   * The cast holds because each constructor stores an XMLTransform in xe.
   */
  XMLTransform getXMLTransform() {

    return (XMLTransform)xe;
  }
}
