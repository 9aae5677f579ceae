/*
 * Wraps a native certificate-storage library in two int handles: a store-info handle built from
 * copied settings by setStoreInfo(), and a store-object handle created by login() from that info
 * handle. Callers must run setStoreInfo(), then login(), then the certificate and PIN operations,
 * and finish with destroy(); createStore() and deleteStore() instead need the info handle with no
 * login. Each guard method compares a handle with zero and reports a call-sequence or store-type
 * error through ErrorLog.outerError, naming the calling method. Pkilib.mutex is acquired in
 * setStoreInfo() and released only in destroy(), so the two calls bracket every use of an
 * instance.
 */
package jp.co.obtezo.lgpki;

import java.util.Vector;

/**
 * 電子証明書が格納されているストレージを扱うクラス
 * setStoreInfo(), login()の順に呼び出してから各操作を行う
 * 
 **/
public class LgpkiStore extends LgpkiStoreInfo{
  /**
   * Handle returned by storeInfoCreateJNI; zero means no store info, and a nonzero value makes a
   * second setStoreInfo() fail its guard.
   */
  protected int m_storeInfoPtr = 0;
  /**
   * Handle returned by storeObjectCreateJNI in login(); zero means not logged in, and every
   * destroy path resets it to zero.
   */
  protected int m_storeObjectPtr = 0;
  /**
   * Passed to Pkilib.mutex.tryAcquire in setStoreInfo(), so setTimeout() only has an effect if it
   * is called before setStoreInfo().
   */
  private int timeout = -1;

  static{
    // The native methods declared at the end of the class are bound to this library when the class
    // is first initialised.
    System.loadLibrary("mdisJNI_LgpkiStore");
  }

  /**
   * Returns the value just stored, unchanged.
   */
  public int setTimeout(int timeout) {
	  this.timeout = timeout;
	  return this.timeout;
  }

  public LgpkiStore() throws LgpkiException{
	  super();
  }
  /**
   * Requires both handles to be zero, so it can run once per instance unless destroy() has cleared
   * them in between.
   */
  public void setStoreInfo(LgpkiStoreInfo storeInfo) throws LgpkiException{
    ErrorLog.log(0, null, new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());

    checkStoreInfoAbsent();
    checkStoreObjectAbsent();
    LgpkiCommonCheck.throwExceptionWhenObjIsNull(storeInfo, "storeInfo");

    // Re-runs the LgpkiStoreInfo validation on the argument's fields and copies them into this
    // object, so the native call below reads only this instance's own copies.
    this.copyElements(storeInfo);
    // Each destroy helper acts only on a nonzero handle and then zeroes it, so no earlier handle
    // survives into the new create.
    this.destroyStoreObject();//一応片づけ
    this.destroyStoreInfo();  //一応片づけ

	// From here on the mutex is held, and only destroy() releases it, so even a failed create
	// below must be followed by destroy().
	Pkilib.mutex.tryAcquire(timeout);

    // One-element out-parameter that the native call fills with its status; it is checked
    // immediately after the call.
    int[] errCode = new int[1];
    // The returned handle is stored before the status check runs, so the field is assigned even
    // when the check then reports an error.
    m_storeInfoPtr = storeInfoCreateJNI(m_storeType, m_path,
                                        m_userName, m_password, errCode);
    LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong("storeInfoCreateJNI", errCode);

    ErrorLog.log(1, null, new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());
  }
 
  /**
   * destroy()
   * ストレージ所有者関連の重要リソースを明示的にdestroy()する  
   * 
   **/
  public void destroy(){
	// The object handle is destroyed before the info handle because storeObjectDestroyJNI also
	// takes m_storeInfoPtr, which destroyStoreInfo() zeroes.
	try{
      ErrorLog.log(0, null, new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());
	  destroyStoreObject();
	  destroyStoreInfo();
      ErrorLog.log(1, null, new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());
	}catch(LgpkiException e){
	  //エラー詳細はすでに通知のはずなので，何もしない
	}finally{
      // Runs even when logging or a destroy helper throws, so the mutex taken in setStoreInfo() is
      // always given back here.
      Pkilib.mutex.tryRelease();
	}
  }

  /**
   * destroyStoreInfo()
   * m_storeInfoPtrに格納された，userに渡された設定値を破棄する
   * 
   **/
  private void destroyStoreInfo() throws LgpkiException{
    ErrorLog.log(0, null, new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());
	
    int []errCode = new int[1];
	// Because the handle is zeroed after use, repeated calls do nothing; errCode is filled by the
	// native call but never read in this method.
	if(0 != m_storeInfoPtr){
	  storeInfoDestroyJNI(m_storeInfoPtr, errCode);
	  m_storeInfoPtr = 0;//正常に終わらなくても0にセットする
	}
    ErrorLog.log(1, null, new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());
  }
  
