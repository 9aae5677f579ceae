/*
 * Canonicalizes a transform input into UTF-8 bytes without comments. Byte input is first parsed
 * into a node set by XMLContainer.getNodeSet, and the set and its excepted node are then
 * serialized by C14N.serializeSubset. The result is tagged as UTF-8, so a later getNodeSet on it
 * parses the bytes as a wrapped fragment rather than a full document.
 */
package jp.co.obtezo.xml.security.sig.transform;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Set;

import org.w3c.dom.Node;

/**
 *	Canonical XML<br>
 */
public class TransformC14N extends TransformSPI {

	public TransformC14N() {
		_logger.exiting(this.getClass().getName(), "TransformC14N" );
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
			Set list = obj.getNodeSet();
			Node exceptedNode = obj.getExceptedNode();
			// Canonicalize処理（コメントなし）
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Passing false drops comments whatever the input container's withComments flag says.
			baos.write(C14N.serializeSubset(list, exceptedNode, false));
			byte[] result = baos.toByteArray();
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
