/*
 * Verifies XML digital signatures in documents given as a file path, an InputStream or a ready DOM
 * Document, and pulls X509Certificate contents out of XML files. Each path or stream overload of
 * verify rejects null arguments, parses through one of three getDocument variants, then hands the
 * Document to one of four Document overloads. Those without a base URL supply "file:.", and the
 * last two either walk every Signature element in the xmldsig namespace or find one element by ID
 * through getElementById. Each signature is checked against the certificate from its own KeyInfo.
 * The static certificate getters parse the file on their own and return decoded bytes or raw
 * Base64 text, by index or as an array, optionally limited to the subtree under an ID.
 */
package jp.co.obtezo.xml.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.co.obtezo.xml.log.Logger;
import jp.co.obtezo.xml.provider.MistyProvider;
import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.config.BehaviorMapper;
import jp.co.obtezo.xml.security.config.JCEMapper;
import jp.co.obtezo.xml.security.sig.XMLSignature;
import jp.co.obtezo.xml.security.sig.keyInfo.XMLKeyInfo;
import jp.co.obtezo.xml.security.sig.transform.Base64;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 *
 * <P>XMLの署名を検証するユーティリティクラス.</P>
 * 検証対象のXMLは、XMLファイルへのパス、InputStream、 <BR>
 * またはDocumentで渡すことができます。<BR>
 * Element IDを指定した場合は、そのIDを持つSignature要素のみを検証し、<BR>
 * 指定しない場合は、文書内のすべてのSignature要素を検証します。<BR>
 * <BR>
 *  【使用例】<BR>
 *  rc = xmlVer.verify(is, "Envelope"); <BR>
 *  xmlVer.destroy(); <BR>
 */

public class XMLVerifier {
    /**
     * 現在のデフォルト状態
     */
    private final int DEFAULT_STATE = 0;
    /**
     * Java Cryptography Extensionのプロバイダごとの 各種暗号アルゴリズムマッピングクラス
     */
    protected static JCEMapper mapper = JCEMapper.getInstance();

    /**
     * ロガー
     */
    protected Logger logger = Logger.getLogger(XMLVerifier.class.getName());

    /**
     * 現在の状態
     */
    protected int state = DEFAULT_STATE;

    /**
     * Registers a new MistyProvider with java.security.Security each time an instance is built.
     * Security.addProvider appends it to the end of the provider list and returns -1 without
     * adding anything when a provider of the same name is already installed, so building many
     * verifiers does not stack duplicate providers.
     */
    public XMLVerifier() {
        Security.addProvider(new MistyProvider());
        logger.exiting(this.getClass().getName(), "XMLVerifier");
    }

    /**
     * XMLファイルをパースし、文書内のすべての署名を検証します
     *
     * @param path
     *            String
     * @return boolean すべて一致する = true それ以外 = false
     * @throws IllegalArgumentException
     * @throws XMLSecurityException
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     */
    public boolean verify(String path) throws IllegalArgumentException,
            ParserConfigurationException, SAXException, IOException,
            XMLSecurityException {
        logger.entering(this.getClass().getName(), "verify", new Object[] { path });
        boolean retval = false;
        // A null path is rejected before any parsing; parse and I/O failures from getDocument pass
        // through unchanged as SAXException or IOException.
        if (path != null) {
            Document doc = getDocument(path);
            // Delegates to verify(Document), which supplies the default base URL "file:." for
            // resolving signature references.
            retval = verify(doc);
            logger.exiting(this.getClass().getName(), "verify", Boolean.valueOf(retval));
            return retval;
        } else {
            throw new IllegalArgumentException("null parameter");
        }
    }

    /**
     * XMLファイルをパースし、Element IDで指定したSignature要素の署名を検証します <br>
     * Element IDを認識できない場合はExceptionが発生
     *
     * @param path
     *            String
     * @param elementId
     *            String
     * @throws IllegalArgumentException
     *             null値チェック
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     * @throws XMLSecurityException
     * @return boolean 一致する = true それ以外 = false
     */
    public boolean verify(String path, String elementId)
            throws IllegalArgumentException, ParserConfigurationException,
            SAXException, IOException, XMLSecurityException {

        logger.entering(this.getClass().getName(), "verify", new Object[] { path,
                elementId });
        boolean retval = false;
        // Both arguments must be non-null; the check happens here, before the file is read, so a
        // null ID never costs a parse.
        if (path != null && elementId != null) {
            Document doc = getDocument(path);
            // The ID lookup happens in verify(Document, String, URL), reached through
            // verify(Document, String); an ID that matches no element ends in
            // IllegalArgumentException("no Signature element") rather than a false result.
            retval = verify(doc, elementId);
            logger.exiting(this.getClass().getName(), "verify", Boolean.valueOf(retval));
            return retval;
        } else {
            throw new IllegalArgumentException("null parameter");
        }
    }

