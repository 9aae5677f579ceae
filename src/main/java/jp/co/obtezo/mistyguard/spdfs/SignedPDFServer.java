/*
 * Provides the calls for signing, encrypting, ES signing, time-stamping, verifying and
 * extension-signing PDF data. Each call logs its arguments, adjusts each document's SignInfo in
 * place through static AccessSignInfo helpers, and hands the work to a worker object. Slot and
 * password are instance state read at every signing call. One CryptoSign is created on the first
 * plain or encrypted sign and then reused, while every other path builds a new worker per call.
 * The byte[] overloads wrap one document in a one-element PDFData array and turn a nonzero first
 * status code into SPDFException; the array overloads return per-document results unchecked.
 */
package jp.co.obtezo.mistyguard.spdfs;

/**
 *
 * <b> SignedPDFServer </b><br>
 * <br>
 * <i> SignedPDF Server is manager class of PDF. </i>
 * 
 */
public class SignedPDFServer extends SPDFSObject
{
	////////////////////////////////////////////////////////////////////////////////////////////////////
	// Data members

	/**
	 * Slot number using SMK at a time of signature processing.
	 * The value 0 (zero) is specified by the default.
	 */
	private int m_iSlot = 0;

	/**
	 * The form field name that the user wishes to acquire the signature.<br>
 	 * The variable name specified must be a valid signature form and have not
	 * been signed yet.<br>
	 */
	private String m_strField = null;

	/**
	 * Password required in order to use SMK at a time of signature processing.
	 */
	private String m_strPassword = null;

    /**
    * Signing helper, created on first use.
    */
	private CryptoSign m_cryptoSign = null;

	/**
	 * Class of result status of MistyguardAPI.
	 */
	private Class m_classSignStatus = null;

	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	// Constants declaration

	/*
  	 * Permission list to be set in the signature permissions.
 	 */
    /** Permit Nothing */
	public static final int SPDFS_ENCRYPTO_PERMIT_OFF = 0;
	
    /** Permit All */
	public static final int SPDFS_ENCRYPTO_PERMIT_ON = 1;
	
    /** Allow printing, only low resolution */
	public static final int SPDFS_ENCRYPTO_PERMIT_PRINT_LOWRESO = 2;
    /** Allow document assembly */
	public static final int SPDFS_ENCRYPTO_PERMIT_ASSEMBLY = 3;
	
    /** Allow signature and input of form fields */
	public static final int SPDFS_ENCRYPTO_PERMIT_INSERT_SIGN = 4;
    /** Allow comments */
	public static final int SPDFS_ENCRYPTO_PERMIT_INSERT_ANNOTATION = 5;
    /** Allow document updating */
	public static final int SPDFS_ENCRYPTO_PERMIT_UPDATE_DOC = 6;
	
	/**
	 * Encryption revision enumeration
	 */
	public static final int SPDFS_ENCRYPTO_128_REVISON3 = 1;
	/**
	 * Revision codes are passed as EncryptRevison to signEncrypto128 and signESEncrypto128, which
	 * hand them to AccessSignInfo without checking them; the eight-argument signEncrypto128 always
	 * uses SPDFS_ENCRYPTO_128_REVISON3, the value 1.
	 */
	public static final int SPDFS_ENCRYPTO_128_REVISON4_NO_META = 2;
	public static final int SPDFS_ENCRYPTO_128_REVISON4_META = 3;
	
	/**
	 * Result status values.
	 */
	public static final int STATUS_SUCCESS = 0;
	/**
	 * No method in this class compares against these status names. The byte[] overloads treat any
	 * nonzero first code from SignStatus as failure, so callers of the array overloads must read
	 * each result's status themselves.
	 */
	public static final int STATUS_WARNING = 2;
	public static final int STATUS_FAILURE = 3;
	public static final int STATUS_UNEXECUTION = 4;

	/**
	 * Enumeration for use in the ETSI signature form.
	 */
	public static final int FORM_BES      = 0;
	/**
	 * The ETSI form values are not read anywhere in this class; they travel inside SignInfo
	 * settings prepared by the caller.
	 */
	public static final int FORM_EPES     = 1;
	public static final int FORM_T        = 2;
	public static final int FORM_LTV      = 3;
	

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// Constructor

	/**
	 * Constructs a default SignedPDFServer.
	 * <br>
	 */
    public SignedPDFServer()
    {
	}

	/**
	 * Constructs a SignedPDFServer. Set slot and password.
	 * <br>
	 */
    public SignedPDFServer(int slot, String password)
    {
    	// The field initialisers have already set slot 0 and a null password before this chained
    	// call returns. The two assignments below replace those defaults.
    	this();
        m_iSlot = slot;
        // A null password is accepted here and later passed unchanged to the signing workers.
        m_strPassword = password;
	}


	/**
	 * Destructor
	 */
    protected void finalize() throws Throwable
    {
        // This only delegates to the superclass finalizer; this class holds no resource of its own
        // that needs releasing.
        super.finalize();	// Execute other finalizer
    }


	////////////////////////////////////////////////////////////////////////////////////////////////////
	// Public functions

	/**
	 * Set Password 
	 * 
	 * <br>This function set the Password.<br>
	 * <br>
	 * <br><b>Parameters:</b><br>
	 * <b>password</b>: Password <br>
	 */
  	public void setPassword(String password)
	{
		// The password is read afresh by every later signing call rather than captured by
		// CryptoSign, so a change takes effect on the next sign without rebuilding anything.
		// toString never prints it.
		m_strPassword = password;
	}

	/**
	 * Set Slot number
	 * 
	 * <br>This function set the Slot.<br>
	 * <br>
	 * <br><b>Parameters:</b><br>
	 * <b>slot</b>: Slot number. <br>
	 */
  	public void setSlot(int slot)
	{
		// Like the password, the slot is passed to the worker on each signing call, so the new
		// value applies from the next call on.
		m_iSlot = slot;
	}

