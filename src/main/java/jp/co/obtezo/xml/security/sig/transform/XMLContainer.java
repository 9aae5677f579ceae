/*
 * Holds the data passed between signature transforms, either as a DOM node set or as a byte array,
 * fixed by the constructor used, and converts between the two forms on demand. Node-based
 * constructors flatten a subtree into a Set of nodes, while byte and string constructors store raw
 * bytes. getNodeSet and getNodeList parse bytes with a namespace-aware DOM parser, getBytes
 * canonicalizes a node set through C14N.serializeSubset, and nothing is cached, so each call
 * converts again. The excepted node, withComments flag and encoding steer these conversions, and
 * the encoding decides whether bytes are parsed as a full document or as a wrapped fragment.
 */
package jp.co.obtezo.xml.security.sig.transform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.co.obtezo.xml.log.Logger;
import jp.co.obtezo.xml.util.XMLErrorHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 *	<ds:Signature ...
 *		:
 *		<ds:SignedInfo>
 *			<ds:Transforms>
 *				<ds:Transform Algorithm="..."> <--- ここではこの下位を Transform する
 *	Transform の入出力となる XML データ（ノードセットまたはバイト列）を保持する。
 */
public class XMLContainer {
//	------------------
//	定数
//	------------------
	/** NODE_TYPE */
	public static final int _NODELIST_TYPE = 1;
	/** BYTES_TYPE */
	public static final int _BYTES_TYPE = 2;

//	------------------
//	メンバ変数
//	------------------
	/** 型 */
	private int type;
	/**	ノードセット */
	private Set list = null;
	/** バイトデータ */
	private byte[] bytes = null;
	/** BASE URL */
	private URL inURL = null;
	/** Excepted Node：Transform の実行に影響する（Enveloped 用）*/
	private Node exceptedNode = null;
	/** コメントの出力を許す。 */
	private boolean withComments = true;
	/** エンコーディング。 */
	private String encoding = null;
	/** logger オブジェクト*/
	private Logger _logger = Logger.getLogger(XMLContainer.class.getName());

	
//	------------------  type = <Nodes or Node>
//	コンストラクタ(3)
//	------------------
	/**
	 * Node を指定する（子孫ノードも含める）
	 */
	public XMLContainer(Node node, URL inURL) throws XMLTransformException {
		// Unlike the Set constructor, this one expands the node into its descendants through
		// setNodeSet; a Document node itself is not added, only its contents.
		_logger.entering(this.getClass().getName(), "XMLContainer", new Object [] { node, inURL } );
		if ( node == null ) {
			throw new XMLTransformException("invalid parameter(Node = null)");
		}
		// Every constructor requires a base URL; getNodeSet later uses it as the parser's system
		// id.
		if ( inURL == null ) {
			throw new XMLTransformException("invalid parameter");
		}
		this.type = _NODELIST_TYPE;
		Set list = new HashSet();
		setNodeSet(node, list);
		this.list = list;
		this.inURL = inURL;
		_logger.exiting(this.getClass().getName(), "XMLContainer");
	}
	
	/**
	 * NodeList を指定する
	 */
	public XMLContainer(NodeList nodelist, URL inURL) throws XMLTransformException {
		_logger.entering(this.getClass().getName(), "XMLContainer", new Object [] { nodelist, inURL } );
		if ( nodelist == null ) {
			throw new XMLTransformException("invalid parameter(NodeList = null)");
		}
		if ( inURL == null ) {
			throw new XMLTransformException("invalid parameter");
		}
		this.type = _NODELIST_TYPE;
		Set list = new HashSet();
		Node node;
		// Each list item is expanded with its descendants; a node reached twice is stored once
		// because the Set ignores duplicates.
		for ( int i = 0 ; i < nodelist.getLength() ; i++ ) {
			node = nodelist.item(i);
			setNodeSet(node, list);
		}
		this.list = list;
		this.inURL = inURL;
		_logger.exiting(this.getClass().getName(), "XMLContainer");
	}
	
