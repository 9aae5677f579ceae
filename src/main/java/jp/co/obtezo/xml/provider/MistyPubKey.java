/*
 * Pairs a DeviceInfoSPI with raw X.509 key bytes so that they can be passed around as a
 * java.security.PublicKey. The algorithm is always reported as "RSA", the encoding is the stored
 * byte array itself, and no format name is reported. MistySignature accepts only this type for
 * verification and hands getEncoded and getAlgorithm to the native check.
 */
package jp.co.obtezo.xml.provider;

import java.security.PublicKey;

import jp.co.obtezo.xml.log.Logger;

/**
 * 公開鍵
 * <P><PRE>
 * 設定された鍵情報(DeviceInfoSPI)と、鍵本体(X.509)より、公開鍵を構成する
 * </PRE></P>
 */
public class MistyPubKey implements PublicKey {

  /**
   * アルゴリズム
   */
  private static final String algorithm = "RSA";

  /**
   * DeviceInfo
   */
  private DeviceInfoSPI dev = null;

  /**
   * X509
   */
  private byte[] x509 = null;

  /**
   * オプション
   * <P><PRE>
   * オプション設定(現在の処なし)
   * </PRE></P>
   */
  private boolean option = false;

  /**
   * インスタンスID
   */
  private String instanceId = null;

  /**
   * ロガー
   */
  private Logger _logger = null;

  /**
   * コンストラクタ
   * <P><PRE>
   * @param dev DeviceInfo
   * @param x509 X509
   * </PRE></P>
   */
  public MistyPubKey( DeviceInfoSPI dev, byte[] x509 )
  {
    // The logger must be created first, because the entering and exiting calls below use it.
    _logger = Logger.getLogger( MistyPubKey.class.getName() );
    _logger.entering( getClass().getName(), "MistyPubKey", new Object[]{dev, x509} );

    this.dev = dev;
    // Only the array reference is stored, so later changes the caller makes to that array show
    // through getEncoded.
    this.x509 = x509;

    _logger.exiting( getClass().getName(), "MistyPubKey" );
  }

  /**
   * 該公開鍵アルゴリズムの取得
   * @return 公開鍵アルゴリズム
   */
  public String getAlgorithm()
  {
    // Only the exit is logged, since the method has no inputs.
    _logger.exiting( getClass().getName(), "getAlgorithm", algorithm );
    return algorithm;
  }

  /**
   * 該公開鍵本体の取得
   * @return 公開鍵本体(X.509)
   */
  public byte[] getEncoded()
  {
    _logger.exiting( getClass().getName(), "getEncoded", x509 );
    // Returns the held array itself rather than a copy, so writing into the result changes this
    // key.
    return x509;
  }

  /**
   * 該公開鍵のフォーマットの取得(未サポート)
   * @return nullに固定、未サポート
   */
  public String getFormat()
  {
    //  UNSUPPORTED
    _logger.warning( "UNSUPPORTED: getFormat complete = null" );
    // A null result means no encoding format name is reported.
    return null;
  }

  /**
   * toStringメソッドのOverride
   * @return このインスタンスのクラス名をもつString
   */
  public String toString()
  {
    // The result is built from the class name and hashCode, so the key bytes never appear in log
    // output.
    return getClass().getName() + "@" + hashCode();
  }
}
