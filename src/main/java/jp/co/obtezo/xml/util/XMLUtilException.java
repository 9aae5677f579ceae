/*
 * Checked exception for the XML utilities; both constructors log the stack trace as a warning at
 * creation, so every construction is logged even if the exception is later caught. The string
 * constants are message texts for callers.
 */
package jp.co.obtezo.xml.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import jp.co.obtezo.xml.log.Logger;

public class XMLUtilException extends Exception{

	private static Logger _logger = Logger.getLogger(XMLUtilException.class.getName());
	
	/* Definition of interfaces */
	public static final String INVALID_PARAMETER = "invalid parameter";
	public static final String SEQUENCE_ERROR = "sequence error";
	public static final String ELEMENT_NOT_FOUND = "Element not found";
    public static final String NO_SIGNATURE_ELEMENT = "no Signature element";
    public static final String UNSUPPORTED_ALGORITHM = "Unsupported AlgorithmURI:";
    public static final String GET_CERT_CHAIN_FAIL = "can't get Certificate Chain";
    public static final String GET_PUBKEY_FAIL = "can't get PublicKey";
    public static final String GET_PRIKEY_FAIL = "can't get PrivateKey";

	/**
	 * Throwable's constructor has already filled in the stack trace, so printing into the buffer
	 * here records where the exception was created.
	 */
	public XMLUtilException(){
		
		ByteArrayOutputStream baos	= new ByteArrayOutputStream();
		PrintStream p				= new PrintStream(baos, true);
		super.printStackTrace(p);
		
		_logger.warning(baos.toString());
	}

	/**
	 * Because the message is set first, the logged trace's first line includes it.
	 */
	public XMLUtilException(String s){
		
		super(s);
		ByteArrayOutputStream baos	= new ByteArrayOutputStream();
		PrintStream p				= new PrintStream(baos, true);
		super.printStackTrace(p);
		
		_logger.warning(baos.toString());
	}

}
