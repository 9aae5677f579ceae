/*
 * Keeps behavior settings as name/value pairs in one static table and answers lookups by name.
 * configure copies the name and value attributes of every param element found anywhere beneath the
 * given element into the table. getValue reads them back and returns null for a name that was
 * never configured.
 */
package jp.co.obtezo.xml.security.config;

import java.util.Hashtable;

import jp.co.obtezo.xml.security.Init;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * BehaviorMapperクラスは、プロパティファイルの動作制御の設定を取得します。
 */
public class BehaviorMapper {
    private static String className =
            "jp.co.obtezo.xml.security.config.BehaviorMaper";

    private static BehaviorMapper mapper = new BehaviorMapper();

    private static Hashtable table = new Hashtable();

    static {
        //ライブラリ初期化
        Init.init();
    }

    private BehaviorMapper() {}

    /**
     * オブジェクト取得
     *
     * @return BehaviorMapperオブジェクト
     */
    public static BehaviorMapper getInstance() {
        return mapper;
    }

    /**
     * 設定
     *
     * @param prop プロパティ
     */
    public static void configure(Element prop) {

        if (prop != null) {
            NodeList list = prop.getElementsByTagName("param");

            for (int i = 0; i < list.getLength(); i++) {
                Element elem = (Element)list.item(i);
                String name = elem.getAttribute("name");
                String value = elem.getAttribute("value");
                // A later param with the same name replaces the earlier value, and a missing
                // attribute is stored as an empty string, as DOM getAttribute returns.
                table.put(name, value);
            }
        }
    }

    /**
     * 設定値取得
     *
     * @return 設定値
     */
    public static String getValue(String name) {
        //ライブラリ初期化
        Init.init();
        return (String)table.get(name);
    }
}
