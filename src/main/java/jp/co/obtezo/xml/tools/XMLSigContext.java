/*
 * Builds the document and the insertion point used when an XML signature is generated. Every
 * constructor first gets a DOM Document. It is either created empty, taken as given, or parsed
 * from a URI or stream with namespace awareness, validation and external entities switched off.
 * The constructor then picks a target: the root element, the element with a given ID, or the
 * index-th element with a tag name. config turns that target into a parent node and, optionally, a
 * node to insert before, and collects the namespace declarations on the parent.
 * XMLSignatureFactory reads these through the protected accessors and performs the actual
 * insertion.
 */
package jp.co.obtezo.xml.tools;

import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jp.co.obtezo.xml.log.Logger;
import jp.co.obtezo.xml.util.XMLErrorHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XMLDigital署名生成用のコンテキスト
 */
public class XMLSigContext extends XMLContext {
    /**
     * Document that every signature part is created from and inserted into; assigned only in
     * config.
     */
    private		Document		doc = null;
    /**
     * Node that will receive the signature as a child: the target itself, or the target's parent
     * when sibling placement is requested. For the no-argument constructor it is the empty
     * Document node.
     */
    private		Node			parent = null;
    /**
     * Node the signature is inserted in front of; null means the signature is appended as the
     * parent's last child.
     */
    private		Node			sibling = null;
    /**
     * Prefix-to-URI map built from the xmlns attributes declared directly on parent, with the
     * empty-string key holding a default namespace; empty when parent is not an element.
     */
    protected	Hashtable		namespace = null;
    protected	Logger			logger = Logger.getLogger(XMLSigContext.class.getName());
    /**
     * 空のインスタンスを返す
     */
    public XMLSigContext() throws org.xml.sax.SAXException, java.io.IOException, javax.xml.parsers.ParserConfigurationException {
		// The new Document has no root element, so the Document node itself becomes the parent;
		// createNamespace then finds no attributes, and the first signature appended becomes the
		// document's root element.
		Document	doc = createDocument();
		config(doc, doc, false);
    }
    
    /**
     * ドキュメントを指定してインスタンスを返す
     * @param doc ベースとなるドキュメント
     */
    public XMLSigContext(Document doc) throws IllegalArgumentException {
		// Always targets the document element with append placement; sibling placement needs one
		// of the ID or tag-name forms.
		if (doc != null) {
		    config(doc, doc.getDocumentElement(), false);
		} else {
		    throw new IllegalArgumentException("null parameter");
		}
    }
     
    /**
     * ドキュメントとターゲットIDを指定してインスタンスを返す<br>
     * @param doc ベースとなるドキュメント
     * @param id ターゲットとなる要素のIDを指定、""が指定されたときのターゲットとなる要素はルート要素
     * @exception IllegalArgumentException<br>
     * docやidがnull、またはidが示す要素が存在しない場合に発生
     */
    public XMLSigContext(Document doc, String id) throws IllegalArgumentException {
		this(doc, id, false);
    }
 
    /**
     * ドキュメント、ターゲットID、追加位置（兄弟要素）を指定してインスタンスを返す<br>
     * @param doc ベースとなるドキュメント
     * @param id ターゲットとなる要素のIDを指定、""が指定されたときのターゲットとなる要素はルート要素
     * @param sibling trueのときターゲット要素の直前（兄弟位置）に挿入する
     * @exception IllegalArgumentException<br>
	 * docやidがnull、またはidが示す要素が存在しない場合に発生
     */
    public XMLSigContext(Document doc, String id, boolean sibling) throws IllegalArgumentException {
		if (doc != null && id != null) {
	    	// An empty ID selects the root element; any other value goes through the inherited
	    	// getElementById, and a null result is reported as a missing target. With sibling true
	    	// and the root chosen, config still rejects it, because the root's parent is the
	    	// Document node and not an element.
	    	Element	node = (id.equals("")) ? doc.getDocumentElement() : getElementById(doc, id);
	    	if (node != null) {
	    		config(doc, node, sibling);
	    	} else {
		    	throw new IllegalArgumentException("not found target element");
	    	}
		} else {
	    	throw new IllegalArgumentException("null parameter");
		}
    }

