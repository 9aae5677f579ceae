/*
 * Builds an encoded CMS ContentInfo that wraps SignedData with a single RSA signer and no embedded
 * content. makeESSignData drives the work. makeSignedAttributes hashes the target data through
 * makeDigest and collects the contentType, signingTime, messageDigest and signingCertificate
 * attributes, the last built by makeSigningCertificate. The encoded attributes are then signed by
 * makeSignature, and makeSignerIdentifier derives the signer's identifier from the certificate.
 * Integer codes 1 to 4 select SHA-1, SHA-256, SHA-384 or SHA-512 in every helper, and any other
 * value falls back to SHA-512. Each helper turns unexpected failures into a SignException with its
 * own status code, while SignExceptions thrown by nested helpers pass through unchanged.
 */
package jp.co.obtezo.mistyguard.spdfs;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1Any;
import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1GeneralizedTime;
import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1Implicit;
import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1Integer;
import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1Null;
import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1OctetString;
import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1Sequence;
import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1SetOf;
import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1Time;
import jp.co.mitsubishielectric.security.toolkit.asn1.ASN1UTCTime;
import jp.co.mitsubishielectric.security.toolkit.cms.CMSAttribute;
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
import jp.co.mitsubishielectric.security.toolkit.cms.CMSSignedAttributes;
import jp.co.mitsubishielectric.security.toolkit.cms.CMSSignedData;
import jp.co.mitsubishielectric.security.toolkit.cms.CMSSignerIdentifier;
import jp.co.mitsubishielectric.security.toolkit.cms.CMSSignerInfo;
import jp.co.mitsubishielectric.security.toolkit.cms.CMSSignerInfos;
import jp.co.mitsubishielectric.security.toolkit.cms.CMSSubjectKeyIdentifier;
import jp.co.mitsubishielectric.security.toolkit.cms.CMSVersion;
import jp.co.mitsubishielectric.security.toolkit.x509.X501Name;
import jp.co.mitsubishielectric.security.toolkit.x509.X509CertificateInfo;
import jp.co.mitsubishielectric.security.toolkit.x509.X509CertificateSerialNumber;
import jp.co.mitsubishielectric.security.toolkit.x509.X509SubjectPublicKeyInfo;
import jp.co.mitsubishielectric.security.toolkit.x509.X509TBSCertificate;

public class ESSignedData extends SPDFSObject {

	/**
	 * These are the algorithm codes every helper switches on. The same int picks the digest OID,
	 * the hash and the RSA signature, so makeASN1OID, makeDigest and makeSignature must keep the
	 * same mapping.
	 */
	private final int ALGORITHM_SHA1 = 1;
	private final int ALGORITHM_SHA256 = 2;
	private final int ALGORITHM_SHA384 = 3;
	private final int ALGORITHM_SHA512 = 4;

	// バージョン
	private int CMS_Version = 3;

	// アルゴリズムに対応するOID(SHA-1)
	private final String OID_SHA1 = "1.3.14.3.2.26";
	// アルゴリズムに対応するOID(SHA-256)
	private final String OID_SHA256 = "2.16.840.1.101.3.4.2.1";
	// アルゴリズムに対応するOID(SHA-384)
	private final String OID_SHA384 = "2.16.840.1.101.3.4.2.2";
	// アルゴリズムに対応するOID(SHA-512)
	private final String OID_SHA512 = "2.16.840.1.101.3.4.2.3";

	// signedAttributeのOID(contentType)
	private final static String OID_CONTENT_TYPE = "1.2.840.113549.1.9.3";
	// signedAttributeのOID(messageDigest)
	private final static String OID_MESSAGE_DIGEST = "1.2.840.113549.1.9.4";
	// signedAttributeのOID(sigingTime)
	private final static String OID_SIGING_TIME = "1.2.840.113549.1.9.5";
	// signedAttributeのOID(sigingCertificate)
	private final static String OID_CERTIFICATE = "1.2.840.113549.1.9.16.2.12";
	// signedAttributeのOID(sigingCertificateV2)
	private final static String OID_CERTIFICATE_V2 = "1.2.840.113549.1.9.16.2.47";
	// 公開鍵アルゴリズムの 0IDを作るためRSA Encryptionのoid
	private final static String OID_RSA_ENCRYPTION = "1.2.840.113549.1.1.1";


