/*
 * Wraps an XMLObject, built either by appending XMLObjectContext elements to a new object in a
 * given Document or around an existing Element; XSignature reads it back through getXMLObject. The
 * constructors are package-private, and each throws IllegalArgumentException when a required
 * argument is null.
 */
package jp.co.obtezo.xml.tools;

import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.XMLObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XObject
  extends XStructure {

  XObject(Document document, Hashtable namespace, XMLObjectContext[] objects, String id)
    throws IllegalArgumentException, XMLSecurityException {

    if (document != null && namespace != null && objects != null) {
      XMLObject object = new XMLObject(document, namespace);

      // Children are appended in array order, and an empty array gives an object with no children;
      // only the array itself is null-checked, so a null entry throws NullPointerException here.
      for (int i = 0; i < objects.length; i++) {
        object.addChild(objects[i].getElement(document));
      }

      if (id != null) {
        object.setId(id);
      } else {
        object.setUniqueId();
      }

      xe = object;
    } else {
      throw new IllegalArgumentException("null parameter");
    }
  }

  XObject(Document document, Hashtable namespace, XMLObjectContext[] objects)
    throws IllegalArgumentException, XMLSecurityException {

    if (document != null && namespace != null && objects != null) {
      XMLObject object = new XMLObject(document, namespace);

      for (int i = 0; i < objects.length; i++) {
        object.addChild(objects[i].getElement(document));
      }

      xe = object;
    } else {
      throw new IllegalArgumentException("null parameter");
    }
  }

  XObject(Element element)
    throws IllegalArgumentException, XMLSecurityException {

    if (element != null) {
      XMLObject object = new XMLObject(element);

      xe = object;
    } else {
      throw new IllegalArgumentException("null parameter");
    }
  }

  XMLObject getXMLObject() {

    return (XMLObject)xe;
  }
}
