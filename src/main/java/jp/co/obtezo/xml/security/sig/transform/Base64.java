/*
 * Base64 text of signature values, certificates and base64 transforms, on java.util.Base64.
 * Decoding uses the MIME decoder, because the text in a document carries line breaks.
 */
package jp.co.obtezo.xml.security.sig.transform;

public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}

}
