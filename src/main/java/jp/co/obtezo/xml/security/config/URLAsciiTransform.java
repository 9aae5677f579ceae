/*
 * Turns a file path or URL string into URL form: separators become slashes, plain paths get a
 * file: scheme, and the UTF-8 bytes are percent-encoded. The static block marks which ASCII bytes
 * need escaping and stores their two hex digits. transform consults those tables byte by byte.
 */
package jp.co.obtezo.xml.security.config;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class URLAsciiTransform {

    /**
     * Indexed by ASCII code; true marks a byte written as %XX, using the digits held in
     * transformed1 and transformed2.
     */
    private static boolean[] transform = new boolean[128];

    private static char[] transformed1 = new char[128];

    private static char[] transformed2 = new char[128];

    private static char[] hexCode = {
        '0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    static {
        // ASCIIの0x20以下,0x7F(DEL)は自動変換します
        char[] symbolGroup = {' ', '<', '>', '#', '%', '"',
                              '{', '}', '|', '\\','^', '~',
                              '[', ']', '`'};

        int length = symbolGroup.length;

        // Control characters 0x00 to 0x1F are escaped; for example tab, 0x09, gets the digits 0
        // and 9 and is written %09.
        for (int i = 0; i <= 0x1F; i++) {
            transform[i] = true;
            transformed1[i] = hexCode[i >> 4];
            transformed2[i] = hexCode[i & 0xF];
        }

        transform[0x7F] = true;
        transformed1[0x7F] = '7';
        transformed2[0x7F] = 'F';

        // Each listed symbol gets its hex digits; for example space, 0x20, becomes %20 and %
        // itself becomes %25.
        for (int i = 0; i < length; i++) {
            char symbol = symbolGroup[i];
            transform[symbol] = true;
            transformed1[symbol] = hexCode[symbol >> 4];
            transformed2[symbol] = hexCode[symbol & 0xF];
        }
    }

    /**
     * URL文字変換
     *
     * @param path 対象パス
     * @return 変換後パス
     */
    public static String URLTransform(String path) {
        URLAsciiTransform u = new URLAsciiTransform();
        return u.transform(path);
    }

    /**
     * URL文字変換
     *
     * @param path 対象パス
     * @return 変換後パス
     */
    private String transform(String path) {

        if (path != null) {
            try {
                StringBuffer stringBuff = new StringBuffer(path.length() * 3);
                // "\\"→"/"に変換
                path = path.replace(File.separatorChar,'/');

                // file オブジェクト対応(http or ftpの場合は対応外)
                if ((!path.startsWith("http:")) &&
                        (!path.startsWith("https:")) &&
                        (!path.startsWith("ftp:")) &&
                        (!path.startsWith("file:"))) {
                    // Windowsの場合
                    if (path.indexOf(':') != -1) {
                        if (path.charAt(0) == '/') {
                            stringBuff.append("file://");
                        }
                        else {
                            stringBuff.append("file:///");
                        }
                    }
                    else {
                        // Without a colon, /tmp/a becomes file:/tmp/a.
                        stringBuff.append("file:");
                    }
                }

                byte[] bytes = path.getBytes("UTF-8");

                // バイト配列→文字列
                for (int i = 0; i < bytes.length; i++) {
                    byte b = bytes[i];
                    if (b < 0) {
                        // Non-ASCII bytes are negative in Java; adding 256 maps them to 128-255,
                        // so the byte -29 becomes 227 and is written %E3.
                        int index = b + 256;
                        stringBuff.append('%');
                        stringBuff.append(hexCode[index >> 4]);
                        stringBuff.append(hexCode[index & 0xF]);
                    }
                    else {
                        if (transform[b]) {
                            stringBuff.append('%');
                            stringBuff.append(transformed1[b]);
                            stringBuff.append(transformed2[b]);
                        }
                        else {
                            // Other ASCII bytes, including letters, digits, slash and colon, are
                            // copied unchanged.
                            stringBuff.append((char)b);
                        }
                    }
                }

                return stringBuff.toString();
            }
            catch (UnsupportedEncodingException e) {
                return path;
            }
        }
        return null;
    }


}