	/**
	 * Get Password 
	 * 
	 * <br>This function get the Password.<br>
	 * <br>
	 * <br><b>Return:</b><br>
	 * <b>String </b>: Password. <br>
	 */
  	public String getPassword()
	{
		return m_strPassword;
	}

	/**
	 * Get the slot information.
	 * 
	 * <br>This function get the slot information.<br>
	 * <br>
	 * <br><b>Return:</b><br>
	 * <b>int</b>: Slot number. <br>
	 */
  	public int getSlot()
	{
		return m_iSlot;
	}

	/**
	 * Sign a PDF.
	 * 
	 * <br>This function signs a single PDF.<br>
	 * <br>
	 * <br><b>Parameters:</b><br>
	 * <b>field</b>:  Field name acquiring signature. <br>
	 * <b>bytePdf</b>: Target data. <br>
	 * <b>defParam</b>: Signature settings. <br>
	 * <br><b>Return:</b><br>
	 * <b>byte[]</b>: Signed PDF. <br>
	 * <br><b>Exceptions:</b><br>
	 * <b>SPDFException</b>: Thrown when an internal or PKIZ error occurs. <br>
	 */
  	public byte[] sign(String field, byte[] bytePdf, SignInfo defParam)
  		throws SPDFException
	{
		log.outLog(0, "SignedPDFServer.sign() [Start]", this);
		log.outLog(4, "field:"+field, this);
		// Reading bytePdf.length means a null bytePdf fails with NullPointerException before any
		// signing work starts.
		log.outLog(4, "size of bytePdf:"+ bytePdf.length, this);
		// Concatenating a byte array into a string logs only its type and identity hash, never the
		// PDF bytes themselves.
		log.outLog(4, "bytePdf:"+bytePdf, this);
		log.outLog(4, "defParam:"+defParam, this);

		PDFData[] ret;
		SignStatus status=null;
		// 引数をPDFData[]へ分割
		PDFData[] pdfData = new PDFData[1];
		// The same-level encryption setting is applied to defParam before PDFData is built. The
		// array overload then applies it again to the same SignInfo through getDefParam.
		AccessSignInfo.setEncryptoSameLevel(defParam);
		// Wrapping the single document in a one-element array lets this path reuse the array
		// overload and its shared CryptoSign.
		pdfData[0] = new PDFData(bytePdf, defParam); // throws SPDFException
		
		// Any SPDFException thrown by the worker propagates unchanged. Only a failure reported
		// through the returned status is converted below.
		ret = this.sign(field,pdfData);
		// 異常判定
		status = ret[0].getStatus();
		// The count test short-circuits, so getCode(0) is never read on an empty status. With a
		// count of 0 the PDF is returned. With a count of 2 whose first code is 0 it is also
		// returned, whatever the second code holds.
		if(status.getStatusCount()!= 0 && status.getCode(0)!= 0){
			// SPDFException takes an array of statuses, so the one status is wrapped before the
			// exception is built.
			SignStatus[] sts = new SignStatus[1];
			sts[0]= status;
			log.outLog(1, sts[0].getMessage() +
				"Code=" + sts[0].getStringCode(), this);
			throw new SPDFException(sts, status.getMessage()); 
		}

		// 正常終了時には結果を戻す
		log.outLog(0, "SignedPDFServer.sign() [End]", this);
		// This assumes the array overload returned at least one element for the one input; the
		// bytes come from that first result.
		return ret[0].getPdf();
	}
	

	/**
	 * Set coordinate of a signature.
	 * 
	 * <br>This function set coordinate of a signature.<br>
	 * <br>
	 * <br><b>Parameters:</b><br>
	 * <b>field</b>:  Field name acquiring signature. <br>
	 * <b>pdfData</b>: Target data. <br>
	 * <br><b>Return:</b><br>
	 * <b>PDFData[]</b>: Signature result. <br>
	 * <br><b>Exceptions:</b><br>
	 * <b>SPDFException</b>: Thrown when an internal or PKIZ error occurs.<br>
	 */
  	public PDFData[] sign(String field, PDFData[] pdfDatas)
  		throws SPDFException
	{
		log.outLog(0, "SignedPDFServer.sign() [Start]", this);
		log.outLog(4, "field:"+field, this);
		// A null array fails here with NullPointerException before the worker is created.
		log.outLog(4, "size of pdfDatas:"+ pdfDatas.length, this);
		log.outLog(9, "pdfDatas:"+pdfDatas, this);

		// CryptoSign is created once per server and shared by sign, signEncrypto40 and
		// signEncrypto128. It receives m_classSignStatus at this moment, so setSignStatusType must
		// be called before the first of these calls to affect them.
		if (m_cryptoSign==null) {
			m_cryptoSign = new CryptoSign(m_classSignStatus);
		}
		// Each document's SignInfo is changed in place. For an empty array nothing is changed and
		// the empty array is still handed to CryptoSign.
		for(int i=0;i<pdfDatas.length;i++)
			AccessSignInfo.setEncryptoSameLevel(pdfDatas[i].getDefParam());
		// Slot and password are taken from the instance as they stand at this call. Results are
		// returned without checking any status.
		PDFData[] retDatas = m_cryptoSign.sign(m_iSlot, m_strPassword, field, pdfDatas); // throws SPDFException

		log.outLog(0, "SignedPDFServer.sign() [End] before return", this);
		return retDatas;
	}
	
