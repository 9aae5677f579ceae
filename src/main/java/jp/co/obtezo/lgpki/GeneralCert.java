/*
 * Holds one DER-encoded certificate and uses native calls from the mdisJNI_GeneralCert library to
 * read its fields into String members when the data is set. Base64 or hex text from the
 * constructor or setCertData(String, int) is decoded to DER and passed to setCertData(byte[]).
 * That method calls one native getter per field, checks the shared error slot after each call,
 * turns byte results into text, and then derives the certificate type. The getters only return
 * these cached values. isValid runs a native check of this certificate against a reference while
 * holding Pkilib.mutex.
 */
package jp.co.obtezo.lgpki;

public class GeneralCert {

	static {
		// The native methods declared at the end of the class can only be called after this
		// library is loaded, so the load comes first in the static block.
		System.loadLibrary("mdisJNI_GeneralCert");
		// The setup file path is copied once, when the class is first initialized. The isValid
		// methods test this copy, not Pkilib.m_setupFilePath, so a later change to Pkilib's field
		// is not seen here.
		certVerifyInfoFile = Pkilib.m_setupFilePath;
	}
	protected static String certVerifyInfoFile;
	/**
	 * This value is passed unchanged to Pkilib.mutex.tryAcquire in both isValid methods. It stays
	 * -1 until setTimeout is called, and it is set per instance.
	 */
	private int timeout = -1;

	/**
	 * set the timeout used when acquiring the library mutex
	 * 
	 * @param timeout
	 *            int timeout value
	 * @return int the timeout value that was set
	 */
	public int setTimeout(int timeout)
	{
		this.timeout = timeout;
		return this.timeout;
	}

	protected String issuer;
	protected String dn;
	protected String issuerAltName;
	protected String subjectAltName;
	protected String serial;
	protected String validityBefore;
	protected String validityAfter;
	/**
	 * Not read from the certificate. CertEstimator.certToId computes it after every other field
	 * has been filled.
	 */
	protected int certTypeId;
	protected String certTypeString;
	protected String corporateName;
	protected String registeredNumber;
	protected String corporateAddress;
	protected String representativeDirectorName;
	protected String representativeDirectorTitle;
	protected String registryOffice;
	/**
	 * The last DER bytes given to setCertData(byte[]). getCertData, isValid, isEqual and
	 * getPolicyId all work from this array.
	 */
	protected byte[] derEncCert;
	
	/**
	 * These two values are the only encodings accepted by the constructor, setCertData(String,
	 * int) and getCertData.
	 */
	public static final int L_LGPKI_MC_ENCODE_BASE64 = 0x0000;
	public static final int L_LGPKI_MC_ENCODE_HEX = 0x0001;
	
	/**
	 * [Constructor]
	 * 
	 * @param encodedCertData
	 *            String encoded certificate data
	 * @param kindOfEncoding
	 *            int L_LGPKI_MC_ENCODE_BASE64 or L_LGPKI_MC_ENCODE_HEX.
	 * 
	 * @exception LgpkiException
	 *                LgpkiException is thrown when encodedCertData is null or
	 *                empty, or kindOfEncoding is invalid, or the string value
	 *                of the certificate is invalid.
	 *                ErrorCode: Described below. 32999998, 34999999
	 */
	public GeneralCert(String encodedCertData, int kindOfEncoding)
			throws LgpkiException {
		ErrorLog.log(0, null, "GeneralCert(String, int)");
		if (encodedCertData == null || "".equals(encodedCertData)) {
			ErrorLog.outerError("32999998",
					"encodedCertData", "GeneralCert(String, int)");
		}
		// The literals 0 and 1 are the values of L_LGPKI_MC_ENCODE_BASE64 and
		// L_LGPKI_MC_ENCODE_HEX, so any other code is reported with 32999998.
		if (kindOfEncoding != 0 && kindOfEncoding != 1) {
			ErrorLog.outerError("32999998",
					"kindOfEncoding", "GeneralCert(String, int)");
		}
		// The constructor repeats setCertData's argument checks and then delegates, so a new
		// object's fields come only from that parsing path.
		setCertData(encodedCertData, kindOfEncoding);
		ErrorLog.log(1, null, "GeneralCert(String, int)");
	}

