/*
 * Maps namespace prefixes to URIs for JAXP XPath evaluation, using one HashMap from prefix strings
 * to URI strings. The map is filled from a caller's map, or by walking up from a node and reading
 * each ancestor's xmlns declarations. Every constructor ends with init(), so the xml and xmlns
 * prefixes always resolve to their standard URIs. registerNamespace adds or replaces entries, and
 * the lookups read the same map and reject null with IllegalArgumentException.
 */
package jp.co.obtezo.xml.security.sig.transform;

import java.util.HashMap;
import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 *	NamespaceContext 実装。
 */
public class  NamespaceContextImpl implements NamespaceContext {

//	----------
//	メンバ変数
//	----------
	/*	Namespace Mapping リスト */
	private HashMap list = new HashMap();

//	------------------
//	コンストラクタ(3)
//	------------------
	/**
	 *	コンストラクタ。
	 */
	public NamespaceContextImpl() {
		// No declarations are read here, so only the two reserved prefixes from init() are mapped.
		init();
	}

	/**
	 *	コンストラクタ。<br>
	 *
	 *	@param list Namespace Mapping リスト。
	 */
	public NamespaceContextImpl(HashMap list) {
		// Caller entries are copied first, so init() then overwrites any xml or xmlns entry the
		// caller supplied.
		this.list.putAll(list);
		init();
	}

	/**
	 *	コンストラクタ。<br>
	 *	引数のノードから root までの名前空間宣言で NS Mapping リストを生成する。
	 *
	 *	@param namespace XMLドキュメント。
	 */
	public NamespaceContextImpl(Node namespace) {

		NamedNodeMap attrlist;

		Node node = namespace;
		/* root まで辿っていく */
		while (node != null) {
			// A Document node returns null here and is skipped; the walk ends when getParentNode()
			// returns null above it.
			attrlist = node.getAttributes();
			if (attrlist != null) {
				int nAttrs = attrlist.getLength();
				for (int j = 0; j < nAttrs; j++) {
					Attr attr = (Attr) attrlist.item(j);
					String attrName = attr.getNodeName();
					if (attrName.equals("xmlns") ||attrName.startsWith("xmlns:")) {
						// A bare xmlns declaration yields the empty prefix, the key for the
						// default namespace; xmlns:ds yields ds.
						String prefix = attrName.indexOf(':') >= 0 ? attrName.substring(attrName.indexOf(':') + 1 ): "";
						String uri = attr.getNodeValue();
						// The walk starts at the given node, so the nearest declaration wins: if
						// the node binds a to one URI and its parent binds a to another, the
						// node's URI is kept.
						if (!this.list.containsKey(prefix)) {
							this.list.put(prefix, uri);
						}
					}
				}
			}
			node = node.getParentNode();
		}
		init();
	}

	/**
	 *	初期化。<br>
	 */
	private void init() {
		registerNamespace("xml", "http://www.w3.org/XML/1998/namespace");
		registerNamespace("xmlns", "http://www.w3.org/2000/xmlns/");
	}

//	------------------------------
//	public メソッド
//	------------------------------
	/**
	 *	Namespace Mapping リストに エントリを追加する。<br>
	 *
	 *	@param prefix prefix
	 *	@param nsUri NamespaceURI
	 *	@exception IllegalArgumentException prefix または nsUri に null が指定された。
	 */
	public void registerNamespace(String prefix, String nsUri) throws IllegalArgumentException {
		if ((prefix == null) || (nsUri == null)) {
			throw new IllegalArgumentException();
		} else {
			list.put(prefix, nsUri);
		}
	}

	/**
	 *	Namespace Mapping リストから 指定した nsUri に対応する prefix を返す。<br>
	 *
	 *	@param nsUri NamespaceURI
	 *	@return 対応する prefix。
	 *	@exception IllegalArgumentException 指定した nsUri に null が指定された。
	 */
	public String getPrefix(String nsUri) throws IllegalArgumentException {
		// Returns the first prefix whose URI equals nsUri, or null if none matches; when several
		// prefixes share the URI, HashMap iteration order decides which one is returned.
		String retval = null;
		if (nsUri == null) {
			throw new IllegalArgumentException();
		}
		String prefix;
		Iterator prefixIt = list.keySet().iterator();
		while (prefixIt.hasNext()) {
			prefix = prefixIt.next().toString();
			if (list.get(prefix).toString().equals(nsUri)) {
				retval = prefix;
				break;
			}
		}
		return retval;
	}

	/**
	 *	Namespace Mapping リストから 指定した prefix に対応する nsUri を返す。<br>
	 *
	 *	@param prefix prefix
	 *	@return 対応する nsUri。
	 *	@exception IllegalArgumentException 指定した prefix に null が指定された。
	 */
	public String getNamespaceURI(String prefix) throws IllegalArgumentException {
		// An unbound prefix yields an empty string rather than null.
		String retval = "";
		if (prefix == null) {
			throw new IllegalArgumentException();
		}
		// Object get(Object key) -- Returns the value to which the specified key is mapped.
		if (list.containsKey(prefix)) {
			retval = list.get(prefix).toString();
		}
		return retval;
	}

	/**
	 *	Namespace Mapping リストから 指定した nsUri に対応する Iterator を返す。<br>
	 *	リスト内から
	 *		prefix		nsUri
	 *		-----------------------------------------------
	 *		animal		urn:somewhere:animal
	 *		genus		urn:somewhere:animal
	 *	を検索する場合の例
	 *		urn:somewhere:animal
	 *	に対しては Iterator["animal", "genus"] が返される。
	 *
	 *	@param nsUri NamespaceURI
	 *	@return Iterator。
	 *	@exception IllegalArgumentException 指定した nsUri に null が指定された。
	 */
	public Iterator getPrefixes(String nsUri) throws IllegalArgumentException {
		if (nsUri == null) {
			throw new IllegalArgumentException();
		}
		// Filtering works on a copy, so removing non-matching keys leaves the shared map
		// untouched; the returned iterator runs over the copy's remaining keys.
		HashMap cList = (HashMap) list.clone();
		String prefix;
		Iterator prefixIt = cList.keySet().iterator();
		while (prefixIt.hasNext()) {
			prefix = prefixIt.next().toString();
			if (!cList.get(prefix).toString().equals(nsUri)) {
				prefixIt.remove();
			}
		}
		return cList.keySet().iterator();
	}

}
