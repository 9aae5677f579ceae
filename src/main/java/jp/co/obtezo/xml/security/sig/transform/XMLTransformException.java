/*
 * Exception raised for invalid Transform input, such as a null algorithm URI, XPath expression or
 * child, carrying an optional message.
 */
package jp.co.obtezo.xml.security.sig.transform;

import jp.co.obtezo.xml.security.sig.XMLSigException;

/**
 * Transform 专用异常
 */
public class XMLTransformException extends XMLSigException {
	// constants
	public static final String INVALID_PARAMETER = "invalid parameter";
	public static final String NO_TRANSFORM = "no Transform element";

	/**
	 * Default constructor.
	 */
	public XMLTransformException() {
		super();
	}

	/**
	 * Constructor.
	 * @param   str   exception message
	 */
	public XMLTransformException(String str) {
		super(str);
	}
}
