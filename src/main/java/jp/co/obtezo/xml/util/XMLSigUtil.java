/*
 * Holds the keystore and algorithm settings for XML signature work, and finds elements by ID in a
 * DOM document. Construction registers MistyProvider. setDeviceType then loads ks from a device's
 * store type, provider, stream and password, and destroy releases it. The setters accept only the
 * xmldsig SHA-1 digest and RSA-SHA1 signature URIs, which are also the defaults.
 * getElementByAttrID does not touch the keystore and can be called at any time.
 */
package jp.co.obtezo.xml.util;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CertificateException;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;

import jp.co.obtezo.xml.log.Logger;
import jp.co.obtezo.xml.provider.DeviceInfoSPI;
import jp.co.obtezo.xml.provider.MistyProvider;
import jp.co.obtezo.xml.provider.MistyProviderException;
import jp.co.obtezo.xml.security.config.BehaviorMapper;
import jp.co.obtezo.xml.security.config.JCEMapper;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class XMLSigUtil {
    /**
     * Algorithm identifier URIs in the xmldsig namespace; _SHA1 and _RSA are the only values the
     * setters below accept.
     */
    public static final String _SHA1 = "http://www.w3.org/2000/09/xmldsig#sha1";
    public static final String _RSA = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
    public static final String NAMESPACE_URI = "http://www.w3.org/2000/09/xmldsig#";

    /**
     * Null until setDeviceType loads it; destroy skips the release while it is null.
     */
    protected KeyStore ks = null;

    protected String digestAlgorithm = _SHA1;
    protected String signatureAlgorithm = _RSA;
    protected DocumentBuilder builder = null;
    protected Logger _logger = null;


    protected static JCEMapper mapper = JCEMapper.getInstance();


    /**
     * Package-private, so instances are created from within this package. Security.addProvider
     * runs on every construction, but it returns -1 and changes nothing when a provider of the
     * same name is already installed.
     */
    XMLSigUtil() {

    	_logger = Logger.getLogger(this.getClass().getName());

        Security.addProvider(new MistyProvider());
    }

    /**
     * 使用するデバイスを指定します。
     * KeyStoreの初期化を行います.
     * 
     * @param  devInfo 電子証明書デバイス情報
     * @param  storepass キーストアパスワード
     */
    public void setDeviceType(DeviceInfoSPI devInfo, char[] storepass) throws XMLUtilException, MistyProviderException{


		_logger.entering(this.getClass().getName(), "setDeviceType", new Object[] { devInfo, storepass });

        // A null device is rejected before any keystore work; the exiting log entry is written
        // only when loading succeeds.
        if(devInfo != null){

            //初期化処理
            try {
                // Both the keystore type and its provider come from the device info, and load
                // reads the device's stream with storepass.
                ks = KeyStore.getInstance(devInfo.getStoreType(), devInfo.getProvider());
                ks.load(devInfo.getInputStream(), storepass);

            }  catch (KeyStoreException e){
                throw new XMLUtilException("KeyStoreException:" + e.getMessage());
            } catch (NoSuchProviderException e) {
                throw new XMLUtilException("NoSuchProvider:" + e.getMessage());
            } catch (IOException e) {
                throw new XMLUtilException("IOException:" + e.getMessage());
            } catch (NoSuchAlgorithmException e) {
                throw new XMLUtilException("NoSuchAlgorithm:" + e.getMessage());
            } catch (CertificateException e) {
                throw new XMLUtilException("CertificateException:" + e.getMessage());
            }
            
            
    		_logger.exiting(this.getClass().getName(), "setDeviceType");

        }else{
            throw new XMLUtilException("PARAMETER ERROR");
        }

    }

    
    public void setDigestAlgorithm(String algorithmURI) throws XMLUtilException{


		_logger.entering(this.getClass().getName(), "setDigestAlgorithm", new Object[] { algorithmURI });

        // Only an exact match with _SHA1 passes; null or any other URI throws and leaves
        // digestAlgorithm unchanged.
        if(algorithmURI != null && algorithmURI.equals(_SHA1)){
            digestAlgorithm = algorithmURI;
        }else{
            throw new XMLUtilException("Unsupported AlgorithmURI: " + algorithmURI);
        }
        

		_logger.exiting(this.getClass().getName(), "setDigestAlgorithm");

    }



    public void setSignatureAlgorithm(String algorithmURI) throws XMLUtilException{


		_logger.entering(this.getClass().getName(), "setSignatureAlgorithm", new Object[] { algorithmURI });

        // Same rule as for the digest: only _RSA is accepted, and anything else throws and keeps
        // the current value.
        if(algorithmURI != null && algorithmURI.equals(_RSA)){
            signatureAlgorithm = algorithmURI;
        }else{
            throw new XMLUtilException("Unsupported AlgorithmURI: " + algorithmURI);
        }
        

		_logger.exiting(this.getClass().getName(), "setSignatureAlgorithm");

    }


    /**
     * リソースの解放を行います。
     */
    public void destroy(){


		_logger.entering(this.getClass().getName(), "destroy");

        if(ks != null){

            // A release failure is only logged as a warning, so destroy never throws
            // KeyStoreException; ks keeps its reference afterwards.
            try {
                _logger.finer("release MistyKeyStore");
                ks.deleteEntry(null);
            } catch (KeyStoreException e) {
                _logger.warning("KeyStoreException:" + e.getMessage());
            }

        }
        
		_logger.exiting(this.getClass().getName(), "destroy");

    }



	public Element getElementByAttrID(String id, Document doc){

		Element retval = null;
		// getElementById only finds attributes the parser knows to be of ID type, so plain id
		// attributes in a document without such declarations need the scan below.
		retval = doc.getElementById(id);

		if(retval == null){

            BehaviorMapper bm = BehaviorMapper.getInstance();
            String id_read = bm.getValue("ID_Read"); //on:署名名前空間の要素のみを検索する それ以外:全要素を検索する
            				
            if(!id_read.equals("on")){
		        // The wildcard list is in document order, so the first element carrying a matching
		        // attribute wins.
		        NodeList list = doc.getElementsByTagName("*");
				// The retval==null condition stops the outer loop after a match; the break only
				// leaves the attribute loop.
				for(int i=0 ; i<list.getLength() && retval==null ; i++){
					 
					Element elem = (Element)list.item(i);
					NamedNodeMap nnm = elem.getAttributes();
					for(int j=0 ; j<nnm.getLength() ; j++){
						// Attribute names compare without regard to case, values exactly: Id="a"
						// or ID="a" matches id "a", but xml:id becomes XML:ID and does not.
						if( ((Attr)nnm.item(j)).getName().toUpperCase(Locale.ROOT).equals("ID") && ((Attr)nnm.item(j)).getValue().equals(id)){
							retval = elem;
							break;
						}
					}
				}
			}else{
		        // Only elements in the xmldsig namespace are scanned, using the same attribute
		        // test as above.
		        NodeList list = doc.getElementsByTagNameNS(NAMESPACE_URI, "*");
				for(int i=0 ; i<list.getLength() && retval==null ; i++){
					 
					Element elem = (Element)list.item(i);
					NamedNodeMap nnm = elem.getAttributes();
					for(int j=0 ; j<nnm.getLength() ; j++){
						if( ((Attr)nnm.item(j)).getName().toUpperCase(Locale.ROOT).equals("ID") && ((Attr)nnm.item(j)).getValue().equals(id)){
							retval = elem;
							break;
						}
					}
				}
			}
			
        }
		// Null when no element matches.
		return retval;
	}
}
