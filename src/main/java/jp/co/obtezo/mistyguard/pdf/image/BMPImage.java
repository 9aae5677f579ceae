/*
 * Reads a BMP byte array's file and info headers into a BMPHeader, turns uncompressed 1, 4, 8 and
 * 24 bit pixel rows into arrays indexed [x][y], and packs such arrays back into BMP bytes with
 * each row padded to a multiple of four bytes. The byte-array constructor parses Header. getImage
 * and SetImage both branch on Header.biBitCount, so Header must be set before either is called.
 * Readers walk from bfOffbits toward bfSize and keep rows in file order. Writers recompute
 * Header.bfSize, which SetImage then writes into bytes 2 to 5 of the output, and all multi-byte
 * header fields are little-endian.
 */
package jp.co.obtezo.mistyguard.pdf.image;

/**
 * BMPイメージクラス
 *
 */
public class BMPImage {
	
	/**
	 * Whole BMP file as passed to the constructor; setBfSize writes into whatever array this field
	 * points at, which SetImage relies on.
	 */
	public byte[]fileimage;
	public byte[][] image;
	/**
	 * Parsed header; stays null after the no-arg constructor until assigned, and getImage and
	 * SetImage read it.
	 */
	public BMPHeader Header;
	private byte bgcolor = (byte)0xff;
	private String loadfilename = "";
	
	
	
	/**
	 * コンストラクタ
	 * @param fileimage BMPイメージのバイト配列
	 */
	public BMPImage(byte[] fileimage) {
		this.fileimage = fileimage;
		// The array is kept by reference, not copied. Parsing reads offsets up to 53, so an array
		// shorter than 54 bytes throws ArrayIndexOutOfBoundsException.
		Header = BitmapHeader(this.fileimage);
	}
	
	public BMPImage(){
	}

	/**
	 * 画像データをヘッダー情報を設定する
	 * @param map イメージデータ（バイト配列[x][y]）
	 * @param Headerbyte 設定するヘッダー情報のバイト配列
	 * @return ヘッダーをセットした後のBMPイメージのバイト配列
	 */
	public byte[] SetImage(byte[][] map,byte[] Headerbyte){

		byte[]ret;
		// 24 bit goes to the RGB writer; any other bit count goes to setXbitImageMap, which
		// returns an empty array unless the count is 1, 4 or 8.
		if(Header.biBitCount == 24){
			ret = set24bitImageMap(map,Header,Headerbyte);
		}else{
			ret = setXbitImageMap(map,Header,Headerbyte);
		}
		// setBfSize can only write into the field fileimage, so the field points at ret for the
		// write and is then restored; Header.bfSize is the value the writer just computed.
		byte[] orig = fileimage;
		fileimage = ret;
		// The length check keeps bytes 2 to 5 in range and skips the empty array returned for
		// unsupported bit counts.
		if(ret.length >= 6)
			setBfSize(Header.bfSize);
		fileimage = orig;
		return ret;
	}
	
	/**
	 * BMPファイル全体をバイト配列化（パレット無し）
	 * @param _fileimage BMPイメージのバイト配列
	 * @return 2次元イメージデータのバイト配列[x][y]
	 */
	public byte[][] getImage(byte[] _fileimage){
		byte[][]ret;
		// The 24-bit result has three columns per pixel; the others have one.
		if(Header.biBitCount == 24){
			ret = get24bitImageMap(Header,_fileimage);
		}else{
			ret = getXbitImageMap(Header,_fileimage);
		}
		return ret;
	}

	/**
	 * Little-endian 32-bit read of index..index+3 with bit 31 masked off, so the result lies in
	 * 0..2147483647. Bytes 36 00 00 00 give 54, and FF FF FF FF give 2147483647.
	 */
	private long getLong(byte[] bArray,int index){
		
		long ret = (127&bArray[index + 3])*16777216 + (255&bArray[index + 2])*65536 + (255&bArray[index + 1])*256 + (255&bArray[index + 0]);
		return ret;
	}


	
	/**
	 * Counts how many pixels the whole array could hold at bitsPerPixel, header bytes included.
	 * Example: 1000 bytes at 8 bits gives 1000, so a 40x30 image (1200) throws and 40x25 passes. A
	 * zero bit count or height counts as 1, so there is no division by zero and width alone is
	 * still checked.
	 */
	private void checkImageSize(BMPHeader header,byte[] imagebyte,int bitsPerPixel){
		long available = (long)imagebyte.length * 8 / Math.max(bitsPerPixel, 1);
		if(header.biWidth > available || header.biWidth * Math.max(header.biHeight, 1) > available){
			throw new IllegalArgumentException("BMP image size exceeds data length");
		}
	}

