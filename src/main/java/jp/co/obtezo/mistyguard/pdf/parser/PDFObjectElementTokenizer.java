/*
 * Splits PDF object text into tokens over a byte array. Each getNextElementPos call starts at the
 * end of the previous token, skips space bytes, and classifies the token by its first byte:
 * string, name, dictionary or array delimiter, stream keyword, indirect reference, or a plain
 * token. It records the token's start, end and type in fields that callers read afterwards.
 * Callers check hasMoreElements, advance, and then read the fields or getCurrentElement.
 */
package jp.co.obtezo.mistyguard.pdf.parser;

import jp.co.obtezo.mistyguard.pdf.PDFDefine;
import jp.co.obtezo.mistyguard.pdf.util.ByteArrayUtil;

public class PDFObjectElementTokenizer
{
	public static final byte[] elementSeparatorWithDicArrayClose = new byte[] { 0x2f, 0x3c, 0x28, 0x3e, 0x5b, 0x5d };
	/**
	 * These separators end name and plain tokens, and they also confirm that an R stands alone
	 * when a reference is detected.
	 */
	public static final byte[] elementSeparatorWithSpace = new byte[] { 0x00, 0x09, 0x0a, 0x0c, 0x0d, 0x20, 0x2f, 0x3c,
			0x28, 0x5b, 0x5d, 0x3e };
	public static final int ELEMENT_TYPE_DIC_BEGIN = 1; //"<<"
	public static final int ELEMENT_TYPE_DIC_END = 11; //">>"
	public static final int ELEMENT_TYPE_STRING_HEX = 2; //"<"
	public static final int ELEMENT_TYPE_STRING_ASCII = 3; //"("
	public static final int ELEMENT_TYPE_ARRAY_BEGIN = 4; //"["
	public static final int ELEMENT_TYPE_ARRAY_END = 41; //"]"
	public static final int ELEMENT_TYPE_NAME = 5; // "/"
	public static final int ELEMENT_TYPE_LINK = 6; // " 0 R"
	public static final int ELEMENT_TYPE_STREAM = 7;
	public static final int ELEMENT_TYPE_ETC = 0;
	public static final int ELEMENT_TYPE_NONE = -1;

	protected byte[] bytes = null;
	/**
	 * The last token occupies bytes from currentsPos up to, but not including, currentePos, and
	 * the next scan starts at currentePos.
	 */
	protected int currentsPos = 0;
	protected int currentePos = 0;
	/**
	 * Before the first token, currentType is 0, which equals ELEMENT_TYPE_ETC.
	 */
	protected int currentType = 0;

	public PDFObjectElementTokenizer(byte[] b)
	{
		bytes = b;
	}

	/**
	 * Both positions start at spos, so the first scan begins there.
	 */
	public PDFObjectElementTokenizer(byte[] b, int spos)
	{
		bytes = b;
		currentsPos = spos;
		currentePos = spos;
	}

	public byte[] getNextElement()
	{
		getNextElementPos();
		byte[] buf = ByteArrayUtil.subByteArray(bytes, currentsPos, currentePos);
		return buf;
	}

	/**
	 * Returns true while any non-space byte remains at or after currentePos; it does not look for
	 * endobj.
	 */
	public boolean hasMoreElements()
	{
		int s = currentePos;
		int i = ByteArrayUtil.indexOfNotBytes(bytes, PDFDefine.PDF_SPACE_CHARS, s);
		if (i < 0)
		{
			return false;
		}
		return true;
	}

	public byte[] getCurrentElement()
	{
		byte[] buf = ByteArrayUtil.subByteArray(bytes, currentsPos, currentePos);
		return buf;
	}

