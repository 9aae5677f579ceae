/*
 * Base for devices that are connected through MistyJNI and then used for signing and certificate
 * queries, all through one integer handle obtained in load. Subclasses supply only getType and
 * getParam, which load and addTrustPoint pass to the native calls. Other devices can be registered
 * as trust points with their passwords. load connects first, then adds each registered device to
 * the connected handle, together with the devices it trusts in turn. createKeyStore serializes the
 * device object itself and hands that stream to KeyStore.load of the registered provider.
 */
package jp.co.obtezo.xml.provider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;
import java.util.Hashtable;

import jp.co.obtezo.xml.log.Logger;

public abstract class DeviceInfoSPI implements Serializable
{
	/**
	 * Zero until load stores the value returned by connect; the sign, certificate and verify calls
	 * all pass it, so they need load to have run first.
	 */
	private int handle=0;
	/**
	 * Maps each trust-point device to its password; keys use default identity equality, since
	 * neither this class nor the subclasses here override equals.
	 */
	protected Hashtable trust=null;
	protected String instanceId=null;

	private static final String _STORETYPE="MKS";
	private static final String _PROVIDER="MistyProvider";


	/**
	 * Runs once when the class is first initialised, so the provider is registered before any
	 * KeyStore lookup by createKeyStore.
	 */
	static
	{
		Security.addProvider(new MistyProvider());
	}

	/**
	 * Transient, so it is null after deserialization; that is why each method re-fetches it when
	 * null.
	 */
	protected transient Logger _logger=null;

	/**
	 * コンストラクタです。
	 *
	 * パッケージに閉じています。
	 */
    DeviceInfoSPI()
    {
        new SecureRandom();
        _logger=Logger.getLogger(getClass().getName());
		trust=new Hashtable();
    }

    /**
     * ターゲットデバイスの信頼性を評価するために他のデバイスを信頼の起点とする場合、そのデバイスと
     * パスワードを登録します。
     * @param trustPoint 信頼の起点とするデバイス
     * @param password 起点とするデバイスにログインするためのパスワード
     * @throws MistyProviderException 意味のある例外メッセージを持つオブジェクト
     */
    public void addTrust(DeviceInfoSPI trustPoint, char [] password ) throws MistyProviderException
    {
    	if (_logger == null) _logger = Logger.getLogger(getClass().getName());

        _logger.finer("addTrust("+trustPoint+","+password+")");

        // Rejects null arguments before touching the table, which cannot hold null keys or values
        // in any case.
        if (trustPoint ==null || password==null)
        	throw new MistyProviderException("invalid parameter");

		// Registering the same device again replaces its password.
		trust.put(trustPoint,password);

    	_logger.exiting(getClass().getName(),"addTrust");
    }

    /**
     * 現在保持しているカスタムKeyStoreタイプを取得します。
     * @return カスタムKeyStoreタイプ
     */
    public String getStoreType()
    {
    	if (_logger == null) _logger = Logger.getLogger(getClass().getName());

        _logger.exiting(getClass().getName(),"getStoreType",_STORETYPE);
        return _STORETYPE;
    }

    /**
     * 現在保持しているKeyStoreにアクセスするためのプロバイダ名を取得します。
     * @return カスタムKeyStoreにアクセスするためのプロバイダ名
     */
    public String getProvider()
    {
    	if (_logger == null) _logger = Logger.getLogger(getClass().getName());

        _logger.exiting(getClass().getName(),"getProvider",_PROVIDER);
        return _PROVIDER;
    }

    /**
     * このオブジェクトから入力ストリームを構成します。
     * @return このオブジェクトの入力ストリーム
     * @throws MistyProviderException 意味のある例外メッセージを持つオブジェクト
     */

    public InputStream getInputStream()  throws MistyProviderException
    {
    	if (_logger == null) _logger = Logger.getLogger(getClass().getName());

        _logger.entering(getClass().getName(),"getInputStream");
        ByteArrayInputStream bais=null;

        try
        {

                ByteArrayOutputStream baos=new ByteArrayOutputStream();
                ObjectOutputStream oos=new ObjectOutputStream(baos);
                // Writes the whole object graph, including the trust table with its devices and
                // password arrays; the transient logger is left out.
                oos.writeObject(this);

                bais=new ByteArrayInputStream(baos.toByteArray());
        }
        catch(java.io.IOException e)
        {
             throw new MistyProviderException("IOException:"+e.getMessage());
        }
        _logger.exiting(getClass().getName(),"getInputStream",bais);

        return bais;
    }

