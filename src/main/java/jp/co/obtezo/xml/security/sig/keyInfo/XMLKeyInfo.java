/*
 * Models a KeyInfo element, a container that collects key-identifying children and reads them back
 * by type and position. Each typed addChild overload appends the wrapped child's DOM element at
 * the end, so children appear in call order. Each getter asks getDirectChildElement for the n-th
 * match of a local name in the XML Signature namespace and wraps it in a new object. It returns
 * null when the element is absent or cannot be wrapped, and a paired length method counts matches
 * with getLength. The certificate helpers read only the first X509Data child, while elements
 * outside the base namespace go through addChild(Element) and getOtherChild.
 */
package jp.co.obtezo.xml.security.sig.keyInfo;

import java.security.cert.Certificate;
import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.SigElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <code>XMLKeyInfo</code> class is XML KeyInfo.
 * 
 * 
 */
public class XMLKeyInfo extends SigElement {

  /**
   * The tagname of this element.
   */
  public static final String _tagname = "KeyInfo";

  /**
   * Constructor.
   * @param doc The Document object.
   * @param namespaceSupport The NamespaceSupport object.
   * @exception XMLSecurityException If the base implementation throws from a
   *            base implementation.
   */
  public XMLKeyInfo(Document doc, Hashtable namespaceSupport)
    throws XMLSecurityException
  {
    super(doc, namespaceSupport);
    _logger.exiting (getClass().getName(), "XMLKeyInfo");
  }

  /**
   * Constructor.
   * 
   * @param elem The Element object.
   * @exception XMLSecurityException If the base implementation throws from a
   *            base implementation.
   */
  public XMLKeyInfo(Element elem)
    throws XMLSecurityException
  {
    super(elem);
    _logger.exiting (getClass().getName(), "XMLKeyInfo");
  }

   /**
   * KeyNameを追加する。
   * @param keyName KeyName.
   */
   public void addChild(XMLKeyName keyName) {
    // A null argument fails at keyName.getElement() with a NullPointerException after the entering
    // log; every typed addChild overload behaves the same way.
    _logger.entering (getClass().getName(), "addChild", new Object[] { keyName });
    // appendChild moves the node out of any previous parent rather than copying it, so one
    // wrapper's element can sit under only one KeyInfo at a time.
    element.appendChild(keyName.getElement());
    _logger.exiting (getClass().getName(), "addChild");
  }

   /**
   * KeyValueを追加する。
   * @param keyValue KeyValue.
   */
  public void addChild(XMLKeyValue keyValue) {
    _logger.entering (getClass().getName(), "addChild", new Object[] { keyValue });
    element.appendChild(keyValue.getElement());
    _logger.exiting (getClass().getName(), "addChild");
  }

   /**
   * 
   * @param retrievalMethod RetrievalMethod.
   */
  public void addChild(XMLRetrievalMethod retrievalMethod) {
    _logger.entering (getClass().getName(), "addChild", new Object[] { retrievalMethod });
    element.appendChild(retrievalMethod.getElement());
    _logger.exiting (getClass().getName(), "addChild");
  }

   /**
   * 
   * @param x509Data X509Data.
   */
  public void addChild(XMLX509Data x509Data) {
    _logger.entering (getClass().getName(), "addChild", new Object[] { x509Data });
    element.appendChild(x509Data.getElement());
    _logger.exiting (getClass().getName(), "addChild");
  }


   /**
   * 
   * @param pgpData PGPData.
   */
  public void addChild(XMLPGPData pgpData) {
    _logger.entering (getClass().getName(), "addChild", new Object[] { pgpData });
    element.appendChild(pgpData.getElement());
    _logger.exiting (getClass().getName(), "addChild");
  }

   /**
   * 
   * @param spkiData SPKIData.
   */
  public void addChild(XMLSPKIData spkiData) {
    _logger.entering (getClass().getName(), "addChild", new Object[] { spkiData });
    element.appendChild(spkiData.getElement());
    _logger.exiting (getClass().getName(), "addChild");
  }

  /**
   * 
   * @param mgmtData MgmtData.
   */
  public void addChild(XMLMgmtData mgmtData) {
    _logger.entering (getClass().getName(), "addChild", new Object[] { mgmtData });
    element.appendChild(mgmtData.getElement());
    _logger.exiting (getClass().getName(), "addChild");
  }