	/**
	 * Signature with 40bitEncrypto
	 * 
	 * <br>This function signs and sets signature permission, password.<br>
	 * You can specify nothing by setting null in the password.<br>
	 * <br>
	 * <br><b>Parameters:</b><br>
	 * <b>field         </b>:  Field name acquiring signature. <br>
	 * <b>pdfData       </b>: Target data. <br>
	 * <b>userPassword  </b>: User password.<br>
	 * <b>ownerPassword </b>: Owner password. <br>
	 * <br>Set the following constant to <b>permitPrint    </b>, <b> permitUpdate </b>, 
	 * <br><b>permitCopy     </b> and <b> permitInsert   </b>: Permission setting for users. <br>
	 * <br><b>SPDFS_ENCRYPTO_PERMIT_OFF           </b>:  Permit Nothing. <br>
	 * <br><b>SPDFS_ENCRYPTO_PERMIT_ON            </b>:  Permit All. <br>
	 * <br><b>SPDFS_ENCRYPTO_PERMIT_PRINT_LOWRESO </b>:  Allow printing, only low resolution.<br>
	 * <br><b>SPDFS_ENCRYPTO_PERMIT_ASSEMBLY      </b>:  Allow document assembly. <br>
	 * <br><b>SPDFS_ENCRYPTO_PERMIT_INSERT_SIGN   </b>:  Allow signature and input of form fields.<br>
	 * <br><b>SPDFS_ENCRYPTO_PERMIT_INSERT_ANNOTATION  </b>:  Allow comments. <br>
	 * <br><b>SPDFS_ENCRYPTO_PERMIT_UPDATE_DOC         </b>:  Allow document updating. <br>
	 * <br><b>Return:</b><br>
	 * <b>PDFData[]</b>: Signature result. <br>
	 * <br><b>Exceptions:</b><br>
	 * <b>SPDFException</b>: Thrown when an internal or PKIZ error occurs.<br>
	 */
  	public PDFData[] signEncrypto40(String field, PDFData[] pdfDatas,
  									String userPassword, String ownerPassword,
  									int permitPrint,   int permitUpdate,
  									int permitCopy,    int permitInsert)
  		throws SPDFException
	{
		log.outLog(0, "SignedPDFServer.signEncrypto40() [Start]", this);
		log.outLog(4, "field:"+field, this);
		log.outLog(4, "size of pdfDatas:"+ pdfDatas.length, this);
		log.outLog(9, "pdfDatas:"+pdfDatas, this);
		log.outLog(4, "permitPrint:"+permitPrint, this);
		log.outLog(4, "permitUpdate:"+permitUpdate, this);
		log.outLog(4, "permitCopy:"+permitCopy, this);
		log.outLog(4, "permitInsert:"+permitInsert, this);

		// This creates or reuses the same shared CryptoSign as sign, with the same rule about when
		// the status class is captured.
		if (m_cryptoSign==null) {
			m_cryptoSign = new CryptoSign(m_classSignStatus);
		}
		// Every document gets the same user and owner passwords and the same four permission
		// values, which are expected to be SPDFS_ENCRYPTO_PERMIT_ constants. The same-level call
		// used by sign is not made on this path.
		for(int i=0;i<pdfDatas.length;i++)
			AccessSignInfo.setEncryptPermission40(pdfDatas[i].getDefParam(),
						userPassword, ownerPassword, permitPrint, permitUpdate, permitCopy, permitInsert);

		// The field name is stored only so toString can report the most recent field; plain sign
		// never updates it.
		m_strField = field;

		log.outLog(0, "SignedPDFServer.signEncrypto40() [End] before return", this);
		// No status check is made here; callers inspect each returned PDFData's status, and only
		// thrown exceptions stop the call.
		return m_cryptoSign.sign(m_iSlot, m_strPassword, field, pdfDatas);	// throws SPDFException
	}


	/**
	 * Signature with 128bitEncrypto
	 * 
	 * <br>This function signs and sets signature permission, password, using revision 3.<br>
	 * You can specify nothing by setting null in the password.<br>
	 * <br>
	 * <br><b>Parameters:</b><br>
	 * <b>field           </b>:  Field name acquiring signature. <br>
	 * <b>pdfData         </b>: Target data. <br>
	 * <b>userPassword    </b>: User password.<br>
	 * <b>ownerPassword   </b>: Owner password. <br>
	 * <br>Set the following constant to <b>permitAccessible</b>, <b> permitCopy   </b>, 
	 * <b>permitUpdate    </b> and <b> permitPrint    </b>: Permission setting for users. <br>
	 * <b>SPDFS_ENCRYPTO_PERMIT_OFF           </b>:  Permit Nothing. <br>
	 * <b>SPDFS_ENCRYPTO_PERMIT_ON            </b>:  Permit All. <br>
	 * <b>SPDFS_ENCRYPTO_PERMIT_PRINT_LOWRESO </b>:  Allow printing, only low resolution.<br>
	 * <b>SPDFS_ENCRYPTO_PERMIT_ASSEMBLY      </b>:  Allow document assembly. <br>
	 * <b>SPDFS_ENCRYPTO_PERMIT_INSERT_SIGN   </b>:  Allow signature and input of form fields.<br>
	 * <b>SPDFS_ENCRYPTO_PERMIT_INSERT_ANNOTATION  </b>:  Allow comments. <br>
	 * <b>SPDFS_ENCRYPTO_PERMIT_UPDATE_DOC         </b>:  Allow document updating. <br>
	 * <br><b>Return:</b><br>
	 * <b>PDFData[]</b>: Signature result. <br>
	 * <br><b>Exceptions:</b><br>
	 * <b>SPDFException</b>: Thrown when an internal or PKIZ error occurs.<br>
	 */
  	public PDFData[] signEncrypto128(String field, PDFData[] pdfDatas,
  									String userPassword, String ownerPassword,
  									int permitAccessible,   			int permitCopy,
  									int permitUpdate,    				int permitPrint)
  		throws SPDFException
	{
		log.outLog(0, "SignedPDFServer.signEncrypto128() [Start]", this);
		log.outLog(4, "field:"+field, this);
		log.outLog(4, "size of pdfDatas:"+ pdfDatas.length, this);
		log.outLog(9, "pdfDatas:"+pdfDatas, this);
		log.outLog(4, "permitAccessible:"+permitAccessible, this);
		log.outLog(4, "permitCopy:"+permitCopy, this);
		log.outLog(4, "permitUpdate:"+permitUpdate, this);
		log.outLog(4, "permitPrint:"+permitPrint, this);
		

		log.outLog(0, "SignedPDFServer.signEncrypto128() [End] before return", this);
		// This overload passes revision constant 1 to the nine-argument overload. Its own start
		// and end entries are logged before the delegate logs a second start and end pair.
		return signEncrypto128(field, pdfDatas, userPassword, ownerPassword,
							   permitAccessible, permitCopy, permitUpdate, permitPrint, SPDFS_ENCRYPTO_128_REVISON3) ;
	}

