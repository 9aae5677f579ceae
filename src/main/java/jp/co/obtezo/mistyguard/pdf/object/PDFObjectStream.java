/*
 * Holds a PDF stream object as its dictionary plus a body that is read lazily from the whole
 * file's bytes, starting at a recorded offset and bounded by the dictionary's /Length. On first
 * access, getStream copies or decrypts the body. The public setStream overloads replace it,
 * rewriting /Filter, /DecodeParms and /Length together and marking the object changed. write emits
 * the dictionary, the stream keyword, then either the held bytes (re-encrypted when an outbound
 * crypt filter applies) or the untouched original slice of the file, then endstream. decodeFilter
 * and flatedecode read or apply FlateDecode on top of this.
 */
package jp.co.obtezo.mistyguard.pdf.object;

import java.io.IOException;

import jp.co.obtezo.mistyguard.pdf.PDFDefine;
import jp.co.obtezo.mistyguard.pdf.bodyobject.PDFBodyObject;
import jp.co.obtezo.mistyguard.pdf.exception.PDFObjectException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.filter.FlateDecode;
import jp.co.obtezo.mistyguard.pdf.filter.PDFFilterImpl;
import jp.co.obtezo.mistyguard.pdf.security.CryptFilterImpl;
import jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream;

/**
 * PDFストリームオブジェクト<br>
 * streamキーワード以降のデータ領域管理クラス
 *
 */
public class PDFObjectStream extends PDFObject {
	/** ストリーム辞書オブジェクト */
	protected PDFObjectDictionary streamDictionary;
	/** ストリームデータ(復号済み) */
	protected byte[] stream;
	/**
	 * The file buffer is held by reference, and streamStartPosition is the offset of the first
	 * body byte inside it.
	 */
	protected byte[] pdfBin;
	protected int streamStartPosition =0;
	/**
	 * Once set, write always emits the held bytes instead of copying the original slice from
	 * pdfBin.
	 */
	protected boolean changeStreamFlag = false;

	/**
	 * コンストラクタ
	 * @throws PDFPaserException
	 */
	public PDFObjectStream() throws PDFPaserException {
		// This form starts with an empty dictionary and no file buffer, so getStream yields null
		// until a setStream call supplies bytes.
		super.initialize(8);
		streamDictionary = new PDFObjectDictionary();
	}

	/**
	 *
	 * @param pdfBin byte[] PDFファイルデータ
	 * @param stpos int ストリームデータ開始オフセット
	 * @param dic PDFObjectDictionary ストリーム辞書
	 * @param body PDFBodyObject
	 * @throws PDFPaserException
	 */
	public PDFObjectStream(byte[] pdfBin, int stpos ,PDFObjectDictionary dic ,PDFBodyObject body) throws PDFPaserException {
		// Nothing is read here: stream stays null and is filled from pdfBin the first time
		// getStream runs.
		super.initialize(8, body);
		streamStartPosition =stpos;
		streamDictionary = dic;
		this.pdfBin = pdfBin;
	}

	/**
	 * 初期化
	 */
	protected void initialize() {
		super.initialize(8);
	}


	/**
	 * ストリームの設定
	 * @throws PDFPaserException
	 */
	private void setStream() throws PDFPaserException{
		// The dictionary length is clipped to what the buffer holds; for example /Length 500 at
		// offset 900 in a 1200-byte file gives 300, and a missing /Length (-1) gives 0.
		int slen = getAvailableLength(getStreamLength());

		// The body loads only once: a non-null stream, including one stored by setStreamByte, is
		// never overwritten here. A usable length of 0 leaves stream null.
		if( stream == null && slen > 0) {

			// Decryption is chosen only when encryption is needed, an inbound stream crypt filter
			// exists, and that filter reports encryption for this stream given whether it is a
			// Metadata stream.
			if(isNeedEncryption() && getCryptInfo() != null && getCryptInfo().getInCryptStm() != null
					&& getCryptInfo().getInCryptStm().isEncrypt(isTypeMetaData())) {
				try {
					// The decrypt call gets the range start to start+slen within pdfBin, plus the
					// owning body's object and generation numbers.
					stream = body.getCryptInfo().getInCryptStm().decryptObjectData(pdfBin, streamStartPosition,streamStartPosition+slen, body.getObjNum(), body.getObjGen());
				} catch (Exception ex) {
					throw new PDFObjectException("Decrypt stream data failed",
							PDFObjectException.ERRID_DEC_STREAM | 0x0001, this.getErrObjNum(), ex);
				}
			} else {
				// The unencrypted case copies exactly slen bytes into a fresh array rather than
				// keeping the range inside pdfBin.
				PDFByteArrayOutputStream pbaos = new PDFByteArrayOutputStream();
				pbaos.write(pdfBin, streamStartPosition ,slen);
				stream = pbaos.toByteArray();
			}
		}
	}


