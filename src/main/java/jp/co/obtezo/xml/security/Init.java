/*
 * Runs the XML security configuration once per loaded class. The user file xmlsec_conf.xml is
 * tried first and the default file second. Only the first file found on the classpath is parsed,
 * with validation, and its log, providers, implement and behavior elements are passed in that
 * order to Logger, JCEMapper, ImplementMapper and BehaviorMapper. MistyProvider is then added to
 * java.security.Security whether or not a file was found.
 */
package jp.co.obtezo.xml.security;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.Security;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jp.co.obtezo.xml.log.Logger;
import jp.co.obtezo.xml.provider.MistyProvider;
import jp.co.obtezo.xml.security.config.BehaviorMapper;
import jp.co.obtezo.xml.security.config.ImplementMapper;
import jp.co.obtezo.xml.security.config.JCEMapper;
import jp.co.obtezo.xml.util.XMLErrorHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * XMLSecurity設定ファイルよりコンフィグレーション設定を行う.
 * <P><PRE>
 * コンフィグレーション設定の読み込みは初回呼び出し時のみ行う
 * </PRE></P>
 */
public class Init {
 /**
  * The flag is set when the first call starts, so later calls return at once even if that first
  * run failed.
  */
 private static boolean _alreadyInitialized = false;

  /** デフォルトのコンフィグレーションのファイル名 */
  private static final String DFNAME ="/xmlsec_defaultConf.xml";

 /** コンフィグレーションのファイル名 */
  private static final String FNAME ="/xmlsec_conf.xml";

  /** ロギングのタグ名 */
  private static final String LOG ="log";

  /** プロバイダのタグ名 */
  private static final String PROVIDER ="providers";

  /** 実装クラスのタグ名 */
  private static final String IMPL ="implement";

  /** 動作のタグ名 */
  private static final String BEHAVIOR ="behavior";

  /** ロガー */
  protected static Logger logger =null;

  /**
   * ファイルからコンフィグレーションの読み込み
   * <P><PRE>
   * ４つの部分のコンフィグレーションを読み込む
   * 読込順については、次の通り
   * １．ロギング
   * ２．プロバイダ
   * ３．実装クラス
   * ４．動作
   * </PRE></P>
   */
  public static synchronized void init() {
    // コンフィグレーション対象ファイル(上から読み込むファイルが優先される。）
    String[] fList ={FNAME,DFNAME};
    try {
      if( !_alreadyInitialized ) {
        // Setting the flag before any work means an exception part way through is never retried.
        _alreadyInitialized = true;

        int j = 0;
        for( ; j<fList.length;j++){
          InputStream in =Init.class.getResourceAsStream(fList[j]);
          // A missing resource moves on to the next file. If neither file exists, no section is
          // configured.
          if(in == null) continue;

          // バリデータを有効にし、設定ファイルを読み込む
          DocumentBuilderFactory factory =DocumentBuilderFactory.newInstance();
          factory.setNamespaceAware( true );
          factory.setValidating( true );
          try{
            // Parsers that do not know this attribute throw IllegalArgumentException, and parsing
            // then goes ahead without schema validation.
            factory.setAttribute("http://apache.org/xml/features/validation/schema",new Boolean(true));
          } catch(IllegalArgumentException e){
            //無視
          }
          // A new factory and builder are made for each file, because these settings belong to
          // each parse.
          DocumentBuilder builder  =factory.newDocumentBuilder();
          // エラーハンドラのセット
          builder.setErrorHandler(new XMLErrorHandler());
          // インプットstreamから読み込む
          Document doc  =builder.parse(new InputSource(in));

          //---- ログ ----
          NodeList list =doc.getElementsByTagName( LOG );
  
          // LOGがあった場合
          if( list.getLength() > 0 ) {
            // Only the first matching element is used, and any later ones are ignored.
            Element elem =(Element)list.item( 0 );

            // All direct text children are joined. Example: text split around a comment into
            // "a=1\n" and "b=2" becomes "a=1\nb=2".
            String data  ="";
            // テキストノードを連結してログ設定とする
            NodeList child=elem.getChildNodes();
            for( int i = 0 ; i < child.getLength() ; i++ ) {
              Node node =child.item( i );
              if( node.getNodeType() ==Node.TEXT_NODE ) {
                 data = data + node.getNodeValue();
              }
            }
            
            // The text is turned into bytes with the platform default charset.
            Logger.readConfiguration(new ByteArrayInputStream(data.getBytes()));
          } else {
            // Standard output is used here because the logger is not obtained until the next line.
            System.out.println("Log Configuration failuer");
          }
          // The logger is fetched after the log configuration is applied, so it uses those
          // settings.
          logger =Logger.getLogger("jp.co.mitsubishielectric.xml.security.Init");

          //---- プロバイダ ----
          list =doc.getElementsByTagName( PROVIDER );
        
          // プロバイダがあった場合
          if( list.getLength() > 0 ) {
            Element elem =(Element)list.item( 0 );

            // The providers element is handed over whole, so the mapper decides how to read its
            // children.
            JCEMapper.configure(elem);
          } else {
            logger.severe("Provider Configuration failuer");
          }

          //---- 実装クラス ----
          list =doc.getElementsByTagName(IMPL);
        
          // 実装クラスがあった場合
          if( list.getLength() > 0 ) {
            Element elem =(Element)list.item( 0 );

            ImplementMapper.configure(elem);
          } else {
            logger.severe("Implementation Configuration failuer");
          }

          //---- 動作 ----
          list =doc.getElementsByTagName(BEHAVIOR);
        
          // 動作があった場合
          if( list.getLength() > 0 ) {
            Element elem =(Element)list.item( 0 );

            BehaviorMapper.configure(elem);
          } else {
            logger.severe("Behavior Configuration failuer");
          }

          logger.info("Init complete");

          // Breaking here means the default file is skipped once the user file has been read.
          break;//ループ終了 
        }
        //プロバイダの登録
        Security.addProvider(new MistyProvider());
        // j reaches the list length only when the loop ran out without a break, which means no
        // file was found.
        if(!(j<fList.length)){
          System.out.println("Configuration failuer(config file not found)");
        }
      }
    } catch( Exception e ) {
      // Every failure is printed and swallowed, so callers never see an exception from init.
      e.printStackTrace();
    }
  }
}
