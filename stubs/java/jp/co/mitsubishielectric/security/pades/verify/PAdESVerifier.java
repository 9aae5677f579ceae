// Stand-in for the outside PAdES library: verifies the signatures and document time-stamps of a PDF.
package jp.co.mitsubishielectric.security.pades.verify;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jp.co.mitsubishielectric.security.cades.result.SignerInfoVerifyResult;
import jp.co.mitsubishielectric.security.cades.result.TimeStampTokenVerifyResult;
import jp.co.mitsubishielectric.security.cades.result.VerifyResult;
import jp.co.mitsubishielectric.security.cades.result.VerifyResults;
import jp.co.mitsubishielectric.security.pades.config.PAdESConfiguration;
import jp.co.mitsubishielectric.security.pades.result.PAdESCAdESVerifyResult;
import jp.co.mitsubishielectric.security.pades.result.PAdESCAdESVerifyResults;
import jp.co.mitsubishielectric.security.pades.result.PAdESDTSGeneration;
import jp.co.mitsubishielectric.security.pades.result.PAdESDTSVerifyResult;
import jp.co.mitsubishielectric.security.pades.result.PAdESDTSVerifyResults;
import jp.co.mitsubishielectric.security.pades.result.PAdESVerifyResult;
import jp.co.mitsubishielectric.security.pades.structure.PAdESStructure;
import jp.co.mitsubishielectric.security.pades.structure.PAdESStructure.SignatureField;
import jp.co.obtezo.mistyguard.pdf.PDFStructure;
import localpki.PkiValidator;

import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.tsp.TimeStampToken;

/**
 * Each signature is checked at the genTime of its signature time-stamp (form 2), of the first document time-stamp
 * that covers it (form 3), else now. The earliest invalidation date is the first notAfter of the certificates that
 * the result rests on: the signer's and its time-stamp's paths, or for form 3 those of the last document time-stamp.
 */
public class PAdESVerifier {
	private PAdESConfiguration conf;

	public void setConfiguration(PAdESConfiguration conf) {
		this.conf = conf;
	}

	public PAdESVerifyResult verify(PDFStructure pdf) throws Exception {
		List<SignatureField> all = PAdESStructure.signatureFields(pdf);
		List<Object> dss = PAdESStructure.dss(pdf);
		PkiValidator v = validator(conf, dss);
		PAdESDTSVerifyResults timeStamps = new PAdESDTSVerifyResults();
		for (SignatureField f : all) {
			if (f.timeStamp) {
				timeStamps.add(checkTimeStamp(v, f));
			}
		}
		PAdESCAdESVerifyResults signatures = new PAdESCAdESVerifyResults();
		int allResult = 0;
		for (SignatureField f : all) {
			if (!f.timeStamp) {
				List<PAdESDTSGeneration> gens = new ArrayList<>();
				for (SignatureField d : PAdESStructure.coveringTimeStamps(f, all)) {
					gens.add(new PAdESDTSGeneration(timeStamps.get(timeStampIndex(all, d))));
				}
				PAdESCAdESVerifyResult r = checkSignature(v, f, PAdESStructure.form(f, all, dss != null), gens);
				signatures.add(r);
				allResult = r.getStatus() != 0 ? 3 : allResult;
			}
		}
		for (PAdESDTSVerifyResult d : timeStamps) {
			allResult = d.getResult() == 0x20000000 ? 3 : allResult;
		}
		return new PAdESVerifyResult(allResult, dss != null && !timeStamps.isEmpty(), signatures, timeStamps);
	}

	private static int timeStampIndex(List<SignatureField> all, SignatureField d) {
		int n = 0;
		for (SignatureField f : all) {
			if (f == d) {
				return n;
			}
			n += f.timeStamp ? 1 : 0;
		}
		return -1;
	}

	/** A validator on the configured folders, plus the DSS certificates and CRLs (when given). */
	public static PkiValidator validator(PAdESConfiguration conf, List<Object> dss) throws Exception {
		PkiValidator v = new PkiValidator(conf.getTrustAnchorFolders(), conf.getCertStoreFolders(), conf.isCRLVerify());
		if (dss != null) {
			List<X509Certificate> certs = new ArrayList<>();
			List<X509CRL> crls = new ArrayList<>();
			for (Object o : dss) {
				if (o instanceof X509Certificate) {
					certs.add((X509Certificate) o);
				} else {
					crls.add((X509CRL) o);
				}
			}
			v.addCertificates(certs);
			v.addCrls(crls);
		}
		return v;
	}