	/**
	 * PDFファイルデータ内で実際に読み取り可能なストリームデータ長を返す
	 * @param slen int 辞書に記載されたストリームデータ長
	 * @return int 読み取り可能なデータ長
	 */
	private int getAvailableLength(int slen) {
		// A start equal to the buffer length passes this check and yields 0 from the min below.
		if(pdfBin == null || slen <= 0 || streamStartPosition < 0 || streamStartPosition > pdfBin.length) {
			return 0;
		}
		return Math.min(slen, pdfBin.length - streamStartPosition);
	}

	/**
	 * ストリームデータを取り出す
	 * @return byte[] ストリームデータ（復号済み状態）
	 * @throws PDFPaserException
	 */
	private byte[] getStream() throws PDFPaserException{
		setStream();
		return stream;
	}

	/**
	 * ストリームデータを設定する
	 * @param bytes
	 * @throws PDFPaserException
	 */
	private void setStreamByte(byte[] bytes) throws PDFPaserException {
		// The array is stored without copying. /Length is kept equal to its size, or 0 for null,
		// and the modify flag makes write emit these bytes.
		stream = bytes;
		changeStreamFlag = true;
		setFlagModify();
		if(bytes == null) {
			streamDictionary.putElement("/Length",  new PDFObjectNumber(0));
		} else {
			streamDictionary.putElement("/Length",  new PDFObjectNumber(bytes.length));
		}
	}

	/**
	 * ストリームデータを設定する
	 * @param bytes
	 * @throws PDFPaserException
	 */
	public void setStream(byte[] bytes) throws PDFPaserException {
		// The new bytes are taken as raw data, so all filter entries are dropped first; callers
		// re-add filters through the overloads below.
		removeFilter();
		setStreamByte(bytes);
	}

	/**
	 * ストリームデータを設定する
	 * @param bytes
	 * @throws PDFPaserException
	 */
	public void setStream(byte[] bytes, byte[][] filter, PDFObjectDictionary[] parm) throws PDFPaserException {
		// Each insertFilter puts its name at the front, so filters come out reversed: filter {A,
		// B} yields /Filter [B A]. Only dictionary entries change here; the bytes are not encoded.
		setStream(bytes);
		if(filter == null) return;
		for(int i=0; i<filter.length; i++) {
			// When parm is null or shorter than filter, the remaining filters are inserted with no
			// DecodeParms of their own.
			if(parm == null || i >=parm.length){
				insertFilter(filter[i], null);
			} else {
				insertFilter(filter[i], parm[i]);
			}
		}
	}

	/**
	 * ストリームデータを設定する
	 * @param bytes
	 * @throws PDFPaserException
	 */
	public void setStream(byte[] bytes, byte[] filter, PDFObjectDictionary parm) throws PDFPaserException {
		// A null filter behaves like the single-argument setStream, and a null parm passes no
		// parameter array at all.
		if(filter == null) {
			setStream(bytes);
		} else if(parm == null) {
			setStream(bytes, new byte[][]{filter}, null);
		} else {
			setStream(bytes, new byte[][]{filter}, new PDFObjectDictionary[]{parm});
		}
	}

