/*
 * Builds the XMLSignedInfo that XSignature is constructed with, from a signature-method URI, a
 * canonicalization-method URI and a list of XReference, or wraps an existing Element; XSignature
 * reads it back through getXMLSignedInfo. The constructors are package-private and reject any null
 * required argument with IllegalArgumentException, while the id may be null.
 */
package jp.co.obtezo.xml.tools;

import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.XMLSignedInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XSignedInfo
  extends XStructure {

  XSignedInfo(Document document, Hashtable namespace, String signatureMethodURI,
                  String canonicalizationMethodURI, XReference[] references, String id)
    throws IllegalArgumentException, XMLSecurityException {

    if (document != null && namespace != null && signatureMethodURI != null &&
        canonicalizationMethodURI != null && references != null) {
      // XMLSignedInfo receives canonicalizationMethodURI before signatureMethodURI, the reverse of
      // this constructor's parameters, so keep that order when editing either call.
      XMLSignedInfo signedInfo = new XMLSignedInfo(document, namespace,
                                                   canonicalizationMethodURI,
                                                   signatureMethodURI);
      // References are added in array order, so references[0] becomes the first; an empty array is
      // accepted and adds none.
      for (int i = 0; i < references.length; i++) {
        signedInfo.addReference(references[i].getXMLReference());
      }
      if (id != null) {
        // Given a null id, this overload calls setUniqueId; the overload without an id parameter
        // sets neither.
        signedInfo.setId(id);
      } else {
        signedInfo.setUniqueId();
      }

      xe = signedInfo;
    } else {
      throw new IllegalArgumentException("null parameter");
    }
  }

  XSignedInfo(Document document, Hashtable namespace, String signatureMethodURI,
                  String canonicalizationMethodURI, XReference[] references)
    throws IllegalArgumentException, XMLSecurityException {

    if (document != null && namespace != null && signatureMethodURI != null &&
        canonicalizationMethodURI != null && references != null) {
      XMLSignedInfo signedInfo = new XMLSignedInfo(document, namespace,
                                                   canonicalizationMethodURI,
                                                   signatureMethodURI);
      for (int i = 0; i < references.length; i++) {
        signedInfo.addReference(references[i].getXMLReference());
      }

      xe = signedInfo;
    } else {
      throw new IllegalArgumentException("null parameter");
    }
  }

  XSignedInfo(Element element)
    throws IllegalArgumentException, XMLSecurityException {

    if (element != null) {
      XMLSignedInfo signedInfo = new XMLSignedInfo(element);

      xe = signedInfo;
    } else {
      throw new IllegalArgumentException("null parameter");
    }
  }

  /**
   * The cast holds because every constructor stores an XMLSignedInfo in xe.
   */
  XMLSignedInfo getXMLSignedInfo() {

    return (XMLSignedInfo)xe;
  }
}
