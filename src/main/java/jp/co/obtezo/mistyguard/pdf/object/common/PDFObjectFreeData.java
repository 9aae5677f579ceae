/*
 * Wraps a byte array and writes it to the output exactly as given, with no brackets, separators or
 * escaping, for content the caller has already built.
 */
package jp.co.obtezo.mistyguard.pdf.object.common;

import java.io.IOException;

import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream;

/**
 * PDFオブジェクト「フリーデータ」
 */
public class PDFObjectFreeData extends PDFObject {

	/** データ */
	private byte[] bytes;

	/**
	 * コンストラクタ
	 */
	public PDFObjectFreeData() {
	}

	/**
	 * コンストラクタ
	 * 
	 * @param bytes								データ
	 */
	public PDFObjectFreeData(byte[] bytes) {
		this.setBytes(bytes);
	}

	/* (非 Javadoc)
	 * @see jp.co.obtezo.mistyguard.pdf.object.PDFObject#write(jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream)
	 */
	@Override
	public void write(PDFByteArrayOutputStream pbaos) throws PDFPaserException, IOException {
		pbaos.write(this.bytes);
	}

	/**
	 * データを設定する
	 * 
	 * @param bytes								データ
	 */
	public void setBytes(byte[] bytes) {
		// Stores the reference, not a copy, so later changes to the caller's array show in what
		// write emits; the no-argument constructor leaves the data unset until this is called.
		this.bytes = bytes;
	}
}
