/*
 * Wraps a ds:Transform element together with the transform algorithm that runs for it. Each
 * constructor first gets its DOM element from SigElement, either created new in the given document
 * or passed in after parsing. It then writes or reads the Algorithm attribute and loads a
 * TransformAlgorithmSpi through TransformerLoader, keyed on that URI. The SPI is given this
 * wrapper through setTransform, and perform hands any TransformContainer straight to it. Child
 * content such as an XPath or InclusiveNamespaces element is read back from the DOM each time it
 * is asked for and is never cached.
 */
package jp.co.obtezo.xml.security.sig.transform;

import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLElement;
import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.SigElement;
import jp.co.obtezo.xml.security.sig.algorithm.TransformAlgorithmSpi;
import jp.co.obtezo.xml.security.sig.algorithm.TransformContainer;
import jp.co.obtezo.xml.security.sig.algorithm.TransformerLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Transform Wrapper Class.
 */
public class XMLTransform extends SigElement {
	// elements
	public static final String _tagname= "Transform";

	// attributes
	public static final String _ATTR_ALGORITHM = "Algorithm";

	// identifiers of the transform algorithms
	public static final String _BASE64 = "http://www.w3.org/2000/09/xmldsig#base64";
	public static final String _XPATH =	"http://www.w3.org/TR/1999/REC-xpath-19991116";
	public static final String _ENVELOPED = "http://www.w3.org/2000/09/xmldsig#enveloped-signature";
	public static final String _C14N = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
	public static final String _C14NwithCOMMENTS =
			"http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments";
	
	// private internal
	private TransformAlgorithmSpi trans = null;

	/**
	 * constructs with an Algorithm attribute
	 * 
	 * @param doc
	 * @param namespaceSupport
	 * @param transformURI
	 * @throws XMLSecurityException
	 */
	public XMLTransform(Document doc, Hashtable namespaceSupport, String transformURI)
		throws XMLSecurityException {
		super(doc, namespaceSupport);

		if (transformURI != null) {
			_logger.finer(new StringBuilder()
					.append("setAttribute(").append(_ATTR_ALGORITHM)
					.append("=").append(transformURI).append(")").toString());
			// The attribute has to be written before the loader runs, because getAlgorithm reads
			// the URI back from the element to choose the SPI.
			element.setAttribute(_ATTR_ALGORITHM, transformURI);

			// create transform processor
			_logger.finer("create TransformSPI");
			trans = TransformerLoader.classLoad(getAlgorithm());
			// The SPI is bound to this wrapper before the constructor returns, so every instance
			// that reaches perform has a loaded SPI that has been handed this wrapper.
			trans.setTransform(this);

		} else {
			// A null URI fails with XMLTransformException, so this constructor never returns a
			// wrapper without an algorithm.
			throw new XMLTransformException("invalid transform URI");
		}
		_logger.exiting(this.getClass().getName(), "XMLTransform");
	}

	/**
	 * constructs with Transform Element and xpath string
	 * 
	 * @param doc
	 * @param namespaceSupport
	 * @param transformURI
	 * @param expression
	 * @throws XMLSecurityException
	 */
	public XMLTransform(Document doc, Hashtable namespaceSupport, String transformURI,
			String expression) throws XMLSecurityException {
		super(doc, namespaceSupport);

		// Both values are required; a null in either one throws before the attribute is set or any
		// SPI is loaded.
		if ((transformURI != null) && (expression != null)) {
			_logger.finer(new StringBuilder()
					.append("setAttribute(").append(_ATTR_ALGORITHM)
					.append("=").append(transformURI).append(")").toString());
			element.setAttribute(_ATTR_ALGORITHM, transformURI);

			// create transform processor
			_logger.finer("create TransformSPI");
			trans = TransformerLoader.classLoad(getAlgorithm());
			trans.setTransform(this);

			// append xpath
			XMLXPath xpath = new XMLXPath(this.doc, getNamespaceSupport(), expression);
			element.appendChild(xpath.getElement());

		} else {
			throw new XMLTransformException("invalid transform URI or xpath expression");
		}
		_logger.exiting(this.getClass().getName(), "XMLTransform");
	}

