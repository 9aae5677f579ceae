/*
 * Holds the elements of a PDF array (type 5) as PDFObject instances, built by tokenizing raw bytes
 * and handing each token kind to the matching object class, recursing for nested arrays. Every
 * mutator sets the modify flag before it touches the backing Vector. Readers come in two families:
 * the getElement* forms return stored objects as they are, while the getObject* forms first
 * resolve references (type 7) through getStructure().resolveObjectLink. write emits the elements
 * between square-bracket bytes, and setBody and getClone carry the body or a copy down to every
 * element.
 */
package jp.co.obtezo.mistyguard.pdf.object;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import jp.co.obtezo.mistyguard.pdf.PDFDefine;
import jp.co.obtezo.mistyguard.pdf.bodyobject.PDFBodyObject;
import jp.co.obtezo.mistyguard.pdf.exception.PDFObjectException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.parser.PDFObjectTokenizer;
import jp.co.obtezo.mistyguard.pdf.util.ByteArrayUtil;
import jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream;

/**
 * <overview> 配列(Array)Objectの処理を行う </overview>
 */
public class PDFObjectArray extends PDFObject {

	// オブジェクトを入れる配列
	private Vector array = new Vector();

	// 引数なしのコンストラクタ
	public PDFObjectArray() throws PDFPaserException {

		// 配列(種別 5)に初期化する。
		super.initialize(5);
	}

	// インスタンスの初期化（配列／(間接／参照)オブジェクト）
	public PDFObjectArray(byte[] bytes, PDFBodyObject body) throws PDFPaserException {

		// 配列(種別 5)に初期化する。
		super.initialize(5);

		// 配列を生成する。
		initialize(bytes, 0, bytes.length, body);
	}

	// インスタンスの初期化（配列／(間接／参照)オブジェクト）
	public PDFObjectArray(byte[] bytes, int spos, int epos, PDFBodyObject body) throws PDFPaserException {

		// 配列(種別 5)に初期化する。
		super.initialize(5);

		// 配列を生成する。
		initialize(bytes, spos, epos, body);
	}

	// オブジェクト1つを要素として持つ配列を生成するコンストラクタ
	public PDFObjectArray(PDFObject obj) throws PDFPaserException {

		// 配列(種別 5)に初期化する。
		super.initialize(5);

		// 配列にオブジェクトを追加する
		add(obj);
	}

	public void initialize(byte[] bytes, int spos, int epos, PDFBodyObject body) throws PDFPaserException {

		// Re-initializes with the body, which the constructors' earlier initialize(5) call did not
		// supply.
		super.initialize(5, body);
		// The tokenizer starts reading at spos; each token found by the loop becomes one element,
		// appended in source order.
		PDFObjectTokenizer pet = new PDFObjectTokenizer(bytes, spos);

		while (pet.hasMoreElements()) {

			// トークンへ抽出する。
			pet.getNextDictionaryElementPos();

			// Type 0 tokens that match none of null, boolean or number are skipped, so the array
			// can end up shorter than the token count.
			switch (pet.getCurrentType()) {

			// 開始文字列が通常の文字列だった場合・・・・・bool／number／null
				case 0:

					// エレメントを取り出す。
					byte[] elementBytes = pet.getCurrentElement();

					// Nullの場合
					if (PDFObjectNull.isNullObject(elementBytes)) {

						// Null Objectを追加する。
						add(new PDFObjectNull(body));

					} else if (PDFObjectBoolean.isBooleanObject(elementBytes)) {

						// Boolean Objectを追加する。
						add(new PDFObjectBoolean(elementBytes, body));

					} else if (ByteArrayUtil.isNumber(elementBytes)) {

						// Num Objectを追加する。
						add(new PDFObjectNumber(elementBytes, body));
					}
					break;
				// 辞書
				case 1:
					// A nested dictionary gets the token's full span, delimiters included, and
					// parses that span itself.
					add(new PDFObjectDictionary(bytes, pet.getCurrentStartPosition(), pet.getCurrentEndPosition(), body));
					break;
				// 文字列（種別 2）
				case 2:
					// The +1 and -1 strip the opening and closing delimiter bytes, so only the
					// string body is passed; case 2 passes string kind 2, while case 3 passes kind
					// 1.
					add(new PDFObjectString(bytes, pet.getCurrentStartPosition() + 1, (pet.getCurrentEndPosition() - 1),
							2, body));
					break;
				// 文字列（種別 1）
				case 3:
					add(new PDFObjectString(bytes, pet.getCurrentStartPosition() + 1, (pet.getCurrentEndPosition() - 1),
							1, body));
					break;
				// 配列
				case 4:
					// Recursion: a nested array is parsed by a new PDFObjectArray over its own
					// span.
					add(new PDFObjectArray(bytes, pet.getCurrentStartPosition(), pet.getCurrentEndPosition(), body));
					break;
				// 名前
				case 5:
					// Only the token's first byte is skipped; the end position is passed
					// unchanged.
					add(new PDFObjectName(bytes, pet.getCurrentStartPosition() + 1, pet.getCurrentEndPosition(), body));
					break;
				// 参照
				case 6:
					add(new PDFObjectLink(pet.getCurrentElement(), body));
					break;
			}
		}
	}

