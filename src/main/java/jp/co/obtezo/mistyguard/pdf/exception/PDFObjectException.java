/*
 * Defines the numeric error codes and matching message texts for failures in PDF object handling,
 * plus an exception that carries one such code with a message tagged by object number. Each code
 * is built by OR-ing three fields. The top byte holds the kind CLASSKIND_OBJECT from the base
 * exception, the next byte holds a per-class ID, and the byte below holds an error number, leaving
 * the lowest byte zero. Callers pass an ERRMSG_ and ERRID_ pair to a constructor. Handlers read
 * the code back with getErrorCode or compare it with isErrorcode, which ignores that lowest byte.
 */
package jp.co.obtezo.mistyguard.pdf.exception;

/**
 * Exception raised by PDF object handling.
 */
@SuppressWarnings("serial")
public class PDFObjectException extends PDFPaserException
{
  // Class IDs
  public static int CLASSID_PDFOBJECT             = (CLASSKIND_OBJECT | 0x10000 );
  /**
   * With CLASSKIND_OBJECT at 0x02000000 this is 0x02020000; class IDs step by 0x10000, so the
   * class number sits in bits 16 to 23 and any number up to 0xff fits without touching the kind
   * byte.
   */
  public static int CLASSID_PDFOBJECTARRAY        = (CLASSKIND_OBJECT | 0x20000 );
  public static int CLASSID_PDFOBJECTBOOLEAN      = (CLASSKIND_OBJECT | 0x30000 );
  public static int CLASSID_PDFOBJECTDICTIONARY   = (CLASSKIND_OBJECT | 0x40000 );
  public static int CLASSID_PDFOBJECTLINK         = (CLASSKIND_OBJECT | 0x50000 );
  public static int CLASSID_PDFOBJECTNAME         = (CLASSKIND_OBJECT | 0x60000 );
  public static int CLASSID_PDFOBJECTNULL         = (CLASSKIND_OBJECT | 0x70000 );
  public static int CLASSID_PDFOBJECTNUMBER       = (CLASSKIND_OBJECT | 0x80000 );
  public static int CLASSID_PDFOBJECTSTREAM       = (CLASSKIND_OBJECT | 0x90000 );
  public static int CLASSID_PDFOBJECTSTRING       = (CLASSKIND_OBJECT | 0xa0000 );
  public static int CLASSID_PDFBODYOBJECT         = (CLASSKIND_OBJECT | 0xb0000 );
  public static int CLASSID_PDFBODYOBJECTCOMMON   = (CLASSKIND_OBJECT | 0xc0000 );
  public static int CLASSID_PDFBODYOBJECTENCRYPT  = (CLASSKIND_OBJECT | 0xd0000 );
  public static int CLASSID_PDFBODYOBJECTHEADER   = (CLASSKIND_OBJECT | 0xe0000 );
  public static int CLASSID_PDFBODYOBJECTSKELTON  = (CLASSKIND_OBJECT | 0xf0000 );
  /**
   * 0x100000 is class number 0x10 in the same byte, not a new field: CLASSKIND_OBJECT | 0x100000
   * gives 0x02100000.
   */
  public static int CLASSID_PDFBODYOBJECTTRAILER  = (CLASSKIND_OBJECT | 0x100000);
  public static int CLASSID_PDFOBJECTSTREAMS      = (CLASSKIND_OBJECT | 0x110000);
  public static int CLASSID_PDFBODYOBJECTXREF     = (CLASSKIND_OBJECT | 0x120000);

  /**
   * Unlike the IDs above, these two are final, but the value is still computed from
   * CLASSKIND_OBJECT when the class initializes, giving 0x02130000 here.
   */
  public final static int CLASSID_PDFBODYOBJECTCRYPTSTD = CLASSKIND_OBJECT | 0x130000 ;
  public final static int CLASSID_PDFBODYOBJECTOBJSTM   = CLASSKIND_OBJECT | 0x140000 ;

//PDFBODYOBJECT (0x000b0000)

  public final static int ERRID_WRITE_DAT_BOBJ    	   = (CLASSID_PDFBODYOBJECT    | 0x100);
  /**
   * Each ERRMSG_ text goes with the ERRID_ just above it, and the constructors append the object
   * number, so the text itself carries none; this code is CLASSID_PDFBODYOBJECT | 0x100, that is
   * 0x020b0100.
   */
  public final static String ERRMSG_WRITE_DAT_BOBJ     = "Could not write data(Body Object)";

