/*
 * Filters a node set with the XPath expression from the Transform's XPath child. Each node in turn
 * becomes the context node, the expression is evaluated as a boolean, and nodes yielding true are
 * kept. Prefixes in the expression resolve through a NamespaceContextImpl built from the
 * declarations in scope at the XPath element. The result is a new set that carries over the
 * excepted node, comment flag and encoding.
 */
package jp.co.obtezo.xml.security.sig.transform;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;

/**
 *	XML Path Expression<br>
 */
public class TransformXPath extends TransformSPI {
	
	public static final String XPATH_C14N_WITH_COMMENTS = "(.//. | .//@* | .//namespace::*)";
	
//	------------------------
//	コンストラクタ(1)
//	------------------------
	public TransformXPath() {
		this._logger.info("TransformXPath complete");
	}
	
//	------------
//	public メソッド
//	------------
	/**
	 *	XML dsig transform を実行する。
	 *
	 *	@param obj 入力の XML ドキュメント。
	 *	@return 変換された XML ドキュメント。
	 *	@exception XMLTransformException：fatal error が発生した場合。
	 */
	@Override
	public XMLContainer perform(XMLContainer obj) throws XMLTransformException {

		this._logger.info("perform(" + obj + ")");
		XMLContainer newObj = null;
		try {
			if (transform == null) {
				throw new XMLTransformException("no Transform element");
			}
			// JAXP の XPath API を利用して評価する
			XPathFactory fac = XPathFactory.newInstance();
			// A new XPath is built on every call, so the namespace context set below applies to
			// this Transform only.
			XPath XPathAPI = fac.newXPath();
			// XPath エレメントを取得
			XMLXPath xpath = transform.getXPath();
			// Namespace Mapping を設定する
			XPathAPI.setNamespaceContext(new NamespaceContextImpl(xpath.getElement()));
			// 各ノードについて XPath 式を真偽値として評価し、真となるノードを残す
			/* A <ds:Transform><ds:XPath> element that contains an XPath */
			String expression = xpath.getValue().trim();
			Set result = new HashSet();
			Set list = obj.getNodeSet();
			for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
				Node current = (Node) iterator.next();
				// The expression string is evaluated anew for every node; a node-set result counts
				// as true when non-empty, so, for example, not(self::comment()) keeps every node
				// except comments.
				Object nl = XPathAPI.evaluate(expression, current, XPathConstants.BOOLEAN);
				if (((Boolean) nl).booleanValue()) {
					result.add(current);
				}
			}
			// An empty input, or no node evaluating to true, gives an empty node-set container
			// rather than an error.
			newObj = new XMLContainer(result, obj.getBaseURL());
			// この３つのインスタンス変数をコピーする
			newObj.setExceptedNode(obj.getExceptedNode());
			newObj.setWithComments(obj.getWithComments());
			newObj.setEncoding(obj.getEncoding());
		} catch (XPathExpressionException e) {
			throw new XMLTransformException(e.getClass().getName() + "[" + e.getMessage() + "]");
		}
		this._logger.info("pefrom complete = " + newObj);
		return newObj;
	}

//	----------------
//	private メソッド
//	----------------
	private boolean isTextNode(Node node) {
		boolean retval = false;
		if (node != null) {
			int nodeType = node.getNodeType();
			if ((nodeType == Node.CDATA_SECTION_NODE) || (nodeType == Node.TEXT_NODE)) {
				retval = true;
			}
		}
		return retval;
	}
	
}
