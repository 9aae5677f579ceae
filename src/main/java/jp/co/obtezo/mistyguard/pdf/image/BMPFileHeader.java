/*
 * Holds the 14-byte bitmap file header and writes it in little-endian order. The layout is the
 * type bytes at 0 to 1, the file size at 2 to 5, two reserved words at 6 to 9, and the pixel-data
 * offset at 10 to 13. The two-argument constructor sets the type to "BM". getByteData packs the
 * fields into a fresh array on each call.
 */
package jp.co.obtezo.mistyguard.pdf.image;

/**
 * Class that using standard Windows API BitmapFileHeader.
 *
 */
public class BMPFileHeader
{

	/** File type("BM" for a Windows bitmap) */
	private byte[] fType; // unsigned short bfType;

	/** Total file size(byte) */
	private int fSize; // unsigned long bfSize;

	/** Reserved(unused) */
	private byte[] fReseved1 = new byte[2]; // unsigned short bfReserved1;

	/** Reserved(unused) */
	private byte[] fReseved2 = new byte[2]; // unsigned short bfReserved2;

	/** データ部の開始位置(DIBデータ部までのオフセット) */
	private int fOffBits; // unsigned long bfOffBits;

	/** Size of the FileHeader. */
	public static final int SIZE_BITMAPFILEHEADER = 14;

	/**
	 * コンストラクタ
	 */
	public BMPFileHeader( )
	{
		// This constructor leaves the type bytes zero rather than "BM", and the size and offset at
		// 0. set can later fill in the size and offset, but not the type.
		this.fType = new byte[2];

		this.fReseved1 = new byte[2];

		this.fReseved2 = new byte[2];
	}

	/**
	 * コンストラクタ
	 *
	 * @param size	Total file size
	 * @param off	   Offset of the bit data（FileHeader+InfoHeader+Colortable）
	 */
	public BMPFileHeader( int size, int off )
	{
		// Beginning of Windows Binary Image,"BM"
		this.fType    = new byte[2];
		this.fType[0] = 'B';
		this.fType[1] = 'M';

		this.fReseved1 = new byte[2];

		this.fReseved2 = new byte[2];

		this.fSize    = size;
		this.fOffBits = off;
	}

	/**
	 * Set data
	 *
	 * @param size	 Total file size
	 * @param off	  Offset position of the bit data.
	 */
	public void set( int size, int off )
	{
		this.fSize    = size;
		this.fOffBits = off;
	}

	/**
	 * Return as byte data
	 *
	 * @return Bitmapfileheader binary
	 */
	public byte[] getByteData( )
	{
		byte[] r = new byte[SIZE_BITMAPFILEHEADER];

		// The two type bytes fill offsets 0 and 1. The reserved arrays are never written, so they
		// add zeros at offsets 6 to 9.
		System.arraycopy( this.fType, 0, r, 0, this.fType.length );

		// File size, 4 bytes little endian (from offset 2)
		r[2] = (byte) (this.fSize & 0xff);
		// The lowest byte comes first. A size of 0x00012345 is written as 45 23 01 00.
		r[3] = (byte) ((this.fSize >> 8) & 0xff);
		r[4] = (byte) ((this.fSize >> 16) & 0xff);
		r[5] = (byte) ((this.fSize >> 24) & 0xff);

		// Reserved(unused)
		System.arraycopy( this.fReseved1, 0, r, 6, this.fReseved1.length );

		// Reserved(unused)
		System.arraycopy( this.fReseved2, 0, r, 8, this.fReseved2.length );

		// Offset of bit data, 4 bytes little endian (from offset 10)
		r[10] = (byte) (this.fOffBits & 0xff);
		// The offset uses the same byte order. An offset of 62 is written as 3E 00 00 00.
		r[11] = (byte) ((this.fOffBits >> 8) & 0xff);
		r[12] = (byte) ((this.fOffBits >> 16) & 0xff);
		r[13] = (byte) ((this.fOffBits >> 24) & 0xff);

		return r;
	}

}