	/**
	 * constructs with Transform Element and a Transform Element Child
	 * 
	 * @param doc
	 * @param namespaceSupport
	 * @param transformURI
	 * @param child
	 * @throws XMLSecurityException
	 */
	public XMLTransform(Document doc, Hashtable namespaceSupport, String transformURI,
			XMLElement child) throws XMLSecurityException {
		super(doc, namespaceSupport);

		// The child is appended only after the SPI has loaded, so a load failure leaves the
		// Transform element without that child.
		if ((transformURI != null) && (child != null)) {
			_logger.finer(new StringBuilder()
					.append("setAttribute(").append(_ATTR_ALGORITHM)
					.append("=").append(transformURI).append(")").toString());
			element.setAttribute(_ATTR_ALGORITHM, transformURI);

			// create transform processor
			_logger.finer("create TransformSPI");
			trans = TransformerLoader.classLoad(getAlgorithm());
			trans.setTransform(this);

			// append child element
			element.appendChild(child.getElement());

		} else {
			throw new XMLTransformException("invalid transform URI or child element");
		}
		_logger.exiting(this.getClass().getName(), "XMLTransform");
	}

	/**
	 * constructs with element
	 * 
	 * @param elem
	 * @throws XMLSecurityException
	 */
	public XMLTransform(Element elem) throws XMLSecurityException {
		super(elem);

		// create transform processor
		_logger.finer("create TransformSPI");
		// Here the URI is read from the parsed element rather than set, so which SPI is loaded
		// depends entirely on the input document.
		trans = TransformerLoader.classLoad(getAlgorithm());
		trans.setTransform(this);
		_logger.exiting(this.getClass().getName(), "XMLTransform");
	}

	public XMLXPath getXPath() {
		_logger.entering(this.getClass().getName(), "getXPath");
		XMLXPath retval = null;
		
		// Only a direct child in the xmldsig namespace counts, and only the first one (index 0);
		// deeper or differently namespaced XPath elements are ignored.
		Element elem = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", XMLXPath._tagname, 0);
		if (elem != null) {
			try {
				retval = new XMLXPath(elem);
			} catch (XMLSecurityException e) {
				_logger.warning("cannot build XPath element: " + e);
				retval = null;
			}
		} else {
			_logger.warning("no XPath element");
		}
		_logger.exiting(this.getClass().getName(), "getXPath", retval);
		return retval;
	}
	
	public String getInclusiveNamespaces() {
		String retval = "";

		// Looks for the first direct InclusiveNamespaces child in the exclusive canonicalization
		// namespace. Without one the result stays the initial empty string rather than null; with
		// one it is the raw PrefixList value, not split into prefixes.
		Element elem = getDirectChildElement("http://www.w3.org/2001/10/xml-exc-c14n#", "InclusiveNamespaces", 0);
		if (elem != null) {
			retval = elem.getAttribute("PrefixList");
		}
		
		return retval;
	}
	
	/* (非 Javadoc)
	 * @see jp.co.obtezo.xml.security.sig.SigElement#getBaseLocalName()
	 */
	@Override
	public String getBaseLocalName() {
		return _tagname;
	}

	/* (非 Javadoc)
	 * @see jp.co.obtezo.xml.security.sig.SigElement#setUniqueId()
	 */
	@Override
	public void setUniqueId() {
		// Passes "trs" to SigElement.setUniqueId, which keeps it apart from the "ts" and "xp" used
		// by the Transforms and XPath wrappers.
		setUniqueId("trs");
	}

	/**
	 * sets an Algorithm attribute
	 * 
	 * @param algorithm
	 */
	public void setAlgorithm(String algorithm) {
		// A null algorithm is ignored and the current attribute is kept; this call does not reload
		// the SPI chosen at construction.
		if (algorithm != null) {
			element.setAttributeNS(null, _ATTR_ALGORITHM, algorithm);
		}
	}

	public String getAlgorithm() {
		// Reads the attribute with no namespace; under DOM rules an absent attribute yields an
		// empty string, not null.
		String algorithm = element.getAttributeNS(null, _ATTR_ALGORITHM);
		return algorithm;
	}

	public TransformContainer perform(TransformContainer obj) throws XMLTransformException {
		_logger.entering(this.getClass().getName(), "perform", new Object[] {obj});
		
		// The SPI may return a different container than the one it was given, so the returned
		// value, not the argument, is the result.
		obj = trans.perform(obj);

		_logger.exiting(this.getClass().getName(), "perform", obj);
		return obj;
	}
}
