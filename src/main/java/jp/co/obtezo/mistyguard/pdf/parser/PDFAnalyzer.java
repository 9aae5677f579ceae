/*
 * Reads and rewrites single PDF indirect objects from raw bytes. analyze turns the value after an
 * object header into a PDFObject tree and upgrades a dictionary followed by stream into a stream
 * or object-stream object. crypt walks the same bytes with PDFObjectElementTokenizer and either
 * copies the object through unchanged up to endobj, or re-emits it token by token while running
 * stream data through the document's input and output crypt handlers. Both paths track the /Length
 * value, direct or indirect, to know where stream data ends. The shared state is the
 * PDFBodyObject, which supplies crypt info, object number and generation, and reference
 * resolution.
 */
package jp.co.obtezo.mistyguard.pdf.parser;

import java.io.IOException;

import jp.co.obtezo.mistyguard.pdf.PDFDefine;
import jp.co.obtezo.mistyguard.pdf.bodyobject.PDFBodyObject;
import jp.co.obtezo.mistyguard.pdf.exception.PDFBaseException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectArray;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectBoolean;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectDictionary;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectLink;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectName;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectNull;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectNumber;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectObjstm;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectStream;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectString;
import jp.co.obtezo.mistyguard.pdf.util.ByteArrayUtil;
import jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream;

public class PDFAnalyzer
{

	public final static int DATA_TYPE_ARRAY = 1; // "["
	public final static int DATA_TYPE_STRING = 2; // "("
	public final static int DATA_TYPE_DICTIONARY = 3; // "<<"
	public final static int DATA_TYPE_NAME = 4; // "/"
	public final static int OBJECT_TYPE_NULL = 5;

	public final static int OBJECT_TYPE_OTHER = 0;

	public static final byte[] ELEMENT_SEPARATOR_WITH_SPACE = new byte[] { 0x00, 0x09, 0x0a, 0x0c, 0x0d, 0x20, 0x2f,
			0x3c, 0x28 };
	public static final byte[] ELEMENT_SEPARATOR_WITH_DIC_CLOSE = new byte[] { 0x2f, 0x3c, 0x28, 0x3e };

