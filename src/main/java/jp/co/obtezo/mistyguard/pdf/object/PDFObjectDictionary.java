/*
 * Represents a PDF dictionary as a Hashtable that maps key strings to PDFObject values. It can be
 * built empty, from one key/value pair, or by tokenizing a byte range of PDF source. Parsing walks
 * PDFObjectTokenizer one entry at a time and turns each value into the matching PDFObject subtype,
 * recursing into nested dictionaries. Entries added later go through putElement, which marks the
 * dictionary modified and links the child to this dictionary's body, and setBody pushes a new body
 * down to every child. The getElementX readers read the map directly, the getObjectX readers go
 * through the PDFStructure when one exists, and write serializes the map back to << >> syntax.
 */
package jp.co.obtezo.mistyguard.pdf.object;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import jp.co.obtezo.mistyguard.pdf.PDFDefine;
import jp.co.obtezo.mistyguard.pdf.PDFStructure;
import jp.co.obtezo.mistyguard.pdf.bodyobject.PDFBodyObject;
import jp.co.obtezo.mistyguard.pdf.exception.PDFObjectException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.parser.PDFObjectTokenizer;
import jp.co.obtezo.mistyguard.pdf.util.ByteArrayUtil;
import jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream;

/**
 * PDFオブジェクトDictionaryクラス
 * 
 * PDFオブジェクトDictionaryクラスです。
 * オブジェクトのコンテナです。
 * 内部にHashtableのmapを持ちます。
 *
 * 
 */
