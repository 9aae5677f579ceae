/*
 * Builds an XML digital signature in three ordered phases that share mutable fields. An initSign
 * overload loads a key store from a device description and creates an XMLSignature, either on its
 * own or appended under a chosen element of a parsed or cloned document. Update overloads then add
 * one Reference per call, wrapping the content in Object elements when it is enveloped. A sign
 * overload attaches the X.509 chain as KeyInfo, signs with the private key, and then writes or
 * returns the document. The state field enforces that order, and doc, xsig and ks carry the work
 * from one phase to the next.
 */
package jp.co.obtezo.xml.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.co.obtezo.xml.log.Logger;
import jp.co.obtezo.xml.provider.DeviceInfoSPI;
import jp.co.obtezo.xml.provider.MistyProvider;
import jp.co.obtezo.xml.provider.MistyProviderException;
import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.config.BehaviorMapper;
import jp.co.obtezo.xml.security.config.JCEMapper;
import jp.co.obtezo.xml.security.sig.XMLObject;
import jp.co.obtezo.xml.security.sig.XMLSignature;
import jp.co.obtezo.xml.security.sig.keyInfo.XMLKeyInfo;
import jp.co.obtezo.xml.security.sig.keyInfo.XMLX509Certificate;
import jp.co.obtezo.xml.security.sig.keyInfo.XMLX509Data;
import jp.co.obtezo.xml.security.sig.transform.Base64;
import jp.co.obtezo.xml.security.sig.transform.XMLContainer;
import jp.co.obtezo.xml.security.sig.transform.XMLTransforms;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Each instance carries one signature in progress through the fields below. A later initSign
 * replaces that signature, and destroy only resets the phase.
 */
public class XMLSigner
{
    /**
     * XML-DSig identifier of the SHA-1 digest method. It is the only digest URI that initSign
     * accepts, and the digest recorded for every reference added by update.
     */
    public static final String SHA1 = "http://www.w3.org/2000/09/xmldsig#sha1";
    /**
     * XML-DSig identifier of RSA with SHA-1. It is the only signature URI that initSign accepts;
     * any other URI is rejected with IllegalArgumentException.
     */
    public static final String RSA  = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";

    /**
     * KeyInfo type for the sign overloads: embed the alias's certificate chain as X509Certificate
     * entries. Any other int value makes engineSign throw IllegalArgumentException before the
     * private key is read.
     */
    public static final int ATTACH_X509  = 1;

    //for state management
    private final int DEFAULT_STATE = 0;
    /**
     * Phases: DEFAULT_STATE (0) after construction or destroy, INIT_STATE (1) after initSign,
     * UPDATE_STATE (2) after any successful update, and SIGN_STATE (3) after a successful sign.
     */
    private final int INIT_STATE    = 1;
    /**
     * Update may be called any number of times in this phase. Each call adds one more Reference to
     * SignedInfo, and sign is allowed only here.
     */
    private final int UPDATE_STATE  = 2;
    /**
     * Reached only after signing and, for the stream overloads, writing have both finished. From
     * here, update and sign throw "sequence error" until initSign starts over.
     */
    private final int SIGN_STATE    = 3;

    //common variables
    protected static JCEMapper mapper = JCEMapper.getInstance();
    protected Logger logger = Logger.getLogger(XMLSigner.class.getName());
    /**
     * Current phase. Every public update and sign checks it before touching doc or xsig, which
     * stay null until an initSign succeeds.
     */
    protected int state = DEFAULT_STATE;
    /**
     * Prefix from the last initSign. A non-empty value selects the XMLSignature constructor that
     * takes a prefix; "" selects the one without.
     */
    protected String prefix = null;
    /**
     * The signature being built. Update adds References and Objects to it, and engineSign adds
     * KeyInfo and the signature value.
     */
    protected XMLSignature xsig = null;
    /**
     * Document that holds xsig. Every update creates its Object, Transforms and text nodes here,
     * and sign writes or returns this document.
     */
    protected Document doc = null;
    /**
     * Key store loaded by initSign. Sign reads the certificate chain and private key from it. A
     * repeated initSign or destroy releases it through deleteEntry(null).
     */
    protected KeyStore ks = null;
    /**
     * Set by initSign, which accepts only SHA1. It is passed as the digest method to every
     * addReference call in the update overloads.
     */
    protected String digestAlgorithm = SHA1;
    /**
     * Set by initSign and passed to the XMLSignature constructor. Only RSA gets this far.
     */
    protected String signatureAlgorithm = RSA;

    /**
     * Security.addProvider adds nothing and returns -1 when a provider with the same name is
     * already installed. Creating several signers therefore leaves only one registration.
     */
    public XMLSigner()
    {
        // Registration happens at construction, before any initSign looks up a key store through
        // the provider that devInfo names.
        Security.addProvider(new MistyProvider());
        logger.exiting(getClass().getName(), "XMLSigner");
    }

    /**
     * Standalone signature with empty prefix and SHA1/RSA. No caller document is involved, so the
     * content reaches the signature only through later update calls.
     */
    public void initSign(DeviceInfoSPI devInfo, char[] storepass) throws IllegalArgumentException, 
                 InvalidDeviceException, MistyProviderException, XMLSecurityException
    {
        initSign("", SHA1, RSA, devInfo, storepass);
    }

    /**
     * Standalone signature with the caller's prefix and the SHA1/RSA defaults.
     */
    public void initSign(String prefix, DeviceInfoSPI devInfo, char[] storepass) throws IllegalArgumentException, 
                 InvalidDeviceException, MistyProviderException, XMLSecurityException
    {
        initSign(prefix, SHA1, RSA, devInfo, storepass);
    }

    /**
     * Standalone signature with the caller's algorithm URIs and an empty prefix. Unsupported URIs
     * are rejected by the full overload below.
     */
    public void initSign(String digestAlgorithmURI, String signatureAlgorithmURI,
                 DeviceInfoSPI devInfo, char[] storepass) throws IllegalArgumentException, 
                 InvalidDeviceException, MistyProviderException, XMLSecurityException
    {
        initSign("", digestAlgorithmURI, signatureAlgorithmURI, devInfo, storepass);
    }

    /**
     * Creates a standalone XMLSignature and adopts the document it builds as doc. Later updates
     * therefore place their Objects in the signature's own document. Every argument must be
     * non-null, though "" is a valid prefix. Only the SHA1 and RSA URIs pass; anything else throws
     * IllegalArgumentException before the device key store is opened.
     */
    public void initSign(String prefix, String digestAlgorithmURI, String signatureAlgorithmURI,
                 DeviceInfoSPI devInfo, char[] storepass) throws IllegalArgumentException, 
                 InvalidDeviceException, MistyProviderException, XMLSecurityException
    {
        logger.entering(getClass().getName(), "initSign",
                         new Object[]{prefix, digestAlgorithmURI, signatureAlgorithmURI, devInfo, storepass});
        // Null checks come before any state change. A null argument therefore leaves the earlier
        // key store, document and phase untouched.
        if (prefix == null || devInfo == null || storepass == null ||
            digestAlgorithmURI == null || signatureAlgorithmURI == null)
        {
            throw new IllegalArgumentException("null parameter");
        }

        // Any key store left by an earlier initSign is released first, so one instance can be
        // re-initialised after update or sign. In DEFAULT_STATE, after construction or destroy,
        // this step is skipped.
        if (state != DEFAULT_STATE && ks != null)
        {
            logger.finer("keystore clear");
            try
            {
                // The release is a deleteEntry call with a null alias. A KeyStoreException is only
                // logged, so the new initialisation still proceeds.
                ks.deleteEntry(null);
            }
            catch (KeyStoreException e)
            {
                logger.warning("KeyStoreException:" + e.getMessage());
            }
        }

        // Assigned before the algorithm checks. The state field keeps its earlier value if either
        // check below throws.
        this.prefix = prefix;
        if (digestAlgorithmURI.equals(SHA1))
        {
            digestAlgorithm = digestAlgorithmURI;
            if (signatureAlgorithmURI.equals(RSA))
            {
                signatureAlgorithm = signatureAlgorithmURI;
                // Loading comes only after both URIs have passed, so an unsupported algorithm
                // never opens the device. Load failures reach the caller as
                // InvalidDeviceException, and state is then unchanged.
                ks = getKeyStore(devInfo, storepass);
                try
                {
                    // A non-empty prefix uses the prefixed constructor, and "" uses the plain one.
                    // Neither is bound to a caller document in this overload.
                    xsig = (prefix.length() > 0) ? new XMLSignature(prefix, signatureAlgorithm) :
                        new XMLSignature(signatureAlgorithm);

                    //set document object
                    doc = xsig.getDocument();
                }
                catch (DOMException e)
                {
                    // A DOMException raised while building the signature is rethrown as
                    // XMLSecurityException with the same message, matching the checked exceptions
                    // this method declares.
                    throw new XMLSecurityException(e.getMessage());
                }
            }
            else
            {
                throw new IllegalArgumentException("Unsupported Signature AlgorithmURI: " + signatureAlgorithmURI);
            }
        }
        else
        {
            throw new IllegalArgumentException("Unsupported Digest AlgorithmURI: " + digestAlgorithmURI);
        }
        // Set last, so INIT_STATE means the key store, xsig and doc were all created by this call.
        state = INIT_STATE;
        logger.exiting(getClass().getName(), "initSign");
    }