	/**
	 * ES署名データ（CMS SignedData）を生成する
	 * 
	 * @param version	署名者情報のバージョン
	 * @param signAlgorithm	署名アルゴリズム
	 * @param hashAlogrithm	ハッシュアルゴリズム
	 * @param targetData	署名対象データ
	 * @param pk	秘密鍵
	 * @param signCert	署名者の公開鍵証明書
	 * @param m_certs	CMSに格納する証明書
	 * @return エンコード済みのContentInfo
	 */
	public byte[] makeESSignData(
			int version, int signAlgorithm, int hashAlogrithm, byte[] targetData, 
			PrivateKey pk, byte[] signCert, byte[][] m_certs
	) throws SignException {
		byte[] esSignData = null;
		ASN1Null nullObj = new ASN1Null();

		//ASN.1読み込み用デコーダ
		ASN1BERDecoder decoder = new ASN1BERDecoder();

		log.outLog(3, "makeESSignData start", this);

		log.outLog(4, "version : " + version, this);
		log.outLog(4, "signAlgorithm : " + signAlgorithm, this);
		log.outLog(4, "hashAlogrithm : " + hashAlogrithm, this);

		try {

			// version
			CMSVersion signVersion = new CMSVersion(version);

			// The digest algorithm comes from signAlgorithm, not hashAlogrithm. The same code also
			// drives the messageDigest hash and the RSA signature hash, so all three agree.
			// hashAlogrithm only shapes the signingCertificate attribute.
			ASN1ObjectIdentifier dgtoid = makeASN1OID(signAlgorithm);
			CMSDigestAlgorithmIdentifier dgtAlg = new CMSDigestAlgorithmIdentifier(dgtoid,nullObj);

			// SignedAttributes
			CMSSignedAttributes signedAttrs = makeSignedAttributes(signAlgorithm , hashAlogrithm, targetData, signCert);

			// SignedAttributes→エンコード→SignedAttributesOctets
			byte []signedAttrsEnc = signedAttrs.encode(new ASN1BEREncoder());

			// 署名結果
			byte[] signatureBuf = makeSignature(signAlgorithm, pk, signedAttrsEnc);

			// 署名結果(CMSへ格納)
			CMSSignatureValue signature = new CMSSignatureValue(signatureBuf);

			// 公開鍵アルゴリズム（RSAEncryptionのOID）
			ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(OID_RSA_ENCRYPTION);

			// The signature algorithm is always the rsaEncryption OID with NULL parameters,
			// whatever hash was used. Because makeSignature uses the SHAxwithRSA family, pk must
			// be an RSA private key.
			CMSSignatureAlgorithmIdentifier sigAlg = new CMSSignatureAlgorithmIdentifier(oid, nullObj);

			// One version number sets both the SignerInfo version and the signer identifier form.
			// It is also reused below as the SignedData version.
			CMSSignerIdentifier sid =  makeSignerIdentifier(version, signCert);
			// signedAttrs is the same object whose encoding was just signed, so it must not be
			// changed after makeSignature. The final null leaves out unsigned attributes.
			CMSSignerInfo signerInfo = new CMSSignerInfo(signVersion,sid,dgtAlg,signedAttrs,sigAlg,signature,null);

			// Vector digestVec: ダイジェストアルゴリズムセット
			Vector<CMSDigestAlgorithmIdentifier> digestVec= new Vector<CMSDigestAlgorithmIdentifier>(1);
			// There is only one signer, so the digest-algorithm set holds just its algorithm.
			digestVec.addElement(dgtAlg);
			CMSDigestAlgorithmIdentifiers dgtAlgs = new CMSDigestAlgorithmIdentifiers(digestVec);

			// Vector signerInfoVec: 署名者情報セット
			Vector<CMSSignerInfo> signerInfoVec= new Vector<CMSSignerInfo>(1);
			signerInfoVec.addElement(signerInfo);
			// SignedInfos
			CMSSignerInfos signerInfos = new CMSSignerInfos(signerInfoVec);

			// ESSignedData格納処理

			// 署名対象データはCMSに格納しない（eContentなし）
			ASN1OctetString eContent=null;

			// ESSignedDataのContentInfo TypeのOID(1.2.840.113549.1.7.1)
			CMSContentType etype = new CMSContentType("1.2.840.113549.1.7.1");

			// eContent is null, so the signature is detached. targetData reaches the output only
			// through the messageDigest attribute, and a verifier needs the original data to check
			// it.
			CMSEncapsulatedContentInfo encap = new CMSEncapsulatedContentInfo(etype, eContent);

			// 証明書チェーン情報をCMSに格納
			CMSCertificateSet certset = null;
			// An empty m_certs array yields an empty certificate vector. A null array throws
			// inside the loop and ends up as the generic SignException below.
			Vector<CMSCertificateChoices> certVec= new Vector<CMSCertificateChoices>(0);

			for (int i = 0; i < m_certs.length ; i++) {

				byte[] certBuf = m_certs[i];
				// Each entry must be a complete encoded X.509 certificate, and decoding failures
				// also end as the generic SignException. One decoder instance is reused for every
				// entry.
				X509CertificateInfo certInfo = new X509CertificateInfo(certBuf, decoder);
				CMSCertificateChoices choice = new CMSCertificateChoices(certInfo);
				certVec.addElement(choice);
			}
			certset = new CMSCertificateSet(certVec);

			// No revocation lists are included.
			CMSCertificateRevocationLists crls = null;

			// signVersion is reused here, so a caller passing 3 gets version 3 in both SignedData
			// and SignerInfo.
			CMSSignedData signedData = new CMSSignedData(signVersion, dgtAlgs, encap, certset, crls, signerInfos);

			// This outer type marks the content as SignedData. It differs from the eContentType
			// OID used for the encapsulated data.
			CMSContentType SignedDataType = new CMSContentType("1.2.840.113549.1.7.2");

			CMSContentInfo contentInfo = new CMSContentInfo(SignedDataType, signedData);

			esSignData = contentInfo.encode(new ASN1BEREncoder());
		}
		catch (SignException signEx) {
			// SignExceptions from the helpers already carry their own status and were already
			// logged, so they are rethrown as they are rather than wrapped again.
			throw signEx;
		}
		catch (Exception ex) {
			// Any other failure, including unchecked ones such as NullPointerException, is logged
			// with its status code in hexadecimal plus a stack trace and replaced by a
			// SignException. The original exception is not attached.
			SignStatus sigSts = new SignStatus(2434793477L);
			log.outLog(1, sigSts.getMessage() + "Code=" + Long.toString(sigSts.getCode(), 16), this);
			log.outStackTraceLog(1, ex);
			throw new SignException(sigSts);
		}
		catch (Error er) {
			// Errors are converted the same way, so callers receive a SignException even for an
			// Error raised while building or encoding.
			SignStatus sigSts = new SignStatus(2434793477L);
			log.outLog(1, sigSts.getMessage() + "Code=" + Long.toString(sigSts.getCode(), 16), this);
			log.outStackTraceLog(1, er);
			throw new SignException(sigSts);
		}
		finally {
			// The end marker is logged on success and on failure alike.
			log.outLog(3, "makeESSignData [End]", this);
		}

		// Every failure path throws, so this is reached only with the encoding from the last step
		// of the try block.
		return esSignData;
	}