	/**
	 * データを書き込む
	 * @param pbaos
	 * @throws PDFPaserException
	 * @throws IOException
	 */
	public void write(PDFByteArrayOutputStream pbaos)  throws PDFPaserException, IOException{
		// preWrite runs before the dictionary is serialized, so subclass changes to the dictionary
		// or body are reflected in the output.
		preWrite();
		streamDictionary.write(pbaos);
		pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
		pbaos.write(PDFDefine.PDF_STREAM);
		pbaos.write('\n');
		// Held bytes are written when the body was changed, when there is no body or crypt info,
		// or when isChangesStm reports false. Otherwise the original slice of pdfBin is copied
		// verbatim, still encrypted as read.
		if(changeStreamFlag || body == null || getCryptInfo() == null ||  !getCryptInfo().isChangesStm() ){
			if(getStream()!= null) {
				byte[] outbin = getStream();
				// Re-encryption uses the outbound stream crypt filter with the same object and
				// generation numbers. A '\r' follows the ciphertext, before the CRLF and endstream
				// marker.
				if(isNeedEncryption() && getCryptInfo() != null && getCryptInfo().getOutCryptStm() != null &&
						(getCryptInfo().getOutCryptStm() == null || getCryptInfo().getOutCryptStm().isEncrypt(isTypeMetaData()))){
					CryptFilterImpl crypt = getCryptInfo().getOutCryptStm();
					try {
						pbaos.write(crypt.encryptObjectData(stream, body.getObjNum(), body.getObjGen() ));
						pbaos.write('\r');
					} catch (Exception ex) {
						throw new PDFObjectException("Ecrypt stream data failed",
								PDFObjectException.ERRID_ENC_STREAM | 0x0004, this.getErrObjNum(), ex);
					}
				} else {
					pbaos.write(outbin);
				}
			}
		} else {
			// The copied length is clipped again by getAvailableLength, so a /Length past the file
			// end copies only the bytes present.
			if(pdfBin != null) {
				pbaos.write(pdfBin, streamStartPosition ,getAvailableLength(getStreamLength()));
			}
		}
		pbaos.write(PDFDefine.BYTE_ARRAY_CRLF);
		pbaos.write(PDFDefine.PDF_ENDSTREAM);
	}

	/**
	 * 書き込み前処理。子クラスにて実装する。
	 * @throws PDFPaserException
	 */
	protected void preWrite() throws PDFPaserException {

	}

	/**
	 * ストリームデータのサイズ（バイト数）を取得する
	 * @return int. ストリームデータのサイズ
	 */
	public int getStreamLength() {
		try {
			// Returns -1 both when /Length is missing and when reading it as a number throws.
			PDFObjectNumber objn = streamDictionary.getObjectNumber("/Length");
			if(objn == null) return -1;
			return objn.getIntValue();
		} catch(Exception ex) {
			return -1;
		}
	}

	/**
	 * Metadataストリームオブジェクトのチェックを行う
	 * @return metadataストリームの場合はtrue、それ以外の場合false
	 */
	public boolean isTypeMetaData() {
		try {
			// Any exception while reading /Type counts as not Metadata.
			PDFObjectName objn = streamDictionary.getObjectName("/Type");
			if(objn == null) return false;
			return objn.equals("Metadata");
		} catch(Exception ex) {
			return false;
		}
	}

	/**
	 * 管理情報を設定する
	 */
	public void setBody(PDFBodyObject body){
		// The dictionary is handed the same body as the stream so its entries share the stream's
		// managing information.
		if(streamDictionary != null) streamDictionary.setBody(body);
		super.setBody(body);
	}


	/// いろいろな操作法を提供します。
	/**
	 * ストリーム辞書オブジェクトを返します
	 * @return PDFObjectDictionary streamキーワードの前に位置する辞書
	 */
	public PDFObjectDictionary getStreamDictionary() { return streamDictionary;}

	/**
	 * 特定のフィルタを含むかをチェックします
	 * @param filterName byte[]
	 * @return int 配列内の位置、または負の状態コード
	 */
	public int hasFilter(byte[] filterName) throws PDFPaserException{
		// Return codes: -4 for no dictionary or no /Filter, -1 for a single matching name, -2 for
		// a single non-matching name, an index from 0 for a match inside an array, and -3 for an
		// array with no match or any other entry type.
		if(streamDictionary == null) return -4;
		PDFObject filter= streamDictionary.getObject("/Filter");
		if(filter == null) return -4;
		if(filter.getType() == 4) {
			if(((PDFObjectName)filter).equals(filterName)) {
				return -1;
			} else {
				return -2;
			}
		} else if (filter.getType() == 5){
			PDFObject[] objs = ((PDFObjectArray)filter).getObjects();
			for(int i=0; i<objs.length; i++) {
				if(objs[i].getType() == 4) {
					if(((PDFObjectName)objs[i]).equals( filterName)) {
						return i;
					}
				}
			}
		} else {
			return -3;
		}
		return -3;
	}

	/**
	 * ストリームに設定されたフィルターを全て削除する
	 * @throws PDFPaserException
	 */
	private void removeFilter() throws PDFPaserException{
		// Both entries are removed together so no leftover parameters remain paired with a filter
		// that is gone.
		streamDictionary.removeElement("/Filter");
		streamDictionary.removeElement("/DecodeParms");
	}

