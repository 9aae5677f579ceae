/*
 * Implements the KeyStore SPI over a single device. engineLoad deserializes a DeviceInfoSPI object
 * from the stream and loads it with the given password. engineGetKey and engineGetCertificate
 * create a MistyPriKey and a MistyCertificate bound to that device on first request and cache them
 * until the next load or deletion; engineGetCertificateChain asks the device directly.
 * engineDeleteEntry with a null alias unloads the device and clears the cached state. The
 * remaining SPI methods only log a warning and return fixed values.
 */
package jp.co.obtezo.xml.provider;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

import jp.co.obtezo.xml.log.Logger;

/**
 * <p>Title: MistyKeyStore</p>
 * <p>Description: キーストア</p>
 *
 */
public class MistyKeyStore extends KeyStoreSpi {
  /**
   * Device deserialized by engineLoad; null before the first load and after engineDeleteEntry.
   */
  private DeviceInfoSPI dev = null;
  /**
   * Password given to engineLoad, kept and used for dev.load.
   */
  private char[] password = null;
  /**
   * The cached key and certificate are reset by engineLoad and engineDeleteEntry, so neither
   * outlives the device it was built from.
   */
  private Key priKey = null;
  private Certificate cert = null;
  /**
   * Each method checks this for null and creates it on demand before logging.
   */
  private transient Logger _logger = null;  ///< ロガー

  public MistyKeyStore() {
    if (_logger == null) {
      _logger = Logger.getLogger(MistyKeyStore.class.getName());
    }
    _logger.exiting(this.getClass().getName(), "MistyKeyStore");
  }

  //
  // KeyStoreをde-serializeする
  //
  public void engineLoad(InputStream stream, char[] password) throws IOException,
      NoSuchAlgorithmException, CertificateException {
    if (_logger == null) {
      _logger = Logger.getLogger(MistyKeyStore.class.getName());
    }
    _logger.entering(this.getClass().getName(), "engineLoad", new Object[] {stream, password});
    if (stream != null) {
      try {
        ObjectInputStream ois = new ObjectInputStream(stream);
        // The stream must hold a Java-serialized DeviceInfoSPI implementation.
        // ClassNotFoundException is rethrown as IOException, and a stream holding another type
        // fails with an unchecked ClassCastException.
        dev = (DeviceInfoSPI)ois.readObject();
        // Clearing the cached key and certificate makes the getters build new ones for the newly
        // loaded device.
        priKey = null;
        cert = null;
        this.password = password;
        // Device load failures become CertificateException, one of the types engineLoad declares.
        dev.load(this.password);
      }
      catch (MistyProviderException ex18) {
        throw new CertificateException("MistyProvider:" + ex18.getMessage());
      }
      catch (ClassNotFoundException ex23) {
        _logger.warning("ClassNotFound:" + ex23.getMessage());
        throw new IOException("ClassNotFound:" + ex23.getMessage());
      }
      _logger.exiting(this.getClass().getName(), "engineLoad");
    }
    else {
      _logger.warning("nul stream");
      // A null stream is rejected with IOException, so load must always be given a serialized
      // device.
      throw new IOException("null InputStream");
    }
  }

  //
  //　秘密鍵をロードする
  //
  public Key engineGetKey(String alias, char[] password) throws
      NoSuchAlgorithmException, UnrecoverableKeyException {
    if (_logger == null) {
      _logger = Logger.getLogger(MistyKeyStore.class.getName());
    }
    _logger.entering(this.getClass().getName(), "engineGetKey", new Object[] {alias, password});
    // The first call builds the key with that call's alias and password. Later calls return the
    // same key whatever their arguments, until the store is reloaded or the entry is deleted.
    if (priKey == null) {
      priKey = new MistyPriKey(dev, alias, password);
    }
    _logger.exiting(this.getClass().getName(), "engineGetKey", priKey);
    return priKey;
  }

  //
  //　証明書をロードする
  //
  public Certificate engineGetCertificate(String alias) {
    if (_logger == null) {
      _logger = Logger.getLogger(MistyKeyStore.class.getName());
    }
     _logger.entering(this.getClass().getName(), "engineGetCertificate", new Object[] {alias});
    // Caches the certificate in the same way as engineGetKey. The alias is ignored, and the
    // certificate reads its bytes from the device only when first asked.
    if (cert == null) {
      cert = new MistyCertificate(dev);
    }
    _logger.exiting(this.getClass().getName(), "engineGetCertificate", cert);
    return cert;
  }

