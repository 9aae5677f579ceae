/*
 * Holds the store type, path, user name and password that describe a certificate store. Every
 * constructor and copy goes through the four-argument copyElements(), which validates the fields
 * for the given type before storing them.
 */
package jp.co.obtezo.lgpki;

public class LgpkiStoreInfo {
  public static final int STORETYPE_HDD = 1;
  public static final int STORETYPE_ICC = 2;
  public static final int STORETYPE_P12 = 3;

  /**
   * Stays 0, which matches no STORETYPE constant, until copyElements() succeeds.
   */
  protected int    m_storeType = 0;
  protected String m_path      = null;
  protected String m_userName  = null;
  protected String m_password  = null;

  /**
   * Leaves every field at its default, so a subclass such as LgpkiStore must fill them through
   * copyElements() later.
   */
  protected LgpkiStoreInfo() throws LgpkiException{};

  public LgpkiStoreInfo(int storeType, String path, String userName, String password) throws LgpkiException{
    this.copyElements(storeType, path, userName, password);
  }

  protected LgpkiStoreInfo(LgpkiStoreInfo storeInfo) throws LgpkiException{
    this.copyElements(storeInfo);
  }
  
  /**
   * Null path, user name or password is always rejected; emptiness rules then depend on the type:
   * HDD needs a non-empty path and user name, P12 a non-empty path, and ICC accepts empty strings.
   */
  protected void copyElements(int storeType, String path, String userName, String password) throws LgpkiException{
	  LgpkiCommonCheck.throwExceptionWhenObjIsNull(path, "path");
	  LgpkiCommonCheck.throwExceptionWhenObjIsNull(userName, "userName");
	  LgpkiCommonCheck.throwExceptionWhenObjIsNull(password, "password");
	  LgpkiCommonCheck.throwExceptionWhenPasswordContainsInvalidChar(password);

      switch(storeType){
      case STORETYPE_HDD:
		LgpkiCommonCheck.throwExceptionWhenStringLengthIsZero(path, "path");
		LgpkiCommonCheck.throwExceptionWhenStringLengthIsZero(userName, "userName");
        break;
      case STORETYPE_ICC:
        break;
      case STORETYPE_P12:
		LgpkiCommonCheck.throwExceptionWhenStringLengthIsZero(path, "path");
        break;
      default:
		MethodInfo mi = new MethodInfo(MethodInfo.CURRENT());
		ErrorLog.outerError("32999998",//invalid storeType
							"Invalid storeType."+mi.getMethodNameWithParenthesis(),
							mi.getMethodNameWithOptionalInfo());
      }
      // Fields are assigned only after all checks, and new String makes each one a separate
      // instance from the argument.
      this.m_storeType = storeType;
      this.m_path      = new String(path);
      this.m_userName  = new String(userName);
      this.m_password  = new String(password);
  }

  protected void copyElements(LgpkiStoreInfo storeInfo) throws LgpkiException{
 	  copyElements(storeInfo.m_storeType, storeInfo.m_path,
 					   storeInfo.m_userName, storeInfo.m_password);
  }


}
