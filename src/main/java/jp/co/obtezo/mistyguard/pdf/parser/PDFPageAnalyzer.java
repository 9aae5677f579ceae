/*
 * Reads page-tree data from a parsed PDF structure. getPageObject looks up the /Pages root and
 * then walks /Kids depth-first, using each intermediate node's /Count to skip subtrees that cannot
 * hold the requested 1-based page. getPageInfo goes the other way: it climbs /Parent links from a
 * page and fills each box and the rotation only where a nearer node has not already set them, so
 * values on the page win over inherited ones. getRect turns a four-number array into doubles and
 * returns null when the entry is absent. Malformed trees raise PDFBaseException, each with a
 * distinct error code.
 */
package jp.co.obtezo.mistyguard.pdf.parser;

import jp.co.obtezo.mistyguard.pdf.PDFPageInfo;
import jp.co.obtezo.mistyguard.pdf.PDFStructure;
import jp.co.obtezo.mistyguard.pdf.exception.PDFBaseException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectDictionary;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectName;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectNumber;

/**
 * ページの解析をする.
 *
 */
public class PDFPageAnalyzer {
	
	/**
	 * Page Objectを取得する.
	 * @param ps
	 * @param page
	 * @return
	 * @throws PDFPaserException
	 */
	public static PDFObjectDictionary getPageObject(
			PDFStructure ps,
			int page
	) 
	throws PDFPaserException
	{
		// ページ数取得
		PDFObjectDictionary pagesDic = ps.getPDFObjectDictionary("/Pages");
		if (pagesDic == null) {
			throw new PDFBaseException("Bad Pages Object",
					PDFBaseException.ERRID_BAD_PAGES_OBJ
					| 0x01
					);
		}
		PDFObjectNumber pon = pagesDic.getObjectNumber("/Count");
		if (pon == null) {
			throw new PDFBaseException("Bad Page Object (/Count)",
					PDFBaseException.ERRID_BAD_PAGE_OBJ_COUNT
					| 0x02
					);
		}
		pon.getIntValue();
		// The walk starts with zero pages counted before the root.
		return getPageObject(ps, pagesDic, page, 0);
	}
	
	/**
	 * Page Objectを取得する.
	 * @param ps
	 * @param target
	 * @param page
	 * @return
	 * @throws PDFPaserException
	 */
	private static PDFObjectDictionary getPageObject(
			PDFStructure ps,
			PDFObject target,
			int page,
			int current
	) 
	throws PDFPaserException
	{
		// KID取得
		PDFObject[] kids = ps.getPDFObjects("/Kids", target);
		if (kids == null) {
			throw new PDFBaseException("Bad Page Object (/Kids)",
					PDFBaseException.ERRID_BAD_PAGE_OBJ_KIDS
					| 0x03
					);
		}
		// current counts the pages that come before each kid. A return from inside the loop ends
		// the search, and null is returned if the page lies past every kid.
		for (int i = 0; i < kids.length; i++) {
			// Kids must have type code 6, which the cast below assumes is a dictionary.
			if (kids[i] == null || kids[i].getType() != 6) {
				// Kidの中はDictionaryのみ許す
				throw new PDFBaseException("Bad Pages Object",
						PDFBaseException.ERRID_BAD_PAGES_OBJ
						| 0x04
						);
			} 
			
			// Typeチェック
			PDFObjectDictionary pod = (PDFObjectDictionary)kids[i];
			PDFObjectName pon = pod.getObjectName("/Type");
			if (pon == null) {
				throw new PDFBaseException("Bad Page Object (/Type)",
						PDFBaseException.ERRID_BAD_PAGE_OBJ_TYPE
						| 0x05
						);
			}

			if (pon.equals("Page")) {
				// Incremented before the compare, so page 1 matches the first leaf.
				current++;
				if (current == page) {
					// Page発見
					return (PDFObjectDictionary)kids[i];
				}
			} else if (pon.equals("Pages")) {
				// ページ数確認
				PDFObjectNumber ponum = pod.getObjectNumber("/Count");
				if (ponum == null) {
					throw new PDFBaseException("Bad Page Object (/Count)",
							PDFBaseException.ERRID_BAD_PAGE_OBJ_COUNT
							| 0x07
							);
				}
				// Descends only when the page falls inside this subtree. For page 5 with kids
				// [Page, Pages /Count 3, Page]: current becomes 1, then 1+3=4 < 5 so current
				// becomes 4 and the subtree is skipped, then the last Page makes current 5 and is
				// returned.
				if (current + ponum.getIntValue() >= page) {
					// 対象ノードを発見
					return getPageObject(ps, kids[i], page, current);
				} else {
					current = current + ponum.getIntValue();
				}
			} else {
				throw new PDFBaseException("Bad Page Object",
						PDFBaseException.ERRID_BAD_PAGE_OBJ
						| 0x06
						);
			}
		}
		return null;
	}
	
