/*
 * Holds the data cut out of one signature field of a signed PDF. This includes the four ByteRange
 * numbers, the signed bytes with the signature gap removed, the DER-encoded signature value, any
 * bytes appended after the signed range, and the signature dictionary's descriptive strings.
 * SignDataSeparater fills the fields directly. toVeriStatus then copies the strings into a
 * VeriStatus for reporting.
 */
package jp.co.obtezo.mistyguard.spdfs;

/**
 * 電子署名分離情報クラス。
 *
 * <P><CODE>
 * 署名済みPDFから切り出した署名データ・署名対象データ・署名情報を保持する。
 * </CODE></P>
 *
 */
public class SignDataSeparateData extends SPDFSObject
{
//	 署名対象となるPDFバイナリデータ設定開始位置（主に 0）
	public int  m_iByteRangeTopOffset = 0;

//	 署名フィールドの開始位置を設定
	public int  m_iByteRangeSigFieldTopOffset = 0; 

//	 署名フィールドの終了位置を設定
	public int  m_iByteRangeSigFieldBottomOffset = 0; 

//	 「署名フィールド以降のデータの大きさ」を設定
	public int  m_iByteRangeSizeOfDataAfterSigFiled = 0; 

// PDF本文の最後まで、"署名フィールド以降のデータの大きさ"に入っていない。
	public int  m_iByteRangeSizeOfDataAfterSigFiledToFileEnd = 0; 

// 署名者氏名
	public String signerName = null; 

// 署名地
	public String signerLocation = null; 

// 署名理由
	public String signerReason = null; 

// 署名日時
	public String signDate = null; 

// 署名フィールド名
	public String verifyFieldName = null; 

//コメント
	public String signComment = null; 

// 連絡先
	public String signerContact = null; 

// フィルタ名
	public String filterName = null; 

// サブフィルタ名
	public String subFilterName = null; 

// 該当部分を除くバイナリデータ
	protected byte[] m_btTargetData = null; 

// 署名部分を切り出したデータ（DER bytes）
	protected byte[] m_btSignedData = null; 

// ByteRangeの範囲より後ろに追記されたデータ
	protected byte[] m_btAfterSignedData = null; 

	public byte[] getSignedData()
	{
		// Holds the DER SEQUENCE trimmed to its encoded length by SignDataSeparater, so the zero
		// padding of the reserved field is not included. It stays null until that conversion
		// succeeds.
		return m_btSignedData;
	}

	public byte[] getTargetData()
	{
		// Holds the bytes a verifier hashes: the first ByteRange segment followed directly by the
		// second.
		return m_btTargetData;
	}

	public int[] getSignByteRange()
	{

		// Builds a new array in the order of the PDF ByteRange entry. Index 1 is the length of the
		// first segment, which SignDataSeparater's sort uses as its key.
		int iRes[] = { m_iByteRangeTopOffset, m_iByteRangeSigFieldTopOffset, m_iByteRangeSigFieldBottomOffset, m_iByteRangeSizeOfDataAfterSigFiled };
        return iRes;
	}
	
	/**
	 * Replaces every null descriptive string on this object with an empty string, so the object
	 * itself is modified. It then copies the strings into sts and returns the same sts.
	 */
	public VeriStatus toVeriStatus(VeriStatus sts)
	{
		log.outLog(3, "toVeriStatus [Start]", this);
		String strDate = "";

		try{
			if (this.signerName == null) {
				this.signerName = "";
			}
			if (this.signerLocation == null) {
				this.signerLocation = "";
			}
			if (this.signerReason == null) {
				this.signerReason = "";
			}
			if (this.verifyFieldName == null) {
				this.verifyFieldName = "";
			}
			if (this.signComment == null) {
				this.signComment = "";
			}
			if (this.signerContact == null) {
				this.signerContact = "";
			}
			if (this.filterName == null) {
				this.filterName = "";
			}
			if (this.subFilterName == null) {
				this.subFilterName = "";
			}


			sts.signerName = this.signerName;
			sts.signerLocation = this.signerLocation;
			sts.signReason = this.signerReason;
			sts.signField = this.verifyFieldName;
			sts.signComment = this.signComment;
			sts.signerContact = this.signerContact;
			sts.filterName = this.filterName;
			sts.subFilterName = this.subFilterName;
			// yyyyMMddHHmmss形式で設定する
			if (this.signDate != null && this.signDate.length() >= 16) {
				// タイムゾーンを含む形式（例: D:20241217082553+09'00'）から日時部分を切り出す
				strDate = this.signDate.substring(2,16);
			}
			sts.signDate = strDate;
		}
		catch (Exception e)
		{
			log.outLog(1, e.getMessage(), this);
		}

		log.outLog(3, "toVeriStatus [End]", this);


		return sts;
	}
	
}
