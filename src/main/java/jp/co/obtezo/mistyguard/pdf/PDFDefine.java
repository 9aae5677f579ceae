/*
 * Collects the shared constants for scanning and writing PDF bytes: whitespace and line-break byte
 * sets, keyword byte sequences, numeric codes for object kinds, and the delimiters, line break and
 * comment marker in both String and byte forms. Every member is a public static final field with
 * no behaviour, so callers compare against these values directly. The line break differs by form:
 * STRING_LINE is one character, while BYTE_ARRAY_LINE holds the same two bytes as BYTE_ARRAY_CRLF.
 */
package jp.co.obtezo.mistyguard.pdf;

/**************************************************************************
 * PDFの定義クラスの実装
 *************************************************************************/
public class PDFDefine {

  /**
   * PDF固有文字
   */
  public static final byte[] PDF_SPACE_CHARS = new byte[] {0X00, 0X09, 0X0A, 0X0C, 0X0D,
      0X20};
  /**
   * These three bytes and the three in PDF_SPACE_EXCLUDE_END_OF_LINE_CHARS together make up
   * exactly the six bytes of PDF_SPACE_CHARS, with no overlap, so editing one set means editing
   * the matching one.
   */
  public static final byte[] PDF_END_OF_LINE_CHARS = new byte[] {0X0A, 0X0C,
      0X0D};
  /**
   * The space bytes left once the line-break bytes are removed, for matching blanks that must not
   * end a line.
   */
  public static final byte[] PDF_SPACE_EXCLUDE_END_OF_LINE_CHARS =
      new byte[] {0X00, 0X09, 0X20};
  /**
   * Keyword markers are raw byte sequences rather than Strings, so they compare against file bytes
   * with no charset conversion.
   */
  public static final byte[] PDF_EOF =
      new byte[] {0X25, 0X25, 0X45, 0X4F, 0X46};
  public static final byte[] PDF_STARTXREF = new byte[] {0X73, 0X74, 0X61,
      0X72, 0X74, 0X78, 0X72, 0X65, 0X66};
  /**
   * These four bytes are also the last four of PDF_STARTXREF, so a plain search for this array
   * also matches inside that longer keyword.
   */
  public static final byte[] PDF_XREF = new byte[] {0X78, 0X72, 0X65, 0X66};
  public static final byte[] PDF_TRAILER = new byte[] {0X74, 0X72, 0X61, 0X69,
      0X6C, 0X65, 0X72};
  /**
   * Likewise the tail of PDF_ENDSTREAM, so a match here may belong to the longer marker.
   */
  public static final byte[] PDF_STREAM =
      new byte[] {0X73, 0X74, 0X72, 0X65, 0X61, 0X6D};
  public static final byte[] PDF_ENDSTREAM =
      new byte[] {0X65, 0X6E, 0X64, 0X73, 0X74, 0X72, 0X65, 0X61, 0X6D};
  /**
   * Also the tail of PDF_ENDOBJ, with the same overlap.
   */
  public static final byte[] PDF_OBJ = new byte[] {0X6F, 0X62, 0X6A};
  public static final byte[] PDF_ENDOBJ =
      new byte[] {0X65, 0X6E, 0X64, 0X6F, 0X62, 0X6A};
  /**
   * PDFオブジェクト種別の定義
   */
  public static final int OBJECT_TYPE_BOOLEAN = 0x01;
  public static final int OBJECT_TYPE_STRING = 0x02;
  public static final int OBJECT_TYPE_NUMBER = 0x03;
  public static final int OBJECT_TYPE_NAME = 0x04;
  public static final int OBJECT_TYPE_ARRAY = 0x05;
  public static final int OBJECT_TYPE_DICTIONARY = 0x06;
  public static final int OBJECT_TYPE_LINK = 0x07;
  public static final int OBJECT_TYPE_STREAM = 0x08;
  public static final int OBJECT_TYPE_NULL = 0x09;
  /**
   * Code 0 lies outside the 1 to 9 range of the named kinds, so a zero default means no recognised
   * kind.
   */
  public static final int OBJECT_TYPE_OTHER = 0x00;
  /**
   * 改行コードの文字列
   */
  public static final String STRING_LINE = "\n";
  /**
   * 空白の文字列
   */
  public static final String STRING_SPACE = " ";
  /**
   * 改行コードの定義
   */
  public static final byte[] BYTE_ARRAY_LINE = {0x0D, 0x0A};
  /**
   * 空白の定義
   */
  public static final byte[] BYTE_ARRAY_SPACE = {0x20};
  /**
   * 改行定義
   */
  public static final byte[] BYTE_ARRAY_CRLF = {0x0D, 0x0A};
  /**
   * CR
   */
  public static final byte BYTE_CR = 0x0D;
  /**
   * LF
   */
  public static final byte BYTE_LF = 0x0A;
  /**
   * NUL
   */
  public static final byte BYTE_NUL = 0x00;
  /**
   * HT
   */
  public static final byte BYTE_HT = 0x09;
  /**
   * FF
   */
  public static final byte BYTE_FF = 0x0C;
  /**
   * space
   */
  public static final byte BYTE_SP = 0x20;
  /**
   * PDF固有文字の「[」定義
   */
  public static final String STRING_SQUARE_LEFT = "[";
  /**
   * PDF固有文字の「]」定義
   */
  public static final String STRING_SQUARE_RIGHT = "]";

