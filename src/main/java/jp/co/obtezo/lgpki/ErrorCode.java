/*
 * Defines the eight-digit outer error codes carried by LgpkiException and written to the log, a
 * table that translates internal integer codes into them, and helpers for lookup and
 * classification. getOuterErrorCode formats an internal code as 0x plus eight hex digits, finds it
 * in errorCodeArray through search, and falls back to the internal-error code. getErrorDiv reads
 * the severity division from the second digit of an outer code, and ErrorLog uses it to decide
 * whether to throw. hexCodeEquals compares a hex string with an integer.
 */
package jp.co.obtezo.lgpki;

public class ErrorCode{

	/**
	 * The only code whose second digit is 0, so ErrorLog.outerError logs it without throwing.
	 */
	public static final String E_LGPKI_SUCCESS						= "00000000";

	/**
	 * Codes beginning 32 fall in division 2, ERROR_DIV_CODE_IMPORTANT, under getErrorDiv.
	 */
	public static final String E_LGPKI_VA_TIMEDOUT					= "32100001"; 
	public static final String E_LGPKI_NOT_FOUND_DIRECTORY_ENTRY	= "32300001";
	public static final String E_LGPKI_NOT_FOUND_CA_CERT			= "32300002";
	public static final String E_LGPKI_NOT_FOUND_TRUST_ANCHOR		= "32300003";
	public static final String E_LGPKI_DIRECTORY_ACCESS_TIMEDOUT	= "32300005";
	public static final String E_LGPKI_INVALID_DN					= "32400001";
	public static final String E_LGPKI_ALREADY_EXIST_DATA			= "32500001";
	public static final String E_LGPKI_ALREADY_EXIST_INITIALIZED	= "32500002";
	public static final String E_LGPKI_ALREADY_LOGIN				= "32500003";
	public static final String E_LGPKI_ALREADY_SETDEVICE			= "32500004";
	public static final String E_LGPKI_INVALID_DEVICE				= "32500005";
	public static final String E_LGPKI_CANNOT_ACCESS_DEVICE			= "32500006";
	public static final String E_LGPKI_DESTROY_USER					= "32500007";
	public static final String E_LGPKI_INVALID_DIRECTORY_PATH		= "32500008";
	public static final String E_LGPKI_SET_PARAM					= "32500009";
	public static final String E_LGPKI_FILE_TYPE					= "32500010";
	public static final String E_LGPKI_INVALID_PASSWORD				= "32500013";
	public static final String E_LGPKI_NO_CAPABILITY				= "32500014";
	public static final String E_LGPKI_NO_USER						= "32500015";
	public static final String E_LGPKI_NOT_LOGIN					= "32500016";
	public static final String E_LGPKI_INVALID_DATA					= "32500017";
	public static final String E_LGPKI_TIMEOUT						= "32900001";
	public static final String E_LGPKI_INVALID_PARAM				= "32999998";
	/**
	 * Codes beginning 33 fall in division 3, ERROR_DIV_CODE_SERIOUS.
	 */
	public static final String E_LGPKI_CANNOT_READ_FILE				= "33000001";
	public static final String E_LGPKI_CANNOT_OPEN_FILE				= "33000002";
	public static final String E_LGPKI_INVALID_FILE_PATH			= "33000005";
	public static final String E_LGPKI_INVALID_CERT					= "33100001";
	public static final String E_LGPKI_INVALID_SIGNATURE			= "33100002";
	public static final String E_LGPKI_DOCUMENT_ALTERED				= "33100003";
	public static final String E_LGPKI_INVALID_SIGNED_DATA			= "33100004";
	public static final String E_LGPKI_CANNOT_TRUST_CERT			= "33100005";
	public static final String E_LGPKI_INVALID_VALIDITY				= "33100102";
	public static final String E_LGPKI_UNTRUSTED_ROOT_CERT			= "33100111";
	public static final String E_LGPKI_NO_TRUSTED_CERT				= "33100112";
	