	/**
	 * Copies store into fileimage starting at base; an index past the end throws.
	 */
	private void setByte(int base,byte[] store){
		for(int index = 0;index < store.length;index++){
			fileimage[base + index] = store[index];
		}
	}
	
	/**
	 * Splits the value into four bytes, least significant first, at offset 2, where bfSize()
	 * reads. Example: 1078 (0x436) becomes 36 04 00 00.
	 */
	private void setBfSize(long setinfo){
		byte setbyte[] = new byte[4];
		setbyte[0] = (byte)(setinfo & 0xff);
		setbyte[1] = (byte)((setinfo & 0xff00) >> 8);
		setbyte[2] = (byte)((setinfo & 0xff0000) >> 16);
		setbyte[3] = (byte)((setinfo & 0xff000000) >> 24);
		setByte(2,setbyte);
		
	}
	
	/**
	 * ビットマップイメージを取得
	 * @param header BMPヘッダー
	 * @param imagebyte BMPイメージのバイト配列
	 * @return 2次元イメージデータのバイト配列[x][y]（パレット無し）
	 */
	public byte[][] getXbitImageMap(BMPHeader header,byte[] imagebyte){

		// Runs the size check before allocating width by height. The zero-filled array is returned
		// unchanged for other bit counts or nonzero biCompression (0 means uncompressed in BMP).
		checkImageSize(header,imagebyte,header.biBitCount);
		byte[][] im = new byte[(int)header.biWidth][(int)header.biHeight];
		int xLine = 0;
		int yLine = 0;
		if(header.biBitCount == 4 ){
			if(header.biCompression == 0){
				xLine = 0;
				yLine = 0;
				im = new byte[(int)header.biWidth][(int)header.biHeight];
				// Each step reads four bytes, eight 4-bit pixels, high nibble first. A step always
				// takes 32 bits, so a row of width w uses ceil(w/8)*4 bytes, the padded BMP row
				// length, and no separate padding skip is needed. Pixels past the width are
				// dropped.
				for(int index = (int) header.bfOffbits;index < header.bfSize;index +=4){
					if(xLine < header.biWidth){
						im[xLine + 0][yLine] = (byte)((imagebyte[index] & 0xf0)>> 4);
					}
					if(xLine + 1 < header.biWidth){
						im[xLine +1 ][yLine] = (byte)((imagebyte[index]&0xf));
					}	
					if(xLine + 2 < header.biWidth){
						im[xLine +2 ][yLine] = (byte)((imagebyte[index+1]&0xf0)>> 4);
					}
					if(xLine + 3 < header.biWidth){
						im[xLine +3 ][yLine] = (byte)((imagebyte[index+1]&0xf));
					}	
					if(xLine + 4 < header.biWidth){
						im[xLine +4 ][yLine] = (byte)((imagebyte[index+2]&0xf0)>> 4);
					}
					if(xLine + 5 < header.biWidth){
						im[xLine +5 ][yLine] = (byte)((imagebyte[index+2]&0xf));
					}	
					if(xLine + 6 < header.biWidth){
						im[xLine +6 ][yLine] = (byte)((imagebyte[index+3]&0xf0)>> 4);
					}
					if(xLine + 7 < header.biWidth){	
						im[xLine +7 ][yLine] = (byte)((imagebyte[index+3]&0xf));
					}
					xLine+=8;
				
					// Row wrap; rows fill in file order with no vertical flip.
					if(xLine >= header.biWidth){
						xLine = 0;
						yLine ++;
					}
					if (yLine >= header.biHeight){
						break;
					}
				}
			}
				
			return im;
		}else if(header.biBitCount == 1 ){
			if(header.biCompression == 0){
				xLine = 0;
				yLine = 0;
				im = new byte[(int)header.biWidth][(int)header.biHeight];
				// One byte per step gives eight 1-bit pixels, most significant bit first. Each
				// mask is divided down to 0 or 1; for example 0x80/16/2/2/2 is 1.
				for(int index = (int) header.bfOffbits;index < header.bfSize;index ++){
					if(xLine < header.biWidth){
						im[xLine + 0][yLine] = (byte)((imagebyte[index] & 0x80)/16/2/2/2);
						if(xLine + 1 < header.biWidth){
							im[xLine +1 ][yLine] = (byte)((imagebyte[index] & 0x40)/16/2/2);
						}	
						if(xLine + 2 < header.biWidth){
							im[xLine +2 ][yLine] = (byte)((imagebyte[index] & 0x20)/16/2);
						}
						if(xLine + 3 < header.biWidth){
							im[xLine +3 ][yLine] = (byte)((imagebyte[index] & 0x10)/16);
						}	
						if(xLine + 4 < header.biWidth){
							im[xLine +4 ][yLine] = (byte)((imagebyte[index] & 0x08)/2/2/2);
						}
						if(xLine + 5 < header.biWidth){
							im[xLine +5 ][yLine] = (byte)((imagebyte[index] & 0x04)/2/2);
						}	
						if(xLine + 6 < header.biWidth){
							im[xLine +6 ][yLine] = (byte)((imagebyte[index] & 0x02)/2);
						}
						if(xLine + 7 < header.biWidth){	
							im[xLine +7 ][yLine] = (byte)((imagebyte[index] & 0x01));
						}	
					}
					xLine+=8;
				
					if(xLine >= header.biWidth){
						// Moves index past the row padding up to a 32-pixel (four-byte) boundary.
						// Example width 10: two bytes bring xLine to 16, the loop skips two more
						// bytes to reach 32, and the for-step then lands on the next row's first
						// byte.
						while((xLine%32) !=0){
							xLine+=8;
							index ++;
						}
						xLine = 0;
						yLine ++;
					}
					if (yLine >= header.biHeight){
						break;
					}
				}
			}
				
			return im;
		}else if(header.biBitCount == 8 ){
			if(header.biCompression == 0){
				xLine = 0;
				yLine = 0;
				im = new byte[(int)header.biWidth][(int)header.biHeight];
				// Four bytes per step, one palette index per pixel. A row takes ceil(w/4)*4 bytes,
				// the padded length. Indexes are stored raw, not looked up in the palette.
				for(long index = header.bfOffbits;index < header.bfSize;index +=4){
					if(xLine < header.biWidth){
						im[xLine + 0][yLine] = (byte)(imagebyte[(int) index]);
					}
					if(xLine + 1 < header.biWidth){
						im[xLine + 1][yLine] = (byte)(imagebyte[((int) index)+1]);
					}	
					if(xLine + 2 < header.biWidth){
						im[xLine + 2][yLine] = (byte)(imagebyte[((int) index)+2]);
					}
					if(xLine + 3 < header.biWidth){
						im[xLine + 3][yLine] = (byte)(imagebyte[((int) index)+3]);
					}	
					xLine+=4;
				
					if(xLine >= header.biWidth){
						xLine = 0;
						yLine ++;
					}
					if (yLine >= header.biHeight){
						break;
					}
				}
			}
				
			return im;
		}else{
			return im;
		}
	
	}