	/**
	 * Advances to the next token and records its range and type; it returns nothing.
	 */
	public void getNextElementPos()
	{
		int s = currentePos;
		int e = currentePos;
		int startObj = 0;
		int endObj = bytes.length; //TODO EndObj無しを想定していない 

		s = ByteArrayUtil.indexOfNotBytes(bytes, PDFDefine.PDF_SPACE_CHARS, s);
		currentsPos = s;
		switch (bytes[s])
		{
		// The closing ')' is where the depth, 1 after the '(', drops to 0: balanced '(' and ')'
		// nest, and a backslash skips the next byte. Without an end, the type becomes NONE and
		// currentePos is left unchanged.
		case '(':
			e = -1;
			for (int i = s + 1, depth = 1; i < bytes.length && e == -1; i++)
			{
				if (bytes[i] == '\\') i++;
				else if (bytes[i] == '(') depth++;
				else if (bytes[i] == ')' && --depth == 0) e = i;
			}
			if (e == -1 || s == e)
			{
				currentType = ELEMENT_TYPE_NONE;
				return;
			}
			currentType = ELEMENT_TYPE_STRING_ASCII;
			currentePos = e + 1;
			return;
		case '[':
			currentType = ELEMENT_TYPE_ARRAY_BEGIN;
			currentePos = s + 1;
			return;
		case ']':
			currentType = ELEMENT_TYPE_ARRAY_END;
			currentePos = s + 1;
			return;
		// A doubled '<' opens a dictionary of two bytes; otherwise a hex string runs through the
		// next '>' found from s + 1.
		case '<':
			if (((s + 1) < bytes.length) && (bytes[s + 1] == '<'))
			{
				currentType = ELEMENT_TYPE_DIC_BEGIN;
				currentePos = s + 2;
				return;
			}
			e = PDFObjectUtil.indexOfEscapeSeq(bytes, (byte) '>', s + 1);
			if (e == -1 || s == e)
			{
				currentType = ELEMENT_TYPE_NONE;
				return;
			}
			currentType = ELEMENT_TYPE_STRING_HEX;
			currentePos = e + 1;
			return;
		// The name runs to the next separator, or to the end of the array. For "/Length 10", the
		// token is "/Length".
		case '/':
			e = ByteArrayUtil.indexOfBytes(bytes, PDFObjectElementTokenizer.elementSeparatorWithSpace, s + 1);
			if (e == -1)
			{
				e = bytes.length;
			}
			if (s == e)
			{
				currentType = ELEMENT_TYPE_NONE;
				return;
			}
			currentType = ELEMENT_TYPE_NAME;
			currentePos = e;
			return;
		// A ">>" closing advances two bytes; a lone '>' gives the type NONE and advances one.
		case '>':
			if (((s + 1) >= bytes.length) || (bytes[s + 1] != '>'))
			{
				currentType = ELEMENT_TYPE_NONE;
				currentePos = s + 1;
				return;
			}
			currentType = ELEMENT_TYPE_DIC_END;
			currentePos = s + 2;
			return;
		// When the stream keyword is followed only by the listed space bytes and then 0x0a, the
		// token ends just past that byte, at the start of the stream data. Otherwise the bytes
		// fall through to the generic scan.
		case 's':
			if (ByteArrayUtil.compByteArrayFrom(bytes, PDFDefine.PDF_STREAM, s))
			{
				int afterStream = s + PDFDefine.PDF_STREAM.length;
				currentType = ELEMENT_TYPE_STREAM;
				final byte[] streamspace = new byte[] { 0x0d, 0x0c, 0x09, 0x20, 0x00 };
				afterStream = ByteArrayUtil.indexOfNotBytes(bytes, streamspace, afterStream);
				if ((afterStream > 0) && (bytes.length > afterStream) && (bytes[afterStream] == 0x0a) )
				{
					currentePos = afterStream + 1;
					return;
				}
			}
		default:
			break;
		}

		// 参照形式のチェック
		e = ByteArrayUtil.indexOfBytes(bytes, PDFObjectElementTokenizer.elementSeparatorWithSpace, s);
		if (e == -1)
		{
			if (s < endObj)
			{
				currentType = ELEMENT_TYPE_NONE; //TODO マルチbodyに対応できていない
				currentePos = endObj;
			}
			else
			{
				currentType = ELEMENT_TYPE_NONE;
			}
			return;
		}
		else
		{
			if (s == e)
			{
				currentType = ELEMENT_TYPE_NONE;
				return;
			}

			int nextStart = ByteArrayUtil.indexOfNotBytes(bytes, PDFDefine.PDF_SPACE_CHARS, e);
			if (e != nextStart && nextStart > 0)
			{
				int nextEnd = ByteArrayUtil.indexOfBytes(bytes, PDFDefine.PDF_SPACE_CHARS, nextStart);
				if (nextEnd > 0)
				{
					int refStart = ByteArrayUtil.indexOfNotBytes(bytes, PDFDefine.PDF_SPACE_CHARS, nextEnd + 1);
					if (refStart > 0)
					{
						if (bytes[refStart] == 'R'
								&& ((refStart + 1) >= bytes.length || ByteArrayUtil.compBytes(bytes[refStart + 1],
										PDFObjectElementTokenizer.elementSeparatorWithSpace)))
						{
							currentePos = refStart + 1;
							currentType = ELEMENT_TYPE_LINK;
							return;
						}
					}
				}
			}

			// Trailing spaces are trimmed from a plain token. For "10\nendobj", e starts at the
			// line break (2), steps back to 1, and the token "10" ends at 2.
			e--;
			while (e > s && ByteArrayUtil.compBytes(bytes[e], PDFDefine.PDF_SPACE_CHARS))
			{
				e--;
			}
			currentType = ELEMENT_TYPE_ETC;
			currentePos = e + 1;
			return;
		}
	}

	public int getCurrentsPos()
	{
		return currentsPos;
	}

	public int getCurrentePos()
	{
		return currentePos;
	}

	public int getCurrentType()
	{
		return currentType;
	}

}
