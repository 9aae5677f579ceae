/*
 * Wraps a ds:RSAKeyValue element for an RSA public key, either building it from an RSAPublicKey or
 * wrapping an existing DOM element for parsing. The building constructor creates an XMLModulus
 * child first and an XMLExponent child second and appends them in that order, so the modulus
 * always comes before the exponent in the output. Both children are built with this object's
 * document and namespace support, so they share the prefix mapping set up by the SigElement
 * constructor.
 */
package jp.co.obtezo.xml.security.sig.keyInfo;

import java.security.interfaces.RSAPublicKey;
import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.SigElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * RSAKeyValue Element
 *
 * <p><strong>Summary: </strong>
 * <pre>
 * ds:RSAKeyValueElement
 *  +---- ds:Modulus
 *  +---- ds:Exponent
 * </pre>
 * </p>
 */
public
class XMLRSAKeyValue extends SigElement {
	//==========================================================
	// CLASS VARIABLES
	//==========================================================
	public static final String _tagname = "RSAKeyValue";

	//==========================================================
	// CLASS CONSTANTS
	//==========================================================
	/* ds:rsa URI */
	private static final String RSAKEY = "http://www.w3.org/2000/09/xmldsig#rsa";

	//==========================================================
	// INSTANCE VARIABLES
	//==========================================================
	XMLModulus modulus = null;
	/**
	 * Set only by the key-taking constructor. The other two constructors leave both fields null,
	 * and the parse constructor does not read existing Modulus and Exponent children into them.
	 */
	XMLExponent exponent = null;

	//==========================================================
	// CONSTRUCTORS AND FINALIZER
	//==========================================================
	/**
	 * Creates an <TT>XMLRSAKeyValue</TT> object with no <TT>Element</TT> .
	 *
	 * @param doc      An XML document.
	 * @param nsString Namespace String
	 * @exception XMLSecurityException
	 */
	public XMLRSAKeyValue(Document doc, Hashtable nsString) throws XMLSecurityException {
		// Only the SigElement constructor runs here, so the element starts with no Modulus or
		// Exponent child.
		super(doc, nsString);

		_logger.exiting(this.getClass().getName(), "XMLRSAKeyValue");
	}

	/**
	 * Creates an <TT>XMLRSAKeyValue</TT> object with a <TT>Element</TT> .
	 *
	 * @param doc      An XML document.
	 * @param nsString Namespace String
	 * @param pk       RSAPublicKey
	 * @exception XMLSecurityException
	 */
	public XMLRSAKeyValue(Document doc, Hashtable nsString, RSAPublicKey pk)
        throws XMLSecurityException {
		super(doc, nsString);
		
		if(pk != null) {
			// The key's BigInteger modulus becomes the first child. The exponent has to be
			// appended after it to keep the modulus-then-exponent order.
			modulus = new XMLModulus(this.doc, getNamespaceSupport(), pk.getModulus());
			element.appendChild(modulus.getElement());
			
			exponent = new XMLExponent(this.doc, getNamespaceSupport(), pk.getPublicExponent());
			element.appendChild(exponent.getElement());
	
			_logger.exiting(this.getClass().getName(), "XMLRSAKeyValue");
		} else {
			// A null key is rejected rather than producing an RSAKeyValue element with no
			// children.
			throw new XMLKeyInfoException("invalid parameter");
		}
	}

	/**
	 * Creates an <TT>XMLRSAKeyValue</TT> object for parse.<BR>
	 * The element must be a element of RSAKeyValue.
	 *
	 * @param elem
	 * @exception XMLSecurityException
	 */
	public XMLRSAKeyValue(Element elem) throws XMLSecurityException {
		// Wraps the given element as it is; its children are not copied into the modulus and
		// exponent fields.
		super(elem);

		_logger.exiting(this.getClass().getName(), "XMLRSAKeyValue");
	}

	//==========================================================
	// INSTANCE METHODS
	//==========================================================
	
	/**
	 * @see jp.co.obtezo.xml.security.sig.SigElement#getBaseLocalName()
	 */
	public String getBaseLocalName() {
		// Reports "RSAKeyValue" to SigElement as this type's local name.
		return _tagname;
	}
	
	/**
	 * @see jp.co.obtezo.xml.security.sig.SigElement#setUniqueId()
	 */
	public void setUniqueId() {
		// Hands "rsa" to the inherited setUniqueId(String); each element type in this package
		// passes its own string.
		super.setUniqueId("rsa");
	}

}