  /**
   * Error numbers step by 0x100 within a class, so this is 0x020b0200, which isErrorcode still
   * tells apart from 0x020b0100 because only the lowest byte is masked.
   */
  public final static int ERRID_WRITE_STREAM_BOBJ      = (CLASSID_PDFBODYOBJECT   | 0x200);
  public final static String ERRMSG_WRITE_STREAM_BOBJ  = "Could not write Stream data(Body Object)";

//PDFBODYOBJECTCOMMON (0x000c0000)
  public final static int ERRID_ANALYZE_HEAD = (CLASSID_PDFBODYOBJECTCOMMON   | 0x100);
  public final static String ERRMSG_ANALYZE_HEAD = "Header data analizing failed";

  public final static int ERRID_BAD_PDFDATA_HEAD_OBJ = (CLASSID_PDFBODYOBJECTCOMMON   | 0x300);
  public final static String ERRMSG_BAD_PDFDATA_HEAD_OBJ = "Bad PDF data in header object";

  /**
   * Header object errors are built on CLASSID_PDFBODYOBJECTCOMMON, not on
   * CLASSID_PDFBODYOBJECTHEADER, so this code is 0x020c0200.
   */
  public final static int ERRID_WRITE_HEAD_DAT = (CLASSID_PDFBODYOBJECTCOMMON   | 0x200);
  public final static String ERRMSG_WRITE_HEAD_DAT = "Could not write header object data";


//PDFBODYOBJECTTRAILER (0x00100000)
  public final static int ERRID_GET_SXREF   = (CLASSID_PDFBODYOBJECTTRAILER | 0x100);
  public final static String ERRMSG_GET_SXREF    = "Could not get startxref";

  /**
   * Trailer codes run 0x100 to 0x500 under class 0x10, so this one is 0x02100200.
   */
  public final static int ERRID_GET_XREF    = (CLASSID_PDFBODYOBJECTTRAILER   | 0x200);
  public final static String ERRMSG_GET_XREF     = "Could not get xref";

  public final static int ERRID_WRITE_TRIL_DAT         = (CLASSID_PDFBODYOBJECTTRAILER  | 0x300);
  public final static String ERRMSG_WRITE_TRIL_DAT     = "Could not write trailer object data";

  public final static int ERRID_XREFSTM_NO_EXIST   = (CLASSID_PDFBODYOBJECTTRAILER | 0x400);
  public final static String ERRMSG_XREFSTM_NO_EXIST = "Not exist XrefStm data";

  public final static int ERRID_TRAILER_NO_EXIST   = (CLASSID_PDFBODYOBJECTTRAILER   | 0x500);
  public final static String ERRMSG_TRAILER_NO_EXIST = "Not exist Trailer Object.(Input x Generation over PDF file's it)";

//PDFOBJECT (0x00010000)
  public final static int ERRID_WRITE_STREAM_OBJ	    = (CLASSID_PDFOBJECT   | 0x100);
  /**
   * Object group codes sit under 0x02010000; this one is 0x02010100.
   */
  public final static String ERRMSG_WRITE_STREAM_OBJ 	= "Could not write data(Object)";

  public final static int ERRID_NO_BOBJ           = (CLASSID_PDFOBJECT   | 0x200);
  public final static String ERRMSG_NO_BOBJ       = "Body Object does not set";

  public final static int ERRID_FAULT_CLONE       = (CLASSID_PDFOBJECT   | 0x300);
  public final static String ERRMSG_FAULT_CLONE   = "PDFObject cloning fault";


//PDFOBJECTARRAY (0x00020000)
  public final static int ERRID_OUT_IDX_ARY  		    = (CLASSID_PDFOBJECTARRAY    | 0x100);
  public final static String ERRMSG_OUT_IDX_ARY     	= "Out of Array Index";

