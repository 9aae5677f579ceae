/*
 * Writes a signature dictionary as raw PDF bytes with placeholders for the signature value and its
 * byte range, then fills in the range afterwards. write emits the entries in a fixed order and
 * records three offsets in the output stream: where /Contents starts, where it ends, and where the
 * /ByteRange placeholder begins. setByteRange later applies those offsets to the finished document
 * bytes. write must therefore run before setByteRange, and the bytes passed to setByteRange must
 * use the same offsets as the stream. The protected no-argument constructor lets a subclass assign
 * the package-visible fields itself.
 */
package jp.co.obtezo.mistyguard.pdf.object.sig;

import java.io.IOException;

import jp.co.obtezo.mistyguard.pdf.PDFDefine;
import jp.co.obtezo.mistyguard.pdf.bodyobject.PDFBodyObject;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectName;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectNumber;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectString;
import jp.co.obtezo.mistyguard.pdf.util.ByteArrayUtil;
import jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream;

public class PDFObjectSig extends PDFObject {
	
	// Type of Sig
	public static final byte[] TYPE_SIG = { 0x2F , 0x54 , 0x79 , 0x70 , 0x65 , 0x20 , 0x2F , 0x53 , 0x69 , 0x67 };
	
	// Default filter name
	public static final byte[] SPDF_FILTER_NAME = { 0x4D , 0x44 , 0x49 , 0x53 , 0x2E , 0x53 , 0x69 , 0x67 , 0x6E , 0x65 , 0x64 , 0x50 , 0x44 , 0x46 };
	
	// Filter of sig
	public static final byte[] TAG_SIG_FILTER = { 0x2F , 0x46 , 0x69 , 0x6C , 0x74 , 0x65 , 0x72 };
	// SubFilter of sig (Can be null)
	public static final byte[] TAG_SIG_SUBFILTER = { 0x2F , 0x53 , 0x75 , 0x62 , 0x46 , 0x69 , 0x6C , 0x74 , 0x65 , 0x72 };
	
	// Fields of sig
	public static final byte[] TAG_SIG_DATE = { 0x2F , 0x4D };
	public static final byte[] TAG_SIG_NAME = { 0x2F , 0x4E , 0x61 , 0x6D , 0x65 };
	public static final byte[] TAG_SIG_REASON = { 0x2F , 0x52 , 0x65 , 0x61 , 0x73 , 0x6F , 0x6E };
	public static final byte[] TAG_SIG_LOCATION = { 0x2F , 0x4C , 0x6F , 0x63, 0x61 , 0x74 , 0x69, 0x6F , 0x6E };
	public static final byte[] TAG_SIG_CONTACTINFO = { 0x2F , 0x43 , 0x6F , 0x6E , 0x74 , 0x61 , 0x63 , 0x74 , 0x49 , 0x6E , 0x66 , 0x6F };
	
	// Contents and byte range of sig
	public static final byte[] TAG_SIG_CONTENTS = { 0x2F , 0x43 , 0x6F , 0x6E , 0x74 , 0x65 , 0x6E , 0x74 , 0x73 };
	public static final byte[] TAG_SIG_BYTERANGE = { 0x2F , 0x42 , 0x79 , 0x74 , 0x65 , 0x52 , 0x61 , 0x6E , 0x67 , 0x65 };
	
	// MDIS fields
	public static final byte[] TAG_SIG_MDIS_SIGVERSION = { 0x2F , 0x4D , 0x44 , 0x49 , 0x53 , 0x5F , 0x53 , 0x69 , 0x67 , 0x56 , 0x65 , 0x72 , 0x73 , 0x69 , 0x6F , 0x6E };
	public static final byte[] TAG_SIG_MDIS_PRDVERSION = { 0x2F , 0x4D , 0x44 , 0x49 , 0x53 , 0x5F , 0x50 , 0x72 , 0x64 , 0x56 , 0x65 , 0x72 , 0x73 , 0x69 , 0x6F , 0x6E };

	// /sigAdES
	public static final byte[] TAG_SIG_SIGNADES = { 0x2F , 0x73 , 0x69, 0x67 , 0x41, 0x64, 0x45, 0x53 };

	
	// Fix length of sig byte range
	public static final byte[] VALUE_SIG_RANGE = { 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20,
			0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20,
			0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20,
			0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20 };


