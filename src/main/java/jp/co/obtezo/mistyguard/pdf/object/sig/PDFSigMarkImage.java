/*
 * Builds a fixed 100x100 Form XObject for a signature mark. The constructor fills the stream
 * dictionary with /BBox, /Type, /Subtype, /FormType, an identity /Matrix and a /ProcSet-only
 * /Resources, then chooses the stream content from the mark kind. SIG_MARK_INVALID and
 * SIG_MARK_UNKNOWN load their fixed content bytes and then call flatedecode, while SIG_MARK_BLANK
 * sets a null stream. PDFAcroAnalyzer builds one instance of each kind for the /DR /XObject
 * entries /DSx, /DSy and /DSz.
 */
package jp.co.obtezo.mistyguard.pdf.object.sig;

import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectArray;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectDictionary;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectName;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectNumber;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectStream;
import jp.co.obtezo.mistyguard.pdf.object.common.PDFObjectArrayInt;

/**
 * PDF署名のテンプレートのXObject.
 * 
 */
public class PDFSigMarkImage extends PDFObjectStream {

	/**
	 * These are the mark kinds matched by the constructor's switch; no other value produces any
	 * stream content.
	 */
	public static final int SIG_MARK_INVALID = 1;
	public static final int SIG_MARK_UNKNOWN = 2;
	public static final int SIG_MARK_BLANK = 0;
	/**
	 * These are the content bytes set as the stream for SIG_MARK_INVALID. They are encoded once
	 * with the platform default charset when the class loads.
	 */
	public static final byte[] SIG_MARK_INVALID_DATA = "q 0.1 0 0 0.1 5 0 cm 0 J 0 j 4 M []0 d 1 i 1 G 0 g 69 181 m 92 205 310 447 343 486 c 291 542 126 730 99 763 c 242 894 l 282 842 417 668 468 607 c 501 646 668 845 708 895 c 843 768 l 810 735 604 527 576 492 c 614 451 822 221 851 187 c 710 52 l 677 92 486 330 451 370 c 431 347 217 75 197 49 c 69 181 l f 0.44 G 1 0 0 rg 1.2 w 50 232 m 73 257 292 498 325 537 c 273 594 108 782 80 814 c 224 945 l 264 893 398 719 450 658 c 483 697 650 896 690 946 c 825 820 l 791 786 585 578 557 544 c 595 502 803 272 832 239 c 691 103 l 659 143 467 381 433 421 c 413 398 198 126 178 101 c 50 232 l B Q ".getBytes();
	/**
	 * These are the content bytes set as the stream for SIG_MARK_UNKNOWN, encoded the same way as
	 * the invalid mark.
	 */
	public static final byte[] SIG_MARK_UNKNOWN_DATA = "q 1 G 1 g 0.1 0 0 0.1 9 0 cm 0 J 0 j 4 M []0 d 1 i 0 g 313 292 m 313 404 325 453 432 529 c 478 561 504 597 504 645 c 504 736 440 760 391 760 c 286 760 271 681 265 626 c 265 625 l 100 625 l 100 828 253 898 381 898 c 451 898 679 878 679 650 c 679 555 628 499 538 435 c 488 399 467 376 467 292 c 313 292 l h 308 214 170 -164 re f 0.44 G 1.2 w 1 1 0.4 rg 287 318 m 287 430 299 479 406 555 c 451 587 478 623 478 671 c 478 762 414 786 365 786 c 260 786 245 707 239 652 c 239 651 l 74 651 l 74 854 227 924 355 924 c 425 924 653 904 653 676 c 653 581 602 525 512 461 c 462 425 441 402 441 318 c 287 318 l h 282 240 170 -164 re B Q".getBytes();

	// DS用値定数
	private static byte[] VALUE_TYPE = { 'X', 'O', 'b', 'j', 'e',
			'c', 't' };
	/**
	 * These are the raw name bytes given to PDFObjectName for /Type and /Subtype, spelling XObject
	 * and Form.
	 */
	private static byte[] VALUE_SUBTYPE = { 'F', 'o', 'r', 'm' };

	/**
	 * @param mark 印影パターン種別
	 * @throws PDFPaserException
	 */
	public PDFSigMarkImage(int mark) throws PDFPaserException {

		// 属性情報
		streamDictionary.addElement("/BBox", new PDFObjectArrayInt(new int[] {
				0, 0, 100, 100 }));
		// The dictionary entries are added before the switch, so they are present for every mark
		// value, including unknown ones.
		streamDictionary.addElement("/Type", new PDFObjectName(VALUE_TYPE));
		streamDictionary
				.addElement("/Subtype", new PDFObjectName(VALUE_SUBTYPE));
		streamDictionary.addElement("/FormType", new PDFObjectNumber(1));
		streamDictionary.addElement("/Matrix", new PDFObjectArrayInt(new int[] {
				1, 0, 0, 1, 0, 0 }));
		// Resources
		streamDictionary.addElement("/Resources", new PDFObjectDictionary("/ProcSet",
				new PDFObjectArray(new PDFObjectName("PDF"))));
		

		// Any value other than 0, 1 or 2 falls to default and leaves the stream unset, keeping
		// only the dictionary entries added above.
		switch (mark) {
		case SIG_MARK_BLANK:
			// The blank mark keeps the full dictionary but has no content, so drawing it paints
			// nothing.
			setStream(null);
			break;
		case SIG_MARK_INVALID:
			setStream(SIG_MARK_INVALID_DATA);
			// flatedecode runs only after content has been set. The blank case skips it, so it is
			// never called on a null stream.
			flatedecode(0, 0, 0, 0);
			break;
		case SIG_MARK_UNKNOWN:
			setStream(SIG_MARK_UNKNOWN_DATA);
			flatedecode(0, 0, 0, 0);
			break;
		default:
			break;
		}

	}
}
