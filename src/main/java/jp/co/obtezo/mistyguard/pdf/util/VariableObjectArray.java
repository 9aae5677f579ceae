/*
 * Wraps an ArrayList so elements can be placed at any index. set fills gaps with null, and remove
 * nulls a slot instead of shifting, so every other element keeps its index. Null therefore marks
 * an empty slot, which isExist checks.
 */
package jp.co.obtezo.mistyguard.pdf.util;

import java.util.ArrayList;

/**
 * <br>動的Objectリスト
 * <br>指定したIndexを無理やり設定（間の部分にはnullが追加される。）
 * <br>指定したIndexの要素を追加・削除可能。
 */
public class VariableObjectArray {
	protected ArrayList listArray = new ArrayList();

	/**
	 * テストコード
	 */
	public static void main(String[] args) {
		VariableObjectArray voa = new VariableObjectArray();
		voa.add("000");
		voa.add("111");
		voa.add("222");
		voa.set(5, "555");
		voa.set(2, "222");
		voa.set(4, "444");
		System.out.println(voa.toString());
		System.out.println(voa.get(2));
		System.out.println(String.valueOf(voa.listArray.size()));
		voa.remove(2);
		voa.remove(5);
		voa.remove(7);
		System.out.println(voa.toString());
		System.out.println(String.valueOf(voa.isExist(1)));
		System.out.println(String.valueOf(voa.isExist(2)));
		System.out.println(String.valueOf(voa.isExist(5)));
	}

	/**
	 * 追加
	 * @param obj 追加オブジェクト
	 */
	public void add(Object obj){
		listArray.add(obj);
	}

	/**
	 * 更新
	 * @param idx インデックス位置
	 * @param obj 設定オブジェクト
	 */
	public void set(int idx,Object obj){
		// For size 3 and idx 5, nulls go into slots 3 and 4 and obj is then appended as slot 5. A
		// negative idx skips both branches' padding and reaches ArrayList.set, which throws
		// IndexOutOfBoundsException.
		for(int i = listArray.size();i < idx ;i ++){
			add(null);
		}
		if(listArray.size()>idx){
			listArray.set(idx, obj);
		}else{
			add(obj);
		}
	}

	/**
	 * 削除
	 * @param idx インデックス位置
	 */
	public void remove(int idx){
		if(listArray.size() <= idx || idx < 0)return;
		// Only the last slot is actually removed, which shrinks the size by one. Nulls before it
		// stay, so size() can end on a null. In the demo, removing index 5 from six slots leaves
		// five.
		if(listArray.size()-1 == idx){
			listArray.remove(idx);
		}else{
			listArray.set(idx,null);
		}
	}

	/**
	 * 参照
	 * @param idx インデックス位置
	 */
	public Object get(int idx){
		// An out-of-range index throws IndexOutOfBoundsException and an empty slot returns null;
		// isExist tells the two apart without throwing.
		return listArray.get(idx);
	}

	/**
	 * 文字列で出力
	 */
	@Override
	public String toString(){
		return listArray.toString();
	}

	/**
	 * 全要素数取得（指定Index+1）
	 */
	public int size(){
		return listArray.size();
	}

	/**
	 * 指定INDEX位置に要素が設定してあるかどうか
	 */
	public boolean isExist(int idx){
		if(listArray.size() <= idx || idx < 0 || listArray.get(idx) == null)return false;
		return true;
	}
}