    /**
     * ドキュメント、ターゲットタグ名、要素の順序を指定してインスタンスを返す<br>
     * @param doc ベースとなるドキュメント
     * @param tagname タグ名を指定
     * @param index タグ名で示す要素番号
     * @exception IllegalArgumentException<br>
     * docやtagnameがnull、またはtagnameが示す要素がindex番目に存在しない場合に発生
     */
    public XMLSigContext(Document doc, String tagname, int index) throws IllegalArgumentException {
		this(doc, tagname, index, false);
    }
    
    /**
     * ドキュメント、ターゲットタグ名、要素の順序を指定してインスタンスを返す<br>
     * @param doc ベースとなるドキュメント
     * @param tagname タグ名を指定
     * @param index タグ名で示す要素番号
     * @param sibling trueのときターゲット要素の直前（兄弟位置）に挿入する
     * @exception IllegalArgumentException<br>
     *	docやtagnameがnull、またはtagnameが示す要素がindex番目に存在しない場合に発生
     */
    public XMLSigContext(Document doc, String tagname, int index, boolean sibling) throws IllegalArgumentException {
		NodeList	nodes = null;
		Element		target = null;
		if (doc != null && tagname != null) {
	    	// getElementsByTagName lists matches in document order, so index 0 is the first
	    	// occurrence. Example: three matching elements and index 3 fails the length test below
	    	// because 3 > 3 is false.
	    	nodes = doc.getElementsByTagName(tagname);
	    	if (nodes.getLength() > index) {
	        	target = (Element)nodes.item(index);
	        	// A negative index passes the length test, but DOM item returns null for it, so it
	        	// lands here and is reported as a missing target.
	        	if (target != null) {
		    		config(doc, target, sibling);
	        	} else {
		    		throw new IllegalArgumentException("not found target element");
	        	}
	    	} else {
		    	throw new IllegalArgumentException("not found target element");
	    	}
		} else {
	    	throw new IllegalArgumentException("null parameter");
		}
    }

    /**
     * ドキュメント取得先のURIを指定してインスタンスを返す
     * @param uri ベースとなるドキュメント
     */
    public XMLSigContext(String uri) throws org.xml.sax.SAXException, java.io.IOException, javax.xml.parsers.ParserConfigurationException, IllegalArgumentException {
		if (uri != null) {
		    // The parse runs first, so syntax or validation problems surface as SAXException or
		    // IOException before any target lookup; the root element is always the target here.
		    Document	doc = createDocument(uri);
		    Node		target = doc.getDocumentElement();
		    config(doc, target, false);
		} else {
		    throw new IllegalArgumentException("null parameter");
		}
    }
    
    /**
     * ドキュメント取得先のURI、ターゲットIDを指定してインスタンスを返す<br>
     * @param uri ベースとなるドキュメントのURI
     * @param id ターゲットとなる要素のIDを指定、""が指定されたときのターゲットとなる要素はルート要素
     * @exception IllegalArgumentException<br>
     * uriやidがnull、またはidが示す要素が存在しない場合に発生
     */
    public XMLSigContext(String uri, String id) throws org.xml.sax.SAXException, java.io.IOException, javax.xml.parsers.ParserConfigurationException, IllegalArgumentException {
		this(uri, id, false);
    }
 
