/*
 * Wraps a ds:X509Data element that gathers issuer-serial pairs, SKIs, subject names, certificates,
 * CRLs and elements from other namespaces. The typed addChild overloads append each wrapped
 * child's element in call order. The indexed getters find a direct child by ds local name through
 * the inherited getDirectChildElement and wrap it in a new object on every call. Each getter has a
 * Length method that counts the same name through getLength. Children outside the base namespace
 * are handled by addChild(Element), getOtherChild and getOtherChildLength, which share one filter.
 */
package jp.co.obtezo.xml.security.sig.keyInfo;

import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.SigElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * X509Data Element
 *
 * <p>
 * &lt;X509Data Id="XMLID"&gt;
 * <br>Choice(X509IssuerSerial/X509SKI/X509SubjectName/X509Certificate/X509CRL/(Others))<br>
 * ...<br>
 * &lt;/X509Data&gt;
 * </p>
 */
public
class XMLX509Data extends SigElement {
	//==========================================================
	// CLASS VARIABLES
	//==========================================================
	public static final String _tagname = "X509Data";

	//==========================================================
	// CONSTRUCTORS AND FINALIZER
	//==========================================================
	/**
	 * Creates an <TT>XMLX509Data</TT> object with no <TT>Element</TT> .
	 *
	 * @param doc      An XML document.
	 * @param nsString Namespace String
	 * @exception XMLSecurityException
	 */
	public XMLX509Data(Document doc, Hashtable nsString) throws XMLSecurityException {
		super(doc, nsString);

		_logger.exiting(this.getClass().getName(), "XMLX509Data");
	}

	/**
	 * Retrieves XMLX509Data element template from an XML file.
	 *
	 * @param elem <br>X509DataElement
	 * @exception XMLSecurityException
	 */
	public XMLX509Data(Element elem) throws XMLSecurityException {
		super(elem);

		_logger.exiting(this.getClass().getName(), "XMLX509Data");
	}

	//==========================================================
	// INSTANCE METHODS
	//==========================================================

	/**
	 * 引数で指定されたXMLX509IssuerSerialオブジェクトを子要素に追加する.
	 *
	 * @param x509IssuerSerial <br>追加するXMLX509IssuerSerialオブジェクト
	 */
	public void addChild(XMLX509IssuerSerial x509IssuerSerial) {
		_logger.entering(this.getClass().getName(), "addChild", new Object[]{x509IssuerSerial});

		// The child must be non-null and built on this object's document, because its element is
		// appended directly without importNode. DOM appendChild raises WRONG_DOCUMENT_ERR for a
		// node owned by another document.
		element.appendChild(x509IssuerSerial.getElement());

		_logger.exiting(this.getClass().getName(), "addChild");
	}

	/**
	 * 引数で指定されたXMLX509SKIオブジェクトを子要素に追加する.
	 *
	 * @param x509SKI <br>追加するXMLX509SKIオブジェクト
	 */
	public void addChild(XMLX509SKI x509SKI) {
		_logger.entering(this.getClass().getName(), "addChild", new Object[]{x509SKI});

		// Children keep the order of the addChild calls whatever their type, so the caller decides
		// the order in the output.
		element.appendChild(x509SKI.getElement());

		_logger.exiting(this.getClass().getName(), "addChild");
	}

	/**
	 * 引数で指定されたXMLX509SubjectNameオブジェクトを子要素に追加する.
	 *
	 * @param x509SubjectName <br>追加するXMLX509SubjectNameオブジェクト
	 */
	public void addChild(XMLX509SubjectName x509SubjectName) {
		_logger.entering(this.getClass().getName(), "addChild", new Object[]{x509SubjectName});

		element.appendChild(x509SubjectName.getElement());

		_logger.exiting(this.getClass().getName(), "addChild");
	}

	/**
	 * 引数で指定されたXMLX509Certificateオブジェクトを子要素に追加する.
	 *
	 * @param x509Certificate <br>追加するXMLX509Certificateオブジェクト
	 */
	public void addChild(XMLX509Certificate x509Certificate) {
		_logger.entering(this.getClass().getName(), "addChild", new Object[]{x509Certificate});

		element.appendChild(x509Certificate.getElement());

		_logger.exiting(this.getClass().getName(), "addChild");
	}

	/**
	 * 引数で指定されたXMLX509CRLオブジェクトを子要素に追加する.
	 *
	 * @param x509CRL <br>追加するXMLX509CRLオブジェクト
	 */
	public void addChild(XMLX509CRL x509CRL) {
		_logger.entering(this.getClass().getName(), "addChild", new Object[]{x509CRL});

		// The same append rule as the other typed overloads applies; a CRL element that already
		// has a parent is moved here.
		element.appendChild(x509CRL.getElement());

		_logger.exiting(this.getClass().getName(), "addChild");
	}

