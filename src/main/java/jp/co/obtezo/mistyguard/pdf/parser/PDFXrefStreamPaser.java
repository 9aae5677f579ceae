/*
 * Reads a cross-reference stream object at a given offset into the same row layout as the classic
 * table. Column 0 holds the position, column 1 the second field, column 2 the type, and column 3
 * is reachable only through the Stm accessors. The constructor analyzes the object, decodes the
 * stream data and validates /Type, /W, /Size and /Index. It then slices each fixed-width binary
 * row into those columns. The remaining methods read or overwrite single cells by object number,
 * and getDic exposes the stream dictionary.
 */
package jp.co.obtezo.mistyguard.pdf.parser;

import java.io.IOException;

import jp.co.obtezo.mistyguard.pdf.bodyobject.PDFBodyObject;
import jp.co.obtezo.mistyguard.pdf.bodyobject.PDFObjectTrailer;
import jp.co.obtezo.mistyguard.pdf.exception.PDFObjectException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectDictionary;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectName;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectNumber;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectStream;
import jp.co.obtezo.mistyguard.pdf.object.common.PDFObjectArrayInt;
import jp.co.obtezo.mistyguard.pdf.util.ByteArrayUtil;
import jp.co.obtezo.mistyguard.pdf.util.FileUtil;
import jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream;

/**
 * XREF情報を解析する.
 *
 */