	/**
	 * ビットマップイメージを取得
	 * @param header BMPヘッダー
	 * @param imagebyte BMPイメージのバイト配列
	 * @return 2次元イメージデータのバイト配列[x][y]（パレット無し）
	 */
	public byte[][] get24bitImageMap(BMPHeader header,byte[] imagebyte){

		// Pixel x takes columns 3x to 3x+2 in file byte order, which in a BMP is blue, green, red.
		checkImageSize(header,imagebyte,24);
		byte[][] im = new byte[(int)header.biWidth*3][(int)header.biHeight];
		int xLine = 0;
		int yLine = 0;
		int color = 0;
		if(header.biBitCount == 24 ){
			if(header.biCompression == 0){
				xLine = 0;
				yLine = 0;
				for(long index = header.bfOffbits;index < header.bfSize;index += 3){
					im[0 + (xLine*3)][yLine] = (byte)imagebyte[(int)index + 0];
					im[1 + (xLine*3)][yLine] = (byte)imagebyte[(int)index + 1];	
					im[2 + (xLine*3)][yLine] = (byte)imagebyte[(int)index + 2];
					xLine++;
					// Adding 3 to xLine per padding byte makes the loop below run width mod 4
					// times, the padding BMP puts after a 3*width-byte row. Width 5: 15 data
					// bytes, xLine goes from 5 to 8 in one step, so one byte is skipped; width 2
					// skips two.
					if(xLine >= header.biWidth){
						// 行末の4バイト境界までのパディングを読み飛ばす
						while(xLine%4 != 0){
							xLine+=3;
							index ++;
						}
						xLine = 0;
						yLine ++;
					}
					if (yLine >= header.biHeight){
						break;
					}
				}
			}
		}
		return im;
	}
	


	
	/**
	 * ビットマップイメージを取得
	 * @param header BMPヘッダー
	 * @param imagebyte BMPイメージのバイト配列
	 * @return 2次元イメージデータのバイト配列[x][y]（パレット無し）
	 */
	public byte[][] get1bitImage(BMPHeader header,byte[] imagebyte){

		// Takes 4 and 8 bit palette images and returns 0 or 1 per pixel: a palette entry whose
		// first three bytes average under 128 maps to 0, otherwise 1. Other bit counts get the
		// zero-filled array.
		checkImageSize(header,imagebyte,header.biBitCount);
		byte[][] im = new byte[(int)header.biWidth][(int)header.biHeight];
		int xLine = 0;
		int yLine = 0;
		if(header.biBitCount == 4 ){
			if(header.biCompression == 0){
				xLine = 0;
				yLine = 0;
				im = new byte[(int)header.biWidth][(int)header.biHeight];
				byte[][] RGBtable = getPallet(header,imagebyte);
				byte[] colorbox = new byte[RGBtable.length];
				for(int color = 0;color < RGBtable.length ; color++){
					int red = RGBtable[color][0];
					int green = RGBtable[color][1];
					int blue = RGBtable[color][2];
					if(red < 0)
						red += 256;
					if(green < 0)
						green += 256;
					if(blue < 0)
						blue += 256;
					// Bytes are made unsigned before averaging. An entry 200, 100, 40 averages 113
					// and maps to 0, while 255, 255, 0 averages 170 and maps to 1. The average
					// does not depend on channel order.
					if(((red+green+blue)/3) < 128){
						colorbox[color] = 0;
					}else{
						colorbox[color] = 1;
					}
				}
				
				// Same four-bytes-per-step walk as the 4-bit branch of getXbitImageMap. Each
				// nibble, 0 to 15, indexes colorbox, which has 16 entries when biClrUsed is 0.
				for(long index = header.bfOffbits;index < header.bfSize;index +=4){
					if(xLine < header.biWidth){
						im[xLine + 0][yLine] = (byte)colorbox[(byte)((imagebyte[(int) index] & 0xf0)/16)];
						if(xLine + 1 < header.biWidth)
							im[xLine +1 ][yLine] = (byte)colorbox[(byte)((imagebyte[(int) index] & 0xf))];
					}	
					if(xLine + 2 < header.biWidth){
						im[xLine +2 ][yLine] = (byte)colorbox[(byte)((imagebyte[((int) index)+1] & 0xf0)/16)];
						if(xLine + 3 < header.biWidth)
							im[xLine +3 ][yLine] = (byte)colorbox[(byte)((imagebyte[((int) index)+1] & 0xf))];
					}	
					if(xLine + 4 < header.biWidth){
						im[xLine +4 ][yLine] = (byte)colorbox[(byte)((imagebyte[((int) index)+2] & 0xf0)/16)];
						if(xLine + 5 < header.biWidth)
							im[xLine +5 ][yLine] = (byte)colorbox[(byte)((imagebyte[((int) index)+2] & 0xf))];
					}	
					if(xLine + 6 < header.biWidth){	
						im[xLine +6 ][yLine] = (byte)colorbox[(byte)((imagebyte[((int) index)+3] & 0xf0)/16)];
						if(xLine + 7 < header.biWidth)
							im[xLine +7 ][yLine] = (byte)colorbox[(byte)((imagebyte[((int) index)+3] & 0xf))];
					}
					xLine+=8;
				
					if(xLine >= header.biWidth){
						xLine = 0;
						yLine ++;
					}
					if (yLine >= header.biHeight){
						break;
					}
				}
			}
				
			return im;
		}else if(header.biBitCount == 8 ){
			if(header.biCompression == 0){
				xLine = 0;
				yLine = 0;
				im = new byte[(int)header.biWidth][(int)header.biHeight];
				byte[][] RGBtable = getPallet(header,imagebyte);
				byte[] colorbox = new byte[RGBtable.length];
				for(int color = 0;color < RGBtable.length ; color++){
					int red = RGBtable[color][0];
					int green = RGBtable[color][1];
					int blue = RGBtable[color][2];
					if(red < 0)
						red += 256;
					if(green < 0)
						green += 256;
					if(blue < 0)
						blue += 256;
					if(((red+green+blue)/3) < 128){
						colorbox[color] = 0;
					}else{
						colorbox[color] = 1;
					}
				}
				int color = 0;
				// Each byte is made 0..255 by adding 256 to negatives, then indexes the 256-entry
				// colorbox built from 64 groups of four entries.
				for(long index = header.bfOffbits;index < header.bfSize;index +=4){
					if(xLine < header.biWidth){
						if(imagebyte[(int) index] < 0){
							color = imagebyte[(int) index]+256;
						}else{
							color = imagebyte[(int) index];
						}
						if(color > 255){
							color = 0;
						}
						if(color < 0){
							color = 0;
						}
						im[xLine + 0][yLine] = (byte)colorbox[color];
					}
					if(xLine + 1 < header.biWidth){
						if(imagebyte[((int) index)+1] < 0){
							color = imagebyte[(int) index+1]+256;
						}else{
							color = imagebyte[(int) index+1];
						}
						if(color > 255){
							color = 0;
						}
						if(color < 0){
							color = 0;
						}
						im[xLine +1 ][yLine] = (byte)colorbox[color];
					}	
					if(xLine + 2 < header.biWidth){
						if(imagebyte[((int) index)+2] < 0){
							color = imagebyte[(int) index+2]+256;
						}else{
							color = imagebyte[(int) index+2];
						}
						if(color > 255){
							color = 0;
						}
						if(color < 0){
							color = 0;
						}
						im[xLine +2 ][yLine] = (byte)colorbox[color];
					}	
					if(xLine + 3 < header.biWidth){
						if(imagebyte[((int) index)+3] < 0){
							color = imagebyte[(int) index+3]+256;
						}else{
							color = imagebyte[(int) index+3];
						}
						if(color > 255){
							color = 0;
						}
						if(color < 0){
							color = 0;
						}
						im[xLine +3 ][yLine] = (byte)colorbox[color];
					}	
					xLine+=4;
				
					if(xLine >= header.biWidth){
						xLine = 0;
						yLine ++;
					}
					if (yLine >= header.biHeight){
						break;
					}
				}
			}
				
			return im;
		}else{
			return im;
		}
	
	}



	
	/**
	 * Little-endian unsigned 16-bit read, 0 to 65535; bytes 42 4D give 0x4D42.
	 */
	private int getInt(byte[] bArray,int index){
		
		int ret = (255&bArray[index + 1])*256 + (255&bArray[index + 0]);
		return ret;
	}
	
