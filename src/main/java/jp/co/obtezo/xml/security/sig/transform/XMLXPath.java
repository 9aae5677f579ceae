/*
 * Wraps a ds:XPath element whose text content is the XPath expression used by an XPath transform.
 * An instance can be created empty, created with an expression, or built around a parsed element.
 * setValue and getValue go through SigElement's setText and getText, so the expression lives only
 * in the DOM and is never held in a field.
 */
package jp.co.obtezo.xml.security.sig.transform;

import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.SigElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *	XPath Wrapper Class.
 */
public class XMLXPath extends SigElement {
	public static final String _tagname= "XPath";
	
	/**
	 * constructor
	 * 
	 * @param doc
	 * @param namespaceSupport
	 * @throws XMLSecurityException
	 */
	public XMLXPath(Document doc, Hashtable namespaceSupport) throws XMLSecurityException {
		// Creates the element without text; it stays that way until setValue is called.
		super(doc, namespaceSupport);
		_logger.exiting(this.getClass().getName(), "XMLXPath");
	}

	/**
	 * constructs with an xpath expression
	 * 
	 * @param doc
	 * @param namespaceSupport
	 * @param xpath
	 * @throws XMLSecurityException
	 */
	public XMLXPath(Document doc, Hashtable namespaceSupport, String xpath) throws XMLSecurityException {
		super(doc, namespaceSupport);
		// The expression is stored verbatim as text and is not parsed or checked here.
		setValue(xpath);

		_logger.exiting(this.getClass().getName(), "XMLXPath");
	}

	/**
	 * constructs from element
	 * 
	 * @param elem
	 * @throws XMLSecurityException
	 */
	public XMLXPath(Element elem) throws XMLSecurityException {
		// Reads nothing itself: the expression is taken from the element's text each time getValue
		// runs.
		super(elem);

		_logger.exiting(this.getClass().getName(), "XMLXPath");
	}

	/**
	 *  sets xpath value.
	 * 
	 * @param expression
	 */
	public void setValue(String expression) {
		_logger.entering(this.getClass().getName(), "setValue", new Object[]{expression});
		setText(expression);
		_logger.exiting(this.getClass().getName(), "setValue");
	}

	/**
	 * gets xpath value.
	 * 
	 * @return
	 */
	public String getValue() {
		_logger.entering(this.getClass().getName(), "getValue");
		String val = getText();
		_logger.exiting(this.getClass().getName(), "getValue", val);
		return val;
	}

	/**
	 * Returns the local name of the element.
	 * 
	 * @return  the local part of the qualified name
	 */
	@Override
	public String getBaseLocalName() {
		return _tagname;
	}

	/**
	 * Set unique id.
	 * 
	 */
	@Override
	public void setUniqueId() {
		// Passes "xp" to SigElement.setUniqueId.
		setUniqueId("xp");
	}
	
}