	// エレメントの数を返す : int
	public int size() {
		return array.size();
	}

	/**
	 * No range check of its own; an out-of-range idx fails inside Vector.get with
	 * ArrayIndexOutOfBoundsException.
	 */
	public PDFObject get(int idx) {
		return (PDFObject) array.get(idx);
	}

	// idx 番目のエレメントを削除 : void
	public void remove(int idx) {

		// 値が存在するか確認する。
		if (idx < array.size()) {

			// インデックス番目のエレメントを削除 : void
			array.remove(idx);

			// フラグ設定
			setFlagModify();
		}
	}

	// idx番目のエレメントを取得 : PDFObject
	public PDFObject getElement(int idx) throws PDFPaserException {

		// サイズチェック
		if (size() <= idx) {
			// Only the upper bound is checked here; a negative idx still reaches Vector.get and
			// throws ArrayIndexOutOfBoundsException. The low bits 0x0001 mark which accessor
			// raised the error.
			throw new PDFObjectException("Out of Array Index",
					PDFObjectException.ERRID_OUT_IDX_ARY | 0x0001, getErrObjNum());
		}
		return (PDFObject) array.get(idx);
	}

	// idx番目のエレメントを取得 : PDFObject
	public PDFObject getObject(int idx) throws PDFPaserException {

		// サイズチェック
		if (size() <= idx) {
			throw new PDFObjectException("Out of Array Index",
					PDFObjectException.ERRID_OUT_IDX_ARY | 0x0002, getErrObjNum());
		}

		// 参照(種別 7)であれば、間接オブジェクトとして解決して取得する
		PDFObject obj = (PDFObject) array.get(idx);
		if (obj.getType() == 7) {
			// A link is replaced by the object it refers to, so callers never see type 7 from this
			// method; the stored element itself stays a link.
			return getStructure().resolveObjectLink(obj);
		}
		return obj;
	}

	// 全エレメントを配列として返す : PDFObject[]
	public PDFObject[] getElements() {

		if (array == null || array.size() == 0) {
			// Returns null, not an empty array, for an empty list, so callers must test for null.
			return null;
		}
		PDFObject[] objs = new PDFObject[array.size()];
		for (int i = 0; i < array.size(); i++) {
			objs[i] = (PDFObject) array.get(i);
		}
		return objs;
	}