  /**
   * The type-mismatch numbers 0x300 to 0x900 recur in the dictionary group, so only the class byte
   * separates an array lookup from a dictionary one: 0x02020300 here against 0x02040300 there.
   */
  public final static int ERRID_NO_DIC_OBJ_ARY 	            = (CLASSID_PDFOBJECTARRAY    | 0x300);
  public final static String ERRMSG_NO_DIC_OBJ_ARY          = "Not Dictionary Object";
  public final static int ERRID_NO_ARRY_OBJ_ARY 	    = (CLASSID_PDFOBJECTARRAY    | 0x400);
  public final static String ERRMSG_NO_ARRY_OBJ_ARY      	= "Not Array Object";
  public final static int ERRID_NO_STR_OBJ_ARY  		    = (CLASSID_PDFOBJECTARRAY    | 0x500);
  public final static String ERRMSG_NO_STR_OBJ_ARY  	= "Not String Object";
  public final static int ERRID_NO_NUM_OBJ_ARY  		    = (CLASSID_PDFOBJECTARRAY    | 0x600);
  public final static String ERRMSG_NO_NUM_OBJ_ARY  	= "Not Number Object";
  public final static int ERRID_NO_BOOL_OBJ_ARY 	   	 = (CLASSID_PDFOBJECTARRAY    | 0x700);
  public final static String ERRMSG_NO_BOOL_OBJ_ARY 	= "Not Boolean Object";
  public final static int ERRID_NO_NAME_OBJ_ARY 		 = (CLASSID_PDFOBJECTARRAY    | 0x800);
  public final static String ERRMSG_NO_NAME_OBJ_ARY  	= "Not Name Object";
  public final static int ERRID_NO_STM_OBJ_ARY  		    = (CLASSID_PDFOBJECTARRAY    | 0x900);
  public final static String ERRMSG_NO_STM_OBJ_ARY  	= "Not Stream Object";
  /**
   * The clone failure takes 0xa00, one past the last type-mismatch number; the dictionary group
   * uses the same layout.
   */
  public final static int ERRID_ARY_CLONE_OBJ_FAULT	 = (CLASSID_PDFOBJECTARRAY   | 0xa00);
  public final static String ERRMSG_ARY_CLONE_OBJ_FAULT = "Array Object Cloning Fault";

//PDFOBJECTDICTIONARY (0x00040000)
  public final static int ERRID_DAT_EXIST  		  = (CLASSID_PDFOBJECTDICTIONARY    | 0x100);
  public final static String ERRMSG_DAT_EXIST     = "Data is already exist";

  /**
   * Dictionary group 0x02040000: this code is 0x02040200.
   */
  public final static int ERRID_KEY_OBJ_NULL 	  = (CLASSID_PDFOBJECTDICTIONARY    | 0x200);
  public final static String ERRMSG_KEY_OBJ_NULL  = "Key or Object is Null";

  /**
   * Same error number as ERRID_NO_DIC_OBJ_ARY but a different class byte, so
   * isErrorcode(ERRID_NO_DIC_OBJ_ARY) returns false for an exception that carries this code.
   */
  public final static int ERRID_NO_DIC_OBJ_DIC 	            = (CLASSID_PDFOBJECTDICTIONARY    | 0x300);
  public final static String ERRMSG_NO_DIC_OBJ_DIC          = "Not Dictionary Object";
  public final static int ERRID_NO_ARRY_OBJ_DIC 	        = (CLASSID_PDFOBJECTDICTIONARY    | 0x400);
  public final static String ERRMSG_NO_ARRY_OBJ_DIC      	 = "Not Array Object";
  public final static int ERRID_NO_STR_OBJ_DIC  		    = (CLASSID_PDFOBJECTDICTIONARY    | 0x500);
  public final static String ERRMSG_NO_STR_OBJ_DIC  	    = "Not String Object";
  public final static int ERRID_NO_NUM_OBJ_DIC  		    = (CLASSID_PDFOBJECTDICTIONARY    | 0x600);
  public final static String ERRMSG_NO_NUM_OBJ_DIC  	    = "Not Number Object";
  public final static int ERRID_NO_BOOL_OBJ_DIC 	   	 	= (CLASSID_PDFOBJECTDICTIONARY    | 0x700);
  public final static String ERRMSG_NO_BOOL_OBJ_DIC     = "Not Boolean Object";
  public final static int ERRID_NO_NAME_OBJ_DIC 		 	= (CLASSID_PDFOBJECTDICTIONARY    | 0x800);
  public final static String ERRMSG_NO_NAME_OBJ_DIC     = "Not Name Object";
  public final static int ERRID_NO_STM_OBJ_DIC  		    = (CLASSID_PDFOBJECTDICTIONARY    | 0x900);
  public final static String ERRMSG_NO_STM_OBJ_DIC  	    = "Not Stream Object";

