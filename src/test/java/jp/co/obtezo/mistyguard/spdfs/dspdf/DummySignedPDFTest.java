package jp.co.obtezo.mistyguard.spdfs.dspdf;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import jp.co.obtezo.mistyguard.pdf.PDFStructure;
import jp.co.obtezo.mistyguard.pdf.PDFStructureTest;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectDictionary;
import jp.co.obtezo.mistyguard.spdfs.dspdf.pdfparser.exception.PDFException;

/** Prepares the empty signature field and its byte range (DummySignedPDF.CreateDummySignedPDF). */
public class DummySignedPDFTest {

	/** One page with an unsigned signature field named by the literal string {@code t}; {@code info} is the /Info dictionary. */
	static byte[] fieldPdf(String t, String info) {
		return PDFStructureTest.pdf("/Info 5 0 R",
				"<< /Type /Catalog /Pages 2 0 R /AcroForm << /Fields [4 0 R] >> >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Annots [4 0 R] >>",
				"<< /FT /Sig /T " + t + " /Type /Annot /Subtype /Widget /Rect [100 600 250 680] /P 3 0 R /F 4 >>",
				info);
	}

	static DummySignedPDFData data(byte[] pdf, int method, String field) {
		DummySignedPDFData d = new DummySignedPDFData();
		d.pPdfData = pdf;
		d.iDataLen = 8000;
		d.iSignMethod = method;
		d.pField = field;
		d.pModDate = "D:20260101000000+00'00'";
		return d;
	}

	/** The signature field whose /T is {@code name}, found in /AcroForm /Fields of the output. */
	static PDFObjectDictionary field(PDFStructure ps, String name) throws Exception {
		for (PDFObject f : ps.getPDFObjects(ps.getPDFObjectArray("/AcroForm /Fields"))) {
			if (name.equals(new String(ps.getPDFObjectString("/T", f).getInnerBytes(), ISO_8859_1))) {
				return (PDFObjectDictionary) f;
			}
		}
		return null;
	}

	/** /ByteRange in the file equals iByteRange, and it covers the whole file except exactly the {@code <00…>} hole. */
	static void checkByteRange(DummySignedPDFData d) {
		byte[] out = d.pDummyPdfData;
		int[] br = d.iByteRange;
		Matcher m = Pattern.compile("/ByteRange\\s*\\[\\s*(\\d+)\\s+(\\d+)\\s+(\\d+)\\s+(\\d+)\\s*\\]").matcher(new String(out, ISO_8859_1));
		assertTrue(m.find());
		for (int i = 0; i < 4; i++) assertEquals(br[i], Integer.parseInt(m.group(i + 1)));
		assertEquals(0, br[0]);
		assertEquals(out.length, br[2] + br[3]);
		assertEquals(d.iDataLen + 2, br[2] - br[1]);
		assertEquals('<', out[br[1]]);
		assertEquals('>', out[br[2] - 1]);
		for (int i = br[1] + 1; i < br[2] - 1; i++) assertEquals('0', out[i]);
	}

	/** A visible 60 x 30 mm field at (20, 20) mm with a 40 x 20 PNG stamp made here. */
	static DummySignedPDFData visible(DummySignedPDFData d) throws Exception {
		BufferedImage img = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(5, 5, 30, 10);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		d.dLeft = 20; d.dTop = 20; d.dRight = 80; d.dBottom = 50;
		d.pFigureData = png.toByteArray();
		return d;
	}

	@Test
	void newVisibleFieldWithPngStamp() throws Exception {
		DummySignedPDFData d = visible(data(Files.readAllBytes(Path.of("conf/sample.pdf")), -3, "Sig1"));
		assertTrue(DummySignedPDF.CreateDummySignedPDF(d));
		assertEquals(0, d.iErrorCode);
		checkByteRange(d);

		PDFStructure ps = new PDFStructure(d.pDummyPdfData, null);
		PDFObjectDictionary f = field(ps, "Sig1");
		assertNotNull(f);
		assertNotNull(ps.getPDFObjectStream("/AP /N", f));
		assertEquals("Sig", new String(ps.getPDFObjectName("/V /Type", f).getBytes(), ISO_8859_1).substring(1));
		Matcher im = Pattern.compile("<<[^<>]*/Subtype\\s*/Image[^<>]*>>").matcher(new String(d.pDummyPdfData, ISO_8859_1));
		assertTrue(im.find());
		assertTrue(im.group().matches(".*/Width\\s*40\\b.*") && im.group().matches(".*/Height\\s*20\\b.*"));
	}

	@Test
	void existingUnsignedField() throws Exception {
		DummySignedPDFData d = data(fieldPdf("(Sig1)", "<< /Title (T) >>"), -1, "Sig1");
		DummySignedPDF.CreateDummySignedPDF(d);
		checkByteRange(d);
		PDFStructure ps = new PDFStructure(d.pDummyPdfData, null);
		PDFObjectDictionary f = field(ps, "Sig1");
		assertNotNull(ps.getPDFObjectDictionary("/V", f).getElement("/ByteRange"));
		assertEquals(4 | 0x80, ps.getPDFObjectNumber("/F", f).getIntValue());
		assertNotNull(ps.getPDFObjectStream("/AP /N", f));
		assertEquals(1, ps.getPDFObjectArray("/AcroForm /Fields").size());
	}

	@Test
	void existingFieldMissingGivesMinus7() {
		DummySignedPDFData d = data(fieldPdf("(Sig1)", "<< /Title (T) >>"), -1, "NoSuchField");
		PDFException e = assertThrows(PDFException.class, () -> DummySignedPDF.CreateDummySignedPDF(d));
		assertEquals(DummySignedPDFDefine.ERR_FIELD_NOT_FOUND_OR_SIGNED, e.getErrorCode());
		assertEquals(-7, d.iErrorCode);
	}

	@Test
	void nestedParenthesesInInfoAndOctalFieldName() throws Exception {
		byte[] in = fieldPdf("(\\123ig1)", "<< /Title (a (b) c) >>");
		for (DummySignedPDFData d : new DummySignedPDFData[] { data(in, -1, "Sig1"), visible(data(in, -3, "Sig2")) }) {
			DummySignedPDF.CreateDummySignedPDF(d);
			checkByteRange(d);
			PDFStructure ps = new PDFStructure(d.pDummyPdfData, null);
			assertEquals("a (b) c", new String(((PDFObjectDictionary) ps.getInfo()).getObjectString("/Title").getInnerBytes(), ISO_8859_1));
			assertNotNull(ps.getPDFObjectDictionary("/V", field(ps, d.pField)));
		}
	}
}