	// 全エレメントをPDFObjectとして配列として返す : PDFObject[]
	public PDFObject[] getObjects() throws PDFPaserException {

		// Objectに対応してないため、エレメント取得
		if (getStructure() == null) {
			// With no structure there is nothing to resolve against, so the raw elements, links
			// included, are returned.
			return getElements();
		}
		if (array == null || array.size() == 0) {
			return null;
		}
		PDFObject[] objs = new PDFObject[array.size()];
		for (int i = 0; i < array.size(); i++) {
			PDFObject obj = (PDFObject) array.get(i);
			// 参照(種別 7)は解決する
			if (obj.getType() == 7) {
				// Each link is resolved separately; the result array is new, while the stored
				// Vector keeps the links.
				objs[i] = getStructure().resolveObjectLink(obj);
			} else {
				objs[i] = obj;
			}
		}
		return objs;
	}

	// 配列内の全StringObjectを文字列配列として返す
	public String[] getStringArray() throws PDFPaserException {
		// References are resolved first, so a link to a string object counts as a string.
		PDFObject[] objs = getObjects();
		if (objs == null) {
			return null;
		}
		String[] strs = new String[objs.length];
		for (int i = 0; i < objs.length; i++) {
			// 文字列(種別 2)以外は例外
			if (objs[i].getType() != 2) {
				// A single element that is not a string aborts the whole conversion; no partial
				// array is returned.
				throw new PDFObjectException("Not String Object",
						PDFObjectException.ERRID_NO_STR_OBJ_ARY | 0x0011, getErrObjNum());
			}
			strs[i] = ((PDFObjectString) objs[i]).toString();
		}
		return strs;
	}

	// PDFObjectを追加 : void
	public void add(PDFObject obj) {

		// フラグ設定
		setFlagModify();

		// Objectを追加
		array.add(obj);
	}

	// idx位置にPDFObjectを追加 : void
	public void add(int idx, PDFObject obj) {

		// フラグ設定
		setFlagModify();

		// Objectを追加
		array.add(idx, obj);
	}

	// idx番目のPDFObjectを置き換え : void
	public void set(int idx, PDFObject obj) {

		// フラグ設定
		setFlagModify();

		// Objectを設定
		array.set(idx, obj);
	}

	// idx位置へ追加 : void
	public void insert(int idx, PDFObject obj) {

		// フラグ設定
		setFlagModify();

		// idx位置にPDFObjectを挿入 : void
		array.insertElementAt(obj, idx);
	}

