/*
 * Stores a single PDF boolean (type 1), parsed from bytes that must match the true or false
 * literal and written back as that literal. The value starts as true, setValue marks the object
 * modified, and isBooleanObject applies the same test the parsing constructor uses.
 */
package jp.co.obtezo.mistyguard.pdf.object;

import java.io.IOException;

import jp.co.obtezo.mistyguard.pdf.bodyobject.PDFBodyObject;
import jp.co.obtezo.mistyguard.pdf.exception.PDFObjectException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.util.ByteArrayUtil;
import jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream;

/**
 * <overview>
 * ブールオブジェクトの処理を行う
 * </overview>
 */
public class PDFObjectBoolean extends PDFObject {

	//ブール値格納領域
	private boolean value = true;

	/**
	 * This is the constructor getClone instantiates; the value keeps its default of true until the
	 * clone copies it.
	 */
	public PDFObjectBoolean() throws PDFPaserException {
		// ブール(種別 1)に初期化する。
		super.initialize(1, body);
	}

	// インスタンスの初期化（ブール／(間接／参照)オブジェクト）
	public PDFObjectBoolean(byte[] bytes, PDFBodyObject body) throws PDFPaserException {

		super.initialize(1, body);

		// ブール値の設定
		//TRUEの場合
		if (ByteArrayUtil.compByteArrayFrom(bytes, BYTE_ARRAY_TRUE, 0)) {
			value = true;

			//FALSEの場合
		} else if (ByteArrayUtil.compByteArrayFrom(bytes, BYTE_ARRAY_FALSE, 0)) {
			value = false;

			//いずれでもない場合は、例外として処理する。
		} else {
			// Input that matches neither literal is rejected. PDFObjectArray calls isBooleanObject
			// before it constructs, so bytes reaching here from that parser match one of the two
			// literals.
			throw new PDFObjectException("Could not initialize Boolean Object", PDFObjectException.ERRID_INI_BOOLOBJ
					| 0x0001, getErrObjNum());
		}
	}

	protected void initialize() {
		super.initialize(1);
	}

	//文字表現にして返す
	public String toString() {
		if (value) {
			return "true";
		} else {
			return "false";
		}
	}

	//出力ストリームへ書き出す
	public void write(PDFByteArrayOutputStream pbaos) throws PDFPaserException, IOException {
		if (value) {
			pbaos.write(BYTE_ARRAY_TRUE);
		} else {
			pbaos.write(BYTE_ARRAY_FALSE);
		}
	}

	//文字列がBoolObject表記か確認 : boolean
	public static boolean isBooleanObject(byte[] b) {
		if (ByteArrayUtil.compByteArrayFrom(b, BYTE_ARRAY_TRUE, 0)
				|| ByteArrayUtil.compByteArrayFrom(b, BYTE_ARRAY_FALSE, 0)) {
			return true;
		}
		return false;
	}

	//Boolean Objectの値を変更 : void
	public void setValue(boolean newValue) {
		// The flag is set even when newValue equals the current value.
		setFlagModify();
		this.value = newValue;
	}

	//Boolean Objectの値を取得 : boolean
	public boolean getValue() {
		return value;
	}

	/*------------------------------*/
	/* クローンメソッド */
	/*------------------------------*/
	public PDFObject getClone() throws PDFObjectException {
		try {
			// The value is copied straight into the field, so the clone's modify flag is not set
			// by setValue.
			PDFObjectBoolean cloneBol = (PDFObjectBoolean) getClass().newInstance();

			// 共有データ系のコピー
			cloneCopyData(cloneBol);

			//ブール値の設定
			cloneBol.value = value;
			return cloneBol;
		} catch (Exception e) {
			throw new PDFObjectException("Boolean Object Cloning Fault", PDFObjectException.ERRID_BOL_CLONE_OBJ_FAULT
					| 0x0001, getErrObjNum());
		}
	}
}