	/**
	 * Signature with 128bitEncrypto
	 
	 * <br><br><b>Parameters:</b><br>
	 * <b>field           </b>:  Field name acquiring signature. <br>
	 * <b>pdfData         </b>: Target data. <br>
	 * <b>userPassword    </b>: User password.<br>
	 * <b>ownerPassword   </b>: Owner password. <br>
	 * <br>Set the following constant to <b>permitAccessible</b>, <b> permitCopy   </b>, 
	 * <b>permitUpdate    </b> and <b> permitPrint    </b>: Permission setting for users. <br>
	 * <b>SPDFS_ENCRYPTO_PERMIT_OFF           </b>:  Permit Nothing. <br>
	 * <b>SPDFS_ENCRYPTO_PERMIT_ON            </b>:  Permit All. <br>
	 * <b>SPDFS_ENCRYPTO_PERMIT_PRINT_LOWRESO </b>:  Allow printing, only low resolution.<br>
	 * <b>SPDFS_ENCRYPTO_PERMIT_ASSEMBLY      </b>:  Allow document assembly. <br>
	 * <b>SPDFS_ENCRYPTO_PERMIT_INSERT_SIGN   </b>:  Allow signature and input of form fields.<br>
	 * <b>SPDFS_ENCRYPTO_PERMIT_INSERT_ANNOTATION  </b>:  Allow comments. <br>
	 * <b>SPDFS_ENCRYPTO_PERMIT_UPDATE_DOC         </b>:  Allow document updating. <br>
	 * <b>EncryptRevison                           </b>:  Select Encryption revison. <br>
	 * <br><b>Return:</b><br>
	 * <b>PDFData[]</b>: Signature result. <br>
	 * <br><b>Exceptions:</b><br>
	 * <b>SPDFException</b>: Thrown when an internal or PKIZ error occurs.<br>
	 */
  	public PDFData[] signEncrypto128(String field, PDFData[] pdfDatas,
  									String userPassword, String ownerPassword,
  									int permitAccessible,   int permitCopy,
  									int permitUpdate, 		int permitPrint,
  									int EncryptRevison)
  		throws SPDFException
	{
		log.outLog(0, "SignedPDFServer.signEncrypto128() [Start]", this);
		log.outLog(4, "field:"+field, this);
		log.outLog(4, "size of pdfDatas:"+ pdfDatas.length, this);
		log.outLog(9, "pdfDatas:"+pdfDatas, this);
		log.outLog(4, "permitAccessible:"+permitAccessible, this);
		log.outLog(4, "permitCopy:"+permitCopy, this);
		log.outLog(4, "permitUpdate:"+permitUpdate, this);
		log.outLog(4, "permitPrint:"+permitPrint, this);
		log.outLog(4, "EncryptRevison:"+EncryptRevison, this);
				
				
		// The shared CryptoSign is reused here exactly as in sign and signEncrypto40.
		if (m_cryptoSign==null) {
			m_cryptoSign = new CryptoSign(m_classSignStatus);
		}
		// The revision value reaches AccessSignInfo unchecked. The permissions differ from the
		// 40-bit path: accessible, copy, update and print instead of print, update, copy and
		// insert.
		for(int i=0;i<pdfDatas.length;i++)
			AccessSignInfo.setEncryptPermission128(pdfDatas[i].getDefParam(),
					userPassword, ownerPassword, permitAccessible,
					permitCopy, permitUpdate, permitPrint, EncryptRevison);

		// This records the field for toString only; signing uses the field argument directly.
		m_strField = field;

		log.outLog(0, "SignedPDFServer.signEncrypto128() [End] before return", this);
		return m_cryptoSign.sign(m_iSlot, m_strPassword, field, pdfDatas);	// throws SPDFException
	}
	

