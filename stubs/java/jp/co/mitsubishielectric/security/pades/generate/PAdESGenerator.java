// Stand-in for the outside PAdES library: long-term extension (DSS and a document time-stamp in a new revision).
package jp.co.mitsubishielectric.security.pades.generate;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.mitsubishielectric.security.cades.result.SignerInfoVerifyResult;
import jp.co.mitsubishielectric.security.pades.config.PAdESConfiguration;
import jp.co.mitsubishielectric.security.pades.config.PAdESTSAConfiguration;
import jp.co.mitsubishielectric.security.pades.result.PAdESCAdESVerifyResult;
import jp.co.mitsubishielectric.security.pades.result.PAdESDTSVerifyResult;
import jp.co.mitsubishielectric.security.pades.result.PAdESGenerateResult;
import jp.co.mitsubishielectric.security.pades.result.PAdESVerifyResult;
import jp.co.mitsubishielectric.security.pades.structure.PAdESStructure;
import jp.co.mitsubishielectric.security.pades.structure.PAdESStructure.SignatureField;
import jp.co.mitsubishielectric.security.pades.verify.PAdESVerifier;
import jp.co.obtezo.mistyguard.pdf.PDFStructure;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectArray;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectDictionary;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectName;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectStream;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectString;
import localpki.PkiValidator;

import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.encoders.Hex;

/**
 * Start day: for a PDF not yet extended, the latest signing time (its time-stamp's genTime, else the signingTime
 * attribute) plus the start offset; for an extended PDF, the earliest invalidation date of its last document
 * time-stamp minus the start offset. The DSS holds the certificates the checks used (with the old DSS entries) and
 * the CRLs of the certificate store folders.
 */
public class PAdESGenerator {
	private PAdESConfiguration conf;

	public void setConfiguration(PAdESConfiguration conf) {
		this.conf = conf;
	}

	public PAdESGenerateResult generateLTV(PDFStructure pdf) throws Exception {
		PAdESVerifier verifier = new PAdESVerifier();
		verifier.setConfiguration(conf);
		PAdESVerifyResult vr = verifier.verify(pdf);
		List<PAdESCAdESVerifyResult> sigs = vr.getPAdESCAdESVerifyResults();
		int valid = 0;
		for (PAdESCAdESVerifyResult r : sigs) {
			valid += r.getStatus() == 3 ? 0 : 1;
		}
		if (sigs.isEmpty()) {
			return new PAdESGenerateResult(3, 9, null, null, vr);
		}
		if (conf.getMultiSignatureExtensionMode() == 1 ? valid < sigs.size() : valid == 0) {
			return new PAdESGenerateResult(3, 2, null, null, vr);
		}
		List<SignatureField> fields = PAdESStructure.signatureFields(pdf);
		if (new Date().before(startDay(vr, fields))) {
			return new PAdESGenerateResult(4, 8, null, null, vr);
		}

		List<Object> old = PAdESStructure.dss(pdf);
		Map<String, byte[]> certs = new LinkedHashMap<>(), crls = new LinkedHashMap<>();
		PDFObjectDictionary field;
		DocTimeStampDictionary dts = new DocTimeStampDictionary(conf.getContentsEntrySize());
		try {
			for (PAdESCAdESVerifyResult r : sigs) {
				SignerInfoVerifyResult si = r.getCAdESVerifyResults().getVerifyResult(0).getSignerInfoVerifyResult();
				for (int i = 0; i < si.countCertificate(); i++) {
					put(certs, si.getCertificate(i).getEncoded());
				}
				for (int t = 0; t < si.countSTSVerifyResult(); t++) {
					for (int i = 0; i < si.getSTSVerifyResult(t).countCertificate(); i++) {
						put(certs, si.getSTSVerifyResult(t).getCertificate(i).getEncoded());
					}
				}
			}
			for (PAdESDTSVerifyResult d : vr.getPAdESDTSVerifyResults()) {
				for (int i = 0; i < d.countCertificate(); i++) {
					put(certs, d.getCertificate(i).getEncoded());
				}
			}
			for (Object o : old == null ? new ArrayList<>() : old) {
				put(o instanceof X509Certificate ? certs : crls,
						o instanceof X509Certificate ? ((X509Certificate) o).getEncoded() : ((X509CRL) o).getEncoded());
			}
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			for (String folder : conf.getCertStoreFolders()) {
				File[] files = new File(folder).listFiles((d, n) -> n.toLowerCase().endsWith(".crl"));
				for (File f : files == null ? new File[0] : files) {
					try (FileInputStream in = new FileInputStream(f)) {
						put(crls, ((X509CRL) cf.generateCRL(in)).getEncoded());
					}
				}
			}
			PDFObjectDictionary dss = new PDFObjectDictionary();
			dss.addElement("/Certs", streams(pdf, certs));
			dss.addElement("/CRLs", streams(pdf, crls));
			pdf.addObject(dss);
			((PDFObjectDictionary) pdf.getRoot()).putElement("/DSS", dss.getObjectLink());
		} catch (Exception e) {
			return new PAdESGenerateResult(3, 3, null, null, vr);
		}
		try {
			pdf.addObject(dts);
			field = new PDFObjectDictionary();
			field.addElement("/FT", new PDFObjectName("Sig"));
			field.addElement("/T", new PDFObjectString("DocTimeStamp" + (vr.getPAdESDTSVerifyResults().size() + 1)));
			field.addElement("/V", dts.getObjectLink());
			pdf.addObject(field);
			pdf.getPDFObjectArray("/AcroForm /Fields").add(field.getObjectLink());
		} catch (Exception e) {
			return new PAdESGenerateResult(3, 4, null, null, vr);
		}
		byte[] out;
		int[] br = new int[4];
		try {
			pdf.setOutCrypt(pdf.getInCrypt());
			out = pdf.getUpdatePDFBytes();
			String text = new String(out, StandardCharsets.ISO_8859_1);
			int at = text.lastIndexOf(DocTimeStampDictionary.BYTE_RANGE);
			br[1] = text.indexOf('<', text.indexOf("/Contents", at));
			br[2] = text.indexOf('>', br[1]) + 1;
			br[3] = out.length - br[2];
			String range = String.format("/ByteRange [0 %d %d %d]", br[1], br[2], br[3]);
			range += " ".repeat(DocTimeStampDictionary.BYTE_RANGE.length() - range.length());
			System.arraycopy(range.getBytes(StandardCharsets.ISO_8859_1), 0, out, at, range.length());
		} catch (Exception e) {
			return new PAdESGenerateResult(3, 7, null, null, vr);
		}
		SignatureField f = new SignatureField();
		f.timeStamp = true;
		f.byteRange = br;
		f.signed = new byte[br[1] + br[3]];
		System.arraycopy(out, 0, f.signed, 0, br[1]);
		System.arraycopy(out, br[2], f.signed, br[1], br[3]);
		TimeStampToken tok = null;
		for (int n = 0; tok == null && n < (conf.isEnableRetrySigning() ? 2 : 1); n++) {
			for (PAdESTSAConfiguration tsa : conf.getTSAConfigurations()) {
				tok = tok != null ? tok : PkiValidator.requestToken(tsa.getSettings(), f.signed);
			}
		}
		if (tok == null) {
			return new PAdESGenerateResult(3, 5, null, null, vr);
		}
		f.contents = tok.getEncoded();
		String hex = Hex.toHexString(f.contents).toUpperCase();
		if (hex.length() > br[2] - br[1] - 2) {
			return new PAdESGenerateResult(3, 10, null, null, vr);
		}
		System.arraycopy(hex.getBytes(StandardCharsets.ISO_8859_1), 0, out, br[1] + 1, hex.length());
		List<Object> dssNow = new ArrayList<>();
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		for (byte[] c : certs.values()) {
			dssNow.add(cf.generateCertificate(new java.io.ByteArrayInputStream(c)));
		}
		for (byte[] c : crls.values()) {
			dssNow.add(cf.generateCRL(new java.io.ByteArrayInputStream(c)));
		}
		PAdESDTSVerifyResult checked = PAdESVerifier.checkTimeStamp(PAdESVerifier.validator(conf, dssNow), f);
		if (checked.getResult() != 0) {
			return new PAdESGenerateResult(3, 6, null, checked, vr);
		}
		return new PAdESGenerateResult(0, 0, out, checked, vr);
	}

