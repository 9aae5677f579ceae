/*
 * Package-internal builders for a ds:KeyInfo structure, stored in the xe field inherited from
 * XStructure and returned by getXMLKeyInfo. From a certificate chain it builds one X509Data
 * holding an X509Certificate for each chain entry, in chain order. From a public key it builds a
 * single KeyValue. The overloads with an id set that id, or generate one when it is null, while
 * those without an id leave the KeyInfo without one. A null document, namespace table, chain or
 * key raises IllegalArgumentException before anything is built.
 */
package jp.co.obtezo.xml.tools;

import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.keyInfo.XMLKeyInfo;
import jp.co.obtezo.xml.security.sig.keyInfo.XMLKeyValue;
import jp.co.obtezo.xml.security.sig.keyInfo.XMLX509Certificate;
import jp.co.obtezo.xml.security.sig.keyInfo.XMLX509Data;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XKeyInfo extends XStructure {
	
	XKeyInfo(Document doc, Hashtable namespace, Certificate[] chain, String id)
		throws IllegalArgumentException, XMLSecurityException {
		
		if ((doc != null) && (namespace != null) && (chain != null)) {
			XMLKeyInfo ki = new XMLKeyInfo(doc, namespace);
			
			// The children take their namespace table from the KeyInfo wrapper rather than the
			// caller's table.
			XMLX509Data x509Data = new XMLX509Data(doc, ki.getNamespaceSupport());
			for (int i = 0; i < chain.length; i++) {
				x509Data.addChild(new XMLX509Certificate(doc, ki.getNamespaceSupport(), chain[i]));
			}
			// X509Data is attached only after every certificate has been added; an empty chain
			// gives an X509Data with no certificates.
			ki.addChild(x509Data);
			
			// Id
			if (id != null) {
				ki.setId(id);
			} else {
				// A null id still yields an Id, a generated one, unlike the overload without an id
				// parameter.
				ki.setUniqueId();
			}
						
			xe = ki;
		} else {
			throw new IllegalArgumentException("null parameter");
		}
	}
	
	XKeyInfo(Document doc, Hashtable namespace, Certificate[] chain)
		throws IllegalArgumentException, XMLSecurityException {
			
			if ((doc != null) && (namespace != null) && (chain != null)) {
				XMLKeyInfo ki = new XMLKeyInfo(doc, namespace);
				
				XMLX509Data x509Data = new XMLX509Data(doc, ki.getNamespaceSupport());
				for (int i = 0; i < chain.length; i++) {
					x509Data.addChild(new XMLX509Certificate(doc, ki.getNamespaceSupport(), chain[i]));
				}
				ki.addChild(x509Data);
				
				// no Id is set
							
				xe = ki;
			} else {
				throw new IllegalArgumentException("null parameter");
			}
		}
	
	XKeyInfo(Document doc, Hashtable namespace, PublicKey pk, String id)
		throws IllegalArgumentException, XMLSecurityException {
		
		if ((doc != null) && (namespace != null) && (pk != null)) {
			XMLKeyInfo ki = new XMLKeyInfo(doc, namespace);
			
			XMLKeyValue kv = new XMLKeyValue(doc, ki.getNamespaceSupport(), pk);
			ki.addChild(kv);

			// Id
			if (id != null) {
				ki.setId(id);
			} else {
				ki.setUniqueId();
			}
			
			xe = ki;
		} else {
			throw new IllegalArgumentException("null parameter");
		}
	}
	XKeyInfo(Document doc, Hashtable namespace, PublicKey pk)
		throws IllegalArgumentException, XMLSecurityException {
				
				if ((doc != null) && (namespace != null) && (pk != null)) {
					XMLKeyInfo ki = new XMLKeyInfo(doc, namespace);
					
					XMLKeyValue kv = new XMLKeyValue(doc, ki.getNamespaceSupport(), pk);
					ki.addChild(kv);
					
					xe = ki;
				} else {
					throw new IllegalArgumentException("null parameter");
				}
			}		
	
	XKeyInfo(Element elem) throws IllegalArgumentException, XMLSecurityException {
		if (elem != null) {
			// Parses the given element without checking here that it is a KeyInfo; any such check
			// is left to XMLKeyInfo.
			XMLKeyInfo ki = new XMLKeyInfo(elem);

			xe = ki;
		} else {
			throw new IllegalArgumentException("null parameter");
		}
	}

	XMLKeyInfo getXMLKeyInfo() {
		// The cast holds because every constructor here stores an XMLKeyInfo in xe.
		return (XMLKeyInfo) xe;
	}
}