	/**
	 * 署名属性の生成
	 * 
	 * @param algorithm	署名アルゴリズム
	 * @param hashAlgorithm	ハッシュアルゴリズム
	 * @param targetdata	入力ファイルデータ
	 * @param signCert	署名者の公開鍵証明書
	 * @return SignedAttributes
	 */
	protected CMSSignedAttributes makeSignedAttributes(int algorithm, int hashAlgorithm, byte[] targetdata, byte[] signCert) throws SignException {

		CMSSignedAttributes signedAttrs= null;

		log.outLog(6, "makeSignedAttributes [Start]", this);

		log.outLog(7, "algorithm : " + algorithm, this);
		log.outLog(7, "hashAlgorithm : " + hashAlgorithm, this);

		try {
			// SignedAttributeのOID
			// contentType
			ASN1ObjectIdentifier contTypeOid = new ASN1ObjectIdentifier(OID_CONTENT_TYPE);

			// ESSignedDataのContentInfo TypeのOID
			CMSContentType etype = new CMSContentType("1.2.840.113549.1.7.1");

			// The value must stay equal to the eContentType OID that makeESSignData sets on the
			// encapsulated content.
			CMSAttribute contTypeAttr = makeAttribute(contTypeOid, etype);

			//messageDigestgのOID
			ASN1ObjectIdentifier messageDigestOid = new ASN1ObjectIdentifier(OID_MESSAGE_DIGEST);

			//入力ファイルのハッシュ値
			byte [] eContentDigestBuf = makeDigest(algorithm, targetdata);
			// The hash covers the raw targetdata, using the same code that drives signing. For
			// example, code 2 gives a 32-byte SHA-256 value, and an unknown code gives a 64-byte
			// SHA-512 value.
			ASN1OctetString eContentDigest = new ASN1OctetString(eContentDigestBuf);

			CMSAttribute digestAttr = makeAttribute(messageDigestOid, eContentDigest);

			//署名期日
			ASN1Time time = null;
			Calendar nowCal = Calendar.getInstance();
			// Milliseconds are cleared so the signing time carries whole seconds only.
			nowCal.set(Calendar.MILLISECOND, 0);
			Date sigDate = nowCal.getTime();
			int year = nowCal.get(Calendar.YEAR);
			log.outLog(8, "year : " + year, this);
			// 1950～2049年はUTCTime、それ以外はGeneralizedTime
			Object sigTime;
			// For example, a current year of 2030 takes the UTCTime branch, while 2050 or later
			// switches to GeneralizedTime. The year is read from the default-time-zone calendar.
			if (year >= 1950 && year <= 2049) {
				sigTime = new ASN1UTCTime(sigDate);

				log.outLog(9, "ASN1UTCTime Instance", this);
			} else {
				sigTime = new ASN1GeneralizedTime(sigDate);

				log.outLog(9, "ASN1GeneralizedTime Instance ", this);
			}

			ASN1ObjectIdentifier sigingTimeOid = new ASN1ObjectIdentifier(OID_SIGING_TIME);

			// sigTime is held as Object so either branch can assign it, and it is cast to ASN1Any
			// for the attribute.
			CMSAttribute sigingTimeAttr = makeAttribute(sigingTimeOid, (ASN1Any) sigTime);

			ASN1ObjectIdentifier sigingCerttificateOid = null;
			// This uses the same test that makeSigningCertificate uses to add a hashAlgorithm
			// field. Code 1 gives signingCertificate with a bare SHA-1 hash. Any other value,
			// unknown ones included, gives signingCertificateV2 with the algorithm named
			// explicitly.
			if (hashAlgorithm==ALGORITHM_SHA1) {
				//sigingCerttificate（SHA-1）
				sigingCerttificateOid = new ASN1ObjectIdentifier(OID_CERTIFICATE);
				log.outLog(9, "sigingCertificate OID : "+OID_CERTIFICATE, this);
			} else {
				//sigingCertificateV2（SHA-256/384/512）
				sigingCerttificateOid = new ASN1ObjectIdentifier(OID_CERTIFICATE_V2);
				log.outLog(9, "sigingCertificateV2 OID : "+OID_CERTIFICATE_V2, this);
			}

			ASN1Any signingCertASN = makeSigningCertificate(hashAlgorithm, signCert);

			CMSAttribute sigingCertAttr = makeAttribute(sigingCerttificateOid, signingCertASN);

			// Vector attr: 属性集
			Vector<CMSAttribute> attrVec= new Vector<CMSAttribute>(4);

			// Attributes go in the order contentType, signingTime, messageDigest,
			// signingCertificate. This is the vector handed to CMSSignedAttributes and then
			// encoded for signing.
			attrVec.addElement(contTypeAttr);
			attrVec.addElement(sigingTimeAttr);
			attrVec.addElement(digestAttr);

			attrVec.addElement(sigingCertAttr);

			// SignedAttributes
			signedAttrs = new CMSSignedAttributes(attrVec);
		}
		catch (SignException signEx) {

			throw signEx;
		}
		catch (Exception e) {
			// This status code is specific to this method, so the log tells attribute-building
			// failures apart from those of the other helpers.
			SignStatus sigSts = new SignStatus(2434793478L);
			log.outLog(1, sigSts.getMessage() + "Code=" + Long.toString(sigSts.getCode(), 16), this);
			log.outStackTraceLog(1, e);
			throw new SignException(sigSts);
		}
		finally {
			log.outLog(6, "makeSignedAttributes [End]", this);
		}

		return signedAttrs;

	}

