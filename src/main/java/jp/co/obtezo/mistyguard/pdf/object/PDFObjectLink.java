/*
 * Holds an indirect reference as an object number and a generation number only, never the object
 * it points to. It is built from two ints or by parsing text such as 12 0 R or 12 0 obj, and it
 * writes itself back in the R form. toObjectString and getObjectBytes give the obj form instead.
 * Setting either number marks the object modified.
 */
package jp.co.obtezo.mistyguard.pdf.object;

import java.io.IOException;
import java.util.StringTokenizer;

import jp.co.obtezo.mistyguard.pdf.bodyobject.PDFBodyObject;
import jp.co.obtezo.mistyguard.pdf.exception.PDFObjectException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream;

/**
 * PDFオブジェクトLinkクラス
 * 
 * PDFオブジェクトLinkクラスです。
 * 該当するオブジェクトを格納するものではありません。
 * 単にリンクのためだけのクラスです。
 *
 * 
 */
public class PDFObjectLink extends PDFObject
{
  // オブジェクト番号
  protected int objNum;
  
  // 世代番号
  protected int objGen;
  
  
  /**
   * コンストラクタ(リンク未設定)
   * 何もしません。
   * 
   */
  public PDFObjectLink(PDFBodyObject body)
  {
    // Only the type and body are set; both numbers stay 0 until they are set.
    super.initialize(PDFObjectImpl.OBJECT_TYPE_LINK,body);
  }
  
  
  /**
   * コンストラクタ(リンク指定版)
   * 
   * @param num 　オブジェクト番号
   * @param gen 　世代番号
   * 
   */
  public PDFObjectLink(int num,int gen)
  {
    // No body is attached by this constructor.
    this.initialize(num,gen);
  }
  
  
  /**
   * コンストラクタ(PDFデータあり)
   * 
   * @param byteObject　全Byteデータ
   * @param body Body
   *
   */
  public PDFObjectLink(byte[] byteObject,PDFBodyObject body)  throws PDFPaserException
  {
    super.initialize(OBJECT_TYPE_LINK,body);
    initialize(byteObject);
  }
  
  
  /**
   * コンストラクタ(PDFデータあり)
   * 
   * @param byteObject　全Byteデータ
   * 
   */
  public PDFObjectLink(byte[] byteObject)  throws PDFPaserException
  {
    initialize(byteObject);
  }
  
  
  /**
   * 初期化します
   * 
   * @param byteObject　全Byteデータ
   * @throws PDFPaserException データがリンク形式でない場合に発生します
   */
  public void initialize(byte[] byteObject) throws PDFPaserException
  {
    super.initialize(PDFObjectImpl.OBJECT_TYPE_LINK);
    try
    {
      // The bytes are split on whitespace; for example 12 0 R yields objNum 12 and objGen 0.
      String lnk = new String(byteObject);
      StringTokenizer st = new StringTokenizer(lnk);
  
      //オブジェクト番号、世代番号、R(またはobj)の順
      int num = Integer.parseInt(st.nextToken());
      int gen = Integer.parseInt(st.nextToken());
      String str = st.nextToken();
      // Only R and obj are accepted as the third token, and any tokens after it are ignored.
      if(str.equals("R") || str.equals("obj"))
      {
        initialize(num,gen);
      }
      else
      {
        throw new PDFObjectException("Cannot Initialize Link Object.(Bad Parameter)",PDFObjectException.ERRID_INI_LINK | 1,objNum);
      }
    }
    catch(Exception e)
    {
      // Missing tokens, non-numeric numbers and a wrong keyword all end up as a PDFObjectException
      // whose cause is the original error.
      throw new PDFObjectException("Cannot Initialize Link Object.(Bad Parameter)",PDFObjectException.ERRID_INI_LINK | 2,objNum,e);
    }
  }
  
  
  /**
   * 初期化
   * 
   * @param num 　オブジェクト番号
   * @param gen 　世代番号
   *
   */
  protected void initialize(int num,int gen)
  {
    // Does not mark the object modified, unlike setObjNum and setObjGen.
    this.objNum=num;
    this.objGen=gen;
    super.initialize(PDFObjectImpl.OBJECT_TYPE_LINK);
  }
  
  
  /**
   * データをStringオブジェクトで返します。
   * @return 　データをStringオブジェクトにしたもの
   *
   */
  public String toString()
  {
    // For objNum 12 and objGen 0 this gives 12 0 R.
    return String.valueOf(objNum)+" "+String.valueOf(objGen)+" "+"R";
  }
  
  
  /**
   * データの本体文字列をStringオブジェクトで返します。
   * @return 　データの本体文字列をStringオブジェクトにしたもの
   *
   */
  public String toObjectString()
  {
    // Same numbers as toString, but ending in obj; for 12 and 0 this gives 12 0 obj.
    return String.valueOf(objNum)+" "+String.valueOf(objGen)+" "+"obj";
  }
  
  
  /**
   * データをByte配列で返します。
   * @return 　データをByte配列にしたもの
   *
   */
  public byte[] getBytes()
  {
    return toString().getBytes();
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
    // Writes the same bytes as getBytes, encoded with the platform default charset.
    pbaos.write(toString().getBytes());
  }
  
  
  /**
   * データの本体文字列をByte配列で返します。<br>
   * @return 　データの本体文字列をByte配列にしたもの
   *
   */
  public byte[] getObjectBytes()
  {
    return toObjectString().getBytes();
  }


  /**
   * 世代番号を返します。
   * @return 　世代番号
   *
   */
  public int getObjGen()
  {
    return objGen;
  }
  
  
  /**
   * オブジェクト番号を返します。
   * @return 　オブジェクト番号
   *
   */
  public int getObjNum()
  {
    return objNum;
  }
  
  
  /**
   * 世代番号を設定します。
   * @param gen 　世代番号
   *
   */
  public void setObjGen(int gen)
  {
    objGen = gen;
    // Marks the object modified, as setObjNum also does.
    setFlagModify();
  }
  
  
  /**
   * オブジェクト番号を設定します。
   * @param num 　オブジェクト番号
   *
   */
  public void setObjNum(int num)
  {
    objNum = num;
    setFlagModify();
  }

}
