/*
 * Maps algorithm URIs to implementation class names, in two static tables: one for signature
 * algorithms and one for transforms. configure fills both tables from a configuration element. The
 * two getters look a URI up and return null when it is absent. All state is static, so lookups
 * answer nothing until configure has run, and every caller of getInstance shares the same tables.
 */
package jp.co.obtezo.xml.security.config;

import java.util.Hashtable;

import jp.co.obtezo.xml.security.Init;
import jp.co.obtezo.xml.security.XMLSecurityException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * ImplementMapperクラスは、プロパティファイルからライブラリで使用する クラスを参照するためのマッパー クラスです。
 *
 */
public class ImplementMapper {

    /** アルゴリズム */
    private static final String ALGORITHM = "algorithm";

    /** URI */
    private static final String URI = "uri";

    /** クラス名 */
    private static final String CLASSNAME = "class";

    /**
     * このクラスのインスタンス
     */
    private static ImplementMapper mapper = new ImplementMapper();
    /**
     * Keyed by algorithm URI, valued by class name, and filled only by configure from the first
     * sigImplement element.
     */
    private static Hashtable signatureHash = new Hashtable();
    private static Hashtable transformHash = new Hashtable();

    static {
        //ライブラリ初期化
        Init.init();
    }

    /**
     * コンストラクタ
     */
    private ImplementMapper() {

    }

    /**
     * インスタンスの取得
     *
     * @return ImplementMapperオブジェクト
     * @throws XMLSecurityException XML Security 例外.
     */
    public static ImplementMapper getInstance()
            throws XMLSecurityException {
        return (mapper);
    }


    /**
     * 設定
     *
     * @param props プロパティ
     */
    public static void configure(Element props) {

        if (props != null) {
            NodeList slist = props.getElementsByTagName("sigImplement");

            // Only the first sigImplement element is read, but getElementsByTagName searches all
            // descendants, so algorithm elements nested at any depth under it are taken.
            if (slist.getLength() > 0) {
                Element elem = (Element)slist.item(0);
                NodeList list = elem.getElementsByTagName(ALGORITHM);

                for (int i = 0; i < list.getLength(); i++) {
                    Element algorithm = (Element)list.item(i);
                    String uri = algorithm.getAttribute(URI);
                    String className = algorithm.getAttribute(CLASSNAME);
                    // A repeated URI keeps the class name of the last algorithm element read.
                    signatureHash.put(uri, className);
                }
            }

            NodeList tlist = props.getElementsByTagName("transformImplement");

            // Handled like the signature part: only the first transformImplement element counts,
            // and its entries go to transformHash.
            if (tlist.getLength() > 0) {
                Element elem = (Element)tlist.item(0);
                NodeList list = elem.getElementsByTagName(ALGORITHM);

                for (int i = 0; i < list.getLength(); i++) {
                    Element algorithm = (Element)list.item(i);
                    String uri = algorithm.getAttribute(URI);
                    String className = algorithm.getAttribute(CLASSNAME);
                    transformHash.put(uri, className);
                }
            }
        }
    }


    /**
     * 署名関連のクラス名取得
     *
     * @param algorithmURI アルゴリズムURI
     * @return クラス名
     */
    public static String getSignatureClassName(String algorithmURI) {
        // Returns null for a URI no algorithm element named.
        String implementClass = (String)signatureHash.get(algorithmURI);
        return implementClass;
    }


    /**
     * 変換関連のクラス名取得
     *
     * @param algorithmURI アルゴリズムURI
     * @return クラス名
     */
    public static String getTransformClassName(String algorithmURI) {
        String implementClass = (String)transformHash.get(algorithmURI);
        return implementClass;
    }



}