	public static final String E_LGPKI_INVALID_CA_CERT				= "33100114";
	public static final String E_LGPKI_NO_CERT						= "33100115";
	public static final String E_LGPKI_NO_MYCERT					= "33100116";
	
	public static final String E_LGPKI_INVALID_CA_CERT_VALIDITY		= "33100117";
	
	public static final String E_LGPKI_INVALID_SESSION_KEY			= "33100201";
	
	public static final String E_LGPKI_UNSUPPORTED_SIGNING_ALGORITHM= "33100206";
	
	public static final String E_LGPKI_UNSUPPORTED_PARAM			= "33100207";
	
	public static final String E_LGPKI_INVALID_CRL					= "33100301";
	
	public static final String E_LGPKI_INVALID_CRL_VALIDITY			= "33100302";
	
	public static final String E_LGPKI_INVALID_REVOCATION			= "33100303";
	
	public static final String E_LGPKI_NO_STORE						= "33200003";
	public static final String E_LGPKI_INVALID_TIME_FORMAT			= "33200004";
	public static final String E_LGPKI_NOT_MYCERT					= "33200005";
	public static final String E_LGPKI_NOT_SIGNERCERT				= "33200006";

	public static final String E_LGPKI_DEADLOCK_DETECTED			= "33900001";
	/**
	 * Codes beginning 34 fall in division 4, ERROR_DIV_CODE_SYSTEM, the same division getErrorDiv
	 * returns for malformed codes.
	 */
	public static final String E_LGPKI_NO_MEMORY					= "34000001";
	public static final String E_LGPKI_CANNOT_WRITE_FILE			= "34000002";
	public static final String E_LGPKI_NO_SHELL						= "34000003";
	public static final String E_LGPKI_MEMORY						= "34000004";

	public static final String E_LGPKI_CANNOT_ACCESS_VA				= "34100002";
	public static final String E_LGPKI_INVALID_VA_CERT				= "34100003";
	public static final String E_LGPKI_CANNOT_TRUST_VA_CERT		= "34100004";
	public static final String E_LGPKI_VA_PANIC						= "34199999";
	public static final String E_LGPKI_CANNOT_ACCESS_DIRECTORY		= "34300005";

	/**
	 * Raised by ErrorLog.outFile when the log file cannot be written.
	 */
	public static final String E_LGPKI_LOGGING_ERROR				= "34999997";
	public static final String E_LGPKI_INVALID_ENVIRONMENT			= "34999998";
	/**
	 * Also the fallback that getOuterErrorCode returns for internal codes absent from
	 * errorCodeArray.
	 */
	public static final String E_LGPKI_INTERNAL						= "34999999";
	
