/*
 * Content of one ds:Object for XMLSignatureFactory.newXObject: an element, taken over into the
 * signature's document when it comes from another one.
 */
package jp.co.obtezo.xml.tools;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLObjectContext {

  private Element content;

  public XMLObjectContext(Element content) {
    this.content = content;
  }

  Element getElement(Document doc) {
    return (content.getOwnerDocument() == doc) ? content : (Element)doc.importNode(content, true);
  }
}
