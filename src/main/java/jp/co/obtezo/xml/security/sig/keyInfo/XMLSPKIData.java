/*
 * Wraps a ds:SPKIData element, either as a new empty element in a given document or around an
 * existing element for parsing. The class adds no children itself, so any SPKISexp content has to
 * be appended to its element by other code.
 */
package jp.co.obtezo.xml.security.sig.keyInfo;

import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.SigElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * SPKIData Element
 *
 * <p>
 * &lt;SPKIData&gt;
 * <br>&lt;SPKISexp /&gt;<br>
 * ...<br>
 * &lt;/SPKIData&gt;
 * </p>
 *
 */
public
class XMLSPKIData extends SigElement {
	//==========================================================
	// CLASS VARIABLES
	//==========================================================
	public static final String _tagname = "SPKIData";

	//==========================================================
	// CONSTRUCTORS AND FINALIZER
	//==========================================================
	/**
	 * Creates an <TT>XMLSPKIData</TT> object with no <TT>Element</TT> .
	 *
	 * @param doc      An XML document.
	 * @param nsString Namespace String
	 * @exception XMLSecurityException
	 */
	public XMLSPKIData(Document doc, Hashtable nsString) throws XMLSecurityException {
		// Only the SigElement constructor runs, so the new element starts with no children.
		super(doc, nsString);

		_logger.exiting(this.getClass().getName(), "XMLSPKIData");
	}

	/**
	 * Retrieves XMLSPKIData element template from an XML file.
	 *
	 * @param elem <br>SPKIDataElement
	 * @exception XMLSecurityException
	 */
	public XMLSPKIData(Element elem) throws XMLSecurityException {
		// The existing element is wrapped without reading or checking its children.
		super(elem);

		_logger.exiting(this.getClass().getName(), "XMLSPKIData");
	}

	//==========================================================
	// INSTANCE METHODS
	//==========================================================
	
	/**
	 * @see jp.co.obtezo.xml.security.sig.SigElement#getBaseLocalName()
	 */
	public String getBaseLocalName() {
		// Reports "SPKIData" to SigElement as this type's local name.
		return _tagname;
	}
	
	/**
	 * @see jp.co.obtezo.xml.security.sig.SigElement#setUniqueId()
	 */
	public void setUniqueId() {
		// Hands "spki" to the inherited setUniqueId(String).
		super.setUniqueId("spki");
	}

}
