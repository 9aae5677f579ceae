/*
 * Signals an unsupported image format by carrying a message and an error code; adds nothing to
 * PDFException.
 */
package jp.co.obtezo.mistyguard.spdfs.dspdf.pdfparser.exception;

/**
 * サポートしていない画像形式.
 */
public class PDFUnsupportedImageFormatException extends PDFException {
	
    /**
     * Constructor.
	 * @param mes message
     * @param err errorcode
     */
    public PDFUnsupportedImageFormatException(String mes, int err) {
        super(mes, err);
    }
    
}