	/**
	 * 署名部分
	 * 
	 * @param algorithm	署名アルゴリズム
	 * @param pk	秘密鍵
	 * @param digest	署名対象データ
	 * @return byte[] signData
	 */
	protected byte[] makeSignature(int algorithm, PrivateKey pk, byte[] digest) throws SignException {
		// 署名後の出力ファイルデータ
		byte[] signData = null;
		Signature sig = null;

		log.outLog(6, "makeSignature [Start]", this);
		log.outLog(7, "algorithm : " + algorithm, this);

		try {
			// Each algorithm chosen here hashes its input itself. The digest parameter therefore
			// receives the encoded signed attributes, not a precomputed hash. Unknown codes fall
			// back to SHA512withRSA.
			switch (algorithm) {
			case ALGORITHM_SHA1:
				sig = Signature.getInstance("SHA1withRSA");
				log.outLog(9, "Algorithm 「SHA1withRSA」", this);
				break;
			case ALGORITHM_SHA256:
				sig = Signature.getInstance("SHA256withRSA");
				log.outLog(9, "Algorithm 「SHA256withRSA」", this);
				break;
			case ALGORITHM_SHA384:
				sig = Signature.getInstance("SHA384withRSA");
				log.outLog(9, "Algorithm 「SHA384withRSA」", this);
				break;
			case ALGORITHM_SHA512:
				sig = Signature.getInstance("SHA512withRSA");
				log.outLog(9, "Algorithm 「SHA512withRSA」", this);
				break;
			default:
				sig = Signature.getInstance("SHA512withRSA");
				log.outLog(9, "default Algorithm「SHA512withRSA」", this);
				break;
			}

			// 署名用のプライベート・キーの指定
			sig.initSign(pk);

			// 署名の根拠となるデータ
			sig.update(digest);

			// 電子署名の生成
			signData =  sig.sign();

		} catch (Exception e) {
			// Failures such as an unavailable algorithm, or a key that initSign rejects, end here
			// with this method's status code.
			SignStatus sigSts = new SignStatus(2434793479L);
			log.outLog(1, sigSts.getMessage() + "Code=" + Long.toString(sigSts.getCode(), 16), this);
			log.outStackTraceLog(1, e);
			throw new SignException(sigSts);
		}
		finally {
			log.outLog(6, "makeSignature [End]", this);
		}

		return signData;
	}

