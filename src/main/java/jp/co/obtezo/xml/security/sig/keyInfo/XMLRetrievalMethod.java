/*
 * Wraps a ds:RetrievalMethod element, either building one with a URI attribute and, optionally, a
 * Transforms child, or wrapping an existing element for parsing. The building constructors write
 * into the element made by the SigElement constructor, so the super call must come first.
 */
package jp.co.obtezo.xml.security.sig.keyInfo;

import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.SigElement;
import jp.co.obtezo.xml.security.sig.transform.XMLTransforms;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * RetrievalMethod Element
 *
 * <p>
 * &lt;RetrievalMethod Id="XMLID" URI="URI" Type="Type"&gt;
 * <br>Choice(Transforms)<br>
 * ...<br>
 * &lt;/RetrievalMethod&gt;
 * </p>
 */
public
class XMLRetrievalMethod extends SigElement {
	//==========================================================
	// CLASS VARIABLES
	//==========================================================
	public static final String _tagname = "RetrievalMethod";

	/**
	 * These are attribute names for the element; this class only ever writes URI.
	 */
	public static final String _ATTR_URI = "URI";
	public static final String _ATTR_TYPE = "Type";

	//==========================================================
	// CONSTRUCTORS AND FINALIZER
	//==========================================================
	/**
	 * Creates an <TT>XMLRetrievalMethod</TT> object with no <TT>Element</TT> .
	 *
	 * @param doc      An XML document.
	 * @param nsString Namespace String
	 * @param uri      アトリビュートURIの値
	 * @exception XMLSecurityException
	 */
	public XMLRetrievalMethod(Document doc, Hashtable nsString, String uri)
        throws XMLSecurityException {
		super(doc, nsString);

		// The URI is logged at finer level before it is written. setAttribute replaces any URI
		// value already on the element.
		_logger.finer("setAttribute(" + _ATTR_URI + "=" + uri + ")");
		element.setAttribute(_ATTR_URI, uri);

		_logger.exiting(this.getClass().getName(), "XMLRetrievalMethod");
	}

	/**
	 * Creates an <TT>XMLRetrievalMethod</TT> object.
	 *
	 * @param doc        An XML document.
	 * @param nsString   Namespace String
	 * @param uri        アトリビュートURIの値
	 * @param transforms <br>XMLTransformsオブジェクト
	 * @exception XMLSecurityException
	 */
	public XMLRetrievalMethod(Document doc,
	                          Hashtable nsString,
	                          String uri,
	                          XMLTransforms transforms)
        throws XMLSecurityException {
		super(doc, nsString);

		_logger.finer("appendChild(" + transforms + ")");
		// transforms must be non-null, because its element is fetched directly. Its element
		// becomes the only child, and DOM appendChild moves it away from any earlier parent.
		element.appendChild(transforms.getElement());

		_logger.finer("setAttribute(" + _ATTR_URI + "=" + uri + ")");
		// The attribute is set after the child is appended; attribute order does not affect the
		// child content.
		element.setAttribute(_ATTR_URI, uri);

		_logger.exiting(this.getClass().getName(), "XMLRetrievalMethod");
	}

	/**
	 * Retrieves XMLRetrievalMethod element template from an XML file.
	 *
	 * @param elem <br>RetrievalMethodElement
	 * @exception XMLSecurityException
	 */
	public XMLRetrievalMethod(Element elem) throws XMLSecurityException {
		// Wraps the element as given; the URI attribute and any Transforms child stay in the DOM
		// and are not copied into fields.
		super(elem);

		_logger.exiting(this.getClass().getName(), "XMLRetrievalMethod");
	}

	//==========================================================
	// INSTANCE METHODS
	//==========================================================

	/**
	 * @see jp.co.obtezo.xml.security.sig.SigElement#getBaseLocalName()
	 */
	public String getBaseLocalName() {
		// Reports "RetrievalMethod" to SigElement as this type's local name.
		return _tagname;
	}

	/**
	 * @see jp.co.obtezo.xml.security.sig.SigElement#setUniqueId()
	 */
	public void setUniqueId() {
		// Hands "rm" to the inherited setUniqueId(String).
		super.setUniqueId("rm");
	}

}
