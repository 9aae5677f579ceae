/*
 * Wraps a ds:X509IssuerSerial element, either new and empty in a given document or around an
 * existing element for parsing. The class writes no X509IssuerName or X509SerialNumber children
 * itself; those have to be appended to its element by other code. XMLX509Data adds and reads these
 * objects as its children.
 */
package jp.co.obtezo.xml.security.sig.keyInfo;

import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.SigElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * X509IssuerSerial Element
 *
 * <p>
 * &lt;X509IssuerSerial&gt;
 * <br>&lt;X509IssuerName /&gt;<br>
 * &lt;X509SerialNumber /&gt;
 * &lt;/X509IssuerSerial&gt;
 * </p>
 */
public
class XMLX509IssuerSerial extends SigElement {
	//==========================================================
	// CLASS VARIABLES
	//==========================================================
	public static final String _tagname = "X509IssuerSerial";

	//==========================================================
	// CONSTRUCTORS AND FINALIZER
	//==========================================================
	/**
	 * Creates an <TT>XMLX509IssuerSerial</TT> object with no <TT>Element</TT> .
	 *
	 * @param doc      An XML document.
	 * @param nsString Namespace String
	 * @exception XMLSecurityException
	 */
	public XMLX509IssuerSerial(Document doc, Hashtable nsString) throws XMLSecurityException {
		// Only the SigElement constructor runs, so the element starts with no issuer name or
		// serial number.
		super(doc, nsString);

		_logger.exiting(this.getClass().getName(), "XMLX509IssuerSerial");
	}

	/**
	 * Retrieves XMLX509IssuerSerial element template from an XML file.
	 *
	 * @param elem <br>X509IssuerSerialElement
	 * @exception XMLSecurityException
	 */
	public XMLX509IssuerSerial(Element elem) throws XMLSecurityException {
		// XMLX509Data wraps each matching child through this constructor, and its getter returns
		// null if the constructor throws.
		super(elem);

		_logger.exiting(this.getClass().getName(), "XMLX509IssuerSerial");
	}

	//==========================================================
	// INSTANCE METHODS
	//==========================================================
	
	/**
	 * @see jp.co.obtezo.xml.security.sig.SigElement#getBaseLocalName()
	 */
	public String getBaseLocalName() {
		// XMLX509Data finds and counts children by this same constant, so changing it affects both
		// writing and lookup.
		return _tagname;
	}
	
	/**
	 * @see jp.co.obtezo.xml.security.sig.SigElement#setUniqueId()
	 */
	public void setUniqueId() {
		// Hands "is" to the inherited setUniqueId(String).
		super.setUniqueId("is");
	}

}