	// 文字表現にして返す
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < array.size(); i++) {
			// Each element's text is followed by one space, so a non-empty result always ends in a
			// trailing space and an empty array gives "".
			sb.append(((PDFObject) array.get(i)).toString());
			sb.append(" ");
		}
		return sb.toString();
	}

	// 出力ストリームへ書き出す
	public void write(PDFByteArrayOutputStream pbaos) throws PDFPaserException, IOException {
		// 開始文字列を保存
		pbaos.write(PDFDefine.BYTE_ARRAY_SQUARE_LEFT);

		// 各エレメントを出力
		for (int i = 0; i < array.size(); i++) {
			// No separator goes before the first element. For later elements, array, dictionary,
			// name and string types get no leading space, while every other type does; e.g.
			// number, name, number is written as the number, then the name with no space, then a
			// space and the number.
			if (i != 0) {
				// 配列(5)／辞書(6)／名前(4)／文字列(2)以外の前には空白を入れる
				if ((((PDFObject) array.get(i)).getType() != 5) 
				&& (((PDFObject) array.get(i)).getType() != 6) 
				&& (((PDFObject) array.get(i)).getType() != 4) 
				&& (((PDFObject) array.get(i)).getType() != 2)) {
					pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
				}
			}
			// The body-aware write overload is chosen only when a body exists and its object
			// number is non-zero; otherwise the plain overload is used.
			if (body != null && body.getObjNum() != 0) {
				((PDFObject) array.get(i)).write(pbaos, body);
			} else {
				((PDFObject) array.get(i)).write(pbaos);
			}
		}

		// 終了文字列を保存
		pbaos.write(PDFDefine.BYTE_ARRAY_SQUARE_RIGHT);
	}

	public void setBody(PDFBodyObject body) {

		// Children are updated before the array's own body, and null entries are skipped.
		Enumeration e = array.elements();
		while (e.hasMoreElements()) {
			PDFObject pdfObj = (PDFObject) e.nextElement();
			if (pdfObj != null) {
				pdfObj.setBody(body);
			}
		}
		super.setBody(body);
	}

	public PDFObjectDictionary getElementDictionary(int idx) throws PDFPaserException {

		// Type is checked without resolving, so a link stored here throws even if it points to a
		// dictionary; use getObjectDictionary to follow links.
		PDFObject po = getElement(idx);
		if (po == null) {
			return null;
		}
		// Null is returned only when a null element was stored at idx, because out-of-range
		// indexes throw in getElement.
		if (po.getType() != 6) {
			throw new PDFObjectException("Not Dictionary Object",
					PDFObjectException.ERRID_NO_DIC_OBJ_ARY | 0x0003, getErrObjNum());
		}
		return (PDFObjectDictionary) po;
	}

	public PDFObjectDictionary getObjectDictionary(int idx) throws PDFPaserException {
		
		// Same check as getElementDictionary, but applied after any reference at idx has been
		// resolved.
		PDFObject po = getObject(idx);
		if (po == null) {
			return null;
		}
		if (po.getType() != 6) {
			throw new PDFObjectException("Not Dictionary Object",
					PDFObjectException.ERRID_NO_DIC_OBJ_ARY | 0x0004, getErrObjNum());
		}
		return (PDFObjectDictionary) po;
	}

	public PDFObjectArray getElementArray(int idx) throws PDFPaserException {
		
		PDFObject po = getElement(idx);
		if (po == null) {
			return null;
		}
		if (po.getType() != 5) {
			throw new PDFObjectException("Not Array Object",
					PDFObjectException.ERRID_NO_ARRY_OBJ_ARY | 0x0005, getErrObjNum());
		}
		return (PDFObjectArray) po;
	}

	public PDFObjectArray getObjectArray(int idx) throws PDFPaserException {

		PDFObject po = getObject(idx);
		if (po == null) {
			return null;
		}
		if (po.getType() != 5) {
			throw new PDFObjectException("Not Array Object",
					PDFObjectException.ERRID_NO_ARRY_OBJ_ARY | 0x0006, getErrObjNum());
		}
		return (PDFObjectArray) po;
	}

	public PDFObjectString getElementString(int idx) throws PDFPaserException {

		PDFObject po = getElement(idx);
		if (po == null) {
			return null;
		}
		if (po.getType() != 2) {
			throw new PDFObjectException("Not String Object", PDFObjectException.ERRID_NO_STR_OBJ_ARY | 0x0007,
					getErrObjNum());
		}
		return (PDFObjectString) po;
	}

	public PDFObjectString getObjectString(int idx) throws PDFPaserException {

		PDFObject po = getObject(idx);
		if (po == null) {
			return null;
		}
		if (po.getType() != 2) {
			throw new PDFObjectException("Not String Object", PDFObjectException.ERRID_NO_STR_OBJ_ARY | 0x0008,
					getErrObjNum());
		}
		return (PDFObjectString) po;
	}

	public PDFObjectNumber getElementNumber(int idx) throws PDFPaserException {

		PDFObject po = getElement(idx);
		if (po == null) {
			return null;
		}
		if (po.getType() != 3) {
			throw new PDFObjectException("Not Number Object", PDFObjectException.ERRID_NO_NUM_OBJ_ARY | 0x0009,
					getErrObjNum());
		}
		return (PDFObjectNumber) po;
	}

	public PDFObjectNumber getObjectNumber(int idx) throws PDFPaserException {

		PDFObject po = getObject(idx);
		if (po == null) {
			return null;
		}
		if (po.getType() != 3) {
			throw new PDFObjectException("Not Number Object", PDFObjectException.ERRID_NO_NUM_OBJ_ARY | 0x000a,
					getErrObjNum());
		}
		return (PDFObjectNumber) po;
	}

	public PDFObjectBoolean getElementBoolean(int idx) throws PDFPaserException {

		PDFObject po = getElement(idx);
		if (po == null) {
			return null;
		}
		if (po.getType() != 1) {
			throw new PDFObjectException("Not Boolean Object", PDFObjectException.ERRID_NO_BOOL_OBJ_ARY | 0x000b,
					getErrObjNum());
		}
		return (PDFObjectBoolean) po;
	}

	public PDFObjectBoolean getObjectBoolean(int idx) throws PDFPaserException {

		PDFObject po = getObject(idx);
		if (po == null) {
			return null;
		}
		if (po.getType() != 1) {
			throw new PDFObjectException("Not Boolean Object", PDFObjectException.ERRID_NO_BOOL_OBJ_ARY | 0x000c,
					getErrObjNum());
		}
		return (PDFObjectBoolean) po;
	}

	public PDFObjectName getElementName(int idx) throws PDFPaserException {

		PDFObject po = getElement(idx);
		if (po == null) {
			return null;
		}
		if (po.getType() != 4) {
			throw new PDFObjectException("Not Name Object", PDFObjectException.ERRID_NO_NAME_OBJ_ARY | 0x000d,
					getErrObjNum());
		}
		return (PDFObjectName) po;
	}

	public PDFObjectName getObjectName(int idx) throws PDFPaserException {

		PDFObject po = getObject(idx);
		if (po == null) {
			return null;
		}
		if (po.getType() != 4) {
			throw new PDFObjectException("Not Name Object", PDFObjectException.ERRID_NO_NAME_OBJ_ARY | 0x000e,
					getErrObjNum());
		}
		return (PDFObjectName) po;
	}

	public PDFObjectStream getElementStream(int idx) throws PDFPaserException {

		PDFObject po = getElement(idx);
		if (po == null) {
			return null;
		}
		if (po.getType() != 8) {
			throw new PDFObjectException("Not Stream Object", PDFObjectException.ERRID_NO_STM_OBJ_ARY | 0x000f,
					getErrObjNum());
		}
		return (PDFObjectStream) po;
	}

	public PDFObjectStream getObjectStream(int idx) throws PDFPaserException {
		
		PDFObject po = getObject(idx);
		if (po == null) {
			return null;
		}
		if (po.getType() != 8) {
			throw new PDFObjectException("Not Stream Object", PDFObjectException.ERRID_NO_STM_OBJ_ARY | 0x0010,
					getErrObjNum());
		}
		return (PDFObjectStream) po;
	}

	/*------------------------------*/
	/* クローンメソッド */
	/*------------------------------*/
	public PDFObject getClone() throws PDFObjectException {
		try {
			// Relies on the public no-argument constructor, which sets the type to array and
			// leaves the Vector empty.
			PDFObjectArray cloneArray = (PDFObjectArray) getClass().newInstance();

			// 共有データ系のコピー
			cloneCopyData(cloneArray);

			// PDFObjectを配列形式でコピー
			PDFObject[] objs = getObjects();
			// An empty source yields an empty clone, not null.
			if (objs == null) {
				return cloneArray;
			}

			for (int i = 0; i < objs.length; i++) {
				// 各エレメントのクローンを追加する。
				if (objs[i] != null) {
					// Elements come from getObjects, so when a structure is present, links are
					// replaced by clones of their targets. Null entries are dropped, which can
					// shift later indexes.
					cloneArray.add(objs[i].getClone());
				}
			}
			return cloneArray;
		} catch (Exception e) {
			// Any failure, from instantiation or from cloning an element, is wrapped with the
			// cause attached.
			throw new PDFObjectException("Array Object Cloning Fault", PDFObjectException.ERRID_ARY_CLONE_OBJ_FAULT
					| 0x0012, getErrObjNum(), e);
		}
	}
}
