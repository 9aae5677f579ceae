/*
 * Signals an unsupported encryption format by carrying a message and error code; adds nothing to
 * PDFException.
 */
package jp.co.obtezo.mistyguard.spdfs.dspdf.pdfparser.exception;

/**
 * サポートしていない暗号形式.
 */
public class PDFEncryptedFormatException extends PDFException {
	
    /**
     * Constructor.
	 * @param mes message
     * @param err errorcode
     */
    public PDFEncryptedFormatException(String mes, int err) {
        super(mes, err);
    }
    
}