	/**
	 * BMPヘッダーを取得
	 * @param imagebyte BMPイメージのバイト配列
	 * @return ヘッダー情報
	 */
	public BMPHeader BitmapHeader(byte[]imagebyte){
		BMPHeader Header = new BMPHeader();
		// Each field is read from a fixed offset in the 14-byte file header plus 40-byte info
		// header layout.
		Header.bfType = bfType(imagebyte);
		byte[] filetype = {0x42,0x4d};
		filetype(filetype,Header);
		
		Header.bfSize = bfSize(imagebyte);
		Header.bfOffbits = bfOffbits(imagebyte);
		Header.biSize = biSize(imagebyte);
		Header.biWidth = biWidth(imagebyte);
		Header.biHeight = biHeight(imagebyte);
		Header.biPlanes = biPlanes(imagebyte);
		Header.biBitCount = biBitCount(imagebyte);
		Header.biCompression = biCompression(imagebyte);
		Header.biSizeImage = biSizeImage(imagebyte);
		Header.biXPelsPerMeter = biXPelsPerMeter(imagebyte);
		Header.biYPelsPerMeter = biYPelsPerMeter(imagebyte);
		Header.biClrUsed = biClrUsed(imagebyte);
		Header.biClrImportant = biClrImportant(imagebyte);

		return Header;
	}