    /**
     * Parses the document at uri and appends the signature as the last child of its root element,
     * using the empty prefix and SHA1/RSA.
     */
    public void initSign(DeviceInfoSPI devInfo, char[] storepass, String uri) throws IllegalArgumentException, InvalidDeviceException, 
                 MistyProviderException, ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        initSign("", SHA1, RSA, devInfo, storepass, uri);
    }

    /**
     * As above, with the caller's prefix and default algorithms.
     */
    public void initSign(String prefix, DeviceInfoSPI devInfo, char[] storepass, String uri)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        initSign(prefix, SHA1, RSA, devInfo, storepass, uri);
    }

    /**
     * As above, with the caller's algorithm URIs and an empty prefix.
     */
    public void initSign(String digestAlgorithmURI, String signatureAlgorithmURI,
                         DeviceInfoSPI devInfo, char[] storepass, String uri)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        initSign("", digestAlgorithmURI, signatureAlgorithmURI, devInfo, storepass, uri);
    }

    /**
     * Parses uri into a new document owned by this signer and uses its root element as the
     * signature's parent. The document is never written back to uri; only sign outputs it. All
     * arguments, including uri, must be non-null.
     */
    public void initSign(String prefix, String digestAlgorithmURI, String signatureAlgorithmURI,
                         DeviceInfoSPI devInfo, char[] storepass, String uri)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        logger.entering(getClass().getName(), "initSign",
                         new Object[]{prefix, digestAlgorithmURI, signatureAlgorithmURI, devInfo, storepass, uri});
        if (prefix == null || devInfo == null || storepass == null || uri == null ||
            digestAlgorithmURI == null || signatureAlgorithmURI == null)
        {
            throw new IllegalArgumentException("null parameter");
        }

        // Parsing validates against DTD, and against schema where supported, so an invalid or
        // unreachable document fails here before the key store is touched.
        Document doc = getDocument(uri);
        Element elem = doc.getDocumentElement();
        // engineInitSign repeats the algorithm checks, releases any earlier key store, loads the
        // new one and appends the signature under elem.
        engineInitSign(doc, elem, prefix, devInfo, storepass, digestAlgorithmURI, signatureAlgorithmURI);
        logger.exiting(getClass().getName(), "initSign");
    }

    /**
     * Parses uri and places the signature under the element whose ID equals id, with the default
     * prefix and algorithms.
     */
    public void initSign(DeviceInfoSPI devInfo, char[] storepass, String uri, String id) throws IllegalArgumentException, InvalidDeviceException, 
                 MistyProviderException, ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        initSign("", SHA1, RSA, devInfo, storepass, uri, id);
    }

    /**
     * As above, with the caller's prefix.
     */
    public void initSign(String prefix, DeviceInfoSPI devInfo, char[] storepass, String uri, String id)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        initSign(prefix, SHA1, RSA, devInfo, storepass, uri, id);
    }

    /**
     * As above, with the caller's algorithm URIs and empty prefix.
     */
    public void initSign(String digestAlgorithmURI, String signatureAlgorithmURI, 
                         DeviceInfoSPI devInfo, char[] storepass, String uri, String id)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        initSign("", digestAlgorithmURI, signatureAlgorithmURI, devInfo, storepass, uri, id);
    }

    /**
     * Like the uri overload, but the signature's parent is the element found by
     * getElementByAttrId. That lookup may fall back to any attribute named ID in any letter case,
     * depending on the ID_Read setting.
     */
    public void initSign(String prefix, String digestAlgorithmURI, String signatureAlgorithmURI, 
                         DeviceInfoSPI devInfo, char[] storepass, String uri, String id)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        logger.entering(getClass().getName(), "initSign",
                         new Object[]{prefix, digestAlgorithmURI, signatureAlgorithmURI, devInfo, storepass, uri, id});
        if (prefix == null || devInfo == null || storepass == null || uri == null || id == null ||
            digestAlgorithmURI == null || signatureAlgorithmURI == null)
        {
            throw new IllegalArgumentException("null parameter");
        }

        Document doc = getDocument(uri);
        Element elem = getElementByAttrId(doc, id);
        // An unknown id is reported after parsing but before the key store is opened or any signer
        // field changes.
        if (elem == null)
        {
            throw new IllegalArgumentException("invalid element id");
        }
        engineInitSign(doc, elem, prefix, devInfo, storepass, digestAlgorithmURI, signatureAlgorithmURI);
        logger.exiting(getClass().getName(), "initSign");
    }

    /**
     * Parses uri and places the signature under the index-th element with the given tag name,
     * using defaults.
     */
    public void initSign(DeviceInfoSPI devInfo, char[] storepass, String uri, String tagname, int index)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        initSign("", SHA1, RSA, devInfo, storepass, uri, tagname, index);
    }

    /**
     * Tag-and-index placement with the caller's prefix.
     */
    public void initSign(String prefix, DeviceInfoSPI devInfo, char[] storepass, String uri, String tagname, int index)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        initSign(prefix, SHA1, RSA, devInfo, storepass, uri, tagname, index);
    }

    /**
     * Tag-and-index placement with the caller's algorithm URIs.
     */
    public void initSign(String digestAlgorithmURI, String signatureAlgorithmURI,
                         DeviceInfoSPI devInfo, char[] storepass, String uri, String tagname, int index)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        initSign("", digestAlgorithmURI, signatureAlgorithmURI, devInfo, storepass, uri, tagname, index);
    }

    /**
     * Selects the parent as the index-th element named tagname in the parsed document. The name is
     * matched as written, as a qualified tag name, by getElementsByTagName.
     */
    public void initSign(String prefix, String digestAlgorithmURI, String signatureAlgorithmURI,
                         DeviceInfoSPI devInfo, char[] storepass, String uri, String tagname, int index)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        logger.entering(getClass().getName(), "initSign",
                         new Object[]{prefix, digestAlgorithmURI, signatureAlgorithmURI, devInfo, storepass, uri, tagname, Integer.valueOf(index)});
        if (prefix == null || devInfo == null || storepass == null || uri == null ||
            tagname == null || digestAlgorithmURI == null || signatureAlgorithmURI == null)
        {
            throw new IllegalArgumentException("null parameter");
        }

        Document doc = getDocument(uri);
        Element elem = null;
        // getElementsByTagName lists matches in document order, descendants included, so nested
        // elements of the same name count in that order.
        NodeList list = doc.getElementsByTagName(tagname);
        // index is zero-based. With three matching elements, index 2 picks the third and index 3
        // fails the length check. A negative index passes the check, but NodeList.item returns
        // null for it, so it also ends in the exception below.
        if (list != null && list.getLength() > index)
        {
            // The cast holds because getElementsByTagName returns only Element nodes.
            elem = (Element)list.item(index);
        }
        if (elem == null)
        {
            throw new IllegalArgumentException("invalid tagname or index");
        }
        engineInitSign(doc, elem, prefix, devInfo, storepass, digestAlgorithmURI, signatureAlgorithmURI);
        logger.exiting(getClass().getName(), "initSign");
    }

    /**
     * Parses the XML from a stream and appends the signature under its root, with the defaults.
     */
    public void initSign(DeviceInfoSPI devInfo, char[] storepass, InputStream in) throws IllegalArgumentException, InvalidDeviceException, 
                 MistyProviderException, ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        initSign("", SHA1, RSA, devInfo, storepass, in);
    }

    /**
     * Stream source with the caller's prefix.
     */
    public void initSign(String prefix, DeviceInfoSPI devInfo, char[] storepass, InputStream in)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        initSign(prefix, SHA1, RSA, devInfo, storepass, in);
    }

    /**
     * Stream source with the caller's algorithm URIs.
     */
    public void initSign(String digestAlgorithmURI, String signatureAlgorithmURI,
                         DeviceInfoSPI devInfo, char[] storepass, InputStream in)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        initSign("", digestAlgorithmURI, signatureAlgorithmURI, devInfo, storepass, in);
    }

    /**
     * Same as the uri form, but the document is read from in. The parser gets no system id, so it
     * has no base against which to resolve relative references inside the XML.
     */
    public void initSign(String prefix, String digestAlgorithmURI, String signatureAlgorithmURI, 
                         DeviceInfoSPI devInfo, char[] storepass, InputStream in)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        logger.entering(getClass().getName(), "initSign",
                         new Object[]{prefix, digestAlgorithmURI, signatureAlgorithmURI, devInfo, storepass, in});
        if (prefix == null || devInfo == null || storepass == null || in == null ||
            digestAlgorithmURI == null || signatureAlgorithmURI == null)
        {
            throw new IllegalArgumentException("null parameter");
        }

        // The stream is consumed by parsing. Callers cannot reuse it for a second initSign.
        Document doc = getDocument(in);
        Element elem = doc.getDocumentElement();
        engineInitSign(doc, elem, prefix, devInfo, storepass, digestAlgorithmURI, signatureAlgorithmURI);
        logger.exiting(getClass().getName(), "initSign");
    }

    /**
     * Stream source, signature under the element with the given ID, default algorithms.
     */
    public void initSign(DeviceInfoSPI devInfo, char[] storepass, InputStream in, String id) throws IllegalArgumentException, InvalidDeviceException, 
                 MistyProviderException, ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        initSign("", SHA1, RSA, devInfo, storepass, in, id);
    }

    /**
     * Stream and ID placement with the caller's prefix.
     */
    public void initSign(String prefix, DeviceInfoSPI devInfo, char[] storepass, InputStream in, String id)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        initSign(prefix, SHA1, RSA, devInfo, storepass, in, id);
    }

    /**
     * Stream and ID placement with the caller's algorithm URIs.
     */
    public void initSign(String digestAlgorithmURI, String signatureAlgorithmURI,
                         DeviceInfoSPI devInfo, char[] storepass, InputStream in, String id)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        initSign("", digestAlgorithmURI, signatureAlgorithmURI, devInfo, storepass, in, id);
    }

    /**
     * Combines stream parsing with the ID lookup of getElementByAttrId. A missing id throws before
     * any key store work.
     */
    public void initSign(String prefix, String digestAlgorithmURI, String signatureAlgorithmURI,
                         DeviceInfoSPI devInfo, char[] storepass, InputStream in, String id)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        logger.entering(getClass().getName(), "initSign",
                         new Object[]{prefix, digestAlgorithmURI, signatureAlgorithmURI, devInfo, storepass, in, id});
        if (prefix == null || devInfo == null || storepass == null || in == null || id == null ||
            digestAlgorithmURI == null || signatureAlgorithmURI == null)
        {
            throw new IllegalArgumentException("null parameter");
        }

        Document doc = getDocument(in);
        // The ID lookup runs on the freshly parsed document, so the element found is the one that
        // will hold the signature.
        Element elem = getElementByAttrId(doc, id);
        if (elem == null)
        {
            throw new IllegalArgumentException("invalid element id");
        }
        engineInitSign(doc, elem, prefix, devInfo, storepass, digestAlgorithmURI, signatureAlgorithmURI);
        logger.exiting(getClass().getName(), "initSign");
    }

    /**
     * Stream source, signature under the index-th element named tagname, default algorithms.
     */
    public void initSign(DeviceInfoSPI devInfo, char[] storepass, InputStream in, String tagname, int index)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        initSign("", SHA1, RSA, devInfo, storepass, in, tagname, index);
    }

    /**
     * Stream and tag placement with the caller's prefix.
     */
    public void initSign(String prefix, DeviceInfoSPI devInfo, char[] storepass, InputStream in, String tagname, int index)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        initSign(prefix, SHA1, RSA, devInfo, storepass, in, tagname, index);
    }

    /**
     * Stream and tag placement with the caller's algorithm URIs.
     */
    public void initSign(String digestAlgorithmURI, String signatureAlgorithmURI,
                         DeviceInfoSPI devInfo, char[] storepass, InputStream in, String tagname, int index)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        initSign("", digestAlgorithmURI, signatureAlgorithmURI, devInfo, storepass, in, tagname, index);
    }

    /**
     * Stream-based twin of the uri tag-and-index overload. The same zero-based index rules and the
     * same "invalid tagname or index" failure apply.
     */
    public void initSign(String prefix, String digestAlgorithmURI, String signatureAlgorithmURI,
                         DeviceInfoSPI devInfo, char[] storepass, InputStream in, String tagname, int index)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        logger.entering(getClass().getName(), "initSign",
                         new Object[]{prefix, digestAlgorithmURI, signatureAlgorithmURI, devInfo, storepass, in, tagname, Integer.valueOf(index)});
        if (prefix == null || devInfo == null || storepass == null || in == null ||
            tagname == null || digestAlgorithmURI == null || signatureAlgorithmURI == null)
        {
            throw new IllegalArgumentException("null parameter");
        }

        Document doc = getDocument(in);
        Element elem = null;
        // Matches are counted in document order, exactly as in the uri variant.
        NodeList list = doc.getElementsByTagName(tagname);
        if (list != null && list.getLength() > index)
        {
            elem = (Element)list.item(index);
        }
        if (elem == null)
        {
            throw new IllegalArgumentException("invalid tagname or index");
        }
        engineInitSign(doc, elem, prefix, devInfo, storepass, digestAlgorithmURI, signatureAlgorithmURI);
        logger.exiting(getClass().getName(), "initSign");
    }

    /**
     * Stream source with inURL as the base for relative references, signature under the root,
     * default algorithms.
     */
    public void initSign(DeviceInfoSPI devInfo, char[] storepass, InputStream in, URL inURL) throws IllegalArgumentException, InvalidDeviceException, 
                 MistyProviderException, ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        initSign("", SHA1, RSA, devInfo, storepass, in, inURL);
    }

    /**
     * Stream plus base URL with the caller's prefix.
     */
    public void initSign(String prefix, DeviceInfoSPI devInfo, char[] storepass, InputStream in, URL inURL)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        initSign(prefix, SHA1, RSA, devInfo, storepass, in, inURL);
    }

    /**
     * Stream plus base URL with the caller's algorithm URIs.
     */
    public void initSign(String digestAlgorithmURI, String signatureAlgorithmURI,
                         DeviceInfoSPI devInfo, char[] storepass, InputStream in, URL inURL)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        initSign("", digestAlgorithmURI, signatureAlgorithmURI, devInfo, storepass, in, inURL);
    }

    /**
     * The bytes come from in, while inURL only supplies the system id, derived by URLTransformer
     * from its path. The parser uses that system id as the base for relative references in the
     * XML.
     */
    public void initSign(String prefix, String digestAlgorithmURI, String signatureAlgorithmURI,
                         DeviceInfoSPI devInfo, char[] storepass, InputStream in, URL inURL)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        logger.entering(getClass().getName(), "initSign",
                         new Object[]{prefix, digestAlgorithmURI, signatureAlgorithmURI, devInfo, storepass, in, inURL});
        if (prefix == null || devInfo == null || storepass == null || in == null || inURL == null ||
            digestAlgorithmURI == null || signatureAlgorithmURI == null)
        {
            throw new IllegalArgumentException("null parameter");
        }

        // Both in and inURL are required by the null check above, even though inURL is used only
        // for the system id.
        Document doc = getDocument(in, inURL);
        Element elem = doc.getDocumentElement();
        engineInitSign(doc, elem, prefix, devInfo, storepass, digestAlgorithmURI, signatureAlgorithmURI);
        logger.exiting(getClass().getName(), "initSign");
    }

    /**
     * Stream with base URL, signature under the element whose ID equals id, default algorithms.
     */
    public void initSign(DeviceInfoSPI devInfo, char[] storepass, InputStream in, URL inURL, String id) throws IllegalArgumentException, InvalidDeviceException, 
                 MistyProviderException, ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        initSign("", SHA1, RSA, devInfo, storepass, in, inURL, id);
    }

    /**
     * Stream, base URL and ID placement with the caller's prefix.
     */
    public void initSign(String prefix, DeviceInfoSPI devInfo, char[] storepass, InputStream in, URL inURL, String id)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        initSign(prefix, SHA1, RSA, devInfo, storepass, in, inURL, id);
    }

    /**
     * Stream, base URL and ID placement with the caller's algorithm URIs.
     */
    public void initSign(String digestAlgorithmURI, String signatureAlgorithmURI,
                         DeviceInfoSPI devInfo, char[] storepass, InputStream in, URL inURL, String id)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        initSign("", digestAlgorithmURI, signatureAlgorithmURI, devInfo, storepass, in, inURL, id);
    }

    /**
     * Parses with inURL as base and places the signature under the element found by
     * getElementByAttrId. The null check also covers id.
     */
    public void initSign(String prefix, String digestAlgorithmURI, String signatureAlgorithmURI,
                         DeviceInfoSPI devInfo, char[] storepass, InputStream in, URL inURL, String id)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        logger.entering(getClass().getName(), "initSign",
                         new Object[]{prefix, digestAlgorithmURI, signatureAlgorithmURI, devInfo, storepass, in, inURL});
        if (prefix == null || devInfo == null || storepass == null || in == null || inURL == null || id == null ||
            digestAlgorithmURI == null || signatureAlgorithmURI == null)
        {
            throw new IllegalArgumentException("null parameter");
        }

        Document doc = getDocument(in, inURL);
        // Failure is checked right after the lookup, before the key store is released or reloaded.
        Element elem = getElementByAttrId(doc, id);
        if (elem == null)
        {
            throw new IllegalArgumentException("invalid element id");
        }
        engineInitSign(doc, elem, prefix, devInfo, storepass, digestAlgorithmURI, signatureAlgorithmURI);
        logger.exiting(getClass().getName(), "initSign");
    }

    /**
     * Stream with base URL, signature under the index-th tagname element, default algorithms.
     */
    public void initSign(DeviceInfoSPI devInfo, char[] storepass, InputStream in, URL inURL, String tagname, int index)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        initSign("", SHA1, RSA, devInfo, storepass, in, inURL, tagname, index);
    }

    /**
     * Stream, base URL and tag placement with the caller's prefix.
     */
    public void initSign(String prefix, DeviceInfoSPI devInfo, char[] storepass, InputStream in, URL inURL, String tagname, int index)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        initSign(prefix, SHA1, RSA, devInfo, storepass, in, inURL, tagname, index);
    }

    /**
     * Stream, base URL and tag placement with the caller's algorithm URIs.
     */
    public void initSign(String digestAlgorithmURI, String signatureAlgorithmURI,
                         DeviceInfoSPI devInfo, char[] storepass, InputStream in, URL inURL, String tagname, int index)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        initSign("", digestAlgorithmURI, signatureAlgorithmURI, devInfo, storepass, in, inURL, tagname, index);
    }

    /**
     * Stream-with-base version of the tag-and-index placement. index follows the same zero-based,
     * document-order rules as the other tag overloads.
     */
    public void initSign(String prefix, String digestAlgorithmURI, String signatureAlgorithmURI,
                         DeviceInfoSPI devInfo, char[] storepass, InputStream in, URL inURL, String tagname, int index)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         ParserConfigurationException, SAXException, IOException, XMLSecurityException
    {
        logger.entering(getClass().getName(), "initSign",
                         new Object[]{prefix, digestAlgorithmURI, signatureAlgorithmURI, devInfo, storepass, in, inURL});
        if (prefix == null || devInfo == null || storepass == null || in == null || inURL == null ||
            tagname == null || digestAlgorithmURI == null || signatureAlgorithmURI == null)
        {
            throw new IllegalArgumentException("null parameter");
        }

        Document doc = getDocument(in, inURL);
        Element elem = null;
        // Elements are matched in the document parsed with inURL's system id. The base affects
        // only reference resolution, not which elements match.
        NodeList list = doc.getElementsByTagName(tagname);
        if (list != null && list.getLength() > index)
        {
            elem = (Element)list.item(index);
        }
        if (elem == null)
        {
            throw new IllegalArgumentException("invalid tagname or index");
        }
        engineInitSign(doc, elem, prefix, devInfo, storepass, digestAlgorithmURI, signatureAlgorithmURI);
        logger.exiting(getClass().getName(), "initSign");
    }

    /**
     * Signs a copy of an existing DOM document, with the signature under the copy's root and the
     * default algorithms.
     */
    public void initSign(DeviceInfoSPI devInfo, char[] storepass, Document doc) throws IllegalArgumentException, InvalidDeviceException, 
                 MistyProviderException, XMLSecurityException
    {
        initSign("", SHA1, RSA, devInfo, storepass, doc);
    }

    /**
     * Document copy with the caller's prefix.
     */
    public void initSign(String prefix, DeviceInfoSPI devInfo, char[] storepass, Document doc)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         XMLSecurityException
    {
        initSign(prefix, SHA1, RSA, devInfo, storepass, doc);
    }

    /**
     * Document copy with the caller's algorithm URIs.
     */
    public void initSign(String digestAlgorithmURI, String signatureAlgorithmURI,
                         DeviceInfoSPI devInfo, char[] storepass, Document doc)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         XMLSecurityException
    {
        initSign("", digestAlgorithmURI, signatureAlgorithmURI, devInfo, storepass, doc);
    }

    /**
     * Works on a deep clone, so the caller's document is never modified. The signature is appended
     * to the clone's root, and the sign overloads that return a Document return that clone.
     */
    public void initSign(String prefix, String digestAlgorithmURI, String signatureAlgorithmURI,
                         DeviceInfoSPI devInfo, char[] storepass, Document doc)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         XMLSecurityException
    {
        logger.entering(getClass().getName(), "initSign",
                         new Object[]{prefix, digestAlgorithmURI, signatureAlgorithmURI, devInfo, storepass, doc});
        if (prefix == null || devInfo == null || storepass == null || doc == null ||
            digestAlgorithmURI == null || signatureAlgorithmURI == null)
        {
            throw new IllegalArgumentException("null parameter");
        }

        // The clone becomes doc through engineInitSign. Later updates and the signature itself
        // live in the clone, not in the caller's tree.
        Document clone = (Document)doc.cloneNode(true);
        Element elem = clone.getDocumentElement();
        engineInitSign(clone, elem, prefix, devInfo, storepass, digestAlgorithmURI, signatureAlgorithmURI);
        logger.exiting(getClass().getName(), "initSign");
    }

    /**
     * Document copy, signature under the element whose ID equals id, default algorithms.
     */
    public void initSign(DeviceInfoSPI devInfo, char[] storepass, Document doc, String id) throws IllegalArgumentException, InvalidDeviceException, 
                 MistyProviderException, XMLSecurityException
    {
        initSign("", SHA1, RSA, devInfo, storepass, doc, id);
    }

    /**
     * Document copy with ID placement and the caller's prefix.
     */
    public void initSign(String prefix, DeviceInfoSPI devInfo, char[] storepass, Document doc, String id)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         IOException, XMLSecurityException
    {
        initSign(prefix, SHA1, RSA, devInfo, storepass, doc, id);
    }

    /**
     * Document copy with ID placement and the caller's algorithm URIs.
     */
    public void initSign(String digestAlgorithmURI, String signatureAlgorithmURI,
                         DeviceInfoSPI devInfo, char[] storepass, Document doc, String id)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         XMLSecurityException
    {
        initSign("", digestAlgorithmURI, signatureAlgorithmURI, devInfo, storepass, doc, id);
    }

    /**
     * The ID lookup runs on the clone, so the element found belongs to the document that will be
     * signed rather than to the caller's original.
     */
    public void initSign(String prefix, String digestAlgorithmURI, String signatureAlgorithmURI,
                         DeviceInfoSPI devInfo, char[] storepass, Document doc, String id)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         XMLSecurityException
    {
        logger.entering(getClass().getName(), "initSign",
                         new Object[]{prefix, digestAlgorithmURI, signatureAlgorithmURI, devInfo, storepass, doc, id});
        if (prefix == null || devInfo == null || storepass == null || doc == null || id == null ||
            digestAlgorithmURI == null || signatureAlgorithmURI == null)
        {
            throw new IllegalArgumentException("null parameter");
        }

        Document clone = (Document)doc.cloneNode(true);
        // getDocumentById on a clone finds an ID only if the clone still carries the ID typing.
        // Otherwise, the attribute-name scan may still find the element when ID_Read is not "on".
        Element elem = getElementByAttrId(clone, id);
        if (elem == null)
        {
            throw new IllegalArgumentException("invalid element id");
        }
        engineInitSign(clone, elem, prefix, devInfo, storepass, digestAlgorithmURI, signatureAlgorithmURI);
        logger.exiting(getClass().getName(), "initSign");
    }

    /**
     * Document copy, signature under the index-th tagname element, default algorithms.
     */
    public void initSign(DeviceInfoSPI devInfo, char[] storepass, Document doc, String tagname, int index)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         XMLSecurityException
    {
        initSign("", SHA1, RSA, devInfo, storepass, doc, tagname, index);
    }

    /**
     * Document copy with tag placement and the caller's prefix.
     */
    public void initSign(String prefix, DeviceInfoSPI devInfo, char[] storepass, Document doc, String tagname, int index)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         XMLSecurityException
    {
        initSign(prefix, SHA1, RSA, devInfo, storepass, doc, tagname, index);
    }

    /**
     * Document copy with tag placement and the caller's algorithm URIs.
     */
    public void initSign(String digestAlgorithmURI, String signatureAlgorithmURI,
                         DeviceInfoSPI devInfo, char[] storepass, Document doc, String tagname, int index)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         XMLSecurityException
    {
        initSign("", digestAlgorithmURI, signatureAlgorithmURI, devInfo, storepass, doc, tagname, index);
    }

    /**
     * Tag-and-index placement on a deep clone of the caller's document. Index rules match the
     * parsed-document overloads.
     */
    public void initSign(String prefix, String digestAlgorithmURI, String signatureAlgorithmURI,
                         DeviceInfoSPI devInfo, char[] storepass, Document doc, String tagname, int index)
                         throws IllegalArgumentException, InvalidDeviceException, MistyProviderException,
                         XMLSecurityException
    {
        logger.entering(getClass().getName(), "initSign",
                         new Object[]{prefix, digestAlgorithmURI, signatureAlgorithmURI, devInfo, storepass, doc, tagname, Integer.valueOf(index)});
        if (prefix == null || devInfo == null || storepass == null || doc == null || tagname == null ||
            digestAlgorithmURI == null || signatureAlgorithmURI == null)
        {
            throw new IllegalArgumentException("null parameter");
        }

        Document clone = (Document)doc.cloneNode(true);
        Element elem = null;
        // The list is taken from the clone, so the chosen element is the clone's counterpart of
        // the caller's index-th match.
        NodeList list = clone.getElementsByTagName(tagname);
        if (list != null && list.getLength() > index)
        {
            elem = (Element)list.item(index);
        }
        if (elem == null)
        {
            throw new IllegalArgumentException("invalid tagname or index");
        }
        engineInitSign(clone, elem, prefix, devInfo, storepass, digestAlgorithmURI, signatureAlgorithmURI);
        logger.exiting(getClass().getName(), "initSign");
    }

    /**
     * Shared tail of every initSign overload that has a target document. It releases the earlier
     * key store, checks the algorithm URIs and adopts doc as the working document. It then loads
     * the key store, builds an XMLSignature bound to doc and appends the signature element as the
     * last child of elem.
     */
    private void engineInitSign(Document doc, Element elem, String prefix, DeviceInfoSPI devInfo,
                                char[] storepass, String digestAlgorithmURI, String signatureAlgorithmURI)
                                throws IllegalArgumentException, InvalidDeviceException,
                                MistyProviderException, XMLSecurityException
    {
        // Same release step as the standalone initSign: it is skipped in DEFAULT_STATE, and a
        // failure is only logged.
        if (state != DEFAULT_STATE && ks != null)
        {
            try
            {
                ks.deleteEntry(null);
            }
            catch (KeyStoreException e)
            {
                logger.warning("KeyStoreException:" + e.getMessage());
            }
        }

        this.prefix = prefix;
        // Only SHA1 passes this check, and only RSA passes the nested one. Anything else throws
        // IllegalArgumentException before the key store is loaded.
        if (digestAlgorithmURI.equals(SHA1))
        {
            digestAlgorithm = digestAlgorithmURI;
            if (signatureAlgorithmURI.equals(RSA))
            {
                signatureAlgorithm = signatureAlgorithmURI;
                //set document object
                this.doc = doc;
                ks = getKeyStore(devInfo, storepass);
                try
                {
                    // The document-taking constructors are used here, unlike the standalone
                    // initSign, so the signature's nodes belong to doc and can be appended under
                    // elem.
                    xsig = (prefix.length() > 0) ? new XMLSignature(this.doc, prefix, signatureAlgorithm) :
                        new XMLSignature(this.doc, signatureAlgorithm);
                }
                catch (DOMException e)
                {
                    throw new XMLSecurityException(e.getMessage());
                }
                // Appending places the Signature inside the content it signs. For "" and
                // qualifying "#" references, update adds the enveloped-signature transform so the
                // Signature is left out of those digests.
                elem.appendChild(xsig.getElement());
            }
            else
            {
                throw new IllegalArgumentException("Unsupported Signature AlgorithmURI: " + signatureAlgorithmURI);
            }
        }
        else
        {
            throw new IllegalArgumentException("Unsupported Digest AlgorithmURI: " + digestAlgorithmURI);
        }
        // INIT_STATE is set only when every step above succeeded. The public caller then logs the
        // exit.
        state = INIT_STATE;
    }

    /**
     * Adds a reference for uri with no reference id.
     */
    public void update(String uri, boolean enveloping) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        update(uri, enveloping, "");
    }

    /**
     * Adds one Reference, with the case chosen by the form of uri. With enveloping true, the
     * content goes into a new Object inside the signature: "" takes the working root, "#frag" a
     * fragment of doc, "other#frag" a fragment of another parsed document, and anything else raw
     * bytes stored as Base64. With enveloping false, the content stays in place and is referenced
     * by uri.
     */
    public void update(String uri, boolean enveloping, String refId) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        logger.entering(getClass().getName(), "update", new Object[]{uri, Boolean.valueOf(enveloping), refId});
        // An empty refId is allowed and means that no reference id is passed on. A null refId is
        // rejected.
        if (uri == null || refId == null)
        {
            throw new IllegalArgumentException("null parameter");
        }
        // Allowed only after initSign or a previous update. After sign or destroy this throws,
        // leaving doc and xsig untouched.
        if (state != INIT_STATE && state != UPDATE_STATE)
        {
            throw new XMLUtilException("sequence error");
        }

        // The enveloping branches hand the collected nodes to update(NodeList, String), which
        // performs the Object and Reference work.
        if (enveloping)
        {
            logger.finer("enveloping");
            if (uri.equals(""))
            {
                //same document(Document Root Element)
                Node node = doc.getDocumentElement();
                // The whole root subtree is wrapped with base "file:.". The signature element is
                // passed to setExceptedNode before the node list is taken.
                XMLContainer container = new XMLContainer(node, new URL("file:."));
                container.setExceptedNode(xsig.getElement());
                NodeList nodelist = container.getNodeList();
                // An empty node list means there is nothing to sign, and it is reported as
                // "invalid uri".
                if (nodelist != null && nodelist.getLength() > 0)
                {
                    update(nodelist, refId);
                }
                else
                {
                    throw new IllegalArgumentException("invalid uri");
                }
            }
            else if (uri.startsWith("#"))
            {
                //same document(Fragmant Document Node)
                Set list = getElementsByFragment(doc, uri);
                // getElementsByFragment returns an unordered set. XMLContainer turns it into the
                // NodeList that update(NodeList, String) consumes. An unknown id yields an empty
                // set and then "invalid uri".
                XMLContainer container = new XMLContainer(list, new URL("file:."));
                container.setExceptedNode(xsig.getElement());
                NodeList nodelist = container.getNodeList();
                if (nodelist != null && nodelist.getLength() > 0)
                {
                    update(nodelist, refId);
                }
                else
                {
                    throw new IllegalArgumentException("invalid uri");
                }
            }
            else if (uri.indexOf((int)'#') > -1)
            {
                //another document(Fragmant Document Node)
                String url = uri.substring(0, uri.indexOf((int)'#'));
                // The split is at the first '#'. For "data.xml#part1" indexOf gives 8, so url is
                // "data.xml" and fragment is "#part1", which getElementsByFragment resolves in the
                // freshly parsed document.
                String fragment = uri.substring(uri.indexOf((int)'#'));
                // This local doc shadows the field only inside the branch. The field still holds
                // the document being signed.
                Document doc = getDocument(url);
                Set list = getElementsByFragment(doc, fragment);
                XMLContainer container = new XMLContainer(list, new URL("file:."));
                container.setExceptedNode(xsig.getElement());
                NodeList nodelist = container.getNodeList();
                if (nodelist != null && nodelist.getLength() > 0)
                {
                    update(nodelist, refId);
                }
                else
                {
                    throw new IllegalArgumentException("invalid uri");
                }
            }
            else
            {
                //another document(Document Root Element, but Not XML Document)
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // 0x10000 gives a 65536-byte buffer. The loop appends chunks until read returns -1
                // at the end of the stream, then the whole content is stored in one Object.
                byte[] buf = new byte[0x10000];
                // new URL throws MalformedURLException, an IOException, for a string without a
                // known protocol, such as a bare relative path.
                URL url = new URL(uri);
                InputStream in = url.openStream();
                try
                {
                    int len;
                    // Only the first len bytes of each read are copied, so a short final chunk
                    // does not bring stale buffer bytes into the data.
                    while ((len = in.read(buf)) > 0)
                    {
                        baos.write(buf, 0, len);
                    }
                }
                finally
                {
                    // The stream is closed even when a read fails. The exception then propagates
                    // and state stays unchanged.
                    in.close();
                }
                // update(byte[], String) repeats the state check, stores the bytes Base64-encoded
                // and sets UPDATE_STATE itself.
                update(baos.toByteArray(), refId);
            }
        }
        else
        {
            // In the enveloped and detached cases no Object is created. The Reference points at
            // uri, and the transforms describe how the referenced content is processed before
            // digesting.
            logger.finer("enveloped or detached");
            XMLTransforms transforms;
            if (uri.equals(""))
            {
                //same document(Document Root Element)
                transforms = new XMLTransforms(doc, xsig.getNamespaceSupport());
                // Enveloped-signature removes the Signature element, then inclusive
                // canonicalisation serialises what remains. Transforms apply in the order they are
                // added.
                transforms.addTransform("http://www.w3.org/2000/09/xmldsig#enveloped-signature");
                transforms.addTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
                // refId is passed on only when it is non-empty. The "" default from the shorter
                // overload selects the three-argument addReference.
                if (refId.length() > 0)
                {
                    xsig.getSignedInfo().addReference(uri, transforms, digestAlgorithm, refId);
                }
                else
                {
                    xsig.getSignedInfo().addReference(uri, transforms, digestAlgorithm);
                }
            }
            else if (uri.startsWith("#"))
            {
                //same document(Fragmant Document Node)
                transforms = new XMLTransforms(doc, xsig.getNamespaceSupport());
                //enveloped only if the fragment contains the signature
                Set list = getElementsByFragment(doc, uri);
                // Enveloped-signature is added only when the fragment's node set contains the
                // signature element, that is, when the Signature sits inside the referenced
                // subtree. A sibling fragment gets canonicalisation alone.
                if (list.size() > 0 && list.contains(xsig.getElement()))
                {
                    transforms.addTransform("http://www.w3.org/2000/09/xmldsig#enveloped-signature");
                }
                transforms.addTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
                if (refId.length() > 0)
                {
                    xsig.getSignedInfo().addReference(uri, transforms, digestAlgorithm, refId);
                }
                else
                {
                    xsig.getSignedInfo().addReference(uri, transforms, digestAlgorithm);
                }
            }
            else if (uri.indexOf((int)'#') > -1)
            {
                //another document(Fragmant Document Node)
                transforms = new XMLTransforms(doc, xsig.getNamespaceSupport());
                // A fragment of another document cannot contain this signature, so only
                // canonicalisation is added. The other document is not parsed in this branch.
                transforms.addTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
                if (refId.length() > 0)
                {
                    xsig.getSignedInfo().addReference(uri, transforms, digestAlgorithm, refId);
                }
                else
                {
                    xsig.getSignedInfo().addReference(uri, transforms, digestAlgorithm);
                }
            }
            else
            {
                //another document(Document Root Element, but Not XML Document)
                //always detached
                if (refId.length() > 0)
                {
                    // A plain external URI gets no transforms, so its digest covers the resource
                    // itself. This reference is detached whatever position doc has.
                    xsig.getSignedInfo().addReference(uri, digestAlgorithm, refId);
                }
                else
                {
                    xsig.getSignedInfo().addReference(uri, digestAlgorithm);
                }
            }
        }
        // Reached only when no branch threw, so a failed update leaves the phase as it was.
        state = UPDATE_STATE;
        logger.exiting(getClass().getName(), "update");
    }

    /**
     * XPath-filtered reference for uri, with no reference id.
     */
    public void update(String xpath, String uri, boolean enveloping) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        update(xpath, uri, enveloping, "");
    }

    /**
     * Uses the same dispatch on uri as update(String, boolean, String). Every reference or Object
     * also carries an XPath filter transform built from xpath, and no explicit canonicalisation
     * transform is added. xpath, uri and refId must all be non-null.
     */
    public void update(String xpath, String uri, boolean enveloping, String refId) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        logger.entering(getClass().getName(), "update", new Object[]{xpath, uri, Boolean.valueOf(enveloping), refId});
        if (uri == null || xpath == null || refId == null)
        {
            throw new IllegalArgumentException("null parameter");
        }
        if (state != INIT_STATE && state != UPDATE_STATE)
        {
            throw new XMLUtilException("sequence error");
        }

        if (enveloping)
        {
            logger.finer("enveloping");
            if (uri.equals(""))
            {
                //same document(Document Root Element)
                Node node = doc.getDocumentElement();
                XMLContainer container = new XMLContainer(node, new URL("file:."));
                container.setExceptedNode(xsig.getElement());
                NodeList nodelist = container.getNodeList();
                if (nodelist != null && nodelist.getLength() > 0)
                {
                    // xpath is not evaluated here. It is handed on and becomes the transform on
                    // the new Object's reference.
                    update(xpath, nodelist, refId);
                }
                else
                {
                    throw new IllegalArgumentException("invalid uri");
                }
            }
            else if (uri.startsWith("#"))
            {
                //same document(Fragmant Document Node)
                Set list = getElementsByFragment(doc, uri);
                XMLContainer container = new XMLContainer(list, new URL("file:."));
                container.setExceptedNode(xsig.getElement());
                NodeList nodelist = container.getNodeList();
                if (nodelist != null && nodelist.getLength() > 0)
                {
                    update(xpath, nodelist, refId);
                }
                else
                {
                    throw new IllegalArgumentException("invalid uri");
                }
            }
            else if (uri.indexOf((int)'#') > -1)
            {
                //another document(Fragmant Document Node)
                String url = uri.substring(0, uri.indexOf((int)'#'));
                String fragment = uri.substring(uri.indexOf((int)'#'));
                // As in the non-XPath overload, the text before '#' is parsed as a separate
                // document and only its fragment nodes reach the Object.
                Document doc = getDocument(url);
                Set list = getElementsByFragment(doc, fragment);
                XMLContainer container = new XMLContainer(list, new URL("file:."));
                container.setExceptedNode(xsig.getElement());
                NodeList nodelist = container.getNodeList();
                if (nodelist != null && nodelist.getLength() > 0)
                {
                    update(xpath, nodelist, refId);
                }
                else
                {
                    throw new IllegalArgumentException("invalid uri");
                }
            }
            else
            {
                //another document(Document Root Element, but Not XML Document)
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Same 65536-byte chunked read as in the non-XPath overload.
                byte[] buf = new byte[0x10000];
                URL url = new URL(uri);
                InputStream in = url.openStream();
                try
                {
                    int len;
                    while ((len = in.read(buf)) > 0)
                    {
                        baos.write(buf, 0, len);
                    }
                }
                finally
                {
                    in.close();
                }
                // The raw bytes go to update(String, byte[], String). That method stores them
                // Base64-encoded, with the XPath transform in place of the base64 transform.
                update(xpath, baos.toByteArray(), refId);
            }
        }
        else
        {
            logger.finer("enveloped or detached");
            XMLTransforms transforms;
            if (uri.equals(""))
            {
                //same document(Document Root Element)
                transforms = new XMLTransforms(doc, xsig.getNamespaceSupport());
                //with Enveloped & X.pathF
                transforms.addTransform("http://www.w3.org/2000/09/xmldsig#enveloped-signature");
                // For the whole document, the enveloped-signature transform comes before the XPath
                // filter.
                transforms.addTransform("http://www.w3.org/TR/1999/REC-xpath-19991116", xpath);
                if (refId.length() > 0)
                {
                    xsig.getSignedInfo().addReference(uri, transforms, digestAlgorithm, refId);
                }
                else
                {
                    xsig.getSignedInfo().addReference(uri, transforms, digestAlgorithm);
                }
            }
            else if (uri.startsWith("#"))
            {
                //same document(Fragmant Document Node)
                transforms = new XMLTransforms(doc, xsig.getNamespaceSupport());
                //with Enveloped & X.pathF
                transforms.addTransform("http://www.w3.org/TR/1999/REC-xpath-19991116", xpath);
                // Here the order is XPath first. Enveloped-signature is then added whether or not
                // the fragment contains the Signature, unlike the non-XPath overload.
                transforms.addTransform("http://www.w3.org/2000/09/xmldsig#enveloped-signature");
                if (refId.length() > 0)
                {
                    xsig.getSignedInfo().addReference(uri, transforms, digestAlgorithm, refId);
                }
                else
                {
                    xsig.getSignedInfo().addReference(uri, transforms, digestAlgorithm);
                }
            }
            else if (uri.indexOf((int)'#') > -1)
            {
                //another document(Fragmant Document Node)
                transforms = new XMLTransforms(doc, xsig.getNamespaceSupport());
                //with  X.pathF
                transforms.addTransform("http://www.w3.org/TR/1999/REC-xpath-19991116", xpath);
                if (refId.length() > 0)
                {
                    xsig.getSignedInfo().addReference(uri, transforms, digestAlgorithm, refId);
                }
                else
                {
                    xsig.getSignedInfo().addReference(uri, transforms, digestAlgorithm);
                }
            }
            else
            {
                // Unlike the non-XPath overload, even a plain external URI gets a transform list,
                // holding only the XPath filter.
                transforms = new XMLTransforms(doc, xsig.getNamespaceSupport());
                //detached
                transforms.addTransform("http://www.w3.org/TR/1999/REC-xpath-19991116", xpath);
                //always detached
                if (refId.length() > 0)
                {
                    xsig.getSignedInfo().addReference(uri, transforms, digestAlgorithm, refId);
                }
                else
                {
                    xsig.getSignedInfo().addReference(uri, transforms, digestAlgorithm);
                }
            }
        }
        // As with every update, a thrown exception above leaves state unchanged.
        state = UPDATE_STATE;
        logger.exiting(getClass().getName(), "update");
    }

    /**
     * Embeds bytes with no reference id.
     */
    public void update(byte[] data) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        update(data, "");
    }

    /**
     * Embeds arbitrary bytes. They are Base64-encoded into a text node inside a new Object with a
     * unique Id. The Reference "#Id" uses the base64 transform, so the digest is computed over the
     * decoded bytes. An empty array is accepted and produces an Object with empty text.
     */
    public void update(byte[] data, String refId) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        logger.entering(getClass().getName(), "update", new Object[]{data, refId});
        if (data == null || refId == null)
        {
            throw new IllegalArgumentException("null parameter");
        }
        // The state check runs before any node is created, so a sequence error adds nothing to
        // doc.
        if (state != INIT_STATE && state != UPDATE_STATE)
        {
            throw new XMLUtilException("sequence error");
        }

        //Create text node
        Node node = doc.createTextNode(Base64.encode(data));
        //Create Object element
        XMLObject obj = new XMLObject(doc, xsig.getNamespaceSupport());
        // The text node was created by doc, so it can join the Object without an import.
        obj.addChild(node);
        // getId below reads the Id set here. addObject places the Object inside the signature
        // before the Reference that points at it is built.
        obj.setUniqueId();
        xsig.addObject(obj);
        // This Id is the only link between the Reference and its Object. Each update call creates
        // a new Object with its own Id.
        String id = obj.getId();
        XMLTransforms transforms = new XMLTransforms(doc, xsig.getNamespaceSupport());
        // The base64 transform decodes the Object's text before digesting, so verification digests
        // the original bytes, not their encoding.
        transforms.addTransform("http://www.w3.org/2000/09/xmldsig#base64");
        if (refId.length() > 0)
        {
            // Same-document reference: "#" plus the Object's Id, resolved to the Object inside
            // this signature.
            xsig.getSignedInfo().addReference("#" + id, transforms, digestAlgorithm, refId);
        }
        else
        {
            xsig.getSignedInfo().addReference("#" + id, transforms, digestAlgorithm);
        }
        state = UPDATE_STATE;
        logger.exiting(getClass().getName(), "update");
    }

    /**
     * XPath-filtered embedded bytes with no reference id.
     */
    public void update(String xpath, byte[] data) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        update(xpath, data, "");
    }

    /**
     * Like update(byte[], String), but with an XPath filter instead of the base64 transform. The
     * digest therefore covers the Object content that xpath selects rather than the decoded bytes.
     */
    public void update(String xpath, byte[] data, String refId) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        logger.entering(getClass().getName(), "update", new Object[]{xpath, data, refId});
        if (xpath == null || data == null || refId == null)
        {
            throw new IllegalArgumentException("null parameter");
        }
        if (state != INIT_STATE && state != UPDATE_STATE)
        {
            throw new XMLUtilException("sequence error");
        }

        //Create text node
        Node node = doc.createTextNode(Base64.encode(data));
        //Create Object element
        XMLObject obj = new XMLObject(doc, xsig.getNamespaceSupport());
        obj.addChild(node);
        obj.setUniqueId();
        xsig.addObject(obj);
        String id = obj.getId();
        XMLTransforms transforms = new XMLTransforms(doc, xsig.getNamespaceSupport());
        // The only transform here is the XPath filter. Its input is the Object holding the Base64
        // text.
        transforms.addTransform("http://www.w3.org/TR/1999/REC-xpath-19991116", xpath);
        if (refId.length() > 0)
        {
            xsig.getSignedInfo().addReference("#" + id, transforms, digestAlgorithm, refId);
        }
        else
        {
            xsig.getSignedInfo().addReference("#" + id, transforms, digestAlgorithm);
        }

        state = UPDATE_STATE;
        logger.exiting(getClass().getName(), "update");
    }

    /**
     * Embeds text with no reference id.
     */
    public void update(StringBuffer text) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        update(text, "");
    }

    /**
     * Stores the text unchanged in a text node inside a new Object, referenced with inclusive
     * canonicalisation. Characters such as < stay character data rather than markup. The
     * StringBuffer is read once through toString, so later edits by the caller do not affect the
     * signature.
     */
    public void update(StringBuffer text, String refId) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        logger.entering(getClass().getName(), "update", new Object[]{text, refId});
        if (text == null || refId == null)
        {
            throw new IllegalArgumentException("null parameter");
        }
        if (state != INIT_STATE && state != UPDATE_STATE)
        {
            throw new XMLUtilException("sequence error");
        }

        //Create text node
        Node node = doc.createTextNode(text.toString());
        //Create Object element
        XMLObject obj = new XMLObject(doc, xsig.getNamespaceSupport());
        obj.addChild(node);
        obj.setUniqueId();
        xsig.addObject(obj);
        String id = obj.getId();
        XMLTransforms transforms = new XMLTransforms(doc, xsig.getNamespaceSupport());
        // Canonicalisation serialises the Object's text for digesting, because no base64 decoding
        // applies to plain text.
        transforms.addTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
        if (refId.length() > 0)
        {
            xsig.getSignedInfo().addReference("#" + id, transforms, digestAlgorithm, refId);
        }
        else
        {
            xsig.getSignedInfo().addReference("#" + id, transforms, digestAlgorithm);
        }
        state = UPDATE_STATE;
        logger.exiting(getClass().getName(), "update");
    }

    /**
     * XPath-filtered text with no reference id.
     */
    public void update(String xpath, StringBuffer text) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        update(xpath, text, "");
    }

    /**
     * Text variant with an XPath filter in place of canonicalisation. Its Object handling is the
     * same as update(StringBuffer, String).
     */
    public void update(String xpath, StringBuffer text, String refId) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        logger.entering(getClass().getName(), "update", new Object[]{xpath, text, refId});
        if (xpath == null || text == null || refId == null)
        {
            throw new IllegalArgumentException("null parameter");
        }
        if (state != INIT_STATE && state != UPDATE_STATE)
        {
            throw new XMLUtilException("sequence error");
        }

        //Create text node
        Node node = doc.createTextNode(text.toString());
        //Create Object element
        XMLObject obj = new XMLObject(doc, xsig.getNamespaceSupport());
        obj.addChild(node);
        obj.setUniqueId();
        xsig.addObject(obj);
        String id = obj.getId();
        XMLTransforms transforms = new XMLTransforms(doc, xsig.getNamespaceSupport());
        transforms.addTransform("http://www.w3.org/TR/1999/REC-xpath-19991116", xpath);
        if (refId.length() > 0)
        {
            xsig.getSignedInfo().addReference("#" + id, transforms, digestAlgorithm, refId);
        }
        else
        {
            xsig.getSignedInfo().addReference("#" + id, transforms, digestAlgorithm);
        }

        state = UPDATE_STATE;
        logger.exiting(getClass().getName(), "update");
    }

    /**
     * Embeds the element with the given ID from a stream-parsed document, with no reference id.
     */
    public void update(InputStream in, String id) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        update(in, id, "");
    }

    /**
     * Parses a second document from in and picks the element with the given id. It then delegates
     * to update(Node, String), which imports a deep copy into the working document, so the source
     * document is not changed.
     */
    public void update(InputStream in, String id, String refId) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        logger.entering(getClass().getName(), "update", new Object[]{in, id, refId});
        if (in == null || id == null || refId == null)
        {
            throw new IllegalArgumentException("null parameter");
        }
        if (state != INIT_STATE && state != UPDATE_STATE)
        {
            throw new XMLUtilException("sequence error");
        }

        // This local document is separate from the doc field and is used only as the source of the
        // element.
        Document doc = getDocument(in);
        Element elem = getElementByAttrId(doc, id);
        if (elem == null)
        {
            throw new IllegalArgumentException("invalid element id");
        }
        // The delegate repeats the checks and sets UPDATE_STATE itself. The assignment below
        // restates that state.
        update(elem, refId);
        state = UPDATE_STATE;
        logger.exiting(getClass().getName(), "update");
    }

    /**
     * XPath-filtered version of the stream-and-id embed, with no reference id.
     */
    public void update(String xpath, InputStream in, String id) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        update(xpath, in, id, "");
    }

    /**
     * Same lookup as update(InputStream, String, String). The element goes to update(String, Node,
     * String), so its Object gets an XPath filter instead of canonicalisation.
     */
    public void update(String xpath, InputStream in, String id, String refId) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        logger.entering(getClass().getName(), "update", new Object[]{xpath, in, id, refId});
        if (xpath == null || in == null || id == null || refId == null)
        {
            throw new IllegalArgumentException("null parameter");
        }
        if (state != INIT_STATE && state != UPDATE_STATE)
        {
            throw new XMLUtilException("sequence error");
        }

        Document doc = getDocument(in);
        Element elem = getElementByAttrId(doc, id);
        if (elem == null)
        {
            throw new IllegalArgumentException("invalid element id");
        }
        // The XPath overload imports the element too, so both variants embed a copy.
        update(xpath, elem, refId);
        state = UPDATE_STATE;
        logger.exiting(getClass().getName(), "update");
    }

    /**
     * Stream with base URL, embed by ID, no reference id.
     */
    public void update(InputStream in, URL inURL, String id) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        update(in, inURL, id, "");
    }

    /**
     * Like update(InputStream, String, String), but inURL supplies the parser's system id for
     * relative references in the source document.
     */
    public void update(InputStream in, URL inURL, String id, String refId) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        logger.entering(getClass().getName(), "update", new Object[]{in, inURL, id, refId});
        if (in == null || inURL == null || id == null || refId == null)
        {
            throw new IllegalArgumentException("null parameter");
        }
        if (state != INIT_STATE && state != UPDATE_STATE)
        {
            throw new XMLUtilException("sequence error");
        }

        // Parsed with inURL as base. The element is still imported as a deep copy by update(Node,
        // String).
        Document doc = getDocument(in, inURL);
        Element elem = getElementByAttrId(doc, id);
        if (elem == null)
        {
            throw new IllegalArgumentException("invalid element id");
        }
        update(elem, refId);
        state = UPDATE_STATE;
        logger.exiting(getClass().getName(), "update");
    }

    /**
     * XPath version of the stream-with-base embed by ID, no reference id.
     */
    public void update(String xpath, InputStream in, URL inURL, String id) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        update(xpath, in, inURL, id, "");
    }

    /**
     * Stream, base URL and ID lookup as in the overload above, with the XPath filter applied to
     * the Object's reference.
     */
    public void update(String xpath, InputStream in, URL inURL, String id, String refId) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        logger.entering(getClass().getName(), "update", new Object[]{xpath, in, inURL, id, refId});
        if (xpath == null || in == null || inURL == null || id == null || refId == null)
        {
            throw new IllegalArgumentException("null parameter");
        }
        if (state != INIT_STATE && state != UPDATE_STATE)
        {
            throw new XMLUtilException("sequence error");
        }

        Document doc = getDocument(in, inURL);
        Element elem = getElementByAttrId(doc, id);
        if (elem == null)
        {
            throw new IllegalArgumentException("invalid element id");
        }
        update(xpath, elem, refId);
        state = UPDATE_STATE;
        logger.exiting(getClass().getName(), "update");
    }

    /**
     * Embeds the index-th tagname element from a stream, with no reference id.
     */
    public void update(InputStream in, String tagname, int index) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        update(in, tagname, index, "");
    }

    /**
     * Chooses the source element by tag name and zero-based index in document order, then embeds a
     * copy through update(Node, String). A negative or too large index fails with "invalid tagname
     * or index".
     */
    public void update(InputStream in, String tagname, int index, String refId) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        logger.entering(getClass().getName(), "update", new Object[]{in, tagname, Integer.valueOf(index), refId});
        if (in == null || tagname == null || refId == null)
        {
            throw new IllegalArgumentException("null parameter");
        }
        if (state != INIT_STATE && state != UPDATE_STATE)
        {
            throw new XMLUtilException("sequence error");
        }

        Document doc = getDocument(in);
        Element elem = null;
        // The list comes from the source document, not from doc, so the signature's own elements
        // are never counted here.
        NodeList list = doc.getElementsByTagName(tagname);
        if (list != null && list.getLength() > index)
        {
            elem = (Element)list.item(index);
        }
        if (elem == null)
        {
            throw new IllegalArgumentException("invalid tagname or index");
        }
        update(elem, refId);
        state = UPDATE_STATE;
        logger.exiting(getClass().getName(), "update");
    }

    /**
     * XPath version of the tag-and-index embed from a stream, no reference id.
     */
    public void update(String xpath, InputStream in, String tagname, int index) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        update(xpath, in, tagname, index, "");
    }

    /**
     * Same selection as update(InputStream, String, int, String). The chosen element is embedded
     * with an XPath filter transform.
     */
    public void update(String xpath, InputStream in, String tagname, int index, String refId) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        logger.entering(getClass().getName(), "update", new Object[]{xpath, in, tagname, Integer.valueOf(index), refId});
        if (xpath == null || in == null || tagname == null || refId == null)
        {
            throw new IllegalArgumentException("null parameter");
        }
        if (state != INIT_STATE && state != UPDATE_STATE)
        {
            throw new XMLUtilException("sequence error");
        }

        Document doc = getDocument(in);
        Element elem = null;
        NodeList list = doc.getElementsByTagName(tagname);
        if (list != null && list.getLength() > index)
        {
            elem = (Element)list.item(index);
        }
        if (elem == null)
        {
            throw new IllegalArgumentException("invalid tagname or index");
        }
        update(xpath, elem, refId);
        state = UPDATE_STATE;
        logger.exiting(getClass().getName(), "update");
    }

    /**
     * Stream with base URL, tag-and-index embed, no reference id.
     */
    public void update(InputStream in, URL inURL, String tagname, int index) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        update(in, inURL, tagname, index, "");
    }

    /**
     * Tag-and-index selection on a document parsed with inURL as the base for relative references,
     * followed by a canonicalised Object reference.
     */
    public void update(InputStream in, URL inURL, String tagname, int index, String refId) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        logger.entering(getClass().getName(), "update", new Object[]{in, inURL, tagname, Integer.valueOf(index), refId});
        if (in == null || inURL == null || tagname == null || refId == null)
        {
            throw new IllegalArgumentException("null parameter");
        }
        if (state != INIT_STATE && state != UPDATE_STATE)
        {
            throw new XMLUtilException("sequence error");
        }

        Document doc = getDocument(in, inURL);
        Element elem = null;
        NodeList list = doc.getElementsByTagName(tagname);
        if (list != null && list.getLength() > index)
        {
            elem = (Element)list.item(index);
        }
        if (elem == null)
        {
            throw new IllegalArgumentException("invalid tagname or index");
        }
        update(elem, refId);
        state = UPDATE_STATE;
        logger.exiting(getClass().getName(), "update");
    }

    /**
     * XPath version of the stream-with-base tag-and-index embed, no reference id.
     */
    public void update(String xpath, InputStream in, URL inURL, String tagname, int index) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        update(xpath, in, inURL, tagname, index, "");
    }

    /**
     * Same parsing and selection as update(InputStream, URL, String, int, String), ending in
     * update(String, Node, String) for the XPath filter.
     */
    public void update(String xpath, InputStream in, URL inURL, String tagname, int index, String refId) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        logger.entering(getClass().getName(), "update", new Object[]{xpath, in, inURL, tagname, Integer.valueOf(index), refId});
        if (xpath == null || in == null || inURL == null || tagname == null || refId == null)
        {
            throw new IllegalArgumentException("null parameter");
        }
        if (state != INIT_STATE && state != UPDATE_STATE)
        {
            throw new XMLUtilException("sequence error");
        }

        Document doc = getDocument(in, inURL);
        Element elem = null;
        NodeList list = doc.getElementsByTagName(tagname);
        if (list != null && list.getLength() > index)
        {
            elem = (Element)list.item(index);
        }
        if (elem == null)
        {
            throw new IllegalArgumentException("invalid tagname or index");
        }
        update(xpath, elem, refId);
        state = UPDATE_STATE;
        logger.exiting(getClass().getName(), "update");
    }

    /**
     * Embeds a node with no reference id.
     */
    protected void update(Node node) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        update(node, "");
    }

    /**
     * Core of the stream-based updates. importNode(node, true) makes a deep copy owned by doc, so
     * a node from any document can go into the Object while the source stays unchanged. The
     * Reference to the Object uses inclusive canonicalisation.
     */
    protected void update(Node node, String refId) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        if (node == null || refId == null)
        {
            throw new IllegalArgumentException("null parameter");
        }
        if (state != INIT_STATE && state != UPDATE_STATE)
        {
            throw new XMLUtilException("sequence error");
        }

        //Create Object element
        logger.finer("create Object element");
        XMLObject obj = new XMLObject(doc, xsig.getNamespaceSupport());
        // Importing a node from doc itself also yields a copy, so the original stays where it was.
        obj.addChild(doc.importNode(node, true));
        obj.setUniqueId();
        xsig.addObject(obj);
        String id = obj.getId();
        XMLTransforms transforms = new XMLTransforms(doc, xsig.getNamespaceSupport());
        //with c14n
        transforms.addTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
        if (refId.length() > 0)
        {
            xsig.getSignedInfo().addReference("#" + id, transforms, digestAlgorithm, refId);
        }
        else
        {
            xsig.getSignedInfo().addReference("#" + id, transforms, digestAlgorithm);
        }
        state = UPDATE_STATE;
    }

    /**
     * XPath-filtered node embed with no reference id.
     */
    protected void update(String xpath, Node node) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        update(xpath, node, "");
    }

    /**
     * Same deep import into a new Object as update(Node, String), but its reference carries only
     * the XPath filter.
     */
    protected void update(String xpath, Node node, String refId) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        if (xpath == null || node == null || refId == null)
        {
            throw new IllegalArgumentException("null parameter");
        }
        if (state != INIT_STATE && state != UPDATE_STATE)
        {
            throw new XMLUtilException("sequence error");
        }

        //Create Object element
        logger.finer("create Object element");
        XMLObject obj = new XMLObject(doc, xsig.getNamespaceSupport());
        // A deep import here too: descendants and attributes come along, and node's document keeps
        // its original.
        obj.addChild(doc.importNode(node, true));
        obj.setUniqueId();
        xsig.addObject(obj);
        String id = obj.getId();
        //with x.pathF
        XMLTransforms transforms = new XMLTransforms(doc, xsig.getNamespaceSupport());
        transforms.addTransform("http://www.w3.org/TR/1999/REC-xpath-19991116", xpath);
        if (refId.length() > 0)
        {
            xsig.getSignedInfo().addReference("#" + id, transforms, digestAlgorithm, refId);
        }
        else
        {
            xsig.getSignedInfo().addReference("#" + id, transforms, digestAlgorithm);
        }

        state = UPDATE_STATE;
    }

    /**
     * Embeds a node set with no reference id.
     */
    protected void update(Set list) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        update(list, "");
    }

    /**
     * Turns an unordered node set into a NodeList through XMLContainer and adds each node to one
     * new Object, whose reference uses inclusive canonicalisation. Nodes are passed to addChild
     * without importNode.
     */
    protected void update(Set list, String refId) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        if (list == null || refId == null)
        {
            throw new IllegalArgumentException("null parameter");
        }
        if (state != INIT_STATE && state != UPDATE_STATE)
        {
            throw new XMLUtilException("sequence error");
        }

        //Create Object element
        logger.finer("create Object element");
        XMLObject obj = new XMLObject(doc, xsig.getNamespaceSupport());
        // "file:." is the same base URL that the enveloping branches of update(String, boolean,
        // String) give to XMLContainer.
        XMLContainer container = new XMLContainer(list, new URL("file:."));
        NodeList nodelist = container.getNodeList();
        // The order in which the nodes join the Object follows the NodeList that XMLContainer
        // builds, not the HashSet.
        for (int i = 0; i < nodelist.getLength(); i++)
        {
            Node node = nodelist.item(i);
            obj.addChild(node);
        }
        obj.setUniqueId();
        xsig.addObject(obj);
        String id = obj.getId();
        XMLTransforms transforms = new XMLTransforms(doc, xsig.getNamespaceSupport());
        //with c14n
        transforms.addTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
        if (refId.length() > 0)
        {
            xsig.getSignedInfo().addReference("#" + id, transforms, digestAlgorithm, refId);
        }
        else
        {
            xsig.getSignedInfo().addReference("#" + id, transforms, digestAlgorithm);
        }
        state = UPDATE_STATE;
    }

    /**
     * XPath-filtered node set with no reference id.
     */
    protected void update(String xpath, Set list) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        update(xpath, list, "");
    }

    /**
     * Set-based embed like update(Set, String), with the XPath filter as the only transform on its
     * reference.
     */
    protected void update(String xpath, Set list, String refId) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        if (xpath == null || list == null || refId == null)
        {
            throw new IllegalArgumentException("null parameter");
        }
        if (state != INIT_STATE && state != UPDATE_STATE)
        {
            throw new XMLUtilException("sequence error");
        }

        //Create Object element
        logger.finer("create Object element");
        XMLObject obj = new XMLObject(doc, xsig.getNamespaceSupport());
        XMLContainer container = new XMLContainer(list, new URL("file:."));
        NodeList nodelist = container.getNodeList();
        for (int i = 0; i < nodelist.getLength(); i++)
        {
            Node node = nodelist.item(i);
            obj.addChild(node);
        }
        obj.setUniqueId();
        xsig.addObject(obj);
        String id = obj.getId();
        //with x.pathF
        XMLTransforms transforms = new XMLTransforms(doc, xsig.getNamespaceSupport());
        transforms.addTransform("http://www.w3.org/TR/1999/REC-xpath-19991116", xpath);
        if (refId.length() > 0)
        {
            xsig.getSignedInfo().addReference("#" + id, transforms, digestAlgorithm, refId);
        }
        else
        {
            xsig.getSignedInfo().addReference("#" + id, transforms, digestAlgorithm);
        }
        state = UPDATE_STATE;
    }

    /**
     * Embeds a node list with no reference id.
     */
    protected void update(NodeList list) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        update(list, "");
    }

    /**
     * Target of the enveloping branches of update(String, boolean, String). Every node in list
     * goes into one Object in list order, and the reference uses inclusive canonicalisation. Nodes
     * go to addChild without importNode.
     */
    protected void update(NodeList list, String refId) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        if (list == null || refId == null)
        {
            throw new IllegalArgumentException("null parameter");
        }
        if (state != INIT_STATE && state != UPDATE_STATE)
        {
            throw new XMLUtilException("sequence error");
        }

        //Create Object element
        logger.finer("create Object element");
        XMLObject obj = new XMLObject(doc, xsig.getNamespaceSupport());
        // An empty list still produces an Object, but the enveloping callers reject empty lists
        // before reaching this method.
        for (int i = 0; i < list.getLength(); i++)
        {
            Node node = list.item(i);
            obj.addChild(node);
        }
        obj.setUniqueId();
        xsig.addObject(obj);
        String id = obj.getId();
        XMLTransforms transforms = new XMLTransforms(doc, xsig.getNamespaceSupport());
        //with c14n
        transforms.addTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
        if (refId.length() > 0)
        {
            xsig.getSignedInfo().addReference("#" + id, transforms, digestAlgorithm, refId);
        }
        else
        {
            xsig.getSignedInfo().addReference("#" + id, transforms, digestAlgorithm);
        }
        state = UPDATE_STATE;
    }

    /**
     * XPath-filtered node list with no reference id.
     */
    protected void update(String xpath, NodeList list) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        update(xpath, list, "");
    }

    /**
     * Target of the enveloping branches of the XPath update. The nodes join one Object in list
     * order, and its reference carries the XPath filter.
     */
    protected void update(String xpath, NodeList list, String refId) throws IllegalArgumentException, XMLSecurityException, 
                       ParserConfigurationException, SAXException, IOException, XMLUtilException
    {
        if (xpath == null || list == null || refId == null)
        {
            throw new IllegalArgumentException("null parameter");
        }
        if (state != INIT_STATE && state != UPDATE_STATE)
        {
            throw new XMLUtilException("sequence error");
        }

        //Create Object element
        logger.finer("create Object element");
        XMLObject obj = new XMLObject(doc, xsig.getNamespaceSupport());
        for (int i = 0; i < list.getLength(); i++)
        {
            Node node = list.item(i);
            obj.addChild(node);
        }
        obj.setUniqueId();
        xsig.addObject(obj);
        String id = obj.getId();
        //with x.pathF
        XMLTransforms transforms = new XMLTransforms(doc, xsig.getNamespaceSupport());
        transforms.addTransform("http://www.w3.org/TR/1999/REC-xpath-19991116", xpath);
        if (refId.length() > 0)
        {
            xsig.getSignedInfo().addReference("#" + id, transforms, digestAlgorithm, refId);
        }
        else
        {
            xsig.getSignedInfo().addReference("#" + id, transforms, digestAlgorithm);
        }
        state = UPDATE_STATE;
    }

    /**
     * Used by every sign overload without an id. It builds KeyInfo from the alias's certificate
     * chain, fetches the private key with password and has xsig compute the signature, with
     * baseURL handed to xsig.sign. Callers check the phase and nulls beforehand.
     */
    private void engineSign(String alias, char[] password, int type, URL baseURL)
                            throws IllegalArgumentException, UnrecoverableKeyException, KeyStoreException,
                            XMLSecurityException, NoSuchAlgorithmException, XMLUtilException
    {
        logger.finer("create KeyInfo element");
        // Only ATTACH_X509 (1) is handled. Any other type throws IllegalArgumentException before
        // the private key is requested.
        switch (type)
        {
            //keyInfo+x.509
            case ATTACH_X509:
                // KeyStore.getCertificateChain returns null when the alias is unknown or its entry
                // has no chain. That case and an empty array are reported as XMLUtilException.
                Certificate[] certs = ks.getCertificateChain(alias);
                if (certs != null && certs.length > 0)
                {
                    XMLKeyInfo keyInfo = new XMLKeyInfo(doc, xsig.getNamespaceSupport());
                    XMLX509Data x509Data = new XMLX509Data(doc, keyInfo.getNamespaceSupport());
                    // Certificates keep the order the key store returns. In a KeyStore chain the
                    // signer's own certificate comes first.
                    for (int i = 0; i < certs.length; i++)
                    {
                        x509Data.addChild(new XMLX509Certificate(doc, x509Data.getNamespaceSupport(), certs[i]));
                        keyInfo.addChild(x509Data);
                    }
                    // KeyInfo is placed on the signature before signing, so it is already in the
                    // Signature element when the value is computed.
                    xsig.setKeyInfo(keyInfo);
                }
                else
                {
                    throw new XMLUtilException("get certificate chain failure");
                }
                break;

            default:
                throw new IllegalArgumentException("invalid KeyInfo type");
        }

        logger.finer("sign a document");
        // KeyStore.getKey returns null when the alias is unknown or names no key entry. That null
        // becomes UnrecoverableKeyException, and a wrong password surfaces from getKey itself.
        PrivateKey priKey = (PrivateKey)ks.getKey(alias, password);
        if (priKey != null)
        {
            // baseURL is handed to xsig.sign with the key. The overloads without an explicit URL
            // pass "file:.".
            xsig.sign(priKey, baseURL);
        }
        else
        {
            throw new UnrecoverableKeyException("can't get priKey");
        }
    }

    /**
     * Same as the other engineSign, but id is set as the Signature's Id after the key is obtained
     * and before signing.
     */
    private void engineSign(String alias, char[] password, int type, String id, URL baseURL)
                            throws IllegalArgumentException, UnrecoverableKeyException, KeyStoreException,
                            XMLSecurityException, NoSuchAlgorithmException, XMLUtilException
    {
        logger.finer("create KeyInfo element");
        switch (type)
        {
            //keyInfo+x.509
            case ATTACH_X509:
                Certificate[] certs = ks.getCertificateChain(alias);
                if (certs != null && certs.length > 0)
                {
                    XMLKeyInfo keyInfo = new XMLKeyInfo(doc, xsig.getNamespaceSupport());
                    XMLX509Data x509Data = new XMLX509Data(doc, keyInfo.getNamespaceSupport());
                    for (int i = 0; i < certs.length; i++)
                    {
                        x509Data.addChild(new XMLX509Certificate(doc, x509Data.getNamespaceSupport(), certs[i]));
                        keyInfo.addChild(x509Data);
                    }
                    xsig.setKeyInfo(keyInfo);
                }
                else
                {
                    throw new XMLUtilException("get certificate chain failure");
                }
                break;

            default:
                throw new IllegalArgumentException("invalid KeyInfo type");
        }

        logger.finer("sign a document");
        PrivateKey priKey = (PrivateKey)ks.getKey(alias, password);
        if (priKey != null)
        {
            // The Id is applied only once a key is in hand, so a missing key leaves the Signature
            // without this Id.
            xsig.setId(id);
            xsig.sign(priKey, baseURL);
        }
        else
        {
            throw new UnrecoverableKeyException("can't get priKey");
        }
    }

    /**
     * Requires UPDATE_STATE, so at least one update must have succeeded. It signs with base
     * "file:." and writes the whole working document to out in Shift_JIS.
     */
    public void sign(String alias, char[] password, int type, OutputStream out)
                     throws IllegalArgumentException, UnrecoverableKeyException,
                     KeyStoreException, XMLSecurityException, NoSuchAlgorithmException, XMLUtilException
    {
        logger.entering(getClass().getName(), "sign", new Object[]{alias, password, Integer.valueOf(type), out});
        if (alias == null || password == null || out == null)
        {
            throw new IllegalArgumentException("null parameter");
        }
        // A signer already in SIGN_STATE cannot sign again without a new initSign.
        if (state != UPDATE_STATE)
        {
            throw new XMLUtilException("sequence error");
        }

        try
        {
            // new URL declares MalformedURLException, which this method rethrows as
            // XMLSecurityException with the message prefixed.
            engineSign(alias, password, type, new URL("file:."));
        }
        catch (MalformedURLException e)
        {
            throw new XMLSecurityException("MalformedURLException:" + e.getMessage());
        }

        //write signed document
        XMLWriter.write(doc, out, "Shift_JIS");

        // Set only after signing and writing both succeed. An exception from either leaves the
        // phase at UPDATE_STATE.
        state = SIGN_STATE;
        logger.exiting(getClass().getName(), "sign");
    }

    /**
     * Stream output in Shift_JIS, with id set as the Signature's Id before signing.
     */
    public void sign(String alias, char[] password, int type, String id, OutputStream out)
                     throws IllegalArgumentException, UnrecoverableKeyException,
                     KeyStoreException, XMLSecurityException, NoSuchAlgorithmException, XMLUtilException
    {
        logger.entering(getClass().getName(), "sign", new Object[]{alias, password, Integer.valueOf(type), id, out});
        if (alias == null || password == null || out == null || id == null)
        {
            throw new IllegalArgumentException("null parameter");
        }
        if (state != UPDATE_STATE)
        {
            throw new XMLUtilException("sequence error");
        }

        try
        {
            // The id overload of engineSign applies the Id after the key is found.
            engineSign(alias, password, type, id, new URL("file:."));
        }
        catch (MalformedURLException e)
        {
            throw new XMLSecurityException("MalformedURLException:" + e.getMessage());
        }

        //write signed document
        XMLWriter.write(doc, out, "Shift_JIS");

        state = SIGN_STATE;
        logger.exiting(getClass().getName(), "sign");
    }

    /**
     * Uses the caller's outURL as the base URL for signing instead of "file:.", so no URL is
     * constructed here. Output is in Shift_JIS.
     */
    public void sign(String alias, char[] password, int type, OutputStream out, URL outURL)
                     throws IllegalArgumentException, UnrecoverableKeyException,
                     KeyStoreException, XMLSecurityException, NoSuchAlgorithmException, XMLUtilException
    {
        logger.entering(getClass().getName(), "sign", new Object[]{alias, password, Integer.valueOf(type), out, outURL});
        if (alias == null || password == null || out == null || outURL == null)
        {
            throw new IllegalArgumentException("null parameter");
        }
        if (state != UPDATE_STATE)
        {
            throw new XMLUtilException("sequence error");
        }

        // outURL goes straight to engineSign. The MalformedURLException wrapping used by the
        // "file:." overloads is not needed.
        engineSign(alias, password, type, outURL);

        //write signed document
        XMLWriter.write(doc, out, "Shift_JIS");

        state = SIGN_STATE;
        logger.exiting(getClass().getName(), "sign");
    }

    /**
     * Caller base URL, Signature Id and Shift_JIS output combined. The null check includes id and
     * outURL.
     */
    public void sign(String alias, char[] password, int type, String id, OutputStream out, URL outURL)
                     throws IllegalArgumentException, UnrecoverableKeyException,
                     KeyStoreException, XMLSecurityException, NoSuchAlgorithmException, XMLUtilException
    {
        logger.entering(getClass().getName(), "sign", new Object[]{alias, password, Integer.valueOf(type), id, out, outURL});
        if (alias == null || password == null || out == null || outURL == null || id == null)
        {
            throw new IllegalArgumentException("null parameter");
        }
        if (state != UPDATE_STATE)
        {
            throw new XMLUtilException("sequence error");
        }

        engineSign(alias, password, type, id, outURL);

        //write signed document
        XMLWriter.write(doc, out, "Shift_JIS");

        state = SIGN_STATE;
        logger.exiting(getClass().getName(), "sign");
    }

    /**
     * encoding replaces Shift_JIS as the character encoding passed to XMLWriter. Signing still
     * uses base "file:.".
     */
    public void sign(String alias, char[] password, int type, OutputStream out, String encoding)
                     throws IllegalArgumentException, UnrecoverableKeyException,
                     KeyStoreException, XMLSecurityException, NoSuchAlgorithmException, XMLUtilException
    {
        logger.entering(getClass().getName(), "sign", new Object[]{alias, password, Integer.valueOf(type), out, encoding});
        if (alias == null || password == null || out == null || encoding == null)
        {
            throw new IllegalArgumentException("null parameter");
        }
        if (state != UPDATE_STATE)
        {
            throw new XMLUtilException("sequence error");
        }

        try
        {
            engineSign(alias, password, type, new URL("file:."));
        }
        catch (MalformedURLException e)
        {
            throw new XMLSecurityException("MalformedURLException:" + e.getMessage());
        }

        //write signed document
        XMLWriter.write(doc, out, encoding);

        state = SIGN_STATE;
        logger.exiting(getClass().getName(), "sign");
    }

    /**
     * Caller encoding with a Signature Id and base "file:.".
     */
    public void sign(String alias, char[] password, int type, String id, OutputStream out, String encoding)
                     throws IllegalArgumentException, UnrecoverableKeyException,
                     KeyStoreException, XMLSecurityException, NoSuchAlgorithmException, XMLUtilException
    {
        logger.entering(getClass().getName(), "sign", new Object[]{alias, password, Integer.valueOf(type), id, out, encoding});
        if (alias == null || password == null || out == null || encoding == null || id == null)
        {
            throw new IllegalArgumentException("null parameter");
        }
        if (state != UPDATE_STATE)
        {
            throw new XMLUtilException("sequence error");
        }

        try
        {
            engineSign(alias, password, type, id, new URL("file:."));
        }
        catch (MalformedURLException e)
        {
            throw new XMLSecurityException("MalformedURLException:" + e.getMessage());
        }

        //write signed document
        XMLWriter.write(doc, out, encoding);

        state = SIGN_STATE;
        logger.exiting(getClass().getName(), "sign");
    }

    /**
     * Caller base URL and caller encoding, no Signature Id.
     */
    public void sign(String alias, char[] password, int type, OutputStream out, URL outURL, String encoding)
                     throws IllegalArgumentException, UnrecoverableKeyException,
                     KeyStoreException, XMLSecurityException, NoSuchAlgorithmException, XMLUtilException
    {
        logger.entering(getClass().getName(), "sign", new Object[]{alias, password, Integer.valueOf(type), out, outURL, encoding});
        if (alias == null || password == null || out == null || outURL == null || encoding == null)
        {
            throw new IllegalArgumentException("null parameter");
        }
        if (state != UPDATE_STATE)
        {
            throw new XMLUtilException("sequence error");
        }

        engineSign(alias, password, type, outURL);

        //write signed document
        XMLWriter.write(doc, out, encoding);

        state = SIGN_STATE;
        logger.exiting(getClass().getName(), "sign");
    }

    /**
     * The fullest stream overload: Signature Id, caller base URL and caller encoding, each
     * required to be non-null.
     */
    public void sign(String alias, char[] password, int type, String id, OutputStream out, URL outURL, String encoding)
                     throws IllegalArgumentException, UnrecoverableKeyException,
                     KeyStoreException, XMLSecurityException, NoSuchAlgorithmException, XMLUtilException
    {
        logger.entering(getClass().getName(), "sign", new Object[]{alias, password, Integer.valueOf(type), id, out, outURL, encoding});
        if (alias == null || password == null || out == null || outURL == null || encoding == null || id == null)
        {
            throw new IllegalArgumentException("null parameter");
        }
        if (state != UPDATE_STATE)
        {
            throw new XMLUtilException("sequence error");
        }

        engineSign(alias, password, type, id, outURL);

        //write signed document
        XMLWriter.write(doc, out, encoding);

        state = SIGN_STATE;
        logger.exiting(getClass().getName(), "sign");
    }

    /**
     * Signs without writing and returns the doc field itself, not a copy. After a document-based
     * initSign this is the clone made there; after the standalone form it is the document that
     * XMLSignature created.
     */
    public Document sign(String alias, char[] password, int type)
                         throws IllegalArgumentException, UnrecoverableKeyException,
                         KeyStoreException, XMLSecurityException, NoSuchAlgorithmException, XMLUtilException
    {
        logger.entering(getClass().getName(), "sign", new Object[]{alias, password, Integer.valueOf(type)});
        Document retval = null;
        if (alias == null || password == null)
        {
            throw new IllegalArgumentException("null parameter");
        }
        if (state != UPDATE_STATE)
        {
            throw new XMLUtilException("sequence error");
        }

        try
        {
            engineSign(alias, password, type, new URL("file:."));
        }
        catch (MalformedURLException e)
        {
            throw new XMLSecurityException("MalformedURLException:" + e.getMessage());
        }

        state = SIGN_STATE;
        // The returned document is the same object the signer keeps. Changes the caller makes to
        // it also change doc.
        retval = doc;
        logger.exiting(getClass().getName(), "sign", retval);
        return retval;
    }

    /**
     * Returns the signed document with id set as the Signature's Id, base "file:.".
     */
    public Document sign(String alias, char[] password, int type, String id)
                         throws IllegalArgumentException, UnrecoverableKeyException,
                         KeyStoreException, XMLSecurityException, NoSuchAlgorithmException, XMLUtilException
    {
        logger.entering(getClass().getName(), "sign", new Object[]{alias, password, Integer.valueOf(type), id});
        Document retval = null;
        if (alias == null || password == null || id == null)
        {
            throw new IllegalArgumentException("null parameter");
        }
        if (state != UPDATE_STATE)
        {
            throw new XMLUtilException("sequence error");
        }

        try
        {
            engineSign(alias, password, type, id, new URL("file:."));
        }
        catch (MalformedURLException e)
        {
            throw new XMLSecurityException("MalformedURLException:" + e.getMessage());
        }

        state = SIGN_STATE;
        retval = doc;
        logger.exiting(getClass().getName(), "sign", retval);
        return retval;
    }
    
    /**
     * Returns the signed document, using outURL as the base URL for signing.
     */
    public Document sign(String alias, char[] password, int type, URL outURL)
             throws IllegalArgumentException, UnrecoverableKeyException,
             KeyStoreException, XMLSecurityException, NoSuchAlgorithmException, XMLUtilException
    {
        logger.entering(getClass().getName(), "sign", new Object[]{alias, password, Integer.valueOf(type), outURL});
        Document retval = null;
        if (alias == null || password == null || outURL == null)
        {
            throw new IllegalArgumentException("null parameter");
        }
        if (state != UPDATE_STATE)
        {
            throw new XMLUtilException("sequence error");
        }

        engineSign(alias, password, type, outURL);

        state = SIGN_STATE;
        retval = doc;
        logger.exiting(getClass().getName(), "sign", retval);
        return retval;
    }

    /**
     * Returns the signed document with both a Signature Id and a caller base URL.
     */
    public Document sign(String alias, char[] password, int type, String id, URL outURL)
             throws IllegalArgumentException, UnrecoverableKeyException, KeyStoreException,
             XMLSecurityException, NoSuchAlgorithmException, XMLUtilException
    {
        logger.entering(getClass().getName(), "sign", new Object[]{alias, password, Integer.valueOf(type), id, outURL});
        Document retval = null;
        if (alias == null || password == null || outURL == null || id == null)
        {
            throw new IllegalArgumentException("null parameter");
        }
        if (state != UPDATE_STATE)
        {
            throw new XMLUtilException("sequence error");
        }

        engineSign(alias, password, type, id, outURL);

        state = SIGN_STATE;
        retval = doc;
        logger.exiting(getClass().getName(), "sign", retval);
        return retval;
    }

    /**
     * Releases the key store and resets the signing state.
     */
    public void destroy()
    {
        logger.entering(getClass().getName(), "destroy");
        // Only the release call and the phase change run. ks, doc, xsig and prefix keep their
        // references, and the DEFAULT_STATE set below makes the next initSign skip its own release
        // step.
        if (ks != null)
        {
            try
            {
                logger.finer("release MistyKeyStore");
                // A KeyStoreException is logged and swallowed, so destroy always ends with the
                // phase reset.
                ks.deleteEntry(null);
            }
            catch (KeyStoreException e)
            {
                logger.warning("KeyStoreException:" + e.getMessage());
            }
        }
        // After this, update and sign fail with "sequence error" until initSign is called again.
        state = DEFAULT_STATE;
        logger.exiting(getClass().getName(), "destroy");
    }

    /**
     * Opens the device's key store. devInfo supplies the type, the provider and the input stream,
     * and storepass is the password for load. Each of the five checked failures from getInstance
     * and load is wrapped in InvalidDeviceException with its cause kept.
     */
    private KeyStore getKeyStore(DeviceInfoSPI devInfo, char[] storepass) throws MistyProviderException, InvalidDeviceException
    {
        KeyStore ks = null;
        try
        {
            ks = KeyStore.getInstance(devInfo.getStoreType(), devInfo.getProvider());
            ks.load(devInfo.getInputStream(), storepass);
        }
        catch (KeyStoreException e)
        {
            throw new InvalidDeviceException(e.getMessage(), e);
        }
        catch (NoSuchProviderException e)
        {
            throw new InvalidDeviceException(e.getMessage(), e);
        }
        catch (IOException e)
        {
            throw new InvalidDeviceException(e.getMessage(), e);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new InvalidDeviceException(e.getMessage(), e);
        }
        catch (CertificateException e)
        {
            throw new InvalidDeviceException(e.getMessage(), e);
        }
        return ks;
    }

    /**
     * Each call builds a new factory: namespace-aware, DTD-validating, with schema validation
     * requested through the Apache feature attribute, and with external entities and XInclude
     * turned off before the builder is created.
     */
    private Document getDocument(String uri) throws ParserConfigurationException, SAXException, IOException
    {
        Document doc = null;
        //register schema validation
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness lets the XML-DSig elements and namespaced ids be told apart by
        // namespace rather than by prefix text.
        factory.setNamespaceAware(true);
        // With validation on, attribute types declared in a DTD or schema are known to the DOM.
        // getElementById relies on that typing.
        factory.setValidating(true);
        try
        {
            // Factories that do not recognise this attribute throw IllegalArgumentException. The
            // exception is ignored, so parsing goes ahead with DTD validation only.
            factory.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));
        }
        catch (IllegalArgumentException e)
        {
            //ignore not support schema validation sax parser
        }
        // Must run before newDocumentBuilder, because the builder takes the factory's settings
        // when it is created. setFeature throws ParserConfigurationException for an unsupported
        // feature, and that exception ends this method.
        disableExternalEntities(factory);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // Validation errors go to XMLErrorHandler. Whether they abort the parse depends on that
        // handler.
        builder.setErrorHandler(new XMLErrorHandler());
        // parse(String) treats uri as a URI and uses it as the base for relative references in the
        // document.
        doc = builder.parse(uri);
        return doc;
    }

    /**
     * Same factory setup as getDocument(String), reading from a stream with no system id.
     */
    private Document getDocument(InputStream in) throws ParserConfigurationException, SAXException, IOException
    {
        Document doc = null;
        //register schema validation
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setValidating(true);
        try
        {
            factory.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));
        }
        catch (IllegalArgumentException e)
        {
            //ignore not support schema validation sax parser
        }
        disableExternalEntities(factory);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(new XMLErrorHandler());
        // With no system id, relative references in the stream's XML cannot be resolved against
        // any base.
        doc = builder.parse(in);
        return doc;
    }

    /**
     * Same factory setup, reading from in while taking the system id from inURL.
     */
    private Document getDocument(InputStream in, URL inURL) throws ParserConfigurationException, SAXException, IOException
    {
        Document doc = null;
        //register schema validation
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setValidating(true);
        try
        {
            factory.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));
        }
        catch (IllegalArgumentException e)
        {
            //ignore not support schema validation sax parser
        }
        disableExternalEntities(factory);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(new XMLErrorHandler());
        // URLTransformer applied to inURL's path yields the system id the parser uses as the
        // document's base. The bytes still come from in.
        doc = builder.parse(in, URLTransformer.URLTransform(inURL.getPath()));
        return doc;
    }

    /**
     * External general and parameter entities are not loaded, and XInclude is off. With
     * setExpandEntityReferences(false), entity references may stay in the tree as EntityReference
     * nodes, which setNodeSet walks through.
     */
    private static void disableExternalEntities(DocumentBuilderFactory factory) throws ParserConfigurationException
    {
        // Both are standard SAX feature names and are applied to every builder this class creates.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setXIncludeAware(false);
        factory.setExpandEntityReferences(false);
    }

    /**
     * Finds an element by ID in two steps. First DOM getElementById runs, which finds only
     * attributes known as ID type. Then, unless the ID_Read setting is "on", every element is
     * scanned in document order for an attribute whose upper-cased name is "ID" and whose value
     * equals id. Returns null for null arguments or no match.
     */
    private static Element getElementByAttrId(Document doc, String id)
    {
        Element elem = null;
        if (doc != null && id != null)
        {
            // After a validating parse, this finds ids declared as ID in the DTD or schema.
            // Otherwise it may return null even when an attribute named id is present.
            elem = doc.getElementById(id);
            BehaviorMapper.getInstance();
            String id_read = BehaviorMapper.getValue("ID_Read");
            //unless ID_Read is "on", fall back to any attribute named "ID" (case-insensitive)
            if (!id_read.equals("on"))
            {
                if (elem == null)
                {
                    // getElementsByTagName("*") lists all elements in document order, so the first
                    // match wins. The outer loop ends as soon as elem is set.
                    NodeList list = doc.getElementsByTagName("*");
                    for (int i = 0; i < list.getLength() && elem == null; i++)
                    {
                        Element item = (Element)list.item(i);
                        NamedNodeMap nnm = item.getAttributes();
                        for (int j = 0; j < nnm.getLength(); j++)
                        {
                            // Upper-casing with Locale.ROOT keeps the match independent of the
                            // default locale. "id", "Id" and "ID" all match, but "xml:id" does
                            // not, because getName returns the qualified name.
                            if (((Attr)nnm.item(j)).getName().toUpperCase(Locale.ROOT).equals("ID") &&
                                ((Attr)nnm.item(j)).getValue().equals(id))
                            {
                                // break ends the attribute loop, and the outer loop condition then
                                // stops the element scan.
                                elem = item;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return elem;
    }

    private boolean isIncluded(Element elem, Element target)
    {
        boolean retval = false;
        if (elem != null && target != null)
        {
            NodeList list = elem.getElementsByTagName("*");
            for (int i = 0; i < list.getLength(); i++)
            {
                Node node = list.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE)
                {
                    if (node.equals(target))
                    {
                        retval = true;
                        break;
                    }
                }
            }
        }
        return retval;
    }

    /**
     * Collects the node set referenced by a same-document URI fragment.
     *
     * @param doc the document
     * @param fragment "" for the whole document, otherwise "#" followed by an id or XPointer
     */
    protected static Set getElementsByFragment(Document doc, String fragment)
    {
        // A HashSet keeps no document order and ignores duplicates. An unresolved id or an
        // unrecognised form adds nothing, so callers receive an empty set.
        HashSet list = new HashSet();
        // The "" form collects the root element's subtree. Comments and processing instructions
        // outside the root are left out.
        if (fragment.equals(""))
        {
            //topmost node is Document Root Element
            Element node = doc.getDocumentElement();
            setNodeSet(node, list);
        }
        else if (fragment.startsWith("#"))
        {
            // The leading '#' is removed before the XPointer tests, which expect the bare fragment
            // text.
            fragment = fragment.substring(1);
            // "#xpointer(/)" walks every child of the document node. Comments and processing
            // instructions before or after the root are therefore included, unlike the "" case.
            if (isXPointerRoot(fragment))
            {
                //all children of the document node
                NodeList nodelist = doc.getChildNodes();
                // A document type child falls through setNodeSet without being added, since that
                // method has no case for it.
                for (int i = 0; i < nodelist.getLength(); i++)
                {
                    Node node = nodelist.item(i);
                    setNodeSet(node, list);
                }
            }
            else if (isXPointerId(fragment))
            {
                //topmost node is id Element
                String id = getXPointerId(fragment);
                // For "#xpointer(id('a1'))" the id is "a1", and that element's subtree is
                // collected. A missing element gives setNodeSet a null, which adds nothing.
                Node node = getElementByAttrId(doc, id);
                setNodeSet(node, list);
            }
            else
            {
                //topmost node is id Element
                Node node = getElementByAttrId(doc, fragment);
                // Any other fragment text is used as a bare id, so "#a1" and "#xpointer(id('a1'))"
                // collect the same nodes.
                setNodeSet(node, list);
            }
        }
        return list;
    }

    /**
     * Takes the fragment with its '#' already removed. Only the exact text "xpointer(/)" matches,
     * with no spaces allowed.
     */
    protected static boolean isXPointerRoot(String uri)
    {
        return uri.equals("xpointer(/)");
    }

    /**
     * Requires the exact prefix "xpointer(id('" and suffix "'))" with a non-empty id between them.
     * "xpointer(id(''))" is rejected and then falls to the bare-id case in getElementsByFragment.
     */
    protected static boolean isXPointerId(String uri)
    {
        boolean retval = false;
        if (uri.startsWith("xpointer(id('") && uri.endsWith("'))"))
        {
            String id = getXPointerId(uri);
            if (id.length() > 0)
            {
                retval = true;
            }
        }
        return retval;
    }

    /**
     * Strips the 13-character prefix "xpointer(id('" and the 3-character suffix "'))".
     * "xpointer(id('a1'))" has length 18, so substring(13, 15) gives "a1". Callers check the form
     * first.
     */
    protected static String getXPointerId(String uri)
    {
        String id = uri.substring("xpointer(id('".length(), uri.length() - "'))".length());
        return id;
    }

    /**
     * Adds node and its descendants to list. Elements, attributes, text, CDATA, processing
     * instructions and comments are added, while entity references and the document node are only
     * walked through. Node types not handled, such as document type, are ignored, and a null node
     * adds nothing.
     */
    protected static void setNodeSet(Node node, Set list)
    {
        if (node != null)
        {
            // Each case decides both whether node joins the set and whether its children are
            // visited.
            switch (node.getNodeType())
            {
                case Node.ELEMENT_NODE:
                    // Attributes of an element are not added here, because the child walk below
                    // never visits attribute nodes. An attribute joins the set only when passed in
                    // directly.
                    list.add(node);
                    //childNodes
                    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
                    {
                        setNodeSet(child, list);
                    }
                    break;

                // Attributes have no children in this walk, so only the node itself is recorded.
                case Node.ATTRIBUTE_NODE:
                    //attribute node
                    list.add(node);
                    break;

                // Text and CDATA are leaves. Adjacent text nodes are kept as separate entries.
                case Node.TEXT_NODE:
                case Node.CDATA_SECTION_NODE:
                    //text or cdata section node
                    list.add(node);
                    break;

                // These container nodes are not added themselves. Only the content beneath them,
                // such as an unexpanded entity's text, becomes part of the set.
                case Node.ENTITY_REFERENCE_NODE:
                case Node.DOCUMENT_NODE:
                    //Entity or Document node
                    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
                    {
                        setNodeSet(child, list);
                    }
                    break;

                // Processing instructions inside the walked subtree are signed along with it.
                case Node.PROCESSING_INSTRUCTION_NODE:
                    //processing instruction node
                    list.add(node);
                    break;

                case Node.COMMENT_NODE:
                    //comment node
                    list.add(node);
                    break;
            }
        }
    }
}
