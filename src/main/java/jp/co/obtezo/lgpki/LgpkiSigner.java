/*
 * Signs a file into CMS output through native code, holding the native sign object as an int
 * handle alongside the store handles inherited from LgpkiStore. The constructor creates the
 * object, sign passes all three handles and the two paths to signJNI, and destroy releases the
 * sign object before the store's resources. Every native call reports its status in a one-element
 * int array that LgpkiCommonCheck inspects afterward.
 */
package jp.co.obtezo.lgpki;

/**
 * CMSの署名を行うクラス。
 */
public class LgpkiSigner extends LgpkiStore {

    static{
        // Runs once when the class initializes. If the library cannot be found, System.loadLibrary
        // throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("mdisJNI_LgpkiSigner");
    }


    /** CMSオブジェクトポインタ */
    private int m_signObjectPtr = 0;

    /**
     * 署名オブジェクトを生成するコンストラクタ。
     */
    public LgpkiSigner() throws LgpkiException {
        ErrorLog.log(0, 
                     null,
                     new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());
        //--------------------------------
        // CMSオブジェクトの生成
        //--------------------------------
        int [] errorCode = new int [1];
        // errorCode is a one-element array so the native side can write its status into
        // errorCode[0] for the check on the next line.
        m_signObjectPtr = signObjectCreateJNI(errorCode);
        LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong("signObjectCreateJNI", errorCode);
        ErrorLog.log(1, 
                     null,
                     new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());
    }

    // 署名オブジェクトが存在しない場合はエラーとする
    protected void checkSignObjectExist() throws LgpkiException {
        if (0 == m_signObjectPtr) {
            ErrorLog.outerError("34999999",
                                "signObject does not Exist. Destroyed before, or failed to create.",
                                new MethodInfo(MethodInfo.CALLER()).getMethodNameWithOptionalInfo());
        }
    }

    /**
     * 引数inFileで指定されたファイルのCMS署名を行い、outFileを出力する。
     * @param inFile String 入力ファイルパス
     * @param outFile String 出力ファイルパス
     * @throws LgpkiException
     */
    public void sign(String inFile, String outFile) throws LgpkiException {
        ErrorLog.log(0,
                     null, 
                     new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());
        int [] errorCode = new int [1];
        // All three handles must be nonzero before the native call: the store info and store
        // object come from the inherited store, and the sign object from the constructor. A
        // destroyed signer fails at checkSignObjectExist.
        checkStoreInfoAlreadyExist();
        checkStoreObjectAlreadyExist();
        checkSignObjectExist();
        // The int returned by signJNI is not used, so success or failure is read only from
        // errorCode[0].
        signJNI(m_storeInfoPtr, m_storeObjectPtr, m_signObjectPtr, inFile, outFile, errorCode);
        LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong("signJNI", errorCode);
        ErrorLog.log(1,
                     null,
                     new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());
    }

    private void destroySignObject() throws LgpkiException {
        ErrorLog.log(0, 
                     null,
                     new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());
        int [] errorCode = new int [1];
        // Zeroing the handle after the destroy call makes a second destroy a no-op. Later sign
        // calls then fail the existence check instead of passing a released handle to native code.
        if (0 != m_signObjectPtr) {
            signObjectDestroyJNI(m_signObjectPtr, errorCode);
            m_signObjectPtr = 0;
        }
        ErrorLog.log(1, 
                     null,
                     new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());
    }

    public void destroy() {
        // The sign object is destroyed before the inherited store resources. Both calls share one
        // try, so an LgpkiException from destroySignObject skips super.destroy.
        try {
            destroySignObject();
            super.destroy();
        } catch (LgpkiException le) {
            // 例外は無視する。
        }
    }

    //-------------------------------------------------------------------------------------------
    // JNIメソッド
    //-------------------------------------------------------------------------------------------
    // CMSオブジェクトの生成/破棄 (要JNI)
    // オブジェクトのポインタをintに変換して使う。
    protected native int signObjectCreateJNI(int [] error_code);
    protected native void signObjectDestroyJNI(int objectPtr, int [] error_code);
    protected native int signJNI(int storeInfo,
                                 int storeObject,
                                 int csmObject,
                                 String infile,
                                 String outfile,
                                 int [] errorCode);

}
