/*
 * Writes a document to a stream in the requested encoding through the JDK's DOM Level 3
 * LSSerializer, without pretty-printing.
 */
package jp.co.obtezo.xml.util;

import java.io.OutputStream;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSException;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

public class XMLWriter {

	public static void write(Document doc, OutputStream out, String encoding) throws XMLUtilException {
		try {
			DOMImplementationLS ls = (DOMImplementationLS) doc.getImplementation().getFeature("LS", "3.0");
			LSSerializer serializer = ls.createLSSerializer();
			LSOutput output = ls.createLSOutput();
			output.setByteStream(out);
			output.setEncoding(encoding);
			serializer.write(doc, output);
		} catch (LSException e) {
			throw new XMLUtilException(e.toString());
		} catch (DOMException e) {
			throw new XMLUtilException(e.toString());
		}
	}

}
