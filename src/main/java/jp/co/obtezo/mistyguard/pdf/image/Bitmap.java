/*
 * Wraps a BMP held in memory: the constructor parses the bytes into a BMPImage and accepts only
 * uncompressed 1-, 4-, 8- or 24-bit images whose palette and pixel rows fit inside the byte array,
 * throwing IOException otherwise. Accessors read header fields from that parsed image, getRGBQuad
 * reads the palette that follows the info header, and the getImageBits variants copy pixel rows
 * out of the raw bytes, optionally dropping row padding or reversing row order. get24bitImageBits
 * builds on both to expand indexed pixels into three bytes each.
 */
package jp.co.obtezo.mistyguard.pdf.image;

import java.io.File;
import java.io.IOException;

/**
 * ビットマップクラス
 *
 */
public class Bitmap
{
	/** ビットマップのファイルヘッダーのサイズ */
	private static final int BITMAPFILEHEADER_SIZE = 14;	//-- BMPFH
	/** ビットマップのヘッダーのサイズ */
	private static final int BITMAPINFOHEADER_SIZE = 40;	//-- BMPIH
	/** RGB情報(非圧縮) */
	public static final long BI_RGB = 0;	//-- RGB
	/** RLE８ビット圧縮 */
	public static final long BI_RLE8 = 1;	//-- RLE8
	/** RLE４ビット圧縮 */
	public static final long BI_RLE4 = 2;	//-- RLE4
	/** ビットマスクの指定 */
	public static final long BI_BITFIELDS = 3;	//-- BITFIELDS

	/** ビットマップ */
	private BMPImage fBitmap;

	/** ファイル */
	private File fFile;

	//-----------------------------------------------------------------------------------
	// Bitmap() コンストラクタ
	//-----------------------------------------------------------------------------------
	/**
	 * コンストラクタ
	 * @param image
	 * @throws IOException
	 */
	public Bitmap(byte[] image) throws IOException
	{
		// Parsing must come first because both checks read header fields from fBitmap; a failed
		// check throws an IOException with no message, so no Bitmap object exists for unsupported
		// data.
		fBitmap = new BMPImage(image);
		if( !isBitmap() || !isValid() )
		{
			throw new IOException();	//-- 破損データかもしれない
		}
	}

	//-----------------------------------------------------------------------------------
	// isBitmap() ビットマップかどうかをtypeから調べる
	//   -- bfType が bitmap ？
	//-----------------------------------------------------------------------------------
	/**
	 * ビットマップかどうかの判定
	 * @return
	 */
	private boolean isBitmap()
	{
		// Compares the file header's type field with the two-byte BMP signature value.
		if (getType() == 0x4D42)
		{
			return true;
		}
		return false;
	}

	//-----------------------------------------------------------------------------------
	// Validate() ビットマップが期待以内かどうか検証
	//   -- 期待以内 (圧縮してない bitcount = 1,4,8,24) ? true : false
	//-----------------------------------------------------------------------------------
	/**
	 * ビットマップが 期待以内のファイルかどうか検証する
	 * @return true ... OK false ... 異常
	 */
	private boolean isValid()
	{
		// valid starts true and each failed rule clears it; the bounds check runs only after bit
		// count and compression pass, because isWithinImage uses bitCount as a shift count and a
		// row-width factor.
		boolean valid = true;
		int bitCount = getBitCount();

		//-- 1bit / 4bit / 8bit / 24bit でなきゃダメ
		switch( bitCount )
		{
		// Only these four depths are decoded by the copy methods; every other value is rejected.
		case 1:
		case 4:
		case 8:
		case 24:
			break;
		default:
			valid = false;
			break;
		}
		//-- 圧縮されるとダメ
		if( getCompression() != BI_RGB )
		{
			valid = false;
		}
		//-- パレット・画像データがファイル内に収まらないとダメ
		if( valid && !isWithinImage(bitCount) )
		{
			valid = false;
		}
		return valid;
	}

