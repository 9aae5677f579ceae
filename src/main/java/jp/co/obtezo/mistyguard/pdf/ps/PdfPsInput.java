/*
 * Holds a byte array with a current read position and an end position, both set by the
 * constructor, plus a single-byte numeric test.
 */
package jp.co.obtezo.mistyguard.pdf.ps;

public class PdfPsInput {

	public static void main(String[] args) {

	}
	private byte[] bytes;
	int cpos=0;
	int epos=0;

	public PdfPsInput(byte[] b,int spos,int epos){
		this.bytes = b;
		this.cpos = spos;
		this.epos = epos;
	}
	
	
	/**
	 * Accepts byte values from 30 through '9', and also '.'.
	 */
	private boolean isNumber(byte b){
		// 30～'9' の範囲かピリオド
		if ( (b<='9' && b>=30) || b == '.'){
			return true;
		} 
		return false;
	}
	
	
}