	/**
	 * BMPファイルチェック
	 * @param type
	 * @param Header BMPヘッダ
	 * @return
	 */
	boolean filetype(byte[] type,BMPHeader Header) {
		boolean ret = true;

		// bfType was read low byte first, so its low byte is the first file byte and is compared
		// with type[0]. 'B','M' (42 4D) gives 0x4D42 and passes both checks.
		if((Header.bfType&0xff00)>> 8 != type[1])
			ret = false;
		if((Header.bfType&0xff) != type[0])
			ret = false;

		return ret;
		
	}
	
	/**
	 * The palette starts after the 14-byte file header and the biSize-byte info header. endtble
	 * counts groups of four 4-byte entries: biClrUsed, or biBitCount when that is 0, and always 64
	 * for 8-bit. So 8-bit reads 256 entries and 4-bit with biClrUsed 0 reads 16. The bound check
	 * throws before any read passes the array end. At 16 bits and up, one empty row is returned.
	 */
	byte[][] getPallet(BMPHeader header,byte[] imagebyte){
		byte[][] RGBtable = {new byte[0]};
		long endtble;
		if(header.biBitCount < 16){
			if(header.biClrUsed == 0){
				endtble = header.biBitCount;
			}else{
				endtble = header.biClrUsed;
			}
			if(header.biBitCount == 8)
				endtble = 64;
			if(14 + header.biSize + endtble * 16 > imagebyte.length){
				throw new IllegalArgumentException("BMP palette exceeds data length");
			}
			RGBtable = new byte[(int) endtble*4][4];
			int base = 14 + (int) header.biSize;
			for(int index = 0;index < endtble*4;index++){
				RGBtable[index][0] = imagebyte[base + index * 4 + 0];
				RGBtable[index][1] = imagebyte[base + index * 4 + 1];
				RGBtable[index][2] = imagebyte[base + index * 4 + 2];
				RGBtable[index][3] = imagebyte[base + index * 4 + 3];
			}
		}
		return RGBtable;
	}
	/**
	 * bfTypeを返す
	 * @param image BMPのバイト配列
	 */
	public int bfType(byte[]image){
		return getInt(image,0);
	}
	