  /**
   * Accepts only elements whose namespace differs from getBaseNamespace(); an element in the base
   * namespace is not appended.
   */
  public void addChild(Element elem) {
    _logger.entering (getClass().getName(), "addChild", new Object[] { elem });
    // 名前空間をチェック／Baseネームスペース以外のエレメントのみを追加する
    String ns = elem.getNamespaceURI();
    _logger.finer("namespace = " + ns);
    // getBaseNamespace() is the receiver of equals, so an element with no namespace (ns null)
    // counts as foreign and is appended.
    if ( !getBaseNamespace().equals(ns) ) {
      element.appendChild(elem);
    } else {
      new XMLKeyInfoException("invalid element(namespace)");
    }
    _logger.exiting (getClass().getName(), "addChild");
  }

  /**
   * KeyNameの取得<br />（０から数える）．
   * 
   * @param index Index.
   * @return KeyName.
   */
  public XMLKeyName getKeyName(int index) {
    _logger.entering (getClass().getName(), "getKeyName", new Object[] { new Integer(index) });
    XMLKeyName retval = null;

    // The index is zero-based and is matched against KeyName elements in the XML Signature
    // namespace; getKeyNameLength uses the same pair and can bound it.
    Element elem = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#",
                                         XMLKeyName._tagname, index);

    // A missing element and a failure to wrap one both end as null, and only the missing case is
    // logged, so the return value does not tell them apart.
    if (elem != null) {
      try {
        retval = new XMLKeyName(elem);
      } catch (XMLSecurityException e) {
        retval = null;
      }
    } else {
      _logger.warning("no KeyName element");
    }