	/**
	 * 縦横幅・オフセットから求めたデータ範囲がファイル内に収まるかどうか検証する
	 * @param bitCount ビットカウント
	 * @return true ... OK false ... 異常
	 */
	private boolean isWithinImage(int bitCount)
	{
		long width = getWidth();
		long height = getHeight();
		long offBits = getOffbits();
		long length = (fBitmap.fileimage == null) ? 0 : fBitmap.fileimage.length;

		// Zero or negative sizes are rejected, and capping width at Integer.MAX_VALUE / 24 keeps
		// products such as width * 3 and width * bitCount inside int range after the copy methods
		// cast width to int.
		if( width <= 0 || height <= 0 || width > Integer.MAX_VALUE / 24 || height > Integer.MAX_VALUE )
		{
			return false;
		}
		// For indexed depths the full palette of 2^bitCount four-byte entries must fit after both
		// headers; for example, an 8-bit image with a 40-byte info header needs 14 + 40 + 1024 =
		// 1078 bytes.
		if( bitCount != 24
				&& BITMAPFILEHEADER_SIZE + getInfoHeaderSize() + 4L * (1L << bitCount) > length )
		{
			return false;
		}
		// An offset past the array would make length - offBits negative below.
		if( offBits < 0 || offBits > length )
		{
			return false;
		}
		// Each row is rounded up to whole four-byte words, so width 10 at 4 bits gives (40 + 31) /
		// 32 = 2 words, 8 bytes. Dividing the remaining bytes by height instead of multiplying
		// lineBytes by height keeps the comparison free of overflow.
		long lineBytes = ((width * bitCount + 31) / 32) * 4;
		return lineBytes <= (length - offBits) / height;
	}

	/**
	 * ファイル内のヘッダーサイズ(biSize)取得
	 * @return ヘッダーサイズ
	 */
	private long getInfoHeaderSize()
	{
		// Reads biSize rather than assuming 40, so the palette is found after larger info headers;
		// data too short to hold the field falls back to 40.
		byte[] image = fBitmap.fileimage;
		if( image == null || image.length < BITMAPFILEHEADER_SIZE + 4 )
		{
			return BITMAPINFOHEADER_SIZE;
		}
		int off = BITMAPFILEHEADER_SIZE;
		// Assembles the little-endian 32-bit value into a long so a set top bit stays positive;
		// Math.max keeps the result at least 40.
		long size = (image[off] & 0xFFL) | ((image[off + 1] & 0xFFL) << 8)
				| ((image[off + 2] & 0xFFL) << 16) | ((image[off + 3] & 0xFFL) << 24);
		return Math.max(size, BITMAPINFOHEADER_SIZE);
	}

	//-----------------------------------------------------------------------------------
	// getType()
	//-----------------------------------------------------------------------------------
	/**
	 * ビットマップのタイプ取得
	 * @return ビットマップのタイプ
	 */
	public int getType()
	{
		return fBitmap.Header.bfType;
	}

	//-----------------------------------------------------------------------------------
	// getOffbits()
	//-----------------------------------------------------------------------------------
	/**
	 * ビットマップのオフセット取得
	 * @return オフセット
	 */
	public long getOffbits()
	{
		return fBitmap.Header.bfOffbits;
	}

	//-----------------------------------------------------------------------------------
	// getWidth()
	//-----------------------------------------------------------------------------------
	/**
	 * ビットマップの横幅取得
	 * @return 横幅
	 */
	public long getWidth()
	{
		return fBitmap.Header.biWidth;
	}

	//-----------------------------------------------------------------------------------
	// getHeight()
	//-----------------------------------------------------------------------------------
	/**
	 * ビットマップの縦幅取得
	 * @return 縦幅
	 */
	public long getHeight()
	{
		return fBitmap.Header.biHeight;
	}

	//-----------------------------------------------------------------------------------
	// getBitCount()
	//-----------------------------------------------------------------------------------
	/**
	 * ビットマップのビットカウント取得
	 * @return ビットカウント
	 */
	public int getBitCount()
	{
		return fBitmap.Header.biBitCount;
	}

	//-----------------------------------------------------------------------------------
	// getCompression()
	//-----------------------------------------------------------------------------------
	/**
	 * ビットマップの圧縮形式取得
	 * @return 圧縮形式
	 */
	public long getCompression()
	{
		return fBitmap.Header.biCompression;
	}

