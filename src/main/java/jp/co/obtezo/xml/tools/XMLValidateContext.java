/*
 * Holds the document whose signatures are to be verified. It either wraps a given Document or
 * parses one from a URI or stream, using the same namespace-aware, validating,
 * external-entity-free settings as the signing side. XMLSignatureFactory's static count and
 * unmarshalXSignature methods then read it through getDocument. No target element or namespace map
 * is set up, since nothing is inserted.
 */
package jp.co.obtezo.xml.tools;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jp.co.obtezo.xml.log.Logger;
import jp.co.obtezo.xml.util.XMLErrorHandler;

import org.w3c.dom.Document;

/**
 * XML電子署名検証用のコンテキストクラス
 */
public class XMLValidateContext extends XMLContext {
    /**
     * Set once by a constructor and never replaced afterwards.
     */
    private Document	doc = null;
    protected Logger	logger = Logger.getLogger(XMLValidateContext.class.getName());
    /**
     * インスタンス作成
     * @param doc 検証ドキュメント
     */
    public XMLValidateContext(Document doc) throws IllegalArgumentException {
		if (doc != null) {
		    // The caller's Document is kept as is, so later changes to it are seen by
		    // verification.
		    this.doc = doc;
		} else {
		    throw new IllegalArgumentException("null parameter");
		}
    }

    /**
     * 検証ドキュメント取得先のURIを指定してインスタンスを返す
     * @param uri ベースとなるドキュメント
     */
    public XMLValidateContext(String uri) throws org.xml.sax.SAXException, java.io.IOException, javax.xml.parsers.ParserConfigurationException, IllegalArgumentException {
		if (uri != null) {
		    DocumentBuilderFactory	dbf = DocumentBuilderFactory.newInstance();
		    // Namespace awareness is required so that the Signature lookups by namespace URI can
		    // match.
		    dbf.setNamespaceAware(true);
		    dbf.setValidating(true);
		    try {
		    	dbf.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));			
		    } catch (IllegalArgumentException iae) {						
		    }											
		    // Must run before newDocumentBuilder, since the builder takes the factory's features
		    // when it is created; an unsupported feature aborts with ParserConfigurationException.
		    disableExternalEntities(dbf);
		    DocumentBuilder			db = dbf.newDocumentBuilder();
		    db.setErrorHandler(new XMLErrorHandler());
		    // Assigns the field; problems are reported through XMLErrorHandler or as SAXException
		    // or IOException.
		    doc = db.parse(uri);
		} else {
		    throw new IllegalArgumentException("null parameter");
		}
    }

    /**
     * 検証ドキュメントを含むストリームで検証ドキュメントを指定してインスタンスを返す
     * @param is InputStream形式のベースとなるドキュメント
     * @param inURL パス解決用
     */
    public XMLValidateContext(InputStream is, URL inURL) throws org.xml.sax.SAXException, java.io.IOException, javax.xml.parsers.ParserConfigurationException, IllegalArgumentException {
		if (is != null && inURL != null) {
		    DocumentBuilderFactory	dbf = DocumentBuilderFactory.newInstance();
		    dbf.setNamespaceAware(true);
		    dbf.setValidating(true);
		    try {
		    	dbf.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));			
		    } catch (IllegalArgumentException iae) {						
		    }											
		    disableExternalEntities(dbf);
		    DocumentBuilder			db = dbf.newDocumentBuilder();
		    db.setErrorHandler(new XMLErrorHandler());
			// The system ID comes from the URL's path through URLTransformer and is used to
			// resolve relative references.
			doc = db.parse(is, URLTransformer.URLTransform(inURL.getPath()));
		} else {
		    throw new IllegalArgumentException("null parameter");
		}
    }
    
    /**
     * 検証ドキュメントを含むストリームで検証ドキュメントを指定してインスタンスを返す
     * @param is InputStream形式のベースとなるドキュメント
     */
    public XMLValidateContext(InputStream is) throws org.xml.sax.SAXException, java.io.IOException, javax.xml.parsers.ParserConfigurationException, IllegalArgumentException {
		if (is != null) {
		    DocumentBuilderFactory	dbf = DocumentBuilderFactory.newInstance();
		    dbf.setNamespaceAware(true);
		    dbf.setValidating(true);
		    try {
		    	dbf.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));			
		    } catch (IllegalArgumentException iae) {						
		    }											
		    disableExternalEntities(dbf);
		    DocumentBuilder			db = dbf.newDocumentBuilder();
		    db.setErrorHandler(new XMLErrorHandler());
		    // No system ID is available here, so relative references cannot be resolved against a
		    // base.
		    doc = db.parse(is);
		} else {
		    throw new IllegalArgumentException("null parameter");
		}
    }

    /**
     * 外部エンティティを解決しないようにパーサを設定する
     */
    private static void disableExternalEntities(DocumentBuilderFactory dbf) throws javax.xml.parsers.ParserConfigurationException {
		// External general and parameter entities are not fetched or expanded while the document
		// is parsed.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }

    /**
     * ドキュメントの取得
     */
    protected Document getDocument() {
    	return this.doc;
    }
}
