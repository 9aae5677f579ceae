/*
 * Wraps an XML Signature element and carries out signing and verification on it. Every creating
 * constructor builds or accepts a SignedInfo and a SignatureValue and appends them in that order.
 * The Element constructor instead looks up existing SignedInfo, SignatureValue and optional
 * KeyInfo children. setKeyInfo and addObject then extend the tree. sign and both verify methods
 * follow one path: read the SignatureMethod URI from SignedInfo, map it through the inherited
 * mapper to a JCA algorithm and provider, handle the reference digests against baseURL, and run
 * java.security.Signature over the encoded SignedInfo.
 */
package jp.co.obtezo.xml.security.sig;

import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Hashtable;

import jp.co.obtezo.xml.provider.MistyParameterSpec;
import jp.co.obtezo.xml.provider.MistyProviderException;
import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.keyInfo.XMLKeyInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Signatureエレメントのラッピングクラスです。
 * XMLに電子署名を付加する場合に使用します。<br>
 * <br><strong>DTD:</strong><br>
 * <pre>
  &lt;!ELEMENT Signature (SignedInfo, SignatureValue, KeyInfo?, Object*)&gt;
</pre>
 */
public class XMLSignature extends SigElement {

    /* Name of tag */
	public final static String _tagname = "Signature";

	/* Signature algorithm URIs */
	public static final String _RSA = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
	/**
	 * Same values as the constants in XMLSignatureMethod; the creating constructors accept them as
	 * signatureAlgorithmURI.
	 */
	public static final String _DSA = "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
	
	/* Element */
	XMLSignedInfo signedInfo = null;
	/**
	 * Stays null until setKeyInfo is called or the Element constructor finds a KeyInfo child, so
	 * getKeyInfo can return null.
	 */
	XMLKeyInfo keyInfo = null;
	/**
	 * Every constructor that completes sets this field, either to a new empty element, to the
	 * caller's instance or to the parsed child; sign writes into it and verify reads from it.
	 */
	XMLSignatureValue sigvalue = null;

	/**
	 * 新しくSignature要素を生成し、それをラッピングするインスタンスを返します。
	 * @param signatureAlgorithmURI	署名に使用するアルゴリズムのURI
	 * @throws jp.co.obtezo.xml.security.XMLSecurityException  
	 */
	public XMLSignature(String signatureAlgorithmURI)
		throws XMLSecurityException {
		super();
		_logger.finer("create SignedInfo");
		// Canonicalization is fixed to inclusive C14N with comments in every constructor that
		// builds its own SignedInfo; the caller chooses only the signature algorithm.
		signedInfo =
			new XMLSignedInfo(
				doc,
				getNamespaceSupport(),
				"http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments",
				signatureAlgorithmURI);
		// The append order follows the DTD, with SignedInfo first and SignatureValue second;
		// setKeyInfo and addObject rely on both being in place so that KeyInfo and Object land
		// after them.
		element.appendChild(signedInfo.getElement());
		_logger.finer("create SignatureValue");
		// Created empty; it only receives content when sign stores the computed signature.
		sigvalue = new XMLSignatureValue(doc, getNamespaceSupport());
		element.appendChild(sigvalue.getElement());
		_logger.exiting(this.getClass().getName(), "XMLSignature");
	}
	
	/**
	 * 新しくSignature要素を生成し、それをラッピングするインスタンスを返します。
	 * @param prefix	プレフィックス
	 * @param signatureAlgorithmURI	署名に使用するアルゴリズムのURI
	 * @throws jp.co.obtezo.xml.security.XMLSecurityException  
	 */
	public XMLSignature(String prefix, String signatureAlgorithmURI)
		throws XMLSecurityException {
		// Differs from the constructor above only by the namespace prefix handed to the
		// superclass; it builds the same SignedInfo and empty SignatureValue.
		super(prefix);
		_logger.finer("create SignedInfo");
		signedInfo =
			new XMLSignedInfo(doc, getNamespaceSupport(), "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", signatureAlgorithmURI);
		element.appendChild(signedInfo.getElement());
		_logger.finer("create SignatureValue");
		sigvalue = new XMLSignatureValue(doc, getNamespaceSupport());
		element.appendChild(sigvalue.getElement());
		_logger.exiting(this.getClass().getName(), "XMLSignature");
	}

