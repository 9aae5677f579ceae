/*
 * Loads the MistyJNI native library once per class load and exposes its functions as static
 * wrappers. The wrappers log entry and exit, null-check some arguments before the native call and
 * convert char[] passwords to bytes. A device session starts with connect, which returns an int
 * handle. sign, getX509, getX509Length, addTrust, verifyCertificate and disconnect take that
 * handle, while verifySignature and getSerialString work without one. Native failures surface as
 * MistyProviderException.
 */
package jp.co.obtezo.xml.provider;

import java.io.UnsupportedEncodingException;

import jp.co.obtezo.xml.log.Logger;

public class MistyJNI {
  private final static String _libname = "MistyJNI";
  /**
   * Set once the library has loaded. The static block runs once per class load, so if loadLibrary
   * throws, the class fails to initialize instead of retrying.
   */
  private static boolean _alreadyInitialized = false;
  private static Logger _logger = Logger.getLogger(MistyJNI.class.getName());

  static {
    if (!_alreadyInitialized) {
      // Looks up the library by its platform-mapped name in java.library.path; every native method
      // below depends on it.
      System.loadLibrary( _libname );
      _alreadyInitialized = true;
    }
  }
  /**
   * The native entry points are package-private and static; other code goes through the public
   * wrappers below.
   */
  native static int JNIDeviceConnect(int type, byte[] info, byte[] password)
      throws MistyProviderException;
  native static byte[] JNIGetSign(int instance, byte[] data, String algorithm)
      throws MistyProviderException;
  native static byte[] JNIGetX509(int instance,int index)
      throws MistyProviderException;
  native static int JNIGetX509Length(int instance)
      throws MistyProviderException;
  native static void JNIAddTrust(int instance,int type,byte[] x509, byte[] password)
      throws MistyProviderException;
  native static boolean JNIVerifyCertificate(int instance, byte[] x509, boolean option)
      throws MistyProviderException;
  native static void JNIDeviceDisconnect(int instance)
      throws MistyProviderException;
  native static void JNIVerifySignature(byte[] plain, byte[] signature, byte[] x509, String algorithm)
      throws MistyProviderException;
  native static byte[] JNIGetSerialInt(int serialInt)
      throws MistyProviderException;

  /**
   * Package-private constructor; all fields and methods are static, so no instance is needed.
   */
  MistyJNI() {
  }

  //
  // Windows基本デバイス接続関数
  //
  public static int connect(int type, byte[] info, char[] password)
      throws MistyProviderException {
    _logger.entering(MistyJNI.class.getName(), "connect",
                     new Object[] { Integer.valueOf(type), info, password});
    // Both the device info and the password must be present; a null password is refused here
    // instead of reaching the native side.
    if ( !(info != null && password != null)) {
      throw new MistyProviderException("invalid device parameter");
    }

    int handle = 0;
    // String.getBytes encodes the password with the JVM default charset, so the bytes a non-ASCII
    // password produces depend on that setting.
    handle = JNIDeviceConnect(type, info, new String(password).getBytes());
    _logger.exiting(MistyJNI.class.getName(), "connect", Integer.valueOf(handle));
    return handle;
  }

  //
  // Windows基本sign関数
  //
  public static byte[] sign(int handle, byte[] data, String algorithm)
      throws MistyProviderException {
    _logger.entering(MistyJNI.class.getName(), "sign",
                     new Object[] { Integer.valueOf(handle), data, algorithm});
    if ( !(data != null && algorithm != null)) {
      throw new MistyProviderException("invalid parameter");
    }
    byte[] retval = null;
    // Returns the byte array the native signer produces for the handle; the algorithm string is
    // passed through unchanged.
    retval = JNIGetSign(handle, data, algorithm);
    _logger.exiting(MistyJNI.class.getName(), "sign", retval);
    return retval;
  }

