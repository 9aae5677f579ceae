/*
 * Builds an enveloped XML signature inside an existing document. An initSign overload parses the
 * input with namespace awareness, validation on and external entities off, then creates an
 * XMLSignature with prefix "dsig" bound to that document. Each update adds a Reference. An ID
 * update puts the Signature element under the root on the first call and may be repeated. A
 * tag-and-index update puts the Signature inside the chosen element, references the whole document
 * with an empty URI, and is allowed only as the first update. sign adds optional KeyInfo, signs,
 * writes the same document and resets the state shared by all calls.
 */
package jp.co.obtezo.xml.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.config.URLAsciiTransform;
import jp.co.obtezo.xml.security.sig.XMLSignature;
import jp.co.obtezo.xml.security.sig.keyInfo.XMLKeyInfo;
import jp.co.obtezo.xml.security.sig.keyInfo.XMLX509Certificate;
import jp.co.obtezo.xml.security.sig.keyInfo.XMLX509Data;
import jp.co.obtezo.xml.security.sig.transform.XMLTransforms;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 *  XML署名クラス(Enveloped 署名用).<br>
 *  initSign → update(1回以上) → sign の順に呼び出す。
 *
 *  @see XMLSigUtil
 */
public class EnvelopedUtil extends XMLSigUtil {

