/*
 * Builds the XMLReference for one resource from a URI and a digest-method URI, optionally with a
 * list of XTransform steps, or wraps an existing Element; XSignedInfo collects these through
 * getXMLReference. Every overload rejects a null required argument with IllegalArgumentException.
 * The id is optional: an id-taking overload given null calls setUniqueId, while the overloads
 * without an id parameter call neither setId nor setUniqueId.
 */
package jp.co.obtezo.xml.tools;

import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.XMLReference;
import jp.co.obtezo.xml.security.sig.transform.XMLTransforms;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XReference
  extends XStructure {

  XReference(Document document, Hashtable namespace, String uri,
                  String digestMethodURI, String id)
    throws IllegalArgumentException, XMLSecurityException {

    if (document != null && namespace != null && uri != null && digestMethodURI != null) {
      XMLReference reference = new XMLReference(document, namespace, uri, digestMethodURI);
      if (id != null) {
        reference.setId(id);
      } else {
        reference.setUniqueId();
      }

      xe = reference;
    } else {
      throw new IllegalArgumentException("null parameter");
    }
  }

  XReference(Document document, Hashtable namespace, String uri,
                  String digestMethodURI)
    throws IllegalArgumentException, XMLSecurityException {

    if (document != null && namespace != null && uri != null && digestMethodURI != null) {
      XMLReference reference = new XMLReference(document, namespace, uri, digestMethodURI);

      xe = reference;
    } else {
      throw new IllegalArgumentException("null parameter");
    }
  }

  XReference(Document document, Hashtable namespace, String uri, XTransform[] transforms,
                  String digestMethodURI, String id)
    throws IllegalArgumentException, XMLSecurityException {

    if (document != null && namespace != null && uri != null &&
        transforms != null && digestMethodURI != null) {
      // The reference has to exist before the transforms container, because the XMLTransforms is
      // built with the reference's own namespace support rather than with the namespace table
      // passed in.
      XMLReference reference = new XMLReference(document, namespace, uri, digestMethodURI);
      XMLTransforms t = new XMLTransforms(document, reference.getNamespaceSupport());
      // Each XTransform is unwrapped and added in array order, so transforms[0] comes first; all
      // go into one XMLTransforms, which is attached to the reference only after the loop, and an
      // empty array still attaches an empty XMLTransforms.
      for (int i = 0; i < transforms.length; i++) {
        t.addTransform(transforms[i].getXMLTransform());
      }
      reference.addTransforms(t);
      if (id != null) {
        reference.setId(id);
      } else {
        reference.setUniqueId();
      }

      xe = reference;
    } else {
      throw new IllegalArgumentException("null parameter");
    }
  }

  XReference(Document document, Hashtable namespace, String uri, XTransform[] transforms,
                  String digestMethodURI)
    throws IllegalArgumentException, XMLSecurityException {

    if (document != null && namespace != null && uri != null &&
        transforms != null && digestMethodURI != null) {
      XMLReference reference = new XMLReference(document, namespace, uri, digestMethodURI);
      XMLTransforms t = new XMLTransforms(document, reference.getNamespaceSupport());
      for (int i = 0; i < transforms.length; i++) {
        t.addTransform(transforms[i].getXMLTransform());
      }
      reference.addTransforms(t);

      xe = reference;
    } else {
      throw new IllegalArgumentException("null parameter");
    }
  }

  XReference(Element element)
    throws IllegalArgumentException, XMLSecurityException {

    if (element != null) {
      XMLReference reference = new XMLReference(element);

      xe = reference;
    } else {
      throw new IllegalArgumentException("null parameter");
    }
  }

  /**
   * The cast without a check holds because every constructor of this class stores an XMLReference
   * in xe.
   */
  XMLReference getXMLReference() {

    return (XMLReference)xe;
  }
}
