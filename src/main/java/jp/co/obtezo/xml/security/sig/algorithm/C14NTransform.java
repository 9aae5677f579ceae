/*
 * Applies inclusive canonicalization without comments to the container through C14NOmitComments,
 * then returns the canonical bytes in a new container that carries the same base URL.
 */
package jp.co.obtezo.xml.security.sig.algorithm;

import java.io.IOException;

import jp.co.obtezo.xml.security.sig.transform.XMLTransformException;
import jp.co.obtezo.xml.util.c14n.C14NOmitComments;

/**
 * 正規化を行う
 */
public class C14NTransform extends TransformAlgorithmSpi {
  public C14NTransform() {}


  /**
   * 正規化を行う
   * @param obj 変換を施したいコンテナ
   * @exception XMLTransformException 変換できない場合
   * @return 変換されたコンテナ
   */
  public TransformContainer perform(TransformContainer obj)
              throws XMLTransformException {
    logger.entering(this.getClass().getName(), "perform", new Object[]{obj});
    TransformContainer newObj  = null;

    try {
      C14NOmitComments	c14n = new C14NOmitComments();
      byte[]            result = c14n.canonicalize(obj);
      newObj  = new TransformContainer(result, obj.getBaseURL());
      
    } catch(IOException e) {
        // IOException is wrapped in XMLTransformException; only its message is kept and the
        // original exception type is dropped.
        throw new XMLTransformException("can't transform target into bytes data[" + e.getMessage() + "]");
    }
    
    logger.exiting(this.getClass().getName(), "perform", newObj);
    return newObj;
  }
}
