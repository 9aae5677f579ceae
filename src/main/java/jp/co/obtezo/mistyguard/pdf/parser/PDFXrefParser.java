/*
 * Parses a classic cross-reference table between spos and epos into rows of the array made by
 * PDFObjectTrailer.createXRef. Each subsection header "start count" is followed by count lines of
 * offset, second number and an f/n flag. These fill columns 0, 1 and 2 of rows start to
 * start+count-1. The bytes and read position are kept in fields shared by the helper readers, and
 * each reader advances pos past what it consumed.
 */
package jp.co.obtezo.mistyguard.pdf.parser;

import jp.co.obtezo.mistyguard.pdf.PDFDefine;
import jp.co.obtezo.mistyguard.pdf.bodyobject.PDFObjectTrailer;
import jp.co.obtezo.mistyguard.pdf.exception.PDFBaseException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFObjectException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.util.ByteArrayUtil;

/**
 * 従来型XREFを解析する.
 *
 */
public class PDFXrefParser {

	private byte[] bytes;
	private int pos = 0;
	
	public int[][] analyzeXREF(
			byte[] b, 
			int size,
			int spos,
			int epos
	) 
	throws PDFPaserException
	{
		int[][] xref = PDFObjectTrailer.createXRef(size);
		int idx = 0;
		int num = 0;
		bytes = b;
		pos = spos;
		
		do {
			idx = getNextNumber();
			num = getNextNumber();
			// Rejects a subsection that would write outside the table, for example header "5 4"
			// with a table length of 8. The check is written as a subtraction so that idx+num
			// cannot overflow.
			if (num > 0 && (idx < 0 || num > xref.length - idx)) {
				throw new PDFBaseException("Bad XRef subsection.",
						PDFObjectException.ERRID_XREF_BAD_TYPE
						| 6
						);
			}
			for(int j = 0; j < num; j++){
				xref[idx + j][0] = getNextNumber();
				xref[idx + j][1] = getNextNumber();
				// Stored as 0 for 'f', 1 for 'n', and -1 for anything else.
				xref[idx + j][2] = getNextBoolean();
			}
			// 『xxxxxxxxxx _____ _n』
			pos = ByteArrayUtil.indexOfNotBytes(bytes, PDFDefine.PDF_SPACE_CHARS, pos + 1);
		} while(pos != -1 && pos < epos); 
		return xref;
	}
	
	private int getNextNumber() 
	throws PDFPaserException
	{
		int sp = pos;
		int ep = 0;
		
		// スペース除去
		sp = ByteArrayUtil.indexOfNotBytes(bytes, PDFDefine.PDF_SPACE_CHARS, pos);
		if(sp < 0){
			// No further token gives -1 and leaves pos unchanged.
			return -1;
		}
		// 半角ｽﾍｰｽからｽﾍｰｽまで
		ep = ByteArrayUtil.indexOfBytes(bytes, PDFDefine.PDF_SPACE_CHARS, sp);
		if(ep < 0){
			return -1;
		}
		// The token runs from sp up to the next whitespace byte at ep, and pos then moves to that
		// whitespace.
		int val = ByteArrayUtil.byteNumToInt(bytes, sp, ep);
		pos = ep;
		return val;
	}
	
	private int getNextBoolean()
	{
		int sp = pos;
		int ep = 0;
		
		// スペース除去
		sp = ByteArrayUtil.indexOfNotBytes(bytes, PDFDefine.PDF_SPACE_CHARS, pos);
		if(sp < 0){
			return -1;
		}
		// 半角はｆかｎ一文字のみ
		ep = ByteArrayUtil.indexOfBytes(bytes, PDFDefine.PDF_SPACE_CHARS, sp);
		// The flag must be exactly one byte followed by whitespace, otherwise -1 is returned and
		// pos stays put.
		if(ep < 0 || ep != sp + 1){
			return -1;
		}
		
		pos = ep + 1;
		if(bytes[sp] == 'f'){
			return 0;
		}else if(bytes[sp] == 'n'){
			return 1;
		}

		return -1;
	}





}
