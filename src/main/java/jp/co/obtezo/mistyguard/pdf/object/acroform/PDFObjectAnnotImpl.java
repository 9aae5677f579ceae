/*
 * Border style codes used by both switches in this package; neither switch handles FRAME_NOTHING,
 * so it is treated like FRAME_SOLID.
 */
package jp.co.obtezo.mistyguard.pdf.object.acroform;

public interface PDFObjectAnnotImpl {
	
	/** 表示しない */
	public static final int FRAME_NOTHING = 0; 
	/** 実線枠 */
	public static final int FRAME_SOLID = 1; 
	/** 点線枠 */
	public static final int FRAME_BROKEN = 2; 
	/** 波枠 */
	public static final int FRAME_BEVEL = 3;
	/** 沈み枠 */
	public static final int FRAME_INSET = 4; 
	/** 下線枠 */
	public static final int FRAME_UNDER = 5; 

}