	//-----------------------------------------------------------------------------------
	// getRGBQuad()
	// ビットの数だけ RGB 情報の配列を返却。 無ければ null 。 24bit なら要素0の空配列
	//-----------------------------------------------------------------------------------
	/**
	 * ビットマップのRGBクワッド取得
	 * @return RGBクワッド各要素の色配列
	 */
	public RGBInfo[] getRGBQuad()
	{
		int bitCount = getBitCount();
		byte[] fileImage = fBitmap.fileimage;
		RGBInfo[] rgb = null;

		if (bitCount == 1 || bitCount == 4 || bitCount == 8)
		{
			// The palette is located right after the file and info headers, not from bfOffbits.
			int offset = (int) (BITMAPFILEHEADER_SIZE + getInfoHeaderSize());	//-- BMPFHサイズ + BMPIHサイズ
			// Always reads all 2^bitCount entries, for example 16 for 4-bit, whatever the header's
			// used-color count; isWithinImage has already checked they fit. Each entry's four
			// bytes go to RGBInfo in file order.
			rgb = new RGBInfo[(int) (Math.pow(2, bitCount))];
			for (int i = 0; i < rgb.length; i++)
			{
				rgb[i] = new RGBInfo(fileImage[offset++], fileImage[offset++],
						fileImage[offset++], fileImage[offset++]);
			}
			return rgb;
		}
		// Other bit counts return null, which cannot happen for a constructed Bitmap because the
		// constructor rejects them.
		if (bitCount == 24)
		{
			rgb = new RGBInfo[0];
		}
		return rgb;
	}

	//-----------------------------------------------------------------------------------
	// getImageBits()
	//-----------------------------------------------------------------------------------
	/**
	 * ビットマップの画像ビット取得
	 * @return 画像ビット
	 */
	public byte[] getImageBits()
	{
		//-- 1bit の場合は、パレット0番が黒なら blackIs0 を指定する
		boolean blackIs0 = false;
		// Setting blackIs0 to whether palette entry 0 is black makes the XOR in the three-argument
		// overload false, so 1-bit data comes back uninverted; other depths ignore the flag. Rows
		// keep their padding and file order.
		if( getBitCount() == 1 )
		{
			RGBInfo rgb = getRGBQuad()[0];
			if( rgb.getBlue() == 0 && rgb.getGreen() == 0 && rgb.getRed() == 0 )
			{
				blackIs0 = true;
			}
		}
		return getImageBits(true, true, blackIs0);
	}

