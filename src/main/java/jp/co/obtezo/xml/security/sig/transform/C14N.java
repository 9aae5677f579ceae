/*
 * Inclusive canonicalization of a node set for the older transform classes, on util.c14n.
 */
package jp.co.obtezo.xml.security.sig.transform;

import java.io.IOException;
import java.util.Set;

import jp.co.obtezo.xml.util.c14n.C14NOmitComments;
import jp.co.obtezo.xml.util.c14n.C14NWithComments;

import org.w3c.dom.Node;

public class C14N {

	public static byte[] serializeSubset(Set nodes, Node excepted, boolean withComments) throws IOException {
		return (withComments ? new C14NWithComments() : new C14NOmitComments()).canonicalize(nodes, excepted);
	}

}
