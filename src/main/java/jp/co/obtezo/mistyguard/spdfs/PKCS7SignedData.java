/*
 * Builds an encoded PKCS#7 ContentInfo of type SignedData around a signature value computed
 * elsewhere, for exactly one signer. Constructors or setters store the inputs in fields. build()
 * turns them into toolkit CMS objects and identifies the signer by the issuer and serial number
 * read from its certificate. It adds any extra certificates and CRLs, embeds the signed content
 * only when it was given, and caches the encoding in m_p7data. The constructors that take
 * arguments call build() at once; after using the setters, the caller must call build() before
 * getPKCS7SignedData() reflects the new values.
 */
package jp.co.obtezo.mistyguard.spdfs;

import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.util.Vector;

import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1Integer;
import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1Null;
import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1OctetString;
import jp.co.mitsubishielectric.security.toolkit.cms.CMSCertificateChoices;
import jp.co.mitsubishielectric.security.toolkit.cms.CMSCertificateRevocationLists;
import jp.co.mitsubishielectric.security.toolkit.cms.CMSCertificateSet;
import jp.co.mitsubishielectric.security.toolkit.cms.CMSContentInfo;
import jp.co.mitsubishielectric.security.toolkit.cms.CMSContentType;
import jp.co.mitsubishielectric.security.toolkit.cms.CMSDigestAlgorithmIdentifier;
import jp.co.mitsubishielectric.security.toolkit.cms.CMSDigestAlgorithmIdentifiers;
import jp.co.mitsubishielectric.security.toolkit.cms.CMSEncapsulatedContentInfo;
import jp.co.mitsubishielectric.security.toolkit.cms.CMSIssuerAndSerialNumber;
import jp.co.mitsubishielectric.security.toolkit.cms.CMSSignatureAlgorithmIdentifier;
import jp.co.mitsubishielectric.security.toolkit.cms.CMSSignatureValue;
import jp.co.mitsubishielectric.security.toolkit.cms.CMSSignedData;
import jp.co.mitsubishielectric.security.toolkit.cms.CMSSignerIdentifier;
import jp.co.mitsubishielectric.security.toolkit.cms.CMSSignerInfo;
import jp.co.mitsubishielectric.security.toolkit.cms.CMSSignerInfos;
import jp.co.mitsubishielectric.security.toolkit.cms.CMSVersion;
import jp.co.mitsubishielectric.security.toolkit.x509.X501Name;
import jp.co.mitsubishielectric.security.toolkit.x509.X509CertificateInfo;
import jp.co.mitsubishielectric.security.toolkit.x509.X509CertificateList;
import jp.co.mitsubishielectric.security.toolkit.x509.X509CertificateSerialNumber;
import jp.co.mitsubishielectric.security.toolkit.x509.X509TBSCertificate;

/**
 * PKCS#7 SignedData構造体.<br>
 * PKCS#7 SignedData構造体に電文を格納する。
 * 
 * 
 */
public class PKCS7SignedData extends SPDFSObject{
	
	/**
	 * Raw signature value placed in the SignerInfo; build() throws if it is null.
	 */
	private byte[] m_signdata = null;
	/**
	 * Result of the last successful build(); null until then, and not touched by the setters.
	 */
	private byte[] m_p7data = null;
	/**
	 * Encoded signer certificate, parsed in build() only to read its issuer and serial number; it
	 * goes into the certificate set only if it is also in m_certs.
	 */
	private byte[] m_signercert = null;
	/**
	 * Encoded certificates for the SignedData certificate set; null leaves the set out, while an
	 * empty array yields a set built from an empty vector.
	 */
	private byte[][] m_certs = null;
	/**
	 * Encoded CRLs for the revocation list field, handled like m_certs.
	 */
	private byte[][] m_crls = null;
	/**
	 * Signed content; null means the encapsulated content carries only its type.
	 */
	private byte[] m_data = null;
	