	/**
	 * bfSizeを返す
	 */
	public long bfSize(byte[]image){
		return getLong(image,0+2);
	}

	/**
	 * bfOffBitを返す
	 */
	public long bfOffbits(byte[]image){
		// Offset 10 skips the two reserved 16-bit fields at 6 and 8.
		return getLong(image,0+10);
	}

	/**
	 * biSizeを返す
	 */
	public long biSize(byte[]image){
		return getLong(image,0+14);
	}

	/**
	 * biWidthを返す
	 */
	public long biWidth(byte[]image){
		return getLong(image,0+18);
	}

	/**
	 * biHeightを返す
	 */
	public long biHeight(byte[]image){
		return getLong(image,0+22);
	}

	/**
	 * biPlanesを返す
	 */
	public int biPlanes(byte[]image){
		return getInt(image,0+26);
	}

	/**
	 * biBitCountを返す
	 */
	public int biBitCount(byte[]image){
		return getInt(image,0+28);
	}

	/**
	 * biCompressionを返す
	 */
	public long biCompression(byte[]image){
		return getLong(image,0+30);
	}

	/**
	 * biSizeImageを返す
	 */
	public long biSizeImage(byte[]image){
		return getLong(image,0+34);
	}

	/**
	 * biXPelsPerMeterを返す
	 */
	public long biXPelsPerMeter(byte[]image){
		return getLong(image,0+38);
	}

	/**
	 * biYPelsPerMeterを返す
	 */
	public long biYPelsPerMeter(byte[]image){
		return getLong(image,0+42);
	}

	/**
	 * biClrUsedを返す
	 */
	public long biClrUsed(byte[]image){
		return getLong(image,0+46);
	}

	/**
	 * biClrImportantを返す
	 */
	public long biClrImportant(byte[]image){
		return getLong(image,0+50);
	}
	