  public final static int ERRID_DIC_CLONE_OBJ_FAULT	 = (CLASSID_PDFOBJECTDICTIONARY   | 0xa00);
  public final static String ERRMSG_DIC_CLONE_OBJ_FAULT = "Dictionary Object Cloning Fault";



//PDFOBJECTBOOLEAN (0x00030000)
  public final static int ERRID_INI_BOOLOBJ  		  = (CLASSID_PDFOBJECTBOOLEAN    | 0x100);
  /**
   * The Boolean group appears after the dictionary one, but its class number 0x3 lies between
   * array and dictionary; order in the file has no effect on the values, which are 0x03xxxx under
   * the object kind.
   */
  public final static String ERRMSG_INI_BOOLOBJ     = "Could not initialize Boolean Object";
  public final static int ERRID_BOL_CLONE_OBJ_FAULT	 = (CLASSID_PDFOBJECTBOOLEAN   | 0x200);
  public final static String ERRMSG_BOL_CLONE_OBJ_FAULT = "Boolean Object Cloning Fault";


//PDFOBJECTLINK (0x00050000)
  public final static int ERRID_INI_LINK  			  = (CLASSID_PDFOBJECTLINK    | 0x100);
  /**
   * Link codes use class 0x5, giving 0x02050100.
   */
  public final static String ERRMSG_INI_LINK        = "Cannot Initialize Link Object.(Bad Parameter)";

//PDFOBJECTNAME (0x00060000)
  public final static int ERRID_NAM_CLONE_OBJ_FAULT	 = (CLASSID_PDFOBJECTNAME   | 0x100);
  public final static String ERRMSG_NAM_CLONE_OBJ_FAULT = "Name Object Cloning Fault";

//PDFOBJECTNULL (0x00070000)
  public final static int ERRID_NO_NULL_OBJ  		   = (CLASSID_PDFOBJECTNULL    | 0x100);
  /**
   * Null object codes use class 0x7: 0x02070100 for the type mismatch and 0x02070200 for the clone
   * failure.
   */
  public final static String ERRMSG_NO_NULL_OBJ    = "Not Null Object";
  public final static int ERRID_NUL_CLONE_OBJ_FAULT	 = (CLASSID_PDFOBJECTNULL  | 0x200);
  public final static String ERRMSG_NUL_CLONE_OBJ_FAULT = "Null Object Cloning Fault";

//PDFOBJECTNUMBER (0x00080000)
  public final static int ERRID_NO_NUM  		   = (CLASSID_PDFOBJECTNUMBER    | 0x100);
  public final static String ERRMSG_NO_NUM    = "Not Number ";
  /**
   * Number group 0x02080000: this code is 0x02080200.
   */
  public final static int ERRID_NUM_CLONE_OBJ_FAULT	 = (CLASSID_PDFOBJECTNUMBER    | 0x200);
  public final static String ERRMSG_NUM_CLONE_OBJ_FAULT = "Number Object Cloning Fault";

//PDFOBJECTSTREAM (0x00090000)
  public final static int ERRID_DEC_STREAM  		  = (CLASSID_PDFOBJECTSTREAM    | 0x100);
  public final static String ERRMSG_DEC_STREAM      = "Decrypt stream data failed";

  /**
   * Stream codes run 0x100 to 0x500 under 0x02090000; this one is 0x02090200.
   */
  public final static int ERRID_UNCMPS_STREAM  		  = (CLASSID_PDFOBJECTSTREAM    | 0x200);
  public final static String ERRMSG_UNCMPS_STREAM   = "Unconpress data failed";

  public final static int ERRID_CMPS_STREAM    	        = (CLASSID_PDFOBJECTSTREAM   | 0x300);
  public final static String ERRMSG_CMPS_STREAM  	= "Compress data failed";

  public final static int ERRID_ENC_STREAM      	= (CLASSID_PDFOBJECTSTREAM   | 0x400);
  public final static String ERRMSG_ENC_STREAM   	= "Ecrypt stream data failed";

  public final static int ERRID_STM_CLONE_OBJ_FAULT	 = (CLASSID_PDFOBJECTSTREAM   | 0x500);
  public final static String ERRMSG_STM_CLONE_OBJ_FAULT = "Stream Object Cloning Fault";


//PDFOBJECTSTRING (0x000a0000)
  public final static int ERRID_DEC_STR  		   = (CLASSID_PDFOBJECTSTRING    | 0x100);
  public final static String ERRMSG_DEC_STR    = "Decrypt data failed";

  /**
   * String group 0x020a0000: this code is 0x020a0200, and the encoding error below is 0x020a0300.
   */
  public final static int ERRID_ENC_STR  		   = (CLASSID_PDFOBJECTSTRING    | 0x200);
  public final static String ERRMSG_ENC_STR    = "Ecrypt data failed";