	/*	署名者(Signer)情報
	 *	CMS署名者（Signer Identifier）
	 * 	version 3の場合  SubjectKeyIdentifier値 
	 *	それ以外の場合	IssuerName, IssuerSerialNo
	 * 
	 * 	@param signVersion 署名者のバージョン
	 * 	@param m_signercert 署名者の公開鍵証明書
	*/
	protected CMSSignerIdentifier makeSignerIdentifier(int signVersion, byte[] m_signercert) throws SignException{
		CMSSignerIdentifier sid= null;

		log.outLog(6, "makeSignerIdentifier [Start]", this);
		log.outLog(7, "signVersion : " + signVersion, this);

		try {
			//ASN.1読み込み用デコーダ
			ASN1BERDecoder decoder = new ASN1BERDecoder();

			// 署名者の公開鍵証明書
			X509CertificateInfo certinfo = new X509CertificateInfo(m_signercert, decoder);

			//TBSCertificate
			X509TBSCertificate tbscert = certinfo.getTbsCertificate();
			// SignerIdentifierの生成
			if (signVersion == CMS_Version) {
				//SignerInfoのバージョンが3の場合

				//subjectPublicKeyInfo　公開鍵（type,key）
				X509SubjectPublicKeyInfo pubKeyInfo = tbscert.getSubjectPublicKeyInfo();

				byte[] signPublicKey = pubKeyInfo.getSubjectPublicKey();

				// The key identifier is always a 20-byte SHA-1 hash of the public key bytes,
				// whatever algorithm code was used for signing.
				byte[] keyIdBuf = makeDigest(ALGORITHM_SHA1, signPublicKey);

				CMSSubjectKeyIdentifier keyId = new CMSSubjectKeyIdentifier(keyIdBuf);

				// Context tag 0 marks the subjectKeyIdentifier choice of SignerIdentifier.
				ASN1Implicit impl = new ASN1Implicit(keyId, 0);
				sid = new CMSSignerIdentifier(impl);
			} else {
				//SignerInfoのバージョンが3以外の場合

				//IssuerName choise
				X501Name issuer = tbscert.getIssuer();
				//IssuerSerialNo

				ASN1Integer asn1Int =new ASN1Integer(tbscert.getSerialNumber());

				// The serial is wrapped twice, first as ASN1Integer and then as
				// X509CertificateSerialNumber, which is the type CMSIssuerAndSerialNumber takes.
				X509CertificateSerialNumber serial = new X509CertificateSerialNumber(asn1Int, decoder);

				CMSIssuerAndSerialNumber issuerSerial = new CMSIssuerAndSerialNumber(issuer, serial);

				// IssuerAndSerialNumber is encoded to its TLV and decoded back into the
				// identifier, which gives the untagged choice of SignerIdentifier.
				sid = new CMSSignerIdentifier(issuerSerial.getTLV(), decoder);
			}
		}
		catch (SignException signEx) {
			throw signEx;
		}
		catch (Exception e) {
			SignStatus sigSts = new SignStatus(2434793480L);
			log.outLog(1, sigSts.getMessage() + "Code=" + Long.toString(sigSts.getCode(), 16), this);
			log.outStackTraceLog(1, e);
			throw new SignException(sigSts);
		} 
		finally {
			log.outLog(6, "makeSignerIdentifier [End]", this);
		}

		return sid;
	}