    /**
     * ドキュメント、ターゲットID、追加位置（兄弟要素）を指定してインスタンスを返す<br>
     * @param uri ベースとなるドキュメントのURI
     * @param id ターゲットとなる要素のIDを指定、""が指定されたときのターゲットとなる要素はルート要素
     * @param sibling trueのときターゲット要素の直前（兄弟位置）に挿入する
     * @exception IllegalArgumentException<br>
	 * uriやidがnull、またはidが示す要素が存在しない場合に発生
     */
    public XMLSigContext(String uri, String id, boolean sibling) throws org.xml.sax.SAXException, java.io.IOException, javax.xml.parsers.ParserConfigurationException, IllegalArgumentException {
		if (uri != null && id != null) {
		    Document	doc = createDocument(uri);
		    // Same selection rule as the Document/ID form, but a bad ID is detected only after the
		    // whole document has been parsed.
		    Element		node = (id.equals("")) ? doc.getDocumentElement() : getElementById(doc, id);
		    if (node != null) {
		    	config(doc, node, sibling);
		    } else {
		    	throw new IllegalArgumentException("not found target element");
		    }
		} else {
		    throw new IllegalArgumentException("null parameter");
		}
    }

    /**
     * ドキュメント、ターゲットタグ名、要素の順序を指定してインスタンスを返す<br>
     * @param uri ベースとなるドキュメントのURI
     * @param tagname タグ名を指定
     * @param index タグ名で示す要素番号
     * @exception IllegalArgumentException<br>
     * uriやtagnameがnull、またはtagnameが示す要素がindex番目に存在しない場合に発生
     */
    public XMLSigContext(String uri, String tagname, int index) throws org.xml.sax.SAXException, java.io.IOException, javax.xml.parsers.ParserConfigurationException, IllegalArgumentException {
		this(uri, tagname, index, false);
    }
    
    /**
     * ドキュメント、ターゲットタグ名、要素の順序を指定してインスタンスを返す<br>
     * @param uri ベースとなるドキュメントのURI
     * @param tagname タグ名を指定
     * @param index タグ名で示す要素番号
     * @param sibling trueのときターゲット要素の直前（兄弟位置）に挿入する
     * @exception IllegalArgumentException<br>
     * uriやtagnameがnull、またはtagnameが示す要素がindex番目に存在しない場合に発生
     */
    public XMLSigContext(String uri, String tagname, int index, boolean sibling) throws org.xml.sax.SAXException, java.io.IOException, javax.xml.parsers.ParserConfigurationException, IllegalArgumentException {
		NodeList	nodes = null;
		Element		target = null;
		if (uri != null && tagname != null) {
			// Parsing precedes the tag lookup, so an absent tag name still costs a full parse
			// before IllegalArgumentException is thrown.
			Document	doc = createDocument(uri);
			nodes = doc.getElementsByTagName(tagname);
	    	if (nodes.getLength() > index) {
	        	target = (Element)nodes.item(index);
	        	if (target != null) {
		    		config(doc, target, sibling);
	        	} else {
		    		throw new IllegalArgumentException("not found target element");
	        	}
	    	} else {
		    	throw new IllegalArgumentException("not found target element");
	    	}
		} else {
		    throw new IllegalArgumentException("null parameter");
		}
    }

    /**
     * ベースとなるドキュメントを含むストリームを指定してインスタンスを返す
     * @param is InputStream形式のベースとなるドキュメント
     */
    public XMLSigContext(InputStream is) throws org.xml.sax.SAXException, java.io.IOException, javax.xml.parsers.ParserConfigurationException, IllegalArgumentException {
		if (is != null) {
		    // The document content is read from the stream; with no base URL given, the parser has
		    // no system ID for resolving relative references.
		    Document	doc = createDocument(is);
		    Node		target = doc.getDocumentElement();
		    config(doc, target, false);
		} else {
		    throw new IllegalArgumentException("null parameter");
		}
    }
    
    /**
     * ベースとなるドキュメントを含むストリームとターゲットIDを指定してインスタンスを返す<br>
     * @param is InputStream形式のベースとなるドキュメント
     * @param id ターゲットとなる要素のIDを指定、""が指定されたときのターゲットとなる要素はルート要素
     * @exception IllegalArgumentException<br>
     * isやidがnull、またはidが示す要素が存在しない場合に発生
     */
    public XMLSigContext(InputStream is, String id) throws org.xml.sax.SAXException, java.io.IOException, javax.xml.parsers.ParserConfigurationException, IllegalArgumentException {
		this(is, id, false);
    }
 
