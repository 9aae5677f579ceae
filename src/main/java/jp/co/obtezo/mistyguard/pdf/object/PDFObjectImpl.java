/*
 * Shared constants for PDF objects: the integer type codes each object stores, where 0 covers
 * anything unclassified, and the keywords true, false and null as both byte arrays and strings.
 */
package jp.co.obtezo.mistyguard.pdf.object;

/**
 * PDFオブジェクト共通定義の定数インターフェースです。
 * 
 *
 */
public interface PDFObjectImpl
{
  // オブジェクトのタイプ定義
  public static final int OBJECT_TYPE_BOOLEAN = 1;
  public static final int OBJECT_TYPE_STRING = 2;
  public static final int OBJECT_TYPE_NUMBER = 3;
  public static final int OBJECT_TYPE_NAME = 4;
  public static final int OBJECT_TYPE_ARRAY = 5;
  public static final int OBJECT_TYPE_DICTIONARY = 6;
  public static final int OBJECT_TYPE_LINK = 7;
  public static final int OBJECT_TYPE_STREAM = 8;
  public static final int OBJECT_TYPE_OBJSTM = 9;
  public static final int OBJECT_TYPE_NULL = 10;
  public static final int OBJECT_TYPE_OTHER = 0;
  
  // 基本定数
  public static final byte[] BYTE_ARRAY_TRUE = {(byte)'t',(byte)'r',(byte)'u',(byte)'e'};
  public static final byte[] BYTE_ARRAY_FALSE = {(byte)'f',(byte)'a',(byte)'l',(byte)'s',(byte)'e'};
  public static final byte[] BYTE_ARRAY_NULL = {(byte)'n',(byte)'u',(byte)'l',(byte)'l'};
  public static final String STRING_TRUE = "true";
  public static final String STRING_FALSE = "false";
  public static final String STRING_NULL = "null";
}
