/*
 * Exception type thrown by the signature Reference code, with an optional message.
 */
package jp.co.obtezo.xml.security.sig;

import jp.co.obtezo.xml.security.XMLSecurityException;

public class XMLSigException extends XMLSecurityException {
    
    public XMLSigException() {
        
    }
    
    public XMLSigException(String s) {
        super(s);
    }
    
}
