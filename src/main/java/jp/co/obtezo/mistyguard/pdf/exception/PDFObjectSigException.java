/*
 * Exception for signature-related PDF objects, laid out like PDFObjectException: class IDs combine
 * CLASSKIND_OBJECT_APP (0x04000000) with a class number in the next byte, so CLASSID_PDFOBJECTSIG
 * is 0x04020000, and the message gets the object number appended.
 */
package jp.co.obtezo.mistyguard.pdf.exception;

/**
 * Exception raised by signature-related PDF objects.
 */
@SuppressWarnings("serial")
public class PDFObjectSigException extends PDFPaserException
{
  // Class IDs
  public static int CLASSID_PDFOBJECTANNOTSIG     = (CLASSKIND_OBJECT_APP | 0x10000);
  public static int CLASSID_PDFOBJECTSIG          = (CLASSKIND_OBJECT_APP | 0x20000);

  public static int CLASSID_PDFOBJECTXOBJECTSIG   = (CLASSKIND_OBJECT_APP | 0x30000);

  public static int CLASSID_PDFSIGMARKIMAGE       = (CLASSKIND_OBJECT_APP | 0x40000);


  // Message is suffixed with the object number
  public PDFObjectSigException( String mes, int err, int objnum)
  {
    // The kind is fixed at CLASSKIND_OBJECT_APP, so getErrorKind returns 0x04000000 for every
    // instance.
    super(mes + " [obj: " + String.valueOf(objnum) + "]", err, CLASSKIND_OBJECT_APP);
  }


  // Same as above, keeping the causing exception
  public PDFObjectSigException( String mes, int err, int objnum, Exception ex)
  {
    super(mes + " [obj: " + String.valueOf(objnum) + "]", err, CLASSKIND_OBJECT_APP, ex);
  }

}
