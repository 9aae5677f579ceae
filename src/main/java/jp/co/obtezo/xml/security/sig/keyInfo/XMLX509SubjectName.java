/*
 * Wraps a ds:X509SubjectName element, either new in a given document or around an existing one for
 * parsing. The class writes no subject text of its own. XMLX509Data adds these elements as
 * children and reads them back by the shared tag name constant.
 */
package jp.co.obtezo.xml.security.sig.keyInfo;

import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.SigElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * X509SubjectName Element
 *
 * <p>
 * &lt;X509SubjectName Id="XMLID"&gt;
 * <br>(text)<br>
 * &lt;/X509SubjectName&gt;
 * </p>
 */
public
class XMLX509SubjectName extends SigElement {
	//==========================================================
	// CLASS VARIABLES
	//==========================================================
	public static final String _tagname = "X509SubjectName";

	//==========================================================
	// CONSTRUCTORS AND FINALIZER
	//==========================================================
	/**
	 * Creates an <TT>XMLX509SubjectName</TT> object with no <TT>Element</TT> .
	 *
	 * @param doc      An XML document.
	 * @param nsString Namespace String
	 * @exception XMLSecurityException
	 */
	public XMLX509SubjectName(Document doc, Hashtable nsString) throws XMLSecurityException {
		// Only the SigElement constructor runs, so the new element starts with no text.
		super(doc, nsString);

		_logger.exiting(this.getClass().getName(), "XMLX509SubjectName");
	}

	/**
	 * Retrieves XMLX509SubjectName element template from an XML file.
	 *
	 * @param elem <br>X509SubjectNameElement
	 * @exception XMLSecurityException
	 */
	public XMLX509SubjectName(Element elem) throws XMLSecurityException {
		// XMLX509Data wraps each X509SubjectName child it finds through this constructor, and
		// returns null if the constructor throws.
		super(elem);

		_logger.exiting(this.getClass().getName(), "XMLX509SubjectName");
	}

	//==========================================================
	// INSTANCE METHODS
	//==========================================================
	
	/**
	 * @see jp.co.obtezo.xml.security.sig.SigElement#getBaseLocalName()
	 */
	public String getBaseLocalName() {
		// XMLX509Data counts and finds subject-name children by this same constant.
		return _tagname;
	}

	/**
	 * @see jp.co.obtezo.xml.security.sig.SigElement#setUniqueId()
	 */
	public void setUniqueId() {
		// Hands "name" to the inherited setUniqueId(String).
		super.setUniqueId("name");
	}

}
