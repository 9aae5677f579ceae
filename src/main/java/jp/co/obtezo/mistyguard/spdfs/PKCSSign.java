/*
 * Loads a signing key and certificates from a PKCS#12 file and produces PKCS#7 signed data with
 * them. open() stores the private key, its certificate chain and the signer certificate of the
 * first key entry in fields. sign() then computes an SHA256withRSA signature over the target and
 * hands it with those certificates to PKCS7SignedData, without CRLs or embedded content. Until
 * open() has found a key entry, sign() returns null.
 */
package jp.co.obtezo.mistyguard.spdfs;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Enumeration;

/**
 * PKCS 電子署名.
 * 
 * 
 */
public class PKCSSign extends SPDFSObject {
	
	/**
	 * Set only by open(); stays null if the file holds no key entry, which sign() treats as a
	 * failure.
	 */
	private PrivateKey pk = null;
	private byte[] m_signercert = null;
	/**
	 * DER encodings of the key entry's whole chain, used as the certificate set of the output.
	 */
	private byte[][] m_certs = null;
	
	/**
	 * PKCSSignのインスタンスを生成する.
	 * 
	 */
	public PKCSSign(){
	}
	
	/**
	 * PKCSSignのインスタンスを生成する.
	 * 
	 * @param filename ファイル名
	 * 			PKCS#12電子証明書ファイルの名前
	 * @param passwd パスワード
	 * 			証明書ファイルのパスワード
	 * 
	 * @throws SignException
	 * 			証明書ロード時にエラー発生した場合.
	 */
	public PKCSSign(String filename, String passwd) 
		throws SignException{
		try{
			open(filename, passwd);
		}catch (SignException e){
			throw e;
		}
	}
	
	/**
	 * 証明書ファイルを読み込む.
	 * 
	 * メンバ変数にPKCS#12ファイルの内容を格納する。
	 * 
	 * @param filename 証明書ファイル名
	 * @param passwd パスワード
	 * @exception SignException ファイルが開けない場合やパスワードが違う場合など
	 * 
	 */
	public void open(String filename, String passwd) 
	throws SignException{
		log.outLog(log.LEVEL3, "open() [Start]", this);
		log.outLog(log.LEVEL4, "filename:" + filename, this);
		try{
			for(int i = 0;i < Security.getProviders().length;i++){
				log.outLog(log.LEVEL5, "getProviders=" + Security.getProviders()[i].getName(), this);
			}
			KeyStore ks = KeyStore.getInstance("PKCS12");
			log.outLog(log.LEVEL5, "Provider:" + ks.getProvider().getName(), this);
			// The same password opens the store and, below, the key; a null password or file name
			// throws here, which becomes SignException.
			ks.load(new FileInputStream(filename), passwd.toCharArray());
			Enumeration enu = ks.aliases();
			String alias;
			// 最初の鍵エントリから秘密鍵と証明書を取り出す
			while(enu.hasMoreElements()){
				alias = enu.nextElement().toString();
				// Aliases without a key are skipped, and the break below stops at the first key
				// entry, so any later keys are ignored.
				if (ks.isKeyEntry(alias)) {
					this.pk = (PrivateKey) ks.getKey(alias, passwd.toCharArray());
					Certificate[] certs = ks.getCertificateChain(alias);
					this.m_certs = new byte[certs.length][];
					for(int i=0;i<certs.length;i++)
					{
						this.m_certs[i] = certs[i].getEncoded();
					}
					this.m_signercert = ks.getCertificate(alias).getEncoded();
					break;
				}
			}
		}catch (Exception e){
			log.outLog(log.ERROR, "open() catch Exception: " + e.toString(), this);
			// Every failure, from a missing file to a wrong password, is reported with this one
			// code and message; the cause appears only in the log.
			throw new SignException(2433744899L, "ログオンエラー");
			
		}
		log.outLog(log.LEVEL3, "open() [End]", this);
	}
	
	/**
	 * 電子署名を計算する.
	 * 
	 * @param target 電子署名を計算する対象データ
	 *
	 * 
	 * @return PKCS#7署名データ. 失敗した場合はnull
	 */
	public byte[] sign(byte[] target) {
		
		log.outLog(log.LEVEL3, "sign() [Start]", this);
		// target must not be null, since its length is read before any check.
		log.outLog(log.LEVEL4, "target.length:" + target.length, this);
		
		if (pk == null) {
			log.outLog(log.ERROR, "sign() PrivateKey is Null", this);
			return null;
		}
		
		if (m_signercert == null) {
			log.outLog(log.ERROR, "sign() Signer Cert is Null", this);
			return null;
		}
		
		byte[] sigdata = (byte[])null;
		byte[] p7data = (byte[])null;
		
		
		
		// 電文署名
		try{
			
			// This algorithm pairs with the default digest and signature OIDs in PKCS7SignedData,
			// so the SignerInfo describes the signature actually made.
			Signature sig = Signature.getInstance("SHA256withRSA");

			sig.initSign(pk);
			sig.update(target);
			
			sigdata = sig.sign();
			
		}catch (Exception e){
			log.outLog(log.ERROR, "sign() catch Exception: " + e.toString(), this);
			return null;
		}
		
		try {
			// The signed bytes are not passed, so the output holds the signature and certificates
			// but not the content.
			PKCS7SignedData p7 = new PKCS7SignedData(sigdata, m_signercert, m_certs);
			p7data = p7.getPKCS7SignedData();
		} catch(Exception e) {
			log.outLog(log.ERROR, "sign() catch Exception: " + e.toString(), this);
			// Any failure in building, such as an unparsable certificate, is logged and turned
			// into a null result.
			return null;
		}
		
		log.outLog(log.LEVEL3, "sign() [End]", this);
		return p7data;
		
	}
	
	/**
	 * 署名時に使用する容量情報を取得する
	 * 
	 * @return 電子署名の概算バイト数
	 */
	public int getEstimateSignSize() {
		
		log.outLog(log.LEVEL3, "getEstimateSignSize() [Start]", this);
		
		int size = 0;

		// 署名領域
		size = envInfo.getSignBufferSpare();
		log.outLog(log.LEVEL5 , " [SignBufferSpare] value = " + size, this);
		// Zero is treated as a missing setting and replaced with 2048*10 = 20480 bytes.
		if (size == 0) {
			log.outLog(log.WARNING , "getEstimateSignSize() Can't get [SignBufferSpare] value. SignBufferSpare is 20480.", this);
			size = 2048*10;
		}

		log.outLog(log.LEVEL3, "getEstimateSignSize() [End]", this);
		
		return size;
	}
	
	/**
	 * Private Key の取得
	 * @return Private Key
	 */
	protected PrivateKey getPrivateKey() {	
		return this.pk;
	}
	
	/**
	 * 署名者証明書の取得
	 * @return 署名者証明書
	 */
	protected byte[] getSignercert() {
		return this.m_signercert;
	}
	
	/**
	 * 証明書チェーンの取得
	 * @return 証明書チェーン
	 */
	protected byte[][] getCerts() {
		return this.m_certs;
	}

}
