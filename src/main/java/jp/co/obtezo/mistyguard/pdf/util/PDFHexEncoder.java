/*
 * Converts between raw bytes and hexadecimal text, the form PDF uses for hex strings. encode
 * returns upper-case digits as a String. encodeByte returns lower-case digit bytes built by toHex
 * and can wrap them in '<' and '>'. decode and decodeByte turn digit pairs back into bytes, and
 * decodeByte uses toByte and can strip the angle brackets. In both decoders an odd digit count
 * makes the first digit a byte of its own, and every method is static with no shared state.
 */
package jp.co.obtezo.mistyguard.pdf.util;

import jp.co.obtezo.mistyguard.pdf.PDFDefine;

public class PDFHexEncoder {
	
	
	/**
	 * Demo run that encodes six ASCII bytes both ways, then decodes a bracketed hex string padded
	 * with spaces, with bracket stripping on.
	 */
	public static void main(String[] arg) {
		byte[] dat = "ABCDEF".getBytes();
		byte[] dat2 = "   <41424344453146>  ".getBytes();

		String str = encode(dat);
		byte[] by = encodeByte(dat, false);

		System.out.println("encodeByte:"+str);
		System.out.println("encodeToByte:"+new String(by));

		byte[] b = decodeByte(dat2, true);

		System.out.println("decodeByte:"+new String(b));

		
	}


	/**
	 * バイナリデータ→16進文字列：an array of bytes.
	 * @return A string of hexadecimal characters (0-9, A-F).
	 */
	public static String encode(byte[] data){
		if( data == null || data.length <= 0 ) return "";
	
		// オーバースペックを避けるためsizeを明示
		StringBuffer sb = new StringBuffer(data.length << 1);	
		for( int i = 0; i < data.length; i++ ){
			// Masking with 0xff turns negative bytes into 0..255, and values below 16 get a
			// leading zero so every byte yields exactly two digits, e.g. 0x0A becomes "0A".
			int n = (int)data[i]&0xff;
			if(n < 16)sb.append("0");
			sb.append(Integer.toHexString(n).toUpperCase());  // 16進表現
		}
		return sb.toString();
	}


	/**
	 * バイナリデータ→16進文字列：an array of bytes.
	 * @param flg trueの場合は前後を'<'と'>'で囲む
	 * @return An array of hexadecimal characters (0-9, a-f).
	 */
	public static byte[] encodeByte(byte[] data, boolean flg){
		// With flg true, three input bytes give an eight-byte result: '<' at index 0, digits at
		// 1..6 and '>' at 7; s shifts every digit past that first slot.
		if( data == null || data.length <= 0 )return null;
		
		byte[] b;
		int s=0;
		
		if(flg){
			b = new byte[data.length*2+2];
			b[0]=(byte)'<';
			b[b.length-1]=(byte)'>';
			s=1;
		}else{
			b = new byte[data.length*2];
		}
	
		for( int i = 0; i < data.length; i++ ){
			// The high nibble is shifted down and masked so the sign bits of a negative byte do
			// not leak into the digit.
			b[i*2+s]   = toHex((byte)((data[i]>>4)&0xf));
			b[i*2+1+s] = toHex((byte)(data[i]&0xf));
		}
		return b;
	}
	
	
	/**
	 * 16進文字列→バイナリデータ
	 * @param data A string of hexadecimal characters (0-9, A-F)
	 * @return an array of bytes.
	 */
	public static byte[] decode(String data){
		// Integer.parseInt throws NumberFormatException on any non-hex character, so the input
		// must hold digits only, with no brackets or spaces.
		if(data == null)return new byte[0];
	
		// サイズの割り出し：奇数の場合は先頭に0を補う
		int i=0, j=0;
		byte[] b;
		// For "ABC" the lone 'A' becomes byte 0x0A and the loop then reads "BC", giving two bytes
		// in all.
		if(data.length()%2 != 0){
			b = new byte[(data.length()/2)+1];
			b[j++] = (byte)Integer.parseInt(data.substring(0,1),16);
			i++;
		}else{ 
			b = new byte[data.length()/2];
		}

		// 2文字づつバイナリ変換
		for(; i<data.length()-1; i+=2){
			b[j] = (byte)Integer.parseInt(data.substring(i,i+2),16);
			j++;
		}
		return b;
	}
	
	
	/**
	 * 16進文字列→バイナリデータ
	 * @param data A string of hexadecimal characters (0-9, A-F)
	 * @return an array of bytes.
	 */
	public static byte[] decodeByte(byte[] data, boolean flg){
		if(data == null)return new byte[0];

		int i=0, j=0, si=0;
		int len = data.length;
		byte[] b;

		if(flg){
			// Brackets are stripped only when both found positions hold '<' and '>'; otherwise i
			// stays 0 and the whole array is converted. For the demo input sp is 3 and ep is 18,
			// so i and si become 4 and len becomes 14, giving 7 bytes.
			int sp = ByteArrayUtil.indexOfNotBytes(data, PDFDefine.PDF_SPACE_CHARS, 0);
			int ep = ByteArrayUtil.lastIndexOfNotBytes(data, PDFDefine.PDF_SPACE_CHARS, 0);
			
			// <から始まり、>で終わる場合は括弧の内側を変換対象とする
			if(data[sp] == (byte)'<' && data[ep] == (byte)'>'){
				i=sp+1;
				si=i;
				len=ep-si;
			}
		}

		// サイズの割り出し：奇数の場合は先頭に0を補う
		if(len%2 != 0){
			b = new byte[(len/2)+1];
			b[j++] = toByte(data[i]);
			i++;
		}else{
			b = new byte[len/2];
		}
		
		// 2文字づつバイナリ変換
		for(; i<len+si; i+=2){
			b[j] = (byte)((toByte(data[i]) << 4) + (toByte(data[i+1])));
			j++;
		}
		return b;
	}
	
	
	/**
	 * 文字→バイナリ変換
	 * @param b A byte hexadecimal characters (0-9, A-F)
	 * @return a binary value.
	 */
	public static byte toByte(byte b) {
		// Bytes above '9' that are not 'A'-'F' are treated as lower-case letters.
		if(b <= '9')return (byte)(b - '0');
		if(b >= 'A' && b <= 'F')return (byte)(b - 'A' + 10);
		return (byte)(b - 'a' + 10);
	}
	

	/**
	 * バイナリ→文字変換
	 * @param b a binary value (下位4ビットを使用)
	 * @return A byte hexadecimal character (0-9, a-f)
	 */
	public static byte toHex(byte b) {
		b &= 0xf;
		if(b < 10)return (byte)(b + '0');
		// Adding 'W' (87) maps 10..15 onto 'a'..'f', since 'a' is 97; toHexUpper adds '7' (55) to
		// reach 'A'..'F' instead.
		return (byte)(b + 'W');
	}


	/**
	 * バイナリ→文字変換
	 * @param b a binary value (下位4ビットを使用)
	 * @return A byte hexadecimal character (0-9, A-F)
	 */
	public static byte toHexUpper(byte b) {
		b &= 0xf;
		if(b < 10)return (byte)(b + '0');
		return (byte)(b + '7');
	}
}
