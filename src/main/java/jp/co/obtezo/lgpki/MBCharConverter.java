/*
 * Decodes byte arrays into strings using an encoding chosen at construction. The constructor tests
 * the encoding name once by decoding an empty array, and any failure in either method is reported
 * through ErrorLog.outerError with code 34999999.
 */
package jp.co.obtezo.lgpki;

/**
 * マルチバイトキャラクターの文字列化をサポートするクラス
 *
 **/
public class MBCharConverter{
  private String outputEncoding = null;
  public MBCharConverter(String outputEncoding) throws LgpkiException{
	try{
	  //エンコーディング名が使えるかを確認する
	  new String(new byte[0], outputEncoding);
      // Assigned only after the trial decode succeeds, so a rejected name never reaches
      // getString().
      this.outputEncoding = outputEncoding;
    }catch(Exception e){
	  ErrorLog.outerError("34999999", e.getMessage(),
		  new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());
	}
  }

  public String getString(byte[] character) throws LgpkiException{
	String ret = null;
	try{
      // A null input returns null rather than being reported as an error.
      if(null != character){
  	    ret = new String(character, outputEncoding);
      }
	}catch(Exception e){
	  ErrorLog.outerError("34999999", e.getMessage(),
		  new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());
	}
	return ret;
  }
}
