/*
 * Splits a signed PDF into one SignDataSeparateData per signed signature field. It opens the PDF,
 * walks the AcroForm fields, and keeps only signature fields that have a value, or only the named
 * field when one is given. For each, it uses the ByteRange to cut out the signed bytes, the hex
 * signature gap and any bytes appended after the signed range. The gap is decoded into a DER
 * SEQUENCE trimmed to its own length. The results are sorted by where each signature gap begins.
 * Every failure surfaces as a SetTSException with a status code, and the sorted array is kept in
 * signs and returned.
 */
package jp.co.obtezo.mistyguard.spdfs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

import jp.co.obtezo.mistyguard.pdf.PDFStructure;
import jp.co.obtezo.mistyguard.pdf.exception.PDFObjectException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectArray;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectDictionary;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectName;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectString;
import jp.co.obtezo.mistyguard.pdf.util.PDFHexEncoder;

/**
 * 署名データ分離クラス。
 *
 * <P><CODE>
 * 署名済みPDFから署名データと署名対象データを分離する。
 * </CODE></P>
 *
 */
public class SignDataSeparater extends SPDFSObject
{
	// 署名フィールドのタイプ名「Sig」
	private final byte FT_SIG[]= { 0x53, 0x69, 0x67 }; 

	/**
	 * Orders by ByteRange[1], the length of the first signed segment. This puts earlier signatures
	 * first. Collections.sort is stable, so equal values keep field order.
	 */
	class SignSort implements Comparator<SignDataSeparateData>  {
		
		public int compare(SignDataSeparateData obj1, SignDataSeparateData obj2) {
			if (obj1.getSignByteRange()[1] < obj2.getSignByteRange()[1]) {
				return -1;
			}
			else if (obj1.getSignByteRange()[1] > obj2.getSignByteRange()[1]) {
				return 1;
			}
			else return 0;
		}
	}

	// Attributes

	/** 署名済み情報 */
	public SignDataSeparateData[] signs;

	// operations

	/**
	 * 署名データ分離。
	 *
	 * <P><CODE>
	 * PDFの署名フィールドごとに署名データと署名対象データを切り出し、
	 * ByteRange順に並べて返す。
	 * </CODE></P>
	 *
	 */

