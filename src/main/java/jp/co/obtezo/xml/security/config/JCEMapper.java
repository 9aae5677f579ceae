/*
 * Keeps named sets of algorithm mappings, each telling, per algorithm URI, which algorithm name
 * and provider name to use. configure builds one JCEMapper per map element and stores it in a
 * static table under the map's name attribute. getInstance returns the mapper stored under a name,
 * or null if there is none. getProvider and getAlgorithmName then scan that mapper's entries by
 * URI. No mapper exists until configure has run.
 */
package jp.co.obtezo.xml.security.config;

import java.util.Hashtable;

import jp.co.obtezo.xml.security.Init;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 *
 * JCEMapperクラスは、プロパティファイルからJCEプロバイダを参照するマッパー
 *
 */
public class JCEMapper {

    /** アルゴリズム */
    private static final String ALGORITHM = "algorithm";

    /** URI */
    private static final String URI = "uri";

    /** 名前 */
    private static final String NAME = "name";

    /** プロバイダ */
    private static final String PROVIDER = "provider";

    /**
     * このクラスのインスタンス
     */
    private static Hashtable _table = new Hashtable();
    /**
     * Entries of this mapper in document order, set once by the constructor, which only configure
     * calls.
     */
    private ParamList[] params = null;

    static {
        //ライブラリ初期化
        Init.init();
    }

    private JCEMapper(ParamList[] params) {
        this.params = params;

    }


    /**
     * インスタンスの取得
     *
     * @return JCEMapperオブジェクト
     */
    public static JCEMapper getInstance() {
        // Looks up the map named by the fixed string, so it returns null unless the configuration
        // holds a map element with that name.
        return getInstance("MistyProvider");
    }


    /**
     * インスタンスの取得
     *
     * @param provider プロバイダ名
     * @return JCEMapperオブジェクト
     */
    public static JCEMapper getInstance(String provider) {

        JCEMapper mapper = null;

        //ライブラリ初期化
        Init.init();

        if (provider != null) {
            // A null name is kept away from Hashtable.get, which would throw on it; an unknown
            // name also leaves the result null.
            mapper = (JCEMapper)_table.get(provider);
        }

        return mapper;
    }


    /**
     * 設定
     *
     * @param prop プロパティ
     */
    public static void configure(Element prop) {
        if (prop != null) {
            NodeList maps = prop.getElementsByTagName("map");
            for (int i = 0; i < maps.getLength(); i++) {
                Element e1 = (Element)maps.item(i);
                String name = e1.getAttribute(NAME);

                NodeList list = e1.getElementsByTagName(ALGORITHM);
                // Sized to the algorithm elements under this map, so a map with none yields a
                // mapper whose lookups always return null.
                ParamList[] params = new ParamList[list.getLength()];
                for (int j = 0; j < list.getLength(); j++) {
                    Element e2 = (Element)list.item(j);
                    String uri = e2.getAttribute(URI);
                    String alias = e2.getAttribute(NAME);
                    String provider = e2.getAttribute(PROVIDER);
                    params[j] = new ParamList(uri, alias, provider);
                }
                JCEMapper mapper = new JCEMapper(params);
                // A second map with the same name replaces the first mapper.
                _table.put(name, mapper);
            }
        }
    }

    /**
     * プロバイダ取得
     *
     * @param algorithmURI アルゴリズムURI
     * @return プロバイダ名
     */
    public String getProvider(String algorithmURI) {
        String provider = null;
        for (int i = 0; i < params.length; i++) {
            // The first entry whose URI matches wins, so later duplicates are ignored, and an
            // unmatched URI returns null.
            if (params[i].getUri().equals(algorithmURI)) {
                provider = params[i].getProvider();
                break;
            }
        }
        return provider;
    }


    /**
     * アルゴリズム取得
     *
     * @param algorithmURI アルゴリズムURI
     * @return アルゴリズム名
     */
    public String getAlgorithmName(String algorithmURI) {
        String algorithm = null;
        for (int i = 0; i < params.length; i++) {
            if (params[i].getUri().equals(algorithmURI)) {
                algorithm = params[i].getAlgorithm();
                break;
            }
        }
        return algorithm;
    }


    /**
     * One algorithm element: its uri, its name attribute stored as algorithm, and its provider
     * attribute.
     */
    private static class ParamList {

        private String uri = null;
        private String algorithm = null;
        private String provider = null;

        public ParamList(String uri, String algorithm, String provider) {
            this.uri = uri;
            this.algorithm = algorithm;
            this.provider = provider;
        }

        public String getUri() {
            return uri;
        }

        public String getAlgorithm() {
            return algorithm;
        }

        public String getProvider() {
            return provider;
        }

    }
}
