/*
 * Builds a detached XML signature in a new document of its own. initSign creates an XMLSignature
 * and takes its document, each update adds one Reference to a URI, and sign can add the
 * certificate chain as KeyInfo, signs, and writes the document out. The state field enforces that
 * order: initSign sets _INIT, update sets _UPDATE, and a successful sign returns to _DEFAULT. As a
 * result, sign fails unless at least one update followed the last initSign. The fields xsig, doc
 * and baseURL are shared by all three calls and are replaced on each initSign.
 */
package jp.co.obtezo.xml.util;

import java.io.OutputStream;
import java.net.URL;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;

import jp.co.obtezo.xml.security.XMLSecurityException;
import jp.co.obtezo.xml.security.sig.XMLSignature;
import jp.co.obtezo.xml.security.sig.keyInfo.XMLKeyInfo;
import jp.co.obtezo.xml.security.sig.keyInfo.XMLX509Certificate;
import jp.co.obtezo.xml.security.sig.keyInfo.XMLX509Data;
import jp.co.obtezo.xml.security.sig.transform.XMLTransforms;

import org.w3c.dom.Document;

/**
 *  XML署名クラス(Detached 署名用).<br>
 *  initSign → update(1回以上) → sign の順に呼び出す。
 *
 *  @see XMLSigUtil
 */
public class DetachedUtil extends XMLSigUtil {

    /**
     * State codes for the call sequence; they are compared only against the state field.
     */
    private final int _DEFAULT = 0;

    private final int _INIT = 1;

    private final int _UPDATE = 2;



    /**
     * Set only by sign, from the entry stored under the given alias.
     */
    private PrivateKey priKey = null;

    private Certificate cert = null;
	
    private XMLSignature xsig = null;

    /**
     * Taken from xsig in initSign; the KeyInfo elements built in sign are created in it, and it is
     * the tree that sign writes.
     */
    private Document doc = null;

    /**
     * Kept from initSign and handed to XMLSignature.sign.
     */
    private URL baseURL = null;

