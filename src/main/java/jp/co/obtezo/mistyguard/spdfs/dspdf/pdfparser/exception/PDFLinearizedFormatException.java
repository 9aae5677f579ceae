/*
 * Signals an unsupported linearized PDF by carrying a message and error code; adds nothing to
 * PDFException.
 */
package jp.co.obtezo.mistyguard.spdfs.dspdf.pdfparser.exception;

/**
 * サポートしていないリニアライズ形式.
 */
public class PDFLinearizedFormatException extends PDFException {
	
    /**
     * Constructor.
	 * @param mes message
     * @param err errorcode
     */
    public PDFLinearizedFormatException(String mes, int err) {
        super(mes, err);
    }
    
}