	/**
	 * SigningCertificateの生成
	 * 
	 * @param certHashAlgorithm	ハッシュアルゴリズム
	 * @param m_signercert	署名者の公開鍵証明書
	 * @return certificateValueSeq (SigningCertificate)の構造
	 */
	protected ASN1Any makeSigningCertificate(int certHashAlgorithm, byte[] m_signercert) throws SignException{

		byte[] sigCertHashData = null;

		ASN1Sequence certificateValueSeq = null;

		log.outLog(6, "makeSigningCertificate [Start]", this);
		log.outLog(7, "certHashAlgorithm : " + certHashAlgorithm, this);

		try {
			ASN1Null nullObj = new ASN1Null();

			//ASN.1読み込み用デコーダ
			ASN1BERDecoder decoder = new ASN1BERDecoder();

			// 署名者の公開鍵証明書
			X509CertificateInfo certinfo = new X509CertificateInfo(m_signercert, decoder);

			//TBSCertificate
			X509TBSCertificate tbscert = certinfo.getTbsCertificate();

			//署名者の公開鍵証明書（IssuerSerial）
			//Issuer
			X501Name issuer = tbscert.getIssuer();

			//SerialNumber
			ASN1Integer asn1Int =new ASN1Integer(tbscert.getSerialNumber());

			X509CertificateSerialNumber serial = new X509CertificateSerialNumber(asn1Int, decoder);

			// This builds IssuerSerial as SEQUENCE { SEQUENCE { [4] issuer }, serial }. The inner
			// SEQUENCE serves as a GeneralNames list holding exactly one name.
			ASN1Sequence IssuerSerialSeq = new ASN1Sequence();

			ASN1Sequence IssuerSeq = new ASN1Sequence();
			ASN1Sequence IssuerSeq2 = new ASN1Sequence();
			IssuerSeq.addElement(issuer);

			// Tag 4 is the directoryName choice of GeneralName. The issuer name is first placed
			// inside IssuerSeq, and IssuerSeq is what gets tagged.
			ASN1Implicit impl = new ASN1Implicit(IssuerSeq, 4);

			IssuerSeq2.addElement(impl);

			IssuerSerialSeq.addElement(IssuerSeq2);

			IssuerSerialSeq.addElement(serial);

			//署名者の公開鍵証明書のダイジェストデータ
			sigCertHashData = makeDigest(certHashAlgorithm, m_signercert);

			// certHash covers the certificate bytes exactly as passed in, so a different encoding
			// of the same certificate would give a different hash.
			ASN1OctetString  certHashOcStr = new ASN1OctetString(sigCertHashData);

			// 構造（ESSCertIDまたはESSCertIDv2）
			ASN1Sequence essCertIDSeq = new ASN1Sequence();

			//SHA-1以外の場合はhashAlgorithmを設定する
			if (certHashAlgorithm != ALGORITHM_SHA1) {
				// For codes other than 1 this produces the v2 form, with a leading
				// AlgorithmIdentifier made of the hash OID and NULL. Code 1 produces only certHash
				// and issuerSerial. The field order of algorithm, hash, issuerSerial is fixed.
				log.outLog(8, "signingCertificateV2. hashAlgoSeq Set.", this);

				ASN1Sequence hashAlgoSeq = new ASN1Sequence();
				ASN1ObjectIdentifier dgtoid = makeASN1OID(certHashAlgorithm);

				hashAlgoSeq.addElement(dgtoid);
				hashAlgoSeq.addElement(nullObj);
				essCertIDSeq.addElement(hashAlgoSeq);
			}

			essCertIDSeq.addElement(certHashOcStr);

			essCertIDSeq.addElement(IssuerSerialSeq);

			// The result nests as SEQUENCE { SEQUENCE { one cert ID } }, with no policies field
			// after the certs list.
			ASN1Sequence certsSeq = new ASN1Sequence();

			certsSeq.addElement(essCertIDSeq);

			certificateValueSeq = new ASN1Sequence();

			certificateValueSeq.addElement(certsSeq);
		}
		catch (SignException signEx) {
			throw signEx;
		}
		catch (Exception e) {
			SignStatus sigSts = new SignStatus(2434793481L);
			log.outLog(1, sigSts.getMessage() + "Code=" + Long.toString(sigSts.getCode(), 16), this);
			log.outStackTraceLog(1, e);
			throw new SignException(sigSts);
		} 
		finally {
			log.outLog(6, "makeSigningCertificate [End]", this);
		}

		return certificateValueSeq;
	}

