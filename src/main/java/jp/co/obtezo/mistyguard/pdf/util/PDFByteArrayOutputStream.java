package jp.co.obtezo.mistyguard.pdf.util;

import java.io.ByteArrayOutputStream;

/**
 * PDFByteArrayOutputStream
 * 
 * @see ByteArrayOutputStream
 */
public class PDFByteArrayOutputStream extends ByteArrayOutputStream {

}
