/*
 * Signs or verifies data by collecting every update in one byte buffer and processing it all at
 * once at the end. A call to engineInitSign or engineInitVerify sets the key and starts a new
 * buffer. The engineUpdate calls then append to it, and engineSign or engineVerify consumes it and
 * empties it, so the next round can start without a fresh init. Signing goes through MistyPriKey.sign.
 * Verification calls MistyJNI.verifySignature, then, if engineSetParameter supplied a certificate,
 * also checks it against the public key with the given option.
 */
package jp.co.obtezo.xml.provider;

import java.io.ByteArrayOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;

import jp.co.obtezo.xml.log.Logger;

/**
 * SignatureSpi実装
 */
public class MistySignature extends SignatureSpi {

  /**
   * 秘密鍵
   * <P><PRE>
   * 署名用の秘密鍵
   * </PRE></P>
   */
  MistyPriKey priKey = null;

  /**
   * 公開鍵
   * <P><PRE>
   * 署名検証用の公開鍵
   * </PRE></P>
   */
  MistyPubKey pubKey = null;

  /**
   * 検証データ
   * <P><PRE>
   * 検証対象のデータをアップデートメソッドに基づいて、蓄積する
   * </PRE></P>
   */
  ByteArrayOutputStream baos = null;

  /**
   * 署名検証時にチェックする証明書
   */
  MistyCertificate cert = null;

  /**
   * 証明書有効チェックオプション
   */
  boolean option = false;

  /**
   * ロガー
   */
  private Logger _logger = null;

  /**
   * コンストラクタ
   */
  public MistySignature()
  {
    _logger = Logger.getLogger( MistySignature.class.getName() );
    _logger.exiting( getClass().getName(), "MistySignature" );
  }

  /**
   * 署名検証の初期化
   * <P><PRE>
   * 署名検証開始の為にインスタンスの初期化を行う
   * 与えられた公開鍵にて以降の署名検証を行う
   * @param pk 検証用公開鍵(このメソッド以外でもセットされない場合、以降の検証に失敗する)
   * @throws InvalidKeyException 与えられた_Key_が公開鍵でない場合
   * </PRE></P>
   */
  protected void engineInitVerify( PublicKey pk )
  throws InvalidKeyException
  {
    _logger.entering( getClass().getName(), "engineInitVerify", new Object[]{pk} );

    // The old key is cleared before the cast, so a rejected key leaves pubKey null. Any priKey
    // from an earlier engineInitSign is not touched.
    pubKey = null;
    // A new buffer discards data from any earlier, unfinished operation.
    baos = new ByteArrayOutputStream();

    if( pk != null ){
      try {
        // Any other PublicKey implementation fails this cast, and the failure is reported as
        // InvalidKeyException.
        pubKey = (MistyPubKey) pk;
      } catch ( Exception e ){
        throw new InvalidKeyException( "Unsupported PublicKey Instance" );
      }
    } else {
      // After a null key, pubKey stays null, so engineVerify reports "uninitialized".
      throw new InvalidKeyException( "null key" );
    }

    _logger.exiting( getClass().getName(), "engineInitVerify" );
  }

  /**
   * 署名の初期化
   * <P><PRE>
   * 署名開始の為にインスタンスの初期化を行う
   * 与えられた秘密鍵にて以降の署名を行う
   * @param pk 生成用秘密鍵(このメソッド以外でもセットされない場合、以降の検証に失敗する)
   * @throws InvalidKeyException 与えられた_Key_が秘密鍵でない場合
   * </PRE></P>
   */
  protected void engineInitSign( PrivateKey pk )
  throws InvalidKeyException
  {
    _logger.entering( getClass().getName(), "engineInitSign", new Object[]{pk} );

    // The old private key is cleared first, so a rejected key leaves priKey null.
    priKey = null;
    baos = new ByteArrayOutputStream();

    if( pk != null ){
      try {
        // Only MistyPriKey is accepted, and any other implementation becomes InvalidKeyException.
        priKey = (MistyPriKey) pk;
      } catch ( Exception e ){
        throw new InvalidKeyException( "Unsupported PrivateKey Instance" );
      }
    } else {
      throw new InvalidKeyException( "null key" );
    }

    _logger.exiting( getClass().getName(), "engineInitSign" );
  }

  /**
   * 署名検証データの追加
   * <P><PRE>
   * @param b 追加データ
   * @throws SignatureException 未初期化状態で使用される場合
   * </PRE></P>
   */
  protected void engineUpdate( byte b )
  throws SignatureException
  {
    _logger.entering( getClass().getName(), "engineUpdate", new Object[]{ Byte.valueOf(b) } );

    // Either key counts as initialized, and the same buffer collects data for both signing and
    // verifying.
    if( priKey == null && pubKey == null ){
      throw new SignatureException( "uninitialized" );
    }

    baos.write( b );

    _logger.exiting( getClass().getName(), "engineUpdate" );
  }

  /**
   * 署名検証データの追加
   * <P><PRE>
   * @param b 追加データ
   * @param off　追加開始位置
   * @param len　追加サイズ
   * @throws SignatureException 未初期化状態で使用される場合
   * @throws SignatureException 指定されたデータサイズ、開始位置と追加サイズの組み合わせがデータサイズを超えた場合
   * </PRE></P>
   */
  protected void engineUpdate( byte[] b, int off, int len )
  throws SignatureException
  {
    _logger.entering( getClass().getName(), "engineUpdate", new Object[]{ b, Integer.valueOf(off), Integer.valueOf(len)} );

    if( priKey == null && pubKey == null ){
      throw new SignatureException( "uninitialized" );
    }

    // Example: with a 10-byte array, off 8 and len 3 give 11, which is over 10 and is rejected.
    // Off 10 is accepted when len is 0, because an empty range may end at the array end.
    if( b == null || off > b.length || off+len > b.length ){
      throw new SignatureException( "invalid data" );
    }

    baos.write( b, off, len );

    _logger.exiting( getClass().getName(), "engineUpdate" );
  }