  public static final byte[] BYTE_ARRAY_SQUARE_LEFT = {0x5B};
  public static final byte[] BYTE_ARRAY_SQUARE_RIGHT = {0x5D};
  /**
   * PDF固有文字の「<」定義
   */
  public static final String STRING_ANGLE_LEFT = "<";
  /**
   * PDF固有文字の「>」定義
   */
  public static final String STRING_ANGLE_RIGHT = ">";

  public static final byte[] BYTE_ARRAY_ANGLE_LEFT = {0x3C};
  public static final byte[] BYTE_ARRAY_ANGLE_RIGHT = {0x3E};
  /**
   * PDFの特殊文字定義 「(」
   */
  public static final String STRING_ROUND_LEFT = "(";
  /**
   * PDFの特殊文字定義 「)」
   */
  public static final String STRING_ROUND_RIGHT = ")";

  public static final byte[] BYTE_ARRAY_ROUND_LEFT = {0x28};

  /**
   * The round delimiters exist both as one-element arrays and as single bytes; the byte form
   * compares directly with one buffer element.
   */
  public static final byte BYTE_ROUND_LEFT = 0x28;

  public static final byte[] BYTE_ARRAY_ROUND_RIGHT = {0x29};

  public static final byte BYTE_ROUND_RIGHT = 0x29;
  /**
   * 辞書用、特殊文字定義 「<<」
   */
  public static final String STRING_DOUBLE_ANGLE_LEFT = "<<";
  /**
   * 辞書用、特殊文字定義 「>>」
   */
  public static final String STRING_DOUBLE_ANGLE_RIGHT = ">>";

  /**
   * Each double delimiter is its single angle byte repeated, so one angle byte seen alone cannot
   * tell a single delimiter from the start of a double.
   */
  public static final byte[] BYTE_ARRAY_DOUBLE_ANGLE_LEFT = {0x3C, 0x3C};
  public static final byte[] BYTE_ARRAY_DOUBLE_ANGLE_RIGHT = {0x3E, 0x3E};
  /**
   * PDF内のコメント文字 「%」
   */
  public static final byte BYTE_COMMENT = 0x25;
  /**
   * コメント文字定義
   */
  public static final byte[] BYTE_ARRAY_COMMENT = {0x25};
  /**
   * コメント文字定義
   */
  public static final String STRING_COMMENT = "%";
}
