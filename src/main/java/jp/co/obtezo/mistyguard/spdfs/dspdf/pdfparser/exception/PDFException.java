/*
 * A checked exception that carries an int error code next to its message. It can also hold a
 * nested Throwable, which getMessage appends to the text.
 */
package jp.co.obtezo.mistyguard.spdfs.dspdf.pdfparser.exception;

/**
 * PDFException.
 */
public class PDFException extends Exception {
	
	/**
	 * Errorcode.
	 */
	private int errorcode;
	/**
	 * Detail.
	 */
    public Throwable detail = null;

	// -------------------------------------------------------------------------

    /**
     * Constructor.
	 * @param mes message
     * @param err errorcode
     */
    public PDFException(String mes, int err) {
    	super(mes);
    	// The code is fixed at construction; no setter exists, and getErrorCode returns it.
    	errorcode = err;
    }
    
    /**
     * Constructor.
	 * @param mes message
     * @param err errorcode
	 * @param ex detail
     */
    public PDFException(String mes, int err, Throwable ex) {
    	super(mes);
    	errorcode = err;
    	// detail is kept only in this public field and is not passed to Exception as the cause. It
    	// can also be reassigned after construction.
    	detail = ex;
    }
    
    // -------------------------------------------------------------------------

    /**
     * エラーコードの取得.
     * @return errocode
     */
    public int getErrorCode() {
    	return errorcode;
    }
    
    // -------------------------------------------------------------------------

    /**
     * エラーメッセージの取得.
     * @return message
     */
    @Override
    public String getMessage() {
    	
    	// detail is read on each call, so a later change to the field shows up in the message.
    	if (detail == null){
    		return super.getMessage();
    	}else{
	        // For example, message "bad xref" gives "bad xref; nested exception is: \n\t" followed
	        // by detail.toString().
	        return super.getMessage() +	"; nested exception is: \n\t" + detail.toString();
    	}
    }
}
