/*
 * Verifies XML Signatures in documents read from a URL or an input stream, and pulls
 * X509Certificate contents out of parsed documents. An instance holds a key store loaded by
 * setDeviceType, which verify needs for options 1 and 2. It also holds an optional signer
 * certificate from setSignerCert that replaces each Signature's KeyInfo certificate and is cleared
 * when verify ends. Each verify call parses with a namespace-aware validating parser, finds the
 * Signature elements in the xmldsig namespace, checks them from last to first with XMLSignature
 * and detaches each one once it is checked. The static extraction methods parse on their own and
 * share no state with instances.
 */
package jp.co.obtezo.xml.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.co.obtezo.xml.log.Logger;
import jp.co.obtezo.xml.provider.DeviceInfoSPI;
import jp.co.obtezo.xml.provider.MistyProvider;
import jp.co.obtezo.xml.provider.MistyProviderException;
import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.config.URLAsciiTransform;
import jp.co.obtezo.xml.security.sig.XMLSignature;
import jp.co.obtezo.xml.security.sig.transform.Base64;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/** 
 *    XML署名の検証，証明書情報が含まれたXML文書のパースを行うためのユーティリティークラスです。
 */
public class XMLVerifyUtil
{
	/**
	 * Option values for verify: 0 checks each signature against its signer certificate alone. 1
	 * also passes the key store certificate for the given alias with the CRL flag false. 2 does
	 * the same with the flag true.
	 */
	public static final int _VERIFY_SIG = 0;
	public static final int _VERIFY_CERT = 1;
	public static final int _VERIFY_WITH_CRL = 2;
	/**
	 * Null until setDeviceType succeeds; while it is null, verify rejects any option other than 0
	 * with "sequence error".
	 */
	private KeyStore ks;
	/**
	 * Set by setSignerCert and reset to null in the finally block of every verify call, so an
	 * override covers exactly one verify call, whether it succeeds or fails.
	 */
	private Certificate signerCert;
	private Certificate myCert;
	protected Logger _logger;

	/**
	* 各オブジェクトを初期化します。
	*/
	public XMLVerifyUtil()
	{
		ks = null;
		signerCert = null;
		myCert = null;
		_logger = null;

		_logger = Logger.getLogger(getClass().getName());
		// The provider is registered JVM-wide; Security.addProvider skips a provider whose name is
		// already installed, so building several instances adds no duplicates.
		Security.addProvider(new MistyProvider());
	}

	/**
	 * 検証用証明書が格納されたMISTYJAデバイスをセットします。
	 * 本メソッドはKeyStore.load()を行います。
	 *
	 * @param devInfo   セットするデバイス
	 * @param storepass 証明書格納場所にアクセスするためのパスワード
	 * @exception XMLUtilException 証明書格納場所にアクセスするためのパスワードが正常でないとき，その他のエラー時
	 * @exception MistyProviderException MISTYJAが正しく登録されていないとき
	 */
	public void setDeviceType(DeviceInfoSPI devInfo, char storepass[])
		throws XMLUtilException, MistyProviderException
	{
		_logger.entering(getClass().getName(), "setDeviceType", new Object[] {
			devInfo, storepass
		});
		if(devInfo != null)
		{
			try
			{
				// Store type, provider name and input stream all come from the device; a provider
				// name that is not installed ends up as an XMLUtilException prefixed
				// "NoSuchProvider:".
				ks = KeyStore.getInstance(devInfo.getStoreType(), devInfo.getProvider());
				ks.load(devInfo.getInputStream(), storepass);
			}
			catch(KeyStoreException keystoreexception)
			{
				// Each checked failure from getInstance or load is rethrown as XMLUtilException
				// whose message is a short type prefix followed by the original message, for
				// example "KeyStoreException:" plus the cause text.
				throw new XMLUtilException((new StringBuilder()).append("KeyStoreException:").append(keystoreexception.getMessage()).toString());
			}
			catch(NoSuchProviderException nosuchproviderexception)
			{
				throw new XMLUtilException((new StringBuilder()).append("NoSuchProvider:").append(nosuchproviderexception.getMessage()).toString());
			}
			catch(IOException ioexception)
			{
				throw new XMLUtilException((new StringBuilder()).append("IOException:").append(ioexception.getMessage()).toString());
			}
			catch(NoSuchAlgorithmException nosuchalgorithmexception)
			{
				throw new XMLUtilException((new StringBuilder()).append("NoSuchAlgorithm:").append(nosuchalgorithmexception.getMessage()).toString());
			}
			catch(CertificateException certificateexception)
			{
				throw new XMLUtilException((new StringBuilder()).append("CertificateException:").append(certificateexception.getMessage()).toString());
			}
		} else
		{
			// A null device is rejected before any key store is created, so ks keeps whatever
			// value it had before.
			throw new XMLUtilException("PARAMETER ERROR");
		}
		_logger.exiting(getClass().getName(), "setDeviceType");
	}