	//-----------------------------------------------------------------------------------
	// get24bitImageBits()
	// 各ビット深度のデータを24ビットのデータに変換して返す。
	//-----------------------------------------------------------------------------------
	/**
	 * 24bitの画像ビット取得 ： 各ビット深度のデータを24ビットのデータに変換して返す。
	 * @param boundary 　境界
	 * @param downUp 上下反転させる？
	 * @param bgr BGR順
	 * @return 画像ビット
	 */
	public byte[] get24bitImageBits(boolean boundary, boolean downUp, boolean bgr)
	{
		// Output rows hold three bytes per pixel, rounded up to four when boundary is set: width 5
		// gives 15, rounded to 16.
		int width = (int) getWidth();
		int height = (int) getHeight();
		int bitCount = getBitCount();
		int lineBytes2 = (boundary) ? ((3 * width) + 3) & ~3 : width * 3;
		byte[] bits2 = new byte[lineBytes2 * height];

		//-- 1bit 描画
		if( bitCount == 1 )
		{
			RGBInfo[] rgbs = getRGBQuad();
			// Source rows come from getImageBits(), which keeps padding, so the padded 1-bit row
			// size is recomputed here: width 10 rounds to 16 bits, 2 bytes, then 4.
			int lineBytes1 = (((width + 7) & ~7) / 8 + 3) & ~3;
			byte[] bits1 = getImageBits();
			for( int i = 0; i < height; i++ )
			{
				// With downUp true, output row i reads source row i; with false, rows are taken
				// from the last one, flipping the image vertically.
				int line = (downUp) ? i : height - 1 - i;
				int off1 = lineBytes1 * line;
				int off2 = lineBytes2 * i;
				for( int j = 0; j < width; j++ )
				{
					int byteOff = off1 + j / 8;
					// Bit 7 of each byte is the leftmost pixel; pixel j = 9 reads byte 1 shifted
					// right by 6, and the resulting 0 or 1 selects a palette entry.
					RGBInfo rgb = rgbs[bits1[byteOff] >> (7 - (j % 8)) & 1];
					bits2[off2++] = (byte) rgb.getBlue();
					bits2[off2++] = (byte) rgb.getGreen();
					bits2[off2++] = (byte) rgb.getRed();
				}
			}
		}
		else if( bitCount == 4 )
		{
			RGBInfo[] rgbs = getRGBQuad();
			int lineBytes1 = (((width + 1) / 2) + 3) & ~3;
			byte[] bits1 = getImageBits();
			for( int i = 0; i < height; i++ )
			{
				int line = (downUp) ? i : height - 1 - i;
				int off1 = lineBytes1 * line;
				int off2 = lineBytes2 * i;
				for( int j = 0; j < width; j++ )
				{
					int byteOff = off1 + (j / 2);	// 偶数画素は上位4bit、奇数画素は下位4bit
					// An even j shifts by 4 to reach the high nibble, an odd j shifts by 0; the
					// 0x0F mask also removes sign bits carried in from the byte.
					RGBInfo rgb = rgbs[bits1[byteOff] >> (4 - ((j % 2) * 4)) & 0x0F];
					bits2[off2++] = (byte) rgb.getBlue();
					bits2[off2++] = (byte) rgb.getGreen();
					bits2[off2++] = (byte) rgb.getRed();
				}
			}
		}
		else if( bitCount == 8 )
		{
			RGBInfo[] rgbs = getRGBQuad();
			int lineBytes1 = (width + 3) & ~3;
			byte[] bits1 = getImageBits();
			for( int i = 0; i < height; i++ )
			{
				int line = (downUp) ? i : height - 1 - i;
				int off1 = lineBytes1 * line;
				int off2 = lineBytes2 * i;
				for( int j = 0; j < width; j++ )
				{
					int byteOff = off1 + j;
					// The mask turns the signed byte into a palette index from 0 to 255.
					RGBInfo rgb = rgbs[bits1[byteOff] & 0xFF];
					bits2[off2++] = (byte) rgb.getBlue();
					bits2[off2++] = (byte) rgb.getGreen();
					bits2[off2++] = (byte) rgb.getRed();
				}
			}
		}
		else if( bitCount == 24 )
		{
			// 24-bit data is copied directly with the same boundary and row order; its row size
			// equals lineBytes2, so the swap below lines up.
			bits2 = getImageBits(boundary, downUp, true);	// 出力はBGR順
		}
		//-- BGR順でない場合はRGB順に並べ替える
		if( !bgr )
		{
			// Swaps the first and third byte of each pixel in place and leaves row padding
			// untouched.
			for( int i = 0; i < height; i++ )
			{
				for( int j = 0; j < width; j++ )
				{
					int byteOff = lineBytes2 * i + j * 3;
					byte b = bits2[byteOff];
					bits2[byteOff] = bits2[byteOff + 2];
					bits2[byteOff + 2] = b;
				}
			}
		}
		return bits2;
	}

