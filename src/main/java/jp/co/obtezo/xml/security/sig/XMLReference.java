/*
 * Builds or reads an XML Signature Reference element and computes or checks the digest of the data
 * its URI points to. The creating constructors append optional Transforms, then DigestMethod and
 * DigestValue, and set the URI attribute. The element-wrapping constructor requires DigestMethod
 * and DigestValue children in the xmldsig namespace. generateDigest calls getReferenceBytes, which
 * turns the URI into a TransformContainer through resolveReference, runs the Transforms chain when
 * one is present, and takes the bytes. The digest algorithm and provider are looked up from the
 * DigestMethod URI. verifyDigest compares that result with the stored DigestValue.
 */
package jp.co.obtezo.xml.security.sig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.algorithm.TransformContainer;
import jp.co.obtezo.xml.security.sig.transform.XMLTransformException;
import jp.co.obtezo.xml.security.sig.transform.XMLTransforms;
import jp.co.obtezo.xml.util.XMLErrorHandler;
import jp.co.obtezo.xml.util.xpath.XPathUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLReference extends SigElement {
    /**
     * Local name returned by getBaseLocalName for the element this class builds or wraps.
     */
    public static final String _tagname = "Reference";
    public static final String _ATTR_URI = "URI";
    /**
     * Digest method URI used by the constructors that take no digestURI argument.
     */
    public static final String _SHA1 = "http://www.w3.org/2000/09/xmldsig#sha1";
    XMLDigestMethod digestMethod = null;
    XMLDigestValue digestValue = null;
    /**
     * Stays null when the reference has no Transforms child; getReferenceBytes then digests the
     * resolved data unchanged.
     */
    XMLTransforms trans = null;
    
    public XMLReference(Document doc, Hashtable namespaceSupport, String uri)
                     throws XMLSecurityException {
        this(doc, namespaceSupport, uri, _SHA1);
    }
    
    /**
     * The null digestURI is rejected before any child is created, but uri is checked only after
     * DigestMethod and DigestValue have been appended.
     */
    public XMLReference(Document doc, Hashtable namespaceSupport, String uri, String digestURI)
                     throws XMLSecurityException {
        super(doc, namespaceSupport);
        _logger.finer("create DigestMethod");
        if (digestURI == null) {
            throw new XMLSigException("invalid parameter(digestURI = null)");
        }
        
        digestMethod = new XMLDigestMethod(doc, getNamespaceSupport(), digestURI);
        element.appendChild(digestMethod.getElement());
        _logger.finer("create DigestValue");
        digestValue = new XMLDigestValue(doc, getNamespaceSupport());
        element.appendChild(digestValue.getElement());
        _logger.finer("setAttribute(" + _ATTR_URI + "=" + uri + ")");
        if (uri != null) {
            element.setAttribute(_ATTR_URI, uri);
        } else {
            throw new XMLSigException("invalid parameter(uri = null)");
        }
        _logger.exiting(this.getClass().getName(), "XMLReference");
    } 
    
    public XMLReference(Document doc, Hashtable namespaceSupport, String uri, XMLTransforms transforms)
                     throws XMLSecurityException {
        this(doc, namespaceSupport, uri, transforms, _SHA1);
    }
    
    /**
     * All three arguments are checked before anything is appended; Transforms goes first so the
     * child order is Transforms, DigestMethod, DigestValue.
     */
    public XMLReference(Document doc, Hashtable namespaceSupport, String uri, XMLTransforms transforms, String digestURI)
                     throws XMLSecurityException {
        super(doc, namespaceSupport);
        if (uri == null || transforms == null || digestURI == null) {
            throw new XMLSigException("invalid parameter(uri or transforms or digestURI = null)");
        }
        _logger.finer("appendChild(" + transforms + ")");
        trans = transforms;
        element.appendChild(transforms.getElement());
        _logger.finer("create DigestMethod");
        digestMethod = new XMLDigestMethod(doc, getNamespaceSupport(), digestURI);
        element.appendChild(digestMethod.getElement());
        _logger.finer("create DigestValue");
        digestValue = new XMLDigestValue(doc, getNamespaceSupport());
        element.appendChild(digestValue.getElement());
        _logger.finer("setAttribute(" + _ATTR_URI + "=" + uri + ")");
        element.setAttribute(_ATTR_URI, uri);
        _logger.exiting(this.getClass().getName(), "XMLReference");
    } 
    
    /**
     * Transforms is optional, while a missing DigestMethod or DigestValue child throws, so
     * digestMethod and digestValue are never null after construction.
     */
    public XMLReference(Element elem) throws XMLSecurityException {
        super(elem);
        Element child;
        if ((child = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", "Transforms", 0)) != null) {
            trans = new XMLTransforms(child);
        }
        _logger.finer("create DigestMethod");
        if ((child = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", "DigestMethod", 0))
                != null) {
            digestMethod = new XMLDigestMethod(child);
        } else {
            throw new XMLSigException("no DigestMethod element");
        }
        _logger.finer("create DigestValue");
        if ((child = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", "DigestValue", 0))
                != null) {
            digestValue = new XMLDigestValue(child);
        } else {
            throw new XMLSigException("no DigestValue element");
        }
        _logger.exiting(this.getClass().getName(), "XMLReference");
    } 
    
    
    public XMLTransforms getTransforms() throws XMLSecurityException {
        return trans;
    } 
    
    /**
     * An existing Transforms element is replaced in place; otherwise the new one is inserted
     * before DigestMethod to keep Transforms as the leading child.
     */
    public void addTransforms(XMLTransforms transforms) throws XMLSecurityException {
        _logger.entering(this.getClass().getName(), "addTransforms", new Object[]{transforms});
        if (trans != null) {
            element.replaceChild(transforms.getElement(), trans.getElement());
        } else {
            element.insertBefore(transforms.getElement(), digestMethod.getElement());
        }
        trans = transforms;
        _logger.exiting(this.getClass().getName(), "addTransforms");
    } 
    
    public XMLDigestMethod getDigestMethod() {
        return digestMethod;
    } 
    
    public XMLDigestValue getDigestValue() {
        return digestValue;
    } 
    
    public byte[] generateDigest(URL baseURL)
                          throws XMLTransformException, XMLSigException, XMLSecurityException {
        _logger.entering(this.getClass().getName(), "generateDigest", new Object[]{baseURL});
        byte[] digest = null;
        try {
            byte[] data = getReferenceBytes(baseURL);
            String digestURI = getDigestMethod().getDigestURI();
            String provider = mapper.getProvider(digestURI);
            String algorithm = mapper.getAlgorithmName(digestURI);
            // Provider and algorithm name both come from the mapper, keyed by the DigestMethod
            // URI; lookup failures are rethrown below as XMLSigException.
            MessageDigest md = MessageDigest.getInstance(algorithm, provider);
            md.reset();
            digest = md.digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new XMLSigException("NoSuchAlgorithm:" + e.getMessage());
        } catch (NoSuchProviderException e) {
            throw new XMLSigException("NoSuchProvider:" + e.getMessage());
        }
        _logger.exiting(this.getClass().getName(), "generateDigest", digest);
        return digest;
    } 
    
    public boolean verifyDigest(URL baseURL)
                         throws XMLTransformException, XMLSigException, XMLSecurityException {
        _logger.entering(this.getClass().getName(), "verifyDigest", new Object[]{baseURL});
        boolean retval = false;
        byte[] digest1 = generateDigest(baseURL);
        byte[] digest2 = getDigestValue().getValue();
        // Equal only when both arrays have the same length and the same bytes in order.
        retval = Arrays.equals(digest1, digest2);
        _logger.exiting(this.getClass().getName(), "verifyDigest");
        return retval;
    } 
    
    public byte[] getReferenceBytes(URL baseURL)
                             throws XMLTransformException, XMLSigException, XMLSecurityException {
        _logger.entering(this.getClass().getName(), "getReferenceBytes", new Object[]{baseURL});
        byte[] retval = null;
        
        TransformContainer container;
        if ((container = resolveReference(baseURL)) != null) {
            if (trans != null) {
                // Each transform takes a container and returns a new one, so the bytes come from
                // the end of the chain.
                container = trans.perform(container);
            }
        } else {
            throw new XMLSigException("can't get target data");
        }
        retval = container.getBytes();
        _logger.exiting(this.getClass().getName(), "getReferenceBytes", retval);
        return retval;
    } 
    
    @SuppressWarnings("unchecked")
    private TransformContainer resolveReference(URL baseURL) throws XMLSigException {
        _logger.entering(this.getClass().getName(), "resolveReference", new Object[]{baseURL});
        TransformContainer container = null;
        
        // baseURL is required even for same-document references, which never use it.
        if (baseURL == null) {
            throw new XMLSigException("invalid url");
        }
        
        // DOM returns an empty string for a missing attribute, so a Reference without URI is
        // handled like URI="" and digests the whole document.
        String uri = element.getAttribute(_ATTR_URI);
        if (uri.equals("")) {
            _logger.finer("root element(same document)");
            Node target = element.getOwnerDocument();
            if (target == null) {
                throw new XMLSigException("can't get target data(Invalid Reference URI)");
            }
            container = new TransformContainer(target);
            // The whole-document case drops comments, unlike the xpointer(/) case below, which
            // leaves the container's default.
            container.setIncludeComments(false);
        }
        else if (uri.startsWith("#")) {
            String fragment = uri.substring(1);
            // The checks run from most to least specific: "xpointer(id('a'))" would also pass
            // isXPointerFunc, so the ID test must come before the XPath test.
            if (isXPointerRoot(fragment)) {
                _logger.finer("xpointer(/)");
                Node target = element.getOwnerDocument();
                if (target == null) {
                    throw new XMLSigException("can't get target data(Invalid Reference URI)");
                }
                container = new TransformContainer(target);
            }
            else if (isXPointerId(fragment)) {
                _logger.finer("xpointer(chapter1):" + fragment);
                String id = getXPointerId(fragment);
                Node target = getElementByAttrId(doc, id);
                if (target == null) {
                    throw new XMLSigException("can't get target data(Invalid Reference URI)");
                }
                container = new TransformContainer(target);
            }
            else if (isXPointerFunc(fragment)) {
                _logger.finer("xpointer(xpath):" + fragment);
                // For "#xpointer(//a)" the expression is "//a", evaluated with this Reference
                // element passed in; the HashSet keeps the matches without duplicates but not in
                // document order.
                String expr = getXPointerFunc(fragment);
                try {
                    Set result = new HashSet();
                    NodeList nl = (NodeList) XPathUtil.executeXPathExpression(element, expr);
                    for (int i = 0; i < nl.getLength(); i++) {
                        Node node = nl.item(i);
                        result.add(node);
                    }
                    container = new TransformContainer(result);
                } catch (SAXException e) {
                    throw new XMLSigException("can't get target data(Invalid Reference URI)");
                } catch (XPathExpressionException e) {
                    throw new XMLSigException("can't get target data(Invalid Reference URI)");
                }
                
            } else {
                // A bare fragment such as "#abc" looks up the element whose ID is "abc", with
                // comments excluded.
                _logger.finer("ID指定:" + fragment);
                Node target = getElementByAttrId(doc, fragment);
                if (target == null) {
                    throw new XMLSigException("can't get target data(Invalid Reference URI)");
                }
                container = new TransformContainer(target);
                container.setIncludeComments(false);
            }
        }
        else {
            try {
                if (!uri.startsWith("http:") && !uri.startsWith("https:") &&
                        !uri.startsWith("ftp:") && !uri.startsWith("file:")) {
                    if (uri.indexOf(':') != -1) {
                        uri = "file:///" + uri;
                    } else {
                        uri = "file:" + uri;
                    }
                }
                uri = new URL(baseURL, uri).toString();
                
                // With a fragment, the part before '#' is parsed as an XML document and the
                // fragment selects a node in it.
                if (uri.indexOf('#') > -1) {
                    String url = uri.substring(0, uri.indexOf('#'));
                    String fragment = uri.substring(uri.indexOf('#')+1);
                    
                    // The parser is namespace aware and validating; the entity features and the
                    // schema validation attribute are each attempted, and a parser that rejects
                    // one keeps its default.
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setNamespaceAware(true);
                    factory.setValidating(true);
                    // do not resolve external entities of the referenced document
                    try {
                        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (ParserConfigurationException e) {
                    }
                    factory.setExpandEntityReferences(false);
                    try {
                        factory.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));
                    } catch (IllegalArgumentException e) {
                    }
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    builder.setErrorHandler(new XMLErrorHandler());
                    // This local doc hides the field, so the ID lookups below search the parsed
                    // external document.
                    Document doc = builder.parse(url);
                    
                    if (isXPointerRoot(fragment)) {
                        container = new TransformContainer(doc);
                    }
                    else if (isXPointerId(fragment)) {
                        String id = getXPointerId(fragment);
                        Node target = getElementByAttrId(doc, id);
                        if (target == null) {
                            throw new XMLSigException("can't get target data");
                        }
                        container = new TransformContainer(target);
                    } else {
                        Node target = getElementByAttrId(doc, fragment);
                        if (target == null) {
                            throw new XMLSigException("can't get target data");
                        }
                        container = new TransformContainer(target);
                        container.setIncludeComments(false);
                    }
                }
                else {
                    // Without a fragment the target is read as raw bytes in 64 KiB (0x10000)
                    // chunks until read returns -1, and the stream is closed even if reading
                    // fails.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int len;
                    byte[] buf = new byte[0x10000];
                    URL url = new URL(uri);
                    InputStream in = url.openStream();
                    try {
                        while ((len = in.read(buf)) > 0) {
                            baos.write(buf, 0, len);
                        }
                    } finally {
                        in.close();
                    }
                    container = new TransformContainer(baos.toByteArray(), baseURL);
                }
            } catch (MalformedURLException e) {
                // Each checked failure is wrapped so that the message keeps the original exception
                // class name and text.
                throw new XMLSigException(e.getClass().getName() + "[" + e.getMessage() + "]");
            } catch (SAXException e) {
                throw new XMLSigException(e.getClass().getName() + "[" + e.getMessage() + "]");
            } catch (IOException e) {
                throw new XMLSigException(e.getClass().getName() + "[" + e.getMessage() + "]");
            } catch (ParserConfigurationException e) {
                throw new XMLSigException(e.getClass().getName() + "[" + e.getMessage() + "]");
            }
        }
        return container;
    } 
    
    @Override
	public String getBaseLocalName() {
        return _tagname;
    } 
    
    
    /**
     * Only the exact text "xpointer(/)" selects the document root.
     */
    private boolean isXPointerRoot(String uri) {
        return uri.equals("xpointer(/)");
    } 
    
    private boolean isXPointerId(String uri) {
        boolean retval = false;
        // "xpointer(id('sig1'))" yields id "sig1"; "xpointer(id(''))" is rejected for its empty id
        // and then passes isXPointerFunc as the XPath "id('')".
        if (uri.startsWith("xpointer(id('") && uri.endsWith("'))")) {
            String id = getXPointerId(uri);
            if (id.length() > 0) {
                retval = true;
            }
        }
        return retval;
    } 
    
    private String getXPointerId(String uri) {
        // Strips the 13-character prefix and 3-character suffix, so callers must first confirm
        // both are present or substring can throw.
        String id = uri.substring("xpointer(id('".length(), uri.length()-"'))".length());
        return id;
    } 
    
    private boolean isXPointerFunc(String uri) {
        boolean retval = false;
        // "xpointer(//a)" gives "//a"; "xpointer()" gives an empty expression and is rejected.
        if (uri.startsWith("xpointer(") && uri.endsWith(")")) {
            String expr = getXPointerFunc(uri);
            if (expr.length() > 0) {
                retval = true;
            }
        }
        return retval;
    } 
    
    private String getXPointerFunc(String uri) {
        String expr = uri.substring("xpointer(".length(), uri.length()-")".length());
        _logger.exiting(this.getClass().getName(), "getXPointerFunc", expr);
        return expr;
    } 
    
    @Override
	public void setUniqueId() {
        // Passes "ref" to the superclass setUniqueId(String) overload.
        setUniqueId("ref");
    } 
    
}