public class PDFObjectDictionary extends PDFObject
{
  // 要素マップ
  private Hashtable elements = new Hashtable();
  
  
  /**
   * コンストラクタ(データ無し)
   * 何もしません。
   *
   */
  public PDFObjectDictionary()
  {
    super.initialize(PDFObjectImpl.OBJECT_TYPE_DICTIONARY);
  }
  
  
  /**
   * コンストラクタ(データ有り)
   * 要素をキーとオブジェクトで追加します。
   * @param key 　要素のキー
   * @param object 　要素
   * @exception PDFPaserException　KeyまたはObjectがnullの場合に発生します。
   * 
   */
  public PDFObjectDictionary(String key, PDFObject object) throws PDFPaserException
  {
    // The type is set before putElement so the first entry joins an already initialized object;
    // putElement throws for a null key or value.
    super.initialize(PDFObjectImpl.OBJECT_TYPE_DICTIONARY);
    putElement(key,object);
  }
  
  
  /**
   * コンストラクタ(PDFデータあり)
   * PDFファイルのデータ列に基づいて、ディクショナリオブジェクトを構築します。
   * @param bytes 　PDFオブジェクトデータ部の配列
   * @param body 　内部のオブジェクトと紐づくBodyデータオブジェクト
   *
   */
  public PDFObjectDictionary(byte[] bytes, PDFBodyObject body) throws PDFPaserException
  {
    // A null array skips initialization entirely; otherwise the whole array is parsed from index 0
    // to its length.
    if(bytes != null)
    {
      this.initialize(bytes, 0, bytes.length, body);
    }
  }
  
  
  /**
   * コンストラクタ(PDFデータあり)
   * PDFファイルのデータ列に基づいて、ディクショナリオブジェクトを構築します。
   * @param bytes 　PDFファイルのデータ列配列
   * @param spos 　PDFファイルのデータ配列開始位置
   * @param epos 　PDFファイルのデータ配列の終了位置
   * @param body 　内部のオブジェクトと紐づくBodyデータオブジェクト
   *
   */
  public PDFObjectDictionary(byte[] bytes, int spos, int epos, PDFBodyObject body) throws PDFPaserException
  {
    this.initialize(bytes, spos, epos, body);
  }
  
  
  /**
   * ディクショナリオブジェクトを初期化します。
   * @param bytes  　PDFファイルのデータ列配列
   * @param spos 　PDFファイルのデータ配列開始位置
   * @param epos 　PDFファイルのデータ配列の終了位置
   * @param body 　内部のオブジェクトと紐づくBodyデータオブジェクト
   * @exception PDFPaserException 初期状態に問題があるときに発生します
   * 
   */
  public void initialize(byte[] bytes, int spos, int epos, PDFBodyObject body) throws PDFPaserException
  {
    // The body is recorded first so every child constructed below receives the same body.
    super.initialize(PDFObjectImpl.OBJECT_TYPE_DICTIONARY,body);
    // A null array or an empty range, where spos equals epos, leaves the dictionary with no
    // entries.
    if(bytes != null && spos != epos)
    {
      // The tokenizer starts at spos, and each loop pass yields one key followed by the position
      // and type of its value.
      PDFObjectTokenizer baTokenizer = new PDFObjectTokenizer(bytes,spos);  //データパーサ
      String filedName;
      byte[] fileNameBytes;
      byte[] fileObjectBytes;
      while(baTokenizer.hasMoreElements())
      {
        fileNameBytes = baTokenizer.getNextDictionaryElement();
        filedName = new String(fileNameBytes);
        // Advances to the value that belongs to the key just read; the type and start/end
        // positions queried below describe that value.
        baTokenizer.getNextDictionaryElementPos();
          
        // 要素をObjectに編成する
        switch(baTokenizer.getCurrentType())
        {
          // Entries are stored with addElement, so a key repeated in the source data throws and
          // stops the parse. Both string cases drop one byte at each end of the token range, the
          // delimiters, and differ only in the last numeric argument passed to PDFObjectString.
          case 2: // 文字列
            addElement(filedName, new PDFObjectString(bytes,baTokenizer.getCurrentStartPosition()+1,baTokenizer.getCurrentEndPosition()-1,2,body));
            break;
  
          case 3: // 文字列
            addElement(filedName, new PDFObjectString(bytes,baTokenizer.getCurrentStartPosition()+1,baTokenizer.getCurrentEndPosition()-1,1,body));
            break;
            
          // Arrays and nested dictionaries receive the full token range, including their brackets,
          // so their own parsers see the delimiters.
          case 4: // 配列
            addElement(filedName, new PDFObjectArray(bytes,baTokenizer.getCurrentStartPosition(), baTokenizer.getCurrentEndPosition(),body));
            break;
  
          // A nested dictionary is parsed by a new PDFObjectDictionary that runs this same
          // initialize over its sub-range with the same body.
          case 1: // ディクショナリ
            addElement(filedName, new PDFObjectDictionary(bytes,baTokenizer.getCurrentStartPosition(), baTokenizer.getCurrentEndPosition(),body));
            break;
            
          case 5: // 名前
            // The name range starts one byte after the token start, skipping the leading slash,
            // and the PDFObjectName range constructor unescapes #XX sequences.
            addElement(filedName, new PDFObjectName(bytes,baTokenizer.getCurrentStartPosition()+1,baTokenizer.getCurrentEndPosition(),body));
            break;
  
          case 6: // リンク
            // A reference token is handed over as its own byte array and parsed by PDFObjectLink,
            // for example 12 0 R.
            fileObjectBytes = baTokenizer.getCurrentElement();
            addElement(filedName, new PDFObjectLink(fileObjectBytes,body));
            break;
            
          case 0: // null、真偽値、数値
            // Bare tokens are tried as null, then boolean, then number. A token that matches none
            // of the three is not stored, and any other tokenizer type also falls through the
            // switch without being stored.
            fileObjectBytes = baTokenizer.getCurrentElement();
            if(PDFObjectNull.isNullObject(fileObjectBytes))
            {
            	addElement(filedName, new PDFObjectNull(body));
            }
            else if(PDFObjectBoolean.isBooleanObject(fileObjectBytes))
            {
            	addElement(filedName, new PDFObjectBoolean(fileObjectBytes,body));
            }
            else if(ByteArrayUtil.isNumber(fileObjectBytes))
            {
            	addElement(filedName, new PDFObjectNumber(fileObjectBytes,body));
            }
            break;
        }
      }
    }
  }
  
  
  /**
   * データをStringオブジェクトで返します。
   * @return 　データをStringオブジェクトにしたもの
   *
   */
  public String toString()
  {
    try
    {
      // Renders through getBytes; any exception during rendering is swallowed and null is returned
      // instead.
      return new String(getBytes());
    }
    catch(Exception e)
    {
      return null;
    }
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
    // Entries are emitted in Hashtable enumeration order, which is neither insertion order nor
    // source order.
    pbaos.write(PDFDefine.BYTE_ARRAY_DOUBLE_ANGLE_LEFT);
    for(Enumeration keys = elements.keys();keys.hasMoreElements();)
    {
      String strKey = (String)keys.nextElement();
      // The key string is written as its raw bytes, with no escaping applied.
      pbaos.write(strKey.getBytes());
      PDFObject po = (PDFObject)elements.get(strKey);
      
      // Names, dictionaries, arrays and strings begin with their own PDF delimiter, so only the
      // other types need a space between key and value. For example, a number entry comes out as
      // key, space, then 12.
      if(po.getType() != PDFObject.OBJECT_TYPE_NAME &&
          po.getType() != PDFObject.OBJECT_TYPE_DICTIONARY &&
          po.getType() != PDFObject.OBJECT_TYPE_ARRAY &&
          po.getType() != PDFObject.OBJECT_TYPE_STRING)
      {
        pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
      }
      
      // Children are written with this dictionary's body only when a body exists and its object
      // number is nonzero; otherwise the single-argument write is used.
      if(body == null || body.getObjNum()==0)
      {
        po.write(pbaos);
      }
      else
      {
        po.write(pbaos,body);
      }
    }
    pbaos.write(PDFDefine.BYTE_ARRAY_DOUBLE_ANGLE_RIGHT);
  }

  
  /**
   * 要素の指定があれば削除します。
   * @param key 　要素名
   * @exception PDFPaserException データ整合性を保証できない場合に発生します。
   *
   */
  public void removeElement(String key) throws PDFPaserException
  {
    // Removing an absent key does nothing, and unlike putElement this does not mark the dictionary
    // modified.
    elements.remove(key);
  }

  
  /**
   * 要素の追加をします。keyが登録済みの場合は、要素を消すか、putElementを使用してください。
   * @param key 　要素名
   * @param po 　追加する要素
   * @exception PDFPaserException 要素が既に存在している, keyまたは要素がnullの場合に発生します。
   *
   */
  public void addElement(String key,PDFObject po) throws PDFPaserException
  {
    // A null key or value is rejected before the map is touched.
    if(key == null || po == null)
    {
      throw new PDFObjectException("Data is already exist",PDFObjectException.ERRID_DAT_EXIST | 1,getErrObjNum());
    }
    
    // get returns the current value, which tells a new key apart from an existing one.
    Object o = elements.get(key);
    if(o == null)
    {
      // For a new key, putElement stores the value so the modified flag and body link are
      // applied just as on a direct put.
      putElement(key,po);
    }
    else
    {
      throw new PDFObjectException("Data is already exist",PDFObjectException.ERRID_DAT_EXIST | 2,getErrObjNum());
    }
  }

  
  /**
   * 要素を追加または変更します。同じkeyが存在する場合は置き換えられます。
   * @param key 　要素名
   * @param po 　変更または追加する要素
   * @exception PDFPaserException keyまたは要素がnullの場合に発生します。
   *
   */
  public void putElement(String key, PDFObject po) throws PDFPaserException
  {
    // Hashtable refuses null keys and values, so both are rejected here with an exception first.
    if(key == null || po == null)
    {
      throw new PDFObjectException("Key or Object is Null",PDFObjectException.ERRID_KEY_OBJ_NULL | 3,getErrObjNum());
    }
    else
    {
      // Any successful put marks this dictionary modified, even when the same value is stored
      // again.
      setFlagModify();

      if(po != null)
      {
        // The child is relinked to this dictionary's body, overwriting any body it had before.
        po.setBody(getBody());
      }
      
      try
      {
        // Any old mapping for the key is dropped before the new value is stored, so an existing
        // key is replaced.
        elements.remove(key);
      }
      catch(Exception e)
      {
      }
      elements.put(key,po);
    }
  }

  
  /**
   * 指定した要素を返します。無い場合はnullを返します。
   * @param key 　要素名
   * @return 　要素
   *
   */
  public PDFObject getElement(String key)
  {
    // Reads the map directly without consulting the PDFStructure; an absent key gives null.
    return (PDFObject)elements.get(key);
  }
  
  
  /**
   * 指定した要素を返します。無い場合はnullを返します。
   * この時、データ整合性をチェックし必要に応じて復元します。
   * @param key 　要素名
   * @return 　要素
   * @exception PDFPaserException データ整合性を保証できない場合に発生します
   * 
   */
  public PDFObject getObject(String key) throws PDFPaserException
  {
    PDFObject po;
    
    // データ確認
    PDFStructure structure = getStructure();
    // Without a structure the value is read straight from the map; with one, lookup is delegated
    // to PDFStructure.getPDFObject with this dictionary passed along.
    if(structure == null)
    {
      po = (PDFObject)elements.get(key);
    }
    else
    {
      po = structure.getPDFObject(key,this);
    }
    
    if(po == null)
    {
      return null;
    }
    else
    {
      return po;
    }
  }
  
  
  /**
   * 指定した要素をPDFObjectDictionaryとして返します。
   * @param key 　フィールド名
   * @return 　フィールドデータ
   * @exception PDFPaserException 指定したフィールドのオブジェクトがPDFオブジェクトディレクトリ(DIC)でないとき発生します
   * 
   */
  public PDFObjectDictionary getElementDictionary(String key) throws PDFPaserException
  {
    // A missing key yields null and a value of another type throws. Each typed reader in this
    // class ORs its own small number, 4 through 17, into the error id so the throwing site can be
    // identified.
    PDFObject po = getElement(key);
    if(po == null)
    {
      return null;
    }
    else if(po.getType() != OBJECT_TYPE_DICTIONARY)
    {
      throw new PDFObjectException("Not Dictionary Object",PDFObjectException.ERRID_NO_DIC_OBJ_DIC | 4,getErrObjNum());
    }
    else
    {
      return (PDFObjectDictionary)po;
    }
  }
  
  
  /**
   * 指定した要素をPDFObjectDictionaryとして返します。
   * この時、データ整合性をチェックし必要に応じて復元します。
   * @param key 　フィールド名
   * @return 　フィールドデータ
   * @exception PDFPaserException 指定フィールドのオブジェクトがPDFオブジェクトディレクトリ(DIC)でないとき、データ整合性を保証できない場合に発生します
   * 
   */
  public PDFObjectDictionary getObjectDictionary(String key) throws PDFPaserException
  {
    // Same type check as getElementDictionary, but the value comes from getObject, so it passes
    // through the structure when one exists.
    PDFObject po = getObject(key);
    if(po == null)
    {
      return null;
    }
    else if(po.getType() != OBJECT_TYPE_DICTIONARY)
    {
      throw new PDFObjectException("Not Dictionary Object",PDFObjectException.ERRID_NO_DIC_OBJ_DIC | 5,getErrObjNum());
    }
    else
    {
      return (PDFObjectDictionary)po;
    }
  }

  
  /**
   * 指定した要素をPDFObjectArrayとして返します。
   * @param key 　フィールド名
   * @return 　フィールドデータ
   * @exception PDFPaserException 指定したフィールドのオブジェクトがPDFオブジェクト配列(array)でないとき発生します
   * 
   */
  public PDFObjectArray getElementArray(String key) throws PDFPaserException
  {
    // Returns the stored array only when its type code is OBJECT_TYPE_ARRAY; nothing is converted.
    PDFObject po = getElement(key);
    if(po == null)
    {
      return null;
    }
    else if(po.getType() != OBJECT_TYPE_ARRAY)
    {
      throw new PDFObjectException("Not Array Object",PDFObjectException.ERRID_NO_ARRY_OBJ_DIC | 6,getErrObjNum());
    }
    else
    {
      return (PDFObjectArray)po;
    }
  }
  
  
  /**
   * 指定した要素をPDFObjectArrayとして返します。
   * この時、データ整合性をチェックし必要に応じて復元します。
   * @param key 　フィールド名
   * @return 　フィールドデータ
   * @exception PDFPaserException 指定フィールドのオブジェクトがPDFオブジェクト配列(array)でないとき、データ整合性を保証できない場合に発生します
   * 
   */
  public PDFObjectArray getObjectArray(String key) throws PDFPaserException
  {
    PDFObject po = getObject(key);
    if(po == null)
    {
      return null;
    }
    else if(po.getType() != OBJECT_TYPE_ARRAY)
    {
      throw new PDFObjectException("Not Array Object",PDFObjectException.ERRID_NO_ARRY_OBJ_DIC | 7,getErrObjNum());
    }
    else
    {
      return (PDFObjectArray)po;
    }
  }
  
  
  /**
   * 指定した要素をPDFObjectStringとして返します。
   * @param key 　フィールド名
   * @return 　フィールドデータ
   * @exception PDFPaserException 指定したフィールドのオブジェクトがPDFオブジェクト文字列(string)でないとき発生します
   * 
   */
  public PDFObjectString getElementString(String key) throws PDFPaserException
  {
    // A string stored under the key is returned as is; a name or any other type throws rather than
    // being converted.
    PDFObject po = getElement(key);
    if(po == null)
    {
      return null;
    }
    else if(po.getType() != OBJECT_TYPE_STRING)
    {
      throw new PDFObjectException("Not String Object",PDFObjectException.ERRID_NO_STR_OBJ_DIC | 8,getErrObjNum());
    }
    else
    {
      return (PDFObjectString)po;
    }
  }
  
  
  /**
   * 指定した要素をPDFObjectStringとして返します。
   * この時、データ整合性をチェックし必要に応じて復元します。
   * @param key 　フィールド名
   * @return 　フィールドデータ
   * @exception PDFPaserException 指定フィールドのオブジェクトがPDFオブジェクト文字列(string)でないとき、データ整合性を保証できない場合に発生します
   * 
   */
  public PDFObjectString getObjectString(String key) throws PDFPaserException
  {
    PDFObject po = getObject(key);
    if(po == null)
    {
      return null;
    }
    else if(po.getType() != OBJECT_TYPE_STRING)
    {
      throw new PDFObjectException("Not String Object",PDFObjectException.ERRID_NO_STR_OBJ_DIC | 9,getErrObjNum());
    }
    else
    {
      return (PDFObjectString)po;
    }
  }

  
  /**
   * 指定した要素をPDFObjectNumberとして返します。
   * @param key 　フィールド名
   * @return 　フィールドデータ
   * @exception PDFPaserException 指定したフィールドのオブジェクトがPDFオブジェクト数値(Number)でないとき発生します
   * 
   */
  public PDFObjectNumber getElementNumber(String key) throws PDFPaserException
  {
    // Only values whose type code is OBJECT_TYPE_NUMBER pass; a number written as a string in the
    // source still throws here.
    PDFObject po = getElement(key);
    if(po == null)
    {
      return null;
    }
    else if(po.getType() != OBJECT_TYPE_NUMBER)
    {
      throw new PDFObjectException("Not Number Object",PDFObjectException.ERRID_NO_NUM_OBJ_DIC | 10,getErrObjNum());
    }
    else
    {
      return (PDFObjectNumber)po;
    }
  }
  
  
  /**
   * 指定した要素をPDFObjectNumberとして返します。
   * この時、データ整合性をチェックし必要に応じて復元します。
   * @param key 　フィールド名
   * @return 　フィールドデータ
   * @exception PDFPaserException 指定フィールドのオブジェクトがPDFオブジェクト数値(Number)でないとき、データ整合性を保証できない場合に発生します
   * 
   */
  public PDFObjectNumber getObjectNumber(String key) throws PDFPaserException
  {
    PDFObject po = getObject(key);
    if(po == null)
    {
      return null;
    }
    else if(po.getType() != OBJECT_TYPE_NUMBER)
    {
      throw new PDFObjectException("Not Number Object",PDFObjectException.ERRID_NO_NUM_OBJ_DIC | 11,getErrObjNum());
    }
    else
    {
      return (PDFObjectNumber)po;
    }
  }
  
  
  /**
   * 指定した要素をPDFObjectBooleanとして返します。
   * @param key 　フィールド名
   * @return 　フィールドデータ
   * @exception PDFPaserException 指定したフィールドのオブジェクトがPDFオブジェクト真偽値(Boolean)でないとき発生します
   * 
   */
  public PDFObjectBoolean getElementBoolean(String key) throws PDFPaserException
  {
    // Booleans come only from bare true or false tokens at parse time, so any other stored type
    // throws.
    PDFObject po = getElement(key);
    if(po == null)
    {
      return null;
    }
    else if(po.getType() != OBJECT_TYPE_BOOLEAN)
    {
      throw new PDFObjectException("Not Boolean Object",PDFObjectException.ERRID_NO_BOOL_OBJ_DIC | 12,getErrObjNum());
    }
    else
    {
      return (PDFObjectBoolean)po;
    }
  }
  
  
  /**
   * 指定した要素をPDFObjectBooleanとして返します。
   * この時、データ整合性をチェックし必要に応じて復元します。
   * @param key 　フィールド名
   * @return 　フィールドデータ
   * @exception PDFPaserException 指定フィールドのオブジェクトがPDFオブジェクト真偽値(Boolean)でないとき、データ整合性を保証できない場合に発生します
   * 
   */
  public PDFObjectBoolean getObjectBoolean(String key) throws PDFPaserException
  {
    PDFObject po = getObject(key);
    if(po == null)
    {
      return null;
    }
    else if(po.getType() != OBJECT_TYPE_BOOLEAN)
    {
      throw new PDFObjectException("Not Boolean Object",PDFObjectException.ERRID_NO_BOOL_OBJ_DIC | 13,getErrObjNum());
    }
    else
    {
      return (PDFObjectBoolean)po;
    }
  }
  
  
  /**
   * 指定した要素をPDFObjectNameとして返します。
   * @param key 　フィールド名
   * @return 　フィールドデータ
   * @exception PDFPaserException 指定したフィールドのオブジェクトがPDFオブジェクト名(Name)でないとき発生します
   * 
   */
  public PDFObjectName getElementName(String key) throws PDFPaserException
  {
    PDFObject po = getElement(key);
    if(po == null)
    {
      return null;
    }
    else if(po.getType() != OBJECT_TYPE_NAME)
    {
      throw new PDFObjectException("Not Name Object",PDFObjectException.ERRID_NO_NAME_OBJ_DIC | 14,getErrObjNum());
    }
    else
    {
      return (PDFObjectName)po;
    }
  }
  
  
  /**
   * 指定した要素をPDFObjectNameとして返します。
   * この時、データ整合性をチェックし必要に応じて復元します。
   * @param key 　フィールド名
   * @return 　フィールドデータ
   * @exception PDFPaserException 指定フィールドのオブジェクトがPDFオブジェクト名(Name)でないとき、データ整合性を保証できない場合に発生します
   * 
   */
  public PDFObjectName getObjectName(String key) throws PDFPaserException
  {
    PDFObject po = getObject(key);
    if(po == null)
    {
      return null;
    }
    else if(po.getType() != OBJECT_TYPE_NAME)
    {
      throw new PDFObjectException("Not Name Object",PDFObjectException.ERRID_NO_NAME_OBJ_DIC | 15,getErrObjNum());
    }
    else
    {
      return (PDFObjectName)po;
    }
  }
  
  
  /**
   * 指定した要素をPDFObjectStreamとして返します。
   * @param key 　フィールド名
   * @return 　フィールドデータ
   * @exception PDFPaserException 指定したフィールドのオブジェクトがPDFオブジェクトストリーム(Stream)でないとき発生します
   * 
   */
  public PDFObjectStream getElementStream(String key) throws PDFPaserException
  {
    // Parsing never stores a stream value, so a stream is found here only after one has been added
    // through putElement or addElement.
    PDFObject po = getElement(key);
    if(po == null)
    {
      return null;
    }
    else if(po.getType() != OBJECT_TYPE_STREAM)
    {
      throw new PDFObjectException("Not Stream Object",PDFObjectException.ERRID_NO_STM_OBJ_DIC | 16,getErrObjNum());
    }
    else
    {
      return (PDFObjectStream)po;
    }
  }
  
  
  /**
   * 指定した要素をPDFObjectStreamとして返します。
   * この時、データ整合性をチェックし必要に応じて復元します。
   * @param key 　フィールド名
   * @return 　フィールドデータ
   * @exception PDFPaserException 指定フィールドのオブジェクトがPDFオブジェクトストリーム(Stream)でないとき、データ整合性を保証できない場合に発生します
   * 
   */
  public PDFObjectStream getObjectStream(String key) throws PDFPaserException
  {
    PDFObject po = getObject(key);
    if(po == null)
    {
      return null;
    }
    else if(po.getType() != OBJECT_TYPE_STREAM)
    {
      throw new PDFObjectException("Not Stream Object",PDFObjectException.ERRID_NO_STM_OBJ_DIC | 17,getErrObjNum());
    }
    else
    {
      return (PDFObjectStream)po;
    }
  }

  
  /**
   * 各要素にBodyデータオブジェクトへのリンクを設定します。
   * 現在のリンク先オブジェクトを上書きしますので注意してください。
   * @param body 　リンク先Body
   *
   */
  public void setBody(PDFBodyObject body)
  {
    PDFObject pdfObj;
    // Every child is relinked first, so after this call all direct children share the new body;
    // child dictionaries repeat this for their own entries through this same override.
    for(Enumeration e = elements.elements(); e.hasMoreElements();)
    {
      pdfObj = (PDFObject)e.nextElement();
      if(pdfObj != null)
      {
        pdfObj.setBody(body);  
      }
    }
    // The dictionary's own body is set last, through the superclass.
    super.setBody(body);
  }
  
  
  /**
   * 指定した要素が存在すればtrueを返します。無ければfalseを返します。
   * @param key 　フィールド名
   * @return 　存在
   *
   */
  public boolean isElement(String key)
  {
    // Presence is tested by a non-null get; Hashtable holds no null values, so this is the same as
    // a key check.
    if(elements.get(key) == null)
    {
      return false;
    }
    else
    {
      return true;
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
      // The clone is created through the runtime class's no-argument constructor, so subclasses
      // clone as their own type and must keep an accessible no-argument constructor.
      PDFObjectDictionary cloneDic = (PDFObjectDictionary)getClass().newInstance();
      cloneCopyData(cloneDic);
      
      String field;
      Enumeration e = elements.keys();
      for(;e.hasMoreElements();)
      {
        field = (String)e.nextElement();
        if(field != null)
        {
          // Values are fetched with getObject, so when a structure exists each value comes through
          // PDFStructure rather than straight from the map.
          PDFObject obj = getObject(field);
          if(obj != null)
          {
            // Each value is cloned with its own getClone, which gives a deep copy, and addElement
            // then applies the clone dictionary's body link and modified flag.
            cloneDic.addElement(field,obj.getClone());
          }
        }
      }
      return cloneDic;
    }
    catch(Exception e)
    {
      // Any failure, including instantiation or a failing child clone, is wrapped with error
      // number 18 and the original exception as the cause.
      throw new PDFObjectException("Dictionary Object Cloning Fault",PDFObjectException.ERRID_DIC_CLONE_OBJ_FAULT | 18,getErrObjNum(),e);
    }
  }
  
  
  /**
   * Hashtableを返します。コレクション関連の用途にのみご使用ください。
   * @return Hashtable Hashtable
   * 
   */
  public Hashtable getElements()
  {
    // The live map is returned, so changes made through it skip the modified flag and the body
    // linking done by putElement.
    return elements;
  }
}
