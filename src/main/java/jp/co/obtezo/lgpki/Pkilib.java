/*
 * Loads the native library and creates a shared TimeoutMutex when the class is first used. It
 * reads file paths and the Java trace level from the LgpkiSetupProperties resource bundle, and
 * starts and stops the native side. init must run loadParams before initJNI, because the native
 * call takes the path that loadParams sets. finalize shuts the native side down when the instance
 * is collected.
 */
package jp.co.obtezo.lgpki;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Pkilib {
  
  //
  //  パス３種
  //
  private static String m_traceFilePath= null;
  static String m_setupFilePath= null;
  private static String m_nativeTraceSetupFilePath= null;
  static ResourceBundle setupInformation;

  //
  //  デフォルトパス　３種
  //
  private static final String s_default_setupFilePath= "LgpkiSetup.ini";
  private static final String s_default_traceFilePath= "LgpkiJava.log";
  private static final String s_default_traceSetupFilePath= "LgpkiNativeLog.ini";

  //
  //  ミューテックス
  //
  static TimeoutMutex mutex = null;
  
  //
  //  ｓｔａｔｉｃ初期化子
  //
  static{
	  System.loadLibrary("mdisJNI_Pkilib");
      mutex = new TimeoutMutex(true);
  }
  
  
  //
  //  ファイル名をリソースから取得し、リソースにない場合にはデフォルトの文字列をセットする。
  //
  
  protected static void loadParams() throws LgpkiException {
	 
	  try {
		  setupInformation = ResourceBundle.getBundle(
				  "LgpkiSetupProperties");
		  // Each key falls back to its default on its own, so one missing key leaves the others as
		  // configured.
		  try {
			  m_setupFilePath = setupInformation.getString("lgpkiUtilSetup");
		  } catch (MissingResourceException e) {
			  m_setupFilePath = new String(s_default_setupFilePath);
		  }
		  try {
			  m_traceFilePath = setupInformation.getString("javaTraceFilePath");
		  } catch (MissingResourceException e) {
			  m_traceFilePath = new String(s_default_traceFilePath);
		  }
		  try {
			  m_nativeTraceSetupFilePath = setupInformation.getString("nativeTraceSetupFilePath");
		  } catch (MissingResourceException e) {
			  m_nativeTraceSetupFilePath = new String(s_default_traceSetupFilePath);
		  }

		  //
		  //  javaのトレースレベルを設定する　指定がなければ変更しない
		  //
		  try {
			  // A missing key leaves the current log level; a value that is not an integer throws
			  // NumberFormatException out of loadParams.
			  ErrorLog.setLogLevel(Integer.parseInt(setupInformation.getString("javaTraceLevel")));
		  } catch (MissingResourceException e) {
		  }
	  } catch (MissingResourceException e) {
		  // Without the bundle, all three paths take their defaults and the log level is not
		  // touched.
		  m_setupFilePath = new String(s_default_setupFilePath);
		  m_traceFilePath = new String(s_default_traceFilePath);
		  m_nativeTraceSetupFilePath = new String(s_default_traceSetupFilePath);
	  }


  }

  public void init() throws LgpkiException {
	  // One-element array that the native call fills with its result code, which is checked right
	  // after the call.
	  int[] errorCode = new int[1];

	  //
	  //  設定を読み込み、ネイティブ側を初期化する。
	  //
	  loadParams();
	  initJNI(m_nativeTraceSetupFilePath , errorCode);

	  //	 エラー処理
	  LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong("initJNI", errorCode);
  }

  /**
   * Returns a copy, or null until loadParams has run.
   */
  public static String getTraceFilePath() {
    return (null == m_traceFilePath) ? null : new String(m_traceFilePath);
  }

  protected void finalize() throws LgpkiException {
	  int[] errorCode = new int[1];
	  finalizeJNI(errorCode);
	  LgpkiCommonCheck.throwExceptionWhenJniErrorCodeIsWrong("finalizeJNI", errorCode);
  }
  protected native void initJNI( String pPath, int[] errorCode);
  protected native void finalizeJNI( int[] errorCode );

}