	/**
	 * 新しくSignature要素を生成し、それをラッピングするインスタンスを返します。
	 * @param doc Signature要素の親専用ドキュメント
	 * @param signatureAlgorithmURI	署名に使用するアルゴリズムのURI
	 * @throws jp.co.obtezo.xml.security.XMLSecurityException  
	 */
	public XMLSignature(Document doc, String signatureAlgorithmURI)
		throws XMLSecurityException {
		// Delegates to the (Document, String, Hashtable, String) constructor with an empty prefix
		// and a fresh, empty namespace table.
		this(doc, "", new Hashtable(), signatureAlgorithmURI);
	}
	
	/**
	 * Signature要素を生成し、その要素をラップするインスタンスを返します。
	 * @param doc Signature要素の親専用ドキュメント
	 * @param namespaceSupport  有効な名前空間の一覧
	 * @param signatureAlgorithmURI	署名に使用するアルゴリズムのURI
	 * @throws jp.co.obtezo.xml.security.XMLSecurityException  
	 */
	public XMLSignature(
		Document doc,
		Hashtable namespaceSupport,
		String signatureAlgorithmURI)
		throws XMLSecurityException {
		super(doc, namespaceSupport);
		_logger.entering(this.getClass().getName(), "XMLSignature", 
					new Object[] { doc, namespaceSupport, signatureAlgorithmURI }); 
		_logger.finer("create SignedInfo(" + signatureAlgorithmURI + ")");
		signedInfo =
			new XMLSignedInfo(
				doc,
				getNamespaceSupport(),
				"http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments",
				signatureAlgorithmURI);
		element.appendChild(signedInfo.getElement());
		_logger.finer("create SignatureValue");
		sigvalue = new XMLSignatureValue(doc, getNamespaceSupport());
		element.appendChild(sigvalue.getElement());
		_logger.exiting(this.getClass().getName(), "XMLSignature");
	}

	/**
	 * Signature要素を生成し、その要素をラップするインスタンスを返します。
	 * @param doc Signature要素の親専用ドキュメント
	 * @param namespaceSupport  有効な名前空間の一覧
	 * @param signedInfo  XMLSignedInfoインスタンス
	 * @param sigvalue 署名値
	 * @throws jp.co.obtezo.xml.security.XMLSecurityException  
	 */
	public XMLSignature(
		Document doc,
		Hashtable namespaceSupport,
		XMLSignedInfo signedInfo,
		XMLSignatureValue sigvalue)
		throws XMLSecurityException {
		super(doc, namespaceSupport);
		_logger.entering(this.getClass().getName(), "XMLSignature",
			new Object[] {doc, namespaceSupport, signedInfo, sigvalue });
		_logger.finer("set SignedInfo(" + signedInfo + ")");
		// SignedInfo is checked and appended before SignatureValue is checked, so a null sigvalue
		// throws after SignedInfo's element is already attached here; DOM appendChild also moves a
		// node, so a SignedInfo taken from another tree is detached from it.
		if (signedInfo != null) {
			this.signedInfo = signedInfo;
			element.appendChild(signedInfo.getElement());
			_logger.finer("set SignatureValue(" + sigvalue + ")");
			if (sigvalue != null) {
				this.sigvalue = sigvalue;
				element.appendChild(sigvalue.getElement());
			} else {
				throw new XMLSigException("invalid parameter(SignatureValue = null)");
			}
		} else {
			throw new XMLSigException("invalid parameter(SignedInfo = null)");
		}
		_logger.exiting(this.getClass().getName(), "XMLSignature");
	}
	
	/**
	 * Signature要素を生成し、その要素をラップするインスタンスを返します。
	 * @param doc Signature要素の親専用ドキュメント
	 * @param prefix	プレフィックス
	 * @param signatureAlgorithmURI	署名に使用するアルゴリズムのURI
	 * @throws jp.co.obtezo.xml.security.XMLSecurityException  
	 */
	public XMLSignature(
		Document doc,
		String prefix,
		String signatureAlgorithmURI)
		throws XMLSecurityException {
		// Same delegation as the (Document, String) form, but keeps the caller's prefix.
		this(doc, prefix, new Hashtable(), signatureAlgorithmURI);
	}
	