	/**
	 * Set ES coordinate of a signature.
	 * 
	 * <br>This function set ES coordinate of a signature.<br>
	 * This function is the same processing of sign(), but the only setting value of
	 * defParam is changed. Please set the information to add when setting the 
	 * setting value to SignInfo class of a parameter using following AccessSignInfo 
	 * classes' function.　Please refer to a function explanation of 
	 * AccessSignInfo class about the explanation of the function. <br>
	 * <br>
	 * <b>setESInfo()</b> : Set ES setting information. <br>
	 * <b>setESTSAURL()</b> : Set URL of TSA server uses for creation of a signature time stamp. <br>
	 * setESTSAURL() becomes necessary besides setESInfo().<br>
	 * <br>
	 * <b>Parameters:</b><br>
	 * <b>field</b>:  Field name acquiring signature. <br>
	 * <b>bytePdf</b>: Target data. <br>
	 * <b>defParam</b>: Signature settings. <br>
	 * <br><b>Return:</b><br>
	 * <b>byte[]</b>: Signed PDF. <br>
	 * <br><b>Exceptions:</b><br>
	 * <b>SPDFException</b>: Thrown when an internal or PKIZ error occurs.<br>
	 */
  	public byte[] signES(String field, byte[] bytePdf, SignInfo defParam)
  		throws SPDFException
	{
		log.outLog(0, "SignedPDFServer.signES(byte[] data) [Start]", this);
		log.outLog(4, "field:"+field, this);
		
		PDFData[] ret;
		SignStatus status=null;
		// 引数をPDFData[]へ分割
		PDFData[] pdfData = new PDFData[1];
		// This prepares the SignInfo exactly as sign does. The ES-specific settings must already
		// be in defParam, because this method adds none.
		AccessSignInfo.setEncryptoSameLevel(defParam);
		pdfData[0] = new PDFData(bytePdf, defParam); // throws SPDFException
		
		// The ES array overload does the work, so a fresh CryptoESSign, not the shared CryptoSign,
		// signs the document.
		ret = this.signES(field, pdfData);
		status = ret[0].getStatus();
		// This uses the same short-circuit status test as sign: an empty status or a zero first
		// code returns the PDF bytes.
		if(status.getStatusCount()!= 0 && status.getCode(0)!= 0){
			SignStatus[] sts = new SignStatus[1];
			sts[0]= status;
			// On failure the end entry is logged before the error entry, unlike sign, which logs
			// only the error before throwing.
			log.outLog(0, "SignedPDFServer.signES(byte[] data) [End]", this);
			log.outLog(1, sts[0].getMessage() +
				" Code=" + sts[0].getStringCode(), this);
			throw new SPDFException(sts, status.getMessage()); 
		}

		log.outLog(0, "SignedPDFServer.signES(byte[] data) [End]", this);
		return ret[0].getPdf();
	   	
	}
  	
  	
	/**
	 * Set ES coordinate of a signature.
	 * 
	 * <br>This function set ES coordinate of a signature.<br>
	 * This function is the same processing of sign(), but the only setting value of
	 * defParam is changed. Please set the information to add when setting the 
	 * setting value to SignInfo class of a parameter using following AccessSignInfo 
	 * classes' function.　Please refer to a function explanation of 
	 * AccessSignInfo class about the explanation of the function. <br>
	 * <br>
	 * <b>setESInfo()</b> : Set ES setting information. <br>
	 * <b>setESTSAURL()</b> : Set URL of TSA server uses for creation of a signature time stamp. <br>
	 * setESTSAURL() becomes necessary besides setESInfo().<br>
	 * <br>
	 * <b>Parameters:</b><br>
	 * <b>field</b>:  Field name acquiring signature. <br>
	 * <b>pdfData</b>: Target data. <br>
	 * <br><b>Return:</b><br>
	 * <b>PDFData[]</b>: Signature result. <br>
	 * <br><b>Exceptions:</b><br>
	 * <b>SPDFException</b>: Thrown when an internal or PKIZ error occurs.<br>
	 */
  	public PDFData[] signES(String field, PDFData[] pdfDatas)
  		throws SPDFException
	{
		log.outLog(0, "SignedPDFServer.signES() [Start]", this);
		log.outLog(4, "field:"+field, this);

		// A new CryptoESSign is built on every ES call, so it always uses the status class set at
		// that time and keeps nothing between calls.
		CryptoESSign m_cryptoESSign = new CryptoESSign(m_classSignStatus);

		// The field is recorded before any preparation, so it is updated even if signing then
		// throws.
		m_strField = field;
    	// Each element's SignInfo receives the same-level setting in place before the ES worker
    	// reads it.
    	for(int i=0;i<pdfDatas.length;i++)
    			AccessSignInfo.setEncryptoSameLevel(pdfDatas[i].getDefParam());
		  
		// Slot and password come from instance state current at this call; results are returned
		// without a status check.
		PDFData[] retDatas = m_cryptoESSign.signES(m_iSlot, m_strPassword, field, pdfDatas); // throws SPDFException

		log.outLog(0, "SignedPDFServer.signES() [End] before return", this);
		return retDatas;
	}
	

	/**
	 * Add a time stamp to a Signed PDF.
	 * 
	 * <br>This function adds a time stamp to the signature of the given field.<br>
	 * <br>
	 * <br><b>Parameters:</b><br>
	 * <b>field</b>:  Field name of the signature. <br>
	 * <b>signPDFData</b>: Target data. <br>
	 * <br><b>Return:</b><br>
	 * <b>byte[]</b>: PDF with time stamp. <br>
	 * <br><b>Exceptions:</b><br>
	 * <b>SPDFException</b>: Thrown when an internal or PKIZ error occurs. <br>
	 */
  	public byte[] setTimeStamp(String field, byte[] signPDFData)
  		throws SPDFException
	{
		log.outLog(0, "SignedPDFServer.setTimeStamp() [Start]", this);
		log.outLog(4, "field:"+field, this);

		// A fresh time-stamp worker is built per call; slot and password play no part, only the
		// field name and the PDF bytes.
		CryptoSetTimeStamp cryptoSetTimeStamp = new CryptoSetTimeStamp(); 

		m_strField = field;

		// The returned array comes straight from the worker; any SPDFException propagates to the
		// caller unchanged.
		byte[] timeStampSignPDFData = cryptoSetTimeStamp.setTimeStamp(field, signPDFData); // throws SPDFException
		
		log.outLog(0, "SignedPDFServer.setTimeStamp() [End] before return", this);
		return timeStampSignPDFData;
	}
	

	/**
	 * Verify a ES_Signed PDF.
	 * 
	 * <br>This function verify the PDF signed.<br>
	 * The signature field to be verified is only one.<br>
	 * <br>
	 * 
	 * <br><b>Parameters:</b><br>
	 * <b>field</b>:  Field name to be verified. <br>
	 * <b>signPDFData</b>: Target data. <br>
	 * <br><b>Return:</b><br>
	 * <b>VeriStatus[]</b>: Signature verification result. <br>
	 * <br><b>Exceptions:</b><br>
	 * <b>SPDFException</b>: Thrown when an internal or PKIZ error occurs. <br>
	 */
  	public VeriStatus[] verify(String field, byte[] signPDFData)
  		throws SPDFException
	{
		log.outLog(0, "SignedPDFServer.verify() [Start]", this);
		log.outLog(4, "field:"+field, this);
		

		// Verification needs neither slot nor password, so a new CryptoVerify is built with no
		// server state.
		CryptoVerify cryptoVerify = new CryptoVerify(); 

		m_strField = field;
		
		// The verifier's statuses are returned uninspected; an unsuccessful verification shows up
		// only in this array or as a thrown SPDFException.
		VeriStatus[] veriStatus = cryptoVerify.verify(field, signPDFData); // throws SPDFException
		
		log.outLog(0, "SignedPDFServer.verify() [End] before return", this);
		return veriStatus;
	}