	//-----------------------------------------------------------------------------------
	// getImageBits()
	// 引数によって上下反転の読み込みも可能
	// 1ビットの場合だけ blackIs0 により白黒を反転できる。
	// それ以外のモードは内部情報のまま
	//-----------------------------------------------------------------------------------
	/**
	 * ビットマップの画像ビット取得
	 * @param boundary 境界
	 * @param downUp 上下反転させる
	 * @param blackIs0 ビットカウントが1 の時に 黒を0とする
	 * @return 画像ビット
	 */
	public byte[] getImageBits(boolean boundary, boolean downUp, boolean blackIs0)
	{
		// Source rows are always read at their padded size lineBytes1 from offBits; boundary only
		// decides whether each output row keeps that padding or copies just the packed bytes, so
		// an 8-bit image of width 5 copies 5 of 8 bytes per row.
		int width = (int) getWidth();
		int height = (int) getHeight();
		int bitCount = getBitCount();
		byte[] image = fBitmap.fileimage;
		int offBits = (int) getOffbits();
		byte[] bits = null;

		//-- モノクロ 1bit 時
		if( bitCount == 1 )
		{
			int lineBytes = (width + 7) / 8;				// 1ライン当たりのバイト数（詰め）
			int lineBytes1 = ((lineBytes + 3) / 4) * 4;	// 1ライン当たりのバイト数（内部）
			int lineBytes2 = (boundary) ? lineBytes1 : lineBytes;
			bits = new byte[lineBytes2 * height];

			RGBInfo rgb = getRGBQuad()[0];
			// reverse is true when palette entry 0's blackness disagrees with blackIs0; for
			// example, a white entry 0 with blackIs0 true inverts every byte.
			boolean reverse = (rgb.getBlue() == 0 && rgb.getGreen() == 0 && rgb.getRed() == 0) ^ blackIs0;
			for( int i = 0; i < height; i++ )
			{
				int line = (downUp) ? i : height - 1 - i;
				int offset1 = offBits + lineBytes1 * line;
				int offset2 = lineBytes2 * i;
				System.arraycopy(image, offset1, bits, offset2, lineBytes2);
				if( reverse )
				{
					for( int j = 0; j < lineBytes2; j++ )
					{
						bits[offset2 + j] = (byte) ~(bits[offset2 + j] & 0xff);
					}
					// After inversion, the bits after the last pixel in the row's final byte are
					// cleared: width 10 gives bitRemain 2 and mask 0xC0.
					int bitRemain = width % 8;
					if( bitRemain > 0 )
					{
						byte b = 0;
						for( int j = 0; j < bitRemain; j++ )
						{
							b |= 1 << (7 - j);
						}
						bits[offset2 + lineBytes2 - 1] &= b;
					}
				}
			}
			return bits;
		}
		//-- 4bitの時
		if( bitCount == 4 )
		{
			int lineBytes = (width + 1) / 2;
			int lineBytes1 = ((lineBytes + 3) / 4) * 4;			// 4バイト区切りされたline内部サイズ
			int lineBytes2 = (boundary) ? lineBytes1 : lineBytes;
			bits = new byte[lineBytes2 * height];

			for( int i = 0; i < height; i++ )
			{
				int line = (downUp) ? i : height - 1 - i;
				int offset1 = offBits + lineBytes1 * line;
				int offset2 = lineBytes2 * i;
				System.arraycopy(image, offset1, bits, offset2, lineBytes2);
			}
			return bits;
		}
		//-- 8bitの時
		if( bitCount == 8 )
		{
			int lineBytes = width;
			int lineBytes1 = ((lineBytes + 3) / 4) * 4;	// 4バイト区切りされたline内部サイズ
			int lineBytes2 = (boundary) ? lineBytes1 : lineBytes;
			bits = new byte[lineBytes2 * height];
			for( int i = 0; i < height; i++ )
			{
				int line = (downUp) ? i : height - 1 - i;
				int offset1 = offBits + lineBytes1 * line;
				int offset2 = lineBytes2 * i;
				System.arraycopy(image, offset1, bits, offset2, lineBytes2);
			}
			return bits;
		}
		//-- 24ビットの時
		if( bitCount == 24 )
		{
			int lineBytes = width * 3;
			int lineBytes1 = ((lineBytes + 3) / 4) * 4;	// 4バイト区切りされたline内部サイズ
			int lineBytes2 = (boundary) ? lineBytes1 : lineBytes;
			bits = new byte[lineBytes2 * height];
			for( int i = 0; i < height; i++ )
			{
				int line = (downUp) ? i : height - 1 - i;
				int offset1 = offBits + lineBytes1 * line;
				int offset2 = lineBytes2 * i;
				System.arraycopy(image, offset1, bits, offset2, lineBytes2);
			}
			return bits;
		}
		// Reached only for bit counts the constructor already rejects, returning null.
		return bits;
	}
}
