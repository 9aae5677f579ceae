/*
 * Removes the enclosing signature from the reference input by marking it as the excepted node; the
 * node set itself is passed on unchanged. setTransform must have been called first, because the
 * signature is found by climbing up from the Transform element.
 */
package jp.co.obtezo.xml.security.sig.transform;

import org.w3c.dom.Node;

/**
 *	Enveloped Signature Transform
 */
public class TransformEnveloped extends TransformSPI {

	/**
	 *	コンストラクタ。<br>
	 */
	public TransformEnveloped() {
		_logger.exiting(this.getClass().getName(), "TransformEnveloped" );
	}

	/**
	 *	envelope transform を実行する。<br>
	 *	署名ノードを除外ノードとして設定し、ノードセットから省く。
	 *	@param obj 入力の XML dsig ドキュメント。
	 *	@return 変換された XML dsig ドキュメント。
	 *	@exception XMLTransformException：fatal error が発生した場合。
	 */
	@Override
	public XMLContainer perform(XMLContainer obj) throws XMLTransformException {
		_logger.entering(this.getClass().getName(), "perform", new Object[] { obj });
		XMLContainer newObj = null;
		try {
			if (transform == null) {
				throw new XMLTransformException("no Transform element");
			}
			// ds:Signature ノードを取得する
			/* Transform -> Transforms -> Reference -> SignedInfo -> Signature
			   つまり、さらに４つ親に登れば、ds:Signature ノードを指すはずである。
			*/
			Node sig;
			// If any ancestor along the four-step climb is missing, a NullPointerException is
			// thrown, which is caught below and reported as an invalid Reference URI.
			sig = transform.getElement().getParentNode().getParentNode().getParentNode().getParentNode();
			// A signature that is the document element would exclude the whole document, so this
			// case is rejected.
			if (sig.getOwnerDocument().getDocumentElement() == sig) {
				throw new XMLTransformException("invalid Reference URI");
			}
			// 新しい XMLContainer を作成
			newObj = new XMLContainer(obj.getNodeSet(), obj.getBaseURL());
			// 除外ノードを設定し、コメント有無とエンコーディングを引き継ぐ
			newObj.setExceptedNode(sig);
			newObj.setWithComments(obj.getWithComments());
			newObj.setEncoding(obj.getEncoding());
		} catch (NullPointerException e) {
			throw new XMLTransformException("invalid Reference URI");
		}
		_logger.exiting(this.getClass().getName(), "perform", newObj);
		return newObj;
	}

}
