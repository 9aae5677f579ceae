/*
 * Marks KeyInfo-level failures such as null arguments or unsupported keys with their own subtype
 * of XMLSigException.
 */
package jp.co.obtezo.xml.security.sig.keyInfo;

import jp.co.obtezo.xml.security.sig.XMLSigException;

/**
 * <code>XMLKeyInfoException</code> Exception class for KeyInfo.
 * 
 * 
 */
public class XMLKeyInfoException extends XMLSigException {
  public XMLKeyInfoException() {
    super();
  }
  public XMLKeyInfoException(String s) {
    super(s);
  }
}
