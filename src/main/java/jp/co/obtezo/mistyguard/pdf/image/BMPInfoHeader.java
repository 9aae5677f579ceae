package jp.co.obtezo.mistyguard.pdf.image;

/**
 * BMPインフォヘッダークラス
 *
 */
public class BMPInfoHeader
{
	/** size */
	private int fSize;
	 /** width */
	private int fWidth;
	 /** height */
	private int fHeight;
	 /** planes */
	private int fPlanes;
	 /** bit count : １画素あたりの色情報を示すビットサイズ（0=不定、1=2色、4=16色、8=256色、16=64K色、24=1680万色） */
	private int fBitCount;
	 /**  圧縮 */
	private int fCompression;
	 /** Image Size */
	private int fSizeImage;
	 /** x per meter */
	private int fXPersPerMeter;
	 /** y per meter */
	private int fYPersPerMeter;
	 /** 使用色数 */
	private int fClrUsed;
	 /** 重要色数 */
	private int fClrImportant;

	/** BITMAPINFOHEADER のサイズ */
	private static final int SIZE_BITMAPINFOHEADER	= 40;
	
	/** not compress */
	public static final int COMPRESS_RGB		= 0x0;
	/** RLE 8 bit */
	public static final int COMPRESS_RLE8		= 0x1;
	/** RLE4 */
	public static final int COMPRESS_RLE4		= 0x2;
	/** ビットマスクの4ビットサイズ指定（ビットフィールド） */
	public static final int COMPRESS_BITFIELDS	= 0x3;

	/**
	 * コンストラクタ : 指定なし
	 */
	public BMPInfoHeader()
	{
		;
	}
	
	/**
	 * コンストラクタ : 指定あり
	 * @param w 横幅
	 * @param h 縦幅
	 * @param b ビットカウント
	 * @param c 圧縮
	 * @param s Image Size
	 * @param cu カラーユースド
	 */
	public BMPInfoHeader(int w, int h, int b, int c, int s, int cu)
	{
		set( w, h, b, c, s, cu );
	}
	
	/**
	 * セットデータ
	 * @param w 横幅
	 * @param h 縦幅
	 * @param b ビットカウント
	 * @param c 圧縮
	 * @param s Image Size
	 * @param cu カラーユースド
	 */
	public void set(int w, int h, int b, int c, int s, int cu)
	{
		fSize = SIZE_BITMAPINFOHEADER;
		fWidth = w;
		fHeight = h;
		fPlanes = 1;
		fBitCount = b;
		fCompression = c;
		fSizeImage = s;
		fXPersPerMeter = 0;
		fYPersPerMeter = 0;
		fClrUsed = cu;
		fClrImportant = 0;
	}
	
	/**
	 * イメージサイズセット
	 * @param s イメージサイズ
	 */
	public void setImageSize(int s)
	{
		fSizeImage = s;
	}
	
	/**
	 * 取得 : バイトデータ
	 * @return バイトデータ
	 */
	public byte[] getByteData()
	{
		byte[] r = new byte[fSize];
		int p = 0;
		
		p += convertInt4ToByte(fSize, r, p);
		p += convertInt4ToByte(fWidth, r, p);
		p += convertInt4ToByte(fHeight, r, p);
		p += convertInt2ToByte(fPlanes, r, p);
		p += convertInt2ToByte(fBitCount, r, p);
		p += convertInt4ToByte(fCompression, r, p);
		p += convertInt4ToByte(fSizeImage, r, p);
		p += convertInt4ToByte(fXPersPerMeter, r, p);
		p += convertInt4ToByte(fXPersPerMeter, r, p);
		p += convertInt4ToByte(fClrUsed, r, p);
		p += convertInt4ToByte(fClrImportant, r, p);
		
		return r;
	}
	
	/**
	 * 取得 : 横幅
	 * @return 横幅
	 */
	public int getWidth()
	{
		return fWidth;
	}
	
	/**
	 * 取得 : 縦幅
	 * @return 縦幅
	 */
	public int getHeight()
	{
		return fHeight;
	}
	
	/**
	 * 取得 : ビットカウント
	 * @return ビットカウント
	 */
	public int getBitCount()
	{
		return fBitCount;
	}
	
	/**
	 * 取得 : RowByte
	 * @return RowByte
	 */
	public int getRowByte()
	{
		int r = (fWidth * fBitCount + 7) / 8;
		// ４の倍数に切り上げ
		r = ((r + 3) / 4) * 4;
		
		return r;
	}
	
	/**
	 * int(4byte)をbyteに変換する
	 * @param v 変換前int値
	 * @param d byte返却オブジェクト
	 * @param off 開始オフセット値
	 * @return byte変換後のサイズ
	 */
	private int convertInt4ToByte(int v, byte[] d, int off)
	{
		d[off  ] = (byte)(v & 0xFF);
		d[off+1] = (byte)((v >> 8 ) & 0xFF);
		d[off+2] = (byte)((v >> 16) & 0xFF);
		d[off+3] = (byte)((v >> 24) & 0xFF);
		return 4;
	}

	/**
	 * int(2byte)をbyteに変換する
	 * @param v 変換前int値
	 * @param d byte返却オブジェクト
	 * @param off 開始オフセット値
	 * @return byte変換後のサイズ
	 */
	private int convertInt2ToByte(int v, byte[] d, int off)
	{
		d[off  ] = (byte)(v & 0xFF);
		d[off+1] = (byte)((v >> 8 ) & 0xFF);
		return 2;
	}
}