	/**
	 * get the issuer of the GeneralCert
	 * 
	 * @return java.lang.String issuer of the GeneralCert
	 */
	public String getIssuer() {
		return issuer;
	}

	/**
	 * get the serial number of the GeneralCert
	 * 
	 * @return java.lang.String serial number of the GeneralCert
	 */
	public String getSerial() {
		return serial;
	}

	/**
	 * get the dn of the GeneralCert
	 * 
	 * @return java.lang.String dn of the GeneralCert
	 */
	public String getDn() {
		return dn;
	}

	/**
	 * get the issuerAltName of the GeneralCert
	 * 
	 * @return java.lang.String issuerAltName of the GeneralCert
	 */
	public String getIssuerAltName() {
		return issuerAltName;
	}

	/**
	 * get the subjectAltName of the GeneralCert
	 * 
	 * @return java.lang.String subjectAltName of the GeneralCert
	 */
	public String getSubjectAltName() {
		return subjectAltName;
	}

	/**
	 * get the validityBefore of the GeneralCert
	 * 
	 * @return java.lang.String validityBefore of the GeneralCert
	 */
	public String getValidityBefore() {
		return validityBefore;
	}

	/**
	 * get the validityAfter of the GeneralCert
	 * 
	 * @return java.lang.String validityAfter of the GeneralCert
	 */
	public String getValidityAfter() {
		return validityAfter;
	}

	/**
	 * get the certTypeId of the GeneralCert
	 * 
	 * @return int certTypeId of the GeneralCert
	 */
	public int getCertTypeId() {
		return certTypeId;
	}

	/**
	 * get the certTypeString of the GeneralCert
	 * 
	 * @return java.lang.String certTypeString of the GeneralCert
	 */
	public String getCertTypeString() {
		return certTypeString;
	}

	/**
	 * get the corporateName of the GeneralCert
	 * 
	 * @return java.lang.String corporateName of the GeneralCert
	 */
	public String getCorporateName() {
		return corporateName;
	}

	/**
	 * get the registered number of the GeneralCert
	 * 
	 * @return java.lang.String registeredNumber of the GeneralCert
	 */
	public String getRegisteredNumber() {
		return registeredNumber;
	}

	/**
	 * get the the corporate address of the GeneralCert
	 * 
	 * @return java.lang.String corporateAddress of the GeneralCert
	 */
	public String getCorporateAddress() {
		return corporateAddress;
	}

	/**
	 * get the representative director name of the GeneralCert
	 * 
	 * @return java.lang.String representativeDirectorName of the GeneralCert
	 */
	public String getRepresentativeDirectorName() {
		return representativeDirectorName;
	}

	/**
	 * get the representative director title of the GeneralCert
	 * 
	 * @return java.lang.String representativeDirectorTitle of the GeneralCert
	 */
	public String getRepresentativeDirectorTitle() {
		return representativeDirectorTitle;
	}

	/**
	 * get the registry office of the GeneralCert
	 * 
	 * @return java.lang.String registryOffice of the GeneralCert
	 */
	public String getRegistryOffice() {
		return registryOffice;
	}