	/**
	 * Signature要素を生成し、その要素をラップするインスタンスを返します。
	 * @param doc Signature要素の親専用ドキュメント
	 * @param prefix	プレフィックス
	 * @param namespaceSupport  有効な名前空間の一覧
	 * @param signatureAlgorithmURI	署名に使用するアルゴリズムのURI
	 * @throws jp.co.obtezo.xml.security.XMLSecurityException  
	 */
	public XMLSignature(
		Document doc,
		String prefix,
		Hashtable namespaceSupport,
		String signatureAlgorithmURI)
		throws XMLSecurityException {
		super(doc, prefix, namespaceSupport);
		_logger.entering(this.getClass().getName(), "XMLSignature", 
					new Object[] { doc, prefix, namespaceSupport, signatureAlgorithmURI }); 
		_logger.finer("create SignedInfo(" + signatureAlgorithmURI + ")");
		signedInfo =
			new XMLSignedInfo(
				doc,
				getNamespaceSupport(),
				"http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments",
				signatureAlgorithmURI);
		element.appendChild(signedInfo.getElement());
		_logger.finer("create SignatureValue");
		sigvalue = new XMLSignatureValue(doc, getNamespaceSupport());
		element.appendChild(sigvalue.getElement());
		_logger.exiting(this.getClass().getName(), "XMLSignature");
	}
		
	/**
	 * Signature要素を生成し、その要素をラップするインスタンスを返します。
	 * @param doc Signature要素の親専用ドキュメント
	 * @param signedInfo  XMLSignedInfoインスタンス
	 * @param sigvalue 署名値
	 * @throws jp.co.obtezo.xml.security.XMLSecurityException  
	 */
	public XMLSignature(
		Document doc,
		XMLSignedInfo signedInfo,
		XMLSignatureValue sigvalue)
		throws XMLSecurityException {
		// Follows the same null rules as the namespace-table variant, but uses the single-argument
		// superclass constructor and logs no entry.
		super(doc);
		_logger.finer("set SignedInfo(" + signedInfo + ")");
		if (signedInfo != null) {
			this.signedInfo = signedInfo;
			element.appendChild(signedInfo.getElement());
			_logger.finer("set SignatureValue(" + sigvalue + ")");
			if (sigvalue != null) {
				this.sigvalue = sigvalue;
				element.appendChild(sigvalue.getElement());
			} else {
				throw new XMLSigException("invalid parameter(SignatureValue = null)");
			}
		} else {
			throw new XMLSigException("invalid parameter(SignedInfo = null)");
		}
		_logger.exiting(this.getClass().getName(), "XMLSignature");
	}
	
	/**
	 * Signature要素を生成し、その要素をラップするインスタンスを返します。
	 * @param doc Signature要素の親専用ドキュメント
	 * @param prefix	プレフィックス
	 * @param signedInfo  XMLSignedInfoインスタンス
	 * @param sigvalue 署名値
	 * @throws jp.co.obtezo.xml.security.XMLSecurityException  
	 */
	public XMLSignature(
		Document doc,
		String prefix,
		XMLSignedInfo signedInfo,
		XMLSignatureValue sigvalue)
		throws XMLSecurityException {
		// Delegates with a fresh, empty namespace table.
		this(doc, prefix, new Hashtable(), signedInfo, sigvalue);
	}

	/**
	 * Signature要素を生成し、その要素をラップするインスタンスを返します。
	 * @param doc Signature要素の親専用ドキュメント
	 * @param prefix	プレフィックス
	 * @param namespaceSupport  有効な名前空間の一覧
	 * @param signedInfo  XMLSignedInfoインスタンス
	 * @param sigvalue 署名値
	 * @throws jp.co.obtezo.xml.security.XMLSecurityException  
	 */
	public XMLSignature(
		Document doc,
		String prefix,
		Hashtable namespaceSupport,
		XMLSignedInfo signedInfo,
		XMLSignatureValue sigvalue)
		throws XMLSecurityException {
		super(doc, prefix, namespaceSupport);
		_logger.finer("set SignedInfo(" + signedInfo + ")");
		if (signedInfo != null) {
			this.signedInfo = signedInfo;
			element.appendChild(signedInfo.getElement());
			_logger.finer("set SignatureValue(" + sigvalue + ")");
			if (sigvalue != null) {
				this.sigvalue = sigvalue;
				element.appendChild(sigvalue.getElement());
			} else {
				throw new XMLSigException("invalid parameter(SignatureValue = null)");
			}
		} else {
			throw new XMLSigException("invalid parameter(SignedInfo = null)");
		}
		_logger.exiting(this.getClass().getName(), "XMLSignature");
	}

