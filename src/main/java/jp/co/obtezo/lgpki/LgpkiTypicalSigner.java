/*
 * Runs the whole signing sequence on a fresh LgpkiSigner: timeout, store info, login, sign, and
 * then destroy() in a finally block.
 */
package jp.co.obtezo.lgpki;

/**
 * 署名の一連の手順をまとめたクラス
 **/
public class LgpkiTypicalSigner {
	/**
	 * Forwarded to each LgpkiSigner that doSign() creates.
	 */
	private int timeout = -1;
	  
	public int setTimeout(int timeout) {
	     this.timeout = timeout;
	     return this.timeout;
	}

	public void doSign(LgpkiStoreInfo storeInfo, String orgDataPath, String signedDataPath) throws LgpkiException{
		LgpkiSigner signer = null;
		try{
	      signer = new LgpkiSigner();
		  signer.setTimeout(timeout);
          signer.setStoreInfo(storeInfo);
		  signer.login();
		  signer.sign(orgDataPath, signedDataPath);
		}finally{
		  signer.destroy();
		}
	}

}
