// Stand-in for the outside PAdES library: reads the signature fields, the DSS and the forms of a PDF.
package jp.co.mitsubishielectric.security.pades.structure;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import jp.co.mitsubishielectric.security.pades.result.PAdESFormatResult;
import jp.co.mitsubishielectric.security.pades.result.PAdESFormatResults;
import jp.co.obtezo.mistyguard.pdf.PDFStructure;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectArray;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectDictionary;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectName;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectStream;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.encoders.Hex;

public class PAdESStructure {

	/** One signed signature field: a signature or a document time-stamp. */
	public static class SignatureField {
		public boolean timeStamp;
		/** /Type and /SubFilter as written (e.g. "/Sig", "/adbe.pkcs7.detached"), or null. */
		public String type, subFilter;
		/** The four /ByteRange numbers, or null. */
		public int[] byteRange;
		/** The DER in the /Contents gap and the bytes the ByteRange covers (null without a ByteRange). */
		public byte[] contents, signed;

		/** @return the first SignerInfo, or null when the contents are not a SignedData */
		public SignerInformation signer() {
			try {
				CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signed),
						ContentInfo.getInstance(new ASN1InputStream(contents).readObject()));
				return cms.getSignerInfos().getSigners().iterator().next();
			} catch (Exception e) {
				return null;
			}
		}

		/** @return the document time-stamp's token, or a signature's signatureTimeStampToken; null if none */
		public TimeStampToken token() {
			try {
				if (timeStamp) {
					return new TimeStampToken(ContentInfo.getInstance(new ASN1InputStream(contents).readObject()));
				}
				SignerInformation si = signer();
				Attribute a = si == null || si.getUnsignedAttributes() == null ? null
						: si.getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
				return a == null ? null : new TimeStampToken(ContentInfo.getInstance(a.getAttrValues().getObjectAt(0)));
			} catch (Exception e) {
				return null;
			}
		}
	}

	/** PAdES form of each signature (not document time-stamps), ordered by ByteRange[1]. */
	public static PAdESFormatResults analyzeFormat(PDFStructure pdf) throws Exception {
		List<SignatureField> all = signatureFields(pdf);
		boolean dss = pdf.getPDFObjectDictionary("/DSS") != null;
		PAdESFormatResults out = new PAdESFormatResults();
		for (SignatureField f : all) {
			if (!f.timeStamp) {
				out.add(new PAdESFormatResult(form(f, all, dss)));
			}
		}
		return out;
	}

	/** @return 0 CMS (no signed attributes), 1 CAdES-BES, 2 CAdES-T, 3 covered by a later document time-stamp with a DSS */
	public static int form(SignatureField f, List<SignatureField> all, boolean dss) {
		if (dss && !coveringTimeStamps(f, all).isEmpty()) {
			return 3;
		}
		SignerInformation si = f.signer();
		if (si == null || si.getSignedAttributes() == null) {
			return 0;
		}
		return f.token() != null ? 2 : 1;
	}

	/** The document time-stamps whose ByteRange starts after the signature's gap, in document order. */
	public static List<SignatureField> coveringTimeStamps(SignatureField f, List<SignatureField> all) {
		List<SignatureField> out = new ArrayList<>();
		for (SignatureField d : all) {
			if (d.timeStamp && d.byteRange != null && f.byteRange != null && d.byteRange[1] > f.byteRange[2]) {
				out.add(d);
			}
		}
		return out;
	}

	/**
	 * The signed signature fields of /AcroForm /Fields (those with a /V), ordered by ByteRange[1]; their bytes are
	 * cut from the current PDF bytes through /ByteRange.
	 */
	public static List<SignatureField> signatureFields(PDFStructure pdf) throws Exception {
		List<SignatureField> out = new ArrayList<>();
		PDFObjectArray fields = pdf.getPDFObjectArray("/AcroForm /Fields");
		PDFObject[] objs = fields == null ? null : pdf.getPDFObjects(fields);
		byte[] bin = pdf.getCurrentPdfBin();
		for (int i = 0; objs != null && i < objs.length; i++) {
			PDFObjectName ft = pdf.getPDFObjectName("/FT", objs[i]);
			if (ft == null || !"/Sig".equals(ft.toString()) || ((PDFObjectDictionary) objs[i]).getElement("/V") == null) {
				continue;
			}
			PDFObjectDictionary v = (PDFObjectDictionary) ((PDFObjectDictionary) objs[i]).getObject("/V");
			SignatureField f = new SignatureField();
			f.type = v.getObject("/Type") == null ? null : v.getObject("/Type").toString();
			f.subFilter = v.getObject("/SubFilter") == null ? null : v.getObject("/SubFilter").toString();
			f.timeStamp = "/DocTimeStamp".equals(f.type);
			PDFObjectArray br = (PDFObjectArray) v.getObject("/ByteRange");
			if (br != null) {
				f.byteRange = new int[4];
				for (int j = 0; j < 4; j++) {
					f.byteRange[j] = Integer.parseInt(br.getElement(j).toString().trim());
				}
				f.signed = new byte[f.byteRange[1] + f.byteRange[3]];
				System.arraycopy(bin, f.byteRange[0], f.signed, 0, f.byteRange[1]);
				System.arraycopy(bin, f.byteRange[2], f.signed, f.byteRange[1], f.byteRange[3]);
				f.contents = Hex.decode(new String(bin, f.byteRange[1] + 1, f.byteRange[2] - f.byteRange[1] - 2,
						StandardCharsets.ISO_8859_1).trim());
			}
			out.add(f);
		}
		out.sort(Comparator.comparingInt(f -> f.byteRange == null ? Integer.MAX_VALUE : f.byteRange[1]));
		return out;
	}

	/** The certificates and CRLs of the catalog's /DSS, or null when there is none. */
	public static List<Object> dss(PDFStructure pdf) throws Exception {
		if (pdf.getPDFObjectDictionary("/DSS") == null) {
			return null;
		}
		List<Object> out = new ArrayList<>();
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		for (String key : new String[] { "/DSS /Certs", "/DSS /CRLs" }) {
			PDFObject[] streams = pdf.getPDFObjectArray(key) == null ? new PDFObject[0] : pdf.getPDFObjects(key);
			for (PDFObject s : streams) {
				ByteArrayInputStream in = new ByteArrayInputStream(((PDFObjectStream) s).decodeFilter());
				out.add(key.endsWith("Certs") ? (X509Certificate) cf.generateCertificate(in) : (X509CRL) cf.generateCRL(in));
			}
		}
		return out;
	}
}
