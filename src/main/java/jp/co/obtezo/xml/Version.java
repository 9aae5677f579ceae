/*
 * Returns the Implementation-Version recorded for this class's package, usually taken from the jar
 * manifest, and main prints it.
 */
package jp.co.obtezo.xml;

/**
 * バージョン情報を返すクラス
 */
public class Version {
    /**
     * このオブジェクトを表す文字列を返します。
     * 戻り値は、実装されたjarファイルのバージョンセットの内容になります。
     *
     *  @return この Version オブジェクトを表す文字列
     */

    public String toString() {
		String retval=null;
		Package pkg=getClass().getPackage();

		// This is null when the package carries no version.
		retval=pkg.getImplementationVersion();
		return retval;
    }

    /**
     * テスト用のメインルーチンです。
     * 途中経過は標準出力に表示されます。
     *
     *  @param args テストスタブで使用するパラメータ
     */
    public static void main( String[] args ) {
    	Version id=new Version();
    	System.out.println(id.toString());
	}

}
