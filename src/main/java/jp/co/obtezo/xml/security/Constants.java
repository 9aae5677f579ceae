package jp.co.obtezo.xml.security;

/**
 * XMLSecurityで使用する定数
 */
public class Constants {

  /** ダイジェスト(SHA-1)変換アルゴリズム */
  public static final String _DIGEST_SHA1 = "http://www.w3.org/2000/09/xmldsig#sha1";
  /** 署名アルゴリズム(DSA) */
  public static final String _SIG_DSA = "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
  /** 署名アルゴリズム(RSA) */
  public static final String _SIG_RSA = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
  /** 署名アルゴリズム(HMAC) */
  public static final String _SIG_HMAC = "http://www.w3.org/2000/09/xmldsig#hmac-sha1";
  /** 文字変換用(Base64)変換アルゴリズム */
  public static final String _TRANS_BASE64 = "http://www.w3.org/2000/09/xmldsig#base64";
  /** XPath取得用(XPath)変換アルゴリズム */
  public static final String _TRANS_XPATH = "http://www.w3.org/TR/1999/REC-xpath-19991116";
  /** エンベロープ署名変換アルゴリズム */
  public static final String _TRANS_ENV = "http://www.w3.org/2000/09/xmldsig#enveloped-signature";
  /** XML正規化(コメント無し)変換アルゴリズム */
  public static final String _TRANS_C14N = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
  /** XML正規化(コメント有り)変換アルゴリズム */
  public static final String _TRANS_C14NwithC = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments";
  /** XML正規化(Exclusive XML(コメント無し))変換アルゴリズム */
  public static final String _TRANS_EXC_C14N = "http://www.w3.org/2001/10/xml-exc-c14n#";
  /** XML正規化(Exclusive XML(コメント有り))変換アルゴリズム */
  public static final String _TRANS_EXC_C14NwithC = "http://www.w3.org/2001/10/xml-exc-c14n#WithComments";
  /** 証明書情報(X.509) */
  public static final String _CERT_X509 = "http://www.w3.org/2000/09/xmldsig#rawX509Certificate";
  /** 公開鍵(RSA) */
  public static final String _KEY_RSA = "http://www.w3.org/2000/09/xmldsig#rsa";
  /** 公開鍵(DSA) */
  public static final String _KEY_DSA = "http://www.w3.org/2000/09/xmldsig#dsa";
  /** 属性名(アルゴリズム変換用) */
  public static final String _ATT_ALGORITHM = "Algorithm";
  /** 属性名(URI) */
  public static final String _ATT_URI = "URI";
  /** 属性名(Type) */
  public static final String _ATT_TYPE = "Type";
  /** 属性名(Id) */
  public static final String _ATT_ID = "Id";
  /** 属性名(MimeType) */
  public static final String _ATT_MIMETYPE = "MimeType";
  /** 属性名(Encoding) */
  public static final String _ATT_ENCODING = "Encoding";

  /** 変換用の位置指定属性 */
  public static final String _ATT_TARGET = "Target";

  /** xmlnsネームスペース */
  public static final String _XMLNS = "http://www.w3.org/2000/xmlns/";
  /** XMLSignatureネームスペース */
  public static final String _XMLNS_SIG = "http://www.w3.org/2000/09/xmldsig#";
  /** XAdESネームスペース */
  public static final String _XMLNS_XADES = "http://uri.etsi.org/01903/v1.3.2#";
}