    /**
     * XMLファイルをパースし、ベースURLを指定して文書内のすべての署名を検証します
     *
     * @param path
     *            String
     * @param baseURL
     *            URL
     * @return boolean
     * @throws IllegalArgumentException
     * @throws XMLSecurityException
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     */
    public boolean verify(String path, URL baseURL)
            throws IllegalArgumentException, ParserConfigurationException,
            SAXException, IOException, XMLSecurityException {

        logger.entering(this.getClass().getName(), "verify", new Object[] { path,
                baseURL });
        boolean retval = false;
        // The caller's baseURL replaces the "file:." default and is passed unchanged to every
        // XMLSignature.verify call.
        if (path != null && baseURL != null) {
            Document doc = getDocument(path);
            retval = verify(doc, baseURL);
            logger.exiting(this.getClass().getName(), "verify", Boolean.valueOf(retval));
            return retval;
        } else {
            throw new IllegalArgumentException("null parameter");
        }
    }

    /**
     * XMLファイルをパースし、ベースURLとElementIDを使用して署名を検証します <br>
     *
     * @param path
     *            String
     * @param elementid
     *            String
     * @param baseURL
     *            URL
     * @return boolean
     * @throws IllegalArgumentException
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     * @throws XMLSecurityException
     */
    public boolean verify(String path, String elementid, URL baseURL)
            throws IllegalArgumentException, ParserConfigurationException,
            SAXException, IOException, XMLSecurityException {
        logger.entering(this.getClass().getName(), "verify", new Object[] { path,
                elementid, baseURL });
        boolean retval = false;
        // All three arguments are required; any null gives the same "null parameter" message, so
        // the message does not say which one was missing.
        if (path != null && baseURL != null && elementid != null) {
            Document doc = getDocument(path);
            retval = verify(doc, elementid, baseURL);
            logger.exiting(this.getClass().getName(), "verify", Boolean.valueOf(retval));
            return retval;
        } else {
            throw new IllegalArgumentException("null parameter");
        }
    }

    /**
     * 入力IO Streamよりデータを読み込み、 <br>
     * 文書内のすべての署名を検証する <br>
     *
     * @param in
     *            InputStream
     * @return boolean
     * @throws IllegalArgumentException
     * @throws XMLSecurityException
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     */
    public boolean verify(InputStream in) throws IllegalArgumentException,
            ParserConfigurationException, SAXException, IOException,
            XMLSecurityException {
        logger.entering(this.getClass().getName(), "verify",
                new Object[] { in });
        boolean retval = false;
        if (in != null) {
            // The stream is parsed without a system ID, unlike the overloads that also take inURL.
            Document doc = getDocument(in);
            retval = verify(doc);
            logger.exiting(this.getClass().getName(), "verify", Boolean.valueOf(retval));
            return retval;
        } else {
            throw new IllegalArgumentException("null parameter");
        }
    }

    /**
     * 入力IO Streamよりデータを読み込み、 <br>
     * Element IDで指定したSignature要素の署名を検証する <br>
     * Element IDを認識できない場合はExceptionが発生
     *
     * @param in
     *            InputStream
     * @param id
     *            String
     * @return boolean
     * @throws IllegalArgumentException
     * @throws XMLSecurityException
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     */
    public boolean verify(InputStream in, String id)
            throws IllegalArgumentException, ParserConfigurationException,
            SAXException, IOException, XMLSecurityException {
        logger.entering(this.getClass().getName(), "verify", new Object[] { in, id });
        boolean retval = false;
        // Both the stream and the ID must be non-null before anything is read from the stream.
        if (in != null && id != null) {
            Document doc = getDocument(in);
            retval = verify(doc, id);
            logger.exiting(this.getClass().getName(), "verify", Boolean.valueOf(retval));
            return retval;
        } else {
            throw new IllegalArgumentException("null parameter");
        }
    }

