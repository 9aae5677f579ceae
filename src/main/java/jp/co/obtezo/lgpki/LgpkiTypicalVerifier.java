/*
 * Runs the verification sequence on a fresh LgpkiVerifier: verify the signed file, keep the signer
 * certificate, write out the original data, and destroy the verifier in a finally block.
 */
package jp.co.obtezo.lgpki;

/**
 * 検証の一連の手順をまとめたクラス
 **/
public class LgpkiTypicalVerifier {
	private GeneralCert signerCert = null;
	private int timeout = -1;

	public int setTimeout(int timeout) {
	   this.timeout = timeout;
	   return this.timeout;
	}

	public void doVerify(String signedDataPath, String orgDataPath) throws LgpkiException{
	    LgpkiVerifier verifier = null;
		try{
		  verifier = new LgpkiVerifier();
		  verifier.setTimeout(timeout);
      	  verifier.verifySig(signedDataPath);
		  // Stored before getOrgData() runs, so it stays set even if extracting the original data
		  // then fails.
		  signerCert = verifier.getSignerCert();
		  verifier.getOrgData(orgDataPath);
		}finally{
		  if(null != verifier){
		    verifier.destroy();
		  }
		}
	}
	
	//doVerify()が成功していることが条件．そうでないならエラーにする
	public GeneralCert getSignerCert() throws LgpkiException{
		// Null until a doVerify() has got past verifySig(); later calls on the same instance
		// replace the stored value.
		if(null == signerCert){
		  MethodInfo mi = new MethodInfo(MethodInfo.CURRENT());
		  ErrorLog.outerError("33200006",//cannot execute
							  "doVerify() must be done successfully to obtain signerCert.",
							  mi.getMethodNameWithOptionalInfo());
		}
		return signerCert;
	}
}