	/**
	 * Set ES coordinate of a signature with 40bitEncrypto.
	 * 
	 * <br>This function set ES coordinate of a signature.<br>
	 * This function is the same processing of sign(), but the only setting value of
	 * defParam is changed. Please set the information to add when setting the 
	 * setting value to SignInfo class of a parameter using following AccessSignInfo 
	 * classes' function.　Please refer to a function explanation of 
	 * AccessSignInfo class about the explanation of the function. <br>
	 * <br>
	 * <b>setESInfo()</b> : Set ES setting information. <br>
	 * <b>setESTSAURL()</b> : Set URL of TSA server uses for creation of a signature time stamp. <br>
	 * setESTSAURL() becomes necessary besides setESInfo().<br>
	 * <br>
	 * <b>Parameters:</b><br>
	 * <b>field           </b>:  Field name acquiring signature. <br>
	 * <b>pdfData         </b>: Target data. <br>
	 * <b>userPassword    </b>: User password.<br>
	 * <b>ownerPassword   </b>: Owner password. <br>
	 * <br>Set the following permission to <b>permitPrint</b>,  <b>permitUpdate</b>, 
	 * <b>permitCopy</b>,  <b>permitInsert</b>: Permission setting for users.
	 * <b>SPDFS_ENCRYPTO_PERMIT_OFF           </b>:  Permit Nothing. <br>
	 * <b>SPDFS_ENCRYPTO_PERMIT_ON            </b>:  Permit All. <br>
	 * <b>SPDFS_ENCRYPTO_PERMIT_PRINT_LOWRESO </b>:  Allow printing, only low resolution.<br>
	 * <b>SPDFS_ENCRYPTO_PERMIT_ASSEMBLY      </b>:  Allow document assembly. <br>
	 * <b>SPDFS_ENCRYPTO_PERMIT_INSERT_SIGN   </b>:  Allow signature and input of form fields.<br>
	 * <b>SPDFS_ENCRYPTO_PERMIT_INSERT_ANNOTATION  </b>:  Allow comments. <br>
	 * <b>SPDFS_ENCRYPTO_PERMIT_UPDATE_DOC         </b>:  Allow document updating. <br>
	 * <br><b>Return:</b><br>
	 * <b>PDFData[]</b>: Signature result. <br>
	 * <br><b>Exceptions:</b><br>
	 * <b>SPDFException</b>: Thrown when an internal or PKIZ error occurs.<br>
	 */
  	public PDFData[] signESEncrypto40(String field, PDFData[] pdfDatas,
  									String userPassword, String ownerPassword,
  									int permitPrint,     int permitUpdate,
  									int permitCopy,    	 int permitInsert)
  		throws SPDFException
	{
  		// The start and end log text here omits the class name that the other methods include.
  		log.outLog(0, "signESEncrypto40() [Start]", this);
		log.outLog(4, "field:"+field, this);
		log.outLog(4, "permitPrint:"+permitPrint, this);
		log.outLog(4, "permitUpdate:"+permitUpdate, this);
		log.outLog(4, "permitCopy:"+permitCopy, this);
		log.outLog(4, "permitInsert:"+permitInsert, this);

		// This builds a new CryptoESSign from the status class current at this call, as signES
		// does.
		CryptoESSign m_cryptoESSign = new CryptoESSign(m_classSignStatus);

		m_strField = field;
		
    	// The 40-bit permissions and passwords overwrite each document's SignInfo in place; the ES
    	// settings the caller put in SignInfo remain for CryptoESSign to use.
    	for(int i=0;i<pdfDatas.length;i++)
			AccessSignInfo.setEncryptPermission40(pdfDatas[i].getDefParam(),
						userPassword, ownerPassword, permitPrint, permitUpdate, 
						permitCopy, permitInsert);
		// No status check follows; per-document results go back to the caller as the worker
		// produced them.
		PDFData[] retDatas = m_cryptoESSign.signES(m_iSlot, m_strPassword, field, pdfDatas); // throws SPDFException
		log.outLog(0, "signESEncrypto40() [End] before return", this);
		return retDatas;
	}

  	
	/**
	 * Set ES coordinate of a signature with 128bitEncrypto.
	 * 
	 * <br>This function set ES coordinate of a signature.<br>
	 * This function is the same processing of sign(), but the only setting value of
	 * defParam is changed. Please set the information to add when setting the 
	 * setting value to SignInfo class of a parameter using following AccessSignInfo 
	 * classes' function.　Please refer to a function explanation of 
	 * AccessSignInfo class about the explanation of the function. <br>
	 * <br>
	 * <b>setESInfo()</b> : Set ES setting information. <br>
	 * <b>setESTSAURL()</b> : Set URL of TSA server uses for creation of a signature time stamp. <br>
	 * setESTSAURL() becomes necessary besides setESInfo().<br>
	 * <br>
	 * <b>Parameters:</b><br>
	 * <b>field           </b>:  Field name acquiring signature. <br>
	 * <b>pdfData         </b>: Target data. <br>
	 * <b>userPassword    </b>: User password.<br>
	 * <b>ownerPassword   </b>: Owner password. <br>
	 * <br>Set the following constant to <b>permitAccessible</b>, <b> permitCopy   </b>, 
	 * <b>permitUpdate    </b> and <b> permitPrint    </b>: Permission setting for users. <br>
	 * <b>SPDFS_ENCRYPTO_PERMIT_OFF           </b>:  Permit Nothing. <br>
	 * <b>SPDFS_ENCRYPTO_PERMIT_ON            </b>:  Permit All. <br>
	 * <b>SPDFS_ENCRYPTO_PERMIT_PRINT_LOWRESO </b>:  Allow printing, only low resolution.<br>
	 * <b>SPDFS_ENCRYPTO_PERMIT_ASSEMBLY      </b>:  Allow document assembly. <br>
	 * <b>SPDFS_ENCRYPTO_PERMIT_INSERT_SIGN   </b>:  Allow signature and input of form fields.<br>
	 * <b>SPDFS_ENCRYPTO_PERMIT_INSERT_ANNOTATION  </b>:  Allow comments. <br>
	 * <b>SPDFS_ENCRYPTO_PERMIT_UPDATE_DOC         </b>:  Allow document updating. <br>
	 * <b>EncryptRevison                           </b>:  Select Encryption revison. <br>
	 * <br><b>Return:</b><br>
	 * <b>PDFData[]</b>: Signature result. <br>
	 * <br><b>Exceptions:</b><br>
	 * <b>SPDFException</b>: Thrown when an internal or PKIZ error occurs.<br>
	 */
  	public PDFData[] signESEncrypto128(String field, PDFData[] pdfDatas,
  									String userPassword, String ownerPassword,
  									int permitAccessible, int permitCopy,
  									int permitUpdate,     int permitPrint,
  									int EncryptRevison)
  		throws SPDFException
	{
  		log.outLog(0, "SignedPDFServer.signESEncrypto128() [Start]", this);
		log.outLog(4, "field:"+field, this);
		log.outLog(4, "permitAccessible:"+permitAccessible, this);
		log.outLog(4, "permitCopy:"+permitCopy, this);
		log.outLog(4, "permitUpdate:"+permitUpdate, this);
		log.outLog(4, "permitPrint:"+permitPrint, this);
		log.outLog(4, "EncryptRevison:"+EncryptRevison, this);
		
		
		// A fresh ES worker is built here too, so the shared CryptoSign is never used on this
		// path.
		CryptoESSign m_cryptoESSign = new CryptoESSign(m_classSignStatus);

		m_strField = field;
		
    	// The 128-bit settings and the chosen revision are applied to every document. There is no
    	// default revision here, unlike the eight-argument signEncrypto128.
    	for(int i=0;i<pdfDatas.length;i++)
			AccessSignInfo.setEncryptPermission128(pdfDatas[i].getDefParam(),
						userPassword, ownerPassword, permitAccessible, permitCopy, 
						permitUpdate, permitPrint, EncryptRevison);
		// Results are returned without a status check, as in the other array-returning signing
		// methods.
		PDFData[] retDatas = m_cryptoESSign.signES(m_iSlot, m_strPassword, field, pdfDatas); // throws SPDFException
		log.outLog(0, "SignedPDFServer.signESEncrypto128() [End] before return", this);
		return retDatas;
	}