  /**
   * destroyStoreObject()
   * ストレージ所有者ハンドルを破棄し，取り扱い権を放棄．
   * 
   **/
  private void destroyStoreObject() throws LgpkiException{
    ErrorLog.log(0, null, new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());
    int []errCode = new int[1];
	if(0 != m_storeObjectPtr){
      // Must run while m_storeInfoPtr is still valid, which is why every caller destroys the
      // object handle before the info handle.
      storeObjectDestroyJNI(m_storeInfoPtr, m_storeObjectPtr, errCode);
	  m_storeObjectPtr = 0;//正常に終わらなくても0にセットする
	}
    ErrorLog.log(1, null, new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());
  }
  
  /**
   * Guard requiring a successful setStoreInfo(); MethodInfo.CALLER() puts the guarded public
   * method's name into the message.
   */
  protected void checkStoreInfoAlreadyExist() throws LgpkiException{
    if(0 == m_storeInfoPtr){
      MethodInfo mi = new MethodInfo(MethodInfo.CALLER());
      ErrorLog.outerError("32500005",//illegal function call sequence
  						  "Illegal Function Call Sequence. setStoreInfo() must success before "+mi.getMethodNameWithParenthesis(),
						  mi.getMethodNameWithOptionalInfo());
    }
  }

  /**
   * Guard requiring a successful login().
   */
  protected void checkStoreObjectAlreadyExist() throws LgpkiException{
	if(0 == m_storeObjectPtr){
      MethodInfo mi = new MethodInfo(MethodInfo.CALLER());
      ErrorLog.outerError("32500016",//illegal function call sequence
  						  "Illegal Function Call Sequence. login() must success before "+mi.getMethodNameWithParenthesis(),
						  mi.getMethodNameWithOptionalInfo());
    }
  }

  /**
   * Guard used by setStoreInfo() so it cannot overwrite an existing info handle.
   */
  protected void checkStoreInfoAbsent() throws LgpkiException{
    if(0 != m_storeInfoPtr){
      MethodInfo mi = new MethodInfo(MethodInfo.CALLER());
      ErrorLog.outerError("32500004",//illegal function call sequence
  						  "Illegal Function Call Sequence. StoreInfo already exists. "+mi.getMethodNameWithParenthesis()+" cannot execute.",
						  mi.getMethodNameWithOptionalInfo());
    }
  }
  
  /**
   * Guard used before setStoreInfo(), login(), createStore() and deleteStore(), which must all run
   * while not logged in.
   */
  protected void checkStoreObjectAbsent() throws LgpkiException{
	if(0 != m_storeObjectPtr){
      MethodInfo mi = new MethodInfo(MethodInfo.CALLER());
      ErrorLog.outerError("32500003",//illegal function call sequence
  						  "Illegal Function Call Sequence. Already login. "+mi.getMethodNameWithParenthesis()+" cannot execute.",
						  mi.getMethodNameWithOptionalInfo());
    }
  }

  /**
   * Allows only STORETYPE_HDD, so ICC and P12 stores are rejected.
   */
  protected void checkStoreTypeHdd() throws LgpkiException{
    if(STORETYPE_HDD != m_storeType){
      MethodInfo mi = new MethodInfo(MethodInfo.CALLER());
      ErrorLog.outerError("32500005",//illegal storeType
  						  "Illegal storeType. "+mi.getMethodNameWithParenthesis()+" cannot execute.",
						  mi.getMethodNameWithOptionalInfo());
    }
  }

  /**
   * Rejects only STORETYPE_ICC, so HDD and P12 stores pass.
   */
  protected void checkStoreTypeNotIcc() throws LgpkiException{
    if(STORETYPE_ICC == m_storeType){
      MethodInfo mi = new MethodInfo(MethodInfo.CALLER());
      ErrorLog.outerError("32500005",//illegal storeType
  						  "Illegal storeType. "+mi.getMethodNameWithParenthesis()+" cannot execute.",
						  mi.getMethodNameWithOptionalInfo());
    }
  }