	/**
	 * 画像データをBMPフォーマットバイト配列化（1bit/4bit/8bit）
	 * @param ima3 イメージデータ（バイト配列[x][y]）
	 * @param Header BMPヘッダー情報
	 * @param headerbyte 設定するヘッダー情報のバイト配列
	 * @return BMPフォーマットのバイト配列
	 */
	public byte[] setXbitImageMap(byte[][] ima3,BMPHeader Header,byte[] headerbyte){
		// Header.bfSize is overwritten and the caller sees it. headerbyte must hold at least
		// bfOffbits bytes, which go ahead of the pixel data, and ima3 must cover biWidth by
		// biHeight.
		byte[] ret = new byte[0];
		if(Header.biBitCount == 4 ){
			int space = 0;
			// Math.round(w+0.5) is w+1, so (w+1)/2 is ceil(w/2) data bytes, and space pads that to
			// four. Example w=5: (w-1)%8 is 4, space is 3-2=1, and rows are 3+1=4 bytes; w=8 gives
			// space 0 and 4 bytes.
			if(((Header.biWidth-1)%8) < 6){
				space = 3-(((int)(Header.biWidth-1)%8)/2);
			}
			Header.bfSize = Header.bfOffbits + ((Math.round(Header.biWidth+0.5)/2+space) * (Header.biHeight));
			byte[]imagebuffer= new byte[(int) ((Header.bfSize)-(Header.bfOffbits))];
			int index = 0;
			int width = 0;
			int height = 0;
			while(true){
				if(width+1 < Header.biWidth){
					// Two pixels per byte, the first in the high nibble. When the high nibble is 8
					// or more the sum passes 127, and subtracting 256 brings it into -128..-1.
					if((ima3[width][height] & 0xf) >= 8){
						imagebuffer[index] = (byte) (((ima3[width  ][height] & 0xf) << 4) + (ima3[width +1][height] & 0xf) - 256);
					}else{
						imagebuffer[index] = (byte) (((ima3[width  ][height] & 0xf) << 4) + (ima3[width +1][height] & 0xf));
					}
				}
				// With an odd width the last pixel sits alone in the high nibble and the low
				// nibble is zero.
				if(width+1 == Header.biWidth){
						imagebuffer[index] = (byte) (((ima3[width  ][height] & 0xf) * 16));
				}
				index++;
				width+=2;
			
				if(width >= Header.biWidth){
					// Writes zero bytes until (width-1)%8 is 6 or 7, which makes the row a
					// multiple of four bytes. w=5 ends at width 6, and one zero byte takes it to
					// 8.
					while(((width-1)%8) < 6){
						imagebuffer[index] = 0;
						width += 2;
						index++;
					}
					width = 0;
					height ++;
					if (height >= Header.biHeight){
						ret = new byte[(int) (Header.bfOffbits + imagebuffer.length)];
						for(int loop = 0;loop < ret.length;loop++){
							if(loop < Header.bfOffbits){
								ret[loop] = headerbyte[loop];
							}else{
								ret[loop] = (byte) imagebuffer[loop-(int)Header.bfOffbits];
							}
						}
						break;
					}

				}
			}
			
		}
		if(Header.biBitCount == 1 ){
			int space = 0;
			// Math.round(((w-1)/8)+0.5) is (w-1)/8+1, that is ceil(w/8). Example w=10: 2 data
			// bytes, (9%32)/8 is 1, space is 2, and rows are 4 bytes.
			if(((Header.biWidth-1) % 32) < 24){
				space = 3-(((int)(Header.biWidth-1)%32) / 8);
			}
			Header.bfSize = Header.bfOffbits + (Math.round(((Header.biWidth-1)/8) + 0.5)+space) * (Header.biHeight);
			// The buffer is 100 bytes longer than bfSize minus bfOffbits and all of it is copied,
			// so the output ends with 100 zero bytes beyond Header.bfSize.
			byte[]imagebuffer= new byte[(int) ((Header.bfSize)-(Header.bfOffbits))+100];
			int index = 0;
			int width = 0;
			int height = 0;
			while(true){
				// Each pixel value is weighted by its bit, 128 down to 1, and added; only values 0
				// or 1 stay in their own bit. Byte compound addition wraps mod 256, so 128 stored
				// as -128 still gives the intended bits.
				imagebuffer[index] = (byte) ((ima3[width + 0 ][height] * 128));
				if(width+1 < Header.biWidth){
					imagebuffer[index] += (byte) ((ima3[width + 1 ][height] * 64));
				}
				if(width+2 < Header.biWidth){
					imagebuffer[index] += (byte) ((ima3[width + 2][height] * 32));
				}
				if(width+3 < Header.biWidth){
					imagebuffer[index] += (byte) ((ima3[width + 3][height] * 16));
				}
				if(width+4 < Header.biWidth){
					imagebuffer[index] += (byte) ((ima3[width + 4][height] * 8));
				}				
				if(width+5 < Header.biWidth){
					imagebuffer[index] += (byte) ((ima3[width + 5][height] * 4));
				}
				if(width+6 < Header.biWidth){
					imagebuffer[index] += (byte) ((ima3[width + 6][height] * 2));
				}
				if(width+7 < Header.biWidth){
					imagebuffer[index] += (byte) ((ima3[width + 7][height] * 1));
				}
				index++;
				width += 8;

				if(width >= Header.biWidth){
					// Pads with zero bytes, eight pixels each, to a 32-pixel boundary; w=10 ends
					// at 16 and adds two bytes.
					while((width%32) != 0){
						imagebuffer[index] = 0;
						width += 8;
						index++;
					}
					width = 0;
					height ++;
					if (height >= Header.biHeight){
						ret = new byte[(int) Header.bfOffbits + (int) imagebuffer.length];
						for(int loop = 0;loop < ret.length;loop++){
							if(loop < Header.bfOffbits){
								ret[loop] = headerbyte[loop];
							}else{
								ret[loop] = (byte) imagebuffer[loop-(int)Header.bfOffbits];
							}
						}
						break;
					}

				}
			}
			
	
		}
		if(Header.biBitCount == 8 ){
			int space = 0;
			// One byte per pixel, padded to a multiple of four; width 5 gets 3 padding bytes, so
			// rows are 8 bytes.
			if((Header.biWidth%4) != 0){
				space = 4-((int)Header.biWidth%4);
			}
			Header.bfSize = Header.bfOffbits + (Header.biWidth + space) * (Header.biHeight);
			byte[]imagebuffer= new byte[(int) ((Header.bfSize)-(Header.bfOffbits))];
			int index = 0;
			int width = 0;
			int height = 0;
			while(true){
				imagebuffer[index] = (byte) (ima3[width  ][height]);
				index++;
				width++;

				if(width >= Header.biWidth){
					while((width%4) != 0){
						imagebuffer[index] = 0;
						width++;
						index++;
					}
					
					width = 0;
					height ++;
					if (height >= Header.biHeight){
						ret = new byte[(int) Header.bfOffbits + imagebuffer.length];
						for(int loop = 0;loop < ret.length;loop++){
							if(loop < Header.bfOffbits){
								ret[loop] = headerbyte[loop];
							}else{
								ret[loop] = (byte) imagebuffer[loop-(int)Header.bfOffbits];
							}
						}
						break;
					}

				}
			}
			
		}
		return ret;
	}
	