	// Digest algorithm OID
	private final String OID_MD2 = "1.2.840.113549.2.2";
	private final String OID_MD5 = "1.2.840.113549.2.5";
	private final String OID_SHA1 = "1.3.14.3.2.26";
	private final String OID_SHA256 = "2.16.840.1.101.3.4.2.1";
	private final String OID_SHA384 = "2.16.840.1.101.3.4.2.2";
	private final String OID_SHA512 = "2.16.840.1.101.3.4.2.3";
	/**
	 * Digest algorithm OID written into both the SignerInfo and the SignedData digest list; it
	 * defaults to SHA-256 to pair with m_signalg.
	 */
	private String m_digestalg = OID_SHA256;
	
	// Signature algorithm oid
	private final String OID_PKCS1 = "1.2.840.113549.1.1";
	private final String OID_MD2withRSAEncription = "1.2.840.113549.1.1.2";
	private final String OID_MD5withRSAEncription = "1.2.840.113549.1.1.4";
	private final String OID_SHA1withRSAEncription = "1.2.840.113549.1.1.5";
	private final String OID_SHA256withRSAEncription = "1.2.840.113549.1.1.11";
	private final String OID_SHA384withRSAEncription = "1.2.840.113549.1.1.12";
	private final String OID_SHA512withRSAEncription = "1.2.840.113549.1.1.13";
	/**
	 * Signature algorithm OID for the SignerInfo; it only labels m_signdata, so it has to agree
	 * with the algorithm that produced that value.
	 */
	private String m_signalg = OID_SHA256withRSAEncription; 
	
	// version
	private int m_version = 1;
	
	
	
	


	/**
	 * PKCS#7 SignedDataのインスタンスを生成する.
	 * 
	 */
	public PKCS7SignedData(){ 
		
	}
	
	/**
	 * 電子署名データをPKCS#7SignedDataの構造にして格納する.
	 * 
	 * 
	 * 電子署名と署名者の証明書のデータから、PKCS#7SignedDataの構造を構築する。
	 * 
	 * @param signdata	電子署名データ
	 * @param signercert	署名者の証明書
	 */

	public PKCS7SignedData(byte[] signdata, byte[] signercert) 
		throws Exception{
		
			// The fields are set before build() because build() reads only fields, not parameters.
			m_signdata = signdata;
			m_signercert = signercert;
			
			try{
				// Because the structure is built here, a missing certificate or signature or an
				// unparsable certificate surfaces as an exception and no instance is returned.
				m_p7data = build();			
			}catch (Exception e){
				throw e;
			}

	}
	
	/**
	 * 電子署名データをPKCS#7SignedDataの構造にして格納する.
	 * 
	 * 
	 * 電子署名と署名者の証明書のデータから、PKCS#7SignedDataの構造を構築する。
	 * 
	 * @param signdata	電子署名データ
	 * @param signercert	署名者の証明書
	 * @param certs		証明書
	 * 
	 */
	public PKCS7SignedData(byte[] signdata, byte[] signercert, byte[][] certs) 
		throws Exception{
		
			m_signdata = signdata;
			m_signercert = signercert;
			// Goes through setCertificates so the outer array is copied before build() reads it.
			setCertificates(certs);
			
			try{
				m_p7data = build();			
			}catch (Exception e){
				throw e;
			}

	}	
	
	/**
	 * 電子署名データをPKCS#7SignedDataの構造にして格納する.
	 * 
	 * 
	 * 電子署名と署名者の証明書のデータから、PKCS#7SignedDataの構造を構築する。
	 * 
	 * @param signdata	電子署名データ
	 * @param signercert	署名者の証明書
	 * @param certs		証明書
	 * @param crls		CRLs
	 * 
	 */	
	public PKCS7SignedData(byte[] signdata, byte[] signercert, byte[][] certs, byte[][] crls) 
		throws Exception{
		
			m_signdata = signdata;
			m_signercert = signercert;
			setCertificates(certs);
			// The CRL array is copied the same way as the certificates.
			setCRLs(crls);
			
			try{
				m_p7data = build();			
			}catch (Exception e){
				throw e;
			}

	}	
	
	
	/**
	 * 電子署名データをPKCS#7SignedDataの構造にして格納する.
	 * 
	 * 
	 * 電子署名と署名者の証明書のデータから、PKCS#7SignedDataの構造を構築する。
	 * 
	 * @param signdata	電子署名データ
	 * @param signercert	署名者の証明書
	 * @param certs		証明書
	 * @param crls		CRLs
	 * @param data		原文(署名対象データ)	
	 */
	public PKCS7SignedData(byte[] signdata, byte[] signercert, byte[][] certs, byte[][] crls, byte[] data ) 
		throws Exception{
		
			m_signdata = signdata;
			m_signercert = signercert;
			setCertificates(certs);
			setCRLs(crls);
			// Stored without copying, so changes to the caller's array before another build()
			// change the embedded content.
			m_data = data;
			
			try{
				m_p7data = build();			
			}catch (Exception e){
				throw e;
			}

	}	
	