	/**
	 * Each row pairs an internal code, written as 0x and eight hex digits, with an outer code from
	 * the constants above. Several internal codes share one outer code: for example, 0x2A100112,
	 * 0x2A100113 and 0x2A100115 all give 32500013. Matching ignores case, so rows written with
	 * lower-case hex digits, such as 0x2A10010a, still match. Rows are scanned in order and the
	 * first equal key wins, so a duplicated key would shadow later rows.
	 */
	protected static String errorCodeArray[][] = 
	{
		{"0x00000000","00000000"},

		{"0x02010000","00000000"},
		{"0x12010018","34999998"},
		{"0x12010019","32999998"},
		{"0x12020027","33100001"},
		{"0x12020029","33100001"},

		{"0x1A100101","32500001"},
		{"0x1A100102","32500001"},
		{"0x1A100103","32500002"},
		{"0x1A100104","32500003"},
		{"0x1A100105","32500004"},

		{"0x22010001","33100005"},
		{"0x22010003","33100005"},
		{"0x22010004","33100005"},
		{"0x22010005","33100005"},
		{"0x22010006","34100002"},
		{"0x22010007","32100001"},
		{"0x22010011","32300002"},
		{"0x22010012","33100114"},
		{"0x22010013","32300003"},
		{"0x22010014","34100002"},
		{"0x22010015","34100003"},
		{"0x22010016","33100003"},
		{"0x22010017","34100003"},
		{"0x2201001B","33100001"},
		{"0x22020021","33100001"},
		{"0x22020022","33100001"},
		{"0x22020023","33100001"},
		{"0x22020024","33100001"},
		{"0x22020025","33100001"},
		{"0x22020026","33100001"},

		{"0x24000001","33200003"},
		{"0x24000004","33100001"},
		{"0x24000005","32999998"},
		{"0x24000006","34999999"},
		{"0x24000007","32999998"},
		{"0x24000008","32999998"},
		{"0x24000009","32999998"},
		{"0x2400000A","34999999"},
		{"0x2400000D","33100001"},
		{"0x2400000E","34999999"},
		{"0x24010001","32999998"},
		{"0x24020001","32999998"},
		{"0x24030001","32999998"},
		{"0x24040001","32999998"},
		{"0x24040002","34999998"},
		{"0x24060001","33100001"},
		{"0x24070001","33100001"},

		{"0x2A000002","32999998"},
		{"0x2A000003","32999998"},
		{"0x2A100106","32500005"},
		{"0x2A100107","32500005"},
		{"0x2A100108","32500006"},
		{"0x2A100109","32500007"},
		{"0x2A10010a","32500008"},
		{"0x2A10010b","32500009"},
		{"0x2A10010c","33000002"},
		{"0x2A10010d","32500010"},
		{"0x2A10010e","33100001"},
		{"0x2A10010f","32500017"},
		{"0x2A100110","33000005"},
		{"0x2A100111","33100001"},
		{"0x2A100112","32500013"},
		{"0x2A100113","32500013"},
		{"0x2A100114","33000005"},
		{"0x2A100115","32500013"},
		{"0x2A100116","34999998"},
		{"0x2A100117","34999998"},
		{"0x2A10011f","32500016"},
		{"0x2A100121","33100207"},
		{"0x2A100122","33100207"},
		{"0x2A100123","33100207"},
		{"0x2A100124","33200005"},
		{"0x2A100125","32300003"},
		{"0x2A100127","33200004"},
		{"0x2A100128","33100003"},
		{"0x2A100129","33200006"},
		{"0x2A100201","33100001"},
		{"0x2A100202","33100112"},
		{"0x2A100203","33100001"},
		{"0x2A100204","32400001"},
		{"0x2A100206","33100001"},
		{"0x2A100207","33100206"},
		{"0x2A100208","33100001"},
		{"0x2A100209","33100001"},
		{"0x2A10020a","33100001"},
		{"0x2A10020b","33100206"},
		{"0x2A10020c","33100102"},
		{"0x2A10020d","33100301"},
		{"0x2A10020e","33100301"},
		{"0x2A10020f","33100301"},
		{"0x2A100210","33100206"},
		{"0x2A100211","33100302"},
		{"0x2A100212","33100302"},
		{"0x2A100213","33100001"},
		{"0x2A100214","33100001"},
		{"0x2A100215","33100001"},
		{"0x2A100216","33100001"},
		{"0x2A100217","33100001"},
		{"0x2A100218","33100001"},
		{"0x2A100219","33100116"},
		{"0x2A10021a","33100001"},
		{"0x2A10021b","33100005"},
		{"0x2A100303","32300005"},
		{"0x2A100401","32300001"},
		{"0x2A100502","32100001"},
		{"0x2A100a01","33100111"},
		{"0x2A100a03","33100117"},
		{"0x2B000001","33000005"},
		{"0x2B000002","32500010"},
		{"0x2B000003","33000002"},
		{"0x2B000004","33000001"},
		{"0x2B000005","33100207"},
		{"0x2C000001","33000005"},
		{"0x2C000002","33100004"},
		{"0x2C000003","33000002"},
		{"0x2C000004","33000001"},
		{"0x2C000101","34999999"},
		{"0x2C000102","33200006"},


		{"0x42010008","34199999"},
		{"0x4201001A","34000001"},
		{"0x42020028","34000001"},

		{"0x44000002","34000001"},
		{"0x44000003","34000004"},
		{"0x4400000B","34000004"},
		{"0x4400000C","34000001"},
		{"0x44050001","32999998"},

		{"0x4A000001","34000001"},
		{"0x4A00ffff","34999999"},
		{"0x4A100118","34000004"},
		{"0x4A100119","34000001"},
		{"0x4A10011a","32500014"},
		{"0x4A10011b","33100115"},
		{"0x4A10011c","32500015"},
		{"0x4A10011d","33100004"},
		{"0x4A10011e","33200003"},
		{"0x4A100120","33100207"},
		{"0x4A100126","32999998"},
		{"0x4A100205","34999999"},
		{"0x4A100301","34300005"},
		{"0x4A100501","34100002"},
		{"0x4A100a02","34999999"},
		{"0x4A100a04","33100303"},
		{"0x4A100a05","33100005"},
		{"0x4A100a06","33100005"},
		{"0x4A100b01","33100005"},
		{"0x4A100b02","33100102"},
		{"0x4A100b03","33200006"},
		{"0x4A100b04","33100003"},
		{"0x4A100b05","33100005"},
		{"0x4A100b06","33100005"},
		{"0x4A100b07","33100114"},
		{"0x4A100b08","33100303"},
		{"0x4A110fff","34999999"},

		{"0x4B000001","33200003"},


	};

	
	/**
	 * Integer.toHexString gives lower-case digits without leading zeros, so they are padded to
	 * eight: 0x12010018 becomes 12010018, then 0x12010018, which the table maps to 34999998.
	 * Negative values already give eight digits; for example, -1 gives ffffffff.
	 */
	public static String getOuterErrorCode(int maeErrCode) {
		String code = Integer.toHexString(maeErrCode);
		for(int i = code.length(); i < 8; i++) {
			code = "0" + code;
		}
		code = "0x" + code;
		code = search(errorCodeArray, code);
		// search returns an empty string when nothing matches, and that is replaced here by the
		// value of E_LGPKI_INTERNAL.
		if (code.equals("")) {
			code = "34999999";
		}
		return code;
	}
	