	// Field contents of sig
	PDFObjectString fieldM;
	/**
	 * These fields are package-visible so a subclass constructor can assign them directly without
	 * going through the public constructor.
	 */
	PDFObjectName fieldFilter;
	PDFObjectName fieldSubFilter;
	PDFObjectString fieldName;
	PDFObjectString fieldReason;
	PDFObjectString fieldLocation;
	PDFObjectString fieldContactInfo;
	PDFObjectNumber fieldMDISSigVersion;
	PDFObjectName fieldMDISPrdVersion;
	PDFObjectNumber fieldsigAdES;

	// Contents value
	int contentsLength = 0;
	/**
	 * contentsLength is how many 0x30 placeholder bytes go between the angle brackets of
	 * /Contents. The three positions are set by write and read back by setByteRange.
	 */
	int contentsStartPosition = 0;
	int contentsEndPosition = 0;
	int byteRangePosition = 0;
	
	
	// Instance creator for extend in timestamp
	protected PDFObjectSig() {
	}

	// Instance creator for digital signature
	public PDFObjectSig(String filter, String subFilter, String date, String name, String location, String reason,
			String contactInfo, String mdisSigVersion, String mdisPrdVersion, int sigAdES, int contentsLength) throws PDFPaserException {
		
		// Set filter field
		if (filter != null && filter.length() > 0) {
			// A null or empty filter falls back to SPDF_FILTER_NAME, so fieldFilter is never null
			// after this constructor and write can call it unguarded.
			fieldFilter = new PDFObjectName(filter);
		} else {
			fieldFilter = new PDFObjectName(SPDF_FILTER_NAME);

		}

		// Set sub filter field
		if (subFilter != null && subFilter.length() > 0) {
			fieldSubFilter = new PDFObjectName(subFilter);
		}

		// Set date name reason location contactinfo mdisSigVersion mdisPrdVersion
		if (date != null && date.length() > 0) {
			// A null or empty date, name, location, reason or contact info becomes an empty
			// PDFObjectString rather than null, so write takes the getBytes branch for all five.
			fieldM = new PDFObjectString(date);
		} else {
			fieldM = new PDFObjectString();
		}

		if (name != null && name.length() > 0) {
			fieldName = new PDFObjectString(name);
		} else {
			fieldName = new PDFObjectString();
		}

		if (location != null && location.length() > 0) {
			fieldLocation = new PDFObjectString(location);
		} else {
			fieldLocation = new PDFObjectString();
		}

		if (reason != null && reason.length() > 0) {
			fieldReason = new PDFObjectString(reason);
		} else {
			fieldReason = new PDFObjectString();
		}

		if (contactInfo != null && contactInfo.length() > 0) {
			fieldContactInfo = new PDFObjectString(contactInfo);
		} else {
			fieldContactInfo = new PDFObjectString();
		}

		if (mdisSigVersion != null && mdisSigVersion.length() > 0) {
			// The version string's bytes are wrapped as a number object and later written with
			// that object's own write.
			fieldMDISSigVersion = new PDFObjectNumber(mdisSigVersion.getBytes());
		}

		if (mdisPrdVersion != null && mdisPrdVersion.length() > 0) {
			fieldMDISPrdVersion = new PDFObjectName(mdisPrdVersion);
		}
		
		// sigAdES of zero or less counts as absent, and write then omits the /sigAdES entry.
		if (sigAdES > 0) {
			fieldsigAdES = new PDFObjectNumber(sigAdES);
		}
		
		// Set contents length
		this.contentsLength = contentsLength;
		
	}

	// Module initialize
	protected void initialize() {
		super.initialize(500);
	}

