/*
 * Works like exclusive canonicalization without comments, but goes through ExcC14NWithComments so
 * comments are kept. The inclusive namespace prefixes come from the Transform element when one has
 * been set.
 */
package jp.co.obtezo.xml.security.sig.algorithm;

import java.io.IOException;

import jp.co.obtezo.xml.security.sig.transform.XMLTransformException;
import jp.co.obtezo.xml.util.c14n.ExcC14NWithComments;

/**
 * 正規化を行う
 */
public class ExcC14NwithCTransform extends TransformAlgorithmSpi {

  /**
   * 本クラスは他からインスタンス化可能
   */
  public ExcC14NwithCTransform() {}


  /**
   * Exclusive XML Canonicalizationを行う
   * @param obj 変換を施したいコンテナ
   * @exception XMLTransformException 変換できない場合
   * @return 変換されたコンテナ
   */
  public TransformContainer perform(TransformContainer obj) 
              throws XMLTransformException {
    TransformContainer  newObj              = null;
    String              inclusiveNamespaces	= "";

    try {
      // With no Transform set, the empty string initialised above is passed on unchanged.
      if(transform !=  null) {
        inclusiveNamespaces = transform.getInclusiveNamespaces();
      }
      ExcC14NWithComments c14n   = new ExcC14NWithComments();
      byte[]              result = c14n.canonicalize(obj, inclusiveNamespaces);
      newObj  = new TransformContainer(result, obj.getBaseURL());
      
    } catch(IOException e) {
        // I/O failures are rethrown as XMLTransformException carrying only the original message.
        throw new XMLTransformException("can't transform target into bytes data[" + e.getMessage() + "]");
    }
    
    return newObj;
  }
}