  /**
   * 署名の取得
   * <P><PRE>
   * 追加した署名検証データを使用し、該データに対する署名を秘密鍵によって生成する
   * @return 生成した署名
   * @throws SignatureException 未初期化状態で使用される場合
   * @throws SignatureException 該署名生成時のエラー( Exception:MistyProviderException -> SignatureException に変換 )
   * </PRE></P>
   */
  protected byte[] engineSign()
  throws SignatureException
  {
    _logger.entering( getClass().getName(), "engineSign" );

    byte[] retval = null;

    try {
      // This SignatureException is not a MistyProviderException, so it passes the catch below
      // unchanged.
      if( priKey == null ){
        throw new SignatureException( "uninitialized" );
      }
      // The whole accumulated buffer is signed in one call.
      retval = priKey.sign( baos.toByteArray() );
      // The buffer is emptied only after a successful sign, so further updates start a new round
      // with the same key.
      baos.reset();
    } catch ( MistyProviderException e ){
      // Errors from the provider layer are rewrapped with a "MistyProvider:" prefix on their
      // message.
      throw new SignatureException( "MistyProvider:" + e.getMessage() );
    }

    _logger.exiting( getClass().getName(), "engineSign" );
  	return retval;
  }

  /**
   * パラメータ指定(MistyParameterSpec)
   * <P><PRE>
   * 該加えるデータに対する署名を生成する秘密鍵のX.509公開鍵証明書及び、
   * 証明書チェックオプションが含まれた MistyParameterSpec
   * を用いて該署名オブジェクトを初期化する
   * @param params AlgorithmParameterSpec(MistyParameterSpec)
   * @throws InvalidAlgorithmParameterException パラメータがnullの場合
   * </PRE></P>
   */
  protected void engineSetParameter( AlgorithmParameterSpec params )
  throws InvalidAlgorithmParameterException
  {
    _logger.entering( getClass().getName(), "engineSetParameter", new Object[]{params} );

    if( params != null ){
      // Any spec type other than MistyParameterSpec fails this cast with ClassCastException, not
      // InvalidAlgorithmParameterException.
      MistyParameterSpec spec = (MistyParameterSpec)params;
      // The certificate and option stay set across later init calls, because neither init method
      // resets them.
      cert = spec.getCertificate();
      option = spec.getOption();
      _logger.finer( "cert = " + cert );
      _logger.finer( "option = " + option );
      _logger.exiting( getClass().getName(), "engineSetParameter" );
    } else {
      throw new InvalidAlgorithmParameterException( "null parameter" );
    }

  }

  /**
   * 署名検証
   * <P><PRE>
   * 署名対象データを公開鍵にて検証する
   * @param sigBytes 検証対象署名
   * @return true:検証OK false:検証NG
   * @throws SignatureException 未初期化状態で使用される場合
   * @throws SignatureException 該署名検証時のエラー( Exception:MistyProviderException -> SignatureException に変換 )
   * </PRE></P>
   */
  protected boolean engineVerify( byte[] sigBytes )
  throws SignatureException
  {
    _logger.entering( getClass().getName(), "engineVerify", new Object[]{sigBytes} );

    boolean retval = false;

    try {
      if( pubKey == null ){
        throw new SignatureException( "uninitialized" );
      }
      // No result is read from this call. A failed check is seen only if it throws
      // MistyProviderException, which reaches the caller as SignatureException rather than as
      // false.
      MistyJNI.verifySignature( baos.toByteArray(), sigBytes, pubKey.getEncoded(), pubKey.getAlgorithm() );
      if( cert != null ){
        _logger.finer( "verify certificate [" + option + "]" );
        // With a certificate set, the result is whatever cert.verify returns for the public key
        // bytes and the option, and this is the only path that can return false.
        retval = cert.verify( pubKey.getEncoded(), option );
      } else {
        // Without a certificate, getting here means the native check did not throw, so the
        // signature is accepted.
        retval = true;
      }

      // The buffer is emptied after verifying, so more updates start a new round with the same
      // key.
      baos.reset();
    } catch ( MistyProviderException e ){
      throw new SignatureException( "MistyProvider:" + e.getMessage() );
    }

    _logger.exiting( getClass().getName(), "engineVerify" );
  	return retval;
  }

  /**
   * パラメータ指定(間接)
   * <P><PRE>
   * 未サポート
   * </PRE></P>
   * 
   * @param param 未サポート
   * @param value 未サポート
   * @throws InvalidParameterException
   */
  protected void engineSetParameter( String param, Object value )
  throws InvalidParameterException
  {
    //  UNSUPPORTED
    _logger.warning( "unsupported: engineSetParameter(param, value)" );
  }

  /**
   * パラメータ取得(間接)
   * <P><PRE>
   * 未サポート
   * </PRE></P>
   * @param param 未サポート
   * @return nullに固定、未サポート
   * @throws InvalidParameterException
   */
  protected Object engineGetParameter( String param )
  throws InvalidParameterException
  {
    //  UNSUPPORTED
    _logger.warning( "unsupported: engineGetParameter(param)" );
    // Null is returned for every parameter name.
    return null;
  }
}
