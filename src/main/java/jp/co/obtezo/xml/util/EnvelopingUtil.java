/*
 * Builds an enveloping XML signature in three steps that must run in order. initSign creates the
 * XMLSignature, takes its owning Document and records the base URL. Each update call puts one
 * piece of content inside a new Object of that signature and adds a matching Reference; the
 * content is either an element picked from a parsed XML source or the Base64 text of raw bytes.
 * sign optionally attaches the certificate chain, signs with the key obtained from ks and writes
 * the document out. The state field enforces this order, and every new node is created in the
 * signature's Document held in doc.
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
import jp.co.obtezo.xml.security.sig.XMLObject;
import jp.co.obtezo.xml.security.sig.XMLSignature;
import jp.co.obtezo.xml.security.sig.keyInfo.XMLKeyInfo;
import jp.co.obtezo.xml.security.sig.keyInfo.XMLX509Certificate;
import jp.co.obtezo.xml.security.sig.keyInfo.XMLX509Data;
import jp.co.obtezo.xml.security.sig.transform.Base64;
import jp.co.obtezo.xml.security.sig.transform.XMLTransforms;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * エンベロピングタイプ署名を作成するクラスです.
 */
public class EnvelopingUtil extends XMLSigUtil {

	/**
	 * Call-sequence states held in state: initSign sets _INIT, each update sets _UPDATE1, and a
	 * successful sign returns to _DEFAULT. Updates are accepted only in _INIT or _UPDATE1, and
	 * sign only in _UPDATE1 or _UPDATE2, so sign fails until at least one update has run.
	 */
	private final int _DEFAULT = 0;
	private final int _INIT = 1;
	private final int _UPDATE1 = 2;
	private final int _UPDATE2 = 4;

	private PrivateKey priKey = null;
	private Certificate cert = null;

	/**
	 * The signature under construction and the Document it owns. Both are replaced by every
	 * initSign, so content added by earlier updates is dropped. Every Object, Reference, text node
	 * and KeyInfo is created in doc.
	 */
	private XMLSignature xsig = null;
	private Document doc = null;

	/**
	 * Recorded by initSign and passed to XMLSignature.sign when the signature is computed.
	 */
	private URL baseURL = null;

	private int state = _DEFAULT;


	/**
	 * 全てのオプション情報を指定しないEnvelopingUtilのインンスタンスを構築します.
	 */
	public EnvelopingUtil() {
		super();
		this.state = this._DEFAULT;
	}

	/**
	 * 署名対象とするXMLの文書URIを格納するためのベースURIを指定します.
	 * 詳細はXMLDSigの仕様を参考にしてください.
	 * @param baseURL 署名対象とするXMLの文書のベースURIを指定します.
	 * @throws XMLUtilException XMLUtil関連例外
	 */
	public void initSign(URL baseURL) throws XMLUtilException {

		_logger.info("initSign(" + baseURL + ")");
		// A null base URL is rejected before anything is changed, leaving any previous signature
		// and state intact.
		if (baseURL != null) {
			try {
				// ks must already be set, and initSign does not set it itself. The
				// XMLUtilException thrown here is not caught by the XMLSecurityException handler
				// and reaches the caller unchanged.
				if (ks == null) {
					throw new XMLUtilException("Uninitialized");
				}
				// A fresh signature is created with signatureAlgorithm, together with its own
				// Document. doc must come from it, because update(Node) and sign build all new
				// nodes in that Document.
				xsig = new XMLSignature(this.signatureAlgorithm);
				doc = xsig.getDocument();
				this.baseURL = baseURL;
				// The state moves to _INIT only after every step above succeeds, and the update
				// methods require it.
				this.state = this._INIT;
			} catch (XMLSecurityException sece) {
				throw new XMLUtilException("XMLSecurityException:" + sece.getMessage());
			}
		} else {
			throw new XMLUtilException("INVALID_PARAMETER baseURL = NULL");
		}
	}