	/**
	 * Add a time stamp to an encrypted Signed PDF.
	 * 
	 * <br>This function adds a time stamp to the signature of the given field.<br>
	 * <br>
	 * 
	 * <br><b>Parameters:</b><br>
	 * <b>field</b>:  Field name of the signature. <br>
	 * <b>signPDFData</b>: Target data. <br>
	 * <b>passwordDecrypto</b>: Password to decrypt the PDF. <br>
	 * <br><b>Return:</b><br>
	 * <b>byte[]</b>: PDF with time stamp. <br>
	 * <br><b>Exceptions:</b><br>
	 * <b>SPDFException</b>: Thrown when an internal or PKIZ error occurs. <br>
	 */
  	public byte[] setTimeStamp(String field, byte[] signPDFData, String passwordDecrypto)
  		throws SPDFException
	{
		log.outLog(0, "SignedPDFServer.setTimeStamp() [Start]", this);
		log.outLog(4, "field:"+field, this);
		// Only whether a password was given is logged, shown as **** or null, so the password text
		// never reaches the log.
		log.outLog(4, "passwordDecrypto:"+(passwordDecrypto != null ? "****" : "null"), this);


		// This path builds a fresh time-stamp worker, as the unencrypted overload does.
		CryptoSetTimeStamp cryptoSetTimeStamp = new CryptoSetTimeStamp(); 

		m_strField = field;

		// The decryption password goes only to the time-stamp worker; the server's own password is
		// not used here.
		byte[] timeStampSignPDFData = cryptoSetTimeStamp.setTimeStamp(field, signPDFData, passwordDecrypto); // throws SPDFException
    	
		log.outLog(0, "SignedPDFServer.setTimeStamp() [End] before return", this);
		return timeStampSignPDFData;
	}

  	
	/**
	 * Verify an encrypted ES_Signed PDF.
	 * 
	 * <br>This function verify the PDF signed.<br>
	 * The signature field to be verified is only one.<br>
	 * <br>
	 * 
	 * <br><b>Parameters:</b><br>
	 * <b>field</b>:  Field name to be verified. <br>
	 * <b>signPDFData</b>: Target data. <br>
	 * <b>passwordDecrypto</b>: Password to decrypt the PDF. <br>
	 * <br><b>Return:</b><br>
	 * <b>VeriStatus[]</b>: Signature verification result. <br>
	 * <br><b>Exceptions:</b><br>
	 * <b>SPDFException</b>: Thrown when an internal or PKIZ error occurs. <br>
	 */
  	public VeriStatus[] verify(String field, byte[] signPDFData, String passwordDecrypto)
  		throws SPDFException
	{
		log.outLog(0, "SignedPDFServer.verify() [Start]", this);
		log.outLog(4, "field:"+field, this);
		// The password is masked in the same way as in setTimeStamp.
		log.outLog(4, "passwordDecrypto:"+(passwordDecrypto != null ? "****" : "null"), this);
		
		CryptoVerify cryptoVerify = new CryptoVerify(); 

		m_strField = field;
		
		// The decryption password is passed only to the verifier. The returned statuses are not
		// inspected here.
		VeriStatus[] veriStatus = cryptoVerify.verify(field, signPDFData, passwordDecrypto); // throws SPDFException
		
		log.outLog(0, "SignedPDFServer.verify() [End] before return", this);
		return veriStatus;
	}

  	
	/**
	 * Generate an extension signature.
	 * 
	 * <br>This function generates an extension signature for the given PDF.<br>
	 * <br>
	 * 
	 * <br><b>Parameters:</b><br>
	 * <b>bPDFDocument</b>: Target data. <br>
	 * <br><b>Return:</b><br>
	 * <b>ExtensionSignStatus</b>: Extension signature result. <br>
	 * <br><b>Exceptions:</b><br>
	 * <b>SPDFException</b>: Thrown when an internal or PKIZ error occurs. <br>
	 */
  	public ExtensionSignStatus generateExtensionSign(byte[] bPDFDocument)
  		throws SPDFException
	{
		log.outLog(0, "SignedPDFServer.generateExtensionSign() [Start]", this);
		
		// Slot, password and field play no part; m_strField keeps whatever an earlier call stored.
		CryptoExtensionSign cryptoExSign = new CryptoExtensionSign(); // 信頼検証用付加署名
		
		// The status object from the worker is returned as is; callers must check it themselves.
		ExtensionSignStatus exSignStatus = cryptoExSign.generateExtensionSign(bPDFDocument);
		
		log.outLog(0, "SignedPDFServer.generateExtensionSign() [End] before return", this);
		return exSignStatus;
	}
	
  	
	/**
	 * Generate an extension signature for an encrypted PDF.
	 * 
	 * <br>This function generates an extension signature for the given PDF.<br>
	 * <br>
	 * 
	 * <br><b>Parameters:</b><br>
	 * <b>bPDFDocument</b>: Target data. <br>
	 * <b>passwordDecrypto</b>: Password to decrypt the PDF. <br>
	 * <br><b>Return:</b><br>
	 * <b>ExtensionSignStatus</b>: Extension signature result. <br>
	 * <br><b>Exceptions:</b><br>
	 * <b>SPDFException</b>: Thrown when an internal or PKIZ error occurs. <br>
	 */
  	public ExtensionSignStatus generateExtensionSign(byte[] bPDFDocument, String passwordDecrypto)
  		throws SPDFException
	{
		log.outLog(0, "SignedPDFServer.generateExtensionSign() [Start]", this);
		// The password is masked in the log in the same way as in setTimeStamp and verify.
		log.outLog(4, "passwordDecrypto:"+(passwordDecrypto != null ? "****" : "null"), this);
		
		CryptoExtensionSign cryptoExSign = new CryptoExtensionSign(); // 信頼検証用付加署名
		
		// The decryption password goes only to this worker, which is discarded after the call.
		ExtensionSignStatus exSignStatus = cryptoExSign.generateExtensionSign(bPDFDocument, passwordDecrypto);
		
		log.outLog(0, "SignedPDFServer.generateExtensionSign() [End] before return", this);
		return exSignStatus;
	}
	
