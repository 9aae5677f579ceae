/*
 * Applies inclusive canonicalization that keeps comments, through C14NWithComments, and wraps the
 * resulting bytes in a new container carrying the input's base URL.
 */
package jp.co.obtezo.xml.security.sig.algorithm;

import java.io.IOException;

import jp.co.obtezo.xml.security.sig.transform.XMLTransformException;
import jp.co.obtezo.xml.util.c14n.C14NWithComments;

/**
 * コメント有り正規化を行う
 */
public class C14NwithCTransform extends TransformAlgorithmSpi {

  /**
   * 本クラスは他からインスタンス化可能
   */
  public C14NwithCTransform() {}

  /**
   * 正規化を行う
   * @param obj 変換を施したいコンテナ
   * @exception XMLTransformException 変換できない場合
   * @return 変換されたコンテナ
   */
  public TransformContainer perform(TransformContainer obj) 
              throws XMLTransformException { 
    logger.entering(this.getClass().getName(), "perform", new Object[]{obj});
    TransformContainer  newObj             = null;
    
    try {
      C14NWithComments  c14n = new C14NWithComments();
      byte[]            result  = c14n.canonicalize(obj);
      newObj  = new TransformContainer(result, obj.getBaseURL());
      
    } catch (IOException e) {
        // Canonicalization I/O failures surface as XMLTransformException with the original message
        // appended; the original exception type is not kept.
        throw new XMLTransformException("can't transform target into bytes data[" + e.getMessage() + "]");
    }
    
    logger.exiting(this.getClass().getName(), "perform", newObj);
    return  newObj;
  }
}
