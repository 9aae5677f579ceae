package jp.co.obtezo.mistyguard.pdf;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import jp.co.obtezo.mistyguard.pdf.object.PDFObjectDictionary;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectString;

/** Parse a PDF, read by key path, edit, then full rewrite and incremental update. */
public class PDFStructureTest {

	/** A PDF of the given objects (object 1 is the catalog) with an xref table computed here. */
	public static byte[] pdf(String trailerExtra, String... objs) {
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objs.length + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objs.length; i++) {
			xref.append(String.format("%010d 00000 n \n", sb.length()));
			sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int x = sb.length();
		sb.append(xref).append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R ").append(trailerExtra)
				.append(">>\nstartxref\n").append(x).append("\n%%EOF\n");
		return sb.toString().getBytes(ISO_8859_1);
	}

	static String text(PDFObjectString s) {
		return new String(s.getInnerBytes(), ISO_8859_1);
	}

	static int count(byte[] b, String what) {
		String s = new String(b, ISO_8859_1);
		int n = 0;
		for (int i = s.indexOf(what); i >= 0; i = s.indexOf(what, i + 1)) n++;
		return n;
	}

	@Test
	void parseEditNewAndUpdate() throws Exception {
		byte[] in = Files.readAllBytes(Path.of("conf/sample.pdf"));
		PDFStructure ps = new PDFStructure(in, null);
		assertEquals(1, ps.getPDFObjectNumber("/Pages /Count").getIntValue());
		assertEquals("Sample document", text(((PDFObjectDictionary) ps.getInfo()).getObjectString("/Title")));
		((PDFObjectDictionary) ps.getInfo()).putElement("/Title", new PDFObjectString("Edited"));

		byte[] full = ps.getNewPDFBytes();
		assertEquals(1, count(full, "startxref"));
		assertEquals("Edited", text(((PDFObjectDictionary) new PDFStructure(full, null).getInfo()).getObjectString("/Title")));

		byte[] upd = ps.getUpdatePDFBytes();
		assertArrayEquals(in, java.util.Arrays.copyOf(upd, in.length));
		assertTrue(new String(upd, ISO_8859_1).matches("(?s).*/Prev\\s+491\\b.*"));
		assertEquals("Edited", text(((PDFObjectDictionary) new PDFStructure(upd, null).getInfo()).getObjectString("/Title")));
	}

	@Test
	void nestedParenthesesAndOctalEscapes() throws Exception {
		PDFStructure ps = new PDFStructure(pdf("", "<< /Type /Catalog /Pages 2 0 R /X << /A (x (y) z) /B (\\101\\102) >> >>",
				"<< /Type /Pages /Kids [] /Count 0 >>"), null);
		byte[] out = ps.getNewPDFBytes();
		assertEquals(1, count(out, "(x \\(y\\) z)"));
		assertEquals(1, count(out, "(AB)"));
		ps = new PDFStructure(out, null);
		assertEquals("x (y) z", text(ps.getPDFObjectString("/X /A")));
		assertEquals("AB", text(ps.getPDFObjectString("/X /B")));
	}
}