	/**
	 * NodeSet を指定する
	 */
	public XMLContainer(Set nodeSet, URL inURL) throws XMLTransformException {
		_logger.entering(this.getClass().getName(), "XMLContainer", new Object [] { nodeSet, inURL } );
		if ( nodeSet == null ) {
			throw new XMLTransformException("invalid parameter(NodeSet = null)");
		}
		if ( inURL == null ) {
			throw new XMLTransformException("invalid parameter");
		}
		this.type = _NODELIST_TYPE;
		// The caller's Set is stored as is, not copied, so later changes to it are seen by this
		// container and by any container built from it.
		this.list = nodeSet;
		this.inURL = inURL;
		_logger.exiting(this.getClass().getName(), "XMLContainer");
	}
	
//	----------------------
//	コンストラクタ(2)
//	----------------------
	/**
	 * 引数のバイトから XMLContainer を生成する
	 */
	public XMLContainer(byte[] bytes, URL inURL) throws XMLTransformException {
		_logger.entering(this.getClass().getName(), "XMLContainer", new Object [] { bytes, inURL } );
		if ( bytes == null ) {
			throw new XMLTransformException("invalid parameter(null data)");
		}
		if ( inURL == null ) {
			throw new XMLTransformException("invalid parameter");
		}
		this.type = _BYTES_TYPE;
		// The array is kept by reference, and getBytes returns this same array.
		this.bytes = bytes;
		this.inURL = inURL;
		_logger.exiting(this.getClass().getName(), "XMLContainer");
	}
	
	/**
	 * 引数の文字列をバイトに変換してから、 XMLContainer を生成する
	 */
	public XMLContainer(String text, URL inURL) throws XMLTransformException {
		_logger.entering(this.getClass().getName(), "XMLContainer", new Object [] { text, inURL } );
		if ( text == null ) {
			throw new XMLTransformException("invalid parameter(null String)");
		}
		if ( inURL == null ) {
			throw new XMLTransformException("invalid parameter");
		}
		try {
			this.type = _BYTES_TYPE;
			// Text is always encoded as UTF-8 here while encoding stays null, so getNodeSet parses
			// these bytes as a complete document.
			this.bytes = text.getBytes("UTF-8");
			this.inURL = inURL;
		} catch (UnsupportedEncodingException e) {
			throw new XMLTransformException("UnsupportedEncoding:" + e.getMessage());
		}
		_logger.exiting(this.getClass().getName(), "XMLContainer");
	}
	
//	------------
//	private メソッド
//	------------
	/**	対象の Node とその子孫を Set に渡す。<br> */
	private void setNodeSet(Node node, Set list) {
		// An attribute is added only when passed in directly, because recursion follows child
		// nodes and an element's attributes are not among its children; for example, <a
		// x='1'>t<!--c--></a> yields the element a, the text t and the comment c, but not x.
		switch(node.getNodeType()) {
			case Node.ATTRIBUTE_NODE:
				list.add(node);
				break;
			case Node.CDATA_SECTION_NODE:
			case Node.TEXT_NODE:
				list.add(node);
				break;
			// Document and entity-reference nodes are containers only: their children are walked,
			// but they are not added themselves.
			case Node.DOCUMENT_NODE:	//	9
				//FALL THROUGH
			case Node.ENTITY_REFERENCE_NODE:	//	5
				for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
					setNodeSet(child, list);
				}
				break;
			case Node.ELEMENT_NODE:
				list.add(node);
				for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
					setNodeSet(child, list);
				}
				break;
			case Node.COMMENT_NODE:	//	8
				list.add(node);
				break;
			case Node.PROCESSING_INSTRUCTION_NODE:
				list.add(node);
				break;
			// Other node types, such as document types, entities and notations, are dropped.
			default:
		}
	}

	/**
	 * The stored bytes, decoded with the stored encoding and without their XML declaration,
	 * wrapped in a Tmp element. A node-set container has no encoding set; its bytes are the UTF-8
	 * canonical form.
	 */
	private InputSource wrapInTmp() throws XMLTransformException, UnsupportedEncodingException {
		String text = new String(this.getBytes(), this.encoding != null ? this.encoding : "UTF-8");
		text = text.replaceFirst("^\\uFEFF?<\\?xml\\s[^>]*\\?>", "");
		return new InputSource(new StringReader("<Tmp>" + text + "</Tmp>"));
	}
	