	/**
	 * 電文(PKCS#7データ)を返す.
	 * 
	 * クラスのインスタンス生成時、又はset*でデータを設定後にbuild()を実行すると、
	 * このメソッドを呼び出すことにより、PKCS#7データを取得することができる。
	 * 
	 * @return	PKCS#7データ	
	 */
	public byte[] getPKCS7SignedData(){
		// Returns the cached array itself; it is null for an instance made with the no-argument
		// constructor until build() has run.
		return m_p7data;
	}
	
	/**
	 * 電子署名データを設定する.
	 * 
	 * 設定した電子署名データをPKCS#7SignedData構造内に格納する。
	 * PKCS#7SignedData構造の構築を行うには、build()を実行する。
	 * 
	 * @param signdata	電子署名データ
	 * 
	 */
	public void setSignData(byte[] signdata){
		// Only replaces the field; m_p7data keeps the old encoding until build() is called again.
		m_signdata = signdata;
	}

	/**
	 * 原文を設定する.
	 * 
	 * 設定した原文をPKCS#7SignedData構造内に格納する。
	 * PKCS#7SignedData構造の構築を行うには、build()を実行する。
	 * 
	 * @param data	原文
	 * 
	 */
	public void setData(byte[] data){
		m_data = data;
	}
	
	/**
	 * 署名者証明書を設定する.
	 * 
	 * 設定した証明書をPKCS#7SignedData構造内に格納する。
	 * PKCS#7SignedData構造の構築を行うには、build()を実行する。
	 * 
	 * @param cert	署名者証明書(DERエンコード済み)
	 * 
	 */
	public void setSignerCert(byte[] cert){
		m_signercert = cert;
	}

	/**
	 * 署名者証明書を設定する.
	 * 
	 * 設定した証明書をPKCS#7SignedData構造内に格納する。
	 * PKCS#7SignedData構造の構築を行うには、build()を実行する。
	 * 
	 * @param cert	署名者証明書
	 * 
	 */
	public void setSignerCert(Certificate cert){
		try{
			// Any failure to encode, including a null certificate, leaves the signer certificate
			// null, so the next build() throws "NULL Signer Certificate".
			this.m_signercert = cert.getEncoded();
		} catch (Exception e)
		{
			this.m_signercert = null;
		}
	}
	
	/**
	 * 証明書を設定する.
	 * 
	 * 設定した証明書をPKCS#7SignedData構造内に格納する。
	 * PKCS#7SignedData構造の構築を行うには、build()を実行する。
	 * 
	 * @param certs	証明書(DERエンコード済み)
	 * 
	 */
	public void setCertificates(byte[][] certs){
		if(certs == null){
			this.m_certs = null;
		}else{
			// A new outer array is allocated, but each entry still refers to the caller's byte
			// array.
			m_certs = new byte[certs.length][];
			for(int i=0;i<certs.length;i++){
				m_certs[i] = certs[i];
			}
		}
	}

