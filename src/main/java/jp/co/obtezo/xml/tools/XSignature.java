/*
 * Assembles an XMLSignature from an XSignedInfo, an XKeyInfo and optional XObject entries, or
 * wraps an existing signature Element, and then signs, verifies, detaches or reads certificates
 * from it. Construction only ties the pieces together; sign calls XMLSignature.sign with a private
 * key and URL, and validate verifies with the certificate taken from the KeyInfo. The certificate
 * readers look only at the first X509Data of the KeyInfo and return null, or 0 for the count, when
 * there is no KeyInfo or no X509Data. All state lives in the inherited xe, which each method casts
 * to XMLSignature.
 */
package jp.co.obtezo.xml.tools;

import java.io.OutputStream;
import java.net.URL;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.XMLSignature;
import jp.co.obtezo.xml.security.sig.keyInfo.XMLKeyInfo;
import jp.co.obtezo.xml.security.sig.keyInfo.XMLX509Certificate;
import jp.co.obtezo.xml.security.sig.keyInfo.XMLX509Data;
import jp.co.obtezo.xml.util.XMLUtilException;
import jp.co.obtezo.xml.util.XMLWriter;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XSignature
  extends XStructure {

  XSignature(Document document, Hashtable namespace, String prefix,
                  XSignedInfo signedInfo, XKeyInfo keyInfo,
                  XObject[] objects, String id)
    throws IllegalArgumentException, XMLSecurityException {

    if (document != null && namespace != null && prefix != null &&
        signedInfo != null && keyInfo != null && objects != null) {
      // The XMLSignature constructor takes prefix before namespace, the reverse of this
      // constructor's parameter order; the signed info is fixed here, while KeyInfo and objects
      // are added afterwards.
      XMLSignature signature =
        new XMLSignature(document, prefix, namespace, signedInfo.getXMLSignedInfo());
      signature.setKeyInfo(keyInfo.getXMLKeyInfo());

      // Objects are added in array order after the KeyInfo; an empty array adds none, giving the
      // same calls as the overloads that take no objects.
      for (int i = 0; i < objects.length; i++) {
        signature.addObject(objects[i].getXMLObject());
      }
      // A null id is allowed and leads to setUniqueId; only the overloads without an id parameter
      // leave the id untouched.
      if (id != null) {
        signature.setId(id);
      } else {
        signature.setUniqueId();
      }

      xe = signature;
    } else {
      throw new IllegalArgumentException("null parameter");
    }
  }

  XSignature(Document document, Hashtable namespace, String prefix,
                  XSignedInfo signedInfo, XKeyInfo keyInfo,
                  XObject[] objects)
    throws IllegalArgumentException, XMLSecurityException {

    if (document != null && namespace != null && prefix != null &&
        signedInfo != null && keyInfo != null && objects != null) {
      XMLSignature signature =
        new XMLSignature(document, prefix, namespace, signedInfo.getXMLSignedInfo());
      signature.setKeyInfo(keyInfo.getXMLKeyInfo());

      for (int i = 0; i < objects.length; i++) {
        signature.addObject(objects[i].getXMLObject());
      }

      xe = signature;
    } else {
      throw new IllegalArgumentException("null parameter");
    }
  }

  XSignature(Document document, Hashtable namespace, String prefix,
                  XSignedInfo signedInfo, XKeyInfo keyInfo,
                  String id)
    throws IllegalArgumentException, XMLSecurityException {

    if (document != null && namespace != null && prefix != null &&
        signedInfo != null && keyInfo != null) {
      XMLSignature signature =
        new XMLSignature(document, prefix, namespace, signedInfo.getXMLSignedInfo());
      signature.setKeyInfo(keyInfo.getXMLKeyInfo());
      if (id != null) {
        signature.setId(id);
      } else {
        signature.setUniqueId();
      }

      xe = signature;
    } else {
      throw new IllegalArgumentException("null parameter");
    }
  }

  XSignature(Document document, Hashtable namespace, String prefix,
                  XSignedInfo signedInfo, XKeyInfo keyInfo)
    throws IllegalArgumentException, XMLSecurityException {

    if (document != null && namespace != null && prefix != null &&
        signedInfo != null && keyInfo != null) {
      XMLSignature signature =
        new XMLSignature(document, prefix, namespace, signedInfo.getXMLSignedInfo());
      signature.setKeyInfo(keyInfo.getXMLKeyInfo());

      xe = signature;
    } else {
      throw new IllegalArgumentException("null parameter");
    }
  }

  XSignature(Element element)
    throws IllegalArgumentException, XMLSecurityException {

    if (element != null) {
      XMLSignature signature = new XMLSignature(element);

      xe = signature;
    } else {
      throw new IllegalArgumentException("null parameter");
    }
  }

  /**
   * If key or uri is null it throws IllegalArgumentException before touching the signature;
   * otherwise it signs and returns signature.getDocument() as read after signing.
   */
  public Document sign(PrivateKey key, URL uri)
    throws IllegalArgumentException, XMLSecurityException {

    Document document = null;

    if (key != null && uri != null) {
      XMLSignature signature = (XMLSignature)xe;
      signature.sign(key, uri);

      document = signature.getDocument();
    } else {
      throw new IllegalArgumentException("null parameter");
    }

    return document;
  }

  /**
   * Signs the same way as the other sign but serializes the Document to stream in the given
   * encoding instead of returning it. Writing starts only after sign returns, so if signing throws
   * nothing is written. An XMLUtilException from the write is rethrown as XMLSecurityException
   * carrying only its message.
   */
  public void sign(PrivateKey key, String encoding,
                  URL uri, OutputStream stream)
    throws IllegalArgumentException, XMLSecurityException {

    if (key != null && encoding != null && uri != null && stream != null) {
      try {
        XMLSignature signature = (XMLSignature)xe;
        signature.sign(key, uri);

        XMLWriter.write(signature.getDocument(), stream, encoding);
      } catch (XMLUtilException ex) {

        throw new XMLSecurityException(ex.getMessage());
      }
    } else {
      throw new IllegalArgumentException("null parameter");
    }
  }

  /**
   * Returns verify's result for the KeyInfo certificate; fValid's initial true is never returned,
   * since every path either overwrites it or throws. A missing KeyInfo is an XMLSecurityException,
   * not a false result.
   */
  public boolean validate(URL uri)
    throws IllegalArgumentException, UnrecoverableKeyException,
           KeyStoreException, XMLSecurityException, NoSuchAlgorithmException {

    boolean fValid = true;

    if (uri != null) {
      XMLSignature signature = (XMLSignature)xe;
      XMLKeyInfo keyInfo = signature.getKeyInfo();

      if (keyInfo != null) {
        Certificate certificate = keyInfo.getCertificate();

        fValid = signature.verify(certificate, uri);
      } else {
        throw new XMLSecurityException("no KeyInfo element");
      }
    } else {
      throw new IllegalArgumentException("null parameter");
    }

    return fValid;
  }

  /**
   * Removes the signature element from its parent node, leaving xe unchanged; the element must
   * have a parent, or getParentNode returns null and removeChild fails.
   */
  public void detach()
    throws DOMException {

    XMLSignature signature = (XMLSignature)xe;
    Node node = signature.getElement();

    Node parent = node.getParentNode();
    parent.removeChild(node);
  }

  /**
   * Counts the certificates in the first X509Data only; 0 means no KeyInfo, no X509Data, or an
   * X509Data holding no certificates.
   */
  public int getCertificateLength() {

    int len = 0;

    XMLSignature signature = (XMLSignature)xe;
    XMLKeyInfo keyInfo = signature.getKeyInfo();
    if (keyInfo != null) {
      XMLX509Data data = keyInfo.getX509Data(0);
      if (data != null) {
        len = data.getX509CertificateLength();
      }
    }

    return len;
  }

  /**
   * index counts from 0 within the first X509Data, so valid values run up to
   * getCertificateLength() minus 1; null comes back when there is no KeyInfo or no X509Data.
   */
  public byte[] getCertificateAsByteArray(int index) {

    byte[] byteArray = null;

    XMLSignature signature = (XMLSignature)xe;
    XMLKeyInfo keyInfo = signature.getKeyInfo();
    if (keyInfo != null) {
      XMLX509Data data = keyInfo.getX509Data(0);
      if (data != null) {
        XMLX509Certificate crt = data.getX509Certificate(index);
        byteArray = crt.getCertificateAsByteArray();
      }
    }

    return byteArray;
  }

  /**
   * Entry i holds getX509Certificate(i), so three certificates give a three-element array; an
   * X509Data with no certificates gives an empty array, while no KeyInfo or X509Data gives null.
   */
  public byte[][] getCertificateChainAsByteArray() {

    byte[][] byteArray = null;

    XMLSignature signature = (XMLSignature)xe;
    XMLKeyInfo keyInfo = signature.getKeyInfo();
    if (keyInfo != null) {
      XMLX509Data data = keyInfo.getX509Data(0);
      if (data != null) {
        int len = data.getX509CertificateLength();
        byteArray = new byte[len][];
        for (int i = 0; i < len; i++) {
          XMLX509Certificate crt = data.getX509Certificate(i);
          byteArray[i] = crt.getCertificateAsByteArray();
        }
      }
    }

    return byteArray;
  }

  /**
   * Same lookup as getCertificateAsByteArray, returning the certificate's Base64 text instead of
   * its bytes.
   */
  public String getCertificateAsBase64String(int index) {

    String bsae64String = null;

    XMLSignature signature = (XMLSignature)xe;
    XMLKeyInfo keyInfo = signature.getKeyInfo();
    if (keyInfo != null) {
      XMLX509Data data = keyInfo.getX509Data(0);
      if (data != null) {
        XMLX509Certificate crt = data.getX509Certificate(index);
        bsae64String = crt.getCertificateAsBase64String();
      }
    }

    return bsae64String;
  }

  /**
   * Base64 counterpart of getCertificateChainAsByteArray, with the same null versus empty-array
   * results.
   */
  public String[] getCertificateChainAsBase64String() {

    String[] base64StringChain = null;

    XMLSignature signature = (XMLSignature)xe;
    XMLKeyInfo keyInfo = signature.getKeyInfo();
    if (keyInfo != null) {
      XMLX509Data data = keyInfo.getX509Data(0);
      if (data != null) {
        int len = data.getX509CertificateLength();
        base64StringChain = new String[len];
        for (int i = 0; i < len; i++) {
          XMLX509Certificate crt = data.getX509Certificate(i);
          base64StringChain[i] = crt.getCertificateAsBase64String();
        }
      }
    }

    return base64StringChain;
  }

  /**
   * Returns the chosen entry as a Certificate object rather than as raw bytes; null means no
   * KeyInfo or no X509Data.
   */
  public Certificate getCertificate(int index)
    throws XMLSecurityException {

    Certificate certificate = null;

    XMLSignature signature = (XMLSignature)xe;
    XMLKeyInfo keyInfo = signature.getKeyInfo();
    if (keyInfo != null) {
      XMLX509Data data = keyInfo.getX509Data(0);
      if (data != null) {
        XMLX509Certificate crt = data.getX509Certificate(index);
        certificate = crt.getCertificate();
      }
    }

    return certificate;
  }

  /**
   * One Certificate per entry of the first X509Data, in index order; an empty X509Data gives an
   * empty array, and no KeyInfo or X509Data gives null.
   */
  public Certificate[] getCertificateChain()
    throws XMLSecurityException {

    Certificate[] certificateChain = null;

    XMLSignature signature = (XMLSignature)xe;
    XMLKeyInfo keyInfo = signature.getKeyInfo();
    if (keyInfo != null) {
      XMLX509Data data = keyInfo.getX509Data(0);
      if (data != null) {
        int len = data.getX509CertificateLength();
        certificateChain = new Certificate[len];
        for (int i = 0; i < len; i++) {
          XMLX509Certificate crt = data.getX509Certificate(i);
          certificateChain[i] = crt.getCertificate();
        }
      }
    }

    return certificateChain;
  }
}
