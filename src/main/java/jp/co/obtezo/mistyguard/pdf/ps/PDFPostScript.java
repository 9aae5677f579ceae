/*
 * Builds PDF content-stream text in a byte buffer, one operator per call. Each draw_X method
 * writes its operands and then its operator, separated by single spaces. A leading space is
 * written only when the buffer already holds bytes, so the first token never starts with a space.
 * Numbers are formatted with at most four decimals. getBytes returns the text built so far. The
 * static matrixMulti composes two six-element transformation matrices.
 */
package jp.co.obtezo.mistyguard.pdf.ps;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

import jp.co.obtezo.mistyguard.pdf.exception.PDFBaseException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.util.ByteArrayUtil;
import jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream;
import jp.co.obtezo.mistyguard.pdf.util.PDFHexEncoder;

public class PDFPostScript {

	// Line Drawing
	byte[] PS_LOWER_Q = new byte[]{'q'};
	byte[] PS_UPPER_Q = new byte[]{'Q'};
	byte[] PS_LOWER_RG = new byte[]{'r', 'g'};
	byte[] PS_UPPER_RG = new byte[]{'R', 'G'};
	byte[] PS_LOWER_G = new byte[]{'g'};
	byte[] PS_UPPER_G = new byte[]{'G'};
	byte[] PS_LOWER_RE = new byte[]{'r', 'e'};
	byte[] PS_LOWER_CM = new byte[]{'c', 'm'};
	byte[] PS_LOWER_D = new byte[]{'d'};
	byte[] PS_LOWER_W = new byte[]{'w'};

	// Line Post
	byte[] PS_UPPER_W = new byte[]{'W'};
	byte[] PS_LOWER_S = new byte[]{'s'};
	byte[] PS_UPPER_S = new byte[]{'S'};
	byte[] PS_LOWER_M = new byte[]{'m'};
	byte[] PS_LOWER_L = new byte[]{'l'};
	byte[] PS_LOWER_F = new byte[]{'f'};
	byte[] PS_UPPER_F = new byte[]{'F'};
	byte[] PS_LOWER_N = new byte[]{'n'};

	// XObject
	byte[] PS_DO = new byte[]{'D', 'o'};

	// Text Show for Marked
	byte[] PS_BMC = new byte[]{'B', 'M', 'C'};
	byte[] PS_EMC = new byte[]{'E', 'M', 'C'};

	// Text Show for Structure
	byte[] PS_TX = new byte[]{'/', 'T', 'x'};

	// Text Show for State
	byte[] PS_BT = new byte[]{'B', 'T'};
	byte[] PS_ET = new byte[]{'E', 'T'};
	byte[] PS_TJ = new byte[]{'T', 'j'};
	byte[] PS_LOWER_TD = new byte[]{'T', 'd'};
	byte[] PS_UPPER_TL = new byte[]{'T', 'L'};
	byte[] PS_LOWER_TF = new byte[]{'T', 'f'};

	// Other
	byte[] PS_SEPARATOR = new byte[]{' '};
	byte[] PS_ARRAY_LEFT = new byte[]{'['};
	byte[] PS_ARRAY_RIGHT = new byte[]{']'};
	byte[] PS_HEX_STRING_LEFT = new byte[]{'<'};
	byte[] PS_HEX_STRING_RIGHT = new byte[]{'>'};

	/**
	 * Rounds to at most four decimals and drops trailing zeros. For example, 1.0 becomes "1" and
	 * 0.123456 becomes "0.1235".
	 */
	public static DecimalFormat DOUBLE_FORMAT = new DecimalFormat("0.####");
	/**
	 * Every draw call appends here. Its size decides whether a leading separator is needed.
	 */
	private PDFByteArrayOutputStream stream;
	
	/**
	 * PDFの中のバイナリ列をByte形式に変えて持つ
	 */
	public PDFPostScript() {
		super();
		stream = new PDFByteArrayOutputStream();
	}

	public PDFPostScript(byte[] bytes) throws PDFPaserException {
		super();
		stream = new PDFByteArrayOutputStream();
		// The given bytes are written raw as the initial content, with no separator or operator
		// added. A null array leaves the buffer empty.
		if (bytes!=null) this.draw(bytes);
	}
	/**
	 * Writes go into the caller's stream. Any bytes already in it count when deciding whether to
	 * add a leading separator.
	 */
	public PDFPostScript(PDFByteArrayOutputStream stream) {
		super();
		this.stream = stream;
	}