	public static int getErrorDiv(String errno) {
		// Anything not exactly eight characters long is treated as a system-division error.
		if (errno.length() != 8) {
			return ErrorLog.ERROR_DIV_CODE_SYSTEM;
		}
		try {
			// Reads the second character: for 33100001 this is 3, serious. A non-digit makes
			// parseInt throw, and a digit above 3 reaches the default case; both give the system
			// division.
			int errcode = Integer.parseInt(errno.substring(1, 2));
			switch(errcode) {
				case ErrorLog.ERROR_DIV_CODE_SUCCESS:
				case ErrorLog.ERROR_DIV_CODE_SLIGHT:
				case ErrorLog.ERROR_DIV_CODE_IMPORTANT:
				case ErrorLog.ERROR_DIV_CODE_SERIOUS:
					return errcode;
				default:
					return ErrorLog.ERROR_DIV_CODE_SYSTEM;
			}
		} catch (Exception e) {
			return ErrorLog.ERROR_DIV_CODE_SYSTEM;
		}
	} 
	
	/**
	 * Trims errno and scans column 0 in order, ignoring case. Returns column 1 of the first match,
	 * or an empty string when errno is null or nothing matches.
	 */
	public static String search(String array[][], String errno) {
		int i = 0;
		int size = array.length;
		String err = "";
		if (errno == null) {
			return "";
		}
		errno = errno.trim();
		for (i = 0;i<size;i++) {
			if (errno.equalsIgnoreCase(array[i][0])) {
				err = array[i][1];
				break;
			}
		}
		return err;
	}
	

    public static boolean hexCodeEquals(String errHexCode, int target) {
      if (errHexCode == null || errHexCode.length() <= 0) {
          return false;
      }

      try {
          // Turns every x into 0 so a 0x prefix parses as leading zeros: 0x2A10010a becomes
          // 002a10010a, read in base 16.
          String model = errHexCode.toLowerCase().replace('x', '0');
          int code = Integer.valueOf(model, 16).intValue();

          if(target == code) {
              return true;
          } else {
              return false;
          }
      } catch (Exception e) {
          return false;
      }
      
    }

}
