/*
 * Wraps a native signature verifier. The constructor takes Pkilib.mutex and creates the verify
 * handle; verifySig() checks a signed file and keeps the signer certificate and file path;
 * getOrgData() writes out the original content of that same file; destroy() frees the handle and
 * releases the mutex.
 */
package jp.co.obtezo.lgpki;

/**
 * 署名の検証者
 **/
public class LgpkiVerifier{
   /**
    * Native handle created in the constructor; zero after destroy().
    */
   private int m_verifyObjectPtr = 0;
   private GeneralCert m_signerCert = null;
   /**
    * Saved by verifySig() because getOrgFileJNI needs the signed file path again.
    */
   private String m_signedDataPath = null;
   private int timeout = -1;

	static{
	  System.loadLibrary("mdisJNI_LgpkiVerifier");
	}

   public int setTimeout(int timeout) {
     this.timeout = timeout;
     return this.timeout;
   }
    
   public LgpkiVerifier() throws LgpkiException{
     ErrorLog.log(0, null, new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());
     int []errCode = new int[1];

	 // The constructor runs before setTimeout() can be called, so this acquire always uses the
	 // field's initial -1.
	 Pkilib.mutex.tryAcquire(timeout);

     m_verifyObjectPtr = verifyObjectCreateJNI(errCode);
     LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong("verifyObjectCreateJNI", errCode);
     ErrorLog.log(1, null, new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());
   }	

   private void destroyVerifyObject() throws LgpkiException{
     ErrorLog.log(0, null, new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());
     int []errCode = new int[1];
     if(0 != m_verifyObjectPtr){
       verifyObjectDestroyJNI(m_verifyObjectPtr, errCode);
       // Zeroing the handle makes a repeated destroy() skip the native call; errCode is filled but
       // never read here.
       m_verifyObjectPtr = 0;//正常に終わらなくても0にセットする
     }
     ErrorLog.log(1, null, new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());
   }
   public void destroy(){
	 try{
       ErrorLog.log(0, null, new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());
	   destroyVerifyObject();
   	   ErrorLog.log(1, null, new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());
     }catch(LgpkiException e){
	//エラー詳細はすでに通知のはずなので，何もしない
     }finally{
       // Runs whether or not the handle teardown throws, pairing with the acquire in the
       // constructor.
       Pkilib.mutex.tryRelease();
	 }
   }

   public void verifySig(String signedDataPath) throws LgpkiException{
	ErrorLog.log(0, null, new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());
	int []errCode = new int[1];
	byte []cert = null;
	cert = verifyJNI(m_verifyObjectPtr, signedDataPath, errCode);
	LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong("verifyJNI", errCode);
	String certBase64 = null;
	certBase64 = Base64Encoder.encode(cert, false);
	m_signerCert = new GeneralCert(certBase64, 0);
	// Recorded only after verification and certificate wrapping succeed.
	m_signedDataPath = new String(signedDataPath);
	ErrorLog.log(1, null, new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());
   }

   private void checkSignerCertExist() throws LgpkiException{
	  if(null == m_signerCert){
 	    MethodInfo mi = new MethodInfo(MethodInfo.CALLER());
		ErrorLog.outerError("33200006",//cannot execute
							"verifySig() must be done successfully to obtain signerCert.",
							mi.getMethodNameWithOptionalInfo());
	  }
   }
   /**
    * Reports a sequence error when no verifySig() has succeeded; otherwise returns the certificate
    * from the latest verification.
    */
   public GeneralCert getSignerCert() throws LgpkiException{
 	 checkSignerCertExist();
     return m_signerCert;
   }

   public void getOrgData(String orgDataPath) throws LgpkiException{
	 // Only the output path is checked here; the signed path is the one saved by the last
	 // verifySig(), so verifySig() must come first.
	 LgpkiCommonCheck.throwExceptionWhenStringIsNullOrLengthIsZero(orgDataPath, "orgDataPath");
	 int []errCode = new int[1];	
	 getOrgFileJNI(m_verifyObjectPtr, m_signedDataPath, orgDataPath, errCode);
	 LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong("getOrgFileJNI", errCode);
   }

   protected native int verifyObjectCreateJNI(int[] errorCode);
   protected native byte[] verifyJNI(int verifyObjectPtr, String signedDataPath, int[] errorCode);
   protected native void getOrgFileJNI(int verifyObjectPtr, String signedDataPath, String orgDataPath, int[] errorCode);
   protected native void verifyObjectDestroyJNI(int     verifyObjectPtr, int[] errorCode);
}
