/*
 * Base for the wrappers in this package: it holds one XMLElement in xe, which subclass
 * constructors assign, and forwards document, element and id access to it.
 */
package jp.co.obtezo.xml.tools;

import jp.co.obtezo.xml.security.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XStructure {

  protected XMLElement xe;

  protected XStructure() {
  }

  public XStructure(XMLElement element) {

    xe = element;
  }

  protected XMLElement getXMLElement() {

    return xe;
  }

  public Document getDocument() {

    return xe.getDocument();
  }

  public Element getElement() {

    return xe.getElement();
  }

  public String getId() {

    return xe.getId();
  }

  public void setId(String id) {

    xe.setId(id);
  }
}