	/**
	 * set certificate data of the GeneralCert
	 * 
	 * @param encodedCertData
	 *            String encoded certificate data
	 * @param kindOfEncoding
	 *            int L_LGPKI_MC_ENCODE_BASE64 or L_LGPKI_MC_ENCODE_HEX.
	 * 
	 * @exception LgpkiException
	 *                LgpkiException is thrown when encodedCertData is null or
	 *                empty, or kindOfEncoding is invalid, or the string value
	 *                of the certificate is invalid. ErrorCode: Described below.
	 *                32999998, 34999999
	 */
	public void setCertData(String encodedCertData, int kindOfEncoding)
			throws LgpkiException {
		ErrorLog.log(0, null, "setCertData(String, int)");
		if (encodedCertData == null || "".equals(encodedCertData)) {
			ErrorLog.outerError("32999998",
					"encodedCertData", "setCertData(String, int)");
		}
		if (kindOfEncoding != 0 && kindOfEncoding != 1) {
			ErrorLog.outerError("32999998",
					"kindOfEncoding", "setCertData(String, int)");
		}
		byte[] derData = null;

		// Decoding failures are sorted by type. Index and argument errors from the decoder are
		// reported as 32999998 along with the exception message. Any other exception is reported
		// as 34999999.
		if (kindOfEncoding == L_LGPKI_MC_ENCODE_BASE64) {
			try
			{
				derData = Base64Encoder.decode(encodedCertData);
			}
			catch (IndexOutOfBoundsException e)
			{
				ErrorLog.outerError("32999998", e.getMessage() + ":invalid Base64 encoded data (invalid char)", "setCertData(String, int)");				
			}
			catch (IllegalArgumentException e)
			{
				ErrorLog.outerError("32999998", e.getMessage() + ":invalid Base64 encoded data (arguments)", "setCertData(String, int)");
			}
			catch (Exception e)
			{
				ErrorLog.outerError("34999999", "invalid Base64 encoded data", "setCertData(String, int)");
			}
		} else if (kindOfEncoding == L_LGPKI_MC_ENCODE_HEX) {
			// HexEncoder.decode reports odd-length input and non-hex characters on its own, so no
			// try block is needed here.
			derData = HexEncoder.decode(encodedCertData);
		} else {
			ErrorLog.outerError("32999998",
					"kindOfEncoding", "setCertData(String, int)");
		}
		// All field extraction happens in the byte[] overload. This method only turns the text
		// into DER bytes.
		setCertData(derData);
		ErrorLog.log(1, null, "setCertData(String, int)");
	}