    _logger.exiting (getClass().getName(), "getKeyName");
    return retval;
  }

  /**
   * KeyNameの数を返す。<br />
   * 
   * @return KeyNameの数
   */
  public int getKeyNameLength() {
    // Uses the same namespace and local name as getKeyName, so index 0 up to this count minus 1 is
    // the range that getKeyName is asked about.
    int length = getLength("http://www.w3.org/2000/09/xmldsig#",XMLKeyName._tagname);
    _logger.exiting(getClass().getName(),"getKeyNameLength",new Integer(length));
    return length;
  }


  /**
   * KeyValueの取得<br />（０から数える）．
   * 
   * @param index Index.
   * @return KeyValue.
   */
  public XMLKeyValue getKeyValue(int index) {
    _logger.entering (getClass().getName(), "getKeyValue", new Object[] { new Integer(index) });
    XMLKeyValue retval = null;

    Element elem = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#",
                                         XMLKeyValue._tagname, index);

    if (elem != null) {
      try {
        // A fresh XMLKeyValue wraps the existing element, so its typed DSA and RSA fields stay
        // null; only the DOM content reflects the key.
        retval = new XMLKeyValue(elem);
      } catch (XMLSecurityException e) {
        retval = null;
      }
    } else {
      _logger.warning("no KeyValue element");
    }

    _logger.exiting (getClass().getName(), "getKeyValue", retval);
    return retval;
  }

  /**
   * KeyValueの数を返す。<br />
   * 
   * @return KeyValueの数
   */
  public int getKeyValueLength() {
    int length = getLength("http://www.w3.org/2000/09/xmldsig#",XMLKeyValue._tagname);
    _logger.exiting(getClass().getName(),"getKeyValueLength",new Integer(length));
    return length;
  }


  /**
   * RetrievalMethodの取得<br />（０から数える）．
   * 
   * @param index Index.
   * @return RetrievalMethod.
   */
  public XMLRetrievalMethod getRetrievalMethod(int index) {
    _logger.entering (getClass().getName(), "getRetrievalMethod", new Object[] { new Integer(index) });
    XMLRetrievalMethod retval = null;

    // The local name is the literal "RetrievalMethod", and getRetrievalMethodLength repeats the
    // same literal, so both must change together.
    Element elem = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#",
                                         "RetrievalMethod", index);

    if (elem != null) {
      try {
        retval = new XMLRetrievalMethod(elem);
      } catch (XMLSecurityException e) {
        retval = null;
      }
    } else {
      _logger.warning("no RetrievalMethod element");
    }

    _logger.exiting (getClass().getName(), "getRetrievalMethod", retval);
    return retval;
  }

  /**
   * RetrievalMethodの数を返す。<br />
   * 
   * @return RetrievalMethodの数
   */
  public int getRetrievalMethodLength() {
    int length = getLength("http://www.w3.org/2000/09/xmldsig#","RetrievalMethod");
    _logger.exiting(getClass().getName(),"getRetrievalMethodLength",new Integer(length));
    return length;
  }


  /**
   * X509Dataの取得<br />（０から数える）．
   * 
   * @param index Index.
   * @return X509Data.
   */
  public XMLX509Data getX509Data(int index) {
    _logger.entering (getClass().getName(), "getX509Data", new Object[] { new Integer(index) });
    XMLX509Data retval = null;

    // As with RetrievalMethod, the "X509Data" literal here and in getX509DataLength must stay
    // identical for the count to match the lookup.
    Element elem = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#",
                                         "X509Data", index);

    if (elem != null) {
      try {
        retval = new XMLX509Data(elem);
      } catch (XMLSecurityException e) {
        retval = null;
      }
    } else {
      _logger.warning("no X509Data element");
    }

    _logger.exiting (getClass().getName(), "getX509Data", retval);
    return retval;
  }

  /**
   * X509Dataの数を返す。<br />
   * 
   * @return X509Dataの数
   */
  public int getX509DataLength() {
    int length = getLength("http://www.w3.org/2000/09/xmldsig#","X509Data");
    _logger.exiting(getClass().getName(),"getX509DataLength",new Integer(length));
    return length;
  }


  /**
   * PGPDataの取得<br />（０から数える）．
   * 
   * @param index Index.
   * @return PGPData.
   */
  public XMLPGPData getPGPData(int index) {
    _logger.entering (getClass().getName(), "getPGPData", new Object[] { new Integer(index) });
    XMLPGPData retval = null;

    Element elem = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#",
                                         XMLPGPData._tagname, index);

    if (elem != null) {
      try {
        retval = new XMLPGPData(elem);
      } catch (XMLSecurityException e) {
        retval = null;
      }
    } else {
      _logger.warning("no PGPData element");
    }

    _logger.exiting (getClass().getName(), "getPGPData", retval);
    return retval;
  }

  /**
   * PGPDataの数を返す。<br />
   * 
   * @return PGPDataの数
   */
  public int getPGPDataLength() {
    int length = getLength("http://www.w3.org/2000/09/xmldsig#",XMLPGPData._tagname);
    _logger.exiting(getClass().getName(),"getPGPDataLength",new Integer(length));
    return length;
  }


  /**
   * SPKIDataの取得<br />（０から数える）．
   * 
   * @param index Index.
   * @return SPKIData.
   */
  public XMLSPKIData getSPKIData(int index) {
    _logger.entering (getClass().getName(), "getSPKIData", new Object[] { new Integer(index) });
    XMLSPKIData retval = null;

    // The "SPKIData" literal is repeated in getSPKIDataLength; the two keep lookup and count in
    // step.
    Element elem = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#",
                                         "SPKIData", index);

    if (elem != null) {
      try {
        retval = new XMLSPKIData(elem);
      } catch (XMLSecurityException e) {
        retval = null;
      }
    } else {
      _logger.warning("no SPKIData element");
    }

    _logger.exiting (getClass().getName(), "getSPKIData", retval);
    return retval;
  }

  /**
   * SPKIDataの数を返す。<br />
   * 
   * @return SPKIDataの数
   */
  public int getSPKIDataLength() {
    int length = getLength("http://www.w3.org/2000/09/xmldsig#","SPKIData");
    _logger.exiting(getClass().getName(),"getSPKIDataLength",new Integer(length));
    return length;
  }


  /**
   * MgmtDataの取得<br />（０から数える）．
   * 
   * @param index Index.
   * @return MgmtData.
   */
  public XMLMgmtData getMgmtData(int index) {
    _logger.entering (getClass().getName(), "getMgmtData", new Object[] { new Integer(index) });
    XMLMgmtData retval = null;

    Element elem = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#",
                                         XMLMgmtData._tagname, index);

    if (elem != null) {
      try {
        retval = new XMLMgmtData(elem);
      } catch (XMLSecurityException e) {
        retval = null;
      }
    } else {
      _logger.warning("no MgmtData element");
    }

    _logger.exiting (getClass().getName(), "getMgmtData", retval);
    return retval;
  }

  /**
   * MgmtDataの数を返す。<br />
   * 
   * @return MgmtDataの数
   */
  public int getMgmtDataLength() {
    int length = getLength("http://www.w3.org/2000/09/xmldsig#",XMLMgmtData._tagname);
    _logger.exiting(getClass().getName(),"getMgmtDataLength",new Integer(length));
    return length;
  }

  /**
   * Baseネームスペース以外のエレメントの取得<br />（０から数える）．
   * 
   * @param index Index.
   * @return Element.
   */
  public Element getOtherChild(int index) {
    // Finds the index-th child that is an element outside the base namespace, with text and
    // comment nodes skipped. For children [KeyName, text, foo:Bar, KeyValue, foo:Baz], index 0
    // returns foo:Bar, index 1 returns foo:Baz, and index 2 returns null.
    _logger.entering (getClass().getName(), "getOtherChild", new Object[] { new Integer(index) });

    NodeList list = element.getChildNodes();

    Element elem = null;
    int count = 0;
    for (int i = 0 ; i < list.getLength() ; i++) {
      Node node = (Node)list.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE && !getBaseNamespace().equals(node.getNamespaceURI())) {
        // count advances only past non-matching candidates, so it always equals the number of
        // foreign elements already skipped.
        if (count == index) {
          elem = (Element)node;
          break;
        } else {
          count++;
        }
      }
    }

    _logger.exiting (getClass().getName(), "getOtherChild", elem);
    return elem;
  }

  /**
   * Baseネームスペース以外のエレメントの数を返す。<br />
   * 
   * @return Other Elementの数
   */
  public int getOtherChildLength() {
    // Uses the same filter as getOtherChild, so the example children above give 2, and
    // getOtherChild accepts indexes 0 and 1.
    NodeList list = element.getChildNodes();

    int count = 0;
    for (int i = 0 ; i < list.getLength() ; i++) {
      Node node = (Node)list.item(i);
      // もしElementであれば、そのネームスペースをチェックし、Baseと違ったらカウント
      // テキストノードはカウントしない
      // Baseネームスペースにあるエレメントも無視
      if (node.getNodeType() == Node.ELEMENT_NODE && !getBaseNamespace().equals(node.getNamespaceURI())) {
        count++;
      }
    }
    
    _logger.exiting (getClass().getName(), "getOtherChildLength", new Integer(count) );
    return count;
  }


  /**
   * 最初のX509Dataに証明書があるなら、先頭の証明書を返す。<br />
   * 
   * @return 証明書
   */
  public Certificate getCertificate() throws XMLKeyInfoException {
    _logger.entering (getClass().getName(), "getCertificate");

    Certificate cert = null;

    // Only the first X509Data child is examined; certificates in later X509Data elements are never
    // returned.
    XMLX509Data x509Data = getX509Data(0);
    if (x509Data != null) {
      XMLX509Certificate x509crt = x509Data.getX509Certificate(0);
      // The result is null when there is no X509Data or its first certificate entry cannot be
      // obtained; both cases are only logged.
      if (x509crt != null) {
        cert = x509crt.getCertificate();
      } else {
        _logger.warning("no X509Certificate");
      }
    } else {
      _logger.warning("no X509Data");
    }

    // PublicKeyは返さない
    _logger.exiting (getClass().getName(), "getCertificate", cert);
    return cert;
  }


  /**
   * 最初のX509Dataに証明書があるなら、証明書チェインを返す。<br />
   * X509Dataがなければnullを返す。
   * 
   * @return 証明書チェイン
   */
  public Certificate[] getCertificateChain() throws XMLKeyInfoException {
    _logger.entering (getClass().getName(), "getCertificateChain");

    Certificate[] chain = null;

    // With no X509Data the result is null, not an empty array; an X509Data holding no certificates
    // yields a zero-length array.
    XMLX509Data x509Data = getX509Data(0);
    if (x509Data != null) {
      int len = x509Data.getX509CertificateLength();
      // The array is sized from the certificate count of that X509Data and filled in document
      // order, index for index.
      chain = new Certificate[len];
      for (int i = 0 ; i < len ; i++) {
        XMLX509Certificate x509cert = x509Data.getX509Certificate(i);
        // One unobtainable entry aborts the whole call with XMLKeyInfoException instead of leaving
        // a null slot in the chain.
        if (x509cert != null) {
          chain[i] = x509cert.getCertificate();
        } else {
          throw new XMLKeyInfoException("invalid X509Data");
        }
      }
    } else {
      _logger.warning("no X509Data");
    }

    // PublicKeyは返さない
    _logger.exiting (getClass().getName(), "getCertificateChain", chain);
    return chain;
  }


  public int getCertificateLength() {
    _logger.entering (getClass().getName(), "getCertificateLength");

    int len = 0;

    // The result equals the length of the array getCertificateChain would build, and is 0 when
    // there is no X509Data.
    XMLX509Data x509Data = getX509Data(0);
    if (x509Data != null) {
       len = x509Data.getX509CertificateLength();
    } else {
      _logger.warning("no X509Data");
    }

    _logger.exiting (getClass().getName(), "getCertificateLength", new Integer(len));
    return len;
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
    // "ki" is the prefix passed to the base setUniqueId(String).
    setUniqueId("ki");
  }
}