	public SignDataSeparateData[] createDetachedSignedPDFData(String field, byte[] btPDFData, String decryptoPassword) 
	throws  SetTSException
	{
		SetTSStatus				sts = null;
		ArrayList<SignDataSeparateData>		arySigns = new ArrayList<SignDataSeparateData>();
		try {
			// パラメータをログに出力してみる
			log.outLog(3, "createDetachedSignedPDFData start", this);
			log.outLog(4, "field : " + field, this);
			log.outLog(4, (btPDFData == null ? "btPDFData==null" : "btPDFData.length=" + String.valueOf(btPDFData.length)), this);
			log.outLog(4, "decryptoPassword = " + (decryptoPassword == null ? "null" : "********"), this);

			Hashtable option = null;
			PDFStructure pdfstc = null;
			byte[] openPwd = null;
			// With no password, option stays null. With one, the password is converted to bytes
			// with the platform default charset and passed under the "PASSWORD" key.
			if (decryptoPassword != null) {
				openPwd = decryptoPassword.getBytes();
				option = new Hashtable();
				option.put("PASSWORD", openPwd);
			}
			pdfstc = new PDFStructure(btPDFData, option);

			PDFObjectArray acroFiledsObj = null;
			PDFObjectDictionary annotObj = null;
			PDFObjectDictionary sigObj = null;
			PDFObjectArray byteRangeArrayObj = null;

			acroFiledsObj = pdfstc.getPDFObjectArray("/AcroForm /Fields");
			if(acroFiledsObj == null){
				log.outLog(9, "No AcroForm exists", this);
				// A PDF without an AcroForm field array cannot hold signature fields, so it fails
				// before any field is read.
				sts = new SetTSStatus(2415919126L);
				log.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
				throw new SetTSException(sts);
			}
			log.outLog(9, "An acroForm exists", this);

			PDFObject[] annotObjs = pdfstc.getPDFObjects(acroFiledsObj);

			int len = 0;
			// A null field list leaves len at 0, so the loop is skipped and the empty-result check
			// below raises the error.
			if(annotObjs != null){
				len = annotObjs.length;
			}
			log.outLog(9, "AcroForm Field Count:" + len, this);

			for(int i = 0; i < len; i++)
			{
				// 辞書型でないフィールドはエラー
				if(annotObjs[i].getType() != 6){
					sts = new SetTSStatus(2415919120L);
					log.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
					throw new SetTSException(sts);
				}
				
				//フィールド名
				PDFObjectString fieldNameObj = pdfstc.getPDFObjectString("/T", annotObjs[i]);
				log.outLog(9, "AcroForm[" + i + "]  FieldName：" + fieldNameObj, this);

				// パラメータFieldNameが設定されている場合に該当のFieldしか読込を行わない。
				if(field != null && ((fieldNameObj == null) || (!fieldNameObj.equals(field)))){
					log.outLog(9, "AcroForm[" + i + "] is not Parameter FieldName:" + field, this);
					continue;
				}

				PDFObjectName pon = pdfstc.getPDFObjectName("/FT", annotObjs[i]);
				// byte配列で比較
				if((pon == null) || (pon.equals(FT_SIG) == false))
				{
					log.outLog(9, "AcroForm[" + i + "] is not Sign Field", this);
					continue;
				}

				annotObj = (PDFObjectDictionary)annotObjs[i];
				// A signature field without /V is not signed. It is an error only when that field
				// was asked for by name; otherwise it is skipped.
				if(annotObj.getElement("/V") == null)
				{
					if(field != null)
					{
						sts = new SetTSStatus(2415919125L);
						log.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
						throw new SetTSException(sts);
					}
					continue;
				}
				log.outLog(9, "A sign field exists", this);

				// A /V that is not a dictionary makes the cast throw. The generic Exception
				// handler below maps that to the unexpected-error status.
				sigObj = (PDFObjectDictionary)annotObj.getObject("/V");
					if(sigObj == null)
					{
					// 署名階層が存在しない場合
					sts = new SetTSStatus(2415919121L);
					log.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
					throw new SetTSException(sts);
				}

				byteRangeArrayObj = (PDFObjectArray)sigObj.getObject("/ByteRange");
				if(byteRangeArrayObj == null)
				{
					// ByteRangeというキーが存在しません
					sts = new SetTSStatus(2415919122L);
					log.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
					throw new SetTSException(sts);
				}

				SignDataSeparateData sign = new SignDataSeparateData();

				log.outLog(9, "ByteArraySize = " + byteRangeArrayObj.size(), this);

				// The ByteRange entries are parsed from their text form. A non-integer value
				// throws NumberFormatException, which is also handled as an unexpected error.
				sign.m_iByteRangeTopOffset                     = new Integer(byteRangeArrayObj.getElement(0).toString()).intValue();
				sign.m_iByteRangeSigFieldTopOffset             = new Integer(byteRangeArrayObj.getElement(1).toString()).intValue();
				sign.m_iByteRangeSigFieldBottomOffset          = new Integer(byteRangeArrayObj.getElement(2).toString()).intValue();
				sign.m_iByteRangeSizeOfDataAfterSigFiled       = new Integer(byteRangeArrayObj.getElement(3).toString()).intValue();
				// Counts the bytes from the start of the second segment to the end of the file.
				// With a length of 9500 and ByteRange [0, 1000, 9000, 500], this gives 500.
				sign.m_iByteRangeSizeOfDataAfterSigFiledToFileEnd = btPDFData.length - sign.m_iByteRangeSigFieldBottomOffset;

				log.outLog(9, "1 = " + sign.m_iByteRangeTopOffset + " 2 = " + sign.m_iByteRangeSigFieldTopOffset + " 3 = " + sign.m_iByteRangeSigFieldBottomOffset + " 4 = " + sign.m_iByteRangeSizeOfDataAfterSigFiled + " 5 = " + sign.m_iByteRangeSizeOfDataAfterSigFiledToFileEnd, this);

				// ByteRangeの値がPDFデータの範囲内にあることを確認する
				long lPDFLength = btPDFData.length;
				// The sums are computed in long so that large ByteRange values cannot wrap around
				// in int arithmetic. With [0, 1000, 9000, 500] and 9500 bytes, 0+1000 and 9000+500
				// are both within the file, so the check passes.
				if (sign.m_iByteRangeTopOffset < 0
						|| sign.m_iByteRangeSigFieldTopOffset < 0
						|| sign.m_iByteRangeSigFieldBottomOffset < sign.m_iByteRangeSigFieldTopOffset
						|| sign.m_iByteRangeSizeOfDataAfterSigFiled < 0
						|| (long)sign.m_iByteRangeTopOffset + sign.m_iByteRangeSigFieldTopOffset > lPDFLength
						|| (long)sign.m_iByteRangeSigFieldBottomOffset + sign.m_iByteRangeSizeOfDataAfterSigFiled > lPDFLength)
				{
					log.outLog(9, "ByteRange is out of PDF data", this);
					sts = new SetTSStatus(2415919120L);
					log.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
					throw new SetTSException(sts);
				}

				// The target is 1000 + 500 = 1500 bytes in the example. The first segment goes to
				// position 0 and the second is appended at position 1000, with no gap.
				sign.m_btTargetData = new byte[sign.m_iByteRangeSigFieldTopOffset + sign.m_iByteRangeSizeOfDataAfterSigFiled];
				log.outLog(9, "target Size = " + sign.m_btTargetData.length, this);

				System.arraycopy(btPDFData, sign.m_iByteRangeTopOffset, sign.m_btTargetData, 0, sign.m_iByteRangeSigFieldTopOffset);

				System.arraycopy(
						btPDFData,
						sign.m_iByteRangeSigFieldBottomOffset,
						sign.m_btTargetData,
						sign.m_iByteRangeSigFieldTopOffset,
						sign.m_iByteRangeSizeOfDataAfterSigFiled);

				// If the file continues past the second segment, the extra bytes are kept
				// separately. With a 9800-byte file, the remaining count is 800, not 500, so bytes
				// 9500 to 9799 (300 bytes) are copied.
				if (sign.m_iByteRangeSizeOfDataAfterSigFiled != sign.m_iByteRangeSizeOfDataAfterSigFiledToFileEnd ){

					int  afterSignTopOffset = sign.m_iByteRangeSigFieldBottomOffset + sign.m_iByteRangeSizeOfDataAfterSigFiled;
					log.outLog(9, "afterSignTopOffset :" + afterSignTopOffset, this);
					int  sizeAfterPDFData = btPDFData.length - afterSignTopOffset;
					log.outLog(9, "sizeAfterPDFData :" + sizeAfterPDFData, this);
					sign.m_btAfterSignedData = new byte[sizeAfterPDFData];
	
					System.arraycopy(btPDFData, afterSignTopOffset, sign.m_btAfterSignedData, 0, sizeAfterPDFData);
				}

				// The gap between the two segments, 9000 - 1000 = 8000 bytes in the example, is
				// the raw signature hex string including its delimiters.
				byte[] btStringSignedData = new byte[sign.m_iByteRangeSigFieldBottomOffset - sign.m_iByteRangeSigFieldTopOffset];
				log.outLog(9, "signedData Size = " + btStringSignedData.length, this);

				System.arraycopy(
						btPDFData,
						sign.m_iByteRangeSigFieldTopOffset,
						btStringSignedData,
						0,
						btStringSignedData.length);

				boolean bConvert = convertStringSignedDataToDER(btStringSignedData, sign);
				if (!bConvert)
				{
					// HEX文字列からデコード失敗しました
					sts = new SetTSStatus(2415919123L);
					log.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
					throw new SetTSException(sts);
				}

				// Unlike the optional entries that follow, /T and /M are read without a null
				// check.
				sign.verifyFieldName = annotObj.getObject("/T").toString();
				log.outLog(9, "verifyFieldName:" + sign.verifyFieldName, this);

				PDFObject commentObj = annotObj.getObject("/TU");
                if (commentObj != null) {
					sign.signComment = commentObj.toString();
				}
				log.outLog(9, "signComment:" + sign.signComment, this);

				sign.signDate = sigObj.getObject("/M").toString();
				log.outLog(9, "signDate:" + sign.signDate, this);

				PDFObject sigNameObj = sigObj.getObject("/Name");
				if (sigNameObj != null) {
					sign.signerName = sigNameObj.toString();
				}
			log.outLog(9, "signerName:" + sign.signerName, this);

				PDFObject sigLocatObj = sigObj.getObject("/Location");
				if (sigLocatObj != null) {
					sign.signerLocation = sigLocatObj.toString();
				}
				log.outLog(9, "signerLocation:" + sign.signerLocation, this);

				PDFObject sigReasonObj = sigObj.getObject("/Reason");
				if (sigReasonObj != null) {
					sign.signerReason = sigReasonObj.toString();
				}
				log.outLog(9, "signerReason:" + sign.signerReason, this);

				PDFObject contactObj = sigObj.getObject("/ContactInfo");
				if (contactObj != null) {
					sign.signerContact = contactObj.toString();
				}
				log.outLog(9, "signerContact:" + sign.signerContact, this);

				PDFObject filterObj = sigObj.getObject("/Filter");
				if (filterObj != null) {
					sign.filterName = filterObj.toString();
				}
				log.outLog(9, "filterName:" + sign.filterName, this);

				PDFObject subfilterObj = sigObj.getObject("/SubFilter");
				if (subfilterObj != null) {
					sign.subFilterName = subfilterObj.toString();
				}
				log.outLog(9, "subFilterName:" + sign.subFilterName, this);

				arySigns.add(sign);

				// A named lookup stops at the first matching field, so at most one result is
				// returned.
				if(field != null){
					break;
				}
			}

			if(arySigns.size() == 0)
			{
				sts = new SetTSStatus(2415919121L);
				log.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
				throw new SetTSException(sts);
			}

			// シグネチャー情報もSort実行し順番とする
			Collections.sort(arySigns, new SignSort());
			signs = (SignDataSeparateData[])arySigns.toArray(new SignDataSeparateData[arySigns.size()]);

		}

		catch (PDFPaserException pdfVeriEx)
		{
			// A wrong password gets its own status so callers can tell it apart from a damaged or
			// unreadable PDF.
			if(pdfVeriEx.isErrorcode(PDFObjectException.ERRID_DIFF_PWD))
			{
				sts = new SetTSStatus(2415919127L);
				log.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
				log.outStackTraceLog(1, pdfVeriEx);
				throw new SetTSException(sts);
			}

			// PDFの取得に失敗しました
			sts = new SetTSStatus(2415919120L);
			log.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
			log.outStackTraceLog(1, pdfVeriEx);
			throw new SetTSException(sts);
		}
		catch (SetTSException stsEx)
		{
			// Rethrown as is, so statuses set above are not replaced with the unexpected-error
			// status by the Exception handler below.
			throw stsEx;
		}
		catch (Exception ex)
		{
			// 発行年月日付与処理中に予期せぬ例外が発生しました
			sts = new SetTSStatus(2415919124L);
			log.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
			log.outStackTraceLog(1, ex);
			throw new SetTSException(sts);
		}
		//could be a OutOfMemoryError or any other error
		catch (Error er)
		{
			// 発行年月日付与処理中に予期せぬ例外が発生しました
			sts = new SetTSStatus(2415919124L);
			log.outLog(1, sts.getMessage() + "Code=" + sts.getStringCode(), this);
			log.outStackTraceLog(1, er);
			throw new SetTSException(sts);
		}
		finally
		{
			// Runs on every path, success or failure, so each start log has a matching end log.
			log.outLog(3, "createDetachedSignedPDFData end", this);
		}

		return signs;
	}