	/**
	 * ストリームの先頭に、指定したフィルタを挿入する
	 * @param filterName フィルタ名
	 * @param parmsDic DecodeParmsディクショナリ
	 * @throws PDFPaserException
	 */
	private void insertFilter(byte[] filterName, PDFObjectDictionary parmsDic ) throws PDFPaserException{
		// Prepends one filter while keeping /DecodeParms positionally aligned with /Filter,
		// padding with null objects where a filter has no parameters.
		PDFObject filter = streamDictionary.getObject("/Filter");
		PDFObject parm = streamDictionary.getObject("/DecodeParms");
		if(filter == null) {
			streamDictionary.putElement("/Filter", new PDFObjectName(filterName));
			if(parmsDic != null) streamDictionary.putElement("/DecodeParms", parmsDic);
		} else if(filter.getType() == 4) {
			//Filterオブジェクトを配列に変換する。
			PDFObjectArray fArray = new PDFObjectArray(new PDFObjectName(filterName));
			// A single name becomes the array [new, old]. Parameters become [parmsDic,
			// old-or-null] when new ones are given, or [null, old] when only the old filter had
			// them.
			fArray.add(streamDictionary.getElement("/Filter"));
			streamDictionary.putElement("/Filter", fArray);
			if(parmsDic != null) {
				//DecodeParmsを設定する場合
				if(parm == null) parm = new  PDFObjectNull(); //DecodeParmsをnullに
				PDFObjectArray parmArray = new PDFObjectArray(parmsDic);
				parmArray.add(parm);
				streamDictionary.putElement("/DecodeParms", parmArray);
			} else {
				//DecodeParmsを設定しない場合
				if(parm != null) {
					PDFObjectArray parmArray = new PDFObjectArray(parm);
					parmArray.add(new PDFObjectNull());
					streamDictionary.putElement("/DecodeParms", parmArray);
				}
			}
		} else  if(filter.getType() == 5) {
			PDFObjectArray fa = streamDictionary.getObjectArray("/Filter");
			// For an existing array, the new name goes in at index 0 and the older filters shift
			// right.
			fa.insert(0,  new PDFObjectName(filterName));

			PDFObjectArray pa = streamDictionary.getObjectArray("/DecodeParms");
			if(parmsDic != null) {
				//DecodeParmsを設定する場合
				if(parm == null) {
					// With no previous DecodeParms, the new array holds parmsDic followed by one
					// null per older filter; for example, filters [new, A, B] get [parms, null,
					// null].
					PDFObjectArray parmArray = new PDFObjectArray(parmsDic);
					for(int i=0; i<fa.size()-1; i++) {
						parmArray.add(new  PDFObjectNull());
					}
					parm = new  PDFObjectNull(); //DecodeParmsをnullに
					streamDictionary.putElement("/DecodeParms", parmArray);
				} else {
					pa.add(0, parmsDic);
				}
			} else {
				// DecodeParmsを設定しない場合
				if(parm != null) {
					// A null is pushed to the front only when older parameters exist; otherwise
					// /DecodeParms stays absent.
					pa.add(0, new PDFObjectNull());
				}
			}
		} else {
			// Any other /Filter type is replaced outright by the single new name.
			streamDictionary.putElement("/Filter", new PDFObjectName(filterName));
			if(parmsDic != null) streamDictionary.putElement("/DecodeParms", parmsDic);
		}
	}

