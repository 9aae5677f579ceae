/*
 * Parses an appearance operator string such as "/KaGo 12 Tf 1 0 0 rg" into a font name, a font
 * size and a fill color. Numeric tokens are collected as operands until the next non-numeric
 * token. An operator is applied only when it has the expected operand count, and the count is
 * cleared after every non-numeric token. The getters then expose whatever was found.
 */
package jp.co.obtezo.mistyguard.pdf.ps;

import jp.co.obtezo.mistyguard.pdf.util.ByteArrayTokenizer;
import jp.co.obtezo.mistyguard.pdf.util.ByteArrayUtil;

public class AnalizeObjDA {

	private byte[] bytes;
	private byte[] font;
	/**
	 * This holds one value after a g operator and three after rg. It stays null if neither
	 * operator appeared with the right operand count.
	 */
	private double[] fontColor;
	private double fontSize;
		
	public AnalizeObjDA(byte[] b) {
		initialize(b, 0, b.length);
	}
	public AnalizeObjDA(byte[] b,int spos,int epos){
		initialize(b,spos,epos);
	}
	private void initialize(byte[] b,int spos,int epos){
		ByteArrayTokenizer bat = new ByteArrayTokenizer(b,spos,epos);
		int pCnt = 0;
		// Operand buffer: no more than ten numbers may come before a name or operator.
		double[] pram = new double[10];
		while (bat.hasToken()){
			byte[] token = bat.nextToken();
			if (ByteArrayUtil.isNumber(token)){
				//PostScript 数値
				pram[pCnt] = ByteArrayUtil.byteNumToDouble(token);
				pCnt++;
			} else {
				// Any name token becomes the font, and a later name replaces an earlier one.
				// Because of the reset at the end of this branch, operands written before the name
				// are dropped.
				if (token[0] == '/'){
					font = token;
				} else if (ByteArrayUtil.compByteArray(token,new byte[]{'T','f'})){
					// The operator is ignored unless exactly one number came directly before it.
					// In "/F 12 Tf", the name resets the count, so 12 is the single operand.
					if (pCnt == 1){
						fontSize = pram[0];
					}
				} else if (ByteArrayUtil.compByteArray(token,new byte[]{'g'})){
					if (pCnt == 1){
						fontColor = new double[1];
						fontColor[0] = pram[0];
					}
				} else if (ByteArrayUtil.compByteArray(token,new byte[]{'r','g'})){
					if (pCnt == 3){
						fontColor = new double[3];
						fontColor[0] = pram[0];
						fontColor[1] = pram[1];
						fontColor[2] = pram[2];
					}
				}
				// Operand counting restarts after every name or operator, so operands from an
				// earlier operator never carry over.
				pCnt=0;
			}
		}
		
		if (!bat.hasToken()) return;		
		byte[] token = bat.nextToken();
		if (token[0]=='/')
			font = token;
			
		if (!bat.hasToken()) return;
		token = bat.nextToken();
	}
	public static void main(String[] args) {
		// Tracing this input gives font "/KaGo", size 12 from Tf, and color {1, 0, 0} from rg.
		byte[] b = "/KaGo 12 Tf 1 0 0 rg".getBytes();
		AnalizeObjDA cls = new AnalizeObjDA(b,0,b.length);
		cls = null;
	}
	/**
	 * @return font
	 */
	public String getFontString() {
		// The font is null when the input held no name token, and this conversion then throws
		// NullPointerException.
		return new String(this.font);
	}
	/**
	 * @return font
	 */
	public byte[] getFont() {
		return this.font;
	}
	/**
	 * @return fontColor
	 */
	public double[] getFontColor() {
		return this.fontColor;
	}
	/**
	 * @return fontSize
	 */
	public double getFontSize() {
		return this.fontSize;
	}
	
}