  //
  // Windows基本GetX509関数
  //
  public static byte[] getX509(int handle, int index)
      throws MistyProviderException {
    _logger.entering(MistyJNI.class.getName(), "getX509",
                     new Object[] { Integer.valueOf(handle), Integer.valueOf(index)});
    byte[] retval = null;
    // The index chooses which certificate the native side returns. No range check is made here, so
    // out-of-range values reach the native code.
    retval = JNIGetX509(handle, index);
    _logger.exiting(MistyJNI.class.getName(), "getX509", retval);
    return retval;
  }

  //
  // Windows基本GetX509Length関数
  //
  public static int getX509Length(int handle)
      throws MistyProviderException {
    _logger.entering(MistyJNI.class.getName(), "getX509Length",
                     new Object[] { Integer.valueOf(handle)});
    int retval = 0;
    retval = JNIGetX509Length(handle);
    _logger.exiting(MistyJNI.class.getName(), "getX509Length", Integer.valueOf(retval));
    return retval;
  }

  //
  // Windows基本addTrust関数
  //
  public static void addTrust(int handle, int type, byte[] x509, char[] password)
      throws MistyProviderException {
    _logger.entering(MistyJNI.class.getName(), "addTrust",
                     new Object[] { Integer.valueOf(handle), Integer.valueOf(type), x509, password});
    if ( !(x509 != null && password != null)) {
      throw new MistyProviderException("invalid parameter");
    }
    // Uses the same default-charset password conversion as connect; type is passed through
    // unchanged.
    JNIAddTrust(handle, type, x509, new String(password).getBytes());
    _logger.exiting(MistyJNI.class.getName(), "addTrust");
  }

  //
  // Windows基本verifyCertificate関数
  //
  public static boolean verifyCertificate(int handle, byte[] x509, boolean option)
      throws MistyProviderException {
    _logger.entering(MistyJNI.class.getName(), "verifyCertificate",
                     new Object[] { Integer.valueOf(handle), x509, Boolean.valueOf(option)});
    if (x509 == null) {
      throw new MistyProviderException("invalid parameter");
    }
    // Only the certificate is null-checked; option is forwarded and the native result is returned
    // as is.
    boolean retval = JNIVerifyCertificate(handle, x509, option);
    _logger.exiting(MistyJNI.class.getName(), "verifyCertificate", Boolean.valueOf(retval));
    return retval;
  }

  //
  // Windows基本verifySignature関数
  //
  public static void verifySignature(byte[] plain, byte[] signature, byte[] x509, String algorithm)
      throws MistyProviderException {
    _logger.entering(MistyJNI.class.getName(), "verifySignature",
                     new Object[] { plain, signature, x509, algorithm});
    // All four inputs are required. The method returns void, so a failed check can only be
    // signalled by a thrown MistyProviderException.
    if ( !(plain != null && signature != null && x509 != null && algorithm != null)) {
      throw new MistyProviderException("invalid parameter");
    }
    JNIVerifySignature(plain, signature, x509, algorithm);
    _logger.exiting(MistyJNI.class.getName(), "verifySignature");
  }

  //
  // Windows共通disconnect関数
  //
  public static void disconnect(int handle)
      throws MistyProviderException {
    _logger.entering(MistyJNI.class.getName(), "disconnect",
                     new Object[] { Integer.valueOf(handle)});
    // Passes the handle obtained from connect back to the native side to close that session.
    JNIDeviceDisconnect(handle);
    _logger.exiting(MistyJNI.class.getName(), "disconnect");
  }

  //
  // Windows AP用メソッド
  //
  public static String getSerialString(int serialInt) throws MistyProviderException {
    try {
      _logger.entering(MistyJNI.class.getName(), "getSerialString",
                       new Object[] { Integer.valueOf(serialInt)});
      String retval = null;
      byte[] b = null;
      b = JNIGetSerialInt(serialInt);
      // The native bytes are decoded as Shift_JIS. If the JVM lacks that charset, the checked
      // encoding exception is rethrown as MistyProviderException.
      retval = new String(b, "Shift_JIS");
      _logger.exiting(MistyJNI.class.getName(), "getSerialString", retval);
      return retval;
    }
    catch (java.io.UnsupportedEncodingException ex) {
      throw new MistyProviderException("UnsupportedEncodingException" + ex.getMessage());
    }
  }
}
