/*
 * Lazily creates one JniCryptoVerify and forwards native init and finish calls to it;
 * Verifyinitialize must run first, or VerifyFinalize only loads the native library and skips
 * finish.
 */
package jp.co.obtezo.mistyguard.spdfs;

/**
 *  IDENTRUSデータ検証JNIクラスです<br>
 */							 
public class IdentrusVerify
{	
	
	private JniCryptoVerify m_jniCryptoVerify = null;

	public IdentrusVerify() 
	{
	}
	//初期化
	public void Verifyinitialize()
	{
		if(m_jniCryptoVerify  == null)
		{
			m_jniCryptoVerify = new JniCryptoVerify();
		}
		if(m_jniCryptoVerify != null)
		{
			m_jniCryptoVerify.JniVerifyinitialize();
		}

	}

	//リソース解放（未初期化の場合はライブラリ読込のみ行い、終了処理は呼ばない）
	public void VerifyFinalize()
	{
		if(m_jniCryptoVerify == null)
		{
			new JniCryptoVerify();
		}
		if(m_jniCryptoVerify != null)
		{
			m_jniCryptoVerify.JniVerifyFinalize();
		}

	}

}