	/**
	 * 証明書を設定する.
	 * 
	 * 設定した証明書をPKCS#7SignedData構造内に格納する。
	 * PKCS#7SignedData構造の構築を行うには、build()を実行する。
	 * 
	 * @param certs	証明書
	 * 
	 */	
	public void setCertificates(Certificate[] certs){
		if(certs == null){
			this.m_certs = null;
		}else{
			m_certs = new byte[certs.length][];
			for(int i=0;i<certs.length;i++){
				try
				{
					// If one certificate fails to encode, m_certs becomes null and every later
					// entry fails inside the same try. The whole list therefore ends as null, and
					// build() omits the certificate set.
					m_certs[i] = certs[i].getEncoded();
				} catch(Exception e)
				{
					this.m_certs = null;
				}
			}
		}
	}
	
	/**
	 * CRLsを設定する.
	 * @param crls	CRL
	 */
	public void setCRLs(byte[][] crls){
		if(crls == null){
			this.m_crls = null;
		}else{
			this.m_crls = new byte[crls.length][];
			for(int i=0;i<crls.length;i++){
				this.m_crls[i] = crls[i];
			}
		}
	}
	
	/**
	 * CRLsを設定する.
	 * @param crls	CRL
	 */	
	public void setCRLs(CRL[] crls){
		if(crls == null){
			this.m_crls = null;
		}else{
			this.m_crls = new byte[crls.length][];
			for(int i=0;i<crls.length;i++){
				try
				{
					// Each entry is cast to X509CRL; a CRL of another type fails the cast and, as
					// with the certificates, leaves the whole CRL list null.
					this.m_crls[i] = ((X509CRL)crls[i]).getEncoded();
				} catch (Exception e)
				{
					this.m_crls = null;
				}

			}
		}
	}
	
	
	
