/*
 * Draws the appearance graphics of a form field box into the drawing stream inherited from
 * PDFObjectPSImage. The constructor hands the bounding box and the procedure set to the
 * superclass, then paints into the inherited postscript field through writeAcroField.
 * writeAcroField picks a drawing recipe from the border style code: an optional background fill
 * over the whole box, optional bevel bands, an optional border stroke, and finally a clipping
 * rectangle inset by the border weight. A null background or border colour skips that layer.
 */
package jp.co.obtezo.mistyguard.pdf.object.acroform;

import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.object.common.PDFObjectColor;
import jp.co.obtezo.mistyguard.pdf.object.common.PDFObjectRectAngleDouble;
import jp.co.obtezo.mistyguard.pdf.ps.PDFPostScript;

/**
 * アノテーションフィールドオブジェクト用スーパークラス<br>
 * 
 *
 */
public class PDFObjectFieldImage extends PDFObjectPSImage implements PDFObjectAnnotImpl {

	public PDFObjectFieldImage(PDFObjectRectAngleDouble _bbox,
			   				   PDFObject _procSetObject,
			   				   int _borderType,
			   				   PDFObjectColor _backColor,
			   				   PDFObjectColor _borderColor,
			   				   int _borderWeight
			   				   )
	throws PDFPaserException{

		super(_bbox,_procSetObject);

		// AP画像追加
		writeAcroField(postscript,_borderType,_bbox,_backColor,_borderColor,_borderWeight);
		
	}
	
