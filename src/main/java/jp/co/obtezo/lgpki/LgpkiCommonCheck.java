/*
 * Checks arguments and native status arrays for the other LGPKI classes and reports each failure
 * through ErrorLog. Caller-side mistakes go to ErrorLog.outerError with code "32999998", and
 * native failures go to ErrorLog.innerError with the status read from the array. All methods are
 * static and package-private, keep no state, and do nothing when the check passes.
 */
package jp.co.obtezo.lgpki;

public class LgpkiCommonCheck {
    /**
     * These are the allowed password characters: A to Z, a to z, 0 to 9, space and the listed
     * punctuation. '$', '@', '`' and any non-ASCII character are not in the set, so "p@ss" fails
     * while "p#ss 1" passes.
     */
    private static final String CHARSET_ANSI_C =
      "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!\"#%&'()*+,-./:;<=>?[\\]^_{|}~ ";

    static void throwExceptionWhenObjIsNull(Object obj, String errmsgobjectName) throws LgpkiException {
        if (null == obj) {
            MethodInfo methodInfo = new MethodInfo(MethodInfo.CALLER());
            ErrorLog.outerError("32999998",
                                errmsgobjectName + " must not null.",
                                methodInfo.getMethodNameWithOptionalInfo());
        }
    }

    /**
     * str must already be non-null: a null reaches str.length() and throws NullPointerException
     * instead of the logged error.
     */
    static void throwExceptionWhenStringLengthIsZero(String str, String errmsgObjectName) throws LgpkiException {
        if (0 == str.length()) {
            MethodInfo methodInfo = new MethodInfo(MethodInfo.CALLER());
            ErrorLog.outerError("32999998",
                                errmsgObjectName + ".length() must not be zero.",
                                methodInfo.getMethodNameWithOptionalInfo());
        }
    }

    static void throwExceptionWhenStringIsNullOrLengthIsZero(String str, String errmsgObjectName) throws LgpkiException {
        // The null check runs first because the length check dereferences str.
        throwExceptionWhenObjIsNull(str, errmsgObjectName);
        throwExceptionWhenStringLengthIsZero(str, errmsgObjectName);
    }

    /**
     * Scans left to right and stops at the first character whose indexOf in CHARSET_ANSI_C is
     * negative. An empty string returns true, and a null one throws NullPointerException at
     * target.length().
     */
    static boolean isStrCharAnsiC(String target) {
        boolean ret = true;
        int length = target.length();
        for (int i = 0; i < length; i++) {
            if (0 > CHARSET_ANSI_C.indexOf(target.charAt(i))) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    /**
     * For the method name in the report this passes MethodInfo.CURRENT(), not MethodInfo.CALLER()
     * as the other outerError helpers do.
     */
    static void throwExceptionWhenPasswordContainsInvalidChar(String password) throws LgpkiException {
        if (!isStrCharAnsiC(password)) {
            ErrorLog.outerError("32999998",
                                "password contains invalid char(s).",
                                new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());
        }
    }

    /**
     * Call this right after a native method that writes its status into errorCode[0]. A null or
     * empty array is reported with inner code 0, a nonzero status with that status, and 0 passes
     * silently. For errorCode[0] = 0x2A100114 the message ends "errorCode[0] = 0x2a100114", since
     * Integer.toHexString prints lower case with no leading zeros. A negative status such as -1
     * prints as ffffffff.
     */
    static void throwExceptionWhenJniErrorCodeIsWrong(String jniMethodName, int [] errorCode) throws LgpkiException {
        if (null == errorCode) {
            ErrorLog.innerError(0,
                                "FATAL: errorCode becames null after calling " + jniMethodName + "()",
                                new MethodInfo(MethodInfo.CALLER()).getMethodNameWithOptionalInfo() + ":" + jniMethodName);
        } else if (0 == errorCode.length) {
            ErrorLog.innerError(0,
                                "FATAL: errorCode.length == 0 after calling " + jniMethodName + "()",
                                new MethodInfo(MethodInfo.CALLER()).getMethodNameWithOptionalInfo() + ":" + jniMethodName);
        } else if (0 != errorCode[0]) {
            ErrorLog.innerError(errorCode[0],
                                "an Error occured during JNI function " + jniMethodName 
                                + "(). errorCode[0] = 0x" + Integer.toHexString(errorCode[0]),
                                new MethodInfo(MethodInfo.CALLER()).getMethodNameWithOptionalInfo()
                                + ":" + jniMethodName + "()");
        }
    }

}