	/**
	 * Set the class of MistyguardAPI result status.
	 * 
	 * <br>Set the class of MistyguardAPI result status.<br>
	 * <br>
	 * <b>Parameters:</b><br>
	 * <b>type</b>: The class of result status.<br>
	 */
  	public void setSignStatusType(Class type)
  	{
		// Later ES calls use the new type at once, but the shared CryptoSign uses it only if it
		// has not been created yet.
		m_classSignStatus = type;
	}

	/**
	 * Obtains the character string expressing SignedPDFServer.
	 * 
	 * <br>This function converts and returns the content of class to the character string.<br>
	 * <br>
	 * <br><b>Return:</b><br>
	 * <b>String</b>: Character string of content of class. <br>
	 */
    public String toString() {
        // separator is not declared in this class; every entry ends with it.
        String str = "Signed PDF Server :" + separator;
        str += "Version Java 3.10" + separator;
        str += "Copyright (C) EXAMPLE VENDOR INC." + separator;
        // The slot and the last field name are the only instance values printed; the password
        // never appears in the output.
        str += "m_iSlot = " + m_iSlot + separator;

        str += "m_strField is ";
        // Null is printed as the word null rather than left empty, so an unused server is easy to
        // spot.
        if (m_strField != null) {
            str += m_strField;
        } else {
            str += "null";
        }
        str += separator;

        // The second separator leaves an empty line at the end of the text.
        str += separator;
        return str;
    }

	/**
	 * Main
	 * 
	 * <br> This function displays the information (system information) of the product.<br>
	 * <br>
	 * <br><b>Parameters:</b><br>
	 * <b>args</b>: Arguments specified in execution.<br>
	 */
	public static void main(String args[])
	{
        // This prints product text and standard JVM system properties only; args is ignored and no
        // server object is created.
        System.out.println(" ");
        System.out.println("SignedPDF Server for Java Version 3.10");
        System.out.println("    Copyright (C) EXAMPLE VENDOR INC.");
        System.out.println(" ");
        System.out.println("System Information :");
        System.out.println("- Operating System Name          : " + System.getProperty("os.name"));
        System.out.println("- Operating System Version       : " + System.getProperty("os.version"));
        System.out.println("- Operating System Architecture  : " + System.getProperty("os.arch"));
        System.out.println("- Java Version                   : " + System.getProperty("java.version"));
        System.out.println("- Java Vendor                    : " + System.getProperty("java.vendor"));
        System.out.println("- Java Class Path                : " + System.getProperty("java.class.path"));
        System.out.println("- Java Installation Directory    : " + System.getProperty("java.home"));
        System.out.println("- Character Encoding             : " + System.getProperty("file.encoding"));
	}
}