	/**
	 * その他の名前空間のエレメントを子要素に追加する.
	 *
	 * @param elem ds名前空間以外の子要素
	 */
	public void addChild(Element elem) throws XMLKeyInfoException {
		_logger.entering(this.getClass().getName(), "addChild", new Object[]{elem});

		if(elem != null) {
			// ds名前空間のエレメントは追加しない
			String ns = elem.getNamespaceURI();
			// Only elements in the base namespace are refused. An element with no namespace has a
			// null URI, which does not equal the base namespace, so it is accepted.
			if(! getBaseNamespace().equals(ns)) {
				// A node from another document is deep-copied with importNode and the copy is
				// appended, leaving the caller's node untouched. A node from this document is
				// moved instead and leaves its old parent.
				if(! doc.equals(elem.getOwnerDocument())) {
					element.appendChild(doc.importNode(elem, true));
				} else {
					element.appendChild(elem);
				}
			} else {
				throw new XMLKeyInfoException("invalid namespace:" + ns);
			}
		} else {
			// A null element raises an error instead of being ignored.
			throw new XMLKeyInfoException("invalid parameter(element = null)");
		}

		_logger.exiting(this.getClass().getName(), "addChild");
	}

	/**
	 * 引数で指定されたインデックスのXMLX509IssuerSerialオブジェクトを返す.
	 *
	 * @param index <br>取得するXMLX509IssuerSerialオブジェクトのインデックス
	 * @return XMLX509IssuerSerialオブジェクト
	 */
	public XMLX509IssuerSerial getX509IssuerSerial(int index) {
		_logger.entering(this.getClass().getName(), "getX509IssuerSerial", new Object[]{Integer.valueOf(index)});

		XMLX509IssuerSerial retval = null;

		// Finding the child, and what the index means, are left to getDirectChildElement; when
		// nothing matches, the method logs a warning and returns null.
		Element elem = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", XMLX509IssuerSerial._tagname, index);

		if(elem != null) {
			try {
				// A wrapping failure is swallowed and returned as null, just like a missing child,
				// so a null result cannot tell the two cases apart.
				retval = new XMLX509IssuerSerial(elem);
			} catch(XMLSecurityException e) {
				retval = null;
			}
		} else {
			_logger.warning("no X509IssuerSerial element");
		}

		_logger.exiting(this.getClass().getName(), "getX509IssuerSerial", retval);

		return retval;
	}

	/**
	 * XMLX509IssuerSerialオブジェクトの数を返す
	 *
	 * @return XMLX509IssuerSerialオブジェクトの数
	 */
	public int getX509IssuerSerialLength() {
		// Counts with the same namespace and local name that getX509IssuerSerial looks up, so the
		// two agree on which children exist.
		return getLength("http://www.w3.org/2000/09/xmldsig#", XMLX509IssuerSerial._tagname);
	}

	/**
	 * 引数で指定されたインデックスのXMLX509SKIオブジェクトを返す.
	 *
	 * @param index <br>取得するXMLX509SKIオブジェクトのインデックス
	 * @return XMLX509SKIオブジェクト
	 */
	public XMLX509SKI getX509SKI(int index) {
		_logger.entering(this.getClass().getName(), "getX509SKI", new Object[]{Integer.valueOf(index)});

		XMLX509SKI retval = null;

		// Uses the literal "X509SKI" instead of a class constant; it has to match the local name
		// that XMLX509SKI elements carry.
		Element elem = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", "X509SKI", index);

		if(elem != null) {
			try {
				retval = new XMLX509SKI(elem);
			} catch(XMLSecurityException e) {
				retval = null;
			}
		} else {
			_logger.warning("no X509SKI element");
		}

		_logger.exiting(this.getClass().getName(), "getX509SKI", retval);

		return retval;
	}

	/**
	 * XMLX509SKIオブジェクトの数を返す
	 *
	 * @return XMLX509SKIオブジェクトの数
	 */
	public int getX509SKILength() {
		// Uses the same literal as getX509SKI, so the count and the lookup stay in step.
		return getLength("http://www.w3.org/2000/09/xmldsig#", "X509SKI");
	}

	/**
	 * 引数で指定されたインデックスのXMLX509SubjectNameオブジェクトを返す.
	 *
	 * @param index <br>取得するXMLX509SubjectNameオブジェクトのインデックス
	 * @return XMLX509SubjectNameオブジェクト
	 */
	public XMLX509SubjectName getX509SubjectName(int index) {
		_logger.entering(this.getClass().getName(), "getX509SubjectName", new Object[]{Integer.valueOf(index)});

		XMLX509SubjectName retval = null;

		// Looks up by XMLX509SubjectName._tagname; a wrapping failure gives null, as in the other
		// getters.
		Element elem = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", XMLX509SubjectName._tagname, index);

		if(elem != null) {
			try {
				retval = new XMLX509SubjectName(elem);
			} catch(XMLSecurityException e) {
				retval = null;
			}
		} else {
			_logger.warning("no X509SubjectName element");
		}

		_logger.exiting(this.getClass().getName(), "getX509SubjectName", retval);

		return retval;
	}

