/*
 * Holds the LGPKI library's error codes as fixed strings, each "0x" followed by eight hex digits,
 * so callers can compare or report a code as text. The class has only public static final String
 * fields and no methods. Nothing here maps a code to a message or to an exception. Entries are
 * ordered by ascending numeric value, not by name group, so the CERTVERIFY, GETCERTINFO, GPKIUTIL
 * and JNI families are interleaved.
 */
package jp.co.obtezo.lgpki;

/**
 * Every value parses with Integer.parseInt(value.substring(2), 16) into a non-negative int,
 * because the largest entry, 0x4B000001, is below 0x7FFFFFFF. parseInt accepts both upper and
 * lower case hex letters, so a numeric comparison is not affected by the mixed digit case used
 * below.
 */
public class InnerErrorCode {
	/**
	 * This is the all-zero value. LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong likewise
	 * treats an int status of 0 as no error.
	 */
	public static final String E_LGPKI_NOERROR = "0x00000000";
	/**
	 * This is the only entry besides NOERROR with a leading 0 digit. Integer.toHexString of its
	 * int value gives "2010000" with no leading zero, so a string rebuilt as "0x" plus that output
	 * would not equal this constant.
	 */
	public static final String E_LGPKI_CERTVERIFY_VERIFY_STATUS_NORMAL = "0x02010000";
	/**
	 * The CERTVERIFY codes spread over leading digits 0x12, 0x22 and 0x42, while their last two
	 * digits are each used once. 18 and 19 are here, 08 and 1A are under 0x42, and the rest are
	 * under 0x22. 02 and 09 through 10 do not appear.
	 */
	public static final String E_LGPKI_CERTVERIFY_GET_VALUE_FAILED = "0x12010018";
	public static final String E_LGPKI_CERTVERIFY_INVALID_PARAMETER = "0x12010019";
	/**
	 * GETPOLICY codes use the 0x..0200xx form with last digits 21 to 29, each used once: 27 and 29
	 * under 0x12, 28 under 0x42, and 21 to 26 under 0x22.
	 */
	public static final String E_LGPKI_CERTVERIFY_GETPOLICY_NO_EXTENTION = "0x12020027";
	public static final String E_LGPKI_CERTVERIFY_GETPOLICY_POLICY_LENGTH = "0x12020029";
	/**
	 * The GPKIUTIL IER codes take the last three digits 101 to 129, every value exactly once. They
	 * are split across leading digits 0x1A (101 to 105 here), 0x2A and 0x4A, and the block
	 * continues in both later groups.
	 */
	public static final String E_LGPKI_GPKIUTIL_EID_IER_ALREADY_EXIST                    = "0x1A100101";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_ALREADY_EXIST_SAME_USERID        = "0x1A100102";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_ALREADY_INITIALIZED              = "0x1A100103";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_ALREADY_LOGIN                    = "0x1A100104";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_ALREADY_SETDEVICE                = "0x1A100105";
	/**
	 * VERIFY_STATUS_UNKNOWN and VERIFY_STATUS_FAILED sit in this 0x2201 block, while
	 * VERIFY_STATUS_NORMAL stands apart at 0x02010000.
	 */
	public static final String E_LGPKI_CERTVERIFY_VERIFYERR_CONSTRUCT_CERTPATH = "0x22010001";
	public static final String E_LGPKI_CERTVERIFY_REVOKED_CERT = "0x22010003";
	public static final String E_LGPKI_CERTVERIFY_CERTPOLICY_MISMATCH = "0x22010004";
	public static final String E_LGPKI_CERTVERIFY_VERIFY_STATUS_UNKNOWN = "0x22010005";
	public static final String E_LGPKI_CERTVERIFY_VA_CONNECTION_ERROR = "0x22010006";
	public static final String E_LGPKI_CERTVERIFY_VA_CONNECTION_TIMEOUT = "0x22010007";
	public static final String E_LGPKI_CERTVERIFY_LDAP_GET_ISSUER_CERT = "0x22010011";
	public static final String E_LGPKI_CERTVERIFY_INVALID_ISSUER_CERT = "0x22010012";
	public static final String E_LGPKI_CERTVERIFY_LDAP_GET_TA_CERT = "0x22010013";
	public static final String E_LGPKI_CERTVERIFY_CHECK_CERT_CVS = "0x22010014";
	public static final String E_LGPKI_CERTVERIFY_INVALID_VA_CERT = "0x22010015";
	public static final String E_LGPKI_CERTVERIFY_VERIFY_STATUS_FAILED = "0x22010016";
	public static final String E_LGPKI_CERTVERIFY_VERIFY_INVALID_VA_CERT = "0x22010017";
	public static final String E_LGPKI_CERTVERIFY_INVALID_TARGET_CERT = "0x2201001B";
	public static final String E_LGPKI_CERTVERIFY_GETPOLICY_CREATE = "0x22020021";
	public static final String E_LGPKI_CERTVERIFY_GETPOLICY_DESTROY = "0x22020022";
	public static final String E_LGPKI_CERTVERIFY_GETPOLICY_SET_PDU = "0x22020023";
	public static final String E_LGPKI_CERTVERIFY_GETPOLICY_GET_PARAMETER = "0x22020024";
	public static final String E_LGPKI_CERTVERIFY_GETPOLICY_GET_POLICY_NUMBER = "0x22020025";
	public static final String E_LGPKI_CERTVERIFY_GETPOLICY_GET_POLICY_ID = "0x22020026";
	/**
	 * GETCERTINFO codes of the form 0x..0000xx use last digits 01 to 0E once each. 01, 04 to 0A,
	 * 0D and 0E are under 0x24, and 02, 03, 0B and 0C are under 0x44.
	 */
	public static final String E_LGPKI_GETCERTINFO_INVALID_CERT_OBJECT = "0x24000001";
	public static final String E_LGPKI_GETCERTINFO_INVALID_CERT_PDU = "0x24000004";
	public static final String E_LGPKI_GETCERTINFO_INVALID_ISSUERSERIAL = "0x24000005";
	public static final String E_LGPKI_GETCERTINFO_CALL_SEQUENCE = "0x24000006";
	public static final String E_LGPKI_GETCERTINFO_INVALID_NAME_OBJECT = "0x24000007";
	public static final String E_LGPKI_GETCERTINFO_INVALID_DNSTRING = "0x24000008";
	public static final String E_LGPKI_GETCERTINFO_INVALID_VALIDITY = "0x24000009";
	public static final String E_LGPKI_GETCERTINFO_SMTK_UNKNOWN = "0x2400000A";
	public static final String E_LGPKI_GETCERTINFO_ICE_GET_INFO = "0x2400000D";
	public static final String E_LGPKI_GETCERTINFO_ICE_UNKNOWN = "0x2400000E";
	/**
	 * From here the third and fourth digits vary instead (0x2401 to 0x2407), and each block holds
	 * only 0001 or 0002. 0x2405 has no entry under 0x24, while MEMORY_ALLOC uses 0x44050001.
	 */
	public static final String E_LGPKI_GETCERTINFO_SERIAL_INPUT_DATA = "0x24010001";
	public static final String E_LGPKI_GETCERTINFO_ISSUER_INPUT_DATA = "0x24020001";
	public static final String E_LGPKI_GETCERTINFO_SUBJECT_INPUT_DATA = "0x24030001";
	public static final String E_LGPKI_GETCERTINFO_VALIDITY_INPUT_DATA = "0x24040001";
	public static final String E_LGPKI_GETCERTINFO_VALIDITY_CONVERT_TIME = "0x24040002";
	public static final String E_LGPKI_GETCERTINFO_SUBJECTALT_INPUT_DATA = "0x24060001";
	public static final String E_LGPKI_GETCERTINFO_ISSUERALT_INPUT_DATA = "0x24070001";
	/**
	 * These general JNI codes take 02 and 03 under 0x2A, while 01 (JNI_MEMORY) sits under 0x4A
	 * further down.
	 */
	public static final String E_LGPKI_JNI_NULL_PARAMETER = "0x2A000002";
	public static final String E_LGPKI_JNI_INVALID_PARAMETER = "0x2A000003";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_DEVICE                    = "0x2A100106";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_DEVICEINFO                = "0x2A100107";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_DEVICESTATUS              = "0x2A100108";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_FAIL_USERHDD_DESTROY      = "0x2A100109";
	/**
	 * From 0x2A10010a on, hex letters are lower case, unlike the upper case in the CERTVERIFY and
	 * GETCERTINFO entries. equals() on these strings is case sensitive, so "0x2A10010A" would not
	 * match this constant.
	 */
	public static final String E_LGPKI_GPKIUTIL_EID_IER_FATAL_DIRECTORY_PATH      = "0x2A10010a";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_FATAL_SETPARAM            = "0x2A10010b";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_FILE_ACCESS               = "0x2A10010c";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_FILE_TYPE                 = "0x2A10010d";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_INVALID_CERTPOLICY        = "0x2A10010e";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_INVALID_DATA              = "0x2A10010f";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_INVALID_FILENAME          = "0x2A100110";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_INVALID_KEYUSAGE          = "0x2A100111";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_INVALID_NEW_PIN           = "0x2A100112";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_INVALID_OLD_PIN           = "0x2A100113";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_INVALID_PARAM             = "0x2A100114";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_INVALID_PIN               = "0x2A100115";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_LIBINFO                   = "0x2A100116";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_LOADP11LIB                = "0x2A100117";
	/**
	 * 0x2A10011f follows 0x2A100117 directly because 0x118 to 0x11e are taken by the 0x4A entries
	 * MEM_FREE through NO_STORE.
	 */
	public static final String E_LGPKI_GPKIUTIL_EID_IER_NOT_LOGIN                 = "0x2A10011f";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_INVALID_SEED                        = "0x2A100121";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_INVALID_STRINGTYPE                  = "0x2A100122";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_INVALID_ATTRIBUTE                   = "0x2A100123";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_NOT_MYCERT                          = "0x2A100124";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_NOTRUSTANCHORCERT                   = "0x2A100125";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_INVALID_VALIDITY_PARAM              = "0x2A100127";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_FAIL_SIGVERIFY                      = "0x2A100128";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_FAIL_GETCERTFROMSIGNEDDATA          = "0x2A100129";
	/**
	 * X509CER codes take the last three digits 201 to 21b once each. Only 205 is under 0x4A, as
	 * X509CER_FATAL.
	 */
	public static final String E_LGPKI_GPKIUTIL_EID_X509CER_CERT_CONFLICT           = "0x2A100201";
	public static final String E_LGPKI_GPKIUTIL_EID_X509CER_CERTCHAIN_NOT_COMPLETE  = "0x2A100202";
	public static final String E_LGPKI_GPKIUTIL_EID_X509CER_DECODE                  = "0x2A100203";
	public static final String E_LGPKI_GPKIUTIL_EID_X509CER_DNSTRING                = "0x2A100204";
	public static final String E_LGPKI_GPKIUTIL_EID_X509CER_INVALID_AIA_EXTENSION   = "0x2A100206";
	public static final String E_LGPKI_GPKIUTIL_EID_X509CER_INVALID_ALGORITHM       = "0x2A100207";
	public static final String E_LGPKI_GPKIUTIL_EID_X509CER_INVALID_CERT            = "0x2A100208";
	public static final String E_LGPKI_GPKIUTIL_EID_X509CER_INVALID_CERT_EXTENSION  = "0x2A100209";
	public static final String E_LGPKI_GPKIUTIL_EID_X509CER_INVALID_CERT_PDU        = "0x2A10020a";
	public static final String E_LGPKI_GPKIUTIL_EID_X509CER_INVALID_CERT_SIGN_ALGORITHM = "0x2A10020b";
	public static final String E_LGPKI_GPKIUTIL_EID_X509CER_INVALID_CERT_VALIDITY   = "0x2A10020c";
	public static final String E_LGPKI_GPKIUTIL_EID_X509CER_INVALID_CRL             = "0x2A10020d";
	public static final String E_LGPKI_GPKIUTIL_EID_X509CER_INVALID_CRL_DP          = "0x2A10020e";
	public static final String E_LGPKI_GPKIUTIL_EID_X509CER_INVALID_CRL_EXTENSION   = "0x2A10020f";
	public static final String E_LGPKI_GPKIUTIL_EID_X509CER_INVALID_CRL_SIGN_ALGORITHM   =   "0x2A100210";
	public static final String E_LGPKI_GPKIUTIL_EID_X509CER_INVALID_CRL_VALIDITY    = "0x2A100211";
	public static final String E_LGPKI_GPKIUTIL_EID_X509CER_INVALID_CRL_VALIDITY_EXPIRD =   "0x2A100212";
	public static final String E_LGPKI_GPKIUTIL_EID_X509CER_INVALID_INCLUDE_POLICY  = "0x2A100213";
	public static final String E_LGPKI_GPKIUTIL_EID_X509CER_INVALID_PRIKEYINFO      = "0x2A100214";
	public static final String E_LGPKI_GPKIUTIL_EID_X509CER_INVALID_URL             = "0x2A100215";
	public static final String E_LGPKI_GPKIUTIL_EID_X509CER_ISSUERSERIAL            = "0x2A100216";
	public static final String E_LGPKI_GPKIUTIL_EID_X509CER_MISMATCH_CERT_PRIKEY    = "0x2A100217";
	public static final String E_LGPKI_GPKIUTIL_EID_X509CER_NO_AIA_EXTENSION    = "0x2A100218";
	public static final String E_LGPKI_GPKIUTIL_EID_X509CER_NO_MYCERT                      = "0x2A100219";
	public static final String E_LGPKI_GPKIUTIL_EID_X509CER_VALIDITY                      = "0x2A10021a";
	public static final String E_LGPKI_GPKIUTIL_EID_X509CER_CERTPOLICY_MISMATCH = "0x2A10021b";
	/**
	 * Connection codes 0x2A100303 and 0x4A100301 share the 3xx block, with 302 unused. The OCSP
	 * pair does the same, with 502 under 0x2A and 501 under 0x4A.
	 */
	public static final String E_LGPKI_GPKIUTIL_EID_CONNECTIONERR_TIMEOUT    = "0x2A100303";
	public static final String E_LGPKI_GPKIUTIL_EID_LDAP_NONE_ENTRY          = "0x2A100401";
	public static final String E_LGPKI_GPKIUTIL_EID_OCSPCONNECTIONERR_TIMEOUT = "0x2A100502";
	/**
	 * The VERIFYERR a0x codes alternate leading digits: a01 and a03 are under 0x2A, and a02 and
	 * a04 to a06 are under 0x4A.
	 */
	public static final String E_LGPKI_GPKIUTIL_VERIFYERR_NOT_TRUSTED_CERT        = "0x2A100a01";
	public static final String E_LGPKI_GPKIUTIL_VERIFYERR_CACERT_VALIDITY_EXPIRED  = "0x2A100a03";
	/**
	 * STORE codes run 0x2B000001 to 05. 0x4B000001 (STORE_NOT_EXIST) repeats the last digits
	 * 000001 of P12_NOT_EXIST. Unlike in the IER and X509CER blocks, the last digits alone do not
	 * identify a code here.
	 */
	public static final String E_LGPKI_JNI_STORE_STORE_P12_NOT_EXIST = "0x2B000001";
	public static final String E_LGPKI_JNI_STORE_STORE_INVALID_FILE = "0x2B000002";
	public static final String E_LGPKI_JNI_STORE_STORE_P12_CANNOT_OPEN = "0x2B000003";
	public static final String E_LGPKI_JNI_STORE_STORE_P12_CANNOT_READ = "0x2B000004";
	public static final String E_LGPKI_JNI_STORE_UNSUPPORTED_STORE_TYPE = "0x2B000005";
	/**
	 * These four VERIFY file codes follow the same order as the STORE file codes above: not exist,
	 * invalid file, cannot open, cannot read. 0x2C0001xx holds the result-info and signer-cert
	 * cases.
	 */
	public static final String E_LGPKI_JNI_VERIFY_NOT_SIGFILE_EXIST = "0x2C000001";
	public static final String E_LGPKI_JNI_VERIFY_INVALID_FILE = "0x2C000002";
	public static final String E_LGPKI_JNI_VERIFY_FILE_CANNOT_OPEN = "0x2C000003";
	public static final String E_LGPKI_JNI_VERIFY_FILE_CANNOT_READ = "0x2C000004";
	public static final String E_LGPKI_JNI_VERIFY_RESULT_INFO_IS_NULL = "0x2C000101";
	public static final String E_LGPKI_JNI_VERIFY_NO_SIGNER_CERT = "0x2C000102";
	/**
	 * Entries with leading digit 0x4 run from here to the end. CERTVERIFY, GETCERTINFO, JNI,
	 * GPKIUTIL and STORE all have entries in this range, while the 0x2C VERIFY file codes do not.
	 */
	public static final String E_LGPKI_CERTVERIFY_UNKNOWN_RETURN_CODE = "0x42010008";
	public static final String E_LGPKI_CERTVERIFY_ASN_MEMORY = "0x4201001A";
	public static final String E_LGPKI_CERTVERIFY_GETPOLICY_GET_MEMORY = "0x42020028";
	public static final String E_LGPKI_GETCERTINFO_SMTK_MEMORY_ALLOC = "0x44000002";
	public static final String E_LGPKI_GETCERTINFO_SMTK_MEMORY_FREE = "0x44000003";
	public static final String E_LGPKI_GETCERTINFO_ICE_MEMORY_ALLOC = "0x4400000B";
	public static final String E_LGPKI_GETCERTINFO_ICE_MEMORY_FREE = "0x4400000C";
	public static final String E_LGPKI_GETCERTINFO_MEMORY_ALLOC = "0x44050001";
	public static final String E_LGPKI_JNI_MEMORY = "0x4A000001";
	/**
	 * IER_FATAL_ERROR uses 0x4A00ffff, outside the 0x4A1001xx block of the other IER codes.
	 */
	public static final String E_LGPKI_GPKIUTIL_EID_IER_FATAL_ERROR                      = "0x4A00ffff";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_MEM_FREE                         = "0x4A100118";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_MEM_MALLOC                       = "0x4A100119";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_NO_CAPABILITY                    = "0x4A10011a";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_NO_CERT                          = "0x4A10011b";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_NO_FILE                          = "0x4A10011c";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_NO_SIGNERINFO                    = "0x4A10011d";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_NO_STORE                         = "0x4A10011e";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_NOT_SUPPORT                      = "0x4A100120";
	public static final String E_LGPKI_GPKIUTIL_EID_IER_HASH_GET                         = "0x4A100126";
	/**
	 * This entry fills 205, the one gap in the 0x2A1002xx X509CER run.
	 */
	public static final String E_LGPKI_GPKIUTIL_EID_X509CER_FATAL = "0x4A100205";
	public static final String E_LGPKI_GPKIUTIL_EID_CONNECTIONERR = "0x4A100301";
	public static final String E_LGPKI_GPKIUTIL_EID_OCSPCONNECTIONERR = "0x4A100501";
	public static final String E_LGPKI_GPKIUTIL_VERIFYERR_UNKNOWN                  = "0x4A100a02";
	public static final String E_LGPKI_GPKIUTIL_VERIFYERR_RETRIEVE_REVOINFO_FAIL   = "0x4A100a04";
	public static final String E_LGPKI_GPKIUTIL_VERIFYERR_VERIFY_CERTPATH          = "0x4A100a05";
	public static final String E_LGPKI_GPKIUTIL_VERIFYERR_CONSTRUCT_CERTPATH       = "0x4A100a06";
	/**
	 * The b0x codes run b01 to b08, all under 0x4A. The VERIFYERR names REVOKED_CA and NO_CRL take
	 * b07 and b08 rather than joining the a0x block.
	 */
	public static final String E_LGPKI_GPKIUTIL_VERIFY_REVOKED = "0x4A100b01";
	public static final String E_LGPKI_GPKIUTIL_VERIFY_CERT_VALIDITY_EXPIRED = "0x4A100b02";
	public static final String E_LGPKI_GPKIUTIL_VERIFY_NO_SIGNERCERT = "0x4A100b03";
	public static final String E_LGPKI_GPKIUTIL_VERIFY_DATA_CHANGED = "0x4A100b04";
	public static final String E_LGPKI_GPKIUTIL_VERIFY_INVALID_SIGNATURE = "0x4A100b05";
	public static final String E_LGPKI_GPKIUTIL_VERIFY_INVALID_CERT = "0x4A100b06";
	public static final String E_LGPKI_GPKIUTIL_VERIFYERR_REVOKED_CA = "0x4A100b07";
	public static final String E_LGPKI_GPKIUTIL_VERIFYERR_NO_CRL = "0x4A100b08";
	/**
	 * EID_UNKNOWN uses 0x4A110fff, the only entry with 11 as its fifth and sixth digits.
	 */
	public static final String E_LGPKI_GPKIUTIL_EID_UNKNOWN = "0x4A110fff";
	/**
	 * This is the largest value in the class, and so the bound behind the parsing note on the
	 * class declaration.
	 */
	public static final String E_LGPKI_JNI_STORE_STORE_NOT_EXIST = "0x4B000001";
}
