/*
 * Builds a form XObject that draws each given XObject in turn from its own resources, registering
 * them under /XObject as /n0, /n1, and so on. Each one is drawn inside a q/Q pair: even indices at
 * identity scale, odd indices scaled and moved toward the box centre.
 */
package jp.co.obtezo.mistyguard.pdf.object.sig;

import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectArray;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectDictionary;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectName;
import jp.co.obtezo.mistyguard.pdf.object.acroform.PDFObjectAnnotImpl;
import jp.co.obtezo.mistyguard.pdf.object.acroform.PDFObjectPSImage;
import jp.co.obtezo.mistyguard.pdf.object.common.PDFObjectArrayInt;
import jp.co.obtezo.mistyguard.pdf.object.common.PDFObjectRectAngleDouble;

/**
 * 署名のテンプレートのXObject.<br>
 * 渡されたXObjectを順に描画する。奇数番目のものはBBoxの中央に縮小して配置する。
 */
public class PDFObjectXObjectSig extends PDFObjectPSImage implements
		PDFObjectAnnotImpl {

	public PDFObjectXObjectSig(PDFObjectRectAngleDouble bbox, PDFObject[] xobj,
			int weight) throws PDFPaserException {

		// bboxmin is the smaller of X2 and Y2; for example, X2=200 and Y2=100 gives 100.
		double bboxmin = bbox.getX2();
		if (bbox.getX2() > bbox.getY2()) {
			bboxmin = bbox.getY2();
		}

		// BBoxは PDFObjectPSImage 内で設定される。
		// Matrix
		streamDictionary.addElement("/Matrix", new PDFObjectArrayInt(new int[] {
				1, 0, 0, 1, 0, 0 }));
		// Resources
		PDFObjectDictionary res = new PDFObjectDictionary("/ProcSet",
				new PDFObjectArray(new PDFObjectName("PDF")));
		PDFObjectDictionary xobjDic = new PDFObjectDictionary();
		res.addElement("/XObject", xobjDic);
		streamDictionary.addElement("/Resources", res);
		// Resources の XObject に xobj を /n0, /n1, ... として設定
		if (xobj != null) {
			for (int i = 0; i < xobj.length; i++) {
				if (xobj[i] != null) {
					// The name /nN added here is the same name passed to draw_Do below, so each Do
					// operator refers to the resource registered in this step.
					xobjDic.addElement("/n" + String.valueOf(i), xobj[i]);
					postscript.draw_q();
					if (i % 2 == 0) {
						postscript.draw_cm(1, 0, 0, 1, 0, 0);
					} else {
						// For example, with bboxmin=100 in a 200x100 box the scale is 0.9 and the
						// offset is (100-45, 50-45) = (55, 5). Content spanning 0 to 100 units
						// then ends up 90 wide, centred on the box centre (100, 50).
						postscript.draw_cm(
								bboxmin * 0.009,
								0,
								0,
								bboxmin * 0.009,
								bbox.getX2() * 0.5
										- bboxmin
										* 0.45,
								bbox.getY2() * 0.5 - bboxmin * 0.45);
					}
					postscript.draw_Do(("/n" + String.valueOf(i)).getBytes());
					postscript.draw_Q();
				}
			}
		}

		// This is called last, once res holds every /nN entry and all drawing operators have been
		// recorded.
		super.initialize(bbox, res);

	}
}
