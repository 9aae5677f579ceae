/*
 * Base exception for the PDF parser, carrying two integers beside the message: an error kind for
 * the broad area and a full error code. Subclasses build codes from the CLASSKIND_ values and pass
 * a kind through these constructors. Handlers then read getErrorCode and getErrorKind, or test a
 * code with isErrorcode.
 */
package jp.co.obtezo.mistyguard.pdf.exception;

/**
 * Base exception of the PDF parser.
 */

@SuppressWarnings("serial")
public class PDFPaserException extends java.lang.Exception
{
  // Error kinds
  public static int CLASSKIND_BASE            = 0x01000000;
  public static int CLASSKIND_OBJECT          = 0x02000000;
  public static int CLASSKIND_OBJECT_COMMON   = 0x03000000;
  public static int CLASSKIND_OBJECT_APP      = 0x04000000;
  public static int CLASSKIND_IMAGE           = 0x05000000;
  public static int CLASSKIND_ENCRYPT         = 0x06000000;
  public static int CLASSKIND_STRUCTURE       = 0x07000000;

  private int errorkind;

  private int errorcode;

  /** Causing exception, if any */
  public Throwable detail = null;

  public PDFPaserException(String mes, int err, int kind)
  {
    super(mes);
    errorcode = err;
    errorkind = kind;
  }

  public PDFPaserException(String mes, int err, int kind, Exception ex)
  {
    super(mes);
    // The causing exception is kept only in detail and is not handed to Exception as its cause, so
    // it surfaces through getMessage and the public field.
    detail    = ex;
    errorcode = err;
    errorkind = kind;
  }

  /**
   * Returns the message, with the causing exception appended when present.
   */
  @Override
  public String getMessage()
  {
    String message;

    if( detail == null )
    {
      return super.getMessage();
    }
    else
    {
      message = super.getMessage() + "; nested exception is: \n\t" + detail.toString();
      return message;
    }
  }

  public int getErrorCode()
  {
    return errorcode;
  }

  public int getErrorKind()
  {
    return errorkind;
  }

  /**
   * Compares the error code with the given one, ignoring the low 8 bits.
   */
  public boolean isErrorcode(int code)
  {
    int thisCode = 0;

    // ~0xff is 0xffffff00, so 0x02020105 and 0x02020100 both mask to 0x02020100 and compare equal,
    // while codes differing in class or error number do not.
    thisCode = (errorcode & (~0xff));

    code = (code & (~0xff));

    if ( thisCode == code)
    {
      return true;
    }
    else
    {
      return false;
    }
  }


}