    /**
     * 入力IO Streamを、inURLのパスをシステムIDとしてパースし、 <br>
     * 文書内のすべての署名を検証する
     *
     * @param in
     *            InputStream
     * @param inURL
     *            URL
     * @return boolean
     * @throws IllegalArgumentException
     * @throws XMLSecurityException
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     */
    public boolean verify(InputStream in, URL inURL)
            throws IllegalArgumentException, ParserConfigurationException,
            SAXException, IOException, XMLSecurityException {
        logger.entering(this.getClass().getName(), "verify", new Object[] { in,
                inURL });
        boolean retval = false;
        if (in != null && inURL != null) {
            // inURL serves only as the system ID for parsing; the base URL for signature
            // verification still defaults to "file:." through verify(Document).
            Document doc = getDocument(in, inURL);
            retval = verify(doc);
            logger.exiting(this.getClass().getName(), "verify", Boolean.valueOf(retval));
            return retval;
        } else {
            throw new IllegalArgumentException("null parameter");
        }
    }

    /**
     * 入力IO Streamを、inURLのパスをシステムIDとしてパースし、 <br>
     * ElementIDで指定したSignature要素の署名を検証する <br>
     *
     * @param in
     *            InputStream
     * @param inURL
     *            URL
     * @param id
     *            String
     * @return boolean
     * @throws IllegalArgumentException
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     * @throws XMLSecurityException
     */
    public boolean verify(InputStream in, URL inURL, String id)
            throws IllegalArgumentException, ParserConfigurationException,
            SAXException, IOException, XMLSecurityException {
        logger.entering(this.getClass().getName(), "verify", new Object[] { in,
                inURL, id });
        boolean retval = false;
        if (in != null && inURL != null && id != null) {
            Document doc = getDocument(in, inURL);
            // Same split as above: inURL for parsing, the default "file:." base URL for
            // verification, with the ID lookup done in verify(Document, String, URL).
            retval = verify(doc, id);
            logger.exiting(this.getClass().getName(), "verify", Boolean.valueOf(retval));
            return retval;
        } else {
            throw new IllegalArgumentException("null parameter");
        }
    }

    /**
     * 入力IO Streamを、inURLのパスをシステムIDとしてパースし、 <br>
     * ベースURLを指定して文書内のすべての署名を検証する
     *
     * @param in
     *            InputStream
     * @param inURL
     *            URL
     * @param baseURL
     *            URL
     * @return boolean
     * @throws IllegalArgumentException
     * @throws XMLSecurityException
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     */
    public boolean verify(InputStream in, URL inURL, URL baseURL)
            throws IllegalArgumentException, ParserConfigurationException,
            SAXException, IOException, XMLSecurityException {
        logger.entering(this.getClass().getName(), "verify", new Object[] { in,
                inURL, baseURL });
        boolean retval = false;
        if (in != null && inURL != null && baseURL != null) {
            // Here the two URLs have separate roles: inURL names the stream for the parser and
            // baseURL is what each signature is verified against.
            Document doc = getDocument(in, inURL);
            retval = verify(doc, baseURL);
            logger.exiting(this.getClass().getName(), "verify", Boolean.valueOf(retval));
            return retval;
        } else {
            throw new IllegalArgumentException("null parameter");
        }
    }

    /**
     * 入力IO Streamを、inURLのパスをシステムIDとしてパースし、 <br>
     * ベースURLとElementIDを使用して署名を検証する <br>
     *
     * @param in
     *            InputStream
     * @param inURL
     *            URL
     * @param id
     *            String
     * @param baseURL
     *            URL
     * @return boolean
     * @throws IllegalArgumentException
     * @throws XMLSecurityException
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     */
    public boolean verify(InputStream in, URL inURL, String id, URL baseURL)
            throws IllegalArgumentException, ParserConfigurationException,
            SAXException, IOException, XMLSecurityException {
        logger.entering(this.getClass().getName(), "verify", new Object[] { in,
                inURL, id, baseURL });
        boolean retval = false;
        // All four arguments are checked together; the stream is not read unless every one is
        // non-null.
        if (in != null && inURL != null && baseURL != null && id != null) {
            Document doc = getDocument(in, inURL);
            retval = verify(doc, id, baseURL);
            logger.exiting(this.getClass().getName(), "verify", Boolean.valueOf(retval));
            return retval;
        } else {
            throw new IllegalArgumentException("null parameter");
        }
    }

    /**
     * ベースURLを "file:." として、文書内のすべての署名を検証する <br>
     *
     * @param doc
     *            Document
     * @return boolean
     * @throws IllegalArgumentException
     * @throws XMLSecurityException
     */
    public boolean verify(Document doc) throws IllegalArgumentException,
            XMLSecurityException {
        logger.entering(this.getClass().getName(), "verify", new Object[] { doc });
        boolean retval = false;
        try {
            // The URL constructor declares MalformedURLException, so it is caught and rethrown as
            // XMLSecurityException to keep this method's declared exceptions limited to the two in
            // its signature.
            retval = verify(doc, new URL("file:."));
        } catch (MalformedURLException e) {
            throw new XMLSecurityException("MalformedURLException:" + e.getMessage());
        }
        logger.exiting(this.getClass().getName(), "verify", Boolean.valueOf(retval));
        return retval;
    }

