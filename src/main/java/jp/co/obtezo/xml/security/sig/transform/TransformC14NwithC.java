/*
 * Canonicalizes a transform input into UTF-8 bytes, keeping comments only when the input
 * container's withComments flag is set; that flag defaults to true. The steps match TransformC14N:
 * get the node set (parsing bytes if needed), serialize it without the excepted node's subtree
 * through C14N.serializeSubset, and wrap the bytes in a new container with the same base URL.
 */
package jp.co.obtezo.xml.security.sig.transform;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Set;

import org.w3c.dom.Node;

/**
 * Canonical XML（コメント付き）
 */
public class TransformC14NwithC extends TransformSPI {
	
	/**
	 * コンストラクタ。
	 */
	public TransformC14NwithC() {
		_logger.exiting(this.getClass().getName(), "TransformC14NwithC" );
	}
	
	/**
	 *	XML dsig transform を実行する。
	 *	
	 *	@param obj 入力の XML ドキュメント。
	 *	@return 変換された XML ドキュメント。
	 *	@exception XMLTransformException：fatal error が発生した場合。
	 */
	@Override
	public XMLContainer perform(XMLContainer obj) throws XMLTransformException {
		_logger.entering(this.getClass().getName(), "perform", new Object[] { obj });
		XMLContainer newObj = null;
		try {
			// Canonicalize処理
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Set list = obj.getNodeSet();
			Node exceptedNode = obj.getExceptedNode();
			boolean withComments = obj.getWithComments();
			baos.write(C14N.serializeSubset(list, exceptedNode, withComments));
			byte[] result = baos.toByteArray();
			// The decoded string is used only for logging; an IOException here, including
			// UnsupportedEncodingException, becomes XMLTransformException.
			_logger.finer(new String(result, "UTF-8"));
			newObj = new XMLContainer(result, obj.getBaseURL());
			newObj.setBaseURL(obj.getBaseURL());
			newObj.setEncoding("UTF-8");
		} catch (IOException e) {
			// UnsupportedEncodingException もここで処理される
			throw new XMLTransformException("IOException:" + e.getMessage());
		}
		_logger.exiting(this.getClass().getName(), "perform", newObj);
		return newObj;
	}
}