	protected boolean setCertData(byte[] derEncCert) throws LgpkiException {
		ErrorLog.log(0, null, "setCertData(byte[])");
		// Both null and a zero-length array are reported as 32999998 before any native call can
		// receive them.
		if (derEncCert == null || derEncCert.length <= 0) {
			ErrorLog.outerError("32999998", "certData",
					"setCertData(byte[])");
		}
		// Only the reference is stored, so later changes the caller makes to the array are visible
		// through getDerEncCert and getCertData.
		this.derEncCert = derEncCert;
		// One shared slot receives the native status of every call below. Each check runs straight
		// after its own call, so a failure is reported against the name of the call that caused
		// it.
		int[] jniErrorCode = new int[1];
		// Two converters are needed because the fields use different encodings. Issuer, subject
		// and alternative names are decoded as Shift_JIS, and the corporate fields further down
		// are decoded as UTF-8.
		MBCharConverter converterUTF8 = new MBCharConverter("UTF-8");
		MBCharConverter converterSJIS = new MBCharConverter("Shift_JIS");

		String returnValueString;
		String returnValueByte;
		byte[] returnValueBytes;

		// This call is the only getter that returns a String directly, so it needs no charset
		// conversion.
		returnValueString = LgGetCertInfoSerialNoJNI(this.derEncCert,
				this.derEncCert.length, jniErrorCode);
		LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong(
				"LgGetCertInfoSerialNoJNI", jniErrorCode);
		this.serial = returnValueString;

		returnValueByte = converterSJIS.getString(LgGetCertInfoIssuerDNJNI(
				this.derEncCert, this.derEncCert.length, jniErrorCode));
		LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong(
				"LgGetCertInfoIssuerDNJNI", jniErrorCode);
		this.issuer = returnValueByte;

		returnValueByte = converterSJIS.getString(LgGetCertInfoSubjectDNJNI(
				this.derEncCert, this.derEncCert.length, jniErrorCode));
		LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong(
				"LgGetCertInfoSubjectDNJNI", jniErrorCode);
		this.dn = returnValueByte;

		returnValueByte = converterSJIS
				.getString(LgGetCertInfoIssuerAltNameJNI(this.derEncCert,
						this.derEncCert.length, jniErrorCode));
		LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong(
				"LgGetCertInfoIssuerAltNameJNI", jniErrorCode);
		this.issuerAltName = returnValueByte;

		returnValueByte = converterSJIS
				.getString(LgGetCertInfoSubjectAltNameJNI(this.derEncCert,
						this.derEncCert.length, jniErrorCode));
		LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong(
				"LgGetCertInfoSubjectAltNameJNI", jniErrorCode);
		this.subjectAltName = returnValueByte;

		// The native call fills two caller-allocated 14-byte buffers. Their size has to match what
		// LgGetCertInfoValidityJNI writes.
		returnValueBytes = new byte[14];
		byte[] valiBefore = returnValueBytes;
		byte[] valiAfter = new byte[14];
		LgGetCertInfoValidityJNI(this.derEncCert,
				this.derEncCert.length, valiBefore, valiAfter, jniErrorCode);
		LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong(
				"LgGetCertInfoValidityJNI", jniErrorCode);
		// new String(byte[]) decodes with the platform default charset, unlike the Shift_JIS and
		// UTF-8 converters used for the other fields.
		this.validityBefore = new String(valiBefore);
		this.validityAfter = new String(valiAfter);

		// This call and the ones below read the corporate fields: name, registered number,
		// address, representative director name and title, and registry office. Each result is
		// decoded as UTF-8.
		returnValueString = converterUTF8
				.getString(LgGetCertInfoRCICorporateNameJNI(this.derEncCert,
						this.derEncCert.length, jniErrorCode));
		LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong(
				"LgGetCertInfoRCICorporateNameJNI", jniErrorCode);
		this.corporateName = returnValueString;

		returnValueString = converterUTF8
				.getString(LgGetCertInfoRCIRegisteredNumberJNI(this.derEncCert,
						this.derEncCert.length, jniErrorCode));
		LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong(
				"LgGetCertInfoRCIRegisteredNumberJNI", jniErrorCode);
		this.registeredNumber = returnValueString;

		returnValueString = converterUTF8
				.getString(LgGetCertInfoRCICorporateAddressJNI(this.derEncCert,
						this.derEncCert.length, jniErrorCode));
		LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong(
				"LgGetCertInfoRCICorporateAddressJNI", jniErrorCode);
		this.corporateAddress = returnValueString;

		returnValueString = converterUTF8
				.getString(LgGetCertInfoRCIRepresentativeDirectorNameJNI(
						this.derEncCert, this.derEncCert.length, jniErrorCode));
		LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong(
				"LgGetCertInfoRCIRepresentativeDirectorNameJNI", jniErrorCode);
		this.representativeDirectorName = returnValueString;

		returnValueString = converterUTF8
				.getString(LgGetCertInfoRCIRepresentativeDirectorTitleJNI(
						this.derEncCert, this.derEncCert.length, jniErrorCode));
		LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong(
				"LgGetCertInfoRCIRepresentativeDirectorTitleJNI", jniErrorCode);
		this.representativeDirectorTitle = returnValueString;

		returnValueString = converterUTF8
				.getString(LgGetCertInfoRCIRegistryOfficeJNI(this.derEncCert,
						this.derEncCert.length, jniErrorCode));
		LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong(
				"LgGetCertInfoRCIRegistryOfficeJNI", jniErrorCode);
		this.registryOffice = returnValueString;

		// convert CertType
		this.certTypeId = CertEstimator.certToId(this);
		this.certTypeString = CertEstimator.idToString(this.certTypeId);

		ErrorLog.log(1, null, "setCertData(byte[])");
		// Every failure along the way goes through the error reporting, so true is the only value
		// returned here.
		return true;
	}

