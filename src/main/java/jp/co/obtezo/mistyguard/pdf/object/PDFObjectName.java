/*
 * Holds a PDF name's value as raw bytes, without the leading slash and without #-escapes, and
 * converts between that form and PDF syntax. Only the range constructor that also takes a body
 * unescapes #XX sequences from source bytes; the other constructors and setValue store bytes as
 * given. toString and write add the slash and escape every byte outside printable ASCII, plus
 * every delimiter, # and %. equals compares the raw bytes, and getClone copies the array so the
 * clone shares no storage.
 */
package jp.co.obtezo.mistyguard.pdf.object;

import java.io.IOException;

import jp.co.obtezo.mistyguard.pdf.bodyobject.PDFBodyObject;
import jp.co.obtezo.mistyguard.pdf.exception.PDFObjectException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.util.ByteArrayUtil;
import jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream;
import jp.co.obtezo.mistyguard.pdf.util.PDFHexEncoder;

/**
 * PDFオブジェクトNameクラス
 * 
 * PDFオブジェクトNameクラスです。
 * オブジェクトのstringデータをstringとして取得できるようにするのみです。
 *
 * 
 */
public class PDFObjectName extends PDFObject
{
  // 値データ
  protected byte[] bytes;

  
  /**
   * コンストラクタ(データ無し)
   * 何もしません。
   *
   */
  public PDFObjectName()
  {
    super.initialize(OBJECT_TYPE_NAME);
  }
  
  
  /**
   * コンストラクタ(データ有り)
   * @param value 　値データ(エスケープ処理されないので注意してください)
   *
   */
  public PDFObjectName(String value)
  {
    this.bytes = value.getBytes();
    super.initialize(OBJECT_TYPE_NAME);
  }
  
  
  /**
   * コンストラクタ(データ有り)
   * @param buf 　データ格納配列
   * @param spos 　データ格納配列開始位置
   * @param epos 　データ格納配列終了位置
   *
   */
  public PDFObjectName(byte[] buf, int spos, int epos)
  {
    // Copies the range without unescaping, unlike the constructor that also takes a body.
    this.bytes = ByteArrayUtil.subByteArray(buf,spos,epos);
    super.initialize(OBJECT_TYPE_NAME);
  }
  
  
  /**
   * コンストラクタ(データ有り)
   * @param bytes 　byteデータ(エスケープ処理されないので注意してください)
   *
   */
  public PDFObjectName(byte[] bytes)
  {
    this.bytes = bytes;
    super.initialize(OBJECT_TYPE_NAME);
  }
  
  
  /**
   * コンストラクタ(データ有り)
   * @param value 　値データ(エスケープ処理されないので注意してください)
   * @param body 　内部のオブジェクトと紐づくBodyオブジェクト
   *
   */
  public PDFObjectName(String value, PDFBodyObject body)
  {
    this.bytes = value.getBytes();
    super.initialize(OBJECT_TYPE_NAME,body);
  }
  
  
  /**
   * コンストラクタ(データ有り)
   * @param buf 　バイト格納配列(エスケープ解除されます)
   * @param spos 　バイト格納配列開始位置
   * @param epos 　バイト格納配列終了位置
   * @param body 　内部のオブジェクトと紐づくBodyデータオブジェクト
   *
   */
  public PDFObjectName(byte[] buf, int spos, int epos, PDFBodyObject body)
  {
    // Source bytes are unescaped here, so #2F in the data is stored as a single slash byte.
    this.bytes = unescape(buf,spos,epos);
    super.initialize(OBJECT_TYPE_NAME,body);
  }
  
  
  /**
   * コンストラクタ(データ有り)
   * @param bytes 　byteデータ(エスケープ処理されないので注意してください)
   * @param body 　内部のオブジェクトと紐づくBodyデータオブジェクト
   *
   */
  public PDFObjectName(byte[] bytes,PDFBodyObject body)
  {
    this.bytes = bytes;
    super.initialize(OBJECT_TYPE_NAME,body);
  }

  
  /**
   * 変数データを共通処理で初期化します。
   *
   */
  protected void initialize()
  {
    super.initialize(OBJECT_TYPE_NAME);
  }

  
  /**
   * データをString形式で得ます。
   * @return 　String
   *
   */
  public String toString()
  {
    // The slash is added and the value escaped on the way out; the stored bytes themselves stay
    // unescaped.
    byte[] escaped = PDFObjectName.escape(bytes);
    return "/"+(escaped == null ? "" : new String(escaped));
  }

  
  /**
   * 実データのbyte配列をPDFファイル形式で出力ストリームに出力します。
   * @param pbaos 　共通の出力ストリーム
   * @exception PDFPaserException データ整合性を保証できない場合に発生します。
   * @exception IOException 出力ストリームへの書き込みに問題がある場合に発生します。<br>
   * 
   */
  public void write(PDFByteArrayOutputStream pbaos)  throws PDFPaserException, IOException
  {
    pbaos.write((byte)'/');
    // Escapes straight into the shared stream, so the returned array is not needed here.
    escape(bytes,pbaos);
  }