  /**
   * Needs the info handle, no login and an HDD store type, and works only on the info handle.
   */
  public void createStore() throws LgpkiException{
    ErrorLog.log(0, null, new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());

	int []errCode = new int[1];
	checkStoreInfoAlreadyExist();
	checkStoreObjectAbsent();
	checkStoreTypeHdd();
	strageCreateJNI(m_storeInfoPtr, errCode);
	LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong("strageCreateJNI", errCode);
	
	ErrorLog.log(1, null, new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());
  }

  /**
   * Same preconditions as createStore(), passing the info handle to strageDestroyJNI.
   */
  public void deleteStore() throws LgpkiException{
    ErrorLog.log(0, null, new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());

	int []errCode = new int[1];
	checkStoreInfoAlreadyExist();
	checkStoreObjectAbsent();
	checkStoreTypeHdd();
	strageDestroyJNI(m_storeInfoPtr, errCode);
	LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong("strageDestroyJNI", errCode);
	
	ErrorLog.log(1, null, new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());
  }
  
  /**
   * Needs the info handle and no existing object handle; the new handle is stored before its
   * status is checked.
   */
  public void login() throws LgpkiException{
    ErrorLog.log(0, null, new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());

	int []errCode = new int[1];
	checkStoreInfoAlreadyExist();
	checkStoreObjectAbsent();
	m_storeObjectPtr = storeObjectCreateJNI(m_storeInfoPtr, errCode);
	LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong("storeObjectCreateJNI", errCode);

	ErrorLog.log(1, null, new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());
  }
  
  /**
   * After the native PIN change, the handles still reflect the old password, so the method
   * rebuilds both from m_password = newPassword and logs in again.
   */
  public void changePin(String newPassword) throws LgpkiException{
    ErrorLog.log(0, null, new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());

	int []errCode = new int[1];
	checkStoreInfoAlreadyExist();
	checkStoreObjectAlreadyExist();

	LgpkiCommonCheck.throwExceptionWhenObjIsNull(newPassword, "newPassword");
	LgpkiCommonCheck.throwExceptionWhenPasswordContainsInvalidChar(newPassword);

	checkStoreTypeNotIcc();
	changePinJNI(m_storeInfoPtr, m_storeObjectPtr, newPassword, errCode);
	LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong("changePinJNI", errCode);
	
	//破棄してから再構築
	this.m_password = newPassword;
	// Errors during teardown are dropped so the rebuild still runs; both handles end up zero
	// either way because the helpers always reset them.
	try{
	  destroyStoreObject();
	  destroyStoreInfo();
	}catch(LgpkiException e){}//破棄時のエラーは無視する
	// The array still holds changePinJNI's status, so it is cleared before being reused for the
	// next native call.
	errCode[0] = 0;
	m_storeInfoPtr = storeInfoCreateJNI(m_storeType, m_path,
                                        m_userName, m_password, errCode);
	LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong("storeInfoCreateJNI", errCode);
	// login()'s guards pass here because the info handle was just recreated and the object handle
	// was zeroed during teardown.
	login();
	
	ErrorLog.log(1, null, new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());
  }

  /**
   * Needs login and an HDD store; the path and password are passed to the native call unchecked on
   * the Java side.
   */
  public void installP12(String p12Path, String p12Password) throws LgpkiException{
    ErrorLog.log(0, null, new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());

	int []errCode = new int[1];
	checkStoreInfoAlreadyExist();
	checkStoreObjectAlreadyExist();
	checkStoreTypeHdd();
	installP12JNI(m_storeInfoPtr, m_storeObjectPtr, p12Path, p12Password, errCode);
	LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong("installP12JNI", errCode);
	
	ErrorLog.log(1, null, new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());
  }
  
  /**
   * Same preconditions as installP12(): a logged-in HDD store.
   */
  public void installCert(String signedPubKeyCertPath) throws LgpkiException{
    ErrorLog.log(0, null, new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());

	int []errCode = new int[1];
	checkStoreInfoAlreadyExist();
	checkStoreObjectAlreadyExist();
	checkStoreTypeHdd();
	installCertJNI(m_storeInfoPtr, m_storeObjectPtr, signedPubKeyCertPath, errCode);
	LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong("installCertJNI", errCode);
	
	ErrorLog.log(1, null, new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());
  }

