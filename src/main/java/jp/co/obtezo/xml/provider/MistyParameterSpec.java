/*
 * Holds a certificate and a boolean option as algorithm parameters. The constructor requires a
 * non-null MistyCertificate, and the package-private getters return both to code in this package.
 */
package jp.co.obtezo.xml.provider;

import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;

import jp.co.obtezo.xml.log.Logger;

/**
 * <p>Title: MistyParameterSpec </p>
 * <p>Description: Signatureパラメータ情報</p>
 */

public class MistyParameterSpec implements AlgorithmParameterSpec {
  private MistyCertificate cert = null;
  private boolean option = false;
  private  Logger _logger = Logger.getLogger(MistyParameterSpec.class.getName());

  //
  // コンストラクタ
  public MistyParameterSpec(Certificate cert, boolean option)
      throws MistyProviderException {
    _logger.entering(this.getClass().getName() ,"MistyParameterSpec",
                     new Object[] { cert, Boolean.valueOf(option)});
    if (cert != null) {
      // The cast throws ClassCastException for any Certificate that is not a MistyCertificate,
      // such as one from the default X.509 factory.
      this.cert = (MistyCertificate) cert;
      this.option = option;
      _logger.exiting(this.getClass().getName() ,"MistyParameterSpec");
    }
    else {
     // A null certificate is refused at construction, so getCertificate never returns null.
     throw new MistyProviderException("invalid parameter(cert = null)");
    }
  }

  MistyCertificate getCertificate() {
    _logger.exiting(this.getClass().getName() ,"getCertificate", cert);
    return cert;
  }

  boolean getOption() {
    _logger.exiting(this.getClass().getName() ,"getOption", Boolean.valueOf(option));
    return option;
  }
}