	/**
	* 検証用証明書をセットします。署名中にKeyInfo要素や証明書のBase64文字列が含まれている場合
	* でも、setSignerCert()でセットした場合はそちらの証明書が優先されます。
	*
	* @param cert  検証用証明書
	*/
	public void setSignerCert(Certificate cert)
		throws XMLUtilException
	{
		_logger.entering(getClass().getName(), "setSignerCert", new Object[] {
			cert
		});
		// Null is accepted and simply means verify falls back to the certificate in each
		// Signature's KeyInfo.
		signerCert = cert;
		_logger.exiting(getClass().getName(), "setSignerCert");
	}

	/**
	 * 指定したURLで指定されるXMLの署名を検証します。
	 *
	 * @param systemId  パースするXML文書のURL
	 * @param baseURL   検証用のベースURL
	 * @return true 正しい署名が検出された時<br>
	 * 		   false 正しい署名が検出されなかった時
	 * @exception XMLUtilException url のパースで何らかのエラーが生じた時
	 */
	public boolean verify(String systemId, URL baseURL)
		throws XMLUtilException, XMLSecurityException
	{
		// Option 0 with an empty alias, so this form works without a loaded key store.
		return verify(systemId, "", 0, baseURL);
	}

	/**
	 * 指定したURLで指定されるXMLの署名を検証します。<br>
	 * option に _VERIFY_CERT または _VERIFY_WITH_CRL を指定した場合は，事前にKeyStore.load()を
	 * 行っていないと例外が発生します
	 *
	 * @param systemId  パースするXML文書のURL
	 * @param option    検証のためのパラメータ<br>
	 * 					0: 与えられたXMLに含まれる署名の検証<br>
	 * 					1: KeyStoreに登録された証明書でXML中の証明書の検証<br>
	 * 					2: KeyStoreに登録された証明書とCRLを用いたXMLの検証<br>
	 * @param baseURL   検証用のベースURL
	 * @return true 正しい署名が検出された時<br>
	 * 		   false 正しい署名が検出されなかった時
	 * @exception XMLUtilException url のパースで何らかのエラーが生じた時<br>
	 *                              事前にKeyStore.load()を行っていない時
	 */
	public boolean verify(String systemId, int option, URL baseURL)
		throws XMLUtilException, XMLSecurityException
	{
		// With option 1 or 2, the reference certificate is looked up in the key store under the
		// empty alias.
		return verify(systemId, "", option, baseURL);
	}

