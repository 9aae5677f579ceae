/*
 * Writes the timestamp form of the signature dictionary, reusing the parent's tags, /Contents
 * placeholder and /ByteRange offsets. Because of this, setByteRange inherited from PDFObjectSig
 * works unchanged after this write. The constructor runs through the parent's no-argument
 * constructor and sets only the filter, subfilter, versions, sigAdES and contents length. write
 * then skips every entry whose field is null instead of writing empty parentheses.
 */
package jp.co.obtezo.mistyguard.pdf.object.sig;

import java.io.IOException;

import jp.co.obtezo.mistyguard.pdf.PDFDefine;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectName;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectNumber;
import jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream;

public class PDFObjectSigTimestamp extends PDFObjectSig {
	/**
	 * シリアルバージョン
	 */
	private static final long serialVersionUID = -1807465159440379951L;

	// TimeStamp
	public PDFObjectSigTimestamp(String filter, String subFilter, String mdisSigVersion, String mdisPrdVersion, int sigAdES, int contentsLength) throws PDFPaserException {
		
		
		// Uses the same fallback as the parent: a null or empty filter picks SPDF_FILTER_NAME, so
		// fieldFilter is never null here.
		if (filter != null && filter.length() > 0) {
			this.fieldFilter = new PDFObjectName(filter);
		} else {
			this.fieldFilter = new PDFObjectName(SPDF_FILTER_NAME);
		}
		if (subFilter != null && subFilter.length() > 0) {
			this.fieldSubFilter = new PDFObjectName(subFilter);	
		}
		// Leaving these null is what makes write omit /M, /Name, /Reason, /Location and
		// /ContactInfo from a timestamp dictionary.
		this.fieldM = null;
		this.fieldName = null;
		this.fieldLocation = null;
		this.fieldReason = null;
		this.fieldContactInfo = null;
		
		if (mdisSigVersion != null && mdisSigVersion.length() > 0) {
			// As in the parent, the version string's bytes become a number object, and a sigAdES
			// of zero or less leaves /sigAdES out.
			fieldMDISSigVersion = new PDFObjectNumber(mdisSigVersion.getBytes());
		}

		if (mdisPrdVersion != null && mdisPrdVersion.length() > 0) {
			fieldMDISPrdVersion = new PDFObjectName(mdisPrdVersion);
		}
		
		if (sigAdES > 0) {
			fieldsigAdES = new PDFObjectNumber(sigAdES);
		}
		
		this.contentsLength = contentsLength;
	}

	// Write to output stream
	@Override
	public void write(PDFByteArrayOutputStream pbaos) throws PDFPaserException, IOException {
		// Entry order matches the parent's write except for the optional entries skipped when
		// null.
		pbaos.write(PDFDefine.BYTE_ARRAY_DOUBLE_ANGLE_LEFT);
		pbaos.write(PDFDefine.BYTE_ARRAY_LINE);

		pbaos.write(PDFObjectSig.TYPE_SIG);
		pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
		
		// /sigAdES
		if (super.fieldsigAdES != null) {
			pbaos.write(TAG_SIG_SIGNADES);
			pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
			fieldsigAdES.write(pbaos);
			pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
		}
		// /M
		if (super.fieldM != null) {
			pbaos.write(TAG_SIG_DATE);
			pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
			pbaos.write(fieldM.getBytes());

			pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
		}

		// /Filter
		pbaos.write(PDFObjectSig.TAG_SIG_FILTER);
		pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
		fieldFilter.write(pbaos);
		pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
		
		// /SubFilter
		if (fieldSubFilter != null) {
			pbaos.write(PDFObjectSig.TAG_SIG_SUBFILTER);
			pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
			fieldSubFilter.write(pbaos);
			pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
		}
		
		// /Name
		if (super.fieldName != null) {
			pbaos.write(TAG_SIG_NAME);
			pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
			pbaos.write(fieldName.getBytes());
			pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
		}
		
		// /Reason
		if (super.fieldReason != null) {
			pbaos.write(TAG_SIG_REASON);
			pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
			pbaos.write(fieldReason.getBytes());
			pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
		}
		
		// /Location
		if (super.fieldLocation != null) {
			pbaos.write(TAG_SIG_LOCATION);
			pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
			pbaos.write(fieldLocation.getBytes());
			pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
		}

		// /ContactInfo
		if (super.fieldLocation != null) {
			pbaos.write(TAG_SIG_CONTACTINFO);
			pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
			pbaos.write(fieldContactInfo.getBytes());
			pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
		}
		
		// /Contents
		pbaos.write(TAG_SIG_CONTENTS);
		pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
		// The offsets recorded here follow the same rule as in the parent, so the inherited
		// setByteRange computes the range from them directly. Any change to this block must keep
		// the start before the opening bracket and the end after the closing one.
		contentsStartPosition = pbaos.size();
		pbaos.write(PDFDefine.BYTE_ARRAY_ANGLE_LEFT);
		for (int i = 0; i < contentsLength; i++) {
			pbaos.write(0x30);
		}
		pbaos.write(PDFDefine.BYTE_ARRAY_ANGLE_RIGHT);
		contentsEndPosition = pbaos.size();
		pbaos.write(PDFDefine.BYTE_ARRAY_LINE);

		// /ByteRange
		pbaos.write(TAG_SIG_BYTERANGE);
		pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
		// byteRangePosition must point at the 40-space placeholder written next, since
		// setByteRange writes the range text there.
		byteRangePosition = pbaos.size();
		pbaos.write(VALUE_SIG_RANGE);
		pbaos.write(PDFDefine.BYTE_ARRAY_LINE);

		// /MDIS_SigVersion
		if (fieldMDISSigVersion != null) {
			pbaos.write(TAG_SIG_MDIS_SIGVERSION);
			pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
			fieldMDISSigVersion.write(pbaos);
			pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
		}

		// /MDIS_PrdVersion
		if (fieldMDISPrdVersion != null) {
			pbaos.write(TAG_SIG_MDIS_PRDVERSION);
			pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
			fieldMDISPrdVersion.write(pbaos);
			pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
		}

		pbaos.write(PDFDefine.BYTE_ARRAY_DOUBLE_ANGLE_RIGHT);
		pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
	}
}