	/**
	 * XObjectを描画する (xobject名 Do)
	 */
	public void draw_Do(byte[] xobject) throws PDFPaserException {
		// Only a null name is rejected. An empty array is accepted and produces just the separator
		// and Do.
		if (xobject != null && xobject.length >= 0) {
			if (stream.size()!=0) this.draw_separater();
			this.draw(xobject);
			this.draw_separater();
			this.draw(PS_DO);
		} else {
			// The error id joins the category constant with a per-call low value, here 0x0001.
			throw new PDFBaseException("Bad Page XObject", PDFBaseException.ERRID_BAD_XOBJ | 0x0001);
		}
	}

	/**
	 * Drawコマンドのサポート
	 * @throws PDFPaserException 
	 */
	public void draw_q() throws PDFPaserException {
		if (stream.size()!=0) this.draw_separater();
		this.draw(PS_LOWER_Q);
	}

	public void draw_Q() throws PDFPaserException {
		if (stream.size()!=0) this.draw_separater();
		this.draw(PS_UPPER_Q);
	}

	public void draw_rg(double r, double g, double b) throws PDFPaserException {
		if (stream.size()!=0) this.draw_separater();
		this.draw(r);
		this.draw_separater();
		this.draw(g);
		this.draw_separater();
		this.draw(b);
		this.draw_separater();
		this.draw(PS_LOWER_RG);
	}

	public void draw_RG(double r, double g, double b) throws PDFPaserException {
		if (stream.size()!=0) this.draw_separater();
		this.draw(r);
		this.draw_separater();
		this.draw(g);
		this.draw_separater();
		this.draw(b);
		this.draw_separater();
		this.draw(PS_UPPER_RG);
	}

	public void draw_g(double gray) throws PDFPaserException {
		if (stream.size()!=0) this.draw_separater();
		this.draw(gray);
		this.draw_separater();
		this.draw(PS_LOWER_G);
	}

	public void draw_G(double gray) throws PDFPaserException {
		if (stream.size()!=0) this.draw_separater();
		this.draw(gray);
		this.draw_separater();
		this.draw(PS_UPPER_G);
	}


	public void draw_m(double x, double y) throws PDFPaserException {
		if (stream.size()!=0) this.draw_separater();
		this.draw(x);
		this.draw_separater();
		this.draw(y);
		this.draw_separater();
		this.draw(PS_LOWER_M);
	}

	public void draw_l(double x, double y) throws PDFPaserException {
		if (stream.size()!=0) this.draw_separater();
		this.draw(x);
		this.draw_separater();
		this.draw(y);
		this.draw_separater();
		this.draw(PS_LOWER_L);
	}

	/**
	 * draw_re handles the leading separator, so only the space before f is added here. On an empty
	 * buffer, (0, 0, 10, 5) produces "0 0 10 5 re f".
	 */
	public void draw_re_f(double x, double y, double width, double height) throws PDFPaserException {
		this.draw_re(x, y, width, height);
		this.draw_separater();
		this.draw(PS_LOWER_F);
	}
	public void draw_re(double x, double y, double width, double height) throws PDFPaserException {
		if (stream.size()!=0) this.draw_separater();
		this.draw(x);
		this.draw_separater();
		this.draw(y);
		this.draw_separater();
		this.draw(width);
		this.draw_separater();
		this.draw(height);
		this.draw_separater();
		this.draw(PS_LOWER_RE);
	}

	public void draw_f() throws PDFPaserException {
		if (stream.size()!=0) this.draw_separater();
		this.draw(PS_LOWER_F);
	}

	public void draw_s() throws PDFPaserException {
		if (stream.size()!=0) this.draw_separater();
		this.draw(PS_LOWER_S);
	}

	public void draw_S() throws PDFPaserException {
		if (stream.size()!=0) this.draw_separater();
		this.draw(PS_UPPER_S);
	}

	public void draw_W() throws PDFPaserException {
		if (stream.size()!=0) this.draw_separater();
		this.draw(PS_UPPER_W);
	}

	public void draw_n() throws PDFPaserException {
		if (stream.size()!=0) this.draw_separater();
		this.draw(PS_LOWER_N);
	}

	public void draw_w(int size) throws PDFPaserException {
		if (stream.size()!=0) this.draw_separater();
		this.draw(size);
		this.draw_separater();
		this.draw(PS_LOWER_W);
	}

