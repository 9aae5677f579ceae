/*
 * Wraps the SignatureValue element that holds a signature as Base64 text. A created instance
 * starts empty. XMLSignature.sign fills it through setValue, and verify reads the bytes back
 * through getValue. The inherited Base64 text methods do the encoding and decoding.
 */
package jp.co.obtezo.xml.security.sig;

import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * SignatureValueエレメントのラッピングクラスです。
 * XMLに電子署名を付加する場合に使用します。<br>
 * <br><strong>DTD:</strong><br>
 * <pre>
  &lt;!ELEMENT SignatureValue (#PCDATA)&gt;
  &lt;!ATTLIST SignatureValue
  Id ID #IMPLIED
  &gt;
</pre>
 * 
 */
public class XMLSignatureValue extends SigElement {


    /* Name of tag */
	public final static String _tagname = "SignatureValue";

    /**
	 * SignatureValue要素を生成します。
	 * @param doc SignatureValue要素の親専用ドキュメント
	 * @param namespaceSupport  有効な名前空間の一覧
	 * @throws jp.co.obtezo.xml.security.XMLSecurityException  
	 */
	public XMLSignatureValue(
		Document doc,
		Hashtable namespaceSupport)
		throws XMLSecurityException {
		// Starts with no text content; it only receives a value through setValue.
		super(doc, namespaceSupport);
		_logger.exiting(this.getClass().getName(), "XMLSignatureValue"); 
	}

	/**
	 * XML文書の要素を指定して、それをラップするインスタンスを返します。
	 * @param elem    SignatureValue要素
	 * @throws jp.co.obtezo.xml.security.XMLSecurityException  
	 */
	public XMLSignatureValue(Element elem) throws XMLSecurityException {
		super(elem);
		_logger.exiting(this.getClass().getName(), "XMLSignatureValue");
	}

	/**
	 * 電子署名値を設定します。<br>
	 * @param signatureValue   電子署名値（バイナリ）
	 */
	public void setValue(byte[] signatureValue) {
		_logger.entering(this.getClass().getName(), "setValue",
			new Object[] { signatureValue });
		// The binary value is stored as the element's Base64 text, not as raw bytes.
		setBase64Text(signatureValue);
		_logger.exiting(this.getClass().getName(), "setValue");
	}

	/**
	 * 電子署名値を取得します。<br>
	 * @return signatureValue   電子署名値（バイナリ）
	 */
	public byte[] getValue() {
		_logger.entering(this.getClass().getName(), "getValue");
		// Decodes the element's current Base64 text on each call, so a parsed element returns
		// exactly what its text encodes.
		byte[] val = getBase64Text();
		_logger.exiting(this.getClass().getName(), "getValue", val);
		return val;
	}

	/**
	 * SignatureValue要素のBaseLocalNameを返します。
	 * @return BaseLocalName
	 */
	@Override
	public String getBaseLocalName() {
		return _tagname;
	}

	/**
	 * SignatureValue要素のID属性を設定します。
	 */
	@Override
	public void setUniqueId() {
		// Passes sv as the prefix argument of the inherited setUniqueId(String).
		setUniqueId("sv");
	}

}