    /**
     * ベースとなるドキュメントを含むストリーム、ターゲットID、追加位置（兄弟要素）を指定してインスタンスを返す<br>
     * @param is InputStream形式のベースとなるドキュメント
     * @param id ターゲットとなる要素のIDを指定、""が指定されたときのターゲットとなる要素はルート要素
     * @param sibling trueのときターゲット要素の直前（兄弟位置）に挿入する
     * @exception IllegalArgumentException<br>
	 * isやidがnull、またはidが示す要素が存在しない場合に発生
     */
    public XMLSigContext(InputStream is, String id, boolean sibling) throws org.xml.sax.SAXException, java.io.IOException, javax.xml.parsers.ParserConfigurationException, IllegalArgumentException {
		if (is != null && id != null) {
		    Document	doc = createDocument(is);
		    // An empty ID again means the root element; a null lookup result ends in
		    // IllegalArgumentException.
		    Node		node = (id.equals("")) ? doc.getDocumentElement() : getElementById(doc, id);
		    if (node != null) {
				config(doc, node, sibling);
			} else {
				throw new IllegalArgumentException("not found target element");
		    }
		} else {
		    throw new IllegalArgumentException("null parameter");
		}
    }
    
    /**
     * 挿入ドキュメントを含むストリーム、ターゲットタグ名、要素の順序を指定してインスタンスを返す<br>
     * @param is InputStream形式のベースとなるドキュメント
     * @param tagname タグ名を指定
     * @param index タグ名で示す要素番号
     * @exception IllegalArgumentException<br>
     * isやtagnameがnull、またはtagnameが示す要素がindex番目に存在しない場合に発生
     */
    public XMLSigContext(InputStream is, String tagname, int index) throws org.xml.sax.SAXException, java.io.IOException, javax.xml.parsers.ParserConfigurationException, IllegalArgumentException {
		this(is, tagname, index, false);
    }
    
    /**
     * 挿入ドキュメントを含むストリーム、ターゲットタグ名、要素の順序を指定してインスタンスを返す<br>
     * @param is InputStream形式のベースとなるドキュメント
     * @param tagname タグ名を指定
     * @param index タグ名で示す要素番号
     * @param sibling trueのときターゲット要素の直前（兄弟位置）に挿入する
     * @exception IllegalArgumentException<br>
     * isやtagnameがnull、またはtagnameが示す要素がindex番目に存在しない場合に発生
     */
    public XMLSigContext(InputStream is, String tagname, int index, boolean sibling) throws org.xml.sax.SAXException, java.io.IOException, javax.xml.parsers.ParserConfigurationException, IllegalArgumentException {
		NodeList	nodes = null;
		Element		target = null;
		if (is != null && tagname != null) {
			Document	doc = createDocument(is);
	    	nodes = doc.getElementsByTagName(tagname);
	    	if (nodes.getLength() > index) {
		    	target = (Element)nodes.item(index);
		    	if (target != null) {
		    		config(doc, target, sibling);
		    	} else {
		    		throw new IllegalArgumentException("not found target element");
		    	}
	    	} else {
		    	throw new IllegalArgumentException("not found target element");
	    	}
		} else {
		    throw new IllegalArgumentException("null parameter");
		}
    }

    /**
     * ベースとなるドキュメントを含むストリームとドキュメント取得先のURIを指定してインスタンスを返す
     * @param is InputStream形式のベースとなるドキュメント
     * @param inURL パス解決用
     */
    public XMLSigContext(InputStream is, URL inURL) throws org.xml.sax.SAXException, java.io.IOException, javax.xml.parsers.ParserConfigurationException, IllegalArgumentException {
		if (is != null && inURL != null) {
		    // Both arguments are required: the stream supplies the content and the URL only
		    // supplies the base system ID used while parsing.
		    Document	doc = createDocument(is, inURL);
		    Node		target = doc.getDocumentElement();
		    config(doc, target, false);
		} else {
		    throw new IllegalArgumentException("null parameter");
		}
    }
    