	public void draw_d(int dash, int gap, int phase) throws PDFPaserException {
		// The call is rejected only when dash is negative and gap is non-negative. A negative
		// value leaves out its entry, and gap is written only when dash is also written. For
		// example, (3, 2, 0) gives "[3 2] 0 d", (3, -1, -1) gives "[3] d", and (-1, -1, -1) gives
		// "[] d".
		if (dash >= 0 || gap < 0) {
			if (stream.size()!=0) this.draw_separater();
			this.draw(PS_ARRAY_LEFT);
			if (dash >= 0) {
				this.draw(dash);
				if (gap >= 0) {
					this.draw_separater();
					this.draw(gap);
				}
			}
			this.draw(PS_ARRAY_RIGHT);
			if (phase >= 0) {
				this.draw_separater();
				this.draw(phase);
			}
			this.draw_separater();
			this.draw(PS_LOWER_D);
		} else {
			throw new PDFBaseException("Bad data (dahs and gap)", PDFBaseException.ERRID_PS_BAD_DASH_GAP | 0x0002);
		}
	}

	public void draw_cm(double[] r) throws PDFPaserException {
		// Exactly six values are required, in the order a b c d e f.
		if (r != null && r.length == 6) {
			this.draw_cm(r[0], r[1], r[2], r[3], r[4], r[5]);
		} else {
			throw new PDFBaseException("Bad array parameter(PostScript)", PDFBaseException.ERRID_PS_BAD_ARRAY_PRM | 0x0003);
		}
	}

	/**
	 * Operands are written in the order they are passed, as a b c d e f before cm.
	 */
	public void draw_cm(double x1, double y1, double x2, double y2, double x, double y) throws PDFPaserException {
		if (stream.size()!=0) this.draw_separater();
		this.draw(x1);
		this.draw_separater();
		this.draw(y1);
		this.draw_separater();
		this.draw(x2);
		this.draw_separater();
		this.draw(y2);
		this.draw_separater();
		this.draw(x);
		this.draw_separater();
		this.draw(y);
		this.draw_separater();
		this.draw(PS_LOWER_CM);
	}

	public void draw_BMC() throws PDFPaserException {
		if (stream.size()!=0) this.draw_separater();
		this.draw(PS_BMC);
	}

	public void draw_EMC() throws PDFPaserException {
		if (stream.size()!=0) this.draw_separater();
		this.draw(PS_EMC);
	}

	public void draw_Tx() throws PDFPaserException {
		if (stream.size()!=0) this.draw_separater();
		this.draw(PS_TX);
	}

	public void draw_BT() throws PDFPaserException {
		if (stream.size()!=0) this.draw_separater();
		this.draw(PS_BT);
	}

	public void draw_ET() throws PDFPaserException {
		if (stream.size()!=0) this.draw_separater();
		this.draw(PS_ET);
	}

	/**
	 * Chooses the text encoding from the font tag through AcroFontDefine. An unknown tag or an
	 * unsupported charset falls back to the platform default encoding. For example, "A" with
	 * "/Helv" is encoded as the UTF-16BE bytes 0x00 0x41. The bytes are then written as a hex
	 * string followed by Tj.
	 */
	public void draw_Tj(String str,String font) throws PDFPaserException {
		if (stream.size()!=0) this.draw_separater();
		
		//フォントから文字コードを変換
		byte[] b;
		try{
			String code = AcroFontDefine.getCharCode(font);
			if (code!=null){
				b = str.getBytes(code);
			} else {
				b = str.getBytes();
			}
		}catch(UnsupportedEncodingException e){
			b = str.getBytes();
		}
		// The angle brackets enclose the hex digits directly, with no spaces inside.
		this.draw(PS_HEX_STRING_LEFT);    //文字列
		this.draw(PDFHexEncoder.encodeByte(b, false));
		this.draw(PS_HEX_STRING_RIGHT);    //文字列
		this.draw_separater();
		this.draw(PS_TJ);
	}
	public void draw_Td(double tx, double ty) throws PDFPaserException {
		if (stream.size()!=0) this.draw_separater();
		this.draw(tx);
		this.draw_separater();
		this.draw(ty);
		this.draw_separater();
		this.draw(PS_LOWER_TD);
	}
	public void draw_TL(double leading) throws PDFPaserException {
		if (stream.size()!=0) this.draw_separater();
		this.draw(leading);
		this.draw_separater();
		this.draw(PS_UPPER_TL);
	}
	public void draw_Tf(double size) throws PDFPaserException {
		if (stream.size()!=0) this.draw_separater();
		this.draw(size);
		this.draw_separater();
		this.draw(PS_LOWER_TF);
	}