	/**
	 * get the DER encoded certificate data
	 * 
	 * @return byte[] DER encoded certificate data
	 */
	protected byte[] getDerEncCert()
	{
		// Returns the stored array itself, not a copy, so callers must not change it.
		return this.derEncCert;
	}

	/**
	 * get the certData
	 * 
	 * @param encoding
	 *            int L_LGPKI_MC_ENCODE_BASE64 or L_LGPKI_MC_ENCODE_HEX.
	 * @return java.lang.String certData
	 * 
	 * @exception LgpkiException
	 *                - LgpkiException is thrown when certData is not set or
	 *                the kindOfEncoding is invalid. ErrorCode: 33100001,
	 *                32999998
	 */
	public String getCertData(int encoding) throws LgpkiException {
		ErrorLog.log(0, null, "getCertData()");
		// Reports 33100001 when no certificate data has been set.
		if (this.derEncCert == null) {
			ErrorLog.outerError("33100001",
					"certData is null", "getCertData()");
		}
		if (encoding == L_LGPKI_MC_ENCODE_BASE64) {
			// The exit is logged before encoding, so it is recorded even when the Base64 encoder
			// fails.
			ErrorLog.log(1, null, "getCertData()");
			try
			{
				return Base64Encoder.encode(derEncCert);
			}
			catch (IndexOutOfBoundsException e)
			{
				ErrorLog.outerError("32999998", e.getMessage() + ":invalid data (index)", "setCertData(String, int)");
			}
			catch (IllegalArgumentException e)
			{
				ErrorLog.outerError("32999998", e.getMessage() + ":invalid data (arguments)", "setCertData(String, int)");		
			}
			catch (Exception e)
			{
				ErrorLog.outerError("34999999", "invalid Base64 encoded data", "setCertData(String, int)");				
			}
		} else if (encoding == L_LGPKI_MC_ENCODE_HEX) {
			ErrorLog.log(1, null, "getCertData()");
			// Produces uppercase hex, two characters per byte, through HexEncoder.encode.
			return HexEncoder.encode(derEncCert);
		} else {
			ErrorLog.outerError("32999998",
					"kindOfEncoding", "getCertData()");
		}
		// Reached only when a reported error does not leave the method.
		return null;
	}

	/**
	 * Execute the certificate validation by the corresponding LGPKI setup file
	 * which is specified in the Pkilib object constructor's argument, using
	 * the certificate type of this object.
	 * 
	 * @param reference
	 *            GeneralCert,
	 * @exception LgpkiException
	 *                - If the setup file is not set, the error is 32999998.
	 *                - If the validation fails, the error reported by the
	 *                native call is thrown.
	 */
	public void isValid(GeneralCert reference) throws LgpkiException {
		ErrorLog.log(0, null, "isValid()");
		int[] jniErrorCode = new int[1];
		int[] jniPolicyLen = new int[1];
		String jniPolicyList = null;
		// Verification happens only when a setup file path was captured at class initialization.
		// Otherwise 32999998 is reported and no native call is made.
		if (GeneralCert.certVerifyInfoFile != null) {
			// The native verification runs inside Pkilib.mutex, which is shared across the
			// library. The finally block releases it even when the native call throws.
			Pkilib.mutex.tryAcquire(timeout);
			try
			{
				// Sends both DER arrays, this object's computed certTypeId and the error slot. The
				// reference certificate must be non-null and have its data set.
				LgCertVerifyVerifyWithVAJNI(derEncCert, derEncCert.length,
						this.getCertTypeId(), reference.derEncCert,
						reference.derEncCert.length, jniErrorCode);
			}
			finally
			{
				Pkilib.mutex.tryRelease();
			}
		} else {
			ErrorLog
					.outerError(
							"32999998",
							"encodedCertData",
							"LgCertVerifyVerifyWithVAJNI(byte[] , int , String , String , int[] , int[])");
		}
		// Runs after the lock has been released, so raising the native error never leaves the
		// mutex held.
		LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong(
				"LgCertVerifyVerifyWithVAJNI", jniErrorCode);
		ErrorLog.log(1, null, "isValid()");
	}

