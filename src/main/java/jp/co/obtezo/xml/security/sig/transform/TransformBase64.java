/*
 * Base64-decodes a transform input into a byte container. Byte input is read as UTF-8 text and
 * decoded directly. Node-set input is reduced to the joined values of its text nodes, gathered by
 * walking the whole owner document while skipping the excepted node's subtree. The base URL is
 * carried into the result either way.
 */
package jp.co.obtezo.xml.security.sig.transform;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 *	BASE64 Transform 。
 */
public class TransformBase64 extends TransformSPI {
	
	/**
	 *	コンストラクタ。<br>
	 */
	public TransformBase64() {
		_logger.exiting(this.getClass().getName(), "TransformBase64" );
	}
	
	/**
	 *	BASE64 transform を実行する。
	 *
	 *	@param obj 入力の XML データ。
	 *	@return 変換された XML データ。
	 *	@exception XMLTransformException：fatal error が発生した場合。
	 */
	@Override
	public XMLContainer perform(XMLContainer obj) throws XMLTransformException {
		_logger.entering(this.getClass().getName(), "perform", new Object[] { obj });
		
		XMLContainer newObj = null;
		
		try {
			if (obj.getType() == XMLContainer._BYTES_TYPE) {
				/* 入力がバイト列の場合はそのまま BASE64 デコードする */
				String base64String = new String(obj.getBytes(), "UTF-8");
				byte[] bytes = Base64.decode(base64String);
				newObj = new XMLContainer(bytes, obj.getBaseURL());
			} else {
				Set list = obj.getNodeSet();
				if (list.size() > 0) {
					// The walk starts from the Document, not from the set members, because a
					// HashSet has no order; tree order keeps the text in document order, and each
					// text node is checked for membership.
					Document owner = getOwnerDocument(list);
					Node exceptedNode = obj.getExceptedNode();
					StringBuffer sb = new StringBuffer();
					// 対象のノードセットをウォークして Text ノードの値のみを収集する
					treeWalk(owner, list, exceptedNode, sb);
					// For example, set text nodes 'ab' and 'cd' that appear in that order in the
					// document are decoded as the single string 'abcd'.
					byte[] bytes = Base64.decode(sb.toString());
					newObj = new XMLContainer(bytes, obj.getBaseURL());
				} else {
					// An empty node set produces an empty byte array rather than an error.
					newObj = new XMLContainer(new byte[]{ }, obj.getBaseURL());
				}
			}
		} catch (UnsupportedEncodingException e) {
			_logger.warning("UnsupportedEncoding:" + e.getMessage());
			throw new XMLTransformException(e.getClass().getName() + "[" + e.getMessage() + "]");
		}
		
		_logger.exiting(this.getClass().getName(), "perform", newObj);
		return newObj;
	}
	
	/**
	 *	Nodes または Node から Document を取得する。<br>
	 */
	private static Document getOwnerDocument(Set list) {
		// 最初に見つけた Document を返す
		Document retval = null;
		// The loop stops at the first node that does not throw and returns that node if it is a
		// Document, else its owner document; if every node throws, null is returned.
		Iterator iterator = list.iterator();
		Document currentDoc = null;
		while (iterator.hasNext()) {
			try {
				Node node = (Node) iterator.next();
				if (node.getNodeType() == Node.DOCUMENT_NODE) {
					currentDoc = (Document) node;
				} else {
					currentDoc = node.getOwnerDocument();
				}
				retval = currentDoc;
				break;
			} catch (Exception e) {
				// ERROR 処理は継続
			}
		}
		return retval;
	}
	
	/**
	 *	対象の Node List をすべてウォークして例外ノードを排除して Text ノードの "Data" のみを抽出する。<br>
	 */
	private void treeWalk(Node node, Set includeNodes, Node exceptedNode, StringBuffer sb) {
		if (node == exceptedNode) {	//例外ノードからは中身の子は出してはならない
			return;
		}
		// A null includeNodes makes every text node visible; only text nodes check visibility, so
		// elements outside the set are still descended into.
		boolean visible = includeNodes == null ? true : includeNodes.contains(node);
		switch (node.getNodeType()) {
			case Node.DOCUMENT_NODE:	// 9 文書
				/* FALL THROUGH */
			case Node.ENTITY_REFERENCE_NODE:	// 5
				for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
					treeWalk(child, includeNodes, exceptedNode, sb);
				}
				break;
			case Node.ELEMENT_NODE:	/* 1 */
				for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
					treeWalk(child, includeNodes, exceptedNode, sb);
				}
				break;
			case Node.TEXT_NODE:	/* 3 */
				if (visible) {
					sb.append(node.getNodeValue());
				}
				return;
			// Comments, CDATA sections, processing instructions and other node types contribute
			// nothing.
			default:
		}
	}

}