    private int state = _DEFAULT;

	
	/**
	 *  デフォルトコンストラクタ.<br>
	 */
	public DetachedUtil() {
		super();
        state = _DEFAULT;
        _logger.warning("DetachedUtil complete");
	}

	
    /**
     *  署名作成の初期化メソッド.<br>
     *
     *  @param baseDir  ベースURL ( ユニバーサルコンテンツの場所を示すbase上のディレクトリを指定 )
     *  @throws XMLUtilException  XMLUtil系例外
     *  @throws XMLSecurityException  XMLSecurity系例外
     */
    public void initSign(URL baseDir)
            throws XMLUtilException, XMLSecurityException {

        _logger.warning("initSign(" + baseDir + ")");

        // Both checks run before any field is assigned, so a failed call leaves the previous
        // signature and state untouched.
        if (baseDir != null) {
            // ks is not assigned in this class; when it is still null, initSign fails with
            // "uninitialized".
            if (ks != null) {
                // A second initSign discards any references added since the previous one, because
                // xsig and doc are replaced.
                xsig = new XMLSignature(signatureAlgorithm);
                doc = xsig.getDocument();
                baseURL = baseDir;
                state = _INIT;
            } else {
                throw new XMLUtilException("uninitialized");
            }

        } else {
            throw new XMLUtilException ("INVALID_PARAMETER baseURL = NULL");
        }

    }

	
    /**
     *  署名対象指定メソッド.<br>
     *  フラグメント(#)を含むURIにはC14N変換を付加する。
     *
     *  @param uri     署名対象のURI
     *  @throws XMLUtilException        XMLUtil系例外
     *  @throws XMLSecurityException    XMLSecurity系例外
     */
    public void update(String uri)
            throws XMLUtilException, XMLSecurityException {

		_logger.entering(getClass().getName(), "update", new Object[] { uri });

        if (uri != null) {

            // update is accepted after initSign or after another update; once sign has reset the
            // state to _DEFAULT, a new initSign is required.
            if ((doc != null) && (xsig != null) && ((state == _INIT) || (state == _UPDATE))) {

                // A URI with a fragment, such as "data.xml#part", gets a canonicalization
                // transform; a plain "data.xml" is referenced with the digest only.
                if (uri.indexOf('#') > -1) {

                    XMLTransforms transforms = new XMLTransforms(doc, xsig.getNamespaceSupport());

                    transforms.addTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");

                    xsig.getSignedInfo().addReference(uri, transforms, digestAlgorithm);

                } else {
                    xsig.getSignedInfo().addReference(uri, digestAlgorithm);
                }

                // ステータスの設定
                _logger.finer("set state(update)");
                state = _UPDATE;

            } else {
                throw new XMLUtilException("sequence error");
            }

        } else {
            throw new XMLUtilException("invalid parameter");
        }

    }

	
    /**
     *  署名作成メソッド.<br>
     *
     *  @param alias      サブジェクトの別名
     *  @param password   サブジェクトの別名に対するパスワード
     *  @param isIncKey   keyInfoを含む/含まない
     *  @param out        署名結果の書き出し先OutputStream
     *  @throws XMLUtilException        XMLUtil系例外
     *  @throws XMLSecurityException    XMLSecurity系例外
     */
    public void sign(String alias, char[] password, boolean isIncKey, OutputStream out)
            throws XMLUtilException, XMLSecurityException {

		// Writes the result with SHIFT_JIS as the encoding.
		sign(alias, password, isIncKey, out, "SHIFT_JIS");
    }

	
    /**
     *  署名作成メソッド.<br>
     *
     *  @param alias      サブジェクトの別名
     *  @param password   サブジェクトの別名に対するパスワード
     *  @param isIncKey   keyInfoを含む/含まない
     *  @param out        署名結果の書き出し先OutputStream
     *  @param encoding   XMLファイルの文字コード
     *  @throws XMLUtilException        XMLUtil系例外
     *  @throws XMLSecurityException    XMLSecurity系例外
     */
    public void sign(String alias, char[] password, boolean isIncKey, OutputStream out, String encoding)
            throws XMLUtilException, XMLSecurityException {

		// All four reference arguments must be non-null; isIncKey is a primitive and needs no
		// check.
		if ((alias != null) && (password != null) && (out != null) && (encoding != null)) {

            try {

                // Only _UPDATE passes. Calling sign straight after initSign, or a second sign
                // without a new initSign, throws.
                if (!(state == _UPDATE)) {
                    throw new XMLUtilException("sequence error");
                }

                // Each certificate in the alias's chain is added, in array order, as an
                // X509Certificate under one X509Data, and the KeyInfo is set on xsig before
                // signing.
                if (isIncKey) {

                    Certificate[] certs = ks.getCertificateChain(alias);

                    if (certs != null) {

                        // Element生成
                        XMLKeyInfo keyInfo = new XMLKeyInfo(doc, xsig.getNamespaceSupport());
                        XMLX509Data x509Data = new XMLX509Data(doc, keyInfo.getNamespaceSupport());

                        for (int i=0; i<certs.length; i++) {
                            x509Data.addChild(new XMLX509Certificate(doc, x509Data.getNamespaceSupport(), certs[i]));
                            keyInfo.addChild(x509Data);
                        }

                        xsig.setKeyInfo(keyInfo);

                    } else {
                        // A missing chain for the alias stops signing before the key is read.
                        throw new XMLUtilException("GetCertChain Fail");
                    }
                }

                // The checked exceptions of ks.getKey are rewrapped below with their message
                // prefixed; an entry that is not a PrivateKey makes this cast throw
                // ClassCastException, which is not wrapped.
                priKey = (PrivateKey) ks.getKey(alias, password);
                xsig.sign(priKey, baseURL);

                // The state is reset only after writing succeeds, so if writing throws, the state
                // stays _UPDATE.
                XMLWriter.write(doc, out, encoding);

                // ステータス設定
                _logger.finer("set state(DEFAULT)");
                state = _DEFAULT;

            } catch (UnrecoverableKeyException ue) {
                throw new XMLUtilException("UnrecoverableKey:" + ue.getMessage());
            } catch (NoSuchAlgorithmException ne) {
                throw new XMLUtilException("NoSuchAlgorithm:" + ne.getMessage());
            } catch (KeyStoreException ke) {
                throw new XMLUtilException("KeyStoreException:" + ke.getMessage());
            }

        } else {
            throw new XMLUtilException("PARAMETER = null");
        }
		_logger.exiting(getClass().getName(), "sign");
    }
}