	/**
	 * The separator is always a single space character.
	 */
	public void draw_separater() throws PDFPaserException {
		this.draw(PS_SEPARATOR);
	}

	public void draw(int i) throws PDFPaserException {
		this.draw(ByteArrayUtil.intToByte(i));
	}

	/**
	 * Doubles go through DOUBLE_FORMAT, so 12.5 becomes "12.5" and 12.0 becomes "12".
	 */
	public void draw(double d) throws PDFPaserException {
		this.draw(DOUBLE_FORMAT.format(d).getBytes());
	}

	/**
	 * Every other draw method ends up here. An IOException from the stream is rethrown as a
	 * PDFBaseException that keeps the cause.
	 */
	public void draw(byte[] b) throws PDFPaserException {
		try {
			stream.write(b);
		} catch (IOException ex) {
			throw new PDFBaseException("Could not write Stream data(PostScript)", PDFBaseException.ERRID_PS_WRITE_STREAM | 0x0004, ex);
		}
	}

	/**
	 * The array length must equal the expected size; a mismatch or a null array throws.
	 */
	public void draw(double[] value, int size) throws PDFPaserException {
		if (value != null && size == value.length) {
			this.draw(value);
		} else {
			throw new PDFBaseException("Data is Null (PostScript)", PDFBaseException.ERRID_PS_IS_NULL | 0x0006);
		}
	}

	/**
	 * Writes the numbers separated by spaces, with no operator after them. Unlike the draw_X
	 * methods, it adds no leading separator even when the buffer is not empty.
	 */
	public void draw(double[] value) throws PDFPaserException {

		if (value == null) {
			throw new PDFBaseException("Data is Null (PostScript)", PDFBaseException.ERRID_PS_IS_NULL | 0x0005);
		} else {
			for (int i = 0; value != null && i < value.length; i++) {
				if (i != 0) {
					this.draw(PS_SEPARATOR);
				}
				this.draw(DOUBLE_FORMAT.format(value[i]).getBytes());
			}
		}
	}


	public static void main(String[] args) {
	}

	/**
	 * 6要素の変換行列同士の積を求める
	 */
	public static double[] matrixMulti(double[] m1, double[] m2) {
		// Bad input returns null rather than throwing, so callers must check the result.
		if (m1 == null || m2 == null || m1.length != 6 || m2.length != 6) {
			return null;
		} else {
			double[] mo = new double[6];
			double[] mi1 = new double[9];
			mi1[0] = m1[0];
			mi1[1] = m1[1];
			mi1[2] = 0;
			mi1[3] = m1[2];
			mi1[4] = m1[3];
			mi1[5] = 0;
			mi1[6] = m1[4];
			mi1[7] = m1[5];
			mi1[8] = 1;

			double[] mi2;
			if (m2.length == 6) {
				mi2 = new double[9];
				mi2[0] = m2[0];
				mi2[1] = m2[1];
				mi2[2] = 0;
				mi2[3] = m2[2];
				mi2[4] = m2[3];
				mi2[5] = 0;
				mi2[6] = m2[4];
				mi2[7] = m2[5];
				mi2[8] = 1;
			} else {
				mi2 = m2;
			}

			// col is used as the row stride of the 3x3 arrays. row is 2 because only the first two
			// columns of the product are kept, since the third column is always 0, 0, 1.
			int col = 3;
			int row = 2;
			int elements = 3;

			int l = 0;
			for (int i = 0; i < col; i++) {
				for (int j = 0; j < row; j++) {
					for (int k = 0; k < elements; k++) {
						// k + i*3 picks row i, column k of mi1, and k*3 + j picks row k, column j
						// of mi2.
						mo[l] += mi1[k + i * col] * mi2[k * col + j];
					}
					// l runs from 0 to 5 in row-major order, so mo holds the first two columns of
					// each product row, in the same a b c d e f layout as the inputs.
					l++;
				}
			}
			return mo;
		}
	}


	/**
	 * Returns the operator text accumulated so far, including any bytes given to a constructor.
	 */
	public byte[] getBytes() {
		return this.stream.toByteArray();
	}
	public int getSize(){
		return this.stream.size();
	}

}
