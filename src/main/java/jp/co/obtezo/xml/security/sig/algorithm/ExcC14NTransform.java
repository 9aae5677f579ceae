/*
 * Applies exclusive canonicalization without comments, passing the inclusive namespace prefix list
 * taken from the Transform element. The bytes are wrapped in a new container that keeps the same
 * base URL.
 */
package jp.co.obtezo.xml.security.sig.algorithm;

import java.io.IOException;

import jp.co.obtezo.xml.security.sig.transform.XMLTransformException;
import jp.co.obtezo.xml.util.c14n.ExcC14NOmitComments;

/**
 * 正規化を行う
 */
public class ExcC14NTransform extends TransformAlgorithmSpi {

  /**
   * 本クラスは他からインスタンス化可能
   */
  public ExcC14NTransform() {}

  /**
   * Exclusive XML Canonicalizationを行う
   * @param obj  変換を施したいコンテナ
   * @exception XMLTransformException 変換できない場合
   * @return 変換されたコンテナ
   */
  public TransformContainer perform(TransformContainer obj)
              throws XMLTransformException {
    TransformContainer  newObj              = null;
    String              inclusiveNamespaces	= "";

    try {

      // If no Transform element has been set, the initial empty string is passed as the prefix
      // list instead.
      if(transform !=  null) {
        inclusiveNamespaces = transform.getInclusiveNamespaces();
      }
      ExcC14NOmitComments c14n   = new ExcC14NOmitComments();
      byte[]              result = c14n.canonicalize(obj, inclusiveNamespaces);
      newObj  = new TransformContainer(result, obj.getBaseURL());

    } catch(IOException e) {
        throw new XMLTransformException("can't transform target into bytes data[" + e.getMessage() + "]");
    }
    return newObj;
  }
}
