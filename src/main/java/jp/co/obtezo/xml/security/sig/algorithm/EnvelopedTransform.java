/*
 * Marks the enclosing Signature element as excluded in the container so that later processing
 * leaves it out. The container is changed in place and returned, not copied.
 */
package jp.co.obtezo.xml.security.sig.algorithm;

import jp.co.obtezo.xml.security.sig.transform.XMLTransformException;

import org.w3c.dom.Node;

/**
 * TransformとしてEnveloped Signature変換を行う
 */
public class EnvelopedTransform extends TransformAlgorithmSpi {
  public EnvelopedTransform() {}


  /**
   * Signature値を無視するため、オリジナル文書からSignatureElement以下を除外するように設定する
   * @param obj 変換を施したい変更前のコンテナ
   * @exception XMLTransformException 変換できない場合
   * @return 変換済みのコンテナ
   */
  public TransformContainer perform(TransformContainer obj) 
              throws XMLTransformException { 
    logger.entering(this.getClass().getName(), "perform", new Object[]{obj});
    
    try {
      // setTransform must have been called first, because the Signature is found from the
      // Transform element's position in the tree.
      if(transform == null) {
        throw new XMLTransformException("no Transform element");  
      }
      // Climbs four parents from the Transform element. If the tree is shallower, a null parent
      // raises NullPointerException, which is then turned into XMLTransformException.
      Node  sig = 
            transform.getElement()
                        .getParentNode()	// Transforms
                        .getParentNode()	// Reference
                        .getParentNode()	// SignedInfo
                        .getParentNode()	// Signature
      ;

      obj.setExcludeNode(sig);      
    } catch(NullPointerException e) {
      throw new XMLTransformException("invalid reference uri");
    }
    
    logger.exiting(this.getClass().getName(), "perform", obj);
    return obj;
  }
}