	/**
	 * 署名対象のXMLを指定するためのメソッドです.
	 * @param systemId 署名対象ファイルのフルパス付きファイル名を指定します
	 * @param tagname 署名対象とするタグ名を指定します.指定したタグとその子タグ全てが署名対象となります.
	 * @param index 署名対象とするタグのインデックス番号を指定します.
	 * 例えば、&lt;A&gt;&lt;B&gt;&lt;C&gt;...&lt;/C&gt;&lt;C&gt;...&lt;/C&gt;&lt;/B&gt;&lt;B&gt;...&lt;/B&gt;&lt;/A&gt;
	 * というXMLがあった場合、tagnameにC、indexに1を指定すると2番目のCが署名対象となります。
	 * インデックスは0から数えます。
	 * @throws XMLUtilException metoodの引数が間違っている場合などに発生します
	 * @throws XMLSecurityException XMLSecurity関連例外
	 */
	public void update(String systemId, String tagname, int index) throws XMLUtilException, XMLSecurityException {

		_logger.info("update(" + systemId + "," + tagname + "," + index + ")");
		// Null arguments are rejected before the state check, so this message is reported even
		// when initSign has not run.
		if (systemId == null || tagname == null) {
			throw new XMLUtilException("PARAMETER_ERROR");
		}
		// Requires a completed initSign but accepts repeated updates. Each call adds another
		// Object and Reference, so the finished signature covers all of them.
		if (this.doc == null || this.xsig == null ||
		    (this.state != this._INIT && this.state != this._UPDATE1)) {
			throw new XMLUtilException("SEQUENCE_ERROR");
		}
		try {
			// The parser is namespace-aware and DTD-validating, with external entities and
			// XInclude turned off by disableExternalEntities. A factory that rejects one of those
			// features throws ParserConfigurationException, which is reported with the prefix
			// ParserException:.
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setValidating(true);
			disableExternalEntities(dbf);
			// Schema validation is requested through a parser-specific attribute. Parsers that do
			// not know it throw IllegalArgumentException, which is ignored, so parsing goes on
			// with the other settings.
			try {
				dbf.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));
			} catch (IllegalArgumentException e) {}
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Parse problems are passed to XMLErrorHandler. The document is then read from the
			// system ID, which is also the base for resolving relative references such as a DTD.
			db.setErrorHandler(new XMLErrorHandler());
			Document wrkdoc = db.parse(systemId);