    /**
     * ベースとなるドキュメントを含むストリームとドキュメント取得先のURI、ターゲットIDを指定してインスタンスを返す<br>
     * @param is InputStream形式のベースとなるドキュメント
     * @param inURL パス解決用
     * @param id ターゲットとなる要素のIDを指定、""が指定されたときのターゲットとなる要素はルート要素
     * @exception IllegalArgumentException<br>
     * is、inURLやidがnull、またはidが示す要素が存在しない場合に発生
     */
    public XMLSigContext(InputStream is, URL inURL, String id) throws org.xml.sax.SAXException, java.io.IOException, javax.xml.parsers.ParserConfigurationException, IllegalArgumentException {
		this(is, inURL, id, false);
    }
 
    /**
     * ベースとなるドキュメントを含むストリーム、ドキュメント取得先のURI、ターゲットID、追加位置（兄弟要素）を指定してインスタンスを返す<br>
     * @param is InputStream形式のベースとなるドキュメント
     * @param inURL パス解決用
     * @param id ターゲットとなる要素のIDを指定、""が指定されたときのターゲットとなる要素はルート要素
     * @param sibling trueのときターゲット要素の直前（兄弟位置）に挿入する
     * @exception IllegalArgumentException<br>
	 * is、inURLやidがnull、またはidが示す要素が存在しない場合に発生
     */
    public XMLSigContext(InputStream is, URL inURL, String id, boolean sibling) throws org.xml.sax.SAXException, java.io.IOException, javax.xml.parsers.ParserConfigurationException, IllegalArgumentException {
		if (is != null && inURL != null && id != null) {
		    Document	doc = createDocument(is, inURL);
		    // Same ID rules as the other constructors; the URL affects only how the parser
		    // resolves relative references, not the lookup.
		    Node		node = (id.equals("")) ? doc.getDocumentElement() : getElementById(doc, id);
		    if (node != null) {
		    	config(doc, node, sibling);
		    } else {
		    	throw new IllegalArgumentException("not found target element");
		    }
		} else {
		    throw new IllegalArgumentException("null parameter");
		}
    }

    /**
     * ベースとなるドキュメントを含むストリーム、ドキュメント取得先のURI、ターゲットタグ名、要素の順序を指定してインスタンスを返す<br>
     * @param is InputStream形式のベースとなるドキュメント
     * @param inURL パス解決用
     * @param tagname タグ名を指定
     * @param index タグ名で示す要素番号
     * @exception IllegalArgumentException<br>
     * is、inURLやtagnameがnull、またはtagnameが示す要素がindex番目に存在しない場合に発生
     */
    public XMLSigContext(InputStream is, URL inURL, String tagname, int index) throws org.xml.sax.SAXException, java.io.IOException, javax.xml.parsers.ParserConfigurationException, IllegalArgumentException {
		this(is, inURL, tagname, index, false);
    }
    
    /**
     * ベースとなるドキュメントを含むストリーム、ドキュメント取得先のURI、ターゲットタグ名、要素の順序を指定してインスタンスを返す<br>
     * @param is InputStream形式のベースとなるドキュメント
     * @param inURL パス解決用
     * @param tagname タグ名を指定
     * @param index タグ名で示す要素番号
     * @param sibling trueのときターゲット要素の直前（兄弟位置）に挿入する
     * @exception IllegalArgumentException<br>
     * is、inURLやtagnameがnull、またはtagnameが示す要素がindex番目に存在しない場合に発生
     */
    public XMLSigContext(InputStream is, URL inURL, String tagname, int index, boolean sibling) throws org.xml.sax.SAXException, java.io.IOException, javax.xml.parsers.ParserConfigurationException, IllegalArgumentException {
		NodeList	nodes = null;
		Element		target = null;
		if (is != null && inURL != null && tagname != null) {
			Document	doc = createDocument(is, inURL);
			// Index rules match the other tag-name constructors: past the end fails the length
			// test and negative values fail the null test.
			nodes = doc.getElementsByTagName(tagname);
	    	if (nodes.getLength() > index) {
		    	target = (Element)nodes.item(index);
		    	if (target != null) {
		    		config(doc, target, sibling);
		    	} else {
		    		throw new IllegalArgumentException("not found target element");
		    	}
	    	} else {
		    	throw new IllegalArgumentException("not found target element");
	    	}
		} else {
		    throw new IllegalArgumentException("null parameter");
		}
    }
    