	/**
	 * Each sample starts with "12 0 obj\n", which is 9 bytes long, so parsing starts at offset 9,
	 * right on the value. The three samples are a dictionary followed by a stream, a bare
	 * dictionary, and a plain number.
	 */
	public static void main(String[] args)
	{
		byte[] pdfbin1 = "12 0 obj\n<< /Length 10 /Filter /FlateDecode >> \nstream  \n1234567890\nendstream\nendobj\n"
				.getBytes();
		byte[] pdfbin2 = "12 0 obj\n<< /Length 10 /Filter /FlateDecode >> \nendobj\n".getBytes();
		byte[] pdfbin3 = "12 0 obj\n10\nendobj\n".getBytes();
		try
		{
			PDFObject obj1 = PDFAnalyzer.analyze(pdfbin1, 9, pdfbin1.length - 1, null);
			System.out.println("obj1------------\n" + obj1.toString());

			PDFObject obj2 = PDFAnalyzer.analyze(pdfbin2, 9, pdfbin2.length - 1, null);
			System.out.println("obj2------------\n" + obj2.toString());
			PDFObject obj3 = PDFAnalyzer.analyze(pdfbin3, 9, pdfbin3.length - 1, null);
			System.out.println("obj3------------\n" + obj3.toString());

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}

	/**
	 * Reads only the first value token at spos and builds the PDFObject that matches its type from
	 * token positions or bytes. The result is null when the token matches no case, for example an
	 * ETC token that is not null, boolean or a number.
	 */
	public static PDFObject analyze(byte[] bytes, int spos, int epos, PDFBodyObject body) throws PDFPaserException
	{
		PDFObjectTokenizer pet = new PDFObjectTokenizer(bytes, spos);
		PDFObject po = null;
		byte[] elementBytes = pet.getNextObjectElement();
		switch (pet.currentType)
		{
		case PDFObjectElementTokenizer.ELEMENT_TYPE_DIC_BEGIN:
			po = new PDFObjectDictionary(bytes, pet.getCurrentStartPosition(), pet.getCurrentEndPosition(), body);
			break;
		case PDFObjectElementTokenizer.ELEMENT_TYPE_STRING_HEX:
			// Strings are passed without their delimiters (start + 1, end - 1); the mode argument
			// 2 marks the hex form and 1 marks the literal form.
			po = new PDFObjectString(bytes, pet.getCurrentStartPosition() + 1, pet.getCurrentEndPosition() - 1,
					2, body);
			break;
		case PDFObjectElementTokenizer.ELEMENT_TYPE_STRING_ASCII:
			po = new PDFObjectString(bytes, pet.getCurrentStartPosition() + 1, pet.getCurrentEndPosition() - 1,
					1, body);
			break;
		case PDFObjectElementTokenizer.ELEMENT_TYPE_ARRAY_BEGIN:
			po = new PDFObjectArray(bytes, pet.getCurrentStartPosition(), pet.getCurrentEndPosition(), body);
			break;
		case PDFObjectElementTokenizer.ELEMENT_TYPE_NAME:
			// The start skips only the leading slash of the name, and the end position is kept as
			// returned.
			po = new PDFObjectName(bytes, pet.getCurrentStartPosition() + 1, pet.getCurrentEndPosition(), body);
			break;
		case PDFObjectElementTokenizer.ELEMENT_TYPE_LINK:
			po = new PDFObjectLink(elementBytes, body);
			break;
		case PDFObjectElementTokenizer.ELEMENT_TYPE_ETC:
			// This case has no break and falls into default, which only breaks, so an unrecognised
			// ETC token leaves po null.
			if (PDFObjectNull.isNullObject(elementBytes))
			{
				po = new PDFObjectNull(body);
			}
			else if (PDFObjectBoolean.isBooleanObject(elementBytes))
			{
				po = new PDFObjectBoolean(elementBytes, body);
			}
			else if (ByteArrayUtil.isNumber(elementBytes))
			{
				po = new PDFObjectNumber(elementBytes, body);
			}
		default:
			break;
		}

		// 辞書オブジェクトの後にstreamが続く場合がある
		if (po != null && po.getType() == 6)
		{
			// 次のstreamタイプをチェック
			if (pet.hasMoreElements())
			{
				pet.getNextObjectElementPos();
				if (pet.currentType == PDFObjectElementTokenizer.ELEMENT_TYPE_STREAM)
				{
					PDFObjectDictionary stmDic = (PDFObjectDictionary) po;
					// Object stream かチェック
					PDFObjectName pon = stmDic.getElementName("/Type");
					// The dictionary's /Type decides between an object stream and an ordinary
					// stream. Both receive the dictionary as their header and take the tokenizer's
					// end position after the stream token as the start of the data.
					if (pon != null && pon.equals(PDFObjectObjstm.OBJECT_TYPE_OBJSTM))
					{
						po = new PDFObjectObjstm(bytes, pet.getCurrentEndPosition(), (PDFObjectDictionary) po, body);
					}
					else
					{
						po = new PDFObjectStream(bytes, pet.getCurrentEndPosition(), (PDFObjectDictionary) po, body);
					}
				}
			}
		}
		return po;
	}

	/**
	 * Classifies a value by its first non-space byte before epos, without tokenizing it. For
	 * example, "  <<" gives DATA_TYPE_DICTIONARY, a lone '<' as the last byte before epos gives
	 * DATA_TYPE_STRING, a digit gives OBJECT_TYPE_OTHER, and only spaces before epos give
	 * OBJECT_TYPE_NULL.
	 */
	protected static int checkObjectType(byte[] bytes, int spos, int epos)
	{
		int p = ByteArrayUtil.indexOfNotBytes(bytes, PDFDefine.PDF_SPACE_CHARS, spos);
		if (p >= 0 && p < epos)
		{
			switch (bytes[p])
			{
			case '<':
				if ((p + 1) >= epos)
				{
					return PDFAnalyzer.DATA_TYPE_STRING;
				}
				else if (bytes[p + 1] == '<')
				{
					return PDFAnalyzer.DATA_TYPE_DICTIONARY;
				}
				else
				{
					return PDFAnalyzer.DATA_TYPE_STRING;
				}
			case '/':
				return PDFAnalyzer.DATA_TYPE_NAME;
			case '[':
				return PDFAnalyzer.DATA_TYPE_ARRAY;
			case '(':
				return PDFAnalyzer.DATA_TYPE_STRING;
			}
			return PDFAnalyzer.OBJECT_TYPE_OTHER;
		}

		return PDFAnalyzer.OBJECT_TYPE_NULL;
	}

	/**
	 * Writes the object that starts at spos into pbaos. Stream data is passed through the input
	 * and output crypt handlers unless there is no body or crypt info, or a changes flag is set,
	 * in which case the bytes are copied raw.
	 */
	public static void crypt(byte[] bytes, int spos, PDFBodyObject body, PDFByteArrayOutputStream pbaos)
			throws PDFPaserException
	{
		// These tag arrays are compared against raw name tokens, slash included, with
		// compByteArrayFrom.
		final byte[] lengthTag = { '/', 'L', 'e', 'n', 'g', 't', 'h' };
		final byte[] typeTag = { '/', 'T', 'y', 'p', 'e' };
		final byte[] typeMetadata = { '/', 'M', 'e', 't', 'a', 'd', 'a', 't', 'a' };
		boolean lengthTagFrag = false;
		boolean typeTagFrag = false;

		if (body == null || body.getCryptInfo() == null || body.getCryptInfo().isChangesStm()
				|| body.getCryptInfo().isChangesStr())
		{
			// 暗号化処理を行わず、endobjまでをそのまま書き出す
			PDFObjectElementTokenizer pet = new PDFObjectElementTokenizer(bytes, spos);
			PDFObject po = null;

			boolean endfrag = true;
			int endPos = 0;
			int length = 0;
			// Scans tokens only to find where the copy must stop: at an endobj token, or past
			// stream data whose size comes from /Length.
			while (pet.hasMoreElements() && endfrag)
			{
				pet.getNextElementPos();
				switch (pet.currentType)
				{
				case PDFObjectElementTokenizer.ELEMENT_TYPE_ETC:
					if (ByteArrayUtil.compByteArrayFrom(bytes, PDFDefine.PDF_ENDOBJ, pet.currentsPos,
							pet.currentePos))
					{
						endPos = pet.currentsPos;
						endfrag = false;
					}
					else
					{
						// The flag is set only by a /Length name, and every other token clears it,
						// so only the token right after /Length is read as the length. For
						// example, "/Length 10" gives length 10.
						if (lengthTagFrag == true)
						{
							byte[] elementBytes = pet.getCurrentElement();
							if (ByteArrayUtil.isNumber(elementBytes))
							{
								length = ByteArrayUtil.byteNumToInt(elementBytes);
							}
						}
						lengthTagFrag = false;
					}
					break;
				case PDFObjectElementTokenizer.ELEMENT_TYPE_STREAM:
					// The length must fit in the bytes after the stream data start. With a
					// 100-byte array and data starting at 80, a length of 20 passes and 25 throws.
					// endobj is then searched from the end of the data, so matching bytes inside
					// the data are skipped.
					if (length < 0 || length > bytes.length - pet.currentePos)
					{
						throw new PDFBaseException("endobj could not find",
								PDFBaseException.ERRID_NO_ENDOBJ | 1);
					}
					endPos = ByteArrayUtil.indexOfByteArray(bytes, PDFDefine.PDF_ENDOBJ, pet.currentePos + length);

					if (endPos < 0)
					{
						throw new PDFBaseException("endobj could not find",
								PDFBaseException.ERRID_NO_ENDOBJ | 1);
					}
					endfrag = false;
					break;
				case PDFObjectElementTokenizer.ELEMENT_TYPE_NAME:
					if (ByteArrayUtil.compByteArrayFrom(bytes, lengthTag, pet.currentsPos, pet.currentePos))
					{
						lengthTagFrag = true;
					}
					else
					{
						lengthTagFrag = false;
					}
					break;
				case PDFObjectElementTokenizer.ELEMENT_TYPE_LINK:
					// /Lengthの指定方しで内部参照がある場合
					if (lengthTagFrag == true && body != null)
					{
						byte[] elementBytes = pet.getCurrentElement();
						po = body.getStructure().resolveObjectLink(new PDFObjectLink(elementBytes));
						if (po.getType() == 3)
						{
							PDFObjectNumber pon = (PDFObjectNumber) po;
							length = pon.getIntValue();
						}
					}
					lengthTagFrag = false;
					break;
				default:
					lengthTagFrag = false;
					break;
				}
			}
			// endPos is still 0 only when the loop ended without finding endobj or a stream, so
			// the end of the last token is used instead.
			if (endPos == 0)
			{
				endPos = pet.currentePos;
			}
			endPos = ByteArrayUtil.lastIndexOfNotBytes(bytes, PDFDefine.PDF_SPACE_CHARS, bytes.length - endPos);
			pbaos.write(bytes, spos, endPos - spos + 1);
		}
		else
		{
			// Every token is written as soon as it is read, so the output rebuilds the object's
			// text with normalised spacing. Strings are rebuilt through PDFObjectString, and an
			// IOException from writing is wrapped in a PDFBaseException.
			try
			{
				// ここで暗号化・暗号化解除処理を行う
				PDFObjectElementTokenizer pet = new PDFObjectElementTokenizer(bytes, spos);
				PDFObject po = null;

				int length = 0;
				boolean isMetadata = false;
				int beforeType;
				while (pet.hasMoreElements())
				{
					// The previous token type is captured before advancing so that the spacing
					// rules below can see it.
					beforeType = pet.currentType;
					pet.getNextElementPos();
					switch (pet.currentType)
					{
					case PDFObjectElementTokenizer.ELEMENT_TYPE_ETC:
						if (ByteArrayUtil.compByteArrayFrom(bytes, PDFDefine.PDF_ENDOBJ, pet.currentsPos,
								pet.currentePos))
						{
							// Returns at endobj without writing it.
							return;
						}
						if (lengthTagFrag == true)
						{
							byte[] elementBytes = pet.getCurrentElement();
							if (ByteArrayUtil.isNumber(elementBytes))
							{
								length = ByteArrayUtil.byteNumToInt(elementBytes);
							}
						}
						// A space is inserted so that adjacent plain tokens do not merge. For
						// example, with "/Length 10" the name is written bare and 10 follows a
						// NAME, so "/Length 10" comes out. ELEMENT_TYPE_NONE (-1) as the previous
						// type also gets a space.
						if (((beforeType == PDFObjectElementTokenizer.ELEMENT_TYPE_ETC)
								|| (beforeType == PDFObjectElementTokenizer.ELEMENT_TYPE_LINK)
								|| (beforeType == PDFObjectElementTokenizer.ELEMENT_TYPE_NAME) || (beforeType == -1))
								&& (pet.currentType == PDFObjectElementTokenizer.ELEMENT_TYPE_ETC))
						{
							pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
						}
						pbaos.write(bytes, pet.currentsPos, pet.currentePos - pet.currentsPos);
						lengthTagFrag = false;
						typeTagFrag = false;
						break;
					case PDFObjectElementTokenizer.ELEMENT_TYPE_STREAM:
						int streamPos = pet.currentePos;
						// This repeats the bounds rule of the copy branch, but here an invalid
						// length is reported as a write-analysis error.
						if (length < 0 || length > bytes.length - streamPos)
						{
							throw new PDFBaseException("Invalid stream length(pdf analize)",
									PDFBaseException.ERRID_WRITE_DAT_ANALYZE | 4);
						}
						// encData starts as the whole source array with streamPos as the offset.
						// After each transform, the result is read from index 0, so streamPos is
						// reset.
						byte[] encData = bytes;
						if (body.getCryptInfo().getInCryptStm() != null
								&& body.getCryptInfo().getInCryptStm().isEncrypt(isMetadata))
						{
							try
							{
								encData = body.getCryptInfo().getInCryptStm().decryptObjectData(encData, streamPos,
										streamPos + length, body.getObjNum(), body.getObjGen());
								streamPos = 0;
							}
							catch (Exception e1)
							{
								throw new PDFBaseException("Decrypt data failed(pdf analize)",
										PDFBaseException.ERRID_DEC_ANALYZE | 2);
							}
						}
						// Decryption with the input handler runs before encryption with the output
						// handler. Depending on which handlers exist and what
						// isEncrypt(isMetadata) allows, the data is re-keyed, only decrypted, only
						// encrypted, or left unchanged.
						if (body.getCryptInfo().getOutCryptStm() != null
								&& body.getCryptInfo().getOutCryptStm().isEncrypt(isMetadata))
						{
							try
							{
								encData = body.getCryptInfo().getOutCryptStm().encryptObjectData(encData, streamPos,
										streamPos + length, body.getObjNum(), body.getObjGen());
								streamPos = 0;
							}
							catch (Exception e1)
							{
								throw new PDFBaseException("Encrypt data failed(pdf analize)",
										PDFBaseException.ERRID_ENC_ANALYZE | 3);
							}
						}

						// The stream is reframed as a line break, stream, 0x0a, data, 0x0d,
						// endstream. The method returns right after, so endobj and anything after
						// endstream are not written here.
						pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
						pbaos.write(PDFDefine.PDF_STREAM);
						pbaos.write((byte) 0x0a);
						// With a length of 0, only the framing is written.
						if (length > 0)
						{
							pbaos.write(encData, streamPos, length);
						}
						pbaos.write((byte) 0x0d);
						pbaos.write(PDFDefine.PDF_ENDSTREAM);

						return;// stream書き込み後return させる
					// Names are written with no leading space because their slash already
					// separates them. A /Metadata name right after /Type sets isMetadata.
					// typeTagFrag is recomputed afterwards, so it lasts for only one token.
					case PDFObjectElementTokenizer.ELEMENT_TYPE_NAME:
						pbaos.write(bytes, pet.currentsPos, pet.currentePos - pet.currentsPos);

						if (ByteArrayUtil.compByteArrayFrom(bytes, lengthTag, pet.currentsPos, pet.currentePos))
						{
							lengthTagFrag = true;
						}
						else
						{
							lengthTagFrag = false;
						}

						if ((typeTagFrag == true)
								&& (ByteArrayUtil.compByteArrayFrom(bytes, typeMetadata, pet.currentsPos,
										pet.currentePos)))
						{
							isMetadata = true;
							typeTagFrag = false;
						}

						if (ByteArrayUtil.compByteArrayFrom(bytes, typeTag, pet.currentsPos, pet.currentePos))
						{
							typeTagFrag = true;
						}
						else
						{
							typeTagFrag = false;
						}
						break;
					case PDFObjectElementTokenizer.ELEMENT_TYPE_LINK:
						// /Lengthの指定方しで内部参照がある場合
						if (lengthTagFrag == true)
						{
							byte[] elementBytes = pet.getCurrentElement();
							po = body.getStructure().resolveObjectLink(new PDFObjectLink(elementBytes));
							if (po.getType() == 3)
							{
								PDFObjectNumber pon = (PDFObjectNumber) po;
								length = pon.getIntValue();
							}
						}
						// An indirect /Type is resolved, and isMetadata comes from comparing the
						// resolved name when it reports type 4.
						if (typeTagFrag == true)
						{
							byte[] elementBytes = pet.getCurrentElement();
							po = body.getStructure().resolveObjectLink(new PDFObjectLink(elementBytes));
							if (po.getType() == 4)
							{
								PDFObjectName ponm = (PDFObjectName) po;
								isMetadata = ponm.equals(typeMetadata);
							}
						}
						// A reference is always preceded by a space, since its first byte is a
						// digit.
						pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
						pbaos.write(bytes, pet.currentsPos, pet.currentePos - pet.currentsPos);

						lengthTagFrag = false;
						typeTagFrag = false;
						break;

					// Strings are rebuilt and written through PDFObjectString.write instead of
					// being copied raw. Only lengthTagFrag is cleared here.
					case PDFObjectElementTokenizer.ELEMENT_TYPE_STRING_HEX:
						po = new PDFObjectString(bytes, pet.currentsPos + 1, pet.currentePos - 1, 2, body);
						po.write(pbaos);
						lengthTagFrag = false;
						break;
					case PDFObjectElementTokenizer.ELEMENT_TYPE_STRING_ASCII:
						po = new PDFObjectString(bytes, pet.currentsPos + 1, pet.currentePos - 1, 1, body);
						po.write(pbaos);
						lengthTagFrag = false;
						break;
					// This covers dictionary and array delimiters and unreadable tokens. Their raw
					// bytes are copied, and both flags are cleared.
					default:
						if (beforeType == PDFObjectElementTokenizer.ELEMENT_TYPE_ETC
								&& (pet.currentType == PDFObjectElementTokenizer.ELEMENT_TYPE_ETC))
						{
							pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
						}
						pbaos.write(bytes, pet.currentsPos, pet.currentePos - pet.currentsPos);
						lengthTagFrag = false;
						typeTagFrag = false;
						break;
					}
				}
			}
			catch (IOException e)
			{
				throw new PDFBaseException("Could not write data(pdf analize)",
						PDFBaseException.ERRID_WRITE_DAT_ANALYZE | 4);
			}
		}

	}

}
