/*
 * Signals a wrong argument by carrying a message and an int error code; adds nothing to
 * PDFException.
 */
package jp.co.obtezo.mistyguard.spdfs.dspdf.pdfparser.exception;

/**
 * 引数誤りの例外
 */
public class PDFArgumentWrongException extends PDFException {
	
    /**
     * Constructor.
	 * @param mes message
     * @param err errorcode
     */
    public PDFArgumentWrongException(String mes, int err) {
        super(mes, err);
    }
    
}