  public void engineDeleteEntry(String alias) throws KeyStoreException {
    if (_logger == null) {
      _logger = Logger.getLogger(MistyKeyStore.class.getName());
    }
    _logger.entering(this.getClass().getName(), "engineDeleteEntry", new Object[] {alias});
    try {
      // not support alias
      if (alias != null) {
        _logger.warning("unsupported function");
        throw new KeyStoreException("Unsupported function");
      }

      // no device info
      if (dev == null) {
        _logger.warning("uninitialized");
        throw new KeyStoreException("uninitialized");
      }
      // unload
      _logger.finer("device unload");
      // Unload runs before the fields are cleared; if it throws, the fields stay set and the error
      // is reported as KeyStoreException.
      dev.unload();
      dev = null;
      priKey = null;
      cert = null;
    }
    catch (MistyProviderException ex16) {
      throw new KeyStoreException(ex16.getMessage());
    }
    _logger.exiting(this.getClass().getName(), "getDeleteEntry");
  }

  public Certificate[] engineGetCertificateChain(String alias) {
    if (_logger == null) {
      _logger = Logger.getLogger(MistyKeyStore.class.getName());
    }
    _logger.entering(this.getClass().getName(), "engineGetCertificateChain", new Object[] {alias});
    Certificate[] chain = null;
    try {
      // Any exception, including a NullPointerException when no device is loaded, is logged and
      // turned into a null return.
      chain = dev.GetCertificateChain(alias);
    }
    catch (Exception ex) {
      chain = null;
      _logger.warning("engineGetCertificateChain() Fail"+ex.getMessage());
    }
    _logger.exiting(this.getClass().getName(), "engineGetCertificateChain", chain);
    return chain;
  }

///////////////未サポートメソッド///////////////////////////////////////////

  public Date engineGetCreationDate(String alias) {
    if (_logger == null) {
      _logger = Logger.getLogger(MistyKeyStore.class.getName());
    }
    _logger.warning("engineGetCreationDate()");
    return null;
  }

  /**
   * The two set-key methods, engineSetCertificateEntry and engineStore only log a warning and
   * return without changing state.
   */
  public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws
      KeyStoreException {
    if (_logger == null) {
      _logger = Logger.getLogger(MistyKeyStore.class.getName());
    }
    _logger.warning("engineSetKeyEntry()");
  }

  public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws
      KeyStoreException {
    if (_logger == null) {
      _logger = Logger.getLogger(MistyKeyStore.class.getName());
    }
    _logger.warning("engineSetKeyEntry()");
  }

  public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
    if (_logger == null) {
      _logger = Logger.getLogger(MistyKeyStore.class.getName());
    }
    _logger.warning("engineSetCertificateEntry()");
  }

  public Enumeration engineAliases() {
    if (_logger == null) {
      _logger = Logger.getLogger(MistyKeyStore.class.getName());
    }
    _logger.warning("engineAliases()");
    return null;
  }

  /**
   * Returns true for any alias, in line with engineGetKey and engineGetCertificate, which serve
   * whatever alias is given.
   */
  public boolean engineContainsAlias(String alias) {
    if (_logger == null) {
      _logger = Logger.getLogger(MistyKeyStore.class.getName());
    }
    _logger.warning("engineContainsAlias()");
    return true;
  }

  public int engineSize() {
    if (_logger == null) {
      _logger = Logger.getLogger(MistyKeyStore.class.getName());
    }
    _logger.warning("engineSize()");
    return 0;
  }

  public boolean engineIsKeyEntry(String alias) {
    if (_logger == null) {
      _logger = Logger.getLogger(MistyKeyStore.class.getName());
    }
    _logger.warning("engineIsKeyEntry()");
    return true;
  }

  public boolean engineIsCertificateEntry(String alias) {
    if (_logger == null) {
      _logger = Logger.getLogger(MistyKeyStore.class.getName());
    }
    _logger.warning("engineIsCertificateEntry()");
    return true;
  }

  public String engineGetCertificateAlias(Certificate cert) {
    if (_logger == null) {
      _logger = Logger.getLogger(MistyKeyStore.class.getName());
    }
    _logger.warning("engineGetCertificateAlias()");
    return null;
  }

  public void engineStore(OutputStream stream, char[] password) throws IOException,
      NoSuchAlgorithmException, CertificateException {
    if (_logger == null) {
      _logger = Logger.getLogger(MistyKeyStore.class.getName());
    }
    _logger.warning("engineStore()");
  }

}