	/**
	 * 画像データをBMPフォーマットバイト配列化（24bitのみ対応）
	 * @param ima3 イメージデータ（バイト配列[x][y]）
	 * @param Header BMPヘッダー情報
	 * @param headerbyte 設定するヘッダー情報のバイト配列
	 * @return BMPフォーマットのバイト配列
	 */
	public byte[] set24bitImageMap(byte[][] ima3,BMPHeader Header,byte[] headerbyte){
		byte[] ret = new byte[0];
		if(Header.biBitCount == 24 ){
			int space = 0;
			// Width 5 needs 15 bytes, so space is 1 and rows are 16 bytes.
			if((Header.biWidth * 3 % 4) != 0){
				space = 4-(int) ((Header.biWidth * 3) % 4);
			}
			Header.bfSize = Header.bfOffbits + ((Header.biWidth * 3 + space) * (Header.biHeight));
			byte[]imagebuffer= new byte[(int) ((Header.bfSize)-(Header.bfOffbits))];
			int index = 0;
			int width = 0;
			int height = 0;
			while(true){
				if(width < Header.biWidth){
					// The three bytes are copied unchanged, in the same order get24bitImageMap
					// produced them.
					imagebuffer[index + 0] = (byte) (ima3[width*3  ][height]);
					imagebuffer[index + 1] = (byte) (ima3[width*3 + 1][height]);
					imagebuffer[index + 2] = (byte) (ima3[width*3 + 2][height]);
				}
				index += 3;
				width++;

				if(width >= Header.biWidth){
					// Adding 3 to width raises 3*width mod 4 by one each step (9 leaves 1), so
					// exactly space zero bytes are written. Width 2: 6 mod 4 is 2, and two bytes
					// are written.
					while((width*3%4) != 0){
						imagebuffer[index] = (byte) 0;
						width += 3;
						index++;
					}
					width = 0;
					height ++;
					if (height >= Header.biHeight){
						ret = new byte[(int) Header.bfOffbits + imagebuffer.length];
						for(int loop = 0;loop < ret.length;loop++){
							if(loop < Header.bfOffbits){
								ret[loop] = headerbyte[loop];
							}else{
								ret[loop] = (byte) imagebuffer[loop-(int)Header.bfOffbits];
							}
						}
						break;
					}

				}
			}
			
		}
		return ret;
	}
}