	// Write to output stream
	@Override
	public void write(PDFByteArrayOutputStream pbaos) throws PDFPaserException, IOException {
		pbaos.write(PDFDefine.BYTE_ARRAY_DOUBLE_ANGLE_LEFT);
		pbaos.write(PDFDefine.BYTE_ARRAY_LINE);

		pbaos.write(TYPE_SIG);
		pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
		
		// /sigAdES
		if (fieldsigAdES != null) {
			// /sigAdES, when present, is written straight after /Type, ahead of all other entries.
			pbaos.write(TAG_SIG_SIGNADES);
			pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
			fieldsigAdES.write(pbaos);
			pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
		}

		// /M
		pbaos.write(TAG_SIG_DATE);
		pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
		if (fieldM != null) {
			// The public constructor never leaves these text fields null. The empty-parentheses
			// branch is reached only when a subclass leaves a field null and does not override
			// write.
			pbaos.write(fieldM.getBytes());
		} else {
			pbaos.write(PDFDefine.BYTE_ARRAY_ROUND_LEFT);
			pbaos.write(PDFDefine.BYTE_ARRAY_ROUND_RIGHT);
		}
		pbaos.write(PDFDefine.BYTE_ARRAY_LINE);

		// /Filter
		pbaos.write(TAG_SIG_FILTER);
		pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
		fieldFilter.write(pbaos);
		pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
		
		// /SubFilter
		if (fieldSubFilter != null) {
			pbaos.write(TAG_SIG_SUBFILTER);
			pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
			fieldSubFilter.write(pbaos);
			pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
		}
		
		// /Name
		pbaos.write(TAG_SIG_NAME);
		pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
		if (fieldName != null) {
			pbaos.write(fieldName.getBytes());
		} else {
			pbaos.write(PDFDefine.BYTE_ARRAY_ROUND_LEFT);
			pbaos.write(PDFDefine.BYTE_ARRAY_ROUND_RIGHT);
		}
		pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
		
		// /Reason
		pbaos.write(TAG_SIG_REASON);
		pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
		if (fieldReason != null) {
			pbaos.write(fieldReason.getBytes());
		} else {
			pbaos.write(PDFDefine.BYTE_ARRAY_ROUND_LEFT);
			pbaos.write(PDFDefine.BYTE_ARRAY_ROUND_RIGHT);
		}
		pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
		
		// /Location
		pbaos.write(TAG_SIG_LOCATION);
		pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
		if (fieldLocation != null) {
			pbaos.write(fieldLocation.getBytes());
		} else {
			pbaos.write(PDFDefine.BYTE_ARRAY_ROUND_LEFT);
			pbaos.write(PDFDefine.BYTE_ARRAY_ROUND_RIGHT);
		}
		pbaos.write(PDFDefine.BYTE_ARRAY_LINE);

		// /ContactInfo
		pbaos.write(TAG_SIG_CONTACTINFO);
		pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
		if (fieldLocation != null) {
			pbaos.write(fieldContactInfo.getBytes());
		} else {
			pbaos.write(PDFDefine.BYTE_ARRAY_ROUND_LEFT);
			pbaos.write(PDFDefine.BYTE_ARRAY_ROUND_RIGHT);
		}
		pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
		
		// /Contents
		pbaos.write(TAG_SIG_CONTENTS);
		pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
		// The start offset is taken before the opening angle bracket and the end offset after the
		// closing one. With contentsLength 8000 the span is 8002 bytes, which the byte range
		// leaves out.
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
		// byteRangePosition marks the first of the 40 placeholder bytes that setByteRange writes
		// over.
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

		// Nothing may be written between the /ByteRange placeholder and here that depends on the
		// range values, since they are only known after the whole document is built.
		pbaos.write(PDFDefine.BYTE_ARRAY_DOUBLE_ANGLE_RIGHT);
		pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
	}
	
	// Set reference body
	@Override
	public void setBody(PDFBodyObject body) {
		// Hands the body to each non-null field checked here, then to the base class.
		if (fieldM != null) {
			fieldM.setBody(body);
		}
		if (fieldName != null) {
			fieldName.setBody(body);
		}
		if (fieldReason != null) {
			fieldReason.setBody(body);
		}
		if (fieldLocation != null) {
			fieldLocation.setBody(body);
		}
		if (fieldContactInfo != null) {
			fieldContactInfo.setBody(body);
		}
		if (fieldMDISPrdVersion != null) {
			fieldMDISPrdVersion.setBody(body);
		}
		if (fieldFilter != null) {
			fieldFilter.setBody(body);
		}
		super.setBody(body);
	}
	
	// Set byte range value
	public int[] setByteRange(byte[] pdat) {
		// Builds the range as [0, start, end, remaining]. The first segment covers everything
		// before /Contents and the second runs from just after /Contents to the end of pdat. For
		// example, start 1000, end 9002 and a pdat length of 12000 give "[0 1000 9002 2998]".
		int[] range = new int[4];

		range[0] = 0;
		range[1] = contentsStartPosition;
		range[2] = contentsEndPosition;
		range[3] = pdat.length - contentsEndPosition;
		
		// Write byte range to Pdat		
		String strRange = new StringBuilder("[").
				  append(String.valueOf(range[0])).
				  append(" ").
				  append(String.valueOf(range[1])).
				  append(" ").
				  append(String.valueOf(range[2])).
				  append(" ").
				  append(String.valueOf(range[3])).
				  append("]").toString();
		// The range text goes to ByteArrayUtil.writeFrom together with pdat and the placeholder
		// offset. The same four numbers are also returned to the caller.
		ByteArrayUtil.writeFrom(pdat, strRange.getBytes(), byteRangePosition);
		
		return range;
	}
}