	/**
	 * SignedAttributeを生成する
	 * 
	 * @param inOid	OID
	 * @param inObj	Object
	 * @return SignedAttribute
	 */
	protected CMSAttribute makeAttribute(ASN1ObjectIdentifier inOid, ASN1Any inObj) {
		log.outLog(6, "makeAttribute [Start]", this);

		// Every attribute holds exactly one value, wrapped in a SET OF as the CMS Attribute
		// structure requires.
		ASN1SetOf setOf = new ASN1SetOf();
		setOf.addElement(inObj);
		CMSAttribute attr = new CMSAttribute(inOid, setOf);

		log.outLog(6, "makeAttribute [End]", this);

		return attr;
	}

	/**
	 * ASN1OIDを生成する
	 * 
	 * @param algorithm　アルゴリズム指定
	 * @return dgtoid
	 */
	protected ASN1ObjectIdentifier makeASN1OID(int algorithm) {
		ASN1ObjectIdentifier dgtoid = null;

		log.outLog(6, "makeASN1OID [Start]", this);

		log.outLog(7, "algorithm : " + algorithm, this);

		// This mirrors the switch in makeDigest, including the SHA-512 fallback, so the OID
		// written always names the hash computed for the same code.
		switch (algorithm) {
		case ALGORITHM_SHA1:
			dgtoid = new ASN1ObjectIdentifier(OID_SHA1);
			log.outLog(9, "OID「SHA-1」", this);
			break;
		case ALGORITHM_SHA256:
			dgtoid = new ASN1ObjectIdentifier(OID_SHA256);
			log.outLog(9, "OID「SHA-256」", this);
			break;
		case ALGORITHM_SHA384:
			dgtoid = new ASN1ObjectIdentifier(OID_SHA384);
			log.outLog(9, "OID「SHA-384」", this);
			break;
		case ALGORITHM_SHA512:
			dgtoid = new ASN1ObjectIdentifier(OID_SHA512);
			log.outLog(9, "OID「SHA-512」", this);
			break;
		default:
			dgtoid = new ASN1ObjectIdentifier(OID_SHA512);
			log.outLog(9, "default OID「SHA-512」", this);
			break;
		}

		log.outLog(6, "makeASN1OID [End]", this);

		return dgtoid;
	}

