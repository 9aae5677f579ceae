// Stand-in for the outside CAdES library: makes a CAdES-T (signature time-stamp) from a checked CMS signature.
package jp.co.mitsubishielectric.security.cades.generate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.mitsubishielectric.security.cades.CAdESException;
import jp.co.mitsubishielectric.security.cades.config.CAdESConfiguration;
import jp.co.mitsubishielectric.security.cades.config.CAdESJapanNetTSAConfiguration;
import jp.co.mitsubishielectric.security.cades.result.GenerateResult;
import jp.co.mitsubishielectric.security.cades.result.GenerateResults;
import jp.co.mitsubishielectric.security.cades.result.SignerInfoGenerateResult;
import jp.co.mitsubishielectric.security.cades.result.SignerInfoVerifyResult;
import jp.co.mitsubishielectric.security.cades.result.TimeStampTokenVerifyResult;
import localpki.PkiValidator;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.tsp.TimeStampToken;

public class CAdESGenerator {
	private CAdESConfiguration conf;

	public void setConfiguration(CAdESConfiguration conf) {
		this.conf = conf;
	}

	/**
	 * Checks the signature (content, signer certificate, path with CRLs), asks a TSA for a token over the
	 * signature value, checks the token and adds it as the unsigned attribute signatureTimeStampToken.
	 */
	public GenerateResults generateEST(byte[] cmsContentInfo, byte[] signedBytes) throws CAdESException {
		PkiValidator v;
		try {
			v = new PkiValidator(conf.getTrustAnchorFolders(), conf.getCertStoreFolders(), true);
		} catch (Exception e) {
			throw new CAdESException("certificate folders not read: " + e);
		}
		List<TimeStampTokenVerifyResult> sts = new ArrayList<>();
		PkiValidator.Signer s = v.checkSigner(cmsContentInfo, signedBytes, new Date());
		int reason = 0;
		byte[] est = null;
		if (s.reasons.length != 0) {
			reason = 0x10000002;
		} else {
			byte[] sig = s.info.getSignature();
			TimeStampToken tok = null;
			for (CAdESJapanNetTSAConfiguration tsa : conf.getTSAConfigurations()) {
				tok = PkiValidator.requestToken(tsa.getSettings(), sig);
				if (tok != null) {
					break;
				}
			}
			if (tok == null) {
				reason = 0x10000003;
			} else {
				PkiValidator.Token t = v.checkToken(tok, sig);
				sts.add(new TimeStampTokenVerifyResult(t.reason, t.genTime, t.certs));
				if (t.reason != 0) {
					reason = 0x10000004;
				} else {
					try {
						AttributeTable unsigned = s.info.getUnsignedAttributes() != null ? s.info.getUnsignedAttributes()
							: new AttributeTable(new ASN1EncodableVector());
						SignerInformation si = SignerInformation.replaceUnsignedAttributes(s.info,
							unsigned.add(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, tok.toCMSSignedData().toASN1Structure()));
						est = CMSSignedData.replaceSigners(s.cms, new SignerInformationStore(si)).getEncoded(ASN1Encoding.DER);
					} catch (Exception e) {
						throw new CAdESException("time-stamp not added: " + e);
					}
				}
			}
		}
		SignerInfoVerifyResult verify = new SignerInfoVerifyResult(s.reasons, s.certs, sts);
		List<GenerateResult> results = new ArrayList<>();
		results.add(new GenerateResult(new SignerInfoGenerateResult(reason, verify)));
		return new GenerateResults(results, est);
	}
}
