/*
 * Signals an unsupported stream filter or cipher by carrying a message and error code; adds
 * nothing to PDFException.
 */
package jp.co.obtezo.mistyguard.spdfs.dspdf.pdfparser.exception;

/**
 * サポートしていない圧縮形式又は暗号形式.
 */
public class PDFUnsupportedStreamFilterException extends PDFException {
	
    /**
     * Constructor.
	 * @param mes message
     * @param err errorcode
     */
    public PDFUnsupportedStreamFilterException(String mes, int err) {
        super(mes, err);
    }
    
}
