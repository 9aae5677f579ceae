// Stand-in for the outside PAdES library: the /DocTimeStamp value dictionary, written with fixed-width placeholders.
package jp.co.mitsubishielectric.security.pades.generate;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream;

/** /ByteRange and /Contents are filled in the written bytes afterwards (see PAdESGenerator). */
class DocTimeStampDictionary extends PDFObject {
	private static final long serialVersionUID = 1L;
	static final String BYTE_RANGE = "/ByteRange [0000000000 0000000000 0000000000 0000000000]";

	private final int contentsSize;

	DocTimeStampDictionary(int contentsSize) {
		initialize(500);
		this.contentsSize = contentsSize;
	}

	@Override
	public void write(PDFByteArrayOutputStream pbaos) throws PDFPaserException, IOException {
		char[] zeros = new char[contentsSize];
		Arrays.fill(zeros, '0');
		pbaos.write(("<<\n/Type /DocTimeStamp\n/Filter /MDIS.SignedPDF\n/SubFilter /ETSI.RFC3161\n" + BYTE_RANGE
				+ "\n/Contents <" + new String(zeros) + ">\n>>").getBytes(StandardCharsets.ISO_8859_1));
	}
}
