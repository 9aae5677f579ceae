/*
 * Tests PDFStructure parsing and writing on conf/sample.pdf and on small PDFs built in memory with
 * exact byte offsets. The builders pdf() and objStmPdf() produce classic xref tables,
 * cross-reference streams with object streams, and hybrid files, so specific parser edge cases can
 * be targeted. Each test reads values by key paths such as "/Pages /Count". Most also rewrite with
 * getNewPDFBytes or getUpdatePDFBytes and parse the output again to check the round trip.
 */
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
		// ISO-8859-1 maps each char to one byte, so sb.length() is the byte offset written into
		// the xref entries.
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		// Entry 0 is the free-list head, so the subsection covers objs.length + 1 numbers; for
		// example, two objects give "0 3".
		StringBuilder xref = new StringBuilder("xref\n0 " + (objs.length + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objs.length; i++) {
			// Each entry is exactly 20 bytes: a 10-digit offset, a space, a 5-digit generation, a
			// space, the type, a space and a newline.
			xref.append(String.format("%010d 00000 n \n", sb.length()));
			sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		// The offset of the xref keyword, which is later written after startxref.
		int x = sb.length();
		sb.append(xref).append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R ").append(trailerExtra)
				.append(">>\nstartxref\n").append(x).append("\n%%EOF\n");
		return sb.toString().getBytes(ISO_8859_1);
	}

	/**
	 * Objects 2 (/Pages) and 5 (/Info) packed in object stream 3 (/First = head length); object 4
	 * is the cross-reference stream, or with hybrid the stream named by a table's /XRefStm.
	 */
	static byte[] objStmPdf(String head, String data, boolean hybrid) {
		StringBuilder sb = new StringBuilder("%PDF-1.5\n");
		// o1, o3 and o4 capture the byte offset at which each object begins, for use in the xref
		// stream rows.
		int o1 = sb.length();
		sb.append("1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
		int o3 = sb.length();
		// /First equals the header length, so the object data starts right after the number pairs;
		// /Length covers the header plus the data.
		sb.append("3 0 obj\n<< /Type /ObjStm /N 2 /First ").append(head.length()).append(" /Length ")
				.append(head.length() + data.length()).append(" >>\nstream\n").append(head).append(data).append("\nendstream\nendobj\n");
		int o4 = sb.length();
		// Rows are (type, field 2, field 3) under /W [1 2 1]. Type 0 is the free head, type 1
		// gives an offset and generation, and type 2 gives object stream 3 and the index within
		// it. The full stream covers objects 0 to 5; the hybrid one covers only objects 2 and 5,
		// as its /Index says.
		int[][] rows = hybrid ? new int[][] { { 2, 3, 0 }, { 2, 3, 1 } }
				: new int[][] { { 0, 0, 0 }, { 1, o1, 0 }, { 2, 3, 0 }, { 1, o3, 0 }, { 1, o4, 0 }, { 2, 3, 1 } };
		StringBuilder x = new StringBuilder();
		// Each row packs into 4 chars: the type, the high byte and low byte of field 2, then field
		// 3; for example, offset 300 becomes 1 and 44.
		for (int[] r : rows) x.append((char) r[0]).append((char) (r[1] >> 8)).append((char) (r[1] & 255)).append((char) r[2]);
		sb.append("4 0 obj\n<< /Type /XRef /Size 6 /W [1 2 1] ").append(hybrid ? "/Index [2 1 5 1]" : "/Root 1 0 R /Info 5 0 R")
				.append(" /Length ").append(x.length()).append(" >>\nstream\n").append(x).append("\nendstream\nendobj\n");
		int xt = sb.length();
		// The hybrid table gives offsets for objects 1, 3 and 4 and marks 2 and 5 free; /XRefStm
		// points at object 4, whose stream supplies those two.
		if (hybrid) sb.append(String.format("xref\n0 6\n0000000000 65535 f \n%010d 00000 n \n0000000000 00000 f \n%010d 00000 n \n"
				+ "%010d 00000 n \n0000000000 00000 f \ntrailer\n<< /Size 6 /Root 1 0 R /Info 5 0 R /XRefStm %d >>\n", o1, o3, o4, o4));
		// startxref names the classic table in hybrid files, and the xref stream object otherwise.
		sb.append("startxref\n").append(hybrid ? xt : o4).append("\n%%EOF\n");
		return sb.toString().getBytes(ISO_8859_1);
	}

	static String text(PDFObjectString s) {
		return new String(s.getInnerBytes(), ISO_8859_1);
	}

	static int count(byte[] b, String what) {
		String s = new String(b, ISO_8859_1);
		int n = 0;
		// The search resumes one past each match, so overlapping occurrences are counted too.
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
		// A full rewrite carries a single startxref, so no earlier revision is kept.
		assertEquals(1, count(full, "startxref"));
		assertEquals("Edited", text(((PDFObjectDictionary) new PDFStructure(full, null).getInfo()).getObjectString("/Title")));

		byte[] upd = ps.getUpdatePDFBytes();
		// An incremental update must keep the input as an exact byte prefix and only append after
		// it.
		assertArrayEquals(in, java.util.Arrays.copyOf(upd, in.length));
		// The appended trailer's /Prev must point back to the earlier cross-reference section at
		// offset 491.
		assertTrue(new String(upd, ISO_8859_1).matches("(?s).*/Prev\\s+491\\b.*"));
		assertEquals("Edited", text(((PDFObjectDictionary) new PDFStructure(upd, null).getInfo()).getObjectString("/Title")));
		// getUpdateNumber counts appended revisions: 0 for the sample and 1 after one update.
		assertEquals(0, new PDFStructure(in).getUpdateNumber());
		assertEquals(1, new PDFStructure(upd).getUpdateNumber());
	}

	@Test
	void nestedParenthesesAndOctalEscapes() throws Exception {
		PDFStructure ps = new PDFStructure(pdf("", "<< /Type /Catalog /Pages 2 0 R /X << /A (x (y) z) /B (\\101\\102) >> >>",
				"<< /Type /Pages /Kids [] /Count 0 >>"), null);
		byte[] out = ps.getNewPDFBytes();
		// The written string escapes the nested parentheses, and the octal escapes are written out
		// as plain letters.
		assertEquals(1, count(out, "(x \\(y\\) z)"));
		assertEquals(1, count(out, "(AB)"));
		ps = new PDFStructure(out, null);
		assertEquals("x (y) z", text(ps.getPDFObjectString("/X /A")));
		assertEquals("AB", text(ps.getPDFObjectString("/X /B")));
	}

	@Test
	void objectHeaderWithTwoBlanksBeforeObj() throws Exception {
		// The replaced text " 0  obj" is as long as " 0 obj\n", so the xref offsets stay correct
		// while the header gains a double blank and loses its line break.
		byte[] in = new String(pdf("", "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [] /Count 0 >>"), ISO_8859_1)
				.replace(" 0 obj\n", " 0  obj").getBytes(ISO_8859_1);
		assertEquals(0, new PDFStructure(in, null).getPDFObjectNumber("/Pages /Count").getIntValue());
	}

	@Test
	void objectStreamOffsetsCountFromFirst() throws Exception {
		String pages = "<< /Type /Pages /Kids [] /Count 0 >>", info = " << /Title (Hello) >>";
		// data at /First starts with a blank; offset line ends right at /First with no blank
		for (byte[] in : new byte[][] { objStmPdf("2 0 5 " + (pages.length() + 2) + " ", " " + pages + info, false),
				objStmPdf("2 0 5 " + (pages.length() + 1), pages + info, false) }) {
			// pages is 36 chars long. In the first case, offset 38 skips the leading blank, pages
			// and info's own blank. In the second, offset 37 skips pages and info's blank. Either
			// way the offset lands on "<<".
			PDFStructure ps = new PDFStructure(in, null);
			assertEquals(0, ps.getPDFObjectNumber("/Pages /Count").getIntValue());
			assertEquals("Hello", text(((PDFObjectDictionary) ps.getInfo()).getObjectString("/Title")));
		}
	}

	@Test
	void hybridRewriteCountsIndexRows() throws Exception {
		String pages = "<< /Type /Pages /Kids [] /Count 0 >>";
		// In hybrid input, offset 37 skips the 36 chars of pages and the separating blank, landing
		// on the info dictionary.
		byte[] out = new PDFStructure(objStmPdf("2 0 5 " + (pages.length() + 1) + " ", pages + " << /Title (Hello) >>", true), null)
				.getNewPDFBytes();
		// The rewritten xref stream keeps the input's two one-object /Index rows, written without
		// blanks.
		assertEquals(1, count(out, "/Index[2 1 5 1]"));
		assertEquals("Hello", text(((PDFObjectDictionary) new PDFStructure(out, null).getInfo()).getObjectString("/Title")));
	}
}