			// Matches come in document order from the whole tree, at any depth. Example: with two
			// matching elements, index 1 selects the second, and index 2 fails the length check
			// with ELEMENT_NOT_FOUND.
			NodeList nodes = wrkdoc.getElementsByTagName(tagname);
			if (nodes == null || nodes.getLength() <= index) {
				throw new XMLUtilException("ELEMENT_NOT_FOUND");
			}
			Node node = nodes.item(index);
			// The selected element, with its subtree, goes to update(Node), which wraps it in a
			// new Object.
			update(node);
		} catch (IOException ioe) {
			throw new XMLUtilException(ioe.getClass().getName() + "[" + ioe.getMessage() + "]");
		} catch (SAXException saxe) {
			throw new XMLUtilException(saxe.getClass().getName() + "[" + saxe.getMessage() + "]");
		} catch (ParserConfigurationException pce) {
			throw new XMLUtilException("ParserException:" + pce.getMessage());
		} catch (Exception e) {
			throw new XMLUtilException("Exception:" + e.getMessage());
		}
	}

	/**
	 * 署名対象のXMLを指定するためのメソッドです.
	 * @param in 署名対象ファイルのInputStreamを指定します
	 * @param tagname 署名対象とするタグ名を指定します.指定したタグとその子タグ全てが署名対象となります.
	 * @param index 署名対象とするタグのインデックス番号を指定します.
	 * 例えば、&lt;A&gt;&lt;B&gt;&lt;C&gt;...&lt;/C&gt;&lt;C&gt;...&lt;/C&gt;&lt;/B&gt;&lt;B&gt;...&lt;/B&gt;&lt;/A&gt;
	 * というXMLがあった場合、tagnameにC、indexに1を指定すると2番目のCが署名対象となります。
	 * インデックスは0から数えます。
	 * @throws XMLUtilException metoodの引数が間違っている場合などに発生します
	 * @throws XMLSecurityException XMLSecurity関連例外
	 */
	public void update(InputStream in, String tagname, int index) throws XMLUtilException, XMLSecurityException {

		_logger.info("update(" + in + "," + tagname + "," + index + ")");
		if (in == null || tagname == null) {
			throw new XMLUtilException("INVALID_PARAMETER");
		}
		if (this.doc == null || this.xsig == null ||
		    (this.state != this._INIT && this.state != this._UPDATE1)) {
			throw new XMLUtilException("SEQUENCE_ERROR");
		}
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setValidating(true);
			disableExternalEntities(dbf);
			try {
				dbf.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));
			} catch (IllegalArgumentException e) {}
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setErrorHandler(new XMLErrorHandler());
			// The stream is parsed without a system ID, so relative references in the document
			// have no location to resolve against; the overload that takes inputURL supplies one.
			Document wrkdoc = db.parse(in);

			NodeList nodes = wrkdoc.getElementsByTagName(tagname);
			if (nodes == null || nodes.getLength() <= index) {
				throw new XMLUtilException("ELEMENT_NOT_FOUND");
			}
			Node node = nodes.item(index);
			update(node);
		} catch (IOException ioe) {
			throw new XMLUtilException(ioe.getClass().getName() + "[" +	ioe.getMessage() + "]");
		} catch (SAXException saxe) {
			throw new XMLUtilException(saxe.getClass().getName() + "[" +	saxe.getMessage() + "]");
		} catch (ParserConfigurationException pce) {
			throw new XMLUtilException("ParserException:" + pce.getMessage());
		} catch (Exception e) {
			throw new XMLUtilException("Exception:" + e.getMessage());
		}
		_logger.info("update(in, tagname, index) complete");
	}

	/**
	 * 署名対象のXMLを指定するためのメソッドです.
	 * @param in 署名対象ファイルのInputStreamを指定します
	 * @param tagname 署名対象とするタグ名を指定します.指定したタグとその子タグ全てが署名対象となります.
	 * @param index 署名対象とするタグのインデックス番号を指定します.
	 * 例えば、&lt;A&gt;&lt;B&gt;&lt;C&gt;...&lt;/C&gt;&lt;C&gt;...&lt;/C&gt;&lt;/B&gt;&lt;B&gt;...&lt;/B&gt;&lt;/A&gt;
	 * というXMLがあった場合、tagnameにC、indexに1を指定すると2番目のCが署名対象となります。
	 * インデックスは0から数えます。
	 * @param inputURL inに指定したXMLの文書URIを指定します.
	 * @throws XMLUtilException metoodの引数が間違っている場合などに発生します
	 * @throws XMLSecurityException XMLSecurity関連例外
	 */
	public void update(InputStream in, String tagname, int index, URL inputURL) throws XMLUtilException, XMLSecurityException {

		_logger.info("update(" + in + "," + tagname + "," + index + inputURL +")");
		// Unlike the stream variant without a URL, a null inputURL is also rejected here.
		if (in == null || tagname == null || inputURL == null) {
			throw new XMLUtilException("INVALID_PARAMETER");
		}

		if (this.doc == null || this.xsig == null ||
		    (this.state != this._INIT && this.state != this._UPDATE1)) {
			throw new XMLUtilException("SEQUENCE_ERROR");
		}
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setValidating(true);
			disableExternalEntities(dbf);
			try {
				dbf.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));
			} catch (IllegalArgumentException e) {}
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setErrorHandler(new XMLErrorHandler());
			// Only the path part of inputURL is used. For file:/C:/docs/a.xml that path is
			// /C:/docs/a.xml, and the string URLAsciiTransform.URLTransform makes of it becomes
			// the system ID for resolving relative references.
			Document wrkdoc = db.parse(in, URLAsciiTransform.URLTransform(inputURL.getPath()));

			NodeList nodes = wrkdoc.getElementsByTagName(tagname);
			if (nodes == null || nodes.getLength() <= index) {
				throw new XMLUtilException("ELEMENT_NOT_FOUND");
			}
			Node node = nodes.item(index);
			update(node);
		} catch (IOException ioe) {
			throw new XMLUtilException(ioe.getClass().getName() + "[" +	ioe.getMessage() + "]");
		} catch (SAXException saxe) {
			throw new XMLUtilException(saxe.getClass().getName() + "[" +	saxe.getMessage() + "]");
		} catch (ParserConfigurationException pce) {
			throw new XMLUtilException("ParserException:" + pce.getMessage());
		} catch (Exception e) {
			throw new XMLUtilException("Exception:" + e.getMessage());
		}
		_logger.info("update(in, tagname, index ,inputURL) complete");
	}

	/**
	 * システムIDを指定してXMLを指定します．システムIDで指定した
	 * XMLのIDが一致する要素を署名対象とします.
	 * 多くの場合，XMLドキュメントをそのまま指定することができ，バイナリデータを指微することはできません.
	 * XMLのIDについてはXMLDSigの仕様を参考にしてください．
	 * @param systemId XMLファイルの正式なフルパス付きファイル名を設定します
	 * @param id XMLのIDを指定します.
	 * 例えば、<HOGE ID="DOCUMENT001" ... />このようにあった場合、"DOCUMENT001"(大文字、小文字を区別します)を指定します.
	 * @throws XMLUtilException metoodの引数が間違っている場合などに発生します
	 * @throws XMLSecurityException XMLSecurity関連例外
	 */
	public void update(String systemId, String id) throws XMLUtilException, XMLSecurityException {

		_logger.info("update(" + systemId + "," + id + ")");
		if (systemId == null || id == null) {
			throw new XMLUtilException("INVALID_PARAMETER");
		}
		if (this.doc == null || this.xsig == null ||
		    (this.state != this._INIT && this.state != this._UPDATE1)) {
			throw new XMLUtilException("SEQUENCE_ERROR");
		}
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setValidating(true);
			disableExternalEntities(dbf);
			try {
				dbf.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));
			} catch (IllegalArgumentException e) {}
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setErrorHandler(new XMLErrorHandler());
			Document wrkdoc = db.parse(systemId);

			// The target is looked up by the id value through getElementByAttrID on the parsed
			// document. A null result means there is no match; it ends as ELEMENT_NOT_FOUND,
			// rewrapped by the generic handler below.
			Element element = getElementByAttrID(id,wrkdoc);
			if (element == null) {
				throw new XMLUtilException("ELEMENT_NOT_FOUND");
			}
			// No index is involved here, and exactly one element is signed per call.
			update(element);
		} catch (IOException ioe) {
			throw new XMLUtilException(ioe.getClass().getName() + "[" + ioe.getMessage() + "]");
		} catch (SAXException saxe) {
			throw new XMLUtilException(saxe.getClass().getName() + "[" + saxe.getMessage() + "]");
		} catch (ParserConfigurationException pce) {
			throw new XMLUtilException("ParserException:" + pce.getMessage());
		} catch (Exception e) {
			throw new XMLUtilException("Exception:" + e.getMessage());
		}
		_logger.info("update(systemId, id) complete");
	}

	/**
	 * InputStreamを指定してXMLを指定します．
	 * InputStreamに指定した
	 * XMLのIDが一致する要素を署名対象とします．
	 * 多くの場合，XMLドキュメントをそのまま指定することができ，バイナリデータを指微することはできません.
	 * IDを持たないXMLはこの方法では指定できません．
	 * XMLのIDについてはXMLDSigの仕様を参考にしてください．
	 * @param in   署名対象のファイルのInputStreamを指定します
	 * @param id XMLのIDを指定します.
	 * 例えば、<HOGE ID="DOCUMENT001" ... />このようにあった場合、"DOCUMENT001"(大文字、小文字を区別します)を指定します.
	 * @throws XMLUtilException metoodの引数が間違っている場合などに発生します
	 * @throws XMLSecurityException XMLSecurity関連例外
	 */
	public void update(InputStream in, String id) throws XMLUtilException, XMLSecurityException {

		_logger.info("update(" + in + "," + id + ")");
		if (in == null || id == null) {
			throw new XMLUtilException("INVALID_PARAMETER");
		}
		if (this.doc == null || this.xsig == null ||
		    (this.state != this._INIT && this.state != this._UPDATE1)) {
			throw new XMLUtilException("SEQUENCE_ERROR");
		}
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setValidating(true);
			disableExternalEntities(dbf);
			try {
				dbf.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));
			} catch (IllegalArgumentException e) {}
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setErrorHandler(new XMLErrorHandler());

			// The stream is parsed without a system ID; use the overload with inputURL when the
			// document depends on relative references.
			Document wrkdoc = db.parse(in);
			Element element = getElementByAttrID(id,wrkdoc);
			if (element == null) {
				throw new XMLUtilException("ELEMENT_NOT_FOUND");
			}
			update(element);
		} catch (IOException ioe) {
			throw new XMLUtilException(ioe.getClass().getName() + "[" + ioe.getMessage() + "]");
		} catch (SAXException saxe) {
			throw new XMLUtilException(saxe.getClass().getName() + "[" + saxe.getMessage() + "]");
		} catch (ParserConfigurationException pce) {
			throw new XMLUtilException("ParserException:" + pce.getMessage());
		} catch (Exception e) {
			throw new XMLUtilException("Exception:" + e.getMessage());
		}
		_logger.info("update(in, id) complete");
	}

	/**
	 * InputStreamを指定してXMLを指定します．
	 * InputStreamに指定した
	 * XMLのIDが一致する要素を署名対象とします．
	 * 多くの場合，XMLドキュメントをそのまま指定することができ，バイナリデータを指微することはできません.
	 * IDを持たないXMLはこの方法では指定できません．
	 * XMLのIDについてはXMLDSigの仕様を参考にしてください．
	 * @param in   署名対象のファイルのInputStreamを指定します
	 * @param id XMLのIDを指定します.
	 * 例えば、<HOGE ID="DOCUMENT001" ... />このようにあった場合、"DOCUMENT001"(大文字、小文字を区別します)を指定します.
	 * @param inputURL inに指定したXMLのドキュメントURIを指定します
	 * @throws XMLUtilException metoodの引数が間違っている場合などに発生します
	 * @throws XMLSecurityException XMLSecurity関連例外
	 */
	public void update(InputStream in, String id, URL inputURL) throws XMLUtilException, XMLSecurityException {

		_logger.info("update(" + in + "," + id + ","+ inputURL + ")");
		if (in == null || id == null || inputURL == null) {
			throw new XMLUtilException("INVALID_PARAMETER");
		}
		if (this.doc == null || this.xsig == null ||
		    (this.state != this._INIT && this.state != this._UPDATE1)) {
			throw new XMLUtilException("SEQUENCE_ERROR");
		}
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setValidating(true);
			disableExternalEntities(dbf);
			try {
				dbf.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));
			} catch (IllegalArgumentException e) {}
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setErrorHandler(new XMLErrorHandler());

			// As in the tag-name overload with inputURL, only the path of inputURL is converted
			// into the system ID.
			Document wrkdoc = db.parse(in, URLAsciiTransform.URLTransform(inputURL.getPath()));

			Element element = getElementByAttrID(id, wrkdoc);
			if (element == null) {
				throw new XMLUtilException("ELEMENT_NOT_FOUND");
			}
			update(element);
		} catch (IOException ioe) {
			throw new XMLUtilException(ioe.getClass().getName() + "[" + ioe.getMessage() + "]");
		} catch (SAXException saxe) {
			throw new XMLUtilException(saxe.getClass().getName() + "[" + saxe.getMessage() + "]");
		} catch (ParserConfigurationException pce) {
			throw new XMLUtilException("ParserException:" + pce.getMessage());
		} catch (Exception e) {
			throw new XMLUtilException("Exception:" + e.getMessage());
		}
		_logger.info("update(in, id, inputURL) complete");
	}

	/**
	 * バイナリデータを署名対象とするためのメソッドです.<br>
	 * データはBase64で符号化されて&lt;Object&gt;に格納されます.
	 * @param in   署名対象のファイルのInputStreamを指定します
	 * @throws XMLUtilException metoodの引数が間違っている場合などに発生します
	 * @throws XMLSecurityException XMLSecurity関連例外
	 */
	public void update(InputStream in) throws XMLUtilException, XMLSecurityException {

		_logger.info("update(" + in + ")");
		if (in == null) {
			throw new XMLUtilException("INVALID_PARAMETER");
		}
		if (this.doc == null || this.xsig == null ||
		    (this.state != this._INIT && this.state != this._UPDATE1)) {
			throw new XMLUtilException("SEQUENCE_ERROR");
		}
		try {
			// The whole stream is read, and empty data is rejected. The generic handler rewraps that
			// rejection as Exception:PARAMETER_ERROR.
			byte[] btarray = in.readAllBytes();
			if (btarray.length == 0){
				throw new XMLUtilException("PARAMETER_ERROR");
			}

			// The bytes read are Base64-encoded into one text node created in doc, so this Object
			// carries text rather than an element. For example, 3 input bytes become 4 Base64
			// characters.
			Node node = doc.createTextNode(Base64.encode(btarray));
			update(node);
		} catch (IOException ioe) {
			throw new XMLUtilException(ioe.getClass().getName() + "[" + ioe.getMessage() + "]");
		} catch (Exception e) {
			throw new XMLUtilException("Exception:" + e.getMessage());
		}
	}

	/**
	 * Turns off external general entities, external parameter entities and XInclude processing on
	 * the factory before any builder is made. A factory that does not support a feature throws
	 * ParserConfigurationException, which aborts the calling update.
	 */
	private static void disableExternalEntities(DocumentBuilderFactory dbf) throws ParserConfigurationException {
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setXIncludeAware(false);
	}

	/**
	 * The shared last step of every public update. It wraps node in a new Object of doc, gives it
	 * a unique Id and appends it to the signature. It then adds a Reference to that Id in
	 * SignedInfo and marks the state _UPDATE1.
	 */
	private void update(Node node) throws XMLSecurityException {

		_logger.info("update(node) node =" + node);
		XMLObject xobject = new XMLObject(doc, this.xsig.getNamespaceSupport());
		xobject.addChild(node);
		// The Id must be assigned before getId is read below. The Reference URI is # plus this Id,
		// so if getId returns X, the reference is #X and points at this Object inside the same
		// signature.
		xobject.setUniqueId();
		xsig.addObject(xobject);

		String id = xobject.getId();
		//Transformの設定
		XMLTransforms trs = new XMLTransforms(doc, this.xsig.getNamespaceSupport());
		// Each Reference gets one transform, Canonical XML 1.0 without comments, and a SHA-1
		// digest. The referenced Object is therefore canonicalised before it is digested.
		trs.addTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		//SignedInfoにReferenceを設定
		xsig.getSignedInfo().addReference("#" + id, trs, "http://www.w3.org/2000/09/xmldsig#sha1");
		// Set only after both the Object and the Reference are added, so a failure above leaves
		// the previous state in place.
		this.state = this._UPDATE1;
	}

	/**
	 * Entryのエイリアスと秘密鍵のパスワードを指定して、署名を行うメソッドです.
	 * x509がtrueの場合、Keystoreに設定された証明書チェーンが<KeyInfo>に添付されてドキュメントに埋め込まれます.
	 * @param alias Entryのエイリアスを指定します.
	 * @param password 秘密鍵が所属するEntryのパスワードを設定する
	 * @param x509 <X509Data>エレメントを<KeyInfo>に追加する場合はtrue
	 * @param out 署名を行ったドキュメントを書き込むクラスのインスタンスを指定します.
	 * @throws XMLUtilException 署名に失敗した場合.
	 */
	public void sign(String alias, char[] password,
		boolean x509, OutputStream out) throws XMLUtilException {

		// Delegates to the five-argument sign, with the output written in SHIFT_JIS.
		this.sign(alias, password, x509, out, "SHIFT_JIS");
	}

	/**
	 * Entryのエイリアスと秘密鍵のパスワードを指定して、署名を行うメソッドです.
	 * x509がtrueの場合、Keystoreに設定された証明書チェーンが<KeyInfo>に添付されてドキュメントに埋め込まれます.
	 * @param alias Entryのエイリアスを指定します.
	 * @param password 秘密鍵が所属するEntryのパスワードを設定する
	 * @param x509 <X509Data>エレメントを<KeyInfo>に追加する場合はtrue
	 * @param out 署名を行ったドキュメントを書き込むクラスのインスタンスを指定します.
	 * @param encoding XMLファイルのエンコード文字列を指定します.
	 * @throws XMLUtilException 署名に失敗した場合.
	 */
	public void sign(String alias, char[] password,
		boolean x509, OutputStream out, String encoding) throws XMLUtilException {

		_logger.info("sing(" + alias + "," + password + "," + x509 + "," + out +encoding + ")");
		// This check sits outside the try block, so its message reaches the caller. Every failure
		// inside the try, including the sequence check, is replaced by an XMLUtilException built
		// with no message.
		if (out == null || encoding == null) {
			throw new XMLUtilException("PARAMETER_ERROR");
		}
		try {
			// At least one update must have run since initSign. After a successful sign the state
			// is _DEFAULT, so signing again needs a new initSign and new updates.
			if (this.state != this._UPDATE1 && this.state != this._UPDATE2) {
				throw new XMLUtilException("Sequence error");
			}
			if (x509) {
				// With x509 set, a certificate chain for alias from ks is required. A null result
				// stops signing before any key is read.
				Certificate[] certs = ks.getCertificateChain(alias);
				if (certs == null) {
					throw new XMLUtilException("GetCertChain Fail");
				}

				// KeyInfoの属性設定
				XMLKeyInfo keyInfo = new XMLKeyInfo(this.doc, this.xsig.getNamespaceSupport());
				XMLX509Data x509data = new XMLX509Data(this.doc, keyInfo.getNamespaceSupport());

				// <X509Certificate> elementの属性設定
				for (int i = 0; i < certs.length; i++) {
					x509data.addChild(new XMLX509Certificate(this.doc, x509data.getNamespaceSupport(), certs[i]));
					keyInfo.addChild(x509data);
				}
				// KeyInfo is attached before signing and writing, so the written document carries
				// the certificates.
				xsig.setKeyInfo(keyInfo);
			}
			// The object returned by ks.getKey for alias and password is cast to PrivateKey and
			// kept in priKey for the signing step.
			this.priKey = (PrivateKey)ks.getKey(alias, password);
			// The signature is computed over the References added by update, using the base URL
			// recorded in initSign.
			this.xsig.sign(this.priKey, this.baseURL);
			XMLWriter.write(this.doc, out, encoding);
			// The state returns to _DEFAULT only after the document has been written. If signing
			// or writing fails, the state is left as it was, so sign can be called again.
			this.state = this._DEFAULT;
		}catch(UnrecoverableKeyException e) {
			throw new XMLUtilException();
		} catch (NoSuchAlgorithmException e) {
			throw new XMLUtilException();
		} catch (KeyStoreException e) {
			throw new XMLUtilException();
		} catch (XMLSecurityException e) {
			throw new XMLUtilException();
		} catch (Exception e){
			throw new XMLUtilException();
		}
	}
}