    /**
     * _UPDATE1 follows an ID update and _UPDATE2 follows a tag update; sign accepts either.
     */
    private final int _DEFAULT = 0;
    private final int _INIT = 1;
    private final int _UPDATE1 = 2;
    private final int _UPDATE2 = 4;

	
    private PrivateKey priKey = null;
    private Certificate cert = null;
    private XMLSignature xsig = null;
    /**
     * The parsed input document; the Signature element is inserted into it, and sign writes it
     * out.
     */
    private Document doc = null;
    private URL baseURL = null;
    private int state = _DEFAULT;

	
	/**
	 *  デフォルトコンストラクタ.<br>
	 */
	public EnvelopedUtil() {
		super();
        state = _DEFAULT;
        _logger.exiting(getClass().getName(), "EnvelopedUtil");
	}

	
    /**
     *  署名作成の初期化メソッド.<br>
     *
     *  @param filePath 既存ドキュメントのシステムID
     *  @param baseDir  DTD/ユニバーサルコンテンツの場所を示すbase上のディレクトリを指定
     *  @throws XMLUtilException  XMLUtil系例外
     *  @throws XMLSecurityException  XMLSecurity系例外
     */
    public void initSign(String filePath, URL baseDir)
        	throws XMLUtilException, XMLSecurityException {

		_logger.entering(getClass().getName(), "initSign", new Object[] {filePath, baseDir});

        // The arguments are checked before ks, so a null argument reports "invalid parameter" even
        // when ks is also null.
        if ((filePath != null) && (baseDir != null)) {

            try {

                if (ks != null) {

                    _logger.finer("get document");

                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setNamespaceAware(true);
                    // With validation on, problems found against the document's DTD or schema are
                    // reported to the XMLErrorHandler set below.
                    factory.setValidating(true);
                    try {
                        // Schema validation is a parser-specific attribute. A parser that rejects
                        // it throws IllegalArgumentException, which is ignored, so parsing goes on
                        // with DTD validation only.
                        factory.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));
                    } catch (IllegalArgumentException iae) {
                    }

                    // External general and parameter entities are turned off. setFeature can throw
                    // ParserConfigurationException, which is rewrapped below.
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                    DocumentBuilder builder = factory.newDocumentBuilder();
                    builder.setErrorHandler(new XMLErrorHandler());

                    // filePath is parsed as a URI string, so relative references in the document
                    // resolve against its location.
                    doc = builder.parse(filePath);

                    // Signature Element 生成
                    _logger.finer("create XMLSignature");
                    // The XMLSignature is created against doc so that its element belongs to this
                    // document; it is not placed in the tree until update.
                    xsig = new XMLSignature(doc, "dsig", signatureAlgorithm);

                    baseURL = baseDir;

                    // ステータスの設定
                    _logger.finer("set state(INIT)");
                    // Any earlier doc, xsig and references are replaced, so calling initSign again
                    // starts over.
                    state = _INIT;

                } else {
                    // A null ks is reported here as a sequence error.
                    throw new XMLUtilException("sequence error");
                }
             } catch (SAXException se) {
                 throw new XMLUtilException("SAXException:" + se.getMessage());
             } catch (IOException io) {
                 throw new XMLUtilException("IOException:" + io.getMessage());
             } catch (ParserConfigurationException pce) {
                 throw new XMLUtilException("ParserException:" + pce.getMessage());
             }

        } else {
            throw new XMLUtilException("invalid parameter");
        }
        _logger.exiting(getClass().getName(), "initSign");
    }



    /**
     *  署名作成の初期化メソッド.<br>
     *
     *  @param in       既存ドキュメントの入力ストリーム
     *  @param baseDir  DTD/ユニバーサルコンテンツの場所を示すbase上のディレクトリを指定
     *  @throws XMLUtilException  XMLUtil系例外
     *  @throws XMLSecurityException  XMLSecurity系例外
     */
    public void initSign(InputStream in, URL baseDir)
            throws XMLUtilException, XMLSecurityException {
        _logger.entering(getClass().getName(), "initSign", new Object[] {in, baseDir});


        // Same steps as the file-path overload, but a bare stream gives the parser no system ID to
        // resolve relative references against.
        if ((in != null) && (baseDir != null)) {

            try {

                if (ks != null) {

                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setNamespaceAware(true);
                    factory.setValidating(true);
                    try {
                        factory.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));
                    } catch (IllegalArgumentException iae) {
                    }

                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                    DocumentBuilder builder = factory.newDocumentBuilder();
                    builder.setErrorHandler(new XMLErrorHandler());

                    doc = builder.parse(in);

                    // Signature Element 生成
                    xsig = new XMLSignature(doc, "dsig", signatureAlgorithm);

                    baseURL = baseDir;

                    // ステータスの設定
                    _logger.finer("set state(INIT)");
                    state = _INIT;

                } else {
                    throw new XMLUtilException("sequence error");
                }
             } catch (SAXException se) {
                 throw new XMLUtilException("SAXException:" + se.getMessage());
             } catch (IOException io) {
                 throw new XMLUtilException("IOException:" + io.getMessage());
             } catch (ParserConfigurationException pce) {
                 throw new XMLUtilException("ParserException:" + pce.getMessage());
             }

        } else {
            throw new XMLUtilException("invalid parameter");
        }
        _logger.exiting(getClass().getName(), "initSign");
    }

    /**
     *  署名作成の初期化メソッド.<br>
     *  InputStreamのシステムIDを設定する <br>
     *
     *  @param in       既存ドキュメントの入力ストリーム
     *  @param baseDir  DTD/ユニバーサルコンテンツの場所を示すbase上のディレクトリを指定
     *  @param inputURL InputStreamのシステムIDとするURL
     *  @throws XMLUtilException  XMLUtil系例外
     *  @throws XMLSecurityException  XMLSecurity系例外
     */
    public void initSign(InputStream in, URL baseDir, URL inputURL)
            throws XMLUtilException, XMLSecurityException {
        _logger.entering(getClass().getName(), "initSign", new Object[] {in, baseDir, inputURL});


        // All three arguments are required; inputURL supplies the system ID that the stream lacks.
        if ((in != null) && (baseDir != null) && (inputURL != null)) {

            try {

                if (ks != null) {

                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setNamespaceAware(true);
                    factory.setValidating(true);
                    try {
                        factory.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));
                    } catch (IllegalArgumentException iae) {
                    }

                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                    DocumentBuilder builder = factory.newDocumentBuilder();
                    builder.setErrorHandler(new XMLErrorHandler());

                     // inputURLのパスをシステムIDに変換
                    String inFilePath = URLAsciiTransform.URLTransform(inputURL.getPath());

                    // The path of inputURL, converted by URLAsciiTransform, becomes the system ID,
                    // so relative DTD or entity references resolve from that location.
                    doc = builder.parse(in, inFilePath);

                    // Signature Element 生成
                    xsig = new XMLSignature(doc, "dsig", signatureAlgorithm);

                    baseURL = baseDir;

                    // ステータスの設定
                    _logger.finer("set state(INIT)");
                    state = _INIT;

                } else {
                    throw new XMLUtilException("sequence error");
                }
             } catch (SAXException se) {
                 throw new XMLUtilException("SAXException:" + se.getMessage());
             } catch (IOException io) {
                 throw new XMLUtilException("IOException:" + io.getMessage());
             } catch (ParserConfigurationException pce) {
                 throw new XMLUtilException("ParserException:" + pce.getMessage());
             }

        } else {
            throw new XMLUtilException("invalid parameter");
        }
        _logger.exiting(getClass().getName(), "initSign");
    }

    /**
     *  署名対象指定メソッド.<br>
     *  指定したID属性値を持つElementに署名
     *
     *  @param elementId    ID属性値（XML内で一意でなければならない）
     *  @throws XMLUtilException        XMLUtil系例外
     *  @throws XMLSecurityException    XMLSecurity系例外
     */
    public void update(String elementId)
            throws XMLUtilException, XMLSecurityException {

		_logger.entering(getClass().getName(), "update", new Object[] { elementId });

        if (elementId != null) {

            Element elem = null;

            // An ID update is accepted after initSign, after another ID update, or after a tag
            // update.
            if ((doc != null) && (xsig != null) &&
                ((state == _INIT) || (state == _UPDATE1) || (state == _UPDATE2))) {


                // 対象Elementの検索
                elem = getElementByAttrID(elementId, doc);

                // A missing element throws before the document or the signature is changed.
                if (elem != null) {

                    // 署名Element挿入（1回のみ）
                    if (state == _INIT) {
                        _logger.finer("insert Signature element to Root");
                        // The Signature is appended only while the state is _INIT. After a tag
                        // update the state is _UPDATE2, so it stays where that update placed it.
                        doc.getDocumentElement().appendChild(xsig.getElement());
                    }

                    // Reference生成
                    _logger.finer("create Transforms");
                    XMLTransforms transforms = new XMLTransforms(doc, xsig.getNamespaceSupport());

                    // 対象のElementが署名Elementを含むか判定
                    if (isIncluded(elem, xsig.getElement())) {
                        // If the target contains the Signature element (for example, when the ID
                        // is on the root), the enveloped-signature transform removes it before
                        // digesting; otherwise only canonicalization applies.
                        _logger.finer("enveloped");
                        transforms.addTransform("http://www.w3.org/2000/09/xmldsig#enveloped-signature");
                    }

                    transforms.addTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");

                    _logger.finer("add Reference");
                    // The Reference URI is "#" plus the ID; for example, "order1" becomes
                    // "#order1".
                    xsig.getSignedInfo().addReference("#" + elementId, transforms, digestAlgorithm);

                    // ステータス設定
                    _logger.finer("set state(update1)");
                    // Set to _UPDATE1 even when the previous update was tag-based.
                    state = _UPDATE1;

                } else {
                    throw new XMLUtilException("Element not found");
                }

            } else {
                throw new XMLUtilException("sequence error");
            }

        } else {
        	throw new XMLUtilException("invalid parameter");
        }
		_logger.exiting(getClass().getName(), "update");
    }

    /**
     * Returns true when target is a descendant of elem. getElementsByTagName("*") lists all
     * descendant elements of elem in document order, excluding elem itself, and each is compared
     * with equals; so passing target as elem gives false.
     */
    private boolean isIncluded(Element elem, Element target) {

        boolean retval = false;

        NodeList list = elem.getElementsByTagName("*");

        for (int i=0; i<list.getLength(); i++) {

            Node node = list.item(i);

            if (node.getNodeType() == Node.ELEMENT_NODE) {
                if (node.equals(target)) {
                    retval = true;
                    break;
                }
            }
        }

        return retval;
    }

    /**
     *  署名対象指定メソッド.<br>
     *  Elementリスト指定による署名対象指定
     *
     *  @param tagname  タグ名
     *  @param index    タグ名指定による署名対象Elementの探索順序
     *  @throws XMLUtilException        XMLUtil系例外
     *  @throws XMLSecurityException    XMLSecurity系例外
     */
    public void update(String tagname, int index)
            throws XMLUtilException, XMLSecurityException {

		_logger.entering(getClass().getName(), "update", new Object[] { tagname, new Integer(index) });

        if (tagname != null) {

            // A tag update is accepted only straight after initSign, so it must come before any ID
            // update; afterwards the state is _UPDATE2.
            if ((doc != null) && (xsig != null) && (state == _INIT)) {

                // 対象Elementの検索
                NodeList list = doc.getElementsByTagName(tagname);

                // index is zero-based in document order; for example, with three matching
                // elements, index 2 selects the last and 3 fails here.
                if ((list != null) && (list.getLength() > index)) {

                    Element elem = (Element)list.item(index);

                    _logger.finer("insert Signature element");
                    // The Signature becomes the last child of the chosen element rather than of
                    // the root.
                    elem.appendChild(xsig.getElement());

                    // Reference生成
                    _logger.finer("create Transforms");
                    XMLTransforms transforms = new XMLTransforms(doc, xsig.getNamespaceSupport());
                    // The empty URI references the whole document, which contains the Signature,
                    // so the enveloped-signature transform always comes before canonicalization.
                    transforms.addTransform("http://www.w3.org/2000/09/xmldsig#enveloped-signature");
                    transforms.addTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");

                    _logger.finer("add Reference");
                    xsig.getSignedInfo().addReference("", transforms, digestAlgorithm);

                    // ステータス設定
                    _logger.finer("set state(update2)");
                    state = _UPDATE2;

                } else {
                    throw new XMLUtilException("Element not found");
                }

            } else {
                throw new XMLUtilException("sequence error");
            }

        } else {
        	throw new XMLUtilException("invalid parameter");
        }
		_logger.exiting(getClass().getName(), "update");
    }


    /**
     *  署名作成メソッド.<br>
     *
     *  @param alias      サブジェクトの別名
     *  @param password   サブジェクトの別名に対するパスワード
     *  @param isIncKey   KeyInfoを含む/含まない
     *  @param out        署名結果の書き出し先OutputStream
     *  @throws XMLUtilException        XMLUtil系例外
     *  @throws XMLSecurityException    XMLSecurity系例外
     */
    public void sign(String alias, char[] password, boolean isIncKey, OutputStream out)
            throws XMLUtilException, XMLSecurityException {

		// Writes the result with SHIFT_JIS as the encoding.
		sign(alias, password, isIncKey, out, "SHIFT_JIS");
    }

	
    /**
     *  署名作成メソッド.<br>
     *
     *  @param alias      サブジェクトの別名
     *  @param password   サブジェクトの別名に対するパスワード
     *  @param isIncKey   KeyInfoを含む/含まない
     *  @param out        署名結果の書き出し先OutputStream
     *  @param encoding   XMLファイルの文字コード
     *  @throws XMLUtilException        XMLUtil系例外
     *  @throws XMLSecurityException    XMLSecurity系例外
     */
    public void sign(String alias, char[] password, boolean isIncKey, OutputStream out, String encoding)
            throws XMLUtilException, XMLSecurityException {

		_logger.entering(getClass().getName(), "sign", new Object[] { alias, password, new Boolean(isIncKey), out, encoding });

		// All four reference arguments must be non-null; isIncKey is a primitive and needs no
		// check.
		if ((alias != null) && (password != null) && (out != null) && (encoding != null)) {

            try {

                // At least one update of either kind must have happened since initSign.
                if (!((state == _UPDATE1) ||
                   (state == _UPDATE2))) {

                    throw new XMLUtilException("sequence error");
                }

                if (isIncKey) {

                    _logger.finer("create KeyInfo");

                    // Each certificate in the alias's chain is added, in array order, as an
                    // X509Certificate under one X509Data, and the KeyInfo is set on xsig before
                    // signing.
                    Certificate[] certs = ks.getCertificateChain(alias);

                    if (certs != null) {

                        // Element生成
                        XMLKeyInfo keyInfo = new XMLKeyInfo(doc, xsig.getNamespaceSupport());
                        XMLX509Data x509Data = new XMLX509Data(doc, keyInfo.getNamespaceSupport());

                        for (int i=0; i<certs.length; i++) {
                            x509Data.addChild(new XMLX509Certificate(doc, x509Data.getNamespaceSupport(), certs[i]));
                            keyInfo.addChild(x509Data);
                        }
                        xsig.setKeyInfo(keyInfo);
                    } else {
                        // A missing chain for the alias stops signing before the key is read.
                        throw new XMLUtilException("GetCertChain Fail");
                    }
                }

                _logger.finer("sign");
                // The checked exceptions of ks.getKey are rewrapped below with their message
                // prefixed; an entry that is not a PrivateKey makes this cast throw
                // ClassCastException, which is not wrapped.
                priKey = (PrivateKey) ks.getKey(alias, password);
                xsig.sign(priKey, baseURL);

                // The signed input document, now holding the Signature element, is written whole
                // in the given encoding.
                XMLWriter.write(doc, out, encoding);

                // ステータス設定
                _logger.finer("set state(DEFAULT)");
                // A new initSign is needed before the next signature, since update and sign both
                // reject _DEFAULT.
                state = _DEFAULT;

            } catch (UnrecoverableKeyException ue) {
                throw new XMLUtilException("UnrecoverableKey:" + ue.getMessage());
            } catch (NoSuchAlgorithmException ne) {
                throw new XMLUtilException("NoSuchAlgorithm:" + ne.getMessage());
            } catch (KeyStoreException ke) {
                throw new XMLUtilException("KeyStoreException:" + ke.getMessage());
            }

        } else {
            throw new XMLUtilException("invalid parameter");
        }
		_logger.exiting(getClass().getName(), "sign");
    }
}