	/**
	 * 指定したURLで指定されるXMLの署名を検証します。<br>
	 * option に _VERIFY_CERT または _VERIFY_WITH_CRL を指定した場合は，事前にKeyStore.load()を
	 * 行っていないと例外が発生します
	 *
	 * @param systemId  パースするXML文書のURL
	 * @param alias     XML 中の証明書と比較用KeyStore中証明書のエイリアス
	 * @param option    検証のためのパラメータ<br>
	 * 					0: 与えられたXMLに含まれる署名の検証<br>
	 * 					1: KeyStoreに登録された証明書でXML中の証明書の検証<br>
	 * 					2: KeyStoreに登録された証明書とCRLを用いたXMLの検証<br>
	 * @param baseURL   検証用のベースURL
	 * @return true 正しい署名が検出された時<br>
	 * 		   false 正しい署名が検出されなかった時
	 * @exception XMLUtilException url のパースで何らかのエラーが生じた時<br>
	 *                              事前にKeyStore.load()を行っていない時
	 */
	public boolean verify(String systemId, String alias, int option, URL baseURL)
		throws XMLUtilException, XMLSecurityException
	{
		_logger.entering(getClass().getName(), "verify", new Object[] {
			systemId, alias, Integer.valueOf(option), baseURL
		});
		Certificate cert = null;
		Document doc = null;
		Element elem = null;
		XMLSignature sig = null;
		boolean retval = true;
		try
		{
			// The key store check runs before the baseURL check and before parsing, so calling
			// without setDeviceType is reported first whatever the other arguments are.
			if(ks == null && option != 0)
				throw new XMLUtilException("sequence error");
			if(baseURL == null)
				throw new XMLUtilException("parameter error ( baseURL = null)");
			_logger.finer("get document");
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setValidating(true);
			disableExternalEntities(dbf);
			try
			{
				// Schema validation is requested through a parser-specific attribute; if the
				// parser rejects the attribute, the IllegalArgumentException is ignored and only
				// DTD validation set above applies.
				dbf.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));
			}
			catch(IllegalArgumentException illegalargumentexception) { }
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Parse and validation problems go to XMLErrorHandler; any SAXException that results
			// is rethrown below with the "SAXException:" prefix.
			db.setErrorHandler(new XMLErrorHandler());
			doc = db.parse(systemId);
			if(option != 0)
				try
				{
					_logger.finer("get my certificate");
					// For options 1 and 2, the reference certificate is fetched once, before the
					// loop, and shared by every Signature checked; by the KeyStore contract it is
					// null when the alias is absent.
					cert = ks.getCertificate(alias);
				}
				catch(KeyStoreException keystoreexception)
				{
					throw new XMLUtilException((new StringBuilder()).append("couldn't get Certificate(KeyStoreException):").append(keystoreexception.getMessage()).toString());
				}
			_logger.finer("search Signature element");
			// getElementsByTagNameNS returns a live list in document order that includes nested
			// Signature elements at any depth.
			NodeList nl = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
			// A document without signatures fails here, before the option is examined, so an
			// invalid option on such a document reports "no Signature element".
			if(nl.getLength() <= 0)
				throw new XMLUtilException("no Signature element");
			// Walks from the last Signature to the first and stops as soon as one check returns
			// false. For example, with three signatures where the second from the end fails, the
			// first one is never checked and false is returned.
			for(int i = nl.getLength() - 1; i >= 0 && retval; i--)
			{
				_logger.finer("found Signature element");
				elem = (Element)nl.item(i);
				sig = new XMLSignature(elem);
				try
				{
					// A certificate passed to setSignerCert wins over every KeyInfo; otherwise
					// each Signature supplies its own.
					Certificate c = signerCert != null ? signerCert : sig.getKeyInfo().getCertificate();
					if(c == null)
						throw new XMLUtilException("no Certificate");
					switch(option)
					{
					case 0: // '\0'
						retval = sig.verify(c, baseURL);
						break;

					case 1: // '\001'
						retval = sig.verify(c, cert, false, baseURL);
						break;

					case 2: // '\002'
						retval = sig.verify(c, cert, true, baseURL);
						break;

					// An unknown option is only detected here, after parsing, after the key store
					// lookup and once at least one Signature exists.
					default:
						throw new XMLUtilException("Invalid parameter");
					}
				}
				catch(NullPointerException nullpointerexception)
				{
					// Any NullPointerException in this block, for example when getKeyInfo returns
					// null, is reported as "invalid KeyInfo".
					throw new XMLUtilException("invalid KeyInfo");
				}
				if(elem.getNodeType() != 9)
				{
					// Detaching the checked Signature means that signatures still to be checked,
					// which come earlier in document order, are verified over a document without
					// it. Because the list is live, the removal shrinks it, and counting down
					// keeps the indices of unvisited items unchanged.
					Node n = elem.getParentNode();
					n.removeChild(elem);
				}
			}

