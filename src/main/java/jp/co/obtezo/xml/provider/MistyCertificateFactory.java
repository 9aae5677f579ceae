/*
 * Implements the X.509 CertificateFactory service by reading a whole input stream into memory and
 * wrapping the bytes in a MistyCertificate without parsing them. Batch certificate generation and
 * all CRL generation are rejected with exceptions.
 */
package jp.co.obtezo.xml.provider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactorySpi;
import java.util.Collection;

import jp.co.obtezo.xml.log.Logger;

/**
 * <p>Title: MistyCertificateFactory</p>
 * <p>Description: 証明書Factory</p>
 *
 */
public class MistyCertificateFactory extends CertificateFactorySpi {
  private Logger _logger = null;

  //
  // コンストラクタ
  public MistyCertificateFactory() {
    _logger = Logger.getLogger(this.getClass().getName());
    _logger.exiting(this.getClass().getName(), "MistyCertificateFactory");
  }

  //
  // CertificateFactory SPIを実装する
  //
  public Certificate engineGenerateCertificate(InputStream inStream)
      throws CertificateException {

    _logger.entering(this.getClass().getName(), "engineGenerateCertificate", new Object[] {inStream});
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    byte[] buff = new byte[4096];
    MistyCertificate cert = null;

    if (inStream == null) {
      _logger.warning("null Stream");
      throw new CertificateException("null Stream");
    }

    // Copies 4096-byte chunks until read returns -1 at end of stream. The stream is not closed
    // here; that is left to the caller.
    try {
      int howmany = 0;
      while ( (howmany = inStream.read(buff)) > 0) {
        baos.write(buff, 0, howmany);
      }
      byte[] x509 = baos.toByteArray();
      // An empty stream yields a certificate holding a zero-length array. No X.509 parsing happens
      // at this point.
      cert = new MistyCertificate(x509);
    }
    catch (IOException ex) {
      _logger.warning("IOException:" + ex.getMessage());
      // IOException becomes CertificateException, so callers see only the checked type the SPI
      // declares.
      throw new CertificateException("IOException:" + ex.getMessage());
    }

    _logger.exiting(this.getClass().getName(), "engineGenerateCertificate", cert);
    return cert;
  }

  /**
   * Only single-certificate generation is supported; this method and both CRL methods always
   * throw.
   */
  public Collection engineGenerateCertificates(InputStream inStream) throws CertificateException {
    throw new CertificateException("unsupported");
  }

  public CRL engineGenerateCRL(InputStream inStream) throws CRLException {
    throw new CRLException("unsupported");
  }

  public Collection engineGenerateCRLs(InputStream inStream) throws CRLException {
    throw new CRLException("unsupported");
  }
}
