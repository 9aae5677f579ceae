/*
 * Shared helpers for xmldsig processing, holding the signature namespace URI and a JCEMapper
 * instance for subclasses. getElementById resolves a same-document reference id, first through the
 * DOM's own ID lookup and then, if that finds nothing, by scanning for attributes named ID in any
 * letter case.
 */
package jp.co.obtezo.xml.tools;

import jp.co.obtezo.xml.security.config.BehaviorMapper;
import jp.co.obtezo.xml.security.config.JCEMapper;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import java.util.Locale;

public class XMLContext {

	public static final String NAMESPACE_URI = "http://www.w3.org/2000/09/xmldsig#";
	
	protected static JCEMapper mapper = JCEMapper.getInstance();

	/**
	 * get {@link Element} whose ID attribute equals <CODE>id</CODE>.
	 * Falls back to a manual search over the attributes when
	 * {@link Document#getElementById(String)} finds nothing.
	 * 
	 * @param doc
	 * @param id the id to look for
	 * @return the matching {@link Element}, or null if none is found
	 *         or the id is carried by more than one element
	 */
	protected static Element getElementById(Document doc, String id) {
		Element retval = null;
		
		// The DOM lookup only finds attributes typed as ID, for example through a DTD, a schema or
		// setIdAttribute; undeclared Id attributes fall through to the scan.
		retval = doc.getElementById(id);
		
		if (retval == null) {
			//BehaviorMapperから設定を読み込む
			BehaviorMapper.getInstance();
			String id_read = BehaviorMapper.getValue("ID_Read");
			// When ID_Read is "on", only elements in the xmldsig namespace are scanned; any other
			// value scans every element. Either way a second match returns null, so an id must be
			// unique to resolve.
			if (!id_read.equals("on")) {
				// 全要素から"ID"属性(大文字小文字を区別しない)を検索
				NodeList list = doc.getElementsByTagName("*");
				for (int i = 0; i < list.getLength(); i++) {
					Element elem = (Element) list.item(i);
					if (hasIdAttribute(elem, id)) {
						if (retval != null) {
							// the id is not unique within the document
							return null;
						}
						retval = elem;
					}
				}
			} else {
				// xmldsig 名前空間の要素のみを検索
				NodeList list = doc.getElementsByTagNameNS(NAMESPACE_URI, "*");	
				for (int i = 0; i < list.getLength(); i++) {
					Element elem = (Element) list.item(i);
					if (hasIdAttribute(elem, id)) {
						if (retval != null) {
							// the id is not unique within the document
							return null;
						}
						retval = elem;
					}
				}
			}
		}
		return retval;
	}

	private static boolean hasIdAttribute(Element elem, String id) {
		NamedNodeMap nnm = elem.getAttributes();
		for (int j = 0; j < nnm.getLength(); j++) {
			Attr attr = (Attr) nnm.item(j);
			// getName gives the qualified name, so "Id", "id" and "ID" match but a prefixed name
			// such as "wsu:Id" does not.
			if (attr.getName().toUpperCase(Locale.ROOT).equals("ID") && attr.getValue().equals(id)) {
				return true;
			}
		}
		return false;
	}
}
