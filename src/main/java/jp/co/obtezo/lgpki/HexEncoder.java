/*
 * Converts between byte arrays and hexadecimal text. encode writes two uppercase digits per byte,
 * and decode parses two characters per byte and reports odd-length input or non-hex characters
 * with code 32999998.
 */
package jp.co.obtezo.lgpki;

import java.util.Vector;

public class HexEncoder {
	public HexEncoder() {
		
	}
	/**
	 * Static Method to encode the byte array data into a hexadecimal string
	 * representation
	 * 
	 * @param data
	 *            raw bytes
	 * @return encoded hexadecimal string representing the raw bytes
	 */
	public static String encode(byte[] data) {
		
		// Null and empty input both give an empty string.
		if (null == data || data.length <= 0) {
			return "";
		}
		StringBuffer hexStr = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			// Java bytes are signed, so adding 256 maps negative values into 0 to 255. For
			// example, -1 becomes 255, which is written as "FF".
			int j = data[i];
			if (j < 0)
				j = 256 + j;
			// Values below 16 need a leading zero to keep two digits per byte. For example, 10
			// becomes "0A".
			if (j < 16)
				hexStr.append("0");
			hexStr.append(Integer.toHexString(j).toUpperCase());
		}
		return hexStr.toString();
	}
	/**
	 * Static Method to decode the hexadecimal string in the argument into the
	 * byte array
	 * 
	 * @param strData
	 *            encoded hexadecimal string to be decoded
	 * @return array of decoded raw bytes
	 * @exception LgpkiException
	 *                exception thrown when the length of the string is an odd
	 *                number, and or when the string argument includes any other
	 *                character which is not a hexadecimal digit.
	 */	
	public static byte[] decode(String strData) throws LgpkiException {
		
		Vector byteVector = new Vector();
		// Null input gives an empty array, and so does an empty string.
		if (null == strData) {
			return new byte[0];
		}
		
		if ((strData.length() % 2) != 0) {
			ErrorLog.outerError("32999998",
					"HexEncoder.decode():strData length is odd", "decode()");			
		}

		for (int i = 0; (i + 1) < strData.length(); i += 2) {
			try {
				// Each pair is parsed in base 16 and narrowed to a byte. For example, "FF" parses
				// to 255 and is stored as -1, while "7f" gives 127.
				byteVector.addElement(new Byte((byte) Integer.parseInt(strData
						.substring(i, i + 2), 16)));
			} catch (Exception e) {
				ErrorLog.outerError("32999998",
						"HexEncoder.decode():strData invalid char", "decode()");
			}
		}

		byte b[] = new byte[byteVector.size()];
		for (int i = 0; i < byteVector.size(); i++) {
			b[i] = ((Byte) byteVector.elementAt(i)).byteValue();
		}
		return b;
	}
}
