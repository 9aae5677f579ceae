/*
 * Holds an encoded certificate as the Base64 text of a ds:X509Certificate element. Building goes
 * from a Certificate to bytes through getEncoded, then to text through setBase64Text. Reading
 * reverses this: the bytes from getBase64Text are parsed by a CertificateFactory, whose algorithm
 * and provider come from the inherited mapper under the rawX509Certificate type URI. The byte and
 * string getters skip parsing and return the stored content directly.
 */
package jp.co.obtezo.xml.security.sig.keyInfo;

import java.io.ByteArrayInputStream;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Hashtable;

import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.SigElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * X509Certificate Element
 *
 * <p>
 * &lt;X509Certificate Id="XMLID"&gt;
 * <br>(text)<br>
 * &lt;/X509Certificate&gt;
 * </p>
 */
public
class XMLX509Certificate extends SigElement {
	//==========================================================
	// CLASS VARIABLES
	//==========================================================
	public static final String _tagname = "X509Certificate";

	//==========================================================
	// CLASS CONSTANTS
	//==========================================================
	/* ds:X509Certificate URI */
	public static final String _X509TYPE = "http://www.w3.org/2000/09/xmldsig#rawX509Certificate";

	//==========================================================
	// CONSTRUCTORS AND FINALIZER
	//==========================================================
	/**
	 * Creates an <TT>XMLX509Certificate</TT> object from a certificate.
	 *
	 * @param doc      An XML document.
	 * @param nsString Namespace String
	 * @param cert     X.509Certificate
	 * @exception XMLKeyInfoException
	 */
	public XMLX509Certificate(Document doc, Hashtable nsString, Certificate cert)
        throws XMLSecurityException {
		// The certificate is written into the element that this super call sets up.
		super(doc, nsString);

		_logger.finer("set certificate(" + cert + ")");

		// A null certificate is rejected rather than left as an empty element. An encoding failure
		// is rethrown as XMLKeyInfoException carrying only the cause's message.
		if(cert != null) {
			try {
				// getEncoded returns the certificate's encoded bytes, and setBase64Text stores
				// them as the element's text.
				setBase64Text(cert.getEncoded());
			} catch(CertificateEncodingException e) {
				throw new XMLKeyInfoException("CertificateEncoding:" + e.getMessage());
			}
		} else {
			throw new XMLKeyInfoException("invalid paramter(cert = null)");
		}

		_logger.exiting(this.getClass().getName(), "XMLX509Certificate");
	}

	/**
	 * Retrieves XMLX509Certificate element template from an XML file.
	 *
	 * @param elem <br>X509CertificateElement
	 * @exception XMLSecurityException
	 */
	public XMLX509Certificate(Element elem) throws XMLSecurityException {
		super(elem);

		_logger.exiting(this.getClass().getName(), "XMLX509Certificate");
	}

	//==========================================================
	// INSTANCE METHODS
	//==========================================================

	/**
	 * 証明書を返す.
	 *
	 * @return X.509証明書
	 * @exception XMLKeyInfoException
	 */
	public Certificate getCertificate() throws XMLKeyInfoException {
		// Parses the element's content on every call; no parsed certificate is cached.
		_logger.entering(this.getClass().getName(), "getCertificate");

		Certificate x509Crt =  null;

		// アルゴリズムの取得
		String provider = mapper.getProvider(_X509TYPE);
		// Both names come from the mapper under the same type URI, so changing that mapping
		// changes which factory parses every certificate read here.
		String algorithm = mapper.getAlgorithmName(_X509TYPE);
		
		try {
			// Factory
			CertificateFactory cf = CertificateFactory.getInstance(algorithm, provider);

			// The decoded text is parsed as one certificate. Malformed or truncated content
			// surfaces as CertificateException and is rethrown as XMLKeyInfoException.
			x509Crt = cf.generateCertificate(new ByteArrayInputStream(getBase64Text()));
		} catch(CertificateException e) {
			throw new XMLKeyInfoException("CertificateException:" + e.getMessage());
		} catch(NoSuchProviderException e) {
			throw new XMLKeyInfoException("NoSuchProvider:" + e.getMessage());
		}

		_logger.exiting(this.getClass().getName(), "getCertificate");

		return x509Crt;
	}

	/**
	 * 証明書(バイナリ形式(getEncoded()で作成したもの))を返す.
	 *
	 * @return byte[]
	 */
	public byte[] getCertificateAsByteArray() {
		_logger.entering(this.getClass().getName(), "getCertificateAsByteArray");

		// Returns the decoded bytes without parsing them, so content that getCertificate would
		// reject still comes back here.
		return getBase64Text();
	}

	/**
	 * 証明書(Base64の文字列表現)を返す.
	 *
	 * @return String
	 */
	public String getCertificateAsBase64String() {
		_logger.entering(this.getClass().getName(), "getCertificateAsBase64String");

		// Returns the element's text as stored, still in Base64 form.
		return getText();
	}
	
	/**
	 * @see jp.co.obtezo.xml.security.sig.SigElement#getBaseLocalName()
	 */
	public String getBaseLocalName() {
		// XMLX509Data uses this same constant to find and count X509Certificate children.
		return _tagname;
	}

	/**
	 * @see jp.co.obtezo.xml.security.sig.SigElement#setUniqueId()
	 */
	public void setUniqueId() {
		// Hands "cert" to the inherited setUniqueId(String).
		super.setUniqueId("cert");
	}

}