    /**
     * 現在登録されているデバイスの種類、パラメータ情報に従ってデバイスへの接続処理をします。
	 * デバイスへの接続に成功した場合、接続されたデバイスをこのインスタンスに保持します。
     * @param password デバイスへのログインに使用するパスワード
     * @throws MistyProviderException 意味のある例外メッセージを持つオブジェクト
     */
	void load(char [] password)  throws MistyProviderException
	{
    	if (_logger == null) _logger = Logger.getLogger(getClass().getName());

        _logger.entering(getClass().getName(),"load",new Object [] {password});

        // Connects with this subclass's type and parameters; trust points are added only
        // afterwards, because they are attached to the resulting handle.
        handle=MistyJNI.connect(getType(),getParam(),password);

        _logger.finer("device handle ="+handle);

        // set  trust point
        Enumeration keys=trust.keys();
        while(keys.hasMoreElements())
        {
            _logger.finer("add trust point");
            DeviceInfoSPI dev=(DeviceInfoSPI)keys.nextElement();
            char [] pass=(char [])trust.get(dev);
            // The recursive overload adds each registered device together with its own nested
            // trust points.
            addTrustPoint(dev,pass);
        }

    	_logger.exiting(getClass().getName(),"load");
	}

    /**
     * 登録されているトラストポイントをすべて現在のデバイスに追加します。
     * @throws MistyProviderException 意味のある例外メッセージを持つオブジェクト
     */
    protected void addTrustPoint()  throws MistyProviderException{

    	if (_logger == null) _logger = Logger.getLogger(getClass().getName());

        _logger.entering(getClass().getName(),"addTrustPoint");
        // Repeats the loop in load without connecting, adding trust points to a handle that is
        // already loaded.
        Enumeration keys=getTrust();
        while(keys.hasMoreElements())
        {
                _logger.finer("add related trust point");
                DeviceInfoSPI devChild=(DeviceInfoSPI)keys.nextElement();
                char [] pass=(char [])trust.get(devChild);
                addTrustPoint(devChild,pass);
        }

        _logger.exiting(getClass().getName(),"addTrustPoint");
    }
    /**
     * 指定したデバイスとその配下のトラストポイントを現在のデバイスに追加します。
     * @param dev 信頼の起点となるデバイス
     * @param password デバイスにログインするためのパスワード
     * @throws MistyProviderException 意味のある例外メッセージを持つオブジェクト
     */
    protected void addTrustPoint(DeviceInfoSPI dev, char [] password)  throws MistyProviderException{

    	if (_logger == null) _logger = Logger.getLogger(getClass().getName());

        _logger.entering(getClass().getName(),"addTrustPoint",new Object [] {dev,password} );
        // If A trusts B and B trusts C, loading A adds B with its password and then C with the
        // password stored in B's table, all on A's handle. The trust graph must be free of cycles,
        // since no visited set stops the recursion.
        MistyJNI.addTrust(handle,dev.getType(),dev.getParam(),password);

        Enumeration keys=dev.getTrust();
        while(keys.hasMoreElements())
        {
            _logger.finer("add related trust point");
            DeviceInfoSPI devChild=(DeviceInfoSPI)keys.nextElement();
            char [] pass=(char [])dev.trust.get(devChild);
            addTrustPoint(devChild,pass);
        }

        _logger.exiting(getClass().getName(),"addTrustPoint");
    }
    //
    // トラストポイントのデバイスを返す
    //
    private Enumeration getTrust()
    {
		Enumeration keys=trust.keys();
		return keys;
    }
    //
    // 派生クラス定義メソッド
    //
    // デバイスタイプを返します。
    //
    abstract int getType();
    //
    // 派生クラス定義メソッド
    //
    // デバイスを指示するパラメータを返します。
    //
    abstract byte [] getParam();
    //
    // ターゲットデバイスに電子署名を作成させます。
	//
    // @param data 電子署名対象のデータ
    // @param algorithm 電子署名アルゴリズム
    // @return 作成された電子署名
    // @throws MistyProviderException 意味のある例外メッセージを持つオブジェクト
    //
    byte [] sign(byte [] data, String algorithm)  throws MistyProviderException
    {
    	if (_logger == null) _logger = Logger.getLogger(getClass().getName());

        _logger.entering(getClass().getName(),"sign",new Object [] {data,algorithm} );
    	byte [] signature=null;
    	// Needs a handle from load; the algorithm name is passed on unchanged.
    	signature=MistyJNI.sign(handle,data,algorithm);
    	_logger.exiting(getClass().getName(),"sign",signature);
    	return signature;
    }