	private Date startDay(PAdESVerifyResult vr, List<SignatureField> fields) {
		Calendar start = Calendar.getInstance();
		if (vr.isLTV()) {
			PAdESDTSVerifyResult last = vr.getPAdESDTSVerifyResults().get(vr.getPAdESDTSVerifyResults().size() - 1);
			if (last.getEarliestInvalidationDate() != null) {
				start = last.getEarliestInvalidationDate();
			}
			start.add(Calendar.DAY_OF_YEAR, -conf.getExtensionStartDayOffset());
			return start.getTime();
		}
		Date latest = null;
		for (SignatureField f : fields) {
			Date d = null;
			TimeStampToken tok = f.timeStamp ? null : f.token();
			SignerInformation si = f.timeStamp ? null : f.signer();
			Attribute st = si == null || si.getSignedAttributes() == null ? null
					: si.getSignedAttributes().get(CMSAttributes.signingTime);
			if (tok != null) {
				d = tok.getTimeStampInfo().getGenTime();
			} else if (st != null) {
				d = Time.getInstance(st.getAttrValues().getObjectAt(0)).getDate();
			}
			latest = d != null && (latest == null || d.after(latest)) ? d : latest;
		}
		if (latest != null) {
			start.setTime(latest);
		}
		start.add(Calendar.DAY_OF_YEAR, conf.getExtensionStartDayOffset());
		return start.getTime();
	}

	private static void put(Map<String, byte[]> map, byte[] der) {
		map.put(Base64.getEncoder().encodeToString(der), der);
	}

	private static PDFObjectArray streams(PDFStructure pdf, Map<String, byte[]> items) throws Exception {
		PDFObjectArray arr = new PDFObjectArray();
		for (byte[] der : items.values()) {
			PDFObjectStream s = new PDFObjectStream();
			s.setStream(der);
			pdf.addObject(s);
			arr.add(s.getObjectLink());
		}
		return arr;
	}
}
