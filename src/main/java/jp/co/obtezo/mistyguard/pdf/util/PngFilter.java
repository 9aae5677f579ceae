/*
 * Applies and removes the PNG "Up" predictor on rows of col bytes, as used by PDF streams with a
 * predictor. Encoding puts a filter-type byte 2 before each row and stores each byte as its
 * difference from the byte directly above. Decoding skips that byte and adds the differences back
 * to the row already rebuilt. Byte casts wrap modulo 256, so a round trip restores the input
 * exactly.
 */
package jp.co.obtezo.mistyguard.pdf.util;

import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;

public class PngFilter {

	/**
	 * PNGフィルタ（Up）：符号化
	 * @param bin
	 * @param col 1行あたりのバイト数
	 * @return
	 */
	public static byte[] encPngProdictUp(byte[]bin, int col) {
		if(bin == null){
			return null;
		}
		return encPngProdictUp(bin, 0, bin.length ,col);
	}

	/**
	 * PNGフィルタ（Up）：符号化
	 * @param bin
	 * @param col 1行あたりのバイト数
	 * @return
	 */
	public static byte[] encPngProdictUp(byte[]bin, int spos, int epos, int col) {
		if(bin == null){
			return null;
		}

		int colNum = col + 1;
		// Each row of col bytes grows by one tag byte, so col 4 with 8 input bytes gives 10 output
		// bytes.
		byte[]ret = new byte[((epos - spos) * colNum)/col];

		// 1行目
		ret[0] = 0x02;
		// The first row has no row above it, so it is copied unchanged after its tag.
		for(int i = 0; i < col; i++){
			ret[i+1] = bin[spos + i];
		}
		// 2行目以降
		for(int i = 1; i < ((epos - spos) / col);i++){
			ret[i * colNum] = 0x02;
			for(int j = 0; j < col; j++){
				ret[i * colNum + j + 1] = (byte)(bin[spos + (i * col) + j]-bin[spos + ((i-1) * col) + j]);
			}
		}
		return ret;
	}

	
	/**
	 * PNGフィルタ（Up）：復号
	 * @param bin
	 * @param col 1行あたりのバイト数
	 * @return
	 */
	public static byte[] decPngProdictUp(byte[]bin, int col){
		if(bin == null){
			return null;
		}
		return decPngProdictUp(bin, 0, bin.length,col);
	}

	/**
	 * PNGフィルタ（Up）：復号
	 * @param bin
	 * @param col 1行あたりのバイト数
	 * @return
	 */
	public static byte[] decPngProdictUp(byte[]bin, int spos, int epos, int col){
		int colNum = col + 1;
		// This inverts the encoder's sizing: with col 4, 10 filtered bytes hold two rows of 5 and
		// yield 8 bytes.
		byte[]ret = new byte[((epos - spos) / colNum) * col];

		// 1行目
		for(int i = 0 ;i < col; i++){
			// The tag byte at each row start is skipped and never checked.
			ret[i] = bin[spos + i+1];
		}
		// 2行目以降
		for(int i = 1 ;i < ((epos - spos) / colNum); i++){
			for(int j = 0 ;j < col; j++){
				// The previous row is read back from ret, so rows must be rebuilt in order from
				// the top.
				ret[i * col + j ] = (byte)(bin[spos + i * colNum + j + 1] + ret[((i - 1) * col) + j]);
			}
		}
		return ret;
	}

	/**
	 * main for debug
	 * @param args
	 */
	public static void main(String[] args) throws PDFPaserException {

		// テスト用のフィルタ済みデータ
		String in = "02000000000201064500020000850002000DCA00020001F4000201EC7900020000000102000002FF0200000001";

		// 16進文字→バイナリ変換
		byte[]bin = PDFHexEncoder.decode(in);

		// 復号（デコード）と出力
		byte[]bout = PngFilter.decPngProdictUp(bin, 0 , bin.length, 4);
		FileUtil.write("d:\\testpdf\\pdf1.5\\aaa.dat", bout);

		System.out.println(PDFHexEncoder.encode(bout));

		// Re-filtering with the same row width lets the printed result be compared with the input
		// string.
		bout = PngFilter.encPngProdictUp(bout, 0 , bout.length, 4);
		System.out.println(PDFHexEncoder.encode(bout));
	}

}