    /**
     * elementIDを指定して行う検証の処理 (ベースURLは "file:.")
     *
     * @param doc
     *            Document
     * @param id
     *            String
     * @return boolean
     * @throws IllegalArgumentException
     * @throws XMLSecurityException
     */
    public boolean verify(Document doc, String id)
            throws IllegalArgumentException, XMLSecurityException {
        logger.entering(this.getClass().getName(), "verify", new Object[] { doc, id });
        boolean retval = false;
        try {
            // Same default base URL and exception wrapping as verify(Document); the ID is passed
            // on unchanged.
            retval = verify(doc, id, new URL("file:."));
        } catch (MalformedURLException e) {
            throw new XMLSecurityException("MalformedURLException:" + e.getMessage());
        }
        logger.exiting(this.getClass().getName(), "verify", Boolean.valueOf(retval));
        return retval;
    }

    /**
     * 文書内のすべてのSignature要素を、KeyInfoの証明書で検証する <br>
     * Signature要素が存在しない場合はIllegalArgumentExceptionが発生
     *
     * @param doc
     *            Document
     * @param baseURL
     *            URL
     * @return boolean
     * @throws IllegalArgumentException
     * @throws XMLSecurityException
     */
    public boolean verify(Document doc, URL baseURL)
            throws IllegalArgumentException, XMLSecurityException {
        logger.entering(this.getClass().getName(), "verify", new Object[] { doc,
                baseURL });
        // retval starts true so the loop below runs at least once, and it doubles as the loop
        // guard: the first signature that fails stops the loop.
        boolean retval = true;
        XMLSignature xsig = null;

        if (doc != null && baseURL != null) {
            // getElementsByTagNameNS matches only namespace-aware nodes, which is why every
            // getDocument variant turns on namespace awareness; a Document built without it yields
            // an empty list here.
            NodeList list = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#",
                    "Signature");
            // A document with no Signature element is reported as IllegalArgumentException, not as
            // a false result.
            if (list.getLength() > 0) {
                // verify each Signature from the last one, stopping at the first failure
                for (int i = (list.getLength() - 1); i >= 0 && retval; i--) {
                    // Walks from the last Signature in document order back to the first. Example:
                    // with three signatures, index 2 is checked first; if index 1 then fails,
                    // index 0 is never checked and false is returned.
                    logger.finer("found Signature element");
                    Element elem = (Element) list.item(i);
                    // A fresh XMLSignature wraps each element; nothing is carried over from one
                    // signature to the next except the running result.
                    xsig = new XMLSignature(elem);
                    XMLKeyInfo ki = xsig.getKeyInfo();
                    // A Signature without KeyInfo aborts the whole call with XMLSecurityException,
                    // even if earlier signatures already passed.
                    if (ki == null) {
                        throw new XMLSecurityException("no KeyInfo element");
                    }
                    Certificate cert = ki.getCertificate();
                    // The certificate from this signature's own KeyInfo and the base URL are
                    // handed to XMLSignature.verify, whose boolean becomes the running result.
                    retval = xsig.verify(cert, baseURL);
                }

                // Exit is logged only on a normal return; thrown exceptions skip this log line.
                logger.exiting(this.getClass().getName(), "verify", Boolean.valueOf(retval));
                return retval;
            } else
                throw new IllegalArgumentException("no Signature element");
        } else
            throw new IllegalArgumentException("null parameter");
    }

    /**
     * 2つめの入力パラメータであるIDを持つSignature要素を取得し、署名を検証する
     *
     *
     * @param doc
     *            Document
     * @param id
     *            String
     * @param baseURL
     *            URL
     * @return boolean
     * @throws IllegalArgumentException
     * @throws XMLSecurityException
     */
    public boolean verify(Document doc, String id, URL baseURL)
            throws IllegalArgumentException, XMLSecurityException {
        logger.entering(this.getClass().getName(), "verify", new Object[] { doc,
                id, baseURL });
        boolean retval = true;
        XMLSignature xsig = null;
        // The ID must be non-null here as well, since the Document overloads are public and can be
        // called directly.
        if (doc != null && baseURL != null && id != null) {
            // Whatever element carries the ID is handed to XMLSignature as is; this method does
            // not check its name or namespace.
            Element elem = getElementById(doc, id);
            // An unknown ID gives IllegalArgumentException("no Signature element"), matching the
            // empty-document case of verify(Document, URL).
            if (elem != null) {
                logger.finer("found Signature element");
                xsig = new XMLSignature(elem);
                XMLKeyInfo ki = xsig.getKeyInfo();
                // Missing KeyInfo is an XMLSecurityException, not a false result.
                if (ki == null) {
                    throw new XMLSecurityException("no KeyInfo element");
                }
                Certificate cert = ki.getCertificate();
                // Exactly one signature is verified, so the result is that single verify call,
                // unlike the loop in verify(Document, URL).
                retval = xsig.verify(cert, baseURL);
                logger.exiting(this.getClass().getName(), "verify", Boolean.valueOf(retval));
                return retval;
            } else
                throw new IllegalArgumentException("no Signature element");
        } else
            throw new IllegalArgumentException("null parameter");
    }

    /**
     *
     * XMLファイルをスキーマ検証付きでパースし、 <br>
     *   Documentオブジェクトに変換するメソッド <br>
     *
     * @param path
     *            String
     * @return Document
     */
    private Document getDocument(String path) throws ParserConfigurationException,
            SAXException, IOException {
        logger.entering(this.getClass().getName(), "getDocument", new Object[] { path });
        Document doc = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is required by every lookup in this class, since each one uses
        // getElementsByTagNameNS with the xmldsig namespace.
        factory.setNamespaceAware(true);
        // Turns on validation while parsing; problems found are reported to the error handler set
        // below rather than handled here.
        factory.setValidating(true);
        // Disables expansion of external general entities; setFeature throws
        // ParserConfigurationException if the parser cannot support that setting, so parsing never
        // starts without it.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        try {
            // Requests schema validation through a parser-specific attribute; a parser that does
            // not recognise the name throws IllegalArgumentException, which is caught so parsing
            // goes ahead without schema validation.
            factory.setAttribute("http://apache.org/xml/features/validation/schema",
                    new Boolean(true));
        } catch (IllegalArgumentException e) {
            // the parser does not support schema validation
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        // A new XMLErrorHandler is set on each builder, so handling of validation problems is
        // decided by that class.
        builder.setErrorHandler(new XMLErrorHandler());
        // parse(String) treats its argument as a URI, so the same string also becomes the system
        // ID used to resolve relative references in the file.
        doc = builder.parse(path);
        logger.exiting(this.getClass().getName(), "getDocument", doc);
        return doc;
    }

    /**
     * IO Streamをスキーマ検証付きでparseし、 <br>
     * Documentオブジェクトに変換する
     *
     * @param in
     *            InputStream
     * @return Document
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     */
    private Document getDocument(InputStream in)
            throws ParserConfigurationException, SAXException, IOException {
        // Same factory settings as the path variant; if parser settings change, the three
        // getDocument methods have to be kept in step. This variant logs nothing.
        Document doc = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setValidating(true);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        try {
            factory.setAttribute("http://apache.org/xml/features/validation/schema",
                    new Boolean(true));
        } catch (IllegalArgumentException e) {
            // the parser does not support schema validation
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(new XMLErrorHandler());
        // No system ID is supplied, so the parser has no location for the stream.
        doc = builder.parse(in);

        return doc;
    }

    /**
     * inURLのパスをシステムIDとして、<br>
     * IO Streamをスキーマ検証付きでparseする
     *
     * @param in
     *            InputStream
     * @param inURL
     *            URL
     * @return Document
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     */
    private Document getDocument(InputStream in, URL inURL)
            throws ParserConfigurationException, SAXException, IOException {
        Document doc = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setValidating(true);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        try {
            factory.setAttribute("http://apache.org/xml/features/validation/schema",
                    new Boolean(true));
        } catch (IllegalArgumentException e) {
            // the parser does not support schema validation
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(new XMLErrorHandler());

        // Only the path part of inURL reaches URLTransformer.URLTransform, since URL.getPath drops
        // the protocol, host and query; for a file URL whose path is /data/in.xml, just
        // /data/in.xml is passed, and the result becomes the system ID.
        doc = builder.parse(in, URLTransformer.URLTransform(inURL.getPath()));

        return doc;
    }

    /**
     * Resets the state of this instance for reuse.
     */
    public void destroy() {
        logger.entering(this.getClass().getName(), "destroy");
        // Sets state back to DEFAULT_STATE (0); the provider added by the constructor stays
        // registered.
        state = DEFAULT_STATE;
        logger.exiting(this.getClass().getName(), "destroy");
    }

    /**
     * XMLFileからX509Certificateの証明書を取得し、byte型で返す <br>
     * インデックスが範囲外の場合はnullを返す <br>
     *
     * @param path
     *            String
     * @param serialCount
     *            取得する証明書のインデックス
     * @return byte[]
     * @throws XMLUtilException
     */
    public static byte[] getCertificate(String path, int serialCount)
            throws XMLUtilException {
        // retval stays null when the index is out of range, so callers get null rather than an
        // exception for a missing certificate.
        byte[] retval = null;
        try {
            // The parser is set up here on its own, not through getDocument: namespace aware, so
            // the xmldsig lookup below can match, and validating.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setValidating(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new XMLErrorHandler());
            Document doc = builder.parse(path);
            // Collects every X509Certificate element in the whole document, across all signatures,
            // in document order.
            NodeList list = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#",
                    "X509Certificate");
            // serialCount is a zero-based index into that list; with two certificates, 0 and 1
            // return data and 2 returns null.
            if (serialCount < list.getLength()) {
                Element elem = (Element) list.item(serialCount);
                // The element's direct text is Base64-decoded into the returned bytes.
                retval = getBase64Text(elem);
            }
        } catch (SAXException e) {
            // The three checked parse failures are rewrapped as XMLUtilException carrying only a
            // prefixed message.
            throw new XMLUtilException("SAXException:" + e.getMessage());
        } catch (IOException e) {
            throw new XMLUtilException("IOException:" + e.getMessage());
        } catch (ParserConfigurationException e) {
            throw new XMLUtilException("ParserException:" + e.getMessage());
        }
        return retval;
    }

    /**
     * Element Idで指定した要素内のX509Certificateの証明書を <br>
     * byte型で取得する <br>
     *
     * @param path
     *            String
     * @param elementId
     *            String
     * @param serialCount
     *            int 取得する証明書のインデックス <br>
     * @return byte[]
     * @throws XMLUtilException
     */
    public static byte[] getCertificate(String path, String elementId,
            int serialCount) throws XMLUtilException {
        byte[] retval = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setValidating(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new XMLErrorHandler());
            Document doc = builder.parse(path);
            // The same ID rules as verification apply; if no element matches, retval stays null.
            Element sig = getElementById(doc, elementId);
            if (sig != null) {
                // getElementsByTagNameNS on an Element searches only its descendants, so
                // certificates outside the identified element are not counted by serialCount.
                NodeList list = sig.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#",
                        "X509Certificate");
                if (serialCount < list.getLength()) {
                    Element elem = (Element) list.item(serialCount);
                    retval = getBase64Text(elem);
                }
            }
        } catch (SAXException e) {
            throw new XMLUtilException("SAXException:" + e.getMessage());
        } catch (IOException e) {
            throw new XMLUtilException("IOException:" + e.getMessage());
        } catch (ParserConfigurationException e) {
            throw new XMLUtilException("ParserException:" + e.getMessage());
        }
        return retval;
    }

    /**
     * Base64デコードした証明書チェーンを取得する
     *
     * @param path
     *            String
     * @return byte[][]
     * @throws XMLUtilException
     */
    public static byte[][] getCertificateChain(String path)
            throws XMLUtilException {
        byte[][] chains = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setValidating(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new XMLErrorHandler());
            Document doc = builder.parse(path);
            NodeList list = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#",
                    "X509Certificate");
            // The array is sized to the match count, so a file with no certificates yields a
            // zero-length array, not null.
            chains = new byte[list.getLength()][];
            for (int i = 0; i < list.getLength(); i++) {
                Element elem = (Element) list.item(i);
                // Entries keep document order; each one is decoded on its own from that element's
                // direct text.
                chains[i] = getBase64Text(elem);
            }
        } catch (SAXException e) {
            throw new XMLUtilException("SAXException:" + e.getMessage());
        } catch (IOException e) {
            throw new XMLUtilException("IOException:" + e.getMessage());
        } catch (ParserConfigurationException e) {
            throw new XMLUtilException("ParserException:" + e.getMessage());
        }
        return chains;
    }

    /**
     * エレメント IDを指定してBase64デコードした証明書チェーンを取得 <br>
     * 要素が見つからない場合は空の配列を返す
     *
     * @param path
     * @param elementId
     * @return byte[][]
     * @throws XMLUtilException
     */
    public static byte[][] getCertificateChain(String path, String elementId)
            throws XMLUtilException {
        byte[][] chains = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setValidating(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new XMLErrorHandler());
            Document doc = builder.parse(path);
            // When the ID matches nothing, the method still returns an array, just an empty one.
            Element sig = getElementById(doc, elementId);
            if (sig != null) {
                NodeList list = sig.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#",
                        "X509Certificate");
                // Only certificates under the identified element are included, in document order.
                chains = new byte[list.getLength()][];
                for (int i = 0; i < list.getLength(); i++) {
                    Element elem = (Element) list.item(i);
                    chains[i] = getBase64Text(elem);
                }
            } else {
                // An unknown ID yields a zero-length array rather than null, so callers can loop
                // over the result without a null check.
                chains = new byte[0][];
            }
        } catch (SAXException e) {
            throw new XMLUtilException("SAXException:" + e.getMessage());
        } catch (IOException e) {
            throw new XMLUtilException("IOException:" + e.getMessage());
        } catch (ParserConfigurationException e) {
            throw new XMLUtilException("ParserException:" + e.getMessage());
        }
        return chains;
    }

    /**
     * エレメントのテキストをBase64デコードしてbyte型に変換
     *
     * @param element
     *            Element
     * @return byte[]
     */
    private static byte[] getBase64Text(Element element) {
        // Decodes the text gathered by getText; no whitespace is stripped here first.
        return Base64.decode(getText(element));
    }

    /**
     * エレメントの子テキストノードを連結してString型で取得する
     *
     * @param element
     *            Element
     * @return String
     */
    private static String getText(Element element) {
        // Starts from an empty string, so an element with no children gives "" rather than null.
        String data = "";
        if (element.hasChildNodes()) {
            NodeList child = element.getChildNodes();
            for (int i = 0; i < child.getLength(); i++) {
                Node node = (Node) child.item(i);
                // Only direct TEXT_NODE children are joined. CDATA sections, comments and nested
                // elements are skipped, so for text "AB", a comment, then text "CD" the result is
                // "ABCD".
                if (node.getNodeType() == Node.TEXT_NODE)
                    data += node.getNodeValue();
            }
        }
        return data;
    }

    /**
     * XMLファイルから無加工の証明書を取得 Base64エンコードされた証明書であるので、 <br>
     * 証明書化（byte[]）するにはBase64.decodeをする
     *
     * @param path
     * @param serialCount
     * @return Base64エンコードされた証明書文字列
     * @throws XMLUtilException
     */
    public static String getCertificateBase64(String path, int serialCount)
            throws XMLUtilException {
        // Returns the certificate text as found, not decoded, so any line breaks inside the
        // element stay in the string; null means the index was out of range.
        String retval = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setValidating(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new XMLErrorHandler());
            Document doc = builder.parse(path);
            NodeList list = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#",
                    "X509Certificate");
            if (serialCount < list.getLength()) {
                Element elem = (Element) list.item(serialCount);
                // Uses getText alone, without the Base64 step used by getCertificate.
                retval = getText(elem);
            }
        } catch (SAXException e) {
            throw new XMLUtilException("SAXException:" + e.getMessage());
        } catch (IOException e) {
            throw new XMLUtilException("IOException:" + e.getMessage());
        } catch (ParserConfigurationException e) {
            throw new XMLUtilException("ParserException:" + e.getMessage());
        }
        return retval;
    }

    /**
     * XMLファイルから無加工の連鎖証明書を取得する Base64エンコードされた証明書であるので、 <br>
     * 証明書化（byte[]）するにはBase64.decodeをする
     *
     * @param path
     * @return Base64エンコードされた証明書文字列の配列
     * @throws XMLUtilException
     */
    public static String[] getCertificateChainBase64(String path)
            throws XMLUtilException {
        String[] chains = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setValidating(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new XMLErrorHandler());
            Document doc = builder.parse(path);
            NodeList list = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#",
                    "X509Certificate");
            // One raw string per X509Certificate element in the whole document, in document order;
            // empty when there are none.
            chains = new String[list.getLength()];
            for (int i = 0; i < list.getLength(); i++) {
                Element elem = (Element) list.item(i);
                chains[i] = getText(elem);
            }
        } catch (SAXException e) {
            throw new XMLUtilException("SAXException:" + e.getMessage());
        } catch (IOException e) {
            throw new XMLUtilException("IOException:" + e.getMessage());
        } catch (ParserConfigurationException e) {
            throw new XMLUtilException("ParserException:" + e.getMessage());
        }
        return chains;
    }

    /**
     * XMLファイルから、IDで指定した要素内の無加工の証明書を取得する
     *
     * @param path
     * @param Id
     * @param serialCount
     * @return Base64エンコードされた証明書文字列
     * @throws XMLUtilException
     */
    public static String getCertificateBase64(String path, String Id,
            int serialCount) throws XMLUtilException {
        String retval = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setValidating(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new XMLErrorHandler());
            Document doc = builder.parse(path);
            // Looked up with the same ID rules as verification; a missing element leaves retval
            // null.
            Element sig = getElementById(doc, Id);
            if (sig != null) {
                NodeList list = sig.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#",
                        "X509Certificate");
                // Index counts only certificates under the identified element, starting from 0.
                if (serialCount < list.getLength()) {
                    Element elem = (Element) list.item(serialCount);
                    retval = getText(elem);
                }
            }
        } catch (SAXException e) {
            throw new XMLUtilException("SAXException:" + e.getMessage());
        } catch (IOException e) {
            throw new XMLUtilException("IOException:" + e.getMessage());
        } catch (ParserConfigurationException e) {
            throw new XMLUtilException("ParserException:" + e.getMessage());
        }
        return retval;
    }

    /**
     * XMLファイルから、IDで指定した要素内の無加工の連鎖証明書を取得する <br>
     * 要素が見つからない場合は空の配列を返す
     *
     * @param path
     * @param Id
     * @return Base64エンコードされた証明書文字列の配列
     * @throws XMLUtilException
     */
    public static String[] getCertificateChainBase64(String path, String Id)
            throws XMLUtilException {
        String[] chains = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setValidating(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new XMLErrorHandler());
            Document doc = builder.parse(path);
            // An unknown ID leads to the empty array below rather than null.
            Element sig = getElementById(doc, Id);
            if (sig != null) {
                NodeList list = sig.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#",
                        "X509Certificate");
                // Sized to the certificates found under the identified element, raw text in
                // document order.
                chains = new String[list.getLength()];
                for (int i = 0; i < list.getLength(); i++) {
                    Element elem = (Element) list.item(i);
                    chains[i] = getText(elem);
                }
            } else {
                chains = new String[0];
            }
        } catch (SAXException e) {
            throw new XMLUtilException("SAXException:" + e.getMessage());
        } catch (IOException e) {
            throw new XMLUtilException("IOException:" + e.getMessage());
        } catch (ParserConfigurationException e) {
            throw new XMLUtilException("ParserException:" + e.getMessage());
        }
        return chains;
    }

    /**
     * 指定したIDを持つエレメントを返します。
     *
     * @param doc
     *            Document
     * @param id
     *            検索するIDの値
     * @return Element 見つからない場合はnull
     */
    private static Element getElementById(Document doc, String id) {
        Element elem = null;
        // A null Document or ID returns null without any lookup.
        if (doc != null && id != null) {
            // ID型として定義された属性でルックアップ
            elem = doc.getElementById(id);
            // Behavior Mapperよりid_readの値を取得 "on"以外の場合は
            // 名前が"ID"(大文字小文字を区別しない)の属性値で全要素を探索
            BehaviorMapper.getInstance();
            // Only the exact value "on" limits the search to attributes declared as ID; any other
            // value allows the fallback scan, and the scan runs only when the declared lookup
            // found nothing.
            String id_read = BehaviorMapper.getValue("ID_Read");
            if (!id_read.equals("on") && (elem == null)) {
                // getElementsByTagName("*") lists every element in document order, so the first
                // element carrying a match wins and later duplicates are never seen.
                NodeList list = doc.getElementsByTagName("*");
                // The outer loop stops as soon as a match is set; the break below leaves only the
                // attribute loop.
                for (int i = 0; i < list.getLength() && elem == null; i++) {
                    Element item = (Element) list.item(i);
                    NamedNodeMap nnm = item.getAttributes();
                    for (int j = 0; j < nnm.getLength(); j++) {
                        // Attribute names are compared after uppercasing with Locale.ROOT, so the
                        // result does not depend on the default locale. "Id", "id" and "ID" all
                        // match, but "xml:id" does not, because getName returns the qualified
                        // name. Values must match exactly, case included.
                        if (((Attr) nnm.item(j)).getName().toUpperCase(Locale.ROOT).equals("ID")
                                && ((Attr) (nnm.item(j))).getValue().equals(id)) {
                            elem = item;
                            break;
                        }
                    }
                }
            }
        }
        return elem;
    }
}