    /**
     * 空ドキュメントの作成
     */
    private Document createDocument() throws org.xml.sax.SAXException, java.io.IOException, javax.xml.parsers.ParserConfigurationException {
    	Document						doc;
		DocumentBuilderFactory			dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed so that xmlns attributes and getElementsByTagNameNS
		// lookups see real namespace URIs. The schema-validation attribute is parser-specific, so
		// a factory that rejects it throws IllegalArgumentException; that exception is ignored and
		// validation then stays at the setValidating level.
		dbf.setNamespaceAware(true);
		dbf.setValidating(true);
		try {
			dbf.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));			
		} catch (IllegalArgumentException iae) {						
		}												
		DocumentBuilder				db = dbf.newDocumentBuilder();
		db.setErrorHandler(new XMLErrorHandler());
		// Returns a fresh empty Document; nothing is parsed on this path, which is why the
		// external-entity settings are not applied here.
		doc = dbf.newDocumentBuilder().newDocument();
		return doc;
    }
    /**
     * ドキュメントの作成（取得先URI指定）
     */
    private Document createDocument(String uri) throws org.xml.sax.SAXException, java.io.IOException, javax.xml.parsers.ParserConfigurationException {
    	Document						doc;
		DocumentBuilderFactory			dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setValidating(true);
		try {
			dbf.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));			
		} catch (IllegalArgumentException iae) {						
		}												
		// Must run before newDocumentBuilder, because a builder takes the factory's features when
		// it is created. setFeature throws ParserConfigurationException if the parser lacks these
		// features, so construction fails instead of parsing with entities enabled.
		disableExternalEntities(dbf);
    	DocumentBuilder				db = dbf.newDocumentBuilder();
		// Parse warnings and errors go to XMLErrorHandler; whether a validation error stops the
		// parse is decided there.
		db.setErrorHandler(new XMLErrorHandler());
		doc = db.parse(uri);
		return doc;
    }

    /**
     * ドキュメントの作成（InputStream指定）
     */
    private Document createDocument(InputStream is) throws org.xml.sax.SAXException, java.io.IOException, javax.xml.parsers.ParserConfigurationException {
    	Document						doc;
    	DocumentBuilderFactory			dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setValidating(true);
		try {
			dbf.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));			
		} catch (IllegalArgumentException iae) {						
		}												
		disableExternalEntities(dbf);
		DocumentBuilder				db = dbf.newDocumentBuilder();
		db.setErrorHandler(new XMLErrorHandler());
		doc = db.parse(is);
		return doc;
    }
    
    /**
     * ドキュメントの作成（InputStreamとURLを指定）
     */
    private Document createDocument(InputStream is, URL inURL) throws org.xml.sax.SAXException, java.io.IOException, javax.xml.parsers.ParserConfigurationException {
    	Document						doc;
		DocumentBuilderFactory			dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setValidating(true);
		try {
			dbf.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));			
		} catch (IllegalArgumentException iae) {						
		}												
		disableExternalEntities(dbf);
		DocumentBuilder				db = dbf.newDocumentBuilder();
		db.setErrorHandler(new XMLErrorHandler());
		// The second argument becomes the document's system ID, used to resolve relative
		// references. It is built from the URL's path alone, passed through URLTransformer, and
		// not from the full URL.
		doc = db.parse(is, URLTransformer.URLTransform(inURL.getPath()));
		return doc;
    }

    /**
     * 外部エンティティを解決しないようにパーサを設定する
     */
    private static void disableExternalEntities(DocumentBuilderFactory dbf) throws javax.xml.parsers.ParserConfigurationException {
		// General external entities (entity references in content) and external parameter entities
		// (used in DTDs) are neither fetched nor expanded during parsing.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }
    
    /**
     * 専用のコンテクストを作成する
     * @param doc 対象ドキュメント
     * @param target ターゲットとなるノード
     * @param sibling trueのときtargetの親を挿入先とし、targetの直前に挿入する
     */
    private void config(Document doc, Node target, boolean sibling) throws IllegalArgumentException {
    	// Sibling placement inserts the signature in front of the target under the target's
    	// parent. That parent must be an element: for the root element it is the Document node, so
    	// placement next to the root throws IllegalArgumentException. The namespace map is taken
    	// from the parent, since the signature becomes its child.
    	if (sibling) {
    		this.doc = doc;
    		this.sibling = target;
    		this.parent = target.getParentNode();
    		if (this.parent == null || this.parent.getNodeType() != Node.ELEMENT_NODE) {
    			throw new IllegalArgumentException("invalid target element");
    		}
    		this.namespace = createNamespace(this.parent);
    	} else {
    		// Append placement: the target itself is the parent, and sibling is cleared to null so
    		// the factory uses appendChild.
    		this.doc = doc;
    		this.sibling = null;
    		this.parent = target;
    		this.namespace = createNamespace(this.parent);
    	}
    }
    
    /**
     * ドキュメントの取得
     */
    protected Document getDocument() {
    	return this.doc;
    }
    
    /**
     * 親ノードの取得
     */
    protected Node getParent() {
    	return this.parent;
    }
    
    /**
     * 兄弟ノードの取得
     */
    protected Node getNextSibling() {
    	// Null means append rather than insert before a node.
    	return this.sibling;
    }

    /**
     * ノードで宣言された名前空間を取得
     * @param node ターゲットとなるノード
     */
    private Hashtable createNamespace(Node node) {
    	// Only declarations written on this node are read; namespaces declared on ancestors are
    	// not included, so the map can miss prefixes that are in scope.
    	logger.entering(this.getClass().getName(), "createNamespace", new Object[] {node});
    	Hashtable	namespaceSupport = new Hashtable();
    	// Only element nodes carry attributes; for the Document node of the no-argument
    	// constructor the table stays empty.
    	if (node.getNodeType() == node.ELEMENT_NODE) {
    		NamedNodeMap		map = node.getAttributes();
			for (int i = 0; i < map.getLength(); i++) {
	    		String	name = map.item(i).getNodeName();
	    		String	value = map.item(i).getNodeValue();
				// Splits at the first colon. Example: xmlns:ds="A" gives "xmlns" and "ds" and
				// stores ds→A. xml:lang gives "xml" and is skipped, and "xmlns:" with nothing
				// after the colon is also skipped.
				if (name.indexOf(':') >= 0) {
					String	ns = name.substring(0, name.indexOf(':'));
					String	prefix = name.substring(name.indexOf(':') + 1);
					if (ns.equals("xmlns") && prefix.length() != 0) {
						namespaceSupport.put(prefix, value);
						logger.finer("put " + prefix + ":" + value);
					}
				} else if (name.equals("xmlns")) {
					namespaceSupport.put("", value);
					logger.finer("put \"\":" + value);
				}
			}
    	}
    	return namespaceSupport;
    }
    
    /**
     * 適用するネームスペースの取得
     */
    protected Hashtable getNamespace() {
    	// Returns the table object itself, not a copy; XMLSignatureFactory clones it before adding
    	// its own entry, but any direct change by a caller alters what later factories see.
    	logger.exiting(this.getClass().getName(), "getNamespace", this.namespace);
    	return this.namespace;
    }
}
