package jp.co.obtezo.mistyguard.spdfs.dspdf;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;

import jp.co.obtezo.mistyguard.pdf.PDFStructure;
import jp.co.obtezo.mistyguard.pdf.PDFStructureTest;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectDictionary;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectNumber;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectStream;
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

	/** /Ff of the field named {@code name}, 0 when it has none. */
	static int ff(PDFStructure ps, String name) throws Exception {
		PDFObjectNumber n = ps.getPDFObjectNumber("/Ff", field(ps, name));
		return n == null ? 0 : n.getIntValue();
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
		assertEquals("Sig", new String(ps.getPDFObjectName("/V /Type", f).getBytes(), ISO_8859_1).substring(1));
		// the stamp image, reached from the widget's appearance: /N, its /FRM, the layer /n2, and that layer's /FRM
		PDFObjectStream im = ps.getPDFObjectStream("/AP /N", f);
		for (String xo : new String[] { "FRM", "n2", "FRM" }) im = ps.getPDFObjectStream("/Resources /XObject /" + xo, im.getStreamDictionary());
		assertEquals(40, ps.getPDFObjectNumber("/Width", im.getStreamDictionary()).getIntValue());
		assertEquals(20, ps.getPDFObjectNumber("/Height", im.getStreamDictionary()).getIntValue());
		// the /DR fonts of the AcroForm; /Helv links its encoding, the 140 entries of the PDFDocEncoding differences
		for (String[] font : new String[][] { { "Helv", "Helvetica" }, { "ZaDb", "ZapfDingbats" }, { "KaGo", "HeiseiKakuGo-W5-UniJIS-UCS2-H" } }) {
			assertEquals("/" + font[1], new String(ps.getPDFObjectName("/AcroForm /DR /Font /" + font[0] + " /BaseFont").getBytes(), ISO_8859_1));
		}
		assertEquals(140, ps.getPDFObjectArray("/AcroForm /DR /Font /Helv /Encoding /Differences").size());
	}

	/** Lock modes 2 (include Sig0, Sig2) and 3 (exclude Sig0) on a new field Sig2: the chosen signature fields get /Ff bit 1, the new widget a /Lock. */
	@Test
	void lockIncludeAndExclude() throws Exception {
		for (int mode : new int[] { 2, 3 }) {
			DummySignedPDFData d = data(fieldPdf("(Sig1)", "<< /Title (T) >>"), -2, "Sig2");
			d.iSigFieldLock = mode;
			d.pSigFieldLockFields = mode == 2 ? new String[] { "Sig0", "Sig2" } : new String[] { "Sig0" };
			DummySignedPDF.CreateDummySignedPDF(d);
			PDFStructure ps = new PDFStructure(d.pDummyPdfData, null);
			assertEquals(mode == 3 ? 1 : 0, ff(ps, "Sig1") & 1);
			assertEquals(1, ff(ps, "Sig2") & 1);
			assertEquals(mode == 2 ? "/Include" : "/Exclude", new String(ps.getPDFObjectName("/Lock /Action", field(ps, "Sig2")).getBytes(), ISO_8859_1));
		}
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

	/** The decoded RGB rows of the stamp image that a new visible field Sig1 gets for {@code image}. */
	static byte[] stampRgb(byte[] image) throws Exception {
		DummySignedPDFData d = visible(data(Files.readAllBytes(Path.of("conf/sample.pdf")), -3, "Sig1"));
		d.pFigureData = image;
		DummySignedPDF.CreateDummySignedPDF(d);
		PDFStructure ps = new PDFStructure(d.pDummyPdfData, null);
		PDFObjectStream im = ps.getPDFObjectStream("/AP /N", field(ps, "Sig1"));
		for (String xo : new String[] { "FRM", "n2", "FRM" }) im = ps.getPDFObjectStream("/Resources /XObject /" + xo, im.getStreamDictionary());
		return im.decodeFilter();
	}

	/** RGB rows of {@code png} as ImageIO reads it. */
	static byte[] imageIoRgb(byte[] png) throws Exception {
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(png));
		ByteArrayOutputStream rgb = new ByteArrayOutputStream();
		for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) {
			int p = img.getRGB(x, y);
			rgb.write(p >> 16); rgb.write(p >> 8); rgb.write(p);
		}
		return rgb.toByteArray();
	}

	/** {@code img} as PNG from ImageIO, Adam7-interlaced when {@code adam7}. */
	static byte[] imageIoPng(BufferedImage img, boolean adam7) throws Exception {
		ImageWriter w = ImageIO.getImageWritersByFormatName("png").next();
		ImageWriteParam p = w.getDefaultWriteParam();
		if (adam7) p.setProgressiveMode(ImageWriteParam.MODE_DEFAULT);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
			w.setOutput(ios);
			w.write(null, new IIOImage(img, null, null), p);
		}
		return out.toByteArray();
	}

	/** An 8-bit RGB PNG of w x h from already filtered rows, with {@code extra} zero bytes after the zlib stream in IDAT. */
	static byte[] rgbPng(int w, int h, byte[] rows, int extra) throws Exception {
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream dos = new DeflaterOutputStream(z)) { dos.write(rows); }
		z.write(new byte[extra]);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		for (Object[] c : new Object[][] { { "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array() },
				{ "IDAT", z.toByteArray() }, { "IEND", new byte[0] } }) {
			byte[] type = ((String) c[0]).getBytes(ISO_8859_1), body = (byte[]) c[1];
			CRC32 crc = new CRC32();
			crc.update(type);
			crc.update(body);
			out.write(ByteBuffer.allocate(4).putInt(body.length).array());
			out.write(type);
			out.write(body);
			out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
		}
		return out.toByteArray();
	}

	/** PNG stamps: Up filter on the first row (its prior row is zero), 1-bit palette, 1-bit Adam7 five rows high, data after the zlib end. */
	@Test
	void pngStampFiltersPaletteInterlaceAndTrailingData() throws Exception {
		// 2 x 2, both rows Up-filtered: row 0 stored as is, row 1 as its difference to row 0
		byte[] up = rgbPng(2, 2, new byte[] { 2, 10, 20, 30, 40, 50, 60, 2, 1, 1, 1, 2, 2, 2 }, 0);
		assertArrayEquals(new byte[] { 10, 20, 30, 40, 50, 60, 11, 21, 31, 42, 52, 62 }, stampRgb(up));
		BufferedImage redWhite = new BufferedImage(9, 3, BufferedImage.TYPE_BYTE_BINARY,
				new IndexColorModel(1, 2, new byte[] { (byte) 255, (byte) 255 }, new byte[] { 0, (byte) 255 }, new byte[] { 0, (byte) 255 }));
		BufferedImage bw = new BufferedImage(13, 5, BufferedImage.TYPE_BYTE_BINARY);
		for (BufferedImage img : new BufferedImage[] { redWhite, bw }) {
			img.createGraphics().fillRect(2, 1, 4, 1);
			byte[] png = imageIoPng(img, img == bw);
			assertArrayEquals(imageIoRgb(png), stampRgb(png));
		}
		byte[] tail = rgbPng(2, 2, new byte[] { 0, 10, 20, 30, 40, 50, 60, 0, 11, 21, 31, 42, 52, 62 }, 4);
		assertArrayEquals(new byte[] { 10, 20, 30, 40, 50, 60, 11, 21, 31, 42, 52, 62 }, assertTimeoutPreemptively(Duration.ofSeconds(10), () -> stampRgb(tail)));
	}

	/** A 1-bit BMP stamp with a 124-byte BITMAPV5HEADER, as many editors write: the palette (blue, green) follows that header. */
	@Test
	void bmpStampWithV5Header() throws Exception {
		ByteBuffer b = ByteBuffer.allocate(14 + 124 + 8 + 4).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 'B').put((byte) 'M').putInt(b.capacity()).putInt(0).putInt(14 + 124 + 8);
		b.putInt(124).putInt(2).putInt(1).putShort((short) 1).putShort((short) 1);
		b.position(14 + 124);
		b.putInt(0x0000FF).putInt(0x00FF00).put((byte) 0x40);	// palette BGRA quads, then the row: pixel 0 index 0, pixel 1 index 1
		assertArrayEquals(new byte[] { 0, 0, (byte) 255, 0, (byte) 255, 0 }, stampRgb(b.array()));
	}
}