//	------------
//	public メソッド
//	------------
	/**	このコンテナのタイプを返します。*/
	public int getType() {
		_logger.exiting(this.getClass().getName(), "getType", Integer.valueOf(type));
		return this.type;
	}
	
	/**
	 * 自動的に bytes から NodeSet に変換する。byte[] で XMLContainer を作成する場合は、
	 * 指定のエンコードで自動的に変換する。<br>
	 * @return This container content in a NodeSet form
	 */
	public Set getNodeSet() throws XMLTransformException {
		_logger.entering(this.getClass().getName(), "getNodeSet");
		Set list = null;
		// A node-set container returns its stored Set itself, so a caller that modifies it changes
		// this container.
		if (this.type == _NODELIST_TYPE) {
			list = this.list;
		} else {
			list = new HashSet();
			try {
				// With no encoding set, the bytes must form one well-formed document; it is parsed
				// with the base URL as system id, so relative references resolve against it.
				if (this.encoding == null) {
					// エンコーディング未設定：完全な XML ドキュメントとして解析する
					ByteArrayInputStream bais = new ByteArrayInputStream(this.getBytes());
					InputSource is = new InputSource(bais);
					is.setSystemId(this.inURL.toString());
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					factory.setNamespaceAware(true);
					// setAttribute throws IllegalArgumentException on parsers that do not
					// recognise the schema-validation attribute, and parsing then goes ahead
					// without it.
					try {
						/* Xerces 用のお決まり */
						factory.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));
					} catch (IllegalArgumentException e) {
						// ERROR 処理は継続
					}
					// External general and parameter entities and external DTD loading are turned
					// off; if the parser rejects one of these features, the rest of this block is
					// skipped and the parser keeps its defaults.
					try {
						factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					} catch (ParserConfigurationException e) {
						// 未サポートのパーサでは継続
					}
					DocumentBuilder builder = factory.newDocumentBuilder();
					builder.setErrorHandler(new XMLErrorHandler());
					Document doc = builder.parse(is);
					// All top-level children of the Document are walked, so comments and
					// processing instructions outside the root element also enter the set.
					NodeList nodelist = doc.getChildNodes();
					for (int i = 0; i < nodelist.getLength(); i++) {
						setNodeSet(nodelist.item(i), list);
					}
				} else {
					// 断片の可能性があるので Tmp 要素でラッピングして解析する
					// Wrapping in <Tmp> lets content with several top-level nodes, or bare text,
					// parse as one document; only the wrapper's children are collected, so Tmp
					// itself never appears in the set.
					InputSource is = wrapInTmp();
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					factory.setNamespaceAware(true);
					try {
						/* Xerces 用のお決まり */
						factory.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));
					} catch (IllegalArgumentException e) {
						// ERROR 処理は継続
					}
					try {
						factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					} catch (ParserConfigurationException e) {
						// 未サポートのパーサでは継続
					}
					DocumentBuilder builder = factory.newDocumentBuilder();
					builder.setErrorHandler(new XMLErrorHandler());
					Document doc = builder.parse(is);
					NodeList nodelist = doc.getDocumentElement().getChildNodes();
					for (int i = 0; i < nodelist.getLength(); i++) {
						setNodeSet(nodelist.item(i), list);
					}
				}
			} catch (Exception e) {
				// Any parse or setup failure in either branch is replaced by this one generic
				// XMLTransformException.
				throw new XMLTransformException("can't transform to NodeList or Node");
			}
		}
		_logger.exiting(this.getClass().getName(), "getType", list);
		return list;
	}
	
	/** 自動的に bytes OctetStream から NodeList に変換する。<br>
	 * @return This container content in a NodeList form
	 */
	public NodeList getNodeList() throws XMLTransformException {
		_logger.entering(this.getClass().getName(), "getNodeList");
		NodeList list = null;
		try {
			// Node-set containers also take the else branch: getBytes canonicalizes them and the
			// result is parsed again, so the returned list holds nodes of a new tree, not the
			// stored nodes.
			if (this.type == _BYTES_TYPE && this.encoding == null) {
				// 完全な XML ドキュメントとして解析する
				ByteArrayInputStream bais = new ByteArrayInputStream(this.getBytes());
				InputSource is = new InputSource(bais);
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				try {
					factory.setAttribute("http://apache.org/xml/features/validation/schema", new  Boolean(true));
				} catch (IllegalArgumentException e) {
					// ERROR 処理は継続
				}
				try {
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				} catch (ParserConfigurationException e) {
					// 未サポートのパーサでは継続
				}
				DocumentBuilder builder = factory.newDocumentBuilder();
				builder.setErrorHandler(new XMLErrorHandler());
				Document doc = builder.parse(is);
				// Returns the Document's own child list, a live DOM NodeList, rather than a
				// flattened set.
				list = doc.getChildNodes();
			} else {
				// 断片の可能性があるので Tmp 要素でラッピングして解析する
				InputSource is = wrapInTmp();
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				try {
					/* Xerces 用のお決まり */
					factory.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));
				} catch (IllegalArgumentException e) {
					// ERROR 処理は継続
				}
				try {
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				} catch (ParserConfigurationException e) {
					// 未サポートのパーサでは継続
				}
				DocumentBuilder builder = factory.newDocumentBuilder();
				builder.setErrorHandler(new XMLErrorHandler());
				Document doc = builder.parse(is);
				// Only the wrapper's direct children are returned; their descendants stay
				// reachable through the DOM.
				list = doc.getDocumentElement().getChildNodes();
			}
		} catch (Exception e) {
			throw new XMLTransformException("can't transform to NodeList or Node");
		}
		_logger.exiting(this.getClass().getName(), "getNodeList", list);
		return list;
	}
	
	/** 自動的に NodeSet から bytes OctetStream に変換する。<br>
	 * @return This container content an byte form
	 */
	public byte[] getBytes() throws XMLTransformException {
		_logger.entering(this.getClass().getName(), "getBytes");
		byte[] bytes = null;
		if (this.type == _BYTES_TYPE) {
			_logger.finer("type == BYTES");
			// The stored array is returned directly, not copied.
			bytes = this.bytes;
		} else {
			try {
				// Exception の可能性あり ex.) UnsupportedEncoding
				Node exceptedNode = this.getExceptedNode();
				boolean withComments = this.getWithComments();
				ByteArrayOutputStream baos;
				baos = new ByteArrayOutputStream();
				// The excepted node and the comment flag are passed to C14N.serializeSubset, so
				// the same node set can produce different bytes depending on these settings.
				baos.write(C14N.serializeSubset(this.list, exceptedNode, withComments));
				bytes = baos.toByteArray();
			} catch (Exception e) {
				// UnsupportedEncoding は本 Exception で捕捉される
				throw new XMLTransformException("can't transform to bytes data");
			}
		}
		_logger.exiting(this.getClass().getName(), "getBytes", bytes);
		return bytes;
	}
	
	/** Excepted Node を設定する（Transform 用）<br> */
	public void setExceptedNode(Node exceptedNode) {
		// Only the reference is stored; getBytes and the canonicalizing transforms pass it to
		// C14N.serializeSubset to leave that subtree out.
		this.exceptedNode = exceptedNode;
	}
	
	/** Excepted Node を返す（Transform 用）<br> */
	public Node getExceptedNode() {
		return this.exceptedNode;
	}
	
	/** withComments を設定する。<br> */
	public void setWithComments(boolean withComments) {
		this.withComments = withComments;
	}
	
	/** withComments を返す。<br> */
	public boolean getWithComments() {
		return this.withComments;
	}
	
	/** エンコーディングを設定する。<br> */
	public void setEncoding(String encoding) {
		// Any non-null encoding switches byte parsing to the wrapped-fragment path in getNodeSet
		// and getNodeList.
		this.encoding = encoding;
	}
	
	/** エンコーディングを返す。<br> */
	public String getEncoding() {
		return this.encoding;
	}
	
	/** ベース URL を設定する。<br> */
	public void setBaseURL(URL inURL) {
		this.inURL = inURL;
	}
	
	/** ベース URL を返す。<br> */
	public URL getBaseURL() {
		return this.inURL;
	}
	
	/**
	 * Built only from the class name and hash code, so logging a container never triggers parsing
	 * or serialization.
	 */
	@Override
	public String toString() {
		return this.getClass().getName() + "@" + this.hashCode();
	}
}
