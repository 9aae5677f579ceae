/*
 * Base class for transform algorithms. Each subclass implements perform, which turns one
 * TransformContainer into another, and may read the XMLTransform element handed over by
 * setTransform beforehand. Loading the class runs library initialization, and two text-collecting
 * tree walks serve subclasses that need a node's character content.
 */
package jp.co.obtezo.xml.security.sig.algorithm;

import java.util.Iterator;
import java.util.Set;

import jp.co.obtezo.xml.log.Logger;
import jp.co.obtezo.xml.security.Init;
import jp.co.obtezo.xml.security.sig.transform.XMLTransform;
import jp.co.obtezo.xml.security.sig.transform.XMLTransformException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * XML文書変換アルゴリズムの抽象クラス
 */
public abstract class TransformAlgorithmSpi {


  /**変換を指定したTransform要素*/
  protected XMLTransform    transform = null;


  /**
   * getClass returns the runtime subclass, so each algorithm logs under its own class name.
   */
  protected Logger        logger      = Logger.getLogger(this.getClass().getName());

  
  /**
   * クラスロード時にライブラリを初期化する
   */
  static {
    Init.init(); 
  }  
  
  
  /**
   * パッケージ内のサブクラスからのみインスタンス化可能
   */
  TransformAlgorithmSpi() {}


  /**
   * TransformをTransformAlgorithmSpiに設定する
   * @param transform 変換を指定したTransform要素
   */
  public void setTransform(XMLTransform transform) {
    this.transform = transform;
  }


  /**
   * 処理メソッド本体, サブクラスでオーバーライド
   * @param container 変換に使用するコンテナ
   * @return 変換されたコンテナ
   */
  public abstract TransformContainer perform(TransformContainer container) 
                    throws XMLTransformException;


  /**
   * ノードの集合から最初に取得できたノードのオーナードキュメントを取得する。
   * @param  refs ノードの集合
   * @return  オーナードキュメント
   */
  protected static Document getOwnerDocument(Set refs) {

    // Returns the document of the first item that can be read as a Node: the item itself if it is
    // a Document, otherwise its owner. Items that throw, such as non-Node entries, are skipped; an
    // empty set, or one where every item fails, gives null.
    Iterator  iterator = refs.iterator();
    Document  retval   = null;

    while(iterator.hasNext()) {
      try {
          Node node = (Node)iterator.next();

          if (node.getNodeType() == Node.DOCUMENT_NODE) {
            retval = (Document)node;
          } else {
              retval = node.getOwnerDocument();
          }
          break;
      } catch(Exception e){
          // 取得できない要素は読み飛ばす
      }
    }  
    return retval;
  }
  

  /**
   * 文書を走査してテキストを連結する
   * @param node 解析対象のノード
   * @param refs 対象となるノードの一覧
   * @param exceptedNode 除外ノード
   * @param sb 解析した結果
   */
  protected void treeWalk(Node node, Set refs, Node exceptedNode, StringBuffer sb) {

    boolean  visible        = true;

    // The excluded node and its whole subtree are skipped.
    if (node == exceptedNode) {
      return;
    }
    // A null refs means every node counts. Otherwise only text nodes contained in refs are
    // appended, but elements are still descended into when they are not in refs, so their visible
    // descendants are kept.
    visible = refs == null ? true : refs.contains(node);

    // Node types other than text, entity reference, document and element, such as comments,
    // attributes and processing instructions, add nothing.
    switch (node.getNodeType()) {
      case Node.TEXT_NODE:
        if(visible) {
          sb.append(node.getNodeValue());
        }
        break;        

      case Node.ENTITY_REFERENCE_NODE:
      case Node.DOCUMENT_NODE:

        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
          treeWalk(child,refs, exceptedNode,sb);
        }
        break;

      case Node.ELEMENT_NODE:

        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
          treeWalk(child,refs, exceptedNode,sb);
        }
        break;
    }
  }


  /**
   * ツリーを走査してテキストを連結する
   * @param node　対象のノード
   * @param sb 解析した結果
   */
  protected void treeWalk(Node node, StringBuffer sb) {
    Node child;

    // Only element and text children are followed. The starting node's own value is never added,
    // and all other node types are ignored.
    for (child = node.getFirstChild(); child != null; child = child.getNextSibling()) {

      switch (child.getNodeType()) {
        case Node.ELEMENT_NODE:

          treeWalk(child,sb); 
          break;

        case Node.TEXT_NODE:
          sb.append(child.getNodeValue());
          break;        
      }
    }
  }


}