	/** Checks a document time-stamp: its token over the bytes its ByteRange covers. */
	public static PAdESDTSVerifyResult checkTimeStamp(PkiValidator v, SignatureField f) {
		TimeStampToken tok = f.byteRange == null ? null : f.token();
		if (tok == null) {
			return new PAdESDTSVerifyResult(0x20000000, 0x1, null, new ArrayList<X509Certificate>(), null);
		}
		PkiValidator.Token t = v.checkToken(tok, f.signed);
		return new PAdESDTSVerifyResult(t.reason == 0 ? 0 : 0x20000000, t.reason, t.genTime, t.certs,
				t.reason == 0 ? firstNotAfter(t.certs, null) : null);
	}

	private static PAdESCAdESVerifyResult checkSignature(PkiValidator v, SignatureField f, int form,
			List<PAdESDTSGeneration> gens) {
		List<Integer> reasons = new ArrayList<>();
		if (f.type != null && !"/Sig".equals(f.type)) {
			reasons.add(0x40001);
		}
		if (f.subFilter == null || !Arrays.asList("/adbe.pkcs7.detached", "/ETSI.CAdES.detached").contains(f.subFilter)) {
			reasons.add(0x40002);
		}
		if (f.byteRange == null) {
			reasons.add(0x40003);
			return result(reasons, new int[0], new ArrayList<>(), new ArrayList<>(), form, null, gens);
		}
		Date at = new Date();
		List<TimeStampTokenVerifyResult> sts = new ArrayList<>();
		Date earliest = null;
		boolean tokenBad = false;
		TimeStampToken tok = f.token();
		SignerInformation si = f.signer();
		if (tok != null && si != null) {
			PkiValidator.Token t = v.checkToken(tok, si.getSignature());
			sts.add(new TimeStampTokenVerifyResult(t.reason, t.genTime, t.certs));
			at = t.genTime;
			tokenBad = t.reason != 0;
			earliest = firstNotAfter(t.certs, null);
		}
		if (form == 3 && tok == null && gens.get(0).getPAdESDTSVerifyResult().getGenTime() != null) {
			at = gens.get(0).getPAdESDTSVerifyResult().getGenTime().getTime();
		}
		PkiValidator.Signer s = v.checkSigner(f.contents, f.signed, at);
		int[] signerReasons = s.reasons;
		if (tokenBad) {
			signerReasons = Arrays.copyOf(signerReasons, signerReasons.length + 1);
			signerReasons[signerReasons.length - 1] = 0x20001;
		}
		if (signerReasons.length > 0) {
			reasons.add(0x20001);
		}
		if (form == 3 && gens.get(0).getPAdESDTSVerifyResult().getResult() != 0) {
			reasons.add(0x10001);
		}
		earliest = form == 3 ? gens.get(gens.size() - 1).getPAdESDTSVerifyResult().getEarliestInvalidationDate() == null
				? null : gens.get(gens.size() - 1).getPAdESDTSVerifyResult().getEarliestInvalidationDate().getTime()
				: firstNotAfter(s.certs, earliest);
		return result(reasons, signerReasons, s.certs, sts, form, earliest, gens);
	}

	private static PAdESCAdESVerifyResult result(List<Integer> reasons, int[] signerReasons,
			List<X509Certificate> certs, List<TimeStampTokenVerifyResult> sts, int form, Date earliest,
			List<PAdESDTSGeneration> gens) {
		List<VerifyResult> cades = new ArrayList<>();
		cades.add(new VerifyResult(new SignerInfoVerifyResult(signerReasons, certs, sts)));
		int status = reasons.isEmpty() ? 0 : 3;
		return new PAdESCAdESVerifyResult(status, reasons.stream().mapToInt(Integer::intValue).toArray(),
				new VerifyResults(cades), form, status == 0 ? earliest : null, gens);
	}

	private static Date firstNotAfter(List<X509Certificate> certs, Date start) {
		Date d = start;
		for (X509Certificate c : certs) {
			d = d == null || c.getNotAfter().before(d) ? c.getNotAfter() : d;
		}
		return d;
	}
}