	public void writeAcroField(PDFPostScript pps,
			   				   int _borderType,
			   				   PDFObjectRectAngleDouble _bbox,
			   				   PDFObjectColor _backColor,
			   				   PDFObjectColor _borderColor,
			   				   int _borderWeight
			   				   )
	throws PDFPaserException{

		// Every case fills the whole bbox with the background first when one is given, so the
		// bevel bands and border strokes paint on top of it.
		switch(_borderType){
		
		case FRAME_UNDER:
			// 下線枠
			if(_backColor != null){
				pps.draw_rg(_backColor.getR(), _backColor.getG(), _backColor.getB());
				pps.draw_re_f(_bbox.getX1(),_bbox.getY1(),_bbox.getX2(),_bbox.getY2());
			}
			if(_borderColor != null){
				// 枠線
				if(_backColor == null){
					pps.draw_RG(_borderColor.getR(), _borderColor.getG(), _borderColor.getB());
				} else {
					pps.draw_RG(_borderColor.getR(), _borderColor.getG(), _borderColor.getB());
				}
				pps.draw_w(_borderWeight);
				// The underline sits half a line width above Y1 so the whole stroke stays inside
				// the box; with Y1 = 0 and weight 2 it is drawn at y = 1 from X1 to X2.
				pps.draw_m(_bbox.getX1(),(_bbox.getY1()*2+_borderWeight)/2);
				pps.draw_l(_bbox.getX2(),(_bbox.getY1()*2+_borderWeight)/2);
				pps.draw_s();
			}
			break;
			
		case FRAME_INSET:
			// 沈み枠
			if(_backColor != null){
				pps.draw_rg(_backColor.getR(), _backColor.getG(), _backColor.getB());
				pps.draw_re_f(_bbox.getX1(),_bbox.getY1(),_bbox.getX2(),_bbox.getY2());

				// The bevel bands are drawn only when a background is given. This 0.5 gray band
				// covers the left and top edges between one and two weights in; with X1 = Y1 = 0
				// and weight 2, its left part spans x = 2 to 4.
				pps.draw_g(0.5);

				// 上側
				pps.draw_m(_bbox.getX1()+_borderWeight,_bbox.getY1()+_borderWeight);
				pps.draw_l(_bbox.getX1()+_borderWeight,_bbox.getY2()-_borderWeight);
				pps.draw_l(_bbox.getX2()-_borderWeight,_bbox.getY2()-_borderWeight);
				pps.draw_l(_bbox.getX2()-(_borderWeight*2),_bbox.getY2()-(_borderWeight*2));
				pps.draw_l(_bbox.getX1()+(_borderWeight*2),_bbox.getY2()-(_borderWeight*2));
				pps.draw_l(_bbox.getX1()+(_borderWeight*2),_bbox.getY1()+(_borderWeight*2));
				pps.draw_f();

				// The lighter 0.75 gray paints the mirror band along the right and bottom edges,
				// so the top-left is darker than the bottom-right.
				pps.draw_g(0.75);

				// 下側
				pps.draw_m(_bbox.getX2()-_borderWeight,_bbox.getY2()-_borderWeight);
				pps.draw_l(_bbox.getX2()-_borderWeight,_bbox.getY1()+_borderWeight);
				pps.draw_l(_bbox.getX1()+_borderWeight,_bbox.getY1()+_borderWeight);
				pps.draw_l(_bbox.getX1()+(_borderWeight*2),_bbox.getY1()+(_borderWeight*2));
				pps.draw_l(_bbox.getX2()-(_borderWeight*2),_bbox.getY1()+(_borderWeight*2));
				pps.draw_l(_bbox.getX2()-(_borderWeight*2),_bbox.getY2()-(_borderWeight*2));
				pps.draw_f();
			}
			if(_borderColor != null){
				// 枠線
				if(_backColor == null){
					pps.draw_RG(_borderColor.getR(), _borderColor.getG(), _borderColor.getB());
				} else {
					pps.draw_RG(_borderColor.getR(), _borderColor.getG(), _borderColor.getB());
				}
				pps.draw_w(_borderWeight);
				// The border rectangle starts half a weight in from X1 and Y1, so the outer edge
				// of the centred stroke meets the box. With X1 = Y1 = 0, X2 = 100, Y2 = 20 and
				// weight 2, it gets 1, 1, 98, 18.
				pps.draw_re((_bbox.getX1()*2+_borderWeight)/2,
							(_bbox.getY1()*2+_borderWeight)/2,
							_bbox.getX2()-_borderWeight,
							_bbox.getY2()-_borderWeight);
				pps.draw_s();
			}
			break;

		case FRAME_BEVEL:
			// 波枠
			if(_backColor != null){
				pps.draw_rg(_backColor.getR(), _backColor.getG(), _backColor.getB());
				pps.draw_re_f(_bbox.getX1(),_bbox.getY1(),_bbox.getX2(),_bbox.getY2());

				// For this style the top-left band is white (gray 1.0) instead of 0.5.
				pps.draw_g(1.0);

				// 上側
				pps.draw_m(_bbox.getX1()+_borderWeight,_bbox.getY1()+_borderWeight);
				pps.draw_l(_bbox.getX1()+_borderWeight,_bbox.getY2()-_borderWeight);
				pps.draw_l(_bbox.getX2()-_borderWeight,_bbox.getY2()-_borderWeight);
				pps.draw_l(_bbox.getX2()-(_borderWeight*2),_bbox.getY2()-(_borderWeight*2));
				pps.draw_l(_bbox.getX1()+(_borderWeight*2),_bbox.getY2()-(_borderWeight*2));
				pps.draw_l(_bbox.getX1()+(_borderWeight*2),_bbox.getY1()+(_borderWeight*2));
				pps.draw_f();

				// The bottom-right band uses the background lowered by 0.25 in each channel; for
				// example, a 0.75 gray background gives 0.5.
				pps.draw_rg(_backColor.getR()-0.25, _backColor.getG()-0.25, _backColor.getB()-0.25);

				// 下側
				pps.draw_m(_bbox.getX2()-_borderWeight,_bbox.getY2()-_borderWeight);
				pps.draw_l(_bbox.getX2()-_borderWeight,_bbox.getY1()+_borderWeight);
				pps.draw_l(_bbox.getX1()+_borderWeight,_bbox.getY1()+_borderWeight);
				pps.draw_l(_bbox.getX1()+(_borderWeight*2),_bbox.getY1()+(_borderWeight*2));
				pps.draw_l(_bbox.getX2()-(_borderWeight*2),_bbox.getY1()+(_borderWeight*2));
				pps.draw_l(_bbox.getX2()-(_borderWeight*2),_bbox.getY2()-(_borderWeight*2));
				pps.draw_f();
			}
			if(_borderColor != null){
				// 枠線
				if(_backColor == null){
					pps.draw_RG(_borderColor.getR(), _borderColor.getG(), _borderColor.getB());
				} else {
					pps.draw_RG(_borderColor.getR(), _borderColor.getG(), _borderColor.getB());
				}
				pps.draw_w(_borderWeight);
				pps.draw_re((_bbox.getX1()*2+_borderWeight)/2,
							(_bbox.getY1()*2+_borderWeight)/2,
							_bbox.getX2()-_borderWeight,
							_bbox.getY2()-_borderWeight);
				pps.draw_s();
			}
			break;
			
		case FRAME_BROKEN:

			// 点線枠
			pps.draw_d(3,-1,0);
			
			if(_backColor != null){
				pps.draw_rg(_backColor.getR(), _backColor.getG(), _backColor.getB());
				pps.draw_re_f(_bbox.getX1(),_bbox.getY1(),_bbox.getX2(),_bbox.getY2());
			}
			if(_borderColor != null){
				// 枠線
				if(_backColor == null){
					pps.draw_RG(_borderColor.getR(), _borderColor.getG(), _borderColor.getB());
				} else {
					pps.draw_RG(_borderColor.getR(), _borderColor.getG(), _borderColor.getB());
				}
				pps.draw_w(_borderWeight);
				pps.draw_re((_bbox.getX1()*2+_borderWeight)/2,
							(_bbox.getY1()*2+_borderWeight)/2,
							_bbox.getX2()-_borderWeight,
							_bbox.getY2()-_borderWeight);
				pps.draw_s();
			}
			break;
					
		// 実線枠
		case FRAME_SOLID:
		// FRAME_NOTHING and unknown codes land here and still draw a solid border when a border
		// colour is given; only a null border colour leaves the box unstroked.
		default:

			if(_backColor != null){
				pps.draw_rg(_backColor.getR(), _backColor.getG(), _backColor.getB());
				pps.draw_re_f(_bbox.getX1(),_bbox.getY1(),_bbox.getX2(),_bbox.getY2());
			}
			if(_borderColor != null){
				// 枠線
				if(_backColor == null){
					pps.draw_RG(_borderColor.getR(), _borderColor.getG(), _borderColor.getB());
				} else {
					pps.draw_RG(_borderColor.getR(), _borderColor.getG(), _borderColor.getB());
				}
				pps.draw_w(_borderWeight);
				pps.draw_re((_bbox.getX1()*2+_borderWeight)/2,
							(_bbox.getY1()*2+_borderWeight)/2,
							_bbox.getX2()-_borderWeight,
							_bbox.getY2()-_borderWeight);
				pps.draw_s();
			}
			break;
		}
		// 外枠クリッピング
		pps.draw_q();
		// The rectangle is one weight in from each side, giving 2, 2, 96, 16 for the box above. W
		// before n makes it the clip path without painting it, and the q/Q pair restores the saved
		// graphics state afterwards.
		pps.draw_re(_bbox.getX1()+_borderWeight,_bbox.getY1()+_borderWeight,
					_bbox.getX2()-(_borderWeight*2),_bbox.getY2()-(_borderWeight*2));
		pps.draw_W();
		pps.draw_n();
		pps.draw_Q();
		
	}
	
}
