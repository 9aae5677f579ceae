/*
 * Writes an annotation border-style dictionary straight to bytes rather than through dictionary
 * entries. The constructor fixes the style code and the line width. write then emits "<<", an
 * optional /W, exactly one /S name chosen from the style, an optional /D dash array and ">>", with
 * a space before each piece. The style codes come from PDFObjectAnnotImpl, which this class
 * implements so the switch can use them unqualified.
 */
package jp.co.obtezo.mistyguard.pdf.object.acroform;

import java.io.IOException;

import jp.co.obtezo.mistyguard.pdf.PDFDefine;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.util.ByteArrayUtil;
import jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream;

/**
 * <p>BSオブジェクト用クラス</p>
 * <p>利用形式 << /W 100 /S /S /D [ 3 ] >> 形式のみに対応</p> 
 *
 */
public class PDFObjectAnnotBS extends PDFObject implements PDFObjectAnnotImpl{

	// 線の幅
	private int w = -1;
	// 枠線の種類
	private int s = 0;
	// 点線の表示形式
	private int d = -1;
	// 点線の表示形式(間隔)
	private int e = -1;
	// 点線の表示形式(位相)
	private int dLength = -1;
	
	// ////////////////////////////////////////////////////////////////////////////////
	// 定数
	// ////////////////////////////////////////////////////////////////////////////////
	/** PDF変換パターン(s場合) -> S */
	private static final byte[] FRAME_SOLID_VALUE = new byte[]
		{ '/', 'S', ' ', '/', 'S' };
	/** PDF変換パターン(b場合) -> B */
	private static final byte[] FRAME_BEVEL_VALUE = new byte[]
		{ '/', 'S', ' ', '/', 'B' };
	/** PDF変換パターン(i場合) -> I */
	private static final byte[] FRAME_INSET_VALUE = new byte[]
		{ '/', 'S', ' ', '/', 'I' };
	/** PDF変換パターン(u場合) -> U */
	private static final byte[] FRAME_UNDER_VALUE = new byte[]
		{ '/', 'S', ' ', '/', 'U' };
	
	/** PDF変換パターン(点線の場合) -> D */
	private static final byte[] FRAME_BROKEN_VALUE = new byte[]
		{ '/', 'S', ' ', '/', 'D' };
	
	/** /W */
	private static final byte[] BS_W_TAG = new byte[] { '/', 'W', ' ' };
	/** /D */
	private static final byte[] BS_D_TAG = new byte[] { '/', 'D', ' ' };
	
	/** BSコンストラクタ */
	public PDFObjectAnnotBS(int _style,int _weight)
	 throws PDFPaserException{
		super();
		s = _style;
		w = _weight;
		// Only the dotted style gets a dash entry; every other style leaves d at -1, so write
		// skips /D.
		if(s == FRAME_BROKEN){
			d = 3;
		}
	}
	
	// BS << /W 1 /S /S >>
	@Override
	public void write(PDFByteArrayOutputStream _baos)
	 throws PDFPaserException,IOException{

		// <<
		_baos.write(PDFDefine.BYTE_ARRAY_DOUBLE_ANGLE_LEFT);
		// /W
		if(w >= 0){
			// A negative weight leaves /W out of the dictionary altogether.
			_baos.write(PDFDefine.BYTE_ARRAY_SPACE);
			_baos.write(BS_W_TAG);
			_baos.write(ByteArrayUtil.intToByte(w));
		}
		// /S
		switch(s){
		// 波枠
		case FRAME_BEVEL:
			// スペース
			_baos.write(PDFDefine.BYTE_ARRAY_SPACE);
			_baos.write(FRAME_BEVEL_VALUE);
			break;

		// 沈み枠
		case FRAME_INSET:
			// スペース
			_baos.write(PDFDefine.BYTE_ARRAY_SPACE);
			_baos.write(FRAME_INSET_VALUE);
			break;

		// 下線枠
		case FRAME_UNDER:
			// スペース
			_baos.write(PDFDefine.BYTE_ARRAY_SPACE);
			_baos.write(FRAME_UNDER_VALUE);
			break;

		// 点線枠
		case FRAME_BROKEN:
			// スペース
			_baos.write(PDFDefine.BYTE_ARRAY_SPACE);
			_baos.write(FRAME_BROKEN_VALUE);
			break;
			
		// 実線枠(デフォルト)
		case FRAME_SOLID:
		// FRAME_NOTHING and any unknown code fall through to here, so every instance writes an /S
		// entry and none omits it.
		default:
			// スペース
			_baos.write(PDFDefine.BYTE_ARRAY_SPACE);
			_baos.write(FRAME_SOLID_VALUE);
			break;
		}
		
		// /D
		if(d >= 0 || dLength >= 0){
			// With the shown constructor only FRAME_BROKEN reaches this block. For example, new
			// PDFObjectAnnotBS(FRAME_BROKEN, 1) writes "<<", then " /W " plus the bytes for 1,
			// then " /S /D", then " /D " followed by "[", the bytes for 3 and "]", and finally "
			// >>".
			_baos.write(PDFDefine.BYTE_ARRAY_SPACE);
			_baos.write(BS_D_TAG);
			if(d >= 0){
				_baos.write(PDFDefine.BYTE_ARRAY_SQUARE_LEFT);
				_baos.write(ByteArrayUtil.intToByte(d));
				if(e >= 0){
					_baos.write(ByteArrayUtil.intToByte(e));
				}
				_baos.write(PDFDefine.BYTE_ARRAY_SQUARE_RIGHT);
			}
		}
		
		// スペース
		_baos.write(PDFDefine.BYTE_ARRAY_SPACE);
		// >>
		_baos.write(PDFDefine.BYTE_ARRAY_DOUBLE_ANGLE_RIGHT);
	}
}