	/**
	 * Execute the certificate validation by the corresponding LGPKI setup file
	 * which is specified in the Pkilib object constructor's argument, using
	 * the given certificate type.
	 * 
	 * @param reference
	 *            GeneralCert,
	 * @param certTypeId
	 *            int certificate type used for the validation
	 * @exception LgpkiException
	 *                - If the setup file is not set, the error is 32999998.
	 *                - If the validation fails, the error reported by the
	 *                native call is thrown.
	 */
	public void isValid(GeneralCert reference, int certTypeId) throws LgpkiException {
		// Same flow as isValid(GeneralCert), except that the caller picks the certificate type
		// instead of using the one CertEstimator derived.
		ErrorLog.log(0, null,
				"isValid() with certTypeId");
		int[] jniErrorCode = new int[1];
		int[] jniPolicyLen = new int[1];
		String jniPolicyList = null;
		if (GeneralCert.certVerifyInfoFile != null) {
			Pkilib.mutex.tryAcquire(timeout);
			try
			{
				LgCertVerifyVerifyWithVAJNI(derEncCert, derEncCert.length,
						certTypeId, reference.derEncCert,
						reference.derEncCert.length, jniErrorCode);
			}
			finally
			{
				Pkilib.mutex.tryRelease();
			}
		} else {
			ErrorLog
					.outerError(
							"32999998",
							"encodedCertData",
							"LgCertVerifyVerifyWithVAJNI(byte[] , int , String , String , int[] , int[])");
		}
		LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong(
					"LgCertVerifyVerifyWithVAJNI", jniErrorCode);
		ErrorLog.log(1, null,
				"isValid() with certTypeId");
	}

	/**
	 * Compare the DER encoded data of this certificate with that of the
	 * reference certificate.
	 * 
	 * @param reference
	 *            GeneralCert,
	 * @return boolean true when both certificates hold the same data
	 */
	public boolean isEqual(GeneralCert reference) throws LgpkiException {
		ErrorLog.log(0, null, "isEqual()");
		// A null reference, or one with no data, counts as unequal and returns false, not an
		// error.
		if(reference==null){
			return false;
		}
		if (reference.getDerEncCert() == null) {
			return false;
		}
		byte[] newCertData = reference.getDerEncCert();
		try {
			// A length mismatch is rejected first. After that, each byte is compared in turn and
			// the method returns at the first difference. For example, arrays {1,2,3} and {1,2,4}
			// differ at index 2.
			if (this.getDerEncCert().length != newCertData.length) {
				return false;
			}
			for (int i = 0; i < newCertData.length; i++) {
				if (this.derEncCert[i] != newCertData[i]) {
					return false;
				}
			}
			return true;
		} finally {
			// The finally block logs the exit on every return path inside the try.
			ErrorLog.log(1, null, "isEqual()");
		}
	}