	/**
	 * Signature要素を生成し、その要素をラップするインスタンスを返します。
	 * @param doc Signature要素の親専用ドキュメント
	 * @param prefix	プレフィックス
	 * @param namespaceSupport  有効な名前空間の一覧
	 * @param signedInfo  XMLSignedInfoインスタンス
	 * @throws jp.co.obtezo.xml.security.XMLSecurityException  
	 */
	public XMLSignature(
		Document doc,
		String prefix,
		Hashtable namespaceSupport,
		XMLSignedInfo signedInfo)
		throws XMLSecurityException {
		// Accepts a ready SignedInfo but always creates a new, empty SignatureValue for sign to
		// fill.
		super(doc, prefix, namespaceSupport);
		_logger.finer("set SignedInfo(" + signedInfo + ")");
		if (signedInfo != null) {
			this.signedInfo = signedInfo;
			element.appendChild(signedInfo.getElement());
			_logger.finer("create SignatureValue");
			sigvalue = new XMLSignatureValue(doc, getNamespaceSupport());
			element.appendChild(sigvalue.getElement());
		} else {
			throw new XMLSigException("invalid parameter(SignedInfo = null)");
		}
		_logger.exiting(this.getClass().getName(), "XMLSignature");
	}

	/**
	 * XML文書の要素を指定して、それをラップするインスタンスを返します。
	 * @param elem    Signature要素
	 * @throws jp.co.obtezo.xml.security.XMLSecurityException  
	 */
	public XMLSignature(Element elem) throws XMLSecurityException {
		// Only the first direct child of each kind in the XML Signature namespace (index 0) is
		// used. SignedInfo and SignatureValue are required, and SignedInfo is checked first. A
		// missing KeyInfo only logs a warning and leaves keyInfo null. Object children are not
		// wrapped here; getObject wraps them on demand.
		super(elem);
		Element child;
		// SignedInfo
		if ((child = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", "SignedInfo", 0)) != null) {
			_logger.finer("create SignedInfo");
			signedInfo = new XMLSignedInfo(child);
			// SignatureValue
			if ((child = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", XMLSignatureValue._tagname, 0)) != null) {
				_logger.finer("create SignatureValue");
				sigvalue = new XMLSignatureValue(child);
				// KeyInfo (Optional)
				if ((child = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", "KeyInfo", 0)) != null) {
					_logger.finer("create KeyInfo");
					keyInfo = new XMLKeyInfo(child);
				} else {
					_logger.warning("no KeyInfo element");
				}
			} else {
				throw new XMLSigException("no SignatureValue element");
			}
		} else {
			throw new XMLSigException("no SignedInfo element");
		}
		_logger.exiting(this.getClass().getName(), "XMLSignature");
	}

	/**
	 * signature要素のSignedInfo要素をラップするインスタンスを返します。
	 * @return signedInfo SignedInfo要素のラッパー
	 */
	public XMLSignedInfo getSignedInfo() {
		_logger.exiting(this.getClass().getName(), "getSignedInfo", signedInfo);
		return signedInfo;
	}
	
	/**
	 * Signature要素のSignatureValue要素のラッパーを返します。
	 * @return sigvalue SignatureValue要素のラッパー
	 */
	public XMLSignatureValue getSignatureValue() {
		_logger.exiting(this.getClass().getName(), "getSignatureValue", sigvalue);
		return sigvalue;
	}

	/**
	 * Signature要素のKeyInfo要素のラッパーを返します。
	 * @return keyInfo KeyInfo要素のラッパー
	 */
	public XMLKeyInfo getKeyInfo() {
		_logger.exiting(this.getClass().getName(), "getKeyInfo", keyInfo);
		return keyInfo;
	}
	
	/**
	 * Signature要素のObject要素のラッパーを返します。
	 * このメソッドで指定可能な第一引数はgetObjectLength()メソッドで返される値
	 * の範囲内に限られます。<br>
	 * @return XMLObject Object要素のラッパー
	 * @param index 何番目のObject要素か
	 * @throws jp.co.obtezo.xml.security.XMLSecurityException  
	 */
	public XMLObject getObject(int index) throws XMLSecurityException {
		_logger.entering(this.getClass().getName(), "getObject",  new Object[] { Integer.valueOf(index) } );
		XMLObject retval = null;
		// The index is zero-based among direct Object children, matching getObjectLength. An
		// out-of-range index gives null with a warning rather than an exception, and each call
		// wraps the element in a new XMLObject.
		Element elem = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", "Object", index);
		if (elem != null) {
			retval = new XMLObject(elem);
		} else {
			_logger.warning("no Object element"); 
		}
		_logger.exiting(this.getClass().getName(), "getObject", retval);
		return retval;
	}
	
	/**
	 * Signature要素のObject要素の個数を返します。
	 * @return int Object要素の数
	 */
	public int getObjectLength() {
		// Valid getObject indexes run from 0 to this count minus one; example: with 2 Objects,
		// indexes 0 and 1.
		return getLength("http://www.w3.org/2000/09/xmldsig#", "Object");
	}
	
	/**
	 * Signature要素のキー情報を設定します。
	 * 本メソッドはObjectエレメントタグの前にキー情報を設定します。<br>
	 * 本メソッドを複数回呼び出すと、直前に設定されたキー情報が上書きされます。
	 * @param keyInfo キー情報
	 * @throws jp.co.obtezo.xml.security.sig.XMLSigException
	 */
	public void setKeyInfo(XMLKeyInfo keyInfo) throws XMLSigException {
		_logger.entering(this.getClass().getName(), "setKeyInfo", new Object[] { keyInfo });
		
		// A previous KeyInfo is removed before the new one is inserted, so this method keeps at
		// most one KeyInfo child. The old element must still be a child of this element, or DOM
		// removeChild throws.
		if (keyInfo != null) {
			if (this.keyInfo != null) {
				_logger.finer("delete previous keyInfo");
				element.removeChild(this.keyInfo.getElement());
			}
			this.keyInfo = keyInfo;
			// add KeyInfo
			Element obj = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", "Object", 0);
			if (obj != null) {
				_logger.finer("insertBefore");
				element.insertBefore(keyInfo.getElement(), obj);
			} else {
				_logger.finer("append");
				element.appendChild(keyInfo.getElement());
			}
		} else { 
			throw new XMLSigException("invalid parameter(KeyInfo = null)");
		}
		_logger.exiting(this.getClass().getName(), "setKeyInfo");
	}
	
	/**
	 * Signature要素にObject要素を追加します。<br>
	 * 本メソッドを複数回呼び出すと、呼出ごとに引数で指定されたObject要素を
	 * 追加するため既存のObject要素は残ります。
	 * @param object  追加するObject要素
	 * @throws jp.co.obtezo.xml.security.sig.XMLSigException
	 */
	public void addObject(XMLObject object) throws XMLSigException {
		// Objects are always appended at the end and earlier ones stay; a later setKeyInfo still
		// puts KeyInfo before all of them.
		if (object != null) {
			element.appendChild(object.getElement());
		} else {
			throw new XMLSigException("invalid parameter(Object = null)");
		}
	}
	
	/**
	 * 電子署名を生成します。<br>
	 * このメソッドは署名対象文書中のURIが相対URIの場合に相対URIを解決するために
	 * 引数にベースとなるURIを受け付けます。この値がnullの場合は
	 * 例外を発生します。<br>
	 * 直接署名する前にSignedInfo要素に対する処理をすべて実行済みであることが
	 * 要求されます。(例えば,Reference要素の数や署名アルゴリズムなど)<br>
	 * @param priKey		署名に使用する秘密鍵
	 * @param baseURL      ベースとなるURI
	 * @throws jp.co.obtezo.xml.security.XMLSecurityException
	 */
	public void sign(PrivateKey priKey, URL baseURL)
		throws XMLSecurityException {
		// only the key algorithm is logged, never the key itself
		_logger.entering(this.getClass().getName(), "sign", 
			new Object[] { priKey == null ? null : priKey.getAlgorithm(), baseURL });
		// The key is checked before baseURL, so when both are null the message names PriKey.
		if (priKey != null) {
			if (baseURL != null) {
				try {
					// generate algorithm
					String algorithmURI =
						signedInfo.getSignatureMethod().getSignatureMethodURI();
					// The inherited mapper turns the SignatureMethod URI into a provider name and
					// a JCA algorithm name. A null or empty provider raises
					// IllegalArgumentException, which none of the catch clauses handle, so it
					// leaves the method unwrapped.
					String provider = mapper.getProvider(algorithmURI);
					String algorithm = mapper.getAlgorithmName(algorithmURI);
					if (provider == null || provider.length() == 0) {
						throw new IllegalArgumentException("missing provider");
					}
					_logger.finer("algorithmURI = " + algorithmURI);
					_logger.finer("provider = " + provider);
					_logger.finer("algorithm = " + algorithm);

					// generate signature
					Signature sig = Signature.getInstance(algorithm, provider);
                    
					// generate digest
					element.getOwnerDocument().normalizeDocument();
					signedInfo.generateDigest(baseURL);

					// generate sign data
					byte[] data = signedInfo.getEncoded();
					// The data was encoded after generateDigest ran, so the signed bytes include
					// the freshly computed reference digests; swapping those two steps would sign
					// SignedInfo without them.
					sig.initSign(priKey);
					sig.update(data);
					// These raw signature bytes go to the SignatureValue, whose setValue stores
					// them as Base64 text.
					byte[] result = sig.sign();
					
					// set generated value set to signature
					getSignatureValue().setValue(result);

				} catch (NoSuchAlgorithmException e) {
					// Checked JCA exceptions are rewrapped as XMLSigException carrying only the
					// original message; the original exception is not attached as a cause.
					throw new XMLSigException("NoSuchAlgorithm:" + e.getMessage());
				} catch (NoSuchProviderException e) {
					throw new XMLSigException("NoSuchProvider:" + e.getMessage());
				} catch (InvalidKeyException e) {
					throw new XMLSigException("InvalidKey:" + e.getMessage());
				} catch (SignatureException e) {
					throw new XMLSigException("Signature:" + e.getMessage());
				}
			} else {
				throw new XMLSigException("invalid parameter(baseURL = null)");
			}
		} else {
			throw new XMLSigException("invalid parameter(PriKey = null)");
		}
		_logger.exiting(this.getClass().getName(), "sign");
	}

	/**
	 * 電子署名を検証します。<br>
	 * このメソッドは署名対象文書中のURIが相対URIの場合に相対URIを解決するために
	 * 引数にベースとなるURIを受け付けます。この値がnullの場合は
	 * 例外を発生します。<br>
	 * @param signerCert    署名者の電子証明書
	 * @param baseURL      ベースとなるURI
	 * @return					true: 検証成功, false: 検証失敗
	 * @throws jp.co.obtezo.xml.security.XMLSecurityException
	 */
	public boolean verify(Certificate signerCert, URL baseURL)
		throws XMLSecurityException {
		_logger.entering(this.getClass().getName(), "verify", 
			new Object[] { signerCert, baseURL });
		// Stays false when the digest check fails.
		boolean retval = false;
		if (signerCert != null) {
			if (baseURL != null) {
				try {
					// generate algorithm
					String algorithmURI =
						signedInfo.getSignatureMethod().getSignatureMethodURI();
					// Uses the same algorithm and provider lookup as sign, with the same unwrapped
					// IllegalArgumentException when no provider is mapped.
					String provider = mapper.getProvider(algorithmURI);
					String algorithm = mapper.getAlgorithmName(algorithmURI);
					if (provider == null || provider.length() == 0) {
						throw new IllegalArgumentException("missing provider");
					}

					// generate signature
					Signature sig = Signature.getInstance(algorithm, provider);

					// verify digest value
					if ((retval = signedInfo.verifyDigest(baseURL))) {
						// generate sign data
						byte[] data = signedInfo.getEncoded();
						// Reached only when verifyDigest returned true; the stored signature bytes
						// are decoded from the SignatureValue's Base64 text.
						byte[] sign = getSignatureValue().getValue();

						// verify signeture
						sig.initVerify(signerCert);
						sig.update(data);	
						// The result now rests on the cryptographic check alone: matching digests
						// with a signature made by another key give false, not an exception.
						retval = sig.verify(sign);
					} else {
						// retval already holds false from the assignment in the condition, so the
						// method returns false without checking the signature.
						_logger.warning("invalid digest");
					}
				} catch (NoSuchAlgorithmException e) {
					throw new XMLSigException("NoSuchAlgorithm:" + e.getMessage());
				} catch (NoSuchProviderException e) {
					throw new XMLSigException("NoSuchProvider:" + e.getMessage());
				} catch (InvalidKeyException e) {
					throw new XMLSigException("InvalidKey:" + e.getMessage());
				} catch (SignatureException e) {
					throw new XMLSigException("Signature:" + e.getMessage());
				}
			} else {
				throw new XMLSigException("invalid parameter(baseURL = null)");
			}
		} else {
			// The certificate is checked before baseURL, so when both are null the message names
			// SignerCert.
			throw new XMLSigException("invalid parameter(SignerCert = null)");
		}
		_logger.exiting(this.getClass().getName(), "verify", Boolean.valueOf(retval));
		return retval;
	}
	
	/**
	 * 電子署名を検証します。<br>
	 * 本メソッドはMisty署名値のみに対応します。他の署名アルゴリズムを使用した
	 * 場合の結果は保証されません。<br>
	 * このメソッドは署名対象文書中のURIが相対URIの場合に相対URIを解決するために
	 * 引数にベースとなるURIを受け付けます。<br>
	 * @param signerCert    署名者の電子証明書
	 * @param myCert		検証者自身の電子証明書(Misty署名値のみ必須)
	 * @param crl	    検証者自身のCRL送信フラグ(Misty署名値のみ)
	 * @param baseURL       ベースとなるURI
	 * @return					true: 検証成功, false: 検証失敗
	 * @throws XMLSigException 署名検証に関してエラーが発生した場合
  	 * @see jp.co.obtezo.xml.provider.MistyParameterSpec
	 */
	public boolean verify(
		Certificate signerCert,
		Certificate myCert,
		boolean crl,
		URL baseURL)
		throws XMLSigException, XMLSecurityException {
		_logger.entering(this.getClass().getName(), "verify", 
			new Object[] { signerCert, myCert, Boolean.valueOf(crl), baseURL });
		boolean retval = false;
		// Only the two certificates are checked here; baseURL goes to verifyDigest as given.
		if (signerCert != null && myCert != null) {
			try {
				// generate algorithm
				String algorithmURI =
					signedInfo.getSignatureMethod().getSignatureMethodURI();
				String provider = mapper.getProvider(algorithmURI);
				String algorithm = mapper.getAlgorithmName(algorithmURI);
				if (provider == null || provider.length() == 0) {
					throw new IllegalArgumentException("missing provider");
				}

				// generate signature
				Signature sig = Signature.getInstance(algorithm, provider);

				// verify digest value
				if ((retval = signedInfo.verifyDigest(baseURL))) {
					// generate sign data
					byte[] data = signedInfo.getEncoded();
					byte[] sign = getSignatureValue().getValue();

					// verify signeture
					AlgorithmParameterSpec spec = new MistyParameterSpec(myCert, crl);
					// MistyParameterSpec carries myCert and the crl flag to the provider; it is
					// set before initVerify and update, in that order.
					sig.setParameter(spec);
					sig.initVerify(signerCert);
					sig.update(data);	

					retval = sig.verify(sign);
				} else {
					// On a digest mismatch the method returns false without consulting the
					// provider.
					_logger.warning("invalid digest");
				}
			} catch (InvalidAlgorithmParameterException e) {
				// Handles two more cases than the other verify, rejected parameters and
				// MistyProviderException, each rewrapped with only its message.
				throw new XMLSigException("InvalidAlgorithmParameter:" + e.getMessage());
			} catch (NoSuchAlgorithmException e) {
				throw new XMLSigException("NoSuchAlgorithm:" + e.getMessage());
			} catch (NoSuchProviderException e) {
				throw new XMLSigException("NoSuchProvider:" + e.getMessage());
			} catch (InvalidKeyException e) {
				throw new XMLSigException("InvalidKey:" + e.getMessage());
			} catch (MistyProviderException e) {
				throw new XMLSigException("MistyProvider:" + e.getMessage());
			} catch (SignatureException e) {
				throw new XMLSigException("Signature:" + e.getMessage());
			}
		} else {
			throw new XMLSigException("invalid parameter(SignerCert = null or MyCert = null)");
		}
		_logger.exiting(this.getClass().getName(), "verify", Boolean.valueOf(retval));
		return retval;
	}
	
	/**
	 * Signature要素のBaseLocalNameを返します。
	 * @return BaseLocalName
	 */
	@Override
	public String getBaseLocalName() {
		return _tagname;
	}

	/**
	 * Signature要素のID属性を設定します。
	 */
	@Override
	public void setUniqueId() {
		// Passes sig as the prefix argument of the inherited setUniqueId(String).
		setUniqueId("sig");
	}

}
