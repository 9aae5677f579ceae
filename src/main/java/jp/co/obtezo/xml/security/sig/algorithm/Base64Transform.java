/*
 * Base64-decodes the content of a transform container into a new byte container that keeps the
 * same base URL. Containers holding bytes are decoded directly, while containers holding a node
 * first have their text gathered.
 */
package jp.co.obtezo.xml.security.sig.algorithm;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import jp.co.obtezo.xml.security.sig.transform.XMLTransformException;
import jp.co.obtezo.xml.security.sig.transform.Base64;

import org.w3c.dom.Node;

/**
 * TransformとしてBase64デコードを行う
 */
public class Base64Transform extends TransformAlgorithmSpi {
  public Base64Transform() {}


  /**
   * Base64デコードを行う
   * @param obj 変換を施したいコンテナ
   * @exception XMLTransformException 変換できない場合
   * @return 変換されたコンテナ
   */
  public TransformContainer perform(TransformContainer obj) 
              throws XMLTransformException {
    logger.entering(this.getClass().getName(), "perform", new Object[]{obj});
    TransformContainer  newObj  = null;
    byte[]              bytes   = null;
    Node                node    = null;
    StringBuffer        sb      = null;
    String              base64String;

    try {

      switch( obj.getType()) {

      // Types 1 and 3 are read through getBytes, interpreted as UTF-8 text and then decoded.
      case 1:
      case 3:

        base64String  = new String(obj.getBytes(), "UTF-8");
        bytes         = Base64.decode(base64String);
        newObj        = new TransformContainer(bytes, obj.getBaseURL());
        break;

      case 2:

        node   = obj.getNode();

        // A text node is replaced by its parent, so treeWalk collects all the sibling text and any
        // text nested in child elements. The starting node's own value is never appended, only its
        // descendants' values.
        if( node.getNodeType()  == Node.TEXT_NODE) {
          node =  node.getParentNode();
        }
        sb     = new StringBuffer();
        this.treeWalk(node, sb);
        bytes = Base64.decode(sb.toString());
        newObj = new TransformContainer(bytes, obj.getBaseURL());
        break;

      // Any other type yields an empty byte array instead of an error.
      default:
        newObj = new TransformContainer(new byte[0], obj.getBaseURL());
        break;
      }
    } catch( UnsupportedEncodingException e) {
        throw new XMLTransformException(e.getClass().getName() + "[" + e.getMessage() +"]");

    } catch(IOException e) {
        throw new XMLTransformException(e.getClass().getName() + "[" + e.getMessage() +"]");
    }

    logger.exiting(this.getClass().getName(), "perform", newObj);
    return newObj;
  }
}