  /**
   * Returns null when the native call yields no bytes; otherwise the DER bytes are Base64-encoded
   * and wrapped in a GeneralCert.
   */
  public GeneralCert getMyCert() throws LgpkiException{
    ErrorLog.log(0, null, new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());

	GeneralCert myCert = null;
	int []errCode = new int[1];
	checkStoreInfoAlreadyExist();
	checkStoreObjectAlreadyExist();
	byte []cert = getMyCertJNI(m_storeInfoPtr, m_storeObjectPtr, errCode);
	LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong("getMyCertJNI", errCode);
	if(null != cert){
	  String certStr = Base64Encoder.encode(cert);
	  myCert = new GeneralCert(certStr, 0);
	}
	ErrorLog.log(1, null, new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());

	return myCert;
  }

  /**
   * getAllSelfSignCERT()
   *
   * 戻り値：ストレージからとれたCERTのうち，発行者と所有者とが同じCERTを全部とってくる
   *         無ければnullを，存在すれば，その（存在した）数の分だけGeneralCert要素を持った配列を返す
   *
   **/
  public GeneralCert[] getAllSelfSignCert() throws LgpkiException{
    ErrorLog.log(0, null, new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());

	GeneralCert[] certArray = null;
	int []errCode = new int[1];
	Vector certVec = new Vector();
	// Native handle for an iteration over self-signed certificates; it is owned here and released
	// in the finally block below.
	int collectObjectPtr = 0;

	checkStoreInfoAlreadyExist();
	checkStoreObjectAlreadyExist();
	collectObjectPtr = selfSignCertCollectObjectCreateJNI(m_storeInfoPtr, m_storeObjectPtr, errCode);
	LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong("selfSignCertCollectObjectCreateJNI", errCode);
	try{
	  // Each native call yields one certificate until it returns null, so two certificates take
	  // three calls; a failed status throws mid-loop, and the finally block still releases the
	  // collection handle.
	  while(true){
	    byte []cert = selfSignCertCollectObjectGetCertJNI(collectObjectPtr, errCode);
	    LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong("selfSignCertCollectObjectGetCertJNI", errCode);
	    if(null == cert){break;}
	    String certStr = Base64Encoder.encode(cert);
	    certVec.add(new GeneralCert(certStr, 0));
	  }
	}finally{
	  //collectObject後始末
	  if(0 != collectObjectPtr){
        selfSignCertCollectObjectDestroyJNI(collectObjectPtr, errCode);
		collectObjectPtr = 0;//正常に終わらなくても0にセットする
        // Per Java semantics, an exception thrown here replaces any exception already propagating
        // from the loop.
        LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong("selfSignCertCollectObjectDestroyJNI", errCode);
	  }
	}
	// An empty result gives null rather than a zero-length array; otherwise the array keeps the
	// order in which the certificates were retrieved.
	if(0 == certVec.size()){
	  certArray = null;
	}else{
	  certArray = (GeneralCert[])certVec.toArray(new GeneralCert[0]);
	}

	ErrorLog.log(1, null, new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());
	
	return certArray;  
  }



  /**
   * Native entry points: handles travel as Java ints, and each call reports its status in
   * errCode[0], which callers check right after the call.
   */
  protected native int    storeInfoCreateJNI(int storeType,
								   			 String path,
								   			 String userName,
								   			 String password,
								   			 int    []errCode);

  protected native void   strageCreateJNI(int storeInfoPtr,
										  int []errCode);

  protected native void   strageDestroyJNI(int storeInfoPtr,
							     		   int []errCode);

  protected native int   storeObjectCreateJNI(int storeInfoPtr,
											  int []errCode);

  protected native void changePinJNI(int storeInfoPtr,
								     int storeObjectPtr,
								  	 String newPassword,
								  	 int []errCode);

  protected native void installP12JNI(int storeInfoPtr,
								  	 int storeObjectPtr,
								  	 String p12Path,
								     String p12Password,
								  	 int []errCode);

  protected native void installCertJNI(int storeInfoPtr,
									   int storeObjectPtr,
								       String signedPubKeyCertPath,
								  	   int []errCode);
  protected native void storeInfoDestroyJNI(int storeInfoPtr,
									      int []errCode);

  protected native void storeObjectDestroyJNI(int storeInfoPtr,
											  int storeObjectPtr,
									      	  int []errCode);

  protected native byte[] getMyCertJNI(int storeInfoPtr,
									   int storeObjectPtr,
									   int []errCode);

  protected native int selfSignCertCollectObjectCreateJNI(int storeInfoPtr,
														  int storeObjectPtr,
									      				  int []errCode);

  protected native byte[] selfSignCertCollectObjectGetCertJNI(int collectObjectPtr,
															  int []errCode);

  protected native void selfSignCertCollectObjectDestroyJNI(int collectObjectPtr,
															int []errCode);
}