      /**
     * 現在のデバイスが保持するX.509証明書を取得します。
     * @return ターゲットデバイスが保持するX.509証明書
     * @throws MistyProviderException 意味のある例外メッセージを持つオブジェクト
     */
    byte[] getCertificate()
    	throws MistyProviderException
    {
        if (_logger == null) _logger = Logger.getLogger(getClass().getName());

    	// Index 0 is the first entry of the same list that GetCertificateChain walks.
    	return MistyJNI.getX509(handle,0);
    }
    //
    // 証明書チェーンを取得します。
    //
    // @return 証明書チェーン
    // @throws MistyProviderException 意味のある例外メッセージを持つオブジェクト
    //
    public Certificate[] GetCertificateChain(String alias)
        throws MistyProviderException
    {
        if (_logger == null) _logger = Logger.getLogger(getClass().getName());
	byte [] x509=null;
	Certificate [] chain=null;


	_logger.warning("GetCertificateChain()");
	try
    	{
		// The array is sized from one length query, while the loop condition queries the length
		// again on each pass.
		chain=new Certificate[getCertificateLength()];
		CertificateFactory cf=CertificateFactory.getInstance("X.509");

		for (int i=0;i<getCertificateLength();i++)
		{
			x509=MistyJNI.getX509(handle,i);
			// A missing certificate aborts the whole chain instead of leaving a null entry.
			if (x509==null) throw new MistyProviderException("CertificateException: Cert = NULL");
			chain[i]=cf.generateCertificate(new ByteArrayInputStream(x509));
		}
    	}
    	catch(java.security.cert.CertificateException e)
    	{
     	   // Parsing failures are rewrapped with only their message kept.
     	   throw new MistyProviderException("CertificateException:"+e.getMessage());
    	}
	_logger.warning("GetCertificateChain() complete");
    	return chain;
    }
    //
    // 証明書チェーンの長さを取得します。
    //
    // @return 証明書チェーンの長さ
    //
    int getCertificateLength()
        throws MistyProviderException
    {
        if (_logger == null) _logger = Logger.getLogger(getClass().getName());

    	return MistyJNI.getX509Length(handle);
    }   
    //
    // 証明書を検証します。
    //
    // @param x509 検証対象の証明書のバイナリデータ
    // @param mode 検証オプション
    // @return 検証結果
    // @throws MistyProviderException 意味のある例外メッセージを持つオブジェクト
    //
    boolean verifyCertificate(byte [] x509, boolean mode)
	throws MistyProviderException
    {
        if (_logger == null) _logger = Logger.getLogger(getClass().getName());

    	return MistyJNI.verifyCertificate(handle, x509,mode);
    }    
    //
    // ターゲットデバイスから切断処理をします。
    // @throws MistyProviderException 意味のある例外メッセージを持つオブジェクト
    //
	void unload()  throws MistyProviderException
	{
    	if (_logger == null) _logger = Logger.getLogger(getClass().getName());

        _logger.finer("unload() handle = "+handle);

        // handle keeps its old value after disconnecting.
        MistyJNI.disconnect(handle);
        _logger.finer("unload complete");
	}

    public String toString()
    {

        // The hash code tells instances of the same class apart in the trust log lines.
        return (getClass().getName()+"@"+hashCode());
    }

    public static KeyStore createKeyStore(DeviceInfoSPI dev, char [] storepass)
	throws KeyStoreException,NoSuchProviderException,IOException,
	       NoSuchAlgorithmException,CertificateException,MistyProviderException
    {
    	// Both names are fixed constants, so every device yields the same store type and provider;
    	// what differs is the serialized device passed to load.
    	KeyStore ks=KeyStore.getInstance(dev.getStoreType(), dev.getProvider());
	ks.load(dev.getInputStream(),storepass);
        return ks;
    }

    public static void releaseKeyStore( java.security.KeyStore ks )
    {
    	try
    	{
            // A KeyStoreException here is ignored and not passed to the caller.
            ks.deleteEntry(null);
    	}
    	catch(KeyStoreException e)
    	{
    	
    	}
    }
}

//end of DeviceInfoSPI.java
