/*
 * Signals an illegal PDF format by carrying a message and an error code; adds nothing to
 * PDFException.
 */
package jp.co.obtezo.mistyguard.spdfs.dspdf.pdfparser.exception;

/**
 * フォーマット例外.
 */
public class PDFFormatIllegalException extends PDFException {
	
    /**
     * Constructor.
	 * @param mes message
     * @param err errorcode
     */
    public PDFFormatIllegalException(String mes, int err) {
        super(mes, err);
    }
    
}
