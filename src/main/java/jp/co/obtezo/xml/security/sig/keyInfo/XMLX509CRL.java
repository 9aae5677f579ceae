/*
 * Wraps a ds:X509CRL element (a CRL as Base64 text), new in a given document or
 * around an existing one. XMLX509Data adds these elements as children and reads them back by tag.
 */
package jp.co.obtezo.xml.security.sig.keyInfo;

import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.SigElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * X509CRL Element
 *
 * <p>
 * &lt;X509CRL Id="XMLID"&gt;
 * <br>(text)<br>
 * &lt;/X509CRL&gt;
 * </p>
 */
public
class XMLX509CRL extends SigElement {
	//==========================================================
	// CLASS VARIABLES
	//==========================================================
	public static final String _tagname = "X509CRL";

	//==========================================================
	// CONSTRUCTORS AND FINALIZER
	//==========================================================
	/**
	 * Creates an <TT>XMLX509CRL</TT> object with no <TT>Element</TT> .
	 *
	 * @param doc      An XML document.
	 * @param nsString Namespace String
	 * @exception XMLSecurityException
	 */
	public XMLX509CRL(Document doc, Hashtable nsString) throws XMLSecurityException {
		super(doc, nsString);

		_logger.exiting(this.getClass().getName(), "XMLX509CRL");
	}

	/**
	 * Retrieves XMLX509CRL element template from an XML file.
	 *
	 * @param elem <br>X509CRLElement
	 * @exception XMLSecurityException
	 */
	public XMLX509CRL(Element elem) throws XMLSecurityException {
		super(elem);

		_logger.exiting(this.getClass().getName(), "XMLX509CRL");
	}

	//==========================================================
	// INSTANCE METHODS
	//==========================================================
	
	/**
	 * @see jp.co.obtezo.xml.security.sig.SigElement#getBaseLocalName()
	 */
	public String getBaseLocalName() {
		return _tagname;
	}

	/**
	 * @see jp.co.obtezo.xml.security.sig.SigElement#setUniqueId()
	 */
	public void setUniqueId() {
		super.setUniqueId("crl");
	}

}
