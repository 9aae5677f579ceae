/*
 * Represents an RSA private key that holds no key material itself: it records a device, an alias
 * and a password, and sign hands the data to the device. getFormat and getEncoded therefore return
 * null.
 */
package jp.co.obtezo.xml.provider;

import java.security.PrivateKey;
import java.security.SecureRandom;

import jp.co.obtezo.xml.log.Logger;

/**
 * <p>Title: MistyPriKey</p>
 * <p>Description: 秘密鍵</p>
 *
 */
public class MistyPriKey implements PrivateKey {
  private DeviceInfoSPI dev = null;
  private String alias = null;
  private char[] password = null;
  private static final String _algorithm = "RSA";
  private String instanceId = null;
  private Logger _logger = null;  // ロガー

  //
  // コンストラクタ
  MistyPriKey(DeviceInfoSPI dev, String alias, char[] password) {
    _logger = Logger.getLogger(MistyPriKey.class.getName());
    _logger.entering(MistyPriKey.class.getName(), "MistyPriKey", new Object[] {dev,alias,password});
    SecureRandom sr = new SecureRandom();
    this.dev = dev;
    this.alias = alias;
    this.password = password;
    _logger.exiting(MistyPriKey.class.getName(), "MistyPriKey");
  }

  public String getAlgorithm() {
    _logger.exiting(MistyPriKey.class.getName(), "getAlgorithm", _algorithm);
    return _algorithm;
  }

  public String getFormat() {
    _logger.warning("unsupported: getFormat()");
    return null;
  }

  public byte[] getEncoded() {
    _logger.warning("unsupported: getEncoded()");
    return null;
  }

  public String toString() {
    return this.getClass().getName() + "@" + this.hashCode();
  }
  //
  // 暗号化（署名）
  //
  byte[] sign(byte[] data) throws MistyProviderException {
    _logger.entering(this.getClass().getName(), "sign", new Object[] {data});
    // Signing is delegated to the device with the fixed algorithm name "RSA", and the device's
    // result bytes are returned unchanged.
    return dev.sign(data, _algorithm);
  }
}
