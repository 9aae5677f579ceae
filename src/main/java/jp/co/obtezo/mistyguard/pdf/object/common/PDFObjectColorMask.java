/*
 * Holds a color-key range as lower and upper integer bounds for red, green and blue, and writes it
 * as a PDF array. Every constructor checks its inputs against 0-255 before it sets any field. A
 * failed check throws PDFObjectCommonException, and each throw site ORs its own low value into the
 * error id. write always emits the red pair, and emits the green and blue pairs only while
 * maskType equals MASK_TYPE_COLOR. So a caller that wants the two-value gray form must call
 * setMaskType(MASK_TYPE_GRAY) before writing, as PDFObjectImage does for non-RGB JPEG images.
 */
package jp.co.obtezo.mistyguard.pdf.object.common;

import java.io.IOException;

import jp.co.obtezo.mistyguard.pdf.PDFDefine;
import jp.co.obtezo.mistyguard.pdf.exception.PDFObjectCommonException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.util.ByteArrayUtil;
import jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream;

/**
 * PDFオブジェクト「マスク色」
 * 
 * <PRE>
 * 各色の値は0～255の整数で保持する
 * 
 * ★このクラスではdouble型（0.00～1.00）の値は対象としない★
 * </PRE>
 */
public class PDFObjectColorMask extends PDFObject {

	/** マスクタイプ「一色」 */
	public static final int MASK_TYPE_COLOR = 1;

	/** マスクタイプ「グレー」 */
	public static final int MASK_TYPE_GRAY = 0;

	/** データ */
	private int colorRL = 255;			// R色データ（最小値）
	/**
	 * Each channel is a lower/upper pair, and all six bounds start at 255, so any bound a
	 * constructor does not assign stays 255.
	 */
	private int colorRU = 255;			// R色データ（最大値）
	private int colorGL = 255;			// G色データ（最小値）
	private int colorGU = 255;			// G色データ（最大値）
	private int colorBL = 255;			// B色データ（最小値）
	private int colorBU = 255;			// B色データ（最大値）

	/**
	 * Starts as MASK_TYPE_COLOR and no constructor changes it; only setMaskType does.
	 */
	private int maskType = MASK_TYPE_COLOR;	// マスクタイプ

	/**
	 * グレーコンストラクタ
	 * 
	 * @param colorLower						グレー値（最小値、0-255内かチェック）
	 * @param colorUpper						グレー値（最大値、0-255内かチェック）
	 * @throws PDFPaserException 引数チェックエラー
	 */
	public PDFObjectColorMask(int colorLower, int colorUpper) throws PDFPaserException {

		// 引数チェック
		if (colorLower < 0 || colorLower > 255 || colorUpper < 0 || colorUpper > 255) {
			
			// 引数エラー
			throw new PDFObjectCommonException("Out of color range (0-255)"
					, PDFObjectCommonException.ERRID_OUT_CLR_DAT_255_MSK | 0x00000001
					, getErrObjNum());
		}

		// The gray bounds go into the red fields, the only pair write emits in gray mode, while
		// green and blue keep 255. Only the 0-255 range is checked; lower and upper are not
		// compared with each other.
		this.colorRL = colorLower;
		this.colorRU = colorUpper;
	}

	/**
	 * RGB色コンストラクタ
	 * 
	 * @param colorRL							R色データ（最小値、0-255内かチェック）
	 * @param colorRU							R色データ（最大値、0-255内かチェック）
	 * @param colorGL							G色データ（最小値、0-255内かチェック）
	 * @param colorGU							G色データ（最大値、0-255内かチェック）
	 * @param colorBL							B色データ（最小値、0-255内かチェック）
	 * @param colorBU							B色データ（最大値、0-255内かチェック）
	 * @throws PDFPaserException 引数チェックエラー
	 */
	public PDFObjectColorMask(int colorRL, int colorRU, int colorGL, int colorGU, int colorBL, int colorBU) throws PDFPaserException {

		// 引数チェック
		if (colorRL < 0 || colorRL > 255 || colorRU < 0 || colorRU > 255
				|| colorGL < 0 || colorGL > 255 || colorGU < 0 || colorGU > 255
				|| colorBL < 0 || colorBL > 255 || colorBU < 0 || colorBU > 255) {
			
			// 引数エラー
			throw new PDFObjectCommonException("Out of color range (0-255)"
					, PDFObjectCommonException.ERRID_OUT_CLR_DAT_255_MSK | 0x00000002
					, getErrObjNum());
		}
		// Assignment order differs from the parameter order, but each field takes its own
		// parameter; write alone fixes the output order RL RU GL GU BL BU.
		this.colorRL = colorRL;
		this.colorGL = colorGL;
		this.colorBL = colorBL;
		this.colorRU = colorRU;
		this.colorGU = colorGU;
		this.colorBU = colorBU;
	}