public class PDFXrefStreamPaser 
	extends PDFBodyObject 
{
	public static byte[] TYPE_BYTE_ARRAY_XREF = new byte[] {
		'X','R','e','f'
	};		// XREF
	
	/**
	 * Rows are indexed by object number, from zero up to /Size minus one.
	 */
	private int[][] xref;
	private PDFObjectDictionary dic;
	private int xrefStmObjNum;
	

	/**
	 * test code.
	 * @param args
	 */
	public static void main(String[] args)
	{
		try {
			byte[] bin = FileUtil.read(args.length > 0 ? args[0] : "D:\\testpdf\\pdf1.5\\1.5圧縮2sig.pdf");
			
			// XREF Streamの取得(位置はargs[1])
			PDFXrefStreamPaser xs = new PDFXrefStreamPaser(bin, args.length > 1 ? Integer.parseInt(args[1]) : 23425);
			System.out.println(new String(xs.getDic().getBytes()));
		} catch (PDFPaserException e) {
			e.printStackTrace();
		}
	}

	/**
	 * コンストラクタ.
	 * @param pdfBin PDFのBinary
	 * @param pos XREF Streamオブジェクトの位置
	 * @throws PDFPaserException
	 */
	public PDFXrefStreamPaser(
			byte[] pdfBin,
			int pos
			) 
	throws PDFPaserException
	{
		int[] objNum = PDFBodyObject.analyzeObjNum(pdfBin, pos);
		PDFObject obj = PDFAnalyzer.analyze(pdfBin, objNum[0],
				pdfBin.length, null);
		PDFObjectStream objStm = (PDFObjectStream)obj;
		// Row bytes come from the decoded stream, not the raw PDF bytes.
		byte[] xrefBin = objStm.decodeFilter();
		
		PDFObjectDictionary stmDic = objStm.getStreamDictionary();
		dic = stmDic;
		PDFObjectName objn = stmDic.getObjectName(
				"/Type");
		if ((objn == null) || 
			(! objn.equals(TYPE_BYTE_ARRAY_XREF))) {
			throw new PDFObjectException("Bad Object Type.(XRef)",
					PDFObjectException.ERRID_XREF_BAD_TYPE 
					| 1
					, stmDic.getErrObjNum());
		}
		obj = stmDic.getObject("/W");
		
		PDFObjectArrayInt objInts = new PDFObjectArrayInt(obj);
		int[] w = objInts.getValueArray();
		// At least three field widths are required, and only the first three are used.
		if (w == null || w.length < 3) {
			throw new PDFObjectException("Bad XRef Stream.(/W)",
					PDFObjectException.ERRID_XREF_BAD_TYPE 
					| 2
					, stmDic.getErrObjNum());
		}
		for (int k = 0; k < 3; k++) {
			if (w[k] < 0 || w[k] > xrefBin.length) {
				throw new PDFObjectException("Bad XRef Stream.(/W)",
						PDFObjectException.ERRID_XREF_BAD_TYPE 
						| 2
						, stmDic.getErrObjNum());
			}
		}
		PDFObjectNumber sizeNum = stmDic.getObjectNumber("/Size");
		if (sizeNum == null) {
			throw new PDFObjectException("Bad XRef Stream.(/Size)",
					PDFObjectException.ERRID_XREF_BAD_TYPE 
					| 3
					, stmDic.getErrObjNum());
		}
		int size = sizeNum.getIntValue();
		if (size < 0) {
			throw new PDFObjectException("Bad XRef Stream.(/Size)",
					PDFObjectException.ERRID_XREF_BAD_TYPE 
					| 3
					, stmDic.getErrObjNum());
		}
		int[] index = null;
		obj = stmDic.getObject("/Index");
		if (obj != null) {
			objInts = new PDFObjectArrayInt(obj);
			index = objInts.getValueArray();
		} else {
			// Without /Index, the stream covers objects 0 to size-1 as a single subsection.
			index = new int[] { 0, size };
		}
		xref = PDFObjectTrailer.createXRef(size);
		// Each row is w0+w1+w2 bytes. For /W [1 2 1] a row is 4 bytes, and row j starts at byte
		// 4j, with the type in byte 0, the position in bytes 1-2 and the second field in byte 3.
		int lineLength = w[0] + w[1] + w[2];
		int linePos = 0;
		// /Index is read as start/count pairs, and an odd trailing element is ignored.
		for (int i = 0; i < index.length / 2; i++) {
			int sec = index[i * 2];
			int secSize = index[i * 2 + 1];
			// Written as a subtraction, so that sec+secSize cannot overflow while a subsection
			// that would end beyond /Size is rejected.
			if (sec < 0 || secSize < 0 || secSize > size - sec) {
				throw new PDFObjectException("Bad XRef Stream.(/Index)",
						PDFObjectException.ERRID_XREF_BAD_TYPE 
						| 4
						, stmDic.getErrObjNum());
			}
			for (int j = 0; j < secSize; j++) {
				// Widened to long so that the sum cannot wrap when checking that the row fits in
				// the decoded data.
				if ((long)linePos + lineLength > xrefBin.length) {
					throw new PDFObjectException("Bad XRef Stream.(Length)",
							PDFObjectException.ERRID_XREF_BAD_TYPE 
							| 5
							, stmDic.getErrObjNum());
				}
				if (w[0] > 0) {
					xref[sec + j][2] = ByteArrayUtil.byteToInt(xrefBin, linePos, linePos + w[0]);//TYPE
				} else {
					// A zero-width type field defaults to type 1.
					xref[sec + j][2] = 1;
				}
				xref[sec + j][0] = ByteArrayUtil.byteToInt(xrefBin, linePos + w[0], linePos + w[0] + w[1]);// POS
				if (w[2] > 0) {
					xref[sec + j][1] = ByteArrayUtil.byteToInt(xrefBin, linePos + w[0] + w[1], linePos + w[0] + w[1] + w[2]);
				} else {
					// A zero-width third field defaults to 0.
					xref[sec + j][1] = 0;
				}
				// 次の行へ進む
				linePos += lineLength;
			}
		}
		// Stores the second value returned by analyzeObjNum for this stream object.
		xrefStmObjNum = objNum[1];
	}
	
	public PDFObjectDictionary getDic()
	{
		return dic;
	}
	
	public int[][] getXref()
	{
		return xref;
	}
	
	@Override
	public void appendData(PDFByteArrayOutputStream pbaos)
	throws PDFPaserException, IOException
	{
	}

	/**
	 * objNum must be within 0 to size-1, because the row array is indexed directly.
	 */
	public int getXrefFieldType(int objNum)
	{
		return xref[objNum][2];
	}

	public int getXrefFieldPos(int objNum)
	{
		return xref[objNum][0];
	}

	public int getXrefFieldSub(int objNum)
	{
		return xref[objNum][1];
	}

	public int getXrefFieldStm(int objNum)
	{
		return xref[objNum][3];
	}
	
	public void setXrefFieldType(int objNum,
			int type
		)
	{
		xref[objNum][2] = type;
	}

	public void setXrefFieldPos(int objNum,
			int pos
		)
	{
		xref[objNum][0] = pos;
	}

	public void setXrefFieldSub(int objNum,
			int sub
		)
	{
		xref[objNum][1] = sub;
	}

	public void setXrefFieldStm(int objNum,
			int stm
		)
	{
		xref[objNum][3] = stm;
	}
	
	public int getXrefStmObjNum()
	{
		return xrefStmObjNum;
	}
	
}