	/**
	 * get the Policy OIDs
	 *
	 * @return java.lang.String Policy OIDs
	 * 
	 * @exception LgpkiException
	 *                - LgpkiException is thrown when certData is not set or
	 *                the native call fails. ErrorCode: 33100001
	 */
	public String getPolicyId() throws LgpkiException{
		ErrorLog.log(0, null, "getPolicyId()");
		String returnStr=null;
		
		// Initialize jniPolicyLen
		int[] jniPolicyLen = new int[1];
		// The length slot is an in/out value: 512 goes into the native call, and the native code
		// may write the actual policy length back.
		jniPolicyLen[0]=512;
		
		// Initialize jniErrorCode
		int[] jniErrorCode = new int[1];
		
		if (this.getDerEncCert() == null) {
			ErrorLog.outerError("33100001",
					"certData is null", "getPolicyId()");
		} else {
			// The call fills jniErrorCode and may update jniPolicyLen[0].
			returnStr = LgCertVerifyGetPolicyJNI(this.getDerEncCert(),this.getDerEncCert().length,jniPolicyLen,jniErrorCode);
			
			// If return string is null
			if(null==returnStr){
				// A null result is reported with the native error code from the slot.
				ErrorLog.innerError(jniErrorCode[0],"CallingJNI","getPolicyId()");
			}
			
			// truncate the policy OIDs to the policy length
			if(returnStr.length()>jniPolicyLen[0]){
				returnStr=returnStr.substring(0,jniPolicyLen[0]);
			}
		 }
		 
		 // Runs on both branches, so a native failure is raised even when a string was returned.
		 LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong("LgCertVerifyGetPolicyJNI", jniErrorCode);
		 ErrorLog.log(1, null, "getPolicyId()");	
		 return returnStr;
	}

	/**
	 * Each native getter takes the DER bytes, their length and a one-element array for the status.
	 * LgpkiCommonCheck checks that status after each call.
	 */
	protected native String LgGetCertInfoSerialNoJNI(byte[] encodedCertData,
			int encodedCertDataLen, int[] jniErrorCode);

	protected native byte[] LgGetCertInfoIssuerDNJNI(byte[] encodedCertData,
			int encodedCertDataLen, int[] jniErrorCode);

	protected native byte[] LgGetCertInfoSubjectDNJNI(byte[] encodedCertData,
			int encodedCertDataLen, int[] jniErrorCode);

	protected native byte[] LgGetCertInfoIssuerAltNameJNI(
			byte[] encodedCertData, int encodedCertDataLen, int[] jniErrorCode);

	protected native byte[] LgGetCertInfoSubjectAltNameJNI(
			byte[] encodedCertData, int encodedCertDataLen, int[] jniErrorCode);

	/**
	 * Writes into the notBefore and notAfter arrays it is given and returns nothing.
	 */
	protected native void LgGetCertInfoValidityJNI(byte[] encodedCertData,
			int encodedCertDataLen, byte[] notBefore, byte[] notAfter,
			int[] JNIerrorCode);

	/**
	 * Writes only into errorCode. Success or failure is signalled through that slot alone.
	 */
	protected native void LgCertVerifyVerifyWithVAJNI(byte[] encodedCertData,
			int encodedCertDataLen, int certAppTypeId,
			byte[] currentEncodedCertData, int currentEncodedCertDataLen,
			int[] errorCode);

	protected native String LgCertVerifyGetPolicyJNI(byte[] encodedCertData,
			int encodedCertDataLen, int[] policyLen, int[] jniErrorCode);
	

	protected native byte[] LgGetCertInfoRCICorporateNameJNI(
			byte[] encodedCertData, int certDataLen, int[] errorCode);

	protected native byte[] LgGetCertInfoRCIRegisteredNumberJNI(
			byte[] encodedCertData, int certDataLen, int[] errorCode);

	protected native byte[] LgGetCertInfoRCICorporateAddressJNI(
			byte[] encodedCertData, int certDataLen, int[] errorCode);

	protected native byte[] LgGetCertInfoRCIRepresentativeDirectorNameJNI(
			byte[] encodedCertData, int certDataLen, int[] errorCode);

	protected native byte[] LgGetCertInfoRCIRepresentativeDirectorTitleJNI(
			byte[] encodedCertData, int certDataLen, int[] errorCode);

	protected native byte[] LgGetCertInfoRCIRegistryOfficeJNI(
			byte[] encodedCertData, int certDataLen, int[] errorCode);
}