	/**
	 * ページ情報を取得する.
	 * @param ps
	 * @param target
	 * @return
	 * @throws PDFPaserException
	 */
	public static PDFPageInfo getPageInfo(
			PDFStructure ps,
			PDFObjectDictionary target
	)
	throws PDFPaserException
	{
		return getPageInfo(ps, target, null);
	}
	
	/**
	 * ページ情報を取得する.
	 * @param ps
	 * @param target
	 * @param info
	 * @return
	 * @throws PDFPaserException
	 */
	public static PDFPageInfo getPageInfo(
			PDFStructure ps,
			PDFObjectDictionary target,
			PDFPageInfo info
	)
	throws PDFPaserException
	{
		// A fresh info is made on the first call only. Recursive calls pass the same object up the
		// tree.
		if (info == null) {
			info = new PDFPageInfo();
		}
		if (target == null) {
			throw new PDFBaseException("Bad Page Object",
					PDFBaseException.ERRID_BAD_PAGE_OBJ
					| 0x08
					);
		}
		PDFObjectName pon = ps.getPDFObjectName("/Type", target);
		// Nodes other than Page or Pages end the climb with whatever has been collected so far.
		if (pon == null || (!pon.equals("Page") && !pon.equals("Pages"))) {
			// 処理対象外
			return info;
		}
		
		// Each field is filled only while still null, so a box found lower in the tree is never
		// overwritten by a parent's.
		if (info.mediaBox == null) {
			PDFObject[] pos = ps.getPDFObjects("/MediaBox", target);
			info.mediaBox = getRect(pos);
		}
		if (info.cropBox == null) {
			PDFObject[] pos = ps.getPDFObjects("/CropBox", target);
			info.cropBox = getRect(pos);
		}
		if (info.bleedBox == null) {
			PDFObject[] pos = ps.getPDFObjects("/BleedBox", target);
			info.bleedBox = getRect(pos);
		}
		if (info.trimBox == null) {
			PDFObject[] pos = ps.getPDFObjects("/TrimBox", target);
			info.trimBox = getRect(pos);
		}
		if (info.artBox == null) {
			PDFObject[] pos = ps.getPDFObjects("/ArtBox", target);
			info.artBox = getRect(pos);
		}
		// 0xFFFF is treated as "rotation not yet found". A missing /Rotate leaves it unchanged for
		// the parent to supply.
		if (info.rotate == 0xFFFF) {
			PDFObjectNumber ponum = ps.getPDFObjectNumber("/Rotate", target);
			if (ponum != null) {
				info.rotate = ponum.getIntValue();
			}
		}
		
		// Parentを上る
		PDFObjectDictionary pod = ps.getPDFObjectDictionary("/Parent", target);
		// With no /Parent the root has been reached, and fields never found stay at their unset
		// values.
		if (pod == null) {
			// 上りきった（終了）
			return info;
		} else {
			// ページ情報を取得する
			return getPageInfo(ps, pod, info);
		}
	}
	
	/**
	 * ページのRECT情報を取得する.
	 * @param objs
	 * @return
	 */
	private static double[] getRect(
			PDFObject[] objs
	)
	throws PDFPaserException
	{
		// A missing entry gives null, so a parent may still supply the box.
		if (objs == null || objs.length == 0) {
			return null;
		}
		if (objs.length != 4) {
			throw new PDFBaseException("Number of Array does not equal 4",
					PDFBaseException.ERRID_RECT_NUM_NOT_4
					| 0x09
					);
		}
		
		double[] rect = new double[4];
		for (int i = 0; i < 4; i++) {
			// Every element must have type code 3, which the cast below treats as a number.
			if (objs[i].getType() != 3) {
				throw new PDFBaseException("Number of Array is not Number data",
						PDFBaseException.ERRID_RECT_NOT_NUM
						| 0x0a
						);
			}
			rect[i] = ((PDFObjectNumber)objs[i]).getDoubleValue();
		}
		return rect;
		
	}

}
