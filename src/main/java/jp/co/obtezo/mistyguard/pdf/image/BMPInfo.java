package jp.co.obtezo.mistyguard.pdf.image;

/**
 * BMPインフォクラス
 *
 */
public class BMPInfo
{
	/** BMPヘッダー */
	private BMPInfoHeader fHeader;
	
	/** RGB */
	private RGBInfo[] fRGB;
	
	/** RGBカウント */
	private int fRGBCount;
	
	/** RGB長 */
	private static final int RGB_MAX = 256;

	/**
	 * コンストラクタ : 指定なし
	 */
	public BMPInfo()
	{
		;
	}
	
	/**
	 * コンストラクタ : 指定あり
	 * @param w 横幅
	 * @param h 縦幅
	 * @param b ビットカウント
	 * @param s イメージサイズ
	 * @param cu カラーユースド
	 */
	public BMPInfo(int w, int h, int b, int s, int cu)
	{
		fHeader = new BMPInfoHeader(w, h, b, BMPInfoHeader.COMPRESS_RGB, s, cu);
	}
	
	/**
	 * RGB追加
	 * @param r R
	 * @param g G
	 * @param b B
	 */
	public void addRGB( byte r, byte g, byte b )
	{
		if( fRGBCount < RGB_MAX )
		{
			if( fRGBCount == 0 )
			{
				fRGB = new RGBInfo[RGB_MAX];
				fRGBCount = 0;
			}
			fRGB[fRGBCount++] = new RGBInfo(r, g, b);
		}
	}
	
	/**
	 * イメージサイズ設定
	 * @param s イメージサイズ
	 */
	public void setImageSize(int s)
	{
		fHeader.setImageSize(s);
	}
	
	/**
	 * 取得 : バイトデータ
	 * @return バイトデータ
	 */
	public byte[] getByteData()
	{
		byte[] head = fHeader.getByteData();
		byte[] r = new byte[head.length + fRGBCount * 4];
		int p = 0;
		System.arraycopy(head, 0, r, p, head.length);
		p += head.length;
		
		for( int i = 0; i < fRGBCount; i++ )
		{
			byte[] rgb = fRGB[i].getByteData();
			System.arraycopy(rgb, 0, r, p, rgb.length);
			p += rgb.length;
		}
			
		return r;
	}
	
	/**
	 * 取得 : RowByte
	 * @return RowByte
	 */
	public int getRowByte()
	{
		return fHeader.getRowByte();
	}
	
	/**
	 * 取得 : 縦幅
	 * @return 縦幅
	 */
	public int getHeight()
	{
		return fHeader.getHeight();
	}
	
	/**
	 * 取得 : ビットカウント
	 * @return ビットカウント
	 */
	public int getBitCount()
	{
		return fHeader.getBitCount();
	}
	
	/**
	 * 取得 : RGBカウント
	 * @return RGBカウント
	 */
	public int getRGBCount()
	{
		return fRGBCount;
	}
}