	/**
	 * Expects the raw gap bytes with one delimiter at each end. It hex-decodes the inside and
	 * reads the DER SEQUENCE header. It stores exactly the header plus content length in sign, so
	 * any trailing padding in the reserved field is dropped. It returns false, and leaves sign
	 * untouched, for any input it cannot parse this way.
	 */
	private boolean convertStringSignedDataToDER(byte[] btStringSignedData, SignDataSeparateData sign)
	{
		boolean bResult = false;
		int iSignedDataLength = 0;
		log.outLog(6, "convertStringSignedDataToDER start", this);
		if (btStringSignedData == null)
		{
			log.outLog(9, "btStringSignedData == null", this);
			return bResult;
		}

		// At least two delimiters plus one character are needed before any text is left to decode.
		if (3 > btStringSignedData.length)
		{
			log.outLog(9, "btStringSignedData length under 3", this);
			return bResult;
		}

		// "<30820409..." --> 30820409...
		byte[] btBinary = PDFHexEncoder.decode(new String(btStringSignedData, 1, btStringSignedData.length - 2  ));
		if (btBinary == null || btBinary.length < 2)
		{
			log.outLog(9, "decoded data length under 2", this);
			return bResult;
		}
		log.outLog(9, "decode length=" + btBinary.length, this);
		log.outLog(9, "0 = " + btBinary[0] + " 1 = " + btBinary[1], this);

		// Only a SEQUENCE tag is accepted; any other first byte returns false.
		if(0x30 == btBinary[0])
		{
			int index = 1;
			// This reads the long-form length octet. For 0x82 the signed byte is -126, and -126 -
			// 128 = -254, which casts to byte 2, meaning two length bytes. Short-form lengths
			// (0x00 to 0x7F) and 0x80 give 0 or less and are rejected.
			byte bLenOfLength = (byte)( (int)btBinary[1] - 0x80 );
			log.outLog(9, "LenOfLength = " + bLenOfLength, this);

			// bLenOfLength の範囲は 0x01 - 0x08 とします。
			if(0 < bLenOfLength && bLenOfLength < 9)
			{
				log.outLog(9, "bLenOfLength = " + bLenOfLength, this);
				if (btBinary.length < 2 + bLenOfLength)
				{
					log.outLog(9, "decoded data too short for length field", this);
					return bResult;
				}
				long lSignedDataLength = 0;
				// Builds the length big-endian from the following bytes. For 30 82 04 09, this is
				// 4*256 + 9 = 1033. The loop ends with index = bLenOfLength + 1, which is 3 here.
				for(index = 1; (bLenOfLength >= (index)); ++index)
				{
					lSignedDataLength *= 256;
					// Converts each signed Java byte to its unsigned value, 0 to 255, before
					// adding it.
					lSignedDataLength += (btBinary[1+index] >= 0) ? btBinary[1+index] : btBinary[1+index] + 256;
					// Because each partial value must not exceed the decoded length, even eight
					// length bytes cannot overflow the long.
					if (lSignedDataLength > btBinary.length)
					{
						log.outLog(9, "SignedData length exceeds decoded data", this);
						return bResult;
					}
					iSignedDataLength = (int)lSignedDataLength;

					log.outLog(9, "iSignedDataLength=" + iSignedDataLength, this);
				}

				log.outLog(9, "iSignedDataLength=" + iSignedDataLength, this);
				// index + 1 equals the header size: tag, count byte and the length bytes. In the
				// example, 1033 + 3 + 1 = 1037 bytes must fit in the decoded data.
				if ((long)iSignedDataLength + index + 1 > btBinary.length)
				{
					log.outLog(9, "SignedData length exceeds decoded data", this);
					return bResult;
				}
				sign.m_btSignedData = new byte[iSignedDataLength + index + 1];
				System.arraycopy(btBinary, 0, sign.m_btSignedData, 0, sign.m_btSignedData.length);
				log.outLog(9, "SignedData length=" + sign.m_btSignedData.length, this);

				bResult = true;
			}
		}
		log.outLog(6, "convertStringSignedDataToDER end", this);
		return bResult;
	}
}