	/**
	 * RGB色コンストラクタ
	 * 
	 * @param colorR							R色データ（0-255内かチェック）
	 * @param colorG							G色データ（0-255内かチェック）
	 * @param colorB							B色データ（0-255内かチェック）
	 * @throws PDFPaserException 引数チェックエラー
	 */
	public PDFObjectColorMask(int colorR, int colorG, int colorB) throws PDFPaserException {

		// 引数チェック
		if (colorR < 0 || colorR > 255 || colorG < 0 || colorG > 255 || colorB < 0 || colorB > 255) {
			// 引数エラー
			throw new PDFObjectCommonException("Out of color range (0-255)"
					, PDFObjectCommonException.ERRID_OUT_CLR_DAT_255_MSK | 0x00000003
					, getErrObjNum());
		}
		// A single color becomes a zero-width range by using one value as both bounds, e.g. (255,
		// 0, 0) is written as 255 255 0 0 0 0.
		this.colorRL = colorR;
		this.colorGL = colorG;
		this.colorBL = colorB;
		this.colorRU = colorR;
		this.colorGU = colorG;
		this.colorBU = colorB;
	}

	/**
	 * RGB色コンストラクタ
	 * 
	 * @param color								色データ（要素数６ RL,RU,GL,GU,BL,BUの順　0-255）
	 * @throws PDFPaserException 引数チェックエラー
	 */
	public PDFObjectColorMask(int[] color) throws PDFPaserException {

		// 引数null or 要素数確認
		if (color == null || color.length != 6) {
			
			// 引数エラー
			throw new PDFObjectCommonException("Unsupport color data"
					, PDFObjectCommonException.ERRID_BAD_CLR_DAT_MSK | 0x00000004
					, getErrObjNum());
		}
		// 引数範囲チェック
		if (color[0] < 0 || color[0] > 255 || color[1] < 0 || color[1] > 255 || color[2] < 0 || color[2] > 255
				|| color[3] < 0 || color[3] > 255 || color[4] < 0 || color[4] > 255 || color[5] < 0 || color[5] > 255) {
			// 引数エラー
			throw new PDFObjectCommonException("Out of color range (0-255)"
					, PDFObjectCommonException.ERRID_OUT_CLR_DAT_255_MSK | 0x00000005
					, getErrObjNum());
		}
		// The array is read as lower-then-upper per channel, so indexes 0-1 are red, 2-3 green and
		// 4-5 blue. The length check runs first, so the range check never indexes past the end.
		this.colorRL = color[0];
		this.colorRU = color[1];
		this.colorGL = color[2];
		this.colorGU = color[3];
		this.colorBL = color[4];
		this.colorBU = color[5];
	}

	/* (非 Javadoc)
	 * @see jp.co.obtezo.mistyguard.pdf.object.PDFObject#write(jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream)
	 */
	@Override
	public void write(PDFByteArrayOutputStream pbaos) throws PDFPaserException, IOException {

		// Output is the opening bracket, a space before every number, one more space and the
		// closing bracket, giving two numbers in gray mode and six in color mode.
		pbaos.write(PDFDefine.BYTE_ARRAY_SQUARE_LEFT);

		pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
		pbaos.write(ByteArrayUtil.intToByte(this.colorRL));
		pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
		pbaos.write(ByteArrayUtil.intToByte(this.colorRU));
		
		// Any maskType other than MASK_TYPE_COLOR, not only MASK_TYPE_GRAY, drops the green and
		// blue pairs.
		if(this.maskType == MASK_TYPE_COLOR){
			pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
			pbaos.write(ByteArrayUtil.intToByte(this.colorGL));
			pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
			pbaos.write(ByteArrayUtil.intToByte(this.colorGU));
			pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
			pbaos.write(ByteArrayUtil.intToByte(this.colorBL));
			pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
			pbaos.write(ByteArrayUtil.intToByte(this.colorBU));
		}

		// This trailing space before the closing bracket mirrors the space written after the
		// opening one.
		pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
		pbaos.write(PDFDefine.BYTE_ARRAY_SQUARE_RIGHT);
	}

	/**
     * Rの数値（下限）を取得する
     * 
     * @return Rの数値（下限）		0-255
     */
	public int getRL() {
		// The getters return the stored bounds, which the constructors keep within 0-255.
		return this.colorRL;
	}

	/**
     * Rの数値（上限）を取得する
     * 
     * @return Rの数値（上限）		0-255
     */
	public int getRU() {
		return this.colorRU;
	}

	/**
     * Gの数値（下限）を取得する
     * 
     * @return Gの数値（下限）		0-255
     */
	public int getGL() {
		return this.colorGL;
	}

	/**
     * Gの数値（上限）を取得する
     * 
     * @return	Gの数値（上限）		0-255
     */
	public int getGU() {
		return this.colorGU;
	}

	/**
     * Bの数値（下限）を取得する
     * 
     * @return Bの数値（下限）		0-255
     */
	public int getBL() {
		return this.colorBL;
	}

	/**
     * Bの数値（上限）を取得する
     * 
     * @return	Bの数値（上限）		0-255
     */
	public int getBU() {
		return this.colorBU;
	}

	/**
     * マスクタイプを取得する
     * 
     * @return マスクタイプ
     */
	public int getMaskType() {
		return this.maskType;
	}
	/**
	 * マスクタイプを設定する
	 * 
	 * @param type								マスクタイプ
	 */
	public void setMaskType(int type){
		// No check is made here; the value only matters through the equality test against
		// MASK_TYPE_COLOR in write.
		this.maskType = type;
	}
}
