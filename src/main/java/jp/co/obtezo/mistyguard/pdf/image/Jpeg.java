/*
 * Loads a JPEG from a file path or a byte array and keeps the bytes unchanged, while scanning its
 * marker segments once to record height, width and the component-count byte of the first baseline
 * (0xC0) or progressive (0xC2) frame header. Both constructors run the same scan, so a change to
 * it must be made in both; any image whose scan finds no such header, or runs out of bytes, throws
 * IOException.
 */
package jp.co.obtezo.mistyguard.pdf.image;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * JPEGクラス
 *
 */
public class Jpeg
{
	/** jpegファイル */
	private File fJpegFile;
	/** jpegファイル名 */
	private String fJpegFileNm;
	/** jpegイメージ */
	private byte[] fJpegImage;
	/** 縦幅 */
	private int fHeight	= 0;
	/** 横幅 */
	private int fWidth	= 0;
	/** 色タイプ */
	private int fColorType = 0;

	/**
	 * コンストラクタ
	 * @param name ファイル名
	 * @throws IOException
	 */
	public Jpeg(String name) throws IOException
	{
    int len;
		
		//読み込みデータ退避
    fJpegFile = new File(name);
    if( !(fJpegFile.exists()) )
    {
    	// ファイルＮＦ
    	throw new FileNotFoundException(name);
    }
    fJpegFileNm = name; 
    len = (int) fJpegFile.length();
    byte[] b1 = new byte[len];
    // The whole file is read into an array sized from File.length(), and the stream is closed in
    // finally even if the read throws.
    BufferedInputStream in = new BufferedInputStream(new FileInputStream(fJpegFile));
    try
    {
    	in.read(b1,0,len);
    }
    finally
    {
    	in.close();
    }
    fJpegImage = b1;
    //縦横色情報保持
    int j = 2;
    // The scan starts at offset 2 to skip the two-byte start-of-image marker; bytes other than
    // 0xFF are skipped one at a time until a marker is found.
    while (j < len)
    {
    	// セグメントを検索
    	if (fJpegImage[j] != (byte)0xFF)
    	{
    		j++;
    		continue;
    	}
    	// A marker needs at least ten readable bytes (j..j+9) before any length or frame field is
    	// read.
    	if (j + 9 >= len)
    	{
    		throw new IOException(name);
    	}
    	// Frame header fields are big-endian: bytes 0x01 0xE0 at j+5 and j+6 give a height of 480.
    	if( (fJpegImage[j+1] == (byte)0xC0) || (fJpegImage[j+1] == (byte)0xC2) )
    	{
    		// ベースライン / プログレッシブ ・・・ セグメント
    		fHeight = ((fJpegImage[j+5] & 0xFF)<<8) + (fJpegImage[j+6] & 0xFF);
    		fWidth  = ((fJpegImage[j+7] & 0xFF)<<8) + (fJpegImage[j+8] & 0xFF);
    		fColorType = (fJpegImage[j+9] & 0xFF);
    		break;
    	}
    	// 次のセグメント
    	int offset = ((fJpegImage[j+2] & 0xFF)<<8) + (fJpegImage[j+3] & 0xFF); 
    	// The length field counts itself but not the marker, so a marker at 2 with length 16 moves
    	// j to 2 + 2 + 16 = 20.
    	j = j + 2 + offset;
    }
    // Reaching the end of the data without a break means no supported frame header was found.
    if ( j >= len )
    {
    	throw new IOException(name);
    }
	}

	/**
	 * コンストラクタ
	 * @param data バイトデータ
	 * @throws IOException
	 */
	public Jpeg(byte[] data) throws IOException
	{
    int j,len;

    len = data.length;
    fJpegImage = data;
    
    //縦横色情報保持
    j = 2;
    while (j < len)
    {
    	// セグメントを検索
    	if (fJpegImage[j] != (byte)0xFF)
    	{
    		j++;
    		continue;
    	}
    	if (j + 9 >= len)
    	{
    		throw new IOException("JpegImage");
    	}
    	if( (fJpegImage[j+1] == (byte)0xC0) || (fJpegImage[j+1] == (byte)0xC2) )
    	{
    		// ベースライン / プログレッシブ ・・・ セグメント
    		fHeight = ((fJpegImage[j+5] & 0xFF)<<8) + (fJpegImage[j+6] & 0xFF);
    		fWidth  = ((fJpegImage[j+7] & 0xFF)<<8) + (fJpegImage[j+8] & 0xFF);
    		fColorType = (fJpegImage[j+9] & 0xFF);
    		break;
    	}
    	// 次のセグメント
    	int offset = ((fJpegImage[j+2] & 0xFF)<<8) + (fJpegImage[j+3] & 0xFF); 
    	j = j + 2 + offset;
    }

    // Same end-of-data rule as the file constructor, but the message is the fixed text "JpegImage"
    // instead of a path.
    if ( j >= len )
    {
    	throw new IOException("JpegImage");
    }
	}
	
	/**
	 * 取得 : jpegイメージ
	 * @return jpegイメージ
	 */
	public byte[] getJpegImage()
	{
		return fJpegImage;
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
	 * 取得 : 色のタイプ
	 * @return 色のタイプ
	 */
	public int getJpegColorType()
	{
		return fColorType;
	}
}
