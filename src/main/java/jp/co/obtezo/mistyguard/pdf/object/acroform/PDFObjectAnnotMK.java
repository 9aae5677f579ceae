/*
 * Builds an appearance-characteristics dictionary from up to three optional values: the border
 * colour as /BC, the background colour as /BG and the text-direction number as /R. A null argument
 * leaves its key out, so passing all nulls gives a dictionary with no entries.
 */
package jp.co.obtezo.mistyguard.pdf.object.acroform;

import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectDictionary;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectNumber;
import jp.co.obtezo.mistyguard.pdf.object.common.PDFObjectColor;

/**
 * <p>MKオブジェクト用クラス</p>
 * <p>利用形式 << /BC [ 0.0 0.0 0.0 ] /BG [ 0.0 ] /R 180 >> 形式 のみに対応</p> 
 *
 */
public class PDFObjectAnnotMK extends PDFObjectDictionary{

	/**
	 * MKオブジェクト用コンストラクタ
	 * 
	 * @param _borderColor	枠線の色(null可)
	 * @param _backColor	内部の色(null可)
	 * @param _textDirection 文字の方向(null可)
	 * @throws PDFPaserException
	 */
	public PDFObjectAnnotMK(PDFObjectColor _borderColor,
							PDFObjectColor _backColor,
							PDFObjectNumber _textDirection)
	 throws PDFPaserException{
		if(_borderColor != null){
			// 枠線の色
			addElement("/BC",_borderColor);		
		}
		if(_backColor != null){
			// 内部の色
			addElement("/BG",_backColor);
		}
		if(_textDirection != null){
			// 文字の方向 / 画面に対して
			addElement("/R",_textDirection);
		}
	}
}