			signerCert = null;
		}
		catch(SAXException e)
		{
			throw new XMLUtilException((new StringBuilder()).append("SAXException:").append(e.getMessage()).toString());
		}
		catch(IOException e)
		{
			throw new XMLUtilException((new StringBuilder()).append("IOException:").append(e.getMessage()).toString());
		}
		catch(ParserConfigurationException e)
		{
			throw new XMLUtilException((new StringBuilder()).append("ParserException:").append(e.getMessage()).toString());
		}
		catch(Exception e)
		{
			// Anything else, including the XMLUtilException instances thrown above, is wrapped
			// again in a new XMLUtilException that keeps only the message.
			throw new XMLUtilException(e.getMessage());
		}
		finally
		{
			signerCert = null;
		}
		_logger.exiting(getClass().getName(), "verify", Boolean.valueOf(retval));
		return retval;
	}

	/**
	 * 指定した入力ストリームから読み込んだXMLの署名を検証します。
	 *
	 * @param in        パースするXML文書の入力ストリーム
	 * @param baseURL   検証用のベースURL
	 * @return true 正しい署名が検出された時<br>
	 * 		   false 正しい署名が検出されなかった時
	 * @exception XMLUtilException XML のパースで何らかのエラーが生じた時
	 */
	public boolean verify(InputStream in, URL baseURL) throws XMLUtilException, XMLSecurityException {
		// Option 0 with an empty alias, so no key store is needed.
		return verify(in, "", 0, baseURL);
	}

	/**
	 * 指定した入力ストリームから読み込んだXMLの署名を検証します。<br>
	 * option に _VERIFY_CERT または _VERIFY_WITH_CRL を指定した場合は，事前にKeyStore.load()を
	 * 行っていないと例外が発生します
	 *
	 * @param in        パースするXML文書の入力ストリーム
	 * @param option    検証のためのパラメータ<br>
	 * 					0: 与えられたXMLに含まれる署名の検証<br>
	 * 					1: KeyStoreに登録された証明書でXML中の証明書の検証<br>
	 * 					2: KeyStoreに登録された証明書とCRLを用いたXMLの検証<br>
	 * @param baseURL   検証用のベースURL
	 * @return true 正しい署名が検出された時<br>
	 * 		   false 正しい署名が検出されなかった時
	 * @exception XMLUtilException XML のパースで何らかのエラーが生じた時<br>
	 *                              事前にKeyStore.load()を行っていない時
	 */
	public boolean verify(InputStream in, int option, URL baseURL)
		throws XMLUtilException, XMLSecurityException
	{
		// With option 1 or 2, the reference certificate is taken from the key store under the
		// empty alias.
		return verify(in, "", option, baseURL);
	}

	/**
	 * 指定した入力ストリームから読み込んだXMLの署名を検証します。<br>
	 * option に _VERIFY_CERT または _VERIFY_WITH_CRL を指定した場合は，事前にKeyStore.load()を
	 * 行っていないと例外が発生します
	 *
	 * @param in        パースするXML文書の入力ストリーム
	 * @param alias     XML 中の証明書と比較用KeyStore中証明書のエイリアス
	 * @param option    検証のためのパラメータ<br>
	 * 					0: 与えられたXMLに含まれる署名の検証<br>
	 * 					1: KeyStoreに登録された証明書でXML中の証明書の検証<br>
	 * 					2: KeyStoreに登録された証明書とCRLを用いたXMLの検証<br>
	 * @param baseURL   検証用のベースURL
	 * @return true 正しい署名が検出された時<br>
	 * 		   false 正しい署名が検出されなかった時
	 * @exception XMLUtilException XML のパースで何らかのエラーが生じた時<br>
	 *                              事前にKeyStore.load()を行っていない時
	 */
	public boolean verify(InputStream in, String alias, int option, URL baseURL)
		throws XMLUtilException, XMLSecurityException
	{
		// Follows the same steps as the URL-based verify; only the document source and its system
		// identifier differ.
		_logger.entering(getClass().getName(), "verify", new Object[] {
			in, alias, Integer.valueOf(option), baseURL
		});
		Certificate cert = null;
		Document doc = null;
		Element elem = null;
		XMLSignature sig = null;
		boolean retval = true;
		try
		{
			if(ks == null && option != 0)
				throw new XMLUtilException("sequence error");
			if(baseURL == null)
				throw new XMLUtilException("parameter error ( baseURL = null)");
			_logger.finer("get document");
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setValidating(true);
			disableExternalEntities(dbf);
			try
			{
				dbf.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));
			}
			catch(IllegalArgumentException illegalargumentexception) { }
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setErrorHandler(new XMLErrorHandler());
			// The stream carries no location of its own, so the path of baseURL, passed through
			// URLAsciiTransform, is given to the parser as the system identifier for resolving
			// relative references.
			doc = db.parse(in, URLAsciiTransform.URLTransform(baseURL.getPath()));
			if(option != 0)
				try
				{
					_logger.finer("get my certificate");
					cert = ks.getCertificate(alias);
				}
				catch(KeyStoreException keystoreexception)
				{
					throw new XMLUtilException((new StringBuilder()).append("couldn't get Certificate(KeyStoreException):").append(keystoreexception.getMessage()).toString());
				}
			_logger.finer("search Signature element");
			NodeList nl = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
			if(nl.getLength() <= 0)
				throw new XMLUtilException("no Signature element");
			// Last to first, stopping at the first false result; detaching each checked element
			// shrinks the live list without shifting the unvisited indices.
			for(int i = nl.getLength() - 1; i >= 0 && retval; i--)
			{
				_logger.finer("found Signature element");
				elem = (Element)nl.item(i);
				sig = new XMLSignature(elem);
				try
				{
					// The override from setSignerCert applies to every Signature in this call and
					// is then cleared in the finally block.
					Certificate c = signerCert != null ? signerCert : sig.getKeyInfo().getCertificate();
					if(c == null)
						throw new XMLUtilException("no Certificate");
					switch(option)
					{
					case 0: // '\0'
						retval = sig.verify(c, baseURL);
						break;

					case 1: // '\001'
						retval = sig.verify(c, cert, false, baseURL);
						break;

					case 2: // '\002'
						retval = sig.verify(c, cert, true, baseURL);
						break;

					default:
						throw new XMLUtilException("Invalid parameter");
					}
				}
				catch(NullPointerException nullpointerexception)
				{
					throw new XMLUtilException("invalid KeyInfo");
				}
				if(elem.getNodeType() != 9)
				{
					Node n = elem.getParentNode();
					n.removeChild(elem);
				}
			}

			signerCert = null;
		}
		catch(SAXException e)
		{
			throw new XMLUtilException((new StringBuilder()).append("SAXException:").append(e.getMessage()).toString());
		}
		catch(IOException e)
		{
			throw new XMLUtilException((new StringBuilder()).append("IOException:").append(e.getMessage()).toString());
		}
		catch(ParserConfigurationException e)
		{
			throw new XMLUtilException((new StringBuilder()).append("ParserException:").append(e.getMessage()).toString());
		}
		catch(Exception e)
		{
			throw new XMLUtilException(e.getMessage());
		}
		finally
		{
			signerCert = null;
		}
		_logger.exiting(getClass().getName(), "verify", Boolean.valueOf(retval));
		return retval;
	}

	/**
	* KeyStore のエントリを解放します。
	*
	*/
	public void destroy()
	{
		_logger.entering(getClass().getName(), "destroy");
		// Does nothing when no key store was loaded; a KeyStoreException from the release is
		// logged as a warning rather than thrown.
		if(ks != null)
			try
			{
				_logger.finer("release MistyKeyStore");
				ks.deleteEntry(null);
			}
			catch(KeyStoreException e)
			{
				_logger.warning((new StringBuilder()).append("KeyStoreException:").append(e.getMessage()).toString());
			}
		_logger.exiting(getClass().getName(), "destroy");
	}

	/**
	 * 外部一般実体の読み込みを無効にします。
	 */
	private static void disableExternalEntities(DocumentBuilderFactory dbf)
	{
		try
		{
			// If the parser does not support this feature, the ParserConfigurationException is
			// swallowed and the parser keeps its default handling of external general entities.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		}
		catch(ParserConfigurationException e) { }
	}

	/**
	 * 指定したURLで指定されるXMLに含まれる証明書を返します。
	 *
	 * @param systemId  パースするXML文書のURL
	 * @param idx       何番目の証明書を取得するかを示すインデックス
	 * @return 指定されたインデックスに対応する証明書データ。該当する X509Certificate が無い時は null
	 * @exception XMLUtilException url のパースで何らかのエラーが生じた時
	 */
	public static byte[] getCertificateChain(String systemId, int idx)
		throws XMLUtilException
	{
		// Stays null when idx is not below the number of X509Certificate elements, and that null
		// is returned as is.
		byte cert[] = null;
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setValidating(true);
			disableExternalEntities(dbf);
			// Unlike verify, no schema-validation attribute is set on this factory, so only DTD
			// validation is requested.
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setErrorHandler(new XMLErrorHandler());
			Document doc = db.parse(systemId);
			NodeList nl = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "X509Certificate");
			// idx counts X509Certificate elements across the whole document in document order; for
			// example, idx 1 with three such elements selects the second one.
			if(idx < nl.getLength())
			{
				Element elem = (Element)nl.item(idx);
				cert = getBase64Text(elem);
			}
		}
		catch(SAXException e)
		{
			throw new XMLUtilException((new StringBuilder()).append("SAXException:").append(e.getMessage()).toString());
		}
		catch(IOException e)
		{
			throw new XMLUtilException((new StringBuilder()).append("IOException:").append(e.getMessage()).toString());
		}
		catch(ParserConfigurationException e)
		{
			throw new XMLUtilException((new StringBuilder()).append("ParserException:").append(e.getMessage()).toString());
		}
		return cert;
	}

	/**
	 * 指定したURLのXMLに含まれる証明書をすべて返します。
	 *
	 * @param systemId パースするXML文書のURL
	 * @return 指定されたURLのXMLに含まれる証明書データ
	 * @exception XMLUtilException url のパースで何らかのエラーが生じた時
	 */
	public static byte[][] getCertificateChain(String systemId)
		throws XMLUtilException
	{
		byte cert[][] = (byte[][])null;
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setValidating(true);
			disableExternalEntities(dbf);
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setErrorHandler(new XMLErrorHandler());
			Document doc = db.parse(systemId);
			NodeList nl = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "X509Certificate");
			// One slot per X509Certificate element, in document order; a document with none yields
			// an empty array, not null.
			cert = new byte[nl.getLength()][];
			for(int i = 0; i < nl.getLength(); i++)
			{
				Element elem = (Element)nl.item(i);
				cert[i] = getBase64Text(elem);
			}

		}
		catch(SAXException e)
		{
			throw new XMLUtilException((new StringBuilder()).append("SAXException:").append(e.getMessage()).toString());
		}
		catch(IOException e)
		{
			throw new XMLUtilException((new StringBuilder()).append("IOException:").append(e.getMessage()).toString());
		}
		catch(ParserConfigurationException e)
		{
			throw new XMLUtilException((new StringBuilder()).append("ParserException:").append(e.getMessage()).toString());
		}
		return cert;
	}

	private static byte[] getBase64Text(Element elem)
	{
		// Decodes the joined text-node content of the element, so the result is the raw
		// certificate bytes rather than the Base64 text.
		return Base64.decode(getText(elem));
	}

	/**
	 * Returns an empty string for an element with no children.
	 */
	private static String getText(Element elem)
	{
		String text = "";
		if(elem.hasChildNodes())
		{
			NodeList nl = elem.getChildNodes();
			Node text_node = null;
			for(int i = 0; i < nl.getLength(); i++)
			{
				text_node = nl.item(i);
				// Node type 3 is the DOM TEXT_NODE; only direct text children are joined, in
				// order, so CDATA sections, comments and text inside nested elements are left out.
				if(text_node.getNodeType() == 3)
					text += text_node.getNodeValue();
			}

		}
		return text;
	}

	/**
	 * 指定したURLで指定されるXMLに含まれる証明書を取得します.
	 *
	 * @param systemId  XMLファイルの URL
	 * @param idx       xml 文書中に複数の証明書が指定された時に証明書を区別するためのインデックス番号
	 * @return 指定されたURLのXMLに含まれる指定されたインデックスに対応する証明書。該当する X509Certificate が無い時は null
	 * @exception XMLUtilException url のパースで何らかのエラーが生じた時
	 */
	public static String getCertificateBase64(String systemId, int idx)
		throws XMLUtilException
	{
		String cert;
		cert = null;
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setValidating(true);
			disableExternalEntities(dbf);
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setErrorHandler(new XMLErrorHandler());
			Document doc = db.parse(systemId);
			NodeList nl = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "X509Certificate");
			// Uses the same indexing as getCertificateChain, but returns the element's text
			// undecoded, with any whitespace it contains.
			if(idx < nl.getLength())
			{
				Element elem = (Element)nl.item(idx);
				cert = getText(elem);
			}
		}
		catch(SAXException e)
		{
			throw new XMLUtilException((new StringBuilder()).append("SAXException:").append(e.getMessage()).toString());
		}
		catch(IOException e)
		{
			throw new XMLUtilException((new StringBuilder()).append("IOException:").append(e.getMessage()).toString());
		}
		catch(ParserConfigurationException e)
		{
			throw new XMLUtilException((new StringBuilder()).append("ParserException:").append(e.getMessage()).toString());
		}
		return cert;
	}

	/**
	 * 指定したURLのXMLに含まれる証明書をすべて返します。
	 *
	 * @param systemId パースするXML文書のURL
	 * @return 指定されたURLのXMLに含まれる証明書データ
	 * @exception XMLUtilException url のパースで何らかのエラーが生じた時
	 */
	public static String[] getCertificateBase64(String systemId)
		throws XMLUtilException
	{
		String cert[] = (String[])null;
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setValidating(true);
			disableExternalEntities(dbf);
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setErrorHandler(new XMLErrorHandler());
			Document doc = db.parse(systemId);
			NodeList nl = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "X509Certificate");
			// An array of the undecoded text of each X509Certificate element, in document order;
			// it is empty when the document has none.
			cert = new String[nl.getLength()];
			for(int i = 0; i < nl.getLength(); i++)
			{
				Element elem = (Element)nl.item(i);
				cert[i] = getText(elem);
			}

		}
		catch(SAXException e)
		{
			throw new XMLUtilException((new StringBuilder()).append("SAXException:").append(e.getMessage()).toString());
		}
		catch(IOException e)
		{
			throw new XMLUtilException((new StringBuilder()).append("IOException:").append(e.getMessage()).toString());
		}
		catch(ParserConfigurationException e)
		{
			throw new XMLUtilException((new StringBuilder()).append("ParserException:").append(e.getMessage()).toString());
		}
		return cert;
	}
}
