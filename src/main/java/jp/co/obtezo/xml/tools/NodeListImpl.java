/*
 * Growable NodeList backed by a Vector, for building node lists by hand; item throws
 * ArrayIndexOutOfBoundsException for an index outside the list.
 */
package jp.co.obtezo.xml.tools;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class NodeListImpl implements NodeList {
	private Vector nodes = new Vector();

	public NodeListImpl() {
	}

	public int getLength() {
		return nodes.size();
	}

	public Node item(int index) {
		return (Node) nodes.elementAt(index);
	}

	public void addItem(Node node) {
		nodes.addElement(node);
	}
}