	/**
	 * ストリームデータをデコードする
	 * @return byte[] デコードしたデータ
	 * @throws PDFPaserException
	 */
	public byte[] decodeFilter() throws PDFPaserException {
		PDFObject[] fObjs;
		PDFObject[] dpObjs = null;
		//Filterの取得
		PDFObject obj = streamDictionary.getElement("/Filter");
		// With no /Filter, the body is returned exactly as loaded by getStream.
		if(obj == null) {
			return  getStream();
		}
		if(obj.getType() == 4){
			fObjs = new PDFObject[]{obj};
		} else if(obj.getType() == 5) {
			fObjs = ((PDFObjectArray)obj).getObjects();
		} else {
			// A /Filter that is neither a name (type 4) nor an array (type 5) raises an exception.
			throw new PDFObjectException("Ecrypt stream data failed",
					PDFObjectException.ERRID_ENC_STREAM | 0x0005, this.getErrObjNum());
		}

		//DecodeParamsの取得
		obj = streamDictionary.getElement("/DecodeParms");
		if(obj != null) {
			// A single DecodeParms object is wrapped, and an array is used by position. Any other
			// value leaves every filter without parameters.
			if(obj.getType() == 6) {
				dpObjs = new PDFObject[]{obj};
			} else if(obj.getType() == 5) {
				dpObjs = ((PDFObjectArray)obj).getObjects();
			}
		}
		for(int i=0; i<fObjs.length; i++) {
			if(fObjs[i].getType() != 4){
				throw new PDFObjectException("Ecrypt stream data failed",
						PDFObjectException.ERRID_ENC_STREAM | 0x0005, this.getErrObjNum());
			}
			//Filterの取得
			PDFObjectName objn = (PDFObjectName)fObjs[i];
			PDFObject dpObj = null;
			if(dpObjs != null && dpObjs.length > i) {
				dpObj = dpObjs[i];
			}
			// The first FlateDecode in the list decides the result, and its decoded output is
			// returned at once with that position's parameters. Filters before it, ASCIIHexDecode
			// included, are passed over undecoded, and null is returned when no FlateDecode is
			// listed.
			if(objn.equals(PDFFilterImpl.FILTER_FLATEDECODE)) {
				return FlateDecode.decode(getStream(), dpObj); //decode
			} else if(objn.equals(PDFFilterImpl.FILTER_ASCIIHEXDECODE)) {
				//ASCIIHexDecodeはデコードしない
			} else {
				//特殊なフォーマットは実装しない。
			}
		}
		return null;
	}

	/**
	 * FlateDecodeフィルタを追加し、ストリームデータをエンコードする。
	 * @param predictor int
	 * @param colors int
	 * @param bits int
	 * @param col int 1行のデータ数
	 * @throws PDFPaserException
	 */
	public void flatedecode(int predictor, int colors , int bits, int col) throws PDFPaserException{
		//デコードパラメータの追加
		if(predictor == 2 || (predictor >= 10 &&predictor<=15) ){
			// Parameters are recorded only for predictor 2 or 10 to 15. Zero colors or columns,
			// and bit depths other than 1, 2, 4, 8 or 16, are left out of the dictionary.
			PDFObjectDictionary dic = new PDFObjectDictionary();
			dic.addElement("/Predictor", new PDFObjectNumber(predictor));
			if(colors != 0) dic.addElement("/Colors", new PDFObjectNumber(colors));
			if(bits == 1 || bits ==2 ||bits ==4 || bits == 8 || bits ==16 ) {
				dic.addElement("/BitsPerComponent", new PDFObjectNumber(bits));
			}
			if(col != 0) dic.addElement("/Columns", new PDFObjectNumber(col));
			insertFilter(PDFFilterImpl.FILTER_FLATEDECODE, dic);
		} else {
			insertFilter(PDFFilterImpl.FILTER_FLATEDECODE, null);
		}

		//エンコード実行
		if(colors <= 0) colors = 1;
		if(bits != 1 && bits != 2 && bits != 4 && bits != 8 && bits != 16) {
			bits = 8;
		}
		if(col <= 0) col = 1;
		// Encodes the current body, loading it first if needed, and stores the result through
		// setStreamByte. This updates /Length but keeps the filter just inserted.
		byte[] b = FlateDecode.encode(getStream(), predictor, colors, bits, col);
		setStreamByte(b);
	}


	/**
	 * ストリームデータの変更フラグを設定します
	 */
	public void setChangeStreamFlagModify() {
		// Makes write emit the held bytes even though no setStream call happened.
		changeStreamFlag = true;
	}


    /**
     * クローンを返します。
     * @return Clone PDFOject
     * @throws PDFObjectException
     */
    public PDFObject getClone() throws PDFObjectException {
		try {
			//オブジェクトのコピー
			PDFObjectStream cloneStm = (PDFObjectStream)this.getClass().newInstance();
			this.cloneCopyData(cloneStm);
			cloneStm.pdfBin = pdfBin;
			cloneStm.streamStartPosition = streamStartPosition;
			cloneStm.changeStreamFlag = changeStreamFlag;
			if(stream != null) {
				byte[] cloneByte = new byte[stream.length];
				for(int i=0; i<stream.length; i++) cloneByte[i] = stream[i];
				cloneStm.stream = cloneByte;
			}
			if(streamDictionary != null) {
				cloneStm.streamDictionary = (PDFObjectDictionary)streamDictionary.getClone();
			}
			return cloneStm;
		}  catch (Exception e) {
			throw new PDFObjectException("Stream Object Cloning Fault",
					PDFObjectException.ERRID_STM_CLONE_OBJ_FAULT | 0x0001, this.getErrObjNum(), e);
		}
    }
}