	/**
	 * XMLX509SubjectNameオブジェクトの数を返す
	 *
	 * @return XMLX509SubjectNameオブジェクトの数
	 */
	public int getX509SubjectNameLength() {
		return getLength("http://www.w3.org/2000/09/xmldsig#", XMLX509SubjectName._tagname);
	}

	/**
	 * 引数で指定されたインデックスのXMLX509Certificateオブジェクトを返す.
	 *
	 * @param index <br>取得するXMLX509Certificateオブジェクトのインデックス
	 * @return XMLX509Certificateオブジェクト
	 */
	public XMLX509Certificate getX509Certificate(int index) {
		_logger.entering(this.getClass().getName(), "getX509Certificate", new Object[]{Integer.valueOf(index)});

		XMLX509Certificate retval = null;

		// The certificate element returned here is not decoded until getCertificate is called on
		// the wrapper.
		Element elem = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", XMLX509Certificate._tagname, index);

		if(elem != null) {
			try {
				retval = new XMLX509Certificate(elem);
			} catch(XMLSecurityException e) {
				retval = null;
			}
		} else {
			_logger.warning("no X509Certificate element");
		}

		_logger.exiting(this.getClass().getName(), "getX509Certificate", retval);

		return retval;
	}

	/**
	 * XMLX509Certificateオブジェクトの数を返す
	 *
	 * @return XMLX509Certificateオブジェクトの数
	 */
	public int getX509CertificateLength() {
		return getLength("http://www.w3.org/2000/09/xmldsig#", XMLX509Certificate._tagname);
	}

	/**
	 * 引数で指定されたインデックスのXMLX509CRLオブジェクトを返す.
	 *
	 * @param index <br>取得するXMLX509CRLオブジェクトのインデックス
	 * @return XMLX509CRLオブジェクト
	 */
	public XMLX509CRL getX509CRL(int index) {
		_logger.entering(this.getClass().getName(), "getX509CRL", new Object[]{Integer.valueOf(index)});

		XMLX509CRL retval = null;

		// Uses the literal "X509CRL" as the local name, the same one getX509CRLLength counts.
		Element elem = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", "X509CRL", index);

		if(elem != null) {
			try {
				retval = new XMLX509CRL(elem);
			} catch(XMLSecurityException e) {
				retval = null;
			}
		} else {
			_logger.warning("no X509CRL element");
		}

		_logger.exiting(this.getClass().getName(), "getX509CRL", retval);

		return retval;
	}

	/**
	 * XMLX509CRLオブジェクトの数を返す
	 *
	 * @return XMLX509CRLオブジェクトの数
	 */
	public int getX509CRLLength() {
		return getLength("http://www.w3.org/2000/09/xmldsig#", "X509CRL");
	}

	/**
	 * ds名前空間以外の子要素を返す.
	 *
	 * @param index <br>ds名前空間以外の子要素のインデックス(0から)
	 * @return 要素
	 */
	public Element getOtherChild(int index) {
		_logger.entering(this.getClass().getName(), "getOtherChild", new Object[]{Integer.valueOf(index)});

		NodeList list = element.getChildNodes();
		Element elem = null;

		// count advances only on element nodes outside the base namespace, so text, comments and
		// ds children use up no index. Example: with children X509Certificate (ds), whitespace
		// text, foo:A and foo:B, index 1 skips the first two, passes foo:A at count 0 and returns
		// foo:B at count 1. A negative or too-large index leaves elem null.
		for(int i = 0, count = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if(node.getNodeType() == Node.ELEMENT_NODE) {
				// An element with no namespace has a null URI and counts as an other child,
				// matching what addChild(Element) accepts.
				if(! getBaseNamespace().equals(node.getNamespaceURI())) {
					if(count == index) {
						elem = (Element) node;
						break;
					}

					count++;
				}
			}
		}

		_logger.exiting(this.getClass().getName(), "getOtherChild", elem);

		return elem;
	}

	/**
	 * ds名前空間以外の子要素数を返す.<BR>
	 *
	 * @return ds名前空間以外の子要素数
	 */
	public int getOtherChildLength() {
		NodeList list = element.getChildNodes();
		int retval = 0;

		// Uses the same filter as getOtherChild, so every index from 0 up to this count minus one
		// returns an element there.
		for(int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if(node.getNodeType() == Node.ELEMENT_NODE) {
				if(! getBaseNamespace().equals(node.getNamespaceURI())) {
					retval++;
				}
			}
		}

		return retval;
	}
	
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
		// Hands "data" to the inherited setUniqueId(String).
		super.setUniqueId("data");
	}

}
