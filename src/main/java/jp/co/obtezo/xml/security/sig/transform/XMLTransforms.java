/*
 * Wraps a ds:Transforms element and the ordered list of XMLTransform wrappers for its children.
 * Parsing an existing element builds one wrapper per direct ds:Transform child. The addTransform
 * methods build or accept a wrapper, add it to the list and append its element to the DOM, so the
 * list order matches the child order for additions made here. perform then runs the transforms in
 * that order, feeding each output into the next.
 */
package jp.co.obtezo.xml.security.sig.transform;

import java.util.Hashtable;
import java.util.Vector;

import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.SigElement;
import jp.co.obtezo.xml.security.sig.algorithm.TransformContainer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Transforms Wrapper Class.
 */
public class XMLTransforms extends SigElement {
	public static final String _tagname = "Transforms";
	
	/**
	 * identifier of the canonicalization method
	 */
	public static final String _C14N = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
	public static final String _C14NwithCOMMENTS =
		"http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments";

	public static final String _BASE64 = "http://www.w3.org/2000/09/xmldsig#base64";
	public static final String _XPATH =	"http://www.w3.org/TR/1999/REC-xpath-19991116";
	public static final String _ENVELOPED =
		"http://www.w3.org/2000/09/xmldsig#enveloped-signature";

	// private
	private Vector transform = new Vector();

	/**
	 * constructor
	 * 
	 * @param doc
	 * @param namespaceSupport
	 * @throws XMLSecurityException
	 */
	public XMLTransforms(Document doc, Hashtable namespaceSupport)
		throws XMLSecurityException {
		// The new Transforms element starts with no Transform children and an empty list.
		super(doc, namespaceSupport);

		_logger.finer("Transforms complete");
	}

	/**
	 * constructs from element
	 * 
	 * @param elem
	 * @throws XMLSecurityException
	 */
	public XMLTransforms(Element elem) throws XMLSecurityException {
		super(elem);

		// child elements
		int index = 0;
		Element child;
		// index++ is a post-increment, so the lookups use 0, 1, 2 and so on, but the log on the
		// next line already shows the next value: the first child is logged as "Transform[1]". The
		// loop stops at the first index that has no child.
		while ((child = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", XMLTransform._tagname, index++)) != null) {
			_logger.finer("create Transform[" + index + "]");
			// A single child whose Algorithm cannot be loaded makes the whole Transforms
			// constructor fail.
			XMLTransform trans = new XMLTransform(child);

			transform.add(trans);
		}

		_logger.finer("Transforms complete");
	}

	/**
	 * adds Transform element
	 * 
	 * @param transformURI
	 * @throws XMLSecurityException
	 */
	public void addTransform(String transformURI) throws XMLSecurityException {
		_logger.finer("addTransform(" + transformURI + ")");

		// The wrapper is created before anything is stored, so a null or unloadable URI throws and
		// leaves both the list and the DOM unchanged.
		XMLTransform trans = new XMLTransform(doc, getNamespaceSupport(), transformURI);
		// add object
		transform.add(trans);

		// databinding
		element.appendChild(trans.getElement());

		_logger.finer("addTransform complete");
	}

	/**
	 * adds Transform element
	 * 
	 * @param transformURI
	 * @param xpath
	 * @throws XMLSecurityException
	 */
	public void addTransform(String transformURI, String xpath) throws XMLSecurityException {
		_logger.info("addTransform(" + transformURI + ")");

		// Same order as the one-argument form, but the new Transform also gets an XPath child;
		// logging here is at info level rather than finer.
		XMLTransform trans = new XMLTransform(doc, getNamespaceSupport(), transformURI, xpath);

		// add object
		transform.add(trans);

		// databinding
		element.appendChild(trans.getElement());

		_logger.info("addTransform complete");
	}

	/**
	 * adds Transform element
	 * 
	 * @param trans
	 * @throws XMLSecurityException
	 */
	public void addTransform(XMLTransform trans) throws XMLSecurityException {
		// The supplied wrapper's element is appended as-is; under DOM rules it must belong to this
		// document, and if it already sits in a tree it is moved here.
		_logger.info("addTransform(" + trans + ")");

		// add object
		transform.add(trans);

		// databinding
		element.appendChild(trans.getElement());

		_logger.info("addTransform complete");
	}

	/**
	 * get Transform element
	 * @param index
	 * @return
	 */
	public XMLTransform getTransform(int index) {
		_logger.finer("getTransform(" + index + ")");

		// Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to
		// getTransformLength()-1.
		XMLTransform trans = (XMLTransform) transform.elementAt(index);

		_logger.finer("getTransform complete = " + trans);

		return trans;
	}

	/**
	 * get count of Transform element
	 * @return
	 */
	public int getTransformLength() {
		// Counts wrappers in the list; for a parsed element this equals the number of direct
		// ds:Transform children found at construction.
		return transform.size();
	}
	
	/**
	 * With no transforms the input container is returned unchanged. For the list [enveloped,
	 * c14n], the output of the enveloped step becomes the input of c14n. An exception from any
	 * step stops the chain.
	 */
	public TransformContainer perform(TransformContainer obj) throws XMLTransformException {
		// perform each transform
		for (int i = 0; i < getTransformLength(); i++) {
			XMLTransform t = getTransform(i);
			obj = t.perform(obj);
		}
		return obj;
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
		// Passes "ts" to SigElement.setUniqueId.
		setUniqueId("ts");
	}
}
