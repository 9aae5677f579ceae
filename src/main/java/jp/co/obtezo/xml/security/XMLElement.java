/*
 * Wraps one DOM element of a fixed namespace and local name, which subclasses supply through
 * getBaseNamespace and getBaseLocalName, and gives typed access to its Id attribute, text content
 * and child elements. Constructors either build a new element, in a fresh document or a given one,
 * or wrap and check an existing element. Every path fills namespaceSupport, a prefix-to-URI map
 * that createElement and getPrefix use to decide whether a namespace declaration has to be
 * written. Text helpers store raw, Base64 or BigInteger values, and getEncoded runs the element
 * through a transform chosen by URI.
 */
package jp.co.obtezo.xml.security;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.co.obtezo.xml.log.Logger;
import jp.co.obtezo.xml.security.config.BehaviorMapper;
import jp.co.obtezo.xml.security.config.JCEMapper;
import jp.co.obtezo.xml.security.sig.algorithm.TransformAlgorithmSpi;
import jp.co.obtezo.xml.security.sig.algorithm.TransformContainer;
import jp.co.obtezo.xml.security.sig.algorithm.TransformerLoader;
import jp.co.obtezo.xml.security.sig.transform.Base64;
import jp.co.obtezo.xml.security.sig.transform.XMLTransformException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class XMLElement {
	/**
	 * One JCE mapping instance shared by every subclass and loaded once with the class.
	 */
	protected static JCEMapper mapper = JCEMapper.getInstance();
	
	protected Element element = null;

	protected Document doc = null;

	/**
	 * Maps each prefix to its namespace URI, with the default namespace under the key "", as seen
	 * from this element.
	 */
	protected Hashtable namespaceSupport = null;

	protected Logger _logger = null;

	public static final String _ATTR_ID = "Id";

	public XMLElement() throws XMLSecurityException {
		// The logger is set first because the entering call and createElement both use it.
		_logger = Logger.getLogger(this.getClass().getName());
		_logger.entering(this.getClass().getName(), getBaseLocalName());
		
		try{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);	
			DocumentBuilder db = dbf.newDocumentBuilder();
			// A new, empty, namespace-aware document whose root becomes the created element, so
			// the no-argument form always yields a standalone tree.
			doc = db.newDocument();
			element = createElement(doc, "", new Hashtable());
			doc.appendChild(element);
		}
		catch(ParserConfigurationException e){
			throw new XMLSecurityException("ParserException:" + e.getMessage());
		}
	}

	/**
	 * Same as the no-argument form but qualifies the element with the given prefix; a null prefix
	 * is rejected, while "" gives an unprefixed element.
	 */
	public XMLElement(String prefix) throws XMLSecurityException {
		_logger = Logger.getLogger(this.getClass().getName());
		String[] par = {
			prefix
		};
		_logger.entering(this.getClass().getName(), getBaseLocalName(), par);
		
		if (prefix != null) {
			try{
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setNamespaceAware(true);	
				DocumentBuilder db = dbf.newDocumentBuilder();
				doc = db.newDocument();
				element = createElement(doc, prefix, new Hashtable());
				doc.appendChild(element);
			}
			catch(ParserConfigurationException e){
				throw new XMLSecurityException("ParserException:" + e.getMessage());
			}
		}
		else {
			throw new XMLSecurityException("Invalid prefix");
		}
	}

	public XMLElement(Document doc) throws XMLSecurityException {
		_logger = Logger.getLogger(this.getClass().getName());
		Object[] par = {
			doc
		};
		_logger.entering(this.getClass().getName(), getBaseLocalName(), par);

		if (doc != null) {
			this.doc = doc;
			// The element is created in the given document but not attached, so the caller must
			// insert it into the tree.
			element = createElement(doc, "", new Hashtable());
		}
		else {
			throw new XMLSecurityException("Invalid document");
		}
	}
	
	public XMLElement(Document doc, String prefix) throws XMLSecurityException {
		_logger = Logger.getLogger(this.getClass().getName());
		Object[] par = {
			doc, prefix
		};
		_logger.entering(this.getClass().getName(), getBaseLocalName(), par);

		if (doc != null && prefix != null) {
			this.doc = doc;
			element = createElement(doc, prefix, new Hashtable());
		}
		else {
			throw new XMLSecurityException("Invalid document or Invalid prefix");
		}
	}

	public XMLElement(Document doc, Hashtable namespaceSupport) throws XMLSecurityException {
		_logger = Logger.getLogger(this.getClass().getName());
		Object[] par = {
			doc, namespaceSupport
		};
		_logger.entering(this.getClass().getName(), getBaseLocalName(), par);

		if ((doc != null) && (namespaceSupport != null)) {
			this.doc = doc;
			// The prefix is looked up in reverse from the supplied map, so an existing binding for
			// the base namespace is reused and no new declaration is written.
			element = createElement(doc, getPrefix(namespaceSupport), namespaceSupport);
		}
		else {
			throw new XMLSecurityException("Invalid document or Invalid namespace");
		}
	}

	public XMLElement(Document doc, String prefix, Hashtable namespaceSupport) throws XMLSecurityException {
		_logger = Logger.getLogger(this.getClass().getName());
		Object[] par = {
			doc, prefix, namespaceSupport
		};
		_logger.entering(this.getClass().getName(), getBaseLocalName(), par);

		if ((doc != null) && (prefix != null) && (namespaceSupport != null)) {
			this.doc = doc;
			element = createElement(this.doc, prefix, namespaceSupport);
		}
		else {
			throw new XMLSecurityException("Invalid document or Invalid namespace");
		}
	}

	public XMLElement(Element elem) throws XMLSecurityException {
		_logger = Logger.getLogger(this.getClass().getName());
		Object[] par = {
			elem
		};
		_logger.entering(this.getClass().getName(), getBaseLocalName(), par);
		
		if (elem != null) {
			doc = elem.getOwnerDocument();
			element = elem;
			if (element.getNamespaceURI() != null) {
				// Wrapping succeeds only when both the namespace and local name match the
				// subclass's base values, so a class whose base namespace is null can never wrap
				// an element.
				if (element.getNamespaceURI().equals(getBaseNamespace()) && element.getLocalName().equals(getBaseLocalName())) {
					createNamespaceSupport();
				}
				else {
					throw new XMLSecurityException("Invalid element");
				}
			}
			else {
				throw new XMLSecurityException("Invalid element");
			}
		}
		else {
			throw new XMLSecurityException("Invalid parameter");
		}
	}

	public Document getDocument() {
		Object retval = doc;
		_logger.exiting(this.getClass().getName(), "getDocument", retval);
		return doc;
	}

	public Element getElement() {
		Object retval = element;
		_logger.exiting(this.getClass().getName(), "getElement", retval);		
		return element;
	}

	public String getId() {
		_logger.entering(this.getClass().getName(), "getId");
		
		String id = null;
		// Reads an unqualified attribute, which by DOM rules yields an empty string rather than
		// null when it is absent.
		id = element.getAttributeNS(null, _ATTR_ID);
		_logger.exiting(this.getClass().getName(), "getId", id);
		return id;
	}
	
	public void setId(String Id) {
		Object[] par = {
			Id
		};
		_logger.entering(this.getClass().getName(), "setId", par);

		// A null Id is ignored and leaves any existing attribute unchanged.
		if (Id != null) {
			element.setAttributeNS(null, _ATTR_ID, Id);
		}
		_logger.exiting(this.getClass().getName(), "setId");
	}
	
	public abstract void setUniqueId();

	public void setUniqueId(String tag) {
		Object[] par = { tag };

		_logger.entering(this.getClass().getName(), "setUniqueId", par);
		SecureRandom sr = new SecureRandom();
		
		String id = null;
		boolean idSerch = false;
		do{
			// The leading zeros pad short hex strings before the last eight characters are kept,
			// so nextInt() = 255 gives "ff", then "00000000ff", then "000000ff", and the id
			// becomes tag + "-id-000000ff".
			String pr = "00000000" + Integer.toHexString(sr.nextInt());
			id = tag + "-id-" + pr.substring(pr.length() - 8);
			
			// The loop retries with new random values until no element in the document already
			// carries the candidate id.
			Node target = getElementByAttrId(doc, id);
			if(target == null){
				//ID is unique
				idSerch = true;
			}
			else{
				//ID is not unique
				idSerch = false;
			}
		}while(!idSerch);
		
		_logger.finer("id = " + id);
		setId(id);
		_logger.exiting(this.getClass().getName(), "setUniqueId");
	}
	
	/**
	 * Only declarations written on this element itself are collected; bindings inherited from
	 * ancestors are not included.
	 */
	private void createNamespaceSupport() {
		_logger.entering(this.getClass().getName(), "createNamespaceSupport");

		namespaceSupport = new Hashtable();

		NamedNodeMap map = element.getAttributes();
		for (int i = 0; i < map.getLength(); i++) {
			String name = map.item(i).getNodeName();
			String value = map.item(i).getNodeValue();
			if (name.indexOf(':') >= 0) {
				String ns = name.substring(0, name.indexOf(':'));
				String prefix = name.substring(name.indexOf(':') + 1);
				// An attribute such as xmlns:ds="u" stores ds to u; other prefixed attributes, and
				// an empty prefix after the colon, are skipped.
				if (ns.equals("xmlns") && prefix.length() != 0) {
					namespaceSupport.put(prefix, value);
					_logger.finer("put " + prefix + ":" + value);
				}
			}
			else if (name.equals("xmlns")) {
				namespaceSupport.put("", value);
				_logger.finer("put \"\":" + value);
			}
		}
		_logger.exiting(this.getClass().getName(), "createNamespaceSupport");
	}

	public Hashtable getNamespaceSupport() {
		Object retval = namespaceSupport;
		_logger.exiting(this.getClass().getName(), "getNamespaceSupport", retval);
		return namespaceSupport;
	}

	public abstract String getBaseNamespace();

	public abstract String getBaseLocalName();

	/**
	 * Builds the base element and replaces this.namespaceSupport with a copy of the given map plus
	 * any binding it declares, so the caller's map is never changed.
	 */
	public Element createElement(Document doc, String prefix, Hashtable namespaceSupport) {
		Object[] par = {
			doc, prefix, namespaceSupport
		};
		_logger.entering(this.getClass().getName(), "createElement", par);
		
		Element elem = null;

		this.namespaceSupport = namespaceSupport != null ? (Hashtable) namespaceSupport.clone() : new Hashtable();
		String namespaceURI = getBaseNamespace();
		String localName = getBaseLocalName();
		if (namespaceURI == null) {
			elem = doc.createElementNS(null, localName);
		}
		else if (namespaceSupport != null) {
			// When the map already binds this prefix to the base URI, no xmlns attribute is
			// written; for example, a map holding ds to the base URI produces a plain ds:Local
			// element.
			String ns = (String) this.namespaceSupport.get(prefix);
			if (!namespaceURI.equals(ns)) {
				_logger.finer("set namespace");
				// Null and "" are treated alike and give an unprefixed element that declares the
				// default namespace.
				if (prefix == null || prefix.length() == 0) {
					_logger.finer("no prefix");
					elem = doc.createElementNS(namespaceURI, localName);
					elem.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", namespaceURI);
					this.namespaceSupport.put("", namespaceURI);
				}
				else {
					_logger.finer("prefix = " + prefix);
					elem = doc.createElementNS(namespaceURI, prefix + ":" + localName);
					elem.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:" + prefix, namespaceURI);
					this.namespaceSupport.put(prefix, namespaceURI);
				}
			}
			else {
				_logger.finer("already set namespace");
				if (prefix == null || prefix.length() == 0) {
					elem = doc.createElementNS(namespaceURI, localName);
				}
				else {
					elem = doc.createElementNS(namespaceURI, prefix + ":" + localName);
				}
			}
		}
		else {
			if (prefix == null || prefix.length() == 0) {
				elem = doc.createElementNS(namespaceURI, localName);
				elem.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", namespaceURI);
				this.namespaceSupport.put("", namespaceURI);
			}
			else {
				elem = doc.createElementNS(namespaceURI, prefix + ":" + localName);
				elem.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:" + prefix, namespaceURI);
				this.namespaceSupport.put(prefix, namespaceURI);
			}
		}

		_logger.exiting(this.getClass().getName(), "createElement", elem);
		return elem;
	}

	/**
	 * Counts only direct element children, and index is zero-based among the matches; with
	 * children A, B, A and index 1 the second A is returned, and null is returned when there are
	 * fewer matches.
	 */
	public Element getDirectChildElement(String namespace, String localname, int index) {
		Object[] par = {
			namespace, localname, Integer.valueOf(index)
		};
		_logger.entering(this.getClass().getName(), "getDirectChildElement", par);

		Element retval = null;
		int count = 0;
		NodeList list = element.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				String ns = node.getNamespaceURI();
				String name = node.getLocalName();
				// A null namespace matches only elements with no namespace, and a non-null one
				// needs an exact match.
				if (((namespace != null && ns != null && namespace.equals(ns)) || (namespace == null && ns == null)) && localname.equals(name)) {
					if (count == index) {
						retval = (Element) node;
						break;
					}
					else {
						count++;
					}
				}
			}
		}
		_logger.exiting(this.getClass().getName(), "getDirectChildElement", retval);

		return retval;
	}

	public int getLength(String namespace, String localname) {
		Object[] par = {
			namespace, localname
		};
		_logger.entering(this.getClass().getName(), "getLength", par);
		
		int count = 0;
		NodeList list = element.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				String ns = node.getNamespaceURI();
				String name = node.getLocalName();
				// Uses the same matching rule as getDirectChildElement, so any index below this
				// count finds an element.
				if (((namespace != null && ns != null && namespace.equals(ns)) || (namespace == null && ns == null)) && localname.equals(name)) {
					count++;
				}
			}
		}
		_logger.exiting(this.getClass().getName(), "getLength", Integer.valueOf(count));
		return count;
	}

	/**
	 * Returns the first prefix found whose URI equals the base namespace, or "" when there is none
	 * or the base namespace is null; Hashtable order is unspecified, so when several prefixes
	 * share the URI any one of them may be chosen.
	 */
	protected String getPrefix(Hashtable namespaceSupport) {
		Object[] par = {
			namespaceSupport
		};
		_logger.entering(this.getClass().getName(), "getPrefix", par);
		
		String prefix = "";
		String namespaceURI = getBaseNamespace();
		if (namespaceURI != null) {
			_logger.finer("namespaceURI = " + namespaceURI);
			for (Enumeration keys = namespaceSupport.keys(); keys.hasMoreElements();) {
				String storedPrefix = (String) keys.nextElement();
				String ns = (String) namespaceSupport.get(storedPrefix);
				_logger.finer("stored namespace = " + storedPrefix + ":" + ns);
				if (ns.equals(namespaceURI)) {
					prefix = storedPrefix;
					break;
				}
			}
		}
		
		_logger.exiting(this.getClass().getName(), "getPrefix", prefix);
		return prefix;
	}

	protected void setText(String text) {
		String[] par = {text};
		_logger.entering(this.getClass().getName(), "setText", par);
		
		// Only text-node children are removed; element, CDATA and other children stay, and the new
		// text is appended after them.
		if (element.hasChildNodes()) {
			NodeList child = element.getChildNodes();
			// Walks backwards so that removing a node does not shift the positions still to be
			// visited.
			for (int i = child.getLength() - 1; i >= 0; i--) {
				Node node = child.item(i);
				if (node.getNodeType() == Node.TEXT_NODE) {
					element.removeChild(node);
				}
			}
		}
		Node textNode = doc.createTextNode(text);
		element.appendChild(textNode);
		_logger.exiting(this.getClass().getName(), "setText");
	}

	protected String getText() {
		_logger.entering(this.getClass().getName(), "getText");
		// Concatenates every direct text-node child in document order and returns "" when there
		// are none.
		String data = "";
		if (element.hasChildNodes()) {
			NodeList child = element.getChildNodes();
			for (int i = 0; i < child.getLength(); i++) {
				Node node = child.item(i);
				if (node.getNodeType() == Node.TEXT_NODE) {
					data += node.getNodeValue();
				}
			}
		}

		_logger.exiting(this.getClass().getName(), "getText", data);
		return data;
	}

	protected void setBase64Text(byte[] bytes) {
		Object[] par = {bytes};
		_logger.entering(this.getClass().getName(), "setBase64Text", par);
		setText(Base64.encode(bytes));
		_logger.exiting(this.getClass().getName(), "setBase64Text");
		
	}

	protected byte[] getBase64Text() {
		_logger.entering(this.getClass().getName(), "getBase64Text");
		return (Base64.decode(getText()));

	}
	
	protected void setBigInteger(BigInteger b){
		Object[] par = {b};
		_logger.entering(this.getClass().getName(), "setBigInteger", par);
		// toByteArray is signed two's-complement, so 128 is stored as the bytes 0x00 0x80, and
		// getBigInteger reads it back with the same sign rule.
		setText(Base64.encode(b.toByteArray()));
		
	}

	protected BigInteger getBigInteger(){
		_logger.entering(this.getClass().getName(), "getBigInteger");
		return (new BigInteger(Base64.decode(getText())));

	}
	
	protected Element getElementByAttrId(Document doc, String id) {
		Object[] par = {
			doc, id
		};
		_logger.entering(this.getClass().getName(), "getElementById", par);
		
		Element retval = null;		
		
		//ID XML UNIQUE
		retval = doc.getElementById(id);
		
		//NO ID XML UNIQUE
		if(retval == null){
			BehaviorMapper.getInstance();
			String id_read = BehaviorMapper.getValue("ID_Read");			
			
			// When the ID_Read setting is anything other than "on", every element in the document
			// is scanned; when it is "on", only elements in this class's base namespace are.
			if(!id_read.equals("on")){
				NodeList list = doc.getElementsByTagName("*");
				for (int i = 0; (i < list.getLength() && retval == null); i++) {
					Element elem = (Element) list.item(i);
					NamedNodeMap nnm = elem.getAttributes();
					for(int j = 0; j < nnm.getLength(); j++){
						// The attribute name is compared ignoring case against "Id" and uses the
						// qualified name, so a prefixed attribute such as x:Id never matches.
						if (((Attr) nnm.item(j)).getName().toUpperCase(Locale.ROOT).equals(_ATTR_ID.toUpperCase())) {
							if (((Attr) nnm.item(j)).getValue().equals(id)) {
								retval = elem;
								break;
							}
						}
					}
				}
			}
			else{
				NodeList list = doc.getElementsByTagNameNS(this.getBaseNamespace(), "*");
				for (int i = 0; (i < list.getLength() && retval == null); i++) {
					Element elem = (Element) list.item(i);
					NamedNodeMap nnm = elem.getAttributes();
					for(int j = 0; j < nnm.getLength(); j++){
						if (((Attr) nnm.item(j)).getName().toUpperCase(Locale.ROOT).equals(_ATTR_ID.toUpperCase())) {
							if (((Attr) nnm.item(j)).getValue().equals(id)) {
								retval = elem;
								break;
							}
						}
					}
				}
			}
		}
		
		return retval;
	}

	public byte[] getEncoded(String canonicalizationURI)
																	throws XMLTransformException {
		Object[] par = {
			canonicalizationURI
		};
		_logger.entering(this.getClass().getName(), "getEncoded", par);
		
		byte[] val = null;
		try {
			// The element is wrapped, passed through the transform that TransformerLoader returns
			// for the URI, and the serialized result is returned as bytes.
			TransformContainer obj = new TransformContainer(element);
			TransformAlgorithmSpi trans = TransformerLoader.classLoad(canonicalizationURI);
			obj = trans.perform(obj);
			val = obj.getBytes();
		}
		catch (XMLTransformException e) {
			// Any transform failure is replaced by a new exception with a fixed message.
			throw new XMLTransformException("invalid transformURI");
		}

		_logger.exiting(this.getClass().getName(), "getEncoded", val);
		return val;
	}
}