	/**
	 * ダイジェスト値を生成する
	 * 
	 * @param algorithm　アルゴリズム指定
	 * @param buf 入力データ
	 * @return digest
	 */
	protected byte[] makeDigest(int algorithm, byte[] buf) throws SignException{
		byte[] digest =null;
		MessageDigest md = null;

		log.outLog(6, "makeDigest [Start]", this);
		log.outLog(7, "algorithm : " + algorithm, this);

		try {
			switch (algorithm) {
			case ALGORITHM_SHA1:
				md = MessageDigest.getInstance("SHA-1");
				log.outLog(9, "Algorithm 「SHA-1」", this);
				break;
			case ALGORITHM_SHA256:
				md = MessageDigest.getInstance("SHA-256");
				log.outLog(9, "Algorithm 「SHA-256」", this);
				break;
			case ALGORITHM_SHA384:
				md = MessageDigest.getInstance("SHA-384");
				log.outLog(9, "Algorithm 「SHA-384」", this);
				break;
			case ALGORITHM_SHA512:
				md = MessageDigest.getInstance("SHA-512");
				log.outLog(9, "Algorithm 「SHA-512」", this);
				break;
			default:
				md = MessageDigest.getInstance("SHA-512");
				log.outLog(9, "default Algorithm「SHA-512」", this);
				break;
			}

			// The whole buffer is hashed in one call. An empty buffer still yields a full-length
			// hash, while a null buffer fails and is reported with this method's status code.
			digest = md.digest(buf);

		} catch (Exception e) {
			SignStatus sigSts = new SignStatus(2434793488L);
			log.outLog(1, sigSts.getMessage() + "Code=" + Long.toString(sigSts.getCode(), 16), this);
			log.outStackTraceLog(1, e);
			throw new SignException(sigSts);
		}
		finally {
			log.outLog(6, "makeDigest [End]", this);
		}

		return digest;
	}
}
