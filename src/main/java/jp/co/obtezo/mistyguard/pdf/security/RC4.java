package jp.co.obtezo.mistyguard.pdf.security;

import jp.co.obtezo.mistyguard.pdf.exception.PDFEncryptException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;

public class RC4 {
	private byte[] key=null;
	
	/**
	 * 暗号化クラス
	 * @param rc4Key 暗号キー
	 */
	public RC4(byte[] rc4Key)throws PDFPaserException{
		makeKey(rc4Key);
	}

	// 鍵作成
	private void makeKey(byte[] rc4Key)throws PDFPaserException{
		if(rc4Key == null || rc4Key.length <=0){
			throw new PDFEncryptException(
					"Bat Encrypt Key Parameter",
					PDFEncryptException.ERRID_BAD_KEY_PRAM | 1);
		}
		
		byte[] s = new byte[256] ;
		byte[] k = new byte[256] ;
		
		for ( int i=0; i < 256; i++ ) s[i] = (byte)(i & 0xff) ;

		for ( int i=0; i < 256; i++ ) k[i] = rc4Key[i%rc4Key.length] ;

		int f = 0 ;
		for ( int i=0; i < 256; i++ ) {
			f = (f + s[i] + k[i]) & 0xff ;
			byte temp =s[i];
			s[i]=s[f];
			s[f] = temp;
		}
		this.key = (byte[])s.clone();
	}
	
	
//-----------------------------------
//パブリックメソッド
//-----------------------------------
	/**
	 * 復号化
	 * @param dat 入力データ
	 * @return 出力データ
	 */
	public byte[] decrypt(byte[] dat){
		return encrypt(dat);
	}

	/**
	 * 復号化
	 * @param dat 入力データ
	 * @param spos 復号化開始位置
	 * @param epos 復号化終了位置
	 * @return 出力データ
	 */
	public byte[] decrypt(byte[] dat,int spos,int epos){
		return encrypt(dat, spos, epos);
	}

	/**
	 * 暗号化
	 * @param data 入力データ
	 * @return 出力データ
	 */
	public byte[] encrypt(byte[] data){
		if(data == null  || data.length<=0){ return null; }
		
		return encrypt(data, 0, data.length);
	}

	/**
	 * 暗号化
	 * @param data 入力データ
	 * @param spos 暗号化開始位置
	 * @param epos 暗号化終了位置
	 * @return 出力データ
	 */
	public byte[] encrypt(byte[] data,int spos,int epos){
		if(data == null  || data.length<=0){ return null; }
		if(data.length < spos){ return null; }
		if(data.length < epos){ return null; }
		if(! (spos < epos) ){ return null; }
		
		
		byte[] encDat = new byte[epos-spos] ; 
		byte[] s = new byte[256] ;
		
		// コピー
		for(int i=0;i<256;i++){
			s[i]=key[i];
		}
		
		//暗号化Loop
		int i=0;
		int f=0;
		int t=0;
		for(int j=0;j<(epos-spos);j++){
			i=(i+1) & 0xff ;
			f=(f+s[i]) & 0xff ;
			
			byte temp = s[i] ;
			s[i] = s[f] ; 
			s[f] = temp ;
			
			t= (s[i]+s[f]) & 0xff;
			encDat[j] = (byte)((data[j+spos] ^ s[t]) & 0xff) ;
		}
		
		return encDat;
	}
}
