/*
 * SAX error handler for every parse of this library. Warnings and errors are only logged, because
 * each parse asks for validation and a document without a schema always reports errors; a fatal
 * error is rethrown. It logs through java.util.logging, since Init builds it before the project
 * Logger is configured.
 */
package jp.co.obtezo.xml.util;

import java.util.logging.Level;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XMLErrorHandler implements ErrorHandler {

	public void warning(SAXParseException e) {
		java.util.logging.Logger.getLogger(XMLErrorHandler.class.getName()).log(Level.FINE, "warning", e);
	}

	public void error(SAXParseException e) {
		java.util.logging.Logger.getLogger(XMLErrorHandler.class.getName()).log(Level.FINE, "error", e);
	}

	public void fatalError(SAXParseException e) throws SAXException {
		throw e;
	}

}