	/** 
	 * PKCS#7SignedData構造の構築をする.
	 * 
	 * PKCS#7SignedData構造内に格納するための各項目クラスを生成し、<br>
	 * 上位クラスのCMSContentInfo構造に格納して、エンコードする。<br>
	 * エンコードしたデータをPKCS#7としてフィールドに格納して、<br>
	 * 戻り値として返す。
	 * 
	 * @return	PKCS#7電文
	 * @throws Exception	構築に失敗した場合
	 * 
	 */
	public byte[] build() throws Exception{
		// Nothing is reset on failure, so a failed build keeps the previous m_p7data.
		log.outLog(log.LEVEL3, "build() [Start]", this);
		try{		
			// One ASN.1 NULL instance serves as the parameters of both the digest and the
			// signature algorithm identifiers.
			ASN1Null par = new ASN1Null();
			// A single decoder is shared by every certificate, serial number and CRL parsed below.
			ASN1BERDecoder dec = new ASN1BERDecoder();
			
			// The same version object is used for the SignerInfo and the SignedData; m_version
			// defaults to 1.
			CMSVersion version = new CMSVersion(m_version);	// version

			// DigestAlgorithms
			ASN1ObjectIdentifier dgtoid = new ASN1ObjectIdentifier(m_digestalg);
			CMSDigestAlgorithmIdentifier dgtAlg = new CMSDigestAlgorithmIdentifier(dgtoid,par);
			
			// SignatureAlgorithms
			ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(m_signalg);
			CMSSignatureAlgorithmIdentifier sigAlg = new CMSSignatureAlgorithmIdentifier(oid, par);
			
			CMSSignerIdentifier sid = null;
			if(m_signercert == null){
				log.outLog(log.LEVEL5, "build() NULL Signer Certificate",this) ;
				throw new Exception("NULL Signer Certificate");
			}else{
				//Signer Identifier生成
				X509CertificateInfo certinfo = new X509CertificateInfo(m_signercert,dec);
				X509TBSCertificate tbscert = certinfo.getTbsCertificate();
				X501Name issuer = tbscert.getIssuer();
				// The serial number is wrapped as an ASN.1 integer so it can join the issuer name
				// in an IssuerAndSerialNumber, whose encoded TLV then becomes the signer
				// identifier.
				ASN1Integer asn1Int = new ASN1Integer(tbscert.getSerialNumber());
				X509CertificateSerialNumber serial = new X509CertificateSerialNumber(asn1Int,dec);
				CMSIssuerAndSerialNumber issuerSerial = new CMSIssuerAndSerialNumber(issuer, serial);
				sid = new CMSSignerIdentifier(issuerSerial.getTLV(), dec);
			}

			CMSSignatureValue signature = null;
			if(m_signdata == null){
				log.outLog(log.LEVEL5, "build() NULL Signed Data",this) ;
				throw new Exception("NULL Signed Data");
			}else{
				signature = new CMSSignatureValue(m_signdata);
			}
			
			// Arguments follow the SignerInfo field order; null is passed for both attribute
			// slots, so no attributes are built here and m_signdata is used as given.
			CMSSignerInfo signerInfo = new CMSSignerInfo(
					version,
					sid,
					dgtAlg,
					null,
					sigAlg,
					signature,
					null);
			
			
			// The digest list holds only the one algorithm of the single signer.
			Vector digestVec = new Vector(1);
			digestVec.addElement(dgtAlg);
			CMSDigestAlgorithmIdentifiers dgtAlgs = new CMSDigestAlgorithmIdentifiers(digestVec);
			
			Vector signerInfoVec = new Vector(1);
			signerInfoVec.addElement(signerInfo);
			CMSSignerInfos signerInfos = new CMSSignerInfos(signerInfoVec);
			
			// The encapsulated content type is this fixed OID whether or not m_data is set.
			CMSContentType etype = new CMSContentType("1.2.840.113549.1.7.1");
			ASN1OctetString eContent = null;
			// With no data the octet string stays null, so the result carries the signature but
			// not the signed bytes, and a verifier needs the original data from elsewhere.
			if(m_data != null)
			{	
				eContent = new ASN1OctetString(m_data);
			}
			CMSEncapsulatedContentInfo encap = new CMSEncapsulatedContentInfo(etype,eContent);
			
			CMSCertificateSet certset = null;
			if(m_certs != null){
				Vector certVec = new Vector(0);
				// Certificates are parsed and kept in array order; one unparsable entry aborts the
				// whole build.
				for(int i=0;i<m_certs.length;i++){
					byte[] certBuf = m_certs[i];
					X509CertificateInfo certInfo = new X509CertificateInfo(certBuf,dec);
					CMSCertificateChoices choice = new CMSCertificateChoices(certInfo);
					certVec.addElement(choice);
				}
				certset = new CMSCertificateSet(certVec);
			}else{
				log.outLog(log.LEVEL5, "build() Certificate is null", this) ;
			}
			
			CMSCertificateRevocationLists crls = null;
			if(m_crls != null){
				Vector crlVec = new Vector(0);
				for(int i=0;i<m_crls.length;i++){
					// Each CRL is parsed as an X.509 CertificateList; as with certificates, one
					// bad entry aborts the build.
					X509CertificateList crlInfo = new X509CertificateList(m_crls[i],dec);
					crlVec.addElement(crlInfo);
				}
				crls = new CMSCertificateRevocationLists(crlVec);
			}else{
				log.outLog(log.LEVEL5, "build() CRLs is null", this);
			}
			
			// certset and crls are still null here when no certificates or CRLs were set.
			CMSSignedData signedData = new CMSSignedData(
					version,
					dgtAlgs,
					encap,
					certset,
					crls,
					signerInfos);
			
			// 構造オブジェクト(SignedData等)のコンテントタイプ情報
			CMSContentType SignedDataType = new CMSContentType("1.2.840.113549.1.7.2");
			
			// The ContentInfo wrapper is the outer layer of the PKCS#7 message.
			CMSContentInfo contentInfo = new CMSContentInfo(SignedDataType, signedData);
			
			// The encoding is cached before returning, so getPKCS7SignedData() hands back this
			// same array.
			m_p7data = contentInfo.encode(new ASN1BEREncoder());
		}	 catch(Exception e){
			throw e;
		}
		log.outLog(log.LEVEL3, "build() [End]", this);
		return m_p7data;
	}
	

	/**
	 * 自格納しているクラスの内容を文字列で返す.
	 * 
	 * @return	自インスタンスの内容
	 */
	@Override
	public String toString(){
		
		// Only a fixed label and the separator are returned; no field values are included.
		String str = "PKCS7SignedData :" + this.separator;
		return str;
		
	}

}
