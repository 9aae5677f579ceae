/*
 * Represents an X.509 certificate whose DER bytes come either from a byte array given at
 * construction or, lazily, from a DeviceInfoSPI device on the first getEncoded call. getPublicKey
 * builds a MistyPubKey from the device and those bytes and caches it. The two standard verify
 * overloads reparse the bytes with the platform X.509 CertificateFactory and delegate to the
 * parsed certificate. verify(byte[], boolean) checks another certificate through the attached
 * device or, when there is none, through a temporary DeviceInfoMemory built from this
 * certificate's bytes and given the trust points queued by addTrust.
 */
package jp.co.obtezo.xml.provider;

import java.io.ByteArrayInputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;
import java.util.Hashtable;

import jp.co.obtezo.xml.log.Logger;

/**
 * <p>Title:MistyCertificate </p>
 * <p>Description: 電子証明書</p>
 */

public class MistyCertificate extends java.security.cert.Certificate {
  /**
   * Device that supplies the certificate bytes and checks certificates. It is null when the object
   * is built from a byte array; verify(byte[], boolean) sets it only for the length of one call in
   * that case.
   */
  private DeviceInfoSPI dev = null;      ///< HardwareManager
  private PublicKey pubKey = null;       ///< 公開鍵
  /**
   * Cached DER bytes; when null, getEncoded fills them from dev.
   */
  private byte[] x509 = null;            ///< 証明書
  /**
   * Trust points queued by addTrust while no device is attached, keyed by DeviceInfoSPI with its
   * char[] password as the value; verify replays them into its temporary device.
   */
  private Hashtable trust = null;        ///< 信頼できる認証局リスト
  private String instanceId = null;      ///< インスタンス?

  private Logger _logger = null;

  //
  // コンストラクタ
  protected MistyCertificate(DeviceInfoSPI dev) {
    // Certificate type string passed to java.security.cert.Certificate, which getType returns.
    super("X.509");

    _logger = Logger.getLogger(MistyCertificate.class.getName());
    _logger.entering(this.getClass().getName(), "MistyCerficate", new Object[] {dev});
    SecureRandom sr = new SecureRandom();
    this.dev = dev;
    trust = new Hashtable();
    _logger.exiting(this.getClass().getName(), "MistyCertificate");
  }

  protected MistyCertificate(byte[] x509) {
    super("X.509");
    _logger = Logger.getLogger(MistyCertificate.class.getName());
    _logger.entering(this.getClass().getName(), "MistyCertificate", new Object[] {x509});
    SecureRandom sr = new SecureRandom();
    this.x509 = x509;
    trust = new Hashtable();
    _logger.exiting(this.getClass().getName(), "MistyCertificate");
    return;
  }

  //
  // SPIを実装する
  //
  //証明書情報
  public byte[] getEncoded()
      throws CertificateEncodingException {

    _logger.entering(this.getClass().getName(), "getEncoded");

    // Reads from the device only once; later calls return the cached array itself, not a copy, so
    // every caller shares the same byte array.
    if (x509 == null) {
      try {
        _logger.finer("getCertificate");
        x509 = dev.getCertificate();
      }
      catch (MistyProviderException ex17) {
        _logger.warning("MistyProvider:" + ex17.getMessage());
        // Device failures are rewrapped as CertificateEncodingException, the checked type
        // getEncoded declares.
        throw new CertificateEncodingException("MistyProvider:" + ex17.getMessage());
      }
    }

    _logger.exiting(this.getClass().getName(), "getEncoded", x509);

    return x509;
  }

  //　公開鍵
  public PublicKey getPublicKey() {
    _logger.entering(this.getClass().getName(), "getPublicKey");
    if (pubKey == null) {
      try {
        _logger.finer("getPublicKey");
        // If encoding fails, the warning is logged and null is returned; pubKey stays null, so the
        // next call tries again.
        pubKey = new MistyPubKey(dev, getEncoded());
      }
      catch (CertificateEncodingException ex24) {
        _logger.warning("CertificateEncoding:" + ex24.getMessage());
      }
    }

    _logger.exiting(this.getClass().getName(), "getPublicKey", pubKey);

    return pubKey;
  }
  // 電子証明書の認証（発行者の公開鍵で署名を検証する）
  public void verify(PublicKey key)
      throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException,
      SignatureException {
    // Parses the cached bytes with the standard X.509 factory on every call and lets that
    // certificate check its signature against the issuer key. Parse and signature failures surface
    // as the declared exceptions.
    CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(getEncoded())).verify(key);
  }

  public void verify(PublicKey key, String sigProvider)
      throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException,
      SignatureException {
    CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(getEncoded())).verify(key, sigProvider);
  }

  public String toString() {
    return this.getClass().getName() + "@" + this.hashCode();
  }

  // 証明書の検証
  public boolean verify(byte[] x509, boolean option) throws MistyProviderException {
    _logger.entering(this.getClass().getName(), "verify", new Object[] {x509, Boolean.valueOf(option)});

    boolean retval = false;
    // With a device attached, the check goes straight to it and option is forwarded unchanged.
    if (this.dev != null) {
      _logger.finer("device info");
      retval = dev.verifyCertificate(x509, option);
    }
    else {
      _logger.finer("no device info");
      // Without a device, a memory-backed one is built from this certificate's own bytes, loaded,
      // given every queued trust point and then asked to verify.
      dev = new DeviceInfoMemory(this.x509);
      try {
        dev.load("password".toCharArray());
        try {
          Enumeration keys = trust.keys();
          while (keys.hasMoreElements()) {
            // This local shadows the field: each queued trust point is added to this.dev, the
            // temporary memory device.
            DeviceInfoSPI dev = (DeviceInfoSPI)keys.nextElement();
            char[] pass = (char[])trust.get(dev);
            _logger.finer("addTrustPoint: " + dev);
            this.dev.addTrustPoint(dev,pass);
          }
          retval = dev.verifyCertificate(x509, option);
        }
        finally {
          // The inner finally unloads the memory device even if adding a trust point or the
          // verification throws.
          dev.unload();
        }
      }
      finally {
        // Resetting the field restores the no-device state, so later addTrust calls keep queuing
        // and each verify builds a fresh memory device. The trust table is not cleared, so queued
        // entries are replayed on every call.
        dev = null;
      }
    }
    _logger.exiting(this.getClass().getName(), "verify", Boolean.valueOf(retval));

    return retval;
  }

  // 信頼点の追加（デバイス未接続時は保留）
  public void addTrust(DeviceInfoSPI trustPoint, char[] password)throws MistyProviderException {
    _logger.entering(this.getClass().getName(), "addTrust", new Object[] {trustPoint, password});

    // An attached device receives the trust point at once; otherwise it is queued in trust, where
    // adding the same key again replaces the earlier password.
    if (this.dev != null) {
      _logger.finer("addTrustPoint");
      dev.addTrustPoint(trustPoint, password);
    }
    else {
      _logger.finer("put trustPoint in que");
      trust.put(trustPoint,password);
    }
    _logger.exiting(this.getClass().getName(), "addTrust");
  }
}
