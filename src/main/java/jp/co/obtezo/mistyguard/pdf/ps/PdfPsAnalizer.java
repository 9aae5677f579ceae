/*
 * Holds a range loop over bytes that does nothing yet, and a single-byte numeric test.
 */
package jp.co.obtezo.mistyguard.pdf.ps;

public class PdfPsAnalizer {

	public static void main(String[] args) {

	}
	public void analize(byte b,int spos,int epos){
		for (int i=spos;i<epos;i++){
			
		}
	}
	/**
	 * Accepts byte values from '0' through '9', and also '.'.
	 */
	private boolean isNumber(byte b){
		// '0'～'9' の範囲かピリオド
		if ( (b<='9' && b>='0') || b == '.'){
			return true;
		} 
		return false;
	}

}