  public final static int ERRID_UNSUPOT_ENCOD = (CLASSID_PDFOBJECTSTRING   | 0x300);
  public final static String ERRMSG_UNSUPOT_ENCOD    = "Unsupport an encode";

  public final static int ERRID_STR_CLONE_OBJ_FAULT	 = (CLASSID_PDFOBJECTSTRING   | 0x400);
  public final static String ERRMSG_STR_CLONE_OBJ_FAULT = "String Object Cloning Fault";

//PDFBODYOBJECTXREF (0x00120000)
  public final static int ERRID_XREF_BAD_TYPE	   = (CLASSID_PDFBODYOBJECTXREF    | 0x100);
  /**
   * XRef uses class 0x12, so this code is 0x02120100.
   */
  public final static String ERRMSG_XREF_BAD_TYPE  = "Bad Object Type.(XRef)";

//PDFBODYOBJECTCRYPTSTD (0x00130000)
  public final static int ERRID_WRONG_PWD  	    = (CLASSID_PDFBODYOBJECTCRYPTSTD    | 0x100);
  /**
   * Codes for CLASSID_PDFBODYOBJECTCRYPTSTD run from 0x02130100 to 0x02130600 in steps of 0x100.
   */
  public final static String ERRMSG_WRONG_PWD     = "Illegal password";
  public final static int ERRID_ENC_DIC_U  	        = (CLASSID_PDFBODYOBJECTCRYPTSTD    | 0x200);
  public final static String ERRMSG_ENC_DIC_U     = "Illegal Encryption Dictionary /U";
  public final static int ERRID_ENC_DIC_O  	        = (CLASSID_PDFBODYOBJECTCRYPTSTD    | 0x300);
  public final static String ERRMSG_ENC_DIC_O    = "Illegal Encryption Dictionary /O";
  public final static int ERRID_ENC_DIC  		  		= (CLASSID_PDFBODYOBJECTCRYPTSTD    | 0x400);
  public final static String ERRMSG_ENC_DIC      	 = "Illegal Encryption Dictionary";
  public final static int ERRID_DIFF_PWD  	    	= (CLASSID_PDFBODYOBJECTCRYPTSTD    | 0x500);
  public final static String ERRMSG_DIFF_PWD     	= "Wrong password";
  public final static int ERRID_ENC  		  	    	= (CLASSID_PDFBODYOBJECTCRYPTSTD    | 0x600);
  public final static String ERRMSG_ENC  		     = "Encryption failed";

  /**
   * It is listed before its section heading but built on CLASSID_PDFBODYOBJECTOBJSTM, so it falls
   * in the 0x02140000 group as 0x02140200.
   */
  public final static int ERRID_OUT_OF_CMPOBJ_ID   = (CLASSID_PDFBODYOBJECTOBJSTM | 0x200);
  public final static String ERRMSG_OUT_OF_CMPOBJ_ID = "Out of Compress Object index";

//PDFBODYOBJECTOBJSTM (0x00140000)
  public final static int ERRID_OBJSTM_BAD_CMPOBJ    = (CLASSID_PDFBODYOBJECTOBJSTM | 0x100);
  /**
   * Objstm codes use class 0x14: this one is 0x02140100.
   */
  public final static String ERRMSG_OBJSTM_BAD_CMPOBJ = "Bad Compress Object .(Objstm)";
  
  public final static int ERRID_WRITE_OBJSTM_OBJ    	    = (CLASSID_PDFBODYOBJECTOBJSTM    | 0x300);
  public final static String ERRMSG_WRITE_OBJSTM_OBJ 	= "Could not write data(Objstm)";


  // Message is suffixed with the object number
  public PDFObjectException( String mes, int err, int objnum)
  {
    // The object number is appended as text, so ERRMSG_OUT_IDX_ARY with objnum 12 yields "Out of
    // Array Index [obj: 12]"; the kind is fixed at CLASSKIND_OBJECT whatever err holds, so
    // getErrorKind returns 0x02000000 for every instance.
    super(mes + " [obj: " + String.valueOf(objnum) + "]", err, CLASSKIND_OBJECT);
  }


  // Same as above, keeping the causing exception
  public PDFObjectException( String mes, int err, int objnum, Exception ex)
  {
    // ex goes to the base class, which keeps it in detail and appends it to getMessage after the
    // tagged message.
    super(mes + " [obj: " + String.valueOf(objnum) + "]", err, CLASSKIND_OBJECT, ex);
  }

}