  /**
   * データをString形式で得ます。(エスケープとかはされません。)
   * @return 　値データ
   *
   */
  public String getStringValue()
  {
    // Decodes with the platform default charset.
    return new String(bytes);
  }
  

  /**
   * データをbyteデータで得ます。(エスケープとかはされません。)
   * @return 　値データ
   *
   */
  public byte[] getByteValue()
  {
    return bytes;
  }
  
  
  /**
   * データをStringで設定します。(エスケープとかはされません。)
   * @param value 　値データ
   *
   */
  public void setValue(String value)
  {
    bytes = value.getBytes();
    setFlagModify();
  }


  /**
   * データをbyte配列で設定します。(エスケープとかはされません。)
   * @param bytes 　値データ
   *
   */
  public void setValue(byte[] bytes)
  {
    this.bytes = bytes;
    setFlagModify();
  }
  
  
  /**
   * 文字列比較をします。
   * @param bytes 　比較対象
   * @return true:一致、false:不一致
   *
   */
  public boolean equals(byte[] bytes)
  {
    // These overloads compare raw bytes and do not override Object.equals, so hash-based
    // collections do not use them.
    return ByteArrayUtil.compByteArray(this.bytes,bytes);
  }

  
  /**
   * 文字列比較をします。
   * @param value 　比較対象
   * @return true:一致、false:不一致
   *
   */
  public boolean equals(String value)
  {
    return ByteArrayUtil.compByteArray(this.bytes,value.getBytes());
  }
  
  
  /**
   * エスケープ処理を行います。
   * PDF1.7定義のエスケープ文字をエスケープします。<br>
   * #2Fなど不正なエスケープ処理かどうかの検証はしません。
   * @param data 　オリジナル文字列(byte)
   * @return 　エスケープ後文字列
   *
   */
  public static byte[] escape(byte[] data)
  {
    // A fresh stream is used, so the result holds only this name's escaped bytes; null or empty
    // input returns null.
    return escape(data,new PDFByteArrayOutputStream());
  }
  
  
  /**
   * エスケープ処理を行います。
   * PDF1.7定義のエスケープ文字をエスケープします。<br>
   * #2Fなど不正なエスケープ処理かどうかの検証はしません。
   * @param data 　オリジナル文字列(byte)
   * @param pbaos 　出力先ストリーム
   * @return 　エスケープ後文字列
   *
   */
  public static byte[] escape(byte[] data, PDFByteArrayOutputStream pbaos)
  {
    if(data != null && data.length > 0)
    {
      for(int i=0;i<data.length;i++)
      {
        // Bytes from 0x21 to 0x7E are kept as is, except #, %, parentheses, slash, angle brackets,
        // square brackets and braces. Everything else, including space and every byte of 0x80 or
        // above (which Java sees as negative), becomes # plus two hex digits.
        if(data[i]>=0x21 && data[i]<=0x7E && data[i]!=0x23 && data[i]!=0x25 && data[i]!=0x28 && data[i]!=0x29 && data[i]!=0x2F &&
            data[i]!=0x3C && data[i]!=0x3E && data[i]!=0x5B && data[i]!=0x5D && data[i]!=0x7B && data[i]!=0x7D)
        {
          pbaos.write(data[i]);
        }
        else
        {
          pbaos.write((byte)'#');
          // The high nibble is shifted down and masked, which also clears the sign bits of
          // negative bytes. For example 0x20 gives 2 and 0 and is written as #20, and 0xE3 gives E
          // and 3.
          pbaos.write(PDFHexEncoder.toHexUpper((byte)(data[i] >> 4 & 0X0F)));
          pbaos.write(PDFHexEncoder.toHexUpper((byte)(data[i] & 0X0F)));
        }
      }
      return pbaos.toByteArray();
    }
    else
    {
      return null;
    }
  }
  
  
  /**
   * エスケープ解除処理を行います。
   * PDF1.7定義のエスケープ文字をエスケープ解除します。<br>
   * #2Fなど不正なエスケープ処理かどうかの検証はしません。
   * @param escapeData 　エスケープ後文字列
   * @return 　エスケープ前文字列
   *
   */
  public static byte[] unescape(byte[] escapeData)
  {
    if(escapeData == null)
    {
      return null;
    }
    else
    {
      return unescape(escapeData,0,escapeData.length);
    }
  }
  
  
  /**
   * エスケープ解除処理を行います。
   * PDF1.7定義のエスケープ文字をエスケープ解除します。<br>
   * #2Fなど不正なエスケープ処理かどうかの検証はしません。
   * @param escapeData 　エスケープ後文字列
   * @param spos 　エスケープ後文字列開始位置
   * @param epos 　エスケープ後文字列終了位置
   * @return 　エスケープ前文字列
   *
   */
  public static byte[] unescape(byte[] escapeData, int spos, int epos)
  {
    // Returns null for a null array, an end beyond the array, or an empty range.
    if(escapeData != null && escapeData.length >= epos && spos < epos)
    {
      //OutputStreamを準備
      PDFByteArrayOutputStream outStream = new PDFByteArrayOutputStream();
      // データ埋め込み
      for(int i=spos;i<epos;i++)
      {
        if(escapeData[i]==0x23 && i+2 < epos) //'#'
        {
          // A # takes the next two bytes as hex digits, so #2F gives (2 << 4) + 15 = 0x2F; the i
          // += 2 plus the loop increment skips all three bytes.
          outStream.write((byte)((PDFHexEncoder.toByte(escapeData[i+1]) << 4) + PDFHexEncoder.toByte(escapeData[i+2])));
          i+=2;
        }
        else
        {
          outStream.write(escapeData[i]);
        }
      }
      //ByteArrayを返します
      return outStream.toByteArray();
    }
    else
    {
      return null;
    }
  }
  
  
  /**
   * protectedなオブジェクトを複製して返します。
   * @return 複製したオブジェクト
   * @exception PDFObjectException 複製に失敗した場合に発生します
   * 
   */
  public PDFObject getClone() throws PDFObjectException
  {
    try
    {
      // Built through the runtime class's no-argument constructor, so subclasses clone as their
      // own type.
      PDFObjectName cloneNam = (PDFObjectName)getClass().newInstance();
      cloneCopyData(cloneNam);
      
      if(bytes != null)
      {
        // The array is copied element by element, so writing into either object's byte array does
        // not reach the other.
        byte[] cloneByte = new byte[bytes.length];
        for(int i=0;i<bytes.length;i++)
        {
          cloneByte[i] = bytes[i];
        }
        cloneNam.bytes = cloneByte;
        return cloneNam;
      }
      else
      {
        return cloneNam;
      }
    }
    catch(Exception e)
    {
      // Any failure is wrapped together with the original exception as its cause.
      throw new PDFObjectException("Name Object Cloning Fault",PDFObjectException.ERRID_NAM_CLONE_OBJ_FAULT | 1,getErrObjNum(),e);
    }
  }
  
  
  /**
   * Prints escape and unescape results for sample byte arrays, including a round trip of the
   * escaped second sample back through unescape.
   */
  public static void main(String args[])
  {
    byte[] data1 = {(byte)'T',(byte)'h',(byte)'e',(byte)'_',(byte)'K',(byte)'e',(byte)'y',(byte)'_',(byte)'o',(byte)'f',(byte)'_',
                    (byte)'F',(byte)'#',(byte)'_',(byte)'M',(byte)'i',(byte)'n',(byte)'o',(byte)'r'};
    // Places each printable punctuation byte between letters so that every escaped and unescaped
    // case appears in one array.
    byte[] data2 = "!l\"l#l$l%l&l'l(l)l*l+l,l-l.l/l:l;l<l=l>l?@l[l\\l]l^l_`l{l|l}l~".getBytes();
    byte[] out1 = escape(data1);
    byte[] out2 = escape(data2);
    
    byte[] data3 = "#82#CD#82#A2".getBytes();
    byte[] out3 = unescape(data3);
    byte[] out4 = unescape(out2);
    
    System.out.println(new String(out1));
    System.out.println(new String(out2));
    System.out.println(new String(out3));
    System.out.println(new String(out4));
  }
}
