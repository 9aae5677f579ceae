/*
 * Growable DOM NodeList backed by a Vector; addItem appends nodes, and item reads them back by
 * index in insertion order.
 */
package jp.co.obtezo.xml.security.sig.transform;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *	org.w3c.dom.NodeList のインプリメント。<br>
 */
class NodeListImpl implements NodeList {
//	------------------
//	メンバ変数
//	------------------
	/**	nodes */
	private Vector nodes = new Vector();
	
//	------------------
//	コンストラクタ(1)
//	------------------
	public NodeListImpl() {}
	
//	------------------
//	public メソッド
//	------------------
	/**
	 *	このセットの項目数を返す。
	 *
	 *	@return このセットの項目数。
	 */
	public int getLength() {
		return nodes.size();
	}
	/**
	 *	指定したインデックスのセットを返す。
	 *
	 *	@param index 返すセットの指定インデックス。
	 *	@return 指定インデックスのセット。
	 */
	public Node item(int index) {
		// index must lie in 0 to getLength()-1; outside that range Vector.elementAt throws rather
		// than returning null.
		return ((Node) nodes.elementAt(index));
	}
	
	/**
	 *	引数をこのリストに追加する。
	 * 
	 *	@param node 追加する Node 。
	 */
	public void addItem(Node node) {
		nodes.addElement(node);
	}
}
